package ch.beldador.et.ag.unlisted.shares.form;

import ch.beldador.compos.input.DateField;
import ch.beldador.compos.input.NumField;
import ch.beldador.et.ag.utils.data.TaxData.AppSettings;

import java.awt.GridLayout;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Ein Fälligkeitstermin einer Beteiligung: Datum und Ertrag. Die Termine werden der Reihe nach erfasst; ein
 * Termin ist erst offen, wenn der vorangehende erfasst ist.
 */
class DueDateRow extends JPanel {

	private static final long serialVersionUID = 1L;

	final DateField dueDateField = new DateField(AppSettings.getPeriodStart(), AppSettings.getPeriodEnd());
	final NumField yieldField = new NumField();
	/** der folgende Termin, null beim letzten */
	private final DueDateRow next;

	DueDateRow(DueDateRow next, final UnlistedSharesPanel panel) {
		this.next = next;
		setLayout(new GridLayout(0, 1));
		add(dueDateField);
		add(yieldField);
		yieldField.setDecimals(2);
		yieldField.setMin(0);
		yieldField.setMax(99999999);

		// nach jeder Eingabe des Ertrags: folgende Termine und die Angabe zur Beteiligung nachführen
		yieldField.setInputVerifier(new NumField.RangeVerifier() {
			@Override
			public boolean verifyValue(JComponent input, boolean showDialog) {
				boolean valid = super.verifyValue(input, showDialog);
				updateState();
				panel.updateMultipleDates();
				return valid;
			}
		});
		dueDateField.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				updateState();
			}
		});
	}

	/** öffnet den folgenden Termin, wenn dieser erfasst ist */
	void updateState() {
		if (next == null)
			return;
		next.setRowEnabled(!isClear() || !next.isClear());
		next.updateState();
	}

	private void setRowEnabled(boolean enabled) {
		dueDateField.setEnabled(enabled);
		yieldField.setEnabled(enabled);
	}

	void setValues(String dueDate, double yield) {
		dueDateField.setText(dueDate == null ? "" : dueDate);
		yieldField.setValue(yield);
	}

	boolean isClear() {
		return dueDateField.isClear() && yieldField.getParsedValue(true) == 0;
	}

	String getDueDate() {
		return dueDateField.getText();
	}

	double getYieldAmount() {
		return yieldField.isEnabled() ? yieldField.getParsedValue(true) : 0;
	}

	void setNames(int i, String base) {
		dueDateField.setName(base + ".Fälligkeitstermin" + (i + 1));
		yieldField.setName(base + ".Ertrag" + (i + 1));
	}
}
