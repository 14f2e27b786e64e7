/*
 * Checks the occupational-expenses panel: which persons it asks, the values it keeps in
 * TaxData.Accounts.occupationalExpenses, and the form positions. It also checks the 20 percent
 * deduction for irregular side jobs. The panel's private fields are read by reflection through
 * field, so renaming one of them breaks these tests.
 */
package ch.beldador.et.ag.income;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;

import javax.swing.JPanel;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ch.beldador.compos.input.NumField;
import ch.beldador.compos.input.TextField;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.model.income.AllowanceIncome;
import ch.beldador.et.aargau.ProgramWindow;
import ch.beldador.et.lib.form.ValueStore;
import ch.beldador.et.tax.utils.TaxFormCodes.FormCode;

class OccupationalExpensesPanelTest {

	@BeforeEach
	void newDeclaration() throws Exception {
		ProgramWindow.show(1, Object.class);
		TaxData.reset();
	}

	/**
	 * Reads the declared field of that name and casts it; an unknown name throws
	 * NoSuchFieldException, and a wrong type throws ClassCastException.
	 */
	private static <T> T field(OccupationalExpensesPanel page, String name, Class<T> type) throws Exception {
		Field field = OccupationalExpensesPanel.class.getDeclaredField(name);
		field.setAccessible(true);
		return type.cast(field.get(page));
	}

	@Test
	void effectiveExpensesOfBothPersonsAreKept() throws Exception {
		TaxData.CivilStatus.civilStatus = 1;
		TaxData.Accounts.incomes.add(GapsDialogTest.entry(0, "", ""));
		AllowanceIncome sideJob = GapsDialogTest.entry(1, "", "");
		sideJob.typeCode = 2;
		sideJob.regular = false;
		sideJob.netSalary = 6000;
		TaxData.Accounts.incomes.add(sideJob);
		OccupationalExpensesPanel page = ProgramWindow.show(23, OccupationalExpensesPanel.class);
		// The spouse's irregular side job of 6000 gives 20 percent, 1200.
		assertEquals(1200, field(page, "spouseSideJobField", NumField.class).getValue());
		NumField fee = field(page, "associationFeeField", NumField.class);
		assertTrue(fee.isVisible());
		assertTrue(field(page, "spouseAssociationFeeField", NumField.class).isVisible());
		// The association fee field accepts at most 300.
		assertEquals(300.0, fee.getMax());

		fee.setValue(250);
		field(page, "spouseOtherExpensesField", NumField.class).setValue(1200);
		field(page, "spouseReasonField", TextField.class).setText("Arbeitskleider");
		assertTrue(page.abrechnen());
		assertArrayEquals(new long[] {250, 0}, TaxData.Accounts.occupationalExpenses.associationFees);
		assertArrayEquals(new long[] {0, 1200}, TaxData.Accounts.occupationalExpenses.otherExpenses);
		assertEquals("Arbeitskleider", TaxData.Accounts.occupationalExpenses.reasons[1]);
		// The fee lands in pos_333 and the other expenses of 1200 in pos_353.
		assertEquals(250, ValueStore.getValue(1, FormCode.pos_333));
		assertEquals(1200, ValueStore.getValue(1, FormCode.pos_353));
		assertEquals(1200, ValueStore.getValue(1, FormCode.pos_355));
		assertEquals(2400, ValueStore.getValue(1, FormCode.pos_340));

		// Showing another page and then this one again builds a new panel, which must load the
		// stored 250.
		ProgramWindow.show(1, Object.class);
		page = ProgramWindow.show(23, OccupationalExpensesPanel.class);
		assertEquals(250.0, field(page, "associationFeeField", NumField.class).getValue());
	}

	@Test
	void onlyThePersonsWithIncomeAreAsked() throws Exception {
		TaxData.CivilStatus.civilStatus = 1;
		// Only person 1 has an income, a daily allowance entry, so only the spouse's fee field is
		// shown.
		TaxData.Accounts.taggeldEintraege.add(GapsDialogTest.entry(1, "", ""));
		OccupationalExpensesPanel page = ProgramWindow.show(23, OccupationalExpensesPanel.class);
		assertFalse(field(page, "associationFeeField", NumField.class).isVisible());
		assertTrue(field(page, "spouseAssociationFeeField", NumField.class).isVisible());

		// After a reset no person has an income, and both panels are hidden.
		ProgramWindow.show(1, Object.class);
		TaxData.reset();
		page = ProgramWindow.show(23, OccupationalExpensesPanel.class);
		assertFalse(field(page, "associationPanel", JPanel.class).isVisible());
		assertFalse(field(page, "otherExpensesPanel", JPanel.class).isVisible());
	}

	@Test
	void irregularSideJobsDeductTwentyPercentWithinTheLimits() {
		AllowanceIncome sideJob = GapsDialogTest.entry(0, "", "");
		sideJob.typeCode = 2;
		sideJob.regular = false;
		TaxData.Accounts.incomes.add(sideJob);
		// Pairs of salary and expected deduction: 20 percent of 2000 is 400, but 800 is expected;
		// 20 percent of 20000 is 4000, but 2400 is expected; a salary of 500 deducts all 500.
		long[][] salaryAndDeduction = {{2000, 800}, {20000, 2400}, {500, 500}};
		for (long[] pair : salaryAndDeduction) {
			sideJob.netSalary = pair[0];
			assertEquals(pair[1], TaxData.Accounts.occupationalExpenses.sideJobs()[0]);
		}
		// A lump sum replaces the percentage, but only while the job is irregular.
		sideJob.lumpSum = true;
		sideJob.lumpSumAmount = 300;
		assertEquals(300, sideJob.getDeduction());
		sideJob.regular = true;
		assertEquals(0, sideJob.getDeduction());
	}
}
