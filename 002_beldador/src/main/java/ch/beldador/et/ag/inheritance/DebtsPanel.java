package ch.beldador.et.ag.inheritance;

import ch.beldador.et.ag.utils.model.assets.SecurityItem;

import java.util.List;

/**
 * Karte "Schuldzinsen und Schulden (ohne Hypotheken)" einer unverteilten Erbschaft.
 */
public class DebtsPanel extends ItemsPanel {

	private static final long serialVersionUID = 1L;

	public DebtsPanel(InheritancePanel dialog) {
		super(dialog, "Schulden");
	}

	@Override
	public List<SecurityItem> getItems() {
		return dialog.record.debtsList();
	}
}
