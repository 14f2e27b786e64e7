/*
 * Exercises the property page of a new declaration through its Swing controls. Helpers open the
 * page, find components by name, make every change on the event thread and catch each detail
 * dialog that a button opens. The tests add, edit, copy and delete properties and mortgages, check
 * the values stored in PropertyRecord and the form positions that settling the page writes, and
 * call the record's lump-sum, pro-rata and rental-value calculations directly. page() resets
 * TaxData and opens the page again for each test, because the property list and the form values
 * live in shared static state.
 */
package ch.beldador.et.ag.liegenschaften.kaufverkauf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;

import ch.beldador.compos.DialogAnswer;
import ch.beldador.et.ag.unterjaehrig.WillkommenPage;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.data.records.property.PropertyRecord;
import ch.beldador.et.ag.utils.securities.Inheritance;
import ch.beldador.et.ag.utils.tax.model.records.MortgageRecord;
import ch.beldador.et.lib.dialogs.DetailDialog;
import ch.beldador.et.lib.dialogs.TestDialogs;
import ch.beldador.et.aargau.ProgramWindow;
import ch.beldador.et.lib.fields.CityField;
import ch.beldador.et.lib.form.ValueStore;
import ch.beldador.et.tax.utils.TaxFormCodes.FormCode;
import ch.beldador.et.tax.utils.AppSettings;
import ch.beldador.et.tax.utils.TestApp;

class PropertyListPanelTest {

	/** TaxDeclarationPages.PAGE_LIEGENSCHAFTEN */
	static final int PAGE_LIEGENSCHAFTEN = 42;

	/**
	 * The tax year as text, used to build dates inside or outside the declaration year; the call
	 * also runs the test settings once the class loads.
	 */
	static final String YEAR = String.valueOf(TestApp.settings().getYear());

	/**
	 * Like Runnable, but may throw checked exceptions, so a test step can call methods that
	 * declare throws Exception.
	 */
	interface Action {
		void run() throws Exception;
	}

	/** Die Seite "Liegenschaften" einer neuen Erklärung, wie sie das Hauptfenster zeigt, mit "Ja" beantwortet. */
	static PropertyListPanel page() throws Exception {
		// The welcome page is shown first and the data reset only after it, so the property page
		// then opens on an empty declaration.
		ProgramWindow.show(1, WillkommenPage.class);
		TaxData.reset();
		PropertyListPanel page = ProgramWindow.show(PAGE_LIEGENSCHAFTEN, PropertyListPanel.class);
		// The yes answer is clicked on the event thread, as every Swing change in this class is
		// made.
		edt(() -> named(page, "Liste.Ja", AbstractButton.class).doClick());
		return page;
	}

	/**
	 * Runs the step on the event thread and waits for it. A checked exception is wrapped in
	 * IllegalStateException, which invokeAndWait then passes back to the caller inside an
	 * InvocationTargetException.
	 */
	static void edt(Action action) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			try {
				action.run();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
	}

	/**
	 * Finds the component by its name below root and casts it; a component of another type fails
	 * with ClassCastException.
	 */
	static <T extends Component> T named(Container root, String name, Class<T> type) {
		return type.cast(TestDialogs.find(root, name));
	}

	static void type(Container root, String name, String text) {
		named(root, name, JTextComponent.class).setText(text);
	}

	/** Klickt die Schaltfläche und gibt den Dialog zurück, den sie öffnet. */
	static DetailDialog open(Container root, String button) throws Exception {
		// Windows open before the click are left out, so an already open property dialog is not
		// returned when the mortgage dialog over it is wanted.
		List<Window> before = Arrays.asList(Window.getWindows());
		// invokeLater, not invokeAndWait, because a modal dialog keeps the click from returning
		// until it closes, while this method must return the dialog while it is still open.
		SwingUtilities.invokeLater(named(root, button, AbstractButton.class)::doClick);
		long end = System.currentTimeMillis() + ch.beldador.compos.DialogAnswer.PATIENCE;
		// Polls every 20 ms for up to DialogAnswer.PATIENCE milliseconds, then fails with an
		// AssertionError that names the button.
		while (System.currentTimeMillis() < end) {
			for (Window w : Window.getWindows())
				if (w instanceof DetailDialog && w.isShowing() && !before.contains(w)) return (DetailDialog) w;
			Thread.sleep(20);
		}
		throw new AssertionError("kein Dialog nach " + button);
	}

