package ch.beldador.et.lib.form;

import ch.beldador.et.lib.panels.PanelRegistry;
import ch.beldador.et.lib.wizard.WizardPageDefinition;

import java.awt.Color;
import java.util.Arrays;
import java.util.Properties;

/**
 * Die Formulare der Formularansicht: je Schritt der Erklärung ein Element (E Einkommen, V Vermögen, A Abzüge,
 * B Berechnung) mit einer Zeile je Seite des Schritts: ihr Titel und die Positionen des Steuerformulars, die sie
 * füllt. Wird nach dem Registrieren der Seiten erzeugt.
 */
public class ElementRegistry extends FormRenderer {

	private static final char[] KEYS = {'E', 'V', 'A', 'B'};
	private static final byte[] STEPS = {2, 3, 4, 5};
	private static final String[] NAMES = {"Einkommen", "Vermögen", "Abzüge", "Berechnung"};
	private static final Color[] COLORS = {new Color(0, 90, 160), new Color(0, 120, 60), new Color(150, 90, 0), Color.darkGray};
	/** höchste Anzahl Positionen in einer Zeile */
	private static final int CODES = 6;

	/** die Formulare des Programms */
	public static ElementRegistry instance;

	/** Schritt der Sektion, die gerade definiert wird */
	private byte step;

	public ElementRegistry() {
		instance = this;
	}

	@Override
	protected void defineElements() {
		elements = new ElementList();
		cells = new CellList();
		addCell(260, 'l', "Sfx");
		for (int i = 0; i < CODES; i++) {
			addCell(80, 'r', "Edt");
		}
	}

	@Override
	protected void defineSections() {
		for (int i = 0; i < KEYS.length; i++) {
			step = STEPS[i];
			Section section = new Section() {
				@Override
				protected void define() {
					for (WizardPageDefinition page : PanelRegistry.panels) {
						String[] codes = page.getFieldCodes();
						if (page.stepId == step && codes != null && codes.length > 0) {
							addRowFromBits(cells, 0, "0", page.getTitle() + "|"
									+ String.join("|", Arrays.copyOf(codes, Math.min(codes.length, CODES))));
						}
					}
				}
			};
			addElement(KEYS[i], KEYS[i], section, COLORS[i], NAMES[i]);
		}
	}

	@Override
	protected Properties propertiesFor(int valueWidth) {
		return null;
	}

	@Override
	protected String valueFor(int source, int key) {
		return key < 0 ? "" : ValueStore.getTable()[source][key];
	}

	@Override
	protected String transformValue(String value, String type, Properties p) {
		return value;
	}
}
