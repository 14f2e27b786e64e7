package ch.beldador.et.ag.utils.data.records;

import ch.beldador.et.ag.utils.model.person.ChildData;
import ch.beldador.et.lib.data.RecordList;

/**
 * Die Kinder der Erklärung, mit dem Stand der Angaben der Elternteile zu den Kindern.
 */
public class ChildRecords extends RecordList<ChildData> {

	private static final long serialVersionUID = 1L;

	/** ohne Angaben der Elternteile */
	public static final byte DEFAULT_STATE = 0;
	/** die Angaben der Elternteile ({@code TaxData.Parents}) sind gefragt */
	public static final byte PARENTS_STATE = 1;

	private byte state = DEFAULT_STATE;

	public byte getState() {
		return state;
	}

	public void setState(byte state) {
		this.state = state;
	}

	/** @return sind die Angaben der Elternteile gefragt? */
	public boolean isActive() {
		return state == PARENTS_STATE;
	}

	/**
	 * @return die Kinder nach ihrem Alter im Steuerjahr: 1 minderjährig, 2 volljährig (in Ausbildung)
	 */
	public ChildData[] getByYear(int group) {
		java.util.List<ChildData> result = new java.util.ArrayList<>();
		for (ChildData child : this) {
			if (child.canHaveJointCustody() == (group == 1)) {
				result.add(child);
			}
		}
		return result.toArray(new ChildData[0]);
	}

	/** @return Anzahl Kinder mit ganzer Ermässigung (1 Bund) */
	public int childReduction(int level) {
		int count = 0;
		for (ChildData child : this) {
			if (child.ermaessigung(level)) count++;
		}
		return count;
	}

	/** @return Anzahl Kinder mit halber Ermässigung */
	public int childReductionExtra() {
		int count = 0;
		for (ChildData child : this) {
			if (child.ermaessigungExtra()) count++;
		}
		return count;
	}

	/** @return Kinderabzüge (0 Kanton, 1 Bund): Summe der Anteile der Kinder */
	public int childDeduction(int level) {
		int count = 0;
		for (ChildData child : this) {
			count += child.abzug(level);
		}
		return count;
	}

	/** @return Anzahl halber Kinderabzüge: EasyTax teilt den Kinderabzug nicht */
	public int childDeductionExtra() {
		return 0;
	}

	/** @return werden Kinder durch Dritte betreut (Kinderbetreuungskosten, Ziffer 390)? */
	public boolean hasSpecialCase() {
		for (ChildData child : this) {
			if (child.hasBetreuung()) return true;
		}
		return false;
	}

	/** Art der Drittbetreuung: keine Maske erfasst den Wert */
	public ch.beldador.et.ag.utils.data.personal.ChildCareType careType;

	public ch.beldador.et.ag.utils.data.personal.ChildCareType careType() {
		return careType;
	}
}
