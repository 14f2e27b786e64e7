/*
 * Shows, as read-only HTML, the steps that remain before the return is filed. The text is rebuilt
 * on each einrichten from the tax year, the civil status and the subsequent-taxation flag that
 * NachbesteuerungPage sets.
 */
package ch.beldador.et.ag.gui.pages;

import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.lib.AppUtils;
import ch.beldador.et.lib.panels.ActionSets;

import java.awt.BorderLayout;

import javax.swing.JTextPane;

/**
 * Seite "Schlusshinweis": was vor dem Einreichen der Steuererklärung zu tun bleibt.
 */
public class SchlusshinweisPage extends ActionSets {

	private static final long serialVersionUID = 1L;

	final JTextPane textPane = new JTextPane();

	public SchlusshinweisPage() {
		setLayout(new BorderLayout());
		// The HTML content type has to be set before setText, or the tags would show as plain
		// text.
		textPane.setContentType("text/html");
		textPane.setEditable(false);
		AppUtils.stylePane(textPane);
		add(textPane, BorderLayout.CENTER);
	}

	@Override
	public void einrichten() {
		helpNr = 155;
		// The list is rebuilt on every call rather than in the constructor, so changes to civil
		// status or the flag made on earlier pages appear here.
		StringBuilder text = new StringBuilder("<html><p>Sie haben alle Angaben zur Steuererkl\u00e4rung "
				+ TaxData.AppSettings.getTaxYear() + " erfasst. Bevor Sie sie einreichen:</p><ul>"
				+ "<li>Kontrollieren Sie die gedruckte Steuererkl\u00e4rung.</li>"
				+ "<li>Legen Sie die Belege (Lohnausweise, Bescheinigungen, Wertschriftenverzeichnis) bei.</li>");
		// Married persons get the line saying both spouses or partners sign; everyone else gets a
		// single-signature line.
		if (TaxData.CivilStatus.isMarried()) {
			text.append("<li>Beide Ehegatten bzw. Partner unterschreiben die Steuererkl\u00e4rung.</li>");
		} else {
			text.append("<li>Unterschreiben Sie die Steuererkl\u00e4rung.</li>");
		}
		if (TaxData.Supplements.options.nachbesteuerung) {
			text.append("<li>Sie haben bisher nicht versteuerte Werte zur Nachbesteuerung angemeldet: "
					+ "legen Sie die Unterlagen dazu bei.</li>");
		}
		// The closing list and html tags are appended last, after all optional items.
		textPane.setText(text.append("</ul></html>").toString());
	}
}
