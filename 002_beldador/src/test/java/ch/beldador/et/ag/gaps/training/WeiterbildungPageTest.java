/*
 * Tests the deduction for further training: the page, TrainingDialog with its training, meal and
 * travel tabs, and the calculation rules. The UI test opens the page with ProgramWindow.show,
 * clicks buttons through invokeLater because they open modal dialogs, finds those dialogs with
 * dialogWith and fills named fields with find. The other tests call TrainingDialog and the records
 * directly to check the refusals, the yearly meal cap, the per-person cap over all statements, the
 * form codes and the kilometre rates. Each test starts with freshly reset TaxData.
 */
package ch.beldador.et.ag.gaps.training;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static ch.beldador.et.lib.dialogs.TestDialogs.dialogWith;
import static ch.beldador.et.lib.dialogs.TestDialogs.find;

import java.awt.Color;
import java.awt.Container;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ch.beldador.compos.DialogAnswer;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.data.deductions.WeiterbildungAufstellung;
import ch.beldador.et.ag.utils.data.items.TravelCost;
import ch.beldador.et.ag.utils.data.records.TransportMode;
import ch.beldador.et.lib.dialogs.DetailDialog;
import ch.beldador.et.aargau.ProgramWindow;
import ch.beldador.et.lib.form.ValueStore;
import ch.beldador.et.tax.utils.TaxFormCodes.FormCode;
import ch.beldador.et.tax.utils.TestApp;

class WeiterbildungPageTest {

	/** TaxDeclarationPages.PAGE_AUS_WEITERBILDUNG */
	static final int PAGE_AUS_WEITERBILDUNG = 64;

	@BeforeEach
	void newDeclaration() {
		TestApp.settings();
		TaxData.reset();
	}

	@Test
	void statementWithCoursesMealsAndTripsGivesTheDeduction() throws Exception {
		WeiterbildungPage page = ProgramWindow.show(PAGE_AUS_WEITERBILDUNG, WeiterbildungPage.class);
		// invokeLater is used because the button opens a modal dialog that would block
		// invokeAndWait.
		SwingUtilities.invokeLater(page.statements.addButton::doClick);
		DetailDialog main = dialogWith(TrainingDialog.class);
		TrainingDialog dialog = (TrainingDialog) main.getContentPane().getComponent(0);
		SwingUtilities.invokeAndWait(() -> {
			dialog.descriptionField.setText("Informatikkurs");
			dialog.entryPanel.trainingTab.table.setValueAt("3000", 0, 1);
			((JTextComponent) find(dialog, "WB.Verpflegung.Tage")).setText("10");
			dialog.deductionField.setText("500");
		});
		SwingUtilities.invokeLater(dialog.entryPanel.travelTab.addButton::doClick);
		DetailDialog trip = dialogWith(TravelCostPanel.class);
		// beim Wechsel vom öffentlichen Verkehrsmittel zum Auto fragt die Maske, ob sie die Angaben verwerfen darf
		DialogAnswer discard = DialogAnswer.clicking("Ja");
		SwingUtilities.invokeAndWait(() -> {
			Container panel = trip.getContentPane();
			((JTextComponent) find(panel, "WB.Fahrtkosten.Kosten")).setText("450");
			((AbstractButton) find(panel, "WB.Fahrtkosten.ÖV")).doClick(); // nochmals gewählt: die Kosten bleiben
			assertEquals("450", ((JTextComponent) find(panel, "WB.Fahrtkosten.Kosten")).getText());
			((AbstractButton) find(panel, "WB.Fahrtkosten.Auto")).doClick();
			((JTextComponent) find(panel, "WB.Fahrtkosten.KM")).setText("20");
			((JComboBox<?>) find(panel, "WB.Fahrtkosten.ProTag")).setSelectedItem("2");
			((JTextComponent) find(panel, "WB.Fahrtkosten.Arbeitstage")).setText("10");
			trip.btnOK.doClick();
		});
		SwingUtilities.invokeAndWait(() -> {
			assertEquals("Auto", dialog.entryPanel.travelTab.table.getValueAt(0, 0));
			main.btnOK.doClick();
		});
		// Runs an empty task so that the events queued by the OK click are processed before the
		// assertions.
		SwingUtilities.invokeAndWait(() -> {});

		assertTrue(main.result);
		WeiterbildungAufstellung line = TaxData.Abzuege.weiterbildung.get(0);
		assertEquals("Informatikkurs", line.getDescription());
		// Kurs 3000, Verpflegung 10 Tage zu 15.-, Auto 2 x 20 km an 10 Tagen zu 0.70
		assertEquals(3000 + 150 + 280, line.getGross());
		assertEquals(2930, line.getNet());
		// Field 0 holds the total of the first person and field 1 that of the second, which is 0
		// here.
		assertEquals(2930, (long) page.totalFields[0].getValue());
		assertEquals(0, (long) page.totalFields[1].getValue());
	}

