/*
 * Edits one share in a partnership: the participating person, the kind of partnership, the firm
 * with its address, and the own share of income and capital for the tax year. The kind is chosen
 * with radio buttons whose values are the indexes of Partnership.KIND_LABELS. einrichten selects
 * the button for data.kind, and abrechnen stores the selected value back. Zip code and town are
 * kept separately through the two subfields of a CityField.
 */
package ch.beldador.et.ag.income;

import java.awt.FlowLayout;
import java.awt.GridBagLayout;

import javax.swing.JPanel;

import ch.beldador.compos.buttons.RadioButton;
import ch.beldador.compos.buttons.RadioGroup;
import ch.beldador.compos.input.NumField;
import ch.beldador.compos.input.TextField;
import ch.beldador.compos.validation.FormValidator;
import ch.beldador.compos.validation.Validatable;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.model.assets.Partnership;
import ch.beldador.et.lib.dialogs.DataPanel;
import ch.beldador.et.lib.fields.CityField;
import ch.beldador.et.tax.utils.AddressPlaces;

/**
 * Maske einer Beteiligung an einer Personengesellschaft: Beteiligter, Art, Firma und Sitz, Anteile.
 */
public class PartnershipPanel extends DataPanel<Partnership> {

	private static final long serialVersionUID = 1L;

	final PersonChoice personPanel = new PersonChoice("Beteiligte Person");
	final RadioGroup kindGroup = new RadioGroup();
	final TextField companyField = new TextField();
	final TextField streetField = new TextField();
	final CityField cityField = new CityField();
	final NumField incomeField = new NumField();
	final NumField capitalField = new NumField();

	public PartnershipPanel(Partnership share) {
		super(share);

		// Each button's value is its index in KIND_LABELS, so the value stored in data.kind can be
		// passed straight back to getButton.
		for (byte kind = 0; kind < Partnership.KIND_LABELS.length; kind++) {
			RadioButton button = new RadioButton(kind);
			button.setText(Partnership.KIND_LABELS[kind]);
			// The buttons are named here, when they are created, because setNames does not name
			// them.
			button.setName("Personengesellschaft.Art." + kind);
			kindGroup.add(button);
		}
		JPanel kindPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		kindPanel.setBorder(createTitledBorder("Art der Gesellschaft"));
		// Only the buttons with values 0 and 1 are placed on the panel.
		kindPanel.add(kindGroup.getButton(0));
		kindPanel.add(kindGroup.getButton(1));

		JPanel companyPanel = new JPanel(new GridBagLayout());
		companyPanel.setBorder(createTitledBorder("Gesellschaft"));
		addFieldRow(companyPanel, 0, "Firma", companyField);
		addFieldRow(companyPanel, 1, "Strasse", streetField);
		addFieldRow(companyPanel, 2, "PLZ/Ort", cityField);
		companyField.setMaxLength(40);
		streetField.setMaxLength(40);
		// The town field gets its list of places once, in the constructor.
		cityField.setPlaces(AddressPlaces.getPlaces());

		JPanel sharePanel = new JPanel(new GridBagLayout());
		sharePanel.setBorder(createTitledBorder("Eigener Anteil " + TaxData.AppSettings.getTaxYear()));
		addFieldRow(sharePanel, 0, "Anteil am Einkommen (Gewinn, Zinsen, Honorare)", incomeField);
		addFieldRow(sharePanel, 1, "Anteil am Vermögen (Kapitalkonto am 31.12.)", capitalField);
		// Both shares are signed and may go as low as -99999999 over 8 digits, so a negative share
		// of income or capital can be entered.
		incomeField.setMin(-99999999);
		incomeField.setSigned(true);
		incomeField.setDigits(8);
		capitalField.setMin(-99999999);
		capitalField.setSigned(true);
		capitalField.setDigits(8);

		addSections(personPanel, kindPanel, companyPanel, sharePanel);
	}

	@Override
	public void einrichten() {
		helpNr = 46;
		personPanel.setPerson(data.person);
		// data.kind has to be a valid button index here. getButton is called with it directly,
		// without a range check.
		kindGroup.getButton(data.kind).setSelected(true);
		companyField.setText(data.company);
		streetField.setText(data.street);
		// The zip code and town are loaded into the two subfields separately, the same way
		// abrechnen reads them back.
		cityField.zipField.setText(data.zip);
		cityField.cityField.setText(data.city);
		incomeField.setValue(data.income);
		capitalField.setValue(data.capital);
	}

	@Override
	public boolean abrechnen() {
		data.person = personPanel.getPerson();
		// The selected value is the byte index assigned to the button in the constructor.
		data.kind = kindGroup.getSelectedValue();
		data.company = companyField.getText();
		data.street = streetField.getText();
		data.zip = cityField.zipField.getText();
		data.city = cityField.cityField.getText();
		data.income = incomeField.getLongValue();
		data.capital = capitalField.getLongValue();
		// The firm and town are checked individually. The income and capital shares are passed
		// together as one group. The person and street are stored but not validated.
		return new FormValidator(new Validatable[] {companyField, cityField},
				new Validatable[][] {{incomeField, capitalField}}).validate();
	}

	@Override
	public void setNames() {
		final String prefix = "Personengesellschaft";
		setName(prefix);
		personPanel.setNames(prefix);
		companyField.setName(prefix + ".Firma");
		streetField.setName(prefix + ".Strasse");
		cityField.setName(prefix + ".PLZOrt");
		incomeField.setName(prefix + ".Einkommen");
		capitalField.setName(prefix + ".Vermoegen");
	}
}
