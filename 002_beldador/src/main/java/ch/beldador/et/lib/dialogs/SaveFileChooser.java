/*
 * Save dialog limited to one extension; it starts in the parent folder of the given file and
 * preselects that file. getSelectedFile appends the extension when the chosen name lacks it.
 */
package ch.beldador.et.lib.dialogs;

import ch.beldador.et.lib.files.ExtensionFileFilter;

import java.io.File;

import javax.swing.JFileChooser;

/**
 * Dialog zum Speichern einer Datei mit fester Endung; die Endung wird ergänzt, wenn sie fehlt.
 */
public class SaveFileChooser extends JFileChooser {

	private static final long serialVersionUID = 1L;

	private final String extension;

	public SaveFileChooser(File file, String extension, String description) {
		super(file == null ? null : file.getParentFile());
		this.extension = extension;
		setAcceptAllFileFilterUsed(false);
		setFileFilter(new ExtensionFileFilter(extension, description));
		if (file != null) {
			setSelectedFile(file);
		}
	}

	@Override
	public File getSelectedFile() {
		File file = super.getSelectedFile();
		// The check ignores case; with extension "pdf", "a.PDF" stays as it is, while "a" becomes
		// "a.pdf".
		if (file != null && !file.getName().toLowerCase().endsWith("." + extension.toLowerCase())) {
			file = new File(file.getPath() + "." + extension);
		}
		return file;
	}
}
