/*
 * Tests the capital benefit list page. It covers adding, editing and deleting payments through the
 * page's detail dialog, the rules for recurring benefits and for children, and which payments
 * reach the income positions. Button clicks and row selection run on the Swing event thread
 * through invokeAndWait. ListPages.click opens a dialog, lets the given code fill it and returns a
 * boolean that the tests treat as whether the entry was accepted. Each test starts from page 1 and
 * an emptied TaxData.
 */
package ch.beldador.et.ag.income;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ch.beldador.compos.DialogAnswer;
import ch.beldador.compos.buttons.RadioButton;
import ch.beldador.compos.combo.ComboBoxBase;
import ch.beldador.compos.input.DateField;
import ch.beldador.compos.input.NumField;
import ch.beldador.compos.input.TextField;
import ch.beldador.compos.table.TableModelBase;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.data.records.CapitalBenefit;
import ch.beldador.et.ag.utils.model.person.ChildData;
import ch.beldador.et.lib.dialogs.DetailDialog;
import ch.beldador.et.lib.dialogs.OptionField;
import ch.beldador.et.aargau.ProgramWindow;
import ch.beldador.et.lib.form.ValueStore;
import ch.beldador.et.tax.utils.TaxFormCodes.FormCode;

class CapitalBenefitListTest {

	/**
	 * Prefix of every component name in the capital benefit dialog.
	 */
	static final String P = "Kapitalleistungen.";

	@BeforeEach
	void newDeclaration() throws Exception {
		ProgramWindow.show(1, Object.class);
		TaxData.reset();
	}

	/**
	 * Fills one payment: the kind radio named after the kind, the designation by its index in the
	 * combo, a fixed address, the payout date and the amount.
	 */
	static void payment(DetailDialog d, String kind, int designation, String date, long amount) {
		Fields.named(d, P + "Art." + kind, RadioButton.class).doClick();
		Fields.named(d, P + "Bezeichnung", ComboBoxBase.class).setSelectedIndex(designation);
		Fields.named(d, P + "Anschrift1", TextField.class).setText("Vorsorgestiftung Muster");
		Fields.named(d, P + "Auszahlungsdatum", DateField.class).setText(date);
		Fields.named(d, P + "Betrag", NumField.class).setValue(amount);
	}

	/**
	 * Selects through invokeAndWait, so the table changes on the event thread and the change is
	 * done before the next button is clicked.
	 */
	static void select(CapitalBenefitList page, int row) throws Exception {
		SwingUtilities.invokeAndWait(() -> ((JTable) page.getJTable()).setRowSelectionInterval(row, row));
	}

	@Test
	void paymentsAreAddedEditedAndDeleted() throws Exception {
		CapitalBenefitList page = ProgramWindow.show(28, CapitalBenefitList.class);
		SwingUtilities.invokeAndWait(() -> ListPages.button(page, "Ja").doClick());
		assertTrue(ListPages.click(page, "Neu", d -> payment(d, "BVG", 0, "15.06.2019", 120000)));
		assertTrue(ListPages.click(page, "Neu", d -> payment(d, "AusArbeitsverhältnis", 0, "30.09.2019", 30000)));
		// Index 0 of the designation gives a different text for each kind; for the payment from
		// employment it is Abgangsentschädigung.
		assertEquals("Abgangsentschädigung", TaxData.Accounts.capitalBenefits.get(1).designation);

		select(page, 0);
		assertTrue(ListPages.click(page, "Bearbeiten", d -> Fields.named(d, P + "Betrag", NumField.class).setValue(125000)));
		select(page, 1);
		// The confirmation of the deletion is armed before the delete click that asks for it.
		DialogAnswer.clicking("Ja");
		SwingUtilities.invokeAndWait(() -> ListPages.button(page, "Löschen").doClick());

		// Only the first payment is left, with its edited amount, and the table total in column 3
		// follows it.
		assertEquals(1, TaxData.Accounts.capitalBenefits.size());
		CapitalBenefit bvg = TaxData.Accounts.capitalBenefits.get(0);
		assertEquals(1, bvg.kind);
		assertEquals("Kapitalleistung aus Pensionskasse", bvg.designation);
		assertEquals("15.06.2019", bvg.payoutDate);
		assertEquals(125000, bvg.amount);
		assertEquals(125000L, ((TableModelBase<?>) page.getJTable().getModel()).getTotal(3));
		assertTrue(page.abrechnen());
		// die Kapitalleistung aus Vorsorge wird gesondert besteuert, nicht mit dem Einkommen
		assertEquals(0, ValueStore.getValue(1, FormCode.pos_001));
	}

	@Test
	void recurringBenefitsNeedTheYearsAndAChildReceivesOnlyThose() throws Exception {
		// One child is added so that the child option has someone to choose.
		TaxData.CivilStatus.children.add(new ChildData());
		CapitalBenefitList page = ProgramWindow.show(28, CapitalBenefitList.class);
		SwingUtilities.invokeAndWait(() -> ListPages.button(page, "Ja").doClick());
		// A one-element array, so that the lambda can hand the years field back to the test.
		NumField[] years = new NumField[1];
		// Before any kind is chosen the child radio is disabled; a recurring payment without the
		// number of years is refused and its years field is marked yellow.
		assertFalse(ListPages.click(page, "Neu", d -> {
			assertFalse(Fields.named(d, P + "Person.Kind", RadioButton.class).isEnabled());
			payment(d, "FürWiederkehrendeLeistungen", 0, "01.04.2019", 40000);
			years[0] = Fields.named(d, P + "AnzahlJahre", NumField.class);
		}));
		assertEquals(Color.YELLOW, years[0].getBackground());

		// Choosing the child disables the pension kind; with a child selected and 8 years the
		// entry is accepted.
		assertTrue(ListPages.click(page, "Neu", d -> {
			payment(d, "FürWiederkehrendeLeistungen", 0, "01.04.2019", 40000);
			Fields.named(d, P + "Person.Kind", RadioButton.class).doClick();
			assertFalse(Fields.named(d, P + "Art.BVG", RadioButton.class).isEnabled());
			Fields.named(d, P + "Person.Kind.Name", OptionField.class).setSelectedIndex(0);
			Fields.named(d, P + "AnzahlJahre", NumField.class).setValue(8);
		}));
		// The refused attempt added nothing, so the child's entry is at index 0, stored as person
		// 2 with child index 0.
		CapitalBenefit child = TaxData.Accounts.capitalBenefits.get(0);
		assertEquals(2, child.person);
		assertEquals(0, child.childIndex);
		assertEquals("Kapitalabfindung für Kinderrenten", child.designation);
		assertEquals(8, child.years);

		// Ziffer 254: die Kapitalabfindung für wiederkehrende Leistungen der steuerpflichtigen Person, nicht die des Kindes
		assertTrue(ListPages.click(page, "Neu", d -> {
			payment(d, "FürWiederkehrendeLeistungen", 0, "01.04.2019", 30000);
			Fields.named(d, P + "AnzahlJahre", NumField.class).setValue(5);
		}));
		// The child's 40000 stays out, so positions 254 and 001 both show only the taxpayer's
		// 30000.
		assertTrue(page.abrechnen());
		assertEquals(30000, ValueStore.getValue(1, FormCode.pos_254));
		assertEquals(30000, ValueStore.getValue(1, FormCode.pos_001));
	}
}
