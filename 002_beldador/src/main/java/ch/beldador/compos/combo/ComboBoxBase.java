package ch.beldador.compos.combo;

import javax.swing.JComboBox;

/**
 * Auswahlfeld der Masken.
 *
 * @param <T> Typ der Einträge
 */
public class ComboBoxBase<T> extends JComboBox<T>
{
	private static final long serialVersionUID = 1L;

	public ComboBoxBase(T[] items)
	{
		super(items);
	}
}
