/*
 * Lists the children of one age group as a four-column text table. rowCount and row each call
 * children.getByYear(group) again, so they agree only while the child data stays unchanged between
 * the calls.
 */
package ch.beldador.et.ag.budget.personalien;

import ch.beldador.et.ag.budget.common.TableSection;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.model.person.ChildData;

/**
 * Die Kinder nach ihrem Alter im Steuerjahr: 1 minderjährige, 2 volljährige in Ausbildung.
 */
public class DependentsPage extends TableSection {

	private final int group;

	public DependentsPage(boolean active, int group) {
		// Only group 1 gets the minors title; any other value gets the adults-in-training title,
		// while the same value goes to getByYear to pick the rows.
		super(active, group == 1 ? "Minderjährige Kinder" : "Volljährige Kinder in Ausbildung", new int[] { 0, 200, 280, 455, 535 },
				"Name, Vorname", "Geburtsdatum", "Schule / Lehrfirma", "Ausbildung bis");
		this.group = group;
	}

	@Override
	protected int rowCount() {
		return TaxData.CivilStatus.children.getByYear(group).length;
	}

	@Override
	protected String[] row(int index) {
		final ChildData child = TaxData.CivilStatus.children.getByYear(group)[index];
		// Trim removes the space left over when either the name or the first name is empty.
		return new String[] { (child.name + " " + child.firstName).trim(), child.birthDate, child.school, child.educationUntil };
	}

	@Override
	protected boolean isNumber(int column) {
		// All four columns are text, including the dates.
		return false;
	}
}
