/*
 * Static Swing helpers for the input forms: number and date text normalization, text and HTML size
 * measurement, recursive clear, unmark, verify and fill passes over container trees, the status
 * bar, a reference-counted wait cursor, and showing a file in the system file manager.
 * Constructing one instance fills the Tab/Enter keystroke set and installs focusOwnerListener on
 * the global KeyboardFocusManager. That listener pushes each focused component's tooltip to the
 * status label through showStatus and passes focus on from panels to a focusable child. Status
 * output goes to hoverLabel while it is showing, otherwise to statusLabel, and stays silent until
 * a caller assigns one of these public fields. With assertions enabled, enableInspection and
 * scanPanelNames run reflective scans on background threads that name unnamed components after
 * their fields, attach hoverListener and share linkedPanels as the visited set.
 */
package ch.beldador.compos;

import ch.beldador.logging.Log;
import ch.beldador.compos.buttons.RadioButton;
import ch.beldador.compos.validation.Validatable;
import ch.beldador.compos.input.DateField;
import ch.beldador.compos.input.NumField;
import ch.beldador.compos.input.NumberField;
import ch.beldador.compos.input.TextField;
import ch.beldador.et.lib.AppUtils;
import ch.beldador.et.lib.OsUtils;
import ch.beldador.et.lib.data.DataManager;
import ch.beldador.et.lib.gui.BasePanel;

import java.awt.AWTKeyStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.DefaultFocusTraversalPolicy;
import java.awt.Dimension;
import java.awt.FocusTraversalPolicy;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Objects;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicHTML;
import javax.swing.text.View;

public class CompoLib {


	/**
	 * When set, getShortYear and getCurrentYear take their values from it instead of the system
	 * calendar; null means the system date is used.
	 */
	public static Clock clock = null;

	/**
	 * Pattern 00 pads to at least two digits, so 7 prints as 07; threeDigitFormat prints it as
	 * 007.
	 */
	public static DecimalFormat twoDigitFormat = new DecimalFormat("00");
	public static DecimalFormat threeDigitFormat = new DecimalFormat("000");
	
	/**
	 * Filled with Tab, Ctrl+Tab, Enter and Ctrl+Enter by the constructor; being a HashSet,
	 * repeated construction adds no duplicates.
	 */
	public static HashSet<AWTKeyStroke> tabKeyStrokes = new HashSet<AWTKeyStroke>();

	/**
	 * Both deprecated colors are read from AppUtils once, when the class loads, and do not follow
	 * later changes.
	 */
	@Deprecated
	public static final Color primaryColor = AppUtils.getInactiveTextColor();
	@Deprecated
	public static final Color secondaryColor = AppUtils.getTextColor();

	/**
	 * Extra component that setCursorEverywhere updates besides all frames and windows; null means
	 * none.
	 */
	public static Component waitCursorOwner;

	/**
	 * Global focus-owner listener: it ignores other properties, null owners and owners that are
	 * not JComponents, and it shows the owner's tooltip in the status bar. When a JPanel itself
	 * receives focus, it passes focus on to a suitable descendant. Every failure is swallowed, so
	 * a focus change never raises an error from here.
	 */
	static final PropertyChangeListener focusOwnerListener = new PropertyChangeListener() {
		@Override
		public void propertyChange(PropertyChangeEvent e) {
			try {
				if (e.getNewValue() == null
						|| !"focusOwner".equals(e.getPropertyName()) || !(e.getNewValue() instanceof JComponent)) {
					return;
				}
				JComponent field = (JComponent) e.getNewValue();

				// Tooltip in der Statusleiste anzeigen
				int year = DataManager.getInstance().getTaxYear();
				try {
					String toolTip = field.getToolTipText();
					if (toolTip != null) {
						// The placeholder is replaced by the tax year and written back to the
						// component, so with tax year 2023 a tooltip "Saldo 20##" becomes "Saldo
						// 2023" and later focus events find nothing left to replace.
						if (toolTip.contains("20##")) {
							toolTip = toolTip.replaceAll("20##", Integer.toString(year));
							field.setToolTipText(toolTip);
						}
						CompoLib.showStatus(toolTip);
					} else {
						// Clearing the status for components without a tooltip keeps the previous
						// field's text from lingering.
						CompoLib.showStatus("");
					}
				} catch (Exception e2) {
					CompoLib.showStatus("");
				}

				// Write out some debugging help
				if (!(field instanceof JLabel)) {
					if (AppUtils.isAssertionsEnabled() && field.getName() == null) {
						Log.warn("Fokusierte Komponente hat keinen Namen: " + field.toString(), this.getClass());
					}
				}

				if (field instanceof JScrollBar) {
					// A scroll bar that got focus is made unfocusable, so later traversal passes
					// over it.
					field.setFocusable(false);
				} else if (field instanceof JPanel) {
					// Fokus an die erste fokussierbare Komponente im Panel weitergeben
					try {
						Container focRoot = field.getFocusCycleRootAncestor();
						FocusTraversalPolicy policy = focRoot.getFocusTraversalPolicy();
						// Falls back to DefaultFocusTraversalPolicy when the cycle root has none.
						if (policy == null) {
							policy = new DefaultFocusTraversalPolicy();
						}
						// Starts at the first component of the enclosing focus cycle and walks
						// forward until it reaches a focusable descendant of this panel. Radio
						// buttons that are not selected are skipped, so focus lands on the
						// selected option of a group. The 1000-step cap and the next == comp check
						// end the walk on a policy that cycles or stalls.
						Component comp = policy.getFirstComponent(focRoot);
						int tries;
						for (tries = 0; tries < 1000 && comp != null && (!field.isAncestorOf(comp) || !comp
								.isFocusable() || ((comp instanceof RadioButton) && !((RadioButton) comp).isSelected())); tries++) {
							Component next = policy.getComponentAfter(focRoot, comp);
							if (next == comp) {
								break;
							}
							comp = next;
						}
						if (comp != null) {
							comp.requestFocusInWindow();
						}
					} catch (Exception e2) {
					}
				}
			} catch (Exception e2) {
				// Das darf unter keinen Umständen einen Fehler auslösen
			}
		}
	};

	/**
	 * Shared focus listener: when focus leaves a NumField, it rewrites the field's value through
	 * applyFieldValue; focus lost by any other source is ignored.
	 */
	public static final FocusAdapter focusLostHandler = new FocusAdapter() {
		@Override
		public void focusLost(FocusEvent ex) {
			if (ex.getSource() instanceof NumField) {
				CompoLib.applyFieldValue((NumField) ex.getSource());
			}
		}
	};

	/**
	 * Nesting counter for showWaitCursor and hideWaitCursor. The one-element array also serves as
	 * the lock, which a boxed int could not do, because incrementing a boxed int replaces the
	 * object.
	 */
	private static int[] waitCursorDepth = {0};
	/**
	 * hoverLabel takes precedence in getStatusLabel while it is showing; mouseEntered sets it to
	 * statusLabel on first use if it is still null.
	 */
	public static JLabel hoverLabel;
	public static JLabel statusLabel;

