/*
 * Opens the bank and postal account dialog directly on a fresh FondsPosition, fills it through
 * bankPanel and checks the dialog result and what was stored. Each test starts from new settings
 * and emptied TaxData; questions the dialog asks are answered by DialogAnswer registrations made
 * before the step that raises them.
 */
package ch.beldador.et.ag.aktieoption;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ch.beldador.compos.DialogAnswer;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.securities.positions.FondsPosition;
import ch.beldador.et.lib.dialogs.DetailDialog;
import ch.beldador.et.lib.types.Location;
import ch.beldador.et.tax.utils.TestApp;

class BankPostkontoDialogTest {

	@BeforeEach
	void newDeclaration() {
		TestApp.settings();
		TaxData.reset();
	}

	/** Bankkonto mit Saldo und Zins; ein neues ohne Eröffnungsdatum fragt nach ("Weiter"). */
	static DetailDialog enter(FondsPosition konto, String nummer, double saldo, double zins) throws Exception {
		// Registered before opening, since confirming a new account without an opening date asks
		// whether to go on, and "Weiter" lets the entry finish.
		DialogAnswer.clicking("Weiter");
		return PositionDialog.open(new BankPostkontoDialog(konto), true, d -> {
			d.bankPanel.kontoNummerField.setText(nummer);
			d.bankPanel.bezeichnungCombo.setSelectedId(1);
			d.bankPanel.bankNameField.setText("Aargauische Kantonalbank");
			d.bankPanel.bankOrtField.setText("Aarau");
			d.bankPanel.saldoFwField.setValue(saldo);
			d.bankPanel.bruttoertragFwField.setValue(zins);
			d.bankPanel.updateFieldStates();
		});
	}

	@Test
	void swissBankAccountIsEnteredWithBalanceAndInterest() throws Exception {
		FondsPosition konto = new FondsPosition();
		DetailDialog dialog = enter(konto, "CH9300762011623852957", 25000, 180);

		assertTrue(dialog.result);
		assertEquals("CH9300762011623852957", konto.getKontonummer());
		assertEquals("Aargauische Kantonalbank", konto.getBankName());
		assertEquals(Location.INLAND, konto.getDomicile());
		// Balance and interest carry over unchanged as tax value and gross yield.
		assertEquals(25000, konto.getTaxValue());
		assertEquals(180, konto.getGrossYield());
		assertEquals(0, konto.getCategory());
	}

	@Test
	void declinedSwitchAbroadKeepsTheSwissDomicile() throws Exception {
		FondsPosition konto = new FondsPosition();
		DetailDialog dialog = PositionDialog.open(new BankPostkontoDialog(konto), true, d -> {
			d.bankPanel.kontoNummerField.setText("CH9300762011623852957");
			d.bankPanel.bezeichnungCombo.setSelectedId(1);
			d.bankPanel.bankNameField.setText("Aargauische Kantonalbank");
			d.bankPanel.bankOrtField.setText("Aarau");
			d.bankPanel.saldoFwField.setValue(25000);
			d.bankPanel.updateFieldStates();
			DialogAnswer.clicking("Nein"); // Angaben nicht verwerfen: bleibt inländisch
			d.bankPanel.auslandRadio.doClick();
			DialogAnswer.clicking("Weiter"); // ohne Eröffnungsdatum
		});

		assertTrue(dialog.result);
		assertEquals(Location.INLAND, konto.getDomicile());
	}

	@Test
	void wrongIbanIsRefused() throws Exception {
		FondsPosition konto = new FondsPosition();
		// The number differs from the valid IBAN of the other tests only in its last digit, so its
		// check fails, the dialog ends without result and the stored account number stays empty.
		DetailDialog dialog = PositionDialog.open(new BankPostkontoDialog(konto), true,
				d -> d.bankPanel.kontoNummerField.setText("CH9300762011623852958"));

		assertFalse(dialog.result);
		assertEquals("", konto.getKontonummer());
	}

	@Test
	void wrongPostalAccountIsRefusedWithItsMessage() throws Exception {
		FondsPosition konto = new FondsPosition();
		String[] message = new String[1];
		DetailDialog dialog = PositionDialog.open(new BankPostkontoDialog(konto), true, d -> {
			// With bezeichnung id 3 the number is checked as a postal account, and "12-3" fails
			// that check.
			d.bankPanel.bezeichnungCombo.setSelectedId(3);
			d.bankPanel.kontoNummerField.setText("12-3");
			// rejectedInput throws the checked InterruptedException, which this callback passes on
			// wrapped in an IllegalStateException.
			try {
				message[0] = DialogAnswer.rejectedInput(d.bankPanel.kontoNummerField);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		});

		assertEquals("Bitte überprüfen Sie Ihre Eingabe.", message[0]);
		assertFalse(dialog.result);
	}
}
