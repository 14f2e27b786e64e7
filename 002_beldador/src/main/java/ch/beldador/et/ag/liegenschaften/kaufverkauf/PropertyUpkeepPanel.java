/*
 * Provides the upkeep tab of a PropertyDialog, where the user chooses between a lump-sum and an
 * effective upkeep deduction. The read-only lump-sum field is computed by the record's
 * calculateLumpSum from values on the host's other tabs. The read-only effective field holds the
 * total of the editable UpkeepListPanel table, which is visible only while the effective choice is
 * selected. einrichten restores the choice from the upkeep list's ja flag and registers a listener
 * that recomputes the lump sum whenever the tab is shown. abrechnen validates the totals and then
 * writes lumpSumChosen and totalAmount back to the host's record.
 */
package ch.beldador.et.ag.liegenschaften.kaufverkauf;

import ch.beldador.compos.CellText;
import ch.beldador.compos.MessageDialog;
import ch.beldador.compos.buttons.RadioButton;
import ch.beldador.compos.buttons.RadioGroup;
import ch.beldador.compos.input.NumField;
import ch.beldador.compos.table.TableModelBase;
import ch.beldador.et.ag.utils.data.TaxData.AppSettings;
import ch.beldador.et.ag.utils.data.records.property.PropertyRecord;
import ch.beldador.et.ag.utils.data.records.property.UpkeepItem;
import ch.beldador.et.ag.utils.data.records.property.UpkeepList;
import ch.beldador.et.lib.AppUtils;
import ch.beldador.et.lib.data.RecordList;
import ch.beldador.et.lib.panels.ActionSets;
import ch.beldador.et.lib.table.EditableTablePanel;
import ch.beldador.logging.Log;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.File;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellEditor;

/** Erfassung des Liegenschaftsunterhalts: pauschaler oder effektiver Abzug */
public class PropertyUpkeepPanel extends ActionSets implements ActionListener {
	/**
	 * The host supplies the record being edited and the property, lease and purchase tabs that
	 * feed the lump-sum calculation.
	 */
	protected PropertyDialog host;
	final UpkeepListPanel upkeepPanel = new UpkeepListPanel();
	final private JPanel inputPanel = new JPanel();
	final private RadioGroup choiceGroup = new RadioGroup();
	final private RadioButton lumpSumButton = new RadioButton();
	final private RadioButton effectiveButton = new RadioButton();
	final private NumField lumpSumField = new NumField();
	/**
	 * Filled only by the table listener and refreshState; it is signed so that a negative total
	 * can be shown and then rejected by abrechnen.
	 */
	final private NumField effectiveField = new NumField();

