package ch.beldador.et.ag.utils.data.securities.positions;

import ch.beldador.et.ag.utils.securities.positions.Bond;
import ch.beldador.et.ag.utils.securities.positions.Security;
import ch.beldador.et.ag.utils.securities.positions.Transaction;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Bestandesplausibilisierung: die Anzahl per Termin jeder Ertragszeile muss dem Bestand an diesem Tag
 * entsprechen, der sich aus der Anzahl per Ende Jahr und den späteren Zu-/Abgängen ergibt.
 */
public class PositionCheck {

	private Security.Row conflictRow;
	private double expected;

	public PositionCheck(Bond position) throws ParseException {
		SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");
		format.setLenient(false);
		for (Security.Row row : position.rows) {
			if (row.quantity == 0 || row.unit == null || row.unit.isEmpty()) {
				continue;
			}
			Date termin = format.parse(row.unit);
			double bestand = position.getQuantity();
			for (Transaction t : position.positions) {
				if (format.parse(t.date).after(termin)) {
					bestand -= t.getChange();
				}
			}
			if (Math.abs(bestand - row.quantity) > 1e-6) {
				conflictRow = row;
				expected = bestand;
				return;
			}
		}
	}

	/** @return stimmen alle Zeilen mit dem Bestand überein? */
	public boolean isEmpty() {
		return conflictRow == null;
	}

	/** @return die erste Zeile, die nicht zum Bestand passt */
	public Security.Row getConflictRow() {
		return conflictRow;
	}

	/** @return Bestand am Termin der Zeile laut Zu-/Abgängen */
	public double getExpected() {
		return expected;
	}
}
