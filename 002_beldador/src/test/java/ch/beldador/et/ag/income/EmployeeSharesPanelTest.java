/*
 * Tests the dialog for employee shares and options on its own, built directly around an
 * EmployeeSharesPanel. edit() starts a Fields.User and builds a DetailDialog for the given
 * ShareSettings. It then waits for the user and returns the dialog's result. Each test then checks
 * what the dialog stored in the settings object.
 */
package ch.beldador.et.ag.income;

import static ch.beldador.et.ag.income.Fields.named;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.function.Consumer;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ch.beldador.compos.buttons.RadioButton;
import ch.beldador.compos.combo.ComboBoxBase;
import ch.beldador.compos.input.DateField;
import ch.beldador.compos.input.NumField;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.data.records.ShareSettings;
import ch.beldador.et.lib.dialogs.DetailDialog;
import ch.beldador.et.tax.utils.TestApp;

class EmployeeSharesPanelTest {

	@BeforeEach
	void newDeclaration() {
		TestApp.settings();
		TaxData.reset();
	}

	/** Der Dialog einer Zuteilung, wie ihn die Liste der Mitarbeiteraktien öffnet. */
	private static boolean edit(ShareSettings shares, Consumer<DetailDialog> input) throws Throwable {
		// The user is started before the dialog is built, so it is already waiting when the dialog
		// appears; done() rethrows anything that failed inside the dialog.
		Fields.User<DetailDialog> user = Fields.user(input);
		DetailDialog dialog = new DetailDialog(null, "Mitarbeiteraktien/-optionen", new EmployeeSharesPanel(shares));
		user.done();
		return dialog.result;
	}

	/**
	 * Every field of this panel is named with the prefix Mitarbeiteraktien.
	 */
	private static <T> T field(DetailDialog dialog, String name, Class<T> type) {
		return named(dialog.getContentPane(), "Mitarbeiteraktien." + name, type);
	}

	@Test
	void theBenefitOfAllottedSharesIsKept() throws Throwable {
		ShareSettings shares = new ShareSettings();
		assertTrue(edit(shares, dialog -> {
			field(dialog, "Sperrfrist", ComboBoxBase.class).setText("2");
			field(dialog, "Zuteilung", DateField.class).setText("15.03.2019");
			field(dialog, "Anzahl", NumField.class).setValue(100);
			field(dialog, "Kurs", NumField.class).setValue(56.18);
			field(dialog, "Preis", NumField.class).setValue(20);
			// The benefit is computed when OK is pressed; the expected 3000 is below the plain
			// (56.18 − 20) × 100 = 3618 and is compared with a tolerance of 1.
			dialog.btnOK.doClick();
			assertEquals(3000, field(dialog, "GeldwerteLeistung", NumField.class).getValue(), 1);
		}));
		// Shares without a further choice are stored as type 1.
		assertEquals(1, shares.type);
		assertEquals(100, shares.count);
		assertEquals(3000, shares.getAmount(), 1);
	}

	@Test
	void optionsNeedNoPriceButAnAllotmentInTheTaxYear() throws Throwable {
		ShareSettings options = new ShareSettings();
		assertTrue(edit(options, dialog -> {
			field(dialog, "Optionen", RadioButton.class).doClick();
			// Switching to options leaves 5 lock-up choices.
			assertEquals(5, field(dialog, "Sperrfrist", ComboBoxBase.class).getItemCount());
			field(dialog, "Sperrfrist", ComboBoxBase.class).setText("1");
			field(dialog, "Zuteilung", DateField.class).setText("15.03.2018");
			field(dialog, "Anzahl", NumField.class).setValue(10);
			field(dialog, "Kurs", NumField.class).setValue(10.6);
			// An allotment in 2018 keeps the dialog open; after changing it to 2019, OK closes the
			// dialog.
			dialog.btnOK.doClick();
			assertTrue(dialog.isShowing());
			field(dialog, "Zuteilung", DateField.class).setText("15.03.2019");
			dialog.btnOK.doClick();
			assertFalse(dialog.isShowing());
		}));
		assertEquals(2, options.type);
		// Options are stored as type 2, and their amount is expected to be 100 against the plain
		// 10 × 10.6 = 106.
		assertEquals(100, options.getAmount(), 0.01);

		// beim erneuten Öffnen der Optionen stehen wieder nur die Sperrfristen der Optionen zur Wahl
		assertTrue(edit(options, dialog -> {
			// The combo is taken before OK, so its items can still be checked after the dialog has
			// closed.
			ComboBoxBase<?> lockup = field(dialog, "Sperrfrist", ComboBoxBase.class);
			dialog.btnOK.doClick();
			assertEquals(5, lockup.getItemCount());
			assertEquals("1", lockup.getText());
		}));
	}
}
