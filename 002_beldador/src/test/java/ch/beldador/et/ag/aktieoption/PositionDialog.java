package ch.beldador.et.ag.aktieoption;

import java.util.function.Consumer;

import javax.swing.SwingUtilities;

import ch.beldador.et.lib.dialogs.DetailDialog;
import ch.beldador.et.lib.dialogs.DetailPanel;

/**
 * Öffnet die Maske einer Position im Dialog, wie das Wertschriftenverzeichnis es tut; der Benutzer arbeitet
 * in der Maske und klickt "OK" (bleibt der Dialog offen, danach "Abbrechen").
 */
final class PositionDialog {

	private PositionDialog() {
	}

	static <P extends DetailPanel<?>> DetailDialog open(P panel, boolean isNew, Consumer<P> user) throws Exception {
		Thread thread = new Thread(() -> {
			try {
				// Polls until the constructor below has shown the dialog.
				while (!panel.isShowing()) {
					Thread.sleep(20);
				}
				SwingUtilities.invokeAndWait(() -> {
					DetailDialog dialog = (DetailDialog) panel.parentWin;
					try {
						user.accept(panel);
						dialog.btnOK.doClick();
					} finally {
						// If OK was refused, the dialog is still showing; Cancel closes it so the
						// constructor returns with result false.
						if (dialog.isShowing()) {
							dialog.btnCancel.doClick();
						}
					}
				});
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		thread.start();
		DetailDialog dialog = new DetailDialog(null, panel.getClass().getSimpleName(), panel, true, isNew);
		// Waits at most PATIENCE; after that the dialog is returned even if the user thread is
		// still running.
		thread.join(ch.beldador.compos.DialogAnswer.PATIENCE);
		return dialog;
	}
}
