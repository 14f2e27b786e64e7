/*
 * Shows the lottery winnings from the securities list and the allowed maximum of stake costs as
 * read-only numbers, and lets the claimed costs be edited. einrichten reads all three values from
 * TaxData.AppContext. abrechnen writes back only the claimed amount, to securities.claimedCosts.
 */
package ch.beldador.et.ag.debts;

import ch.beldador.compos.input.NumField;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.lib.panels.ActionSets;

import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Seite "Lotterieeinsatzkosten": die geltend gemachten Einsatzkosten der Lotteriegewinne des
 * Wertschriftenverzeichnisses. Anerkannt werden 5 % der Gewinne, höchstens Fr. 5'000; das
 * Wertschriftenverzeichnis passt einen anderen Betrag beim Verlassen an.
 */
public class LotterieeinsatzPage extends ActionSets {

	private static final long serialVersionUID = 1L;

	final NumField winningsField = new NumField();
	final NumField maxField = new NumField();
	final NumField costsField = new NumField();

	public LotterieeinsatzPage() {
		setLayout(new GridLayout(0, 2));
		setBorder(createTitledBorder("Einsatzkosten der Lotteriegewinne"));
		add(new JLabel("Gewinne aus Lotterien und lotterieähnlichen Veranstaltungen"));
		add(winningsField);
		add(new JLabel("anerkannte Einsatzkosten (5 %, höchstens Fr. 5'000)"));
		add(maxField);
		add(new JLabel("geltend gemachte Einsatzkosten"));
		add(costsField);
		// Winnings and maximum are computed in TaxData.AppContext and only displayed here.
		winningsField.setEnabled(false);
		maxField.setEnabled(false);
		// Claimed costs are entered with two decimals.
		costsField.setDecimals(2);
	}

	@Override
	public void einrichten() {
		winningsField.setValue(TaxData.AppContext.securities.sumVirtual());
		maxField.setValue(TaxData.AppContext.getMaxCosts());
		costsField.setValue(TaxData.AppContext.securities.claimedCosts);
	}

	@Override
	public boolean abrechnen() {
		// The amount is stored as typed, without being checked against the maximum, and the page
		// always reports success.
		TaxData.AppContext.securities.claimedCosts = costsField.getValue();
		return true;
	}

	@Override
	public void setNames() {
		setName("Lotterieeinsatzkosten");
		winningsField.setName("Lotterieeinsatzkosten.Gewinne");
		maxField.setName("Lotterieeinsatzkosten.Maximum");
		costsField.setName("Lotterieeinsatzkosten.Einsatzkosten");
	}
}