	@SuppressWarnings("unchecked")
	static <T> T panel(DetailDialog dialog) {
		// The editing panel is the first component of the content pane; the caller picks T, so a
		// wrong type fails with ClassCastException where the value is assigned.
		return (T) dialog.getContentPane().getComponent(0);
	}

	/** "OK" des Dialogs: ob er die Eingaben übernommen hat; die Liste ist danach nachgeführt */
	static boolean ok(DetailDialog dialog) throws Exception {
		edt(dialog.btnOK::doClick);
		// The empty step waits until the events queued by the OK click, such as the list update,
		// have run, and only then is result read.
		edt(() -> { });
		return dialog.result;
	}

	static PropertyRecord property(int i) {
		// Reads entry i of the shared property list in TaxData.
		return (PropertyRecord) TaxData.AppContext.properties.get(i);
	}

	/** Eine selbst genutzte Liegenschaft im Aargau, gebaut 1990, gekauft 2000. */
	static PropertyDialog newProperty(DetailDialog dialog, String taxValue, String rentalValue) throws Exception {
		// All inputs are made in one event-thread step. The dialog is left open, so the caller can
		// change more before pressing OK.
		PropertyDialog d = panel(dialog);
		edt(() -> {
			type(d, "Immobilie.Baujahr.Inländisch", "1990");
			type(d, "Immobilie.Kaufjahr.Inländisch", "2000");
			type(d, "Immobilie.Strasse.Inländisch", "Bahnhofstrasse 1");
			d.propertyTab.postalCityField.setZip("5000");
			d.propertyTab.postalCityField.setCity("Aarau");
			d.propertyTab.selfUseYesBox.doClick();
			type(d, "Immobilie.Steuerwert", taxValue);
			type(d, "Immobilie.Eigenmietwert.Kanton", rentalValue);
		});
		return d;
	}

	@Test
	void propertiesAreAddedEditedCopiedAndDeletedWithTheirTotals() throws Exception {
		PropertyListPanel page = page();
		DetailDialog dialog = open(page, "Liste.Neu");
		newProperty(dialog, "500000", "20000");
		assertTrue(ok(dialog));
		PropertyRecord p = property(0);
		assertEquals("Aarau", p.city);
		assertEquals(500000, p.taxValue);
		assertEquals(20000, p.rentalValues[1]);
		assertEquals(23340, p.rentalValues[2]); // Bund: Kanton x 1.167

		// Edit, copy and delete work on the selected table row, so the first row is selected
		// before them.
		edt(() -> page.table.setRowSelectionInterval(0, 0));
		dialog = open(page, "Liste.Bearbeiten");
		PropertyDialog edit = panel(dialog);
		edt(() -> type(edit, "Immobilie.Steuerwert", "600000"));
		assertTrue(ok(dialog));
		assertEquals(600000, property(0).taxValue);

		// Copying opens a dialog with the edited property's values; accepting it unchanged appends
		// a second record.
		assertTrue(ok(open(page, "Liste.Kopieren")));
		assertEquals(2, TaxData.AppContext.properties.size());
		assertEquals(2, property(1).id); // die Kopie erhält eine eigene Nummer
		// The totals cover both records: 600000 twice gives 1200000, and 20000 twice gives 40000.
		assertEquals("Total Steuerwert 1200000, Eigenmietwert 40000, Mietzinsen 0",
				named(page, "Liste.Total", JLabel.class).getText());

		// Set up before the delete click, so the confirmation it raises is answered with yes and
		// its text can be checked.
		DialogAnswer answer = DialogAnswer.clicking("Ja");
		edt(() -> named(page, "Liste.Löschen", AbstractButton.class).doClick());
		assertEquals(AppSettings.DELETE_CONFIRM_TEXT, answer.message());
		assertEquals(1, TaxData.AppContext.properties.size());
	}

