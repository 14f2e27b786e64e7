/*
 * Tests the children page and its child dialog. It covers adding, editing and deleting children
 * through the list, the amounts the page writes into the form when it is left, and the dialog's
 * checks on birth date, third-party care, end of training, alimony and parents. Helpers fill a
 * dialog with a standard child, build a dialog without showing it, and run focus-lost handling by
 * hand. Birth dates are given relative to YEAR, which is read after each reset, so the ages a test
 * relies on are the same in any tax year.
 */
package ch.beldador.et.ag.child;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Container;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ch.beldador.compos.DialogAnswer;
import ch.beldador.compos.input.NumField;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.model.person.ChildData;
import ch.beldador.et.lib.dialogs.DetailDialog;
import ch.beldador.et.aargau.ProgramWindow;
import ch.beldador.et.aargau.MainFrame;
import ch.beldador.et.lib.form.ValueStore;
import ch.beldador.et.tax.utils.TaxFormCodes.FormCode;
import ch.beldador.et.lib.fields.CityField;

class ChildrenPageTest {

	/**
	 * Tax year of the declaration, set again before each test; static so that the static helpers
	 * and lambdas can read it.
	 */
	static int YEAR;

	@BeforeEach
	void newDeclaration() throws Exception {
		ProgramWindow.start();
		TaxData.reset();
		YEAR = TaxData.AppSettings.getTaxYear();
	}

	/** Angaben zum Kind, wie sie der Benutzer im Dialog macht. */
	static void child(Container dialog, String birthDate) {
		// Fields are found by the names setNames gives them; setText does not run the checks made
		// on leaving a field, which is why leaveField exists.
		RueckfragenPanelTest.type(dialog, "Kinder.Name", "Muster");
		RueckfragenPanelTest.type(dialog, "Kinder.Vorname", "Lea");
		RueckfragenPanelTest.type(dialog, "Kinder.GebDat", birthDate);
		Pages.<JComboBox<?>>named(dialog, "Kinder.Konfession").setSelectedIndex(0);
		RueckfragenPanelTest.type(dialog, "Kinder.Schule", "Primarschule");
	}

	/** Der Kinderdialog, wie ihn die Seite öffnet (hier ohne ihn zu zeigen). */
	static ChildDialog open(ChildData child) throws Exception {
		// The DetailDialog is created on the event thread and not kept; the test holds only the
		// content panel and calls its methods directly.
		ChildDialog dialog = new ChildDialog(child);
		MainFrame frame = ProgramWindow.start();
		SwingUtilities.invokeAndWait(() -> new DetailDialog(frame, "Kind", dialog, false, true));
		return dialog;
	}

	/** Verlässt das Feld (seine Fokus-Behandlung läuft). */
	static void leaveField(JComponent field) {
		// Each focus listener is called directly on the calling thread, without any real focus
		// change, so the on-leave handling runs even though no window is shown.
		for (FocusListener l : field.getFocusListeners()) {
			l.focusLost(new FocusEvent(field, FocusEvent.FOCUS_LOST));
		}
	}

	@Test
	void aChildIsAddedEditedAndDeletedThroughItsDialog() throws Exception {
		ChildrenPage page = Pages.show(14, ChildrenPage.class);
		Pages.click(Pages.<AbstractButton>named(page, "Liste.Ja"));
		// A child who is five years old in the tax year, for whom these standard entries are
		// enough to be accepted.
		Thread user = Pages.answer(dialog -> child(dialog, "15.03." + (YEAR - 5)));
		Pages.click(Pages.<AbstractButton>named(page, "Liste.Neu"));
		user.join();
		// Column 0 of the list shows the last name.
		assertEquals("Muster", page.table.getModel().getValueAt(0, 0));

		// The dialog opened by Bearbeiten starts from the stored entries, so only the school is
		// changed.
		user = Pages.answer(dialog -> RueckfragenPanelTest.type(dialog, "Kinder.Schule", "Bezirksschule"));
		Pages.click(Pages.<AbstractButton>named(page, "Liste.Bearbeiten"));
		user.join();
		// The stored record is checked only after leaving, where the page takes over its entries.
		assertTrue(Pages.leave());
		ChildData kept = TaxData.CivilStatus.children.get(0);
		assertEquals("Lea Muster 15.03." + (YEAR - 5) + " Bezirksschule", kept.firstName + " " + kept.name + " " + kept.birthDate + " " + kept.school);

		// Prepared before the click so that it answers the delete question with Ja; message()
		// returns the question it answered.
		DialogAnswer yes = DialogAnswer.clicking("Ja");
		Pages.click(Pages.<AbstractButton>named(page, "Liste.Löschen"));
		yes.message();
		assertTrue(TaxData.CivilStatus.children.isEmpty());
		assertEquals(0, page.table.getRowCount());
	}

