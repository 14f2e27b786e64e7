/*
 * Copies asset-management cost descriptions from an imported XML node into the shared
 * assetManagement list, one DeductionEntry per child node. It then sets the list's yes-flag from
 * whether any entry was added.
 */
package ch.beldador.et.ag.utils.imports;

import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.data.records.DeductionEntry;
import ch.beldador.et.lib.NodeReader;
import ch.beldador.et.lib.xml.XmlHelper;
import ch.beldador.et.tax.utils.EasyTaxImporter;

import org.w3c.dom.Node;

/**
 * Importiert die Vermögensverwaltungskosten einer früheren EasyTax-Datei (Liste
 * "Vermoegensverwaltung_n"): die Bezeichnung je Position; die Beträge sind im neuen Jahr neu zu erfassen.
 */
public class AssetManagementImporter {

	public static void importAssetManagement(Node xRoot) {
		if (xRoot == null) {
			return;
		}
		TaxData.AppContext.assetManagement.ja = XmlHelper.isYes(xRoot);
		for (Node aNode = xRoot.getFirstChild(); aNode != null; aNode = aNode.getNextSibling()) {
			try {
				DeductionEntry oKosten = new DeductionEntry();
				oKosten.description = new NodeReader(aNode).getString("Bezeichnung");
				TaxData.AppContext.assetManagement.add(oKosten);
			} catch (Exception Err) {
				EasyTaxImporter.logError("Fehler beim Laden einer Vermögensverwaltung");
			}
		}
		TaxData.AppContext.assetManagement.ja = !TaxData.AppContext.assetManagement.isEmpty();
	}
}
