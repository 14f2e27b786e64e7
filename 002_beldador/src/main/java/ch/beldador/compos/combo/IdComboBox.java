package ch.beldador.compos.combo;

import ch.beldador.compos.Item;
import ch.beldador.compos.ItemList;
import ch.beldador.compos.validation.Validatable;

import java.awt.Color;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.UIManager;

/**
 * Auswahlfeld über einer {@link ItemList}: gewählt und gelesen wird über die ID der Einträge.
 * Ohne Wahl ist das Feld leer.
 */
public class IdComboBox extends JComboBox<Item> implements Validatable
{
	private static final long serialVersionUID = 1L;

	/** der vor der letzten Änderung gewählte Eintrag (für Rückfragen vor dem Verwerfen) */
	public Item oldItem;

	private ItemList list;

	public IdComboBox()
	{
	}

	/** Auswahlfeld über den Einträgen der Liste */
	public IdComboBox(ItemList list)
	{
		setList(list);
	}

	/** Setzt die Einträge; danach ist keiner gewählt. */
	public void setList(ItemList list)
	{
		this.list = list;
		DefaultComboBoxModel<Item> model = new DefaultComboBoxModel<>();
		if (list != null)
			list.stream().forEach(model::addElement);
		model.setSelectedItem(null);
		setModel(model);
	}

	public ItemList getList()
	{
		return list;
	}

	/** @return der gewählte Eintrag, null ohne Wahl */
	public Item getSelectedIdListItem()
	{
		return (Item)getSelectedItem();
	}

	/** @return ID des gewählten Eintrags, -1 ohne Wahl */
	public int getSelectedId()
	{
		Item item = getSelectedIdListItem();
		return item == null ? -1 : item.getId();
	}

	/** Wählt den Eintrag mit der ID; ohne passenden Eintrag bleibt das Feld leer. */
	public void setSelectedId(int id)
	{
		setSelectedItem(list == null ? null : list.findById(id));
	}

	/** Wählt den Eintrag, der so angezeigt wird. */
	public void setText(String text)
	{
		for (int i = 0; i < getItemCount(); i++)
			if (String.valueOf(getItemAt(i)).equals(text))
			{
				setSelectedIndex(i);
				return;
			}
	}

	@Override
	public String getText()
	{
		Item item = getSelectedIdListItem();
		return item == null ? "" : item.toString();
	}

	@Override
	public boolean hasValue()
	{
		return getSelectedItem() != null;
	}

	@Override
	public boolean isClear()
	{
		return getSelectedItem() == null || !isEnabled();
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
