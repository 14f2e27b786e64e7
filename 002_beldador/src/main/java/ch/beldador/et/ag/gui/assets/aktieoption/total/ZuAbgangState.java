package ch.beldador.et.ag.gui.assets.aktieoption.total;

/**
 * Angabe zur Beteiligung einer Position, die Ertrag abwirft: qualifizierte Beteiligung mit ihrer Quote
 * ("aktiv", Betrag) oder keine ("vollständig" ohne Quote). Ohne Angabe ist weder das eine noch das andere
 * gewählt. Das {@link TotalPanel} zeigt und ändert sie.
 */
public class ZuAbgangState {

	private boolean active;
	private boolean complete;
	private double amount;
	private Runnable view;

	/**
	 * @param active qualifizierte Beteiligung (Quote angegeben)
	 * @param complete keine qualifizierte Beteiligung
	 * @param amount Beteiligungsquote
	 */
	public void update(boolean active, boolean complete, double amount) {
		this.active = active;
		this.complete = complete;
		this.amount = amount;
		if (view != null)
			view.run();
	}

	public boolean isActive() {
		return active;
	}

	public boolean isComplete() {
		return complete;
	}

	public double getAmount() {
		return amount;
	}

	/** die Anzeige, die nach jeder Änderung nachgeführt wird */
	void setView(Runnable view) {
		this.view = view;
	}
}
