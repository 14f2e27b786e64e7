package ch.beldador.compos;

/**
 * Ein Eintrag der {@link KeyTable}: Tastencode, erzeugter Text und ob dafür die Umschalttaste nötig ist.
 */
public class KeyEntry
{
	private final int code;
	private final String text;
	private boolean shift;

	public KeyEntry(int code, String text)
	{
		this(code, text, false);
	}

	public KeyEntry(int code, String text, boolean shift)
	{
		this.code = code;
		this.text = text;
		this.shift = shift;
	}

	public int getCode()
	{
		return code;
	}

	public String getText()
	{
		return text;
	}

	public boolean isShift()
	{
		return shift;
	}

	public void setShift(boolean shift)
	{
		this.shift = shift;
	}
}
