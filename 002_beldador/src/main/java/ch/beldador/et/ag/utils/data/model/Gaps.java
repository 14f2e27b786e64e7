package ch.beldador.et.ag.utils.data.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

import ch.beldador.et.ag.utils.model.income.AllowanceIncome;
import ch.beldador.et.lib.AppUtils;

/**
 * Die Monate einer Person mit Erwerbs- oder Ersatzeinkommen und die Lücken dazwischen, mit
 * ihrer Begründung.
 */
public class Gaps implements Serializable {

	private static final long serialVersionUID = 1L;

	/** Ein Zeitraum ohne Erwerbs- und Ersatzeinkommen. */
	public static class GapEntry implements Serializable {
		private static final long serialVersionUID = 1L;

		/** erster und letzter Monat der Lücke (0 = Januar) */
		public int fromMonth;
		public int toMonth;
		/** Begründung */
		public String reason = "";
	}

	/** die Lücken, nach Monat geordnet */
	public ArrayList<GapEntry> gaps = new ArrayList<>();

	/** je Monat: gibt es Einkommen? leer, wenn die Person kein Einkommen erfasst hat */
	private ArrayList<Boolean> months = new ArrayList<>();

	public GapEntry gap(int index) {
		return gaps.get(index);
	}

	public List<Boolean> monthFlags() {
		return months;
	}

	/** @return Anzahl Monate mit Erwerbs- oder Ersatzeinkommen */
	public int getMonat() {
		int count = 0;
		for (boolean month : months) {
			if (month) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Bestimmt die Monate mit Einkommen aus den Einträgen der Person neu; die Begründung einer
	 * Lücke bleibt, solange die Lücke dieselben Monate umfasst.
	 */
	public void update(List<AllowanceIncome> entries, int person, int year) {
		months = new ArrayList<>();
		for (AllowanceIncome entry : entries) {
			if (entry.gender != person) {
				continue;
			}
			if (months.isEmpty()) {
				for (int m = 0; m < 12; m++) {
					months.add(false);
				}
			}
			int first = month(entry.from, year, 0);
			int last = month(entry.to, year, 11);
			for (int m = Math.max(first, 0); m <= Math.min(last, 11); m++) {
				months.set(m, true);
			}
		}
		ArrayList<GapEntry> old = gaps;
		gaps = new ArrayList<>();
		for (int m = 0; m < months.size(); m++) {
			if (!months.get(m) && (m == 0 || months.get(m - 1))) {
				GapEntry gap = new GapEntry();
				gap.fromMonth = m;
				gap.toMonth = m;
				while (gap.toMonth < 11 && !months.get(gap.toMonth + 1)) {
					gap.toMonth++;
				}
				for (GapEntry before : old) {
					if (before.fromMonth == gap.fromMonth && before.toMonth == gap.toMonth) {
						gap.reason = before.reason;
					}
				}
				gaps.add(gap);
			}
		}
	}

	/** @return Monat des Datums im Steuerjahr: -1 vor, 12 nach dem Jahr; ohne Datum der gegebene */
	private static int month(String date, int year, int empty) {
		GregorianCalendar day = AppUtils.parseGermanDate(date);
		if (day == null) {
			return empty;
		}
		int y = day.get(GregorianCalendar.YEAR);
		return y < year ? -1 : y > year ? 12 : day.get(GregorianCalendar.MONTH);
	}
}
