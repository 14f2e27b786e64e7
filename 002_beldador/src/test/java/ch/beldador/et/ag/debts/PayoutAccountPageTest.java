/*
 * Tests the refund account page: where the refund goes, IBAN checking, and the extra withholding
 * tax choice that appears when the securities register holds bank accounts. Setup uses TestApp
 * settings rather than starting the main window. The page is reloaded via the welcome page, and
 * leaving runs abrechnen on the event thread, passing the result out through an array.
 */
package ch.beldador.et.ag.debts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ch.beldador.compos.DialogAnswer;
import ch.beldador.et.ag.unterjaehrig.WillkommenPage;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.model.securities.PayoutSettings;
import ch.beldador.et.ag.utils.securities.positions.Security;
import ch.beldador.et.aargau.ProgramWindow;
import ch.beldador.et.lib.types.SecurityTypes.SecurityType;
import ch.beldador.et.tax.utils.TestApp;

class PayoutAccountPageTest {

	/** Seite "Angaben zur Rückerstattung" (TaxDeclarationPages.PAGE_RUECKERSTATTUNG) */
	static final int PAGE = 38;

	@BeforeEach
	void newDeclaration() {
		TestApp.settings();
		TaxData.reset();
	}

	/** Ein Bankkonto des Wertschriftenverzeichnisses mit Zins (Verrechnungssteuer-Guthaben). */
	static void bankAccount(String iban) {
		// Accounts are added before show, so the page finds them when it is loaded.
		Security account = new Security();
		account.type = SecurityType.WS_BANK;
		account.label = iban;
		account.values[0] = 1;
		account.values[2] = 120;
		TaxData.AppContext.securities.add(account);
	}

	/** Zeigt die Seite neu (das Hauptfenster lädt sie erst nach einer anderen Seite wieder). */
	static PayoutAccountPage show() throws Exception {
		ProgramWindow.show(1, WillkommenPage.class);
		return ProgramWindow.show(PAGE, PayoutAccountPage.class);
	}

	/**
	 * The result goes through a one-element array because the lambda cannot assign a local
	 * variable.
	 */
	static boolean leave(PayoutAccountPage page) throws Exception {
		boolean[] ok = new boolean[1];
		SwingUtilities.invokeAndWait(() -> ok[0] = page.abrechnen());
		return ok[0];
	}

	@Test
	void refundGoesToAnEnteredSwissIban() throws Exception {
		PayoutAccountPage page = show();
		SwingUtilities.invokeAndWait(() -> {
			page.payoutNewAccount.doClick();
			page.ibanField.setText("CH93 0076 2011 6238 5295 7");
		});
		// ohne Konto im Verzeichnis ist das Konto einzugeben; ohne Verrechnungssteuer keine Frage danach
		assertTrue(page.accountInDepotCheckbox.isSelected());
		assertTrue(page.ibanField.isVisible());
		assertFalse(page.withholdingToPersonalAccount.getParent().isVisible());
		assertTrue(leave(page));
		PayoutSettings payout = TaxData.AppContext.payoutInfo;
		// The new account gives payoutType 1; withholdingType stays 0.
		assertEquals(1, payout.payoutType);
		assertEquals(0, payout.withholdingType);
		assertEquals("CH93 0076 2011 6238 5295 7", payout.iban);
	}

	@Test
	void wrongIbanIsRefused() throws Exception {
		PayoutAccountPage page = show();
		SwingUtilities.invokeAndWait(() -> page.payoutNewAccount.doClick());
		// This IBAN differs from the accepted one only in its last digit, and the field rejects it
		// with the message below.
		page.ibanField.setText("CH93 0076 2011 6238 5295 8");
		assertEquals("Ungültige IBAN!\nBitte überprüfen Sie Ihre Eingabe.", DialogAnswer.rejectedInput(page.ibanField));
		// ohne IBAN ist das neue Konto unvollständig
		page.ibanField.setText("");
		assertFalse(leave(page));
	}

	@Test
	void withholdingTaxRefundUsesAnAccountOfTheRegister() throws Exception {
		bankAccount("CH93 0076 2011 6238 5295 7");
		bankAccount("DE89 3704 0044 0532 0130 00");
		PayoutAccountPage page = show();
		// Both register accounts are offered in the combo.
		assertEquals(2, page.ibanCombo.getItemCount());
		SwingUtilities.invokeAndWait(() -> page.withholdingToPersonalAccount.doClick());
		// Choosing the personal account for the withholding refund selects a new account and shows
		// the combo. With nothing picked in the combo, leaving fails.
		assertTrue(page.payoutNewAccount.isSelected());
		assertTrue(page.ibanCombo.isVisible());
		assertFalse(leave(page));

		// The test expects index 1 to hold the Swiss account that was added first.
		SwingUtilities.invokeAndWait(() -> page.ibanCombo.setSelectedIndex(1));
		assertTrue(leave(page));
		assertEquals(1, TaxData.AppContext.payoutInfo.withholdingType);
		assertEquals("CH93 0076 2011 6238 5295 7", TaxData.AppContext.payoutInfo.iban);
	}
}
