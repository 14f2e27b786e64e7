/*
 * Reads annuity entries from an imported XML node into the shared annuities list. Each child node
 * becomes one Leibrenten record, and the yes-flag is finally set from whether anything was added.
 */
package ch.beldador.et.ag.utils.imports;

import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.data.income.Leibrenten;
import ch.beldador.et.lib.NodeReader;
import ch.beldador.et.lib.kursliste.Waehrung;
import ch.beldador.et.lib.xml.XmlHelper;
import ch.beldador.et.tax.utils.EasyTaxImporter;

import org.w3c.dom.Node;

/**
 * Importiert die bezogenen Leibrenten einer früheren EasyTax-Datei (Liste "BezogeneLeibrenten_n"):
 * Art, Empfänger, Rentengeber und Währung; die Beträge sind im neuen Jahr neu zu erfassen.
 */
public class AnnuityImporter {

	public static void importAnnuities(Node xRoot) {
		if (xRoot == null) {
			return;
		}
		// This first value is overwritten at the end, so only the list contents decide the flag.
		TaxData.Accounts.annuities.ja = XmlHelper.isYes(xRoot);
		for (Node aNode = xRoot.getFirstChild(); aNode != null; aNode = aNode.getNextSibling()) {
			try {
				NodeReader aRente = new NodeReader(aNode);
				Leibrenten oRente = new Leibrenten();
				oRente.art = Leibrenten.Art.fromCode(aRente.getByte("Art"));
				oRente.personType = aRente.getByte("Pers");
				oRente.line1 = aRente.getString("Anschrift1");
				oRente.line2 = aRente.getString("Anschrift2");
				oRente.fremdwaehrung = aRente.getBoolean("Fremdwaehrung");
				oRente.waehrungName = aRente.getString("waehrung");
				// Clamps the unit to at least 1; e.g. a stored 0 or -5 becomes 1.
				oRente.einheit = Math.max(1, aRente.getInt("Einheit"));
				if (oRente.fremdwaehrung) {
					// A currency that cannot be resolved leaves both rates unset without logging,
					// and the record is still added.
					try {
						Waehrung waehrung = Waehrung.getWaehrung(oRente.waehrungName);
						oRente.kurs = waehrung.getJahresmittelkurs();
						oRente.jahresendkurs = waehrung.getJahresendkurs();
					} catch (Exception e) {
					}
				}
				TaxData.Accounts.annuities.add(oRente);
			} catch (Exception Err) {
				EasyTaxImporter.logError("Fehler beim Laden einer bezogenen Leibrente");
			}
		}
		TaxData.Accounts.annuities.ja = !TaxData.Accounts.annuities.isEmpty();
	}
}
