package ch.beldador.et.ag.gui.pages;

import ch.beldador.compos.input.NumField;
import ch.beldador.compos.validation.FormValidator;
import ch.beldador.compos.validation.Validatable;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.lib.form.ValueStore;
import ch.beldador.et.lib.panels.ActionSets;
import ch.beldador.et.tax.utils.TaxFormCodes;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Seite "Krankheitskosten (Berechnung)": abziehbar ist der Teil der Krankheitskosten, der den
 * Selbstbehalt von 5 % des Nettoeinkommens übersteigt: Ziffer 397 die Kosten, Ziffer 411 der Selbstbehalt.
 */
public class KrankheitskostenBerechnungPage extends ActionSets {

	private static final long serialVersionUID = 1L;

	/** Selbstbehalt in Teilen des Nettoeinkommens */
	public static final double SELBSTBEHALT_RATE = 0.05;

	final NumField costsField = new NumField();
	final NumField incomeField = new NumField();
	final NumField ownShareField = new NumField();
	final NumField deductionField = new NumField();

	public KrankheitskostenBerechnungPage() {
		setLayout(new GridBagLayout());
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(createTitledBorder("Berechnung des Abzugs"));
		String[] labels = { "Total der Krankheitskosten (Ziffer 397)", "Nettoeinkommen",
				"abzüglich Selbstbehalt " + Math.round(SELBSTBEHALT_RATE * 100) + " % des Nettoeinkommens (Ziffer 411)",
				"Abzug" };
		NumField[] fields = { costsField, incomeField, ownShareField, deductionField };
		for (int row = 0; row < labels.length; row++) {
			GridBagConstraints con = new GridBagConstraints();
			con.anchor = GridBagConstraints.WEST;
			con.gridy = row;
			panel.add(new JLabel(labels[row]), con);
			fields[row].setLength(10);
			fields[row].setEnabled(false);
			panel.add(fields[row], con);
		}
		GridBagConstraints con = new GridBagConstraints();
		con.anchor = GridBagConstraints.NORTHWEST;
		con.weightx = 1.0;
		con.weighty = 1.0;
		add(panel, con);
		incomeField.addFocusListener(new java.awt.event.FocusAdapter() {
			@Override
			public void focusLost(java.awt.event.FocusEvent e) {
				recalculate();
			}
		});
	}

	/**
	 * @return Selbstbehalt vom Nettoeinkommen: Ziffer 401 zieht die Kosten schon ab (5 % von 401 + 411,
	 *         also 5/95 von 401), wie beim Bund
	 */
	public static long getOwnShare() {
		return ownShare(ValueStore.getValue(1, TaxFormCodes.FormCode.pos_401));
	}

	/** @return Selbstbehalt von einem Nettoeinkommen, das die Kosten schon abzieht: 5/95 davon, nicht unter 0 */
	private static long ownShare(long netIncome) {
		return Math.max(0, Math.round(netIncome * SELBSTBEHALT_RATE / (1 - SELBSTBEHALT_RATE)));
	}

	/** @return abziehbare Krankheitskosten: der Teil über dem Selbstbehalt */
	public static long getDeduction() {
		return Math.max(0, Math.round(DeductionTablePanel.sum(TaxData.Krankheitskosten.kosten)) - getOwnShare());
	}

	/**
	 * Schreibt die Kosten (Ziffer 397) und den Selbstbehalt, höchstens die Kosten, ins Formular: im Kanton
	 * (Ziffer 411) vom Nettoeinkommen 401, beim Bund (b67) von dessen Nettoeinkommen b66, die beide die
	 * Kosten schon abziehen (5 % von b66 + b67, also 5/95 von b66).
	 */
	static void positionenAbrechnen() {
		long costs = Math.round(DeductionTablePanel.sum(TaxData.Krankheitskosten.kosten));
		ValueStore.setValue(1, TaxFormCodes.FormCode.pos_397, costs);
		ValueStore.setValue(1, TaxFormCodes.FormCode.pos_411, costs - getDeduction());
		long federalShare = ownShare(ValueStore.getValue(1, TaxFormCodes.FormCode.pos_BundNettoeinkommenDirBundessteuer));
		ValueStore.setValue(1, TaxFormCodes.FormCode.pos_BundSelbstbehaltKrankheit, Math.max(0, Math.min(costs, federalShare)));
	}

	void recalculate() {
		TaxData.Krankheitskosten.selbstbehalt.einkommen = ValueStore.getValue(1, TaxFormCodes.FormCode.pos_401);
		incomeField.setValue(TaxData.Krankheitskosten.selbstbehalt.einkommen);
		costsField.setValue(DeductionTablePanel.sum(TaxData.Krankheitskosten.kosten));
		ownShareField.setValue(getOwnShare());
		deductionField.setValue(getDeduction());
	}

	@Override
	public void einrichten() {
		helpNr = 51;
		incomeField.setValue(TaxData.Krankheitskosten.selbstbehalt.einkommen);
		recalculate();
	}

	/** Ohne Nettoeinkommen lässt sich der Selbstbehalt nicht berechnen. */
	@Override
	public boolean abrechnen() {
		recalculate();
		positionenAbrechnen();
		return new FormValidator(new Validatable[] { incomeField }).validate();
	}

	@Override
	public void setNames() {
		setName("KrankheitskostenBerechnung");
		costsField.setName("KrankheitskostenBerechnung.Kosten");
		incomeField.setName("KrankheitskostenBerechnung.Nettoeinkommen");
		ownShareField.setName("KrankheitskostenBerechnung.Selbstbehalt");
		deductionField.setName("KrankheitskostenBerechnung.Abzug");
	}
}
