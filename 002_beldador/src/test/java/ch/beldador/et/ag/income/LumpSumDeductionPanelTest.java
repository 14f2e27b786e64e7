/*
 * Checks the lump-sum and travel-cost deductions. wage builds an AllowanceIncome with one
 * TravelCostRecord and adds it to TaxData, and the panel is then shown on that data. The tests
 * compare the panel fields, the stored lumpSumSettings and the form values, and the last test
 * calls TravelCostRecord.getAmount directly.
 */
package ch.beldador.et.ag.income;

import static ch.beldador.et.ag.income.Fields.named;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ch.beldador.compos.input.NumField;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.data.records.TransportMode;
import ch.beldador.et.ag.utils.data.records.TravelCostRecord;
import ch.beldador.et.ag.utils.model.income.AllowanceIncome;
import ch.beldador.et.ag.utils.model.income.AllowanceIncome.AllowanceEntry;
import ch.beldador.et.aargau.ProgramWindow;
import ch.beldador.et.lib.form.ValueStore;
import ch.beldador.et.tax.utils.TaxFormCodes.FormCode;

class LumpSumDeductionPanelTest {

	@BeforeEach
	void newDeclaration() throws Exception {
		ProgramWindow.show(1, Object.class);
		TaxData.reset();
	}

	/**
	 * The trip's travelCost is always 800; tripsPerDay and workdays are narrowed to byte and
	 * short.
	 */
	static AllowanceIncome wage(int person, long netSalary, TransportMode mode, double km, int tripsPerDay, int workdays) {
		AllowanceIncome wage = GapsDialogTest.entry(person, "01.01.2019", "31.12.2019");
		wage.netSalary = netSalary;
		TravelCostRecord trip = new TravelCostRecord();
		trip.transportMode = mode;
		trip.kmPerTrip = km;
		trip.tripsPerDay = (byte) tripsPerDay;
		trip.workdays = (short) workdays;
		trip.travelCost = 800;
		wage.trips.add(trip);
		TaxData.Accounts.incomes.add(wage);
		return wage;
	}

	private static double value(LumpSumDeductionPanel page, String name) {
		return named(page, name, NumField.class).getValue();
	}

	@Test
	void effectiveDeductionsReplaceTheLumpSum() throws Exception {
		TaxData.CivilStatus.civilStatus = 1;
		wage(0, 50000, TransportMode.AUTO, 12, 2, 220);
		wage(1, 150000, TransportMode.OEV, 0, 2, 0);
		LumpSumDeductionPanel page = ProgramWindow.show(22, LumpSumDeductionPanel.class);
		assertTrue(page.noCheck.isSelected());
		// Salaries of 50000 and 150000 are expected to give lump sums of 2000 and 4000.
		assertEquals(2000, value(page, "Pauschal.Erfasser.Abzug"));
		assertEquals(4000, value(page, "Pauschal.Ehepartner.Abzug"));
		assertFalse(page.lumpSumAmount.isEnabled());

		// The yes choice enables the amount field, which the no choice leaves disabled.
		page.yesCheck.doClick();
		assertTrue(page.lumpSumAmount.isEnabled());
		page.lumpSumAmount.setValue(2600);
		page.spouseLumpSumCheck.doClick();
		assertTrue(page.abrechnen());
		assertTrue(TaxData.Accounts.lumpSumSettings.enabled);
		assertArrayEquals(new long[] {2600, 0}, TaxData.Accounts.lumpSumSettings.lumpSumAmounts);
		assertArrayEquals(new boolean[] {true, false}, TaxData.Accounts.lumpSumSettings.lumpSumFlags);
		assertEquals(2600, ValueStore.getValue(1, FormCode.pos_327));
		assertEquals(4000, ValueStore.getValue(1, FormCode.pos_347));
		// pos_300 adds the own 2600 and the spouse's 4000: 6600.
		assertEquals(6600, ValueStore.getValue(1, FormCode.pos_300));
	}

	@Test
	void travelCostsOfTheWagesAreSummedAndLimited() throws Exception {
		wage(0, 60000, TransportMode.AUTO, 12, 4, 220);
		AllowanceEntry homeTrips = new AllowanceEntry();
		homeTrips.amount = 900;
		wage(0, 0, TransportMode.VELO, 0, 2, 0).entries.add(homeTrips);
		LumpSumDeductionPanel page = ProgramWindow.show(22, LumpSumDeductionPanel.class);
		// 12 km × 2 trips × 220 days = 5280 km for each of the two trip groups. The 10560 km at
		// 0.70 give 7392, and with the 1700 of other costs the total is 9092.
		assertEquals(5280, value(page, "Pauschal.Erfasser.FK.MuA.Km"));
		assertEquals(5280, value(page, "Pauschal.Erfasser.FK.Mittag.Km"));
		assertEquals(10560, value(page, "Pauschal.Erfasser.FK.Total.Km"));
		assertEquals(7392, value(page, "Pauschal.Erfasser.FK.Total.Abzug"));
		assertEquals(1700, value(page, "Pauschal.Erfasser.FK.Übrige"));
		assertEquals(9092, value(page, "Pauschal.Erfasser.FK.Total"));
		assertTrue(page.noticePanel.isVisible());
	}

	@Test
	void kilometresBeyondTheLimitCostLess() {
		TravelCostRecord car = new TravelCostRecord();
		car.transportMode = TransportMode.AUTO;
		car.kmPerTrip = 50;
		car.workdays = 200;
		// 50 km on 200 days are expected as 20000 km, the first 15000 at 0.70 and the rest at
		// 0.60; a motorbike pays 0.40 on all of them, and a flat rate leaves nothing.
		assertEquals(15000 * 0.70 + 5000 * 0.60, car.getAmount());
		car.transportMode = TransportMode.MOTO;
		assertEquals(20000 * 0.40, car.getAmount());
		car.setFlatRate(true);
		assertEquals(0, car.getAmount());
	}
}
