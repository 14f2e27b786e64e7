/*
 * Tests disability costs: a page listing entries, and the DisabilityCostsPanel that edits one
 * entry. The first test adds entries through the page's dialog and checks amounts, the table, the
 * total and the form positions. The second drives a panel directly and checks its rules for the
 * flat rate kind, the person choice and switching to actual costs. It reads the static
 * DisabilityCostsPanel.model after each abrechnen.
 */
package ch.beldador.et.ag.disability;

import static ch.beldador.et.lib.dialogs.TestDialogs.dialogWith;
import static ch.beldador.et.lib.dialogs.TestDialogs.find;
import static ch.beldador.et.lib.dialogs.TestDialogs.panel;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ch.beldador.compos.DialogAnswer;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.data.records.DisabilityEntry;
import ch.beldador.et.ag.utils.data.records.SupportData;
import ch.beldador.et.lib.dialogs.DetailDialog;
import ch.beldador.et.aargau.ProgramWindow;
import ch.beldador.et.lib.form.ValueStore;
import ch.beldador.et.tax.utils.TaxFormCodes.FormCode;
import ch.beldador.et.tax.utils.TestApp;

class BehinderungskostenPageTest {

	/** TaxDeclarationPages.PAGE_BEHINDERUNGSKOSTEN */
	static final int PAGE_BEHINDERUNGSKOSTEN = 59;

	@BeforeEach
	void newDeclaration() {
		TestApp.settings();
		TaxData.reset();
	}

	/**
	 * Prefixes the name with "BehinderungsbedingteKosten", so callers pass only the suffix.
	 */
	private static void click(DisabilityCostsPanel panel, String name) {
		((AbstractButton) find(panel, "BehinderungsbedingteKosten" + name)).doClick();
	}

	/** Öffnet die Maske eines neuen Eintrags, lässt sie ausfüllen und bestätigt sie mit "OK". */
	private static void addEntry(BehinderungskostenPage page, java.util.function.Consumer<DisabilityCostsPanel> input) throws Exception {
		// The add button is clicked with invokeLater, so this thread is not blocked while the
		// dialog is open. dialogWith then finds the dialog holding a DisabilityCostsPanel.
		SwingUtilities.invokeLater(page.entries.addButton::doClick);
		DetailDialog dialog = dialogWith(DisabilityCostsPanel.class);
		SwingUtilities.invokeAndWait(() -> {
			input.accept(panel(dialog, DisabilityCostsPanel.class));
			dialog.btnOK.doClick();
		});
		// This empty task on the event thread lets events queued by OK run before the result is
		// checked.
		SwingUtilities.invokeAndWait(() -> {});
		assertTrue(dialog.result);
	}

	@Test
	void flatRateAndActualCostsAddUpOnThePage() throws Exception {
		BehinderungskostenPage page = ProgramWindow.show(PAGE_BEHINDERUNGSKOSTEN, BehinderungskostenPage.class);
		addEntry(page, panel -> {
			click(panel, ".Art.Pauschal");
			// The Grad-2 flat rate is expected to give 5000.
			click(panel, ".Grad-2");
		});
		addEntry(page, panel -> {
			click(panel, ".Art.Effektiv");
			// Actual costs are entered as rows of the panel's table: description in column 0,
			// amount in column 1.
			panel.entriesPanel.table.setValueAt("Treppenlift", 0, 0);
			panel.entriesPanel.table.setValueAt("1200", 0, 1);
		});

		assertEquals(5000, TaxData.Abzuege.behinderung.get(0).amount);
		DisabilityEntry actual = TaxData.Abzuege.behinderung.get(1);
		assertEquals(1, actual.entries.size());
		assertEquals(1200, actual.amount);
		assertEquals("effektiv", page.entries.table.getValueAt(1, 1));
		// 5000 flat rate + 1200 actual costs = 6200, which also goes to pos_387 and pos_300.
		assertEquals(6200, (long) page.totalField.getValue());
		assertTrue(page.abrechnen());
		assertEquals(6200, ValueStore.getValue(1, FormCode.pos_387));
		assertEquals(6200, ValueStore.getValue(1, FormCode.pos_300));
	}

	@Test
	void flatRateNeedsAKindAndAChildNeedsItsName() throws Exception {
		TaxData.CivilStatus.childOptions.add("Lea");
		SupportData anna = new SupportData();
		anna.firstName = "Anna";
		anna.name = "Muster";
		TaxData.CivilStatus.supports.add(anna);
		DisabilityCostsPanel panel = new DisabilityCostsPanel(new DisabilityEntry());
		panel.setNames();
		panel.einrichten();
		click(panel, ".Art.Pauschal");
		// A flat rate without a kind of disability is refused.
		assertFalse(panel.abrechnen());

		click(panel, ".Gehörlos");
		click(panel, ".Nieren");
		assertTrue(panel.abrechnen());
		// After Gehörlos and then Nieren, deaf is false and the amount is 2500, so the later kind
		// replaces the earlier one.
		assertFalse(DisabilityCostsPanel.model.deaf);
		assertEquals(2500, DisabilityCostsPanel.model.amount);

		click(panel, ".Person.Kind");
		// Choosing a child requires its name; index 0 is "Lea", giving personType 2 and
		// personIndex 0.
		assertFalse(panel.abrechnen());
		panel.kindNameField.setSelectedIndex(0);
		assertTrue(panel.abrechnen());
		assertEquals(2, DisabilityCostsPanel.model.personType);
		assertEquals(0, DisabilityCostsPanel.model.personIndex);

		// auch eine unterstützte Person lässt sich wählen, mit ihrem Namen
		click(panel, ".Person.UnterstütztePerson");
		// A supported person also needs a name. Anna is at index 0, giving personType 3.
		assertFalse(panel.abrechnen());
		JComboBox<?> supported = find(panel, "BehinderungsbedingteKosten.Person.UnterstütztePerson.Name");
		supported.setSelectedIndex(0);
		assertTrue(panel.abrechnen());
		assertEquals(3, DisabilityCostsPanel.model.personType);
		assertEquals(0, DisabilityCostsPanel.model.personIndex);

		// der Wechsel zu den effektiven Kosten verwirft den Pauschalabzug nur nach Rückfrage
		DialogAnswer keep = DialogAnswer.clicking("Nein");
		click(panel, ".Art.Effektiv");
		assertTrue(keep.message().startsWith("Beim Wechsel werden die erfassten Daten"));
		assertTrue(((AbstractButton) find(panel, "BehinderungsbedingteKosten.Nieren")).isSelected());
	}
}
