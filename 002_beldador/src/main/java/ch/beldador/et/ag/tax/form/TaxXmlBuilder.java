/*
 * Turns the application's shared tax data (the static TaxData model and the TaxFormCodes form
 * positions) into an XML binding tree rooted at an AdressNrType. Both public entry points,
 * buildFromTransfer and buildEmpty, delegate to buildAdressNr. It reads that shared state and
 * attaches elements in a fixed sequence: start header, transfer, payout block and children, then a
 * long run of Pos entries handled first for index 0 and then for index 1, and finally properties,
 * businesses and other record lists. Each add* helper creates one element through the single
 * ObjectFactory, appends it to its parent list and then fills its fields, so the call order fixes
 * the element order in every list. Amounts become strings through CompoLib.formatPlain or the
 * local formatAmount/formatCount helpers, and most positions are written only when their amount
 * passes a zero test.
 */
package ch.beldador.et.ag.tax.form;

import ch.beldador.compos.CompoLib;
import ch.beldador.et.tax.utils.AddressPlaces;
import ch.beldador.et.tax.utils.Progress;
import ch.beldador.et.tax.utils.Steueroptionen;
import ch.beldador.et.tax.utils.TaxFormCodes;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.gui.pages.DeductionTablePanel;
import ch.beldador.et.ag.utils.data.deductions.WeiterbildungAufstellung;
import ch.beldador.et.ag.utils.data.expenses.ExpenseRecords;
import ch.beldador.et.ag.utils.model.income.AllowanceIncome;
import ch.beldador.et.ag.utils.model.income.AllowanceIncome.AllowanceEntry;
import ch.beldador.et.ag.utils.data.income.Leibrenten;
import ch.beldador.et.ag.utils.model.entries.PensionEntry;
import ch.beldador.et.ag.utils.model.income.PensionIncome;
import ch.beldador.et.ag.utils.data.records.TransportMode;
import ch.beldador.et.ag.utils.data.personal.ChildCareType;
import ch.beldador.et.lib.AppUtils;
import ch.beldador.et.lib.Pair;
import ch.beldador.et.lib.form.SignDefinition;
import ch.beldador.et.lib.form.CodeDefinition;
import ch.beldador.et.lib.form.ValueStore;
import ch.beldador.verana.xml.v002.AdressNrType;
import ch.beldador.verana.xml.v002.EasyTaxType;
import ch.beldador.verana.xml.v002.LottoType;
import ch.beldador.verana.xml.v002.ObjectFactory;
import ch.beldador.verana.xml.v002.PosType;
import ch.beldador.verana.xml.v002.TransferType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Optional;

/**
 * Stateless apart from the factory, but every build reads the global TaxData and TaxFormCodes
 * values at call time, so those must be fully computed before a build starts.
 */
public final class TaxXmlBuilder {
	/**
	 * Single ObjectFactory shared by every helper to create each binding element; it holds no
	 * per-build data, so one builder can serve several builds.
	 */
	private final ObjectFactory factory = new ObjectFactory();

	/**
	 * Returns a fresh, empty root element that is not linked to anything this class builds;
	 * callers attach the AdressNrType themselves.
	 */
	public EasyTaxType newEasyTax() {
		return factory.createEasyTaxType();
	}

	/**
	 * Wraps the three transfer values in a TransferType and builds the full document around it.
	 * The sequence number and transfer code are written as plain decimal strings.
	 */
	public AdressNrType buildFromTransfer(long laufnummer, int transfercode, int belegeElektronisch) {
		var transfer = factory.createTransferType();
		transfer.setLaufnummer(Long.toString(laufnummer));
		transfer.setTransfercode(Integer.toString(transfercode));
		// Only exactly 1 gives "J"; 0, 2 or any other value gives "N".
		transfer.setBelegeElektronisch(belegeElektronisch == 1 ? "J" : "N");
		return buildAdressNr(transfer);
	}

	/**
	 * Same document as buildFromTransfer, but with the transfer element set to null.
	 */
	public AdressNrType buildEmpty() {
		return buildAdressNr(null);
	}

	/**
	 * The single yes/no mapping used for flags throughout: true gives "J", false gives "N".
	 */
	private String toYesNo(boolean flag) {
		return flag ? "J" : "N";
	}

