/*
 * Registers every page of the declaration wizard on a started main window. It checks that each
 * page loads its panel class and that page visibility follows the entered data. Visibility is read
 * straight from the panel registry, so changes to the shared tax data show up in the next check
 * without a refresh call. Before each test the window is started, the pages are registered and the
 * data reset, so the conditions start from an empty declaration.
 */
package ch.beldador.et.tax.utils;

import static ch.beldador.et.tax.utils.TaxDeclarationPages.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.data.records.TravelCostRecord;
import ch.beldador.et.ag.utils.model.data.IncomeData;
import ch.beldador.et.ag.utils.model.income.AllowanceIncome;
import ch.beldador.et.ag.utils.model.person.ChildData;
import ch.beldador.et.ag.utils.securities.DebtModel;
import ch.beldador.et.lib.dialogs.AbstractFraMain;
import ch.beldador.et.aargau.ProgramWindow;
import ch.beldador.et.aargau.MainFrame;
import ch.beldador.et.lib.panels.PanelRegistry;
import ch.beldador.et.lib.wizard.WizardPageDefinition;

class TaxDeclarationPagesTest {

	MainFrame frame;

	@BeforeEach
	void allPages() throws Exception {
		frame = ProgramWindow.start();
		new TaxDeclarationPages().register();
		TaxData.reset();
	}

	/**
	 * Reads the visibility at the time of the call, so each assert reflects the data as changed
	 * just before it.
	 */
	static boolean visible(short pageId) {
		return PanelRegistry.panels.get(PanelRegistry.indexOf(pageId)).isVisible();
	}

	@Test
	void everyPageOfTheDeclarationOpens() throws Exception {
		TaxData.CivilStatus.TaxpayerAddress.gemeindeNummer = 4001; // Aarau, wie auf der Seite Personalien gewählt
		TaxData.uploads.current().setDelivery((byte) 0); // Belege in Papierform
		// Each page is loaded on the event thread, and its title is the failure message, naming
		// the page whose panel class did not match.
		for (WizardPageDefinition page : PanelRegistry.panels) {
			SwingUtilities.invokeAndWait(() -> frame.loadPanelById(page.pageId));
			assertEquals(page.getPanelClass(), AbstractFraMain.currentPanel.getClass(), page.getTitle());
		}
	}

	@Test
	void pagesFollowTheDataEntered() {
		assertFalse(visible(PAGE_UEBRIGES_GESCHAEFTSVERMOEGEN));
		AllowanceIncome wage = new AllowanceIncome();
		TaxData.Accounts.incomes.add(wage);
		// A wage alone shows the professional expenses page, and a trip record on it does not
		// bring up the other business assets page. Only a self-employment entry does that.
		assertTrue(visible(PAGE_BERUFSAUSLAGEN));
		assertFalse(visible(PAGE_UEBRIGES_GESCHAEFTSVERMOEGEN));
		wage.trips.add(new TravelCostRecord());
		assertFalse(visible(PAGE_UEBRIGES_GESCHAEFTSVERMOEGEN));
		TaxData.Accounts.selfEmployed.add(new IncomeData()); // selbständige Erwerbstätigkeit (Seite 21)
		assertTrue(visible(PAGE_UEBRIGES_GESCHAEFTSVERMOEGEN));

		// The securities flag alone switches the securities list page on and off, and the lottery
		// page stays hidden either way.
		TaxData.AppContext.securities.ja = false;
		assertFalse(visible(PAGE_WERTSCHRIFTENVERZEICHNIS));
		TaxData.AppContext.securities.ja = true;
		assertTrue(visible(PAGE_WERTSCHRIFTENVERZEICHNIS));
		assertFalse(visible(PAGE_LOTTERIE));

		assertTrue(visible(PAGE_EX_EHEPARTNER));
		// The former-spouse page is visible by default and disappears once unterhalt.art is 1.
		TaxData.CivilStatus.unterhalt.art = 1;
		assertFalse(visible(PAGE_EX_EHEPARTNER));

		assertFalse(visible(PAGE_KINDERBETREUUNG));
		ChildData child = new ChildData();
		TaxData.CivilStatus.children.add(child);
		assertFalse(visible(PAGE_KINDERBETREUUNG));
		// A child alone does not show the childcare page; it appears only once third-party care is
		// marked.
		child.drittbetreuung = true;
		assertTrue(visible(PAGE_KINDERBETREUUNG));

		assertFalse(visible(PAGE_SCHULDZINSEN));
		DebtModel debt = new DebtModel();
		// A single debt with interest of 50001 is enough to make the debt interest page appear.
		debt.interest = 50001;
		TaxData.AppContext.debts.add(debt);
		assertTrue(visible(PAGE_SCHULDZINSEN));
	}
}
