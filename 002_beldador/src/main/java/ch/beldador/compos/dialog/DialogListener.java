/*
 * Defines the shared message-dialog buttons as interface constants, each with a label, a result
 * code and an icon path, plus ready-made button sets.
 */
package ch.beldador.compos.dialog;

import ch.beldador.compos.buttons.DialogButtons.DialogButton;

/**
 * Die Schaltflächen der Meldungsdialoge und ihre Resultat-Codes.
 */
public interface DialogListener
{
	/**
	 * OK, Ja and Weiter return 1, Nein returns 0 and Abbrechen returns -1, so the three answers
	 * differ by code.
	 */
	DialogButton BTN_OK = new DialogButton("OK", 1, "/ch/beldador/compos/reso/ok.gif");
	DialogButton BTN_JA = new DialogButton("Ja", 1, "/ch/beldador/compos/reso/ok.gif");
	DialogButton BTN_NEIN = new DialogButton("Nein", 0, "/ch/beldador/compos/reso/cancel.gif");
	DialogButton BTN_ABBR = new DialogButton("Abbrechen", -1, "/ch/beldador/compos/reso/cancel.gif");
	DialogButton BTN_WEITER = new DialogButton("Weiter", 1, "/ch/beldador/compos/reso/ok.gif");

	DialogButton[] OK = {BTN_OK};
	DialogButton[] JA_NEIN = {BTN_JA, BTN_NEIN};
	DialogButton[] JA_NEIN_ABBRECHEN = {BTN_JA, BTN_NEIN, BTN_ABBR};
}
