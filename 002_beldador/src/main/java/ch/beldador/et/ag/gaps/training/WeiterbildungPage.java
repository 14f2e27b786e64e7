/*
 * Lists all training-cost statements of TaxData.Abzuege.weiterbildung in a table tab, each edited
 * in a TrainingDialog, with a read-only deduction per person below. getTotal sums getNet of one
 * person's statements and caps the sum at AMOUNT_12000_A. The table model calls showTotals on each
 * of its events, so both fields follow the list. abrechnen writes each person's total and their
 * sum to the form codes before delegating to the superclass.
 */
package ch.beldador.et.ag.gaps.training;

import ch.beldador.compos.input.NumField;
import ch.beldador.compos.table.TableModelBase;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.data.deductions.WeiterbildungAufstellung;
import ch.beldador.et.lib.data.RecordList;
import ch.beldador.et.lib.dialogs.RecordPanel;
import ch.beldador.et.lib.form.ValueStore;
import ch.beldador.et.lib.panels.ActionSets;
import ch.beldador.et.lib.table.TableTab;
import ch.beldador.et.tax.utils.AppSettings;
import ch.beldador.et.tax.utils.TaxFormCodes;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Seite "Aus- und Weiterbildungskosten": die Aufstellungen beider Personen (je im
 * {@link TrainingDialog} erfasst) und der Abzug jeder Person.
 */
public class WeiterbildungPage extends ActionSets {

	private static final long serialVersionUID = 1L;

	/** Liste der Aufstellungen */
	final TableTab<WeiterbildungAufstellung> statements = new TableTab<WeiterbildungAufstellung>(false) {
		private static final long serialVersionUID = 1L;

		@Override
		public TableModelBase<WeiterbildungAufstellung> createTableModel() {
			TableModelBase<WeiterbildungAufstellung> model = new TableModelBase<WeiterbildungAufstellung>() {
				private static final long serialVersionUID = 1L;

				@Override
				public Object getValueAt(WeiterbildungAufstellung line, int col) {
					// Column 0 is the person, 1 the description, 2 gross, 3 the third-party
					// deduction, and every higher index the net.
					switch (col) {
					case 0: return AppSettings.getPersonType(line.getPersonType());
					case 1: return line.getDescription();
					case 2: return line.getGross();
					case 3: return line.getDeduction();
					default: return line.getNet();
					}
				}
			};
			// The headings must stay in the same order as the cases in getValueAt.
			model.columns = new String[] { "Person", "Beschreibung", "Kosten", "Beiträge Dritter", "Abzug" };
			model.lst = createList();
			// Each model event recomputes both totals, so the fields need no separate refresh
			// after an edit in the table.
			model.addTableModelListener(e -> showTotals());
			return model;
		}

		@Override
		public int getHelpNr() {
			return 5;
		}

		@Override
		public RecordList<WeiterbildungAufstellung> createList() {
			// The model's rows and getTotal both iterate this same list, so the totals reflect the
			// rows in the table.
			return TaxData.Abzuege.weiterbildung;
		}

		@Override
		public WeiterbildungAufstellung createData() {
			return new WeiterbildungAufstellung();
		}

		@Override
		public RecordPanel<WeiterbildungAufstellung> createPanel(WeiterbildungAufstellung datum) {
			return new TrainingDialog(datum);
		}

		@Override
		protected String getTitle() {
			return "Aufstellungen der Aus- und Weiterbildungskosten";
		}

		@Override
		public String getItemName() {
			return "Aufstellung";
		}

		@Override
		public String getHint() {
			return "Aufstellung erfassen durch Anklicken von \"Hinzufügen\"";
		}

		@Override
		protected String getNote() {
			return null;
		}

		@Override
		public boolean abrechnen() {
			return true;
		}
	};

	/** Abzug je Person */
	final NumField[] totalFields = { new NumField(), new NumField() };

	public WeiterbildungPage() {
		setLayout(new BorderLayout());
		add(statements, BorderLayout.CENTER);
		JPanel totals = new JPanel(new GridLayout(0, 2));
		totals.setBorder(createTitledBorder("Abzug Aus- und Weiterbildungskosten (höchstens Fr. " + AppSettings.AMOUNT_12000_A + " je Person)"));
		for (int person = 0; person < totalFields.length; person++) {
			totals.add(new JLabel(AppSettings.getPersonType(person)));
			// Disabled because the fields only show computed values.
			totalFields[person].setEnabled(false);
			totals.add(totalFields[person]);
		}
		add(totals, BorderLayout.SOUTH);
	}

	/** @return Abzug der Person: die abzugsfähigen Kosten ihrer Aufstellungen bis zum Höchstbetrag */
	public static long getTotal(int person) {
		long sum = 0;
		for (WeiterbildungAufstellung line : TaxData.Abzuege.weiterbildung) {
			if (line.getPersonType() == person) {
				// Statements are matched by person type; the statements of one person type add up,
				// and those of the other are left out.
				sum += line.getNet();
			}
		}
		// The cap applies per person, so together both may reach twice AMOUNT_12000_A; a negative
		// sum is not raised to zero.
		return Math.min(sum, AppSettings.AMOUNT_12000_A);
	}

	void showTotals() {
		for (int person = 0; person < totalFields.length; person++) {
			totalFields[person].setValue(getTotal(person));
		}
	}

	@Override
	public void einrichten() {
		helpNr = 5;
		// The tab is set up before the totals are shown, so showTotals reads the list as the tab
		// presents it.
		statements.einrichten();
		showTotals();
	}

	/**
	 * Der Abzug jeder Person (650/655). Die Ziffern rechnen ihn beim Bund auf (b57); der Bund gewährt ihn bis zum
	 * selben Höchstbetrag, b64 zieht ihn dort wieder ab.
	 */
	@Override
	public boolean abrechnen() {
		ValueStore.setValue(1, TaxFormCodes.FormCode.pos_650, getTotal(0));
		ValueStore.setValue(1, TaxFormCodes.FormCode.pos_655, getTotal(1));
		// b64 gets the sum of both already capped totals, not the uncapped sum of all statements.
		ValueStore.setValue(1, TaxFormCodes.FormCode.pos_b64_BundBegrenzungAusWeiterbildung, getTotal(0) + getTotal(1));
		// The form codes are set before the superclass runs, whatever it returns.
		return super.abrechnen();
	}

	@Override
	public void setNames() {
		setName("Weiterbildung");
		statements.setName("Weiterbildung.Aufstellungen");
		statements.setNames();
		totalFields[0].setName("Weiterbildung.Abzug.Erfasser");
		totalFields[1].setName("Weiterbildung.Abzug.Partner");
	}
}
