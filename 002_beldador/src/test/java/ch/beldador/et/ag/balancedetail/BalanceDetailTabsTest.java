/*
 * Tests the detail tabs for a share in a common balance by showing them in a DetailDialog, filling
 * them from a helper thread and clicking OK. The test then checks the dialog's result and the
 * values written into the FormData. The helper thread starts before the dialog is built on the
 * test thread. It waits until the tabs are showing, then runs the caller's edits and the OK click
 * on the event thread. Each test starts from fresh settings and a reset TaxData.
 */
package ch.beldador.et.ag.balancedetail;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.util.function.Consumer;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ch.beldador.compos.DialogAnswer;
import ch.beldador.compos.buttons.RadioButton;
import ch.beldador.compos.combo.IdComboBox;
import ch.beldador.compos.input.DateField;
import ch.beldador.compos.input.NumField;
import ch.beldador.compos.input.TextField;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.securities.positions.FormData;
import ch.beldador.et.lib.dialogs.DetailDialog;
import ch.beldador.et.lib.dialogs.TestDialogs;
import ch.beldador.et.lib.fields.CityField;
import ch.beldador.et.tax.utils.TestApp;

class BalanceDetailTabsTest {

	@BeforeEach
	void newDeclaration() {
		// Settings and declaration data are static and shared, so both are reset before every
		// test.
		TestApp.settings();
		TaxData.reset();
	}

	/** Öffnet den Anteil wie das Wertschriftenverzeichnis eine neue Position; der Benutzer füllt ihn und klickt OK. */
	static DetailDialog open(FormData share, Consumer<Container> user) throws Exception {
		BalanceDetailTabs tabs = new BalanceDetailTabs(share);
		// Polls every 20 ms until the tabs are on screen, which happens only once the dialog
		// created below is visible.
		Thread thread = new Thread(() -> {
			try {
				while (!tabs.isShowing()) Thread.sleep(20);
				// Swing components are read and changed only on the event dispatch thread, so the
				// edits and the click run there and this thread waits for them.
				SwingUtilities.invokeAndWait(() -> {
					DetailDialog dialog = (DetailDialog) tabs.parentWin;
					try {
						user.accept(dialog);
						// OK runs the dialog's checks; whether they passed is read afterwards from
						// dialog.result.
						dialog.btnOK.doClick();
					} finally {
						// If the checks refused OK, the dialog stays open; disposing it here lets
						// the dialog constructor below return instead of blocking the test.
						if (dialog.isShowing()) dialog.dispose();
					}
				});
			} catch (Exception e) {
				// A Runnable cannot throw checked exceptions, so interrupts and invokeAndWait
				// failures are rethrown unchecked.
				throw new IllegalStateException(e);
			}
		});
		thread.start();
		DetailDialog dialog = new DetailDialog(null, "Guthaben Gemeinschaft", tabs, true, true);
		// Waits at most 10 seconds for the helper thread before the result is read.
		thread.join(10000);
		return dialog;
	}

	/**
	 * T is inferred from the assignment at each call site, so a component of another type fails
	 * there with a ClassCastException.
	 */
	static <T extends Component> T named(Container root, String name) {
		return TestDialogs.find(root, name);
	}

	/**
	 * Chooses kind id 1 and fills the Stockwerkeigentum fields; postcode and city go into the two
	 * subfields of the CityField.
	 */
	static void condominium(Container d) {
		IdComboBox art = named(d, "AnteileAnGemeinsamenGuthaben.Art");
		art.setSelectedId(1);
		((TextField) named(d, "Stockwerkeigentum.Gemeinschaft")).setText("STWEG Rosenweg");
		((TextField) named(d, "Stockwerkeigentum.Strasse")).setText("Rosenweg 4");
		CityField city = named(d, "Stockwerkeigentum.PlzOrt");
		city.zipField.setText("5000");
		city.cityField.setText("Aarau");
		((NumField) named(d, "Stockwerkeigentum.Wert")).setValue(12500);
	}

	@Test
	void condominiumShareWithOpeningDateIsKept() throws Exception {
		FormData share = new FormData();
		DetailDialog dialog = open(share, d -> {
			condominium(d);
			((RadioButton) named(d, "AnteileAnGemeinsamenGuthaben.Ja")).doClick();
			((DateField) named(d, "AnteileAnGemeinsamenGuthaben.Eröffnungsdatum")).setText("01.04.2019");
		});
		assertTrue(dialog.result);
		// getBezeichnung returns the community name typed into Stockwerkeigentum.Gemeinschaft, and
		// getOrt returns the city subfield.
		assertEquals(1, share.getArtType());
		assertEquals("STWEG Rosenweg", share.getBezeichnung());
		assertEquals("Aarau", share.getOrt());
		assertEquals(12500, share.getWert());
		// The "Ja" radio button marks the account as newly opened, which is why the opening date
		// is stored.
		assertTrue(share.isNewAccount());
		assertEquals("01.04.2019", share.getOpeningDate());
	}

	@Test
	void openingAfterClosingIsRefusedAndAKindIsRequired() throws Exception {
		FormData share = new FormData();
		// Prepares the answer "OK" for the notice before the dialog opens, so the notice is
		// dismissed and its text can be read afterwards.
		DialogAnswer notice = DialogAnswer.clicking("OK");
		DetailDialog dialog = open(share, d -> {
			condominium(d);
			((RadioButton) named(d, "AnteileAnGemeinsamenGuthaben.Ja")).doClick();
			((DateField) named(d, "AnteileAnGemeinsamenGuthaben.Eröffnungsdatum")).setText("01.10.2019");
			((DateField) named(d, "AnteileAnGemeinsamenGuthaben.Ablaufdatum")).setText("30.06.2019");
		});
		// An opening date of 01.10.2019 falls after the closing date of 30.06.2019, so OK is
		// refused and result stays false.
		assertFalse(dialog.result);
		assertEquals("Das Eröffnungsdatum muss kleiner sein als das Saldierungsdatum.", notice.message());

		// A form with nothing filled in has no kind selected and is refused as well.
		assertFalse(open(new FormData(), d -> { }).result);
	}

	@Test
	void simplePartnershipNeedsThePartnerUnlessDeclaredSeparately() throws Exception {
		// Describes a kind-3 share declared with "Nein" but without a partner; the second case
		// extends it with andThen.
		Consumer<Container> share = d -> {
			((IdComboBox) named(d, "AnteileAnGemeinsamenGuthaben.Art")).setSelectedId(3);
			((RadioButton) named(d, "EinfacheGesellschaft.Nein")).doClick();
			((TextField) named(d, "EinfacheGesellschaft.Bezeichnung")).setText("Erbengemeinschaft Muster");
			((NumField) named(d, "EinfacheGesellschaft.Anteil")).setValue(50);
			((NumField) named(d, "EinfacheGesellschaft.Wert")).setValue(20000);
		};
		// Without the partner's name and city the same input is refused.
		assertFalse(open(new FormData(), share).result);

		FormData partnership = new FormData();
		assertTrue(open(partnership, share.andThen(d -> {
			((TextField) named(d, "EinfacheGesellschaft.MitbeteiligtePerson")).setText("Hans Muster");
			((CityField) named(d, "EinfacheGesellschaft.PLZOrt")).cityField.setText("Baden");
		})).result);
		assertEquals(3, partnership.getArtType());
		// "Nein" was clicked, so the share is not declared separately.
		assertFalse(partnership.isSeparate());
		assertEquals("Hans Muster", partnership.getMitbeteiligtePerson());
		assertEquals(50, partnership.getAnteil());
	}
}
