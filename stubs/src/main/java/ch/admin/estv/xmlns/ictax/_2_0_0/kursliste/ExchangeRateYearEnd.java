// Stellvertreter für den Typ ExchangeRateYearEnd der Kursliste der ESTV (XML-Schema ictax 2.0.0, Kursliste):
// Devisenkurs am Jahresende, in Franken für 'denomination' Einheiten der Währung.
package ch.admin.estv.xmlns.ictax._2_0_0.kursliste;

import java.math.BigDecimal;

public class ExchangeRateYearEnd {

	private String currency;
	private BigDecimal value;
	private int denomination = 1;

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public BigDecimal getValue() {
		return value;
	}

	public void setValue(BigDecimal value) {
		this.value = value;
	}

	public int getDenomination() {
		return denomination;
	}

	public void setDenomination(int denomination) {
		this.denomination = denomination;
	}
}
