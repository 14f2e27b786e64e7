/*
 * Closing page that shows an HTML text, rebuilt by einrichten each time the page is set up, with
 * the tax year and whether the data has been saved to a file.
 */
package ch.beldador.et.ag.gui.pages;

import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.lib.AppUtils;
import ch.beldador.et.lib.dialogs.AbstractFraMain;
import ch.beldador.et.lib.panels.ActionSets;

import java.awt.BorderLayout;

import javax.swing.JTextPane;

/**
 * Letzte Seite: Abschluss der Steuererklärung mit EasyTax.
 */
public class EasyTaxEndePage extends ActionSets {

	private static final long serialVersionUID = 1L;

	final JTextPane textPane = new JTextPane();

	public EasyTaxEndePage() {
		setLayout(new BorderLayout());
		textPane.setContentType("text/html");
		textPane.setEditable(false);
		AppUtils.stylePane(textPane);
		add(textPane, BorderLayout.CENTER);
	}

	@Override
	public void einrichten() {
		helpNr = 158;
		// A null AbstractFraMain.dataFile gives the reminder to save; otherwise the message names
		// the file, so the text reflects the save state when the page is set up.
		String saved = AbstractFraMain.dataFile == null
				? "Ihre Daten sind noch nicht gespeichert. Speichern Sie sie (Men\u00fc \"Datei\"), damit Sie sie "
						+ "n\u00e4chstes Jahr \u00fcbernehmen k\u00f6nnen."
				: "Ihre Daten sind in der Datei " + AbstractFraMain.dataFile.getName() + " gespeichert.";
		textPane.setText("<html><p>Die Steuererkl\u00e4rung " + TaxData.AppSettings.getTaxYear()
				+ " ist abgeschlossen. Vielen Dank, dass Sie EasyTax verwenden.</p><p>" + saved + "</p></html>");
	}
}
