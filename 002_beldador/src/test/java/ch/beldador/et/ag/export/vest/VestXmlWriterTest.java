/*
 * Checks the XML that VestXmlWriter produces for the securities register. The setup builds the
 * Nestlé share with SecuritiesRegisterPrintTest.shareholder(), which resets TaxData, and then adds
 * a foreign bank account that was opened during the tax year. write() serializes the register to
 * memory, parses it back into a DOM and returns an XPath object, and the tests query identifiers,
 * totals and single positions with it. Amounts are wrapped in number() so that a formatting such
 * as "200.00" compares as "200".
 */
package ch.beldador.et.ag.export.vest;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

import ch.beldador.et.ag.dividend.SecuritiesRegisterPrintTest;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.securities.positions.AktiePosition;
import ch.beldador.et.ag.utils.securities.positions.DepotPosition;
import ch.beldador.et.ag.utils.securities.positions.FondsPosition;
import ch.beldador.et.ag.utils.securities.positions.VirtualPosition;
import ch.beldador.et.ag.utils.model.income.lottery.LotteryWinnings;
import ch.beldador.et.lib.types.SecurityTypes.SecurityType;

class VestXmlWriterTest {

	AktiePosition share;
	/**
	 * Under the JUnit default of one instance per test, each test gets a new account, so setter
	 * calls do not carry over.
	 */
	FondsPosition account = new FondsPosition();

	@BeforeEach
	void declaration() {
		// 100 Aktien zu 50.00, Dividende 2.00 je Aktie (Rubrik A)
		share = SecuritiesRegisterPrintTest.shareholder();
		TaxData.CivilStatus.TaxpayerAddress.adressNummer = "1234.5678.90";
		// ausländisches Konto: Saldo 3'000, Zins 30 (Rubrik B), im Jahr eröffnet
		account.type = SecurityType.WS_BANK;
		account.setKontonummer("DE12 3456");
		account.setBankName("Sparkasse Lörrach");
		account.setDomicile(ch.beldador.et.lib.types.Location.AUSLAND);
		// The amounts are given in foreign currency, but the test expects them unchanged as the
		// CHF values 3000 and 30.
		account.setSaldoFw(3000);
		account.setBruttoertragFw(30);
		account.setNeuSaldiert(true);
		// An opening date inside the tax year is exported as an addition of type "Eröffnung".
		account.setEroeffnungsdatum("01.03." + TaxData.AppSettings.getTaxYear());
		TaxData.AppContext.securities.add(account);
	}

