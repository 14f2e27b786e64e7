/*
 * Tests GrabfondsPanel opened directly through PositionDialog.open. It covers a full entry with
 * account kind 2 and how that entry shows when reopened, the refusal of an entry with account kind
 * 1, and the account number check. For a new position, open() registers "Ja" before the dialog
 * shows, to answer the question a new grave fund raises.
 */
package ch.beldador.et.ag.aktieoption;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.function.Consumer;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ch.beldador.compos.DialogAnswer;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.data.securities.positions.Position;
import ch.beldador.et.lib.dialogs.DetailDialog;
import ch.beldador.et.tax.utils.TestApp;

class GrabfondsPanelTest {

	@BeforeEach
	void newDeclaration() {
		TestApp.settings();
		TaxData.reset();
	}

	/** Öffnet den Grabfonds wie das Wertschriftenverzeichnis; eine neue Position bestätigt die Rückfrage mit "Ja". */
	static DetailDialog open(GrabfondsPanel panel, boolean isNew, Consumer<GrabfondsPanel> user) throws Exception {
		// Only a new position raises the question, so reopening an existing one registers no
		// answer.
		if (isNew) {
			DialogAnswer.clicking("Ja");
		}
		return PositionDialog.open(panel, isNew, user);
	}

	/**
	 * Sets every field the panel needs; only the account kind, the number and the yield vary.
	 * SecuritiesTablePanelTest later overwrites the balance of 15000.
	 */
	static void fill(GrabfondsPanel p, int kontoArt, String konto, double ertrag) {
		p.kontoBezeichnung.setSelectedId(kontoArt);
		p.kontoNummer.setText(konto);
		p.bankName.setText("Aargauische Kantonalbank");
		p.bankOrt.setText("Aarau");
		p.grabAnzahl.setValue(2);
		p.grabArt.setSelectedId(1);
		p.saldo.setValue(15000);
		p.bruttoertrag.setValue(ertrag);
	}

	@Test
	void graveFundIsEnteredWithAccountAndYield() throws Exception {
		Position position = new Position();
		// Account kind 2 shows as "Postkonto" when reopened below.
		DetailDialog dialog = open(new GrabfondsPanel(position), true, p -> fill(p, 2, "50-6-9", 320.5));

		assertTrue(dialog.result);
		assertEquals(2, position.getKontoArt());
		assertEquals("50-6-9", position.getKontoNummer());
		assertEquals("Aargauische Kantonalbank", position.getBankName());
		assertEquals("Aarau", position.getBankOrt());
		assertEquals(2, position.getGrabAnzahl());
		assertEquals(1, position.getGrabArt());
		assertEquals(15000, position.getSaldo());
		assertEquals(320.5, position.getBruttoertrag());

		// bestehende Position: ohne Rückfrage zeigen die Felder sie
		String[] shown = new String[3];
		open(new GrabfondsPanel(position), false, p -> {
			shown[0] = p.kontoBezeichnung.getText();
			shown[1] = p.grabArt.getText();
			shown[2] = p.bruttoertrag.getText();
		});
		assertEquals("Postkonto", shown[0]);
		assertEquals("Familiengrab", shown[1]);
		// The yield is shown with two decimals.
		assertEquals("320.50", shown[2]);
	}

	@Test
	void graveFundWithoutWithholdingTaxIsRefused() throws Exception {
		Position position = new Position();
		DialogAnswer[] notice = new DialogAnswer[1];
		DetailDialog dialog = open(new GrabfondsPanel(position), true, p -> {
			// With account kind 1, the notice is answered "OK" and the dialog stays open, so the
			// helper cancels and result is false.
			fill(p, 1, "12.345.678-9", 200);
			notice[0] = DialogAnswer.clicking("OK");
		});
		assertFalse(dialog.result);
		assertEquals("Ohne Verrechnungssteueranspruch kann der Grabfonds nicht erfasst werden.", notice[0].message());
		// The refused input is not written: the yield remains 0.
		assertEquals(0, position.getBruttoertrag());
	}

	@Test
	void postalAccountNumberIsChecked() throws Exception {
		GrabfondsPanel panel = new GrabfondsPanel(new Position());
		// The check depends on the account kind, so the kind is set before the number.
		panel.kontoBezeichnung.setSelectedId(2);
		panel.kontoNummer.setText("50-6-8");
		// rejectedInput returns the message shown when the verifier refuses the number; "50-6-8"
		// is refused, while "50-6-9" was accepted in the entry above.
		assertEquals("Bitte überprüfen Sie Ihre Eingabe.", DialogAnswer.rejectedInput(panel.kontoNummer));
		panel.kontoNummer.setText("80-2-2");
		assertTrue(panel.kontoNummer.getInputVerifier().verify(panel.kontoNummer));
		// ein Bankkonto wird nicht geprüft
		panel.kontoBezeichnung.setSelectedId(1);
		panel.kontoNummer.setText("12.345.678-9");
		assertTrue(panel.kontoNummer.getInputVerifier().verify(panel.kontoNummer));
	}
}
