package ch.beldador.et.ag.verana.xml;

import ch.beldador.et.ag.tax.form.TaxXmlBuilder;
import ch.beldador.verana.xml.v002.EasyTaxType;

import java.io.IOException;
import java.io.OutputStream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

/**
 * Schreibt die Erklärung als Verana-XML (EasyTax v002) für die Übermittlung.
 */
public class VeranaXmlWriter {

	/**
	 * Baut die Erklärung mit den Angaben der Übermittlung auf und schreibt sie in den Strom.
	 *
	 * @param laufnummer Laufnummer der Übermittlung
	 * @param transfercode Transfercode der Übermittlung
	 * @param belegeElektronisch 1: die Belege werden elektronisch übermittelt
	 * @throws IOException beim Schreiben; ein Fehler von JAXB ist die Ursache
	 */
	public void write(final OutputStream os, final long laufnummer, final int transfercode, final int belegeElektronisch) throws IOException {
		final TaxXmlBuilder builder = new TaxXmlBuilder();
		final EasyTaxType easyTax = builder.newEasyTax();
		easyTax.getAdressNr().add(builder.buildFromTransfer(laufnummer, transfercode, belegeElektronisch));
		try {
			final Marshaller marshaller = JAXBContext.newInstance(EasyTaxType.class).createMarshaller();
			marshaller.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");
			marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
			marshaller.marshal(easyTax, os);
		}
		catch (final JAXBException e) {
			throw new IOException("Die Verana-Daten konnten nicht geschrieben werden.", e);
		}
	}
}
