/*
 * Tests the price list search: looking up a title by number and taking it over with its holding
 * and yield, reporting an unknown number, searching the local list by name, ISIN and group, and
 * switching to the internet list. open() returns only once the dialog is closed, so each test that
 * opens one first starts a background thread. That thread polls the open windows, acts on the
 * event thread and leaves values in arrays, which the test thread checks after join.
 */
package ch.beldador.et.lib.kursliste;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.EnumSet;
import java.util.Set;
import java.util.function.Consumer;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ch.admin.estv.ictax.KurslisteServer;
import ch.beldador.compos.DialogAnswer;
import ch.beldador.et.lib.AppUtils;
import ch.beldador.et.lib.dialogs.DetailDialog;
import ch.beldador.et.tax.utils.TestApp;

class PnlKurslisteTest {

	@BeforeEach
	void settings() {
		TestApp.settings();
	}

	/** Wartet auf den Dialog, dessen Maske die Klasse hat, und bedient ihn auf dem Event-Thread. */
	static <P> void user(Class<P> page, Consumer<DetailDialog> action) throws Exception {
		// Polls every 20 ms until DialogAnswer.PATIENCE has passed; invokeAndWait makes the action
		// finish on the event thread before user returns, so consecutive calls act in order.
		long end = System.currentTimeMillis() + ch.beldador.compos.DialogAnswer.PATIENCE;
		while (System.currentTimeMillis() < end) {
			for (Window w : Window.getWindows()) {
				if (w instanceof DetailDialog && w.isShowing()
						&& page.isInstance(((DetailDialog) w).getContentPane().getComponent(0))) {
					SwingUtilities.invokeAndWait(() -> action.accept((DetailDialog) w));
					return;
				}
			}
			Thread.sleep(20);
		}
		throw new IllegalStateException("kein Dialog mit " + page.getSimpleName());
	}

