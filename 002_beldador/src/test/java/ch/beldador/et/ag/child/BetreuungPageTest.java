/*
 * Tests the care page: a cared-for person entered through the page's dialog is stored in the tax
 * data and shown in the list, and the care panel on its own refuses a record without a birth date.
 */
package ch.beldador.et.ag.child;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;

import javax.swing.AbstractButton;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.model.person.CareRecipient;
import ch.beldador.et.aargau.ProgramWindow;

class BetreuungPageTest {

	/**
	 * Runs before every test, so each test works on a started program window and freshly reset tax
	 * data.
	 */
	@BeforeEach
	void newDeclaration() throws Exception {
		ProgramWindow.start();
		TaxData.reset();
	}

	@Test
	void personsCaredForInTheHouseholdAreKept() throws Exception {
		BetreuungPage page = Pages.show(16, BetreuungPage.class);
		Pages.click(Pages.<AbstractButton>named(page, "Liste.Ja"));
		// The answering thread is started before the click, so that it can find and fill the
		// dialog that Liste.Neu opens; join waits until it has confirmed the dialog.
		Thread user = Pages.answer(dialog -> {
			RueckfragenPanelTest.type(dialog, "Betreuung.Name", "Muster");
			RueckfragenPanelTest.type(dialog, "Betreuung.Vorname", "Rosa");
			RueckfragenPanelTest.type(dialog, "Betreuung.GebDat", "02.02.1930");
			Pages.<AbstractButton>named(dialog, "Betreuung.Hilflos").doClick();
		});
		Pages.click(Pages.<AbstractButton>named(page, "Liste.Neu"));
		user.join();
		assertTrue(Pages.leave());

		CareRecipient kept = TaxData.CivilStatus.caretakers.get(0);
		// The first person entered gets number 1, and first name, last name and birth date are
		// kept as typed.
		assertEquals("1 Rosa Muster 02.02.1930", kept.number + " " + kept.firstName + " " + kept.lastName + " " + kept.birthDate);
		assertTrue(kept.helpless);
		assertFalse(kept.spitex);
		// Column 3 of the list shows the helpless flag as the text hilflos.
		assertEquals("hilflos", page.table.getModel().getValueAt(0, 3));
	}

	@Test
	void aPersonWithoutBirthDateIsRefused() {
		// The panel is used without a dialog, and einrichten is called before any of its fields
		// are touched.
		CarePanel panel = new CarePanel(new CareRecipient(1));
		panel.einrichten();
		panel.nameField.setText("Muster");
		panel.firstNameField.setText("Rosa");
		// With no birth date, abrechnen returns false and marks that field yellow.
		assertFalse(panel.abrechnen());
		assertEquals(Color.YELLOW, panel.birthDateField.getBackground());
	}
}
