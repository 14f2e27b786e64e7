/*
 * Checks that the "PDF" button on the tax calculation page writes the tax budget to the file the
 * user chooses. The test builds a married couple in Aarau, shows the page and clicks the button on
 * a helper thread. It answers "Nein" to the unsaved-data question, answers the file dialog, and
 * then searches the PDF text with all spaces removed.
 */
package ch.beldador.et.ag.budget;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ch.beldador.compos.DialogAnswer;
import ch.beldador.et.ag.gui.pages.TaxCalculationPanel;
import ch.beldador.et.ag.gui.pages.TaxCalculationPanelTest;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.lib.dialogs.TestDialogs;
import ch.beldador.et.aargau.ProgramWindow;

/** Das Steuerbudget als PDF (Schaltfläche "PDF" der Seite "Steuerberechnung"). */
class BudgetPrinterTest {

	@TempDir
	Path dir;

	@Test
	void pdfButtonSavesTheBudget() throws Exception {
		TaxCalculationPanelTest.marriedCoupleInAarau();
		TaxCalculationPanel page = ProgramWindow.show(52, TaxCalculationPanel.class);
		assertFalse(TaxData.AppSettings.isLicensed());
		File file = dir.resolve("Budget.pdf").toFile();
		AbstractButton pdf = button(page, "PDF");
		DialogAnswer notSaved = DialogAnswer.clicking("Nein");
		// The click runs on its own thread and waits on the event thread, because it blocks
		// through the question and the file dialog that this thread answers.
		Thread click = new Thread(() -> {
			try {
				SwingUtilities.invokeAndWait(pdf::doClick);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		click.start();
		// The unsaved-data question appears before the file dialog, so it is answered first.
		assertTrue(notSaved.message().contains("noch nicht gespeichert"));
		TestDialogs.answerFileDialog(file);
		click.join();
		// Removing spaces makes labels and amounts run together, so matches do not depend on the
		// spacing of the layout.
		String text = String.join("\n", TaxFormPrinterTest.pages(file)).replace(" ", "");
		// Kanton 112 %, Gemeinde 97 %, Kirchen 15 % und 18 % der einfachen Steuer 5'361.90; Bund ohne Abzug
		assertTrue(text.contains("Steuerbudget(fürEigengebrauch)") && text.contains("6'005.35Kantonssteuer")
				&& text.contains("12'091.10Total") && text.contains("1'968.00DirekteBundessteuernachAbzug")
				&& text.contains(TaxFormPrinter.printCode.replace(" ", "") + "Seite1"), text);
	}

	/**
	 * Shared with the other printer tests for finding buttons by their text in previews and pages.
	 */
	static AbstractButton button(java.awt.Container root, String text) {
		return TestDialogs.button(root, text);
	}
}
