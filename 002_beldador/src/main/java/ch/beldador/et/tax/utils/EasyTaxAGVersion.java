/*
 * Keeps the program's version text in one shared instance created when the class loads; toString
 * returns that text unchanged.
 */
package ch.beldador.et.tax.utils;

/**
 * Version des Programms EasyTax AG.
 */
public final class EasyTaxAGVersion {

	private static final EasyTaxAGVersion INSTANCE = new EasyTaxAGVersion("2019.1.0");

	private final String version;

	private EasyTaxAGVersion(String version) {
		this.version = version;
	}

	public static EasyTaxAGVersion instance() {
		return INSTANCE;
	}

	@Override
	public String toString() {
		return version;
	}
}
