/*
 * Edits the remark of a data object in a wrapped text area, with a border titled by the object's
 * remark title. einrichten copies the remark text into the area. abrechnen writes it back only
 * when the area is editable, and it always accepts.
 */
package ch.beldador.et.lib.dialogs;

import ch.beldador.et.lib.panels.ActionSets;
import ch.beldador.et.lib.records.Remarkable;

import java.awt.BorderLayout;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Maske der Bemerkung zu Daten der Erklärung (in einem {@link DetailDialog}).
 */
public class MemoPanel extends ActionSets {

	private static final long serialVersionUID = 1L;

	private final Remarkable data;
	public final JTextArea textArea = new JTextArea(8, 50);

	/** @param editable kann die Bemerkung geändert werden? */
	public MemoPanel(Remarkable data, boolean editable) {
		this.data = data;
		setLayout(new BorderLayout());
		setBorder(createTitledBorder(data.getBemerkungTitel()));
		textArea.setLineWrap(true);
		textArea.setWrapStyleWord(true);
		textArea.setEditable(editable);
		add(new JScrollPane(textArea), BorderLayout.CENTER);
	}

	@Override
	public void einrichten() {
		textArea.setText(data.getBemerkung().getText());
	}

	@Override
	public boolean abrechnen() {
		// A read-only panel leaves the stored remark untouched, so viewing it cannot change the
		// data.
		if (textArea.isEditable()) {
			data.getBemerkung().setText(textArea.getText());
		}
		return true;
	}

	@Override
	public void setNames() {
		textArea.setName("Bemerkung");
	}
}