	/**
	 * A checked exception is rethrown unchecked, which ends only this thread; join does not pass
	 * it on, so the test sees a failure only through its own later assertions.
	 */
	static Thread background(Callable task) {
		Thread t = new Thread(() -> {
			try {
				task.call();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		t.start();
		return t;
	}

	/**
	 * Unlike java.util.concurrent.Callable it returns nothing, so the lambdas need no return
	 * value.
	 */
	interface Callable {
		void call() throws Exception;
	}

	static PnlKursliste page(DetailDialog d) {
		return (PnlKursliste) d.getContentPane().getComponent(0);
	}

	@Test
	void titleFoundByNumberIsTakenOverWithItsHoldingAndYield() throws Exception {
		// With the number preset, the page searches as soon as it is built, and the company table
		// is expected to show the match at once.
		Kurslistendaten kld = new Kurslistendaten(EnumSet.of(KLDataType.SHARE), 3886335, "", 5, 2019);
		String[] valorRow = new String[3];
		Thread user = background(() -> {
			user(PnlKursliste.class, d -> {
				PnlKursliste p = page(d);
				assertEquals("Nestlé SA", p.tblGesellschaft.getValueAt(0, 0));
			});
			// Waits up to 100 × 20 ms for the valor table to fill; dialog() is called off the
			// event thread here and throws if the dialog is not showing.
			for (int i = 0; i < 100 && page(dialog(PnlKursliste.class)).tblValor.getRowCount() == 0; i++) {
				Thread.sleep(20);
			}
			user(PnlKursliste.class, d -> {
				PnlKursliste p = page(d);
				p.tblValor.setRowSelectionInterval(0, 0);
				// Cells are copied out so the test thread can assert them after join.
				valorRow[0] = (String) p.tblValor.getValueAt(0, 0);
				valorRow[1] = (String) p.tblValor.getValueAt(0, 2);
				valorRow[2] = p.tblValor.getValueAt(0, 4).toString();
				// OK is posted with invokeLater because it opens the holding dialog, which would
				// keep invokeAndWait in user() from returning.
				SwingUtilities.invokeLater(d.btnOK::doClick);
			});
			user(PnlBestandeserfassung.class, d -> {
				((PnlBestandeserfassung) d.getContentPane().getComponent(0)).txtPerStichtag.setText("100");
				// Arms the answer Ja for the message box that follows OK.
				DialogAnswer.clicking("Ja");
				SwingUtilities.invokeLater(d.btnOK::doClick);
			});
		});
		DlgKursliste dialog = open(kld);
		user.join();

		assertTrue(dialog.getResult());
		assertEquals("3886335", valorRow[0]);
		assertEquals("CHF", valorRow[1]);
		assertEquals("104.76", valorRow[2]);
		assertEquals(KLDataType.SHARE, kld.gruppe);
		assertEquals("Nestlé SA", kld.titel1);
		assertEquals(100, kld.bestErf.menge);
		// 100 × 104.76 gives the total of 10476.
		assertEquals(10476, kld.bestErf.total);
		assertEquals(1, kld.bestErf.ertraege2.length);
		assertEquals(100, kld.bestErf.ertraege2[0].menge);
		assertEquals(245, kld.bestErf.ertraege2[0].total);
	}

	/** Öffnet die Suche auf dem Event-Thread, wie die Maske einer Wertschrift sie öffnet, bis sie geschlossen ist. */
	static DlgKursliste open(Kurslistendaten kld) throws Exception {
		// The dialog is built inside invokeLater, and its reference is set only when the
		// constructor returns; the loop waits up to 1000 × 20 ms and returns null if that has not
		// happened.
		DlgKursliste[] dialog = new DlgKursliste[1];
		SwingUtilities.invokeLater(() -> dialog[0] = new DlgKursliste(null, new PnlKursliste(kld)));
		for (int i = 0; i < 1000 && dialog[0] == null; i++) {
			Thread.sleep(20);
		}
		return dialog[0];
	}

	/**
	 * Looks once without waiting, unlike user().
	 */
	static DetailDialog dialog(Class<?> page) {
		for (Window w : Window.getWindows()) {
			if (w instanceof DetailDialog && w.isShowing() && page.isInstance(((DetailDialog) w).getContentPane().getComponent(0))) {
				return (DetailDialog) w;
			}
		}
		throw new IllegalStateException("kein Dialog");
	}

	@Test
	void unknownNumberIsReportedAndNothingIsTakenOver() throws Exception {
		Kurslistendaten kld = new Kurslistendaten(EnumSet.of(KLDataType.SHARE), 1234, "", 5, 2019);
		// Arms OK for the not-found message, whose text is checked afterwards.
		DialogAnswer answer = DialogAnswer.clicking("OK");
		Thread user = background(() -> user(PnlKursliste.class, d -> d.btnCancel.doClick()));
		DlgKursliste dialog = open(kld);
		user.join();
		assertTrue(answer.message().startsWith("Die eingegebene Valoren- bzw. ISIN-Nummer wurde in der Kursliste nicht gefunden."));
		assertFalse(dialog.getResult());
		// The typed number is kept although nothing is taken over.
		assertEquals(1234, kld.valorNr);
	}

	@Test
	void searchByNameIsinAndGroup() throws Exception {
		KLAdapter list = Kursliste.getKLAdapter();
		Set<KLDataType> shares = EnumSet.of(KLDataType.SHARE);
		KLSearchResult byName = list.search(0, "", "novartis", shares);
		assertEquals("Novartis AG", byName.getGesellschaften().get(0).titel);
		// Searches twice by ISIN: the first result supplies the company whose valors the second
		// result lists.
		Valor apple = list.search(0, "us0378331005", "", shares).getValoren(
				list.search(0, "us0378331005", "", shares).getGesellschaften().get(0)).get(0);
		assertEquals("USD", apple.waehrung);
		assertFalse(apple.inland);
		assertEquals(4, list.search(0, "", "Apple", shares).getErtraege(apple).size());

		// Asking for a share number with the fund group throws, and the exception reports the
		// group the number belongs to.
		KLSearchResult.FalscheGruppeException wrongGroup = assertThrows(KLSearchResult.FalscheGruppeException.class,
				() -> list.search(3886335, "", "", EnumSet.of(KLDataType.FUND)).getGesellschaften());
		assertEquals(shares, wrongGroup.getGruppen());
		// Empty criteria match too many titles and throw.
		assertThrows(KLSearchResult.ZuVieleResultateException.class,
				() -> list.search(0, "", "", shares).getGesellschaften());
		assertEquals("BTC", list.getKrypto().get("Bitcoin").getCurrency());
	}

	@Test
	void internetLookUpAnswersWhenChosenInTheMenu() throws Exception {
		Path list = Files.createTempFile("kursliste", ".csv");
		try (InputStream in = Kursliste.class.getResourceAsStream(Kursliste.RESOURCE)) {
			// Copies the bundled list to a temporary file that the local server serves.
			Files.copy(in, list, StandardCopyOption.REPLACE_EXISTING);
		}
		KurslisteServer server = new KurslisteServer(0, list);
		System.setProperty("easytax.kurslisteUrl", server.getUrl());
		// Reset in finally together with the URL property, since both are global.
		AppUtils.getGlobals().setInternetCourses(true);
		try {
			Kurslistendaten kld = new Kurslistendaten(EnumSet.of(KLDataType.BOND), 0, "eidgenossenschaft", 5, 2019);
			PnlKursliste page = new PnlKursliste(kld);
			assertEquals("Schweizerische Eidgenossenschaft", page.tblGesellschaft.getValueAt(0, 0));
			// With the setting on, getKLAdapter returns the internet variant.
			assertTrue(Kursliste.getKLAdapter() instanceof KurslisteInternet);
			assertEquals(new BigDecimal("124.47"), Kursliste.getKLAdapter().getKrypto().get("Ethereum").getValue());

			// Once the server is stopped, a search throws KLConnectionException.
			server.stop();
			assertThrows(KLSearchResult.KLConnectionException.class,
					() -> Kursliste.getKLAdapter().search(0, "", "nestlé", EnumSet.of(KLDataType.SHARE)).getGesellschaften());
		} finally {
			AppUtils.getGlobals().setInternetCourses(false);
			System.clearProperty("easytax.kurslisteUrl");
			server.stop();
		}
	}
}
