package ch.beldador.et.lib.panels;

import ch.beldador.et.lib.wizard.WizardPageDefinition;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

/**
 * Die Seiten der Steuererklärung in ihrer Reihenfolge, mit ihrem Zustand.
 */
public final class PanelRegistry {

	/** alle Seiten; der Index ist der Seitenindex des Hauptfensters */
	public static final List<WizardPageDefinition> panels = new ArrayList<>();
	/** besuchte Seiten */
	public static final BitSet visited = new BitSet();
	/** Seiten mit unvollständigen Angaben */
	public static final BitSet incomplete = new BitSet();

	/** Stand der besuchten Seiten; {@code set(index)} vergisst die Besuche der Seiten nach dem Index */
	public static final CurrentValue currentValue = new CurrentValue();

	public static final class CurrentValue {
		public void set(int index) {
			if (visited.length() > index + 1) visited.clear(index + 1, visited.length());
		}
	}

	/** @return Index der hintersten besuchten Seite, -1 ohne */
	public static int getCurrentValue() {
		return visited.length() - 1;
	}

	private PanelRegistry() {
	}

	/** @return Index der Seite mit der Kennung, -1 wenn es sie nicht gibt */
	public static byte indexOf(short pageId) {
		for (int i = 0; i < panels.size(); i++) {
			if (panels.get(i).pageId == pageId) {
				return (byte) i;
			}
		}
		return -1;
	}

	/** @return die sichtbaren Seiten mit unvollständigen Angaben (gelb markiert), in ihrer Reihenfolge */
	public static ArrayList<WizardPageDefinition> getUnverifiedPanels() {
		ArrayList<WizardPageDefinition> result = new ArrayList<>();
		for (int i = incomplete.nextSetBit(0); i >= 0 && i < panels.size(); i = incomplete.nextSetBit(i + 1)) {
			if (panels.get(i).isVisible()) {
				result.add(panels.get(i));
			}
		}
		return result;
	}

	/**
	 * @param visibleOnly nur sichtbare Seiten
	 * @return Index der nächsten Seite, oder der gegebene, wenn es keine gibt
	 */
	public static byte next(byte index, boolean visibleOnly) {
		for (int i = index + 1; i < panels.size(); i++) {
			if (!visibleOnly || panels.get(i).isVisible()) {
				return (byte) i;
			}
		}
		return index;
	}

	/** @return Index der vorherigen sichtbaren Seite, oder der gegebene, wenn es keine gibt */
	public static byte previous(byte index) {
		for (int i = index - 1; i >= 0; i--) {
			if (panels.get(i).isVisible()) {
				return (byte) i;
			}
		}
		return index;
	}

	/** Vergisst den Zustand unsichtbar gewordener Seiten. */
	public static void refreshStatus() {
		for (int i = 0; i < panels.size(); i++) {
			if (!panels.get(i).isVisible()) {
				incomplete.clear(i);
			}
		}
	}
}
