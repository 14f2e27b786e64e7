/*
 * Builds one labelled block of eleven deduction amounts, each read or summed from the shared
 * TaxData state at print time. Training uses each statement's net value. Disability and other
 * deductions are summed from their own entry lists in loops, and the remaining list-based amounts
 * go through CostsSummaryPage.sum.
 */
package ch.beldador.et.ag.budget.deductions;

import ch.beldador.et.ag.budget.common.ValuesSection;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.data.deductions.WeiterbildungAufstellung;
import ch.beldador.et.ag.utils.data.records.DisabilityEntry;
import ch.beldador.et.ag.utils.data.records.OtherDeduction;

import java.util.List;

/**
 * Übersicht der Abzüge: Einkauf BVG, Säule 3a, Weiterbildung, AHV-Beiträge Nichterwerbstätiger, gewährte
 * Leibrenten, Zuwendungen, Krankheits- und behinderungsbedingte Kosten, Vermögensverwaltungskosten und übrige
 * Abzüge.
 */
public class DeductionsOverviewPage extends ValuesSection {

	public DeductionsOverviewPage(boolean active) {
		super(active, "Übersicht Abzüge");
	}

	@Override
	protected void values(List<String[]> rows) {
		// Training is summed from getNet, the value that TrainingStatementPage labels as
		// deductible costs after third-party contributions, not from the gross costs.
		long weiterbildung = 0;
		for (WeiterbildungAufstellung line : TaxData.Abzuege.weiterbildung) {
			weiterbildung += line.getNet();
		}
		double behinderung = 0;
		for (DisabilityEntry entry : TaxData.Abzuege.behinderung) {
			behinderung += entry.amount;
		}
		// Other deductions are collected here; an empty list yields 0.
		long uebrige = 0;
		for (OtherDeduction entry : TaxData.Abzuege.otherDeductions) {
			uebrige += entry.amount;
		}
		// The BVG buy-in row adds the two elements of pillar3a.zusaetzlich at indices 0 and 1, the
		// same two-index pattern as getAkzeptiert(0) and getAkzeptiert(1) on the next line.
		rows.add(money("Einkauf BVG", TaxData.Accounts.pillar3a.zusaetzlich[0] + TaxData.Accounts.pillar3a.zusaetzlich[1]));
		rows.add(money("Gebundene Selbstvorsorge (Säule 3a)", TaxData.Accounts.getAkzeptiert(0) + TaxData.Accounts.getAkzeptiert(1)));
		rows.add(money("Aus- und Weiterbildungskosten", weiterbildung));
		// AHV contributions are the sum of the two stored amounts, ahvBeitragErfasser and
		// ahvBeitragPartner.
		rows.add(money("AHV/IV/EO-Beiträge Nichterwerbstätiger", TaxData.Abzuege.ahvBeitragErfasser + TaxData.Abzuege.ahvBeitragPartner));
		rows.add(money("Gewährte Leibrenten", CostsSummaryPage.sum(TaxData.Abzuege.leibrenten)));
		rows.add(money("Freiwillige Zuwendungen", CostsSummaryPage.sum(TaxData.Abzuege.zuwendungen)));
		rows.add(money("Zuwendungen an politische Parteien", CostsSummaryPage.sum(TaxData.Abzuege.politischeZuwendungen)));
		rows.add(money("Krankheits- und Unfallkosten", CostsSummaryPage.sum(TaxData.Krankheitskosten.kosten)));
		rows.add(money("Behinderungsbedingte Kosten", behinderung));
		rows.add(money("Zusätzliche Vermögensverwaltungskosten", CostsSummaryPage.sum(TaxData.AppContext.assetManagement)));
		rows.add(money("Übrige Abzüge", uebrige));
	}
}
