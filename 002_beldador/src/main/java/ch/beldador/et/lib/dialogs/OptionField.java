package ch.beldador.et.lib.dialogs;

import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import ch.beldador.compos.combo.ComboBoxBase;

/**
 * Auswahl eines Eintrags einer Liste der Erklärung (z.B. eines Kindes); angezeigt wird der Text des
 * Eintrags. Die Auswahl folgt der Liste, wie sie beim Öffnen gerade ist.
 */
public class OptionField extends ComboBoxBase<Object> {

	private static final long serialVersionUID = 1L;

	/** Ein gewählter Eintrag mit seiner Stelle in der Liste. */
	public static class Selection {
		private final int index;
		private final Object record;

		Selection(int index, Object record) {
			this.index = index;
			this.record = record;
		}

		public int getIndex() {
			return index;
		}

		public Object getRecord() {
			return record;
		}
	}

	private final List<?> options;

	public OptionField(List<?> options) {
		this.options = options;
		reload();
		addPopupMenuListener(new PopupMenuListener() {
			@Override
			public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
				Object selected = getSelectedItem();
				reload();
				setSelectedItem(selected);
			}

			@Override
			public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
			}

			@Override
			public void popupMenuCanceled(PopupMenuEvent e) {
			}
		});
	}

	/** Liest die Einträge der Liste neu; danach ist keiner gewählt. */
	private void reload() {
		DefaultComboBoxModel<Object> model = new DefaultComboBoxModel<>(options.toArray());
		model.setSelectedItem(null);
		setModel(model);
	}

	/** Wählt den Eintrag mit diesem Text (die Liste kann sich seit dem Erstellen geändert haben). */
	@Override
	public void setText(String text) {
		reload();
		super.setText(text);
	}

	/** @return der gewählte Eintrag, null wenn keiner gewählt ist */
	public Selection getSelection() {
		int index = options.indexOf(getSelectedItem());
		return index < 0 ? null : new Selection(index, options.get(index));
	}
}
