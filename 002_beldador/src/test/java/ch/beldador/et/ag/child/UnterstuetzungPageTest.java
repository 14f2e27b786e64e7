/*
 * Tests the support page and its entry panel. The first test drives the page through its list
 * buttons and a background answering thread, then checks the stored SupportData, the page total
 * and the form positions written on leaving. The second test builds a SupportPanel directly and
 * checks which fields become required once the person is marked as living elsewhere.
 */
package ch.beldador.et.ag.child;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Container;

import javax.swing.AbstractButton;
import javax.swing.JLabel;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.data.records.SupportData;
import ch.beldador.et.aargau.ProgramWindow;
import ch.beldador.et.lib.form.ValueStore;
import ch.beldador.et.tax.utils.TaxFormCodes.FormCode;
import ch.beldador.et.lib.fields.CityField;

class UnterstuetzungPageTest {

	/**
	 * Each test starts the program window and then resets TaxData, so entries from an earlier test
	 * do not carry over.
	 */
	@BeforeEach
	void newDeclaration() throws Exception {
		ProgramWindow.start();
		TaxData.reset();
	}

	/**
	 * Fills the five person fields of the support dialog. Both tests use it, once inside the
	 * opened dialog and once on a bare panel.
	 */
	private static void person(Container dialog) {
		RueckfragenPanelTest.type(dialog, "Unterstützung.Name", "Muster");
		RueckfragenPanelTest.type(dialog, "Unterstützung.Vorname", "Hans");
		RueckfragenPanelTest.type(dialog, "Unterstützung.GebDat", "01.05.1950");
		RueckfragenPanelTest.type(dialog, "Unterstützung.Grund", "Invalidität");
		RueckfragenPanelTest.type(dialog, "Unterstützung.Betrag", "6000");
	}

	@Test
	void supportedPersonsAreListedWithTheirAmounts() throws Exception {
		UnterstuetzungPage page = Pages.show(15, UnterstuetzungPage.class);
		Pages.click(Pages.<AbstractButton>named(page, "Liste.Ja"));
		// The answering thread is started before "Liste.Neu" is clicked, so it can fill the dialog
		// that the click opens. join then waits until it has done so.
		Thread user = Pages.answer(UnterstuetzungPageTest::person);
		Pages.click(Pages.<AbstractButton>named(page, "Liste.Neu"));
		user.join();

		assertEquals(1, TaxData.CivilStatus.supports.size());
		SupportData kept = TaxData.CivilStatus.supports.get(0);
		assertEquals("Hans Muster 01.05.1950 Invalidität 6000", kept.firstName + " " + kept.name + " " + kept.birthDate + " "
				+ kept.reason + " " + kept.amount);
		// No household answer was given in the dialog, so the record is expected to count as
		// living together.
		assertTrue(kept.livesTogether);
		assertEquals("Total Betrag 6000", Pages.<JLabel>named(page, "Liste.Total").getText());
		assertTrue(Pages.leave());
		assertTrue(TaxData.CivilStatus.supports.ja);
		// Kanton: die Unterstützung; Bund: ein Abzug je Person, und der Versicherungsabzug wächst um 700
		assertEquals(6000, ValueStore.getValue(1, FormCode.pos_502));
		// With one supported person the federal deduction is 6500, and the insurance deduction
		// grows from 2550 to 3250.
		assertEquals(6500, ValueStore.getValue(1, FormCode.pos_BundUnterstuetzungsAbzug));
		assertEquals(2550 + 700, ValueStore.getValue(1, FormCode.pos_BundVersicherungSparzinsen));
		assertEquals(0, ValueStore.getValue(1, FormCode.pos_600));
	}

	@Test
	void personOutsideTheHouseholdNeedsWhereSheLives() throws Exception {
		SupportData data = new SupportData();
		SupportPanel panel = new SupportPanel(data);
		panel.einrichten();
		panel.setNames();
		person(panel);
		// Clicking noButton marks the person as living outside the household. From then on
		// nationality and address are required, so abrechnen keeps refusing.
		Pages.click(panel.noButton);
		assertFalse(panel.abrechnen());
		Pages.click(Pages.<AbstractButton>named(panel, "Unterstützung.Nationalität.Schweiz"));
		assertFalse(panel.abrechnen());
		// The still empty street field is shown in yellow as missing input.
		assertEquals(Color.YELLOW, panel.streetField.getBackground());

		panel.streetField.setText("Dorfstrasse 2");
		CityField city = Pages.named(panel, "Unterstützung.PLZOrt");
		city.zipField.setText("5400");
		city.cityField.setText("Baden");
		assertTrue(panel.abrechnen());
		assertFalse(data.livesTogether);
		// Choosing "Schweiz" is expected to give place 1, and the zip and city come from the
		// CityField parts.
		assertEquals(1, data.getPlace());
		assertEquals("5400 Baden", data.zip + " " + data.city);
	}
}
