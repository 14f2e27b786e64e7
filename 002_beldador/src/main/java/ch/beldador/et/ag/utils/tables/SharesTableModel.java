/*
 * Lists the ShareSettings records passed to the constructor in four columns, with a footer total
 * only under the monetary benefit column.
 */
package ch.beldador.et.ag.utils.tables;

import ch.beldador.compos.table.TableModelBase;
import ch.beldador.et.ag.utils.data.records.ShareSettings;
import ch.beldador.et.lib.data.RecordList;

/**
 * Tabelle der zugeteilten Mitarbeiteraktien und -optionen, mit dem Total der geldwerten Leistungen.
 */
public class SharesTableModel extends TableModelBase<ShareSettings> {

	private static final long serialVersionUID = 1L;

	public SharesTableModel(RecordList<ShareSettings> shares) {
		columns = new String[] { "Art", "Zuteilung", "Anzahl", "geldwerte Leistung" };
		lst = shares;
	}

	@Override
	public Object getValueAt(ShareSettings shares, int col) {
		switch (col) {
		case 0:
			// Type code 1 means shares; every other code is shown as options.
			return shares.type == 1 ? "Aktien" : "Optionen";
		case 1:
			return shares.allotmentDate;
		case 2:
			return shares.count;
		default:
			return shares.getAmount();
		}
	}

	@Override
	public Object getTotal(int col) {
		// Only the last column has a total; the others get null.
		if (col != 3) {
			return null;
		}
		// The total sums the same unrounded getAmount values as the cells, kept as a double.
		double total = 0;
		for (ShareSettings shares : lst) {
			total += shares.getAmount();
		}
		return total;
	}
}
