/*
 * Enters pension fund and Säule3a entries through the list page's dialog and checks the refusal of
 * an entry without a payer. It also checks how PensionEntry.calculate derives the taxable amount,
 * the deduction and the CHF amount. For entries flagged as starting before 2002 and 1987, the
 * financing code sets the taxable share.
 */
package ch.beldador.et.ag.income;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ch.beldador.compos.DialogAnswer;
import ch.beldador.compos.buttons.RadioButton;
import ch.beldador.compos.input.NumField;
import ch.beldador.compos.input.TextField;
import ch.beldador.compos.table.TableModelBase;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.model.entries.PensionEntry;
import ch.beldador.et.aargau.ProgramWindow;
import ch.beldador.et.lib.form.ValueStore;
import ch.beldador.et.tax.utils.TaxFormCodes.FormCode;

class PensionskassenPageTest {

	static final String P = "Pensionskassenrente.";

	@BeforeEach
	void newDeclaration() throws Exception {
		ProgramWindow.show(1, Object.class);
		TaxData.reset();
	}

	@Test
	void pensionsAreEnteredPerPartnerWithTheTaxableShare() throws Exception {
		TaxData.CivilStatus.civilStatus = 1;
		PensionskassenPage page = ProgramWindow.show(27, PensionskassenPage.class);
		SwingUtilities.invokeAndWait(() -> ListPages.button(page, "Ja").doClick());
		NumField[] taxable = new NumField[1];
		assertTrue(ListPages.click(page, "Neu", d -> {
			Fields.named(d, P + "Person.Ehepartner", RadioButton.class).doClick();
			Fields.named(d, P + "Anschrift1", TextField.class).setText("Pensionskasse Muster");
			// Both start choices are clicked, Vor2002 before Vor1987, and then the financing of 20
			// percent or more, which is stored as financing 2.
			Fields.named(d, P + "Rentenbeginn.Vor2002", RadioButton.class).doClick();
			Fields.named(d, P + "Rentenbeginn.Vor1987", RadioButton.class).doClick();
			Fields.named(d, P + "Finanzierung.20OderMehr", RadioButton.class).doClick();
			NumField amount = Fields.named(d, P + "BetragFw", NumField.class);
			amount.setValue(30000);
			// Calling the amount's last focus listener recomputes the taxable share: financing 2
			// keeps 80 percent, 30000 × 0.8 = 24000.
			amount.getFocusListeners()[amount.getFocusListeners().length - 1].focusLost(null);
			taxable[0] = Fields.named(d, P + "SteuerbarerBetrag", NumField.class);
		}));
		assertEquals(24000, taxable[0].getValue());
		assertTrue(ListPages.click(page, "Neu", d -> {
			// die Angaben zum Rentenbeginn gelten nur für die Pensionskasse: der Wechsel fragt, ob sie wegfallen
			DialogAnswer.clicking("Ja");
			Fields.named(d, P + "Art.Säule3a", RadioButton.class).doClick();
			Fields.named(d, P + "Anschrift1", TextField.class).setText("Bank Muster");
			Fields.named(d, P + "BetragFw", NumField.class).setValue(12000);
		}));

		PensionEntry spouse = TaxData.Accounts.pensionInsurances.get(0);
		assertEquals(1, spouse.recipient);
		assertEquals(2, spouse.financing);
		assertEquals(30000, spouse.amount);
		assertEquals(2, TaxData.Accounts.pensionInsurances.get(1).type);
		// Column 3 sums the taxable amounts, 24000 + 12000 = 36000.
		assertEquals(36000L, ((TableModelBase<?>) page.table.getModel()).getTotal(3));
		assertTrue(page.abrechnen());
		// Pensionskasse der Person 2 nach Übergangsrecht (192), Säule 3a der Person 1 (174): steuerbare Beträge
		assertEquals(24000, ValueStore.getValue(1, FormCode.pos_192));
		assertEquals(12000, ValueStore.getValue(1, FormCode.pos_174));
		assertEquals(36000, ValueStore.getValue(1, FormCode.pos_001));
	}

	@Test
	void pensionWithoutPayerIsRefused() throws Exception {
		PensionskassenPage page = ProgramWindow.show(27, PensionskassenPage.class);
		SwingUtilities.invokeAndWait(() -> ListPages.button(page, "Ja").doClick());
		TextField[] payer = new TextField[1];
		assertFalse(ListPages.click(page, "Neu", d -> {
			Fields.named(d, P + "BetragFw", NumField.class).setValue(12000);
			payer[0] = Fields.named(d, P + "Anschrift1", TextField.class);
		}));
		// Without a payer name the field turns yellow, and nothing is stored.
		assertEquals(Color.YELLOW, payer[0].getBackground());
		assertTrue(TaxData.Accounts.pensionInsurances.isEmpty());
	}

	@Test
	void transitionalRuleTaxesOldPensionsByTheirFinancing() {
		PensionEntry pension = new PensionEntry();
		pension.amount = 10000;
		// Without the transitional flags, all 10000 is taxable.
		assertEquals(10000, pension.calculate().taxable);
		pension.before2002 = pension.before1987 = true;
		pension.financing = 1;
		// Financing 1 taxes 60 percent, 6000, and deducts 4000; financing 2 taxes 80 percent;
		// financing 4 taxes all of it.
		assertEquals(6000, pension.calculate().taxable);
		assertEquals(4000, pension.calculate().deduction);
		pension.financing = 2;
		assertEquals(8000, pension.calculate().taxable);
		pension.financing = 4;
		assertEquals(10000, pension.calculate().taxable);
		// Type 4 is fully taxable even with financing 1.
		pension.type = 4;
		pension.financing = 1;
		assertEquals(10000, pension.calculate().taxable);
		pension.foreignCurrency = true;
		pension.exchangeRate = 1.1;
		pension.currencyUnit = 1;
		// A foreign amount of 10000 at 1.1 per unit of 1 gives 11000 CHF.
		assertEquals(11000, pension.calculate().chfAmount);
	}
}
