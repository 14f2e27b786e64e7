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

	/** Kaufmännisch auf die Anzahl Nachkommastellen runden. */
	public static double roundDecimals(double value, int decimals) {
		if (Double.isNaN(value) || Double.isInfinite(value)) {
			return value;
		}
		return BigDecimal.valueOf(value).setScale(decimals, RoundingMode.HALF_UP).doubleValue();
	}

	/** Auf 5 Rappen runden. */
	public static double roundToFiveRappen(double value) {
		return roundDecimals(Math.round(value * 20) / 20.0, 2);
	}
}
