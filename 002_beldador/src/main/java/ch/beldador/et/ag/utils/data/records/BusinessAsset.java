package ch.beldador.et.ag.utils.data.records;

import ch.beldador.et.lib.data.Record;

import java.io.Serializable;

/**
 * Aktivum der Bilanz (übriges Geschäftsvermögen) mit seinem Wert am Ende der Steuerperiode.
 */
public class BusinessAsset implements Record, Serializable {

	private static final long serialVersionUID = 1L;

	public String description = "";
	public long value;
}
