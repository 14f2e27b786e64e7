package ch.beldador.et.ag.aktieoption;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.lang.reflect.Field;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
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
import ch.beldador.et.ag.utils.securities.positions.Bond;
import ch.beldador.et.lib.dialogs.DetailDialog;
import ch.beldador.et.lib.dialogs.TestFrame;
import ch.beldador.et.lib.kursliste.PnlBestandeserfassung;
import ch.beldador.et.lib.kursliste.PnlKursliste;

class FondsDialogTest {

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

	interface Step {
		void run() throws Exception;
	}

	/** "Neu" im Wertschriftenverzeichnis, Art "Anlagefonds"; der Benutzer bedient dann die Maske des Fonds. */
	void newFund(Step steps) throws Exception {
		Thread user = new Thread(() -> {
			try {
				SecuritiesTablePanelTest.user(ImportChooser.class, c -> {
					c.list.setSelectedValue("Anlagefonds", false);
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

	/** bedient den Dialog, dessen Maske die Klasse hat */
	static void in(Class<?> panel, Consumer<DetailDialog> action) throws Exception {
		for (int i = 0; i < 500 && page(panel) == null; i++) {
			Thread.sleep(20);
		}
		DetailDialog d = (DetailDialog) SwingUtilities.getWindowAncestor(page(panel));
		SwingUtilities.invokeAndWait(() -> action.accept(d));
	}

	static FondsDialog.BezeichnungPanel fund(DetailDialog d) {
		return ((FondsDialog) d.getContentPane().getComponent(0)).bezeichnungPanel;
	}

	/** Feld der Maske (auch ein privates), wie der Benutzer es sieht */
	static Object field(Object panel, String name) {
		try {
			Field f = panel.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(panel);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	static Component named(Container c, String name) {
		for (Component child : c.getComponents()) {
			if (name.equals(child.getName())) {
				return child;
			}
			if (child instanceof Container && named((Container) child, name) != null) {
				return named((Container) child, name);
			}
		}
		return null;
	}

	static void clickLater(DetailDialog d, String button) {
		AbstractButton b = (AbstractButton) named(d.getContentPane(), button);
		SwingUtilities.invokeLater(b::doClick);
	}

	@Test
	void fundFoundInTheKurslisteTakesItsTaxValueAndDistributions() throws Exception {
		newFund(() -> {
			in(FondsDialog.class, d -> {
				fund(d).valorField.setText("889976");
				clickLater(d, "Fonds.Kursliste");
			});
			for (int i = 0; i < 200 && (page(PnlKursliste.class) == null
					|| ((JTable) field(page(PnlKursliste.class), "tblValor")).getRowCount() == 0); i++) {
				Thread.sleep(20);
			}
			in(PnlKursliste.class, d -> {
				((JTable) field(d.getContentPane().getComponent(0), "tblValor")).setRowSelectionInterval(0, 0);
				SwingUtilities.invokeLater(d.btnOK::doClick);
			});
			in(PnlBestandeserfassung.class, d -> {
				((JTextComponent) field(d.getContentPane().getComponent(0), "txtPerStichtag")).setText("100");
				DialogAnswer.clicking("Ja");
				SwingUtilities.invokeLater(d.btnOK::doClick);
			});
			for (int i = 0; i < 500 && (page(PnlBestandeserfassung.class) != null || page(PnlKursliste.class) != null); i++) {
				Thread.sleep(20);
			}
			in(FondsDialog.class, d -> {
				assertEquals(100, fund(d).anzahlField.getValue());
				assertEquals(103.42, fund(d).stwProStkFwField.getValue());
				assertEquals(187, fund(d).couponRows[0].gesamtertragField.getValue());
				assertEquals("13.03.2019", fund(d).couponRows[0].terminField.getText());
				SwingUtilities.invokeLater(d.btnOK::doClick);
			});
		});

		assertEquals(1, list.size());
		Bond bond = (Bond) list.get(0);
		assertTrue(bond.isFromKursliste());
		assertEquals("889976", bond.getValorNr());
		assertEquals("A", page.getTable().getValueAt(0, 0));
		assertEquals("Anlagefonds", page.getTable().getValueAt(0, 1));
		assertEquals(10342.0, page.getTable().getValueAt(0, 4));
		assertEquals(187.0, page.getTable().getValueAt(0, 5));
	}

	/** erfasst einen Fonds von Hand: 50 Anteile zu 80 Franken, Ausschüttung am 15.03.2019 für die Anzahl */
	static void byHand(DetailDialog d, double anzahlPerTermin) {
		fund(d).titel1Field.setText("Testfonds");
		fund(d).artCombo.setSelectedId(2);
		fund(d).anzahlField.setValue(50);
		fund(d).stwProStkFwField.setValue(80);
		fund(d).couponRows[0].anzahlField.setValue(anzahlPerTermin);
	}

	static void completeRow(DetailDialog d) {
		fund(d).couponRows[0].terminField.setText("15.03.2019");
		fund(d).couponRows[0].ertragProStkFwField.setValue(2);
	}

	@Test
	void fundNotInTheKurslisteIsEnteredByHandAndAnIncompleteYieldRowIsRefused() throws Exception {
		String[] messages = new String[2];
		newFund(() -> {
			DialogAnswer notFound = DialogAnswer.clicking("OK");
			in(FondsDialog.class, d -> {
				fund(d).valorField.setText("1234567");
				clickLater(d, "Fonds.Kursliste");
			});
			messages[0] = notFound.message();
			in(PnlKursliste.class, d -> d.btnCancel.doClick());
			DialogAnswer incomplete = DialogAnswer.clicking("OK");
			in(FondsDialog.class, d -> {
				byHand(d, 50);
				SwingUtilities.invokeLater(d.btnOK::doClick);
			});
			messages[1] = incomplete.message();
			in(FondsDialog.class, d -> {
				completeRow(d);
				d.btnOK.doClick();
			});
		});

		assertTrue(messages[0].contains("nicht gefunden"));
		assertTrue(messages[1].startsWith("Bitte gelb markierte Felder ergänzen"));
		assertEquals(1, list.size());
		assertFalse(((Bond) list.get(0)).isFromKursliste());
		assertEquals(4000.0, page.getTable().getValueAt(0, 4));
		assertEquals(100.0, page.getTable().getValueAt(0, 5));
	}

	@Test
	void anzahlPerTerminMustMatchTheHoldingsAfterTheSalesOfTheYear() throws Exception {
		String[] question = new String[1];
		newFund(() -> {
			DialogAnswer correct = DialogAnswer.clicking("Ja");
			in(FondsDialog.class, d -> {
				fund(d).valorField.setText("1234567");
				byHand(d, 50);
				completeRow(d);
				FondsDialog dialog = (FondsDialog) d.getContentPane().getComponent(0);
				dialog.zugangPanel.tableModel.setValueAt("01.06.2019", 0, 0);
				dialog.zugangPanel.tableModel.setValueAt("20", 0, 2);
				SwingUtilities.invokeLater(d.btnOK::doClick);
			});
			question[0] = correct.message();
			in(FondsDialog.class, d -> {
				fund(d).couponRows[0].anzahlField.setValue(70);
				d.btnOK.doClick();
			});
		});

		assertTrue(question[0].contains("(50.0) stimmt nicht mit dem Bestand gemäss Zu-/Abgängen (70.0) überein"));
		Bond bond = (Bond) list.get(0);
		assertEquals(1, bond.positions.count(2));
		assertEquals(70, bond.rows[0].quantity);
		assertEquals(140.0, page.getTable().getValueAt(0, 5));
	}

	/** Maske des offenen Dialogs der Klasse, null solange keiner offen ist */
	static Component page(Class<?> panel) {
		for (Window w : Window.getWindows()) {
			if (w instanceof DetailDialog && w.isShowing()
					&& panel.isInstance(((DetailDialog) w).getContentPane().getComponent(0))) {
				return ((DetailDialog) w).getContentPane().getComponent(0);
			}
		}
		return null;
	}
}
