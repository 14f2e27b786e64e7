package ch.beldador.et.lib;

import ch.beldador.compos.CompoLib;
import ch.beldador.et.lib.config.Globals;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.GregorianCalendar;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTextPane;
import javax.swing.UIManager;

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

	/** Ist der Text null oder leer? */
	public static boolean isNullOrEmpty(String text) {
		return text == null || text.isEmpty();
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
