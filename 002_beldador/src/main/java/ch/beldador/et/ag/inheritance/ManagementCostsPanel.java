/*
 * Card listing the asset management costs of an undivided inheritance. ItemsPanel does all table
 * editing; this class only names the card "Verwaltungskosten" and supplies the record's cost list.
 */
package ch.beldador.et.ag.inheritance;

import ch.beldador.et.ag.utils.model.assets.SecurityItem;

import java.util.List;

/**
 * Karte "Vermögensverwaltungskosten" einer unverteilten Erbschaft.
 */
public class ManagementCostsPanel extends ItemsPanel {

	private static final long serialVersionUID = 1L;

	public ManagementCostsPanel(InheritancePanel dialog) {
		super(dialog, "Verwaltungskosten");
	}

	@Override
	public List<SecurityItem> getItems() {
		return dialog.record.costsList();
	}
}
