/*
 * Dialog that lists the properties whose herkunft is zero or below and lets the user pick one to
 * link to an inheritance. The constructor filters the properties, fills the list, preselects the
 * first entry and shows the dialog. getSelectedValue then turns the button result and the list
 * selection into the chosen property's id. The choices list and the shown texts are built in the
 * same order, so a list index is also an index into choices.
 */
package ch.beldador.et.ag.inheritance;

import ch.beldador.compos.CompoLib;
import ch.beldador.compos.MessageDialog;
import ch.beldador.compos.buttons.DialogButtons.CancelButton;
import ch.beldador.compos.buttons.DialogButtons.DialogButton;
import ch.beldador.compos.buttons.DialogButtons.OkButton;
import ch.beldador.et.ag.utils.data.records.property.PropertyRecord;
import ch.beldador.et.lib.data.RecordList;

import java.awt.GridBagConstraints;
import java.util.ArrayList;

import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * Auswahl einer noch keiner Erbschaft zugeordneten Liegenschaft zum Ankoppeln.
 */
public class HeirPicker extends MessageDialog {

	private static final long serialVersionUID = 1L;

	private final ArrayList<PropertyRecord> choices = new ArrayList<>();
	final JList<String> list;

	public HeirPicker(RecordList<PropertyRecord> properties) {
		super(CompoLib.waitCursorOwner, "Welche Liegenschaft gehört zu dieser Erbschaft?", "Liegenschaft ankoppeln", 1,
				new DialogButton[] { new OkButton(), new CancelButton() }, false);
		ArrayList<String> texts = new ArrayList<>();
		for (PropertyRecord property : properties) {
			// Properties with herkunft above zero are left out of both lists.
			if (property.herkunft <= 0) {
				choices.add(property);
				// Each entry is shown as street, postal code and city.
				texts.add(property.street + ", " + property.postalCode + " " + property.city);
			}
		}
		list = new JList<>(texts.toArray(new String[0]));
		list.setName("Liegenschaft ankoppeln.Liste");
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// With at least one entry the first is preselected. With none, nothing is selected and
		// getSelectedValue returns null.
		if (!texts.isEmpty()) list.setSelectedIndex(0);
		GridBagConstraints cc = new GridBagConstraints();
		cc.gridx = 1;
		cc.gridy = 0;
		cc.fill = GridBagConstraints.BOTH;
		getContentPane().add(new JScrollPane(list), cc);
		pack();
		setVisible(true);
	}

	/** @return Nummer der gewählten Liegenschaft, null bei Abbruch oder ohne Auswahl */
	public Object getSelectedValue() {
		// Any result other than 1, or no selected row, gives null.
		if (getResult() != 1 || list.getSelectedIndex() < 0) return null;
		// The index points into choices because that list is filled in the same order as the
		// texts. The id is returned boxed as a Byte.
		return Byte.valueOf(choices.get(list.getSelectedIndex()).id);
	}
}
