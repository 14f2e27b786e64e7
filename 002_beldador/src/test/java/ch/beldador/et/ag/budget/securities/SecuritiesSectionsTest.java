/*
 * Builds a securities register for each test: a bank account, a private loan, a foreign share and
 * an undistributed inheritance held at one half. The declaration is printed as for a transfer and
 * the registers and portfolios are checked. Each test switches on the print options it needs, and
 * the inheritance is kept in a field so a test can mark it as distributed.
 */
package ch.beldador.et.ag.budget.securities;

import static ch.beldador.et.ag.budget.TaxFormPrinterTest.transferText;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ch.beldador.et.ag.budget.TaxFormPrinter.PrintOptions;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.model.assets.SecurityItem;
import ch.beldador.et.ag.utils.securities.Inheritance;
import ch.beldador.et.ag.utils.securities.positions.AktiePosition;
import ch.beldador.et.ag.utils.securities.positions.DarlehenPosition;
import ch.beldador.et.ag.utils.securities.positions.FondsPosition;
import ch.beldador.et.lib.types.SecurityTypes.SecurityType;
import ch.beldador.et.tax.utils.TestApp;

/** Der Ausdruck der Wertschriften: Verzeichnisse (PVA) und Vermögensaufstellungen je Herkunft. */
class SecuritiesSectionsTest {

	private Inheritance erbschaft;

	@BeforeEach
	void register() {
		TestApp.settings();
		TaxData.reset();
		// All three options start off, and each test switches on the sections it checks.
		PrintOptions.includeAttachments = false;
		PrintOptions.includeSummary = false;
		PrintOptions.includeForeignIncome = false;
		final FondsPosition konto = new FondsPosition(); // so legt die Maske "Bank- / Postkonto" es an
		konto.type = SecurityType.WS_BANK;
		konto.setBankName("Kantonalbank");
		konto.setKontonummer("CH93 0076 2011 6238 5295 7");
		konto.setSaldoFw(12345);
		konto.setBruttoertragFw(12);
		final DarlehenPosition darlehen = new DarlehenPosition();
		darlehen.type = SecurityType.WS_DARLEHEN;
		darlehen.setDescription("Darlehen Meier");
		darlehen.setTaxValueForeign(20000);
		darlehen.setInterestIncome(80); // Rubrik B bis 100: keine Frage nach dem Nettoabzug
		final AktiePosition aktie = new AktiePosition();
		aktie.labels[0] = "Apple Inc.";
		aktie.label = "908440";
		aktie.setQuantity(10);
		aktie.values[1] = 150;
		// One purchase row of 10 shares at price 100, dated 15.05.2019.
		aktie.rows[0].quantity = 10;
		aktie.rows[0].setPrice(100);
		aktie.rows[0].unit = "15.05.2019";
		aktie.setForeign(true);
		aktie.setFixed(true);
		aktie.setRatio(15);
		aktie.Ordered = true;
		aktie.flags = 1;
		TaxData.AppContext.securities.add(konto);
		TaxData.AppContext.securities.add(darlehen);
		TaxData.AppContext.securities.add(aktie);
		erbschaft = new Inheritance();
		erbschaft.id = 1;
		erbschaft.firstName = "Hans";
		erbschaft.lastName = "Muster";
		// numerator 1 over denominator 2 gives the heirs' share of one half, used for the
		// inheritance amounts asserted below.
		erbschaft.numerator = 1;
		erbschaft.denominator = 2;
		final SecurityItem sparkonto = new SecurityItem();
		sparkonto.setLabel("Sparkonto Erbschaft");
		sparkonto.setAmount(10000);
		// The savings account of 10'000 belongs to the inheritance, not to the register.
		erbschaft.securitiesList().add(sparkonto);
		TaxData.AppContext.inheritances.add(erbschaft);
	}

	@Test
	void printsAccountsWithholdingAndInheritanceShareOfTheRegister() throws Exception {
		PrintOptions.includeAttachments = true;
		final String text = transferText();
		assertTrue(text.contains("Bank- und Postkonten"), text);
		// The account line shows bank, account number and balance in the order they were set.
		assertTrue(text.contains("Kantonalbank CH93 0076 2011 6238 5295 7 12'345"), text);
		assertTrue(text.contains("Darlehen und Guthaben"), text);
		assertTrue(text.contains("Darlehen Meier 20'000"), text);
		assertTrue(text.contains("Apple Inc. 908440 1'000 15.000 150.00"), text); // DA-1: 15 % von 1'000 nicht rückforderbar
		assertTrue(text.contains("Anteil Vermögen, Wertschriften und Guthaben 5'000"), text); // 1/2 der unverteilten Erbschaft
		assertFalse(text.contains("Hypothekarschulden"), text); // ohne Liegenschaften keine Hypotheken
	}

	@Test
	void grantsTheDa1CreditOnDividendsWhenTheForeignTaxExceeds50Francs() throws Exception {
		PrintOptions.includeAttachments = true;
		assertFalse(transferText().contains("Pauschale Steueranrechnung (DA-1)")); // ohne Wertschriftenverzeichnis keine Anrechnung
		PrintOptions.includeForeignIncome = true;
		TaxData.CivilStatus.TaxpayerAddress.geburtsdatum = "12.05.1960"; // Kopf des Wertschriftenverzeichnisses
		final String text = transferText();
		// The credit of 150.00 on dividends is above 50 francs, so it is granted; no interest was
		// entered, so the credit on interest is 0.00.
		assertTrue(text.contains("Anrechnung auf Dividenden 150.00"), text);
		assertTrue(text.contains("Anrechnung auf Zinsen 0.00"), text);
	}

	@Test
	void printsOnePortfolioPerOriginWithTheHeirsShare() throws Exception {
		PrintOptions.includeSummary = true;
		final String text = transferText();
		assertTrue(text.contains("Vermögensaufstellung 1: Eigenes Vermögen"), text);
		assertTrue(text.contains("Vermögensaufstellung 2: Erbschaft Hans Muster"), text);
		// Each print starts from the current data, so both portfolios appear, one per origin.
		assertTrue(text.contains("Anteil Steuerwert 750"), text); // 1/2 von 1'500 der unverteilten Erbschaft
		// A distributed inheritance no longer prints the heirs' share, which the second print
		// checks.
		erbschaft.distributed = true;
		assertFalse(transferText().contains("Anteil Steuerwert"));
	}
}
