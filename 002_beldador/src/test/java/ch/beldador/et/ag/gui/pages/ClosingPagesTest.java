/*
 * Drives the closing pages of the declaration through ProgramWindow: the separate-taxation
 * calculation, the remarks, post-taxation and final-hint pages. Each test starts from the settings
 * and an emptied TaxData. Where a page computes something, the values it reads are first written
 * into ValueStore for person 1, and the results are then read from the page fields or from
 * TaxData. The last test saves the declaration to a string and loads it again, so what the pages
 * stored must survive that round trip.
 */
package ch.beldador.et.ag.gui.pages;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ch.beldador.et.ag.unterjaehrig.WillkommenPage;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.model.person.ChildData;
import ch.beldador.et.aargau.ProgramWindow;
import ch.beldador.et.lib.form.ValueStore;
import ch.beldador.et.tax.utils.TaxFormCodes.FormCode;
import ch.beldador.et.tax.utils.TestApp;

class ClosingPagesTest {

	/** TaxDeclarationPages.PAGE_STEUERBERECHNUNG_ZWEIT, PAGE_BEMERKUNGEN, PAGE_NACHBESTEUERUNG, PAGE_SCHLUSSHINWEIS */
	static final int PAGE_STEUERBERECHNUNG_ZWEIT = 62, PAGE_BEMERKUNGEN = 53, PAGE_NACHBESTEUERUNG = 54,
			PAGE_SCHLUSSHINWEIS = 55;

	/**
	 * Runs before every test, because TaxData keeps the declaration in static fields that would
	 * otherwise carry over from the test before.
	 */
	@BeforeEach
	void newDeclaration() {
		TestApp.settings();
		TaxData.reset();
	}

	/**
	 * Turns on separate taxation and stores taxable income, federal taxable income and wealth for
	 * person 1 before any page is shown; page 1 is opened first and the calculation page 62 after
	 * it, so the page reads these values.
	 */
	private static SteuerberechnungZweitPage calculate(long income, long federalIncome, long wealth) throws Exception {
		TaxData.CivilStatus.steuerteilung.aktiv = true;
		ValueStore.setValue(1, FormCode.pos_600, income);
		ValueStore.setValue(1, FormCode.pos_BundSteuerbaresEinkommen, federalIncome);
		ValueStore.setValue(1, FormCode.pos_800, wealth);
		ProgramWindow.show(1, WillkommenPage.class);
		return ProgramWindow.show(PAGE_STEUERBERECHNUNG_ZWEIT, SteuerberechnungZweitPage.class);
	}

	@Test
	void separateTaxationPageComputesSimpleCantonAndFederalTax() throws Exception {
		// The odd inputs show the cutting the test expects: 80099 becomes a taxable income of
		// 80000 and 150999 a taxable wealth of 150000, and the simple total is 5193.50 + 175.00 =
		// 5368.50.
		SteuerberechnungZweitPage single = calculate(80099, 80000, 150999);
		assertEquals(80000, single.taxableIncome.getValue());
		assertEquals(5193.50, single.simpleIncomeTax.getValue());
		assertEquals(150000, single.taxableWealth.getValue());
		assertEquals(175.00, single.wealthTax.getValue());
		assertEquals(5368.50, single.totalSimpleTax.getValue());
		assertEquals(6012.70, single.cantonTax.getValue());
		assertEquals(1554.00, single.federalTax.getValue());
		// The canton tax is also expected in slot 7 of the current canton values.
		assertEquals(6012.70, TaxData.Canton.current.values[7]);
	}

	@Test
	void marriedCoupleAndSingleParentPayTheMarriedTariff() throws Exception {
		// Civil status 2 selects tariff B, and with the same 80000 of income the simple tax drops
		// from the single person's 5193.50 to 3364.00.
		TaxData.CivilStatus.Spouse.zivilstand = 2;
		SteuerberechnungZweitPage married = calculate(80000, 80000, 0);
		assertEquals("B", TaxData.Canton.current.incomeTariff);
		assertEquals(3364.00, married.simpleIncomeTax.getValue());
		assertEquals(1071.00, married.federalTax.getValue());

		TaxData.CivilStatus.Spouse.zivilstand = 1;
		// Civil status 1 with one child entered is expected to get the same married tariff.
		TaxData.CivilStatus.children.add(new ChildData());
		SteuerberechnungZweitPage parent = calculate(80000, 80000, 0);
		assertEquals(3364.00, parent.simpleIncomeTax.getValue());
		// With one child entered, the federal tax is expected to be 251 below the couple's 1071.
		assertEquals(1071.00 - 251, parent.federalTax.getValue());
	}

	@Test
	void remarksAndPostTaxationAreKeptInTheDeclaration() throws Exception {
		BemerkungenPage remarks = ProgramWindow.show(PAGE_BEMERKUNGEN, BemerkungenPage.class);
		// The two trailing empty lines do not become remarks: after loading, the list holds only
		// the two text lines.
		remarks.textArea.setText("Lohnausweis folgt.\nBitte Rückfragen per E-Mail.\n\n");
		assertTrue(remarks.abrechnen());
		NachbesteuerungPage postTaxation = ProgramWindow.show(PAGE_NACHBESTEUERUNG, NachbesteuerungPage.class);
		// Post-taxation starts answered with no; after clicking yes the final hint must mention
		// it.
		assertTrue(postTaxation.neinButton.isSelected());
		postTaxation.jaButton.doClick();
		assertTrue(postTaxation.abrechnen());
		SchlusshinweisPage hint = ProgramWindow.show(PAGE_SCHLUSSHINWEIS, SchlusshinweisPage.class);
		assertTrue(hint.textPane.getText().contains("Nachbesteuerung"));

		StringWriter file = new StringWriter();
		TaxData.save(file);
		// Resetting clears the option before loading, so the assertions after it prove that it
		// comes back from the saved text.
		TaxData.reset();
		assertFalse(TaxData.Supplements.options.nachbesteuerung);
		TaxData.load(new StringReader(file.toString()));
		assertEquals(List.of("Lohnausweis folgt.", "Bitte Rückfragen per E-Mail."),
				TaxData.CivilStatus.remarks.stream().map(line -> line.text).toList());
		assertTrue(TaxData.Supplements.options.nachbesteuerung);
		remarks = ProgramWindow.show(PAGE_BEMERKUNGEN, BemerkungenPage.class);
		// Reopening the page rebuilds its text from the remark lines, joined by a newline and
		// without the trailing blank lines.
		assertEquals("Lohnausweis folgt.\nBitte Rückfragen per E-Mail.", remarks.textArea.getText());
	}
}