	public PropertyUpkeepPanel(PropertyDialog host) {
		super();
		this.host = host;
		
		setLayout(new BorderLayout());

	    choiceGroup.add(lumpSumButton);
	    choiceGroup.add(effectiveButton);

	    lumpSumButton.setText("pauschal");
	    effectiveButton.setText("effektiv");
	    // Both radio buttons route through actionPerformed, which handles the discard confirmation
	    // and the table's visibility.
	    choiceGroup.addActionListener(this);

	    inputPanel.setLayout(new GridBagLayout());
	    GridBagConstraints gbc;

	    gbc = new GridBagConstraints();
	    gbc.anchor = GridBagConstraints.WEST;
	    gbc.gridx = 0; gbc.gridy = 0;
	    gbc.insets = new Insets(0, 0, 0, 8);
	    inputPanel.add(lumpSumButton, gbc);
	    gbc = new GridBagConstraints();
	    gbc.anchor = GridBagConstraints.WEST;
	    gbc.gridx = 0; gbc.gridy = 1;
	    gbc.insets = new Insets(0, 0, 0, 8);
	    inputPanel.add(effectiveButton, gbc);
	    	    
	    gbc = new GridBagConstraints();
	    gbc.gridy = 0; gbc.gridx = 1;
	    gbc.fill = GridBagConstraints.HORIZONTAL;
	    inputPanel.add(lumpSumField, gbc);
	    lumpSumField.setEditable(false);

	    gbc = new GridBagConstraints();
	    gbc.gridy = 1; gbc.gridx = 1;
	    gbc.fill = GridBagConstraints.HORIZONTAL;
	    inputPanel.add(effectiveField, gbc);
	    effectiveField.setEditable(false);
	    effectiveField.setMaxValue(999999999999f);
	    effectiveField.setSigned(true);

		
	    JPanel hintPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
	    hintPanel.add(inputPanel);

	    add(hintPanel, BorderLayout.NORTH);
	    add(upkeepPanel.mainPanel, BorderLayout.CENTER);
	    
	    hintPanel.setBorder(createTitledBorder("Liegenschaftsunterhalt: pauschaler oder effektiver Abzug?"));
		inputPanel.setBorder(createTitledBorder());
		
		// Path of the upkeep info sheet in the PDFAG folder beside the jar, shown as a link above
		// the table.
		String fileName = AppUtils.getJarPath() + "PDFAG" + File.separator + "Liegenschaftsunterhalt.pdf";
	    upkeepPanel.showInfo("Merkblatt Liegenschaftsunterhalt", fileName);
	}
    @Override
	public void einrichten() {
	    // The choice is restored from the list's ja flag. actionPerformed(null) then applies the
	    // same visibility and clearing logic as a click, so with lump sum selected and items
	    // present the user is asked whether to discard them.
	    lumpSumButton.setSelected(!getUpkeepItems().ja);
	    effectiveButton.setSelected(getUpkeepItems().ja);
	    actionPerformed(null);
	    
	    upkeepPanel.einrichten();
	    
		// Recomputing on show picks up changes made meanwhile on the other tabs of the dialog.
		addComponentListener(new ComponentAdapter() {
			/** Wird aufgerufen, wenn die Liste angezeigt wird */
			@Override
			public void componentShown(ComponentEvent e) {
				refreshLumpSumAmount();
			}
		});
	}
    @Override
	public boolean abrechnen() {
		// The list panel runs first and may add a blank row and fail when effective is chosen with
		// no items; its result is what this method finally returns.
		boolean ok = upkeepPanel.abrechnen();
		refreshLumpSumAmount();
		boolean effektiv = effectiveButton.isSelected();
		
		getUpkeepItems().ja = effektiv;
		
		// This reads as (effective and the table model reports no changes) or (effective total
		// below 0). A negative total is therefore rejected even when lump sum is selected. The
		// notice is shown only while the OK action is set, but false is returned in either case.
		if (effektiv && !((EditableTablePanel.EditableTableModel) upkeepPanel.table.getModel()).hasChanges() || effectiveField.getValue() < 0) {
			upkeepPanel.enablePanel();
			boolean nochAktion = isActionSet(ActionId.OK);
			if (nochAktion) {
				MessageDialog.showNoticeTitled("Das Total des Liegenschaftsunterhalts darf nicht kleiner als 0 sein.", "Liegenschaftsunterhalt");
			}
			return false;
		}
		
		upkeepPanel.disablePanel();
		
		// For rented property the check that effective costs are not below the lump sum is
		// skipped.
		boolean leaseCheck = host.propertyTab.getRentValue() > 0; 
		
		// Example: a lump sum of 2400 with effective costs of 1800 is rejected with a notice.
		if (!leaseCheck && !isLumpSumChosen() && getEffectiveAmount() < getLumpSumAmount()) {
			MessageDialog.showNotice(host, "Der pauschale Liegenschaftsunterhalt ist grösser als die von Ihnen erfassten effektiven Kosten.\nBitte korrigieren Sie Ihre Eingabe.");
			return false;

		}
		var mHome = host.getRecord();
		mHome.lumpSumChosen = lumpSumButton.isSelected();
		// totalAmount is the upkeep amount that PropertyListPanel.abrechnen adds to position 280.
		mHome.totalAmount = mHome.lumpSumChosen ? getLumpSumAmount() : getEffectiveAmount();
		return ok;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		RecordList<UpkeepItem> items = getUpkeepItems();
		// Switching to lump sum with items present asks for confirmation. Declining reselects
		// effective; confirming, or having an empty list, clears the items.
		if (lumpSumButton.isSelected()) {
			if (items.size() != 0 && !MessageDialog.confirmDiscardDefault()) {
				effectiveButton.setSelected(true);
			}
			else {
				items.clear();
				upkeepPanel.table.refresh();
			}
		}
		
		// The upkeep item list is only shown for the effective deduction
		upkeepPanel.mainPanel.setVisible(effectiveButton.isSelected());
		// Selects the last item so editing continues there; any exception raised while focusing or
		// selecting is ignored.
		try {
			if (upkeepPanel.mainPanel.isVisible()) {
				int row = items.size() - 1;
				if (row >= 0) {
					upkeepPanel.table.requestFocusInWindow();
					upkeepPanel.table.setRowSelectionInterval(row, row);
				}
			}
		} catch (Exception ex) {
		}
	}

