/*
 * Lists the taxpayer's properties in a table and turns them into tax form values. The constructor
 * installs an italic cell renderer, a selection listener that enables or disables the add, edit,
 * delete and copy buttons, and a focus listener that locks the yes/no answer. A row counts as
 * linked when its inheritanceKind matches the kind of any entry in
 * TaxData.AppContext.inheritances. isRowListed makes that check, and the selection listener,
 * updateState, hasListedProperty and the renderer all rely on it. abrechnen sums the qualifying
 * properties into the form positions and then calls writeAssetPositions.
 */
package ch.beldador.et.ag.liegenschaften.kaufverkauf;

import ch.beldador.compos.CellText;
import ch.beldador.compos.table.CellRendererBase;
import ch.beldador.compos.table.TableModelBase;
import ch.beldador.compos.table.TableWidget;
import ch.beldador.et.tax.utils.TableModels;
import ch.beldador.et.tax.utils.AppSettings;
import ch.beldador.et.tax.utils.TaxFormCodes.FormCode;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.securities.Inheritance;
import ch.beldador.et.ag.utils.data.records.property.PropertyList;
import ch.beldador.et.ag.utils.data.records.property.PropertyRecord;
import ch.beldador.et.lib.AppUtils;
import ch.beldador.et.lib.data.RecordList;
import ch.beldador.et.lib.dialogs.RecordPanel;
import ch.beldador.et.lib.form.ValueStore;
import ch.beldador.et.lib.table.ListPanel;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.text.NumberFormat;
import java.util.List;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Liste der Liegenschaften.
 */
public class PropertyListPanel extends ListPanel<PropertyRecord> {

