/*
 * A panel that lets the user pick a declaration file and tick which of six data groups to take
 * over from it. Confirming parses the file as XML and hands the document, with the six choices in
 * a fixed order, to the importer. Only a successful import stores the file in the shared field of
 * the main window.
 */
package ch.beldador.et.tax.utils;

import ch.beldador.compos.CheckBox;
import ch.beldador.compos.MessageDialog;
import ch.beldador.compos.buttons.DialogButtons;
import ch.beldador.et.lib.data.DataManager;
import ch.beldador.et.lib.dialogs.AbstractFraMain;
import ch.beldador.et.lib.files.ExtensionFileFilter;
import ch.beldador.et.lib.panels.ActionSets;
import ch.beldador.logging.Log;

import java.awt.GridLayout;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * Maske "Datenübernahme": welche Teile einer früheren EasyTax-Datei übernommen werden; "OK" übernimmt sie
 * mit dem {@link EasyTaxImporter}. Die Datei wird übergeben oder (Menü "Importieren...": der Ordner der zuletzt
 * übernommenen Datei) mit "Datei wählen..." gewählt.
 */
public class FileDataSource extends ActionSets {
	private static final long serialVersionUID = 1L;

	/**
	 * Null or a folder when the panel opens without a file; replaced by the chooser's selection.
	 */
	private File file;
	private final JLabel fileLabel = new JLabel();
	private final CheckBox personBox = new CheckBox();
	private final CheckBox incomeBox = new CheckBox();
	private final CheckBox assetsBox = new CheckBox();
	private final CheckBox securitiesBox = new CheckBox();
	private final CheckBox realEstateBox = new CheckBox();
	private final CheckBox donationsBox = new CheckBox();

	public FileDataSource(File file) {
		this.file = file;
		setLayout(new GridLayout(0, 1));
		// A null file or a folder shows no name after the colon, so the label is not misleading
		// before a file is chosen.
		fileLabel.setText("Daten übernehmen aus: " + (file == null || file.isDirectory() ? "" : file.getName()));
		add(fileLabel);
		DialogButtons chooseButton = new DialogButtons("Datei wählen...");
		chooseButton.addActionListener(e -> chooseFile());
		add(chooseButton);
		JPanel boxes = new JPanel(new GridLayout(0, 2));
		// Texts and boxes are paired by index, so both arrays must keep the same order and the
		// same length of six.
		String[] texts = {"Personen", "Einkommen", "Vermögen", "Wertschriften", "Liegenschaften", "freiwillige Zuwendungen"};
		CheckBox[] all = {personBox, incomeBox, assetsBox, securitiesBox, realEstateBox, donationsBox};
		for (int i = 0; i < all.length; i++) {
			all[i].setText(texts[i]);
			// Every group starts ticked, so confirming without changes imports all six.
			all[i].setSelected(true);
			boxes.add(all[i]);
		}
		add(boxes);
	}

	private void chooseFile() {
		// The chooser starts from the current file, so a folder handed in becomes the starting
		// point; with null it opens the platform's default folder.
		JFileChooser chooser = new JFileChooser(file);
		chooser.setFileFilter(new ExtensionFileFilter(DataManager.getImportExtensions(0), "EasyTax-Dateien"));
		// Cancelling the chooser keeps the previous file and label.
		if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			file = chooser.getSelectedFile();
			fileLabel.setText("Daten übernehmen aus: " + file.getName());
		}
	}

	@Override
	public boolean abrechnen() {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Any DOCTYPE is rejected, so such a file fails to parse and ends in the error dialog.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true); // keine DTD, keine externen Entitäten
			// If no file was ever chosen, parse receives null and throws, which takes the same
			// error path.
			Document doc = factory.newDocumentBuilder().parse(file);
			String[] imported = EasyTaxImporter.importDocument(doc, personBox.isSelected(), incomeBox.isSelected(),
					assetsBox.isSelected(), securitiesBox.isSelected(), realEstateBox.isSelected(), donationsBox.isSelected());
			// The importer signals failure with null; only success records the file and lets the
			// page report true.
			if (imported != null) {
				AbstractFraMain.importFile = file; // der Ordner für das nächste "Importieren..." (Einstellung "ImportFile")
			}
			return imported != null;
		} catch (Exception e) {
			Log.error("Datenübernahme fehlgeschlagen: " + file, FileDataSource.class, e);
			MessageDialog.showError("Die Datei '" + file + "' kann nicht übernommen werden.");
			return false;
		}
	}
}
