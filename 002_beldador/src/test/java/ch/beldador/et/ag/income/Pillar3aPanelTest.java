/*
 * Checks the pillar 3a panel: answering yes shows the entry panel, paid amounts are stored per
 * partner, and TaxData.Accounts.getAkzeptiert caps each payment, which abrechnen writes with the
 * BVG purchase into the deduction positions. The cap follows earned income and booked ordinary BVG
 * contributions, as the last test traces. Answers survive a save and load through a string, and
 * yes without any amount is refused.
 */
package ch.beldador.et.ag.income;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.io.StringReader;
import java.io.StringWriter;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ch.beldador.compos.DialogAnswer;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.model.data.IncomeData;
import ch.beldador.et.ag.utils.model.income.AllowanceIncome;
import ch.beldador.et.aargau.ProgramWindow;
import ch.beldador.et.lib.form.ValueStore;
import ch.beldador.et.tax.utils.TaxFormCodes.FormCode;
import ch.beldador.et.lib.panels.ActionSets;

class Pillar3aPanelTest {

	@BeforeEach
	void newDeclaration() throws Exception {
		ProgramWindow.show(1, Object.class);
		TaxData.reset();
	}

	/**
	 * The person is given through sex, 0 or 1; total is the profit the cap works from.
	 */
	static IncomeData business(int person, long profit, long bvgOrdinary, long bvgPurchase) {
		IncomeData business = new IncomeData();
		business.sex = (byte) person;
		business.total = profit;
		business.setBvgOrdinary(bvgOrdinary);
		business.setBvgPurchase(bvgPurchase);
		return business;
	}

	@Test
	void paymentsPerPartnerAreKeptAndCappedAtTheMaximum() throws Exception {
		TaxData.CivilStatus.civilStatus = 1;
		// Person 0 earns an 80000 wage, person 1 a 30000 profit with a 4000 BVG purchase and no
		// ordinary contributions.
		AllowanceIncome wage = new AllowanceIncome();
		wage.netSalary = 80000;
		TaxData.Accounts.incomes.add(wage);
		TaxData.Accounts.selfEmployed.add(business(1, 30000, 0, 4000));
		Pillar3aPanel page = ProgramWindow.show(25, Pillar3aPanel.class);
		assertFalse(page.erfasserPanel.isVisible());

		SwingUtilities.invokeAndWait(() -> {
			page.yesButton.doClick();
			page.einbezahlt.setValue(8000);
			page.spouseEinbezahlt.setValue(7000);
			page.spouseZusaetzlich.setValue(2500);
			assertTrue(page.abrechnen());
		});
		assertTrue(page.erfasserPanel.isVisible());
		assertTrue(TaxData.Accounts.pillar3a.hasPaid);
		assertEquals(8000, TaxData.Accounts.pillar3a.einbezahlt[0]);
		assertEquals(2500, TaxData.Accounts.pillar3a.zusaetzlich[1]);
		// The 4000 BVG purchase booked in person 1's business counts as already declared.
		assertEquals(4000, TaxData.Accounts.getBereitsDeklariert(1));
		// mit Pensionskasse der kleine Höchstbetrag, ohne 20% des Erwerbseinkommens
		assertEquals(6826, TaxData.Accounts.getAkzeptiert(0));
		// Person 1 paid 7000, but 20% of the 30000 profit is 6000, so 6000 is accepted.
		assertEquals(6000, TaxData.Accounts.getAkzeptiert(1));
		// Abzüge: Säule 3a je Person der akzeptierte Betrag, Einkauf BVG die Einzahlung
		assertEquals(6826, ValueStore.getValue(1, FormCode.pos_371));
		assertEquals(6000, ValueStore.getValue(1, FormCode.pos_372));
		assertEquals(2500, ValueStore.getValue(1, FormCode.pos_382));
		// The total is 6826 + 6000 + 2500 = 15326.
		assertEquals(15326, ValueStore.getValue(1, FormCode.pos_300));

		StringWriter file = new StringWriter();
		TaxData.save(file);
		TaxData.load(new StringReader(file.toString()));
		// Switching to page 1 and back to 25 builds the panel again from the reloaded data.
		ProgramWindow.show(1, Object.class);
		Pillar3aPanel again = ProgramWindow.show(25, Pillar3aPanel.class);
		assertTrue(again.yesButton.isSelected());
		assertEquals(7000, (long) again.spouseEinbezahlt.getValue());
	}

	@Test
	void answerYesWithoutAnyAmountIsMarked() throws Exception {
		Pillar3aPanel page = ProgramWindow.show(25, Pillar3aPanel.class);
		// The OK action holds only for this test; finally resets it to DEFAULT for later tests.
		ActionSets.setAction(ActionSets.ActionId.OK);
		try {
			SwingUtilities.invokeAndWait(page.yesButton::doClick);
			// DialogAnswer.rejecting returns the message abrechnen shows when it refuses.
			assertEquals("Bitte gelb markierte Felder ergänzen.", DialogAnswer.rejecting(page::abrechnen));
			assertEquals(Color.YELLOW, page.einbezahlt.getBackground());
			page.zusaetzlich.setValue(1000);
			assertTrue(page.abrechnen());
		} finally {
			ActionSets.setAction(ActionSets.ActionId.DEFAULT);
		}
	}

	@Test
	void maximumFollowsPensionFundAndEarnedIncome() {
		// A payment of 40000 is above every cap below, so each result is the cap itself.
		TaxData.Accounts.pillar3a.einbezahlt[0] = 40000;
		TaxData.Accounts.selfEmployed.add(business(0, 100000, 0, 0));
		assertEquals(20000, TaxData.Accounts.getAkzeptiert(0));
		TaxData.Accounts.selfEmployed.get(0).capitalGain = 150000;
		// Profit plus capital gain is 250000; 20% of it is 50000, above 34128, so 34128 applies.
		assertEquals(34128, TaxData.Accounts.getAkzeptiert(0));
		TaxData.Accounts.selfEmployed.get(0).total = -200000;
		// A negative total leaves no earned income, so nothing is accepted.
		assertEquals(0, TaxData.Accounts.getAkzeptiert(0));
		// verbuchte ordentliche BVG-Beiträge: in der Pensionskasse versichert
		TaxData.Accounts.selfEmployed.get(0).setBvgOrdinary(3000);
		assertEquals(6826, TaxData.Accounts.getAkzeptiert(0));
	}
}
