/*
 * Lists supported persons either in the same household or outside it. The livesTogether flag picks
 * the title and is passed to every getPersons lookup, so rowCount and row read the same group.
 */
package ch.beldador.et.ag.budget.personalien;

import ch.beldador.et.ag.budget.common.TableSection;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.data.records.SupportData;

/**
 * Unterstützte bedürftige Personen im gleichen Haushalt bzw. ausserhalb, mit dem Betrag der Unterstützung.
 */
public class PersonsPage extends TableSection {

	private final boolean livesTogether;

	public PersonsPage(boolean active, boolean livesTogether) {
		super(active, "Unterstützte Personen " + (livesTogether ? "im gleichen Haushalt" : "ausserhalb des Haushalts"),
				new int[] { 0, 170, 250, 435, 535 }, "Name, Adresse", "Geburtsdatum", "Grund der Bedürftigkeit", "Betrag");
		this.livesTogether = livesTogether;
	}

	@Override
	protected int rowCount() {
		return TaxData.CivilStatus.supports.getPersons(livesTogether).length;
	}

	@Override
	protected String[] row(int index) {
		final SupportData p = TaxData.CivilStatus.supports.getPersons(livesTogether)[index];
		// Name and place are each trimmed so a missing part leaves no stray space, but the comma
		// between them stays even when both parts are empty.
		return new String[] { (p.firstName + " " + p.name).trim() + ", " + (p.zip + " " + p.city).trim(), p.birthDate, p.reason,
				money(p.amount) };
	}
}
