/*
 * Drives the wage list page through its list buttons and detail dialogs, then checks the stored
 * AllowanceIncome records, the table total and the form values that abrechnen writes. The setup
 * resets TaxData before each test, so the entries in TaxData.Accounts.incomes are indexed from 0
 * in the order a test adds them. onList opens a dialog with a list button and hands it to the
 * test's handler, and employment fills the fields every wage needs. The results are then read back
 * from TaxData and ValueStore.
 */
package ch.beldador.et.ag.income;

import static ch.beldador.et.ag.income.Fields.labelled;
import static ch.beldador.et.ag.income.Fields.named;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.function.Consumer;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ch.beldador.compos.DialogAnswer;
import ch.beldador.compos.buttons.DialogButtons;
import ch.beldador.compos.buttons.RadioButton;
import ch.beldador.compos.choice.ChoiceDialog;
import ch.beldador.compos.input.DateField;
import ch.beldador.compos.input.NumField;
import ch.beldador.compos.input.TextField;
import ch.beldador.compos.table.TableModelBase;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.data.records.TransportMode;
import ch.beldador.et.ag.utils.data.records.ShareSettings;
import ch.beldador.et.ag.utils.model.income.AllowanceIncome;
import ch.beldador.et.ag.utils.model.income.AllowanceIncome.AllowanceEntry;
import ch.beldador.et.lib.dialogs.DetailDialog;
import ch.beldador.et.aargau.ProgramWindow;
import ch.beldador.et.lib.fields.CityField;
import ch.beldador.et.lib.form.ValueStore;
import ch.beldador.et.tax.utils.TaxFormCodes.FormCode;

class IncomeListPageTest {

	@BeforeEach
	void newDeclaration() throws Exception {
		ProgramWindow.show(1, Object.class);
		TaxData.reset();
	}

	/** Klickt die Schaltfläche der Liste; ein neuer Lohn fragt zuerst nach der Art der Erwerbstätigkeit. */
	static void onList(IncomeListPage page, String button, String type, Consumer<DetailDialog> input) throws Throwable {
		// A choice handler is built only for a new entry; with a null type, as when editing, no
		// type question is expected. Both handlers exist before the click, because the click opens
		// the dialogs they answer.
		Fields.User<ChoiceDialog> choice = type == null ? null : new Fields.User<>(ChoiceDialog.class, dialog -> {
			labelled(dialog.getContentPane(), type, RadioButton.class).doClick();
			dialog.btnOK.doClick();
		});
		Fields.User<DetailDialog> user = Fields.user(input);
		named(page, "Liste." + button, DialogButtons.class).doClick();
		// The handlers are awaited in the order the dialogs appear: the type choice first, then
		// the detail dialog.
		if (choice != null) {
			choice.done();
		}
		user.done();
	}

	static <T> T field(DetailDialog dialog, String name, Class<T> type) {
		return named(dialog.getContentPane(), name, type);
	}

	/** Die Angaben zur Erwerbstätigkeit, die jede Lohnerfassung braucht. */
	static void employment(DetailDialog dialog, String from, String to, long netSalary) {
		// Fills the dates, the job, the employer, the postcode and city of the employer and of the
		// workplace, the net salary and a workload of 100; the workplace city is later read back
		// as locationCity.
		field(dialog, "Einkommen.Von", DateField.class).setText(from);
		field(dialog, "Einkommen.Bis", DateField.class).setText(to);
		field(dialog, "UnselbstEK.Job", TextField.class).setText("Informatikerin");
		field(dialog, "UnselbstEK.Firma", TextField.class).setText("Beldador AG");
		CityField city = field(dialog, "UnselbstEKPLZOrt", CityField.class);
		city.setZip("5000");
		city.setCity("Aarau");
		CityField workplace = field(dialog, "UnselbstEK.Arbeitsort", CityField.class);
		workplace.setZip("5400");
		workplace.setCity("Baden");
		field(dialog, "UnselbstEK.NettoLohn", NumField.class).setValue(netSalary);
		field(dialog, "UnselbstEK.Pensum", NumField.class).setValue(100);
	}

