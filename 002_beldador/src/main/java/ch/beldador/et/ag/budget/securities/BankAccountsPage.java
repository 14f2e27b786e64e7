/*
 * Reuses PositionsSection with only the bank-type securities of TaxData.AppContext.securities,
 * fetched once when the section is built, and with headers naming balance and interest.
 */
package ch.beldador.et.ag.budget.securities;

import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.lib.types.SecurityTypes.SecurityType;

/**
 * Bank- und Postkonten des Wertschriftenverzeichnisses mit Saldo und Zins.
 */
public class BankAccountsPage extends PositionsSection {

	public BankAccountsPage(boolean active) {
		super(active, "Bank- und Postkonten", TaxData.AppContext.securities.getByType(SecurityType.WS_BANK),
				"Bank / Bezeichnung", "Konto-Nr. / IBAN", "Saldo", "Zins");
	}
}
