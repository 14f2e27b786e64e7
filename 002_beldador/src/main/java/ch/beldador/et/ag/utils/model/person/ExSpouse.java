package ch.beldador.et.ag.utils.model.person;

import ch.beldador.et.lib.data.Record;

import java.io.Serializable;

/**
 * Ex-Ehepartner/in bzw. getrennt lebende/r Ehepartner/in mit den Unterhaltsbeiträgen im Steuerjahr.
 */
public class ExSpouse implements Record, Serializable {

	private static final long serialVersionUID = 1L;

	public String lastName = "";
	public String firstName = "";
	public String street = "";
	public String zip = "";
	public String city = "";
	/** periodische Unterhaltsbeiträge */
	public boolean alimonyInstalments = true;
	/** Kapitalabfindung */
	public boolean lumpSum = false;
	/** erhaltene Unterhaltsbeiträge in CHF */
	public long received = 0;
	/** bezahlte Unterhaltsbeiträge in CHF */
	public long paid = 0;
	public String note = "";
	/** die Angaben sind vollständig */
	public boolean valid = false;
}
