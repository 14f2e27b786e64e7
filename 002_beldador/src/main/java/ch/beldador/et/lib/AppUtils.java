package ch.beldador.et.lib;

import ch.beldador.compos.CompoLib;
import ch.beldador.et.lib.config.Globals;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.GregorianCalendar;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTextPane;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

/**
 * Hilfsfunktionen des Programms: Einstellungen, Skalierung, Zahlen und Daten.
 */
public final class AppUtils {

	/** Schriftgrad des Programms (1.0 = normal). */
	public static double fontScale = 1.0;

	/** Schweizer Schreibweise von Datum und Zeit. */
	public static final java.util.Locale swissLocale = new java.util.Locale("de", "CH");

	private static Globals globals;

	private AppUtils() {
	}

	public static Globals getGlobals() {
		return globals;
	}

	public static void setGlobals(Globals value) {
		globals = value;
	}

	/**
	 * Ordner der Benutzerdaten (Einstellungen, Protokolle), mit Trennzeichen am Ende.
	 *
	 * @param create den Ordner anlegen, falls er fehlt
	 */
	public static String getAppDataDir(boolean create) {
		File dir = new File(System.getProperty("user.home"), ".easytax");
		if (create) {
			dir.mkdirs();
		}
		return dir.getPath() + File.separator;
	}

	/** Ordner, aus dem das Programm läuft (Jar oder Klassen), mit Trennzeichen am Ende. */
	public static String getJarPath() {
		try {
			File code = new File(AppUtils.class.getProtectionDomain().getCodeSource().getLocation().toURI());
			return (code.isFile() ? code.getParentFile() : code).getPath() + File.separator;
		} catch (Exception e) {
			return "." + File.separator;
		}
	}

	/** Ist der Text null oder leer? */
	public static boolean isNullOrEmpty(String text) {
		return text == null || text.isEmpty();
	}

	/** @return Kopie der Layout-Vorgaben, z.B. für das nächste Feld derselben Zeile */
	public static java.awt.GridBagConstraints copyConstraints(java.awt.GridBagConstraints constraints) {
		return (java.awt.GridBagConstraints) constraints.clone();
	}

	/** Grösse in Pixeln für die gewählte Schriftgrösse. */
	public static java.awt.Dimension scaleDimension(int width, int height) {
		return new java.awt.Dimension(scaleInt(width), scaleInt(height));
	}

	public static int scaleInt(int size) {
		return (int) Math.round(size * fontScale);
	}

	/**
	 * Verkleinert ein Icon auf die gegebene Grösse (Breite).
	 */
	public static Icon scaleIcon(Icon icon, int size, Component component) {
		BufferedImage image = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		icon.paintIcon(component, g, 0, 0);
		g.dispose();
		int height = Math.max(1, icon.getIconHeight() * size / icon.getIconWidth());
		BufferedImage scaled = new BufferedImage(size, height, BufferedImage.TYPE_INT_ARGB);
		g = scaled.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(image, 0, 0, size, height, null);
		g.dispose();
		return new ImageIcon(scaled);
	}

	public static Color getTextColor() {
		Color color = UIManager.getColor("Label.foreground");
		return color != null ? color : Color.BLACK;
	}

	public static Color getInactiveTextColor() {
		Color color = UIManager.getColor("Label.disabledForeground");
		return color != null ? color : Color.GRAY;
	}

	public static Color getTitleColor() {
		Color color = UIManager.getColor("TitledBorder.titleColor");
		return color != null ? color : new Color(0, 51, 102);
	}

	/** Die Schrift als Standardschrift der Oberfläche einsetzen. */
	public static void applyScale(Font font) {
		for (Object key : UIManager.getLookAndFeelDefaults().keySet().toArray()) {
			if (key.toString().endsWith(".font")) {
				UIManager.put(key, new FontUIResource(font));
			}
		}
	}

