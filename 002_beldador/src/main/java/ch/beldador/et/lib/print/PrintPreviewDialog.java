/*
 * Modal preview dialog that shows the given PDF viewer above two right-aligned buttons. Each
 * button records its own result code and disposes the dialog, so the caller reads getResult() once
 * the modal call returns.
 */
package ch.beldador.et.lib.print;

import ch.beldador.compos.buttons.DialogButtons.DialogButton;

import com.qoppa.pdfViewer.PDFViewerBean;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;

import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Druckvorschau: zeigt die Seiten des Dokuments; "Drucken" schliesst mit Resultat 1, "Schliessen" mit -1.
 */
public class PrintPreviewDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	private final DialogButton printButton = new DialogButton("Drucken", 1);
	private final DialogButton closeButton = new DialogButton("Schliessen", -1);
	/**
	 * Stays -1 when the window is closed without a button, so that case reads the same as
	 * "Schliessen".
	 */
	private int result = -1;

	public PrintPreviewDialog(PDFViewerBean viewer) {
		// Uses the first open frame as owner, or none when no frame exists.
		super(Frame.getFrames().length > 0 ? Frame.getFrames()[0] : null, "Druckvorschau", true);
		setName("printPreview");
		getContentPane().add(viewer, BorderLayout.CENTER);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		for (DialogButton button : new DialogButton[] {printButton, closeButton}) {
			// The result is set before dispose() so that it is ready when the modal wait ends.
			button.addActionListener(e -> {
				result = button.resultCode;
				dispose();
			});
			buttons.add(button);
		}
		getContentPane().add(buttons, BorderLayout.SOUTH);
		setSize(700, 800);
		setLocationRelativeTo(getOwner());
	}

	/** Drucken erlauben (nicht bei der provisorischen Vorschau). */
	public void setPrintEnabled(boolean enabled) {
		printButton.setEnabled(enabled);
	}

	/** @return 1: drucken, -1: geschlossen */
	public int getResult() {
		return result;
	}
}
