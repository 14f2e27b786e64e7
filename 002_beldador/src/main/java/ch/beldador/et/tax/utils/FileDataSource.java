package ch.beldador.et.tax.utils;

import ch.beldador.compos.CheckBox;
import ch.beldador.compos.MessageDialog;
import ch.beldador.et.lib.panels.ActionSets;
import ch.beldador.logging.Log;

import java.awt.GridLayout;
import java.io.File;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * Maske "Datenübernahme": welche Teile einer früheren EasyTax-Datei übernommen werden; "OK" übernimmt sie
 * mit dem {@link EasyTaxImporter}.
 */
public class FileDataSource extends ActionSets {
	private static final long serialVersionUID = 1L;

	private final File file;
	private final CheckBox personBox = new CheckBox();
	private final CheckBox incomeBox = new CheckBox();
	private final CheckBox assetsBox = new CheckBox();
	private final CheckBox securitiesBox = new CheckBox();
	private final CheckBox realEstateBox = new CheckBox();
	private final CheckBox donationsBox = new CheckBox();

	public FileDataSource(File file) {
		this.file = file;
		setLayout(new GridLayout(0, 1));
		add(new JLabel("Daten übernehmen aus: " + (file == null ? "" : file.getName())));
		JPanel boxes = new JPanel(new GridLayout(0, 2));
		String[] texts = {"Personen", "Einkommen", "Vermögen", "Wertschriften", "Liegenschaften", "freiwillige Zuwendungen"};
		CheckBox[] all = {personBox, incomeBox, assetsBox, securitiesBox, realEstateBox, donationsBox};
		for (int i = 0; i < all.length; i++) {
			all[i].setText(texts[i]);
			all[i].setSelected(true);
			boxes.add(all[i]);
		}
		add(boxes);
	}

	@Override
	public boolean abrechnen() {
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
			String[] imported = EasyTaxImporter.importDocument(doc, personBox.isSelected(), incomeBox.isSelected(),
					assetsBox.isSelected(), securitiesBox.isSelected(), realEstateBox.isSelected(), donationsBox.isSelected());
			return imported != null;
		} catch (Exception e) {
			Log.error("Datenübernahme fehlgeschlagen: " + file, FileDataSource.class, e);
			MessageDialog.showError("Die Datei '" + file + "' kann nicht übernommen werden.");
			return false;
		}
	}
}
