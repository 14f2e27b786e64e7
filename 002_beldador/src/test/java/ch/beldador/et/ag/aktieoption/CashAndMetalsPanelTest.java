/*
 * Drives CashAndMetalsPanel through PositionDialog.open and checks what ends up in the
 * BarschaftPosition. PositionDialog.open shows the panel in a modal dialog, runs a lambda that
 * fills named fields on the event thread, then clicks OK. Settings and TaxData are reset before
 * each test, so a gift added to TaxData.AppContext in one test is not seen by the next. The tests
 * cover plain cash, gold coins whose origin is a recorded gift, the confirmation asked when the
 * kind changes on a filled mask, and the refusal of an incomplete other-metal entry.
 */
package ch.beldador.et.ag.aktieoption;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;

import javax.swing.AbstractButton;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ch.beldador.compos.DialogAnswer;
import ch.beldador.compos.combo.IdComboBox;
import ch.beldador.compos.input.NumField;
import ch.beldador.compos.input.TextField;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.data.securities.positions.metals.MetalType;
import ch.beldador.et.ag.utils.securities.GiftRecord;
import ch.beldador.et.ag.utils.securities.positions.BarschaftPosition;
import ch.beldador.et.lib.dialogs.TestDialogs;
import ch.beldador.et.tax.utils.TestApp;

class CashAndMetalsPanelTest {

	/**
	 * Reset before each test because TaxData.AppContext is static state shared by the panels and
	 * by the later tests.
	 */
	@BeforeEach
	void newDeclaration() {
		TestApp.settings();
		TaxData.reset();
	}

	/** Das Feld der Maske mit dem Namen (wie ihn setNames vergibt). */
	static <T extends Component> T field(Container root, String name) {
		// Looks a field up by the name the panel gives it, so the tests do not depend on layout
		// order.
		return TestDialogs.find(root, name);
	}

	@Test
	void cashIsEnteredWithItsValue() throws Exception {
		BarschaftPosition cash = new BarschaftPosition();
		// result is expected true because OK accepts the input; if validation kept the dialog
		// open, PositionDialog would click Cancel instead and the assertion would fail.
		assertTrue(PositionDialog.open(new CashAndMetalsPanel(cash), true, p -> {
			((TextField) field(p, "Barschaft.Bezeichnung")).setText("Bargeld Tresor");
			((NumField) field(p, "Barschaft.Wert")).setValue(2500);
		}).result);
		// Type 1 is stored for the cash choice; the metals entry below stores 2.
		assertEquals(1, cash.type);
		assertEquals("Bargeld Tresor", cash.getDescription());
		assertEquals(2500, cash.getTaxValue());
	}

	@Test
	void goldCoinsAreValuedPerPieceAndTheGiftIsTheirOrigin() throws Exception {
		// The gift is registered before the panel is built, so the SENG.Schenkung choice has an
		// entry to offer.
		GiftRecord gift = new GiftRecord();
		gift.firstName = "Anna";
		gift.name = "Muster";
		TaxData.AppContext.gifts.add(gift);

		BarschaftPosition coins = new BarschaftPosition();
		assertTrue(PositionDialog.open(new CashAndMetalsPanel(coins), true, p -> {
			((AbstractButton) field(p, "SENG.Schenkung")).doClick();
			((AbstractButton) field(p, "Barschaft.Art.Edelmetall")).doClick();
			((IdComboBox) field(p, "Barschaft.Edelmetall.ChooseMetall")).setSelectedId(MetalType.GOLD_MUENZ.getId());
			((IdComboBox) field(p, "Barschaft.Edelmetall.ChooseUnit")).setSelectedIndex(0);
			((NumField) field(p, "Barschaft.Edelmetall.Gewicht")).setValue(10);
		}).result);
		assertEquals(2, coins.type);
		assertEquals(MetalType.GOLD_MUENZ, coins.getMetalType());
		assertEquals("Vreneli 20 Fr.", coins.getDescription());
		// Ten pieces at the per-piece price of 283 give the tax value 2830.
		assertEquals(283, coins.getPricePerPiece());
		assertEquals(2830, coins.getTaxValue());
		assertTrue(coins.ordered);
		assertEquals(1, coins.flags);

		// wieder geöffnet zeigt die Maske die Münzen; der Wechsel zu Bargeld verwirft sie nur nach Rückfrage
		String[] shown = new String[2];
		// One-element arrays let the lambda, which runs on the event thread, hand values back to
		// the test thread.
		DialogAnswer[] keep = new DialogAnswer[1];
		// Opened with isNew false, so the panel loads the stored coins instead of starting empty.
		PositionDialog.open(new CashAndMetalsPanel(coins), false, p -> {
			shown[0] = ((IdComboBox) field(p, "Barschaft.Edelmetall.ChooseUnit")).getText();
			// The answer is registered before the click that raises the confirmation; message()
			// later returns the question's text.
			keep[0] = DialogAnswer.clicking("Nein");
			((AbstractButton) field(p, "Barschaft.Art.Barschaft")).doClick();
			shown[1] = String.valueOf(((AbstractButton) field(p, "Barschaft.Art.Edelmetall")).isSelected());
		});
		assertEquals("Vreneli 20 Fr.", shown[0]);
		assertEquals("Beim Wechsel werden die erfassten Daten dieser Maske gelöscht!\nMöchten Sie wechseln?", keep[0].message());
		// Answering "Nein" undoes the switch, so the metal choice stays selected.
		assertEquals("true", shown[1]);
	}

	@Test
	void otherMetalsNeedTheirDescriptionAndValue() throws Exception {
		BarschaftPosition other = new BarschaftPosition();
		// With ANDERE and no description or value, OK is refused and the helper cancels, so result
		// is false; the chosen metal type is still written to the position while its value stays
		// 0.
		assertFalse(PositionDialog.open(new CashAndMetalsPanel(other), true, p -> {
			((AbstractButton) field(p, "Barschaft.Art.Edelmetall")).doClick();
			((IdComboBox) field(p, "Barschaft.Edelmetall.ChooseMetall")).setSelectedId(MetalType.ANDERE.getId());
		}).result);
		assertEquals(MetalType.ANDERE, other.getMetalType());
		assertEquals(0, other.getTaxValue());
	}
}
