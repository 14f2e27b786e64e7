/*
 * Tests CryptoPanel for a crypto from the course list and for an "other" token. For the listed
 * crypto, the value per unit is the year-end rate, and the tax value is count × rate; the other
 * token needs a description and a unit value entered by hand. The Bitcoin position is created the
 * way the securities register does, then written with the register totals to check pos_711 and
 * category 1. The count field has no name, so count() finds it by searching the component tree.
 */
package ch.beldador.et.ag.aktieoption;

import static ch.beldador.et.ag.aktieoption.CashAndMetalsPanelTest.field;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ch.beldador.compos.combo.IdComboBox;
import ch.beldador.compos.input.NumberField;
import ch.beldador.compos.input.TextField;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.securities.positions.SecurityRecord;
import ch.beldador.et.lib.form.ValueStore;
import ch.beldador.et.lib.types.SecurityTypes.SecurityType;
import ch.beldador.et.tax.utils.TaxFormCodes.FormCode;
import ch.beldador.et.tax.utils.TestApp;

class CryptoPanelTest {

	@BeforeEach
	void newDeclaration() {
		TestApp.settings();
		TaxData.reset();
	}

	/** Das Feld "Anzahl" (ohne Namen): das erste Zahlenfeld der Maske. */
	static NumberField count(Container root) {
		for (Component c : root.getComponents()) {
			if (c instanceof NumberField) {
				return (NumberField) c;
			}
			if (c instanceof Container && count((Container) c) != null) {
				return count((Container) c);
			}
		}
		return null;
	}

	/**
	 * Selects every entry whose text starts with name; the loop does not stop at the first match,
	 * so with several matches the last one stays selected.
	 */
	static void choose(CryptoPanel p, String name) {
		IdComboBox art = field(p, "Krypto.Art");
		for (int i = 0; i < art.getItemCount(); i++) {
			if (art.getItemAt(i).toString().startsWith(name)) {
				art.setSelectedIndex(i);
			}
		}
	}

	@Test
	void cryptoOfTheCourseListIsValuedAtItsYearEndRate() throws Exception {
		// das Wertschriftenverzeichnis bietet die Art an und legt die Position an
		SecurityRecord bitcoin = (SecurityRecord) SecurityKind.fromSelection(SecurityType.WS_KRYPTO.getCode()).createSecurity();
		String[] unitValue = new String[1];
		assertTrue(PositionDialog.open(new CryptoPanel(bitcoin), true, p -> {
			choose(p, "Bitcoin");
			unitValue[0] = ((NumberField) field(p, "Krypto.StwProStk")).getText();
			// 0.5 units at the year-end rate 6976.37 give the tax value 3488.185 asserted below.
			count(p).setValue(0.5);
		}).result);
		assertEquals("Bitcoin (BTC)", bitcoin.getDescription());
		assertEquals(6976.37, bitcoin.getUnitValue());
		assertEquals(3488.185, bitcoin.getTaxValue(), 1e-9);
		// Rubrik B (ohne Verrechnungssteuer), im Total des Verzeichnisses
		assertEquals("B", bitcoin.getField(0));
		// The position must be in TaxData.AppContext.securities before writeAssetPositions, which
		// writes the totals; pos_711 then holds the whole number 3488.
		TaxData.AppContext.securities.add(bitcoin);
		TaxData.AppContext.writeAssetPositions();
		assertEquals(3488, ValueStore.getValue(1, FormCode.pos_711));
		// Category 1 holds the position, matching the "B" in its first field.
		assertEquals(bitcoin, TaxData.AppContext.securities.getPositionsByCategory(1)[0]);

		// wieder geöffnet ist Bitcoin gewählt
		String[] chosen = new String[1];
		// Reopened as an existing position with no input; the combo shows the stored choice.
		assertTrue(PositionDialog.open(new CryptoPanel(bitcoin), false,
				p -> chosen[0] = ((IdComboBox) field(p, "Krypto.Art")).getText()).result);
		assertEquals("Bitcoin (BTC)", chosen[0]);
	}

	@Test
	void otherCryptoNeedsItsNameAndAValue() throws Exception {
		SecurityRecord token = new SecurityRecord();
		// Without a description and a unit value the entry is refused, so result is false.
		assertFalse(PositionDialog.open(new CryptoPanel(token), true, p -> {
			choose(p, "Andere");
			count(p).setValue(100);
		}).result);

		// The same token is entered again with all fields; 100 units at 0.25 give the tax value
		// 25.
		assertTrue(PositionDialog.open(new CryptoPanel(token), true, p -> {
			choose(p, "Andere");
			((TextField) field(p, "Krypto.Bezeichnung")).setText("Muster-Token");
			count(p).setValue(100);
			((NumberField) field(p, "Krypto.StwProStk")).setValue(0.25);
		}).result);
		assertTrue(token.isOther());
		assertEquals("Muster-Token", token.getDescription());
		assertEquals(25, token.getTaxValue(), 1e-9);
		assertEquals("B", token.getField(0));
	}
}
