package ch.beldador.et.tax.utils;

import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.lib.form.ValueStore;
import ch.beldador.et.tax.utils.TaxFormCodes.FormCode;
import ch.beldador.verana.xml.v002.AdressNrType;
import ch.beldador.verana.xml.v002.EasyTaxType;
import ch.beldador.verana.xml.v002.ObjectFactory;
import ch.beldador.verana.xml.v002.PosType;

import java.io.File;
import java.io.OutputStream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

/**
 * Exportiert die Formulardaten der Erklärung als XML (EasyTax/AdressNr): Adressnummer, Formulartyp und je
 * Position des Steuerformulars mit einem Wert im Steuerjahr deren Code (EDV) und Wert.
 */
public class XmlExporter {

	/**
	 * @param file Datei der Erklärung (null für eine noch nicht gespeicherte Erklärung)
	 * @param form der zu exportierende Formulartyp
	 * @param out Ziel des XML
	 */
	public void export(File file, byte form, OutputStream out) {
		final ObjectFactory factory = new ObjectFactory();
		final EasyTaxType easyTax = factory.createEasyTaxType();
		final AdressNrType adressNr = factory.createAdressNrType();
		adressNr.setNr(TaxData.CivilStatus.TaxpayerAddress.adressNummer);
		adressNr.setSteuerformular(Byte.toString(form));
		for (FormCode code : FormCode.values()) {
			if (ValueStore.getIndex(code.getCode()) >= 0 && ValueStore.getValue(1, code) != 0) {
				final PosType pos = factory.createPosType();
				pos.setEDV(code.getCode());
				pos.setWert(Long.toString(ValueStore.getValue(1, code)));
				adressNr.getPos().add(pos);
			}
		}
		easyTax.getAdressNr().add(adressNr);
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
