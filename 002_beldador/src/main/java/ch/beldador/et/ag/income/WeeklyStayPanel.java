/*
 * Edits the expense entries of the parent's AllowanceIncome as an editable table, together with a
 * postal code and city for the place of stay. einrichten copies the model's address into the field
 * and sets the entry list's ja flag before the base setup; saveFields copies the address back.
 * abrechnen saves first, runs the base check and then requires both address parts whenever rows
 * exist. The nested table model turns each AllowanceEntry into date, type name, description and
 * amount columns and parses cell edits back into the record.
 */
package ch.beldador.et.ag.income;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellEditor;

import ch.beldador.compos.DateValue;
import ch.beldador.compos.input.NumField;
import ch.beldador.compos.table.TableModelBase;
import ch.beldador.et.lib.AppUtils;
import ch.beldador.et.lib.data.RecordList;
import ch.beldador.et.lib.fields.CityField;
import ch.beldador.et.lib.table.EditableTablePanel;
import ch.beldador.et.tax.utils.AddressPlaces;
import ch.beldador.et.tax.utils.Steueroptionen;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.model.income.AllowanceIncome;
import ch.beldador.et.ag.utils.model.income.AllowanceIncome.AllowanceEntry;

// Wochenaufenthaltskosten
final class WeeklyStayPanel extends EditableTablePanel<AllowanceEntry> {

	public class WeeklyStayTableModel extends EditableTableModel {
		public WeeklyStayTableModel() {
			try {
				this.columns = new String[] { "Datum", "Typ", "Beschreibung",
						"Betrag", "" };
				this.colWidths = new int[] { 12, -14, 60, 16, -1 };
				this.colAligns = new int[] { SwingConstants.LEFT,
						SwingConstants.LEFT, SwingConstants.LEFT,
						SwingConstants.RIGHT, SwingConstants.RIGHT };
				this.lst = WeeklyStayPanel.this.getRecordList();

				// The date editor is given the period start and end from TaxData.AppSettings.
				TextFieldCell dateEditor = new TextFieldCell(
						TaxData.AppSettings.getPeriodStart(),
						TaxData.AppSettings.getPeriodEnd());
				FieldCell descriptionEditor = new FieldCell();
				descriptionEditor.setWidth(60);
				ListFieldCell amountEditor = new ListFieldCell();
				amountEditor.setWidth(8);
				// One editor per column in column order; the fifth column uses the row delete
				// editor.
				this.cellEditors = new TableCellEditor[] {
						new FieldCellEditor(dateEditor, table),
						new FieldCellEditor(new ComboCell(
								Steueroptionen.SPESENARTEN.getNames()), table),
						new FieldCellEditor(descriptionEditor, table),
						new FieldCellEditor(amountEditor, table),
						this.deleteEditor, };
			} catch (Exception ex) {
				// A failure during setup is only printed, so the model is still constructed.
				ex.printStackTrace();
			}
		}

		@Override
		public Object getValueAt(AllowanceEntry record, int col) {
			if (record == null)
				return null;

			switch (col) {
			case 0:
				return new DateValue(record.date);
			case 1:
				// The stored typeId is shown as its name; setValueAt maps the name back with
				// findByName, so the id round trip relies on each name matching one option.
				return Steueroptionen.SPESENARTEN.findById(record.typeId).toString();
			case 2:
				return record.description;
			case 3:
				return new Long(record.amount);
			}
			return null;
		}

		@Override
		public void setValueAt(Object value, int row, int col) {
			AllowanceEntry record = null;
			try {
				record = lst.get(row);
				switch (col) {
				case 0:
					record.date = value.toString();
					break;
				case 1:
					record.typeId = Steueroptionen.SPESENARTEN.findByName(
							value.toString()).getId();
					break;
				case 2:
					record.description = value.toString();
					break;
				case 3:
					try {
						// Unparsable text stores 0 rather than keeping the previous amount.
						record.amount = (long) NumField.parseNumber(value
								.toString());
					} catch (Exception ex) {
						record.amount = 0;
					}
					break;
				}
			} catch (Exception ex) {
				// Any other failure, such as a row outside lst, only prints a message and the edit
				// is dropped.
				System.out.println("Fatal Error: " + ex.getLocalizedMessage());
				System.out
						.println("Der Eintrag konnte nicht gepeichert werden!");
			}
		}