	/**
	 * Core build step. It reads every source collection and form position in a fixed order and
	 * appends the matching elements. List insertion order is the output order, so moving a block
	 * changes the document. Reads only shared state and returns the populated AdressNrType.
	 */
	private AdressNrType buildAdressNr(TransferType transfer) {
		Progress.step(2);

		var adressNr = factory.createAdressNrType();
		adressNr.setNr(TaxData.CivilStatus.TaxpayerAddress.adressNummer);
		adressNr.setSteuerformular(TaxData.CivilStatus.TaxpayerAddress.getSequenceNumber());
		// The lottery block appears only when there is at least one V position. The win comes from
		// sumVirtual, and both stake fields take the same getMaxCosts value, each with two
		// decimals.
		if (TaxData.AppContext.securities.countVPositions() > 0) {
			var lotto = new LottoType();
			lotto.setGewinn(CompoLib.formatPlain(TaxData.AppContext.securities.sumVirtual(), 2));
			lotto.setEinsatzKanton(CompoLib.formatPlain(TaxData.AppContext.getMaxCosts(), 2));
			lotto.setEinsatzBund(CompoLib.formatPlain(TaxData.AppContext.getMaxCosts(), 2));
			adressNr.setLotto(lotto);
		}

		// The start header is filled before anything else. Its values come from the current clock
		// and global settings, not from the Pos list.
		addStart(adressNr);
		adressNr.setTransfer(transfer);
		addZav(adressNr);
		// Child elements are written only when the children flag ja is set, even if the children
		// list holds entries.
		if (TaxData.CivilStatus.children.ja) addKinder(adressNr);

		// Income for index 0 in this order: typeCode-1 employments, regular typeCode-2 entries,
		// other income with its share details, then the irregular typeCode-2 entries. Regular
		// extra earnings therefore sit next to the main jobs, and irregular ones come later.
		for (var empl : TaxData.Accounts.incomes.find(0, 1))
			addEmployment(adressNr, empl, 0);
		for (var empl : TaxData.Accounts.incomes.find(0, 2)) {
			if (empl.regular) addEmployment(adressNr, empl, 0);
		}
		for (var empl : TaxData.Accounts.incomes.findOther(0))
			addIncomeDetails(adressNr, empl, 0);
		// The irregular entries and the pos_335 fixed amount are considered only when find(0, 2)
		// returns at least one entry. With no typeCode-2 entries, pos_335 is skipped even if its
		// amount is positive.
		var perks = TaxData.Accounts.incomes.find(0, 2);
		if (perks.length > 0) {
			for (var perkit : perks) {
				if (!perkit.regular) addEmployment(adressNr, perkit, 0);
			}
			if (TaxFormCodes.FormCode.pos_335.amount() > 0L) addFixedAmount(adressNr, 0);
		}
		// Compensation entries for index 0 are written by type, each loop rescanning all records
		// and matching typeName exactly: type 2 first, then the pos_052 total if positive, then
		// types 1, 0 and 3. The last argument to addCompensation is the array index, which selects
		// the row of that method's code table.
		var compensations = TaxData.Accounts.taggeldEintraege.getRecords(0);
		if (compensations.length > 0) {
			for (var erse : compensations) {
				if (erse.typeName.equals(Steueroptionen.ENTSCHAEDIGUNGSARTEN[2])) addCompensation(adressNr, erse, 0, 2);
			}
			// pos_052 sits inside the non-empty guard, so it appears only when index 0 has at
			// least one compensation record.
			if (TaxFormCodes.FormCode.pos_052.amount() > 0L) addSimpleAmount(adressNr, 0);
		}
		for (var erse : TaxData.Accounts.taggeldEintraege.getRecords(0)) {
			if (erse.typeName.equals(Steueroptionen.ENTSCHAEDIGUNGSARTEN[1])) addCompensation(adressNr, erse, 0, 1);
		}
		for (var erse : TaxData.Accounts.taggeldEintraege.getRecords(0)) {
			if (erse.typeName.equals(Steueroptionen.ENTSCHAEDIGUNGSARTEN[0])) addCompensation(adressNr, erse, 0, 0);
		}
		// Type 3 compensations come last. The length check only decides whether the loop runs.
		if (TaxData.Accounts.taggeldEintraege.getRecords(0).length > 0) {
			for (var erse : TaxData.Accounts.taggeldEintraege.getRecords(0)) {
				if (erse.typeName.equals(Steueroptionen.ENTSCHAEDIGUNGSARTEN[3])) addCompensation(adressNr, erse, 0, 3);
			}
		}

		// Same income sequence for index 1. The fixed amount comes from pos_355 instead of
		// pos_335, and addEmployment picks the second column of its code table.
		for (var empl : TaxData.Accounts.incomes.find(1, 1))
			addEmployment(adressNr, empl, 1);
		for (var empl : TaxData.Accounts.incomes.find(1, 2)) {
			if (empl.regular) addEmployment(adressNr, empl, 1);
		}
		for (var empl : TaxData.Accounts.incomes.findOther(1))
			addIncomeDetails(adressNr, empl, 1);
		perks = TaxData.Accounts.incomes.find(1, 2);
		if (perks.length > 0) {
			for (var perkit : perks) {
				if (!perkit.regular) addEmployment(adressNr, perkit, 1);
			}
			if (TaxFormCodes.FormCode.pos_355.amount() > 0L) addFixedAmount(adressNr, 1);
		}
		// Compensations for index 1 in the same type order as index 0 (2, then the pos_062 total,
		// then 1, 0, 3). Here the compensation total is also emitted only when index 1 has
		// records.
		if (TaxData.Accounts.taggeldEintraege.getRecords(1).length > 0) {
			for (var erse : TaxData.Accounts.taggeldEintraege.getRecords(1)) {
				if (erse.typeName.equals(Steueroptionen.ENTSCHAEDIGUNGSARTEN[2])) addCompensation(adressNr, erse, 1, 2);
			}
			if (TaxFormCodes.FormCode.pos_062.amount() > 0L) addSimpleAmount(adressNr, 1);
		}
		for (var erse : TaxData.Accounts.taggeldEintraege.getRecords(1)) {
			if (erse.typeName.equals(Steueroptionen.ENTSCHAEDIGUNGSARTEN[1])) addCompensation(adressNr, erse, 1, 1);
		}
		for (var erse : TaxData.Accounts.taggeldEintraege.getRecords(1)) {
			if (erse.typeName.equals(Steueroptionen.ENTSCHAEDIGUNGSARTEN[0])) addCompensation(adressNr, erse, 1, 0);
		}
		for (var erse : TaxData.Accounts.taggeldEintraege.getRecords(1)) {
			if (erse.typeName.equals(Steueroptionen.ENTSCHAEDIGUNGSARTEN[3])) addCompensation(adressNr, erse, 1, 3);
		}

		// pos_690 is written with its own amount, between the income block and the pension block.
		if (TaxFormCodes.FormCode.pos_690.amount() > 0L) addPos(adressNr, TaxFormCodes.FormCode.pos_690);

		// Pension block for index 0. The order is fixed and defines the output order: pension kind
		// 1, pension insurances of type 1 (first those found with true, then false), type 2,
		// private and ALT_STGES life annuities, pension kinds 4, 3, 5 and 6, insurance type 4, and
		// pension kinds 2 and 7.
		for (var pension : PensionIncome.find(TaxData.Accounts.pensions, 1, 0))
			addBenefit(adressNr, pension, 0);
		for (var pen_entry : PensionEntry.find(TaxData.Accounts.pensionInsurances, 1, 0, true))
			addAllowance(adressNr, pen_entry, 0);
		for (var pen_entry : PensionEntry.find(TaxData.Accounts.pensionInsurances, 1, 0, false))
			addAllowance(adressNr, pen_entry, 0);
		for (var pen_entry : PensionEntry.find(TaxData.Accounts.pensionInsurances, 2, 0, false))
			addAllowance(adressNr, pen_entry, 0);
		for (var annuity : Leibrenten.find(TaxData.Accounts.annuities, Leibrenten.Art.ART_LEIBRENTE_PRIVAT, 0))
			addAnnuity(adressNr, annuity, 0);
		for (var annuity : Leibrenten.find(TaxData.Accounts.annuities, Leibrenten.Art.ART_LEIBRENTE_ALT_STGES, 0))
			addAnnuity(adressNr, annuity, 0);
		for (var pension : PensionIncome.find(TaxData.Accounts.pensions, 4, 0))
			addBenefit(adressNr, pension, 0);
		for (var pension : PensionIncome.find(TaxData.Accounts.pensions, 3, 0))
			addBenefit(adressNr, pension, 0);
		for (var pension : PensionIncome.find(TaxData.Accounts.pensions, 5, 0))
			addBenefit(adressNr, pension, 0);
		for (var pension : PensionIncome.find(TaxData.Accounts.pensions, 6, 0))
			addBenefit(adressNr, pension, 0);
		for (var pen_entry : PensionEntry.find(TaxData.Accounts.pensionInsurances, 4, 0, false))
			addAllowance(adressNr, pen_entry, 0);
		for (var pension : PensionIncome.find(TaxData.Accounts.pensions, 2, 0))
			addBenefit(adressNr, pension, 0);
		for (var pension : PensionIncome.find(TaxData.Accounts.pensions, 7, 0))
			addBenefit(adressNr, pension, 0);
		// Day-allowance records for index 0 that match category 4 come in sub-types 1 to 4. The
		// sub-type is passed as art and selects pos_211 to pos_214 (or pos_221 to pos_224 for
		// index 1) in addPensionEntry.
		for (var benefit : TaxData.Accounts.taggeldEintraege.find(0, 4, 1))
			addPensionEntry(adressNr, benefit, 0, 1);
		for (var benefit : TaxData.Accounts.taggeldEintraege.find(0, 4, 2))
			addPensionEntry(adressNr, benefit, 0, 2);
		for (var benefit : TaxData.Accounts.taggeldEintraege.find(0, 4, 3))
			addPensionEntry(adressNr, benefit, 0, 3);
		for (var benefit : TaxData.Accounts.taggeldEintraege.find(0, 4, 4))
			addPensionEntry(adressNr, benefit, 0, 4);

		// Repeats the whole pension block for index 1 in the same order, so both persons' entries
		// follow the same pattern in the Pos list.
		for (var pension : PensionIncome.find(TaxData.Accounts.pensions, 1, 1))
			addBenefit(adressNr, pension, 1);
		for (var pen_entry : PensionEntry.find(TaxData.Accounts.pensionInsurances, 1, 1, true))
			addAllowance(adressNr, pen_entry, 1);
		for (var pen_entry : PensionEntry.find(TaxData.Accounts.pensionInsurances, 1, 1, false))
			addAllowance(adressNr, pen_entry, 1);
		for (var pen_entry : PensionEntry.find(TaxData.Accounts.pensionInsurances, 2, 1, false))
			addAllowance(adressNr, pen_entry, 1);
		for (var annuity : Leibrenten.find(TaxData.Accounts.annuities, Leibrenten.Art.ART_LEIBRENTE_PRIVAT, 1))
			addAnnuity(adressNr, annuity, 1);
		for (var annuity : Leibrenten.find(TaxData.Accounts.annuities, Leibrenten.Art.ART_LEIBRENTE_ALT_STGES, 1))
			addAnnuity(adressNr, annuity, 1);
		for (var pension : PensionIncome.find(TaxData.Accounts.pensions, 4, 1))
			addBenefit(adressNr, pension, 1);
		for (var pension : PensionIncome.find(TaxData.Accounts.pensions, 3, 1))
			addBenefit(adressNr, pension, 1);
		for (var pension : PensionIncome.find(TaxData.Accounts.pensions, 5, 1))
			addBenefit(adressNr, pension, 1);
		for (var pension : PensionIncome.find(TaxData.Accounts.pensions, 6, 1))
			addBenefit(adressNr, pension, 1);
		// The isEmpty check only guards the loop; the same find call runs again to iterate.
		if (!PensionEntry.find(TaxData.Accounts.pensionInsurances, 4, 1, false).isEmpty()) {
			for (var pen_entry : PensionEntry.find(TaxData.Accounts.pensionInsurances, 4, 1, false))
				addAllowance(adressNr, pen_entry, 1);
		}
		for (var pension : PensionIncome.find(TaxData.Accounts.pensions, 2, 1))
			addBenefit(adressNr, pension, 1);
		for (var pension : PensionIncome.find(TaxData.Accounts.pensions, 7, 1))
			addBenefit(adressNr, pension, 1);
		for (var benefit : TaxData.Accounts.taggeldEintraege.find(1, 4, 1))
			addPensionEntry(adressNr, benefit, 1, 1);
		for (var benefit : TaxData.Accounts.taggeldEintraege.find(1, 4, 2))
			addPensionEntry(adressNr, benefit, 1, 2);
		for (var benefit : TaxData.Accounts.taggeldEintraege.find(1, 4, 3))
			addPensionEntry(adressNr, benefit, 1, 3);
		for (var benefit : TaxData.Accounts.taggeldEintraege.find(1, 4, 4))
			addPensionEntry(adressNr, benefit, 1, 4);

		// Fallback for pos_241. When pos_241 is zero but pos_240 is not, the element gets
		// pos_241's code with pos_240's amount. Example: pos_241 = 0 and pos_240 = 5000 gives one
		// element with pos_241's code and value 5000. When both are zero, nothing is written.
		if (TaxFormCodes.FormCode.pos_241.amount() != 0L)
			addPos(adressNr, TaxFormCodes.FormCode.pos_241);
		else if (TaxFormCodes.FormCode.pos_240.amount() != 0L) {
			addPosWithValue(adressNr, TaxFormCodes.FormCode.pos_241, TaxFormCodes.FormCode.pos_240.amount());
		}

		// The adjusted securities sum for (1, 1) goes through AppUtils.roundWithMode before it is
		// written as pos_242. The sum is queried twice, once for the test and once for the value.
		// Negative sums are also written, since the test is only non-zero.
		if (TaxData.AppContext.securities.sumAdjusted(1, 1) != 0.0d)
			addPosWithValue(adressNr, TaxFormCodes.FormCode.pos_242, AppUtils.roundWithMode(TaxData.AppContext.securities.sumAdjusted(1, 1), 0, 1));

		// pos_248 takes the active securities sum only when it is positive; zero or negative sums
		// add nothing.
		if (TaxData.AppContext.securities.sumActiveValues() > 0.0d)
			addPosWithValue(adressNr, TaxFormCodes.FormCode.pos_248, TaxData.AppContext.securities.sumActiveValues());

		// pos_251 uses pos_251's code, but its value comes from
		// personalDeductions.incomeDeduction, not from the position's own amount.
		if (TaxData.CivilStatus.personalDeductions.incomeDeduction() > 0L)
			addPosWithValue(adressNr, TaxFormCodes.FormCode.pos_251, TaxData.CivilStatus.personalDeductions.incomeDeduction());
		// From here each form position is written with its own amount when its test passes. Most
		// tests are non-zero, some are strictly positive, so the comparison operator decides
		// whether negative amounts are emitted.
		if (TaxFormCodes.FormCode.pos_260.amount() > 0L) addPos(adressNr, TaxFormCodes.FormCode.pos_260);
		if (TaxFormCodes.FormCode.pos_265.amount() > 0L) addPos(adressNr, TaxFormCodes.FormCode.pos_265);
		if (TaxFormCodes.FormCode.pos_339.amount() > 0L) addPos(adressNr, TaxFormCodes.FormCode.pos_339);
		if (TaxFormCodes.FormCode.pos_359.amount() > 0L) addPos(adressNr, TaxFormCodes.FormCode.pos_359);
		// pos_337 and pos_357 are written only when negative, the reverse of the positive checks
		// just above.
		if (TaxFormCodes.FormCode.pos_337.amount() < 0L) addPos(adressNr, TaxFormCodes.FormCode.pos_337);
		if (TaxFormCodes.FormCode.pos_357.amount() < 0L) addPos(adressNr, TaxFormCodes.FormCode.pos_357);
		if (TaxFormCodes.FormCode.pos_252.amount() != 0L) addPos(adressNr, TaxFormCodes.FormCode.pos_252);
		if (TaxFormCodes.FormCode.pos_253.amount() != 0L) addPos(adressNr, TaxFormCodes.FormCode.pos_253);
		if (TaxFormCodes.FormCode.pos_254.amount() != 0L) addPos(adressNr, TaxFormCodes.FormCode.pos_254);
		if (TaxFormCodes.FormCode.pos_255.amount() != 0L) addPos(adressNr, TaxFormCodes.FormCode.pos_255);
		if (TaxFormCodes.FormCode.pos_277.amount() != 0L) addPos(adressNr, TaxFormCodes.FormCode.pos_277);
		if (TaxFormCodes.FormCode.pos_321.amount() != 0L) addPos(adressNr, TaxFormCodes.FormCode.pos_321);
		if (TaxFormCodes.FormCode.pos_322.amount() != 0L) addPos(adressNr, TaxFormCodes.FormCode.pos_322);
		// A non-zero pos_324 is written through addMeal, which also carries the separate lunch
		// amount in Zusatz.
		if (TaxFormCodes.FormCode.pos_324.amount() != 0L) addMeal(adressNr, 0);
		if (TaxFormCodes.FormCode.pos_325.amount() != 0L) addPos(adressNr, TaxFormCodes.FormCode.pos_325);
		if (TaxFormCodes.FormCode.pos_326.amount() != 0L) addPos(adressNr, TaxFormCodes.FormCode.pos_326);
		// pos_327 goes through addEffective with lumpSumFlags[0], which sets the Effektiv flag on
		// the element.
		if (TaxFormCodes.FormCode.pos_327.amount() != 0L) addEffective(adressNr, 0, TaxData.Accounts.lumpSumSettings.lumpSumFlags[0]);
		if (TaxFormCodes.FormCode.pos_328.amount() != 0L) addPos(adressNr, TaxFormCodes.FormCode.pos_328);

		// Training block for index 0, entered only when the training total is positive. pos_650
		// and pos_651 are written, and each weiterbildung record with personType 0 is attached as
		// a detail under the pos_651 element.
		if (TaxData.Accounts.professional.getTrainingTotal(0) > 0L) {
			addPos(adressNr, TaxFormCodes.FormCode.pos_650);
			// The returned PosType is kept so that addExpenses can attach its Details to this
			// element rather than to the document root.
			var pos_651 = addPos(adressNr, TaxFormCodes.FormCode.pos_651);
			for (int i = 0; i < TaxData.Abzuege.weiterbildung.size(); i++) {
				var details = TaxData.Abzuege.weiterbildung.get(i);
				if (details.personType == 0) addExpenses(adressNr, details, 0, pos_651);
			}
			// When pos_651 exceeds pos_650, pos_652 receives pos_650 minus pos_651. Example: 3000
			// and 4500 give pos_652 = -1500.
			if (TaxFormCodes.FormCode.pos_651.amount() > TaxFormCodes.FormCode.pos_650.amount()) {
				addPosWithValue(adressNr, PosCode.pos_652, TaxFormCodes.FormCode.pos_650.amount() - TaxFormCodes.FormCode.pos_651.amount());
			}
		}

		if (TaxFormCodes.FormCode.pos_330.amount() > 0L)
			addPosWithValue(adressNr, TaxFormCodes.FormCode.pos_330, TaxFormCodes.FormCode.pos_330.amount());

		// For a non-zero pos_331, the element code depends on the expense record for index 0. If
		// totalOtherKm is greater than otherAmount, the code is pos_332 but the value is pos_331's
		// amount; otherwise pos_331 is written as is.
		if (TaxFormCodes.FormCode.pos_331.amount() != 0L) {
			if (ExpenseRecords.getRecord(0).totalOtherKm() > ExpenseRecords.getRecord(0).otherAmount())
				addPosWithValue(adressNr, PosCode.pos_332, TaxFormCodes.FormCode.pos_331.amount());
			else
				addPos(adressNr, TaxFormCodes.FormCode.pos_331);
		}

		if (TaxFormCodes.FormCode.pos_333.amount() != 0L) addPos(adressNr, TaxFormCodes.FormCode.pos_333);
		if (TaxFormCodes.FormCode.pos_341.amount() != 0L) addPos(adressNr, TaxFormCodes.FormCode.pos_341);
		if (TaxFormCodes.FormCode.pos_342.amount() != 0L) addPos(adressNr, TaxFormCodes.FormCode.pos_342);
		if (TaxFormCodes.FormCode.pos_344.amount() != 0L) addMeal(adressNr, 1);
		if (TaxFormCodes.FormCode.pos_345.amount() != 0L) addPos(adressNr, TaxFormCodes.FormCode.pos_345);
		if (TaxFormCodes.FormCode.pos_346.amount() != 0L) addPos(adressNr, TaxFormCodes.FormCode.pos_346);
		if (TaxFormCodes.FormCode.pos_347.amount() != 0L) addEffective(adressNr, 1, TaxData.Accounts.lumpSumSettings.lumpSumFlags[1]);
		if (TaxFormCodes.FormCode.pos_348.amount() != 0L) addPos(adressNr, TaxFormCodes.FormCode.pos_348);

		// Training block for index 1, mirroring the index 0 block with pos_655, pos_656 and
		// pos_657 and the weiterbildung records of personType 1.
		if (TaxData.Accounts.professional.getTrainingTotal(1) > 0L) {
			addPos(adressNr, TaxFormCodes.FormCode.pos_655);
			var pos_656 = addPos(adressNr, TaxFormCodes.FormCode.pos_656);
			for (int i = 0; i < TaxData.Abzuege.weiterbildung.size(); i++) {
				var details = TaxData.Abzuege.weiterbildung.get(i);
				if (details.personType == 1) addExpenses(adressNr, details, 1, pos_656);
			}
			if (TaxFormCodes.FormCode.pos_656.amount() > TaxFormCodes.FormCode.pos_655.amount()) {
				addPosWithValue(adressNr, PosCode.pos_657, TaxFormCodes.FormCode.pos_655.amount() - TaxFormCodes.FormCode.pos_656.amount());
			}
		}

		if (TaxFormCodes.FormCode.pos_350.amount() > 0L)
			addPosWithValue(adressNr, TaxFormCodes.FormCode.pos_350, TaxFormCodes.FormCode.pos_350.amount());

		// Same code choice as for pos_331, using the expense record for index 1: pos_352 when
		// totalOtherKm exceeds otherAmount, otherwise pos_351.
		if (TaxFormCodes.FormCode.pos_351.amount() != 0L) {
			if (ExpenseRecords.getRecord(1).totalOtherKm() > ExpenseRecords.getRecord(1).otherAmount())
				addPosWithValue(adressNr, PosCode.pos_352, TaxFormCodes.FormCode.pos_351.amount());
			else
				addPos(adressNr, TaxFormCodes.FormCode.pos_351);
		}
		if (TaxFormCodes.FormCode.pos_353.amount() != 0L) addPos(adressNr, TaxFormCodes.FormCode.pos_353);
		// pos_311 is split into parts. pos_311 gets what is left after subtracting portion(1, 1)
		// and portion(1, 1, 98), and pos_312 gets portion(1, 1) on its own. Example: 10000, 2000
		// and 500 give pos_311 = 7500 and pos_312 = 2000. Each part is written only when positive.
		if (TaxFormCodes.FormCode.pos_311.amount() - TaxData.AppContext.portion(1, 1) - TaxData.AppContext.portion(1, 1, 98) > 0.0d)
			addPosWithValue(adressNr, TaxFormCodes.FormCode.pos_311, TaxFormCodes.FormCode.pos_311.amount() - TaxData.AppContext.portion(1, 1) - TaxData.AppContext.portion(1, 1, 98));
		if (TaxData.AppContext.portion(1, 1) > 0.0d) addPosWithValue(adressNr, PosCode.pos_312, TaxData.AppContext.portion(1, 1));
		// pos_313 is pos_310 minus the full pos_311 amount (not the reduced value above) minus
		// portion(1, 0, 98), written only when positive. Example: 15000 - 10000 - 1000 gives 4000.
		if (TaxFormCodes.FormCode.pos_310.amount() - TaxFormCodes.FormCode.pos_311.amount() - TaxData.AppContext.portion(1, 0, 98) > 0.0d)
			addPosWithValue(adressNr, PosCode.pos_313, TaxFormCodes.FormCode.pos_310.amount() - TaxFormCodes.FormCode.pos_311.amount() - TaxData.AppContext.portion(1, 0, 98));
		// pos_314 carries portion(1, 2, 98) on its own when positive.
		if (TaxData.AppContext.portion(1, 2, 98) > 0.0d)
			addPosWithValue(adressNr, PosCode.pos_314, TaxData.AppContext.portion(1, 2, 98));

		// pos_361 takes its value from personalDeductions.otherDeduction, not from the form
		// position.
		if (TaxData.CivilStatus.personalDeductions.otherDeduction() > 0L) addPosWithValue(adressNr, TaxFormCodes.FormCode.pos_361, TaxData.CivilStatus.personalDeductions.otherDeduction());
		if (TaxFormCodes.FormCode.pos_362.amount() != 0L) addPos(adressNr, TaxFormCodes.FormCode.pos_362);
		// pos_363 is reduced by portionTotal(2, 98) and written only if something remains.
		// Example: 3000 - 1000 gives 2000; 800 - 1000 writes nothing.
		if (TaxFormCodes.FormCode.pos_363.amount() - TaxData.AppContext.portionTotal(2, 98) > 0.0d)
			addPosWithValue(adressNr, TaxFormCodes.FormCode.pos_363, TaxFormCodes.FormCode.pos_363.amount() - TaxData.AppContext.portionTotal(2, 98));

		if (TaxFormCodes.FormCode.pos_371.amount() != 0L) addPos(adressNr, TaxFormCodes.FormCode.pos_371);
		if (TaxFormCodes.FormCode.pos_381.amount() != 0L) addPos(adressNr, TaxFormCodes.FormCode.pos_381);

		if (TaxFormCodes.FormCode.pos_372.amount() != 0L) addPos(adressNr, TaxFormCodes.FormCode.pos_372);
		if (TaxFormCodes.FormCode.pos_382.amount() != 0L) addPos(adressNr, TaxFormCodes.FormCode.pos_382);
		if (TaxFormCodes.FormCode.pos_383.amount() != 0L) addPos(adressNr, TaxFormCodes.FormCode.pos_383);

		if (TaxFormCodes.FormCode.pos_243.amount() != 0L) addPos(adressNr, TaxFormCodes.FormCode.pos_243);
		// pos_390 depends on the children's special-case flag, not on the position amount, so it
		// can be written with a zero amount.
		if (TaxData.CivilStatus.children.hasSpecialCase())	addPos(adressNr, TaxFormCodes.FormCode.pos_390);
		if (TaxFormCodes.FormCode.pos_391.amount() != 0L)	addPos(adressNr, TaxFormCodes.FormCode.pos_391);
		// The test uses pos_392's own amount, but the written value is the table sum of
		// politischeZuwendungen.
		if (TaxFormCodes.FormCode.pos_392.amount() != 0L)	addPosWithValue(adressNr, TaxFormCodes.FormCode.pos_392, DeductionTablePanel.sum(TaxData.Abzuege.politischeZuwendungen));

		// Donation entries go out as one pos_393 element with one detail per entry.
		if (TaxData.Abzuege.zuwendungen.size() > 0) addTrainingEntries(adressNr);

		// The test reads pos_395 through ValueStore.getValue(1, …), while the written value is
		// pos_395.amount() minus the threshold. Example: amount 1200 and threshold 200 give 1000.
		if (ValueStore.getValue(1, TaxFormCodes.FormCode.pos_395) - TaxData.Accounts.threshold() > 0L)
			addPosWithValue(adressNr, TaxFormCodes.FormCode.pos_395, TaxFormCodes.FormCode.pos_395.amount() - TaxData.Accounts.threshold());

		if (TaxFormCodes.FormCode.pos_396.amount() != 0L) addPos(adressNr, TaxFormCodes.FormCode.pos_396);
		// behinderung entries are written by addCareCosts as pos_387 elements, and
		// Krankheitskosten entries by addDisabilities as one pos_397 element.
		if (TaxData.Abzuege.behinderung.size() > 0) addCareCosts(adressNr);
		if (TaxData.Krankheitskosten.kosten.size() > 0) addDisabilities(adressNr);
		// pos_411 takes careCosts.total(0) directly when positive.
		if (TaxData.Supplements.careCosts.total(0) > 0L)
			addPosWithValue(adressNr, TaxFormCodes.FormCode.pos_411, TaxData.Supplements.careCosts.total(0));

		if (TaxFormCodes.FormCode.pos_501.amount() != 0L) addPos(adressNr, TaxFormCodes.FormCode.pos_501);
		// One pos_502 element per support record. Zusatz is "name firstName" with a single space,
		// and the value is the record's amount.
		if (TaxData.CivilStatus.supports.size() > 0) {
			for (int i = 0; i < TaxData.CivilStatus.supports.size(); i++) {
				var support = TaxData.CivilStatus.supports.get(i);
				addPosWithZusatz(adressNr, TaxFormCodes.FormCode.pos_502, support.name + " " + support.firstName, support.amount);
			}
		}
		// pos_503 can appear twice: Betrifft "E" with the pension sum for index 0, and "F" with
		// the sum for index 1, each only when positive. Both sums are computed twice.
		if (PensionIncome.sum(TaxData.Accounts.pensions, 0) > 0L)
			addPosWithBetreff(adressNr, TaxFormCodes.FormCode.pos_503, "E", PensionIncome.sum(TaxData.Accounts.pensions, 0));
		if (PensionIncome.sum(TaxData.Accounts.pensions, 1) > 0L)
			addPosWithBetreff(adressNr, TaxFormCodes.FormCode.pos_503, "F", PensionIncome.sum(TaxData.Accounts.pensions, 1));
		if (TaxFormCodes.FormCode.pos_504.amount() != 0L) addPos(adressNr, TaxFormCodes.FormCode.pos_504);

		if (TaxFormCodes.FormCode.pos_602.amount() != 0L) addPos(adressNr, TaxFormCodes.FormCode.pos_602);
		if (TaxFormCodes.FormCode.pos_600.amount() != 0L) addPos(adressNr, TaxFormCodes.FormCode.pos_600);
		if (TaxFormCodes.FormCode.pos_BundSteuerbaresEinkommen.amount() != 0L) addPos(adressNr, TaxFormCodes.FormCode.pos_BundSteuerbaresEinkommen);

		// A positive self-employment loss for index 0 goes to pos_671 and one for index 1 to
		// pos_672. Zero or negative results are not written.
		if (TaxData.Accounts.selfEmployed.loss(0) > 0.0)
			addPosWithValue(adressNr, TaxFormCodes.FormCode.pos_671, TaxData.Accounts.selfEmployed.loss(0));
		if (TaxData.Accounts.selfEmployed.loss(1) > 0.0)
			addPosWithValue(adressNr, TaxFormCodes.FormCode.pos_672, TaxData.Accounts.selfEmployed.loss(1));

		if (TaxFormCodes.FormCode.pos_711.amount() != 0L) addPos(adressNr, TaxFormCodes.FormCode.pos_711);
		if (TaxFormCodes.FormCode.pos_712.amount() != 0L) addPos(adressNr, TaxFormCodes.FormCode.pos_712);

		// The scaled balance for (0, 1) splits pos_713. pos_714 gets pos_713 minus the balance
		// when positive, and pos_715 gets the balance. Example: 400000 and 250000 give pos_714 =
		// 150000 and pos_715 = 250000.
		double liegenschaften = TaxData.AppContext.securities.getScaledBalance(0, 1);
		if (TaxFormCodes.FormCode.pos_713.amount() - liegenschaften > 0.0d)
			addPosWithValue(adressNr, PosCode.pos_714, TaxFormCodes.FormCode.pos_713.amount() - liegenschaften);
		// If the balance is not positive, pos_715 is still written with 0 whenever pos_241 or
		// pos_711 is non-zero; otherwise it is left out.
		if (liegenschaften > 0.0d)
			addPosWithValue(adressNr, PosCode.pos_715, liegenschaften);
		else if (TaxFormCodes.FormCode.pos_241.amount() != 0L || TaxFormCodes.FormCode.pos_711.amount() != 0L)
			addPosWithValue(adressNr, PosCode.pos_715, 0.0d);

		// Life insurances and annuities both produce pos_716 elements, written in the order of
		// these two calls.
		if (TaxData.AppContext.lifeInsurances.size() > 0) addVersicherungen(adressNr);
		if (TaxData.Accounts.annuities.size() > 0) addLeibrenten(adressNr);
		if (TaxFormCodes.FormCode.pos_717.amount() != 0L) addPos(adressNr, TaxFormCodes.FormCode.pos_717);

		// Vehicles of type 4 become pos_718 catalog entries here; those of type 3 are handled in
		// the next loop.
		if (TaxData.AppContext.vehicles.size() > 0) addKatalogWerte(adressNr);

		// Each vehicle of type 3 adds its own pos_719 element with its tax value, so several such
		// vehicles give several pos_719 entries.
		if (TaxData.AppContext.vehicles.size() > 0) {
			for (int i = 0; i < TaxData.AppContext.vehicles.size(); i++) {
				var catalog = TaxData.AppContext.vehicles.get(i);
				if (catalog.vehicleType == 3)
					addPosWithValue(adressNr, TaxFormCodes.FormCode.pos_719, catalog.taxValue);
			}
		}

		// Asset groups 1 to 6 map to pos_741 to pos_747. Array slot 0 is written with Eigentum "E"
		// and slot 1 with "F", each only when positive. pos_742 comes from
		// calculator.assetGroupValue instead of extraAmounts.
		if (TaxData.AppContext.extraAmounts.gruppe1[0] > 0L)
			addPosOwned(adressNr, PosCode.pos_741, "E", TaxData.AppContext.extraAmounts.gruppe1[0]);
		if (TaxData.AppContext.extraAmounts.gruppe1[1] > 0L)
			addPosOwned(adressNr, PosCode.pos_741, "F", TaxData.AppContext.extraAmounts.gruppe1[1]);
		if (TaxData.AppContext.calculator.assetGroupValue(1, 0, 0) > 0.0d)
			addPosOwned(adressNr, PosCode.pos_742, "E", TaxData.AppContext.calculator.assetGroupValue(1, 0, 0));
		if (TaxData.AppContext.calculator.assetGroupValue(1, 1, 0) > 0.0d)
			addPosOwned(adressNr, PosCode.pos_742, "F", TaxData.AppContext.calculator.assetGroupValue(1, 1, 0));
		if (TaxData.AppContext.extraAmounts.gruppe2[0] > 0L)
			addPosOwned(adressNr, PosCode.pos_743, "E", TaxData.AppContext.extraAmounts.gruppe2[0]);
		if (TaxData.AppContext.extraAmounts.gruppe2[1] > 0L)
			addPosOwned(adressNr, PosCode.pos_743, "F", TaxData.AppContext.extraAmounts.gruppe2[1]);
		if (TaxData.AppContext.extraAmounts.gruppe3[0] > 0L)
			addPosOwned(adressNr, PosCode.pos_744, "E", TaxData.AppContext.extraAmounts.gruppe3[0]);
		if (TaxData.AppContext.extraAmounts.gruppe3[1] > 0L)
			addPosOwned(adressNr, PosCode.pos_744, "F", TaxData.AppContext.extraAmounts.gruppe3[1]);
		if (TaxData.AppContext.extraAmounts.gruppe4[0] > 0L)
			addPosOwned(adressNr, PosCode.pos_745, "E", TaxData.AppContext.extraAmounts.gruppe4[0]);
		if (TaxData.AppContext.extraAmounts.gruppe4[1] > 0L)
			addPosOwned(adressNr, PosCode.pos_745, "F", TaxData.AppContext.extraAmounts.gruppe4[1]);
		if (TaxData.AppContext.extraAmounts.gruppe5[0] > 0L)
			addPosOwned(adressNr, PosCode.pos_746, "E", TaxData.AppContext.extraAmounts.gruppe5[0]);
		if (TaxData.AppContext.extraAmounts.gruppe5[1] > 0L)
			addPosOwned(adressNr, PosCode.pos_746, "F", TaxData.AppContext.extraAmounts.gruppe5[1]);
		if (TaxData.AppContext.extraAmounts.gruppe6[0] > 0L)
			addPosOwned(adressNr, PosCode.pos_747, "E", TaxData.AppContext.extraAmounts.gruppe6[0]);
		if (TaxData.AppContext.extraAmounts.gruppe6[1] > 0L)
			addPosOwned(adressNr, PosCode.pos_747, "F", TaxData.AppContext.extraAmounts.gruppe6[1]);
		// Livestock uses pos_748 with the fixed Zusatz "Viehhabe" as well as the E/F ownership
		// code.
		if (TaxData.AppContext.extraAmounts.viehhabe[0] > 0L)
			addPosWithEigentum(adressNr, PosCode.pos_748, "Viehhabe", "E", TaxData.AppContext.extraAmounts.viehhabe[0]);
		if (TaxData.AppContext.extraAmounts.viehhabe[1] > 0L)
			addPosWithEigentum(adressNr, PosCode.pos_748, "Viehhabe", "F", TaxData.AppContext.extraAmounts.viehhabe[1]);

		// Same split as pos_310–pos_314, with first argument 0. pos_751 minus portion(0, 1) and
		// portion(0, 1, 98), then pos_752, then pos_754, and pos_753 last, so here pos_754 comes
		// before pos_753 in the output.
		if (TaxFormCodes.FormCode.pos_751.amount() - TaxData.AppContext.portion(0, 1) - TaxData.AppContext.portion(0, 1, 98) > 0.0d)
			addPosWithValue(adressNr, TaxFormCodes.FormCode.pos_751, TaxFormCodes.FormCode.pos_751.amount() - TaxData.AppContext.portion(0, 1) - TaxData.AppContext.portion(0, 1, 98));
		if (TaxData.AppContext.portion(0, 1) > 0.0d) addPosWithValue(adressNr, PosCode.pos_752, TaxData.AppContext.portion(0, 1));
		if (TaxData.AppContext.portion(0, 2, 98) > 0.0d)
			addPosWithValue(adressNr, PosCode.pos_754, TaxData.AppContext.portion(0, 2, 98));
		// pos_753 subtracts the full pos_751 amount, not the reduced remainder written above.
		if (TaxFormCodes.FormCode.pos_750.amount() - TaxFormCodes.FormCode.pos_751.amount() - TaxData.AppContext.portion(0, 0, 98) > 0.0d)
			addPosWithValue(adressNr, PosCode.pos_753, TaxFormCodes.FormCode.pos_750.amount() - TaxFormCodes.FormCode.pos_751.amount() - TaxData.AppContext.portion(0, 0, 98));

		if (TaxFormCodes.FormCode.pos_810.amount() != 0L) addPos(adressNr, TaxFormCodes.FormCode.pos_810);
		if (TaxFormCodes.FormCode.pos_820.amount() != 0L) addPos(adressNr, TaxFormCodes.FormCode.pos_820);
		if (TaxFormCodes.FormCode.pos_800.amount() != 0L) addPos(adressNr, TaxFormCodes.FormCode.pos_800);
		// Anspruch auf Verrechnungssteuer: die Position hält Rappen, das XML Franken
		if (TaxFormCodes.FormCode.pos_VST.amount() > 0L)
			addPos(adressNr, TaxFormCodes.FormCode.pos_VST).setWert(CompoLib.formatPlain(TaxFormCodes.FormCode.pos_VST.amount() / 100.0d, 2));

		// The remaining records go into their own typed lists (Liegenschaft, Betrieb,
		// Personengesellschaft, Kapitalzahlung, Schenkung, Erbschaft) instead of the Pos list,
		// each written only when its source collection is non-empty.
		if (TaxData.AppContext.properties.size() > 0) addLiegenschaften(adressNr);
		if (TaxData.Accounts.selfEmployed.size() > 0) addBetriebe(adressNr);
		if (TaxData.AppContext.partnerships.size() > 0) addPersonengesellschaften(adressNr);
		if (TaxData.Accounts.capitalBenefits.size() > 0) addKapitalzahlungen(adressNr);
		if (TaxData.AppContext.gifts.size() > 0) addSchenkungen(adressNr);
		if (TaxData.AppContext.inheritances.size() > 0) addErbschaften(adressNr);

		return adressNr;
	}

