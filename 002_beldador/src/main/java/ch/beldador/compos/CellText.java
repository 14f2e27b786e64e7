/*
 * Wraps a table cell's text, turning null into an empty string so length and toString work on it.
 */
package ch.beldador.compos;

/**
 * Text einer Tabellenzelle.
 */
public class CellText
{
	private final String text;

	public CellText(String text)
	{
		this.text = text == null ? "" : text;
	}

	public int length()
	{
		return text.length();
	}

	@Override
	public String toString()
	{
		return text;
	}
}
