/*
 * Tests the printed securities register by building a declaration in the static TaxData, rendering
 * it with transferText and searching the resulting text for headings, totals and position lines.
 * Each test starts from shareholder(), which resets TaxData and adds one share with a dividend;
 * VestXmlWriterTest reuses it as well. da1 adds foreign positions that claim the flat tax credit,
 * so those positions appear in the DA-1 section. TaxData and the print options are static and
 * outlive a test, so a reset must come before any position is added, and an option switched on for
 * one test is switched off again.
 */
package ch.beldador.et.ag.dividend;

import static ch.beldador.et.ag.budget.TaxFormPrinterTest.transferText;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ch.beldador.et.ag.budget.TaxFormPrinter;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.securities.positions.AktiePosition;
import ch.beldador.et.ag.utils.securities.positions.AnteilscheinPosition;
import ch.beldador.et.ag.utils.securities.positions.Bond;
import ch.beldador.et.ag.utils.securities.positions.DepotPosition;
import ch.beldador.et.lib.types.SecurityTypes.SecurityType;
import ch.beldador.et.tax.utils.TestApp;

/** Das Wertschriftenverzeichnis im Ausdruck der Erklärung (Druckoption "Wertschriftenverzeichnis"). */
public class SecuritiesRegisterPrintTest {

	/**
	 * The share created by shareholder() for each test; tests change it before printing to turn it
	 * into another case.
	 */
	AktiePosition share;

	@BeforeEach
	void declaration() {
		share = shareholder();
		TaxData.CivilStatus.TaxpayerAddress.geburtsdatum = "12.03.1960";
		TaxData.CivilStatus.TaxpayerAddress.municipality = "Aarau";
		// A static option that no code in this class resets, so it stays on for every later test
		// in this class.
		TaxFormPrinter.PrintOptions.includeForeignIncome = true;
	}

	/** neue Erklärung von Anna Muster mit 100 Aktien zu 50.00, Dividende 2.00 je Aktie (Rubrik A) */
	public static AktiePosition shareholder() {
		TestApp.settings();
		// Discards all declaration data, so positions from earlier tests do not leak in; callers
		// must add their own positions only after this call.
		TaxData.reset();
		TaxData.CivilStatus.TaxpayerAddress.vorname = "Anna";
		TaxData.CivilStatus.TaxpayerAddress.nachname = "Muster";
		AktiePosition share = new AktiePosition();
		share.label = "3886335";
		share.labels[0] = "Nestlé N";
		// Together with setTotal(50), this is the tax value of 5'000 that the register total
		// expects.
		share.setQuantity(100);
		share.setTotal(50);
		// Payment date inside the tax year; it is printed as "15.05. Dividende".
		share.rows[0].unit = "15.05." + TaxData.AppSettings.getTaxYear();
		share.rows[0].quantity = 100;
		// Income row: 100 × 2.00 = 200.00 in Rubrik A, which gives the withholding claim 35 % ×
		// 200 = 70.00.
		share.rows[0].setPrice(2);
		// The register only prints positions that are in this list.
		TaxData.AppContext.securities.add(share);
		return share;
	}

	/** ausländische Position mit pauschaler Steueranrechnung (DA-1): ein Ertrag für den ganzen Bestand, Satz in % */
	static <P extends Bond> P da1(P position, String valor, double count, double value, double yield, double ratio) {
		position.label = valor;
		position.setQuantity(count);
		position.setTotal(value);
		position.rows[0].quantity = count;
		// The yield is the income of the whole holding, because the row quantity is the full
		// count.
		position.rows[0].setPrice(yield);
		position.rows[0].unit = "30.06." + TaxData.AppSettings.getTaxYear();
		position.setForeign(true);
		position.setFixed(true);
		// Percentage that cannot be reclaimed; for example, 625 × 5 % = 31.25 is the amount the
		// register prints.
		position.setRatio(ratio);
		TaxData.AppContext.securities.add(position);
		return position;
	}