	/**
	 * Fills the Start header. Entry and creation stamps come from the current clock, the tax year
	 * from AppSettings, and the per-person day figures only when that person has months recorded.
	 */
	private void addStart(AdressNrType adressNr) {
		var start = factory.createStartType();
		adressNr.setStart(start);
		start.setSteuerjahr("" + TaxData.AppSettings.getTaxYear());
		var now = new Date();
		// Eingang is today's date as dd.MM.yyyy. Erstellung below adds the time of day after a
		// comma.
		start.setEingang(new SimpleDateFormat("dd.MM.yyyy").format(now));
		start.setZustellform("K");
		start.setErstellung(new SimpleDateFormat("dd.MM.yyyy,HH:mm:ss").format(new GregorianCalendar().getTime()));
		// Work and flat-rate days for index 0 are written only when getMonat() is positive.
		// Flat-rate days are months times 30: 12 months give 360.
		if (TaxData.Accounts.persons[0].getMonat() > 0) {
			start.setArbeitstageEP(CompoLib.formatPlain(TaxData.Accounts.workDaysOf(0), 0));
			start.setPauschaltageEP(CompoLib.formatPlain(TaxData.Accounts.persons[0].getMonat() * 30, 0));
			// The gaps count is the size of the person's gaps list, written as a plain decimal.
			start.setErwerbslueckenEP("" + TaxData.Accounts.persons[0].gaps.size());
		}
		if (TaxData.Accounts.persons[1].getMonat() > 0) {
			start.setArbeitstageEF(CompoLib.formatPlain(TaxData.Accounts.workDaysOf(1), 0));
			start.setPauschaltageEF(CompoLib.formatPlain(TaxData.Accounts.persons[1].getMonat() * 30, 0));
			start.setErwerbslueckenEF("" + TaxData.Accounts.persons[1].gaps.size());
		}
		start.setNachbesteuerung(toYesNo(TaxData.Supplements.options.nachbesteuerung));
		// Sachbearbeiter is always written as an empty string.
		start.setSachbearbeiter("");
		// The federal child reduction is the sum of childReduction(1) and childReductionExtra,
		// written as a whole number.
		start.setErmaessigungKinderBund("" + (TaxData.CivilStatus.children.childReduction(1) + TaxData.CivilStatus.children.childReductionExtra()));
		// Extra child deductions count half. Example: childDeduction(1) = 2 and
		// childDeductionExtra = 1 give 2.5, formatted with one decimal.
		start.setKinderabzuegeBund(CompoLib.formatPlain(TaxData.CivilStatus.children.childDeduction(1) + TaxData.CivilStatus.children.childDeductionExtra() * 0.5d, 1));
		start.setErmaessigungUnterstuetzungBund("" + TaxData.CivilStatus.supports.ermaessigung(1));
		start.setUnterstuetzungsabzuegeBund("" + TaxData.CivilStatus.supports.abzug(1));
	}

