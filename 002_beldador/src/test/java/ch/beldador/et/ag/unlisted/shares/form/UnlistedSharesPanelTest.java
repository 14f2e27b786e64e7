/*
 * Enters unlisted shares through the detail dialog that opens from the securities register page;
 * newPosition, list and page are inherited from OnRegisterPage. Each test fills the shares mask
 * inside in(), which runs on the event thread, and forces the recalculation with leave(). It then
 * presses OK and checks the stored OptionPosition and the register's table row. dialog() tells
 * whether the dialog is still showing, which is how refused input is detected.
 */
package ch.beldador.et.ag.unlisted.shares.form;

import static ch.beldador.et.lib.dialogs.TestDialogs.field;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import ch.beldador.compos.DialogAnswer;
import ch.beldador.compos.combo.IdComboBox;
import ch.beldador.compos.input.TextField;
import ch.beldador.et.ag.aktieoption.OnRegisterPage;
import ch.beldador.et.ag.utils.securities.positions.OptionPosition;
import ch.beldador.et.lib.dialogs.DetailDialog;
import ch.beldador.et.lib.dialogs.TestDialogs;

class UnlistedSharesPanelTest extends OnRegisterPage {

	/** bedient die Maske der Beteiligung im offenen Dialog */
	static void in(User action) throws Exception {
		// Waits for the open dialog holding UnlistedSharesDialog, then runs the action
		// synchronously on the event thread. Checked exceptions are wrapped in
		// IllegalStateException, since the Runnable cannot throw them.
		DetailDialog d = TestDialogs.dialogWith(UnlistedSharesDialog.class);
		SwingUtilities.invokeAndWait(() -> {
			try {
				action.act(TestDialogs.panel(d, UnlistedSharesDialog.class).sharesPanel);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
	}

	/**
	 * Like a Runnable but allowed to throw, so test steps can call methods that declare
	 * exceptions.
	 */
	interface User {
		void act(UnlistedSharesPanel p) throws Exception;
	}

	/**
	 * Returns the showing detail dialog for unlisted shares, or null once OK has closed it.
	 */
	static DetailDialog dialog() {
		for (Window w : Window.getWindows())
			if (w instanceof DetailDialog && w.isShowing()
					&& ((DetailDialog) w).getContentPane().getComponent(0) instanceof UnlistedSharesDialog)
				return (DetailDialog) w;
		return null;
	}

	/** Gesellschaft, Sitz und Art, wie der Benutzer sie erfasst */
	static void company(UnlistedSharesPanel p, String name, String seat, int kind) {
		((TextField) field(p, "nameField")).setText(name);
		((TextField) field(p, "seatField")).setText(seat);
		// Changing the kind after data is entered can raise a confirmation, which the third test
		// answers.
		p.typeCombo.setSelectedId(kind);
	}

	/** verlässt das Feld (der Gesamtsteuerwert wird neu berechnet) */
	static void leave(Component c) {
		// Calls every focus listener directly instead of moving focus, so the recalculation runs
		// at once on the current thread.
		for (FocusListener l : c.getFocusListeners())
			l.focusLost(new FocusEvent(c, FocusEvent.FOCUS_LOST));
	}

	@Test
	void shareWithDividendIsEnteredAsQualifiedParticipationAndTotalled() throws Exception {
		newPosition("Nicht kotierte Aktien / Anteilscheine", () -> {
			in(p -> {
				company(p, "Muster AG", "Aarau", 2);
				// 100 units at a tax value of 250 give the total of 25000 checked below.
				p.countField.setValue(100);
				p.taxValueField.setValue(250);
				leave(p.taxValueField);
				p.dateRows[0].dueDateField.setText("15.05.2019");
				p.dateRows[0].yieldField.setValue(500);
				// The verifier is run by hand because no focus change happens; the yield then
				// makes the yield table visible.
				p.dateRows[0].yieldField.getInputVerifier().verify(p.dateRows[0].yieldField);
				assertTrue(p.parent.yieldTable.isVisible());
				p.parent.yieldTable.activeCheck.doClick();
				// The amount 20 is expected back as the position's adjustment.
				p.parent.yieldTable.betragField.setText("20");
				dialog().btnOK.doClick();
			});
		});

		assertEquals(1, list.size());
		OptionPosition pos = (OptionPosition) list.get(0);
		assertEquals("Muster AG", pos.getCompanyName());
		assertEquals(2, pos.variant);
		assertEquals(25000, pos.getTotalTaxValue());
		assertEquals(20.0, pos.adjustment);
		// Column 0 holds the section letter, Q here; column 4 holds the total tax value and column
		// 5 the yield.
		assertEquals("Q", page.getTable().getValueAt(0, 0));
		assertEquals(25000.0, page.getTable().getValueAt(0, 4));
		assertEquals(500.0, page.getTable().getValueAt(0, 5));
	}

	@Test
	void shareWithoutSeatOrWithoutParticipationAnswerIsRefused() throws Exception {
		// An array, because locals captured by the lambda must be effectively final; each slot
		// records whether OK left the dialog open.
		boolean[] open = new boolean[3];
		newPosition("Nicht kotierte Aktien / Anteilscheine", () -> {
			in(p -> {
				// The seat is empty, so the first OK must be refused.
				company(p, "Muster AG", "", 2);
				p.countField.setValue(10);
				p.taxValueField.setValue(100);
				leave(p.taxValueField);
				dialog().btnOK.doClick();
				open[0] = dialog() != null;

				((TextField) field(p, "seatField")).setText("Baden");
				p.dateRows[0].dueDateField.setText("15.05.2019");
				p.dateRows[0].yieldField.setValue(300);
				p.dateRows[0].yieldField.getInputVerifier().verify(p.dateRows[0].yieldField);
				// Seat and yield are now given, but with no participation choice made, OK is still
				// refused.
				dialog().btnOK.doClick();
				open[1] = dialog() != null;

				// Checking active is refused as well; only defaultCheck below lets OK close the
				// dialog.
				p.parent.yieldTable.activeCheck.doClick();
				dialog().btnOK.doClick();
				open[2] = dialog() != null;

				p.parent.yieldTable.defaultCheck.doClick();
				dialog().btnOK.doClick();
			});
		});

		assertTrue(open[0] && open[1] && open[2]);
		assertEquals(1, list.size());
		assertFalse(list.get(0).hasDepot);
		assertEquals("A", page.getTable().getValueAt(0, 0));
		// 10 × 100 = 1000 tax value, in section A, with the 300 yield beside it.
		assertEquals(1000.0, page.getTable().getValueAt(0, 4));
		assertEquals(300.0, page.getTable().getValueAt(0, 5));
	}

	@Test
	void totalTaxValueIsComputedByKind() throws Exception {
		newPosition("Nicht kotierte Aktien / Anteilscheine", () -> {
			in(p -> {
				// Genossenschaftsanteilschein: Steuerwert in % des Nennwerts
				company(p, "Wohnbau Genossenschaft", "Wettingen", 4);
				// This kind hides the count field, and the total is the face value times the
				// percentage: 5000 × 80 % = 4000.
				assertFalse(p.countField.isVisible());
				p.faceValueField.setValue(5000);
				p.taxValueField.setValue(80);
				leave(p.taxValueField);
				assertEquals(4000, p.totalTaxField.getLongValue());

				// GmbH: Total Stammkapital aus Nennwert und Anzahl, der Gesamtsteuerwert wird nicht berechnet
				DialogAnswer change = DialogAnswer.clicking("Ja");
				p.typeCombo.setSelectedId(3);
				assertTrue(change.message().contains("Wollen Sie wechseln?"));
				assertFalse(p.taxValueField.isEnabled());
				p.faceValueField.setValue(1000);
				p.countField.setValue(20);
				leave(p.countField);
				// Face value times count, 1000 × 20 = 20000, lands in the disabled tax value
				// field. The total stays 0 and is typed in by hand.
				assertEquals(20000.0, p.taxValueField.getValue());
				assertEquals(0, p.totalTaxField.getLongValue());
				p.totalTaxField.setValue(35000);
				dialog().btnOK.doClick();
			});
		});

		OptionPosition pos = (OptionPosition) list.get(0);
		assertEquals(3, pos.variant);
		// The per-unit quote keeps the 20000, while the table shows the typed total of 35000.
		assertEquals(20000.0, pos.getQuotePerUnit());
		assertEquals(35000.0, page.getTable().getValueAt(0, 4));
	}

	@Test
	void foreignShareHasNoBenefitsTabAndGoesToSectionB() throws Exception {
		newPosition("Nicht kotierte Aktien / Anteilscheine", () -> {
			in(p -> {
				company(p, "Example GmbH", "München", 2);
				// A domestic share has three tabs. Once a benefit amount is entered, switching to
				// foreign asks first.
				assertEquals(3, p.parent.tabs.getTabCount());
				p.parent.benefitsPanel.amountField.setValue(400);

				// geldwerte Leistung erfasst: der Wechsel wird erfragt, "Nein" lässt die Beteiligung inländisch
				DialogAnswer keep = DialogAnswer.clicking("Nein");
				((AbstractButton) field(p.domesticChoice, "foreignButton")).doClick();
				keep.message();
				assertTrue(p.domesticChoice.isDomestic());
				assertEquals(3, p.parent.tabs.getTabCount());

				DialogAnswer change = DialogAnswer.clicking("Ja");
				((AbstractButton) field(p.domesticChoice, "foreignButton")).doClick();
				change.message();
				// After Ja the benefits tab is gone, and the test expects values[9] of the
				// position to be 0.0.
				assertEquals(2, p.parent.tabs.getTabCount());
				((IdComboBox) field(p.domesticChoice, "currencyCombo")).setText("EUR");
				p.countField.setValue(50);
				p.taxValueField.setValue(40);
				leave(p.taxValueField);
				dialog().btnOK.doClick();
			});
		});

		OptionPosition pos = (OptionPosition) list.get(0);
		assertEquals(0.0, pos.values[9]);
		assertEquals("B", page.getTable().getValueAt(0, 0));
		// 50 × 40 = 2000, placed in section B.
		assertEquals(2000.0, page.getTable().getValueAt(0, 4));
	}

	@Test
	void secondDueDateIsDiscardedWhenMultipleDatesAreSwitchedOff() throws Exception {
		newPosition("Nicht kotierte Aktien / Anteilscheine", () -> {
			in(p -> {
				company(p, "Muster AG", "Aarau", 2);
				p.countField.setValue(10);
				p.taxValueField.setValue(100);
				leave(p.taxValueField);
				// Turns on the second date row; clicking again later turns it off and asks whether
				// to discard it.
				p.multipleDatesBox.doClick();
				p.dateRows[0].dueDateField.setText("15.05.2019");
				p.dateRows[0].yieldField.setValue(100);
				p.dateRows[0].yieldField.getInputVerifier().verify(p.dateRows[0].yieldField);
				p.dateRows[1].dueDateField.setText("15.11.2019");
				p.dateRows[1].yieldField.setValue(50);
				DialogAnswer discard = DialogAnswer.clicking("Ja");
				p.multipleDatesBox.doClick();
				discard.message();
				p.parent.yieldTable.defaultCheck.doClick();
				dialog().btnOK.doClick();
			});
		});

		OptionPosition pos = (OptionPosition) list.get(0);
		// Only the first row's 100 counts, and the second due date comes back empty.
		assertEquals(100.0, pos.getTotalYield());
		assertEquals("", pos.getDueDate(1));
	}
}
