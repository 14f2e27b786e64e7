/*
 * Tests the travel-cost section of a wage entry without the program window: the section is built
 * for a fresh wage with an optional period, trips are entered through the list's "Neu" button and
 * a detail dialog run as a user step, and results are read from the wage's trip list and the
 * section's total field. One test computes a car commute plus a bike amount; the other checks the
 * day limit derived from the period and a refused trip with no distance.
 */
package ch.beldador.et.ag.income;

import static ch.beldador.et.ag.income.Fields.named;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.util.function.Consumer;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ch.beldador.compos.DialogAnswer;
import ch.beldador.compos.buttons.DialogButtons;
import ch.beldador.compos.buttons.RadioButton;
import ch.beldador.compos.combo.ComboBoxBase;
import ch.beldador.compos.input.NumField;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.data.records.TransportMode;
import ch.beldador.et.ag.utils.data.records.TravelCostRecord;
import ch.beldador.et.ag.utils.model.income.AllowanceIncome;
import ch.beldador.et.lib.dialogs.DetailDialog;
import ch.beldador.et.tax.utils.TestApp;

class TravelCostPanelTest {

	@BeforeEach
	void newDeclaration() {
		TestApp.settings();
		TaxData.reset();
	}

	/** Das Register Fahrtkosten der Lohnerfassung, wie es der Lohndialog einrichtet. */
	private static TravelSection section(String from, String to) {
		// Empty strings give the wage no period; the second test passes a half-year.
		AllowanceIncome wage = GapsDialogTest.entry(0, from, to);
		TaxData.Accounts.incomes.add(wage);
		TravelSection section = new TravelSection(wage);
		// setNames runs after einrichten, and the lookups by name below rely on the names it sets.
		section.einrichten();
		section.setNames();
		return section;
	}

	/** Erfasst mit "Neu" eine Fahrt im Dialog. */
	private static void newTrip(TravelSection section, Consumer<DetailDialog> input) throws Throwable {
		Fields.User<DetailDialog> user = Fields.user(input);
		// The click is queued with invokeLater so this thread is free to wait in user.done() while
		// the opened dialog is handled.
		javax.swing.SwingUtilities.invokeLater(() -> named(section, "Liste.Neu", DialogButtons.class).doClick());
		user.done();
		// An empty invokeAndWait returns only after the events queued before it have run, so the
		// dialog's closing has taken effect before the checks.
		javax.swing.SwingUtilities.invokeAndWait(() -> { });
	}

	private static <T> T field(DetailDialog dialog, String name, Class<T> type) {
		// Every field of the dialog carries the prefix "Fahrtkosten.".
		return named(dialog.getContentPane(), "Fahrtkosten." + name, type);
	}

	@Test
	void theCommuteGivesItsDeduction() throws Throwable {
		TravelSection section = section("", "");
		newTrip(section, dialog -> {
			field(dialog, "Auto", RadioButton.class).doClick();
			field(dialog, "KM", NumField.class).setValue(12);
			field(dialog, "ProTag", ComboBoxBase.class).setText("4");
			field(dialog, "Arbeitstage", NumField.class).setValue(220);
			dialog.btnOK.doClick();
			assertFalse(dialog.isShowing());
		});
		newTrip(section, dialog -> {
			field(dialog, "Velo", RadioButton.class).doClick();
			assertEquals(700, field(dialog, "Fahrtkosten", NumField.class).getValue());
			dialog.btnOK.doClick();
		});
		TravelCostRecord car = section.income.trips.get(0);
		assertEquals(TransportMode.AUTO, car.transportMode);
		// 12 km × 4 trips × 220 days = 10560 km.
		assertEquals(10560, car.getKm());
		// 7392 is 10560 × 0.70, plus the 700 of the bike trip.
		assertEquals(7392 + 700, section.costPanel.totalField.getValue());
		assertTrue(section.income.trips.hasLunchTrip());
	}

	@Test
	void wrongEntriesAreRefused() throws Throwable {
		// The period 01.07. to 31.12.2019 has 31 + 31 + 30 + 31 + 30 + 31 = 184 days, the limit
		// the message names.
		TravelSection section = section("01.07.2019", "31.12.2019");
		newTrip(section, dialog -> {
			field(dialog, "Töff", RadioButton.class).doClick();
			NumField days = field(dialog, "Arbeitstage", NumField.class);
			days.setText("200");
			try {
				assertEquals("Der Wert darf nicht grösser als 184 sein.", DialogAnswer.rejectedInput(days));
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
			days.setText("150");
			// With the distance still empty, OK keeps the dialog open and marks KM; Cancel then
			// leaves no trip.
			dialog.btnOK.doClick();
			assertTrue(dialog.isShowing());
			assertEquals(Color.YELLOW, field(dialog, "KM", NumField.class).getBackground());
			dialog.btnCancel.doClick();
		});
		assertTrue(section.income.trips.isEmpty());
	}
}
