package ch.beldador.et.tax.utils;

/**
 * Startet die Einstellungen des Programms einmal je Testlauf, wie es das Programm beim Start tut.
 */
public final class TestApp {

	private TestApp() {
	}

	public static synchronized AppSettings settings() {
		// An existing instance is reused; otherwise one is created in test mode. The method is
		// synchronized, so concurrent callers are serialized.
		return AppSettings.instance != null ? AppSettings.instance : new AppSettings(new String[] {"-test"});
	}
}
