/*
 * Tests the inheritance page by playing a user in a second thread: click presses a button on the
 * event thread while a helper thread waits for each expected window by class, runs one step on it
 * and waits for it to close before the next. Estates are entered through a type dialog and a
 * detail dialog with deceased, share, asset and debt tables and linked properties; the tests check
 * the computed share and net assets, the positions written by abrechnen, refusal of incomplete
 * entries, linking and unlinking a property, and distributing an undistributed estate to an heir.
 */
package ch.beldador.et.ag.inheritance;

import static ch.beldador.et.lib.dialogs.TestDialogs.button;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ch.beldador.compos.DateInputDialog;
import ch.beldador.compos.MessageDialog;
import ch.beldador.et.ag.debts.ErbschaftenPage;
import ch.beldador.et.ag.liegenschaften.kaufverkauf.PropertyListPanel;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.data.records.property.PropertyList;
import ch.beldador.et.ag.utils.securities.Inheritance;
import ch.beldador.et.lib.dialogs.DetailDialog;
import ch.beldador.et.lib.dialogs.TestDialogs;
import ch.beldador.et.aargau.ProgramWindow;
import ch.beldador.et.aargau.MainFrame;
import ch.beldador.et.lib.fields.CityField;
import ch.beldador.et.lib.form.ValueStore;
import ch.beldador.et.tax.utils.TaxFormCodes.FormCode;

/** Erbschaften (Seite 34 in TaxDeclarationPages): Art, Erblasser, Anteil, Positionen und Liegenschaften. */
class InheritancePageTest {

	/**
	 * Page ids passed to ProgramWindow.show.
	 */
	static final int PAGE_ERBSCHAFTEN = 34, PAGE_LIEGENSCHAFTEN = 42;

	/**
	 * Read after the reset; the death date and the expected distribution date are built from it.
	 */
	int year;

	@BeforeEach
	void newDeclaration() throws Exception {
		MainFrame frame = ProgramWindow.start();
		SwingUtilities.invokeAndWait(() -> frame.loadPanelById((short) 1));
		TaxData.reset();
		year = TaxData.AppSettings.getTaxYear();
	}

	/** Ein Schritt des Benutzers: im nächsten gezeigten Fenster der Klasse {@code type}. */
	static <W extends Window> Object[] in(Class<W> type, Consumer<W> user) {
		// A step pairs a window class with a user action; click casts both entries back.
		return new Object[] { type, user };
	}

