/*
 * Asks one yes/no question: does the person report previously untaxed income or wealth for
 * subsequent taxation? The answer is kept in TaxData.Supplements.options.nachbesteuerung.
 * einrichten selects the button that matches the stored flag, and abrechnen writes the Ja button's
 * state back. SchlusshinweisPage reads the same flag to add a line about the documents to enclose.
 */
package ch.beldador.et.ag.gui.pages;

import ch.beldador.compos.InfoLabel;
import ch.beldador.compos.buttons.RadioButton;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.lib.panels.ActionSets;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Seite "Anmeldung zur Nachbesteuerung": die steuerpflichtige Person meldet bisher nicht versteuerte
 * Einkommen und Vermögen an (straflose Selbstanzeige); die Antwort steht in
 * {@code TaxData.Supplements.options.nachbesteuerung}.
 */
public class NachbesteuerungPage extends ActionSets {

	private static final long serialVersionUID = 1L;

	/**
	 * The byte passed to each button is its value: 1 for yes and 0 for no.
	 */
	final RadioButton jaButton = new RadioButton((byte) 1);
	final RadioButton neinButton = new RadioButton((byte) 0);
	/**
	 * Grouping the two buttons makes them exclusive, so selecting one clears the other.
	 */
	private final ButtonGroup buttonGroup = new ButtonGroup();

	public NachbesteuerungPage() {
		setLayout(new BorderLayout());
		add(new InfoLabel("Wer bisher nicht versteuerte Einkommen oder Vermögen erstmals von sich aus meldet, "
				+ "wird einmal im Leben ohne Busse nachbesteuert (straflose Selbstanzeige). Deklarieren Sie "
				+ "diese Werte auf den entsprechenden Seiten der Steuererklärung."), BorderLayout.NORTH);
		JPanel choice = new JPanel(new FlowLayout(FlowLayout.LEFT));
		choice.setBorder(createTitledBorder("Anmeldung zur Nachbesteuerung"));
		choice.add(new JLabel("Melden Sie bisher nicht versteuerte Einkommen oder Vermögen zur Nachbesteuerung an?"));
		jaButton.setText("Ja");
		neinButton.setText("Nein");
		buttonGroup.add(jaButton);
		buttonGroup.add(neinButton);
		choice.add(jaButton);
		choice.add(neinButton);
		add(choice, BorderLayout.CENTER);
	}

	@Override
	public void einrichten() {
		helpNr = 154;
		// One of the two buttons is always selected, so abrechnen never finds the question
		// unanswered.
		if (TaxData.Supplements.options.nachbesteuerung) {
			jaButton.setSelected(true);
		} else {
			neinButton.setSelected(true);
		}
	}

	@Override
	public boolean abrechnen() {
		// Only the yes button decides; any state other than yes is stored as false.
		TaxData.Supplements.options.nachbesteuerung = jaButton.isSelected();
		// Any answer is accepted, so this page never blocks leaving.
		return true;
	}

	@Override
	public void setNames() {
		setName("Nachbesteuerung");
		jaButton.setName("Nachbesteuerung.Ja");
		neinButton.setName("Nachbesteuerung.Nein");
	}
}
