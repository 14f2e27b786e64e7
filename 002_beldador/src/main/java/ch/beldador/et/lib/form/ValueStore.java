package ch.beldador.et.lib.form;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Die Werte der Positionen des Steuerformulars, je Position eine Zeile für das Vorjahr (0) und
 * das Steuerjahr (1). Eine Position mit untergeordneten Positionen ist deren Summe; sie wird
 * nachgeführt, wenn ein Wert gesetzt wird und {@link #autoUpdate} gilt; eine Summe mit dem Vorzeichen "0"
 * ist nicht kleiner als 0.
 * <p>
 * Die abgeleitete Klasse meldet die Positionen an; die zuletzt erzeugte Tabelle gilt.
 */
public abstract class ValueStore {

	/** Eine Position: Code, Code im Formular, übergeordnete Position(en), Vorzeichen. */
	public static class Entry {
		public final String code;
		public final String mappedCode;
		public final String parentCode;
		public final byte flags;
		public final String sign;

		public Entry(String code, String mappedCode, String parentCode, byte flags, String sign) {
			this.code = code;
			this.mappedCode = mappedCode;
			this.parentCode = parentCode;
			this.flags = flags;
			this.sign = sign;
		}

		String[] getParents() {
			return parentCode.isEmpty() ? new String[0] : parentCode.split(";");
		}
	}

	public static class EntryList extends ArrayList<Entry> {
		private static final long serialVersionUID = 1L;
	}

	/** Werte nach jedem Setzen in die Summen übertragen (beim Einlesen ganzer Tabellen aus). */
	public static boolean autoUpdate = true;

	private static ValueStore current;

	protected EntryList entries;
	/** Werte als Text: [Zeile][Position] */
	protected String[][] table;
	/** Code der Position → Code im Formular */
	protected Properties properties;

	private final Map<String, Integer> index = new HashMap<>();

	protected ValueStore() {
		current = this;
	}

	protected void initRow(int row) {
		for (int i = 0; i < entries.size(); i++) {
			table[row][i] = "0";
		}
	}

	protected void initSettings() {
		for (int i = 0; i < entries.size(); i++) {
			index.put(entries.get(i).code, i);
		}
	}

	protected void loadProperties() {
		for (Entry entry : entries) {
			properties.setProperty(entry.code, entry.mappedCode);
		}
	}

	/** @return Wert der Position in der Zeile (0 Vorjahr, 1 Steuerjahr) */
	public static long getValue(int row, CodeDefinition code) {
		return Long.parseLong(current.table[row][current.indexOf(code.getCode())]);
	}

	public static void setValue(int row, CodeDefinition code, long value) {
		current.set(row, code.getCode(), value);
	}

	/** Zählt den Betrag zum Wert der Position in der Zeile hinzu. */
	public static void add(int row, CodeDefinition code, long value) {
		setValue(row, code, getValue(row, code) + value);
	}

	/** Alle Werte auf 0 setzen. */
	public static void reset() {
		current.initRow(0);
		current.initRow(1);
	}

	/** @return Kopie aller Werte */
	public static String[][] getTable() {
		return new String[][] {current.table[0].clone(), current.table[1].clone()};
	}

	public static void setTable(String[][] values) {
		current.table = new String[][] {values[0].clone(), values[1].clone()};
	}

	/**
	 * Text eines Formularfelds: Code der Position, wahlweise mit der Breite des Werts
	 * nach einem Doppelpunkt ("210:8").
	 *
	 * @return Code der Position
	 */
	public static String getFieldName(String text) {
		int i = text.indexOf(':');
		return (i < 0 ? text : text.substring(0, i)).trim();
	}

	/** @return Breite des Werts (Anzahl Stellen) im Text des Formularfelds, 0 wenn keine angegeben ist */
	public static int getWidth(String text) {
		int i = text.indexOf(':');
		try {
			return i < 0 ? 0 : Integer.parseInt(text.substring(i + 1).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** @return Index der Position in der Werte-Tabelle, -1 für eine unbekannte Position */
	public static int getIndex(String code) {
		Integer i = current == null ? null : current.index.get(code);
		return i == null ? -1 : i;
	}

	private int indexOf(String code) {
		Integer i = index.get(code);
		if (i == null) {
			throw new IllegalArgumentException("Unbekannte Position: " + code);
		}
		return i;
	}

	private void set(int row, String code, long value) {
		table[row][indexOf(code)] = Long.toString(value);
		if (autoUpdate) {
			for (String parent : entries.get(indexOf(code)).getParents()) {
				updateTotal(row, parent.replaceFirst("^-", ""));
			}
		}
	}

	/** Summe der untergeordneten Positionen neu bilden. */
	private void updateTotal(int row, String total) {
		long sum = 0;
		for (int i = 0; i < entries.size(); i++) {
			for (String parent : entries.get(i).getParents()) {
				if (parent.equals(total)) {
					sum += Long.parseLong(table[row][i]);
				} else if (parent.equals("-" + total)) {
					sum -= Long.parseLong(table[row][i]);
				}
			}
		}
		set(row, total, "0".equals(entries.get(indexOf(total)).sign) ? Math.max(0, sum) : sum);
	}
}