	@Test
	void wageStatementsOfBothPartnersAreAddedEditedAndDeleted() throws Throwable {
		// Civil status 1 is set before the page is shown; the second wage is booked for the other
		// person and read back as gender 1.
		TaxData.CivilStatus.civilStatus = 1;
		IncomeListPage page = ProgramWindow.show(19, IncomeListPage.class);
		named(page, "Liste.Ja", RadioButton.class).doClick();
		onList(page, "Neu", "Haupterwerb", dialog -> {
			employment(dialog, "01.01.2019", "31.12.2019", 85000);
			dialog.btnOK.doClick();
			assertFalse(dialog.isShowing());
		});
		onList(page, "Neu", "Nebenerwerb", dialog -> {
			field(dialog, "Einkommen.Person.Frau", RadioButton.class).doClick();
			employment(dialog, "01.03.2019", "30.06.2019", 12000);
			dialog.btnOK.doClick();
		});
		// Entries keep the order they were added in: index 0 is the main job and index 1 the side
		// job, with type codes 1 and 2.
		AllowanceIncome main = TaxData.Accounts.incomes.get(0), side = TaxData.Accounts.incomes.get(1);
		assertEquals(1, main.typeCode);
		assertEquals("Beldador AG", main.companyName);
		assertEquals("Baden", main.locationCity);
		assertEquals(1, side.gender);
		assertEquals(2, side.typeCode);
		// Column 4 of the table sums the net salaries: 85000 + 12000 = 97000.
		assertEquals(97000L, ((TableModelBase<?>) page.getJTable().getModel()).getTotal(4));

		// Bearbeiten edits the selected row, so row 0 is selected first; no type is asked, hence
		// the null type.
		page.getJTable().setRowSelectionInterval(0, 0);
		onList(page, "Bearbeiten", null, dialog -> {
			assertEquals("Informatikerin", field(dialog, "UnselbstEK.Job", TextField.class).getText());
			field(dialog, "UnselbstEK.NettoLohn", NumField.class).setValue(90000);
			dialog.btnOK.doClick();
		});
		assertEquals(90000, TaxData.Accounts.incomes.get(0).netSalary);
		assertEquals(90000L, page.getJTable().getValueAt(0, 4));

		page.getJTable().setRowSelectionInterval(1, 1);
		// The answer is registered before the delete click, because that click raises the
		// question; message() then returns the text that was shown.
		DialogAnswer delete = DialogAnswer.clicking("Ja");
		named(page, "Liste.Löschen", DialogButtons.class).doClick();
		assertEquals("Möchten Sie den aktuellen Datensatz samt allfälligen abhängigen Daten löschen?", delete.message());
		assertEquals(1, TaxData.Accounts.incomes.size());
		assertTrue(page.abrechnen());
	}

