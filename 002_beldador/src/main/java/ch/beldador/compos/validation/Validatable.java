package ch.beldador.compos.validation;

/**
 * Eingabefeld, dessen Inhalt geprüft, geleert und gelb markiert werden kann.
 */
public interface Validatable
{
	/** @return enthält das Feld einen gültigen Wert? */
	boolean hasValue();

	/** @return ist das Feld leer (oder deaktiviert)? */
	boolean isClear();

	void clearValue();

	/** Markiert das Feld als fehlende Eingabe. */
	void makeYellow();

	void notYellow();

	String getText();

	String getName();

	void setName(String name);

	/** Füllt das Feld mit einem Beispielwert (Testhilfe). */
	default void fill()
	{
	}
}
