package ch.beldador.et.lib.dialogs;

import ch.beldador.compos.buttons.DialogButtons;
import ch.beldador.et.lib.data.DataManager;
import ch.beldador.et.lib.files.ExtensionFileFilter;

import java.awt.GridLayout;
import java.awt.Window;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Startdialog: Daten einer früheren Erklärung übernehmen, eine Erklärung öffnen, die zuletzt bearbeitete wieder
 * öffnen, nach Dateien suchen oder (Schliessen) mit einer neuen Erklärung beginnen. {@link #choice} sagt, was
 * gewählt wurde: 0 übernehmen ({@link #getSelection()}), 1 öffnen, 2 zuletzt bearbeitete, 10 und 11 suchen
 * (zum Übernehmen, zum Öffnen), -1 neu.
 */
public class StartDialog extends ChildDialog {
	private static final long serialVersionUID = 1L;

	public final JLabel wappenLabel = new JLabel();
	/** Wahl "Importieren einer EasyTax-Datei" */
	public final JButton titleLabel = new JButton();
	/** Wahl "zuletzt bearbeitete Erklärung öffnen" */
	public final JButton importButton = new JButton("Zuletzt bearbeitete Erklärung öffnen");
	public final HelpButton panelRef = new HelpButton();
	public int choice = -1;
	private File selection;

	public StartDialog(Window owner, String title) {
		super(owner, title);
		setName("startDialog");
		JPanel choices = new JPanel(new GridLayout(0, 1, 4, 4));
		choices.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		choices.add(titleLabel);
		choices.add(option("Eine EasyTax-Datei öffnen", 1));
		choices.add(importButton);
		choices.add(option("Datei zum Importieren suchen", 10));
		choices.add(option("Datei zum Öffnen suchen", 11));
		choices.add(option("Neue Steuererklärung beginnen", -1));
		choices.add(panelRef);
		titleLabel.addActionListener(e -> {
			JFileChooser chooser = new JFileChooser();
			chooser.setFileFilter(new ExtensionFileFilter(DataManager.getImportExtensions(0), "EasyTax-Dateien"));
			if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
				selection = chooser.getSelectedFile();
				close(0);
			}
		});
		importButton.addActionListener(e -> close(2));
		getContentPane().add(wappenLabel, java.awt.BorderLayout.WEST);
		getContentPane().add(choices, java.awt.BorderLayout.CENTER);
	}

	private JButton option(String text, int value) {
		JButton button = new DialogButtons(text);
		button.addActionListener(e -> close(value));
		return button;
	}

	private void close(int value) {
		choice = value;
		dispose();
	}

	/** @return die Datei, deren Daten übernommen werden */
	public File getSelection() {
		return selection;
	}
}