	public RecordList<UpkeepItem> getUpkeepItems() {
		return host.getRecord().upkeepItems;
	}
	
	public boolean isLumpSumChosen() {
		return lumpSumButton.isSelected();
	}

	public double getLumpSumAmount() {
		return lumpSumField.getParsedValue(true);
	}

	public void setLumpSumAmount(double value) {
		lumpSumField.setValue(value);
	}

	public double getEffectiveAmount() {
		return effectiveField.getParsedValue(true);
	}

	public void setEffectiveAmount(double value) {
		effectiveField.setValue(value);
	}

	public void setLumpSumEnabled(boolean state) {
		lumpSumButton.setEnabled(state);
		// Disabling the lump sum forces the effective choice and shows the table directly, without
		// going through actionPerformed.
		if (!state) {
			effectiveButton.setSelected(true);
			upkeepPanel.mainPanel.setVisible(true);
		}
	}

	public void refreshLumpSumAmount() {
		// Arguments are: rented (rent > 0), property type 4, building age, business assets, the
		// canton pro-rata value if positive or else the canton rental value, residence right,
		// ownership share, and an acquisition flag. The acquisition flag is true for purchase
		// reason 1 or for an acquisition in the current tax year.
		lumpSumField.setValue(host.getRecord().calculateLumpSum( 
				host.propertyTab.getRentValue() > 0, 
				host.propertyTab.getPropertyType() == 4, 
				host.propertyTab.getBuildingAge(), 
				host.propertyTab.isBusinessAssets(), 
				host.propertyTab.getCantonProRata() > 0 ? host.propertyTab.getCantonProRata() : host.propertyTab.getCantonRentalValue(),
				host.leaseTab.hasWohnrecht(), 
				host.propertyTab.getOwnershipShare(), 					
				 (host.purchaseTab.getAntrittGrund() == 1 
						 || host.purchaseTab.hasAntritt() && host.purchaseTab.getAntrittValue() == AppSettings.getTaxYear())
				));

	}

	public int getHelpId() {
		return 103;
	}
    
    @Override
	public void setNames() {
    	// Gives every input a dotted name under the prefix Unterhalt, for example
    	// Unterhalt.Effektiv.Wert.
    	final String prefix = "Unterhalt";
        setName(prefix);

        lumpSumButton.setName(prefix + ".Pauschal." + "Wahl");
        lumpSumField.setName(prefix + ".Pauschal." + "Wert");
        effectiveButton.setName(prefix + ".Effektiv." + "Wahl");
        effectiveField.setName(prefix + ".Effektiv." + "Wert");

        upkeepPanel.setNames();
    }



    /**
     * Inner panel that reads the enclosing radio buttons and writes its totals into
     * effectiveField.
     */
    private final class UpkeepListPanel extends EditableTablePanel<UpkeepItem> {
		private final JPanel hintPanel = new JPanel(new BorderLayout());
	