	@Test
	void leavingThePageWritesIncomeUpkeepValueAndMortgage() throws Exception {
		PropertyListPanel page = page();
		DetailDialog dialog = open(page, "Liste.Neu");
		PropertyDialog d = newProperty(dialog, "500000", "20000");
		MortgageRecord mortgage = new MortgageRecord();
		mortgage.debt = 300000;
		mortgage.interest = 4500;
		d.getRecord().businessData.mortgages.add(mortgage);
		assertTrue(ok(dialog));
		// Settling the page writes the property values into the form positions and returns true
		// here.
		assertTrue(page.abrechnen());
		assertEquals(20000, ValueStore.getValue(1, FormCode.pos_271));
		assertEquals(4000, ValueStore.getValue(1, FormCode.pos_280)); // pauschal 20 %, gebaut 1990
		// Matches the 20000 rental value less the 4000 flat upkeep.
		assertEquals(16000, ValueStore.getValue(1, FormCode.pos_001));
		assertEquals(3340, ValueStore.getValue(1, FormCode.pos_b51)); // Eigenmietwert Bund 23340
		assertEquals(668, ValueStore.getValue(1, FormCode.pos_BundLiegenschaftsunterhaltPauschal));
		// The mortgage interest of 4500 added to the record before OK.
		assertEquals(4500, ValueStore.getValue(1, FormCode.pos_310));
		assertEquals(500000, ValueStore.getValue(1, FormCode.pos_720));
		assertEquals(200000, ValueStore.getValue(1, FormCode.pos_800));

		// die Liegenschaft einer unverteilten Erbschaft zählt nur mit dem Erbanteil (Seite "Erbschaften")
		Inheritance estate = new Inheritance();
		// The estate's id 1 is what the property's herkunft field points to.
		estate.id = 1;
		TaxData.AppContext.inheritances.add(estate);
		property(0).herkunft = 1;
		assertTrue(page.abrechnen());
		// After the link, settling again writes 0 to both positions instead of the property's
		// values.
		assertEquals(0, ValueStore.getValue(1, FormCode.pos_720));
		assertEquals(0, ValueStore.getValue(1, FormCode.pos_750));
	}

	@Test
	void purchaseWithinTheYearGivesPartYearRentalValues() throws Exception {
		DetailDialog dialog = open(page(), "Liste.Neu");
		PropertyDialog d = newProperty(dialog, "500000", "20000");
		edt(() -> {
			d.purchaseTab.kaufVerkaufCheck.doClick();
			JTextComponent antritt = named(d, "Kauf-Verkauf.Antritt", JTextComponent.class);
			// A start date inside the tax year, so the part-year period runs from 1 July to 31
			// December.
			antritt.setText("01.07." + YEAR);
			// The input verifier is called directly, as a focus change would call it, and must
			// accept the date.
			assertTrue(antritt.getInputVerifier().shouldYieldFocus(antritt));
			type(d, "Kauf-Verkauf.Antritt.KaufPreis", "800000");
		});
		assertTrue(ok(dialog));
		PropertyRecord p = property(0);
		// Days of the tax year, 366 in a leap year, used as the divisor for the pro-rata share.
		int yearDays = new GregorianCalendar().isLeapYear(Integer.parseInt(YEAR)) ? 366 : 365;
		// With 365 days: 20000 x 184 / 365 = 10082.19, rounded to 10082; with 366 days it is
		// 10055.
		assertEquals(Math.round(20000.0 * 184 / yearDays), p.rentalValues[1]); // 1.7. bis 31.12.
		// The full-year cantonal value stays in rentalValue, while rentalValues[1] holds only the
		// pro-rata part.
		assertEquals(20000, p.rentalValue);
		assertEquals(Math.round(p.rentalValues[1] * 1.167), p.rentalValues[2]);
		assertEquals(Math.round(p.rentalValues[1] * 0.2), p.totalAmount); // pauschal 20 % vom Eigenmietwert pro rata
		assertEquals(1, p.antrittsGrund);
		assertEquals(800000, p.kaufpreis);
	}

	@Test
	void clickingSelfUseYesAgainKeepsDateAndRentalValue() throws Exception {
		DetailDialog dialog = open(page(), "Liste.Neu");
		PropertyDialog d = newProperty(dialog, "500000", "20000");
		edt(() -> {
			type(d, "Immobilie.Selbstnutzung.Seit", "01.01.2005");
			d.propertyTab.selfUseYesBox.doClick(); // "Ja" nochmals gewählt
		});
		assertEquals("01.01.2005", named(d, "Immobilie.Selbstnutzung.Seit", JTextComponent.class).getText());
		assertEquals("20000", named(d, "Immobilie.Eigenmietwert.Kanton", JTextComponent.class).getText());
		assertTrue(ok(dialog));
		assertEquals("01.01.2005", property(0).selfUseSince);
		assertEquals(20000, property(0).rentalValues[1]);
	}

