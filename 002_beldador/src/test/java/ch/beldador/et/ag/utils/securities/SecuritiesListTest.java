/*
 * Checks how SecuritiesList places positions. Setup puts a domestic share and a foreign one with
 * an exchange rate into the shared list of a reset declaration, the foreign one first. The tests
 * read each position's matrix of tax values and yields by section, the totals that
 * writeAllPositions puts into ValueStore, and the sorted order.
 */
package ch.beldador.et.ag.utils.securities;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.securities.positions.AktiePosition;
import ch.beldador.et.ag.utils.securities.positions.Security;
import ch.beldador.et.lib.form.ValueStore;
import ch.beldador.et.lib.types.SecurityTypes.SecurityType;
import ch.beldador.et.tax.utils.TaxFormCodes.FormCode;
import ch.beldador.et.tax.utils.TestApp;

class SecuritiesListTest {

	SecuritiesList list;
	AktiePosition swissShare = new AktiePosition();
	AktiePosition foreignFund = new AktiePosition();

	@BeforeEach
	void newDeclaration() {
		TestApp.settings();
		TaxData.reset();
		list = TaxData.AppContext.securities;
		// 100 Aktien zu 50.00, Dividende 2.00 je Aktie (mit Verrechnungssteuer)
		set(swissShare, SecurityType.WS_AKTIE, 100, 50, 2);
		// 10 ausländische Titel zu 100.00 EUR, Ertrag 5.00 je Titel, Devisenkurs 0.90
		set(foreignFund, SecurityType.WS_AKTIE, 10, 100, 5);
		foreignFund.setForeign(true);
		foreignFund.hasPrice = true;
		foreignFund.exchangeRate = 0.9;
		foreignFund.rows[0].setFactor(0.9);
		foreignFund.variant = 1;
		list.add(foreignFund);
		list.add(swissShare);
	}

	/**
	 * Fills in the count and unit value plus one dividend row covering the whole count, so the
	 * yield is count × yield per unit.
	 */
	static void set(AktiePosition position, SecurityType type, double count, double value, double yield) {
		position.type = type;
		position.values[0] = count;
		position.values[1] = value;
		// eine Dividende für die ganze Anzahl
		position.rows[0].quantity = count;
		position.rows[0].setPrice(yield);
	}

	static long value(FormCode code) {
		return ValueStore.getValue(1, code);
	}

	@Test
	void taxValueAndYieldGoIntoTheColumnOfTheirSection() {
		// Row 0 holds the tax value and row 1 the yield, in the column of the position's section:
		// 100 × 50 = 5000 and 100 × 2 = 200 in the first column. The foreign one converts at 0.9,
		// giving 10 × 100 × 0.9 = 900 and 10 × 5 × 0.9 = 45 in the second column.
		assertArrayEquals(new double[] {5000, 0, 0, 0}, swissShare.getMatrix()[0]);
		assertArrayEquals(new double[] {200, 0, 0, 0}, swissShare.getMatrix()[1]);
		assertArrayEquals(new double[] {0, 900, 0, 0}, foreignFund.getMatrix()[0]);
		assertArrayEquals(new double[] {0, 45, 0, 0}, foreignFund.getMatrix()[1]);

		// Once fixed, the foreign yield also appears in the third column.
		foreignFund.setFixed(true);
		assertEquals(45, foreignFund.getMatrix()[1][2]);
		// die qualifizierte Beteiligung bleibt in der Rubrik A, mit dem Verrechnungssteueranspruch
		swissShare.hasDepot = true;
		assertEquals(200, swissShare.getMatrix()[1][0]);
		// 35 % of the 200 dividend gives the balance value of 70; the taxable income for 2 is
		// expected as 100, half the dividend.
		assertEquals(70, list.getBalanceValue());
		assertEquals(100, swissShare.getTaxableIncome(2));
	}

	@Test
	void totalsAndWithholdingTaxClaimGoIntoTheForm() {
		list.writeAllPositions();
		// 5000 + 900 = 5900 and 200 + 45 = 245; pos_242 stays 0 here. The claim is 35 % of 200 =
		// 70.00, stored as 7000 Rappen.
		assertEquals(5900, value(FormCode.pos_711));
		assertEquals(245, value(FormCode.pos_240));
		assertEquals(0, value(FormCode.pos_242));
		// Verrechnungssteueranspruch: 35 % des Ertrags mit Verrechnungssteuer, in Rappen
		assertEquals(7000, value(FormCode.pos_VST));
	}

	@Test
	void businessAssetsAreCountedApart() {
		// Flagging the domestic share keeps pos_711 unchanged but also counts its 5000 in pos_712
		// and pos_740. Its 200 yield goes to pos_242, and pos_241 holds both yields, while pos_240
		// keeps only the 45.
		swissShare.flagged = true;
		list.writeAllPositions();
		assertEquals(5900, value(FormCode.pos_711));
		assertEquals(5000, value(FormCode.pos_712));
		assertEquals(5000, value(FormCode.pos_740));
		assertEquals(245, value(FormCode.pos_241));
		assertEquals(200, value(FormCode.pos_242));
		assertEquals(45, value(FormCode.pos_240));
	}

	@Test
	void sortedListFollowsTheSectionsOfTheRegister() {
		// Though added second, the domestic share sorts first.
		assertArrayEquals(new Security[] {swissShare, foreignFund}, list.getSortedPositions());
	}
}
