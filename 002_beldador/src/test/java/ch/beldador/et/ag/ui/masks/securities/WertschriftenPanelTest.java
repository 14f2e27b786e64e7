/*
 * Checks the Wertschriften page's yes/no answer and its follow-up options. Clicks go through named
 * buttons on the event thread, and leave() commits the page as a forward move. The tests then
 * inspect the shared SecuritiesList in TaxData and reopen the page to see the answers restored.
 * Setup resets the declaration and registers the register page 36, adding its definition only when
 * it is missing.
 */
package ch.beldador.et.ag.ui.masks.securities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.file.Path;
import java.util.Collections;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ch.beldador.compos.DialogAnswer;
import ch.beldador.et.ag.aktieoption.SecuritiesTablePanel;
import ch.beldador.et.ag.unterjaehrig.WillkommenPage;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.securities.SecuritiesList;
import ch.beldador.et.ag.utils.securities.positions.AktiePosition;
import ch.beldador.et.lib.dialogs.AbstractFraMain;
import ch.beldador.et.aargau.ProgramWindow;
import ch.beldador.et.lib.panels.ActionSets;
import ch.beldador.et.lib.panels.PanelRegistry;
import ch.beldador.et.lib.types.Location;
import ch.beldador.et.lib.wizard.WizardPageDefinition;
import ch.beldador.et.tax.utils.FileValidator;

class WertschriftenPanelTest {

	/** Seiten "Wertschriften" und "Wertschriftenverzeichnis" (TaxDeclarationPages) */
	static final int PAGE = 35;
	static final int LIST_PAGE = 36;

	@BeforeEach
	void newDeclaration() throws Exception {
		ProgramWindow.start();
		TaxData.reset();
		// The registry outlives each test, so the definition is added only when absent, which
		// keeps it from being added twice.
		if (PanelRegistry.indexOf((short) LIST_PAGE) < 0) {
			PanelRegistry.panels.add(new WizardPageDefinition((short) LIST_PAGE, (byte) 0, (byte) 0, (byte) 0, 0,
					SecuritiesTablePanel.class, "", new String[0], new String[0], Collections.emptySet()));
		}
	}

	static WertschriftenPanel show() throws Exception {
		// Passing through page 1 first means the securities page is always entered from another
		// page instead of being shown already.
		ProgramWindow.show(1, WillkommenPage.class);
		return ProgramWindow.show(PAGE, WertschriftenPanel.class);
	}

	static boolean leave() {
		// commitPanel is judged under the forward action and returns false when the answers are
		// incomplete. The finally block restores DEFAULT even when the commit throws, so later
		// tests start from the default action.
		ActionSets.setAction(ActionSets.ActionId.FWD);
		try {
			return AbstractFraMain.commitPanel();
		} finally {
			ActionSets.setAction(ActionSets.ActionId.DEFAULT);
		}
	}