	@Test
	void wagesAndTheirDeductionsGoToTheForm() throws Throwable {
		TaxData.CivilStatus.civilStatus = 1;
		// The data is built directly in TaxData instead of through the dialog: a main wage with a
		// car trip of 20 km, 2 trips a day on 220 days, 200 work days and two entries of 1200 of
		// type UNTERKUNFT and FAHRTKOSTEN. Two more wages of 6000 and 3000 are added for person 1.
		AllowanceIncome main = LumpSumDeductionPanelTest.wage(0, 85000, TransportMode.AUTO, 20, 2, 220);
		main.typeCode = 1;
		main.workDays = 200;
		for (int type : new int[] {AllowanceEntry.UNTERKUNFT, AllowanceEntry.FAHRTKOSTEN}) {
			main.entries.add(new AllowanceEntry());
			main.entries.get(main.entries.size() - 1).typeId = type;
			main.entries.get(main.entries.size() - 1).amount = 1200;
		}
		AllowanceIncome side = GapsDialogTest.entry(1, "", ""), simplified = GapsDialogTest.entry(1, "", "");
		side.typeCode = 2;
		side.regular = false;
		side.netSalary = 6000;
		simplified.typeCode = 5;
		simplified.netSalary = 3000;
		TaxData.Accounts.incomes.add(side);
		TaxData.Accounts.incomes.add(simplified);
		IncomeListPage page = ProgramWindow.show(19, IncomeListPage.class);
		assertTrue(page.abrechnen());
		// Auto 8800 km zu 0.70 und Heimfahrten 1200: 7360, im Kanton bis 7000, beim Bund bis 3000
		// Versicherungsabzug Bund mit Pensionskasse (Lohn über der Eintrittsschwelle), Zweitverdienerabzug mindestens 8100
		long[] expected = {85000, 6000, 3000, 3000, 1200, 7000, 4000, 2550, 1200, 91000, 3000 + 1200 + 7000 + 2550 + 2000 + 1200, 3500, 8100};
		// Each code is paired by index with the value above. pos_001 expects 91000 = 85000 + 6000,
		// the main and the side wage without the simplified 3000, and pos_300 expects the
		// written-out sum, 16950.
		FormCode[] codes = {FormCode.pos_010, FormCode.pos_040, FormCode.pos_690, FormCode.pos_324, FormCode.pos_326, FormCode.pos_331,
				FormCode.pos_b52, FormCode.pos_327, FormCode.pos_355, FormCode.pos_001, FormCode.pos_300, FormCode.pos_BundVersicherungSparzinsen,
				FormCode.pos_BundZweitverdienerAbzug};
		// The form code is passed as the assertion message, so a failure names the position that
		// differs; both arrays hold 13 entries.
		for (int i = 0; i < codes.length; i++) {
			assertEquals(expected[i], ValueStore.getValue(1, codes[i]), codes[i].getCode());
		}

		// Switching the list to no asks whether the entered data should be discarded, so the yes
		// answer is registered before the click.
		DialogAnswer discard = DialogAnswer.clicking("Ja");
		named(page, "Liste.Nein", RadioButton.class).doClick();
		discard.message();
		assertTrue(page.abrechnen());
		// pos_001 and pos_300, 91000 and 16950 before, drop to 0 once the entries are discarded.
		assertEquals(0, ValueStore.getValue(1, FormCode.pos_001));
		assertEquals(0, ValueStore.getValue(1, FormCode.pos_300));
	}

