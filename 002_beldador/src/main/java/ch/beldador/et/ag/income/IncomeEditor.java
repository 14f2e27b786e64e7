package ch.beldador.et.ag.income;

import java.awt.Component;

import ch.beldador.et.ag.utils.model.income.AllowanceIncome;

/**
 * Lohnerfassung einer unselbständigen Erwerbstätigkeit: die Angaben zur Erwerbstätigkeit und,
 * soweit sie dazu gehören, Fahrtkosten, Verpflegung, Wochenaufenthalt und Mitarbeiteraktien.
 */
final class IncomeEditor extends WageDetailsPanel {

	private static final long serialVersionUID = 1L;

	IncomeEditor(AllowanceIncome income) {
		super(income);
		mealSection = new EmploymentDetailPanel(this);
		travelSection = new TravelSection(income);
		dayCountSection = new MealAllowancePanel(this);
		lunchSection = new WeeklyStayPanel(this);
		otherSection = new EmployeeStockPanel(this);
	}

	/** Das erste Register sagt, welche weiteren Register die Erwerbstätigkeit braucht. */
	@Override
	protected void layoutTabs() {
		Component selected = tabs.getSelectedComponent();
		tabs.removeTabs();
		tabs.addTab("Erwerbstätigkeit", (Component) mealSection);
		if (mealSection.canEditSchedule())
			tabs.addTab("Fahrtkosten", travelSection);
		if (mealSection.canEditAmounts())
			tabs.addTab("Verpflegung", dayCountSection);
		if (mealSection.canEditEmployer())
			tabs.addTab("Wochenaufenthalt", lunchSection);
		if (mealSection.hasEmployeeShares())
			tabs.addTab("Mitarbeiteraktien", otherSection);
		if (tabs.getTabIndex(selected) >= 0)
			tabs.setSelectedComponent(selected);
	}

	/** Zeigt die Register nach den geänderten Angaben zur Erwerbstätigkeit. */
	void refresh() {
		layoutTabs();
		revalidate();
		repaint();
	}
}
