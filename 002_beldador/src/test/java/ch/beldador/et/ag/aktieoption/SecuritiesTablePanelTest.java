/*
 * Tests SecuritiesTablePanel, the register page, as the user works it. OnRegisterPage opens the
 * program window on page PAGE with reset data, and the buttons are clicked on the test thread.
 * Because those clicks open modal dialogs, separate threads started beforehand wait for each
 * window with user() and operate it on the event thread. The tests add, copy, edit and delete
 * grave-fund positions and confirm deleting a position from the previous year. They also check
 * that pillar 3a is refused and that commitPanel writes the register totals into the form only
 * once.
 */
package ch.beldador.et.ag.aktieoption;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.util.function.Consumer;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import ch.beldador.compos.DialogAnswer;
import ch.beldador.compos.chooser.ImportChooser;
import ch.beldador.et.ag.utils.data.securities.positions.Position;
import ch.beldador.et.ag.utils.securities.positions.AktiePosition;
import ch.beldador.et.lib.dialogs.AbstractFraMain;
import ch.beldador.et.lib.dialogs.DetailDialog;
import ch.beldador.et.lib.form.ValueStore;
import ch.beldador.et.lib.types.SecurityTypes.SecurityType;
import ch.beldador.et.tax.utils.TaxFormCodes.FormCode;

class SecuritiesTablePanelTest extends OnRegisterPage {

	/** Seite "Wertschriftenverzeichnis" (TaxDeclarationPages) */
	static final int PAGE = 36;

	/** Wartet auf das Fenster der Art und bedient es auf dem Event-Thread. */
	static <W extends Window> void user(Class<W> kind, Consumer<W> action) throws Exception {
		// Polls every 20 ms until DialogAnswer.PATIENCE ms have passed; it acts on the first shown
		// window of the kind and returns, or throws if none appears.
		long end = System.currentTimeMillis() + ch.beldador.compos.DialogAnswer.PATIENCE;
		while (System.currentTimeMillis() < end) {
			for (Window w : Window.getWindows()) {
				if (kind.isInstance(w) && w.isShowing()) {
					// The action runs on the event thread, and user returns only after it has
					// finished.
					SwingUtilities.invokeAndWait(() -> action.accept(kind.cast(w)));
					return;
				}
			}
			Thread.sleep(20);
		}
		throw new IllegalStateException("kein Fenster " + kind.getSimpleName());
	}