	/** Die Komponente und ihren Inhalt in der Schriftgrösse des Programms darstellen. */
	public static void applyScale(Component component) {
		if (component == null) {
			return;
		}
		if (component.getFont() != null) {
			component.setFont(CompoLib.getDefaultFont().deriveFont(component.getFont().getStyle()));
		}
		if (component instanceof Container) {
			for (Component child : ((Container) component).getComponents()) {
				applyScale(child);
			}
		}
	}

	/** Ordner der Datei mit Trennzeichen am Ende; ohne Datei der Benutzerordner. */
	public static String getDirectoryPath(File file) {
		File dir = file == null || file.getParentFile() == null ? new File(System.getProperty("user.home")) : file.getParentFile();
		return dir.getPath() + File.separator;
	}

	/** @return ob die Java-Maschine noch mindestens so viele MB Arbeitsspeicher bekommen kann */
	public static boolean isMemoryAvailable(int megabytes) {
		Runtime rt = Runtime.getRuntime();
		return rt.maxMemory() - (rt.totalMemory() - rt.freeMemory()) >= megabytes * 1024L * 1024L;
	}

	/** Hinweis-Label in der Schrift und Farbe des Programms. */
	public static void styleLabel(JLabel label) {
		label.setFont(CompoLib.getDefaultFont());
		label.setForeground(getTextColor());
	}

	/** Hinweistext wie ein Label darstellen. */
	public static void stylePane(JTextPane pane) {
		pane.setFont(CompoLib.getDefaultFont());
		pane.setForeground(getTextColor());
		pane.setOpaque(false);
	}

	/**
	 * Prüft eine Eingabe nach ihrer Art; 20: Adressnummer der Steuererklärung (0000.0000.00).
	 */
	public static boolean validateByKind(byte kind, String text) {
		switch (kind) {
		case 20:
			return text != null && text.matches("[0-9]{4}\\.[0-9]{4}\\.[0-9]{2}");
		default:
			throw new IllegalArgumentException("Unbekannte Art der Prüfung: " + kind);
		}
	}

	public static boolean isAssertionsEnabled() {
		boolean enabled = false;
		assert enabled = true;
		return enabled;
	}

	/** Enthält das Array genau dieses Objekt (Identität, nicht equals)? */
	public static boolean containsIdentity(Object[] array, Object object) {
		return indexOfObject(array, object) >= 0;
	}

	/** Index des Objekts (Identität) im Array, -1 wenn nicht enthalten. */
	public static int indexOfObject(Object[] array, Object object) {
		for (int i = 0; i < array.length; i++) {
			if (array[i] == object) {
				return i;
			}
		}
		return -1;
	}

	/** @return ob die Kursliste im Internet erreichbar ist: ihre Adresse ist eingestellt ({@code easytax.kurslisteUrl}) */
	public static boolean isOnline() {
		return System.getProperty("easytax.kurslisteUrl") != null;
	}

	/** @return ob der Bildschirm gross ist (mindestens 1200 Punkte hoch) */
	public static boolean isLargeScreen() {
		return !java.awt.GraphicsEnvironment.isHeadless() && java.awt.Toolkit.getDefaultToolkit().getScreenSize().height >= 1200;
	}

	/** @return Art des Look and Feel: 1 Windows, 2 Aqua (Mac), 0 übrige */
	public static int getLafType() {
		String laf = javax.swing.UIManager.getLookAndFeel().getName();
		return laf.startsWith("Windows") ? 1 : laf.startsWith("Mac") || laf.startsWith("Aqua") ? 2 : 0;
	}

	public static boolean isMac() {
		return getOsType() == 2;
	}

	public static boolean isWindows() {
		return getOsType() == 3;
	}

	public static boolean isLinux() {
		return getOsType() == 1;
	}