	/**
	 * Builds the payout (ZAV) block. iban and street must be non-null, because isEmpty is called
	 * on them.
	 */
	private void addZav(AdressNrType adressNr) {
		var zav = factory.createZAVType();
		adressNr.setZAV(zav);
		// WieBisher is "J" only when payoutType is 2.
		zav.setWieBisher(toYesNo(TaxData.AppContext.payoutInfo.payoutType == 2));
		// Account details are written only with a non-empty IBAN. The three holder flags test
		// holderType 0, 1 and 10; any other value sets all three to "N".
		if (!TaxData.AppContext.payoutInfo.iban.isEmpty()) {
			zav.setIBAN(TaxData.AppContext.payoutInfo.iban);
			zav.setInhaberPflichtiger(toYesNo(TaxData.AppContext.payoutInfo.holderType == 0));
			zav.setInhaberPartner(toYesNo(TaxData.AppContext.payoutInfo.holderType == 1));
			zav.setInhaberGemeinsam(toYesNo(TaxData.AppContext.payoutInfo.holderType == 10));
			// Both third-party flags depend only on whether payoutInfo.street is non-empty.
			zav.setInhaberDritte(toYesNo(!TaxData.AppContext.payoutInfo.street.isEmpty()));
			zav.setDrittinhaberVorhanden(toYesNo(!TaxData.AppContext.payoutInfo.street.isEmpty()));
			// The four third-party fields take, in order, street, postalCodeCity, postalCode and
			// city from payoutInfo.
			if (!TaxData.AppContext.payoutInfo.street.isEmpty()) {
				zav.setDrittinhaberName(TaxData.AppContext.payoutInfo.street);
				zav.setDrittinhaberStrasse(TaxData.AppContext.payoutInfo.postalCodeCity);
				zav.setDrittinhaberPLZ(TaxData.AppContext.payoutInfo.postalCode);
				zav.setDrittinhaberOrt(TaxData.AppContext.payoutInfo.city);
			}
		}
		// ScanBearbeitet is always "N".
		zav.setScanBearbeitet("N");
	}

	/**
	 * One Kind element per child, appended to the list before its fields are filled. Tax
	 * deductions come from abzug(0) and abzug(1), and the freibetrag flag decides whether the
	 * global kinderFreibetrag value or "0" is written.
	 */
	private void addKinder(AdressNrType adressNr) {
		for (int i = 0; i < TaxData.CivilStatus.children.size(); i++) {
			var child = TaxData.CivilStatus.children.get(i);
			var kind = factory.createKindType();
			adressNr.getKind().add(kind);

			kind.setName(child.name);
			kind.setVorname(child.firstName);
			kind.setGeburtstag(child.birthDate);
			kind.setGleicherHaushalt(toYesNo(!child.notSameHousehold));
			kind.setGemeinsamKonkubinat(toYesNo(child.cohabitationChild));
			kind.setAbzugKanton("" + child.abzug(0));
			kind.setAbzugBund("" + child.abzug(1));
			kind.setFreibetragKanton(child.freibetrag(0) ? "" + TaxData.CivilStatus.kinderFreibetrag() : "0");
			// The federal reduction flag is "J" if either the regular reduction for index 1 or the
			// extra reduction applies.
			kind.setErmaessigungBund(toYesNo(child.ermaessigung(1) || child.ermaessigungExtra()));

			String hoeheresEinkommen = "";
			// HoeheresEinkommen stays empty when higherIncomeParent is negative. Otherwise the
			// answer depends on the taxpayer's geschlecht: with geschlecht 1 it is "J" when
			// higherIncomeParent is 0, and with any other value it is "J" when higherIncomeParent
			// is 1.
			if (child.higherIncomeParent > -1) {
				if (TaxData.CivilStatus.TaxpayerAddress.geschlecht == 1) {
					hoeheresEinkommen = child.higherIncomeParent == 0 ? "J" : "N";
				} else {
					hoeheresEinkommen = child.higherIncomeParent == 1 ? "J" : "N";
				}
			}
			kind.setHoeheresEinkommen(hoeheresEinkommen);

			// Without joint custody, Sorgerecht is "G". With joint custody it is "S" when
			// geschlecht 0 meets higherIncomeParent 1 or geschlecht 1 meets higherIncomeParent 0,
			// and "A" in every other case, including higherIncomeParent -1.
			kind.setSorgerecht(
					!child.jointCustody ? "G"
							: (TaxData.CivilStatus.TaxpayerAddress.geschlecht == 0 && child.higherIncomeParent == 1)
									|| (TaxData.CivilStatus.TaxpayerAddress.geschlecht == 1 && child.higherIncomeParent == 0) ? "S" : "A");
			kind.setSelbstversorger(toYesNo(child.mainlyOwnCare));
			kind.setEndeAusbildung(child.educationUntil);
			// Received and paid maintenance are written as separate sub-elements, and both can be
			// present. Each takes the name and address from the child's payer fields and only the
			// amount from its own field.
			if (child.receivesMaintenance) {
				var hilfeErhalte = factory.createKindTypeErhalteUnterhalt();
				kind.setErhalteUnterhalt(hilfeErhalte);
				hilfeErhalte.setWert(CompoLib.formatPlain(child.maintenanceAmount, 0));
				hilfeErhalte.setName(child.payerName);
				hilfeErhalte.setVorname(child.payerFirstName);
				hilfeErhalte.setStrasse(child.payerStreet);
				hilfeErhalte.setPLZ(child.payerZip);
				hilfeErhalte.setOrt(child.payerCity);
			}
			if (child.paysMaintenance) {
				var hilfeBezahle = factory.createKindTypeBezahleUnterhalt();
				kind.setBezahleUnterhalt(hilfeBezahle);
				hilfeBezahle.setWert(CompoLib.formatPlain(child.paidAmount, 0));
				hilfeBezahle.setName(child.payerName);
				hilfeBezahle.setVorname(child.payerFirstName);
				hilfeBezahle.setStrasse(child.payerStreet);
				hilfeBezahle.setPLZ(child.payerZip);
				hilfeBezahle.setOrt(child.payerCity);
			}
			if (child.hasBetreuung()) {
				var betreuung = factory.createKindTypeBetreuung();
				kind.setBetreuung(betreuung);
				// Care days are written as the total, and they also cap the deductible value
				// below.
				long tage = child.betreuung().tage();
				betreuung.setTotal("" + tage);
				var care = TaxData.Supplements.childCare();
				// Care mode 1 takes the period from AppSettings; other modes use the dates stored
				// on the care data.
				if (care.mode() == 1) {
					betreuung.setVon(TaxData.AppSettings.betreuungVon());
					betreuung.setBis(TaxData.AppSettings.betreuungBis());
				} else {
					betreuung.setVon(care.von());
					betreuung.setBis(care.bis());
				}
				// Pensum is the care pensum only for ChildCareType.FULL; for any other care type
				// 100 is written.
				betreuung.setPensum("" + (ChildCareType.FULL == TaxData.CivilStatus.children.careType() ? care.pensum() : 100));
				var result = care.result();
				// The value is the smaller of the computed amount and 0.75 per care day, truncated
				// to a whole number. Example: 200 days cap at 150, so a result of 180 is written
				// as 150. 3 days give 2.25, which truncates to 2.
				betreuung.setWert("" + Math.min(result.betrag(), (long) (0.75d * tage)));
			}
		}
	}

