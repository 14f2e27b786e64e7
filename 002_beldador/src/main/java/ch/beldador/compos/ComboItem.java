/*
 * Immutable list entry holding an id, a display name and an abbreviation; the two-argument
 * constructor uses an empty abbreviation.
 */
package ch.beldador.compos;

import java.io.Serializable;

/**
 * Eintrag einer Auswahlliste: ID, angezeigter Name und Kürzel.
 */
public class ComboItem implements Item, Serializable {

	private static final long serialVersionUID = 1L;

	public final int id;
	public final String name;
	public final String abbreviation;

	public ComboItem(int id, String name) {
		this(id, name, "");
	}

	public ComboItem(int id, String name, String abbreviation) {
		this.id = id;
		this.name = name;
		this.abbreviation = abbreviation;
	}

	@Override
	public int getId() {
		return id;
	}

	@Override
	public String toString() {
		return name;
	}
}
