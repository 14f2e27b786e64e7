package ch.beldador.et.ag.utils.data.securities;

import ch.beldador.et.ag.utils.securities.SecuritiesList;
import ch.beldador.et.ag.utils.securities.positions.Security;

import java.util.ArrayList;
import java.util.List;

/**
 * Die Positionen des Wertschriftenverzeichnisses (das Verzeichnis ist {@link SecuritiesList}).
 */
public class SecurityList extends SecuritiesList {

	private static final long serialVersionUID = 1L;

	public SecurityList() {
		super(false);
	}

	/** Pauschale Steueranrechnung (DA-1) gewährt; der Ausdruck entscheidet es vor dem Aufbau der Sektionen */
	public transient boolean creditGranted;

	/** @return Positionen mit beantragter pauschaler Steueranrechnung (DA-1) und nicht rückforderbarer Steuer */
	public Security[] getWithholdingPositions() {
		List<Security> positions = new ArrayList<Security>();
		for (Security position : this) {
			if (position.isFixed() && position.getRatio() > 0) {
				positions.add(position);
			}
		}
		return positions.toArray(new Security[positions.size()]);
	}

	/** @return nicht rückforderbare ausländische Steuer der Position (Bruttoertrag × Satz in %) */
	public static double getNonRefundableTax(Security position) {
		return position.getGrossYield() * position.getRatio() / 100;
	}

	/** @return nicht rückforderbare ausländische Steuer aller DA-1-Positionen */
	public double getNonRefundableTax() {
		double total = 0;
		for (Security position : getWithholdingPositions()) {
			total += getNonRefundableTax(position);
		}
		return total;
	}

	/**
	 * @param kind 1 Dividenden, 2 Zinsen (Obligationen, Konten, Darlehen)
	 * @return gewährte Steueranrechnung auf den Erträgen der Art; 0, wenn keine Anrechnung gewährt ist
	 */
	public double getCredit(int kind) {
		double total = 0;
		if (creditGranted) {
			for (Security position : getWithholdingPositions()) {
				if (isInterest(position) == (kind == 2)) {
					total += getNonRefundableTax(position);
				}
			}
		}
		return total;
	}

	/** @return gewährte Steueranrechnung auf Dividenden und Zinsen */
	public double getCreditTotal() {
		return getCredit(1) + getCredit(2);
	}

	/** @return trägt die Position Zinsen (nicht Dividenden)? */
	public static boolean isInterest(Security position) {
		return position.type != null && position.type.isOneOf(SecurityType.WS_OBLIGATION, SecurityType.WS_KASSENOBLIGATION,
				SecurityType.WS_BANK, SecurityType.WS_DARLEHEN);
	}

	/** @return Anspruch auf Rückerstattung des zusätzlichen Steuerrückbehalts USA (Aktien und Depots) */
	public double getUsaWithholding() {
		double total = 0;
		for (Security position : this) {
			if (position instanceof ch.beldador.et.ag.utils.securities.positions.AktiePosition) {
				total += ((ch.beldador.et.ag.utils.securities.positions.AktiePosition) position).getUsaWithholding(1);
			}
			else if (position instanceof ch.beldador.et.ag.utils.securities.positions.DepotPosition) {
				total += ((ch.beldador.et.ag.utils.securities.positions.DepotPosition) position).getUsaWithholdingTotal();
			}
		}
		return total;
	}

	/** @return wird kein zusätzlicher Steuerrückbehalt USA zurückgefordert (keine Position mit Rückbehalt)? */
	public boolean isUsaWithholdingWaived() {
		return getUsaWithholding() == 0;
	}
}
