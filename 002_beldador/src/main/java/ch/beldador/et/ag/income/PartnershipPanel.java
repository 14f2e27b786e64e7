package ch.beldador.et.ag.income;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JLabel;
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
import ch.beldador.et.tax.utils.AppSettings;

/**
 * Maske einer Beteiligung an einer Personengesellschaft: Beteiligter, Art, Firma und Sitz, Anteile.
 */
public class PartnershipPanel extends DataPanel<Partnership> {

	private static final long serialVersionUID = 1L;

	final RadioGroup personGroup = new RadioGroup();
	final RadioButton ownerButton = new RadioButton((byte) 0);
	final RadioButton spouseButton = new RadioButton((byte) 1);
	final RadioGroup kindGroup = new RadioGroup();
	final TextField companyField = new TextField();
	final TextField streetField = new TextField();
	final CityField cityField = new CityField();
	final NumField incomeField = new NumField();
	final NumField capitalField = new NumField();

	public PartnershipPanel(Partnership share) {
		super(share);
		setLayout(new GridBagLayout());

		JPanel personPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		personPanel.setBorder(createTitledBorder("Beteiligte Person"));
		ownerButton.setText(AppSettings.PERSON_TYPE_0);
		spouseButton.setText(AppSettings.PERSON_TYPE_1);
		personGroup.add(ownerButton);
		personGroup.add(spouseButton);
		personPanel.add(ownerButton);
		personPanel.add(spouseButton);
		for (byte kind = 0; kind < Partnership.KIND_LABELS.length; kind++) {
			RadioButton button = new RadioButton(kind);
			button.setText(Partnership.KIND_LABELS[kind]);
			button.setName("Personengesellschaft.Art." + kind);
			kindGroup.add(button);
		}
		JPanel kindPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		kindPanel.setBorder(createTitledBorder("Art der Gesellschaft"));
		kindPanel.add(kindGroup.getButton(0));
		kindPanel.add(kindGroup.getButton(1));

		JPanel companyPanel = new JPanel(new GridBagLayout());
		companyPanel.setBorder(createTitledBorder("Gesellschaft"));
		addRow(companyPanel, 0, "Firma", companyField);
		addRow(companyPanel, 1, "Strasse", streetField);
		addRow(companyPanel, 2, "PLZ/Ort", cityField);
		companyField.setMaxLength(40);
		streetField.setMaxLength(40);
		cityField.setPlaces(AddressPlaces.getPlaces());

		JPanel sharePanel = new JPanel(new GridBagLayout());
		sharePanel.setBorder(createTitledBorder("Eigener Anteil " + TaxData.AppSettings.getTaxYear()));
		addRow(sharePanel, 0, "Anteil am Einkommen (Gewinn, Zinsen, Honorare)", incomeField);
		addRow(sharePanel, 1, "Anteil am Vermögen (Kapitalkonto am 31.12.)", capitalField);
		incomeField.setMin(-99999999);
		incomeField.setSigned(true);
		incomeField.setDigits(8);
		capitalField.setMin(-99999999);
		capitalField.setSigned(true);
		capitalField.setDigits(8);

		JComponent[] sections = {personPanel, kindPanel, companyPanel, sharePanel, new JPanel()};
		for (int row = 0; row < sections.length; row++) {
			GridBagConstraints c = new GridBagConstraints();
			c.fill = GridBagConstraints.HORIZONTAL;
			c.weightx = 1.0;
			c.weighty = row == sections.length - 1 ? 1.0 : 0.0;
			c.gridy = row;
			add(sections[row], c);
		}
	}

	private static void addRow(JPanel panel, int row, String label, JComponent field) {
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 0, 0, 10);
		c.gridy = row;
		panel.add(new JLabel(label), c);
		c = new GridBagConstraints();
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1.0;
		c.gridx = 1;
		c.gridy = row;
		panel.add(field, c);
	}

	@Override
	public void einrichten() {
		helpNr = 46;
		spouseButton.setEnabled(TaxData.CivilStatus.isMarried());
		personGroup.getButton(data.person).setSelected(true);
		kindGroup.getButton(data.kind).setSelected(true);
		companyField.setText(data.company);
		streetField.setText(data.street);
		cityField.zipField.setText(data.zip);
		cityField.cityField.setText(data.city);
		incomeField.setValue(data.income);
		capitalField.setValue(data.capital);
	}

	@Override
	public boolean abrechnen() {
		data.person = personGroup.getSelectedValue();
		data.kind = kindGroup.getSelectedValue();
		data.company = companyField.getText();
		data.street = streetField.getText();
		data.zip = cityField.zipField.getText();
		data.city = cityField.cityField.getText();
		data.income = incomeField.getLongValue();
		data.capital = capitalField.getLongValue();
		return new FormValidator(new Validatable[] {companyField, cityField},
				new Validatable[][] {{incomeField, capitalField}}).validate();
	}

	@Override
	public void setNames() {
		final String prefix = "Personengesellschaft";
		setName(prefix);
		ownerButton.setName(prefix + ".Person.Erfasser");
		spouseButton.setName(prefix + ".Person.Ehepartner");
		companyField.setName(prefix + ".Firma");
		streetField.setName(prefix + ".Strasse");
		cityField.setName(prefix + ".PLZOrt");
		incomeField.setName(prefix + ".Einkommen");
		capitalField.setName(prefix + ".Vermoegen");
	}
}
