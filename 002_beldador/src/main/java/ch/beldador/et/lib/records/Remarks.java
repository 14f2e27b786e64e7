package ch.beldador.et.lib.records;

import java.io.Serializable;

/**
 * Bemerkung (freier Text) zu Daten der Erklärung.
 */
public class Remarks implements Serializable {

	private static final long serialVersionUID = 1L;

	private String text = "";

	/** @param owner die Daten, zu denen die Bemerkung gehört */
	public Remarks(Remarkable owner) {
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text == null ? "" : text;
	}

	public boolean hasText() {
		return !text.trim().isEmpty();
	}
}