	/**
	 * A foreign bond, a foreign share and a depot with only Rubrik B values are added next to the
	 * Nestlé share; only the DA-1 positions may appear in the DA-1 section.
	 */
	@Test
	void registerHasHeaderSummaryAndDetails() throws Exception {
		// DA-1: ausländische Obligation, Zins 625.00, davon 5 % nicht rückforderbar; Aktie, Dividende 2'000.00, davon 15 %
		AnteilscheinPosition bond = da1(new AnteilscheinPosition(), "1234567", 10000, 10200, 625, 5);
		bond.setIssuer("Republik Österreich");
		bond.variant = 2;
		da1(new AktiePosition(), "908440", 100, 150, 20, 15).labels[0] = "Apple Inc.";
		// Depot nur mit Werten der Rubrik B (keine DA-1-Beträge)
		DepotPosition depot = new DepotPosition();
		depot.type = SecurityType.WS_DEPOT;
		depot.setBankName("Bank Muster");
		depot.setTaxValueB(3000);
		depot.setIncomeB(30);
		TaxData.AppContext.securities.add(depot);
		String text = transferText();
		// Everything from the DA-1 heading onwards; if the heading is missing, indexOf gives -1
		// and substring throws, so the test fails.
		String da1 = text.substring(text.indexOf("Antrag auf pauschale Steueranrechnung DA-1"));
		assertTrue(da1.contains("Republik Österreich") && da1.contains("625.00 5.000 31.25"), da1);
		assertFalse(da1.contains("Bank Muster"), da1);
		assertTrue(text.contains("Wertschriften- und Guthabenverzeichnis"), text);
		assertTrue(text.contains("Rückerstattungsantrag Eidg. Verrechnungssteuer"), text);
		assertTrue(text.contains("Rubrik A: mit Eidg. Verrechnungssteuerabzug 35%"), text);
		// The valor is printed with dot grouping, so 3886335 appears as 3.886.335.
		assertTrue(text.contains("3.886.335") && text.contains("Nestlé N"), text);
		assertTrue(text.contains("15.05. Dividende"), text);
		// Zusammenfassung: Steuerwert und Ertrag Rubrik A, Anspruch 35 % Verrechnungssteuer
		assertTrue(text.contains("Total Rubrik A (mit Eidg. Verrechnungssteuerabzug) 5'000 200.00"), text);
		assertTrue(text.contains("(35% von Total Ertrag Rubrik A) 70.00"), text);
		// No position is marked as a qualified participation, so the dividend relief form must not
		// be printed.
		assertFalse(text.contains("Dividendenentlastung"), text);
	}

	@Test
	void qualifiedParticipationHasDividendReliefForm() throws Exception {
		share.hasDepot = true;
		// With hasDepot set, this rate makes the share a qualified participation; the rate appears
		// as "12.50" in the relief line.
		share.adjustment = 12.5;
		TaxFormPrinter.PrintOptions.includeAttachments = true;
		String text = transferText();
		// Switched off right after printing, before the assertions, so a failing assertion does
		// not leave attachments on for later tests.
		TaxFormPrinter.PrintOptions.includeAttachments = false;
		// Ergänzungsblatt qualifizierte Beteiligungen mit der Beteiligung
		assertTrue(text.replace(" ", "").contains("ErgänzungsblattqualifizierteBeteiligungen\nBezeichnungValorSteuerwertBruttoertrag\nNestléN"), text);
		assertTrue(text.contains("Antrag auf reduzierte Besteuerung von Einkommen aus Beteiligungen"), text);
		// Privatvermögen, Beteiligungsquote, Bruttoertrag, EDV-Code 248
		assertTrue(text.contains("P 12.50 200.00 248"), text);
	}

	@Test
	void detailListLongerThanAPageGoesOnWithTheNextPosition() throws Exception {
		// Forty extra shares, Titel10 to Titel49, without income rows, so the detail list has to
		// run past one page.
		for (int i = 10; i < 50; i++) {
			AktiePosition more = new AktiePosition();
			more.label = "10000" + i;
			more.labels[0] = "Titel" + i;
			more.setQuantity(1);
			more.setTotal(10);
			TaxData.AppContext.securities.add(more);
		}
		String text = transferText();
		String details = text.substring(text.indexOf("Rubrik A: mit Eidg."));
		// jede Position genau einmal, über mehrere Seiten, danach das Total
		for (int i = 10; i < 50; i++) {
			// indexOf equal to lastIndexOf means the title appears exactly once, so no position is
			// repeated at a page break. All numbers have two digits, so no title is a prefix of
			// another.
			assertTrue(details.indexOf("Titel" + i) >= 0 && details.indexOf("Titel" + i) == details.lastIndexOf("Titel" + i), "Titel" + i);
		}
		// A page footer comes before the last position, which proves that the list broke onto a
		// new page.
		assertTrue(details.indexOf("Seite") < details.indexOf("Titel49"), details);
		assertTrue(details.indexOf("Titel49") < details.indexOf("Total Rubrik A"), details);
	}

	@Test
	void declarationWithoutSecuritiesHasNoRegister() throws Exception {
		// This also removes the Nestlé share added in the setup, so the declaration has no
		// positions at all.
		TaxData.AppContext.securities.clear();
		String text = transferText();
		assertFalse(text.contains("Wertschriften- und Guthabenverzeichnis"), text);
		assertFalse(text.contains("Zusammenfassung"), text);
	}
}
