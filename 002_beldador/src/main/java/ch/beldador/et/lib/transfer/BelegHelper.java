package ch.beldador.et.lib.transfer;

import ch.beldador.et.lib.transfer.veredler.BelegSituation;

import java.io.File;
import java.util.List;
import java.util.Set;

/**
 * Verbindet die Belegliste des Hauptfensters mit den Belegen der Erklärung.
 */
public interface BelegHelper {

	/** @return die Belege der Erklärung */
	FileList getList();

	/** @return die gewählten Dateien, die als Belege zu den Situationen angehängt werden sollen */
	List<File> selectFiles(Set<BelegSituation> situations);

	/** Zeigt einen Beleg und lässt seine Dokumentart ändern. */
	void edit(FileListItem file, Set<BelegSituation> situations);

	/** @return Spaltentitel der Belegliste */
	String getColumnName();

	/** Hängt die Dateien als Belege an. @return die angehängten */
	List<FileListItem> dropFiles(List<File> files, FileList fileList, Set<? extends BelegSituation> situations);

	String getToolTip(FileListItem item);

	boolean isDragAndDropEnabled();

	/** @return ob noch ein Beleg angehängt werden kann */
	boolean canAdd();
}
