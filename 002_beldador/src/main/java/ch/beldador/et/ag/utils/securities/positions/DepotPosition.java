package ch.beldador.et.ag.utils.securities.positions;

import taxstatement.barcode.pdf417.reader.TaxDocument;

/**
 * Depot laut Steuerverzeichnis der Bank, als Ganzes erfasst. Werte: 0 Steuerwert A (mit Verrechnungssteuer),
 * 1 Ertrag mit Verrechnungssteuer (A), 2 Ertrag ohne Verrechnungssteuer (B), 3 Steuerwert B, 4 Steuerwert DA-1,
 * 5 Steuerwert R-US, 6 Ertrag DA-1, 7 Ertrag R-US, 8 nicht rückforderbare Steuer DA-1, 9 Sollzinsen,
 * 11 Depotgebühren, 13 Ertrag aus qualifizierten Beteiligungen.
 */
public class DepotPosition extends Security {

	private static final long serialVersionUID = 1L;

	/** @return Steuerwert des Depots in der Rubrik DA-1 */
	public double getBookValue() {
		return values[4];
	}

	/** @return Ertrag des Depots (nach Spesen auch negativ) */
	public double getIncome() {
		return values[1] + values[2] + values[6] + values[7];
	}

	/**
	 * @param filter 0 Privatvermögen, 1 Geschäftsvermögen, 2 alle
	 * @return steuerbarer Teil des Ertrags aus qualifizierten Beteiligungen
	 */
	public double getTaxableDepotIncome(int filter) {
		if (filter < 2 && (flagged ? 1 : 0) != filter) {
			return 0.0;
		}
		return values[13] * AktiePosition.TEILBESTEUERUNG;
	}

	/** @return Steuerwert des Depots */
	@Override
	public double getTaxValue() {
		return values[0] + values[3] + values[4] + values[5];
	}

	@Override
	public double getGrossYield() {
		return getIncome();
	}

	/** @return Zeile 0 Steuerwert, Zeile 1 Ertrag, je in der Spalte des Abschnitts (A, B, DA-1, R-US) */
	@Override
	public double[][] getMatrix() {
		double[][] matrix = new double[4][4];
		matrix[0] = new double[] {values[0], values[3], values[4], values[5]};
		matrix[1] = new double[] {values[1], values[2], values[6], values[7]};
		return matrix;
	}

	// Angaben der Maske (DepotPanel) bzw. des eSteuerauszugs

	/** Ort der Bank */
	private String bankLocation = "";

	/** übernimmt die Angaben des eingelesenen eSteuerauszugs */
	public void fillFrom(TaxDocument statement) {
		setEStAIdentifier(statement.getEstaId());
		setDepotNr(statement.getDepotNr());
		setBankName(statement.getBankName());
		setBankLocation(statement.getBankLocation());
		setTaxValueA(Math.round(statement.getTaxValueA()));
		setIncomeA(statement.getIncomeA());
		setTaxValueB(Math.round(statement.getTaxValueB()));
		setIncomeB(statement.getIncomeB());
		setTaxValueDA1(Math.round(statement.getTaxValueDA1()));
		setIncomeDA1(statement.getIncomeDA1());
		setNonRecDA1(statement.getNonRecDA1());
		setTaxValueRUS(Math.round(statement.getTaxValueRUS()));
		setIncomeRUS(statement.getIncomeRUS());
		setUsaWithholding(statement.getNonRecRUS());
		setCompensationIncome(statement.getCompensation());
		setLendingIncome(statement.getSecuritiesLending());
		setDifferentialTaxIncome(statement.getIupResult());
	}

	public String getDepotNr() {
		return label;
	}

	public void setDepotNr(String depotNr) {
		label = depotNr;
	}

	public String getBankName() {
		return labels[0];
	}

	public void setBankName(String bankName) {
		labels[0] = bankName;
	}

	public String getBankLocation() {
		return bankLocation;
	}

	public void setBankLocation(String bankLocation) {
		this.bankLocation = bankLocation;
	}

	public long getTaxValueA() {
		return Math.round(values[0]);
	}

	public void setTaxValueA(long value) {
		values[0] = value;
	}

	public double getIncomeA() {
		return values[1];
	}

	public void setIncomeA(double value) {
		values[1] = value;
	}

	public long getTaxValueB() {
		return Math.round(values[3]);
	}

	public void setTaxValueB(long value) {
		values[3] = value;
	}

	public double getIncomeB() {
		return values[2];
	}

	public void setIncomeB(double value) {
		values[2] = value;
	}

	public long getTaxValueDA1() {
		return Math.round(values[4]);
	}

	public void setTaxValueDA1(long value) {
		values[4] = value;
	}

	public double getIncomeDA1() {
		return values[6];
	}

	public void setIncomeDA1(double value) {
		values[6] = value;
	}

	public double getNonRecDA1() {
		return values[8];
	}

	public void setNonRecDA1(double value) {
		values[8] = value;
	}

	public long getTaxValueRUS() {
		return Math.round(values[5]);
	}

	public void setTaxValueRUS(long value) {
		values[5] = value;
	}

	public double getIncomeRUS() {
		return values[7];
	}

	public void setIncomeRUS(double value) {
		values[7] = value;
	}

	public double getLoanInterest() {
		return values[9];
	}

	public void setLoanInterest(double value) {
		values[9] = value;
	}

	public double getCustodyFees() {
		return values[11];
	}

	public void setCustodyFees(double value) {
		values[11] = value;
	}

	public void setCompensationIncome(double value) {
		compensationIncome = value;
	}

	public void setLendingIncome(double value) {
		lendingIncome = value;
	}

	public void setDifferentialTaxIncome(double value) {
		differentialTaxIncome = value;
	}

	public void setUsaWithholding(double value) {
		usaWithholding = value;
	}

	public void setEStAIdentifier(String id) {
		estaIdentifier = id == null ? "" : id;
	}

	// Angaben des Steuerverzeichnisses, im Ertrag ohne Verrechnungssteuer enthalten

	/** Ertrag aus Ausgleichszahlungen */
	public double compensationIncome;
	/** Ertrag aus Securities Lending */
	public double lendingIncome;
	/** Ergebnis aus Differenzbesteuerung (IUP) */
	public double differentialTaxIncome;
	/** zusätzlicher Steuerrückbehalt USA */
	public double usaWithholding;
	/** Identifikation des elektronischen Steuerauszugs (eStA), leer ohne */
	public String estaIdentifier = "";

	public double getCompensationIncome() {
		return compensationIncome;
	}

	public double getLendingIncome() {
		return lendingIncome;
	}

	public double getDifferentialTaxIncome() {
		return differentialTaxIncome;
	}

	/** @param filter 0 je Stück, 1 Total: das Depot kennt nur das Total */
	public double getUsaWithholding(int filter) {
		return usaWithholding;
	}

	public double getUsaWithholdingTotal() {
		return usaWithholding;
	}

	public String getEStAIdentifier() {
		return estaIdentifier;
	}
}