	/**
	 * Writes one employment Pos. The code table is indexed by income kind (rows 0–2) and by ebfr
	 * (column 0 or 1), so typeCode must lie in 0..2 and ebfr in 0..1 or the lookup throws.
	 */
	private void addEmployment(AdressNrType adressNr, AllowanceIncome allow, int ebfr) {
		CodeDefinition[][] hilfeEmploy = {
				{	null,											null											},
				{	PosCode.pos_011,					PosCode.pos_021						},
				{	PosCode.pos_031,					PosCode.pos_041						}
		};
		
		var emplEbfr = factory.createPosType();
		adressNr.getPos().add(emplEbfr);
		
		// irregular extra earnings are filed like regular ones
		var kind = allow.typeCode == 2 ?
				(allow.regular ? 1 : allow.typeCode) : allow.typeCode;
		// Regular typeCode-2 entries take row 1 and so share the pos_011/pos_021 codes of typeCode
		// 1. Irregular ones keep row 2 (pos_031/pos_041). Row 0 is null, which gives an empty EDV.
		emplEbfr.setEDV(Optional.ofNullable(hilfeEmploy[kind][ebfr]).map(a -> a.getCode()).orElse(""));
		
		emplEbfr.setVon(allow.from);
		emplEbfr.setBis(allow.to);
		emplEbfr.setArbeitsort(allow.locationCity);
		emplEbfr.setFirma(allow.companyName + " " + allow.employeeName);
		emplEbfr.setFirmaOrt(allow.cityName);
		emplEbfr.setPensum(CompoLib.formatPlain(allow.percent, 0));
		emplEbfr.setPensionskasse(toYesNo(allow.pensionPaid));
		emplEbfr.setPauschalspesen(toYesNo(allow.lumpSum));
		emplEbfr.setGeschaeftsauto(toYesNo(allow.companyCar));
		// Regelmaessig reflects the regular flag only for typeCode 2; all other types are written
		// as "J".
		if (allow.typeCode == 2) {
			emplEbfr.setRegelmaessig(toYesNo(allow.regular));
		} else {
			emplEbfr.setRegelmaessig("J");
		}
		// ErwerbsArt is "H" for typeCode 1 and for regular typeCode-2 entries, "N" for irregular
		// ones, and left unset for typeCode 0.
		if (allow.typeCode == 1) emplEbfr.setErwerbsArt("H");
		if (allow.typeCode == 2)
			emplEbfr.setErwerbsArt(allow.regular ? "H" : "N");

		emplEbfr.setWert(CompoLib.formatPlain(allow.netSalary, 0));
		if (allow.trips.size() > 0) {
			for (int i = 0; i < allow.trips.size(); i++) {
				var travel = allow.trips.get(i);
				// A trip is skipped only when it uses the business vehicle and is a flat rate.
				// Every other trip becomes a Fahrtkosten element.
				if (!(travel.transportMode == TransportMode.GESCHAEFTSFAHRZEUG && travel.isFlatRate())) {
					var hilfe = factory.createFahrtkostenType();
					emplEbfr.getFahrtkosten().add(hilfe);
					hilfe.setCode("" + travel.transportMode.getCode());
					// Zero values come out as empty strings because of formatAmount and
					// formatCount. tripsPerDay is truncated, so 1.5 trips are written as 1.
					hilfe.setKm(formatAmount(travel.kmPerTrip, 1));
					hilfe.setFahrten(formatCount((long) travel.tripsPerDay));
					hilfe.setTage(formatCount(travel.workdays));
					if (!travel.fromPlace.isEmpty()) hilfe.setVonOrt(travel.fromPlace);
					if (!travel.toPlace.isEmpty()) hilfe.setBisOrt(travel.toPlace);
					hilfe.setWert(formatAmount(travel.getAmount(), 0));
				}
			}
		}
		// A meal element is written if there are either work days or shift days. Schichttage stays
		// empty when there are no shift days.
		if (allow.workDays > 0 || allow.shiftDays > 0) {
			var hilfe = factory.createVerpflegungType();
			emplEbfr.getVerpflegung().add(hilfe);
			hilfe.setVerbilligung(toYesNo(allow.subsidy == 1));
			hilfe.setArbeitstage(CompoLib.formatPlain(allow.workDays, 0));
			if (allow.shiftDays > 0) {
				hilfe.setSchichttage(CompoLib.formatPlain(allow.shiftDays, 0));
			} else {
				hilfe.setSchichttage("");
			}
			hilfe.setWert(CompoLib.formatPlain(allow.getMealDeduction(), 0));
		}
		// The weekly-stay block is written only when the weekly-stay city is set. Its three
		// category totals and the overall total are written as whole numbers, and zero totals come
		// out empty.
		if (!AppUtils.isNullOrEmpty(allow.city)) {
			var hilfe = factory.createWochenaufenthaltType();
			emplEbfr.getWochenaufenthalt().add(hilfe);
			hilfe.setFahrtkosten(formatCount(allow.getEntriesTotal(AllowanceEntry.FAHRTKOSTEN)));
			hilfe.setVerpflegung(formatCount(allow.getEntriesTotal(AllowanceEntry.VERPFLEGUNG)));
			hilfe.setUnterkunft(formatCount(allow.getEntriesTotal(AllowanceEntry.UNTERKUNFT)));
			hilfe.setWert(formatCount(allow.getEntriesTotal()));
			int bfsNr = -1;
			// Any failure, such as a non-numeric plz or an error in the lookup, leaves bfsNr at
			// -1. formatCount turns that into an empty BFS field instead of stopping the build.
			try {
				bfsNr = AddressPlaces.lookupBfs(Integer.parseInt(allow.plz), allow.city);
			} catch (Exception e) {
			}
			hilfe.setBFS(formatCount(bfsNr));
			hilfe.setPLZ(allow.plz);
			hilfe.setOrt(allow.city);
		}
	}

	/**
	 * Writes the other-income Pos with code pos_016 or pos_026 by ebfr.
	 */
	private void addIncomeDetails(AdressNrType adressNr, AllowanceIncome allow, int ebfr) {
		var hilfeDetEbfr = new CodeDefinition[] { PosCode.pos_016, PosCode.pos_026 };

		var detailsEbfr = factory.createPosType();
		adressNr.getPos().add(detailsEbfr);

		detailsEbfr.setEDV(hilfeDetEbfr[ebfr].getCode());
		detailsEbfr.setZusatz(allow.companyName + " " + allow.employeeName);
		// Existing entries report their stored amount. Otherwise the value is the sum of the
		// shares, and one Details element per share is added, with count, rate, lock-up, price and
		// monetary benefit.
		double wert = allow.existing ? allow.amount : allow.getSharesTotal();
		detailsEbfr.setWert(CompoLib.formatPlain(wert, 0));
		if (!allow.existing) {
			for (int i = 0; i < allow.shares.size(); i++) {
				var share = allow.shares.get(i);
				var hilf = factory.createDetailsType();
				detailsEbfr.getDetails().add(hilf);
				hilf.setAnzahl(CompoLib.formatPlain(share.count, 0));
				hilf.setKurs(CompoLib.formatPlain(share.rate, 2));
				hilf.setSperrfrist(share.lockupYears);
				hilf.setErwerbspreis(CompoLib.formatPlain(share.price, 2));
				hilf.setGeldwerteLeistung(CompoLib.formatPlain(share.getAmount(), 0));
			}
		}
	}

	/**
	 * Writes pos_335 (ebfr 0) or pos_355 (ebfr 1) with its own form amount.
	 */
	private void addFixedAmount(AdressNrType adressNr, int ebfr) {
		var sfebfr = new CodeDefinition[] { TaxFormCodes.FormCode.pos_335, TaxFormCodes.FormCode.pos_355 };
		var sfEbfix = factory.createPosType();
		adressNr.getPos().add(sfEbfix);
		sfEbfix.setEDV(sfebfr[ebfr].getCode());
		sfEbfix.setWert(CompoLib.formatPlain(sfebfr[ebfr].amount(), 0));
	}

	/**
	 * Writes one compensation Pos. The row comes from art (0 → pos_057/pos_067, 1 →
	 * pos_054/pos_064, 2 → pos_051/pos_061, 3 → pos_058/pos_068) and the column from ebfr.
	 */
	private void addCompensation(AdressNrType adressNr, AllowanceIncome allow, int ebfr, int art) {
		CodeDefinition[][] hilfeAllow = {
				{	PosCode.pos_057,			PosCode.pos_067						},
				{	PosCode.pos_054,			PosCode.pos_064						},
				{	PosCode.pos_051,			PosCode.pos_061						},
				{	PosCode.pos_058,			PosCode.pos_068						}
		};

		var compEbfr = factory.createPosType();
		adressNr.getPos().add(compEbfr);

		compEbfr.setEDV(hilfeAllow[art][ebfr].getCode());
		compEbfr.setVon(allow.from);
		compEbfr.setBis(allow.to);
		compEbfr.setArbeitsort(allow.locationCity);
		// Only an exact match on this typeName puts the name and city into the Behoerde fields;
		// every other type uses the Firma fields.
		if (allow.typeName.equals("Entschädigung aus Behördentätigkeit")) {
			compEbfr.setBehoerde(allow.companyName + " " + allow.employeeName);
			compEbfr.setBehoerdeOrt(allow.cityName);
		} else {
			compEbfr.setFirma(allow.companyName + " " + allow.employeeName);
			compEbfr.setFirmaOrt(allow.cityName);
		}
		compEbfr.setWert(CompoLib.formatPlain(allow.netSalary, 0));
	}

	/**
	 * Writes pos_052 (ebfr 0) or pos_062 (ebfr 1) with its own form amount.
	 */
	private void addSimpleAmount(AdressNrType adressNr, int ebfr) {
		var saebfr = new CodeDefinition[] { TaxFormCodes.FormCode.pos_052, TaxFormCodes.FormCode.pos_062 };
		var sfEbfix = factory.createPosType();
		adressNr.getPos().add(sfEbfix);
		sfEbfix.setEDV(saebfr[ebfr].getCode());
		sfEbfix.setWert(CompoLib.formatPlain(saebfr[ebfr].amount(), 0));
	}

	/**
	 * Writes a day-allowance Pos. art 1–4 select pos_211–pos_214 for ebfr 0 or pos_221–pos_224 for
	 * ebfr 1; art 0 gives an empty EDV.
	 */
	private void addPensionEntry(AdressNrType adressNr, AllowanceIncome allow, int ebfr, int art) {
		CodeDefinition[][] hilfeAllow = {
				{	null,													null											},
				{	TaxFormCodes.FormCode.pos_211,		TaxFormCodes.FormCode.pos_221		},
				{	TaxFormCodes.FormCode.pos_212,		TaxFormCodes.FormCode.pos_222		},
				{	TaxFormCodes.FormCode.pos_213,		TaxFormCodes.FormCode.pos_223		},
				{	TaxFormCodes.FormCode.pos_214,		TaxFormCodes.FormCode.pos_224		}
		};

		var pEntry = factory.createPosType();
		adressNr.getPos().add(pEntry);

		pEntry.setEDV(Optional.ofNullable(hilfeAllow[art][ebfr]).map(a -> a.getCode()).orElse(""));
		pEntry.setZusatz(allow.companyName + " " + allow.employeeName);
		pEntry.setPensionskasse(toYesNo(allow.pensionPaid));
		pEntry.setWert(CompoLib.formatPlain(allow.netSalary, 0));
	}

