/*
 * Searches the user's home folder, up to six levels deep, for tax return files and lets the user
 * pick one from a modal list. The constructor chooses the file extensions, collects matches with
 * find, shows them, and returns only after the dialog closes. OK with a selection stores the file
 * in the static selectedFile and sets result; Cancel only closes the dialog.
 */
package ch.beldador.et.lib.dialogs;

import ch.beldador.compos.buttons.DialogButtons;
import ch.beldador.et.lib.data.DataManager;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.io.File;
import java.io.IOException;
import java.nio.file.FileVisitOption;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Sucht im Benutzerordner nach Steuererklärungen und lässt eine wählen.
 */
public class SearchDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	/** die gewählte Datei */
	public static File selectedFile = null;
	/** wurde eine Datei gewählt? */
	public boolean result = false;

	/**
	 * @param importing Erklärungen des Vorjahres (Import) statt des Steuerjahres suchen
	 */
	public SearchDialog(Frame owner, boolean importing) {
		super(owner, importing ? "Suchen (Import)" : "Suchen", true);
		// The extensions come from DataManager: for tax year 2024, importing looks for eta23 and
		// etu23, otherwise eta24 and etu24.
		List<String> extensions = Arrays.asList(importing ? DataManager.getImportExtensions(0)
				: new String[] {DataManager.getExtension(0), DataManager.getExtension(2)});
		JList<File> list = new JList<>(find(Paths.get(System.getProperty("user.home")), extensions).toArray(new File[0]));
		DialogButtons ok = new DialogButtons("OK");
		DialogButtons cancel = new DialogButtons("Abbrechen");
		ok.addActionListener(e -> {
			// OK without a selection leaves the dialog open.
			if (list.getSelectedValue() != null) {
				// selectedFile is static and keeps an earlier choice, so result tells whether this
				// dialog chose a file.
				selectedFile = list.getSelectedValue();
				result = true;
				dispose();
			}
		});
		cancel.addActionListener(e -> dispose());
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(ok);
		buttons.add(cancel);
		getContentPane().add(new JScrollPane(list), BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		setSize(600, 400);
		setLocationRelativeTo(owner);
		// The dialog is modal, so this call blocks until it is disposed.
		setVisible(true);
	}

	static List<File> find(Path root, List<String> extensions) {
		List<File> found = new ArrayList<>();
		try {
			// With no visit options, symbolic links are not followed; files deeper than six levels
			// below root are not visited.
			Files.walkFileTree(root, EnumSet.noneOf(FileVisitOption.class), 6, new SimpleFileVisitor<Path>() {
				@Override
				public FileVisitResult visitFile(Path p, BasicFileAttributes attrs) {
					// The path is lowercased first, so "X.ETA24" matches "eta24".
					if (extensions.stream().anyMatch(e -> p.toString().toLowerCase().endsWith("." + e))) {
						found.add(p.toFile());
					}
					return FileVisitResult.CONTINUE;
				}

				@Override
				public FileVisitResult visitFileFailed(Path p, IOException exc) {
					// Unreadable entries are skipped instead of ending the search.
					return FileVisitResult.CONTINUE;
				}
			});
		} catch (IOException | RuntimeException e) {
			// die bis dahin gefundenen Dateien gelten
		}
		return found;
	}
}
