package ch.beldador.et.lib.form;

import ch.beldador.compos.glyph.Glyph;
import ch.beldador.compos.glyph.GlyphStyle;
import ch.beldador.et.lib.AppUtils;
import ch.beldador.et.lib.data.DataManager;
import ch.beldador.et.lib.ui.CellPainter;
import ch.beldador.et.lib.ui.Fonts;
import ch.beldador.et.lib.form.ValueStore;
import ch.beldador.et.lib.view.FieldView;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.print.PrinterJob;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Hashtable;
import java.util.Properties;
import java.util.stream.Collectors;

import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.MediaPrintableArea;
import javax.print.attribute.standard.MediaSizeName;
import javax.print.attribute.standard.PageRanges;

/** 
 * Form document support.
 * This is the abstract base class for rendering different forms.
 */
public abstract class FormRenderer {

	/** Static instance. */
	public static FormRenderer instance;

	public static boolean showGuides = false;

	/** Year placeholder. */
	public static final String TAX_YEAR_PLACEHOLDER = "##STEUERJAHR##"; // {Steuerjahr}
	/** Previous year placeholder. */
	public static final String PREV_YEAR_PLACEHOLDER = "##VORJAHR##"; // {Vorjahr}
	/** Year placeholder. */
	public static final String BEGIN_YEAR_PLACEHOLDER = "##BEGINNJAHR##"; // {Beginn Jahr}
	/** Stichtag placeholder. */
	public static final String KEY_DATE_PLACEHOLDER = "##STICHTAG##"; // {Stichtag}
	/** Stichtag Vorjahr = 31.12.Vorjahr */
	public static final String PREV_KEY_DATE_PLACEHOLDER = "##STICHTAGVJ##"; // {31.12.Vorjahr}

	/** Replaces place holders in the text with the appropriate year numbers. */
	public String replacePlaceholders(String sName) {
		if (!sName.contains("#")) {
			return sName;
		}
		String s = sName;
		DataManager d = DataManager.getInstance();
		return s.replace(TAX_YEAR_PLACEHOLDER, d.getTaxYear() + "")
				.replace(PREV_YEAR_PLACEHOLDER, d.getPreviousYear() + "")
				.replace(BEGIN_YEAR_PLACEHOLDER, d.getBeginYear(d.getCurrent()) + "")
				.replace(KEY_DATE_PLACEHOLDER, d.getKeyDate(d.getCurrent()) + "")
				.replace(PREV_KEY_DATE_PLACEHOLDER, "31.12." + d.getPreviousYear());
	}

	/* Constants.. */

	/** When set, only input fields are highlighted on screen. */
	protected static boolean readOnly = false;
	/** Distance between text rows (vertical). */
	protected static byte rowHeight = 22;
	/** Left margin for text. */
	protected static byte leftMargin = 3;

	/** Eingabefelder. */
	protected static byte KIND_INPUT = 1;
	/** Anzeige nicht änderbar (Hinterlegt in Grau). */
	protected static byte KIND_LABEL = 2;

	/** Hintergrundfarbe Eingabefeld auf dem Bildschirm. */
	protected static Color inputForeground = Color.white;
	/** Hintergrundfarbe Label. */
	protected static Color labelBackground = new Color(220, 220, 220);
	/** Standard Textfarbe. */
	protected static Color textColor = Color.black;

	protected static Color activeColor = Color.blue;
	protected static Color backgroundColor = Color.white;
	protected static Color lightGray = new Color(220, 220, 220);

	/* Effective runtime values. */

	/** Name fonts. */
	protected static Hashtable<String, Font> fonts = new Hashtable<>();
	/** Base font size. */
	protected static byte fontSize = 12;
	/** Base font. */
	protected static Font baseFont;

	/** Form elements, i.e. color tuples with reference back to the section. */
	public static ElementList elements;

	/** Predefined common cell definitions. */
	protected static CellList cells;

