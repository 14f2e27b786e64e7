package ch.beldador.et.tax.utils;

import ch.beldador.et.ag.tax.form.TaxXmlBuilder;
import ch.beldador.verana.xml.v002.EasyTaxType;

import java.io.File;
import java.io.OutputStream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

/**
 * Exportiert die Erklärung als XML (EasyTax/AdressNr), wie sie {@link TaxXmlBuilder#buildEmpty()} aufbaut (ohne
 * Angaben einer Übermittlung): Personalien, Kinder, Erwerb, Positionen des Steuerformulars mit ihren Einzelheiten.
 */
public class XmlExporter {

	/**
	 * @param file Datei der Erklärung (null für eine noch nicht gespeicherte Erklärung)
	 * @param form der Formulartyp des Aufrufers; das XML ist für jeden dasselbe (Steuerformular: Folgenummer der
	 *            Erklärung)
	 * @param out Ziel des XML
	 */
	public void export(File file, byte form, OutputStream out) {
		final TaxXmlBuilder builder = new TaxXmlBuilder();
		final EasyTaxType easyTax = builder.newEasyTax();
		easyTax.getAdressNr().add(builder.buildEmpty());
		try {
			final Marshaller marshaller = JAXBContext.newInstance(EasyTaxType.class).createMarshaller();
			marshaller.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");
			marshaller.marshal(easyTax, out);
		} catch (JAXBException e) {
			throw new IllegalStateException("Export der Formulardaten" + (file != null ? " von " + file.getName() : "")
					+ " fehlgeschlagen", e);
		}
	}
}
