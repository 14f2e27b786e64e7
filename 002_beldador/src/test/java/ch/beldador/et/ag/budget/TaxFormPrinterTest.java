/*
 * Tests printing the declaration to PDF, to a printer, to a preview and to the transfer stream.
 * Each test starts from a declaration with one wage, one share, one property and one training
 * course. The static PrintOptions flags are reset before each test, because they carry over from
 * earlier tests. printPdf runs the print on a helper thread while this thread answers the file
 * dialog. pages extracts the text of each page, and transferText is reused by the section tests in
 * other packages.
 */
package ch.beldador.et.ag.budget;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;


import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ch.beldador.et.ag.budget.TaxFormPrinter.PrintOptions;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.data.deductions.WeiterbildungAufstellung;
import ch.beldador.et.ag.utils.data.records.property.PropertyList;
import ch.beldador.et.ag.utils.data.records.property.PropertyRecord;
import ch.beldador.et.ag.utils.model.entries.PensionEntry;
import ch.beldador.et.ag.utils.model.income.AllowanceIncome;
import ch.beldador.et.ag.utils.securities.positions.BarschaftPosition;
import ch.beldador.et.ag.utils.securities.positions.FondsPosition;
import ch.beldador.et.ag.utils.securities.positions.Security;
import ch.beldador.et.lib.types.SecurityTypes.SecurityType;
import ch.beldador.et.ag.utils.securities.positions.AktiePosition;

import ch.beldador.et.lib.dialogs.TestDialogs;
import ch.beldador.et.aargau.ProgramWindow;
import ch.beldador.et.lib.print.FilePrintServiceLookup;
import ch.beldador.et.lib.print.PrintPreviewDialog;

/** Der Ausdruck der Erklärung als PDF (Schaltfläche "PDF") und die Regeln der Seitenumbrüche und Sektionen. */
public class TaxFormPrinterTest {

	@TempDir
	Path dir;

	@BeforeEach
	void declaration() throws Exception {
		ProgramWindow.start();
		TaxData.reset();
		TaxData.CivilStatus.TaxpayerAddress.vorname = "Anna";
		TaxData.CivilStatus.TaxpayerAddress.nachname = "Muster";
		AllowanceIncome wage = new AllowanceIncome();
		wage.typeCode = 1;
		wage.companyName = "Kantonsspital Baden";
		wage.locationCity = "Baden";
		wage.netSalary = 85000;
		TaxData.Accounts.incomes.add(wage);
		AktiePosition share = new AktiePosition();
		share.label = "3886335";
		share.labels[0] = "Nestlé N";
		share.setQuantity(100);
		share.setTotal(50);
		TaxData.AppContext.securities.add(share);
		PropertyRecord house = new PropertyRecord((byte) 1);
		house.street = "Dorfstrasse 3";
		house.city = "Aarau";
		house.taxValue = 400000;
		((PropertyList) TaxData.AppContext.properties).add(house);
		WeiterbildungAufstellung course = new WeiterbildungAufstellung();
		course.description = "Informatikkurs";
		course.training.schulgelder = 1200;
		TaxData.Abzuege.weiterbildung.add(course);
		// PrintOptions fields are static; the chained assignment sets three of them to false.
		PrintOptions.includeOverview = true;
		PrintOptions.includeAttachments = true;
		PrintOptions.includeIncome = true;
		PrintOptions.includeWealth = PrintOptions.showPreview = PrintOptions.provisional = false;
	}

	/** "PDF": speichert die Erklärung in der Datei, die der Benutzer im Dateidialog wählt, und liest ihren Text je Seite */
	String[] printPdf() throws Exception {
		assertFalse(TaxData.AppSettings.isLicensed());
		File file = dir.resolve("Erklärung.pdf").toFile();
		// The PDF print blocks until the file dialog is answered, so it runs on a helper thread
		// and the test answers the dialog here.
		Thread print = new Thread(() -> TaxFormPrinter.print(TaxFormPrinter.PrintDestination.PDF));
		print.start();
		TestDialogs.answerFileDialog(file);
		print.join();
		return pages(file);
	}