	/** Constructor with sub-class defaults. */
	public FormRenderer() {
		this(rowHeight, fontSize);
	}

	/** Constructor. */
	public FormRenderer(byte rowheight, byte fontsize) {
		rowHeight = rowheight;
		baseFont = Fonts.create(0, fontsize);

		// Schriftarten definieren.
		Font fd = baseFont;
		fonts.put("H1", new Font(fd.getName(), Font.BOLD, fd.getSize()));
		fonts.put("H2", new Font(fd.getName(), Font.BOLD, fd.getSize() + 2));
		fonts.put("Sfx", new Font(fd.getName(), Font.ITALIC, fd.getSize() - 1));
		fonts.put("CT1", new Font(fd.getName(), Font.BOLD, fd.getSize()));
		fonts.put("CT2", new Font(fd.getName(), Font.BOLD, fd.getSize()));
		fonts.put("Edv", new Font(fd.getName(), Font.PLAIN, fd.getSize() - 1));
		fonts.put("Zif", new Font(fd.getName(), Font.PLAIN, fd.getSize() - 1));

		// Definiere Elementen und Zeilen.
		defineElements();
		defineSections();
	}

	/**
	 * Static method.
	 *	Create the bit set from a string of digits. 
	 */
	public static BitSet parseBitSet(String s) {
		BitSet bs = new BitSet(10);
		for (byte i = 0; i < s.length(); i++) {
			bs.set(Byte.parseByte(s.substring(i, i + 1)));
		}
		return bs;
	}

	/* Static methods. */

	/** Find element for given alias. */
	public final static Element findElement(char alias) {
		for (byte i = 0; i < elements.size(); i++) {
			final Element item = elements.getElement(i);
			if (item.key == alias) {
				return item;
			}
		}
		return null;
	}

	/** Add a new element. */
	protected final static void addElement(char alias, char key, Section section, Color color, String caption) {
		elements.add(new Element(alias, caption, key, color, section));
	}

	/** Add a new cell. */
	protected final static void addCell(int width, char alias, String properties) {
		cells.add(new Cell(width, alias, properties));
	}

	/** Call for every subclass to create its elements/definitions. */
	protected abstract void defineElements();

	/** Call for every subclass to create its sections, i.e. rows and field definitions. */
	protected abstract void defineSections();

	/** Concrete subclass logic returning additional field properties, or null. */
	protected abstract Properties propertiesFor(int valueWidth);

	/**
	 * Concrete subclass handling fields linked to values.
	 * Called with source 1 for the field value and 0 for the comparison value.
	 */
	protected abstract String valueFor(int source, int key);

	/**
	 * Parse a leading "[...]" property block, store it in the given collection and return the remaining text.
	 * @param s Value to transform.
	 * @param properties Collection of individual transformation instructions.
	 */
	protected final static String parseProperties(String s, Properties properties) {
		properties.clear();
		if (s.startsWith("[")) {
			int i = s.indexOf("]");
			if (i > 0) {
				/* Gather transformation instructions. */
				AppUtils.parseKeyValues(s.substring(1, i), ";", properties);
				s = s.substring(i + 1);
			}
		}
		return s;
	}

	/** Returns the colour of the element with the given key, black if there is none. */
	protected final static Color colorFor(char c) {
		Element item = findElement(c);
		if (item != null) {
			return item.color;
		}
		return Color.black;
	}

	/** Return properly formatted number as string. */
	public final static String formatNumber(long l) {
		return AppUtils.formatLongOrEmpty(l);
	}

	/** Return color for given value. */
	protected final static Color parseColor(String a) {
		if (a.equals("no")) {
			return null;
		}
		return null;
	}

	/** Override this in logic layer to transform values. */
	protected abstract String transformValue(String value, String type, Properties p);

