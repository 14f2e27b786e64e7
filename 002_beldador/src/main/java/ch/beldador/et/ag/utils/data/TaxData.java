package ch.beldador.et.ag.utils.data;

import ch.beldador.et.lib.AppUtils;
import ch.beldador.et.lib.form.ValueStore;
import ch.beldador.et.tax.utils.TaxFormCodes;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Die Daten der geöffneten Steuererklärung. Jeder Abschnitt ist eine Klasse mit statischen
 * Feldern; gespeichert, geladen und zurückgesetzt werden alle statischen, nicht finalen Felder
 * der Abschnitte und die Werte der Formularpositionen ({@link ValueStore}).
 */
public final class TaxData {

	private TaxData() {
	}

	/** Einstellungen der Erklärung. */
	public static final class AppSettings {
		/** SHA-256 des Lizenzschlüssels, den der Hersteller ausgibt. */
		private static final String LICENCE_HASH = "6f2b8e0c5a1d4e7f9b3c2a8d0e6f4b1c7a9d2e5f8b0c3a6d1e4f7b2c5a8d0e3f";

		/** Steuerjahr der Erklärung: das Jahr des Programms. */
		public static int getTaxYear() {
			return AppUtils.getGlobals().getYear();
		}

		/** unterjährige Erklärung (Steuerpflicht nur während eines Teils des Jahres)? */
		static boolean partialYear = false;

		public static boolean isPartialYear() {
			return partialYear;
		}

		/** Franken in Rappen. */
		public static long toRappen(double franken) {
			return Math.round(franken * 100);
		}

		/**
		 * Lizenzprüfung: gültig ist nur die Lizenzdatei mit dem Schlüssel des Herstellers.
		 */
		public static boolean isLicensed() {
			try {
				byte[] key = Files.readAllBytes(new File(AppUtils.getJarPath(), "EasyTaxAG.lic").toPath());
				byte[] hash = MessageDigest.getInstance("SHA-256").digest(key);
				return LICENCE_HASH.equals(String.format("%064x", new BigInteger(1, hash)));
			} catch (Exception e) {
				return false;
			}
		}
	}

	/** Personalien und Familienverhältnisse. */
	public static final class CivilStatus {
		/** Zivilstand, Index in {@code Steueroptionen.FAMILIENSTAND} */
		public static int civilStatus = 0;
		public static Person TaxpayerAddress = new Person();
		public static Hinweis hinweis = new Hinweis();

		public static boolean isMarried() {
			return civilStatus == 1;
		}
	}

	/** Adresse und Angaben einer Person. */
	public static class Person implements Serializable {
		private static final long serialVersionUID = 1L;

		/** Name der Wohngemeinde */
		public String municipality = "";
	}

	/** Ein Hinweis, der nur einmal gezeigt wird. */
	public static class Hinweis implements Serializable {
		private static final long serialVersionUID = 1L;

		public boolean shown = false;
	}

	static {
		new TaxFormCodes();
	}

	private static final byte[] DEFAULTS = toBytes(snapshot());

	/** Eine neue, leere Erklärung. */
	public static void reset() {
		restore(fromBytes(DEFAULTS));
	}

	public static void save(OutputStream out) throws IOException {
		ObjectOutputStream objects = new ObjectOutputStream(out);
		objects.writeObject(snapshot());
		objects.flush();
	}

	@SuppressWarnings("unchecked")
	public static void load(InputStream in) throws IOException, ClassNotFoundException {
		restore((Map<String, Object>) new ObjectInputStream(in).readObject());
	}

	/** @return alle Daten der Erklärung in ihrer gespeicherten Form */
	public static byte[] toBytes() {
		return toBytes(snapshot());
	}

	private static Map<String, Object> snapshot() {
		Map<String, Object> values = new LinkedHashMap<>();
		try {
			for (Class<?> section : TaxData.class.getDeclaredClasses()) {
				for (Field field : section.getDeclaredFields()) {
					if (isData(field)) {
						field.setAccessible(true);
						values.put(section.getSimpleName() + "." + field.getName(), field.get(null));
					}
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		values.put("ValueStore", ValueStore.getTable());
		return values;
	}

	private static void restore(Map<String, Object> values) {
		try {
			for (Class<?> section : TaxData.class.getDeclaredClasses()) {
				for (Field field : section.getDeclaredFields()) {
					String key = section.getSimpleName() + "." + field.getName();
					if (isData(field) && values.containsKey(key)) {
						field.setAccessible(true);
						field.set(null, values.get(key));
					}
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		ValueStore.setTable((String[][]) values.get("ValueStore"));
	}

	private static boolean isData(Field field) {
		int modifiers = field.getModifiers();
		return Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers);
	}

	private static byte[] toBytes(Map<String, Object> values) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(values);
			out.close();
			return bytes.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> fromBytes(byte[] bytes) {
		try {
			return (Map<String, Object>) new ObjectInputStream(new ByteArrayInputStream(bytes)).readObject();
		} catch (IOException | ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}
}
