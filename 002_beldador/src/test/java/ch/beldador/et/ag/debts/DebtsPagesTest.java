/*
 * UI tests that drive the asset pages for gifts, debts, life insurance, vehicles and other
 * business assets through their entry dialogs. They then check the records stored in the static
 * TaxData, the totals label on the page and the form positions written when the page is left. Each
 * test starts from a freshly reset declaration. Static helpers find components by name, type text
 * and fire focus loss so the fields commit, and select table rows on the event thread. Dialogs are
 * driven inside the click callbacks, and DialogAnswer.clicking is set before any action that asks
 * for confirmation.
 */
package ch.beldador.et.ag.debts;

import static ch.beldador.et.lib.dialogs.TestDialogs.button;
import static ch.beldador.et.lib.dialogs.TestDialogs.click;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.FocusEvent;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ch.beldador.compos.DialogAnswer;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.data.income.Leibrenten;
import ch.beldador.et.ag.utils.data.records.BusinessAsset;
import ch.beldador.et.ag.utils.data.securities.VehicleData;
import ch.beldador.et.ag.utils.model.assets.LifeInsurance;
import ch.beldador.et.ag.utils.securities.DebtModel;
import ch.beldador.et.ag.utils.securities.GiftRecord;
import ch.beldador.et.ag.utils.securities.positions.AktiePosition;
import ch.beldador.et.lib.dialogs.TestDialogs;
import ch.beldador.et.aargau.ProgramWindow;
import ch.beldador.et.aargau.MainFrame;
import ch.beldador.et.lib.fields.CityField;
import ch.beldador.et.lib.form.ValueStore;
import ch.beldador.et.tax.utils.TaxFormCodes.FormCode;

/** Seiten des Schritts "Vermögen": Schenkungen, Schulden, Fahrzeuge (Seitennummern aus TaxDeclarationPages). */
class DebtsPagesTest {

	/**
	 * Each constant is passed to ProgramWindow.show together with the page class expected at that
	 * position.
	 */
	static final int PAGE_SCHENKUNG = 33, PAGE_KREDITE = 40, PAGE_LEBENSVERSICHERUNG = 41, PAGE_PRIVATE_FAHRZEUGE = 44,
			PAGE_UEBRIGES_GESCHAEFTSVERMOEGEN = 45;

	/**
	 * Tax year from the settings after the reset; dates and vehicle model years are built relative
	 * to it, so the expectations do not depend on the calendar year.
	 */
	int year;

	@BeforeEach
	void newDeclaration() throws Exception {
		MainFrame frame = ProgramWindow.start();
		// jede Erklärung beginnt auf der Startseite; die Seiten dieses Tests werden danach neu geladen
		SwingUtilities.invokeAndWait(() -> frame.loadPanelById((short) 1));
		// The entered data lives in static TaxData fields shared by all tests, so it is cleared
		// before each one.
		TaxData.reset();
		year = TaxData.AppSettings.getTaxYear();
	}

	static <T extends Component> T named(Container root, String name) {
		return TestDialogs.find(root, name);
	}

	/**
	 * Depth-first list of every descendant, each parent before its children; the root itself is
	 * not included.
	 */
	static java.util.List<Component> all(Container root) {
		java.util.List<Component> list = new java.util.ArrayList<>();
		for (Component c : root.getComponents()) {
			list.add(c);
			if (c instanceof Container) list.addAll(all((Container) c));
		}
		return list;
	}

	static void type(Container root, String name, String text) {
		JTextComponent field = named(root, name);
		field.setText(text);
		// Setting the text alone does not commit it. Firing focus loss on every registered
		// listener makes the field store its value as if the user had left it.
		for (java.awt.event.FocusListener l : field.getFocusListeners())
			l.focusLost(new FocusEvent(field, FocusEvent.FOCUS_LOST));
	}

