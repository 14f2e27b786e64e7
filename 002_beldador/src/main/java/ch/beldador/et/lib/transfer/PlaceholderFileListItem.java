package ch.beldador.et.lib.transfer;

/**
 * Eintrag der Belegliste für eine Datei, die EasyTax bei der Übermittlung selbst erzeugt (XML und PDF der Erklärung).
 */
public class PlaceholderFileListItem extends FileListItem {
	private static final long serialVersionUID = 1L;

	private final String name;

	public PlaceholderFileListItem(String name) {
		this.name = name;
	}

	@Override
	public String getFileName() {
		return name;
	}

	@Override
	public boolean testIfExists() {
		return true;
	}
}