	/**
	 * Depth-first search by component name. A match is cast to AbstractButton, so a non-button
	 * with that name throws ClassCastException; null means no match.
	 */
	static AbstractButton named(Container root, String name) {
		for (Component c : root.getComponents()) {
			if (name.equals(c.getName())) {
				return (AbstractButton) c;
			}
			if (c instanceof Container) {
				AbstractButton found = named((Container) c, name);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static void click(WertschriftenPanel page, String name) throws Exception {
		// Every name carries the Wertschriften1. prefix. The method reference evaluates named() at
		// once, so an unknown name fails with NullPointerException before anything is queued.
		// invokeAndWait makes the click's effects visible to the next assertion.
		SwingUtilities.invokeAndWait(named(page, "Wertschriften1." + name)::doClick);
	}

	@Test
	void answeringYesOpensTheSecuritiesSectionsAndIsKept() throws Exception {
		WertschriftenPanel page = show();
		AbstractButton depotBank = named(page, "Wertschriften1.DepotBank");
		// The depot and bank options sit in a container that stays hidden until Ja is chosen.
		assertFalse(depotBank.getParent().isVisible());

		click(page, "Wahl.Ja");
		assertTrue(depotBank.getParent().isVisible());
		assertFalse(named(page, "Wertschriften1.KeineWertschiften").isVisible());
		click(page, "DepotBank");
		click(page, "Nutzniessung");
		click(page, "Beteiligungsrechte");
		assertTrue(leave());

		SecuritiesList list = TaxData.AppContext.securities;
		assertTrue(list.getDepotSelected());
		assertFalse(list.getBankSelected());
		assertTrue(list.ja);
		// Committing a yes answer is expected to set all three list flags. The flat tax credit
		// stays unclaimed because its option was never clicked.
		assertTrue(list.flagRecalc && list.skipZero && list.flagSorted);
		assertFalse(list.isFlatTaxCreditClaimed());

		page = show();
		assertTrue(named(page, "Wertschriften1.Wahl.Ja").isSelected());
		// Lotto.Nein was never clicked, so it is expected as the restored default.
		assertTrue(named(page, "Wertschriften1.Lotto.Nein").isSelected());
		assertTrue(named(page, "Wertschriften1.DepotBank").isSelected());
	}

	@Test
	void switchingToNoDeletesThePositionsOnlyWhenConfirmed() throws Exception {
		// A stored position makes the switch to Nein ask before deleting anything.
		TaxData.AppContext.securities.setDepotSelected(true);
		TaxData.AppContext.securities.add(new AktiePosition());
		WertschriftenPanel page = show();

		// Declining the question must leave Ja selected and the position in place.
		DialogAnswer answer = DialogAnswer.clicking("Nein");
		click(page, "Wahl.Nein");
		assertEquals("Beim Wechsel werden alle Wertschriften gelöscht!\nWollen Sie wechseln?", answer.message());
		assertTrue(named(page, "Wertschriften1.Wahl.Ja").isSelected());
		assertEquals(1, TaxData.AppContext.securities.size());

		// The returned answer is not read; it only makes the next question be answered with Ja.
		DialogAnswer.clicking("Ja");
		click(page, "Wahl.Nein");
		assertTrue(TaxData.AppContext.securities.isEmpty());
		assertFalse(TaxData.AppContext.securities.ja);
		assertTrue(named(page, "Wertschriften1.KeineWertschiften").isVisible());
	}

	@Test
	void withoutSecuritiesTheConfirmationIsNeeded() throws Exception {
		WertschriftenPanel page = show();
		// With neither answer given, leaving fails and the registry marks the page incomplete at
		// its index.
		assertFalse(leave());
		assertTrue(PanelRegistry.incomplete.get(PanelRegistry.indexOf((short) PAGE)));

		// Confirming that there are no securities is enough to leave the page.
		click(page, "KeineWertschiften");
		assertTrue(leave());
		assertTrue(TaxData.AppContext.noSecurities);
	}

	@Test
	void answersAndPositionsAreKeptInTheSavedDeclaration(@TempDir Path dir) throws Exception {
		WertschriftenPanel page = show();
		click(page, "Wahl.Ja");
		click(page, "DepotBank");
		click(page, "PauschaleSteueranrechungAuslaendischerZins");
		assertTrue(leave());
		AktiePosition foreign = new AktiePosition();
		// A foreign position taken from the price list; after reloading, it is expected to report
		// B in field 0.
		foreign.setLocation(Location.AUSLAND);
		foreign.setFromKursliste(true);
		TaxData.AppContext.securities.add(foreign);

		File file = dir.resolve("Wertschriften.eta").toFile();
		// The file does not exist before this call. After the call and a reset, getKind reports
		// the page kind, and the list below is expected to be filled again from the file.
		assertTrue(new FileValidator().validate(file, (byte) PAGE));
		TaxData.reset();
		assertEquals(PAGE, FileValidator.getKind(file));

		SecuritiesList list = TaxData.AppContext.securities;
		assertTrue(list.ja && list.getDepotSelected() && list.flagRecalc && list.isFlatTaxCreditClaimed());
		AktiePosition read = (AktiePosition) list.get(0);
		assertEquals(Location.AUSLAND, read.getLocation());
		assertTrue(read.isFromKursliste());
		assertEquals("B", read.getField(0));
		page = show();
		assertTrue(named(page, "Wertschriften1.Wahl.Ja").isSelected());
		assertTrue(named(page, "Wertschriften1.DepotBank").isSelected());
	}
}
