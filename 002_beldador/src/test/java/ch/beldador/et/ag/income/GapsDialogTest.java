/*
 * Tests how gaps are found per person and asked for on the gaps page; gaps are the months of the
 * tax year not covered by any income or allowance entry. Entries go into TaxData.Accounts, and the
 * page or Accounts.load() derives each person's covered months and gaps from them. The reasons
 * entered for the gaps are stored with the gaps and saved with the declaration.
 */
package ch.beldador.et.ag.income;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ch.beldador.compos.DialogAnswer;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.data.model.Gaps;
import ch.beldador.et.ag.utils.model.income.AllowanceIncome;
import ch.beldador.et.aargau.ProgramWindow;
import ch.beldador.et.lib.panels.ActionSets;

class GapsDialogTest {

	@BeforeEach
	void newDeclaration() throws Exception {
		ProgramWindow.show(1, Object.class);
		TaxData.reset();
	}

	/**
	 * Builds an entry with only person and dates set; gender holds the person index, with 0 read
	 * back as persons[0] and 1 as persons[1].
	 */
	static AllowanceIncome entry(int person, String from, String to) {
		AllowanceIncome entry = new AllowanceIncome();
		entry.gender = (byte) person;
		entry.from = from;
		entry.to = to;
		return entry;
	}

	@Test
	void monthsWithoutIncomeAreAskedForAndKept() throws Exception {
		TaxData.CivilStatus.civilStatus = 1;
		TaxData.Accounts.incomes.add(entry(0, "01.03.2019", "31.10.2019"));
		TaxData.Accounts.taggeldEintraege.add(entry(1, "01.01.2019", "30.06.2019"));
		GapsDialog page = ProgramWindow.show(24, GapsDialog.class);

		// The taxpayer works from March to October, leaving January–February and November–December
		// open; the spouse's allowance ends in June, leaving July–December open. That gives three
		// fields in this order.
		assertEquals(List.of("Lücken.Erfasser.0", "Lücken.Erfasser.1", "Lücken.Ehepartner.2"),
				page.gapFields.stream().map(f -> f.getName()).toList());
		// With the OK action set, the page checks its fields; finally restores the default action
		// for the tests after this one.
		ActionSets.setAction(ActionSets.ActionId.OK);
		try {
			assertEquals("Bitte gelb markierte Felder ergänzen.", DialogAnswer.rejecting(page::abrechnen));
			assertEquals(Color.YELLOW, page.gapFields.get(2).getBackground());
			page.gapFields.get(0).setText("Ausbildung");
			page.gapFields.get(1).setText("Reise");
			page.gapFields.get(2).setText("Mutterschaft");
			assertTrue(page.abrechnen());
		} finally {
			ActionSets.setAction(ActionSets.ActionId.DEFAULT);
		}
		Gaps spouse = TaxData.Accounts.persons[1];
		// Months are counted from 0, so July to December is stored as 6 to 11.
		assertEquals(6, spouse.gap(0).fromMonth);
		assertEquals(11, spouse.gap(0).toMonth);
		assertEquals("Mutterschaft", spouse.gap(0).reason);

		StringWriter file = new StringWriter();
		TaxData.save(file);
		// After saving and loading, pages 1 and 24 are shown again, so the field is filled from
		// the loaded data.
		TaxData.load(new StringReader(file.toString()));
		ProgramWindow.show(1, Object.class);
		page = ProgramWindow.show(24, GapsDialog.class);
		assertEquals("Reise", page.gapFields.get(1).getText());
		assertEquals("Reise", TaxData.Accounts.persons[0].gap(1).reason);
	}

	@Test
	void monthsAreCountedWithinTheTaxYear() {
		// Only 2019 counts: the first entry covers January and February and the open-ended one
		// covers April to December, 11 months in all, leaving March, month 2. The spouse's 2020
		// entry gives 0 months.
		TaxData.Accounts.incomes.add(entry(0, "01.07.2018", "15.02.2019"));
		TaxData.Accounts.incomes.add(entry(0, "20.04.2019", ""));
		TaxData.Accounts.incomes.add(entry(1, "01.01.2020", "31.12.2020"));
		TaxData.Accounts.load();
		Gaps person = TaxData.Accounts.persons[0];
		assertEquals(11, person.getMonat());
		assertEquals(1, person.gaps.size());
		assertEquals(2, person.gap(0).fromMonth);
		assertEquals(2, person.gap(0).toMonth);
		assertEquals(0, TaxData.Accounts.persons[1].getMonat());
		assertFalse(TaxData.Accounts.persons[1].monthFlags().contains(true));

		// Moving the start to May widens the gap to March–April, ending at month 3, and the reload
		// clears the reason entered for the old gap.
		person.gap(0).reason = "Weiterbildung";
		TaxData.Accounts.incomes.get(1).from = "01.05.2019";
		TaxData.Accounts.load();
		assertEquals("", person.gap(0).reason);
		assertEquals(3, person.gap(0).toMonth);
	}
}