	/**
	 * Define places for input and display fields.
	 * @param rows Row list created from field definitions.
	 * @param fields Pointer to field list returned to consumers.
	 * @return Total height required for this section.
	 */
	protected final int layoutFields(RowList rows, FormFieldList fields) {
		Cell c;
		Rectangle bounds = new Rectangle();
		Properties p = new Properties();
		int height = 0;
		for (int i = 0; i < rows.size(); i++) {
			Row r = rows.get(i);
			height += rowHeight + r.height;
			String[] originals = r.cellSpec.split("\\|");
			int x = leftMargin;
			for (byte j = 0; j < originals.length; j++) {
				c = (Cell) AppUtils.deepCopy(r.cells.get(j));
				bounds.setBounds(x, height - rowHeight, c.width, rowHeight);
				String s = originals[j];
				if (!s.equals("")) {
					s = parseProperties(s, p);

					/* Determine cell type. */
					String t = p.getProperty("t");
					if (t != null && !t.equals("")) {
						c.type = t;
					}

					/* Collect fields. */
					if (c.type.equals("Edt")) {
						if (p.getProperty("a") == null) {
							p.setProperty("a", "" + c.alias);
						}

						// Rechteck über benachbarte Zellen ausdehnen.
						int dx = 0;
						try {
							dx = Integer.parseInt(p.getProperty("m"));
						} catch (Exception e) {
						}
						if (dx > 0) {
							for (int a = j + 1; a <= j + dx; a++) {
								bounds.width += r.cells.get(a).width;
							}
						} else if (dx < 0) {
							for (int a = j + dx; a < j; a++) {
								dx = r.cells.get(a).width;
								bounds.x -= dx;
								bounds.width += dx;
							}
						}

						String s2 = p.getProperty("e");
						if (s2 != null && s2.equals("chk")) {
							bounds.y += 3;
							bounds.height -= 6;
						}

						// Feldeigenschaften wiedergeben.
						FormField item = new FormField();
						item.rowIndex = i;
						item.cellIndex = (byte) j;
						item.bounds = AppUtils.copyRectangle(bounds);
						item.text = s;
						item.fieldName = ValueStore.getFieldName(s);
						item.valueIndex = ValueStore.getIndex(item.fieldName);
						item.valueWidth = ValueStore.getWidth(s);
						/* Darstellungsart. */
						String dsp = p.getProperty("dsp");
						item.display = dsp != null ? AppUtils.parseByteOr(dsp, 0) : 0;
						/* Zusätzliche Eigenschaften der Unterklasse übernehmen. */
						Properties ps = propertiesFor(item.valueWidth);
						if (ps != null) {
							p.putAll(ps);
						}
						item.properties = AppUtils.copyProperties(p);
						fields.add(item);
					}
				}
				x += c.width;
			}
		}
		return height;
	} // layoutFields().

	/** Sets rendering hints for better text quality. */
	public static void setQualityHints(Graphics g) {
		if (g instanceof Graphics2D) {
			Graphics2D g2 = (Graphics2D) g;
			g2.setRenderingHint(
					RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);

			g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
					RenderingHints.VALUE_INTERPOLATION_BICUBIC);

			g2.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING,
					RenderingHints.VALUE_COLOR_RENDER_QUALITY);

			g2.setRenderingHint(RenderingHints.KEY_DITHERING,
					RenderingHints.VALUE_DITHER_DISABLE);

