package ch.beldador.et.ag.income;

import ch.beldador.et.ag.utils.model.income.AllowanceIncome;

/**
 * Erfassung von Tag- und Sitzungsgeldern oder Ersatzeinkommen: Person, Dauer und die Angaben zur
 * Entschädigung.
 */
final class AllowanceEditor extends WageDetailsPanel {

	private static final long serialVersionUID = 1L;

	private final AllowanceDetailPanel detailSection;

	AllowanceEditor(AllowanceIncome income) {
		super(income);
		detailSection = new AllowanceDetailPanel(income);
	}

	@Override
	protected void layoutTabs() {
		tabs.removeTabs();
		tabs.addTab("Entschädigung", detailSection);
	}

	@Override
	public void einrichten() {
		super.einrichten();
		detailSection.einrichten();
		detailSection.setNames();
	}
}
