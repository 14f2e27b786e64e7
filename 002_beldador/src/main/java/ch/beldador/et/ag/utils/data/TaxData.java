package ch.beldador.et.ag.utils.data;

import ch.beldador.et.lib.AppUtils;
import ch.beldador.et.lib.form.ValueStore;
import ch.beldador.et.tax.utils.TaxFormCodes;

import java.io.File;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Reader;
import java.io.Writer;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/**
 * Die Daten der geöffneten Steuererklärung. Jeder Abschnitt ist eine Klasse mit statischen
 * Feldern; gespeichert, geladen und zurückgesetzt werden alle statischen, nicht finalen Felder
 * der Abschnitte (Datensätze mit ihren öffentlichen Feldern, Listen mit ihren Einträgen) und die
 * Werte der Formularpositionen ({@link ValueStore}).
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

		/** Art der Erklärung: 0 ganzjährig, 1 unterjährig bis 31.12., 2 unterjährig ab 01.01. des Folgejahres */
		static byte ujMode = 0;

		public static byte getUjMode() {
			return ujMode;
		}

		public static void setUjMode(byte mode) {
			ujMode = mode;
			partialYear = mode == 1 || mode == 2;
		}

		/** Bezeichnungen der Arten der Erklärung */
		public static String[] getModeNames() {
			int year = getTaxYear();
			return new String[] {"Normalfall (ganzjährige Steuererklärung)", "unterjährig " + year, "unterjährig " + (year + 1)};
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
		public static Unterjaehrig unterjaehrig = new Unterjaehrig();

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

	/** Steuerpflicht nur während eines Teils des Jahres. */
	public static class Unterjaehrig implements Serializable {
		private static final long serialVersionUID = 1L;

		/** unterjährige Erklärung gewählt */
		public boolean active = false;
		/** Grund (Steueroptionen.ZUZUG_GRUENDE bzw. ABMELDEGRUENDE) */
		public byte reasonId = 0;
		/** Beginn bzw. Ende der Steuerpflicht */
		public String date = "";
		/** die Angaben sind definitiv */
		public boolean locked = false;
	}

	/** Ein Hinweis, der nur einmal gezeigt wird. */
	public static class Hinweis implements Serializable {
		private static final long serialVersionUID = 1L;

		public boolean shown = false;
	}

	static {
		new TaxFormCodes();
	}

	/** die Werte einer neuen Erklärung (serialisiert, damit jede neue Erklärung eigene Datensätze erhält) */
	private static final byte[] DEFAULTS = defaults();

	/** Eine neue, leere Erklärung. */
	@SuppressWarnings("unchecked")
	public static void reset() {
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(DEFAULTS))) {
			Map<String, Object> values = (Map<String, Object>) in.readObject();
			for (Field field : dataFields()) {
				field.set(null, values.get(key(field)));
			}
			ValueStore.reset();
		} catch (IOException | ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static byte[] defaults() {
		try {
			Map<String, Object> values = new HashMap<>();
			for (Field field : dataFields()) {
				values.put(key(field), field.get(null));
			}
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
				out.writeObject(values);
			}
			return bytes.toByteArray();
		} catch (IOException | IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	/** die statischen, nicht finalen Felder der Abschnitte */
	private static List<Field> dataFields() {
		List<Field> fields = new ArrayList<>();
		for (Class<?> section : TaxData.class.getDeclaredClasses()) {
			for (Field field : section.getDeclaredFields()) {
				int modifiers = field.getModifiers();
				if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers)) {
					field.setAccessible(true);
					fields.add(field);
				}
			}
		}
		return fields;
	}

	private static String key(Field field) {
		return field.getDeclaringClass().getSimpleName() + "." + field.getName();
	}

	/** Schreibt die Erklärung als Text: eine Zeile "Abschnitt.Feld[.Feld...]=Wert" je Wert. */
	public static void save(Writer out) throws IOException {
		snapshot().store(out, null);
	}

	/** Liest eine Erklärung; Werte, die die Datei nicht nennt, bleiben leer. */
	public static void load(Reader in) throws IOException {
		Properties values = new Properties();
		values.load(in);
		reset();
		restore(values);
	}

	/** @return alle Daten der Erklärung in ihrer gespeicherten Form */
	public static byte[] toBytes() {
		return new TreeMap<>(snapshot()).toString().getBytes(StandardCharsets.UTF_8);
	}

	private static Properties snapshot() {
		Properties values = new Properties();
		try {
			for (Field field : dataFields()) {
				write(values, key(field), field.get(null));
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		String[][] table = ValueStore.getTable();
		for (int row = 0; row < table.length; row++) {
			values.setProperty("ValueStore." + row, String.join(";", table[row]));
		}
		return values;
	}

	private static void restore(Properties values) {
		try {
			for (Field field : dataFields()) {
				field.set(null, read(values, key(field), field.getType(), field.get(null)));
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		String[][] table = ValueStore.getTable();
		for (int row = 0; row < table.length; row++) {
			String line = values.getProperty("ValueStore." + row);
			if (line != null) {
				table[row] = line.split(";", -1);
			}
		}
		ValueStore.setTable(table);
	}

	private static boolean isValue(Class<?> type) {
		return type.isPrimitive() || type.isEnum() || type == String.class || Number.class.isAssignableFrom(type)
				|| type == Boolean.class || type == Character.class;
	}

	/** Schreibt einen Wert; Datensätze Feld für Feld, Listen Eintrag für Eintrag. */
	private static void write(Properties values, String key, Object value) throws IllegalAccessException {
		if (value == null) {
			return;
		}
		if (isValue(value.getClass())) {
			values.setProperty(key, value instanceof Enum ? ((Enum<?>) value).name() : value.toString());
		} else if (value instanceof List) {
			List<?> list = (List<?>) value;
			values.setProperty(key, Integer.toString(list.size()));
			for (int i = 0; i < list.size(); i++) {
				values.setProperty(key + "." + i, list.get(i).getClass().getName());
				write(values, key + "." + i, list.get(i));
			}
		} else {
			for (Field field : value.getClass().getFields()) {
				if (!Modifier.isStatic(field.getModifiers())) {
					write(values, key + "." + field.getName(), field.get(value));
				}
			}
		}
	}

	/**
	 * Liest einen Wert in den bestehenden Wert hinein: Datensätze und Listen werden gefüllt,
	 * einfache Werte ersetzt.
	 */
	@SuppressWarnings({"unchecked", "rawtypes"})
	private static Object read(Properties values, String key, Class<?> type, Object current) throws ReflectiveOperationException {
		String text = values.getProperty(key);
		if (isValue(type)) {
			return text == null ? current : parse(text, type);
		}
		if (current instanceof List) {
			List list = (List) current;
			list.clear();
			for (int i = 0; text != null && i < Integer.parseInt(text); i++) {
				Class<?> element = Class.forName(values.getProperty(key + "." + i));
				list.add(read(values, key + "." + i, element, element.getDeclaredConstructor().newInstance()));
			}
			return list;
		}
		if (current != null) {
			for (Field field : current.getClass().getFields()) {
				int modifiers = field.getModifiers();
				if (!Modifier.isStatic(modifiers)) {
					Object value = read(values, key + "." + field.getName(), field.getType(), field.get(current));
					if (!Modifier.isFinal(modifiers)) {
						field.set(current, value);
					}
				}
			}
		}
		return current;
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	private static Object parse(String text, Class<?> type) {
		if (type == String.class) {
			return text;
		} else if (type == int.class || type == Integer.class) {
			return Integer.valueOf(text);
		} else if (type == long.class || type == Long.class) {
			return Long.valueOf(text);
		} else if (type == double.class || type == Double.class) {
			return Double.valueOf(text);
		} else if (type == byte.class || type == Byte.class) {
			return Byte.valueOf(text);
		} else if (type == short.class || type == Short.class) {
			return Short.valueOf(text);
		} else if (type == boolean.class || type == Boolean.class) {
			return Boolean.valueOf(text);
		} else if (type == char.class || type == Character.class) {
			return text.charAt(0);
		} else if (type.isEnum()) {
			return Enum.valueOf((Class) type, text);
		}
		return Float.valueOf(text);
	}
}
