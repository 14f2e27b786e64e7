/*
 * Checks the tax calculation page, page 52, once against a fixed married household and once
 * against a wage entered on the income list. Showing the page fills TaxData.Canton.current.values,
 * whose slots the tests then read. The second test also checks the taxable incomes that accepting
 * the income list writes to ValueStore before the calculation page is opened.
 */
package ch.beldador.et.ag.gui.pages;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import ch.beldador.et.ag.income.IncomeListPage;
import ch.beldador.et.ag.unterjaehrig.WillkommenPage;
import ch.beldador.et.ag.utils.model.income.AllowanceIncome;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.aargau.ProgramWindow;
import ch.beldador.et.lib.form.ValueStore;
import ch.beldador.et.tax.utils.Steueroptionen;
import ch.beldador.et.tax.utils.TaxFormCodes.FormCode;

/** Die Seite "Steuerberechnung" (52): Kantons-, Gemeinde-, Kirchen- und Bundessteuer aus den Formularwerten. */
public class TaxCalculationPanelTest {

	/** Ehepaar in Aarau (4001), reformiert und römisch-katholisch, Einkommen 100'000, Vermögen 300'000 */
	public static void marriedCoupleInAarau() throws Exception {
		// Page 1 comes first and TaxData is reset before the household is set up, so no data from
		// an earlier test remains.
		ProgramWindow.show(1, WillkommenPage.class);
		TaxData.reset();
		TaxData.CivilStatus.Spouse.zivilstand = 2;
		TaxData.CivilStatus.TaxpayerAddress.gemeindeNummer = 4001;
		TaxData.CivilStatus.TaxpayerAddress.konfession = Steueroptionen.KONFESSIONEN[1];
		TaxData.CivilStatus.Spouse.konfession = Steueroptionen.KONFESSIONEN[0];
		ValueStore.setValue(1, FormCode.pos_600, 100000);
		ValueStore.setValue(1, FormCode.pos_BundSteuerbaresEinkommen, 100000);
		ValueStore.setValue(1, FormCode.pos_800, 300000);
	}

	@Test
	void pageComputesTheTaxesOfTheMunicipality() throws Exception {
		marriedCoupleInAarau();
		// Opening the page is the only step that computes the values read below.
		ProgramWindow.show(52, TaxCalculationPanel.class);
		double[] values = TaxData.Canton.current.values;
		assertEquals(6005.35, values[7], 0.001);
		// Slots 8 to 10 are checked against fixed amounts; slots 13 and 15 are the two parts whose
		// sum slot 16 must hold.
		assertEquals(97, values[8], 0.001);
		assertEquals(15, values[9], 0.001);
		assertEquals(18, values[10], 0.001);
		assertEquals(12091.1, values[13], 0.001);
		assertEquals(1968, values[15], 0.001);
		// Gesamttotal: Kantons- und Gemeindesteuern plus Bundessteuer (ohne Kinder kein Kinderabzug)
		assertEquals(12091.1 + 1968, values[16], 0.001);
	}

	@Test
	void taxesFollowTheWageEnteredOnItsPage() throws Exception {
		ProgramWindow.show(1, WillkommenPage.class);
		TaxData.reset();
		// Unlike the household helper, this test also resets ValueStore, so the taxable incomes
		// below can only come from the wage.
		ValueStore.reset();
		TaxData.CivilStatus.TaxpayerAddress.gemeindeNummer = 4001;
		TaxData.CivilStatus.TaxpayerAddress.konfession = Steueroptionen.KONFESSIONEN[1];
		AllowanceIncome wage = new AllowanceIncome();
		wage.typeCode = 1;
		wage.netSalary = 85000;
		TaxData.Accounts.incomes.add(wage);
		// Accepting the income list is the step that writes the wage-based incomes into
		// ValueStore.
		assertTrue(ProgramWindow.show(19, IncomeListPage.class).abrechnen());

		ProgramWindow.show(52, TaxCalculationPanel.class);
		double[] values = TaxData.Canton.current.values;
		// Lohn abzüglich Berufskostenpauschale (3 %) ist das steuerbare Einkommen von Kanton und Bund, beim Bund
		// zudem abzüglich Versicherungsabzug (b61: alleinstehend, mit Pensionskasse)
		assertEquals(85000 - 2550, ValueStore.getValue(1, FormCode.pos_600));
		// Canton: 85000 − 2550 = 82450; federal: a further 1700 lower, 80750.
		assertEquals(85000 - 2550 - 1700, ValueStore.getValue(1, FormCode.pos_BundSteuerbaresEinkommen));
		// Worked: 82450 becomes 82400 in slot 0.
		assertEquals(82400, values[0], 0.001); // auf 100 Franken abgerundet
		// For this wage, slots 2, 7 and 15 need only be positive.
		assertTrue(values[2] > 0 && values[7] > 0 && values[15] > 0);
	}
}
