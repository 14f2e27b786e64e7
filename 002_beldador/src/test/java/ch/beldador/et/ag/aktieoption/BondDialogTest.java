/*
 * Enters bonds through the bond dialog on the securities register, once by hand and once from the
 * Kursliste, and checks the stored AnteilscheinPosition and the table row. The fields are reached
 * through the dialog's basics tab, and the helpers in, clickLater and fromKursliste come from
 * FondsDialogTest.
 */
package ch.beldador.et.ag.aktieoption;

import static ch.beldador.et.ag.aktieoption.FondsDialogTest.in;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import ch.beldador.compos.DialogAnswer;
import ch.beldador.et.ag.utils.securities.positions.AnteilscheinPosition;
import ch.beldador.et.lib.dialogs.DetailDialog;

class BondDialogTest extends OnRegisterPage {

	/**
	 * The bond dialog is the first component of the DetailDialog's content pane.
	 */
	static BondDialog.BondBasicsTab bond(DetailDialog d) {
		return ((BondDialog) d.getContentPane().getComponent(0)).basicsTab;
	}

	@Test
	void bondNotInTheKurslisteIsEnteredByHandAndAHalfFilledInterestRowIsRefused() throws Exception {
		String[] message = new String[1];
		newPosition("Obligation", () -> {
			// Registered before OK: the first click finds the interest row with only its quantity
			// filled and raises a message answered with OK; the second block fills date and
			// income, after which OK succeeds.
			DialogAnswer incomplete = DialogAnswer.clicking("OK");
			in(BondDialog.class, d -> {
				bond(d).issuerField.setText("Testanleihe");
				bond(d).typeCombo.setSelectedId(2);
				bond(d).valorField.setText("1234567");
				bond(d).issueYearField.setYear(2015);
				bond(d).expiryYearField.setYear(2025);
				bond(d).nominalField.setValue(10000);
				bond(d).taxValueField.setValue(10100);
				bond(d).dividendRows[0].quantityField.setValue(10000);
				SwingUtilities.invokeLater(d.btnOK::doClick);
			});
			message[0] = incomplete.message();
			in(BondDialog.class, d -> {
				bond(d).dividendRows[0].dateField.setText("30.06.2019");
				bond(d).dividendRows[0].incomeFwField.setValue(150);
				d.btnOK.doClick();
			});
		});

		assertTrue(message[0].startsWith("Bitte gelb markierte Felder ergänzen"));
		assertEquals(1, list.size());
		AnteilscheinPosition pos = (AnteilscheinPosition) list.get(0);
		assertFalse(pos.isFromKursliste());
		// The expiry year 2025 is stored as the text "2025"; the tax value 10100 entered by hand
		// is shown unchanged, and the interest 150 becomes the yield.
		assertEquals("2025", pos.getExpiryValue());
		assertEquals("A", page.getTable().getValueAt(0, 0));
		assertEquals("Obligation", page.getTable().getValueAt(0, 1));
		assertEquals("Testanleihe", page.getTable().getValueAt(0, 2));
		assertEquals(10100.0, page.getTable().getValueAt(0, 4));
		assertEquals(150.0, page.getTable().getValueAt(0, 5));
	}

	@Test
	void bondFoundInTheKurslisteTakesItsTaxValueAndInterest() throws Exception {
		newPosition("Obligation", () -> {
			in(BondDialog.class, d -> {
				bond(d).valorField.setText("21237018");
				FondsDialogTest.clickLater(d, "Obligationen.Kursliste");
			});
			// The lookup for valor 21237018 is answered with "10000", which the dialog takes as
			// the nominal, together with the tax value 12150 from the Kursliste.
			FondsDialogTest.fromKursliste("10000");
			in(BondDialog.class, d -> {
				assertEquals(10000, bond(d).nominalField.getValue());
				assertEquals(12150, bond(d).taxValueField.getValue());
				SwingUtilities.invokeLater(d.btnOK::doClick);
			});
		});

		AnteilscheinPosition pos = (AnteilscheinPosition) list.get(0);
		assertTrue(pos.isFromKursliste());
		assertEquals(12150.0, page.getTable().getValueAt(0, 4));
		assertEquals(150.0, page.getTable().getValueAt(0, 5));
	}
}
