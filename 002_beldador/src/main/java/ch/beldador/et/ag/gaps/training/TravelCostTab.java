/*
 * A table register listing the travel-cost records of the training-cost dialog. Its rows come from
 * the list that the parent container's data object returns, so additions and edits go into that
 * list. New rows start as empty TravelCost objects and are edited in a TravelCostPanel, and the
 * table shows them through TravelCostTableModel.
 */
package ch.beldador.et.ag.gaps.training;

import ch.beldador.compos.table.TableModelBase;
import ch.beldador.et.ag.utils.data.items.TravelCost;
import ch.beldador.et.lib.data.RecordList;
import ch.beldador.et.lib.dialogs.DataPanel;
import ch.beldador.et.lib.table.TableTab;

/**
 * Register zur Erfassung der Fahrtkosten
 * 
 * Detail-Dialog: TravelCostPanel
 *
 */
public class TravelCostTab extends TableTab<TravelCost> {

	public TravelCostTab(WeiterbildungTabs parentTab) {
		super(false);
		this.parentTab = parentTab;
	}
	
	private static final long serialVersionUID = 7779659415777658387L;
	
	/**
	 * Read in createList to reach the shared data object of the dialog.
	 */
	private final WeiterbildungTabs parentTab;

	/** Übernimmt allfällige Dateneingaben; hier ist nichts zu tun.
	 */
		public void commit() {

		}

	
	@Override
	public TableModelBase<TravelCost> createTableModel() {
		return new TravelCostTableModel(createList());
	}

	@Override
	public int getHelpNr() {
		return 5;
	}
	
	/**
	 * Quelle der Daten für die Tabelle: Das Objekt in der Datenhaltung!
	 */
	@Override
	public RecordList<TravelCost> createList() {
		// Asks the parent for its current data object on each call, rather than keeping a list of
		// its own.
		return parentTab.getData().getTravelCosts();
	}

	@Override
	public TravelCost createData() {
		return new TravelCost();
	}

	@Override
	public DataPanel<TravelCost> createPanel(TravelCost datum) {
		return new TravelCostPanel(datum);
	}

	@Override
	protected String getTitle() {
		return "Fahrtkosten";
	}

	@Override
	public String getItemName() {
		return "erfasste Fahrtkosten";
	}

	@Override
	public String getHint() {
		return "Fahrtkosten erfassen durch Anklicken von \"Hinzufügen\"";
	}

	@Override
	protected String getNote() {
		return null;
	}

	@Override
	public boolean abrechnen() {
		commit();
		// Commit has nothing to do, so settling this register always succeeds.
		return true;
	}

}
