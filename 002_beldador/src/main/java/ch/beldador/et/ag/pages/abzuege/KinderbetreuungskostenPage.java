/*
 * Page for childcare costs. The table lists only the children for whom isEligible holds, and it
 * edits their betreuungskosten directly in TaxData. For each child it shows the cost capped at the
 * canton limit LONG_10000 and at the federal limit LONG_10100_A. The total field and form code 390
 * receive the sum of the canton amounts. einrichten fills the index list that maps table rows to
 * children, so it must run before the table shows data.
 */
package ch.beldador.et.ag.pages.abzuege;

import ch.beldador.compos.Item;
import ch.beldador.compos.input.NumField;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.model.person.ChildData;
import ch.beldador.et.lib.form.ValueStore;
import ch.beldador.et.lib.panels.ActionSets;
import ch.beldador.et.tax.utils.AppSettings;
import ch.beldador.et.tax.utils.TaxFormCodes;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * Seite "Kinderbetreuungskosten": die Kosten der Drittbetreuung je Kind; abziehbar sind sie je
 * Kind bis zum Höchstbetrag des Kantons (Ziffer 390) bzw. des Bundes.
 */
public class KinderbetreuungskostenPage extends ActionSets {

	private static final long serialVersionUID = 1L;

	static final String[] COLUMNS = { "Kind", "Kosten", "Abzug Kanton", "Abzug Bund" };

	/** die Kinder in Drittbetreuung */
	final List<Integer> children = new ArrayList<>();

	/**
	 * Each row maps through children to an index in TaxData.CivilStatus.children, so the model
	 * reads and writes the shared child objects themselves.
	 */
	final JTable table = new JTable(new AbstractTableModel() {
		private static final long serialVersionUID = 1L;

		@Override
		public int getRowCount() {
			return children.size();
		}

		@Override
		public int getColumnCount() {
			return COLUMNS.length;
		}

		@Override
		public String getColumnName(int col) {
			return COLUMNS[col];
		}

		@Override
		public boolean isCellEditable(int row, int col) {
			// Only the cost column can be edited; the other columns are derived from the child's
			// data.
			return col == 1;
		}

		@Override
		public Object getValueAt(int row, int col) {
			int index = children.get(row);
			ChildData child = TaxData.CivilStatus.children.get(index);
			switch (col) {
			case 0:
				Item name = TaxData.CivilStatus.childOptions.getByIndex(index);
				// Falls back to a 1-based label when the options hold no item for that index; e.g.
				// index 0 gives "Kind 1".
				return name != null ? name.toString() : "Kind " + (index + 1);
			case 1: return Math.round(child.betreuungskosten);
			case 2: return getCantonDeduction(child);
			default: return getFederalDeduction(child);
			}
		}

		@Override
		public void setValueAt(Object value, int row, int col) {
			try {
				// A value that cannot be parsed, or a null value, sets the cost to 0 rather than
				// keeping the old amount.
				TaxData.CivilStatus.children.get(children.get(row)).betreuungskosten = NumField.parseNumber(value.toString());
			} catch (Exception e) {
				TaxData.CivilStatus.children.get(children.get(row)).betreuungskosten = 0;
			}
			// The row is refreshed so that both capped columns follow the new cost, and then the
			// page total is updated.
			fireTableRowsUpdated(row, row);
			totalField.setValue(getTotal());
		}
	});

	final NumField totalField = new NumField();

	public KinderbetreuungskostenPage() {
		setLayout(new BorderLayout());
		JScrollPane scroll = new JScrollPane(table);
		scroll.setBorder(createTitledBorder("Kosten der Drittbetreuung je Kind (Belege beilegen)"));
		add(scroll, BorderLayout.CENTER);
		JPanel total = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		total.add(new JLabel("Abzug Ziffer 390 (höchstens Fr. " + AppSettings.LONG_10000 + " je Kind)"));
		totalField.setEnabled(false);
		total.add(totalField);
		add(total, BorderLayout.SOUTH);
	}

	/** @return Abzug im Kanton: die Kosten bis zum Höchstbetrag */
	public static long getCantonDeduction(ChildData child) {
		// The cost is rounded and then capped; e.g. 12500.6 becomes 12501, then at most
		// LONG_10000.
		return Math.min(Math.round(child.betreuungskosten), AppSettings.LONG_10000);
	}

	/** @return Abzug beim Bund: die Kosten bis zum Höchstbetrag */
	public static long getFederalDeduction(ChildData child) {
		// The federal column uses its own limit, so the two columns can differ for the same cost.
		return Math.min(Math.round(child.betreuungskosten), AppSettings.LONG_10100_A);
	}

	/** @return Abzug im Kanton für alle Kinder in Drittbetreuung */
	public static long getTotal() {
		long sum = 0;
		// Loops over all children and checks isEligible again, so the total does not depend on the
		// row list that einrichten builds.
		for (ChildData child : TaxData.CivilStatus.children) {
			if (child.isEligible()) {
				sum += getCantonDeduction(child);
			}
		}
		return sum;
	}

	@Override
	public void einrichten() {
		// The row list is rebuilt on each call, so children added or removed, or changes in
		// eligibility, show up on the next visit.
		children.clear();
		for (int i = 0; i < TaxData.CivilStatus.children.size(); i++) {
			if (TaxData.CivilStatus.children.get(i).isEligible()) {
				children.add(i);
			}
		}
		((AbstractTableModel) table.getModel()).fireTableDataChanged();
		totalField.setValue(getTotal());
	}

	@Override
	public boolean abrechnen() {
		// A cell still being edited is committed first; otherwise the typed cost would not yet be
		// in TaxData when the total is stored.
		if (table.isEditing()) {
			table.getCellEditor().stopCellEditing();
		}
		totalField.setValue(getTotal());
		ValueStore.setValue(1, TaxFormCodes.FormCode.pos_390, getTotal());
		return true;
	}

	@Override
	public void setNames() {
		setName("Kinderbetreuungskosten");
		table.setName("Kinderbetreuungskosten.Tabelle");
		totalField.setName("Kinderbetreuungskosten.Total");
	}
}
