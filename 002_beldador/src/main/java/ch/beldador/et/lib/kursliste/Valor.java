package ch.beldador.et.lib.kursliste;

import ch.beldador.et.lib.data.Record;

import java.io.Serializable;

/**
 * Titel (Valor) der Kursliste mit seinem Steuerwert.
 */
public class Valor implements Record, Serializable {

	private static final long serialVersionUID = 1L;

	public int gesellschaftId;
	public int valorNr;
	/** laufende Nummer des Titels in der Kursliste */
	public int sequenzNr;
	public String isin = "";
	public KLDataType klDataType;
	public int unterArt;
	public String unterArtBez = "";
	public String waehrung = "CHF";
	public String land = "CH";
	/** Titel in Franken */
	public boolean chf = true;
	/** Devisenkurs am 31.12. und seine Einheit (Kurs für wFaktor Einheiten) */
	public double wKurs = 1;
	public double wFaktor = 1;
	/** Steuerwert je Stück in Franken (sonst in % des Nennwerts) */
	public boolean stwInFr = true;
	public double nominal;
	public double steuerwert;
	/** Steuerwert laut ESTV (vor einer Anpassung) */
	public double stwESTV;
	/** Steuerwert nicht publiziert (1) */
	public int stwFehlt;
	public double zins;
	public String ausgabedatum = "";
	public String verfalldatum = "";
	public boolean keinVerfall;
	public String bezeichnung = "";
	public boolean inland = true;
	/** Obligation mit überwiegender Einmalverzinsung */
	public boolean iup;
	/** Bondfloor-Bewertung */
	public boolean bfp;
}
