/*
 * Checks the form positions wired into the value store. Positions add into or are subtracted from
 * their parent totals, values are kept per column (1 for the current year, 0 for the previous
 * one), taxable totals stop at zero, and automatic totalling can be switched off for bulk import.
 * Each test constructs TaxFormCodes before it sets any value. After each test autoUpdate is
 * switched back on and the store is reset, because both are static and would otherwise carry over
 * into the next test.
 */
package ch.beldador.et.tax.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import ch.beldador.et.lib.form.CodeDefinition;
import ch.beldador.et.lib.form.ValueStore;
import ch.beldador.et.tax.utils.TaxFormCodes.FormCode;

class TaxFormCodesTest {

	@AfterEach
	void clear() {
		ValueStore.autoUpdate = true;
		ValueStore.reset();
	}

	@Test
	void positionsAddUpIntoTheirTotals() {
		new TaxFormCodes();
		ValueStore.setValue(1, FormCode.pos_010, 85000);
		ValueStore.setValue(1, FormCode.pos_020, 15000);
		// 85000 + 15000 = 100000 in the total 001.
		assertEquals(100000, ValueStore.getValue(1, FormCode.pos_001));

		// Liegenschaftsertrag: 271 fliesst über 270 in "ler", 280 wird abgezogen
		ValueStore.setValue(1, FormCode.pos_271, 12000);
		ValueStore.setValue(1, FormCode.pos_280, 2000);
		// Then ler is 12000 − 2000 = 10000, and 001 grows from 100000 to 110000.
		assertEquals(12000, ValueStore.getValue(1, FormCode.pos_270));
		assertEquals(10000, ValueStore.getValue(1, FormCode.pos_ler));
		assertEquals(110000, ValueStore.getValue(1, FormCode.pos_001));

		// eine Position mit zwei übergeordneten Positionen
		ValueStore.setValue(1, FormCode.pos_650, 700);
		// Position 650 feeds both of its parents, so each of them shows 700.
		assertEquals(700, ValueStore.getValue(1, FormCode.pos_300));
		assertEquals(700, ValueStore.getValue(1, FormCode.pos_b57_BundAusWeiterbildung));

		// das Vorjahr bleibt getrennt
		assertEquals(0, ValueStore.getValue(0, FormCode.pos_001));
	}

	@Test
	void netIncomeLeadsToTheTaxableIncomeOfCantonAndConfederation() {
		new TaxFormCodes();
		ValueStore.setValue(1, FormCode.pos_010, 100000);
		ValueStore.setValue(1, FormCode.pos_321, 3000); // Berufskosten
		ValueStore.setValue(1, FormCode.pos_383, 4000); // Versicherungsprämien Kanton ...
		ValueStore.setValue(1, FormCode.pos_b53, 4000); // ... beim Bund zurückgerechnet
		ValueStore.setValue(1, FormCode.pos_BundVersicherungSparzinsen, 1700);
		ValueStore.setValue(1, FormCode.pos_501, 7000); // Kinderabzug Kanton
		ValueStore.setValue(1, FormCode.pos_BundKinderabzug, 6500);
		// The values match 100000 − 3000 − 4000 = 93000 for 401, and then 93000 − 7000 = 86000 for
		// 600.
		assertEquals(93000, ValueStore.getValue(1, FormCode.pos_401));
		assertEquals(86000, ValueStore.getValue(1, FormCode.pos_600));
		// On the federal side 100000 − 3000 − 1700 = 95300 and 95300 − 6500 = 88800, so the
		// cantonal premiums of 4000 are not subtracted there.
		assertEquals(95300, ValueStore.getValue(1, FormCode.pos_BundNettoeinkommenDirBundessteuer));
		assertEquals(88800, ValueStore.getValue(1, FormCode.pos_BundSteuerbaresEinkommen));

		ValueStore.setValue(1, FormCode.pos_711, 300000);
		ValueStore.setValue(1, FormCode.pos_750, 50000);
		// 300000 − 50000 = 250000.
		assertEquals(250000, ValueStore.getValue(1, FormCode.pos_800));
		// steuerbare Summen (Vorzeichen "0") werden nicht negativ, andere Summen schon
		ValueStore.setValue(1, FormCode.pos_750, 400000);
		// 300000 − 400000 would give −100000, but the total stays at 0.
		assertEquals(0, ValueStore.getValue(1, FormCode.pos_800));
		ValueStore.setValue(1, FormCode.pos_280, 2000);
		// Position 271 is not set in this test, so ler comes out as 0 − 2000.
		assertEquals(-2000, ValueStore.getValue(1, FormCode.pos_ler));
	}

	@Test
	void bulkImportKeepsTheGivenTotals() {
		new TaxFormCodes();
		// With autoUpdate off, setting 010 does not recompute 001, so the imported 90000 stands
		// instead of being replaced by 50000.
		ValueStore.autoUpdate = false;
		ValueStore.setValue(0, FormCode.pos_001, 90000);
		ValueStore.setValue(0, FormCode.pos_010, 50000);
		assertEquals(90000, ValueStore.getValue(0, FormCode.pos_001));
	}

	@Test
	void codesAreMappedAndUnknownCodesRefused() {
		// Year overrides are pairs of year and code, and the first one maps this position to b56.
		assertEquals("b56", FormCode.pos_BundUebrigeEinkuenfte.getYearOverrides().get(0).getValue());
		assertEquals("+", FormCode.pos_b51.getSign().toString());
		CodeDefinition unknown = FormCode.pos_EMPTY;
		new TaxFormCodes();
		// pos_EMPTY reads as 0, while writing a definition whose code was never registered is
		// refused with an IllegalArgumentException.
		assertEquals(0, ValueStore.getValue(1, unknown));
		assertThrows(IllegalArgumentException.class, () -> ValueStore.setValue(1, new CodeDefinition() {
			public String getCode() { return "999"; }
			public String getParentCode() { return ""; }
			public ch.beldador.et.lib.form.SignDefinition getSign() { return TaxFormCodes.SignType.EMPTY; }
			public java.util.List<ch.beldador.et.lib.Pair<Integer, String>> getYearOverrides() { return java.util.Collections.emptyList(); }
		}, 1));
	}
}
