/*
 * Tests LottoPanel through PositionDialog.open for a Swiss lottery win, an online casino win with
 * its stake, and a foreign win. Each test builds a VirtualPosition and fills the game, date and
 * amount by field name. It then checks the stored type, amounts and category. The stake field has
 * no name, so it is found by its index in the panel.
 */
package ch.beldador.et.ag.aktieoption;

import static ch.beldador.et.ag.aktieoption.CashAndMetalsPanelTest.field;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.AbstractButton;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ch.beldador.compos.DialogAnswer;
import ch.beldador.compos.combo.IdComboBox;
import ch.beldador.compos.input.NumField;
import ch.beldador.compos.input.TextField;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.model.income.lottery.LotteryWinnings.GameType;
import ch.beldador.et.ag.utils.securities.positions.VirtualPosition;
import ch.beldador.et.ag.utils.securities.positions.VirtualPosition.PositionType;
import ch.beldador.et.tax.utils.TestApp;

class LottoPanelTest {

	@BeforeEach
	void newDeclaration() {
		TestApp.settings();
		TaxData.reset();
	}

	/**
	 * Sets the three fields every entry needs; the game is selected by its id.
	 */
	static void enter(LottoPanel p, GameType game, String date, double amount) {
		((IdComboBox) field(p, "Lotto.Veranstaltung")).setSelectedId(game.getId());
		((TextField) field(p, "Lotto.Datum")).setText(date);
		((NumField) field(p, "Lotto.Betrag")).setValue(amount);
	}

	/** Das Feld "Spieleinsatz" (ohne Namen): das Zahlenfeld nach dem Betrag. */
	static NumField stake(LottoPanel p) {
		// Relies on the stake being child 11 of the container that holds Lotto.Betrag; changing
		// the panel layout breaks this lookup.
		return (NumField) field(p, "Lotto.Betrag").getParent().getComponent(11);
	}

	@Test
	void swissLotteryWinIsEnteredWithItsDrawDate() throws Exception {
		VirtualPosition win = new VirtualPosition();
		assertTrue(PositionDialog.open(new LottoPanel(win), true, p -> enter(p, GameType.ZAHLENLOTTO, "12.10.2019", 5000)).result);
		assertEquals(PositionType.INLAND, win.getType());
		assertEquals(GameType.ZAHLENLOTTO.getId(), win.eventId);
		assertEquals("12.10.2019", win.getDate());
		// Gewinne bis Fr. 1'000'000 sind steuerfrei
		assertEquals(0, win.getGrossYield());
		// The tax-free Swiss win leaves a gross yield of 0 and falls in category 0.
		assertEquals(0, win.getCategory());
	}

	@Test
	void onlineCasinoStakesMayNotExceedTheWin() throws Exception {
		VirtualPosition win = new VirtualPosition();
		DialogAnswer[] notice = new DialogAnswer[1];
		assertFalse(PositionDialog.open(new LottoPanel(win), true, p -> {
			enter(p, GameType.ONLINE_SPIELBANKEN, "01.06.2019", 2000);
			// The stake field is visible once ONLINE_SPIELBANKEN is chosen.
			assertTrue(stake(p).isVisible());
			stake(p).setValue(3000);
			notice[0] = DialogAnswer.clicking("OK");
		}).result);
		// A stake of 3000 above the win of 2000 is refused with this notice, so the first open
		// returns false.
		assertEquals("Die Einsatzkosten dürfen den Gewinn nicht übersteigen", notice[0].message());

		// Reopened as existing, a stake of 1500, below the win of 2000, is accepted and stored as
		// the loss value.
		assertTrue(PositionDialog.open(new LottoPanel(win), false, p -> stake(p).setValue(1500)).result);
		assertEquals(2000, win.getAmount());
		assertEquals(1500, win.getLossValue());
	}

	@Test
	void foreignLotteryOffersItsEventsAndOtherEventsNeedADescription() throws Exception {
		VirtualPosition win = new VirtualPosition();
		String[] events = new String[1];
		assertFalse(PositionDialog.open(new LottoPanel(win), true, p -> {
			((AbstractButton) field(p, "Lotto.Ausländisch")).doClick();
			IdComboBox combo = field(p, "Lotto.Veranstaltung");
			events[0] = combo.getList().findById(GameType.ONLINE_SPIELBANKEN.getId()) + "/" + combo.getItemCount();
			enter(p, GameType.UEBRIGE, "03.03.2019", 800);
		}).result);
		// "null/8": the online casino game is missing from the foreign list, which has 8 entries.
		assertEquals("null/8", events[0]);
		assertEquals(PositionType.AUSLAND, win.getType());

		// Reopened, adding the missing description is enough for the foreign win, which falls in
		// category 1.
		assertTrue(PositionDialog.open(new LottoPanel(win), false,
				p -> ((TextField) field(p, "Lotto.Bezeichnung")).setText("Lotto Österreich")).result);
		assertEquals("Lotto Österreich", win.getDescription());
		assertEquals(1, win.getCategory());
	}
}
