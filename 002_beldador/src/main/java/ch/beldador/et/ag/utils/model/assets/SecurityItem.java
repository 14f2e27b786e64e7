package ch.beldador.et.ag.utils.model.assets;

import java.io.Serializable;

import ch.beldador.et.lib.data.Record;

/**
 * Eine Position einer unverteilten Erbschaft (Vermögen/Guthaben, Schuld, Verwaltungskosten,
 * übriges Einkommen): Bezeichnung und Betrag.
 */
public class SecurityItem implements Record, Serializable {

	private static final long serialVersionUID = 1L;

	private String label = "";
	private long amount;
	private boolean valid;

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label == null ? "" : label;
	}

	public long getAmount() {
		return amount;
	}

	public void setAmount(long amount) {
		this.amount = amount;
	}

	/** @return vollständig erfasst (Bezeichnung und Betrag)? */
	public boolean isValid() {
		return valid;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}
}
