/*
 * Drives the share and option dialog through new positions on the securities register and checks
 * both the stored AktiePosition and the row the register table shows. Each test opens the dialog
 * with newPosition, fills fields reached through share and total, confirms with OK, and then reads
 * the shared list and page. Answers to message boxes are registered with DialogAnswer before the
 * click that raises them, and their text is read afterwards.
 */
package ch.beldador.et.ag.aktieoption;

import static ch.beldador.et.ag.aktieoption.FondsDialogTest.clickLater;
import static ch.beldador.et.ag.aktieoption.FondsDialogTest.fromKursliste;
import static ch.beldador.et.ag.aktieoption.FondsDialogTest.in;
import static ch.beldador.et.lib.dialogs.TestDialogs.field;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import ch.beldador.compos.DialogAnswer;
import ch.beldador.et.ag.gui.assets.aktieoption.total.TotalPanel;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.securities.positions.AktiePosition;
import ch.beldador.et.lib.dialogs.DetailDialog;

class AktieOptionDialogTest extends OnRegisterPage {

	/**
	 * Reads the field bezeichnungPanel by name from the dialog's first content component, which
	 * holds the share's entry fields.
	 */
	static AktieOptionDialog.BezeichnungPanel share(DetailDialog d) {
		return (AktieOptionDialog.BezeichnungPanel) field(d.getContentPane().getComponent(0), "bezeichnungPanel");
	}

	/** Frage nach der qualifizierten Beteiligung */
	static TotalPanel total(DetailDialog d) {
		// Read the same way as share, from the field totalPanel of the first content component.
		return (TotalPanel) field(d.getContentPane().getComponent(0), "totalPanel");
	}

	@Test
	void shareFoundInTheKurslisteTakesItsTaxValueAndDividend() throws Exception {
		newPosition("Aktie", () -> {
			in(AktieOptionDialog.class, d -> {
				share(d).valorNrField.setText("3886335");
				clickLater(d, "Aktie-Option.Kursliste");
			});
			// After the Kursliste lookup for valor 3886335, answered with "100", the dialog shows
			// 100 pieces, tax value 10476 and dividend 245, and disables the title field.
			fromKursliste("100");
			in(AktieOptionDialog.class, d -> {
				assertEquals("Nestlé SA", share(d).titel1Field.getText());
				assertEquals(100, share(d).anzahlField.getValue());
				assertEquals(10476, share(d).steuerwertField.getValue());
				assertEquals(245, share(d).rows[0].gesamtField.getValue());
				assertFalse(share(d).titel1Field.isEnabled());
				SwingUtilities.invokeLater(d.btnOK::doClick);
			});
		});

		assertEquals(1, list.size());
		AktiePosition share = (AktiePosition) list.get(0);
		assertTrue(share.isFromKursliste());
		assertEquals("3886335", share.getValorNr());
		// Columns 0, 1, 4 and 5 are read here and in the other tests: the letter, the kind, the
		// tax value and the yield.
		assertEquals("A", page.getTable().getValueAt(0, 0));
		assertEquals("Aktie", page.getTable().getValueAt(0, 1));
		assertEquals(10476.0, page.getTable().getValueAt(0, 4));
		assertEquals(245.0, page.getTable().getValueAt(0, 5));
	}

	@Test
	void shareNotInTheKurslisteIsEnteredByHandAndAHalfFilledDividendRowIsRefused() throws Exception {
		String[] message = new String[1];
		newPosition("Aktie", () -> {
			// Registered before the OK click: the first click finds the dividend row with only its
			// count filled and raises a message that this answer confirms with OK, leaving the
			// dialog open for the second block.
			DialogAnswer incomplete = DialogAnswer.clicking("OK");
			in(AktieOptionDialog.class, d -> {
				share(d).valorNrField.setText("1234567");
				share(d).titel1Field.setText("Testaktie AG");
				share(d).artCombo.setSelectedId(2);
				share(d).anzahlField.setValue(200);
				share(d).stwProStkFwField.setValue(50);
				share(d).rows[0].anzahlField.setValue(200);
				SwingUtilities.invokeLater(d.btnOK::doClick);
			});
			message[0] = incomplete.message();
			in(AktieOptionDialog.class, d -> {
				share(d).rows[0].datumField.setText("15.05.2019");
				share(d).rows[0].ertragFwField.setValue(1.5);
				d.btnOK.doClick();
			});
		});

		assertTrue(message[0].startsWith("Bitte gelb markierte Felder ergänzen"));
		assertEquals(1, list.size());
		assertFalse(((AktiePosition) list.get(0)).isFromKursliste());
		assertEquals("A", page.getTable().getValueAt(0, 0));
		// 200 pieces at 50 per piece give the tax value 10000; 200 pieces at 1.5 give the yield
		// 300.
		assertEquals(10000.0, page.getTable().getValueAt(0, 4));
		assertEquals(300.0, page.getTable().getValueAt(0, 5));
	}

