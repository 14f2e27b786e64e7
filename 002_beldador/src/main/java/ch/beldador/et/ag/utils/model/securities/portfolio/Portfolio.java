package ch.beldador.et.ag.utils.model.securities.portfolio;

import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.securities.Inheritance;
import ch.beldador.et.ag.utils.securities.positions.Security;
import ch.beldador.et.lib.data.RecordList;

import java.util.ArrayList;
import java.util.List;

/**
 * Vermögensaufstellung einer Herkunft: die Positionen des Wertschriftenverzeichnisses aus eigenem Vermögen
 * (Nummer 0), aus einer Schenkung bzw. einem Erbvorbezug (Nummer der Schenkung) oder aus einer Erbschaft
 * ({@link #INHERITANCE_OFFSET} + Nummer der Erbschaft), wie die Seite "Herkunft" (SengPanel) sie der Position zuordnet.
 */
public class Portfolio {

	/** die Nummern der Erbschaften folgen auf die der Schenkungen */
	public static final int INHERITANCE_OFFSET = 20;

	/** Nummer der Herkunft */
	public final int number;
	/** Bezeichnung der Herkunft */
	public final String name;
	/** die Positionen dieser Herkunft */
	public final List<Security> positions = new ArrayList<Security>();
	/** Bestand (Stückzahlen) drucken: es gibt Positionen mit Anzahl bzw. Nennwert */
	public boolean showHoldings;
	/** Zu- und Abgänge drucken: es gibt Positionen mit Zu- oder Abgängen im Steuerjahr */
	public boolean showHistory;
	/** Positionen in fremder Währung (Währungsrisiko); ja, wenn es solche gibt */
	public final RecordList<Security> risk = new RecordList<Security>();

	public Portfolio(int number, String name) {
		this.number = number;
		this.name = name;
	}

	/** Nimmt eine Position auf. */
	public void add(Security position) {
		positions.add(position);
		showHoldings |= position.values[0] != 0;
		showHistory |= position.positions.size() > 0;
		if (position.getPriceFactor() != 1.0) {
			risk.add(position);
			risk.ja = true;
		}
	}

	/** @return die Erbschaft dieser Herkunft, null bei eigenem Vermögen oder Schenkung */
	public Inheritance getInheritance() {
		for (Inheritance inheritance : TaxData.AppContext.inheritances) {
			if (inheritance.id + INHERITANCE_OFFSET == number) {
				return inheritance;
			}
		}
		return null;
	}

	/** @return Erbanteil (Zähler / Nenner) bei einer Erbschaft, sonst 1 */
	public double getShare() {
		final Inheritance inheritance = getInheritance();
		if (inheritance == null || inheritance.denominator == 0) {
			return 1;
		}
		return (double) inheritance.numerator / inheritance.denominator;
	}

	/** @return Steuerwert aller Positionen */
	public double getTaxValue() {
		double total = 0;
		for (Security position : positions) {
			total += position.getTaxValue();
		}
		return total;
	}

	/** @return Bruttoertrag aller Positionen */
	public double getGrossYield() {
		double total = 0;
		for (Security position : positions) {
			total += position.getGrossYield();
		}
		return total;
	}
}
