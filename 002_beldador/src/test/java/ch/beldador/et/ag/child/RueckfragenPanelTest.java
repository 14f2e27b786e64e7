/*
 * Tests the contact page for queries. The contact details appear only after answering yes, are
 * stored with e-mail as the contact channel when the page is left, and require a company or a full
 * name, an address and a valid e-mail. type and address are also used by the other tests of this
 * package to fill fields found by their setNames names.
 */
package ch.beldador.et.ag.child;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Container;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ch.beldador.compos.DialogAnswer;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.aargau.ProgramWindow;
import ch.beldador.et.lib.fields.CityField;

class RueckfragenPanelTest {

	@BeforeEach
	void newDeclaration() throws Exception {
		ProgramWindow.start();
		TaxData.reset();
	}

	/**
	 * Sets the text directly, so no focus or verifier handling runs; tests call the verifier or
	 * leaveField when they need it.
	 */
	static void type(Container page, String name, String text) {
		Pages.<JTextComponent>named(page, name).setText(text);
	}

	/**
	 * Fills street, zip and city, phone and e-mail for the fields named with the given prefix.
	 */
	static void address(Container page, String prefix) {
		type(page, prefix + ".Strasse", "Bahnhofstrasse 1");
		CityField city = Pages.named(page, prefix + ".PLZOrt");
		city.zipField.setText("5000");
		city.cityField.setText("Aarau");
		type(page, prefix + ".Tel", "062 123 45 67");
		type(page, prefix + ".EMail", "info@muster.ch");
	}

	@Test
	void queriesGoToTheContactEntered() throws Exception {
		RueckfragenPanel page = Pages.show(8, RueckfragenPanel.class);
		// The contact panel stays hidden until jaButton is clicked.
		assertFalse(Pages.named(page, "Rueckfragen.PnlRückfragen").isVisible());
		Pages.click(page.jaButton);
		type(page, "Rueckfragen.Firma", "Treuhand Muster AG");
		address(page, "Rueckfragen");
		JComponent email = Pages.named(page, "Rueckfragen.EMail");
		assertTrue(email.getInputVerifier().shouldYieldFocus(email));
		// The E-Mail-Kontakt container holds the option button as its second component.
		AbstractButton contact = (AbstractButton) Pages.<Container>named(page, "E-Mail-Kontakt").getComponent(1);
		assertTrue(contact.isEnabled());
		Pages.click(contact);
		assertTrue(Pages.leave());

		TaxData.Rueckfrage kept = TaxData.CivilStatus.rueckfrage;
		assertTrue(kept.aktiv);
		assertEquals("Treuhand Muster AG", kept.firma);
		assertEquals("5000 Aarau 062 123 45 67 info@muster.ch", kept.plz + " " + kept.ort + " " + kept.telefon + " " + kept.email);
		// Clicking that button makes e-mail the contact channel.
		assertTrue(kept.isEmailKontakt());

		page = Pages.show(8, RueckfragenPanel.class);
		assertTrue(page.jaButton.isSelected());
		assertEquals("Bahnhofstrasse 1", Pages.<JTextComponent>named(page, "Rueckfragen.Strasse").getText());
	}

	@Test
	void contactNeedsCompanyOrFullNameAndAValidAddress() throws Exception {
		RueckfragenPanel page = Pages.show(8, RueckfragenPanel.class);
		Pages.click(page.jaButton);
		address(page, "Rueckfragen");
		// Only a last name is given, so the first name is marked as missing.
		type(page, "Rueckfragen.Name", "Muster");
		assertEquals("Bitte gelb markierte Felder ergänzen.", DialogAnswer.rejecting(Pages::leave));
		assertEquals(Color.YELLOW, Pages.<JComponent>named(page, "Rueckfragen.Vorname").getBackground());
		type(page, "Rueckfragen.Vorname", "Hans");
		assertTrue(Pages.leave());

		JTextComponent email = Pages.named(page, "Rueckfragen.EMail");
		// An address without a domain ending is rejected by the e-mail verifier.
		email.setText("info@muster");
		assertEquals("Die E-Mail-Adresse ist ungültig.", DialogAnswer.rejectedInput(email));
	}
}
