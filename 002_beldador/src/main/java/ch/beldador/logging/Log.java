/*
 * Sends the program's log messages to java.util.logging. Every public method ends in the private
 * log(Level, ...) call, which looks up the Logger named after the source class and hands it the
 * level, the text and an optional throwable. Overloads without a source log under Log's own class
 * name, so their records cannot be told apart by caller. info and log both use INFO, warn uses
 * WARNING, and error and fatal use SEVERE.
 */
package ch.beldador.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Protokoll des Programms; gibt die Meldungen an das Java-Logging weiter.
 */
public final class Log {

	private Log() {
	}

	public static void info(String message) {
		log(Level.INFO, message, Log.class, null);
	}

	public static void info(String message, Throwable error) {
		log(Level.INFO, message, Log.class, error);
	}

	public static void info(String message, Class<?> source) {
		log(Level.INFO, message, source, null);
	}

	public static void info(String message, Class<?> source, Throwable error) {
		log(Level.INFO, message, source, error);
	}

	public static void warn(String message) {
		log(Level.WARNING, message, Log.class, null);
	}

	public static void warn(String message, Class<?> source) {
		log(Level.WARNING, message, source, null);
	}

	public static void warn(String message, Class<?> source, Throwable error) {
		log(Level.WARNING, message, source, error);
	}

	public static void error(String message, Class<?> source, Throwable error) {
		log(Level.SEVERE, message, source, error);
	}

	public static void error(String message, Class<?> source) {
		log(Level.SEVERE, message, source, null);
	}

	public static void error(String message, Throwable error) {
		log(Level.SEVERE, message, Log.class, error);
	}

	public static void error(String message) {
		log(Level.SEVERE, message, Log.class, null);
	}

	/** Protokolliert einen Ablauf (Stufe INFO). */
	public static void log(String message) {
		log(message, Log.class, null);
	}

	public static void log(String message, Class<?> source) {
		log(message, source, null);
	}

	public static void log(String message, Class<?> source, Throwable error) {
		log(Level.INFO, message, source, error);
	}

	/**
	 * Logs at SEVERE like error, and differs only by the "FATAL: " prefix in the text; nothing
	 * here stops the program.
	 */
	public static void fatal(String message, Class<?> source, Throwable error) {
		log(Level.SEVERE, "FATAL: " + message, source, error);
	}

	/**
	 * A null source fails with NullPointerException at getName(), while a null error just logs the
	 * record without a throwable.
	 */
	private static void log(Level level, String message, Class<?> source, Throwable error) {
		Logger.getLogger(source.getName()).log(level, message, error);
	}
}
