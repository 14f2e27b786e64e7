/*
 * Tests the page for other income and the page for further deductions through their "Ja" and "Neu"
 * buttons and entry dialogs. An income of 3600 and a deduction of 800 for the canton and 700 for
 * the federal tax are followed into the form by abrechnen; then TaxData is saved into a string and
 * loaded again to check that kind, amounts and the "Ja" answer are kept. The second test shows
 * that an income without kind and a deduction without amounts are refused with a marked field and
 * leave both lists empty.
 */
package ch.beldador.et.ag.income;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.io.StringReader;
import java.io.StringWriter;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ch.beldador.compos.combo.ComboBoxBase;
import ch.beldador.compos.input.NumField;
import ch.beldador.compos.input.TextField;
import ch.beldador.compos.table.TableModelBase;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.aargau.ProgramWindow;
import ch.beldador.et.lib.form.ValueStore;
import ch.beldador.et.tax.utils.TaxFormCodes.FormCode;

class UebrigeEinkuenfteUndAbzuegeTest {

	@BeforeEach
	void newDeclaration() throws Exception {
		ProgramWindow.show(1, Object.class);
		TaxData.reset();
	}

	@Test
	void otherIncomeAndOtherDeductionsAreEnteredAndKept() throws Exception {
		UebrigeEinkuenftePage income = ProgramWindow.show(29, UebrigeEinkuenftePage.class);
		SwingUtilities.invokeAndWait(() -> ListPages.button(income, "Ja").doClick());
		assertTrue(ListPages.click(income, "Neu", d -> {
			// The kind is chosen by setting the combo's text.
			Fields.named(d, "ÜbrigeEinkünfte.Art", ComboBoxBase.class).setText("Einkünfte aus Untermiete");
			Fields.named(d, "ÜbrigeEinkünfte.Betrag", NumField.class).setValue(3600);
		}));
		assertTrue(income.abrechnen());
		// The 3600 goes to pos_255 and makes up all of the income total pos_001.
		assertEquals(3600, ValueStore.getValue(1, FormCode.pos_255));
		assertEquals(3600, ValueStore.getValue(1, FormCode.pos_001));

		WeitereAbzuegePage deductions = ProgramWindow.show(31, WeitereAbzuegePage.class);
		SwingUtilities.invokeAndWait(() -> ListPages.button(deductions, "Ja").doClick());
		assertTrue(ListPages.click(deductions, "Neu", d -> {
			Fields.named(d, "ÜbrigeAbzüge.Art", TextField.class).setText("Verwaltungskosten Nutzniessung");
			Fields.named(d, "ÜbrigeAbzüge.Kanton", NumField.class).setValue(800);
			Fields.named(d, "ÜbrigeAbzüge.Bund", NumField.class).setValue(700);
		}));
		// Column 2 of the deduction table sums the federal amounts, here 700.
		assertEquals(700L, ((TableModelBase<?>) deductions.table.getModel()).getTotal(2));
		assertTrue(deductions.abrechnen());
		assertEquals(800, ValueStore.getValue(1, FormCode.pos_395));
		// The federal position holds the difference to the canton amount: 700 − 800 = −100.
		assertEquals(-100, ValueStore.getValue(1, FormCode.pos_BundWeitereAbzuege));
		// pos_300 takes the canton amount of 800.
		assertEquals(800, ValueStore.getValue(1, FormCode.pos_300));

		StringWriter file = new StringWriter();
		TaxData.save(file);
		TaxData.load(new StringReader(file.toString()));
		assertEquals("Einkünfte aus Untermiete", TaxData.Accounts.otherIncomes.get(0).kind1);
		assertEquals(3600, TaxData.Accounts.otherIncomes.get(0).amount);
		assertEquals(800, TaxData.Abzuege.otherDeductions.get(0).amount);
		// Page 1 is shown first so page 31 is built anew from the loaded data.
		ProgramWindow.show(1, Object.class);
		assertTrue(ListPages.button(ProgramWindow.show(31, WeitereAbzuegePage.class), "Ja").isSelected());
	}

	@Test
	void entriesWithoutKindOrAmountAreRefused() throws Exception {
		UebrigeEinkuenftePage income = ProgramWindow.show(29, UebrigeEinkuenftePage.class);
		SwingUtilities.invokeAndWait(() -> ListPages.button(income, "Ja").doClick());
		ComboBoxBase<?>[] kind = new ComboBoxBase<?>[1];
		assertFalse(ListPages.click(income, "Neu", d -> {
			// The kind stays empty while an amount of 100 is given.
			kind[0] = Fields.named(d, "ÜbrigeEinkünfte.Art", ComboBoxBase.class);
			Fields.named(d, "ÜbrigeEinkünfte.Betrag", NumField.class).setValue(100);
		}));
		assertEquals(Color.YELLOW, kind[0].getBackground());

		WeitereAbzuegePage deductions = ProgramWindow.show(31, WeitereAbzuegePage.class);
		SwingUtilities.invokeAndWait(() -> ListPages.button(deductions, "Ja").doClick());
		NumField[] amount = new NumField[1];
		assertFalse(ListPages.click(deductions, "Neu", d -> {
			Fields.named(d, "ÜbrigeAbzüge.Art", TextField.class).setText("Verwaltungskosten");
			amount[0] = Fields.named(d, "ÜbrigeAbzüge.Kanton", NumField.class);
			// Both amounts are cleared to empty text while a kind is given.
			amount[0].setText("");
			Fields.named(d, "ÜbrigeAbzüge.Bund", NumField.class).setText("");
		}));
		assertEquals(Color.YELLOW, amount[0].getBackground());
		assertTrue(TaxData.Accounts.otherIncomes.isEmpty());
		assertTrue(TaxData.Abzuege.otherDeductions.isEmpty());
	}
}
