package ch.beldador.et.ag.export.vest;

import ch.beldador.et.ag.securities.SecuritiesDeclarationBuilder;
import ch.elca.wv.xml.v001.WertschriftendatenType;

import java.io.IOException;
import java.io.OutputStream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

/**
 * Schreibt das Wertschriftenverzeichnis der Erklärung als XML für VEST (Schnittstelle Wertschriftendaten wv v001).
 */
public class VestXmlWriter {

	/**
	 * Baut die Wertschriftendaten aus der Erklärung auf und schreibt sie in den Strom.
	 *
	 * @throws IOException beim Schreiben; ein Fehler von JAXB ist die Ursache
	 */
	public void write(final OutputStream os) throws IOException {
		final WertschriftendatenType data = new SecuritiesDeclarationBuilder().buildSecuritiesData();
		try {
			final Marshaller marshaller = JAXBContext.newInstance(WertschriftendatenType.class).createMarshaller();
			marshaller.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");
			marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
			marshaller.marshal(data, os);
		}
		catch (final JAXBException e) {
			throw new IOException("Die Wertschriftendaten konnten nicht geschrieben werden.", e);
		}
	}
}
