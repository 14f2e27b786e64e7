package ch.beldador.et.ag.utils.data.records;

import java.util.ArrayList;
import java.util.List;

import ch.beldador.et.lib.data.RecordList;

/**
 * Unterstützte bedürftige Personen, für den Ausdruck nach Haushalt getrennt.
 */
public class SupportList extends RecordList<SupportData> {

	private static final long serialVersionUID = 1L;

	/** @return die Personen, die im gleichen Haushalt (true) bzw. ausserhalb (false) leben */
	public SupportData[] getPersons(boolean livesTogether) {
		List<SupportData> persons = new ArrayList<>();
		for (SupportData person : this) {
			if (person.livesTogether == livesTogether) {
				persons.add(person);
			}
		}
		return persons.toArray(new SupportData[0]);
	}

	/** @return Anzahl Ermässigungen (1 Bund): eine je unterstützte Person, wie die Steuerberechnung sie abzieht */
	public int ermaessigung(int level) {
		return size();
	}

	/** @return Anzahl Unterstützungsabzüge (1 Bund): einer je unterstützte Person */
	public int abzug(int level) {
		return size();
	}
}
