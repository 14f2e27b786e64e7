/*
 * Builds a list of key codes, each paired with the text it produces and some marked as needing
 * Shift, and uses it to turn characters or whole strings into key entries and back. Lookups scan
 * the list in insertion order and stop at the first hit, so where the same code or text is
 * registered twice the earlier entry wins. The char and code lookups return new entries, so
 * changing a result leaves the table unchanged.
 */
package ch.beldador.compos;

import static java.awt.event.KeyEvent.*;

import java.util.ArrayList;

/**
 * Zuordnung von Tastencodes zu Zeichen, mit der ein Text in eine Folge von Tasteneingaben umgesetzt werden kann.
 */
public class KeyTable
{
	private final ArrayList<KeyEntry> entries = new ArrayList<>();

	public KeyTable()
	{
		initEntries();
	}

	/**
	 * Order matters to findByChar: '+' is registered twice, and the lookup returns whichever
	 * matching entry was added first.
	 */
	public void initEntries()
	{
		addChar(0x30, '0');
		addChar(0x31, '1');
		addChar(0x32, '2');
		addChar(0x33, '3');
		addChar(0x34, '4');
		addChar(0x35, '5');
		addChar(0x36, '6');
		addChar(0x37, '7');
		addChar(0x38, '8');
		addChar(0x39, '9');

		addChar(0x41, 'A');
		addChar(0x42, 'B');
		addChar(0x43, 'C');
		addChar(0x44, 'D');
		addChar(0x45, 'E');
		addChar(0x46, 'F');
		addChar(0x47, 'G');
		addChar(0x48, 'H');
		addChar(0x49, 'I');
		addChar(0x4A, 'J');
		addChar(0x4B, 'K');
		addChar(0x4C, 'L');
		addChar(0x4D, 'M');
		addChar(0x4E, 'N');
		addChar(0x4F, 'O');
		addChar(0x50, 'P');
		addChar(0x51, 'Q');
		addChar(0x52, 'R');
		addChar(0x53, 'S');
		addChar(0x54, 'T');
		addChar(0x55, 'U');
		addChar(0x56, 'V');
		addChar(0x57, 'W');
		addChar(0x58, 'X');
		addChar(0x59, 'Y');
		addChar(0x5A, 'Z');

		addChar(0x0A, '\n');
		addChar(0x08, '\b');
		addChar(0x09, '\t');
		addChar(0x2C, ',');
		addChar(0x2D, '-');
		addChar(0x2E, '.');
		addChar(0x2F, '/');
		addChar(0x3B, ';');
		addChar(0x3D, '=');
		addChar(0x5B, '[');
		addChar(0x5C, '\\');
		addChar(0x5D, ']');
		addChar(0x6A, '*');
		addChar(0x6B, '+');

		entries.add(new KeyEntry(VK_7, "&", true));
		entries.add(new KeyEntry(VK_QUOTE, "\"", true));
		entries.add(new KeyEntry(VK_COMMA, "<", true));
		entries.add(new KeyEntry(VK_PERIOD, ">", true));

		entries.add(new KeyEntry(VK_OPEN_BRACKET, "{", true));
		entries.add(new KeyEntry(VK_CLOSE_BRACKET, "}", true));
		entries.add(new KeyEntry(VK_2, "@", true));
		entries.add(new KeyEntry(VK_SEMICOLON, ":", true));
		entries.add(new KeyEntry(VK_6, "^", true));
		entries.add(new KeyEntry(VK_4, "$", true));
		entries.add(new KeyEntry(VK_1, "!", true));
		entries.add(new KeyEntry(VK_9, "(", true));
		entries.add(new KeyEntry(VK_3, "#", true));
		addChar(VK_PLUS, '+');
		entries.add(new KeyEntry(VK_0, ")", true));
		entries.add(new KeyEntry(VK_MINUS, "_", true));
		addChar(VK_SPACE, ' ');

		addChar(VK_QUOTE, '\'');
		entries.add(new KeyEntry(VK_5, "&#37;", true));
		entries.add(new KeyEntry(VK_SLASH, "?", true));
		entries.add(new KeyEntry(VK_BACK_SLASH, "|", true));
		addEntry(VK_BACK_QUOTE, "`");
		entries.add(new KeyEntry(VK_BACK_QUOTE, "~", true));
	}

	private void addChar(int code, char character)
	{
		addEntry(code, character + ""); //$NON-NLS-1$
	}

	private void addEntry(int code, String string)
	{
		entries.add(new KeyEntry(code, string));
	}

	public KeyEntry findByChar(char character)
	{
		KeyEntry matched = null;

		for (int i = 0; i < entries.size(); i++)
		{
			KeyEntry entry = entries.get(i);

			// Matching upper-cases the input, so 'a' becomes "A" and hits the 'A' entry with its
			// stored shift flag, while 'A' also gets shift forced on. Characters such as '&' are
			// unchanged by upper-casing and match their entry text directly.
			if ((character + "").toUpperCase().equals(entry.getText() + "")) //$NON-NLS-1$ //$NON-NLS-2$
			{
				// A fresh copy is built so that turning shift on below never alters the stored
				// entry.
				matched = new KeyEntry(entry.getCode(), entry.getText(), entry.isShift());

				if (Character.isUpperCase(character)) matched.setShift(true);

				break;
			}
		}

		return matched;
	}

	public KeyEntry findByString(String string)
	{
		// Only the first character counts; an empty string throws StringIndexOutOfBoundsException.
		return findByChar(string.charAt(0));
	}

	public KeyEntry findByCode(int code)
	{
		KeyEntry matched = null;

		for (int i = 0; i < entries.size(); i++)
		{

			if (code == (entries.get(i)).getCode())
			{
				// The result is built without the stored shift flag, and the first entry in list
				// order that has this code is the one returned.
				matched = new KeyEntry(code, entries.get(i).getText());

				break;
			}

		}

		return matched;
	}

	public KeyEntry[] toEntries(String string)
	{
		int size = string.length();
		KeyEntry[] matched = new KeyEntry[size];

		// Characters with no entry leave null at their index.
		for (int i = 0; i < size; i++)
			matched[i] = findByChar(string.charAt(i));

		return matched;
	}

	public String toText(KeyEntry[] m_Match)
	{
		int max = m_Match.length;
		String matched = ""; //$NON-NLS-1$

		for (int i = 0; i < max; i++)
			matched += m_Match[i].getText();

		return matched;
	}

	public KeyEntry[] toArray()
	{
		KeyEntry[] matched = new KeyEntry[entries.size()];

		// Returns a new array holding the same entry objects, so the list cannot be resized
		// through it but the entries themselves are shared.
		for (int i = 0; i < entries.size(); i++)
			matched[i] = entries.get(i);

		return matched;
	}

}