	@Test
	void childAlimonyAndTheFederalChildDeductionGoToTheForm() throws Exception {
		ChildData adult = new ChildData(); // volljährig im Juni: die Beiträge zählen bis dahin
		adult.birthDate = "15.06." + (YEAR - 18);
		adult.receivesMaintenance = true;
		adult.maintenanceAmount = 12000;
		ChildData young = new ChildData();
		young.birthDate = "01.05." + (YEAR - 3);
		young.paysMaintenance = true;
		young.paidAmount = 4800;
		ChildData teen = new ChildData();
		teen.birthDate = "20.08." + (YEAR - 16);
		TaxData.CivilStatus.children.add(adult);
		TaxData.CivilStatus.children.add(young);
		TaxData.CivilStatus.children.add(teen);
		TaxData.CivilStatus.children.ja = true;
		Pages.show(14, ChildrenPage.class);
		assertTrue(Pages.leave());
		// Received alimony for the adult child counts only until majority in June: 12000 for six
		// of twelve months gives 6000.
		assertEquals(6000, ValueStore.getValue(1, FormCode.pos_252));
		// Alimony paid for the young child is taken in full as entered.
		assertEquals(4800, ValueStore.getValue(1, FormCode.pos_362));
		// A federal deduction of 6500 for each of the three children.
		assertEquals(3 * 6500, ValueStore.getValue(1, FormCode.pos_BundKinderabzug));
		// Ages at year end are 18, 3 and 16 here, one amount for each child.
		assertEquals(11000 + 7000 + 9000, ValueStore.getValue(1, FormCode.pos_501)); // Kanton nach dem Alter Ende Jahr
		// Net income: 6000 received minus 4800 paid gives 1200.
		assertEquals(6000 - 4800, ValueStore.getValue(1, FormCode.pos_401));
	}

	@Test
	void aBirthDateAfterTheTaxYearIsRefused() throws Exception {
		// rejectedInput returns the message the field's verifier gives for the typed text.
		ChildDialog dialog = open(new ChildData());
		JComponent birthDate = Pages.named(dialog, "Kinder.GebDat");
		RueckfragenPanelTest.type(dialog, "Kinder.GebDat", "01.01." + (YEAR + 1));
		// The allowed range ends on 31.12. of the tax year, so 01.01. of the following year is
		// just outside it.
		assertEquals("Das Datum muss zwischen 01.01.1900 und 31.12." + YEAR + " liegen.", DialogAnswer.rejectedInput(birthDate));
	}

	@Test
	void thirdPartyCareIsForChildrenUpTo13AndItsCostsAreKept() throws Exception {
		ChildData child = new ChildData();
		ChildDialog dialog = open(child);
		// Born 01.01. thirteen years before the tax year, the child is 13 during the whole year
		// and care is still offered.
		child(dialog, "01.01." + (YEAR - 13));
		AbstractButton care = Pages.named(dialog, "Kinder.Drittbetreuung");
		// The care option is set up on focus-lost, so leaving the school field makes it appear.
		leaveField(Pages.named(dialog, "Kinder.Schule"));
		assertTrue(care.isVisible());
		Pages.click(care);
		// Selecting care adds a second tab, at index 1, for the care costs.
		assertEquals("Drittbetreuung", dialog.tabs.getTitleAt(1));
		Pages.click(dialog.careTab.addButton);
		// The care table takes the provider in column 0 and the cost as text in column 1.
		dialog.careTab.table.setValueAt("Kita Sonnenschein", 0, 0);
		dialog.careTab.table.setValueAt("4500", 0, 1);
		assertTrue(dialog.abrechnen());
		assertTrue(child.isEligible());
		// The cost of the single row ends up in betreuungskosten.
		assertEquals(4500, child.betreuungskosten);

		// ein Jahr älter: keine Drittbetreuung mehr, nach Rückfrage
		JComponent birthDate = Pages.named(dialog, "Kinder.GebDat");
		// Born 31.12. fourteen years before, the child turns 14 on the last day of the tax year
		// and is too old at year end.
		RueckfragenPanelTest.type(dialog, "Kinder.GebDat", "31.12." + (YEAR - 14));
		// The verifier asks whether the care data should be dropped, so the Ja answer must be
		// prepared before it runs.
		DialogAnswer clear = DialogAnswer.clicking("Ja");
		// shouldYieldFocus runs the verifier as a real focus change would; the date itself is
		// valid.
		assertTrue(birthDate.getInputVerifier().shouldYieldFocus(birthDate));
		clear.message();
		assertFalse(care.isVisible());
		// The care tab is removed, leaving one tab.
		assertEquals(1, dialog.tabs.getTabCount());
		assertTrue(dialog.abrechnen());
		assertFalse(child.isEligible());
		// After dropping, the costs are 0 and the child is no longer eligible.
		assertEquals(0, child.betreuungskosten);
	}

