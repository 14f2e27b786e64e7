/*
 * Drives the partnership-share page through the list buttons "Ja" and "Neu" and the entry dialog
 * they open, then reads back the stored share, the page table, the calculator and the form values
 * that abrechnen writes. Before each test page 1 is shown and TaxData is reset, so every test
 * starts with no shares. One test fills every field for person 1 and follows 12000 income and
 * 50000 assets into the form; the other leaves company and amounts empty and expects marked fields
 * and nothing stored.
 */
package ch.beldador.et.ag.income;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ch.beldador.compos.buttons.RadioButton;
import ch.beldador.compos.input.NumField;
import ch.beldador.compos.input.TextField;
import ch.beldador.compos.table.TableModelBase;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.model.assets.Partnership;
import ch.beldador.et.aargau.ProgramWindow;
import ch.beldador.et.lib.fields.CityField;
import ch.beldador.et.lib.form.ValueStore;
import ch.beldador.et.tax.utils.TaxFormCodes.FormCode;

class PersonengesellschaftenPageTest {

	@BeforeEach
	void newDeclaration() throws Exception {
		ProgramWindow.show(1, Object.class);
		TaxData.reset();
	}

	@Test
	void sharesInPartnershipsAreEnteredAndCountAsSelfEmployedIncome() throws Exception {
		TaxData.CivilStatus.civilStatus = 1;
		PersonengesellschaftenPage page = ProgramWindow.show(46, PersonengesellschaftenPage.class);
		// "Ja" is clicked on the Swing event thread before "Neu" is used, as both tests do.
		SwingUtilities.invokeAndWait(() -> ListPages.button(page, "Ja").doClick());
		assertTrue(ListPages.click(page, "Neu", d -> {
			Fields.named(d, "Personengesellschaft.Person.Ehepartner", RadioButton.class).doClick();
			Fields.named(d, "Personengesellschaft.Art.1", RadioButton.class).doClick();
			Fields.named(d, "Personengesellschaft.Firma", TextField.class).setText("Muster & Co.");
			CityField city = Fields.named(d, "Personengesellschaft.PLZOrt", CityField.class);
			city.zipField.setText("5400");
			city.cityField.setText("Baden");
			Fields.named(d, "Personengesellschaft.Einkommen", NumField.class).setValue(12000);
			Fields.named(d, "Personengesellschaft.Vermoegen", NumField.class).setValue(50000);
		}));

		// The Ehepartner choice is stored as person 1 and Art.1 as kind 1.
		Partnership share = TaxData.AppContext.partnerships.get(0);
		assertEquals(1, share.person);
		assertEquals(1, share.kind);
		assertEquals("Baden", share.city);
		// Column 4 of the page table sums the assets: one row of 50000 gives 50000.
		assertEquals(50000L, ((TableModelBase<?>) page.table.getModel()).getTotal(4));
		// The income is booked only for person 1: index 1 carries 12000 and index 0 stays 0.
		assertEquals(12000, TaxData.AppContext.calculator.getExtraAmount(1));
		assertEquals(0, TaxData.AppContext.calculator.getExtraAmount(0));
		// After abrechnen the 12000 lands in pos_160, not pos_150, and the totals pos_001 and
		// pos_800 equal the single share.
		assertTrue(page.abrechnen());
		assertEquals(0, ValueStore.getValue(1, FormCode.pos_150));
		assertEquals(12000, ValueStore.getValue(1, FormCode.pos_160));
		assertEquals(12000, ValueStore.getValue(1, FormCode.pos_001));
		assertEquals(50000, ValueStore.getValue(1, FormCode.pos_800));
	}

	@Test
	void shareWithoutCompanyOrAmountsIsRefused() throws Exception {
		PersonengesellschaftenPage page = ProgramWindow.show(46, PersonengesellschaftenPage.class);
		SwingUtilities.invokeAndWait(() -> ListPages.button(page, "Ja").doClick());
		// One-element arrays let the dialog lambda hand its fields out for the checks made after
		// the dialog is refused.
		NumField[] income = new NumField[1];
		TextField[] company = new TextField[1];
		assertFalse(ListPages.click(page, "Neu", d -> {
			income[0] = Fields.named(d, "Personengesellschaft.Einkommen", NumField.class);
			company[0] = Fields.named(d, "Personengesellschaft.Firma", TextField.class);
			// Empty text, not zero, leaves the amounts blank; together with the untouched company
			// this gets the entry refused.
			income[0].setText("");
			Fields.named(d, "Personengesellschaft.Vermoegen", NumField.class).setText("");
		}));
		assertEquals(Color.YELLOW, income[0].getBackground());
		assertEquals(Color.YELLOW, company[0].getBackground());
		assertTrue(TaxData.AppContext.partnerships.isEmpty());
	}
}
