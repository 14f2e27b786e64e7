package ch.beldador.et.ag.utils.securities.positions;

import ch.beldador.et.lib.types.SecurityTypes.SecurityType;

/**
 * Derivat (strukturiertes Produkt) im Wertschriftenverzeichnis: Anzahl, Steuerwert und Erträge wie ein Fonds;
 * laut Kursliste allenfalls überwiegend einmalverzinslich (IUP).
 */
public class Loan extends Bond {

	private static final long serialVersionUID = 1L;

	public Loan() {
		type = SecurityType.WS_DERIVAT;
	}

	/** Bondfloor-Bewertung bei Ablauf (IUP): Kauf und Rückzahlung */
	public final Transaction.Bondfloor expiry = new Transaction.Bondfloor();

	/** @return überwiegend einmalverzinslich (IUP) laut Kursliste */
	public boolean isIupEligible() {
		return iup;
	}
}
