/*
 * Edits one per-diem, meeting-fee or replacement-income entry of an AllowanceIncome: its kind,
 * payer and amount. The kind list combines Steueroptionen.ENTSCHAEDIGUNGSARTEN with the four
 * replacement-income labels. einrichten fills the fields from the record, and abrechnen writes
 * them back. abrechnen also derives insuranceKind and typeCode from the chosen label, so those two
 * codes always follow the kind text.
 */
package ch.beldador.et.ag.income;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;

import ch.beldador.compos.combo.ComboBoxBase;
import ch.beldador.compos.input.NumField;
import ch.beldador.compos.input.TextField;
import ch.beldador.compos.validation.FormValidator;
import ch.beldador.compos.validation.Validatable;
import ch.beldador.et.ag.utils.model.income.AllowanceIncome;
import ch.beldador.et.lib.panels.ActionSets;
import ch.beldador.et.tax.utils.Steueroptionen;

/**
 * Register der Erfassung von Tag- und Sitzungsgeldern und Ersatzeinkommen: Art, Auszahler und
 * Betrag.
 */
final class AllowanceDetailPanel extends ActionSets {

	private static final long serialVersionUID = 1L;

	/** Ersatzeinkommen nach der Versicherung, wie sie die Frage der Seite nennt (Versicherung 1..4, Ziffern 211-214/221-224) */
	static final String[] ERSATZEINKOMMEN = { "Ersatzeinkommen ALV", "Ersatzeinkommen EO", "Ersatzeinkommen IV", "Ersatzeinkommen SUVA" };

	private final AllowanceIncome income;
	/**
	 * The combo lists all ENTSCHAEDIGUNGSARTEN first, followed by the four ERSATZEINKOMMEN labels
	 * in their fixed order.
	 */
	final ComboBoxBase<String> typeCombo = new ComboBoxBase<String>(java.util.stream.Stream
			.concat(java.util.Arrays.stream(Steueroptionen.ENTSCHAEDIGUNGSARTEN), java.util.Arrays.stream(ERSATZEINKOMMEN)).toArray(String[]::new));
	final TextField payerField = new TextField(40);
	final NumField amountField = new NumField();

	AllowanceDetailPanel(AllowanceIncome income) {
		this.income = income;
		helpNr = 77;
		setLayout(new GridBagLayout());
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(createTitledBorder("Entschädigung"));
		addRow(panel, 0, "Art", typeCombo);
		addRow(panel, 1, "Arbeitgeber/Versicherung", payerField);
		addRow(panel, 2, "Betrag", amountField);
		amountField.setLength(8);
		GridBagConstraints con = new GridBagConstraints();
		con.fill = GridBagConstraints.HORIZONTAL;
		con.anchor = GridBagConstraints.NORTH;
		con.weightx = 1;
		con.weighty = 1;
		// weighty 1 with a NORTH anchor takes up the spare height, keeping the titled panel at the
		// top instead of centred.
		add(panel, con);
	}

	/**
	 * Each row puts the label in column 0 and the field in column 1. Only the field gets weightx
	 * 1, so the field takes any extra width.
	 */
	private static void addRow(JPanel panel, int row, String label, java.awt.Component field) {
		GridBagConstraints con = new GridBagConstraints();
		con.anchor = GridBagConstraints.WEST;
		con.insets = new Insets(2, 4, 2, 4);
		con.gridy = row;
		panel.add(new JLabel(label), con);
		con.gridx = 1;
		con.weightx = 1;
		panel.add(field, con);
	}

	@Override
	public void einrichten() {
		typeCombo.setText(income.typeName);
		payerField.setText(income.companyName);
		// The amount is kept in the record's netSalary field.
		amountField.setValue(income.netSalary);
	}

	@Override
	public boolean abrechnen() {
		income.typeName = typeCombo.getText();
		// indexOf returns -1 for any label outside ERSATZEINKOMMEN, so insuranceKind is 0 for
		// ordinary allowances and 1 to 4 otherwise. For example, "Ersatzeinkommen IV" is at index
		// 2 and gives 3.
		income.insuranceKind = (byte) (java.util.Arrays.asList(ERSATZEINKOMMEN).indexOf(income.typeName) + 1);
		// Replacement income of any insurance gets type code 4; all other kinds get 0.
		income.typeCode = (byte) (income.insuranceKind > 0 ? 4 : 0);
		income.companyName = payerField.getText();
		income.netSalary = amountField.getLongValue();
		// The record is updated before validation, so it keeps the entered values even when the
		// result is false.
		return new FormValidator(new Validatable[] { typeCombo, payerField, amountField }).validate();
	}

	@Override
	public void setNames() {
		setName("Ersatzeinkommen");
		typeCombo.setName("Ersatzeinkommen.Art");
		payerField.setName("Ersatzeinkommen.Auszahler");
		amountField.setName("Ersatzeinkommen.Betrag");
	}
}