	/**
	 * Inspection listener attached by colorComponents and scanPanelFields. Hovering shows a
	 * component's name, short class and ancestor path in the status label and darkens its
	 * background; leaving brightens it again. A single click dumps the component's geometry and
	 * layout constraints to standard output.
	 */
	static final MouseAdapter hoverListener = new MouseAdapter() {

		@Override
		public void mouseEntered(MouseEvent e) {
			try {
				Component c = e.getComponent();

				// Komponentenpfad auslesen
				String path = "";
				// Builds the ancestor path innermost first, at most 22 levels: a field in panel
				// adresse inside pnlMain yields ↱adresse↱pnlMain. Unnamed levels, or those named
				// "null", appear as ↱?, JPanel becomes pnl, and a leading "null." is dropped.
				Container p = c.getParent();
				for (int i = 0; p != null && i <= 21; i++) {
					String name = p.getName();  // Container
					if (name == null || "".equals(name) || "null".equals(name)) {
						name = null;
					} else if ("JPanel".equals(name)) {
						name = "pnl"; // alle allg. Panels gleich benennen
					} else if (name.startsWith("null.")) {
						name = name.replaceAll("^null\\.", "");
					}
					if (name != null) {
						path += "↱" + name;
					} else {
						path += "↱?";
					}
					p = p.getParent();
				}

				if (hoverLabel == null) {
					hoverLabel = statusLabel;
				}
				if (hoverLabel != null) {
					// The class name regex strips package prefixes, so
					// ch.beldador.compos.input.TextField shows as TextField; a null component name
					// shows as "? (Kein Field)".
					hoverLabel.setText("<html><span style=\"white-space: nowrap;\">&nbsp;<b>" + (c.getName() + "").replaceAll("^null$", "? (Kein Field)") + "</b>["
							+ c.getClass().getName().replaceAll("\\b([A-Za-z]+\\.)+", "") + "] <small>" + path + "</small></span></html>");
				}

				if (c instanceof JComponent) {
					((JComponent) c).setBackground(((JComponent) c).getBackground().darker());
				}
			} catch (Throwable e2) {
				// Alles Ignorieren!
				e2.printStackTrace();
			}
		}

		@Override
		public void mouseExited(MouseEvent e) {
			Component c = e.getComponent();

			if (c instanceof JComponent) {
				((JComponent) c).setBackground(((JComponent) c).getBackground().brighter());
			}
		}

		@Override
		public void mouseClicked(MouseEvent e) {
			if (e.getClickCount() > 1) {
				// Bei Doppelklick nicht drucken
				return;
			}

			try {
				Component c = e.getComponent();

				System.out.println("-------------------------------------");
				System.out.println("Component Name: " + c.getName() + "\tClass Name: " + c.getClass().getName());
				System.out.println(String.format("X/Y: %dx%d\tWidth/Height: %dx%d", c.getX(), c.getY(), c.getWidth(), c.getHeight()));
				System.out.println("Min: " + formatDimension(c.getMinimumSize()) + "\tPref: " + formatDimension(c.getPreferredSize())
						+ "\tMax: " + formatDimension(c.getMaximumSize()));
				Container parent = c.getParent();
				// Objects.toString falls back to the parent's simple class name when the parent
				// has no name.
				System.out.println("ParentLayout: " + parent.getLayout().getClass().getName() + " (" + Objects.toString(parent.getName(), parent.getClass().getSimpleName()) + ")");
				if (parent.getLayout() instanceof GridBagLayout) {
					GridBagConstraints cst = ((GridBagLayout) parent.getLayout()).getConstraints(c);
					Insets ins = cst.insets;
					System.out.format("Constraints[gridx=%d; gridy=%d; weightx=%f; weighty=%f; gridwidth=%d; gridheight=%d; anchor=%d; fill=%d; insets=%s]%n",
							cst.gridx, cst.gridy, cst.weightx, cst.weighty, cst.gridwidth, cst.gridheight, cst.anchor, cst.fill, ins);
				} else {
					System.out.println(" " + parent.getLayout());
				}
				// The regex drops lowercase package segments of two or more letters from the
				// toString output.
				System.out.println("toString: " + c.toString().replaceAll("\\b([a-z]{2,}\\.)+", ""));
			} catch (Throwable e2) {
				// Alles Ignorieren!
			}
		}
	};

	/**
	 * Visited set for scanPanelFields, so a panel reachable both as a field and as a child is
	 * scanned once per run; it is cleared at depth 0 and after each background scan.
	 */
	private static final HashSet<JPanel> linkedPanels = new HashSet<JPanel>();

	//*****************************************************************************************************

	public static byte getShortYear() {
		// Without a clock, the two-digit century pivot comes from the system year: 2024 - 2000 +
		// 20 = 44, so parseDate reads 45 as 1945 and 44 as 2044.
		if (clock != null) {
			return clock.getYearOffset();
		} else {
			return (byte) (getCurrentYear() - 2000 + 20);
		}
	}

	public static int getCurrentYear() {
		if (clock != null) {
			return clock.getYear();
		} else {
			return new GregorianCalendar().get(Calendar.YEAR);
		}
	}

	/**
	 * Builds a new Font from FontDefaults on every call, so later changes to those statics apply
	 * to later calls.
	 */
	public static Font getDefaultFont() {
		return new Font(FontDefaults.fontFamily, FontDefaults.fontStyle, FontDefaults.getDefaultFontSize());
	}

	public static FontMetrics getDefaultFontMetrics() {
		// FontMetrics need a component, so a throwaway TextField is created on each call.
		return new TextField().getFontMetrics(getDefaultFont());
	}

	public static void styleLabel(JLabel lbl) {
		AppUtils.styleLabel(lbl);
	}

	public static void styleTextPane(JTextPane lbl) {
		AppUtils.stylePane(lbl);
	}

	/**
	 * Formats with apostrophe thousands grouping, a dot as decimal separator and exactly
	 * anzNachkommastellen decimals, after passing the value through AppUtils.roundDecimals; NaN
	 * gives an empty string. With 2 decimals the pattern ends in ##0.00, so 1234567.5 prints as
	 * 1'234'567.50, and 0.5 prints as 0.50 because of the mandatory leading 0.
	 */
	public static String formatGrouped(double d, int anzNachkommastellen) {
		if (Double.isNaN(d)) {
			return "";
		}

		StringBuilder pattern = new StringBuilder("###,###,###,###,###,###,##0");
		if (anzNachkommastellen > 0) {
			pattern.append('.');
			for (int i = 0; i < anzNachkommastellen; i++) {
				pattern.append('0');
			}
		}
		DecimalFormat cform = new DecimalFormat(pattern.toString());
		DecimalFormatSymbols dfs = new DecimalFormatSymbols();
		dfs.setDecimalSeparator('.');
		// The separator comes from CharSets.APOSTROPHE, the same ' character that formatPlain sets
		// directly.
		dfs.setGroupingSeparator(CharSets.APOSTROPHE.charAt(0));
		cform.setDecimalFormatSymbols(dfs);
		return cform.format(AppUtils.roundDecimals(d, anzNachkommastellen));
	}

