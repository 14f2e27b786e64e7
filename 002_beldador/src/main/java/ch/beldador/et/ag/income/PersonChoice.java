/*
 * Radio-button section that chooses the person a record belongs to. The button values are the
 * bytes stored in the record: 0 for the taxpayer, 1 for the spouse. setPerson has to run before
 * getPerson returns the record's value, and it checks the civil status again on every call.
 */
package ch.beldador.et.ag.income;

import java.awt.FlowLayout;

import javax.swing.JPanel;

import ch.beldador.compos.buttons.RadioButton;
import ch.beldador.compos.buttons.RadioGroup;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.lib.gui.BasePanel;
import ch.beldador.et.tax.utils.AppSettings;

/**
 * Abschnitt einer Maske, der die Person wählt: steuerpflichtige Person (0) oder Ehepartner/in (1),
 * diese nur, wenn die Person verheiratet ist.
 */
final class PersonChoice extends JPanel {

	private static final long serialVersionUID = 1L;

	final RadioGroup personGroup = new RadioGroup();
	final RadioButton ownerButton = new RadioButton((byte) 0);
	final RadioButton spouseButton = new RadioButton((byte) 1);

	PersonChoice(String title) {
		super(new FlowLayout(FlowLayout.LEFT));
		setBorder(BasePanel.createTitledBorder(title));
		ownerButton.setText(AppSettings.PERSON_TYPE_0);
		spouseButton.setText(AppSettings.PERSON_TYPE_1);
		personGroup.add(ownerButton);
		personGroup.add(spouseButton);
		add(ownerButton);
		add(spouseButton);
	}

	/** zeigt die Person des Datensatzes */
	void setPerson(byte person) {
		// The spouse button is enabled only for a married taxpayer. The line below still selects
		// the record's person even if that is 1 and the button is disabled.
		spouseButton.setEnabled(TaxData.CivilStatus.isMarried());
		personGroup.getButton(person).setSelected(true);
	}

	byte getPerson() {
		return personGroup.getSelectedValue();
	}

	void setNames(String prefix) {
		ownerButton.setName(prefix + ".Person.Erfasser");
		spouseButton.setName(prefix + ".Person.Ehepartner");
	}
}
