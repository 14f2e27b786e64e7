package ch.beldador.et.lib.xml;

import java.util.Hashtable;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Hilfsfunktionen zum Lesen einer EasyTax-Datei (DOM).
 */
public final class XmlHelper {

	/** Attribut mit der Antwort der Ja/Nein-Frage einer Liste bzw. eines Abschnitts */
	public static final String ANSWER = "Ja";
	/** Wert für Ja */
	public static final String YES = "1";

	private XmlHelper() {
	}

	/** @return Unterelemente des Knotens (aus einer Tabelle der Knoten) nach ihrem Namen, leer, wenn er fehlt */
	public static Hashtable<String, Node> getChildren(Object node) {
		Hashtable<String, Node> children = new Hashtable<>();
		for (Node child = node == null ? null : ((Node) node).getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child.getNodeType() == Node.ELEMENT_NODE && !children.containsKey(child.getNodeName()))
				children.put(child.getNodeName(), child);
		}
		return children;
	}

	/** @return erstes Unterelement mit dem Namen, null wenn es fehlt */
	public static Node getChild(Node node, String name) {
		for (Node child = node == null ? null : node.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equals(name))
				return child;
		}
		return null;
	}

	/** @return ist die Frage des Knotens mit Ja beantwortet (Attribut {@code Ja="1"})? false, wenn er fehlt */
	public static boolean isYes(Node node) {
		return node instanceof Element && YES.equals(((Element) node).getAttribute(ANSWER).trim());
	}
}
