/*
 * Tests the civil-status page. It covers a married couple's spouse data and the federal amounts
 * written on leaving, the rule on who may be entered as spouse, and the question asked before
 * switching away from married. The spouse helper fills the fields a spouse needs. Combo changes
 * run on the event thread because a selection can open a hint dialog.
 */
package ch.beldador.et.ag.child;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ch.beldador.compos.DialogAnswer;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.aargau.ProgramWindow;
import ch.beldador.et.lib.form.ValueStore;
import ch.beldador.et.tax.utils.TaxFormCodes.FormCode;
import ch.beldador.et.tax.utils.Sonderkirchen;

class CivilStatusPanelTest {

	@BeforeEach
	void newDeclaration() throws Exception {
		ProgramWindow.start();
		TaxData.reset();
	}

	/**
	 * Fills name, first name, birth date and denomination, the entries required for a spouse.
	 */
	private static void spouse(CivilStatusPanel page) throws Exception {
		page.nameField.setText("Muster");
		page.vornameField.setText("Anna");
		page.gebDatField.setText("12.03.1980");
		SwingUtilities.invokeAndWait(() -> page.konfessionCombo.setSelectedIndex(0));
	}

	@Test
	void marriedCoupleKeepsTheSpouseAndHerDenomination() throws Exception {
		CivilStatusPanel page = Pages.show(11, CivilStatusPanel.class);
		// A new declaration starts as married, with Frau as the spouse's title.
		assertTrue(page.verheiratetRadio.isSelected());
		assertEquals("Frau", page.anredeField.getText());
		spouse(page);
		// Prepared before the selection, since choosing index 3 opens the denomination hint, which
		// is answered with OK.
		DialogAnswer hint = DialogAnswer.clicking("OK");
		SwingUtilities.invokeAndWait(() -> page.konfessionCombo.setSelectedIndex(3));
		assertEquals(Sonderkirchen.KONFESSION_HINWEIS_TEXT, hint.message());
		page.berufField.setText("Lehrerin");
		// Checking heiratCheck makes the municipality required, as the second test shows.
		Pages.click(page.heiratCheck);
		page.gemeindeField.setText("Baden");
		// The canton typed as ag is stored as AG.
		page.kantonField.setText("ag");
		assertTrue(Pages.leave());
		// Bund: Verheiratetenabzug und Versicherungsabzug der Verheirateten (ohne Beiträge an Pensionskasse/Säule 3a)
		assertEquals(2600, ValueStore.getValue(1, FormCode.pos_BundEhepaarAbzug));
		assertEquals(5250, ValueStore.getValue(1, FormCode.pos_BundVersicherungSparzinsen));
		// With no income entered, the federal taxable income stays 0.
		assertEquals(0, ValueStore.getValue(1, FormCode.pos_BundSteuerbaresEinkommen));

		TaxData.Ehepartner kept = TaxData.CivilStatus.Spouse;
		assertTrue(TaxData.CivilStatus.isMarried());
		assertEquals("Anna Muster 12.03.1980 andere/keine Lehrerin", kept.vorname + " " + kept.name + " "
				+ kept.geburtsdatum + " " + kept.konfession + " " + kept.beruf);
		assertTrue(kept.heirat);
		assertEquals("AG", kept.kanton);

		CivilStatusPanel again = Pages.show(11, CivilStatusPanel.class);
		// Shown again, the page restores the denomination text and the municipality fields that
		// heiratCheck made visible.
		assertEquals("andere/keine", again.konfessionCombo.getText());
		assertTrue(again.woFieldsPanel.isVisible());
	}

	@Test
	void marriageNeedsTheHusbandFirstOrAPartnership() throws Exception {
		// geschlecht 0 is not the value 1 that PersonPageTest shows as Herr, so the hint label
		// appears and leaving is refused.
		TaxData.CivilStatus.TaxpayerAddress.geschlecht = 0;
		CivilStatusPanel page = Pages.show(11, CivilStatusPanel.class);
		assertTrue(page.hinweisLabel.isVisible());
		assertFalse(Pages.leave());

		// As a partnership the hint disappears, but the empty spouse fields now block leaving.
		Pages.click(page.partnerschaftCheck);
		assertFalse(page.hinweisLabel.isVisible());
		assertEquals("Frau", page.anredeField.getText());
		assertFalse(Pages.leave());
		assertEquals(Color.YELLOW, page.nameField.getBackground());
		spouse(page);
		Pages.click(page.heiratCheck);
		assertFalse(Pages.leave());
		assertEquals(Color.YELLOW, page.gemeindeField.getBackground());
		// Unchecking heiratCheck removes the municipality requirement again.
		Pages.click(page.heiratCheck);
		assertTrue(Pages.leave());
		assertTrue(TaxData.CivilStatus.Spouse.partnerschaft);
	}

	@Test
	void leavingMarriageDiscardsTheSpouseAfterAsking() throws Exception {
		CivilStatusPanel page = Pages.show(11, CivilStatusPanel.class);
		spouse(page);
		// Nein keeps the marriage, so the radio stays on verheiratet.
		DialogAnswer keep = DialogAnswer.clicking("Nein");
		Pages.click(page.geschiedenRadio);
		assertEquals("Beim Wechsel werden die erfassten Daten dieser Maske gelöscht!\nMöchten Sie wechseln?", keep.message());
		assertTrue(page.verheiratetRadio.isSelected());

		DialogAnswer discard = DialogAnswer.clicking("Ja");
		// Ja switches and clears the spouse fields.
		Pages.click(page.geschiedenRadio);
		discard.message();
		assertEquals("", page.nameField.getText());
		assertFalse(page.ehepartnerPanel.isVisible());
		assertTrue(Pages.leave());
		// Divorced is stored as zivilstand 4.
		assertEquals(4, TaxData.CivilStatus.Spouse.zivilstand);
		assertFalse(TaxData.CivilStatus.isMarried());
	}
}
