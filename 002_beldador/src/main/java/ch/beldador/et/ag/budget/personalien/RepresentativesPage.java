/*
 * Lists the representative's contact details as five fixed label/value rows, all read from
 * TaxData.CivilStatus.Representative.
 */
package ch.beldador.et.ag.budget.personalien;

import ch.beldador.et.ag.budget.common.ValuesSection;
import ch.beldador.et.ag.utils.data.TaxData;

import java.util.List;

/**
 * Vertreter/in der steuerpflichtigen Person: Firma, Name, Adresse, Telefon und E-Mail.
 */
public class RepresentativesPage extends ValuesSection {

	public RepresentativesPage(boolean active) {
		super(active, "Vertreter/in");
	}

	@Override
	protected void values(List<String[]> rows) {
		final TaxData.Vertreter v = TaxData.CivilStatus.Representative;
		rows.add(new String[] { "Firma", v.firma });
		rows.add(new String[] { "Name", (v.vorname + " " + v.name).trim() });
		// Trim clears only the ends, so the comma stays when the street is empty.
		rows.add(new String[] { "Adresse", (v.strasse + ", " + v.plz + " " + v.ort).trim() });
		rows.add(new String[] { "Telefon", v.tel });
		// The consent note is appended only when emailAllowed is true.
		rows.add(new String[] { "E-Mail", v.email + (v.emailAllowed ? " (Kontakt per E-Mail erlaubt)" : "") });
	}
}
