/*
 * Travel-cost tab of one AllowanceIncome. The trips live in income.trips and are edited one at a
 * time in TravelCostPanel, which receives this section as its owner. A read-only field above the
 * table shows the sum of all trip amounts. updateState recalculates that sum after the base
 * update, so any change to the list must be followed by updateState for the total to stay current.
 * resetValues empties the list for irregular work.
 */
package ch.beldador.et.ag.income;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

import ch.beldador.compos.input.NumField;
import ch.beldador.compos.table.TableModelBase;
import ch.beldador.et.ag.utils.data.records.TravelCostRecord;
import ch.beldador.et.ag.utils.model.income.AllowanceIncome;
import ch.beldador.et.lib.data.RecordList;
import ch.beldador.et.lib.dialogs.RecordPanel;
import ch.beldador.et.lib.table.ListPanel;

/**
 * Register "Fahrtkosten" der Lohnerfassung: die Fahrten zum Arbeitsort der Erwerbstätigkeit,
 * je Fahrt im Dialog {@link TravelCostPanel} erfasst, mit dem Total der Fahrtkosten.
 */
final class TravelSection extends ListPanel<TravelCostRecord> {

	private static final long serialVersionUID = 1L;

	/** Total der Fahrtkosten der Erwerbstätigkeit */
	final class CostPanel extends JPanel {

		private static final long serialVersionUID = 1L;

		/**
		 * Disabled because it only displays the computed total.
		 */
		final NumField totalField = new NumField();

		CostPanel() {
			super(new FlowLayout(FlowLayout.RIGHT));
			add(new JLabel("Total Fahrtkosten"));
			add(totalField);
			totalField.setLength(8);
			totalField.setEnabled(false);
		}

		/** Rechnet das Total nach den erfassten Fahrten neu. */
		void recalculate() {
			long total = 0;
			// Every trip counts, with no filter. An empty list shows 0. For example, trips of 1200
			// and 350 show 1550.
			for (TravelCostRecord trip : income.trips) {
				total += trip.getAmount();
			}
			totalField.setValue(total);
		}
	}

	/** die Erwerbstätigkeit */
	final AllowanceIncome income;
	final CostPanel costPanel = new CostPanel();

	TravelSection(AllowanceIncome income) {
		super(false);
		this.income = income;
		// costPanel sits at the top of the contentPanel inherited from ListPanel, above the table.
		contentPanel.add(costPanel, BorderLayout.NORTH);
	}

	@Override
	public RecordList<TravelCostRecord> getList() {
		return income.trips;
	}

	@Override
	public TravelCostRecord createItem() {
		return new TravelCostRecord();
	}

	@Override
	public RecordPanel<TravelCostRecord> createDialog(TravelCostRecord item) {
		return new TravelCostPanel(this, item);
	}

	@Override
	public String getListTitle() {
		return "Fahrtkosten";
	}

	@Override
	public TableModelBase<TravelCostRecord> createModel() {
		// The column titles and list are set on the model after it is built, in the three lines
		// following the class body.
		TableModelBase<TravelCostRecord> model = new TableModelBase<TravelCostRecord>() {
			private static final long serialVersionUID = 1L;

			@Override
			public Object getValueAt(TravelCostRecord trip, int col) {
				switch (col) {
				case 0:
					return TravelCostRecord.MODE_LABELS[trip.transportMode.getCode()];
				case 1:
					// Route and km are shown only for commute trips. Other trips show an empty
					// route and a null km cell, but still show their deduction.
					return trip.isCommute() ? trip.fromPlace + " - " + trip.toPlace : "";
				case 2:
					// Km is rounded to a whole number for display; getAmount in the last column is
					// not rounded here.
					return trip.isCommute() ? Math.round(trip.getKm()) : null;
				default:
					return trip.getAmount();
				}
			}
		};
		model.columns = new String[] { "Verkehrsmittel", "Arbeitsweg", "Km", "Abzug" };
		model.lst = getList();
		return model;
	}

	@Override
	public String getDialogTitle() {
		return "Fahrtkosten (Erfassung)";
	}

	@Override
	protected String getQuestion() {
		return "";
	}

	@Override
	public int getHelpIndex() {
		return 104;
	}

	@Override
	public void updateState() {
		super.updateState();
		// The total is recalculated after the base update, so it reflects the list as it stands
		// now.
		costPanel.recalculate();
	}

	/** Bei unregelmässiger Tätigkeit gibt es keine Fahrtkosten. */
	void resetValues() {
		income.trips.clear();
		// The list was cleared directly, so the table has to be refreshed to drop the old rows.
		table.refresh();
		// Runs the total recalculation, which now shows 0.
		updateState();
	}
}
