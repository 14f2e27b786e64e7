package ch.beldador.et.ag.income;

/**
 * Erstes Register der Lohnerfassung (Angaben zur Erwerbstätigkeit): es sagt, welche weiteren
 * Register die Erwerbstätigkeit braucht.
 */
interface MealSection {

	/** @return Art der Erwerbstätigkeit: 1 Haupterwerb, 2 Nebenerwerb, 5 vereinfachtes Verfahren */
	byte getTypeCode();

	byte getDefaultTypeCode();

	/** @return Verpflegung (Arbeits- und Schichttage) erfassen? */
	boolean canEditAmounts();

	/** @return Wochenaufenthalt erfassen? */
	boolean canEditEmployer();

	/** @return Fahrtkosten erfassen? */
	boolean canEditSchedule();

	boolean canEditDeductions();

	/** @return Mitarbeiteraktien/-optionen erfassen? */
	boolean hasEmployeeShares();

	boolean hasCompanyCar();
}
