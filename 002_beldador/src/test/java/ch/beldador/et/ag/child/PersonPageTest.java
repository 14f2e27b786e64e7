/*
 * Tests the personal-data page. It covers the entries stored on leaving, the federal insurance
 * deduction and tax-free wealth written to the form, and the church list of the chosen
 * municipality. It also checks that name and birth date are kept when the page is not left with
 * Weiter, and the messages shown for missing or wrong entries.
 */
package ch.beldador.et.ag.child;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ch.beldador.compos.DialogAnswer;
import ch.beldador.compos.combo.ComboBoxBase;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.aargau.ProgramWindow;
import ch.beldador.et.lib.form.ValueStore;
import ch.beldador.et.lib.panels.ActionSets;
import ch.beldador.et.tax.utils.TaxFormCodes.FormCode;
import ch.beldador.et.lib.fields.CityField;

class PersonPageTest {

	@BeforeEach
	void newDeclaration() throws Exception {
		ProgramWindow.start();
		TaxData.reset();
	}

	private static void select(PersonPage page, String combo, int index) throws Exception {
		// invokeAndWait returns only after the selection and its listeners have run on the event
		// thread.
		SwingUtilities.invokeAndWait(() -> Pages.<JComboBox<?>>named(page, combo).setSelectedIndex(index));
	}

	@Test
	void personalDataAreKeptWithTheChurchesOfTheMunicipality() throws Exception {
		PersonPage page = Pages.show(7, PersonPage.class);
		JComponent number = Pages.named(page, "Person.Adressnummer");
		// Ten digits are accepted and stored grouped as 1234.5678.90.
		RueckfragenPanelTest.type(page, "Person.Adressnummer", "1234567890");
		// shouldYieldFocus runs the verifier as leaving the field would.
		assertTrue(number.getInputVerifier().shouldYieldFocus(number));
		select(page, "Person.Zusatz", 2);
		RueckfragenPanelTest.type(page, "Person.Name", "Muster");
		RueckfragenPanelTest.type(page, "Person.Vorname", "Hans");
		RueckfragenPanelTest.type(page, "Person.Strasse", "Bahnhofstrasse 1");
		CityField city = Pages.named(page, "Person.PlzOrt_1");
		city.zipField.setText("5000");
		city.cityField.setText("Aarau");
		// The municipality is set by its text, and its number 4001 is stored with it.
		SwingUtilities.invokeAndWait(() -> Pages.<ComboBoxBase<?>>named(page, "Person.Gemeinde").setText("Aarau"));
		RueckfragenPanelTest.type(page, "Person.Geburtsdatum", "15.06.1975");
		// Index 1 of the denomination combo is stored as reformiert.
		select(page, "Person.Konfession", 1);
		RueckfragenPanelTest.type(page, "Person.Beruf", "Schreiner");
		assertTrue(Pages.leave());
		// Versicherungsabzug Bund einer alleinstehenden Person ohne Beiträge an Pensionskasse und Säule 3a
		assertEquals(2550, ValueStore.getValue(1, FormCode.pos_BundVersicherungSparzinsen));
		assertEquals(100000, ValueStore.getValue(1, FormCode.pos_810)); // steuerfreies Vermögen Alleinstehender

		TaxData.Person kept = TaxData.CivilStatus.TaxpayerAddress;
		// geschlecht 1 is shown as Herr in this check.
		assertEquals("Herr Hans Muster, 1234.5678.90, Aarau 4001, reformiert", (kept.geschlecht == 1 ? "Herr " : "Frau ")
				+ kept.vorname + " " + kept.nachname + ", " + kept.adressNummer + ", " + kept.municipality + " "
				+ kept.gemeindeNummer + ", " + kept.konfession);
		assertEquals("5000 Aarau 15.06.1975 Schreiner", kept.plz1 + " " + kept.ort1 + " " + kept.geburtsdatum + " " + kept.beruf);

		PersonPage again = Pages.show(7, PersonPage.class);
		JComboBox<?> churches = Pages.named(again, "Person.Konfession");
		// The reopened denomination combo ends with a church of the chosen municipality.
		assertEquals("Evangelisch-Reformiert Rohr", String.valueOf(churches.getItemAt(churches.getItemCount() - 1)));
		assertEquals("reformiert", String.valueOf(churches.getSelectedItem()));
		// mit Beiträgen an die Säule 3a: der einfache Abzug
		TaxData.Accounts.pillar3a.einbezahlt[0] = 6826;
		assertTrue(Pages.leave());
		assertEquals(1700, ValueStore.getValue(1, FormCode.pos_BundVersicherungSparzinsen));

		// Geburtsdatum und Name bleiben auch, wenn die Seite nicht mit "Weiter" verlassen wird (Liste der Masken)
		PersonPage third = Pages.show(7, PersonPage.class);
		// Each field gets a focus-lost on the event thread, whose handler stores the value at
		// once.
		for (String field : new String[] {"Person.Name", "Person.Geburtsdatum"}) {
			RueckfragenPanelTest.type(third, field, field.endsWith("Name") ? "Meier" : "01.02.1980");
			JComponent typed = Pages.named(third, field);
			for (java.awt.event.FocusListener left : typed.getFocusListeners()) { // der Benutzer verlässt das Feld
				SwingUtilities.invokeAndWait(() -> left.focusLost(new java.awt.event.FocusEvent(typed, java.awt.event.FocusEvent.FOCUS_LOST)));
			}
		}
		ProgramWindow.show(1, ActionSets.class); // wie ein Sprung aus der Liste der Masken: ohne "Weiter"
		// Both values are stored although the page was left without Weiter.
		assertEquals("Meier 01.02.1980", kept.nachname + " " + kept.geburtsdatum);
	}

	@Test
	void missingOrWrongEntriesAreMarkedAndReported() throws Exception {
		PersonPage page = Pages.show(7, PersonPage.class);
		// An empty page is refused with the general message, and the name field is marked yellow.
		assertEquals("Bitte gelb markierte Felder ergänzen.", DialogAnswer.rejecting(Pages::leave));
		assertEquals(Color.YELLOW, Pages.<JComponent>named(page, "Person.Name").getBackground());

		JComponent number = Pages.named(page, "Person.Adressnummer");
		// With only eight digits the verifier rejects the entry and says where the number is
		// printed.
		RueckfragenPanelTest.type(page, "Person.Adressnummer", "1234.5678");
		assertEquals("Ungültige Adressnummer!" + System.getProperty("line.separator")
				+ "Die richtige Nummer finden Sie auf Seite 1 Ihrer Steuererklärung.", DialogAnswer.rejectedInput(number));

		// Moving in during the year shows a hidden panel whose date then becomes required.
		Pages.click(Pages.<AbstractButton>named(page, "Person.ZuzugImJahr"));
		assertTrue(Pages.named(page, "Person.PnlZuzugHidden").isVisible());
		DialogAnswer.rejecting(Pages::leave);
		assertEquals(Color.YELLOW, Pages.<JComponent>named(page, "Person.ZuzugAm").getBackground());
		JComponent movedIn = Pages.named(page, "Person.ZuzugAm");
		RueckfragenPanelTest.type(page, "Person.ZuzugAm", "01.12.2020");
		// The move-in date must lie in 2019, so 01.12.2020 is rejected.
		assertEquals("Das Datum muss zwischen 01.01.2019 und 31.12.2019 liegen.", DialogAnswer.rejectedInput(movedIn));
	}
}