	@Test
	void datesAgainstTheRulesAreRefused() throws Exception {
		DetailDialog dialog = open(page(), "Liste.Neu");
		PropertyDialog d = newProperty(dialog, "500000", "20000");
		edt(() -> {
			d.purchaseTab.kaufVerkaufCheck.doClick();
			type(d, "Kauf-Verkauf.Antritt", "01.07.2000");
			// Lets the dialog pick up the typed date before OK is pressed.
			d.refreshState(null);
			type(d, "Kauf-Verkauf.Antritt.KaufPreis", "800000");
		});
		// 01.07.2000 lies outside the tax year, so OK raises this message, which is answered with
		// OK, and the dialog stays open.
		DialogAnswer answer = DialogAnswer.clicking("OK");
		assertFalse(ok(dialog));
		assertEquals("Das Datum muss zwischen dem 01.01." + YEAR + " und dem 31.12." + YEAR + " liegen.", answer.message());

		// Build year 2010 is later than purchase year 2000, which validateDates rejects when
		// called with the purchase-year flag.
		edt(() -> type(d, "Immobilie.Baujahr.Inländisch", "2010"));
		assertEquals("Das Kaufjahr darf nicht kleiner sein als das Baujahr.",
				DialogAnswer.rejecting(() -> d.validateDates(PropertyDialog.FLAG_KAUFJAHR)));
		// The dialog was never accepted, so it is disposed to leave no open window behind.
		edt(dialog::dispose);
	}

	@Test
	void residenceRightTakesTheCantonValueForTheFederalOneAndEndsTheFlatRate() throws Exception {
		DetailDialog dialog = open(page(), "Liste.Neu");
		PropertyDialog d = newProperty(dialog, "500000", "20000");
		WohnrechtPanel w = d.leaseTab;
		edt(() -> {
			w.j_ja.doClick();
			type(w, "Wohnrecht.Name", "Muster");
			type(w, "Wohnrecht.Vorname", "Anna");
			named(w, "Wohnrecht.PlzOrt", CityField.class).setZip("5000");
			named(w, "Wohnrecht.PlzOrt", CityField.class).setCity("Aarau");
			// The cantonal value is set directly; the takeover question comes only from the focus
			// listeners called below.
			w.j_kanton.setText("12000");
		});
		DialogAnswer answer = DialogAnswer.clicking("Ja");
		edt(() -> {
			// Every focus listener gets a synthetic focus-lost event, as leaving the field would
			// produce, and this raises the takeover question.
			for (FocusListener l : w.j_kanton.getFocusListeners()) l.focusLost(new FocusEvent(w.j_kanton, FocusEvent.FOCUS_LOST));
		});
		assertEquals("Soll der Wert des Wohnrechts vom Kanton übernommen werden?", answer.message());
		assertTrue(ok(dialog));
		PropertyRecord p = property(0);
		assertTrue(p.wohnrecht);
		assertEquals("Muster", p.beguenstigter.name);
		// Answered yes, the cantonal 12000 becomes the federal value too, without the 1.167 factor
		// used for own use.
		assertEquals(12000, p.mietwerte[1]);
		assertEquals(12000, p.mietwerte[2]);
		assertEquals(0, p.totalAmount); // den Unterhalt trägt der Wohnrechtsberechtigte
	}

	@Test
	void mortgagesAreAddedEditedAndDeleted() throws Exception {
		DetailDialog dialog = open(page(), "Liste.Neu");
		PropertyDialog d = newProperty(dialog, "500000", "20000");
		edt(() -> d.tabs.setSelectedComponent(d.mortgageTab));
		// A second dialog opens over the property dialog; open() skips the property dialog because
		// it was already showing before the click.
		DetailDialog m = open(d.mortgageTab, "Liste.Neu");
		MortgagePanel mortgage = panel(m);
		edt(() -> {
			type(mortgage, "Hypo.Name", "Aargauische Kantonalbank");
			named(mortgage, "Hypo.PlzOrt", CityField.class).setZip("5001");
			named(mortgage, "Hypo.PlzOrt", CityField.class).setCity("Aarau");
			mortgage.schuldbetragField.setText("300000");
			mortgage.zinsField.setText("4500");
		});
		assertTrue(ok(m));
		edt(() -> d.mortgageTab.table.setRowSelectionInterval(0, 0));
		m = open(d.mortgageTab, "Liste.Bearbeiten");
		MortgagePanel edit = panel(m);
		edt(() -> edit.zinsField.setText("4000"));
		assertTrue(ok(m));
		// The total shows the edited interest of 4000, not the 4500 first entered.
		assertEquals("Total Schuldbetrag 300000, Zins 4000", named(d.mortgageTab, "Liste.Total", JLabel.class).getText());
		assertEquals("Aargauische Kantonalbank", d.getRecord().businessData.mortgages.get(0).creditor.name);
		assertEquals(4000, d.getRecord().businessData.mortgages.get(0).interest);

		DialogAnswer answer = DialogAnswer.clicking("Ja");
		edt(() -> named(d.mortgageTab, "Liste.Löschen", AbstractButton.class).doClick());
		assertEquals(AppSettings.DELETE_CONFIRM_TEXT, answer.message());
		assertTrue(d.getRecord().businessData.mortgages.isEmpty());
		// The property dialog is still open and is accepted with its now empty mortgage list.
		assertTrue(ok(dialog));
	}