	/**
	 * Writes one pension Pos. kind 0–7 selects the row, with kinds 3 and 5 sharing
	 * pos_178/pos_198, and a kind above 7 throws. The person code is chosen as in toCode: 0 "E", 1
	 * "F", 2 "K", 10 "G", anything else empty.
	 */
	private void addBenefit(AdressNrType adressNr, PensionIncome pension, int ebfr) {
		CodeDefinition[][] hilfeBenefit = {
			{	null,													null											},
			{	TaxFormCodes.FormCode.pos_171,		TaxFormCodes.FormCode.pos_191		},
			{	TaxFormCodes.FormCode.pos_180,		TaxFormCodes.FormCode.pos_200		},
			{	TaxFormCodes.FormCode.pos_178,		TaxFormCodes.FormCode.pos_198		},
			{	TaxFormCodes.FormCode.pos_177,		TaxFormCodes.FormCode.pos_197		},
			{	TaxFormCodes.FormCode.pos_178,		TaxFormCodes.FormCode.pos_198		},
			{	TaxFormCodes.FormCode.pos_179,		TaxFormCodes.FormCode.pos_199		},
			{	TaxFormCodes.FormCode.pos_181,		TaxFormCodes.FormCode.pos_201		}
		};

		var menge = factory.createPosType();
		adressNr.getPos().add(menge);

		String betrifft = "";
		switch (pension.person) {
		case 0:
			betrifft = "E";
			break;
		case 1:
			betrifft = "F";
			break;
		case 2:
			betrifft = "K";
			break;
		case 10:
			betrifft = "G";
			break;
		default:
			break;
		}
		menge.setEDV(Optional.ofNullable(hilfeBenefit[pension.kind][ebfr]).map(a -> a.getCode()).orElse(""));
		menge.setBetrifft(betrifft);
		menge.setZusatz(pension.address1 + " " + pension.address2);
		// A kind-4 pension with the flag set is written with value "0". Otherwise the amount is
		// rounded half up by Math.round, so 1234.5 becomes 1235.
		if (pension.kind == 4 && pension.flag)
			menge.setWert("0");
		else
			menge.setWert("" + Math.round(pension.amount));
		// Supplementary-benefit and helplessness flags are written only for kinds 1 and 2. The
		// second helplessness flag is added only for kind 1 when the person code is 10.
		if (pension.kind == 1 || pension.kind == 2) {
			menge.setErgaenzungsleistung(toYesNo(pension.supplement));
			menge.setHilflosenentsch1(toYesNo(pension.helplessDegree1 > 0));
			if (pension.kind == 1 && pension.person == 10)
				menge.setHilflosenentsch2(toYesNo(pension.helplessDegree2 > 0));
		}
		// Kind 7 also carries its period, its interest and the month count from anzahlMonate.
		if (pension.kind == 7) {
			menge.setDatumVon(pension.datumVon);
			menge.setDatumBis(pension.datumBis);
			menge.setVerzugszins(Long.toString(pension.verzugszins));
			menge.setAnzahlMonate(Integer.toString(pension.anzahlMonate()));
		}
	}

	/**
	 * Writes one pension-insurance Pos from a [type][idx][ebfr] table. Type 0 has only nulls
	 * (empty EDV); type 1 splits into pos_172/pos_192 and pos_173/pos_193; types 2 and 4 use one
	 * code pair for both idx; type 3 splits into pos_175/pos_195 and pos_176/pos_196.
	 */
	private void addAllowance(AdressNrType adressNr, PensionEntry pen, int ebfr) {
		var hilfeBenefit = new CodeDefinition[][][] { {
			{ null, null },
			{ null, null } }, {
					{ TaxFormCodes.FormCode.pos_172, TaxFormCodes.FormCode.pos_192 },
					{ TaxFormCodes.FormCode.pos_173, TaxFormCodes.FormCode.pos_193 } }, { { TaxFormCodes.FormCode.pos_174, TaxFormCodes.FormCode.pos_194 },
							{ TaxFormCodes.FormCode.pos_174, TaxFormCodes.FormCode.pos_194 } }, {
									{ TaxFormCodes.FormCode.pos_175, TaxFormCodes.FormCode.pos_195 },
									{ TaxFormCodes.FormCode.pos_176, TaxFormCodes.FormCode.pos_196 } }, {
											{ TaxFormCodes.FormCode.pos_179,TaxFormCodes.FormCode.pos_199 },
											{ TaxFormCodes.FormCode.pos_179, TaxFormCodes.FormCode.pos_199 }
			} };

		var anspr = factory.createPosType();
		adressNr.getPos().add(anspr);

		// idx is 0 only when both before2002 and before1987 are set; every other combination uses
		// row 1.
		int idx = (pen.before2002 && pen.before1987) ? 0 : 1;
		anspr.setEDV(Optional.ofNullable(hilfeBenefit[pen.type][idx][ebfr]).map(a -> a.getCode()).orElse(""));
		anspr.setZusatz(pen.address1 + " " + pen.address2);
		anspr.setVollBetrag("" + Math.round(pen.calculate().chfAmount));
		var rate = pen.calculate();
		// Percent and taxable amount come from the calculation result, and the taxable amount is
		// rounded to a whole number like the full amount above.
		anspr.setProzent("" + rate.percent());
		anspr.setSteuerbar("" + Math.round(rate.taxable));
	}

	/**
	 * Writes a life-annuity Pos. The annuity type code 1 selects pos_175/pos_195 and code 2
	 * selects pos_176/pos_196; code 0 gives an empty EDV.
	 */
	private void addAnnuity(AdressNrType adressNr, Leibrenten annuity, int ebfr) {
		var hilfeAnnuity = new CodeDefinition[][] { { null, null },
				{ TaxFormCodes.FormCode.pos_175, TaxFormCodes.FormCode.pos_195 }, { TaxFormCodes.FormCode.pos_176,	TaxFormCodes.FormCode.pos_196} };

		var menge = factory.createPosType();
		adressNr.getPos().add(menge);
		menge.setEDV(Optional.ofNullable(hilfeAnnuity[annuity.art.getCode()][ebfr]).map(a -> a.getCode()).orElse(""));
		menge.setZusatz(annuity.line1 + " " + annuity.line2);
		// The full amount is rounded with AppUtils.roundWithMode and then formatted without
		// decimals.
		menge.setVollBetrag(CompoLib.formatPlain(AppUtils.roundWithMode(annuity.getSteuerwertBerechnung().chf, 0, 1), 0));
		// The taxable share is written as a whole percentage: 0.4 gives 40.
		menge.setProzent("" + Math.round(annuity.art.getSteuerbarerAnteil() * 100));
		menge.setSteuerbar("" + annuity.getSteuerwertBerechnung().steuerbar);
	}

	/**
	 * Writes pos_327 or pos_347 with its form amount and with Effektiv set from the supplied
	 * lump-sum flag.
	 */
	private void addEffective(AdressNrType adressNr, int ebfr, boolean effektiv) {
		var effEbfr = new CodeDefinition[] { TaxFormCodes.FormCode.pos_327, TaxFormCodes.FormCode.pos_347 };
		var efebfr = factory.createPosType();
		adressNr.getPos().add(efebfr);
		efebfr.setEDV(effEbfr[ebfr].getCode());
		efebfr.setEffektiv(toYesNo(effektiv));
		efebfr.setWert(CompoLib.formatPlain(effEbfr[ebfr].amount(), 0));
	}

	/**
	 * Writes pos_324 or pos_344. Its separate lunch position goes into Zusatz, but only when that
	 * amount is non-zero.
	 */
	private void addMeal(AdressNrType adressNr, int ebfr) {
		var fldVerpfl = new CodeDefinition[] { TaxFormCodes.FormCode.pos_324, TaxFormCodes.FormCode.pos_344 };
		var fldMittag = new CodeDefinition[] { TaxFormCodes.FormCode.pos_324_mittag, TaxFormCodes.FormCode.pos_344_mittag };

		var verpfl = factory.createPosType();
		adressNr.getPos().add(verpfl);
		verpfl.setEDV(fldVerpfl[ebfr].getCode());
		double wertMittag = fldMittag[ebfr].amount();
		if (wertMittag != 0.0d) {
			verpfl.setZusatz(CompoLib.formatPlain(wertMittag, 0));
		}
		verpfl.setWert(CompoLib.formatPlain(fldVerpfl[ebfr].amount(), 0));
	}

	/**
	 * Adds one Details element under the given training Pos (expTot), not under the document root.
	 * travel.training must hold at least five values, since indices 0–4 are read for the five
	 * cost-type flags.
	 */
	private void addExpenses(AdressNrType adressNr, WeiterbildungAufstellung travel, int ebfr, PosType expTot) {
		var expEbfr = factory.createDetailsType();
		expTot.getDetails().add(expEbfr);
		expEbfr.setText(travel.description);
		expEbfr.setArbeitgeber(toYesNo(travel.deduction > 0));
		expEbfr.setSchulgelder(toYesNo(travel.training.get(0) > 0));
		expEbfr.setLehrmittel(toYesNo(travel.training.get(1) > 0));
		expEbfr.setEDV(toYesNo(travel.training.get(2) > 0));
		expEbfr.setParkplatz(toYesNo(travel.training.get(3) > 0));
		expEbfr.setSonstiges(toYesNo(travel.training.get(4) > 0));
		// A meal sub-element is added only for positive meal costs.
		if (travel.mealCosts > 0.0d) {
			var verpfl = factory.createVerpflegungType();
			expEbfr.getVerpflegung().add(verpfl);
			verpfl.setVerbilligung(toYesNo(travel.mealReduced));
			verpfl.setArbeitstage(CompoLib.formatPlain(travel.mealDays, 0));
			verpfl.setWert(CompoLib.formatPlain(travel.mealCosts, 0));
		}
		if (travel.travelCosts.size() > 0) {
			for (int i = 0; i < travel.travelCosts.size(); i++) {
				var fahrt = travel.travelCosts.get(i);
				var hilf = factory.createFahrtkostenType();
				expEbfr.getFahrtkosten().add(hilf);
				hilf.setCode("" + fahrt.mode.getCode());
				hilf.setKm(formatAmount(fahrt.km, 1));
				hilf.setFahrten(formatCount((long) fahrt.tripsPerDay));
				hilf.setTage(formatCount(fahrt.days));
				if (!fahrt.from.isEmpty()) hilf.setVonOrt(fahrt.from);
				if (!fahrt.to.isEmpty()) hilf.setBisOrt(fahrt.to);
				// Public-transport trips report their recorded cost directly. Other modes round
				// the computed amount up before formatting, so 123.2 becomes 124.
				if (fahrt.mode == TransportMode.OEV) {
					hilf.setWert(formatCount(fahrt.cost));
				} else {
					hilf.setWert(formatAmount(Math.ceil(fahrt.getAmount()), 0));
				}
			}
		}
	}

	/**
	 * Writes pos_393 with the table sum of all zuwendungen and one detail per entry, holding its
	 * description and amount.
	 */
	private void addTrainingEntries(AdressNrType adressNr) {
		var weiter = factory.createPosType();
		adressNr.getPos().add(weiter);
		weiter.setEDV(TaxFormCodes.FormCode.pos_393.getCode());
		weiter.setWert(CompoLib.formatPlain(DeductionTablePanel.sum(TaxData.Abzuege.zuwendungen), 0));
		if (TaxData.Abzuege.zuwendungen.size() > 0) {
			for (int i = 0; i < TaxData.Abzuege.zuwendungen.size(); i++) {
				var entry = TaxData.Abzuege.zuwendungen.get(i);
				var hilf = factory.createDetailsType();
				weiter.getDetails().add(hilf);
				hilf.setZusatz(entry.description);
				hilf.setWert(CompoLib.formatPlain(entry.amount, 0));
			}
		}
	}

	/**
	 * Writes a single pos_397 element with its form amount. Each cost entry becomes a detail
	 * valued at amount minus reimbursement, for example 500 - 120 = 380.
	 */
	private void addDisabilities(AdressNrType adressNr) {
		var disability = factory.createPosType();
		adressNr.getPos().add(disability);
		disability.setEDV(TaxFormCodes.FormCode.pos_397.getCode());
		disability.setWert(CompoLib.formatPlain(TaxFormCodes.FormCode.pos_397.amount(), 0));
		if (TaxData.Krankheitskosten.kosten.size() > 0) {
			for (int i = 0; i < TaxData.Krankheitskosten.kosten.size(); i++) {
				var care = TaxData.Krankheitskosten.kosten.get(i);
				var hilf = factory.createDetailsType();
				disability.getDetails().add(hilf);
				hilf.setDatum(care.datum);
				hilf.setZusatz(care.description);
				hilf.setBetrag(CompoLib.formatPlain(care.amount, 0));
				hilf.setVerguetung(CompoLib.formatPlain(care.verguetung, 0));
				hilf.setWert(CompoLib.formatPlain(care.amount - care.verguetung, 0));
			}
		}
		// Each of the three deductions, if positive, adds a further detail with a fixed label and
		// the amount negated, so 200 is written as -200.
		if (TaxData.Supplements.careCosts.savedLivingCosts > 0) {
			var hilf = factory.createDetailsType();
			disability.getDetails().add(hilf);
			hilf.setZusatz("Abzug eingesparte Lebenshaltungskosten");
			hilf.setWert(CompoLib.formatPlain(
				-1L * TaxData.Supplements.careCosts.savedLivingCosts, 0));
		}
		if (TaxData.Supplements.careCosts.hilflosenAbzug > 0) {
			var hilf = factory.createDetailsType();
			disability.getDetails().add(hilf);
			hilf.setZusatz("Abzug für Hilflosenentschädigung");
			hilf.setWert(CompoLib.formatPlain(
				-1L * TaxData.Supplements.careCosts.hilflosenAbzug, 0));
		}
		if (TaxData.Supplements.careCosts.krankenkassenAbzug > 0) {
			var hilf = factory.createDetailsType();
			disability.getDetails().add(hilf);
			hilf.setZusatz("Abzug für Krankenkassenrückvergütungen und anderer Leistungserbringer");
			hilf.setWert(CompoLib.formatPlain(
				-1L * TaxData.Supplements.careCosts.krankenkassenAbzug, 0));
		}
	}

