/*
 * Enters loans, term deposits and foreign claims through the asset register page as a user would.
 * For each chooser or detail dialog, a background thread waits until it shows and then operates it
 * on the event thread, while the test clicks the page button that opens it. The stored positions
 * are then read back from the securities list in TaxData. The page field and its setup come from
 * the base class.
 */
package ch.beldador.et.ag.otherassets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.function.Consumer;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import ch.beldador.compos.DialogAnswer;
import ch.beldador.compos.chooser.ImportChooser;
import ch.beldador.et.ag.aktieoption.OnRegisterPage;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.securities.positions.DarlehenPosition;
import ch.beldador.et.lib.dialogs.DetailDialog;
import ch.beldador.et.lib.types.SecurityTypes.SecurityType;

class OtherAssetsPanelTest extends OnRegisterPage {

	/** Wartet auf das Fenster der Art und bedient es auf dem Event-Thread. */
	static <W extends Window> void user(Class<W> kind, Consumer<W> action) {
		// Each call starts its own thread, so the chooser and the detail dialog can each be
		// awaited at the same time. A thread that finds no window within DialogAnswer.PATIENCE
		// milliseconds ends without acting.
		new Thread(() -> {
			try {
				long end = System.currentTimeMillis() + DialogAnswer.PATIENCE;
				while (System.currentTimeMillis() < end) {
					for (Window w : Window.getWindows()) {
						if (kind.isInstance(w) && w.isShowing()) {
							// The action runs on the event thread for the first matching window
							// only, and the thread then ends.
							SwingUtilities.invokeAndWait(() -> action.accept(kind.cast(w)));
							return;
						}
					}
					Thread.sleep(20);
				}
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}).start();
	}

	/** "Neu" im Verzeichnis, Art "Darlehen / übrige Guthaben", die Maske ausfüllen und "OK" (sonst "Abbrechen"). */
	void enter(Consumer<OtherAssetsPanel> fill) {
		// Both helpers are started before the button click that opens the chooser, so they are
		// already polling when the windows show.
		user(ImportChooser.class, c -> {
			c.list.setSelectedValue("Darlehen / übrige Guthaben", false);
			c.btnOK.doClick();
		});
		open(page.importButton, fill);
	}

	/** Die Schaltfläche der Seite öffnet die Maske: ausfüllen und "OK" (sonst "Abbrechen"). */
	void open(javax.swing.AbstractButton button, Consumer<OtherAssetsPanel> fill) {
		user(DetailDialog.class, d -> {
			try {
				// The form is reached through the dialog's first content component, an
				// AssetEditorDialog.
				fill.accept(((AssetEditorDialog) d.getContentPane().getComponent(0)).otherAssetsPanel);
				d.btnOK.doClick();
			} finally {
				// If OK left the dialog open because the input was refused, or if the fill threw,
				// Cancel closes it so no dialog stays open.
				if (d.isShowing()) {
					d.btnCancel.doClick();
				}
			}
		});
		button.doClick();
	}

	@Test
	void privateLoanIsEnteredInTheRegister() throws Exception {
		enter(p -> {
			p.kindCombo.setSelectedId(5);
			p.nameField.setText("Muster Hans");
			p.addressField.setZip("5000");
			p.addressField.setCity("Aarau");
			p.taxValueForeignField.setValue(20000);
			p.interestIncomeForeignField.setValue(400);
		});

		assertEquals(1, TaxData.AppContext.securities.size());
		DarlehenPosition loan = (DarlehenPosition) TaxData.AppContext.securities.get(0);
		assertEquals(SecurityType.WS_DARLEHEN, loan.type);
		assertEquals(5, loan.variant);
		assertEquals("Muster Hans", loan.getName());
		assertEquals("Aarau", loan.getCity());
		assertEquals(20000, loan.getTaxValue());
		assertEquals(400, loan.getGrossYield());
		assertEquals(1, loan.getCategory());
		// The label writes an apostrophe as the thousands separator.
		assertEquals("Total Vermögen 20'000, Ertrag 400", page.totalLabel.getText());

		// wieder geöffnet zeigt die Maske die gespeicherten Angaben
		page.getTable().setRowSelectionInterval(0, 0);
		// Filled inside the dialog, whose helper then presses OK.
		String[] shown = new String[3];
		open(page.editButton, p -> {
			shown[0] = p.kindCombo.getText();
			shown[1] = p.nameField.getText() + ", " + p.addressField.getText();
			shown[2] = p.taxValueForeignField.getLongValue() + " / " + p.interestIncomeForeignField.getValue();
		});
		assertEquals("Darlehensguthaben (Private, Geschäft usw.)", shown[0]);
		assertEquals("Muster Hans, 5000 Aarau", shown[1]);
		// The interest shows as 400.0 because getValue gives a floating value, while the tax value
		// comes from getLongValue.
		assertEquals("20000 / 400.0", shown[2]);
		// OK on the unchanged form keeps the stored tax value.
		assertEquals(20000, TaxData.AppContext.securities.get(0).getTaxValue());
	}

	/** Festgeld: ohne Verfall abgelehnt; vor dem Stichtag verfallen, verliert es den Steuerwert (nur der Zins zählt). */
	@Test
	void termDepositNeedsItsMaturityAndLosesItsValueWhenMatured() {
		int year = TaxData.AppSettings.getTaxYear();
		Consumer<OtherAssetsPanel> termDeposit = p -> {
			p.kindCombo.setSelectedId(1);
			p.nameField.setText("Aargauische Kantonalbank");
			p.addressField.setZip("5000");
			p.addressField.setCity("Aarau");
			p.nominalField.setValue(50000);
			p.termFromField.setText("01.01." + year);
			p.interestIncomeForeignField.setValue(500);
		};
		// Without an end date the form is refused, Cancel closes it and nothing is stored.
		enter(termDeposit);
		assertTrue(TaxData.AppContext.securities.isEmpty());

		enter(termDeposit.andThen(p -> {
			p.termToField.setText("30.06." + year);
			// The focus-lost listeners are called by hand so the field takes the date as it would
			// when left.
			for (FocusListener l : p.termToField.getFocusListeners()) {
				l.focusLost(new FocusEvent(p.termToField, FocusEvent.FOCUS_LOST));
			}
		}));
		DarlehenPosition deposit = (DarlehenPosition) TaxData.AppContext.securities.get(0);
		assertEquals("30.06." + year, deposit.getTermTo());
		assertEquals(0, deposit.getTaxValue());
		assertEquals(500, deposit.getGrossYield());
	}

	/** Guthaben im Ausland in Fremdwährung: Wert und Zins zum erfassten Kurs in Franken, ohne Verrechnungssteuer. */
	@Test
	void foreignClaimInForeignCurrencyIsConvertedToFrancs() {
		enter(p -> {
			p.kindCombo.setSelectedId(5);
			p.nameField.setText("Müller GmbH");
			p.currencySwitch.foreignButton.doClick();
			p.foreignCurrencyCheck.doClick();
			p.currencyCombo.setWaehrung("EUR");
			p.exchangeRateField.setValue(0.93);
			p.interestRateField.setValue(0.95);
			p.taxValueForeignField.setValue(10000);
			p.interestIncomeForeignField.setValue(200);
		});

		DarlehenPosition claim = (DarlehenPosition) TaxData.AppContext.securities.get(0);
		assertTrue(claim.isForeign());
		assertEquals("EUR", claim.currencyCode);
		// 10000 x 0.93 = 9300 francs.
		assertEquals(9300, claim.getTaxValue(), 0.001);
		// 200 x 0.95 = 190.
		assertEquals(190, claim.getGrossYield(), 0.001);
		assertEquals(1, claim.getCategory());
	}

	/** Wechsel zu einer Art ohne Verrechnungssteuer: nur mit Bestätigung, dann sind die Beträge gelöscht. */
	@Test
	void switchingToAKindWithoutWithholdingTaxDiscardsTheAmountsOnlyWhenConfirmed() {
		double[] seen = new double[3];
		enter(p -> {
			p.kindCombo.setSelectedId(5);
			p.nameField.setText("Muster Hans");
			p.taxValueForeignField.setValue(20000);
			// Set up before the kind change, which asks for confirmation; the "no" answer keeps
			// kind 5 and the 20000.
			DialogAnswer.clicking("Nein");
			p.kindCombo.setSelectedId(4);
			seen[0] = p.kindCombo.getSelectedId();
			seen[1] = p.taxValueForeignField.getValue();
			// The same change answered "yes" is carried out and clears the amount to 0.
			DialogAnswer.clicking("Ja");
			p.kindCombo.setSelectedId(4);
			seen[2] = p.taxValueForeignField.getValue();
		});
		assertEquals(5, seen[0]);
		assertEquals(20000, seen[1]);
		assertEquals(0, seen[2]);
		// The saved entry has the new kind 4.
		assertEquals(4, TaxData.AppContext.securities.get(0).variant);
	}
}
