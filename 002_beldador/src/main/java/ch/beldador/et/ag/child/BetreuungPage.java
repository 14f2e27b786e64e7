/*
 * Connects the care-recipient list of TaxData.CivilStatus to ListPanel. It supplies the list, new
 * records, a CarePanel for each record, the table model, the titles, the question and the help
 * index.
 */
package ch.beldador.et.ag.child;

import ch.beldador.compos.table.TableModelBase;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.model.person.CareRecipient;
import ch.beldador.et.lib.data.RecordList;
import ch.beldador.et.lib.dialogs.RecordPanel;
import ch.beldador.et.lib.table.ListPanel;
import ch.beldador.et.tax.utils.TableModels;

/**
 * Seite "Betreuung": die pflegebedürftigen Personen, die im Haushalt betreut werden; jede wird in
 * ihrem Dialog ({@link CarePanel}) erfasst.
 */
public class BetreuungPage extends ListPanel<CareRecipient> {

	private static final long serialVersionUID = 1L;

	@Override
	public RecordList<CareRecipient> getList() {
		return TaxData.CivilStatus.caretakers;
	}

	@Override
	public CareRecipient createItem() {
		// A new recipient is numbered by the list size plus one; for example, with two entries
		// already present it gets 3.
		return new CareRecipient(getList().size() + 1);
	}

	@Override
	public RecordPanel<CareRecipient> createDialog(CareRecipient item) {
		return new CarePanel(item);
	}

	@Override
	public String getListTitle() {
		return "Betreute Personen";
	}

	@Override
	public TableModelBase<CareRecipient> createModel() {
		return new TableModels.CareModel();
	}

	@Override
	public String getDialogTitle() {
		return "Betreute Person";
	}

	@Override
	protected String getQuestion() {
		return "Betreuen Sie in Ihrem Haushalt pflegebedürftige Personen?";
	}

	@Override
	public int getHelpIndex() {
		// The same help number, 121, that CarePanel sets in einrichten.
		return 121;
	}
}