	/** Klickt die Schaltfläche; die Fenster, die sich öffnen, bedient der Benutzer Schritt für Schritt. */
	@SuppressWarnings("unchecked")
	static void click(Container root, String text, Object[]... steps) throws Exception {
		// The user thread stores a failed step here, as it cannot throw into the test thread.
		Throwable[] failed = new Throwable[1];
		Thread user = new Thread(() -> {
			try {
				for (Object[] step : steps) {
					Window shown = null;
					// Polls every 20 ms for a showing window of the step's class; if several
					// match, the last one in Window.getWindows is taken.
					while (shown == null) {
						Thread.sleep(20);
						for (Window w : Window.getWindows())
							if (((Class<?>) step[0]).isInstance(w) && w.isShowing()) shown = w;
					}
					Window window = shown;
					// The step runs on the event thread; on failure its window is disposed so the
					// click waiting on it can return.
					SwingUtilities.invokeAndWait(() -> {
						try {
							((Consumer<Window>) step[1]).accept(window);
						} catch (Throwable t) {
							failed[0] = t;
							window.dispose();
						}
					});
					while (window.isShowing()) Thread.sleep(20);
				}
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		// As a daemon the thread does not keep the JVM running if a window never appears.
		user.setDaemon(true);
		user.start();
		// With a null root nothing is clicked; the thread only serves windows another click opens,
		// as in attachSecond.
		if (root != null) SwingUtilities.invokeAndWait(() -> button(root, text).doClick());
		// Waits at most 20 seconds for all steps.
		user.join(20000);
		// An AssertionError from a step is rethrown as is, keeping its message; other failures are
		// wrapped.
		if (failed[0] instanceof Error) throw (Error) failed[0];
		if (failed[0] != null) throw new IllegalStateException(failed[0]);
	}

	static <T extends Component> T named(Container root, String name) {
		return TestDialogs.find(root, name);
	}

	static void type(Container root, String name, String text) {
		((JTextComponent) named(root, name)).setText(text);
	}

	/** Art der Erbschaft: ohne Liegenschaft, unverteilt. */
	static final Object[] UNDISTRIBUTED = in(InheritanceTypeDialog.class, d -> {
		// neinBox declines a property and "unverteilt" picks the undistributed kind.
		d.neinBox.doClick();
		button(d, "unverteilt").doClick();
		button(d, "OK").doClick();
	});

	/** Erblasser und Anteil 1/2 in der Karte "Erbschaft". */
	void deceased(DetailDialog d) {
		type(d, "Erbschaften.Detail.Name", "Muster");
		type(d, "Erbschaften.Detail.Vorname", "Hans");
		type(d, "Erbschaften.Detail.Strasse", "Dorfstrasse 3");
		CityField city = named(d, "Erbschaften.Detail.PlzOrt");
		city.zipField.setText("5000");
		city.cityField.setText("Aarau");
		type(d, "Erbschaften.Detail.DatumTod", "10.10." + (year - 1));
		type(d, "Erbschaften.Detail.Anteil.Zähler", "1");
		type(d, "Erbschaften.Detail.Anteil.Nenner", "2");
		type(d, "Erbschaften.Detail.Reinvermögen", "100000");
	}

	@Test
	void undistributedEstateWithAssetsDebtsAndShare() throws Exception {
		// An inheritance already listed with distribution mode and income 1200; it is the source
		// of the 1200 in pos_253.
		Inheritance received = new Inheritance();
		received.setDistributionMode(true);
		received.setIncome(1200);
		TaxData.AppContext.inheritances.add(received);
		ErbschaftenPage page = ProgramWindow.show(PAGE_ERBSCHAFTEN, ErbschaftenPage.class);
		button(page, "Ja").doClick();
		long[] share = new long[1];
		click(page, "Neu", UNDISTRIBUTED, in(DetailDialog.class, d -> {
			InheritancePanel panel = named(d, "Erbschaften");
			deceased(d);
			panel.assetsPanel.addButton.doClick();
			// Column 0 holds the label and column 1 the amount.
			panel.assetsPanel.table.setValueAt("Sparkonto", 0, 0);
			panel.assetsPanel.table.setValueAt(80000L, 0, 1);
			panel.debtsPanel.addButton.doClick();
			panel.debtsPanel.table.setValueAt("Darlehen", 0, 0);
			panel.debtsPanel.table.setValueAt(20000L, 0, 1);
			d.btnOK.doClick();
			// Read after OK: (80000 − 20000) × 1/2 = 30000.
			share[0] = panel.summaryPanel.getShare();
		}));
		assertEquals(30000, share[0]);
		// ins Formular: Ertrag bis zur Teilung (253) und Anteil an der unverteilten Erbschaft (717)
		assertTrue(page.abrechnen());
		assertEquals(1200, ValueStore.getValue(1, FormCode.pos_253));
		assertEquals(1200, ValueStore.getValue(1, FormCode.pos_001));
		assertEquals(30000, ValueStore.getValue(1, FormCode.pos_717));
		assertEquals(30000, ValueStore.getValue(1, FormCode.pos_800));
		// The new estate sits at index 1, after the inheritance added at the start.
		Inheritance estate = TaxData.AppContext.inheritances.get(1);
		assertFalse(estate.distributed);
		assertEquals(Inheritance.KIND_UNDISTRIBUTED, estate.kind);
		assertEquals("Muster", estate.lastName);
		assertEquals(2, estate.denominator);
		assertEquals(80000, estate.securitiesList().get(0).getAmount());
		assertEquals("Darlehen", estate.debtsList().get(0).getLabel());
	}

	@Test
	void estateWithoutEntriesOrUnnamedItemIsRefused() throws Exception {
		ErbschaftenPage page = ProgramWindow.show(PAGE_ERBSCHAFTEN, ErbschaftenPage.class);
		button(page, "Ja").doClick();
		boolean[] refused = new boolean[2];
		click(page, "Neu", UNDISTRIBUTED, in(DetailDialog.class, d -> {
			InheritancePanel panel = named(d, "Erbschaften");
			deceased(d);
			d.btnOK.doClick();
			// With no assets or debts OK leaves the dialog open; an asset with an amount but no
			// label in column 0 is refused too.
			refused[0] = d.isShowing();
			panel.assetsPanel.addButton.doClick();
			panel.assetsPanel.table.setValueAt(5000L, 0, 1);
			d.btnOK.doClick();
			refused[1] = d.isShowing();
			d.btnCancel.doClick();
		}));
		assertTrue(refused[0]);
		assertTrue(refused[1]);
		assertTrue(TaxData.AppContext.inheritances.isEmpty());
	}

	/** "Ankoppeln": die zweite Liegenschaft in der Auswahl (Dorfstrasse 3). */
	static void attachSecond(PropertyLinkPanel link) {
		// attachButton blocks while the picker is open, so a separate thread serves the picker
		// through click with a null root.
		Thread picker = new Thread(() -> {
			try {
				click(null, null, in(HeirPicker.class, p -> {
					p.list.setSelectedIndex(1);
					button(p, "OK").doClick();
				}));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		picker.start();
		link.attachButton.doClick();
	}

	@Test
	void propertyIsLinkedAndUnlinked() throws Exception {
		PropertyListPanel properties = ProgramWindow.show(PAGE_LIEGENSCHAFTEN, PropertyListPanel.class);
		button(properties, "Ja").doClick();
		// Two self-used properties are entered, with tax values 500000 and 400000.
		for (String[] house : new String[][] { { "Bahnhofstrasse 1", "500000" }, { "Dorfstrasse 3", "400000" } })
			click(properties, "Neu", in(DetailDialog.class, d -> {
				type(d, "Immobilie.Baujahr.Inländisch", "1990");
				type(d, "Immobilie.Kaufjahr.Inländisch", "2000");
				type(d, "Immobilie.Strasse.Inländisch", house[0]);
				CityField city = named(d, "Immobilie.PlzOrt.Inländisch");
				city.zipField.setText("5400");
				city.cityField.setText("Baden");
				((AbstractButton) named(d, "Immobilie.Selbstnutzung.Ja")).doClick();
				type(d, "Immobilie.Steuerwert", house[1]);
				type(d, "Immobilie.Eigenmietwert.Kanton", "20000");
				d.btnOK.doClick();
			}));
		assertEquals(2, TaxData.AppContext.properties.size());
		ErbschaftenPage page = ProgramWindow.show(PAGE_ERBSCHAFTEN, ErbschaftenPage.class);
		button(page, "Ja").doClick();
		long[] realEstate = new long[3];
		click(page, "Neu", UNDISTRIBUTED, in(DetailDialog.class, d -> {
			InheritancePanel panel = named(d, "Erbschaften");
			deceased(d);
			PropertyLinkPanel link = panel.getRealEstatePanel();
			attachSecond(link);
			// Net assets equal the linked property's tax value, 400000, and fall to 0 once it is
			// detached.
			realEstate[0] = panel.summaryPanel.getNetAssets();
			link.table.setRowSelectionInterval(0, 0);
			link.detachButton.doClick();
			realEstate[1] = panel.summaryPanel.getNetAssets();
			attachSecond(link);
			d.btnOK.doClick();
		}));
		assertEquals(400000, realEstate[0]); // nur die Dorfstrasse 3
		assertEquals(0, realEstate[1]);
		Inheritance estate = TaxData.AppContext.inheritances.get(0);
		// The linked property keeps the estate's id in herkunft.
		assertEquals(estate.id, ((PropertyList) TaxData.AppContext.properties).get(1).herkunft);
		// auf der Seite "Liegenschaften" lässt sich die angekoppelte nicht löschen
		PropertyListPanel list = ProgramWindow.show(PAGE_LIEGENSCHAFTEN, PropertyListPanel.class);
		SwingUtilities.invokeAndWait(() -> list.getJTable().setRowSelectionInterval(1, 1));
		// Selecting the linked property on the property page disables "Löschen".
		assertFalse(button(list, "Löschen").isEnabled());
	}

	@Test
	void undistributedEstateIsDistributed() throws Exception {
		ErbschaftenPage page = ProgramWindow.show(PAGE_ERBSCHAFTEN, ErbschaftenPage.class);
		button(page, "Ja").doClick();
		String[] date = new String[1];
		click(page, "Neu", UNDISTRIBUTED, in(DetailDialog.class, d -> {
			InheritancePanel panel = named(d, "Erbschaften");
			deceased(d);
			panel.assetsPanel.addButton.doClick();
			panel.assetsPanel.table.setValueAt("Sparkonto", 0, 0);
			panel.assetsPanel.table.setValueAt(80000L, 0, 1);
			// The "Verteilen" click blocks while its windows are open, so another thread answers
			// them in order: confirm with "Ja", accept the offered date, close the message, and
			// enter the heir's 40000 with no income.
			Thread user = new Thread(() -> {
				try {
					click(null, null, in(MessageDialog.class, m -> button(m, "Ja").doClick()),
							in(DateInputDialog.class, m -> {
								date[0] = m.getDate();
								button(m, "OK").doClick();
							}),
							in(MessageDialog.class, m -> button(m, "OK").doClick()),
							in(DetailDialog.class, h -> {
								type(h, "Erbschaften.Detail.Betrag.Vermögen", "40000");
								((AbstractButton) named(h, "Erbschaften.Detail.KeinErtrag")).doClick();
								h.btnOK.doClick();
							}));
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			});
			user.start();
			button(d, "Verteilen").doClick();
		}));
		// The date dialog offers "1.1." with the tax year; the heir stores it as "01.01." with the
		// year.
		assertEquals("1.1." + year, date[0]);
		assertEquals(2, TaxData.AppContext.inheritances.size());
		// The heir is inserted before the estate, at index 0, and gets the next id, estate id + 1.
		Inheritance heir = TaxData.AppContext.inheritances.get(0), estate = TaxData.AppContext.inheritances.get(1);
		assertFalse(estate.distributed);
		assertTrue(heir.distributed);
		assertEquals(estate.id + 1, heir.id);
		assertEquals("Muster", heir.lastName);
		assertEquals("01.01." + year, heir.distributionDate);
	}
}