	@Test
	void effectiveUpkeepBelowTheFlatRateIsRefused() throws Exception {
		DetailDialog dialog = open(page(), "Liste.Neu");
		PropertyDialog d = newProperty(dialog, "500000", "20000");
		edt(() -> {
			// Switches to effective upkeep and fills one invoice row: date, issuer, description
			// and amount.
			named(d, "Unterhalt.Effektiv.Wahl", AbstractButton.class).doClick();
			JTable table = named(d.maintenanceTab, "Tabelle", JTable.class);
			table.setValueAt("15.03." + YEAR, 0, 0);
			table.setValueAt("Maler AG", 0, 1);
			table.setValueAt("Fassade", 0, 2);
			table.setValueAt("3000", 0, 3);
		});
		DialogAnswer answer = DialogAnswer.clicking("OK");
		// 3000 of effective costs is below the 4000 flat rate, so OK is refused with a message
		// answered by OK.
		assertFalse(ok(dialog));
		assertTrue(answer.message().startsWith("Der pauschale Liegenschaftsunterhalt ist grösser")); // pauschal 20 % von 20000

		// 5000 is above the 4000 flat rate, so the same dialog can now be accepted.
		edt(() -> named(d.maintenanceTab, "Tabelle", JTable.class).setValueAt("5000", 0, 3));
		assertTrue(ok(dialog));
		assertFalse(property(0).lumpSumChosen);
		assertEquals(5000, property(0).totalAmount);
		assertEquals("Maler AG", property(0).upkeepItems.get(0).issuer);
	}

	@Test
	void flatRateDependsOnBuildingAgeAndUse() {
		PropertyRecord p = new PropertyRecord();
		// The rent of 10000 only counts when the property is let, as in the third case: 20 % of
		// 20000 + 10000 = 6000.
		p.rentValue = 10000;
		// 10 % of 20000 = 2000 at 10 years; at 11 years 20 % gives 4000.
		assertEquals(2000, p.calculateLumpSum(false, false, 10, false, 20000, false, 1, false)); // bis 10 Jahre 10 %
		assertEquals(4000, p.calculateLumpSum(false, false, 11, false, 20000, false, 1, false)); // älter 20 %
		assertEquals(6000, p.calculateLumpSum(true, false, 30, false, 20000, false, 1, false)); // vermietet: mit Mietzinsen
		assertEquals(2000, p.calculateLumpSum(false, false, -1, false, 20000, false, 1, true)); // Baujahr unbekannt, neu erworben
		assertEquals(0, p.calculateLumpSum(false, true, 30, false, 20000, false, 1, false)); // nur Boden
		assertEquals(0, p.calculateLumpSum(false, false, 30, true, 20000, false, 1, false)); // Geschäftsvermögen
	}

	@Test
	void partYearValuesCountTheDaysWithinThePeriod() {
		int year = Integer.parseInt(YEAR);
		assertEquals(new GregorianCalendar().isLeapYear(year) ? 366 : 365, PropertyRecord.daysInPeriod(null, null));
		// GregorianCalendar months count from 0, so 6 is July; 1 July to 31 December gives
		// 31+31+30+31+30+31 = 184 days.
		assertEquals(184, PropertyRecord.daysInPeriod(new GregorianCalendar(year, 6, 1), null));
		// A period starting in the year before is cut at 1 January, so only January's 31 days
		// count.
		assertEquals(31, PropertyRecord.daysInPeriod(new GregorianCalendar(year - 1, 5, 1), new GregorianCalendar(year, 0, 31)));
		// A start after the tax year leaves no days.
		assertEquals(0, PropertyRecord.daysInPeriod(new GregorianCalendar(year + 1, 0, 1), null));
		PropertyRecord p = new PropertyRecord();
		// 20000 x 73 / 292 = 5000.
		assertEquals(5000, p.calculateProRata(20000, 73, 292));
		assertEquals(11670, p.calculateRentalValue((byte) 1, 10000)); // Aargau: Bund = Kanton x 1.167
		assertEquals(10000, p.calculateRentalValue((byte) 2, 10000)); // anderer Kanton: dessen Wert
	}
}