		/** Listenpanel für die Unterhaltskosten */
		public UpkeepListPanel() {
			mainPanel.add(hintPanel, new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
			JLabel l = new JLabel("<html>Die Erfassung von negativen Werten ist möglich." +
					" Zum Beispiel zur Erfassung des Anteils der Investitionskosten oder Abzug der erhaltenen Unterstützungsbeiträge" +
					"</html>");
			hintPanel.add(l, BorderLayout.CENTER);
		}
		/** Liefert das Datenmodell der Tabelle */
		@Override
		public TableModelBase<UpkeepItem> createModel() {
			// Every model change recomputes the effective total from the amount column, skipping
			// non-Number cells: amounts 1200 and -300 give 900.
			UpkeepTableModel model = new UpkeepTableModel(host.getRecord());
        	model.addTableModelListener(new TableModelListener() {
				@Override
				public void tableChanged(TableModelEvent e) {
				    double totalAmount = 0;
				    for (int i=0; i < model.getRowCount(); i++) {
				    	Object obj = model.getValueAt(i, UpkeepTableModel.COL_AMOUNT);
				    	if (obj != null && obj instanceof Number) {
				    		totalAmount += ((Number)obj).doubleValue();
				    	}
				    }
				    effectiveField.setValue(totalAmount);
				}
			});
			return model;
		}
		@Override
		public final void showInfo(String title, String value) {
			// A null title adds no info link; otherwise the link is placed above the
			// negative-values hint.
			if (title == null) return;
			hintPanel.add(infoPanel, BorderLayout.NORTH);
			infoPanel.add(hintLabel);
			hintLabel.setLink(value);
			hintLabel.setText(title);		}

		@Override
		public boolean abrechnen() {
			if (!super.abrechnen()) return false;
			// Effective with an empty list adds a blank row and fails, so the user is led to enter
			// at least one item.
			if (effectiveButton.isSelected() && getRecordList().isEmpty()) {
				addRow();
				table.refresh();
				return false;
			}
			return true;
		}

		@Override
		public void einrichten() {
			super.einrichten();
			// Each click on the effective button appends another blank row, in addition to the
			// group listener's handling.
			effectiveButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					addRow();
					table.refresh();
				}
			});
		}
		/** Aktualisiert das Total der effektiven Kosten */
		@Override
	    public void refreshState() {
	    	super.refreshState();
	    	double totalAmount = 0;
	    	// Sums the items' amount fields directly, so fractions are kept, whereas the model
	    	// listener sums the truncated long column values.
	    	for (int i=0; i < getRecordList().size(); i++) {
	    		totalAmount += ((UpkeepItem) ((UpkeepList) getRecordList()).get(i)).amount;
	    	}
	    		effectiveField.setValue(totalAmount);
		}
		/** Liefert den Titel des Panels für die Überschrift */
	    protected String getQuestion() {
			return "Liegenschaftsunterhalt: pauschaler oder effektiver Abzug?";
		}
		/** Liefert die Hilfe-ID */
	    public int getHelpIndex() {
			return 103;
		}
		/** Liefert die Liste der Unterhaltskosten */
	    @Override
	    public RecordList<UpkeepItem> getRecordList() {
			return getUpkeepItems();
		}
	    /** Liefert den aktuellen Titel */
	    @Override
	    public String getTitle() {
			return "Liste der effektiven Liegenschaftsunterhaltkosten";
		}
	    /** Liefert den Dialogtitel für die aktuelle Liste */
	    public String getDialogTitle() {
			return getTitle();
		}
		/** Erstellt ein neues Element für diese Liste */
	    @Override
	    public UpkeepItem createRecord() {
	        return new UpkeepItem();
	    }

	    @Override
	    public boolean hasJaNeinOption() {
	        // The radio buttons above take the place of a yes/no question for this list.
	        return false;
	    }
	
		/** Datenmodell der Unterhaltstabelle */
		public class UpkeepTableModel extends EditableTablePanel<UpkeepItem>.EditableTableModel {
			public static final int COL_DATE = 0;
			public static final int COL_ISSUER = 1;
			public static final int COL_SERVICE = 2;
			public static final int COL_AMOUNT = 3;
	    	/** Konstruktor des Tabellenmodells */
			public UpkeepTableModel(PropertyRecord mRecord) {
	    		super();
		        // Five columns; the last, unnamed one holds deleteEditor for removing a row.
		        this.columns = new String[]{ "Datum", "Rechnungssteller", "Leistung", "bez. Betrag", "" };
	            this.colWidths = new int[]{ -6, 20, 25, -6, -1};
	        	this.colAligns = new int[]{SwingConstants.LEFT, SwingConstants.LEFT, SwingConstants.LEFT, 
	        			   SwingConstants.RIGHT, SwingConstants.RIGHT};
	        	this.lst = mRecord.upkeepItems;
		        
		        // Date entries are limited to the tax period's start and end.
		        EditableTablePanel.TextFieldCell f0 = new EditableTablePanel.TextFieldCell(AppSettings.getPeriodStart(), AppSettings.getPeriodEnd());
		        EditableTablePanel.FieldCell f1 = new EditableTablePanel.FieldCell(); f1.setMaxLength(30);
		        EditableTablePanel.FieldCell f2 = new EditableTablePanel.FieldCell(); f2.setMaxLength(60);
		        // Amounts allow 8 characters and a sign, so negative entries such as deducted
		        // subsidies are accepted.
		        EditableTablePanel.ListFieldCell f3 = new EditableTablePanel.ListFieldCell(); f3.setMaxLength(8);
                f3.setSigned(true);

		        cellEditors = new TableCellEditor[]{ UpkeepListPanel.this.new FieldCellEditor(f0, table),
		                UpkeepListPanel.this.new FieldCellEditor(f1, table),
		                UpkeepListPanel.this.new FieldCellEditor(f2, table),
		                UpkeepListPanel.this.new FieldCellEditor(f3, table),
		                deleteEditor
		        };
		    }
			/** Liefert den Wert einer Spalte */
			@Override
	        public Object getValueAt(UpkeepItem t, int column) {
				switch (column) {
					case COL_DATE:		return new CellText(t.date);
					case COL_ISSUER:	return t.issuer;
					case COL_SERVICE:	return t.service;
					// The amount is truncated toward zero for display and totals: 199.95 shows as
					// 199.
					case COL_AMOUNT:	return Long.valueOf((long)t.amount);
				}
				return null;		
			}
			/** Setzt den Wert einer Zelle */
			@Override
	        public void setValueAt(Object value, int row, int column) {
	    		// A failure here, for example a null value or a missing row, is logged, and that
	    		// cell's value does not reach the model.
	    		try {
					UpkeepItem t = lst.get(row);
					switch (column) {
						case COL_DATE:		t.date = value.toString();			break;
						case COL_ISSUER:	t.issuer = value.toString();		break;
						case COL_SERVICE:	
							t.service = value.toString();			
							break;
						case COL_AMOUNT:	
							try {
								t.amount = NumField.parseNumber(value.toString()); 
							} catch (Exception e) {
								// Input that cannot be parsed stores an amount of 0 instead of
								// failing the edit.
								t.amount = 0;
							}
							break;
					}
				} catch (Exception e) {
		            Log.error("Fehler beim setzen eines Unterhaltwertes. Der Eintrag wurde nicht ins Daten-Modell übertragen.", PropertyUpkeepPanel.this.getClass(), e);
				}
			}
	
	        /** Ermittelt den Status einer Zeile: leer / unvollständig / OK */
	        @Override
	        public int getStatus(UpkeepItem t) {
	        	boolean hasAmount = t.amount != 0;
	        	boolean hasDate = AppUtils.parseGermanDate(t.date) != null;
	        	boolean hasIssuer = !AppUtils.isNullOrEmpty(t.issuer);
	        	boolean hasService = !AppUtils.isNullOrEmpty(t.service);
	    		// Returns 1 when all four fields are filled, 0 when all are empty and -1
	    		// otherwise. An amount of 0 counts as empty, and a date counts only if it parses
	    		// as a German date.
	    		return hasAmount && hasDate && hasIssuer && hasService ? 1 : !hasAmount && !hasDate && !hasIssuer && !hasService ? 0 : -1;
			}
		}
	}
}
