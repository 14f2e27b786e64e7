package ch.beldador.compos.chooser;

import ch.beldador.compos.buttons.DialogButtons;
import ch.beldador.et.lib.dialogs.HelpButton;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

/**
 * Modaler Dialog zur Auswahl der Art eines neuen Eintrags aus einer Liste.
 */
public class ImportChooser extends JDialog {

	private static final long serialVersionUID = 1L;

	public final JList<String> list;
	public final DialogButtons btnOK = new DialogButtons("OK");
	public final DialogButtons btnCancel = new DialogButtons("Abbrechen");
	/** Wert (Index in den Optionen) jeder Zeile der Liste */
	private final List<Integer> values = new ArrayList<>();
	private Integer selection;

	/**
	 * @param text Text über der Liste
	 * @param options Bezeichnungen; der Index ist der Wert der Auswahl, leere Einträge werden nicht gezeigt
	 * @param selected Wert, der zu Beginn ausgewählt ist
	 * @param icon Symbol neben dem Text, null für keines
	 * @param helpNr Nummer der Hilfeseite
	 */
	public ImportChooser(Component parent, String text, String title, String[] options, byte selected, Icon icon,
			int helpNr) {
		super(parent == null ? null : SwingUtilities.getWindowAncestor(parent), title, ModalityType.APPLICATION_MODAL);
		List<String> labels = new ArrayList<>();
		for (int i = 0; i < options.length; i++) {
			if (options[i] != null && !options[i].isEmpty()) {
				labels.add(options[i]);
				values.add(i);
			}
		}
		list = new JList<>(labels.toArray(new String[0]));
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list.setSelectedIndex(Math.max(0, values.indexOf((int) selected)));
		list.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) {
					btnOK.doClick();
				}
			}
		});
		JPanel content = new JPanel(new BorderLayout(5, 5));
		content.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		content.add(new JLabel(text, icon, JLabel.LEFT), BorderLayout.NORTH);
		content.add(new JScrollPane(list), BorderLayout.CENTER);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(new HelpButton(helpNr));
		buttons.add(btnOK);
		buttons.add(btnCancel);
		content.add(buttons, BorderLayout.SOUTH);
		btnOK.addActionListener(e -> {
			selection = list.getSelectedIndex() < 0 ? null : values.get(list.getSelectedIndex());
			dispose();
		});
		btnCancel.addActionListener(e -> dispose());
		getRootPane().setDefaultButton(btnOK);
		setContentPane(content);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		pack();
		setLocationRelativeTo(parent);
	}

	/** Zeigt den Dialog; @return Wert der Auswahl, null bei "Abbrechen" */
	public Integer showDialog() {
		setVisible(true);
		return selection;
	}
}
