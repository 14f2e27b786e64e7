package ch.beldador.et.lib.dialogs;

import ch.beldador.et.lib.transfer.BelegHelper;
import ch.beldador.et.lib.wizard.WizardPageDefinition;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * Belegbereich des Hauptfensters: die Belege zur angezeigten Seite.
 */
public class BelegPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	final BelegHelper helper;
	public final JTable table = new JTable();
	private final JLabel titleLabel = new JLabel();
	/** die Seite, deren Belege gezeigt werden */
	private WizardPageDefinition page;

	public BelegPanel(BelegHelper helper) {
		super(new BorderLayout());
		this.helper = helper;
		add(titleLabel, BorderLayout.NORTH);
		add(new JScrollPane(table), BorderLayout.CENTER);
	}

	/** Zeigt die Belege zur Seite. */
	public void update(WizardPageDefinition page) {
		this.page = page;
		titleLabel.setText(page == null ? "" : "Belege: " + page.getTitle());
	}

	/** Zeigt die Belege der Seite neu (ihre Antworten können die Belege ändern). */
	public void refresh() {
		update(page);
	}
}