	/** Konstruktor */
	public PropertyListPanel() {
		super(true);
		
    	// With civil status 2 the answer is forced to yes and cannot be changed, and the list's ja
    	// flag is set so abrechnen includes the properties.
    	if (TaxData.CivilStatus.civilStatus == 2) {
    		yesButton.setSelected(true);
			noButton.setEnabled(false);
	        TaxData.AppContext.properties.ja = true;
    	}
    	
		getJTable().setDefaultRenderer(Object.class, new PropertyCellRenderer());

		addSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent ev) {
				// Ignoring intermediate events updates the buttons once per final selection
				// instead of on every drag step.
				if (ev.getValueIsAdjusting()) return;
				ListSelectionModel es = ((ListSelectionModel) ev.getSource());
				addButton.setEnabled(AppUtils.getGlobals().isUnrestricted() ||  getList().canAdd());
				
				editButton.setEnabled(!es.isSelectionEmpty());
				
				// Rows linked to an inheritance cannot be deleted
				deleteButton.setEnabled(!es.isSelectionEmpty() && !isRowListed(((TableModelBase<?>) table.getModel()).getDisplayedList(), table.getSelectedRow()));
			    //Kopieren
				copyButton.setEnabled(!es.isSelectionEmpty() && getList().canAdd());

				// A selection scrolls the row into view; an empty selection calls updateState,
				// which also reapplies the delete lock for linked rows.
				if (!es.isSelectionEmpty()) {
				    notYellow();
				
					int idx = table.getSelectedRow();
					table.scrollRectToVisible(table.getCellRect(idx, 0, true));
				}
				else {
					updateState();
				}
			}
		});
		
		table.addFocusListener(new FocusListener() {
			@Override
			public void focusLost(FocusEvent e) { }
			@Override
			public void focusGained(FocusEvent e) {
		    	// Yes/no can only be toggled while no row is linked to an inheritance and civil
		    	// status is not 2, so the answer cannot be switched to no while linked rows exist.
		    	if (!hasListedProperty(TaxData.AppContext.properties) && TaxData.CivilStatus.civilStatus != 2) {
				    	yesButton.setEnabled(true);
				    	noButton.setEnabled(true);
		    	} else {
			    	yesButton.setEnabled(false);
			    	noButton.setEnabled(false);
		    	}
			}
		});
	}

	@Override
	public RecordPanel<PropertyRecord> createDialog(PropertyRecord b) {
		PropertyDialog newdlg = new PropertyDialog(b);
		return newdlg;
	}
	
    @Override
	public RecordList<PropertyRecord> getList() { return (PropertyList) TaxData.AppContext.properties; }
	/** Erstellt ein neues Element für diese Liste */
	@Override
    public PropertyRecord createItem() {
		// Ids are one above the current maximum: ids 1 and 3 give 4, and an empty list gives 1.
		// Because id is a byte, a maximum of 127 wraps to -128.
		byte id = 0;
		for (PropertyRecord p : getList()) if (p.id > id) id = p.id;
		return new PropertyRecord((byte) (id + 1));
    }
	/** Die Kopie erhält eine eigene Nummer (die grösste + 1) */
	@Override
	protected PropertyRecord copyItem(PropertyRecord item) {
		PropertyRecord copy = super.copyItem(item);
		// The copy takes the next id from createItem, computed from the list as it is at this
		// point.
		copy.id = createItem().id;
		return copy;
	}
	/** This entry is displayed left of the button to add a new item */
	@Override
	protected String getAddLabel() {
		return "Liegenschaft";
	}

	@Override
	public String getListTitle() { return "Liste der Liegenschaften"; }
	@Override
	public TableModelBase<PropertyRecord> createModel() { return new TableModels.PropertyModel(); }
	@Override
	public String getDialogTitle() { return getListTitle(); }
	@Override
	protected String getQuestion() {
		return new StringBuffer("Sind ")
			.append(AppSettings.getSalutation())
			.append(" Besitzer oder Nutzniesser einer Liegenschaft im In- oder Ausland oder sind ")
			.append(AppSettings.getSalutation())
			.append(" an Liegenschaften im In- oder Ausland beteiligt (z.B. aus Erbschaft)?")
			.toString();
}

	@Override
	public int getHelpIndex() { return 129; }

	/**
	 * Ins Formular, aus den privaten Liegenschaften (ohne Geschäftsvermögen und ohne die Liegenschaften
	 * unverteilter Erbschaften, die mit dem Erbanteil in Ziffer 717 zählen): Eigenmietwert Kanton (271),
	 * Miet- und Pachtzinsen (274), Erlös aus Stromverkauf (279), Unterhalt (280), Steuerwert (720); für
	 * den Bund der höhere Eigenmietwert (b51) und der Pauschalabzug darauf (b60). Die Hypotheken zählen
	 * zu den Schulden (Ziffern 310, 750).
	 */
	@Override
	public boolean abrechnen() {
		boolean ok = super.abrechnen();
		long rental = 0, rent = 0, electricity = 0, upkeep = 0, taxValue = 0, federalRental = 0, federalUpkeep = 0;
		// When ja is false every total stays 0, and the form positions below are still written,
		// overwriting them with zeros.
		if (getList().ja) {
			for (PropertyRecord p : getList()) {
				if (p.businessAssets || TaxData.AppContext.isCommunityProperty(p)) continue;
				// Example: rentalValues[1] = 12000.4 and rentalValues[2] = 15000 give 12000 for
				// the canton and round(2999.6) = 3000 for b51.
				rental += Math.round(p.rentalValues[1]);
				rent += p.rentValue;
				electricity += p.getPhotovoltaic();
				upkeep += Math.round(p.totalAmount);
				taxValue += p.taxValue;
				federalRental += Math.round(p.rentalValues[2] - p.rentalValues[1]);
				// The federal lump sum applies only to the extra federal rental value: 3000 × 20 /
				// 100 = 600 when unterhaltProzent() is 20.
				if (p.lumpSumChosen && p.totalAmount > 0)
					federalUpkeep += Math.round((p.rentalValues[2] - p.rentalValues[1]) * p.unterhaltProzent() / 100);
			}
		}
		ValueStore.setValue(1, FormCode.pos_271, rental);
		ValueStore.setValue(1, FormCode.pos_274, rent);
		ValueStore.setValue(1, FormCode.pos_279, electricity);
		ValueStore.setValue(1, FormCode.pos_280, upkeep);
		ValueStore.setValue(1, FormCode.pos_720, taxValue);
		ValueStore.setValue(1, FormCode.pos_b51, federalRental);
		ValueStore.setValue(1, FormCode.pos_BundLiegenschaftsunterhaltPauschal, federalUpkeep);
		// Runs after the positions are set; the result of super.abrechnen is returned no matter
		// what the totals are.
		TaxData.AppContext.writeAssetPositions();
		return ok;
	}

	/**
	 * Treats null, empty strings, empty CellText and numeric zero as blank; any other type is
	 * never blank.
	 */
	static boolean isBlank(Object c) {
		if (c == null) return true;
		else if (c instanceof String) return AppUtils.isNullOrEmpty(c.toString());
		else if (c instanceof CellText) return ((CellText) c).length() == 0;
		else if (c instanceof Number) return ((Number) c).doubleValue() == 0;
		return false;
	}

	/**
	 * Returns true, when at least one row of the given list is linked to an inheritance
	 */
	public boolean hasListedProperty(List<?> displayedList) {
		// Returns false when the list is not a PropertyList or is empty; otherwise checks each
		// index of the property list with isRowListed.
		if (!(displayedList instanceof PropertyList) || displayedList.size() == 0) 
			return false;
		for (int i = 0; i < TaxData.AppContext.properties.size(); i++) 
			if (isRowListed(displayedList, i))
				return true;
		return false;
	}

	/** Zeilen mit Bezug zu einer Erbschaft können nicht gelöscht werden (auch nach dem Nachführen der Schaltflächen) */
	@Override
	public void updateState() {
		super.updateState();
		// super.updateState may re-enable delete, so the lock for a linked row is applied again
		// afterwards.
		if (table.getSelectedRow() >= 0 && isRowListed(((TableModelBase<?>) table.getModel()).getDisplayedList(), table.getSelectedRow()))
			deleteButton.setEnabled(false);
	}

	public boolean isRowListed(List<?> displayedList, int row) {
		// Returns false for any list that is not a PropertyList.
		if (!(displayedList instanceof PropertyList)) return false;
		final PropertyRecord property = ((PropertyList) displayedList).get(row);
		for (int i = 0; i < TaxData.AppContext.inheritances.size(); i++)	
			if (property.inheritanceKind == (byte) ((Inheritance) TaxData.AppContext.inheritances.get(i)).kind)
				return true;
		return false;
	}

	
	/** Darstellung der Zelleninhalte. Zeilen mit Bezug zu einer Erbschaft werden kursiv dargestellt */
	public class PropertyCellRenderer extends CellRendererBase<PropertyRecord> {

		NumberFormat numberFormat;
		
		@Override
		public Component getTableCellRendererComponent(JTable tab, Object value,
				boolean isSelected, boolean hasFocus, int row, int col) {
			Component cr = super.getTableCellRendererComponent(tab, value, isSelected, hasFocus, row, col);

			// Italic is added to the table's own font style, so every column of a linked row is
			// marked.
			List<?> displayedList = ((TableModelBase<?>) tab.getModel()).getDisplayedList();
			
			// Italic font for rows linked to an inheritance
			if (tab.getModel() instanceof TableModelBase && isRowListed(displayedList, row)) 
				cr.setFont(new Font(tab.getFont().getFontName(), tab.getFont().getStyle() + Font.ITALIC, tab.getFont().getSize()));			
			
			return cr;
		}
	}

}
