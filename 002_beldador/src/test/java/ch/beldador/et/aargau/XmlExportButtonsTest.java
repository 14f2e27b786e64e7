/*
 * Starts the program once for the class, then runs the hidden VEST and Verana export actions of
 * the main frame and checks the XML they write. Each test fills the shared static TaxData, runs
 * the export through save, which answers the file dialog with a file in the class temp directory,
 * and queries the parsed result with XPath.
 */
package ch.beldador.et.aargau;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;

import javax.swing.SwingUtilities;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;

import ch.beldador.compos.DialogAnswer;
import ch.beldador.et.ag.dividend.SecuritiesRegisterPrintTest;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.model.income.AllowanceIncome;
import ch.beldador.et.lib.dialogs.TestDialogs;

/** Die versteckten Schaltflächen VEST und Verana des Hauptfensters schreiben ihr XML in die gewählte Datei. */
class XmlExportButtonsTest {

	@TempDir
	static Path dir;

	final XPath x = XPathFactory.newInstance().newXPath();

	/**
	 * Launches the program with "neu" and polls every 50 ms until the main frame exists and is
	 * showing, failing once DialogAnswer.PATIENCE milliseconds have passed.
	 */
	@BeforeAll
	static void start() throws Exception {
		EasyTaxAG.main(new String[] {"neu"});
		long end = System.currentTimeMillis() + DialogAnswer.PATIENCE;
		while (MainFrame.getInstance2() == null || !MainFrame.getInstance2().isShowing()) {
			assertTrue(System.currentTimeMillis() < end, "kein Hauptfenster");
			Thread.sleep(50);
		}
	}

	/** führt die Aktion der Schaltfläche aus, wählt die Datei und liest das geschriebene XML zurück */
	static Document save(Runnable action, String name) throws Exception {
		File file = dir.resolve(name).toFile();
		// The action is queued with invokeLater rather than run and waited on, because it opens a
		// file dialog that the test thread must answer next; waiting here would block on that
		// dialog.
		SwingUtilities.invokeLater(action);
		TestDialogs.answerFileDialog(file);
		// An empty task run with invokeAndWait returns only after the export work queued before it
		// on the event thread is done, so the file is complete before it is parsed.
		SwingUtilities.invokeAndWait(() -> { });
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
	}

	@Test
	void veranaWritesTheDeclaration() throws Exception {
		TaxData.CivilStatus.TaxpayerAddress.adressNummer = "1234.5678.90";
		AllowanceIncome wage = new AllowanceIncome();
		wage.typeCode = 1;
		wage.netSalary = 85000;
		TaxData.Accounts.incomes.add(wage);
		Document xml = save(() -> MainFrame.getInstance2().saveVeranaXml(), "Verana.xml");
		assertEquals("1234.5678.90", x.evaluate("/EasyTax/AdressNr/Nr", xml));
		assertEquals("85000", x.evaluate("/EasyTax/AdressNr/Pos[EDV='011']/Wert", xml));
	}

	@Test
	void vestWritesTheSecuritiesRegister() throws Exception {
		// The expected 5000 is the 100 shares at 50.00 that shareholder enters, summed as total
		// tax value A.
		SecuritiesRegisterPrintTest.shareholder(); // neue Erklärung mit 100 Aktien zu 50.00
		Document xml = save(() -> MainFrame.getInstance2().saveVestXml(), "Vest.xml");
		assertEquals("5000", x.evaluate("/Wertschriftendaten/Antragsdaten/Antragstotal/TotalSteuerwertA", xml));
	}
}