	/**
	 * Writes the zip and city parts directly; unlike type, no focus event is fired.
	 */
	static void city(Container root, String name, String zip, String city) {
		CityField field = named(root, name);
		field.zipField.setText(zip);
		field.cityField.setText(city);
	}

	static String totals(Container page) {
		// Returns the first label in depth-first order whose text starts with "Total", or "" if
		// there is none, so a missing totals line fails the equality check instead of throwing.
		for (Component c : all(page))
			if (c instanceof JLabel && ((JLabel) c).getText().startsWith("Total")) return ((JLabel) c).getText();
		return "";
	}

	static void select(Container page, int row) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			// Runs on the event thread and uses the first table found in the page; get() throws if
			// the page has no table.
			JTable table = (JTable) all(page).stream().filter(c -> c instanceof JTable).findFirst().get();
			table.setRowSelectionInterval(row, row);
		});
	}

	@Test
	void giftsAreAddedEditedAndDeleted() throws Exception {
		SchenkungPage page = ProgramWindow.show(PAGE_SCHENKUNG, SchenkungPage.class);
		// Answering "Ja" is expected to set the list's ja flag, which is asserted after the entry
		// is added.
		click(page, "Ja", null);
		click(page, "Neu", d -> {
			// The test expects this choice to be stored as type index 2.
			button(d, "Schenkung an").doClick();
			type(d, "Schenkungen.Name", "Muster");
			type(d, "Schenkungen.Vorname", "Eva");
			type(d, "Schenkungen.Strasse", "Bahnhofstrasse 1");
			city(d, "Schenkungen.PlzOrt", "5000", "Aarau");
			type(d, "Schenkungen.Gegenstand", "Bargeld");
			type(d, "Schenkungen.Datum", "15.05." + year);
			type(d, "Schenkungen.BeweglichesVermögen", "20000");
		});
		assertEquals(1, TaxData.AppContext.gifts.size());
		GiftRecord gift = TaxData.AppContext.gifts.get(0);
		assertEquals(2, gift.typeIndex);
		assertEquals("Muster", gift.name);
		assertEquals("Aarau", gift.city);
		assertEquals("15.05." + year, gift.date);
		// The typed text "20000" is stored as a number.
		assertEquals(20000, gift.movableAssets);
		assertTrue(TaxData.AppContext.gifts.ja);

		// Bearbeiten and Löschen both act on the selected row, so row 0 is selected before each.
		select(page, 0);
		click(page, "Bearbeiten", d -> {
			assertEquals("Eva", ((JTextComponent) named(d, "Schenkungen.Vorname")).getText());
			type(d, "Schenkungen.BeweglichesVermögen", "25000");
		});
		assertEquals(25000, TaxData.AppContext.gifts.get(0).movableAssets);

		select(page, 0);
		// Set before Löschen so that the delete confirmation is answered "Ja".
		DialogAnswer.clicking("Ja");
		click(page, "Löschen", null);
		assertTrue(TaxData.AppContext.gifts.isEmpty());
		// With the list empty again, leaving the page is expected to fail even though "Ja" was
		// answered.
		assertFalse(page.abrechnen());
	}

	@Test
	void incompleteGiftIsNotTaken() throws Exception {
		SchenkungPage page = ProgramWindow.show(PAGE_SCHENKUNG, SchenkungPage.class);
		click(page, "Ja", null);
		boolean[] refused = new boolean[1];
		click(page, "Neu", d -> {
			type(d, "Schenkungen.Name", "Muster");
			// Only a name is typed, so OK must keep the dialog open with result false; this is
			// recorded before the callback returns.
			d.btnOK.doClick();
			refused[0] = d.isShowing() && !d.result;
		});
		assertTrue(refused[0]);
		assertTrue(TaxData.AppContext.gifts.isEmpty());
	}

	@Test
	void debtsAreEnteredWithCreditorAmountAndInterest() throws Exception {
		SchuldenPage page = ProgramWindow.show(PAGE_KREDITE, SchuldenPage.class);
		click(page, "Ja", null);
		click(page, "Neu", d -> {
			((JComboBox<?>) named(d, "Kredite-Schulden.Bezeichnung")).setSelectedItem("Darlehen");
			type(d, "Kredite-Schulden.Name", "Bank AG");
			city(d, "Kredite-Schulden.PlzOrt", "5001", "Aarau");
			// Amount and interest feed the totals line expected below, 5000 and 150.
			type(d, "Kredite-Schulden.Schulden", "5000");
			type(d, "Kredite-Schulden.Zins", "150");
		});
		DebtModel debt = TaxData.AppContext.debts.get(0);
		assertEquals("Darlehen", debt.debtType);
		assertEquals("Bank AG", debt.creditorName);
		assertEquals(5000, debt.debtAmount);
		assertEquals(150, debt.interest);
		assertEquals("Total Schuldbetrag 5000, Zins 150", totals(page));
		assertTrue(page.abrechnen());
	}

	@Test
	void settledDebtNeedsItsDateAndNoCreditorIsRefused() throws Exception {
		SchuldenPage page = ProgramWindow.show(PAGE_KREDITE, SchuldenPage.class);
		click(page, "Ja", null);
		boolean[] refused = new boolean[2];
		click(page, "Neu", d -> {
			((JComboBox<?>) named(d, "Kredite-Schulden.Bezeichnung")).setSelectedItem("Darlehen");
			type(d, "Kredite-Schulden.Zins", "80");
			// First OK with only the kind and the interest: the dialog must stay open because no
			// creditor is given.
			d.btnOK.doClick();
			refused[0] = d.isShowing();
			type(d, "Kredite-Schulden.Name", "Bank AG");
			city(d, "Kredite-Schulden.PlzOrt", "5001", "Aarau");
			((AbstractButton) named(d, "Kredite-Schulden.Saldiert")).doClick();
			d.btnOK.doClick();
			refused[1] = d.isShowing();
			type(d, "Kredite-Schulden.DatumSaldierung", "30.06." + year);
		});
		assertTrue(refused[0] && refused[1]);
		DebtModel debt = TaxData.AppContext.debts.get(0);
		assertTrue(debt.settled);
		assertEquals("30.06." + year, debt.settlementDate);
		// No amount was typed, so the settled debt is expected with amount 0.
		assertEquals(0, debt.debtAmount);
	}

	@Test
	void vehicleValueIsComputedAndOtherAssetsAreTotalled() throws Exception {
		PrivateFahrzeugePage page = ProgramWindow.show(PAGE_PRIVATE_FAHRZEUGE, PrivateFahrzeugePage.class);
		click(page, "Ja", null);
		click(page, "Neu", d -> {
			type(d, "Fahrzeuge.Marke", "VW");
			type(d, "Fahrzeuge.Typ", "Golf");
			type(d, "Fahrzeuge.Neuwert", "40000");
			type(d, "Fahrzeuge.Jahrgang", "" + (year - 2));
			// The value is computed as soon as the model year is typed: 40000 two years old loses
			// 40% twice, 40000 × 0.6 × 0.6 = 14400, shown with apostrophe grouping.
			assertEquals("14'400", ((JTextComponent) named(d, "Fahrzeuge.Steuerwert")).getText());
		});
		click(page, "Neu", d -> {
			// The second entry is another asset, not a vehicle, and is expected to be stored with
			// vehicleType 3.
			button(d, "übrige Vermögenswerte (Sammlung, Schmuck, Pferde usw.)").doClick();
			type(d, "Fahrzeuge.Bezeichnung", "Briefmarkensammlung");
			type(d, "Fahrzeuge.SteuerwertÜbrige", "3000");
		});
		VehicleData car = TaxData.AppContext.vehicles.get(0);
		assertEquals(14400, car.taxValue);
		assertEquals(year - 2, car.year);
		assertEquals(3, TaxData.AppContext.vehicles.get(1).vehicleType);
		// The total adds both entries: 14400 + 3000 = 17400.
		assertEquals("Total Steuerwert 17400", totals(page));
		assertTrue(page.abrechnen());
		// Leaving the page writes the car to 718, the other asset to 719 and their sum to 701.
		assertEquals(14400, ValueStore.getValue(1, FormCode.pos_718));
		assertEquals(3000, ValueStore.getValue(1, FormCode.pos_719));
		assertEquals(17400, ValueStore.getValue(1, FormCode.pos_701));

		// ein geleastes Fahrzeug aus der Datei, dessen Steuerwert beim Öffnen neu zu berechnen ist, bleibt ohne Steuerwert
		VehicleData leased = new VehicleData();
		leased.brand = "BMW";
		leased.newValue = 40000;
		leased.year = year - 2;
		leased.setLeasedVehicle(true);
		leased.flag = 1;
		TaxData.AppContext.vehicles.add(leased);
		page = ProgramWindow.show(PAGE_PRIVATE_FAHRZEUGE, PrivateFahrzeugePage.class);
		select(page, 2);
		click(page, "Bearbeiten", d -> {});
		// Opening and confirming its dialog without input must leave the tax value at 0, so the
		// total stays 17400.
		assertEquals(0, TaxData.AppContext.vehicles.get(2).taxValue);
		assertEquals("Total Steuerwert 17400", totals(page));
	}

	@Test
	void vehicleLosesFortyPercentAYearAndIsWorthlessAfterSevenYears() {
		// Worked values: the current year keeps the full 40000; one year gives 40000 × 0.6 =
		// 24000; six years give 40000 × 0.6^6 = 1866.24, expected as 1866; seven years give 0.
		assertEquals(40000, VehicleData.calculateTax(40000, year));
		assertEquals(24000, VehicleData.calculateTax(40000, year - 1));
		assertEquals(1866, VehicleData.calculateTax(40000, year - 6));
		assertEquals(0, VehicleData.calculateTax(40000, year - 7));
	}

	@Test
	void lifeInsurancesAreEnteredWithTheirSurrenderValues() throws Exception {
		LebensversicherungPage page = ProgramWindow.show(PAGE_LEBENSVERSICHERUNG, LebensversicherungPage.class);
		click(page, "Ja", null);
		click(page, "Neu", d -> {
			type(d, "Lebensversicherungen.Gesellschaft", "Vita AG");
			type(d, "Lebensversicherungen.Police", "P-77");
			type(d, "Lebensversicherungen.Rueckkaufswert", "12000");
		});
		click(page, "Neu", d -> {
			// The second policy is an annuity insurance, expected to be stored with kind 2.
			button(d, "Rentenversicherung").doClick();
			type(d, "Lebensversicherungen.Gesellschaft", "Rente AG");
			type(d, "Lebensversicherungen.Rueckkaufswert", "8000");
		});
		LifeInsurance life = TaxData.AppContext.lifeInsurances.get(0);
		assertEquals("Vita AG", life.company);
		assertEquals("P-77", life.policyNumber);
		assertEquals(12000, life.amount);
		assertEquals(2, TaxData.AppContext.lifeInsurances.get(1).kind);
		// Surrender values 12000 + 8000 = 20000.
		assertEquals("Total Rückkaufswert 20000", totals(page));
		// Rückkaufswerte und Steuerwerte der bezogenen Leibrenten in Ziffer 716
		Leibrenten annuity = new Leibrenten();
		annuity.steuerwert = 5000;
		TaxData.Accounts.annuities.add(annuity);
		TaxData.Accounts.annuities.ja = true;
		assertTrue(page.abrechnen());
		// The 5000 annuity tax value is added to the 20000, giving 25000 in both 716 and 800.
		assertEquals(25000, ValueStore.getValue(1, FormCode.pos_716));
		assertEquals(25000, ValueStore.getValue(1, FormCode.pos_800));
	}

	@Test
	void businessAssetsAreKeptAndLetDebtsBelongToTheBusiness() throws Exception {
		SchuldenPage debts = ProgramWindow.show(PAGE_KREDITE, SchuldenPage.class);
		click(debts, "Ja", null);
		boolean[] enabled = new boolean[2];
		// Before any business asset exists, the business checkbox in the debt dialog is expected
		// to be disabled.
		click(debts, "Neu", d -> enabled[0] = named(d, "Kredite-Schulden.Geschäftsvermögen").isEnabled());

		GeschaeftsvermoegenPage page = ProgramWindow.show(PAGE_UEBRIGES_GESCHAEFTSVERMOEGEN, GeschaeftsvermoegenPage.class);
		click(page, "Ja", null);
		click(page, "Neu", d -> {
			type(d, "Geschaeftsvermoegen.Bezeichnung", "Warenlager");
			type(d, "Geschaeftsvermoegen.Wert", "50000");
		});
		assertTrue(page.abrechnen());
		java.io.StringWriter file = new java.io.StringWriter();
		// Saving to a string and loading it back checks that the business asset survives a file
		// round trip.
		TaxData.save(file);
		TaxData.load(new java.io.StringReader(file.toString()));
		assertEquals("Warenlager", TaxData.Bookkeeping.accounts.get(0).description);
		assertEquals(50000, TaxData.Bookkeeping.accounts.get(0).value);

		debts = ProgramWindow.show(PAGE_KREDITE, SchuldenPage.class);
		// Once an asset exists, the same checkbox is expected to be enabled.
		click(debts, "Neu", d -> enabled[1] = named(d, "Kredite-Schulden.Geschäftsvermögen").isEnabled());
		assertFalse(enabled[0]);
		assertTrue(enabled[1]);
	}

	@Test
	void debtsBusinessAssetsAndRegisterFillTheirPositionsTogether() throws Exception {
		DebtModel loan = new DebtModel(), business = new DebtModel();
		loan.debtAmount = 5000;
		loan.interest = 150;
		business.businessAssets = true;
		business.debtAmount = 2000;
		business.interest = 80;
		TaxData.AppContext.debts.add(loan);
		TaxData.AppContext.debts.add(business);
		BusinessAsset stock = new BusinessAsset();
		stock.value = 50000;
		TaxData.Bookkeeping.accounts.add(stock);
		// 100 shares at 50 give a security value of 5000.
		AktiePosition share = new AktiePosition(); // im Wertschriftenverzeichnis: 100 Aktien zu 50.00, Geschäftsvermögen
		share.values[0] = 100;
		share.values[1] = 50;
		share.flagged = true;
		TaxData.AppContext.securities.add(share);
		assertTrue(ProgramWindow.show(PAGE_KREDITE, SchuldenPage.class).abrechnen());
		assertTrue(ProgramWindow.show(PAGE_UEBRIGES_GESCHAEFTSVERMOEGEN, GeschaeftsvermoegenPage.class).abrechnen());
		// das Verlassen einer Seite schreibt die Werte der anderen mit, statt sie zu überschreiben
		assertEquals(7000, ValueStore.getValue(1, FormCode.pos_750));
		assertEquals(2000, ValueStore.getValue(1, FormCode.pos_751));
		assertEquals(230, ValueStore.getValue(1, FormCode.pos_310));
		assertEquals(80, ValueStore.getValue(1, FormCode.pos_311));
		assertEquals(55000, ValueStore.getValue(1, FormCode.pos_740));
		assertEquals(48000, ValueStore.getValue(1, FormCode.pos_800));

		// in der Buchhaltung verbuchte Zinsen sind schon im Geschäftsergebnis
		business.setBooked(true);
		assertTrue(ProgramWindow.show(PAGE_KREDITE, SchuldenPage.class).abrechnen());
		assertEquals(150, ValueStore.getValue(1, FormCode.pos_310));
		assertEquals(0, ValueStore.getValue(1, FormCode.pos_311));
	}

	@Test
	void giftToAChildNeedsTheChild() throws Exception {
		// A child option must exist so that index 0 of the child combo box can be selected.
		TaxData.CivilStatus.childOptions.add("Anna");
		SchenkungPage page = ProgramWindow.show(PAGE_SCHENKUNG, SchenkungPage.class);
		click(page, "Ja", null);
		boolean[] refused = new boolean[1];
		click(page, "Neu", d -> {
			((AbstractButton) named(d, "Schenkungen.Person.Kind")).doClick();
			type(d, "Schenkungen.Name", "Muster");
			type(d, "Schenkungen.Vorname", "Eva");
			type(d, "Schenkungen.Strasse", "Bahnhofstrasse 1");
			city(d, "Schenkungen.PlzOrt", "5000", "Aarau");
			type(d, "Schenkungen.Gegenstand", "Wertschriften");
			type(d, "Schenkungen.Datum", "01.07." + year);
			type(d, "Schenkungen.Immobilie", "300000");
			// OK with a child as recipient but no child selected must be refused; the first child
			// is selected afterwards.
			d.btnOK.doClick();
			refused[0] = d.isShowing();
			((JComboBox<?>) named(d, "Schenkungen.Person.Kind.Name")).setSelectedIndex(0);
		});
		assertTrue(refused[0]);
		GiftRecord gift = TaxData.AppContext.gifts.get(0);
		// The child recipient is expected as person index 2 with child index 0.
		assertEquals(2, gift.personIndex);
		assertEquals(0, gift.childIndex);
		assertEquals(300000, gift.realEstate);
	}

	@Test
	void businessDebtOfAKindWithoutCreditorAndLeasedVehicleWithoutValue() throws Exception {
		// One empty business asset is enough to enable the business checkbox in the debt dialog.
		TaxData.Bookkeeping.accounts.add(new BusinessAsset());
		SchuldenPage page = ProgramWindow.show(PAGE_KREDITE, SchuldenPage.class);
		click(page, "Ja", null);
		boolean[] creditorShown = new boolean[1];
		click(page, "Neu", d -> {
			((AbstractButton) named(d, "Kredite-Schulden.Geschäftsvermögen")).doClick();
			((JComboBox<?>) named(d, "Kredite-Schulden.Bezeichnung")).setSelectedItem("Transitorische Passiven");
			// For this kind of business debt, the creditor field is expected to be hidden.
			creditorShown[0] = named(d, "Kredite-Schulden.Name").isShowing();
			type(d, "Kredite-Schulden.Schulden", "2000");
		});
		assertFalse(creditorShown[0]);
		DebtModel debt = TaxData.AppContext.debts.get(0);
		assertTrue(debt.businessAssets);
		assertEquals("Transitorische Passiven", debt.debtType);

		PrivateFahrzeugePage vehicles = ProgramWindow.show(PAGE_PRIVATE_FAHRZEUGE, PrivateFahrzeugePage.class);
		click(vehicles, "Ja", null);
		click(vehicles, "Neu", d -> {
			type(d, "Fahrzeuge.Marke", "BMW");
			type(d, "Fahrzeuge.Neuwert", "30000");
			type(d, "Fahrzeuge.Jahrgang", "" + (year - 1));
			// Set before the leased button so that its confirmation is answered "Ja".
			DialogAnswer.clicking("Ja");
			button(d, "geleastes Fahrzeug").doClick();
			// A leased vehicle gets no tax value: the field is disabled and the stored value stays
			// 0.
			assertFalse(named(d, "Fahrzeuge.Steuerwert").isEnabled());
		});
		VehicleData car = TaxData.AppContext.vehicles.get(0);
		assertTrue(car.isLeasedVehicle());
		assertEquals(0, car.taxValue);
	}
}
