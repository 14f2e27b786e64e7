package ch.beldador.et.ag.utils.securities.positions;

/**
 * Anteil an einem gemeinsamen Guthaben (Stockwerkeigentümergemeinschaft, Investmentclub, einfache
 * Gesellschaft / andere Vermögensmasse), mit Eröffnung und Saldierung im Steuerjahr.
 */
public class FormData extends Security {

	private static final long serialVersionUID = 1L;

	/** im Steuerjahr eröffnet oder saldiert, mit den Daten (TT.MM.JJJJ) */
	public boolean newAccount;
	public String openingDate = "";
	public String closingDate = "";
	/** Gemeinschaft bzw. Gesellschaft (Bezeichnung der Position, labels[0]) und ihr Standort */
	public String strasse = "";
	public String plz = "";
	public String ort = "";
	/** eigene Verwaltung der Vermögensmasse (einfache Gesellschaft), sonst die mitbeteiligte Person */
	public boolean separate;
	public String mitbeteiligtePerson = "";
	/** eigener Anteil in Prozent */
	public double anteil;
	/** Wert des eigenen Anteils (values[0]), Zinsertrag, Wertschriftenertrag mit und ohne Verrechnungssteuer */
	public double zinsertrag;
	public double mitVst;
	public double ohneVst;

	/** Art (Steueroptionen.GESELLSCHAFTSFORMEN), die Unterart der Position im Verzeichnis: 1 Stockwerkeigentum,
	 *  2 Investmentclub, 3 einfache Gesellschaft */
	public byte getArtType() { return variant; }
	public void setArtType(byte artType) { variant = artType; }
	public boolean isNewAccount() { return newAccount; }
	public void setNewAccount(boolean newAccount) { this.newAccount = newAccount; }
	public String getOpeningDate() { return openingDate; }
	public void setOpeningDate(String openingDate) { this.openingDate = openingDate; }
	public String getClosingDate() { return closingDate; }
	public void setClosingDate(String closingDate) { this.closingDate = closingDate; }
	public String getBezeichnung() { return labels[0]; }
	public void setBezeichnung(String bezeichnung) { labels[0] = bezeichnung; }
	public String getStrasse() { return strasse; }
	public void setStrasse(String strasse) { this.strasse = strasse; }
	public String getPlz() { return plz; }
	public void setPlz(String plz) { this.plz = plz; }
	public String getOrt() { return ort; }
	public void setOrt(String ort) { this.ort = ort; }
	public boolean isSeparate() { return separate; }
	public void setSeparate(boolean separate) { this.separate = separate; }
	public String getMitbeteiligtePerson() { return mitbeteiligtePerson; }
	public void setMitbeteiligtePerson(String person) { this.mitbeteiligtePerson = person; }
	public double getAnteil() { return anteil; }
	public void setAnteil(double anteil) { this.anteil = anteil; }
	public long getWert() { return (long) values[0]; }
	public void setWert(long wert) { values[0] = wert; }
	public double getZinsertrag() { return zinsertrag; }
	public void setZinsertrag(double zinsertrag) { this.zinsertrag = zinsertrag; }
	public double getMitVst() { return mitVst; }
	public void setMitVst(double mitVst) { this.mitVst = mitVst; }
	public double getOhneVst() { return ohneVst; }
	public void setOhneVst(double ohneVst) { this.ohneVst = ohneVst; }

	/** @return Wert des eigenen Anteils */
	@Override
	public double getTaxValue() {
		return getWert();
	}

	/** @return Zinsertrag und Wertschriftenertrag mit und ohne Verrechnungssteuer */
	@Override
	public double getGrossYield() {
		return zinsertrag + mitVst + ohneVst;
	}

	/** @return Zeile 0 Wert, Zeile 1 Ertrag: mit Verrechnungssteuer (Zinsertrag, Wertschriftenertrag) in A, ohne in B */
	@Override
	public double[][] getMatrix() {
		double[][] matrix = new double[4][4];
		matrix[0][getCategory()] = getTaxValue();
		matrix[1][0] = zinsertrag + mitVst;
		matrix[1][1] = ohneVst;
		return matrix;
	}

	@Override
	public boolean isBlank() {
		return variant == 0 && super.isBlank();
	}
}
