/*
 * Shows the base data of one inheritance: name and address of the deceased, relation, date of
 * death, share fraction, distribution status, and gross and net assets.
 */
package ch.beldador.et.ag.budget.securities;

import ch.beldador.et.ag.budget.common.ValuesSection;
import ch.beldador.et.ag.utils.securities.Inheritance;

import java.util.List;

/**
 * Angaben zu einer Erbschaft: Erblasser/in, Todestag, Anteil und Vermögen.
 */
public class InheritancePage extends ValuesSection {

	private final Inheritance inheritance;

	public InheritancePage(boolean active, Inheritance inheritance) {
		// The trimmed full name of the deceased also forms the section title.
		super(active, "Erbschaft " + (inheritance.firstName + " " + inheritance.lastName).trim());
		this.inheritance = inheritance;
	}

	@Override
	protected void values(List<String[]> rows) {
		rows.add(new String[] { "Erblasser/in", (inheritance.firstName + " " + inheritance.lastName).trim() });
		rows.add(new String[] { "Adresse", (inheritance.street + ", " + inheritance.zip + " " + inheritance.city).trim() });
		rows.add(new String[] { "Verwandtschaft", inheritance.relation });
		rows.add(new String[] { "Todestag", inheritance.deathDate });
		// The share is printed as stored, numerator/denominator without reducing, so 1 and 3 give
		// "1/3" and 2 and 4 give "2/4".
		rows.add(new String[] { "Erbanteil", inheritance.numerator + "/" + inheritance.denominator });
		// The distribution date is shown only when distributed is true.
		rows.add(new String[] { "Erbschaft verteilt", inheritance.distributed ? "ja, am " + inheritance.distributionDate : "nein" });
		rows.add(money("Vermögen (brutto)", inheritance.assets));
		rows.add(money("Vermögen (netto)", inheritance.netAssets));
	}
}