	/**
	 * Writes one pos_387 element per behinderung entry. personType 0–3 selects the Betrifft letter
	 * and artMode 0–2 the Art code, so values outside those ranges throw.
	 */
	private void addCareCosts(AdressNrType adressNr) {
		var hilfeEbfr = new String[] { "E", "F", "K", "U" };

		var hilfeArt = new String[] { "", "P", "E" };
		var hilfeWertEbfr = new String[] { "",
				"Bezüger einer Hilflosenentschädigung leichten Grades",
				"Bezüger einer Hilflosenentschädigung mittleren Grades",
				"Bezüger einer Hilflosenentschädigung schweren Grades" };
		if (TaxData.Abzuege.behinderung.size() > 0) {
			for (int i = 0; i < TaxData.Abzuege.behinderung.size(); i++) {
				var dis = TaxData.Abzuege.behinderung.get(i);
				var kpg = factory.createPosType();
				adressNr.getPos().add(kpg);
				kpg.setEDV(TaxFormCodes.FormCode.pos_387.getCode());
				kpg.setBetrifft(hilfeEbfr[dis.personType]);
				kpg.setArt(hilfeArt[dis.artMode]);
				kpg.setWert(CompoLib.formatPlain(dis.amount, 0));
				// artMode 1 gets exactly one detail. The grade, deaf and kidney checks each
				// overwrite Zusatz and Wert in that order, so the last true flag wins, and with
				// none true the detail stays empty.
				if (dis.artMode == 1) {
					var hilf = factory.createDetailsType();
					kpg.getDetails().add(hilf);
					if (dis.grade > 0) {
						hilf.setZusatz(hilfeWertEbfr[dis.grade]);
						hilf.setWert(CompoLib.formatPlain(dis.amount, 0));
					}
					if (dis.deaf) {
						hilf.setZusatz("Gehörlose/r");
						hilf.setWert(CompoLib.formatPlain(dis.amount, 0));
					}
					if (dis.kidney) {
						hilf.setZusatz("Nierenkranke/r (Dialyse)");
						hilf.setWert(CompoLib.formatPlain(dis.amount, 0));
					}
				} else {
					if (dis.entries.size() > 0) {
						for (int k = 0; k < dis.entries.size(); k++) {
							var detail = dis.entries.get(k);
							var hilf = factory.createDetailsType();
							kpg.getDetails().add(hilf);
							hilf.setDatum(detail.datum);
							hilf.setZusatz(detail.description);
							hilf.setBetrag(CompoLib.formatPlain(detail.amount, 0));
							hilf.setVerguetung(CompoLib.formatPlain(detail.verguetung, 0));
							hilf.setWert(CompoLib.formatPlain(detail.amount - detail.verguetung, 0));
						}
					}
					if (dis.details.lebenshaltung > 0) {
						var hilf = factory.createDetailsType();
						kpg.getDetails().add(hilf);
						hilf.setZusatz("Abzug eingesparte Lebenshaltungskosten");
						hilf.setWert(CompoLib.formatPlain(-1L * dis.details.lebenshaltung, 0));
					}
					if (dis.details.hilflos > 0) {
						var hilf = factory.createDetailsType();
						kpg.getDetails().add(hilf);
						hilf.setZusatz("Abzug für Hilflosenentschädigung");
						hilf.setWert(CompoLib.formatPlain(-1L * dis.details.hilflos, 0));
					}
					if (dis.details.kranken > 0) {
						var hilf = factory.createDetailsType();
						kpg.getDetails().add(hilf);
						hilf.setZusatz("Abzug für Krankenkassenrückvergütungen und anderer Leistungserbringer");
						hilf.setWert(CompoLib.formatPlain(-1L * dis.details.kranken, 0));
					}
				}
			}
		}
	}

	/**
	 * One pos_716 element per life insurance, each with one detail. kind 0–3 and person 0–2 index
	 * the Art and Betrifft code arrays.
	 */
	private void addVersicherungen(AdressNrType adressNr) {
		var versArt = new String[] { "", "E", "P", "F" };
		var versBetrifft = new String[] { "E", "F", "K" };
		if (TaxData.AppContext.lifeInsurances.size() > 0) {
			for (int i = 0; i < TaxData.AppContext.lifeInsurances.size(); i++) {
				var ver = TaxData.AppContext.lifeInsurances.get(i);
				var vPos = factory.createPosType();
				adressNr.getPos().add(vPos);
				vPos.setEDV(TaxFormCodes.FormCode.pos_716.getCode());
				vPos.setWert(CompoLib.formatPlain(ver.amount, 0));
				var vDet = factory.createDetailsType();
				vPos.getDetails().add(vDet);
				vDet.setArt(versArt[ver.kind]);
				vDet.setBetrifft(versBetrifft[ver.person]);
				vDet.setGesellschaft(ver.company);
				vDet.setVersSumme(CompoLib.formatPlain(ver.summe, 0));
				// The start and end years are written as plain numbers without formatting.
				vDet.setAbschluss("" + ver.year1);
				vDet.setAblauf("" + ver.year2);
			}
		}
	}

	/**
	 * One pos_716 element per annuity, valued at the total from getSteuerwertBerechnung. It uses
	 * the same code as the life insurances written just before.
	 */
	private void addLeibrenten(AdressNrType adressNr) {
		if (TaxData.Accounts.annuities.size() > 0) {
			for (int i = 0; i < TaxData.Accounts.annuities.size(); i++) {
				var lrec = TaxData.Accounts.annuities.get(i);
				var laPOS = factory.createPosType();
				adressNr.getPos().add(laPOS);
				laPOS.setEDV(TaxFormCodes.FormCode.pos_716.getCode());
				laPOS.setWert(CompoLib.formatPlain(lrec.getSteuerwertBerechnung().total, 0));
				var laDet = factory.createLeibrenteType();
				laPOS.getLeibrente().add(laDet);
			}
		}
	}

	/**
	 * Only vehicles of type 4 are written, each as a pos_718 element whose value and detail value
	 * are both the tax value.
	 */
	private void addKatalogWerte(AdressNrType adressNr) {
		if (TaxData.AppContext.vehicles.size() > 0) {
			for (int i = 0; i < TaxData.AppContext.vehicles.size(); i++) {
				var katPOS = TaxData.AppContext.vehicles.get(i);
				if (katPOS.vehicleType != 4) continue;
				var kPos = factory.createPosType();
				adressNr.getPos().add(kPos);
				kPos.setEDV(TaxFormCodes.FormCode.pos_718.getCode());
				kPos.setWert(CompoLib.formatPlain(katPOS.taxValue, 0));
				var kPosD = factory.createDetailsType();
				kPos.getDetails().add(kPosD);
				// Brand and type are joined with a single space, and the catalog price is the
				// vehicle's newValue.
				kPosD.setZusatz(katPOS.brand + " " + katPOS.type);
				kPosD.setJahrgang("" + katPOS.year);
				kPosD.setKatalogpreis(CompoLib.formatPlain(katPOS.newValue, 0));
				kPosD.setWert(CompoLib.formatPlain(katPOS.taxValue, 0));
			}
		}
	}

	/**
	 * Maps an ownership byte to a letter: 0 "E", 1 "F", 2 "K", 10 "G"; any other value gives an
	 * empty string.
	 */
	private String toCode(byte ebfr) {
		switch (ebfr) {
		case 0: return "E";
		case 1: return "F";
		case 2: return "K";
		case 10: return "G";
		}
		return "";
	}

	/**
	 * Writes one Liegenschaft element per property. Each entry is cast to PropertyRecord, so any
	 * other type in the list throws. propertyType must lie in 0..5 for the Typ table.
	 */
	private void addLiegenschaften(AdressNrType adressNr) {
		var typ = new String[] { "", "E", "S", "M", "B", "G" };
		if (TaxData.AppContext.properties.size() > 0) {
			for (int i = 0; i < TaxData.AppContext.properties.size(); i++) {
				var prop = (ch.beldador.et.ag.utils.data.records.property.PropertyRecord) TaxData.AppContext.properties.get(i);
				var liegDet = factory.createLiegenschaftType();
				adressNr.getLiegenschaft().add(liegDet);
				liegDet.setPG(prop.businessAssets ? "G" : "P");
				liegDet.setEigentum(toCode(prop.eigentum));
				liegDet.setHerkunft(formatCount((long) prop.herkunft));
				liegDet.setTyp(typ[prop.propertyType]);
				liegDet.setBezeichnung(prop.street);
				liegDet.setArt(prop.landwirtschaft ? "L" : "N");
				liegDet.setZweitwohnung(toYesNo(prop.zweitwohnung));
				// Location 1 always writes the canton "AG"; other locations copy prop.canton.
				if (prop.location == 1) {
					liegDet.setKanton("AG");
				} else {
					liegDet.setKanton(prop.canton);
				}
				liegDet.setLand(prop.country);
				liegDet.setPLZ(prop.postalCode);
				liegDet.setOrt(prop.city);
				// Location 3 writes the fixed BFS number 9900; all other locations look it up
				// through bfsNr().
				if (prop.location == 3)
					liegDet.setBFS("9900");
				else
					liegDet.setBFS(formatCount(prop.bfsNr()));
				liegDet.setKaufjahr(prop.purchaseYear);
				liegDet.setBaujahr(prop.buildYear);
				liegDet.setSelbstnutzungSeit(prop.selfUseSince);
				liegDet.setSteuerwert(formatAmount(prop.taxValue, 0));
				// If no yearly rental value is stored (0.0), the year value falls back to
				// rentalValues[1], which is also written as the cantonal value.
				if (prop.rentalValue == 0.0)
					liegDet.setEigenmietwertJahr(formatAmount(prop.rentalValues[1], 0));
				else
					liegDet.setEigenmietwertJahr(formatAmount(prop.rentalValue, 0));
				liegDet.setEigenmietwertKanton(formatAmount(prop.rentalValues[1], 0));
				liegDet.setEigenmietwertBund(formatAmount(prop.rentalValues[2], 0));
				// Property type 4 reports its rent as Pachtzinsen; every other type uses
				// Mietzinsen.
				if (prop.propertyType == 4) {
					liegDet.setPachtzinsen(formatAmount(prop.rentValue, 0));
				} else
					liegDet.setMietzinsen(formatAmount(prop.rentValue, 0));
				liegDet.setErloesStromverkauf(formatAmount(prop.getPhotovoltaic(), 0));
				liegDet.setWohnrechtKanton(formatAmount(prop.mietwerte[1], 0));
				liegDet.setWohnrechtBund(formatAmount(prop.mietwerte[2], 0));
				// Debts and debt interest each sum the schuld categories 1, 3 and 4, with the
				// first argument 0 for capital and 1 for interest. Category 3 interest also goes
				// out on its own as Baurechtszinsen, and category 2 is reported only as building
				// credit.
				liegDet.setSchulden(formatAmount(
						prop.schuld(0, 1) +
						prop.schuld(0, 3) +
						prop.schuld(0, 4) , 0));
				liegDet.setSchuldzinsen(formatAmount(
						prop.schuld(1, 1) +
						prop.schuld(1, 3) +
						prop.schuld(1, 4), 0));
				liegDet.setBaurechtszinsen(formatAmount(prop.schuld(1, 3), 0));
				liegDet.setBaukredit(formatAmount(prop.schuld(0, 2), 0));
				liegDet.setBaukreditZinsen(formatAmount(prop.schuld(1, 2), 0));
				liegDet.setAntritt(prop.antritt);
				liegDet.setAufgabe(prop.aufgabe);
				liegDet.setAntrittGrund("" + prop.antrittsGrund);
				liegDet.setAufgabeGrund("" + prop.aufgabeGrund);
				if (prop.kaufpreis > 0.0d)
					liegDet.setKaufpreis(CompoLib.formatPlain(prop.kaufpreis, 0));
				if (prop.verkaufspreis > 0.0d)
					liegDet.setVerkaufspreis(CompoLib.formatPlain(prop.verkaufspreis, 0));
				// For origins 21 to 41 whose inheritance is not yet distributed, the property
				// carries that inheritance's share fraction. Inheritance.find runs once for the
				// test and once for each field.
				if ((prop.herkunft > 20) && (prop.herkunft <= 41)
						&& !(ch.beldador.et.ag.utils.securities.Inheritance.find(TaxData.AppContext.inheritances, prop.herkunft).distributed)) {
					liegDet.setZaehler("" + ch.beldador.et.ag.utils.securities.Inheritance.find(TaxData.AppContext.inheritances, prop.herkunft).numerator);
					liegDet.setNenner("" + ch.beldador.et.ag.utils.securities.Inheritance.find(TaxData.AppContext.inheritances, prop.herkunft).denominator);
				}

				// Unterhaltskosten
				if (prop.lumpSumChosen) {
					// With the lump sum chosen, the lump amount and percentage are written and the
					// effective field is empty. Otherwise the total goes into the effective field,
					// with one detail per upkeep item.
					liegDet.setUnterhaltPauschal(formatAmount(prop.totalAmount, 0));
					liegDet.setUnterhaltProzent("" + prop.unterhaltProzent());
					liegDet.setUnterhaltEffektiv("");
				} else {
					liegDet.setUnterhaltPauschal("");
					liegDet.setUnterhaltProzent("");
					liegDet.setUnterhaltEffektiv(CompoLib.formatPlain(prop.totalAmount, 0));
					if (prop.upkeepItems.size() > 0) {
						for (int j = 0; j < prop.upkeepItems.size(); j++) {
							var hilf = factory.createDetailsType();
							liegDet.getDetails().add(hilf);
							var regel = prop.upkeepItems.get(j);
							hilf.setZusatz(regel.service);
							hilf.setWert(CompoLib.formatPlain(regel.amount, 0));
						}
					}
				}
			}
		}
	}