	@Test
	void emptyStatementOrTooHighContributionsAreRefused() throws Exception {
		WeiterbildungAufstellung line = new WeiterbildungAufstellung();
		TrainingDialog dialog = new TrainingDialog(line);
		dialog.einrichten();
		dialog.descriptionField.setText("Sprachkurs");
		// A statement with only a description is refused, and the first tab is marked red.
		assertFalse(dialog.abrechnen());
		assertEquals(Color.RED, dialog.entryPanel.tabs.getForegroundAt(0));

		dialog.entryPanel.trainingTab.table.setValueAt("800", 1, 1);
		dialog.deductionField.setText("1000");
		DialogAnswer answer = DialogAnswer.clicking("OK");
		assertFalse(dialog.abrechnen());
		// A third-party amount of 1000 is more than the costs of 800, so the statement is refused
		// with this message.
		assertEquals("Beträge Dritter dürfen die Gesamtkosten der Weiterbildung nicht überschreiten", answer.message());

		dialog.deductionField.setText("800");
		assertTrue(dialog.abrechnen());
		assertFalse(Color.RED.equals(dialog.entryPanel.tabs.getForegroundAt(0)));
		// Costs and third-party amount are both 800, so the net is 0.
		assertEquals(0, line.getNet());
	}

	@Test
	void deductionOfAPersonIsCappedOverAllItsStatements() {
		// Two statements for person 0 and one for person 1, each with 7000 of course costs.
		for (int person : new int[] { 0, 0, 1 }) {
			WeiterbildungAufstellung line = new WeiterbildungAufstellung();
			line.setPersonType((byte) person);
			line.getTraining().set(0, 7000);
			TaxData.Abzuege.weiterbildung.add(line);
		}
		// 7000 + 7000 = 14000 for person 0 is capped at 12000, while person 1 stays below the cap
		// with 7000.
		assertEquals(12000, WeiterbildungPage.getTotal(0));
		assertEquals(7000, WeiterbildungPage.getTotal(1));
	}

	@Test
	void deductionsOfBothPersonsGoToTheFormForCantonAndConfederation() throws Exception {
		for (int person : new int[] { 0, 1 }) {
			WeiterbildungAufstellung line = new WeiterbildungAufstellung();
			line.setPersonType((byte) person);
			line.getTraining().set(0, 14000 - 7000 * person);
			TaxData.Abzuege.weiterbildung.add(line);
		}
		assertTrue(ProgramWindow.show(PAGE_AUS_WEITERBILDUNG, WeiterbildungPage.class).abrechnen());
		// Person 0 has 14000, capped at 12000, and person 1 has 7000. Together they give the total
		// of 19000, which reduces the federal net income by 19000.
		assertEquals(12000, ValueStore.getValue(1, FormCode.pos_650));
		assertEquals(7000, ValueStore.getValue(1, FormCode.pos_655));
		assertEquals(19000, ValueStore.getValue(1, FormCode.pos_300));
		assertEquals(-19000, ValueStore.getValue(1, FormCode.pos_BundNettoeinkommenDirBundessteuer));
	}

	@Test
	void mealCostsAreCappedPerYear() {
		WeiterbildungAufstellung line = new WeiterbildungAufstellung();
		TrainingDialog dialog = new TrainingDialog(line);
		dialog.einrichten();
		dialog.setNames();
		((JTextComponent) find(dialog, "WB.Verpflegung.Tage")).setText("300");
		dialog.recalculate();
		assertEquals(3200, line.mealCosts);
		((AbstractButton) find(dialog, "WB.Verpflegung.Verbilligt")).doClick();
		dialog.recalculate();
		// With reduced-price meals selected, the result halves to 1600, and the gross field takes
		// over this value.
		assertEquals(1600, line.mealCosts);
		assertEquals(1600, (long) dialog.grossField.getValue());
	}

	@Test
	void kilometresAboveTheLimitCountAtTheLowerRate() {
		TravelCost car = new TravelCost();
		car.mode = TransportMode.AUTO;
		car.km = 100;
		car.tripsPerDay = 2;
		car.days = 100;
		// 20'000 km: 15'000 zu 0.70, 5'000 zu 0.60
		assertEquals(10500 + 3000, car.getAmount(), 0.001);
		car.mode = TransportMode.OEV;
		car.cost = 450;
		// For public transport, the entered cost is used as it is, without the kilometre rates.
		assertEquals(450, car.getAmount(), 0.001);
	}
}