	@Test
	void foreignShareIsValuedAtItsRatesAndAskedForTheUsWithholding() throws Exception {
		String[] question = new String[1];
		newPosition("Aktie", () -> {
			// The "Ja" answer accepts the question on the additional US withholding that OK raises
			// for this foreign share, which the stored position then reports through
			// getUsaRueckbehalt.
			DialogAnswer usa = DialogAnswer.clicking("Ja");
			in(AktieOptionDialog.class, d -> {
				share(d).valorNrField.setText("7654321");
				share(d).titel1Field.setText("Test Corp.");
				share(d).artCombo.setSelectedId(1);
				share(d).auslandRadio.doClick();
				share(d).landCombo.setSelectedId(158);
				share(d).fremdwaehrungCheck.doClick();
				share(d).waehrungCombo.setWaehrung("USD");
				share(d).kursFwField.setValue(0.98);
				share(d).anzahlField.setValue(10);
				share(d).stwProStkFwField.setValue(200);
				share(d).rows[0].anzahlField.setValue(10);
				share(d).rows[0].datumField.setText("15.05.2019");
				share(d).rows[0].ertragFwField.setValue(2);
				share(d).rows[0].kursField.setValue(0.97);
				SwingUtilities.invokeLater(d.btnOK::doClick);
			});
			question[0] = usa.message();
		});

		assertTrue(question[0].contains("zusätzlicher Steuerrückbehalt USA"));
		AktiePosition share = (AktiePosition) list.get(0);
		assertTrue(share.getUsaRueckbehalt());
		assertEquals(158, share.getCurrency());
		assertEquals("B", page.getTable().getValueAt(0, 0));
		// Tax value 10 × 200 × 0.98 = 1960 and yield 10 × 2 × 0.97 = 19.4 are compared with a
		// tolerance because they come out of floating-point products.
		assertEquals(1960.0, (double) page.getTable().getValueAt(0, 4), 1e-9);
		assertEquals(19.4, (double) page.getTable().getValueAt(0, 5), 1e-9);
	}

	@Test
	void qualifiedParticipationNeedsItsQuota() throws Exception {
		TaxData.AppContext.securities.flagSorted = true;
		newPosition("Aktie", () -> {
			in(AktieOptionDialog.class, d -> {
				share(d).valorNrField.setText("1234567");
				share(d).titel1Field.setText("Beteiligung AG");
				share(d).artCombo.setSelectedId(1);
				share(d).anzahlField.setValue(1000);
				share(d).stwProStkFwField.setValue(10);
				share(d).rows[0].anzahlField.setValue(1000);
				share(d).rows[0].datumField.setText("15.05.2019");
				share(d).rows[0].ertragFwField.setValue(1);
				// Verlassen des Feldes: der Ertrag blendet die Frage nach der Beteiligung ein
				share(d).rows[0].ertragFwField.getInputVerifier().shouldYieldFocus(share(d).rows[0].ertragFwField);
				total(d).activeCheck.doClick();
				// The first OK is refused while the qualified participation is active without a
				// quota, so the dialog stays open; the second OK succeeds once the quota 12 is
				// entered.
				d.btnOK.doClick();
				assertTrue(d.isShowing());
				total(d).betragField.setValue(12);
				d.btnOK.doClick();
			});
		});

		AktiePosition share = (AktiePosition) list.get(0);
		assertTrue(share.hasDepot);
		assertEquals(12, share.adjustment);
		assertEquals("Q", page.getTable().getValueAt(0, 0));
		// Yield 1000 pieces × 1 = 1000; the adjustment holds the quota 12 entered in the total
		// panel.
		assertEquals(1000.0, page.getTable().getValueAt(0, 5));
	}

	@Test
	void optionIsAHoldingWithoutYieldAndMayBeNegative() throws Exception {
		newPosition("Option / Termingeschäft", () -> in(AktieOptionDialog.class, d -> {
			// An option shows no valor field and no yield panel, and a negative value per piece is
			// accepted: 10 × -3 = -30.
			assertFalse(share(d).valorNrField.isVisible());
			assertFalse(share(d).ertragPanel.isVisible());
			share(d).titel1Field.setText("Call Testaktie 12/2020");
			share(d).artCombo.setSelectedId(5);
			share(d).anzahlField.setValue(10);
			share(d).stwProStkFwField.setValue(-3);
			d.btnOK.doClick();
		}));

		assertEquals("B", page.getTable().getValueAt(0, 0));
		assertEquals("Option", page.getTable().getValueAt(0, 1));
		assertEquals(-30.0, page.getTable().getValueAt(0, 4));
	}
}