	@Test
	void mealDeductionAndDaysFollowTheRules() throws Throwable {
		IncomeListPage page = ProgramWindow.show(19, IncomeListPage.class);
		named(page, "Liste.Ja", RadioButton.class).doClick();
		onList(page, "Neu", "Haupterwerb", dialog -> {
			// A December employment spans 31 days, which bounds the work and shift days entered
			// below.
			employment(dialog, "01.12.2019", "31.12.2019", 7000);
			IncomeEditor editor = (IncomeEditor) dialog.getContentPane().getComponent(0);
			editor.tabs.setSelectedComponent(editor.dayCountSection);
			NumField workdays = field(dialog, "Verpflegung.Arbeitstage", NumField.class);
			workdays.setValue(20);
			field(dialog, "Verpflegung.Verbilligung", RadioButton.class).doClick();
			// With the meal subsidy, 20 work days are expected to give 150; with 15 shift days
			// added and no subsidy, the total is 525, that is 35 days at 15.
			assertEquals(150, field(dialog, "Verpflegung.Total", NumField.class).getValue());
			field(dialog, "Verpflegung.Schichttage", NumField.class).setValue(15);
			field(dialog, "Verpflegung.Keine", RadioButton.class).doClick();
			assertEquals(525, field(dialog, "Verpflegung.Total", NumField.class).getValue());
			// 35 days exceed the 31 days of the period, so abrechnen refuses. The lambda is a
			// Consumer, which cannot throw the checked InterruptedException, so that exception is
			// rethrown unchecked.
			try {
				assertEquals("Die Anzahl Arbeits- und Schichttage überschreiten die Arbeitsdauer.\nKorrigieren Sie die Eingabe.",
						DialogAnswer.rejecting(editor::abrechnen));
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
			// 16 work days plus 15 shift days fit the 31 days exactly, so OK now closes the
			// dialog.
			workdays.setValue(16);
			dialog.btnOK.doClick();
			assertFalse(dialog.isShowing());
		});
		AllowanceIncome wage = TaxData.Accounts.incomes.get(0);
		assertEquals(16, wage.workDays);
		assertEquals(31, wage.getWorkingDays());
		// The assertions fix the meal deduction: 31 days give 465 = 31 × 15. With 220 work days
		// the expected 3200 lies below the 235 × 15 = 3525 those days would give. With subsidy 1
		// and no shift days it is 1600.
		assertEquals(465, wage.getMealDeduction());
		wage.workDays = 220;
		assertEquals(3200, wage.getMealDeduction());
		wage.subsidy = 1;
		wage.shiftDays = 0;
		assertEquals(1600, wage.getMealDeduction());
	}

	@Test
	void employeeSharesAndWeeklyStayBelongToTheWage() throws Throwable {
		// Prepares a wage with 10 employee shares at 120 and one entry of 1500 described as
		// Heimfahrten, before the page is shown.
		AllowanceIncome wage = GapsDialogTest.entry(0, "01.01.2019", "31.12.2019");
		wage.typeCode = 1;
		wage.employeeShare = true;
		wage.existing = false;
		wage.shares.add(new ShareSettings());
		wage.shares.get(0).count = 10;
		wage.shares.get(0).rate = 120;
		wage.entries.add(new AllowanceEntry());
		wage.entries.get(0).date = "01.02.2019";
		wage.entries.get(0).description = "Heimfahrten";
		wage.entries.get(0).amount = 1500;
		TaxData.Accounts.incomes.add(wage);
		IncomeListPage page = ProgramWindow.show(19, IncomeListPage.class);
		page.getJTable().setRowSelectionInterval(0, 0);
		// ohne Zusatzblatt fragt die Maske beim Einrichten, ob die Angaben dazu verworfen werden
		DialogAnswer discard = DialogAnswer.clicking("Ja");
		onList(page, "Bearbeiten", null, dialog -> {
			employment(dialog, "01.01.2019", "31.12.2019", 85000);
			IncomeEditor editor = (IncomeEditor) dialog.getContentPane().getComponent(0);
			editor.tabs.setSelectedComponent(editor.otherSection);
			assertTrue(field(dialog, "Mitarbeiteraktien.NichtVorhanden", RadioButton.class).isSelected());
			// The shares total 10 × 120 = 1200.
			assertEquals(1200, field(dialog, "Mitarbeiteraktien.Total", NumField.class).getValue());
			editor.tabs.setSelectedComponent(editor.lunchSection);
			assertEquals("Heimfahrten", editor.lunchSection.getTable().getValueAt(0, 2));
			// The first OK is refused and the dialog stays open until the weekly-stay address is
			// given; the second OK then closes it.
			dialog.btnOK.doClick();
			assertTrue(dialog.isShowing());
			CityField stay = field(dialog, "Wochenaufenthalt.Adresse", CityField.class);
			stay.setZip("8000");
			stay.setCity("Zürich");
			dialog.btnOK.doClick();
			assertFalse(dialog.isShowing());
		});
		assertEquals("Beim Wechsel werden die erfassten Daten dieser Maske gelöscht!\nMöchten Sie wechseln?", discard.message());
		assertEquals("Zürich", TaxData.Accounts.incomes.get(0).city);
		// The 1500 of the entry reappears as getExtraKm(0) in the driving rules.
		assertEquals(1500, TaxData.Accounts.drivingRules.getExtraKm(0));

		// mit Zusatzblatt leert das Einrichten das Total der Liste; der geänderte Lohn wird trotzdem übernommen
		TaxData.Accounts.incomes.get(0).existing = true;
		// Registered before the edit, since setting up the mask asks its question again.
		DialogAnswer discardTotal = DialogAnswer.clicking("Ja");
		onList(page, "Bearbeiten", null, dialog -> {
			field(dialog, "UnselbstEK.NettoLohn", NumField.class).setValue(90000);
			dialog.btnOK.doClick();
			assertFalse(dialog.isShowing());
		});
		discardTotal.message();
		assertEquals(90000, TaxData.Accounts.incomes.get(0).netSalary);
	}
}
