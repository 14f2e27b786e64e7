/*
 * Accepts every folder, so a file chooser can still move through directories. It also accepts
 * files whose names end in a dot plus one of the given extensions, ignoring case.
 */
package ch.beldador.et.lib.files;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Dateifilter nach Dateiendungen.
 */
public class ExtensionFileFilter extends FileFilter {

	private final String[] extensions;
	private final String description;

	public ExtensionFileFilter(String extension, String description) {
		this(new String[] {extension}, description);
	}

	public ExtensionFileFilter(String[] extensions, String description) {
		this.extensions = extensions;
		this.description = description;
	}

	@Override
	public boolean accept(File file) {
		if (file.isDirectory()) {
			return true;
		}
		// Both the name and the extension are lowercased, so extension "ETX" matches "a.etx". The
		// dot is added here, so extensions are given without it; with an empty array, no file
		// passes.
		String name = file.getName().toLowerCase();
		for (String extension : extensions) {
			if (name.endsWith("." + extension.toLowerCase())) {
				return true;
			}
		}
		return false;
	}

	@Override
	public String getDescription() {
		return description;
	}
}
