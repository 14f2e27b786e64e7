/*
 * Displays how the deduction for private debt interest is limited. All four fields are read-only
 * and filled from the ValueRange returned by TaxData.AppContext.getSchuldzinsRange. The page
 * treats untergrenze as the interest and obergrenze as the deductible cap, derives income,
 * deductible and excess from those two values, and writes nothing back.
 */
package ch.beldador.et.ag.debts;

import ch.beldador.compos.input.NumField;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.securities.ValueRange;
import ch.beldador.et.lib.panels.ActionSets;
import ch.beldador.et.tax.utils.AppSettings;

import java.awt.GridLayout;

import javax.swing.JLabel;

/**
 * Seite "Eingrenzung Abzug Schuldzinsen": private Schuldzinsen sind nur im Umfang des Vermögensertrags und
 * weiterer Fr. 50'000 abziehbar ({@link TaxData.AppContext#getSchuldzinsRange()}). Die Seite wird gezeigt, wenn
 * die Schuldzinsen darüber liegen, und zeigt die Begrenzung.
 */
public class SchuldzinsenPage extends ActionSets {

	private static final long serialVersionUID = 1L;

	final NumField interestField = new NumField();
	final NumField incomeField = new NumField();
	final NumField maxField = new NumField();
	final NumField excessField = new NumField();

	public SchuldzinsenPage() {
		setLayout(new GridLayout(0, 2));
		setBorder(createTitledBorder("Begrenzung des Abzugs der privaten Schuldzinsen"));
		add(new JLabel("private Schuldzinsen (inkl. Hypothekarzinsen)"));
		add(interestField);
		add(new JLabel("Vermögensertrag (Wertschriften, Guthaben, Liegenschaften)"));
		add(incomeField);
		add(new JLabel("abziehbar (Vermögensertrag und weitere Fr. 50'000)"));
		add(maxField);
		add(new JLabel("nicht abziehbare Schuldzinsen"));
		add(excessField);
		for (NumField field : new NumField[] {interestField, incomeField, maxField, excessField}) {
			field.setEnabled(false);
		}
	}

	@Override
	public void einrichten() {
		ValueRange range = TaxData.AppContext.getSchuldzinsRange();
		interestField.setValue(range.untergrenze);
		// Income is shown as the cap less LONG_50000.
		incomeField.setValue(range.obergrenze - AppSettings.LONG_50000);
		// Deductible is the smaller of interest and cap; the excess is the interest above the cap
		// and never below 0. Example: interest 80'000 and cap 70'000 give 70'000 deductible and
		// 10'000 not deductible, while interest 30'000 gives 30'000 and 0.
		maxField.setValue(Math.min(range.untergrenze, range.obergrenze));
		excessField.setValue(Math.max(0, range.untergrenze - range.obergrenze));
	}

	@Override
	public void setNames() {
		setName("Schuldzinsen");
		interestField.setName("Schuldzinsen.Zinsen");
		incomeField.setName("Schuldzinsen.Vermögensertrag");
		maxField.setName("Schuldzinsen.Abziehbar");
		excessField.setName("Schuldzinsen.NichtAbziehbar");
	}
}