	/** schreibt das Verzeichnis, wie es die VEST-Schaltfläche tut, und liest es als XML zurück */
	static XPath write(Document[] doc) throws Exception {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		new VestXmlWriter().write(os);
		doc[0] = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(os.toByteArray()));
		return XPathFactory.newInstance().newXPath();
	}

	@Test
	void registerWithPositionsYieldsClaimAndTotals() throws Exception {
		Document[] doc = new Document[1];
		XPath x = write(doc);
		String id = "/Wertschriftendaten/WVIdentifier/";
		assertEquals("1234.5678.90", x.evaluate(id + "Adressnummer", doc[0]));
		assertEquals("Anna Muster", x.evaluate(id + "NamePerson1", doc[0]));

		String total = "/Wertschriftendaten/Antragsdaten/Antragstotal/";
		assertEquals("5000", x.evaluate(total + "TotalSteuerwertA", doc[0]));
		assertEquals("200", x.evaluate("number(" + total + "TotalErtragA)", doc[0]));
		assertEquals("3000", x.evaluate(total + "TotalSteuerwertB", doc[0]));
		assertEquals("30", x.evaluate("number(" + total + "TotalErtragB)", doc[0]));
		// Sum of Rubrik A and Rubrik B: 5000 + 3000 = 8000 and 200 + 30 = 230. Only Rubrik A
		// counts for the withholding claim, so the claim is 35 % × 200 = 70.
		assertEquals("8000", x.evaluate(total + "TotalSteuerwert", doc[0]));
		assertEquals("230", x.evaluate("number(" + total + "TotalErtrag)", doc[0]));
		// Verrechnungssteueranspruch: 35 % des Ertrags in Rubrik A
		assertEquals("70", x.evaluate("number(" + total + "TotalAnspruchVerrechnungssteuer)", doc[0]));

		String pos = "/Wertschriftendaten/Antragsdaten/Antragsposition";
		// Exactly two positions are expected: the share and the account.
		assertEquals("2", x.evaluate("count(" + pos + ")", doc[0]));
		String aktie = pos + "[ValorenNummer='3886335']/";
		assertEquals("Aktie", x.evaluate(aktie + "PositionArt", doc[0]));
		assertEquals("A", x.evaluate(aktie + "Rubrikposition/Rubriktyp", doc[0]));
		assertEquals("Nestlé N", x.evaluate(aktie + "Rubrikposition/Bezeichnung1", doc[0]));
		assertEquals("5000", x.evaluate(aktie + "Rubrikposition/SteuerwertGesamtCHF", doc[0]));
		assertEquals("200", x.evaluate("number(" + aktie + "Rubrikposition/ErtragGesamtCHF)", doc[0]));
		// Dividende: 100 Aktien zu 2.00 am Termin
		assertEquals("2", x.evaluate("number(" + aktie + "Rubrikposition/Ertrag/ErtragProEinheitCHF)", doc[0]));
		assertEquals("200", x.evaluate("number(" + aktie + "Rubrikposition/Ertrag/GesamtErtragCHF)", doc[0]));
		String konto = pos + "[KontoNummer='DE12 3456']/";
		assertEquals("B", x.evaluate(konto + "Rubrikposition/Rubriktyp", doc[0]));
		assertEquals("Sparkasse Lörrach", x.evaluate(konto + "Rubrikposition/Bezeichnung1", doc[0]));
		assertEquals("3000", x.evaluate(konto + "Rubrikposition/SteuerwertGesamtCHF", doc[0]));
		// Eröffnung im Steuerjahr als Zugang
		assertEquals("Eröffnung", x.evaluate(konto + "Zugang/Zugangstyp", doc[0]));
	}

	/**
	 * Shows how a lottery win and a flat tax credit appear in the export.
	 */
	@Test
	void lotteryStakeCostsAndFlatTaxCreditHaveTheirOwnEntries() throws Exception {
		// Swisslos-Gewinn 1'200'000 (über der Steuerfreiheit bis Fr. 1'000'000): Einsatzkosten 5 %, höchstens Fr. 5'000,
		// als eigene Position abgezogen
		VirtualPosition win = new VirtualPosition();
		win.type = SecurityType.WS_LOTTO;
		// The game type is set through its id, narrowed to a byte.
		win.eventId = (byte) LotteryWinnings.GameType.SWISSLOS.id();
		win.setAmount(1200000);
		win.setDate("20.06." + TaxData.AppSettings.getTaxYear());
		TaxData.AppContext.securities.add(win);
		// pauschale Steueranrechnung auf der (ausländischen) Aktie: 15 % nicht rückforderbar
		share.setForeign(true);
		share.setFixed(true);
		share.setRatio(15);
		Document[] doc = new Document[1];
		XPath x = write(doc);

		String total = "/Wertschriftendaten/Antragsdaten/Antragstotal/";
		// The +5000 undoes the deduction: TotalErtrag = 1'200'000 + 200 + 30 − 5'000 = 1'195'230.
		// Five percent of the stake would be 60'000, but it is capped at 5'000.
		assertEquals("1200230", x.evaluate("number(" + total + "TotalErtrag) + 5000", doc[0]));
		assertEquals("30", x.evaluate("number(" + total + "TotalAnrechnungNichtRueckforderbareAuslQuellensteuer)", doc[0]));
		String pos = "/Wertschriftendaten/Antragsdaten/Antragsposition";
		assertEquals("-5000", x.evaluate("number(" + pos + "[PositionArt='Lo']/Rubrikposition/ErtragGesamtCHF)", doc[0]));
		// The win date is exported in ISO form, year-MM-dd.
		assertEquals(TaxData.AppSettings.getTaxYear() + "-06-20", x.evaluate(pos + "[PositionArt='Lotteriegewinn']/LotterieKaufDatum", doc[0]));
		String da1 = pos + "[ValorenNummer='3886335']/Rubrikposition/";
		assertEquals("DA-1", x.evaluate(da1 + "Rubriktyp", doc[0]));
		assertEquals("15", x.evaluate("number(" + da1 + "DA1NichtRueckforderbarProzent)", doc[0]));
		// 15 % of the dividend of 200 = 30, which is also the total of non-recoverable foreign
		// tax.
		assertEquals("30", x.evaluate("number(" + da1 + "DA1NichtRueckforderbarBetrag)", doc[0]));
	}

	/**
	 * A depot whose Rubrik B income of 100 already contains a differential taxation result of −40;
	 * its rubric entries must add up to 100, so the −40 is not subtracted a second time.
	 */
	@Test
	void negativeDifferentialTaxResultOfDepotIsNotCountedTwice() throws Exception {
		// Depot mit Ertrag B 100, darin enthalten ein negatives Ergebnis aus Differenzbesteuerung von -40
		DepotPosition depot = new DepotPosition();
		depot.type = SecurityType.WS_DEPOT;
		depot.setDepotNr("D-777");
		depot.setBankName("Bank Muster");
		depot.setTaxValueB(3000);
		depot.setIncomeB(100);
		depot.setDifferentialTaxIncome(-40);
		TaxData.AppContext.securities.add(depot);
		Document[] doc = new Document[1];
		XPath x = write(doc);
		// die Rubrikpositionen des Depots ergeben zusammen den Ertrag B von 100
		String rubriken = "/Wertschriftendaten/Antragsdaten/Antragsposition[KontoNummer='D-777']/Rubrikposition";
		assertEquals("100", x.evaluate("sum(" + rubriken + "/ErtragGesamtCHF)", doc[0]));
	}
}