	/** Der Text des PDF, je Seite */
	static String[] pages(File file) throws Exception {
		try (PDDocument pdf = Loader.loadPDF(file)) {
			// PDFTextStripper counts pages from 1, so setting both start and end to i + 1 extracts
			// exactly page i of the array.
			String[] pages = new String[pdf.getNumberOfPages()];
			PDFTextStripper stripper = new PDFTextStripper();
			for (int i = 0; i < pages.length; i++) {
				stripper.setStartPage(i + 1);
				stripper.setEndPage(i + 1);
				pages[i] = stripper.getText(pdf);
			}
			return pages;
		}
	}

	/** druckt die Erklärung, wie es die Übermittlung tut, und liest den Text des PDF */
	public static String transferText() throws IOException {
		// No file dialog is involved here, so the print runs on the calling thread, and its output
		// is then taken as a stream.
		TaxFormPrinter.print(TaxFormPrinter.PrintDestination.TRANSFER);
		try (PDDocument pdf = Loader.loadPDF(TaxFormPrinter.takeTransferStream().readAllBytes())) {
			return new PDFTextStripper().getText(pdf);
		}
	}

	@Test
	void pdfShowsTheDataInTheirSections() throws Exception {
		String[] pages = printPdf();
		String text = String.join("\n", pages);
		assertTrue(text.contains("Muster") && text.contains("Anna"), text);
		assertTrue(text.contains("Kantonsspital Baden") && text.contains("85'000"), text);
		assertTrue(text.contains("Nestlé N"), text);
		assertTrue(text.contains("Dorfstrasse 3") && text.contains("400'000"), text);
		assertTrue(text.contains("Informatikkurs") && text.contains("1'200"), text);
		// Every page carries its number as "Seite n" and the print code.
		for (int i = 0; i < pages.length; i++) {
			assertTrue(pages[i].contains("Seite " + (i + 1)) && pages[i].contains(TaxFormPrinter.printCode), pages[i]);
		}
	}

	@Test
	void declarationWithoutSecuritiesHasNoSecuritiesSections() throws Exception {
		// With no securities, neither the securities register nor the withholding tax section is
		// printed, but the property still is.
		TaxData.AppContext.securities.clear();
		String text = String.join("\n", printPdf());
		assertFalse(text.contains("Nestlé") || text.contains("Guthabenverzeichnis") || text.contains("mit Verrechnungssteuer"), text);
		assertTrue(text.contains("Dorfstrasse 3"), text);
	}

	@Test
	void longTableGoesOnWithItsHeaderAndChapterStartsANewPage() throws Exception {
		// The overview is switched off, so only the remarks and the other chapters are printed.
		PrintOptions.includeOverview = false;
		// 80 remarks are enough to make the remarks table run onto a second page.
		for (int i = 1; i <= 80; i++) {
			TaxData.Bemerkung remark = new TaxData.Bemerkung();
			remark.text = "Bemerkung Nr. " + i + ".";
			TaxData.CivilStatus.remarks.add(remark);
		}
		String[] pages = printPdf();
		String text = String.join("\n", pages);
		// Counts matches by splitting; "aXbXc".split("X") gives 3 parts for 2 matches, hence the
		// minus one.
		assertEquals(80, text.split("Bemerkung Nr\\. ").length - 1, text);
		int first = page(pages, "Bemerkung Nr. 1.");
		int last = page(pages, "Bemerkung Nr. 80.");
		// The page holding the last remark repeats the table header with "(Fortsetzung)".
		assertTrue(last > first && pages[last].contains("Bemerkungen (Fortsetzung)"), pages[last]);
		// The chapter marked "( P V A )" has to start at the top of its own page.
		assertTrue(pages[page(pages, "( P V A )")].strip().startsWith("Personen-, Vermögens-"), text);
	}

