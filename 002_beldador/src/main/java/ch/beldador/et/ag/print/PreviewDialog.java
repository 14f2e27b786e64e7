/*
 * Modal dialog that shows the first page of a PDF or image file and lets the user choose its
 * document kind. The first constructor takes the kinds directly. The second builds them from a set
 * of situations and preselects one id. Once the dialog has been shown and hidden, callers read
 * isAccepted and getSelectedArtId. close disposes the dialog, so it can be used in
 * try-with-resources.
 */
package ch.beldador.et.ag.print;

import ch.beldador.compos.Item;
import ch.beldador.compos.buttons.DialogButtons;
import ch.beldador.et.lib.transfer.veredler.SituationConverter;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;

/**
 * Zeigt einen Beleg vor dem Anhängen (die erste Seite) und lässt seine Dokumentart wählen.
 */
public class PreviewDialog extends JDialog implements AutoCloseable {
	private static final long serialVersionUID = 1L;

	/** Das PDF enthält eingebettete Dokumente (Portfolio); sie müssen einzeln angehängt werden. */
	public static class PortfolioException extends Exception {
		private static final long serialVersionUID = 1L;
	}

	private final JComboBox<Item> artCombo;
	private boolean accepted;

	/** Vorschau eines neuen Belegs mit den möglichen Dokumentarten. */
	public PreviewDialog(File file, Item[] items) throws IOException, PortfolioException {
		// The dialog is modal with the option pane's root frame as owner, so setVisible(true)
		// blocks until OK or Cancel hides it.
		super(javax.swing.JOptionPane.getRootFrame(), "Vorschau: " + file.getName(), true);
		setName("previewDialog");
		artCombo = new JComboBox<>(items);
		artCombo.setName("previewDialog.art");
		// The file is rendered during construction, so an unreadable file or a PDF portfolio ends
		// the constructor with an exception and no dialog is shown.
		JLabel preview = new JLabel(new ImageIcon(firstPage(file)));
		DialogButtons okButton = new DialogButtons("OK");
		DialogButtons.CancelButton cancelButton = new DialogButtons.CancelButton();
		okButton.addActionListener(e -> {
			// OK counts as accepted only when a kind is selected; with an empty item list,
			// accepted stays false.
			accepted = artCombo.getSelectedItem() != null;
			setVisible(false);
		});
		cancelButton.addActionListener(e -> setVisible(false));
		JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT));
		top.add(new JLabel("Art des Belegs:"));
		top.add(artCombo);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(okButton);
		buttons.add(cancelButton);
		getContentPane().add(top, BorderLayout.NORTH);
		getContentPane().add(new JScrollPane(preview), BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		setSize(600, 700);
		setLocationRelativeTo(getOwner());
	}

	/** Vorschau eines angehängten Belegs, die Dokumentart vorgewählt. */
	public PreviewDialog(File file, int artId, Set<SituationConverter> situations) throws IOException, PortfolioException {
		// Drops the ID_NULL situation, sorts the rest by their natural order and makes one combo
		// item from each situation's key and form id.
		this(file, situations.stream().filter(s -> s != SituationConverter.ID_NULL).sorted()
				.map(s -> new ch.beldador.compos.ComboItem(s.key(), s.formId())).toArray(Item[]::new));
		for (int i = 0; i < artCombo.getItemCount(); i++) {
			// Every entry with a matching id is selected in turn, so with duplicate ids the last
			// one wins; with no match the combo keeps its default selection.
			if (artCombo.getItemAt(i).getId() == artId) {
				artCombo.setSelectedIndex(i);
			}
		}
	}

	private static Image firstPage(File file) throws IOException, PortfolioException {
		// Only the ".pdf" ending, in any case, decides that a file is a PDF; every other file goes
		// to ImageIO.
		if (file.getName().toLowerCase().endsWith(".pdf")) {
			try (PDDocument document = Loader.loadPDF(file)) {
				// A name tree with embedded files marks a portfolio, which is refused so that its
				// documents are attached one by one.
				if (document.getDocumentCatalog().getNames() != null
						&& document.getDocumentCatalog().getNames().getEmbeddedFiles() != null) {
					throw new PortfolioException();
				}
				// Renders page 0 at scale 0.75, i.e. 54 dpi against the 72 points per inch of PDF.
				return new PDFRenderer(document).renderImage(0, 0.75f);
			}
		}
		BufferedImage image = ImageIO.read(file);
		// ImageIO.read returns null when no reader handles the format; that case becomes an
		// IOException here.
		if (image == null) {
			throw new IOException("Unbekanntes Bildformat: " + file.getName());
		}
		// Scales images to 540 pixels wide; the height of -1 keeps the aspect ratio.
		return image.getScaledInstance(540, -1, Image.SCALE_SMOOTH);
	}

	/** @return ob der Benutzer den Beleg mit einer Dokumentart bestätigt hat */
	public boolean isAccepted() {
		return accepted;
	}

	/** @return die gewählte Dokumentart */
	public int getSelectedArtId() {
		// With nothing selected this throws a NullPointerException, so callers check isAccepted
		// first.
		return ((Item) artCombo.getSelectedItem()).getId();
	}

	@Override
	public void close() {
		dispose();
	}
}
