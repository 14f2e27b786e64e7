/*
 * Enters annuities through the list page's detail dialog and checks that an entry without a tax
 * value is refused. It also checks the taxable share, deduction and tax value that Leibrenten
 * computes for its kinds and for a foreign currency. ListPages.click returns whether the dialog's
 * entry was accepted, which the tests assert as true or false.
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
import ch.beldador.compos.input.NumField;
import ch.beldador.compos.input.TextField;
import ch.beldador.compos.table.TableModelBase;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.data.income.Leibrenten;
import ch.beldador.et.ag.utils.model.entries.PensionEntry;
import ch.beldador.et.aargau.ProgramWindow;
import ch.beldador.et.lib.form.ValueStore;
import ch.beldador.et.tax.utils.TaxFormCodes.FormCode;

class LeibrentenPageTest {

	static final String P = "BezogeneLeibrenten.";

	@BeforeEach
	void newDeclaration() throws Exception {
		ProgramWindow.show(1, Object.class);
		TaxData.reset();
	}

	@Test
	void annuitiesAreEnteredWithAmountTaxableShareAndTaxValue() throws Exception {
		LeibrentenPage page = ProgramWindow.show(65, LeibrentenPage.class);
		// The yes answer is clicked on the Swing event thread and waited for before the list
		// buttons are used.
		SwingUtilities.invokeAndWait(() -> ListPages.button(page, "Ja").doClick());
		// A one-element array lets the lambda hand the field out, so it can be checked after the
		// dialog has closed.
		NumField[] taxable = new NumField[1];
		assertTrue(ListPages.click(page, "Neu", d -> {
			Fields.named(d, P + "Art.Privat", RadioButton.class).doClick();
			Fields.named(d, P + "Anschrift.Line1", TextField.class).setText("Lebensversicherung Muster AG");
			NumField amount = Fields.named(d, P + "Betrag.Fremdwaehrung", NumField.class);
			amount.setValue(10000);
			Fields.named(d, P + "Steuerwert", NumField.class).setValue(80000);
			// The amount's last focus listener is called directly, as no real focus change happens
			// here; it fills the taxable share, 4000 of the 10000.
			amount.getFocusListeners()[amount.getFocusListeners().length - 1].focusLost(null);
			taxable[0] = Fields.named(d, P + "Betrag.Steuerbar", NumField.class);
		}));
		assertEquals(4000, taxable[0].getValue());

		Leibrenten rente = TaxData.Accounts.annuities.get(0);
		assertEquals(Leibrenten.Art.ART_LEIBRENTE_PRIVAT, rente.getArt());
		assertEquals(10000, rente.getBetragFremdwaehrung());
		// Column 3 sums the tax values, here the single 80000.
		assertEquals(80000L, ((TableModelBase<?>) page.table.getModel()).getTotal(3));
		assertTrue(page.abrechnen());
		// der steuerbare Anteil der privaten Leibrente (175) neben einer Rente der Pensionskassen-Seite
		TaxData.Accounts.pensionInsurances.ja = true;
		TaxData.Accounts.pensionInsurances.add(new PensionEntry());
		TaxData.Accounts.pensionInsurances.get(0).amount = 20000;
		assertTrue(page.abrechnen());
		// The pension insurance entry of 20000 joins the annuity's 4000 in pos_001: 24000.
		assertEquals(4000, ValueStore.getValue(1, FormCode.pos_175));
		assertEquals(20000, ValueStore.getValue(1, FormCode.pos_173));
		assertEquals(24000, ValueStore.getValue(1, FormCode.pos_001));
	}

	@Test
	void annuityWithoutTaxValueIsRefused() throws Exception {
		LeibrentenPage page = ProgramWindow.show(65, LeibrentenPage.class);
		SwingUtilities.invokeAndWait(() -> ListPages.button(page, "Ja").doClick());
		NumField[] value = new NumField[1];
		assertFalse(ListPages.click(page, "Neu", d -> {
			Fields.named(d, P + "Anschrift.Line1", TextField.class).setText("Lebensversicherung Muster AG");
			Fields.named(d, P + "Betrag.Fremdwaehrung", NumField.class).setValue(10000);
			value[0] = Fields.named(d, P + "Steuerwert", NumField.class);
		}));
		// The missing tax value marks its field yellow, and the dialog's entry is not accepted.
		assertEquals(Color.YELLOW, value[0].getBackground());
	}

	@Test
	void taxableShareAndTaxValueFollowTheKindAndTheRates() {
		Leibrenten rente = new Leibrenten();
		rente.setBetragFremdwaehrung(10000);
		rente.setSteuerwert(50000);
		// With 10000 paid, 4000 is taxable and 6000 is deducted; the ALT_STGES kind taxes 6000.
		assertEquals(4000, rente.getSteuerwertBerechnung().steuerbar);
		assertEquals(6000, rente.getSteuerwertBerechnung().abzug);
		rente.setArt(Leibrenten.Art.ART_LEIBRENTE_ALT_STGES);
		assertEquals(6000, rente.getSteuerwertBerechnung().steuerbar);
		rente.setFremdwaehrung(true);
		rente.setEinheit(100);
		rente.setKurs(0.9);
		rente.setJahresendkurs(0.88);
		// In a foreign currency, 10000 at a rate of 0.9 per unit of 100 gives 90, and the tax
		// value of 50000 at the year-end rate of 0.88 per 100 gives 440.
		assertEquals(90, rente.getSteuerwertBerechnung().chf);
		assertEquals(440, rente.getSteuerwertBerechnung().total);
		rente.setSteuerwertNull(true);
		assertEquals(0, rente.getSteuerwertBerechnung().total);
	}
}
