package ch.beldador.et.ag.assets.securities.shares.values;

/**
 * Hält die Angaben zur Beteiligung (Beteiligungsquote gewählt, keine qualifizierte Beteiligung, Quote) fest,
 * damit sie nach einer Prüfung, die sie zurücksetzen kann, wieder hergestellt werden.
 */
public class TaxValues {

	private boolean amountChosen;
	private boolean alternativeChosen;
	private double storedAmount;

	public void store(boolean amountChosen, boolean alternativeChosen, double amount) {
		this.amountChosen = amountChosen;
		this.alternativeChosen = alternativeChosen;
		this.storedAmount = amount;
	}

	public boolean getAmountChosen() {
		return amountChosen;
	}

	public boolean getAlternativeChosen() {
		return alternativeChosen;
	}

	public double getStoredAmount() {
		return storedAmount;
	}
}
