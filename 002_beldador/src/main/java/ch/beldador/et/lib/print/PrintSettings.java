package ch.beldador.et.lib.print;

import java.util.Map;
import java.util.TreeMap;

/**
 * Formulare eines Ausdrucks: je Blatt (Nummer) die Kennung des Formulars, das darauf gedruckt ist.
 * Die Sektionen tragen ihr Formular beim Zeichnen ein; das PDF führt die Liste in seinen Stichworten.
 */
public class PrintSettings extends TreeMap<Integer, Object> {

	private static final long serialVersionUID = 1L;

	/** @return die Formulare als Text "Blatt=Formular;..." */
	public String getFormList() {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<Integer, Object> e : entrySet()) {
			if (sb.length() > 0) {
				sb.append(';');
			}
			sb.append(e.getKey()).append('=').append(e.getValue());
		}
		return sb.toString();
	}
}
