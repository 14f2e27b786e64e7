package ch.beldador.et.ag.utils.data.records.entries;

import java.io.Serializable;

import ch.beldador.et.ag.utils.tax.model.records.MortgageRecord;
import ch.beldador.et.lib.data.RecordList;

/**
 * Hypotheken einer Liegenschaft; gehört sie zum Geschäftsvermögen, können die Zinsen in der
 * Buchhaltung verbucht sein.
 */
public class SecurityEntry implements Serializable {

	private static final long serialVersionUID = 1L;

	/** Verbuchung in der Buchhaltung möglich (nicht, wenn die ganze Liegenschaft in der Buchhaltung ist) */
	public boolean enabled = true;
	public RecordList<MortgageRecord> mortgages = new RecordList<>();

	/** @return sind Hypothekarzinsen als verbucht erfasst? */
	public boolean hasData() {
		for (MortgageRecord mortgage : mortgages)
			if (mortgage.isBooked()) return true;
		return false;
	}

	/** Nimmt die Verbuchung aller Hypotheken zurück. */
	public void clearData() {
		for (MortgageRecord mortgage : mortgages)
			mortgage.setBooked(false);
	}
}