	/**
	 * @return 2 für Mac OS, 3 für Windows, 1 für die übrigen Systeme (Linux)
	 */
	public static int getOsType() {
		String os = System.getProperty("os.name", "").toLowerCase();
		if (os.startsWith("mac")) {
			return 2;
		}
		if (os.startsWith("windows")) {
			return 3;
		}
		return 1;
	}

	/**
	 * Liest ein Datum der Form TT.MM.JJJJ.
	 *
	 * @return das Datum oder null, wenn der Text kein gültiges Datum ist
	 */
	public static GregorianCalendar parseGermanDate(String text) {
		try {
			String[] parts = text.trim().split("\\.");
			int day = Integer.parseInt(parts[0]), month = Integer.parseInt(parts[1]), year = Integer.parseInt(parts[2]);
			GregorianCalendar date = new GregorianCalendar(year, month - 1, day);
			date.setLenient(false);
			date.getTime();
			return date;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Liest ein Datum der Form TT.MM.JJJJ als Datum eines XML-Dokuments (xs:date).
	 *
	 * @throws java.text.ParseException wenn der Text kein gültiges Datum ist
	 */
	public static javax.xml.datatype.XMLGregorianCalendar parseXmlDate(String text) throws java.text.ParseException {
		javax.xml.datatype.XMLGregorianCalendar date = parseXmlDateOrNull(text);
		if (date == null)
			throw new java.text.ParseException("Ungültiges Datum: " + text, 0);
		return date;
	}

	/** @return das Datum (TT.MM.JJJJ) als Datum eines XML-Dokuments, null wenn der Text kein gültiges Datum ist */
	public static javax.xml.datatype.XMLGregorianCalendar parseXmlDateOrNull(String text) {
		GregorianCalendar date = text == null ? null : parseGermanDate(text);
		if (date == null)
			return null;
		try {
			return javax.xml.datatype.DatatypeFactory.newInstance().newXMLGregorianCalendarDate(date.get(GregorianCalendar.YEAR),
					date.get(GregorianCalendar.MONTH) + 1, date.get(GregorianCalendar.DAY_OF_MONTH),
					javax.xml.datatype.DatatypeConstants.FIELD_UNDEFINED);
		} catch (javax.xml.datatype.DatatypeConfigurationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Kaufmännisch auf die Anzahl Nachkommastellen runden. */
	public static double roundDecimals(double value, int decimals) {
		if (Double.isNaN(value) || Double.isInfinite(value)) {
			return value;
		}
		return BigDecimal.valueOf(value).setScale(decimals, RoundingMode.HALF_UP).doubleValue();
	}

	/** @return Jahr eines Datums TT.MM.JJJJ, 0 wenn der Text kein gültiges Datum ist */
	public static int getYear(String date) {
		GregorianCalendar calendar = date == null ? null : parseGermanDate(date);
		return calendar == null ? 0 : calendar.get(GregorianCalendar.YEAR);
	}

	/** @return die ganze Zahl des Texts, der Ersatzwert wenn er keine ist */
	public static int parseIntOr(String text, int fallback) {
		try {
			return Integer.parseInt(text.trim());
		} catch (RuntimeException e) {
			return fallback;
		}
	}

	/** @return der gespeicherte Schriftgrad (z.B. "1.25"), 0 wenn keiner gespeichert ist */
	public static double parseScale(String text) {
		try {
			return Double.parseDouble(text.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	/** Auf 5 Rappen runden. */
	/** @return liegen die Zahlen höchstens {@code tolerance} auseinander? */
	public static boolean isClose(double a, double b, double tolerance) {
		return Math.abs(a - b) <= tolerance;
	}

	public static double roundToFiveRappen(double value) {
		return roundDecimals(Math.round(value * 20) / 20.0, 2);
	}

	/** Kopie eines Objekts mit allen abhängigen Daten (über die Serialisierung). */
	@SuppressWarnings("unchecked")
	public static <T> T deepCopy(T item) {
		try {
			java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
			try (java.io.ObjectOutputStream out = new java.io.ObjectOutputStream(bytes)) {
				out.writeObject(item);
			}
			try (java.io.ObjectInputStream in = new java.io.ObjectInputStream(new java.io.ByteArrayInputStream(bytes.toByteArray()))) {
				return (T) in.readObject();
			}
		} catch (java.io.IOException | ClassNotFoundException e) {
			throw new IllegalStateException("Kopie nicht möglich: " + item, e);
		}
	}

	/** Liest einen Betrag in der Schreibweise des Programms (1'234.50). */
	public static double parseGermanDouble(String text) throws java.text.ParseException {
		try {
			return Double.parseDouble(text.trim().replace("'", ""));
		} catch (NumberFormatException e) {
			throw new java.text.ParseException(text, 0);
		}
	}

	/** Auf 5 Rappen runden. */
	public static BigDecimal roundDecimalToFiveRappen(BigDecimal value) {
		return value.multiply(BigDecimal.valueOf(20)).setScale(0, RoundingMode.HALF_UP)
				.divide(BigDecimal.valueOf(20)).setScale(2, RoundingMode.HALF_UP);
	}

	/** @return Rundungsart: 0 kaufmännisch, 1 abrunden, 2 aufrunden (3, auf 5 Rappen, rundet kaufmännisch) */
	public static RoundingMode roundingModeFor(int mode) {
		switch (mode) {
		case 1:
			return RoundingMode.DOWN;
		case 2:
			return RoundingMode.UP;
		default:
			return RoundingMode.HALF_UP;
		}
	}

	/**
	 * Rundet auf die Anzahl Nachkommastellen.
	 *
	 * @param mode 0 kaufmännisch, 1 abrunden, 2 aufrunden, 3 auf 5 Rappen
	 */
	public static double roundWithMode(double value, int decimals, int mode) {
		if (Double.isNaN(value) || Double.isInfinite(value)) {
			return value;
		}
		if (mode == 3) {
			return roundDecimalToFiveRappen(BigDecimal.valueOf(value)).doubleValue();
		}
		return BigDecimal.valueOf(value).setScale(decimals, roundingModeFor(mode)).doubleValue();
	}

	/** @return 1 für true, 0 für false (z.B. als Index) */
	public static int boolToInt(boolean value) {
		return value ? 1 : 0;
	}

	/** Liest Paare "schluessel=wert", getrennt durch das Trennzeichen, in die Properties. */
	public static void parseKeyValues(String text, String separator, java.util.Properties properties) {
		for (String pair : text.split(java.util.regex.Pattern.quote(separator))) {
			int i = pair.indexOf('=');
			if (i > 0) {
				properties.setProperty(pair.substring(0, i).trim(), pair.substring(i + 1).trim());
			}
		}
	}

	/** @return Betrag mit Tausendertrennzeichen, leer für 0 */
	public static String formatLongOrEmpty(long value) {
		return value == 0 ? "" : CompoLib.formatGrouped(value, 0);
	}

	/** @return ganzzahliger Text als Betrag mit Tausendertrennzeichen, leer für 0; anderer Text unverändert */
	public static String normalizeLong(String text) {
		if (text == null) {
			return "";
		}
		try {
			return formatLongOrEmpty(Long.parseLong(text.trim().replace("'", "")));
		} catch (NumberFormatException e) {
			return text.trim();
		}
	}

	/** @return die Zahl im Text, oder der Ersatzwert, wenn der Text keine ist */
	public static byte parseByteOr(String text, int fallback) {
		try {
			return Byte.parseByte(text.trim());
		} catch (NumberFormatException | NullPointerException e) {
			return (byte) fallback;
		}
	}

	public static java.awt.Rectangle copyRectangle(java.awt.Rectangle r) {
		return new java.awt.Rectangle(r);
	}

	public static java.util.Properties copyProperties(java.util.Properties p) {
		java.util.Properties copy = new java.util.Properties();
		copy.putAll(p);
		return copy;
	}
}
