package ch.beldador.et.lib.transfer.veredler;

/**
 * Die Belegsituationen der Steuererklärung mit ihrem Schlüssel (Dokumentart der Beilagen) und der Kategorie,
 * unter der das Formular des Kantons Aargau die Beilage führt.
 */
public enum SituationConverter implements BelegSituation {

	ID_NULL(0, ""),
	ID_LOHNAUSWEIS(1, "Lohnausweis"),
	ID_BERUFSAUSLAGEN(2, "Berufsauslagen"),
	ID_WEITERBILDUNG(3, "Weiterbildungskosten"),
	ID_RENTENBESCHEINIGUNG(4, "Rentenbescheinigung"),
	ID_BESCHEIN_EINKAUF_BVG(5, "Bescheinigung Einkauf BVG"),
	ID_BESCHEIN_S3A(6, "Bescheinigung S\u00e4ule 3a"),
	ID_BILANZ_ERFOLGSRECHNUNG(7, "Bilanz und Erfolgsrechnung"),
	ID_ALIMENTEN_UNTERHALT(8, "Alimente/Unterhaltsbeitr\u00e4ge (erhalten)"),
	ID_ALIMENTEN_UNTERHALT_ABZ(9, "Alimente/Unterhaltsbeitr\u00e4ge (bezahlt)"),
	ID_KIND_DRITTBETREUUNG(10, "Kinderdrittbetreuung"),
	ID_UEST_ABZ(11, "Unterst\u00fctzungsabzug"),
	ID_STEUERAUSZUG(12, "Steuerauszug"),
	ID_LOTTOSCHEIN(13, "Lotteriegewinne"),
	ID_UEBR_WV_BELEGE(14, "\u00fcbrige Belege zum Wertschriftenverzeichnis"),
	ID_ERBSCHAFT_UNVERTEILT(15, "Erbschaft/Schenkung"),
	ID_VERM_VER_KOST(16, "Verm\u00f6gensverwaltungskosten"),
	ID_SCHULDZINSEN(17, "Schuldzinsen"),
	ID_LEBENSVERSICHERUNG(18, "Lebensversicherung"),
	ID_LIEGENSCHAFT(19, "Liegenschaft"),
	ID_BEITR_AHV_IV_EO(20, "Beitr\u00e4ge AHV/IV/EO"),
	ID_WEIT_ABZ(21, "\u00fcbrige Abz\u00fcge"),
	ID_FREIW_ZUWEND(22, "freiwillige Zuwendungen"),
	ID_POLIT_ZUWEND(23, "politische Zuwendungen"),
	ID_KRANK_KOST(24, "Krankheitskosten"),
	ID_BEHIND_KOST(25, "behinderungsbedingte Kosten"),
	ID_WEITERE(26, "weitere Belege");

	private final int key;
	private final String formId;

	SituationConverter(int key, String formId) {
		this.key = key;
		this.formId = formId;
	}

	/** @return Schlüssel (Dokumentart) der Situation */
	public int key() {
		return key;
	}

	/** @return Kategorie der Beilage im Formular */
	public String formId() {
		return formId;
	}

	/** @return die Situation zum Schlüssel, {@link #ID_NULL} für einen unbekannten */
	public static SituationConverter byKey(int key) {
		for (SituationConverter situation : values()) {
			if (situation.key == key) {
				return situation;
			}
		}
		return ID_NULL;
	}

	/** @return die Situation des Aargauer Formulars zur Dokumentart */
	public static SituationConverter toSituationenAG(int key) {
		return byKey(key);
	}
}
