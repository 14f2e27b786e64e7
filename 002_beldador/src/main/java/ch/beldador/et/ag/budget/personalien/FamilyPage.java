/*
 * Collects family rows: the civil status label, a spouse line only when a spouse name exists, then
 * one row per child with school and end of training.
 */
package ch.beldador.et.ag.budget.personalien;

import ch.beldador.et.ag.budget.common.ValuesSection;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.model.person.ChildData;
import ch.beldador.et.tax.utils.Texts;

import java.util.List;

/**
 * Familienverhältnisse: Zivilstand, Ehepartner/in und die Kinder mit Geburtsdatum und Ausbildung.
 */
public class FamilyPage extends ValuesSection {

	public FamilyPage(boolean active) {
		super(active, "Familienverhältnisse");
	}

	@Override
	protected void values(List<String[]> rows) {
		final int civil = TaxData.CivilStatus.Spouse.zivilstand;
		// A code outside the label array, such as a negative one, shows an empty cell instead of
		// throwing.
		rows.add(new String[] { "Zivilstand",
				civil >= 0 && civil < Texts.Zivilstand.labels.length ? Texts.Zivilstand.labels[civil] : "" });
		if (TaxData.CivilStatus.Spouse.getName().length() > 0) {
			rows.add(new String[] { "Ehepartner/in", TaxData.CivilStatus.Spouse.getName() + ", " + TaxData.CivilStatus.Spouse.geburtsdatum });
		}
		for (ChildData child : TaxData.CivilStatus.children) {
			// The " bis " part is added only when educationUntil is not empty; school X with end Y
			// gives "X bis Y", and school X alone gives "X".
			rows.add(new String[] { "Kind " + (child.firstName + " " + child.name).trim() + ", " + child.birthDate,
					child.school + (child.educationUntil.length() > 0 ? " bis " + child.educationUntil : "") });
		}
	}
}
