package ch.beldador.et.lib.print;

import ch.beldador.et.lib.ui.Fonts;

import java.awt.Font;

/**
 * Schriften der Ausdrucke der Steuererklärung (Punkte auf der A4-Seite).
 */
public interface FontSet {

	/** Titel einer Sektion */
	Font titleFont = Fonts.create(Font.BOLD, 11);
	/** Untertitel, Zwischentitel und Totalzeilen */
	Font sectionFont = Fonts.create(Font.BOLD, 9);
	/** Kopfzeilen der Tabellen */
	Font headerFont = Fonts.create(Font.BOLD, 8);
	/** Text der Tabellen */
	Font bodyFont = Fonts.create(Font.PLAIN, 8);
	/** hervorgehobener Text der Tabellen */
	Font boldFont = Fonts.create(Font.BOLD, 8);
	/** Beträge */
	Font numberFont = Fonts.create(Font.PLAIN, 8);
	/** Beschriftungen der Felder */
	Font labelFont = Fonts.create(Font.PLAIN, 8);
	/** Legenden und Anmerkungen unter den Tabellen */
	Font legendFont = Fonts.create(Font.ITALIC, 7);
	/** Kleingedrucktes */
	Font smallFont = Fonts.create(Font.PLAIN, 7);
	/** Zusätze zum Formularnamen (Version, unterjährig) */
	Font suffixFont = Fonts.create(Font.ITALIC, 7);
	/** Kennzeichen des Formulars (oben rechts) */
	Font markFont = Fonts.create(Font.BOLD, 12);
}
