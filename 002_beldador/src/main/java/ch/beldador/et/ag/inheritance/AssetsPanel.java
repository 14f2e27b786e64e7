/*
 * Card listing the assets of an undivided inheritance. ItemsPanel does all table editing; this
 * class only names the card "Vermoegen" and supplies the record's securities list.
 */
package ch.beldador.et.ag.inheritance;

import ch.beldador.et.ag.utils.model.assets.SecurityItem;

import java.util.List;

/**
 * Karte "Vermögen, Wertschriften und Guthaben" einer unverteilten Erbschaft.
 */
public class AssetsPanel extends ItemsPanel {

	private static final long serialVersionUID = 1L;

	public AssetsPanel(InheritancePanel dialog) {
		super(dialog, "Vermoegen");
	}

	@Override
	public List<SecurityItem> getItems() {
		return dialog.record.securitiesList();
	}
}
