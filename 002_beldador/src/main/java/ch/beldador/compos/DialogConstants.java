package ch.beldador.compos;

import ch.beldador.compos.glyph.Glyph;
import ch.beldador.compos.glyph.GlyphStyle;

import javax.swing.AbstractButton;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JToggleButton;

/**
 * Bedienelemente der Navigation des Hauptfensters: je Formularbereich ein Menüeintrag und eine Schaltfläche, die
 * über ihr Kennzeichen (Taste) den Bereich wählen und gemeinsam gewählt sind.
 */
public final class DialogConstants {

	private DialogConstants() {
	}

	/** Menüeintrag oder Schaltfläche eines Bereichs. */
	public interface NavComponent {
		/** @return Kennzeichen des Bereichs */
		char getKey();
	}

	/** Wählt beim Wählen des einen Elements das verbundene mit. */
	private static void follow(AbstractButton source, AbstractButton linked) {
		source.addItemListener(e -> {
			if (source.isSelected() && !linked.isSelected()) {
				linked.setSelected(true);
			}
		});
	}

	/** Schaltfläche der Werkzeugleiste für einen Bereich. */
	public static class NavButton extends JToggleButton implements NavComponent, GlyphStyle {
		private static final long serialVersionUID = 1L;
		private final char key;

		public NavButton(char key, String text) {
			super(text);
			this.key = key;
		}

		@Override
		public char getKey() {
			return key;
		}

		/** verbindet die Schaltfläche mit dem Menüeintrag des Bereichs */
		public void link(NavMenuItem item) {
			follow(this, item);
		}
	}

	/** Menüeintrag (Menü "Fenster") für einen Bereich. */
	public static class NavMenuItem extends JRadioButtonMenuItem implements NavComponent, Glyph {
		private static final long serialVersionUID = 1L;
		private final char key;

		public NavMenuItem(char key, String text) {
			super(text);
			this.key = key;
		}

		@Override
		public char getKey() {
			return key;
		}

		/** verbindet den Menüeintrag mit der Schaltfläche des Bereichs */
		public void link(NavButton button) {
			follow(this, button);
		}
	}
}
