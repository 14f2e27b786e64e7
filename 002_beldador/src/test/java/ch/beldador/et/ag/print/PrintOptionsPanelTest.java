/*
 * Opens the print dialog as the main window does and checks what it leaves in PrintOptions. An
 * unlicensed program gives only a provisional preview. The definitive choice is disabled until the
 * masks have been visited, and an incomplete mask turns a definitive print into a preview. Setup
 * marks the data as saved and the closing page as visited, which the tests change where they need
 * another state.
 */
package ch.beldador.et.ag.print;

import static ch.beldador.et.lib.dialogs.TestDialogs.button;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.io.File;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ch.beldador.compos.DialogAnswer;
import ch.beldador.et.ag.budget.TaxFormPrinter.PrintOptions;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.lib.dialogs.AbstractFraMain;
import ch.beldador.et.lib.dialogs.DetailDialog;
import ch.beldador.et.lib.dialogs.PanelDialog;
import ch.beldador.et.lib.dialogs.TestDialogs;
import ch.beldador.et.aargau.ProgramWindow;
import ch.beldador.et.aargau.MainFrame;
import ch.beldador.et.lib.panels.PanelRegistry;
import ch.beldador.et.lib.print.PrintPreviewDialog;
import ch.beldador.et.tax.utils.TaxDeclarationPages;

/** Der Dialog "Drucken": was gedruckt wird und wie (definitiv, Vorschau), wie ihn das Hauptfenster öffnet. */
class PrintOptionsPanelTest {

	/**
	 * The main window from the program start, used as the owner of each dialog.
	 */
	MainFrame frame;

	@BeforeEach
	void declaration() throws Exception {
		frame = ProgramWindow.start();
		// Registers the declaration pages so PanelRegistry can give their indexes.
		new TaxDeclarationPages().register();
		TaxData.reset();
		TaxData.CivilStatus.TaxpayerAddress.nachname = "Muster";
		AbstractFraMain.dataFile = new File("Muster.et"); // gespeichert: keine Frage nach dem Speichern
		// Marks the closing-note page as visited; with the visits cleared, the definitive choice
		// is disabled, as one test shows.
		PanelRegistry.visited.set(PanelRegistry.indexOf(TaxDeclarationPages.PAGE_SCHLUSSHINWEIS));
	}

	/** Öffnet den Dialog wie MainFrame (Menü "Drucken" / "Vorschau"), zurück, sobald er offen ist. */
	DetailDialog open(boolean canPrint, boolean preview) throws Exception {
		// Built with invokeLater so this thread stays free to wait until the dialog shows.
		SwingUtilities.invokeLater(() -> new PanelDialog(frame, new PrintOptionsPanel(canPrint, preview)));
		return TestDialogs.dialogWith(PrintOptionsPanel.class);
	}

	static Window showing(Class<? extends Window> type, String name) throws InterruptedException {
		while (true) {
			for (Window w : Window.getWindows()) {
				// A null name matches any window of the type; the loop polls every 20 ms and
				// returns only once such a window shows.
				if (type.isInstance(w) && w.isShowing() && (name == null || name.equals(w.getName()))) {
					return w;
				}
			}
			Thread.sleep(20);
		}
	}

	/** Schliesst die provisorische Vorschau, die nicht gedruckt werden kann. */
	static void closeProvisionalPreview() throws Exception {
		PrintPreviewDialog preview = (PrintPreviewDialog) showing(PrintPreviewDialog.class, null);
		assertFalse(button(preview, "Drucken").isEnabled());
		// Closed on the event thread so the test can go on to read the options.
		SwingUtilities.invokeAndWait(() -> button(preview, "Schliessen").doClick());
	}

	@Test
	void previewPrintsTheChosenForms() throws Exception {
		// The test relies on an unlicensed program, which ends in provisional output.
		assertFalse(TaxData.AppSettings.isLicensed());
		DetailDialog dialog = open(true, true);
		// With a preview requested, OK is labelled "Vorschau".
		assertEquals("Vorschau", dialog.btnOK.getText());
		SwingUtilities.invokeAndWait(() -> {
			TestDialogs.<AbstractButton>find(dialog, "Drucken.PersVermAbschl").doClick();
			dialog.btnOK.doClick();
		});
		closeProvisionalPreview();
		assertTrue(PrintOptions.provisional && PrintOptions.showPreview && PrintOptions.includeOverview && !PrintOptions.includeAttachments
				&& PrintOptions.includeSupplement && !PrintOptions.includeIncome && !PrintOptions.includeForeignIncome);
	}

	@Test
	void definitivePrintNeedsEveryMaskVisited() throws Exception {
		PanelRegistry.visited.clear();
		// Set up before the dialog opens, since the notice appears while it opens.
		DialogAnswer notice = DialogAnswer.clicking("OK");
		DetailDialog dialog = open(true, false);
		assertTrue(notice.message().contains("alle Masken bis zum Programmende"));
		PrintOptionsPanel panel = TestDialogs.panel(dialog, PrintOptionsPanel.class);
		// With no masks visited, the definitive choice is disabled and provisional is preselected.
		assertTrue(!panel.definitiveRadio.isEnabled() && panel.provisionalRadio.isSelected());
		// Nothing else closes the dialog, so it is disposed on the event thread.
		SwingUtilities.invokeAndWait(dialog::dispose);
	}

	@Test
	void incompleteMaskTurnsDefinitivePrintIntoPreview() throws Exception {
		// Marks the personal data page incomplete while the closing page stays visited.
		PanelRegistry.incomplete.set(PanelRegistry.indexOf(TaxDeclarationPages.PAGE_PERSONALIEN));
		DetailDialog dialog = open(true, false);
		assertTrue(TestDialogs.panel(dialog, PrintOptionsPanel.class).definitiveRadio.isSelected());
		// invokeLater, because OK opens the incomplete-masks dialog, which the test must find by
		// its name while it is open.
		SwingUtilities.invokeLater(dialog.btnOK::doClick);
		Window incomplete = showing(javax.swing.JDialog.class, "incompleteMasks");
		// Choosing "Vorschau" there gives a provisional preview instead of the definitive print.
		SwingUtilities.invokeLater(() -> button(incomplete, "Vorschau").doClick());
		closeProvisionalPreview();
		assertTrue(PrintOptions.provisional && PrintOptions.showPreview);
	}
}
