package ch.beldador.et.lib.transfer;

import ch.beldador.et.lib.data.RecordList;

import java.util.ArrayList;

/**
 * Die Belegliste der Erklärung: zuerst die zwei Dateien, die EasyTax erzeugt, dann die angehängten Belege.
 */
public class FileList extends RecordList<FileListItem> {
	private static final long serialVersionUID = 1L;

	public FileList() {
		maxRows = 52; // höchste Anzahl Einträge, mit den erzeugten Dateien
		add(new PlaceholderFileListItem("Steuererklärung (XML)"));
		add(new PlaceholderFileListItem("Steuererklärung (PDF)"));
	}

	/** @return ob noch ein Beleg angehängt werden kann */
	public boolean canAdd() {
		return size() < maxRows;
	}

	/** @return die angehängten Belege, ohne die erzeugten Dateien */
	public ArrayList<FileListItem> getRealItems() {
		ArrayList<FileListItem> result = new ArrayList<>();
		for (FileListItem item : this) {
			if (!(item instanceof PlaceholderFileListItem)) {
				result.add(item);
			}
		}
		return result;
	}

	/** @return ob ein Beleg der Dokumentart angehängt ist */
	public boolean containsDateiArtId(int id) {
		return getRealItems().stream().anyMatch(item -> item.getDateiArtId() == id);
	}
}