	/**
	 * Same steps as formatGrouped, but the pattern contains no comma, so no grouping is applied:
	 * 1234567.5 with 2 decimals prints as 1234567.50. A count of 0 or less leaves out the decimal
	 * point.
	 */
	public static String formatPlain(double d, int anzNachkommastellen) {
		if (Double.isNaN(d)) {
			return "";
		}

		StringBuilder pattern = new StringBuilder("####################0");
		if (anzNachkommastellen > 0) {
			pattern.append('.');
			for (int i = 0; i < anzNachkommastellen; i++) {
				pattern.append('0');
			}
		}
		DecimalFormat cform = new DecimalFormat(pattern.toString());
		DecimalFormatSymbols dfs = new DecimalFormatSymbols();
		dfs.setDecimalSeparator('.');
		dfs.setGroupingSeparator('\'');
		cform.setDecimalFormatSymbols(dfs);
		return cform.format(AppUtils.roundDecimals(d, anzNachkommastellen));
	}

	/**
	 * Removing each previously registered copy first keeps focusOwnerListener registered once, so
	 * repeated CompoLib construction does not deliver every focus change twice.
	 */
	public static void installFocusListener() {
		// Remove the focus listener first if it is already installed
		PropertyChangeListener[] propertyChangeListeners = KeyboardFocusManager.getCurrentKeyboardFocusManager()
				.getPropertyChangeListeners();
		for (int i = 0; i < propertyChangeListeners.length; i++) {
			if (propertyChangeListeners[i] == focusOwnerListener) {
				CompoLib.removeFocusListener();
			}
		}
		KeyboardFocusManager.getCurrentKeyboardFocusManager().addPropertyChangeListener(focusOwnerListener);
	}

	public static void removeFocusListener() {
		KeyboardFocusManager.getCurrentKeyboardFocusManager().removePropertyChangeListener(focusOwnerListener);
	}

	//*****************************************************************************************************

	public CompoLib() {
		// Each instance adds the four traversal keystrokes to the shared static set and reinstalls
		// the global focus listener, so status-bar tooltips from focusOwnerListener appear only
		// after at least one construction.
		tabKeyStrokes.add(AWTKeyStroke.getAWTKeyStroke(KeyEvent.VK_TAB, 0));
		tabKeyStrokes.add(AWTKeyStroke.getAWTKeyStroke(KeyEvent.VK_TAB, InputEvent.CTRL_DOWN_MASK));
		tabKeyStrokes.add(AWTKeyStroke.getAWTKeyStroke(KeyEvent.VK_ENTER, 0));
		tabKeyStrokes.add(AWTKeyStroke.getAWTKeyStroke(KeyEvent.VK_ENTER, InputEvent.CTRL_DOWN_MASK));
		installFocusListener();
	}

	//*****************************************************************************************************

	public static String parseDateDefault(String value) throws ParseException {
		// Uses getShortYear as the century pivot and the current year for dates given without a
		// year.
		return parseDate(value, getShortYear());
	}

	/**
	 * Converts a date string into a date string of the form dd.MM.yyyy.<br>
	 * Strings are separated to tokens by dots (.) or dashes (-). If there are two
	 * tokens, the current year will be added. If there are three tokens and the
	 * third token has the length one or two, the century 19 is used for years
	 * greater than startOfCentury, else 20.
	 *
	 * @param value
	 *          The string to be parsed.
	 * @param startOfCentury
	 *          JJ of lowest JJ of century.
	 * @return The string normalized to a date.
	 * @exception ParseException
	 *              Thrown when the string is not a valid date.
	 */
	public static String parseDate(String value, int startOfCentury) throws ParseException {
		return normalizeDate(value, startOfCentury, CompoLib.getCurrentYear());
	}

	/**
	 * Converts a date string into a date string of the form dd.MM.yyyy, like
	 * {@link #parseDate(String, int)}, using the given current year.
	 *
	 * @param dateText
	 *          The string to be parsed.
	 * @param startOfCentury
	 *          JJ of lowest JJ of century.
	 * @param currentYear
	 *          The year added when no year is given.
	 * @exception ParseException
	 *              Thrown when the string is not a valid date.
	 */
	public static String normalizeDate(String dateText, int startOfCentury, int currentYear) throws ParseException {
		// Empty input is returned unchanged; a null argument throws NullPointerException at this
		// equals call.
		if (dateText.equals("")) {
			return "";
		}

		String result = "";
		// Dashes count as dots, so 5-3-24 is split like 5.3.24. With other than two or three
		// tokens nothing is filled in, and the parse below fails on null.null.null with a
		// ParseException.
		String[] tokens = dateText.replace('-', '.').split("\\.");
		String[] fullComponents = new String[3];

		switch (tokens.length) {
			case 2: // no year given
				fullComponents[0] = tokens[0]; // day
				fullComponents[1] = tokens[1]; // month
				fullComponents[2] = String.valueOf(currentYear);
				break;

			case 3: // full date: dd.mm.yy; dd.mm.yyyy
				fullComponents[0] = tokens[0]; // day
				fullComponents[1] = tokens[1]; // month
				try {
					if (tokens[2].length() == 1) {
						// One- and two-digit years are compared with startOfCentury as numbers.
						// With pivot 44, 7 becomes 2007 ("200" + "7"), 45 becomes 1945 and 44
						// stays in the 2000s as 2044.
						fullComponents[2] = ((Integer.parseInt(tokens[2]) > startOfCentury) ? "190" : "200") + tokens[2];
					} else if (tokens[2].length() == 2) {
						fullComponents[2] = ((Integer.parseInt(tokens[2]) > startOfCentury) ? "19" : "20") + tokens[2];
					} else if (tokens[2].length() == 4) { // year given correctly
						fullComponents[2] = tokens[2];
					} else {
						// Years of three or more than four digits are rejected; every year error
						// reports offset 7.
						throw new ParseException("Year must me either 1, 2, or 4 digits.", 7);
					}
				} catch (NumberFormatException e) {
					throw new ParseException("Year must consist of digits only.", 7);
				}
			break;
		}

		// Non-lenient parsing rejects impossible dates such as 31.2.2024 instead of rolling them
		// into March. Reformatting with dd.MM.yyyy then pads the parts, so 5.3.2024 becomes
		// 05.03.2024.
		SimpleDateFormat formatter = new SimpleDateFormat("d.M.yyyy");
		formatter.setLenient(false);
		Date inputDate = null;
		inputDate = formatter.parse(fullComponents[0] + '.' + fullComponents[1] + '.' + fullComponents[2]);
		formatter.applyPattern("dd.MM.yyyy");
		result += formatter.format(inputDate);

		return result;
	}

	public static Font copyFont(Font f1) {
		return new Font(f1.getName(), f1.getStyle(), f1.getSize());
	}

	/**
	 *
	 * @param dateText
	 *          Must be in the form d.M.yyyy
	 * @param beforeText
	 *          Must be in the form d.M.yyyy
	 * @param afterText
	 *          Must be in the form d.M.yyyy
	 */
	public static boolean isDateInRange(String dateText, String beforeText, String afterText) {
		// beforeText is the lower bound and afterText the upper bound, both inclusive and skipped
		// when null or empty. For 1.1.2024 to 31.12.2024, both 15.3.2024 and 1.1.2024 are in
		// range. Any unparsable date yields false rather than an exception.
		SimpleDateFormat formatter = new SimpleDateFormat("d.M.yyyy");
		formatter.setLenient(false);

		try {
			Date date = formatter.parse(dateText);
			Date before = null;
			if (beforeText != null && beforeText.length() != 0) {
				before = formatter.parse(beforeText);
			}
			Date after = null;
			if (afterText != null && afterText.length() != 0) {
				after = formatter.parse(afterText);
			}

			// zuerst alles OK setzen
			boolean ok = true;
			if (before != null && date.before(before)) {
				ok = false;
			} else if (after != null && date.after(after)) {
				ok = false;
			}

			return ok;
		} catch (ParseException e) {
			return false;
		}
	}