	/**
	 * One Betrieb element per self-employed record. activityType 0–2 indexes ErwerbsArt ("", "H",
	 * "N") and sex 0–1 indexes Eigentum.
	 */
	private void addBetriebe(AdressNrType adressNr) {
		var eigentumBetrieb = new String[] { "E", "F" };
		var artBetrieb = new String[] { "", "H", "N" };
		if (TaxData.Accounts.selfEmployed.size() > 0) {
			for (int i = 0; i < TaxData.Accounts.selfEmployed.size(); i++) {
				var betr = TaxData.Accounts.selfEmployed.get(i);
				var betrDet = factory.createBetriebType();
				adressNr.getBetrieb().add(betrDet);
				betrDet.setErwerbsArt(artBetrieb[betr.activityType]);
				betrDet.setEigentum(eigentumBetrieb[betr.sex]);
				betrDet.setVon(betr.dateFrom);
				betrDet.setBis(betr.dateTo);
				betrDet.setFirma(betr.company);
				betrDet.setNameVorname(betr.name);
				betrDet.setStrasse(betr.street);
				betrDet.setPLZ(betr.zip);
				betrDet.setOrt(betr.city);
				betrDet.setBFS(formatCount(betr.bfsNr()));
				// Reingewinn/Verlust, Verlustvorträge, Kapitalgewinne
				betrDet.setReingewinnVerlust(CompoLib.formatPlain(betr.total, 0));
				betrDet.setVerlustvortraege(formatAmount(betr.lossCarryforward, 0));
				betrDet.setKapitalgewinn(formatAmount(betr.capitalGain, 0));
				betrDet.setBVGBeitraegeVerbucht(CompoLib.formatPlain(betr.getBvgOrdinary(), 0));
				betrDet.setBVGEinkaufVerbucht(CompoLib.formatPlain(betr.getBvgPurchase(), 0));
				// Family allowances are written only when positive, with the booked flag "J" when
				// bookingState is 1.
				if (betr.getFamilyAllowance() > 0L) {
					betrDet.setFamilienzulagen(CompoLib.formatPlain(betr.getFamilyAllowance(), 0));
					betrDet.setFamilienzulagenVerbucht(toYesNo(betr.getBookingState() == 1));
				}
				betrDet.setMitarbeit(toYesNo(betr.coworker));
			}
		}
	}

	/**
	 * One Personengesellschaft element per partnership. The ownership table has 11 slots so that
	 * person 10 maps to "G"; 0 and 1 give "E" and "F", and 2 to 9 give an empty string.
	 */
	private void addPersonengesellschaften(AdressNrType adressNr) {
		var eigentumPersges = new String[] { "E", "F", "", "", "", "", "", "", "", "", "G" };
		var artPersges = new String[] { "K", "M", "E" };
		if (TaxData.AppContext.partnerships.size() > 0) {
			for (int i = 0; i < TaxData.AppContext.partnerships.size(); i++) {
				var pers = TaxData.AppContext.partnerships.get(i);
				var persDet = factory.createPersonengesellschaftType();
				adressNr.getPersonengesellschaft().add(persDet);
				persDet.setArt(artPersges[pers.kind]);
				persDet.setEigentum(eigentumPersges[pers.person]);
				persDet.setName(pers.company);
				persDet.setStrasse(pers.street);
				persDet.setPLZ(pers.zip);
				persDet.setOrt(pers.city);
				persDet.setBFS("" + pers.bfsNr());
				persDet.setAnteil(CompoLib.formatPlain(pers.capital, 0));
				persDet.setErtragVerlust(CompoLib.formatPlain(pers.income, 0));
			}
		}
	}

	/**
	 * One Kapitalzahlung element per capital benefit. The origin is the kind number as text,
	 * person 0–2 selects the Betrifft letter, and Code is always "0".
	 */
	private void addKapitalzahlungen(AdressNrType adressNr) {
		var eigentumKap = new String[] { "E", "F", "K" };
		if (TaxData.Accounts.capitalBenefits.size() > 0) {
			for (int i = 0; i < TaxData.Accounts.capitalBenefits.size(); i++) {
				var kap = TaxData.Accounts.capitalBenefits.get(i);
				var kapDet = factory.createKapitalzahlungType();
				adressNr.getKapitalzahlung().add(kapDet);
				kapDet.setHerkunft("" + kap.kind);
				kapDet.setBetrifft(eigentumKap[kap.person]);
				kapDet.setCode("0");
				kapDet.setAbfindung(kap.designation);
				kapDet.setDatum(kap.payoutDate);
				kapDet.setWert(CompoLib.formatPlain(kap.amount, 0));
			}
		}
	}

	/**
	 * One Schenkung element per gift. Art is the type index as text, and Immobilie only states
	 * whether a real-estate value above zero exists.
	 */
	private void addSchenkungen(AdressNrType adressNr) {
		var eigentumSchenk = new String[] { "E", "F", "K" };
		if (TaxData.AppContext.gifts.size() > 0) {
			for (int i = 0; i < TaxData.AppContext.gifts.size(); i++) {
				var schenk = TaxData.AppContext.gifts.get(i);
				var schenkDet = factory.createSchenkungType();
				adressNr.getSchenkung().add(schenkDet);
				schenkDet.setArt("" + schenk.typeIndex);
				schenkDet.setBetrifft(eigentumSchenk[schenk.personIndex]);
				schenkDet.setName(schenk.name);
				schenkDet.setVorname(schenk.firstName);
				schenkDet.setOrt(schenk.city);
				schenkDet.setDatum(schenk.date);
				schenkDet.setBeweglich(CompoLib.formatPlain(schenk.movableAssets, 0));
				schenkDet.setImmobilie(toYesNo(schenk.realEstate > 0));
			}
		}
	}

	/**
	 * One Erbschaft element per inheritance. Distributed ones are marked "V" and carry a division
	 * date; the rest are marked "U".
	 */
	private void addErbschaften(AdressNrType adressNr) {
		var eigentumErbsch = new String[] { "E", "F", "K" };
		if (TaxData.AppContext.inheritances.size() > 0) {
			for (int i = 0; i < TaxData.AppContext.inheritances.size(); i++) {
				var erbsch = TaxData.AppContext.inheritances.get(i);
				var erbschDet = factory.createErbschaftType();
				adressNr.getErbschaft().add(erbschDet);
				erbschDet.setNr("" + erbsch.id);
				erbschDet.setArt(erbsch.distributed ? "V" : "U");
				erbschDet.setZaehler(CompoLib.formatPlain(erbsch.numerator, 0));
				erbschDet.setNenner(CompoLib.formatPlain(erbsch.denominator, 0));
				if (erbsch.distributed) erbschDet.setTeilung(erbsch.distributionDate);
				erbschDet.setBetrifft(eigentumErbsch[erbsch.role]);
				erbschDet.setName(erbsch.lastName);
				erbschDet.setVorname(erbsch.firstName);
				erbschDet.setOrt(erbsch.city);
				erbschDet.setDatum(erbsch.deathDate);
				// Distributed inheritances report their stored assets. Otherwise movables are the
				// securities sum plus the debts sum minus the costs sum minus the property share.
				// Example: 80000, -20000, 5000 and 30000 give 25000.
				if (erbsch.distributed) {
					erbschDet.setBeweglich(CompoLib.formatPlain(erbsch.assets, 0));
				} else {
					erbschDet.setBeweglich(CompoLib.formatPlain(
							ch.beldador.et.ag.utils.securities.Inheritance.sum(erbsch.securitiesList()) + ch.beldador.et.ag.utils.securities.Inheritance.sum(erbsch.debtsList()) - ch.beldador.et.ag.utils.securities.Inheritance.sum(erbsch.costsList()) - erbsch.getPropertyShare(TaxData.AppContext.properties), 0));
				}
				erbschDet.setImmobilie(formatAmount(erbsch.getPropertyValue(TaxData.AppContext.properties), 0));
			}
		}
	}

	/**
	 * Writes a Pos with the position's own code and amount, and returns it so callers can add
	 * details or replace Wert afterwards.
	 */
	private PosType addPos(AdressNrType adressNr, CodeDefinition cd) {
		String edv = cd.getCode();

		var advEbfr = factory.createPosType();
		adressNr.getPos().add(advEbfr);

		advEbfr.setEDV(edv);
		advEbfr.setWert(CompoLib.formatPlain(cd.amount(), 0));

		return advEbfr;
	}

	/**
	 * Takes only the code from cd; the value is supplied by the caller. This is how PosCode
	 * constants get their amounts.
	 */
	private PosType addPosWithValue(AdressNrType adressNr, CodeDefinition cd,
			double wert) {
		return addPosNamed(adressNr, cd.getCode(), wert);
	}

	/**
	 * Lowest-level writer: appends a Pos with a raw EDV string and the value formatted without
	 * decimals.
	 */
	private PosType addPosNamed(AdressNrType adressNr, String edv, double wert) {
		var advEbfr = factory.createPosType();
		adressNr.getPos().add(advEbfr);

		advEbfr.setEDV(edv);
		advEbfr.setWert(CompoLib.formatPlain(wert, 0));

		return advEbfr;
	}

	/**
	 * Like addPosWithValue, but also sets Zusatz, used for support payments.
	 */
	private PosType addPosWithZusatz(AdressNrType adressNr, CodeDefinition cd,
			String zusatz, double wert) {
		var edv = cd.getCode();

		var pos = factory.createPosType();
		adressNr.getPos().add(pos);

		pos.setEDV(edv);
		pos.setZusatz(zusatz);
		pos.setWert(CompoLib.formatPlain(wert, 0));

		return pos;
	}

	/**
	 * Like addPosWithValue, but also sets the Betrifft code.
	 */
	private PosType addPosWithBetreff(AdressNrType adressNr, CodeDefinition cd,
			String betrifft, double wert) {
		var edv = cd.getCode();

		var pos = factory.createPosType();
		adressNr.getPos().add(pos);

		pos.setEDV(edv);
		pos.setBetrifft(betrifft);
		pos.setWert(CompoLib.formatPlain(wert, 0));

		return pos;
	}

	/**
	 * Sets both the ownership code and a Zusatz label, as used for livestock.
	 */
	private PosType addPosWithEigentum(AdressNrType adressNr, CodeDefinition cd,
			String zusatz, String eigentum, double wert) {
		var edv = cd.getCode();

		var pos = factory.createPosType();
		adressNr.getPos().add(pos);

		pos.setEDV(edv);
		pos.setEigentum(eigentum);
		pos.setZusatz(zusatz);
		pos.setWert(CompoLib.formatPlain(wert, 0));

		return pos;
	}

	/**
	 * Like addPosWithValue, but also sets the ownership code, as used for the asset groups.
	 */
	private PosType addPosOwned(AdressNrType adressNr, CodeDefinition cd,
			String eigentum, double wert) {
		var edv = cd.getCode();

		var pos = factory.createPosType();
		adressNr.getPos().add(pos);

		pos.setEDV(edv);
		pos.setEigentum(eigentum);
		pos.setWert(CompoLib.formatPlain(wert, 0));

		return pos;
	}

	/**
	 * Returns an empty string for 0, for values whose formatted text parses back to 0, and when
	 * that text cannot be parsed as a double. Every other value returns the formatted text with
	 * the given number of decimals.
	 */
	private static String formatAmount(double wert, int round) {
		if (wert != 0.0d) {
			try {
				double test = Double.valueOf(CompoLib.formatPlain(wert, round));
				if (test == 0.0d) return "";
			} catch (Exception e) {
				return "";
			}
			return CompoLib.formatPlain(wert, round);
		} else
			return "";
	}

	/**
	 * Only positive counts are written. Zero and negative values, such as the -1 from a failed BFS
	 * lookup, become empty strings.
	 */
	private static String formatCount(long wert) {
		if (wert > 0L) {
			return "" + wert;
		} else {
			return "";
		}
	}

	/**
	 * Local codes written without a form amount of their own. Every use in this class reads only
	 * getCode, and the value always comes from the caller.
	 */
	enum PosCode implements CodeDefinition {
		pos_011,
		pos_021,
		pos_016,
		pos_026,
		pos_031,
		pos_041,
		pos_057,
		pos_067,
		pos_054,
		pos_064,
		pos_051,
		pos_061,
		pos_058,
		pos_068,
		pos_312,
		pos_313,
		pos_314,
		pos_332,
		pos_352,
		pos_652,
		pos_657,
		pos_714,
		pos_715,
		pos_741,
		pos_742,
		pos_743,
		pos_744,
		pos_745,
		pos_746,
		pos_747,
		pos_748,
		pos_752,
		pos_753,
		pos_754;

		@Override
		public String getCode() {
			// Drops the first four characters of the constant name, so pos_752 gives "752" and
			// pos_011 keeps its leading zero as "011".
			return name().substring(4);
		}

		@Override
		public String getParentCode() {
			// These codes have no parent position.
			return "";
		}

		@Override
		public SignDefinition getSign() {
			// All local codes report the EMPTY sign type.
			return TaxFormCodes.SignType.EMPTY;
		}

		@Override
		public List<Pair<Integer, String>> getYearOverrides() {
			// No year-specific overrides; a new empty list is returned on each call.
			return new ArrayList<>();
		}
	}
}
