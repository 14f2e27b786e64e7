package ch.beldador.et.ag.aktieoption;

import static ch.beldador.et.ag.aktieoption.FondsDialogTest.in;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ch.beldador.compos.DialogAnswer;
import ch.beldador.compos.chooser.ImportChooser;
import ch.beldador.et.ag.unterjaehrig.WillkommenPage;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.securities.SecuritiesList;
import ch.beldador.et.ag.utils.securities.positions.AnteilscheinPosition;
import ch.beldador.et.lib.dialogs.DetailDialog;
import ch.beldador.et.lib.dialogs.TestFrame;
import ch.beldador.et.lib.kursliste.PnlBestandeserfassung;
import ch.beldador.et.lib.kursliste.PnlKursliste;

class BondDialogTest {

	SecuritiesList list;
	SecuritiesTablePanel page;

	@BeforeEach
	void newDeclaration() throws Exception {
		TestFrame.start();
		TaxData.reset();
		list = TaxData.AppContext.securities;
		TestFrame.show(1, WillkommenPage.class);
		page = TestFrame.show(SecuritiesTablePanelTest.PAGE, SecuritiesTablePanel.class);
	}

	/** "Neu" im Wertschriftenverzeichnis, Art "Obligation"; der Benutzer bedient dann die Maske der Obligation. */
	void newBond(FondsDialogTest.Step steps) throws Exception {
		Thread user = new Thread(() -> {
			try {
				SecuritiesTablePanelTest.user(ImportChooser.class, c -> {
					c.list.setSelectedValue("Obligation", false);
					c.btnOK.doClick();
				});
				steps.run();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		user.start();
		page.importButton.doClick();
		user.join();
	}

	static BondDialog.BondBasicsTab bond(DetailDialog d) {
		return ((BondDialog) d.getContentPane().getComponent(0)).basicsTab;
	}

	@Test
	void bondNotInTheKurslisteIsEnteredByHandAndAHalfFilledInterestRowIsRefused() throws Exception {
		String[] message = new String[1];
		newBond(() -> {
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
		assertEquals("2025", pos.getExpiryValue());
		assertEquals("A", page.getTable().getValueAt(0, 0));
		assertEquals("Obligation", page.getTable().getValueAt(0, 1));
		assertEquals(10100.0, page.getTable().getValueAt(0, 4));
		assertEquals(150.0, page.getTable().getValueAt(0, 5));
	}

	@Test
	void bondFoundInTheKurslisteTakesItsTaxValueAndInterest() throws Exception {
		newBond(() -> {
			in(BondDialog.class, d -> {
				bond(d).valorField.setText("21237018");
				FondsDialogTest.clickLater(d, "Obligationen.Kursliste");
			});
			for (int i = 0; i < 200 && (FondsDialogTest.page(PnlKursliste.class) == null
					|| ((JTable) FondsDialogTest.field(FondsDialogTest.page(PnlKursliste.class), "tblValor")).getRowCount() == 0); i++) {
				Thread.sleep(20);
			}
			in(PnlKursliste.class, d -> {
				((JTable) FondsDialogTest.field(d.getContentPane().getComponent(0), "tblValor")).setRowSelectionInterval(0, 0);
				SwingUtilities.invokeLater(d.btnOK::doClick);
			});
			in(PnlBestandeserfassung.class, d -> {
				((JTextComponent) FondsDialogTest.field(d.getContentPane().getComponent(0), "txtPerStichtag")).setText("10000");
				DialogAnswer.clicking("Ja");
				SwingUtilities.invokeLater(d.btnOK::doClick);
			});
			for (int i = 0; i < 500 && (FondsDialogTest.page(PnlBestandeserfassung.class) != null
					|| FondsDialogTest.page(PnlKursliste.class) != null); i++) {
				Thread.sleep(20);
			}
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
