package ch.beldador.et.ag.utils.securities.positions;

import ch.beldador.et.lib.types.TaxKind;

/**
 * Gewinn aus Lotterie-, Los- oder Geschicklichkeitsspiel im Wertschriftenverzeichnis. Werte: 0 Gewinn,
 * 1 Einsatzkosten.
 */
public class VirtualPosition extends Security {

	private static final long serialVersionUID = 1L;

	/**
	 * @return steuerbarer Gewinn in Franken: inländische Gewinne bis Fr. 1'000'000 (zur Verkaufsförderung bis
	 *         Fr. 1'000) sind steuerfrei
	 */
	public double getBaseValue() {
		return positionType != PositionType.AUSLAND && values[0] <= (positionType == PositionType.GESCHICK ? 1000 : 1000000) ? 0 : values[0];
	}

	/** @return abziehbare Einsatzkosten in Franken */
	public double getLossValue() {
		return values[1];
	}

	@Override
	public double getTaxValue() {
		return 0.0;
	}

	@Override
	public double getGrossYield() {
		return getBaseValue();
	}

	/** Herkunft des Gewinns */
	public enum PositionType {
		/** inländische Lotterie oder Spielbank */
		INLAND(0),
		/** ausländische Lotterie */
		AUSLAND(1),
		/** Lotterien und Geschicklichkeitsspiele zur Verkaufsförderung */
		GESCHICK(2);

		private final byte code;

		PositionType(int code) {
			this.code = (byte) code;
		}

		public byte getCode() {
			return code;
		}

		/** @return die Herkunft mit dem Code; ohne Wahl inländisch */
		public static PositionType fromCode(int code) {
			for (PositionType type : values()) {
				if (type.code == code) {
					return type;
				}
			}
			return INLAND;
		}
	}

	private PositionType positionType = PositionType.INLAND;
	/** Veranstaltung, ID in {@code LotteryWinnings.GameType} */
	public byte eventId;
	private String description = "";
	/** Ziehungs-, Spiel- oder Kaufdatum */
	private String date = "";

	public PositionType getType() {
		return positionType;
	}

	public void setType(PositionType type) {
		positionType = type;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	/** @return Gewinn in Franken */
	public double getAmount() {
		return values[0];
	}

	public void setAmount(double amount) {
		values[0] = amount;
	}

	/** @return Spieleinsatz (Einsatzkosten) in Franken */
	public double getStake() {
		return values[1];
	}

	public void setStake(double stake) {
		values[1] = stake;
	}

	/** Ein ausländischer Gewinn trägt keine Verrechnungssteuer (Abschnitt B). */
	public void setTaxKind(TaxKind kind) {
		setForeign(kind == TaxKind.AUSLAND);
	}
}
