/*
 * Computes and displays the tax when the tax is split (steuerteilung): the simple income and
 * wealth tax, the cantonal tax and the federal tax. Municipal and church tax are not calculated.
 * einrichten reads keys from ValueStore and looks up one TaxRow each for income, wealth and
 * federal income in TaxTable. It stores the results in the shared TaxData.Canton.current and
 * copies them into read-only fields. The constructor only builds the layout, so einrichten must
 * run before the fields hold values.
 */
package ch.beldador.et.ag.gui.pages;

import ch.beldador.compos.InfoLabel;
import ch.beldador.compos.input.NumField;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.model.result.TaxValues;
import ch.beldador.et.lib.AppUtils;
import ch.beldador.et.lib.form.ValueStore;
import ch.beldador.et.lib.panels.ActionSets;
import ch.beldador.et.tax.utils.TaxFormCodes;
import ch.beldador.et.tax.utils.TaxTable;
import ch.beldador.et.tax.utils.TaxTable.TaxRow;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Seite "Steuerberechnung" bei Steuerteilung ({@code TaxData.CivilStatus.steuerteilung}): die einfache
 * Steuer, die Kantonssteuer und die direkte Bundessteuer; die Gemeinde- und Kirchensteuern teilt
 * das Steueramt auf die Gemeinden auf.
 */
public class SteuerberechnungZweitPage extends ActionSets {

	private static final long serialVersionUID = 1L;

	/** Steuerfuss des Kantons in Prozent der einfachen Steuer */
	static final int CANTON_PERCENT = 112;

	/**
	 * Taxable amounts are shown without decimals and tax amounts with two.
	 */
	final NumField taxableIncome = field(0);
	final NumField simpleIncomeTax = field(2);
	final NumField taxableWealth = field(0);
	final NumField wealthTax = field(2);
	final NumField totalSimpleTax = field(2);
	final NumField cantonTax = field(2);
	final NumField federalTaxableIncome = field(0);
	final NumField federalTax = field(2);

	public SteuerberechnungZweitPage() {
		setLayout(new BorderLayout());
		// Zero rows and two columns give one label-field pair per row, added in order by row().
		JPanel values = new JPanel(new GridLayout(0, 2));
		values.setBorder(createTitledBorder("Steuerberechnung bei Steuerteilung"));
		row(values, "Steuerbares Einkommen", taxableIncome);
		row(values, "Einfache Einkommenssteuer", simpleIncomeTax);
		row(values, "Steuerbares Vermögen", taxableWealth);
		row(values, "Einfache Vermögenssteuer", wealthTax);
		row(values, "Total einfache Steuer (100%)", totalSimpleTax);
		row(values, "Kantonssteuer (" + CANTON_PERCENT + "%)", cantonTax);
		row(values, "Steuerbares Einkommen Bund", federalTaxableIncome);
		row(values, "Direkte Bundessteuer nach Abzug", federalTax);
		JPanel page = new JPanel(new BorderLayout());
		page.add(values, BorderLayout.NORTH);
		page.add(new InfoLabel("Bei einer Steuerteilung teilt das Steueramt die Gemeinde- und Kirchensteuern auf die "
				+ "beteiligten Gemeinden auf; EasyTax berechnet sie nicht."), BorderLayout.SOUTH);
		add(page, BorderLayout.NORTH);
	}

	/**
	 * Each field is signed, 14 columns wide and disabled, because the page only displays results.
	 */
	private static NumField field(int decimals) {
		NumField field = new NumField();
		field.setSigned(true);
		field.setDecimals(decimals);
		field.setColumns(14);
		field.setEnabled(false);
		return field;
	}

	private static void row(JPanel panel, String label, NumField field) {
		panel.add(new JLabel(label));
		panel.add(field);
	}

	@Override
	public void einrichten() {
		helpNr = 152;
		// result is the shared TaxValues object, not a copy; the writes below change what other
		// code sees in TaxData.Canton.current.
		TaxValues result = TaxData.Canton.current;
		result.year = (int) ValueStore.getValue(1, TaxFormCodes.FormCode.pos_600);
		result.federalIncome = (int) ValueStore.getValue(1, TaxFormCodes.FormCode.pos_BundSteuerbaresEinkommen);
		result.wealthKey = (int) ValueStore.getValue(1, TaxFormCodes.FormCode.pos_800);
		// A code of 0 selects tariff A; any other code selects B. Index 0 is used for income and
		// index 1 for wealth.
		result.incomeTariff = TaxData.CivilStatus.getCode(0) == 0 ? "A" : "B";
		result.wealthTariff = TaxData.CivilStatus.getCode(1) == 0 ? "A" : "B";

		TaxRow income = TaxTable.forYear(result.year);
		TaxRow wealth = TaxTable.forWealth(result.wealthKey);
		TaxRow federal = TaxTable.forFederalIncome(result.federalIncome);
		result.values[0] = income.taxableIncome;
		result.values[1] = income.rate;
		result.values[2] = income.simpleIncomeTax;
		result.values[3] = wealth.taxableWealth;
		result.values[4] = wealth.wealthRate;
		result.values[5] = wealth.wealthTax;
		// Total simple tax is income plus wealth tax; for example, 2400 plus 600 gives 3000.
		result.values[6] = income.simpleIncomeTax + wealth.wealthTax;
		// The cantonal tax is the total simple tax times CANTON_PERCENT/100, rounded to five
		// Rappen. For example, 3000 becomes 3000 / 100 * 112 = 3360.
		result.values[7] = AppUtils.roundToFiveRappen(result.values[6] / 100.0D * CANTON_PERCENT);
		// Slots 14 and 15 hold the federal values. Slots 8 to 13 are not written here, and
		// values[15] keeps the federal tax before the reduction below.
		result.values[14] = federal.federalTaxableIncome;
		result.values[15] = federal.federalTax;

		taxableIncome.setValue(result.values[0]);
		simpleIncomeTax.setValue(result.values[2]);
		taxableWealth.setValue(result.values[3]);
		wealthTax.setValue(result.values[5]);
		totalSimpleTax.setValue(result.values[6]);
		cantonTax.setValue(result.values[7]);
		federalTaxableIncome.setValue(result.values[14]);
		// The displayed federal tax is reduced by 251 per dependent and floored at zero. For
		// example, 1000 with 2 dependents gives 498; with 5 dependents, 1000 - 1255 gives 0.
		federalTax.setValue(Math.max(0, federal.federalTax - TaxData.CivilStatus.countDependents() * 251));
	}

	@Override
	public void setNames() {
		setName("SteuerberechnungZweit");
		taxableIncome.setName("SteuerberechnungZweit.SteuerbaresEinkommen");
		simpleIncomeTax.setName("SteuerberechnungZweit.EinfEinkommenssteuer");
		taxableWealth.setName("SteuerberechnungZweit.SteuerbaresVermoegen");
		wealthTax.setName("SteuerberechnungZweit.Vermoegenssteuer");
		totalSimpleTax.setName("SteuerberechnungZweit.TotalEinfacheSteuer");
		cantonTax.setName("SteuerberechnungZweit.Kanton.Steuer");
		federalTaxableIncome.setName("SteuerberechnungZweit.Bund.SteuerbaresEinkommen");
		federalTax.setName("SteuerberechnungZweit.Bund.DirekteBundessteuer.Netto");
	}
}