	public static boolean isDateOnOrBefore(String before, String after) {
		// True when before is earlier than or equal to after, as for (1.3.2024, 1.3.2024) and
		// (1.3.2024, 2.3.2024); unparsable input yields false.
		SimpleDateFormat formatter = new SimpleDateFormat("d.M.yyyy");
		formatter.setLenient(false);

		try {
			Date befDate = formatter.parse(before);
			Date afterDate = formatter.parse(after);

			if (befDate.before(afterDate)) {
				return true;
			} else if (befDate.equals(afterDate)) {
				return true;
			} else {
				return false;
			}
		} catch (ParseException e) {
			return false;
		}
	}
	
	/**
	 * Gibt die Grösse eines mit der Schriftart gefüllten Labels zurück, dessen
	 * Text mit diesem Text angegeben sein darf.
	 *
	 * @param component
	 *          Die Komponente, deren Font verwendet wird
	 * @param text
	 *          Der in diesem Label liegen darf
	 * @return Die absolute Grösse eines Labels
	 */
	public static final Dimension getTextSize(Component component, String text) {
		FontMetrics fm = component.getFontMetrics(component.getFont());

		// Adds 10 pixels of padding to the measured text width; the height is the font's line
		// height.
		Dimension result = new Dimension(fm.stringWidth(text) + 10, fm.getHeight());

		return result;
	}

	/**
	 * Gibt die Grösse eines mit der Schriftart gefüllten Labels zurück, dessen
	 * Text mit diesem Text angegeben sein darf.
	 *
	 * @param component
	 *          Die Komponente, deren Font verwendet wird
	 * @param numChars
	 *          Anzahl Buchstaben
	 * @return Die absolute Grösse eines Labels
	 */
	public static final Dimension getCharsSize(Component component, int numChars) {
		FontMetrics fm = component.getFontMetrics(component.getFont());

		// Uses the width of "m" as the per-character estimate: with m 9 px wide, 5 characters give
		// 5 * 9 + 10 = 55.
		int lover = fm.stringWidth("m");
		Dimension result = new Dimension(lover * numChars + 10, fm.getHeight());

		return result;
	}

	/**
	 * Gibt die Breite eines mit der Schriftart gefüllten Labels zurück, dessen
	 * Text mit diesem Text angegeben sein darf.
	 *
	 * @param component
	 *          Die Komponente, deren Font verwendet wird
	 * @param text
	 *          Der in diesem Label liegen darf
	 * @return Die absolute Breite eines Labels
	 */
	public static final int getTextWidth(Component component, String text) {
		FontMetrics fm = component.getFontMetrics(component.getFont());
		return fm.stringWidth(text) + 10;
	}

	/**
	 * Gibt die Breite eines mit der Schriftart gefüllten Labels zurück, dessen
	 * Text mit diesem Text angegeben sein darf.
	 *
	 * @param component
	 *          Die Komponente, deren Font verwendet wird
	 * @param numChars
	 *          Anzahl Buchstaben
	 * @return Die absolute Breite des Labels
	 */
	public static final int getCharsWidth(Component component, int numChars) {
		FontMetrics fm = component.getFontMetrics(component.getFont());

		int lover = fm.stringWidth("m");
		return lover * numChars + 10;
	}

	/**
	 * Lets Swing's HTML renderer lay out the text. A JLabel given HTML text keeps its View under
	 * BasicHTML.propertyKey, and fixing one axis of that view before asking for preferred spans
	 * gives the size under that constraint, such as the height needed when wrapping at a given
	 * width. Fractional spans are rounded up, so the result is never smaller than the span.
	 */
	private static Dimension measureHtml(String html, boolean fixedWidth, int fixedAmount) {

		// Only text starting with <html gets such a View; plain text would leave view null.
		assert html.startsWith("<html") : "getPreferredSize: Text ist nicht html!";

		JLabel jlabel = new JLabel();
		jlabel.setText(html);

		View view = (View) jlabel.getClientProperty(BasicHTML.propertyKey);

		// Assign the label's width and height constraints to the text view...
		if (fixedWidth) {
			view.setSize(fixedAmount, 0);
		} else {
			view.setSize(0, fixedAmount);
		}

		float w = view.getPreferredSpan(View.X_AXIS);
		float h = view.getPreferredSpan(View.Y_AXIS);

		// Round up the result...
		return new Dimension((int) Math.ceil(w), (int) Math.ceil(h));

	}

	public static Dimension getHtmlSizeForWidth(String html, int width) {
		return measureHtml(html, true, width);
	}

	public static Dimension getHtmlSizeForHeight(String html, int height) {
		return measureHtml(html, false, height);
	}

	public static String boolToString(boolean b) {
		// An unset flag maps to the empty string, not to 0.
		return b ? "1" : "";
	}

	public static int boolToInt(boolean b) {
		return b ? 1 : 0;
	}

	public static boolean allClear(Validatable[] fields) {
		// Returns false at the first field whose isClear is false. Exceptions from isClear are
		// ignored, so such fields count as clear, and an empty array gives true.
		boolean result = true;

		for (int i = 0; i < fields.length; i++) {
			try {
				if (!fields[i].isClear()) {
					return false;
				}
			} catch (Exception e) {
			}
		}

		return result;
	}

	public static void clearAndUnmark(Validatable[] fields) {
		for (int i = 0; i < fields.length; i++) {
			fields[i].clearValue();
			fields[i].notYellow();
		}
	}

	public static void clearAll2(Collection<?> fields) {
		// Elements that are not Validatable are skipped silently.
		for (Object field : fields) {
			if (field instanceof Validatable) {
				((Validatable) field).clearValue();
				((Validatable) field).notYellow();
			}
		}
	}

	public static void clearAllArgs(Validatable field, Validatable... fields) {
		// The separate first parameter means at least one field is always passed.
		field.clearValue();
		field.notYellow();
		for (int i = 0; i < fields.length; i++) {
			fields[i].clearValue();
			fields[i].notYellow();
		}
	}

	public static void setEnabledAll(boolean enabled, Validatable... fields) {
		// Disabling also empties and unmarks each field; enabling leaves values untouched.
		// Elements that are not Components are skipped, and with assertions enabled they trigger
		// an assertion failure.
		for (Validatable f : fields) {
			if (f instanceof Component) { 
				((Component) f).setEnabled(enabled);
				if (!enabled) {
					f.clearValue();
					f.notYellow();
				}
			} else {
				assert false : "setEnabled(): Gegebenes 'Yellow'-Eingabefeld ist nicht vom Typ java.awt.Component.";
			}
		}
	}

	/**
	 * Alle Eingabefelder innerhalb des gegebenen Containers leeren.
	 */
	public static void clearAllIn(Container root) {
		assert root != null : "CompoLib#clearAll(Container) darf nicht mit Null aufgerufen werden.";
		if (root == null) {
			return;
		}

		// Recursion stops at Validatable components, so a Validatable that is also a container is
		// cleared as a whole and its children are not visited.
		Component[] components = root.getComponents();
		for (int i = 0; i < components.length; i++) {
			if (components[i] instanceof Validatable) {
				((Validatable) components[i]).clearValue();
				((Validatable) components[i]).notYellow();
			} else if (components[i] instanceof Container) {
				clearAllIn((Container) components[i]);
			}
		}
	}

