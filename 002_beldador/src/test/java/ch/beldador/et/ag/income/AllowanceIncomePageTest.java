/*
 * Works the allowance income page as a user would: it answers yes to the list, adds entries
 * through the detail dialog, accepts the page and finally switches back to no. A Fields.User
 * thread handles each dialog. It is started before the click that opens the dialog, so it is
 * already watching for it, and done() rethrows any assertion that failed inside the dialog. The
 * results are checked in TaxData and in the ValueStore positions of person 1.
 */
package ch.beldador.et.ag.income;

import static ch.beldador.et.ag.income.Fields.named;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ch.beldador.compos.DialogAnswer;
import ch.beldador.compos.buttons.DialogButtons;
import ch.beldador.compos.buttons.RadioButton;
import ch.beldador.compos.combo.ComboBoxBase;
import ch.beldador.compos.input.DateField;
import ch.beldador.compos.input.NumField;
import ch.beldador.compos.input.TextField;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.model.income.AllowanceIncome;
import ch.beldador.et.lib.dialogs.DetailDialog;
import ch.beldador.et.aargau.ProgramWindow;
import ch.beldador.et.lib.form.ValueStore;
import ch.beldador.et.tax.utils.TaxFormCodes.FormCode;

class AllowanceIncomePageTest {

	/**
	 * Shows page 1 and resets TaxData before each test, so no entries from the test before remain.
	 */
	@BeforeEach
	void newDeclaration() throws Exception {
		ProgramWindow.show(1, Object.class);
		TaxData.reset();
	}

	/**
	 * Looks a field up by its component name inside the dialog's content pane.
	 */
	private static <T> T field(DetailDialog dialog, String name, Class<T> type) {
		return named(dialog.getContentPane(), name, type);
	}

	@Test
	void allowancesOfBothPartnersAreKeptWithTheirAmounts() throws Throwable {
		// Civil status 1 is set so that the second person, chosen below as Frau, can be selected.
		TaxData.CivilStatus.civilStatus = 1;
		AllowanceIncomePage page = ProgramWindow.show(20, AllowanceIncomePage.class);
		named(page, "Liste.Ja", RadioButton.class).doClick();
		Fields.User<DetailDialog> user = Fields.user(dialog -> {
			field(dialog, "Einkommen.Person.Frau", RadioButton.class).doClick();
			field(dialog, "Einkommen.Von", DateField.class).setText("01.01.2019");
			field(dialog, "Einkommen.Bis", DateField.class).setText("31.03.2019");
			field(dialog, "Ersatzeinkommen.Art", ComboBoxBase.class).setText("Tag- und Sitzungsgelder");
			// The first OK comes before payer and amount are filled in, so the dialog must stay
			// open; the second OK closes it.
			dialog.btnOK.doClick();
			assertTrue(dialog.isShowing());
			field(dialog, "Ersatzeinkommen.Auszahler", TextField.class).setText("Arbeitslosenkasse Aargau");
			field(dialog, "Ersatzeinkommen.Betrag", NumField.class).setValue(9500);
			dialog.btnOK.doClick();
			assertFalse(dialog.isShowing());
		});
		named(page, "Liste.Neu", DialogButtons.class).doClick();
		user.done();

		AllowanceIncome allowance = TaxData.Accounts.taggeldEintraege.get(0);
		// Choosing Frau is stored as gender 1, and the amount also shows as a Long in column 4 of
		// the table.
		assertEquals(1, allowance.gender);
		assertEquals("Tag- und Sitzungsgelder", allowance.typeName);
		assertEquals(9500, allowance.netSalary);
		assertEquals(9500L, page.getJTable().getValueAt(0, 4));
		assertTrue(TaxData.Accounts.isPersonEnabled(1));
		assertTrue(page.abrechnen());
		// This entry is counted in both position 060 and position 001.
		assertEquals(9500, ValueStore.getValue(1, FormCode.pos_060));
		assertEquals(9500, ValueStore.getValue(1, FormCode.pos_001));

		// Ersatzeinkommen der Arbeitslosenversicherung (ALV, wie es die Frage der Seite zuerst nennt): Ziffer 211
		Fields.User<DetailDialog> insured = Fields.user(dialog -> {
			field(dialog, "Einkommen.Von", DateField.class).setText("01.04.2019");
			field(dialog, "Einkommen.Bis", DateField.class).setText("30.06.2019");
			field(dialog, "Ersatzeinkommen.Art", ComboBoxBase.class).setText("Ersatzeinkommen ALV");
			field(dialog, "Ersatzeinkommen.Auszahler", TextField.class).setText("Arbeitslosenkasse Aargau");
			field(dialog, "Ersatzeinkommen.Betrag", NumField.class).setValue(4000);
			dialog.btnOK.doClick();
		});
		named(page, "Liste.Neu", DialogButtons.class).doClick();
		insured.done();
		// The ALV type is stored as insurance kind 1 and goes to position 211, so position 060
		// keeps only the 9500 of the first entry.
		assertEquals(1, TaxData.Accounts.taggeldEintraege.get(1).insuranceKind);
		assertTrue(page.abrechnen());
		assertEquals(4000, ValueStore.getValue(1, FormCode.pos_211));
		assertEquals(9500, ValueStore.getValue(1, FormCode.pos_060));

		// The answer must be armed before the click that asks the question; message() then returns
		// the question that was shown.
		DialogAnswer discard = DialogAnswer.clicking("Ja");
		named(page, "Liste.Nein", RadioButton.class).doClick();
		assertEquals("Beim Wechsel werden die erfassten Daten dieser Maske gelöscht, samt allfälligen abhängigen Daten!\nWollen Sie wechseln?",
				discard.message());
		// Confirming clears all entries, and accepting the page afterwards sets position 060 back
		// to 0.
		assertTrue(TaxData.Accounts.taggeldEintraege.isEmpty());
		assertTrue(page.abrechnen());
		assertEquals(0, ValueStore.getValue(1, FormCode.pos_060));
	}
}
