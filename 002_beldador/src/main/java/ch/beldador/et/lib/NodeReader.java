package ch.beldador.et.lib;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import ch.beldador.et.lib.xml.XmlHelper;

/**
 * Liest die Felder eines Datensatzes einer EasyTax-Datei: jedes Feld ist ein Attribut des Elements
 * ({@code <Wertschrift Art="3" Nummer="123456" .../>}), Ja/Nein als "1"/"0". Ein fehlendes Feld ergibt
 * den leeren Wert; ein Wert, der keine Zahl ist, wo eine erwartet wird, löst eine
 * {@link NumberFormatException} aus.
 */
public class NodeReader {

	private final Node node;

	public NodeReader(Node node) {
		if (node == null)
			throw new IllegalArgumentException("Datensatz fehlt");
		this.node = node;
	}

	/** @return Wert des Felds als Text, "" wenn das Feld fehlt */
	public String getString(String name) {
		return node instanceof Element ? ((Element) node).getAttribute(name) : "";
	}

	public boolean getBoolean(String name) {
		return XmlHelper.YES.equals(getString(name).trim());
	}

	public byte getByte(String name) {
		return (byte) getInt(name);
	}

	public int getInt(String name) {
		return (int) getLong(name);
	}

	public long getLong(String name) {
		String value = getString(name).trim();
		return value.isEmpty() ? 0L : Math.round(Double.parseDouble(value));
	}

	public double getDouble(String name) {
		String value = getString(name).trim();
		return value.isEmpty() ? 0d : Double.parseDouble(value);
	}

	/** @return ist der Datensatz selbst angekreuzt (Attribut {@code Ja} "1")? */
	public boolean isChecked() {
		return XmlHelper.isYes(node);
	}
}
