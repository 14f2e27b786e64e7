/*
 * Binds the question about a qualifying holding and its quota field to a ZuAbgangState in both
 * directions. User input, meaning any action of the radio group or any document change in the
 * quota field, goes through takeInput into state.update. Every state change comes back through the
 * view registered with state.setView and runs showState. The showing flag breaks the loop this
 * would form, since update calls the view and showState's widget changes fire the listeners again.
 * The Validatable methods answer from the state rather than from the widgets.
 */
package ch.beldador.et.ag.gui.assets.aktieoption.total;

import ch.beldador.compos.buttons.RadioButton;
import ch.beldador.compos.buttons.RadioGroup;
import ch.beldador.compos.input.NumField;
import ch.beldador.compos.validation.Validatable;
import ch.beldador.et.lib.panels.ActionSets;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Frage nach der qualifizierten Beteiligung (mindestens 10 % des Kapitals) einer Position mit Ertrag: "nein"
 * oder "ja" mit der Beteiligungsquote. Die Antwort steht im {@link ZuAbgangState}.
 */
public class TotalPanel extends JPanel implements Validatable {

	private static final long serialVersionUID = 1L;

	protected final ActionSets owner;
	protected final ZuAbgangState state;
	/** keine qualifizierte Beteiligung */
	public final RadioButton defaultCheck = new RadioButton((byte) 0);
	/** qualifizierte Beteiligung */
	public final RadioButton activeCheck = new RadioButton((byte) 1);
	/**
	 * Makes the two answers exclusive; clearSelection in showState uses it to show that no answer
	 * has been given.
	 */
	final RadioGroup group = new RadioGroup();
	/** Beteiligungsquote in % */
	public final NumField betragField = new NumField();
	/**
	 * True while either takeInput or showState is running; each returns at once when it is set.
	 */
	private boolean showing;

	public TotalPanel(ActionSets owner, ZuAbgangState state) {
		this.owner = owner;
		this.state = state;
		setLayout(new FlowLayout(FlowLayout.LEFT));
		add(new JLabel("Beteiligung von mindestens 10 % am Kapital?"));
		defaultCheck.setText("nein");
		activeCheck.setText("ja, Beteiligungsquote in %");
		group.add(defaultCheck);
		group.add(activeCheck);
		add(defaultCheck);
		add(activeCheck);
		add(betragField);
		betragField.setDecimals(2);
		betragField.setMin(0);
		betragField.setMaxValue(100);
		betragField.setLength(6);

		// With the view registered, every update, including clearValue from outside, redraws the
		// widgets.
		state.setView(this::showState);
		group.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				takeInput();
			}
		});
		betragField.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void insertUpdate(DocumentEvent e) {
				takeInput();
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				takeInput();
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
				takeInput();
			}
		});
		// Initial display of whatever the state already holds.
		showState();
	}

	/** übernimmt die Eingabe in den Zustand */
	private void takeInput() {
		// Widget changes made by showState therefore never flow back into the state.
		if (showing)
			return;
		boolean active = activeCheck.isSelected();
		showing = true;
		try {
			// With "ja" selected the typed quota is parsed, otherwise 0 is stored; complete
			// mirrors "nein", so with no button selected both flags are false. The view call
			// inside update is skipped by the guard, leaving the field as typed.
			state.update(active, defaultCheck.isSelected(), active ? betragField.getParsedValue(true) : 0.0);
		} finally {
			showing = false;
		}
		// Runs after the guard is reset, so the field follows the radio choice even though
		// showState was skipped.
		betragField.setEnabled(active);
	}

	/** zeigt den Zustand */
	private void showState() {
		if (showing)
			return;
		showing = true;
		try {
			// active is checked first, so it wins if both flags are set.
			if (state.isActive())
				activeCheck.setSelected(true);
			else if (state.isComplete())
				defaultCheck.setSelected(true);
			else
				group.clearSelection();
			// A quota of 0 leaves the field text untouched; only a non-active state clears it.
			// E.g. active with 12.5 writes 12.5, active with 0 keeps the current text.
			if (state.isActive() && state.getAmount() != 0)
				betragField.setValue(state.getAmount());
			else if (!state.isActive())
				betragField.clearValue();
			betragField.setEnabled(state.isActive());
		} finally {
			showing = false;
		}
	}

	/** benennt die Felder (Name der Maske als Präfix) */
	public void applyNamePrefix(String prefix) {
		setName(prefix + ".Beteiligung");
		defaultCheck.setName(prefix + ".Beteiligung.Nein");
		activeCheck.setName(prefix + ".Beteiligung.Ja");
		betragField.setName(prefix + ".Beteiligung.Quote");
	}

	@Override
	public boolean hasValue() {
		// "ja" counts as answered only with a non-zero quota; otherwise the "nein" flag decides.
		return state.isActive() ? state.getAmount() != 0 : state.isComplete();
	}

	@Override
	public boolean isClear() {
		// Clear needs both flags false and an empty quota field.
		return !state.isActive() && !state.isComplete() && betragField.isClear();
	}

	@Override
	public void clearValue() {
		// The view resets the widgets through showState: no selection, field cleared and disabled.
		state.update(false, false, 0.0);
	}

	@Override
	public void makeYellow() {
		// Marks only the two buttons; notYellow also resets the quota field.
		defaultCheck.makeYellow();
		activeCheck.makeYellow();
	}

	@Override
	public void notYellow() {
		defaultCheck.notYellow();
		activeCheck.notYellow();
		betragField.notYellow();
	}

	@Override
	public String getText() {
		// The field text counts only while "ja" is active; otherwise the text is empty.
		return state.isActive() ? betragField.getText() : "";
	}
}
