/*
 * Checks the XML that VeranaXmlWriter produces for a prepared declaration by writing it to memory,
 * parsing it into a DOM and reading single values with XPath. declaration() fills the static
 * TaxData before each test with a securities holding, an address number, one child, one wage, one
 * property and one donation. A test may change that state further and must then call write()
 * before it queries anything through value(). All paths start below the AdressNr element of the
 * root, and each expected text is the exact string the XPath evaluation returns.
 */
package ch.beldador.et.ag.verana.xml;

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
import ch.beldador.et.ag.utils.data.records.DeductionEntry;
import ch.beldador.et.ag.utils.data.records.property.PropertyList;
import ch.beldador.et.ag.utils.data.records.property.PropertyRecord;
import ch.beldador.et.ag.utils.model.income.AllowanceIncome;
import ch.beldador.et.ag.utils.model.person.ChildData;

class VeranaXmlWriterTest {

	/**
	 * Parsed output of the last write(); it is null until a test calls write(), so value() works
	 * only after that call.
	 */
	Document doc;
	/**
	 * Reused for every query; a string evaluation of a path that matches nothing yields an empty
	 * string, so a missing element shows up as an assertion mismatch, not as an exception.
	 */
	XPath x = XPathFactory.newInstance().newXPath();

	@BeforeEach
	void declaration() {
		// 100 Aktien zu 50.00, Dividende 2.00 je Aktie; das Verzeichnis schreibt seine Formularpositionen
		SecuritiesRegisterPrintTest.shareholder();
		// Must follow shareholder(), since it writes out the holding that call creates; the 711
		// and 241 values asserted later come from this step.
		TaxData.AppContext.securities.writeAllPositions();
		TaxData.CivilStatus.TaxpayerAddress.adressNummer = "1234.5678.90";
		ChildData child = new ChildData();
		child.name = "Muster";
		child.firstName = "Lea";
		child.birthDate = "03.04.2015";
		TaxData.CivilStatus.children.ja = true;
		TaxData.CivilStatus.children.add(child);
		AllowanceIncome wage = new AllowanceIncome();
		wage.typeCode = 1;
		wage.companyName = "Muster AG";
		wage.netSalary = 85000;
		wage.percent = 100;
		TaxData.Accounts.incomes.add(wage);
		// No canton is set on this record, yet AG is expected for it below; the street becomes
		// Bezeichnung and the tax value Steuerwert.
		PropertyRecord house = new PropertyRecord();
		house.street = "Rosenweg 3";
		house.postalCode = "5000";
		house.city = "Aarau";
		house.taxValue = 450000;
		((PropertyList) TaxData.AppContext.properties).add(house);
		DeductionEntry gift = new DeductionEntry();
		gift.description = "Rotes Kreuz";
		gift.amount = 300;
		TaxData.Abzuege.zuwendungen.add(gift);
	}

	/** schreibt die Erklärung, wie es die Verana-Schaltfläche tut, und liest sie als XML zurück */
	void write() throws Exception {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		// The 417 passed here is expected back as Transfercode; the default DocumentBuilderFactory
		// is not namespace-aware, so the unprefixed paths below match element names directly.
		new VeranaXmlWriter().write(os, 1L, 417, 1);
		doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(os.toByteArray()));
	}

	String value(String path) throws Exception {
		return x.evaluate(path, doc);
	}

	@Test
	void declarationWithPersonsIncomeSecuritiesPropertyAndDeductions() throws Exception {
		write();
		String nr = "/EasyTax/AdressNr/";
		assertEquals("1234.5678.90", value(nr + "Nr"));
		assertEquals("417", value(nr + "Transfer/Transfercode"));
		assertEquals("J", value(nr + "Transfer/BelegeElektronisch"));
		assertEquals("" + TaxData.AppSettings.getTaxYear(), value(nr + "Start/Steuerjahr"));
		// Kind: Kinderabzug und Ermässigung ganz (EasyTax gibt den Abzug beiden Eltern)
		assertEquals("Lea", value(nr + "Kind/Vorname"));
		assertEquals("1", value(nr + "Kind/AbzugKanton"));
		assertEquals("J", value(nr + "Kind/ErmaessigungBund"));
		assertEquals("1", value(nr + "Start/ErmaessigungKinderBund"));
		// Haupterwerb der steuerpflichtigen Person
		assertEquals("Muster AG", value("normalize-space(" + nr + "Pos[EDV='011']/Firma)"));
		assertEquals("85000", value(nr + "Pos[EDV='011']/Wert"));
		assertEquals("H", value(nr + "Pos[EDV='011']/ErwerbsArt"));
		// Wertschriften: Steuerwert 5'000, Ertrag 200
		assertEquals("5000", value(nr + "Pos[EDV='711']/Wert"));
		assertEquals("200", value(nr + "Pos[EDV='241']/Wert"));
		// Liegenschaft
		assertEquals("Rosenweg 3", value(nr + "Liegenschaft/Bezeichnung"));
		assertEquals("AG", value(nr + "Liegenschaft/Kanton"));
		assertEquals("450000", value(nr + "Liegenschaft/Steuerwert"));
		// freiwillige Zuwendungen: Total und Einzelposten
		assertEquals("300", value(nr + "Pos[EDV='393']/Wert"));
		assertEquals("Rotes Kreuz", value(nr + "Pos[EDV='393']/Details/Zusatz"));
	}

	@Test
	void refundToAThirdPartyAndChildOfUnmarriedParents() throws Exception {
		// Konto einer anderen Person: die Seite hält den Namen des Inhabers in "street", seine Strasse in "postalCodeCity"
		TaxData.AppContext.payoutInfo.iban = "CH93 0076 2011 6238 5295 7";
		TaxData.AppContext.payoutInfo.holderType = 11;
		TaxData.AppContext.payoutInfo.street = "Hans Meier";
		TaxData.AppContext.payoutInfo.postalCodeCity = "Bahnhofstrasse 1";
		TaxData.AppContext.payoutInfo.postalCode = "5400";
		TaxData.AppContext.payoutInfo.city = "Baden";
		// gemeinsames Kind, der Vater (der Erfasser) hat das höhere Einkommen; die Mutter erhält Unterhalt
		ChildData child = TaxData.CivilStatus.children.get(0);
		child.cohabitationChild = true;
		child.higherIncomeParent = 0;
		child.receivesMaintenance = true;
		child.maintenanceAmount = 6000;
		child.payerName = "Meier";
		write();
		String nr = "/EasyTax/AdressNr/";
		assertEquals("J", value(nr + "ZAV/InhaberDritte"));
		assertEquals("N", value(nr + "ZAV/InhaberPflichtiger"));
		assertEquals("Hans Meier", value(nr + "ZAV/DrittinhaberName"));
		assertEquals("Bahnhofstrasse 1", value(nr + "ZAV/DrittinhaberStrasse"));
		assertEquals("J", value(nr + "Kind/GemeinsamKonkubinat"));
		// No custody field is set above, yet G is expected.
		assertEquals("G", value(nr + "Kind/Sorgerecht"));
		assertEquals("J", value(nr + "Kind/HoeheresEinkommen"));
		assertEquals("6000", value(nr + "Kind/ErhalteUnterhalt/Wert"));
		assertEquals("Meier", value(nr + "Kind/ErhalteUnterhalt/Name"));
	}

}
