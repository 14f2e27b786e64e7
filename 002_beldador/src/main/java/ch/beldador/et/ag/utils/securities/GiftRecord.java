package ch.beldador.et.ag.utils.securities;

import ch.beldador.et.lib.data.Record;

import java.io.Serializable;

/**
 * Schenkung oder Erbvorbezug, erhalten oder ausgerichtet.
 */
public class GiftRecord implements Record, Serializable {

	private static final long serialVersionUID = 1L;

	/** Bezeichnungen der Arten (Index = {@link #typeIndex}) */
	public static final String[] captions = { "Art", "Schenkung von", "Schenkung an", "Erbvorbezug von", "Erbvorbezug an" };

	/** Titel der Rahmen je Art: [0] betroffene Person der Erklärung, [1] Gegenpartei */
	public static final String[][] frameTitles = { { "", "" },
			{ "Beschenkte Person", "Schenker/in" },
			{ "Schenkende Person", "Beschenkte/r" },
			{ "Empfänger/in des Erbvorbezugs", "Erblasser/in" },
			{ "Erblasser/in", "Empfänger/in des Erbvorbezugs" } };

	/** Art: 1 Schenkung von, 2 Schenkung an, 3 Erbvorbezug von, 4 Erbvorbezug an */
	public byte typeIndex = 1;
	/** betroffene Person: 0 Erfasser/in, 1 Ehepartner/in, 2 Kind */
	public byte personIndex = 0;
	/** Nummer des Kindes, -1 für keines */
	public int childIndex = -1;
	public String name = "";
	public String firstName = "";
	public String street = "";
	public String zipCode = "";
	public String city = "";
	public String relationship = "";
	public String subject = "";
	public String date = "";
	/** Wert des beweglichen Vermögens */
	public long movableAssets;
	/** Wert der Immobilie */
	public long realEstate;
}