	@Test
	void olderChildrenNeedTheEndOfTrainingAndAlimonyCountsUntilMajority() throws Exception {
		ChildData child = new ChildData();
		ChildDialog dialog = open(child);
		// Born in mid-June eighteen years before, the child comes of age during the tax year.
		child(dialog, "15.06." + (YEAR - 18));
		// Without an end of training the dialog refuses and marks that field yellow.
		assertFalse(dialog.abrechnen());
		assertEquals(Color.YELLOW, Pages.<JComponent>named(dialog, "Kinder.AusbildungBis").getBackground());

		// End of training two years after the tax year.
		RueckfragenPanelTest.type(dialog, "Kinder.AusbildungBis", "31.07." + (YEAR + 2));
		Pages.click(Pages.<AbstractButton>named(dialog, "Kinder.Unterhalt"));
		NumField total = Pages.named(dialog, "Kinder.UnterhaltJahrestotal");
		total.setText("12000");
		// On focus-lost the deduction becomes 6000, the months until majority, and the difference
		// is 6000 - 12000 = -6000.
		leaveField(total);
		assertEquals(6000, Pages.<NumField>named(dialog, "Kinder.AbzugErhalten").getValue());
		assertEquals(-6000, Pages.<NumField>named(dialog, "Kinder.DifferenzErhalten").getValue());
		// Received alimony also needs the payer's name and address, so the dialog still refuses.
		assertFalse(dialog.abrechnen());
		RueckfragenPanelTest.type(dialog, "Kinder.Unterhalt.Name", "Muster");
		RueckfragenPanelTest.type(dialog, "Kinder.Unterhalt.Vorname", "Hans");
		RueckfragenPanelTest.type(dialog, "Kinder.Unterhalt.Strasse", "Bahnhofstrasse 1");
		CityField city = Pages.named(dialog, "Kinder.Unterhalt.PLZOrt");
		city.zipField.setText("5000");
		city.cityField.setText("Aarau");
		assertTrue(dialog.abrechnen());
		// The record keeps the full yearly total of 12000, not the 6000 counted for the year.
		assertEquals(12000, child.maintenanceAmount);
		assertTrue(child.receivesMaintenance);
	}

	@Test
	void custodyAndHigherIncomeOfACommonChildMustBeAnswered() throws Exception {
		ChildData child = new ChildData();
		ChildDialog dialog = open(child);
		child(dialog, "01.05." + (YEAR - 3));
		// A child common to cohabiting partners requires the partner's name and the parent with
		// the higher income.
		Pages.click(Pages.<AbstractButton>named(dialog, "Kinder.GemeinsamesKindKonkubinat"));
		RueckfragenPanelTest.type(dialog, "Kinder.Konkubinatspartner.Name", "Meier");
		RueckfragenPanelTest.type(dialog, "Kinder.Konkubinatspartner.Vorname", "Tom");
		assertFalse(dialog.abrechnen());
		Pages.click(Pages.<AbstractButton>named(dialog, "Kinder.HöheresEinkommen.Mutter"));
		assertTrue(dialog.abrechnen());
		// The mother is stored as 1 in higherIncomeParent.
		assertEquals(1, child.higherIncomeParent);

		// nicht gemeinsames Sorgerecht: es fragt nach dem Elternteil mit dem Sorgerecht statt nach dem Einkommen
		Pages.click(Pages.<AbstractButton>named(dialog, "Kinder.GemeinsamesSorgerecht"));
		assertFalse(dialog.abrechnen());
		Pages.click(Pages.<AbstractButton>named(dialog, "Kinder.Sorgerecht.Vater"));
		assertTrue(dialog.abrechnen());
		// The father is stored as 0 in custodyParent, and higherIncomeParent goes back to -1
		// because that question no longer applies.
		assertEquals(0, child.custodyParent);
		assertEquals(-1, child.higherIncomeParent);
	}
}