		@Override
		public int getStatus(AllowanceEntry entry) {
			// Only a positive amount counts, so a row with a date and description but an amount of
			// 0 or below is incomplete (-1).
			boolean hasAmount = entry.amount > 0;
			boolean hasDescr = !AppUtils.isNullOrEmpty(entry.description);
			boolean hasDate = AppUtils.parseGermanDate(entry.date) != null;
			// 1: complete, 0: empty, -1: incomplete
			if (hasDate && hasDescr && hasAmount)
				return 1;
			if (!hasDescr && !hasAmount && !hasDate)
				return 0;
			return -1;
		}
	}

	private final JPanel addressPanel;
	private final CityField addressField = new CityField();
	private final JLabel plzLabel = new JLabel();

	public WeeklyStayPanel(WageDetailsPanel parent) {
		this.parent = parent;
		this.setLayout(new BorderLayout());

		addressPanel = new JPanel();
		addressPanel.setLayout(new GridBagLayout());
		addressPanel.setBorder(createTitledBorder("Aufenthaltsort"));
		GridBagConstraints con = new GridBagConstraints();
		con.fill = GridBagConstraints.HORIZONTAL;
		con.weightx = 0.9;
		con.gridy = 0;
		con.gridx = 1;
		GridBagConstraints cona = new GridBagConstraints();
		cona.anchor = GridBagConstraints.WEST;
		cona.weightx = 0.1;
		cona.gridy = 0;
		cona.gridx = 0;
		addressPanel.add(plzLabel, cona);
		plzLabel.setText("Plz/Ort");
		addressPanel.add(addressField, con);
		addressField.setPlaces(AddressPlaces.getPlaces());
		add(addressPanel, BorderLayout.NORTH);
		add(mainPanel, BorderLayout.CENTER);
	}

	protected boolean canSearch() {
		return false;
	}

	@Override
	public void einrichten() {
		helpNr = getHelpNr();

		AllowanceIncome item = parent.model;
		// Opening the panel sets the ja flag of the parent model's entry list before the base
		// setup runs.
		item.entries.ja = true;
		addressField.zipField.setText(item.plz);
		addressField.cityField.setText(item.city);
		super.einrichten();
	}

	public void saveFields() {
		AllowanceIncome item = parent.model;
		item.plz = addressField.zipField.getText();
		item.city = addressField.cityField.getText();
	}

	@Override
	public boolean abrechnen() {
		// The address is saved before validating, so the model keeps what was typed even when the
		// check fails.
		saveFields();

		boolean ok = super.abrechnen();
		// The address is required only when at least one entry exists; each missing part is
		// highlighted and fails the check on top of the base result.
		if (!getRecordList().isEmpty()) {
			if (!addressField.cityField.hasValue()) {
				addressField.cityField.makeYellow();
				ok = false;
			}
			if (!addressField.zipField.hasValue()) {
				addressField.zipField.makeYellow();
				ok = false;
			}
		}
		return ok;
	}

	@Override
	public TableModelBase<AllowanceEntry> createModel() {
		return new WeeklyStayTableModel();
	}

	@Override
	protected String getQuestion() {
		return "";
	}

	public int getHelpNr() {
		return 104;
	}

	@Override
	public RecordList<AllowanceEntry> getRecordList() {
		// Rows live in the parent model, so table edits change that AllowanceIncome directly.
		return ((AllowanceIncome) parent.model).entries;
	}

	@Override
	public String getTitle() {
		return "Wochenaufenthaltskosten";
	}

	@Override
	public String getHintText() {
		return "";
	}

	@Override
	public AllowanceEntry createRecord() {
		return new AllowanceEntry();
	}

	final WageDetailsPanel parent;

	@Override
	public void setNames() {
		// The address field's name is derived from the panel name, giving
		// Wochenaufenthalt.Adresse, before the base class names its own parts.
		String deflt = "Wochenaufenthalt";
		setName(deflt);
		addressField.setName(deflt + ".Adresse");
		super.setNames();
	}

}
