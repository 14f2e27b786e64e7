package ch.beldador.compos.combo;

import ch.beldador.compos.validation.Validatable;

import java.awt.Color;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.UIManager;

/**
 * Auswahlfeld der Masken.
 *
 * @param <T> Typ der Einträge
 */
public class ComboBoxBase<T> extends JComboBox<T> implements Validatable
{
	private static final long serialVersionUID = 1L;

	/** der vor der letzten Änderung gewählte Eintrag (für Rückfragen vor dem Verwerfen) */
	public Object oldItem;

	public ComboBoxBase(T[] items)
	{
		super(items);
	}

	/** ohne Einträge; sie folgen mit {@link #setItems(Object[])} */
	public ComboBoxBase()
	{
	}

	/** Ersetzt die Einträge; danach ist keiner gewählt. */
	public void setItems(T[] items)
	{
		DefaultComboBoxModel<T> model = new DefaultComboBoxModel<>(items);
		model.setSelectedItem(null);
		setModel(model);
	}

	/** Wählt den Eintrag, der so angezeigt wird; ohne passenden Eintrag ist keiner gewählt. */
	public void setText(String text)
	{
		setSelectedIndex(-1);
		for (int i = 0; i < getItemCount(); i++)
			if (String.valueOf(getItemAt(i)).equals(text))
				setSelectedIndex(i);
	}

	@Override
	public String getText()
	{
		return getSelectedItem() == null ? "" : getSelectedItem().toString();
	}

	@Override
	public boolean hasValue()
	{
		return getSelectedItem() != null;
	}

	@Override
	public boolean isClear()
	{
		return getSelectedItem() == null;
	}

	@Override
	public void clearValue()
	{
		setSelectedItem(null);
	}

	@Override
	public void makeYellow()
	{
		setBackground(Color.YELLOW);
	}

	@Override
	public void notYellow()
	{
		setBackground(UIManager.getColor("ComboBox.background"));
	}
}