	@Test
	void pensionWeekStayCashAndDebtSectionsPrintTheirRecords() throws Exception {
		// Wealth pages are included so the cash and debt records are printed.
		PrintOptions.includeWealth = true;
		PensionEntry pension = new PensionEntry();
		pension.address1 = "Pensionskasse Aargau";
		pension.amount = 24000;
		// The chained assignment sets both transitional flags to true.
		pension.before2002 = pension.before1987 = true;
		pension.financing = 1;
		TaxData.Accounts.pensionInsurances.add(pension);
		AllowanceIncome.AllowanceEntry room = new AllowanceIncome.AllowanceEntry();
		room.typeId = AllowanceIncome.AllowanceEntry.UNTERKUNFT;
		room.description = "Zimmer in Zürich";
		room.amount = 3000;
		TaxData.Accounts.incomes.get(0).entries.add(room);
		BarschaftPosition cash = new BarschaftPosition();
		((Security) cash).type = SecurityType.WS_BARSCHAFT;
		cash.setDescription("Bargeld im Tresor");
		cash.setValue(2500);
		TaxData.AppContext.securities.add(cash);
		FondsPosition loan = new FondsPosition();
		loan.type = SecurityType.WS_BANK;
		loan.variant = 1;
		loan.labels[0] = "Hypothekarbank Lenzburg";
		loan.values[1] = -20000;
		loan.values[3] = 400;
		TaxData.AppContext.securities.add(loan);
		String text = String.join("\n", printPdf());
		// Übergangsrecht: vor 2002, Vorsorge vor 1987, Beiträge ganz selbst bezahlt: 60 % steuerbar (Ziffer 172)
		assertTrue(text.contains("Pensionskasse Aargau") && text.replace(" ", "").contains("24'00060%14'400172"), text);
		assertTrue(text.contains("Zimmer in Zürich") && text.contains("3'000"), text);
		assertTrue(text.contains("Bargeld im Tresor") && text.contains("2'500.00"), text);
		// die Schulden des Verzeichnisses, auch ohne Einträge auf der Seite "Schulden", im Verzeichnis und in der Zusammenstellung
		assertTrue(text.contains("Bankkonto Hypothekarbank") && text.contains("20'000 400"), text);
		assertTrue(text.contains("Schuldzinsen 400"), text);
	}

	@Test
	void previewShowsThePagesOfThePdf() throws Exception {
		// First prints to PDF to learn the reference page count.
		int pages = printPdf().length;
		// provisional makes the preview disable printing, as asserted below.
		PrintOptions.showPreview = PrintOptions.provisional = true;
		Thread print = new Thread(() -> TaxFormPrinter.print(TaxFormPrinter.PrintDestination.PRINTER));
		print.start();
		PrintPreviewDialog preview = null;
		// Keeps the last showing preview found in each pass and sleeps 20 ms between passes.
		while (preview == null) {
			Thread.sleep(20);
			for (Window w : Window.getWindows()) {
				preview = w instanceof PrintPreviewDialog && w.isShowing() ? (PrintPreviewDialog) w : preview;
			}
		}
		final PrintPreviewDialog dialog = preview;
		// The preview names its page components page1 to pageN, so page N present and page N + 1
		// absent means the same count as the PDF.
		assertTrue(TestDialogs.find(dialog, "page" + pages) != null && TestDialogs.find(dialog, "page" + (pages + 1)) == null);
		// provisorische Vorschau: nicht drucken
		AbstractButton printButton = BudgetPrinterTest.button(dialog, "Drucken");
		assertFalse(printButton.isEnabled());
		// Closing the preview lets the print thread finish, so join returns.
		SwingUtilities.invokeAndWait(() -> BudgetPrinterTest.button(dialog, "Schliessen").doClick());
		print.join();
	}

	@Test
	void printerGetsEveryPage() throws Exception {
		int pages = printPdf().length;
		// The PostScript of the printer job is read back from this file.
		FilePrintServiceLookup.target = dir.resolve("Drucker.ps").toFile();
		TaxFormPrinter.print(TaxFormPrinter.PrintDestination.PRINTER);
		String postscript = Files.readString(FilePrintServiceLookup.target.toPath(), StandardCharsets.ISO_8859_1);
		// Each page starts with a "%%Page: " line; the failure message shows at most the first
		// 2000 characters.
		assertEquals(pages, postscript.split("\n%%Page: ").length - 1, postscript.substring(0, Math.min(2000, postscript.length())));
	}

	/**
	 * Returns the first page that contains the text, and throws AssertionError if none does, so a
	 * missing entry fails the test.
	 */
	static int page(String[] pages, String text) {
		for (int i = 0; i < pages.length; i++) {
			if (pages[i].contains(text)) {
				return i;
			}
		}
		throw new AssertionError("nicht gedruckt: " + text);
	}
}
