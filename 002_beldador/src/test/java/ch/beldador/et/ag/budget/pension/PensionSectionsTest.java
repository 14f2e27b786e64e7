/*
 * Prints the declaration as for a transfer and checks, with all whitespace removed, the sections
 * for wages, pension entries, pillar 3a and other income. Before each test, income, wealth and
 * attachments are switched on and the income lists are cleared. The first pillar 3a payment is set
 * to 0, so each test adds only its own data.
 */
package ch.beldador.et.ag.budget.pension;

import static ch.beldador.et.ag.budget.TaxFormPrinterTest.transferText;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ch.beldador.et.ag.budget.TaxFormPrinter;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.data.records.ShareSettings;
import ch.beldador.et.ag.utils.model.entries.PensionEntry;
import ch.beldador.et.ag.utils.model.income.AllowanceIncome;
import ch.beldador.et.ag.utils.model.income.OtherIncome;
import ch.beldador.et.lib.data.DataManager;
import ch.beldador.et.tax.utils.TestApp;

class PensionSectionsTest {

	@BeforeEach
	void emptyDeclaration() {
		TestApp.settings();
		DataManager.getInstance();
		TaxFormPrinter.PrintOptions.includeIncome = true;
		TaxFormPrinter.PrintOptions.includeWealth = true;
		TaxFormPrinter.PrintOptions.includeAttachments = true;
		TaxData.Accounts.incomes.clear();
		TaxData.Accounts.pensionInsurances.clear();
		TaxData.Accounts.otherIncomes.clear();
		// The pillar 3a payment is an array slot rather than a list, so it is zeroed instead of
		// cleared.
		TaxData.Accounts.pillar3a.einbezahlt[0] = 0;
	}

	/** druckt die Erklärung wie für die Übermittlung und liest den Text des PDF ohne Leerraum zurück */
	private static String printedText() throws IOException {
		return transferText().replaceAll("\\s", "");
	}

	@Test
	void printsWagesPensionsAndOtherIncomesInTheirSections() throws IOException {
		AllowanceIncome wage = new AllowanceIncome();
		wage.companyName = "Muster AG";
		wage.netSalary = 80000;
		// Marks the wage as having employee shares, which brings in the employee share section and
		// its row of shares.
		wage.employeeShare = true;
		ShareSettings share = new ShareSettings();
		share.count = 10;
		share.rate = 100;
		share.price = 40;
		wage.shares.add(share);
		TaxData.Accounts.incomes.add(wage);
		TaxData.Accounts.pillar3a.einbezahlt[0] = 5000;
		PensionEntry rente = new PensionEntry();
		rente.type = 2;
		rente.address1 = "Vorsorge 3a";
		rente.amount = 1200;
		TaxData.Accounts.pensionInsurances.add(rente);
		OtherIncome other = new OtherIncome();
		other.kind1 = "Untermiete";
		other.amount = 3600;
		TaxData.Accounts.otherIncomes.add(other);

		String text = printedText();
		assertTrue(text.contains("MitarbeiterbeteiligungenzumLohnausweis1"), text);
		// Prints the share row with the count, rate and price as set above, followed by the amount
		// shown.
		assertTrue(text.contains("Aktien10100.0040.00600"));
		assertTrue(text.contains("MusterAG"));
		// The 5'000 paid into pillar 3a is printed as paid and also as deductible.
		assertTrue(text.contains("EinbezahltSäule3a5'000AbziehbarSäule3a5'000"));
		assertTrue(text.contains("Vorsorge3a"));
		assertTrue(text.contains("1Untermiete3'600"));
		// The total of 4'800 equals the 1'200 of the pension entry plus the 3'600 of other income.
		assertTrue(text.contains("ÜbrigeEinkünfte3'600Total4'800"));
		assertTrue(text.contains("ErgebnissteuerpflichtigePerson"));
	}

	@Test
	void printsOnlyTheSectionsOfTheEnteredData() throws IOException {
		// Only one type-1 pension entry exists, with no amount or payer.
		PensionEntry bvg = new PensionEntry();
		bvg.type = 1;
		TaxData.Accounts.pensionInsurances.add(bvg);

		String text = printedText();
		// Only the pension fund section is printed; the other pensions, the payer block and the
		// wage certificate sections are left out.
		assertTrue(text.contains("RentenausPensionskasse"));
		assertFalse(text.contains("ÜbrigeRenten"));
		assertFalse(text.contains("Auszahlungsstelle"));
		assertFalse(text.contains("Lohnausweis"));
	}
}
