/*
 * Prints the declaration as for a transfer and checks, with all whitespace removed, the sections
 * for life insurance, gifts, asset management costs and disability costs. Before each test,
 * attachments are switched on and the four lists are cleared, so only the records added by the
 * test are printed.
 */
package ch.beldador.et.ag.budget.deductions;

import static ch.beldador.et.ag.budget.TaxFormPrinterTest.transferText;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ch.beldador.et.ag.budget.TaxFormPrinter;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.data.records.DeductionEntry;
import ch.beldador.et.ag.utils.data.records.DisabilityEntry;
import ch.beldador.et.ag.utils.model.assets.LifeInsurance;
import ch.beldador.et.ag.utils.securities.GiftRecord;
import ch.beldador.et.lib.data.DataManager;
import ch.beldador.et.tax.utils.TestApp;

class DeductionSectionsTest {

	@BeforeEach
	void emptyDeclaration() {
		TestApp.settings();
		DataManager.getInstance();
		TaxFormPrinter.PrintOptions.includeAttachments = true;
		TaxData.AppContext.lifeInsurances.clear();
		TaxData.AppContext.assetManagement.clear();
		TaxData.AppContext.gifts.clear();
		TaxData.Abzuege.behinderung.clear();
	}

	/** druckt die Erklärung wie für die Übermittlung und liest den Text des PDF ohne Leerraum zurück */
	private static String printedText() throws IOException {
		// \s also matches line breaks, so text wrapped over several lines still matches the
		// expected strings, which are written without spaces.
		return transferText().replaceAll("\\s", "");
	}

	@Test
	void printsInsurancesGiftsAndCostsInTheirSections() throws IOException {
		LifeInsurance police = new LifeInsurance();
		police.company = "Leben AG";
		police.amount = 25000;
		TaxData.AppContext.lifeInsurances.add(police);
		GiftRecord gift = new GiftRecord();
		gift.name = "Muster";
		gift.movableAssets = 10000;
		TaxData.AppContext.gifts.add(gift);
		DeductionEntry kosten = new DeductionEntry();
		kosten.description = "Depotgebühr";
		kosten.amount = 300;
		TaxData.AppContext.assetManagement.add(kosten);

		String text = printedText();
		// The failure message shows the whole text; the later asserts in this class pass no
		// message.
		assertTrue(text.contains("1LebensversicherungLebenAG25'000"), text);
		assertTrue(text.contains("SchenkungvonMuster10'000"));
		assertTrue(text.contains("Depotgebühr300Total300"));
		// Besides its own section, the policy appears again in the wealth summary as a surrender
		// value of 25'000.
		assertTrue(text.contains("RückkaufswerteLebens-undRentenversicherungen25'000"));
	}

	@Test
	void printsDisabilityCostsAsFlatRateOrEffectiveByTheMethod() throws IOException {
		DisabilityEntry pauschal = new DisabilityEntry();
		pauschal.artMode = 1;
		pauschal.grade = 2;
		// recalculate derives the amount from mode and grade; the print is expected to show a flat
		// deduction of 5'000.
		pauschal.recalculate();
		TaxData.Abzuege.behinderung.add(pauschal);
		DisabilityEntry effektiv = new DisabilityEntry();
		effektiv.artMode = 2;
		effektiv.entries.add(new DisabilityEntry.Entry());
		effektiv.entries.get(0).description = "Treppenlift";
		effektiv.entries.get(0).amount = 1800;
		// recalculate is not called for this entry, so its amount is set to the total of its
		// single entry, 1'800.
		effektiv.amount = 1800;
		TaxData.Abzuege.behinderung.add(effektiv);

		String text = printedText();
		assertTrue(text.contains("Hilflosenentschädigungmittel"), text);
		assertTrue(text.contains("Pauschalabzug5'000"));
		assertTrue(text.contains("Treppenlift1'800Total1'800"));
		// The life insurance list was cleared before the test, so no insurance line appears.
		assertFalse(text.contains("Lebens-undRentenversicherungen"));
	}
}