			g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
					RenderingHints.VALUE_TEXT_ANTIALIAS_GASP);
		}
	}

	/* 
	 * Draw actual content.
	 */

	/**
	* Draw the section of the given element.
	* @param sw Cell painter in use.
	* @param gr Underlying graphics.
	* @param alias Key of the element to draw.
	* @param isActive True when drawing on screen, false when printing.
	* @return Section height value.
	*/
	public final int drawElement(final CellPainter sw, Graphics gr, final char alias, final boolean isActive) {
		Section sec = null;

		Properties props;

		setQualityHints(gr);
		if (isActive) {
			((Graphics2D) gr).transform(
					new AffineTransform(AppUtils.fontScale, 0, 0, AppUtils.fontScale, 0, 0));
		}
		sw.defaultFont = baseFont;
		Font dfont = baseFont;
		sw.defaultColor = textColor;
		sw.setBackground(backgroundColor);
		Rectangle r = new Rectangle();
		Element item = findElement(alias);
		sec = item.section;
		RowList rows = sec.rows;
		int height = 0;

		Cell c;
		props = new Properties();
		for (int i = 0; i < rows.size(); i++) {
			Row r1 = rows.get(i);
			height += rowHeight + r1.height;
			String[] originals = replacePlaceholders(r1.cellSpec).split("\\|");
			int x = leftMargin;
			for (byte j = 0; j < originals.length; j++) {
				c = (Cell) AppUtils.deepCopy(r1.cells.get(j));

				/* local reset source data. */
				sw.drawMode = 0;
				sw.bounds.setBounds(x, height - rowHeight, c.width, rowHeight);
				String text = originals[j];
				if (!text.equals("")) {
					/* Parse properties and initialize. */
					text = parseProperties(text, props);

					/* Get spread width if defined. */
					int dx = 0;
					try {
						dx = Integer.parseInt(props.getProperty("m"));
					} catch (Exception e) {
					}
					if (dx > 0) {
						for (int a = j + 1; a <= j + dx; a++) {
							sw.bounds.width += r1.cells.get(a).width;
						}
					} else if (dx < 0) {
						for (int a = j + dx; a < j; a++) {
							dx = r1.cells.get(a).width;
							sw.bounds.x -= dx;
							sw.bounds.width += dx;
						}
					}

					/* Determine cell type. */
					String t = props.getProperty("t");
					if (t != null && !t.equals("")) {
						c.type = t;
					}

					String pw = props.getProperty("vj");

					/* Zellen mit Eigenschaft "vj" nur auf dem Bildschirm mit Hilfslinien anzeigen. */
					if (pw != null && !"".equals(pw) && (!isActive || !showGuides)) {
						text = "";
					}

					if (c.type.equals("Edt")) {
						r.setBounds(sw.bounds);
						drawCell(sw, gr, sec, i, j, isActive);
						sw.bounds.setBounds(r);
					} else if (!text.equals("")) {

						String a = transformValue(text, c.type, props);

						String p = props.getProperty("a");
						if (p != null && !p.equals("")) {
							c.alias = p.charAt(0);
						}

						sw.font = sw.defaultFont;
						sw.foreground = sw.defaultColor;

						/* Schrift nach Zelltyp. */
						Font rf = fonts.get(c.type);
						if (rf != null) {
							sw.font = rf;
						}

						/* Cell specific default color. */
						if (isActive && (c.type.equals("Sfx") || c.type.equals("CT1"))) {
							sw.foreground = item.color;
						}

						p = props.getProperty("h");
						if (p != null && !p.equals("")) {
							sw.font = fonts.get("H" + p.charAt(0));
							if (isActive && p.charAt(0) == '2') {
								sw.foreground = item.color;
							}
						}

						p = props.getProperty("fc");
						if (isActive && p != null && !p.equals("")) {
							sw.foreground = colorFor(p.charAt(0));
						}

						sw.background = backgroundColor;
						p = props.getProperty("bc");
						if (p != null && !p.equals("")) {
							sw.background = parseColor(p);
						}

						if (c.type.equals("Edv")) {
							p = props.getProperty("pfx");
							if (p != null && !p.equals("")) {
								sw.alignment = 'r'; // Draw the prefix right-aligned.
								sw.text = p;
								sw.drawText(gr);
							}
							sw.bounds.width -= 16;
							sw.bounds.x += 7; // Setze um für Sachbezeichnung und kürze um das Eingabefeld.
							sw.background = lightGray;
						}

						sw.alignment = c.alias;
						sw.text = a;
						sw.drawText(gr);
					}
				}

				if (r1.separators.get(j)) {
					sw.drawSeparator(gr);
				}
				x += c.width;
			}
		}

		if (showGuides && isActive) {
			// Vertical guide line.
			Graphics2D g2d = (Graphics2D) gr;
			g2d.setStroke(new BasicStroke(2.0f));
			g2d.setColor(Color.BLACK);
			g2d.drawLine(729, 35, 729, height);
		}

		return height + 10;
	} // drawElement().

	/**
	 * Draw the input field at the given row and cell position.
	 * @param sw Cell painter in use.
	 * @param gr Undelying graphics data.
	 * @param sec Section to consider.
	 * @param y Row number to look for.
	 * @param x Cell number to look for.
	 * @param isActive True when drawing on screen.
	 */
	private final void drawCell(final CellPainter sw, Graphics gr, Section sec, int y, byte x,
			boolean isActive) {
		for (int i = 0; i < sec.fields.size(); i++) {
			if (sec.fields.get(i).rowIndex == y && sec.fields.get(i).cellIndex == x) {
				drawFormField(sw, gr, sec, i, isActive);
				break;
			}
		}
	}

	/**
	 * Draw the value of an input field.
	 * @param sw Cell painter in use.
	 * @param gr Undelying graphics data.
	 * @param sec Section to consider.
	 * @param i FormField index to treat.
	 * @param isActive True when drawing on screen; then also the comparison value is drawn when guides are shown.
	 */
	private final void drawFormField(final CellPainter sw, Graphics gr, Section sec, int i, boolean isActive) {
		if (i < 0 || i >= sec.fields.size()) {
			return;
		}

		Font font = fonts.get("Edt");
		if (null == font) {
			font = sw.defaultFont;
		}
		if (!isActive && AppUtils.getGlobals().isLargePrintFont()) {
			font = new Font(baseFont.getName(), Font.PLAIN, baseFont.getSize() + 2);
		}

		FormField item = sec.fields.get(i);

		sw.font = new Font(font.getName(), font.getStyle(), font.getSize());

		sw.foreground = isActive && (item.display == KIND_INPUT || !readOnly) ? this.activeColor : this.textColor;

		sw.background = item.display == KIND_LABEL ? FormRenderer.labelBackground
				: isActive ? FormRenderer.inputForeground : null;

		sw.bounds.setBounds(item.bounds);
		sw.alignment = item.properties.getProperty("a").charAt(0);
		sw.drawMode = isActive ? (byte) 2
				: AppUtils.getGlobals().isAlternatePrintMode() ? (byte) 1 : (byte) 3;

		String v = item.display == KIND_LABEL ? "" : valueFor(1, item.valueIndex);

		String eps = item.properties.getProperty("e");
		String v2;

		if (eps != null && eps.equals("chk")) {
			v2 = "1".equals(v) ? "x" : "";
		} else {
			v2 = AppUtils.normalizeLong(v);
			if (v2.equals("") && item.properties.getProperty("zer") != null) {
				v2 = "0";
			}
		}

		sw.text = v2;
		sw.drawText(gr);

		if (eps != null && eps.equals("chk")) {
			return;
		}

		// Show the comparison value beside the field on screen.
		if (!isActive || !showGuides || item.text.equals("201")) {
			return;
		}
		Rectangle temp = new Rectangle(item.bounds);

		temp.x += FormConfig.variant == 'D' ? 150 : 250;
		if (temp.x > 800) {
			temp.x -= 35;
		}
		sw.bounds.setBounds(temp);
		sw.text = AppUtils.normalizeLong(valueFor(0, item.valueIndex));
		sw.drawText(gr);

	} // drawFormField().

	/** Class for collecting page items. */
	public static final class FormFieldList extends ArrayList<FormField> {

		/** Default Constructor. */
		public FormFieldList() {
		}
	}

	/** Reference object for data fields and corresponding positions in the page. */
	public static final class FormField {

		/** Darstellungsart 1: Eingabefeld, 2: Anzeige. */
		byte display;
		/** Row index of this input definition. */
		int rowIndex;
		/** Cell position of this input definition. */
		byte cellIndex;
		/** Display position (userSpace Rectangle). */
		Rectangle bounds;
		/** Cell text. */
		String text;
		/** Field name derived from the cell text. */
		String fieldName;
		/** Width of value. */
		int valueWidth;
		/** Index of the comparison value. */
		int valueIndex;
		/** Key/value instructions. */
		Properties properties;
		/** Associated view component. */
		public FieldView layout;

		/** Default constructor. */
		public FormField() {
		}

		/** Display position (userSpace Rectangle). */
		public Rectangle getBounds() {
			return this.bounds;
		}

		/** Cell text. */
		public String getText() {
			return this.text;
		}

	} // innerclass FormField.

	/** Row list. */
	public static final class RowList extends ArrayList<Row> {

		/** Default constructor. */
		public RowList() {
		}
	}

	/** Row definition. */
	protected static final class Row {
		/** Mother cells. */
		public CellList cells;
		/** Additional row height. */
		public int height;
		/** Columns followed by a separator line. */
		public BitSet separators;
		/** Cell content as defined in initializor method. */
		public String cellSpec;

		/** Constructor. */
		public Row(CellList cells, int height, BitSet separators, String cellSpec) {
			this.cells = cells;
			this.height = height;
			this.separators = separators;
			this.cellSpec = cellSpec;
		}
	}

	/** Cell collection. */
	public static final class CellList extends ArrayList<Cell> {

		/** Default constructor. */
		public CellList() {
		}
	}

	/** A cell with its column and text layout specifications. */
	protected static final class Cell implements java.io.Serializable {

		/** Column width. */
		public int width;
		/** Alignment code. */
		public char alias;
		/** Cell type for optional font definition. */
		public String type;

		/** Constructor. */
		public Cell(int width, char alias, String type) {
			this.width = width;
			this.alias = alias;
			this.type = type;
		}
	}

	/** Sections wrap row-like components of a page. */
	public abstract class Section {

		/** Row list with data. */
		public RowList rows;
		/** Available fields and their positions. */
		public FormFieldList fields;
		/** Dynamically calculated section height. */
		public int height;

		/** Constructor. */
		public Section() {
			this.rows = new RowList();
			this.fields = new FormFieldList();
			define();
			this.height = layoutFields(rows, this.fields);
		}

		/**
		 * Fills in the rows of this section.
		 * Called from the constructor before the layout is computed.
		 * 
		 * @see #addRowFromBits(CellList, int, String, String) 
		 * @see #addRow(CellList, int, BitSet, Object...) 
		 */
		protected abstract void define();

		/** Adds a row whose cell texts are joined with '|'. */
		protected final void addRow(CellList cells, int height, BitSet separators,
				Object... args) {
			/* Get string representation of each field. */
			String s = Arrays.stream(args)
					.map(i -> i.toString())
					.collect(Collectors.joining("|"));
			rows.add(new Row(cells, height, separators, s));
		}

		/**
		 * Same as {@link #addRow(CellList, int, BitSet, Object...)}, but with separators given as string.
		 * Each digit marks a column followed by a separator line.
		 * @see #addRow(CellList, int, BitSet, Object...)
		 */
		protected final void addRowFromBits(CellList cells, int height, String separatorBits,
				String cellSpecs) {
			rows.add(new Row(cells, height, parseBitSet(separatorBits), cellSpecs));
		}
	} // inner class Section.

	/** Extend generic collection for better typing. */
	public final static class ElementList extends ArrayList<Element> {

		/** Default constructor. */
		public ElementList() {
		}

		/** Read alternate implementation. */
		public final Element getElement(int index) {
			return super.get(index);
		}
	}

	/** Table header data items. */
	public final static class Element {

		/** Schlüssel, über den das Element gefunden wird. */
		public char key;
		/** Beschreibung. */
		public String description;
		/** Zweites Kennzeichen. */
		public char alias;
		/** Die Darstellungsart, i.e. drawing object. */
		public Glyph glyphDef;
		/** Der Stil, in welches die Gestalt gezeichnet wird. */
		public GlyphStyle glyphStyle;
		/** Die Farbe des Elements. */
		public Color color;

		/** Record section. */
		public Section section;

		/** Constructor. */
		public Element(char key, String description, char alias, Color color, Section section) {
			this.key = key;
			this.description = description;
			this.alias = alias;
			this.color = color;
			this.section = section;
		}
	}

	/* Zeichnen der Ausdrucke (Sektionen der Steuererklärung). */

	/** Linker Rand der Ausdrucke (Punkte). */
	public static final int DEFAULT_MARGIN = 20;
	/** Höhe einer Tabellenzeile im Ausdruck (Punkte). */
	public static final int ROW_HEIGHT = 17;
	/** Höhe jeder weiteren Textzeile in derselben Tabellenzeile. */
	public static final int LINE_HEIGHT = 11;

	/** Papierformat der Ausdrucke. */
	public static final MediaSizeName MEDIA_A4 = MediaSizeName.ISO_A4;
	/** Bedruckbarer Bereich der Ausdrucke (A4 ohne 10 mm Rand). */
	public static final MediaPrintableArea PRINTABLE_AREA = new MediaPrintableArea(10, 10, 190, 277, MediaPrintableArea.MM);

	/** Beträge mit Tausendertrennzeichen, ohne Kommastellen. */
	public static final DecimalFormat moneyFormat = new DecimalFormat("#,##0", swissSymbols());

	private static DecimalFormatSymbols swissSymbols() {
		DecimalFormatSymbols symbols = new DecimalFormatSymbols();
		symbols.setGroupingSeparator('\'');
		symbols.setDecimalSeparator('.');
		return symbols;
	}

	/** Ein Bereich der gedruckten Seite, der zu einer Eingabeseite führt (Formularansicht). */
	public static class FormSection {
		/** Kennung der Seite, zu der der Bereich führt. */
		public final short code;
		/** Oberer und unterer Rand des Bereichs auf der Seite. */
		public int top;
		public int bottom;

		public FormSection(short code) {
			this.code = code;
		}
	}

	/** Eine Sektion, deren Bereiche in der Formularansicht zu den Eingabeseiten führen. */
	public interface Sectioned {
		FormSection[] getSections();
	}

	/** @return Breite des Texts in der aktuellen Schrift */
	public static int textWidth(Graphics g, String text) {
		return g.getFontMetrics().stringWidth(text == null ? "" : text);
	}

	/** @return Abstand vom linken Spaltenrand, mit dem der Text rechtsbündig (3 Punkte Rand) in die Spalte passt */
	public static int rightOffset(Graphics g, String text, int width) {
		return width - textWidth(g, text) - 3;
	}

	/** @return Abstand vom linken Spaltenrand, mit dem der Text in der Spalte zentriert ist */
	public static int centeredOffset(Graphics g, String text, int width) {
		return (width - textWidth(g, text)) / 2;
	}

	/** @return der Text, am Ende so weit gekürzt (mit "..."), dass er in die Breite passt */
	public static String fitText(Graphics g, String text, int width) {
		if (text == null || textWidth(g, text) <= width) {
			return text == null ? "" : text;
		}
		String s = text;
		while (s.length() > 0 && textWidth(g, s + "...") > width) {
			s = s.substring(0, s.length() - 1);
		}
		return s + "...";
	}

	/** @return Datum TT.MM.JJJJ kurz als TT.MM.JJ (schmale Spalten des Ausdrucks); anderes unverändert */
	public static String formatDate(String date) {
		return date != null && date.matches("\\d{2}\\.\\d{2}\\.\\d{4}") ? date.substring(0, 6) + date.substring(8) : date;
	}

	/** @return der Text in Zeilen umbrochen (an Leerzeichen), die in die Breite passen */
	public static String[] wrapLines(Graphics g, String text, int width) {
		return wrapLinesSplit(g, text, width, "", " ", " ");
	}

	/**
	 * Bricht den Text an den Trennstellen in Zeilen um, die in die Breite passen.
	 * @param prefix Beginn jeder Folgezeile
	 * @param regex Trennstellen
	 * @param joiner Text, der die Teile innerhalb einer Zeile wieder verbindet (am Zeilenende bleibt er stehen)
	 */
	public static String[] wrapLinesSplit(Graphics g, String text, int width, String prefix, String regex, String joiner) {
		ArrayList<String> lines = new ArrayList<>();
		String[] parts = (text == null ? "" : text).split(regex, -1);
		StringBuilder line = new StringBuilder();
		for (int i = 0; i < parts.length; i++) {
			String part = parts[i] + (i < parts.length - 1 ? joiner : "");
			if (line.length() > 0 && textWidth(g, (line + part).trim()) > width) {
				lines.add(line.toString().trim());
				line = new StringBuilder(prefix);
			}
			line.append(part);
		}
		lines.add(line.toString().trim());
		return lines.toArray(new String[0]);
	}

	/**
	 * Zeichnet die Rahmen einer Tabellenzeile; Spalten, deren Bit gesetzt ist, sind Beschriftungen
	 * und werden grau hinterlegt.
	 * @param y oberer Rand der Zeile
	 * @param lines Anzahl Textzeilen der Tabellenzeile
	 * @param labelColumns Spalten mit Beschriftung
	 * @param columns linke Ränder der Spalten und rechter Rand der letzten Spalte (ab dem linken Rand der Seite)
	 */
	public static void drawRules(Graphics2D g, int y, int lines, BitSet labelColumns, int[] columns) {
		int height = ROW_HEIGHT + Math.max(0, lines - 1) * LINE_HEIGHT;
		Paint paint = g.getPaint();
		Stroke stroke = g.getStroke();
		for (int i = 0; i < columns.length - 1; i++) {
			if (labelColumns.get(i)) {
				g.setPaint(labelBackground);
				g.fillRect(DEFAULT_MARGIN + columns[i], y, columns[i + 1] - columns[i], height);
			}
		}
		g.setPaint(Color.black);
		g.setStroke(new BasicStroke(0.5f));
		for (int i = 0; i < columns.length - 1; i++) {
			g.drawRect(DEFAULT_MARGIN + columns[i], y, columns[i + 1] - columns[i], height);
		}
		g.setPaint(paint);
		g.setStroke(stroke);
	}

	/**
	 * Zeichnet die Kopfzeile einer Tabelle: grau hinterlegt, die Titel zentriert ('z') oder linksbündig.
	 * @param columns linke Ränder der Spalten und rechter Rand der letzten Spalte
	 * @param titles Titel der Spalten
	 */
	public static void drawHeader(Graphics2D g, char alignment, int y, int[] columns, String[] titles) {
		BitSet all = new BitSet();
		all.set(0, columns.length);
		drawRules(g, y, 1, all, columns);
		for (int i = 0; i < titles.length && i < columns.length - 1; i++) {
			int width = columns[i + 1] - columns[i];
			int dx = alignment == 'z' ? centeredOffset(g, titles[i], width) : 3;
			g.drawString(fitText(g, titles[i], width - 3), DEFAULT_MARGIN + columns[i] + dx, y + 12);
		}
	}

	/**
	 * Bereitet den Druck aller Seiten vor, auf Wunsch mit dem Druckdialog des Systems.
	 * @param dialog den Druckdialog zeigen (Drucker und Seiten wählen); sonst auf den eingestellten Drucker
	 * @param pages Anzahl Seiten des Dokuments
	 * @return true, wenn gedruckt werden soll
	 */
	public static boolean showPrintDialog(PrinterJob job, PrintRequestAttributeSet attributes, boolean dialog, int pages) {
		if (pages <= 0) {
			return false;
		}
		attributes.add(new PageRanges(1, pages));
		return !dialog || job.printDialog(attributes);
	}
}
