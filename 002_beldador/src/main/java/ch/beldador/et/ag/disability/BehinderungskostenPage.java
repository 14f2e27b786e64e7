/*
 * Lists the disability-related cost entries from TaxData.Abzuege.behinderung in a TableTab, edits
 * each one in DisabilityCostsPanel, and shows their rounded total below the table. A listener on
 * the table model keeps the total field current. The static getTotal reads the shared list
 * directly, so the table, the total field and form position 387, written on leaving, all draw on
 * the same entries.
 */
package ch.beldador.et.ag.disability;

import ch.beldador.compos.input.NumField;
import ch.beldador.compos.table.TableModelBase;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.data.records.DisabilityEntry;
import ch.beldador.et.lib.data.RecordList;
import ch.beldador.et.lib.dialogs.RecordPanel;
import ch.beldador.et.lib.form.ValueStore;
import ch.beldador.et.lib.panels.ActionSets;
import ch.beldador.et.lib.table.TableTab;
import ch.beldador.et.tax.utils.AppSettings;
import ch.beldador.et.tax.utils.TaxFormCodes;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Seite "behinderungsbedingte Kosten": die Einträge je Person (im {@link DisabilityCostsPanel}
 * erfasst) und ihr Total (Ziffer 387).
 */
public class BehinderungskostenPage extends ActionSets {

	private static final long serialVersionUID = 1L;

	/** Liste der Einträge */
	final TableTab<DisabilityEntry> entries = new TableTab<DisabilityEntry>(false) {
		private static final long serialVersionUID = 1L;

		@Override
		public TableModelBase<DisabilityEntry> createTableModel() {
			TableModelBase<DisabilityEntry> model = new TableModelBase<DisabilityEntry>() {
				private static final long serialVersionUID = 1L;

				@Override
				public Object getValueAt(DisabilityEntry entry, int col) {
					switch (col) {
					// A negative personType or artMode shows an empty cell; any other value is
					// used to look up a person type or an index into paymentOptions.
					case 0: return entry.personType < 0 ? "" : AppSettings.getPersonType(entry.personType);
					case 1: return entry.artMode < 0 ? "" : AppSettings.paymentOptions[entry.artMode];
					// Each row amount is rounded on its own, while getTotal rounds only the sum,
					// so the rows shown need not add up to the total: 10.40 and 10.40 show 10 and
					// 10 but total 21.
					default: return Long.valueOf(Math.round(entry.amount));
					}
				}
			};
			model.columns = new String[] { "Person", "Art des Abzugs", "Betrag" };
			// The model uses the same list object that createList returns, the one getTotal also
			// sums.
			model.lst = createList();
			// Any change to the model recomputes the total from the whole list.
			model.addTableModelListener(e -> totalField.setValue(getTotal()));
			return model;
		}

		@Override
		public int getHelpNr() {
			return 19;
		}

		@Override
		public RecordList<DisabilityEntry> createList() {
			return TaxData.Abzuege.behinderung;
		}

		@Override
		public DisabilityEntry createData() {
			return new DisabilityEntry();
		}

		@Override
		public RecordPanel<DisabilityEntry> createPanel(DisabilityEntry datum) {
			return new DisabilityCostsPanel(datum);
		}

		@Override
		protected String getTitle() {
			return "behinderungsbedingte Kosten";
		}

		@Override
		public String getItemName() {
			return "behinderungsbedingte Kosten";
		}

		@Override
		public String getHint() {
			return "Kosten erfassen durch Anklicken von \"Hinzufügen\"";
		}

		@Override
		protected String getNote() {
			return null;
		}

		@Override
		public boolean abrechnen() {
			// The tab itself checks nothing when the page is left.
			return true;
		}
	};

	/** Total der behinderungsbedingten Kosten */
	final NumField totalField = new NumField();

	public BehinderungskostenPage() {
		setLayout(new BorderLayout());
		add(entries, BorderLayout.CENTER);
		JPanel total = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		total.add(new JLabel("Total behinderungsbedingte Kosten (Ziffer 387)"));
		totalField.setEnabled(false);
		total.add(totalField);
		add(total, BorderLayout.SOUTH);
	}

	/** @return Summe der Abzüge aller Einträge */
	public static long getTotal() {
		// Amounts are added as doubles and rounded once at the end, e.g. 10.40 + 10.40 = 20.80
		// gives 21.
		double sum = 0;
		for (DisabilityEntry entry : TaxData.Abzuege.behinderung) {
			sum += entry.amount;
		}
		return Math.round(sum);
	}

	@Override
	public void einrichten() {
		helpNr = 19;
		entries.einrichten();
		totalField.setValue(getTotal());
	}

	@Override
	public boolean abrechnen() {
		// Position 387 is written before the base class's abrechnen, whose result is returned.
		ValueStore.setValue(1, TaxFormCodes.FormCode.pos_387, getTotal());
		return super.abrechnen();
	}

	@Override
	public void setNames() {
		setName("BehinderungsbedingteKosten.Seite");
		entries.setName("BehinderungsbedingteKosten.Liste");
		entries.setNames();
		totalField.setName("BehinderungsbedingteKosten.Total");
	}
}
