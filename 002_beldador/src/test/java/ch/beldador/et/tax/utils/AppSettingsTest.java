/*
 * Checks the process-wide settings object that the test helper builds: that it is the same
 * instance the library reports as its globals, and what it derives for product code, titles,
 * update address, settings file and limit. It also checks how switching the transfer server
 * changes the port, window title and adapter factory. The second test attaches a log handler to
 * the settings class's logger. It restores both the server target and the handler at the end,
 * because every test in the run shares the same settings.
 */
package ch.beldador.et.tax.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;

import ch.beldador.compos.CompoLib;
import ch.beldador.et.lib.AppUtils;
import ch.beldador.et.lib.transfer.ServerAdapterDummy;

class AppSettingsTest {

	@Test
	void settingsOfTheProgram() {
		AppSettings settings = TestApp.settings();
		// The helper returns the existing instance when there is one, so this identity holds
		// whichever test created the settings first.
		assertSame(settings, AppUtils.getGlobals());
		assertArrayEquals(new String[] {"-test"}, settings.getArguments());
		assertEquals("AG", settings.getProductCode());
		assertEquals("EasyTax 2019 AG", settings.getFullTitle());
		assertEquals("https://www.vendor.example/updates/2019/ag/updates.xml", settings.getUpdateUrl());
		assertEquals(new File(AppUtils.getAppDataDir(false), "AG (Erfassung).ini"), settings.getSettingsFile());
		assertEquals(2019, CompoLib.getCurrentYear());
		assertEquals(39, CompoLib.getShortYear());
		assertEquals(300000, settings.getLimitA());
	}

	@Test
	void serverTargetCanBeChangedToKnownTargetsOnly() {
		AppSettings settings = TestApp.settings();
		List<LogRecord> warnings = new ArrayList<>();
		// Collects every record logged under the settings class's logger, so the test can assert
		// how many warnings there are and what they say.
		Handler handler = new Handler() {
			public void publish(LogRecord record) { warnings.add(record); }
			public void flush() { }
			public void close() { }
		};
		Logger.getLogger(AppSettings.class.getName()).addHandler(handler);
		try {
			assertEquals("EasyTax 2019", settings.getAppTitle());
			// An unknown target name is refused with false, and exactly one warning is logged.
			assertFalse(settings.setServerTarget("INTRANET"));
			assertEquals(1, warnings.size());
			assertTrue(warnings.get(0).getMessage().startsWith("Fehler beim Einstellen des Trasferservers."));

			assertTrue(settings.setServerTarget("LOCALHOST"));
			// A second call with the target that is already set returns false, so the return value
			// tells whether the target changed.
			assertFalse(settings.setServerTarget("LOCALHOST"));
			assertEquals(8080, settings.getServerPort());
			assertEquals("EasyTax 2019 (LOCALHOST = http://localhost:8080/ETTrS/soap?wsdl)", settings.getAppTitle());
			assertTrue(settings.isNonProduction());

			System.setProperty("easytax.server", "LOCALHOST:8081"); // Startoption: der Einreichungsserver auf diesem Rechner
			// Clearing the singleton makes the helper construct new settings, and these read the
			// system property set just above, which gives port 8081 instead of 8080.
			AppSettings.instance = null;
			settings = TestApp.settings();
			assertEquals(8081, settings.getServerPort());
			assertEquals("EasyTax 2019 (LOCALHOST = http://localhost:8081/ETTrS/soap?wsdl)", settings.getAppTitle());
			System.clearProperty("easytax.server");

			// The DUMMY target swaps the adapter factory for the dummy one, and the title shows
			// only the target name, without an address.
			assertTrue(settings.setServerTarget("DUMMY"));
			assertTrue(settings.getServerAdapterFactory() instanceof ServerAdapterDummy.Factory);
			assertEquals("EasyTax 2019 (DUMMY)", settings.getAppTitle());
		} finally {
			// Switching back to production and removing the handler keeps later tests from seeing
			// this target or feeding records into this test's list.
			settings.setServerTarget("PRODUKTIV");
			Logger.getLogger(AppSettings.class.getName()).removeHandler(handler);
		}
	}
}
