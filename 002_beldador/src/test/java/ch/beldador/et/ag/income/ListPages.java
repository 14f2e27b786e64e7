package ch.beldador.et.ag.income;

import java.awt.Container;
import java.util.function.Consumer;

import javax.swing.AbstractButton;

import ch.beldador.et.lib.dialogs.DetailDialog;
import ch.beldador.et.lib.dialogs.TestDialogs;

/**
 * Bedient eine Listenseite wie ein Benutzer: klickt eine Schaltfläche und füllt den Dialog, den sie öffnet.
 */
final class ListPages {

	/**
	 * Holds only static helpers and is never instantiated.
	 */
	private ListPages() {
	}

	/** Klickt die Schaltfläche und füllt den Dialog, den sie öffnet ({@link TestDialogs#click}). */
	static boolean click(Container page, String text, Consumer<DetailDialog> fill) throws Exception {
		return TestDialogs.click(page, text, fill);
	}

	/**
	 * Finds the button labelled with this text below root, by delegating to TestDialogs.
	 */
	static AbstractButton button(Container root, String text) {
		return TestDialogs.button(root, text);
	}
}
