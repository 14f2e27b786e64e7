/*
 * Enters pensions through the list page's detail dialog, where pension fills person, kind, payer,
 * start and amount. It then checks the stored PensionIncome, the table total and the form
 * positions. A second test checks that an entry without an amount is refused.
 */
package ch.beldador.et.ag.income;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ch.beldador.compos.buttons.RadioButton;
import ch.beldador.compos.input.DateField;
import ch.beldador.compos.input.NumField;
import ch.beldador.compos.input.TextField;
import ch.beldador.compos.table.TableModelBase;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.model.income.PensionIncome;
import ch.beldador.et.lib.dialogs.DetailDialog;
import ch.beldador.et.aargau.ProgramWindow;
import ch.beldador.et.lib.form.ValueStore;
import ch.beldador.et.tax.utils.TaxFormCodes.FormCode;

class PensionIncomePageTest {

	@BeforeEach
	void newDeclaration() throws Exception {
		ProgramWindow.show(1, Object.class);
		TaxData.reset();
	}

	/**
	 * The person and kind radio buttons are found by names whose suffixes are the person's role
	 * and the kind number.
	 */
	static void pension(DetailDialog d, String person, int kind, String start, long amount) {
		Fields.named(d, "Rente.Person." + person, RadioButton.class).doClick();
		Fields.named(d, "Rente.Art." + kind, RadioButton.class).doClick();
		Fields.named(d, "Rente.Anschrift1", TextField.class).setText("SVA Aargau");
		Fields.named(d, "Rente.Beginn", DateField.class).setText(start);
		Fields.named(d, "Rente.Betrag", NumField.class).setValue(amount);
	}

	@Test
	void pensionsOfBothPartnersAreEnteredWithAmountAndStart() throws Exception {
		// Civil status 1 makes the partner selectable; the refusal test leaves it unset and finds
		// the partner button disabled.
		TaxData.CivilStatus.civilStatus = 1;
		PensionIncomePage page = ProgramWindow.show(26, PensionIncomePage.class);
		SwingUtilities.invokeAndWait(() -> ListPages.button(page, "Ja").doClick());
		assertTrue(ListPages.click(page, "Neu", d -> pension(d, "Erfasser", 1, "01.05.2019", 18000)));
		assertTrue(ListPages.click(page, "Neu", d -> pension(d, "Ehepartner", 2, "01.01.2010", 22000)));

		PensionIncome spouse = TaxData.Accounts.pensions.get(1);
		assertEquals(1, spouse.person);
		assertEquals(2, spouse.kind);
		assertEquals("01.01.2010", spouse.paymentStart);
		assertEquals(22000, spouse.amount);
		// Column 3 sums both amounts: 18000 + 22000 = 40000.
		assertEquals(40000L, ((TableModelBase<?>) page.table.getModel()).getTotal(3));
		assertTrue(page.abrechnen());
		// AHV-Rente der Person 1, IV-Rente der Person 2 (Ziffer 200, wie sie die E-Steuererklärung meldet)
		assertEquals(18000, ValueStore.getValue(1, FormCode.pos_171));
		// The partner's kind-2 pension of 22000 appears in both pos_200 and pos_190.
		assertEquals(22000, ValueStore.getValue(1, FormCode.pos_200));
		assertEquals(22000, ValueStore.getValue(1, FormCode.pos_190));
		assertEquals(40000, ValueStore.getValue(1, FormCode.pos_001));
	}

	@Test
	void pensionWithoutAmountIsRefused() throws Exception {
		PensionIncomePage page = ProgramWindow.show(26, PensionIncomePage.class);
		SwingUtilities.invokeAndWait(() -> ListPages.button(page, "Ja").doClick());
		NumField[] amount = new NumField[1];
		assertFalse(ListPages.click(page, "Neu", d -> {
			// The amount is set to 0 and then cleared, so the field is empty when the dialog is
			// submitted.
			pension(d, "Erfasser", 1, "01.05.2019", 0);
			amount[0] = Fields.named(d, "Rente.Betrag", NumField.class);
			amount[0].setText("");
			assertFalse(Fields.named(d, "Rente.Person.Ehepartner", RadioButton.class).isEnabled());
		}));
		// The empty amount field turns yellow, and no pension is stored.
		assertEquals(Color.YELLOW, amount[0].getBackground());
		assertTrue(TaxData.Accounts.pensions.isEmpty());
		// "Ja" ohne eine Rente ist unvollständig
		assertFalse(page.abrechnen());
	}
}
