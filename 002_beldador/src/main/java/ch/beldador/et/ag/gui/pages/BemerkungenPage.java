/*
 * Edits free-text remarks kept as a list of TaxData.Bemerkung, one entry per line. einrichten
 * joins the entries' texts with newlines into the text area; abrechnen clears the list and
 * rebuilds it from the area's lines.
 */
package ch.beldador.et.ag.gui.pages;

import ch.beldador.compos.InfoLabel;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.lib.panels.ActionSets;

import java.awt.BorderLayout;
import java.util.stream.Collectors;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Seite "Bemerkungen zur Steuererklärung": freier Text an das Steueramt, gespeichert je Zeile in
 * {@code TaxData.CivilStatus.remarks}.
 */
public class BemerkungenPage extends ActionSets {

	private static final long serialVersionUID = 1L;

	final JTextArea textArea = new JTextArea(12, 60);

	public BemerkungenPage() {
		setLayout(new BorderLayout());
		add(new InfoLabel("Hier können Sie dem Steueramt Bemerkungen zu Ihrer Steuererklärung mitteilen. "
				+ "Die Bemerkungen werden mit der Steuererklärung gedruckt."), BorderLayout.NORTH);
		textArea.setLineWrap(true);
		textArea.setWrapStyleWord(true);
		JScrollPane scroll = new JScrollPane(textArea);
		scroll.setBorder(createTitledBorder("Bemerkungen"));
		add(scroll, BorderLayout.CENTER);
	}

	@Override
	public void einrichten() {
		helpNr = 153;
		// The join uses the same "\n" that abrechnen splits on, so the lines survive a round trip.
		textArea.setText(TaxData.CivilStatus.remarks.stream().map(line -> line.text).collect(Collectors.joining("\n")));
	}

	@Override
	public boolean abrechnen() {
		// The list is cleared first, so each call replaces the stored remarks with the area's
		// lines.
		TaxData.CivilStatus.remarks.clear();
		// Trailing whitespace and empty last lines are dropped; split with limit -1 keeps empty
		// lines inside, e.g. "a\n\nb\n\n" gives "a", "" and "b". A blank text gives no entries.
		String text = textArea.getText().stripTrailing();
		for (String line : text.isBlank() ? new String[0] : text.split("\n", -1)) {
			TaxData.Bemerkung remark = new TaxData.Bemerkung();
			remark.text = line;
			TaxData.CivilStatus.remarks.add(remark);
		}
		return true;
	}

	@Override
	public void setNames() {
		setName("Bemerkungen");
		textArea.setName("Bemerkungen.Text");
	}
}