	/** Bearbeitet den Grabfonds in seiner Maske und klickt "OK". */
	static Thread graveFund(double saldo) {
		// Started before the click that opens the dialog, because that click blocks until the
		// modal dialog closes; the caller joins the thread afterwards.
		Thread thread = new Thread(() -> {
			try {
				user(DetailDialog.class, d -> {
					GrabfondsPanel p = (GrabfondsPanel) d.getContentPane().getComponent(0);
					GrabfondsPanelTest.fill(p, 2, "50-6-9", 320.5);
					// Overwrites the balance of 15000 set by fill, so copies and edits can be told
					// apart.
					p.saldo.setValue(saldo);
					d.btnOK.doClick();
				});
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		thread.start();
		return thread;
	}

	void click(javax.swing.AbstractButton button, int row) {
		// A negative row clicks without selecting, for buttons such as import that need no row.
		if (row >= 0) {
			page.getTable().setRowSelectionInterval(row, row);
		}
		button.doClick();
	}

	@Test
	void positionsAreAddedCopiedEditedAndDeletedThroughTheDialogOfTheirKind() throws Exception {
		// The import chooser is operated on its own thread and picks "Grabfonds".
		new Thread(() -> {
			try {
				user(ImportChooser.class, c -> {
					c.list.setSelectedValue("Grabfonds", false);
					c.btnOK.doClick();
				});
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}).start();
		// Answers the question that a new grave fund raises.
		DialogAnswer.clicking("Ja");
		Thread user = graveFund(15000);
		click(page.importButton, -1);
		user.join();

		assertEquals(1, list.size());
		assertEquals(SecurityType.WS_GRABFONDS, list.get(0).type);
		assertEquals("A", page.getTable().getValueAt(0, 0));
		assertEquals("Grabfonds", page.getTable().getValueAt(0, 1));
		assertEquals("Aargauische Kantonalbank", page.getTable().getValueAt(0, 2));
		assertEquals("50-6-9", page.getTable().getValueAt(0, 3));
		assertEquals(15000.0, page.getTable().getValueAt(0, 4));
		assertEquals(320.5, page.getTable().getValueAt(0, 5));
		// in der Rubrik B neutralisiert: es bleibt der Verrechnungssteueranspruch
		assertEquals("Total Vermögen 0, Ertrag 0", page.totalLabel.getText());
		// The totals stay 0 while the list's balance value is 112.2 for the yield of 320.5.
		assertEquals(112.2, list.getBalanceValue());
		assertEquals(list.get(0), list.getPositionsByCategory(1)[0]);

		DialogAnswer.clicking("Ja");
		user = graveFund(5000);
		// Copying row 0 opens a dialog like a new entry, hence the "Ja"; the copy is saved with
		// 5000 while the original keeps 15000.
		click(page.copyButton, 0);
		user.join();
		assertEquals(2, list.size());
		assertEquals(15000, ((Position) list.get(0)).getSaldo());
		assertEquals("Total Vermögen 0, Ertrag 0", page.totalLabel.getText());

		user = graveFund(7000);
		// Editing row 1, the copy, changes it in place, so the size stays 2.
		click(page.editButton, 1);
		user.join();
		assertEquals(2, list.size());
		assertEquals(7000, ((Position) list.get(1)).getSaldo());

		DialogAnswer.clicking("Ja");
		// The delete question is answered "Ja"; what remains is the edited copy with 7000.
		click(page.deleteButton, 0);
		assertEquals(1, list.size());
		assertEquals(7000, ((Position) list.get(0)).getSaldo());
		assertTrue(AbstractFraMain.commitPanel());
	}

	@Test
	void positionTakenOverFromThePreviousYearIsDeletedOnlyWhenConfirmed() throws Exception {
		AktiePosition position = new AktiePosition();
		position.type = SecurityType.WS_AKTIE;
		// Being taken over from the previous year makes the delete question mention that origin.
		position.setFromPreviousYear(true);
		list.add(position);
		page.updateTable();

		// Answering "Abbrechen" keeps the position.
		DialogAnswer answer = DialogAnswer.clicking("Abbrechen");
		click(page.deleteButton, 0);
		assertTrue(answer.message().contains("aus der Steuererklärung des Vorjahres übernommen"));
		assertEquals(1, list.size());

		DialogAnswer.clicking("Löschen");
		click(page.deleteButton, 0);
		assertTrue(list.isEmpty());
	}

	@Test
	void pillar3aIsNotEnteredAndAnEmptyRegisterIsIncomplete() throws Exception {
		new Thread(() -> {
			try {
				user(ImportChooser.class, c -> {
					c.list.setSelectedValue("Säule 3a / Freizügigkeitskonto", false);
					c.btnOK.doClick();
				});
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}).start();
		// The pillar 3a notice is answered "OK" and no position is added.
		DialogAnswer answer = DialogAnswer.clicking("OK");
		click(page.importButton, -1);
		assertTrue(answer.message().startsWith("Guthaben und Erträge von Anlagen der Säule 3a"));
		assertTrue(list.isEmpty());

		// With ja set and the list empty, commitPanel refuses to leave the page.
		list.ja = true;
		assertFalse(AbstractFraMain.commitPanel());
	}

	@Test
	void leavingTheRegisterWritesItsTotalsIntoTheFormOnce() throws Exception {
		// 100 Aktien zu 50.00, Dividende 2.00 je Aktie (mit Verrechnungssteuer)
		AktiePosition share = new AktiePosition();
		share.values[0] = 100;
		share.values[1] = 50;
		share.rows[0].quantity = 100;
		share.rows[0].setPrice(2);
		list.add(share);
		page.updateTable();

		// Committed twice; the values below match a single pass (100 shares × 50 = 5000, 100 × 2 =
		// 200), so the second commit does not add them again.
		assertTrue(AbstractFraMain.commitPanel());
		assertTrue(AbstractFraMain.commitPanel());
		assertEquals(5000, ValueStore.getValue(1, FormCode.pos_711));
		assertEquals(200, ValueStore.getValue(1, FormCode.pos_240));
		assertEquals(7000, ValueStore.getValue(1, FormCode.pos_VST));
	}
}