	/**
	 * Alle Eingabefelder im gegebenen Container unmarkieren (gelb entfernen). Es
	 * werden dabei keine Daten gelöscht.
	 */
	public static void unmarkAllIn(Container root) {
		// Same walk as clearAllIn: Validatable components are unmarked and not descended into.
		Component[] components = root.getComponents();
		for (int i = 0; i < components.length; i++) {
			if (components[i] instanceof Validatable) {
				((Validatable) components[i]).notYellow();
			} else if (components[i] instanceof Container) {
				unmarkAllIn((Container) components[i]);
			}
		}
	}

	/** Zeigt die Tabellen im Container nach geänderten Daten neu an. */
	public static void refresh(Container root) {
		// Tables backed by an AbstractTableModel get fireTableDataChanged; every container level
		// is revalidated and repainted after its children.
		for (Component component : root.getComponents()) {
			if (component instanceof javax.swing.JTable
					&& ((javax.swing.JTable) component).getModel() instanceof javax.swing.table.AbstractTableModel) {
				((javax.swing.table.AbstractTableModel) ((javax.swing.JTable) component).getModel()).fireTableDataChanged();
			} else if (component instanceof Container) {
				refresh((Container) component);
			}
		}
		root.revalidate();
		root.repaint();
	}

	public static boolean isAllClear(Container root) {
		// Returns false at the first non-clear Validatable found depth-first. Containers that are
		// not Validatable are searched, while Validatable ones count only by their own isClear.
		Component[] components = root.getComponents();
		for (int i = 0; i < components.length; i++) {
			if (components[i] instanceof Validatable) {
				if (((Validatable) components[i]).isClear() == false) {
					return false;
				}
			} else if (components[i] instanceof Container) {
				if (isAllClear((Container) components[i]) == false) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Diese Methode soll bei noch nicht gefüllten Textfeldern automatisch Inhalt
	 * in Abhängigkeit der Anforderungen generieren.
	 *
	 * @param showInvisible
	 *          Wenn true, werden auch nicht sichtbare Komponenten gefüllt.
	 */
	public static void fillEmptyFields(Container root, boolean showInvisible) {
		Component[] components = root.getComponents();
		for (int i = 0; i < components.length; i++) {
			// Components that are not showing are skipped unless showInvisible is set. Validatable
			// JPanels are recursed into instead of being filled, and enabled fields without a
			// value get fill().
			if (!showInvisible && !components[i].isShowing()) {
				// Ignorieren
			} else if (components[i] instanceof Validatable) {
				if (components[i] instanceof JPanel) {
					// Rekursiver Aufruf
					fillEmptyFields((Container) components[i], showInvisible);
				} else if (components[i].isEnabled() && !((Validatable) components[i]).hasValue()) {
					// Generiere einen Wert für dieses Feld
					((Validatable) components[i]).fill();
					// Mache Profi-Hack für schnelle Feldbedienung
					if (components[i] instanceof TextField) {
						TextField tfWork = (TextField) components[i];
						// If fill left text starting with ! or $, that text is replaced by 11 or
						// 1111-1111-11 and this level returns at once. The remaining siblings in
						// this container stay unfilled, while callers further up carry on.
						if (tfWork.getText().startsWith("!")) {
							tfWork.setText("11");
							return;
						} else if (tfWork.getText().startsWith("$")) {
							tfWork.setText("1111-1111-11");
							return;
						}
					}
					// Setze das Fokus nur, solange es nicht auf ein nicht-spezifisches Textfeld gesetzt werden kann
					if (!(components[i] instanceof TextField) || components[i] instanceof DateField || components[i] instanceof NumField) {
						components[i].requestFocusInWindow();
					}
				}
			} else if (components[i] instanceof Container) {
				fillEmptyFields((Container) components[i], showInvisible);
			}
		}
	}

	public static void setGridValues(NumField target, int gridx, int gridy, int gridwidth) {
		target.setGridX(gridx);
		target.setGridY(gridy);
		target.setGridWidth(gridwidth);
	}

	/** Nachkommastellen und Grenzen eines Zahlenfelds (ein negatives Minimum lässt negative Zahlen zu). */
	public static void setNumberValues(NumField target, int decimals, int min, int max) {
		target.setDecimals(decimals);
		target.setMin(min);
		target.setMax(max);
	}

	public static void setWeightValues(NumField target, int gridx, double weightx, double weighty) {
		target.setGridX(gridx);
		target.setWeightX(weightx);
		target.setWeightY(weighty);
	}

	public static void applyFieldValue(NumField field) {
		// Reads the parsed value with getParsedValue(true), passes it through
		// AppUtils.roundToFiveRappen and writes the result back with setValue.
		field.setValue(AppUtils.roundToFiveRappen(field.getParsedValue(true)));
	}

	@Deprecated
	public static void clearInputVerifiers(Container root) {
		// Unlike the clear helpers, this walk descends into every container, JComponents included.
		Component[] components = root.getComponents();
		for (int i = 0; i < components.length; i++) {
			if (components[i] instanceof JComponent) {
				((JComponent) components[i]).setInputVerifier(null);
			}
			if (components[i] instanceof Container) {
				clearInputVerifiers((Container) components[i]);
			}
		}
	}

	/**
	 * Wendet alle <code>InputVerifier</code> des Panels und seiner Unterpanels
	 * an. <code>InputVerifier</code> von deaktivierten Komponenten werden
	 * ignoriert. Zahlenfelder mit einem Wert ungleich 0 werden übersprungen.
	 */
	public static boolean verifyInputs(Container root) {
		// Depth-first: the first failing verifier gets focus and stops the walk with false. A
		// disabled component's own verifier is skipped, but its children are still checked. A
		// NumberField holding a nonzero number is skipped entirely, children included, because of
		// the continue.
		Component[] components = root.getComponents();
		for (int i = 0; i < components.length; i++) {
			if (components[i] instanceof JComponent && ((JComponent) components[i]).isEnabled()) {
				if ((components[i] instanceof NumberField) && ((NumberField) components[i]).getNumber() != 0.0) {
					continue;
				}
				InputVerifier iv = ((JComponent) components[i]).getInputVerifier();
				if (iv != null && iv.verify((JComponent) components[i]) == false) {
					((JComponent) components[i]).requestFocusInWindow();
					return false;
				}
			}
			if (components[i] instanceof Container) {
				if (verifyInputs((Container) components[i]) == false) {
					return false;
				}
			}
		}
		return true;
	}

	public static void showAllIn(Container root) {
		// Makes every component in the tree visible, including those below ones that are already
		// visible.
		Component[] components = root.getComponents();
		for (int i = 0; i < components.length; i++) {
			components[i].setVisible(true);
			if (components[i] instanceof Container) {
				showAllIn((Container) components[i]);
			}
		}
	}

	public static boolean isShowingInHierarchy(Component c) {
		// Only the visible flags of c and all its ancestors are checked, so unlike isShowing this
		// needs no displayed window.
		if (!c.isVisible()) {
			return false;
		}
		Container p = c.getParent();
		while (p != null) {
			if (!p.isVisible()) {
				return false;
			}
			p = p.getParent();
		}
		return true;
	}

	public static void clearFocusOwnerListeners(Window window) {
		// Strips the current focus owner of its InputVerifier and all focus listeners, including
		// focusLostHandler if attached, so leaving it runs no verification or NumField rewrite. A
		// window with no focus owner, or whose owner is not a JComponent, is left alone.
		Component c = window.getFocusOwner();
		if (c instanceof JComponent) {
			((JComponent) c).setInputVerifier(null);
			FocusListener[] listeners = c.getFocusListeners();
			for (int i = 0; i < listeners.length; i++) {
				c.removeFocusListener(listeners[i]);
			}
		}
	}

	public static void showWaitCursor() {
		// Counts nested calls: only the step from 0 to 1 switches to the wait cursor, and
		// hideWaitCursor restores the default once the count is back to 0. Show, show, hide keeps
		// the wait cursor at count 1; the next hide reaches 0 and sets the default cursor.
		synchronized (waitCursorDepth) {
			if (waitCursorDepth[0] < 0) {
				Log.warn("Inkonsistente Verwendung von Wait-Cursor und Default-Cursor.", CompoLib.class);
			}
			if (waitCursorDepth[0] ++ == 0) {
				setCursorEverywhere(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			}
		}
	}

	public static void hideWaitCursor() {
		synchronized (waitCursorDepth) {
			if (--waitCursorDepth[0] <= 0) {
				setCursorEverywhere(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
			// Surplus hide calls reset the counter to 0 and are logged, so the next show still
			// switches the cursor.
			if (waitCursorDepth[0] < 0) {
				waitCursorDepth[0] = 0;
				Log.warn("Inkonsistente Verwendung von Wait-Cursor und Default-Cursor.", CompoLib.class);
			}
		}
	}

	// Passe alle Fensterinhalte auf veränderten Cursor an
	public static void setCursorEverywhere(final Cursor cursor) {
		// Sets the cursor on all frames, all windows and waitCursorOwner on the event dispatch
		// thread: directly when already on it, otherwise queued with invokeLater. Frames are also
		// windows, so they are set twice, which changes nothing.
		try {
			Runnable r = new Runnable() {
				@Override
				public void run() {
					Collection<Component> all = new LinkedList<>();

					try {
						all.addAll(Arrays.asList(Frame.getFrames()));
					} catch (Throwable t) {
					}
					try {
						all.addAll(Arrays.asList(Window.getWindows()));
					} catch (Throwable t) {
					}
					if (waitCursorOwner != null) {
						all.add(waitCursorOwner);
					}
					for (Component c : all) {
						try {
							c.setCursor(cursor);
						} catch (Throwable t2) {
							// kann in diesem Kontext ignoriert werden
						}
					}
				}
			};
			if (SwingUtilities.isEventDispatchThread()) {
				r.run();
			} else {
				SwingUtilities.invokeLater(r);
			}
		} catch (Throwable t) {
			// Dies darf keine Fehler verursachen!
		}
	}

	public static JLabel getStatusLabel() {
		// hoverLabel wins only while it is showing, so a hidden inspection label falls back to the
		// main status label.
		if (hoverLabel != null && hoverLabel.isShowing()) {
			return hoverLabel;
		}
		return statusLabel;
	}

	public static void showStatus(final String text) {
		// Off the event dispatch thread the call reposts itself with invokeLater and returns at
		// once, so the text appears later; Thread.yield is only a hint to the scheduler.
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(() -> {
				showStatus(text);
			});
			Thread.yield();
			return;
		}

		JLabel statusLabel = getStatusLabel();
		if (statusLabel == null) {
			return;
		}

		try {
			statusLabel.setText(formatStatus(text));
		} catch (Exception e) {
			// ignorieren
		}

		try {
			// In status-as-tooltip mode, non-blank text makes the label opaque with tooltip
			// colors, while blank text makes it transparent over the label background, so an empty
			// status bar shows no colored strip.
			if (AppUtils.getGlobals().isStatusAsTooltip()) {
				// Umschalten von regulärer Leiste zu "TipText"-Leiste
				boolean hasStatus = text.trim().length() > 0;
				statusLabel.setForeground(UIManager.getColor("ToolTip.foreground"));
				if (hasStatus) {
					statusLabel.setBackground(UIManager.getColor("ToolTip.background"));
				} else {
					statusLabel.setBackground(UIManager.getColor("Label.background"));
				}
				statusLabel.setOpaque(hasStatus);
			}
		} catch (Exception e) {
			// Ingorieren
		}
	}

	private static String formatStatus(String text) {
		// Prefixes one space, or for HTML puts a non-breaking space right after <html> in place of
		// any whitespace. So "<html>Fehler" becomes "<html>&nbsp;Fehler", and null becomes an
		// empty string.
		if (text == null) {
			return "";
		}
		if (text.startsWith("<html>")) {
			return text.replaceFirst("<html>\\s*([^ ])", "<html>&nbsp;$1");
		}
		return " " + text;
	}

	/**
	 * Zeigt einen Status vorübergehend an.
	 */
	public static void showStatusTemporarily(final String text, final int millis) {
		// A daemon thread sleeps for millis and then clears the status only if the label still
		// shows this text, so a newer message set in the meantime survives. Null or empty text is
		// shown without starting a timer.
		showStatus(text);
		if (text == null || text.length() <= 0) {
			return;
		}

		Thread t = new Thread() {
			{
				setDaemon(true);
			}

			@Override
			public void run() {
				try {
					sleep(millis);

					// Nur loeschen, wenn noch nicht geandert
					if (getStatusLabel().getText().equals(formatStatus(text))) {
						showStatus("");
					}
				} catch (Throwable t) {
					// ignorieren
				}
			}
		};
		t.start();
	}

	private static String formatDimension(Dimension dim) {
		// getWidth and getHeight return doubles, so a 120 by 30 size prints as 120.0x30.0.
		return dim.getWidth() + "x" + dim.getHeight();
	}

	public static void linkPanelLabels(BasePanel panel) {
		// Links labels in the panel itself and in its direct JPanel children only; deeper panels
		// are not visited.
		if (panel == null) {
			return;
		}
		linkLabels((JPanel) panel);
		Component[] zw = panel.getComponents();
		for (int i = 0; i < zw.length; i++) {
			if (zw[i] instanceof JPanel) {
				linkLabels((JPanel) zw[i]);
			}
		}
	}

	/**
	 * Verknüpft Labels mit den Komponenten, deren Feldname ohne
	 * Kleinbuchstaben-Präfix gleich lautet.
	 */
	private static void linkLabels(JPanel pnl) {

		// Only fields declared by the panel's own class are considered, not inherited ones.
		Field[] fields = pnl.getClass().getDeclaredFields();

		Map<String, Field> mFields = new HashMap<String, Field>(fields.length);
		for (int i = 0; i < fields.length; i++) {
			Field f = fields[i];
			f.setAccessible(true);

			if (JLabel.class.isAssignableFrom(f.getType())) {
				// Keys drop the leading lowercase prefix and lowercase the rest, so lblBetrag and
				// tfBetrag both map to betrag. When two labels share a key, the later put replaces
				// the earlier one.
				mFields.put(f.getName().replaceFirst("^[a-z]+", "").toLowerCase(), f);
			}
		}

		boolean showWarning = false;
		for (int i = 0; i < fields.length; i++) {
			try {
				Field fField = fields[i];

				if (Component.class.isAssignableFrom(fField.getType())) {
					fField.setAccessible(true);

					String lName = fField.getName().replaceFirst("^[a-z]+", "").toLowerCase();

					if (mFields.containsKey(lName)) {
						JLabel label = (JLabel) mFields.get(lName).get(pnl);
						Component targetComponent = (Component) fField.get(pnl);

						// Every label also matches its own key, so this check keeps a label from
						// being linked to itself.
						if (label != targetComponent) {
							label.setLabelFor(targetComponent);
						}
					}
				}
			} catch (Exception e) {
				// Errors, such as a label field that is still null, are logged only once per
				// panel.
				if (!showWarning) {
					Log.error("_linkLabels(): Unerwarteter Fehler.", CompoLib.class, e);
				}
				showWarning = true;
			}
		}
	}

	public static void enableInspection(JComponent c) {
		// Active only with assertions enabled. JPanels are scanned on a low-priority background
		// thread up to depth 200 with hover listeners attached, while the whole tree is tinted and
		// given hoverListener on the calling thread.
		if (!AppUtils.isAssertionsEnabled()) {
			return;
		}

		if (c instanceof JPanel) {
			Thread t = new Thread() {
				{
					setPriority(Thread.MIN_PRIORITY);
				}

				@Override
				public void run() {
					try {
						scanPanelFields((JPanel) c, 0, 200, true);

						linkedPanels.clear();

						if (c.getParent() != null && c.getParent().getName() == null) {
							// An unnamed parent gets its class name stripped of package and
							// outer-class prefixes, so ch.beldador.Outer$Inner becomes Inner.
							c.getParent().setName(c.getParent().getClass().getName().replaceAll("\\b([A-Za-z]+[.$])+", ""));
							Log.warn("Panel ohne Name: " + c.getParent().getName(), this.getClass());
						}
					} catch (Throwable t) {
						// Darf keinen Ausnahmefehler auslösen
					}
				}
			};
			t.start();
		}

		colorComponents(c);
	}

	private static void colorComponents(JComponent c) {
		// Making c opaque lets its background tint show.
		c.setOpaque(true);

		for (Component c2 : c.getComponents()) {
			// Um unnötige Farbmuster zu vermeiden, soll dies nur auf Labels und Panels gelten, denn weiter unten wird
			// nur jeweils der Hintergrund überzogen.
			if (c2 instanceof JLabel || c2 instanceof JPanel) {
				c2.setBackground(new Color((float) (1 - Math.random() / 5), (float) (1 - Math.random() / 5),
						(float) (1 - Math.random() / 6)));
			}

			if (c2 instanceof JComponent) {
				// hovering
				JComponent c2jc = (JComponent) c2;
				// Ignore added hover listeners
				if (!AppUtils.containsIdentity(c2jc.getMouseListeners(), hoverListener)) {
					c2jc.addMouseListener(hoverListener);
				}

				colorComponents(c2jc);
			}
		}
	}

	/**
	 * Idee: Findet die Namen der Felder und weist diese den Component<->Validatable#setName(String)<br>
	 * zu.
	 */
	public static void scanPanelNames(JPanel pnl) {
		if (!AppUtils.isAssertionsEnabled()) {
			return;
		}

		// Naming-only variant of the background scan: depth limit 50 and no hover listeners.
		Thread t = new Thread() {
			{
				setPriority(Thread.MIN_PRIORITY);
			}

			@Override
			public void run() {
				try {
					scanPanelFields(pnl, 0, 50, false);

					linkedPanels.clear();
				} catch (Throwable t) {
					// Darf keinen Ausnahmefehler auslösen
				}
			}
		};
		t.start();
	}

	/**
	 * Idee: Findet die Namen der Felder und weist diese den Component<->Validatable zu.
	 */
	private static void scanPanelFields(JPanel pnl, int depth, int maxDepth, boolean listenHovers) {
		if (!AppUtils.isAssertionsEnabled()) {
			return;
		}

		// depth counts nesting from the starting panel; reaching maxDepth stops that branch.
		if (depth >= maxDepth) {
			return;
		}
		// A top-level call resets the visited set; nested calls share it, so cycles through fields
		// that point back to an already scanned panel are cut off.
		if (depth == 0) {
			linkedPanels.clear();
		}
		if (linkedPanels.contains(pnl)) {
			return;
		}
		linkedPanels.add(pnl);

		// Klassenhierarchie des Panels sammeln
		ArrayList<Class<?>> fieldClasses = new ArrayList<>();
		// Fields of every class from the panel's own up to Object are read, so components declared
		// in base panels are named too.
		for (Class<?> clazz = pnl.getClass(); clazz != null; clazz = clazz.getSuperclass()) {
			fieldClasses.add(clazz);
		}

		// Unterfelder durchsuchen
		for (int k = 0; k < fieldClasses.size(); k++) {
			Class<?> clazz = fieldClasses.get(k);
			Field[] fields = clazz.getDeclaredFields();

			if (fields != null) {
				for (int i = 0; i < fields.length; i++) {
					try {
						Field field = fields[i];
						field.setAccessible(true);
						Object fieldValue = field.get(pnl);
						if (fieldValue != null) {
							// The panel's references to itself and to its parent are skipped, so
							// the walk does not loop back up.
							if (!(fieldValue == pnl)) {
								if (pnl.getParent() == fieldValue) {
									continue; // ignorieren, enthaltendes Component
								}
								if (field.getType().isArray()) {
									// Scanne nach Arrays
									for (int j = 0, len = Array.getLength(fieldValue); j < len; j++) {
										Object arrayField = Array.get(fieldValue, j);
										// Komponentenname immer erstellen
										if (JPanel.class.isInstance(arrayField)) {
											JPanel arrayPanel = (JPanel) arrayField;
											if (arrayPanel.getName() == null) {
												arrayPanel.setName(field.getName() + "[" + j + "]");
												Log.warn("Panel ohne Name: " + arrayPanel.getName(), CompoLib.class);
											}
											scanPanelFields(arrayPanel, depth + 1, maxDepth, listenHovers);
										} else if (Validatable.class.isInstance(arrayField)) {
											Validatable arrayValField = (Validatable) arrayField;
											if (arrayValField.getName() == null) {
												arrayValField.setName(field.getName() + "[" + j + "]");
											}
										}
									}
								} else {
									if (fieldValue instanceof JComponent) {
										JComponent fieldJC = (JComponent) fieldValue;
										// hovering
										if (listenHovers) {
											// Ignore added hover listeners
											if (!AppUtils.containsIdentity(fieldJC.getMouseListeners(), hoverListener)) {
												fieldJC.addMouseListener(hoverListener);
											}
										}

										// Komponentenname immer erstellen
										if (fieldJC.getName() == null) {
											fieldJC.setName(field.getName());

											// Nur evtl. fehlende Eingabekomponenten melden (gleich für Felder und Anzeigen)
											final boolean warnMissing = (!(fieldJC instanceof JLabel)) && (!(fieldJC instanceof JPanel));

											if (warnMissing) {
												Log.warn("Komponente ohne Name: " + fieldJC.getName() + " in Klasse " + clazz.getName(),
														CompoLib.class);
											}
										}
									} else if (Validatable.class.isInstance(fieldValue)) {
										Validatable fieldV = (Validatable) fieldValue;

										// Komponentenname immer erstellen
										if (fieldV.getName() == null) {
											fieldV.setName(field.getName());
										}
									}

									// rekursiv weitersuchen
									if (JPanel.class.isInstance(fieldValue)) {
										scanPanelFields((JPanel) fieldValue, depth + 1, maxDepth, listenHovers);
									}
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

		// Unterpanels durchsuchen
		for (Component c : pnl.getComponents()) {
			if (c instanceof JPanel) {
				scanPanelFields((JPanel) c, depth + 1, maxDepth, listenHovers);
			}
		}
	}

	/**
	 * Opens the file manager and shows the file.
	 */
	public static void revealInFolder(File file) {

		// A plain file's parent directory is used as the target of the directory-opening paths;
		// the URI form of its canonical path feeds the command-line fallbacks below.
		final File dir = file.isDirectory() ? file : file.getParentFile();
		final String fileDirUri;
		try {
			String canonicalPath = dir.getCanonicalPath();
			// When the default encoding is not UTF-8, the path is converted to UTF-8 bytes and
			// read back with the platform charset before encoding.
			if (System.getProperty("file.encoding").equals("UTF-8")) {
				fileDirUri = "file:" + OsUtils.encodePath(canonicalPath);
			} else {
				fileDirUri = "file:" + OsUtils.encodePath(new String(canonicalPath.getBytes("UTF-8")));
			}
		} catch (Exception e) {
			return;
		}

		// Special-case when current OS being MacOS
		if (AppUtils.getOsType() == 2) {
			try {
				Class<?> fileMgr = Class.forName("com.apple.eio.FileManager");
				Method openMethod = fileMgr.getDeclaredMethod("revealInFinder", new Class<?>[] { String.class });
				Boolean success = (Boolean) openMethod.invoke(null, new Object[] { file });
				if (success == null || !success) {
					throw new RuntimeException("revealInFinder(file) hat false zurückgegeben.");
				}
				return;
			} catch (Throwable t) {
				// Backup way
				try {
					String[] args = new String[] { "open", "-a", "Finder", fileDirUri };
					Runtime.getRuntime().exec(args);
					return;
				} catch (Throwable t2) {
					Log.warn("Warnung: Datei kann nicht im Finder geöffnet werden! " + file, CompoLib.class, t2);
					return;
				}
			}
		}

		// other OS types, e.g. linux
		if (AppUtils.getOsType() != 3) {
			try {
				try {
					Class<?> desktop = Class.forName("java.awt.Desktop");
					Method getDesktop = desktop.getMethod("getDesktop", (Class[]) null);
					Object desktopObj = getDesktop.invoke(getDesktop, new Object[] { null });
					desktop.getMethod("open", File.class).invoke(desktopObj, dir);
					return;
				} catch (Throwable t) {
					// Backup way
					String cmd = null;
					// that's explorers on Linux
					if (OsUtils.commandExists("xdg-open")) {
						cmd = "xdg-open";
					} else if (OsUtils.commandExists("kde-open")) {
						cmd = "kde-open";
					} else if (OsUtils.commandExists("gnome-open")) {
						cmd = "gnome-open";
					} else if (OsUtils.commandExists("konqueror")) {
						cmd = "konqueror";
					} else if (OsUtils.commandExists("dolphin")) {
						cmd = "dolphin";
					} else if (OsUtils.commandExists("nautilus")) {
						cmd = "nautilus";
					} else if (OsUtils.commandExists("gentoo")) {
						cmd = "gentoo";
					} else if (OsUtils.commandExists("pcmanfm")) {
						cmd = "pcmanfm";
					} else {
						cmd = OsUtils.parseCommand(fileDirUri)[0];
					}
					System.out.println(cmd + " " + fileDirUri);
					if (cmd != null) {
						Runtime.getRuntime().exec(new String[] { cmd, fileDirUri });
						return;
					} else {
						MessageDialog.showCopyableText(null, "Kein Programm zum Öffnen der Datei gefunden.", file.getPath(), "Fehler",
								4);
						return;
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else { // Windows
			try {
				// Datei nur auswählen, wenn der Pfad aus bekannten Zeichen besteht, sonst nur den Ordner öffnen
				String[] args;
				// Explorer's /select, form, which opens the folder with the file selected, is used
				// only when the canonical path consists of characters from this list; any other
				// path opens just the directory.
				if (file.getCanonicalPath().matches("[:\\\\a-zA-Z0-9_\\-  .\u00df\u00f6\u00e4\u00fc\u00eb\u00d6\u00c4\u00dc\u00cb\u00e9\u00e0\u00e8\u00c9\u00c0\u00c8\u00ca\u00d2\u00f2\u00f3\u00d3\u00f4\u00f8\u00d8\u00d4\u00d9\u00f9\u00fa\u00da\u00db\u00fb\u00e2\u00c2\u00c1\u00e6\u00e5\u00c5\u00cc\u00ec\u00ed\u00cd\u00ef\u00cf\u00ff\u00fd()&+\u00f1\u00d1!\u00e7\u00c7\u00a2@${}\\]\\[;=]+")) {
					args = new String[] { "explorer", "/select,", file.getCanonicalPath() };
				} else {
					args = new String[] { "explorer", dir.getCanonicalPath() };
				}
				Runtime.getRuntime().exec(args);
				return; // ok
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Family and style are public mutable statics read on each getDefaultFont call.
	 * getDefaultFontSize truncates 12 × AppUtils.fontScale, so a scale of 1.25 gives 15 and 1.1
	 * gives 13.
	 */
	public static final class FontDefaults {
		public static String fontFamily = "SansSerif";
		public static int fontStyle = Font.PLAIN;

		public static int getDefaultFontSize() {
			return (int) (12.0 * AppUtils.fontScale);
		}
	}

	public interface CharSets {

		String EMPTY = "";

		String DIGITS = "0123456789";
		String MINUS = "-";
		String DOT = ".";
		String APOSTROPHE = "'";

		String DIGITS_ALT = "0123456789";
		String DIGITS_SPACE = DIGITS + ' ';
		/**
		 * Composite sets are built by concatenation: NUMERIC is 0123456789-. and DIGITS_SPACE is
		 * the ten digits followed by a space.
		 */
		String NUMERIC = DIGITS + MINUS + DOT;

		String UPPER_LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
		String LOWER_LETTERS = "abcdefghijklmnopqrstuvwxyz";
		String LETTERS = UPPER_LETTERS + LOWER_LETTERS;
		String ALPHANUMERIC = LETTERS + DIGITS;
		String ALPHANUMERIC_LATIN = ALPHANUMERIC + "áàâåäãæçéèêëíìîïñóòôöõøúùûüýÿðþoe";
		String EMAIL_SPECIAL = "!#$%&'*+/=?^`{|}~";
		/**
		 * Combines the Latin alphanumerics, EMAIL_SPECIAL, hyphen, underscore, @ and the dot.
		 */
		String EMAIL_CHARS = ALPHANUMERIC_LATIN + EMAIL_SPECIAL + "-_" + '@' + '.';
	}

}
