/*
 * Tests the self-employment page: businesses are entered through "Neu" and the entry dialog, their
 * profits are summed in the page table, and abrechnen writes main and side business, loss
 * carryforward and total into the form, giving the same values when called twice. The business
 * helper fills the fields every entry needs, and each test adds or overrides fields around it.
 * Further tests check that a family allowance needs its booking answer, that a business without
 * company or name is refused, and that a start date outside the tax year is rejected with its
 * message.
 */
package ch.beldador.et.ag.income;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ch.beldador.compos.DialogAnswer;
import ch.beldador.compos.buttons.RadioButton;
import ch.beldador.compos.table.TableModelBase;
import ch.beldador.compos.input.DateField;
import ch.beldador.compos.input.NumField;
import ch.beldador.compos.input.TextField;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.model.data.IncomeData;
import ch.beldador.et.lib.dialogs.DetailDialog;
import ch.beldador.et.aargau.ProgramWindow;
import ch.beldador.et.lib.fields.CityField;
import ch.beldador.et.lib.form.ValueStore;
import ch.beldador.et.tax.utils.TaxFormCodes.FormCode;

class SelbststaendigPageTest {

	@BeforeEach
	void newDeclaration() throws Exception {
		ProgramWindow.show(1, Object.class);
		TaxData.reset();
	}

	/** Füllt die Pflichtfelder eines Geschäfts mit Reingewinn. */
	static void business(DetailDialog dialog, String company, long profit) {
		// Both dates lie in 2019, the range the period test's message names.
		Fields.named(dialog, "Selbständig.Von", DateField.class).setText("01.01.2019");
		Fields.named(dialog, "Selbständig.Bis", DateField.class).setText("31.12.2019");
		Fields.named(dialog, "Selbständig.Firma", TextField.class).setText(company);
		CityField city = Fields.named(dialog, "Selbständig.PLZOrt", CityField.class);
		city.zipField.setText("5000");
		city.cityField.setText("Aarau");
		Fields.named(dialog, "Selbständig.Tätigkeit", TextField.class).setText("Schreinerei");
		Fields.named(dialog, "Selbständig.Erfolg.Total", NumField.class).setValue(profit);
	}

	@Test
	void businessesAreEnteredAndTheirProfitsAddUp() throws Exception {
		SelbststaendigPage page = ProgramWindow.show(21, SelbststaendigPage.class);
		SwingUtilities.invokeAndWait(() -> ListPages.button(page, "Ja").doClick());
		assertTrue(ListPages.click(page, "Neu", d -> {
			business(d, "Holz AG", 60000);
			// The 5000 BVG purchase becomes TaxData.Accounts.getBereitsDeklariert(0) below.
			Fields.named(d, "Selbständig.BVG.Einkauf", NumField.class).setValue(5000);
		}));
		assertTrue(ListPages.click(page, "Neu", d -> {
			business(d, "Atelier", -4000);
			// Marked as side business, this loss goes to pos_110 while the first business goes to
			// pos_070.
			Fields.named(d, "Selbständig.Nebenerwerb", RadioButton.class).doClick();
			Fields.named(d, "Selbständig.Verlustvortrag", NumField.class).setValue(3000);
		}));

		assertEquals(2, TaxData.Accounts.selfEmployed.size());
		IncomeData first = TaxData.Accounts.selfEmployed.get(0);
		assertEquals("Holz AG", first.company);
		assertEquals("5000", first.zip);
		assertEquals(60000, first.total);
		assertEquals(5000, TaxData.Accounts.getBereitsDeklariert(0));
		// Column 3 sums the profits, 60000 + (−4000) = 56000; the 3000 loss carryforward is not
		// part of it.
		assertEquals(56000L, ((TableModelBase<?>) page.table.getModel()).getTotal(3));
		assertTrue(page.abrechnen());
		// Haupt- und Nebenerwerb der Person 1, der Verlustvortrag mindert die Einkünfte; zweimal verlassen, gleiche Werte
		assertTrue(page.abrechnen());
		assertEquals(60000, ValueStore.getValue(1, FormCode.pos_070));
		assertEquals(-4000, ValueStore.getValue(1, FormCode.pos_110));
		assertEquals(-3000, ValueStore.getValue(1, FormCode.pos_671));
		assertEquals(0, ValueStore.getValue(1, FormCode.pos_090a));
		// The total is 60000 − 4000 − 3000 = 53000.
		assertEquals(53000, ValueStore.getValue(1, FormCode.pos_001));
	}

	@Test
	void familyAllowanceNeedsItsBookingAndCompanyOrNameIsRequired() throws Exception {
		SelbststaendigPage page = ProgramWindow.show(21, SelbststaendigPage.class);
		SwingUtilities.invokeAndWait(() -> ListPages.button(page, "Ja").doClick());
		RadioButton[] booked = new RadioButton[1];
		TextField[] name = new TextField[1];
		assertFalse(ListPages.click(page, "Neu", d -> {
			// Company is left empty and no name is typed, so the company-or-name rule fails.
			business(d, "", 30000);
			Fields.named(d, "Selbständig.Familienzulagen", NumField.class).setValue(2400);
			booked[0] = Fields.named(d, "Selbständig.Familienzulagen.Verbucht", RadioButton.class);
			name[0] = Fields.named(d, "Selbständig.Name", TextField.class);
		}));
		// The 2400 allowance without a booking answer marks the booking choice, and the missing
		// company or name marks the name field.
		assertEquals(Color.YELLOW, booked[0].getBackground());
		assertEquals(Color.YELLOW, name[0].getBackground());
		assertTrue(TaxData.Accounts.selfEmployed.isEmpty());

		assertTrue(ListPages.click(page, "Neu", d -> {
			business(d, "Praxis Meier", 30000);
			NumField allowance = Fields.named(d, "Selbständig.Familienzulagen", NumField.class);
			allowance.setValue(2400);
			// setValue does not move focus, so the focus listeners are called directly to run what
			// the field does when left, before the booking choice is clicked.
			for (FocusListener l : allowance.getFocusListeners())
				l.focusLost(new FocusEvent(allowance, FocusEvent.FOCUS_LOST));
			Fields.named(d, "Selbständig.Familienzulagen.NichtVerbucht", RadioButton.class).doClick();
		}));
		// After NichtVerbucht the booking state is 2 and the 2400 allowance is kept.
		assertEquals(2, TaxData.Accounts.selfEmployed.get(0).getBookingState());
		assertEquals(2400, TaxData.Accounts.selfEmployed.get(0).getFamilyAllowance());
	}

	@Test
	void periodOfTheBusinessLiesInTheTaxYear() throws Exception {
		SelbststaendigPage page = ProgramWindow.show(21, SelbststaendigPage.class);
		SwingUtilities.invokeAndWait(() -> ListPages.button(page, "Ja").doClick());
		String[] refused = new String[1];
		// The result of click is not checked here; only the refusal message matters.
		ListPages.click(page, "Neu", d -> {
			DateField from = Fields.named(d, "Selbständig.Von", DateField.class);
			from.setText("01.06.2018");
			try {
				// rejectedInput returns the message shown when the field refuses its input.
				refused[0] = DialogAnswer.rejectedInput(from);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
			// Filling the business afterwards sets a valid start date and the other required
			// fields.
			business(d, "Holz AG", 1000);
		});
		assertEquals("Das Datum muss zwischen 01.01.2019 und 31.12.2019 liegen.", refused[0]);
	}
}
