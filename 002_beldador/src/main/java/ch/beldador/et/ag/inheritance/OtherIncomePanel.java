/*
 * Card for the other income and assets of an undistributed inheritance: it gives the items panel
 * base the key "UebrigesEinkommen" and, on each call, the income list of the dialog's record.
 */
package ch.beldador.et.ag.inheritance;

import ch.beldador.et.ag.utils.model.assets.SecurityItem;

import java.util.List;

/**
 * Karte "übriges Einkommen und Vermögen" einer unverteilten Erbschaft.
 */
public class OtherIncomePanel extends ItemsPanel {

	private static final long serialVersionUID = 1L;

	public OtherIncomePanel(InheritancePanel dialog) {
		super(dialog, "UebrigesEinkommen");
	}

	@Override
	public List<SecurityItem> getItems() {
		return dialog.record.incomeList();
	}
}
