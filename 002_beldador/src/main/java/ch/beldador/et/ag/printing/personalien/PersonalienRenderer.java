package ch.beldador.et.ag.printing.personalien;

import ch.beldador.et.ag.personalien.PersonalDataPage;
import ch.beldador.et.lib.form.FormRenderer.FormSection;

import java.awt.Graphics2D;

/**
 * Zeichnet die Personalien-Seite der Erklärung für die Formularansicht.
 */
public final class PersonalienRenderer {

	private PersonalienRenderer() {
	}

	/**
	 * @param scale Schriftgrad (die Grafik ist schon entsprechend skaliert)
	 * @return die Bereiche der Seite, die zu den Eingabeseiten führen
	 */
	public static FormSection[] layoutPage(Graphics2D g, double scale) {
		PersonalDataPage page = new PersonalDataPage(false);
		page.drawPage(g);
		return page.getSections();
	}
}
