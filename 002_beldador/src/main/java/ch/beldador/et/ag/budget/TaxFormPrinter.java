/*
 * Builds the printed tax return and sends it to a printer, a PDF file or an in-memory stream for
 * transfer. print is the entry point: it freezes value updates, stamps a print code and date,
 * decides creditGranted, runs the optimizer, then has buildSections fill the shared static
 * sections list in document order before a new SectionPrinter is handed to the PDF renderer. All
 * state lives in static fields, so print is synchronized and empties the list in its finally
 * block. The PrintOptions flags must be set before print is called. renderAndPaginate separately
 * exports form data and derives page and sheet counts from its byte size.
 */
package ch.beldador.et.ag.budget;

import ch.beldador.compos.CompoLib;
import ch.beldador.compos.MessageDialog;
import ch.beldador.et.ag.budget.common.AttachmentListPage;
import ch.beldador.et.ag.budget.common.ChapterTitle;
import ch.beldador.et.ag.budget.common.PageBreak;
import ch.beldador.et.ag.budget.common.SectionPrinter;
import ch.beldador.et.ag.budget.common.TitlePage;
import ch.beldador.et.ag.budget.common.TotalsPage;
import ch.beldador.et.ag.budget.common.YearSummaryPage;
import ch.beldador.et.ag.budget.deductions.CostsPage;
import ch.beldador.et.ag.budget.deductions.CostsSummaryPage;
import ch.beldador.et.ag.dividend.CashPage;
import ch.beldador.et.ag.dividend.DebtsPage;
import ch.beldador.et.ag.budget.deductions.DeductionsOverviewPage;
import ch.beldador.et.ag.budget.deductions.DepotSummaryPage;
import ch.beldador.et.ag.budget.deductions.FlatCostPage;
import ch.beldador.et.ag.budget.deductions.FormulaCostPage;
import ch.beldador.et.ag.budget.deductions.InsurancesPage;
import ch.beldador.et.ag.budget.deductions.TrainingCostsPage;
import ch.beldador.et.ag.budget.deductions.TrainingHeaderPage;
import ch.beldador.et.ag.budget.deductions.TrainingStatementPage;
import ch.beldador.et.ag.budget.deductions.TrainingSubsidiesPage;
import ch.beldador.et.ag.budget.deductions.TrainingTotalPage;
import ch.beldador.et.ag.budget.deductions.TransactionsPage;
import ch.beldador.et.ag.budget.income.IncomeDetailsPage;
import ch.beldador.et.ag.budget.income.IncomeNotesPage;
import ch.beldador.et.ag.budget.income.IncomeOverviewPage;
import ch.beldador.et.ag.budget.income.IncomeSummaryPage;
import ch.beldador.et.ag.budget.pension.AnnuitiesPage;
import ch.beldador.et.ag.budget.pension.AnnuityTypesPage;
import ch.beldador.et.ag.budget.pension.CapitalPaymentsPage;
import ch.beldador.et.ag.budget.pension.CouponsPage;
import ch.beldador.et.ag.budget.pension.IncomeHeaderPage;
import ch.beldador.et.ag.budget.pension.IncomeRecordPage;
import ch.beldador.et.ag.budget.pension.IncomeRecordsFooter;
import ch.beldador.et.ag.budget.pension.IncomeRecordsHeader;
import ch.beldador.et.ag.budget.pension.NotesPage;
import ch.beldador.et.ag.budget.pension.PensionOverviewPage;
import ch.beldador.et.ag.report.pension.PensionPage;
import ch.beldador.et.ag.budget.pension.PensionSummaryPage;
import ch.beldador.et.ag.budget.pension.PensionTotalsPage;
import ch.beldador.et.ag.budget.pension.PeriodDetailsPage;
import ch.beldador.et.ag.budget.pension.PeriodPage;
import ch.beldador.et.ag.budget.pension.PremiumsHeaderPage;
import ch.beldador.et.ag.budget.pension.PremiumsPage;
import ch.beldador.et.ag.budget.pension.ReplacementIncomePage;
import ch.beldador.et.ag.budget.pension.ReplacementListPage;
import ch.beldador.et.ag.budget.pension.SideIncomeDetailsPage;
import ch.beldador.et.ag.budget.pension.SideIncomePage;
import ch.beldador.et.ag.budget.pension.SupplementaryIncomePage;
import ch.beldador.et.ag.report.pension.WeekStayPage;
import ch.beldador.et.ag.budget.pension.expenses.DeductionPage;
import ch.beldador.et.ag.budget.pension.expenses.ExpensesDetailsPage;
import ch.beldador.et.ag.budget.pension.expenses.ExpensesExplanationPage;
import ch.beldador.et.ag.budget.pension.expenses.ExpensesHeaderPage;
import ch.beldador.et.ag.budget.pension.expenses.ExpensesPage;
import ch.beldador.et.ag.budget.pension.expenses.ExpensesSummaryPage;
import ch.beldador.et.ag.budget.pension.expenses.ExpensesTotalPage;
import ch.beldador.et.ag.budget.pension.expenses.HomeOfficePage;
import ch.beldador.et.ag.budget.pension.expenses.MealCostsPage;
import ch.beldador.et.ag.budget.pension.expenses.OptimizationPage;
import ch.beldador.et.ag.budget.pension.expenses.OptimizationSummaryPage;
import ch.beldador.et.ag.budget.pension.expenses.OtherCostsPage;
import ch.beldador.et.ag.budget.pension.expenses.RecordExpensesPage;
import ch.beldador.et.ag.budget.pension.expenses.ResultPage;
import ch.beldador.et.ag.budget.pension.expenses.Tax3aHeader;
import ch.beldador.et.ag.budget.pension.expenses.Tax3aPage;
import ch.beldador.et.ag.budget.pension.expenses.Tax3aSubHeader;
import ch.beldador.et.ag.budget.pension.expenses.Tax3aSummaryPage;
import ch.beldador.et.ag.budget.pension.expenses.TaxesPage;
import ch.beldador.et.ag.budget.pension.expenses.ToolCostsPage;
import ch.beldador.et.ag.budget.pension.expenses.TravelCostsPage;
import ch.beldador.et.ag.budget.personalien.DependentsPage;
import ch.beldador.et.ag.budget.personalien.FamilyPage;
import ch.beldador.et.ag.personalien.PersonalDataPage;
import ch.beldador.et.ag.budget.personalien.PersonsPage;
import ch.beldador.et.ag.budget.personalien.ProfessionalCostsPage;
import ch.beldador.et.ag.budget.personalien.RemarksPage;
import ch.beldador.et.ag.budget.personalien.RepresentativesPage;
import ch.beldador.et.ag.budget.personalien.TaxpayerPage;
import ch.beldador.et.ag.budget.securities.BankAccountsPage;
import ch.beldador.et.ag.budget.securities.DepotExpensesPage;
import ch.beldador.et.ag.budget.securities.ForeignTaxPage;
import ch.beldador.et.ag.budget.securities.InheritanceDebtsPage;
import ch.beldador.et.ag.budget.securities.InheritanceDetailsPage;
import ch.beldador.et.ag.budget.securities.InheritanceListPage;
import ch.beldador.et.ag.budget.securities.InheritancePage;
import ch.beldador.et.ag.budget.securities.InheritanceSharesPage;
import ch.beldador.et.ag.budget.securities.LoansPage;
import ch.beldador.et.ag.budget.securities.MortgagesPage;
import ch.beldador.et.ag.budget.securities.RealEstatePage;
import ch.beldador.et.ag.budget.securities.ReceivablesPage;
import ch.beldador.et.ag.budget.securities.SecuritiesOverviewPage;
import ch.beldador.et.ag.budget.securities.SecuritiesPage;
import ch.beldador.et.ag.budget.securities.StatusPage;
import ch.beldador.et.ag.budget.securities.dividend.CreditPage;
import ch.beldador.et.ag.budget.pages.dividend.DividendPage;
import ch.beldador.et.ag.dividend.DepotDetailPage;
import ch.beldador.et.ag.dividend.SummaryPage;
import ch.beldador.et.ag.budget.securities.dividend.ForeignSupplementPage;
import ch.beldador.et.ag.dividend.DividendFormPage;
import ch.beldador.et.ag.budget.securities.dividend.SupplementPage;
import ch.beldador.et.ag.budget.securities.dividend.WithholdingPage;
import ch.beldador.et.ag.budget.securities.portfolio.PortfolioAllocationPage;
import ch.beldador.et.ag.budget.securities.portfolio.PortfolioCostsPage;
import ch.beldador.et.ag.budget.securities.portfolio.PortfolioDetailsPage;
import ch.beldador.et.ag.budget.securities.portfolio.PortfolioHistoryPage;
import ch.beldador.et.ag.budget.securities.portfolio.PortfolioHoldingsPage;
import ch.beldador.et.ag.budget.securities.portfolio.PortfolioListPage;
import ch.beldador.et.ag.budget.securities.portfolio.PortfolioOverviewPage;
import ch.beldador.et.ag.budget.securities.portfolio.PortfolioPositionsPage;
import ch.beldador.et.ag.budget.securities.portfolio.PortfolioRiskPage;
import ch.beldador.et.ag.budget.securities.portfolio.PortfolioTitlePage;
import ch.beldador.et.tax.utils.XmlExporter;
import ch.beldador.et.tax.utils.NetDeductionDialog;
import ch.beldador.et.tax.utils.Optimizer;
import ch.beldador.et.tax.utils.TaxFormCodes;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.data.records.DisabilityEntry;
import ch.beldador.et.ag.utils.data.deductions.WeiterbildungAufstellung;
import ch.beldador.et.ag.utils.model.income.AllowanceIncome;
import ch.beldador.et.ag.utils.data.expenses.ExpenseRecords;
import ch.beldador.et.ag.utils.model.data.IncomeData;
import ch.beldador.et.ag.utils.securities.Inheritance;
import ch.beldador.et.ag.utils.model.securities.portfolio.Portfolio;
import ch.beldador.et.lib.AppUtils;
import ch.beldador.et.lib.dialogs.AbstractFraMain;
import ch.beldador.et.lib.dialogs.SaveFileChooser;
import ch.beldador.et.lib.print.FontSet;
import ch.beldador.et.lib.form.FormRenderer;
import ch.beldador.et.lib.print.PdfRenderer;
import ch.beldador.et.lib.print.PrintPreviewDialog;
import ch.beldador.et.lib.print.PrintSection;
import ch.beldador.et.lib.print.PrintSettings;
import ch.beldador.et.lib.types.SecurityTypes;
import ch.beldador.et.lib.form.ValueStore;
import ch.beldador.logging.Log;

import com.qoppa.pdfViewer.PDFViewerBean;

import java.awt.Frame;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.PrinterJob;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.util.BitSet;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Copies;
import javax.print.attribute.standard.JobName;
import javax.print.attribute.standard.OrientationRequested;
import javax.print.attribute.standard.PageRanges;
import javax.swing.JFileChooser;

/**
 * Has only static members, and the private constructor prevents instances, so every caller shares
 * the same print state.
 */
public final class TaxFormPrinter implements FontSet, SecurityTypes
{
	public static final BitSet	pageFlags		= new BitSet(16);
	/**
	 * Set to true by buildSections just before the first TotalsPage is added; this class never
	 * sets it back to false.
	 */
	static boolean						sectionsBuilt	= false;
	public static int					pageOffset		= 0;
	public static int					defaultMargin	= FormRenderer.DEFAULT_MARGIN;
	public static boolean			firstPageDone	= false;
	public static int					printCount	= 0;
	public static boolean			previewShown	= false;
	public static String 			sourceName;
	public static String 			fileTitle;
	public static String 			printDate;
	/**
	 * Stays -1 for provisional prints; otherwise print sets it to a value from 0 to 999 that feeds
	 * printCode.
	 */
	public static int 				randomCode 		= -1;
	/**
	 * Holds either the fixed provisional label or three zero-padded digits, a space and a
	 * one-digit OS code, e.g. "042 2".
	 */
	public static String 			printCode 		= "";
	public static String 			headerText;
	public static String 			footerText;
	/**
	 * Replaced by a new instance on every print and passed to the PDF and TRANSFER renderers.
	 */
	public static PrintSettings		printSettings		= null;
	public static int firstSheet;
	public static int lastSheet;
	/**
	 * Half of this value, 500, is the number of exported bytes per page in renderAndPaginate.
	 */
	public static final int PAGE_LIMIT		= 1000;
	public static final int SHEET_FIRST		= 0;
	public static final int SHEET_SECOND	= 1;
	public static final int SHEET_LAST		= 9;
	public static int recordCount			= 0;
	public static int currentSection		= -1;
	/**
	 * Holds the TRANSFER result until takeTransferStream hands it out.
	 */
	private static ByteArrayInputStream	transferStream;
	/**
	 * Filled by buildSections in document order and emptied again at the end of every print.
	 */
	public static final List<PrintSection> sections			= new LinkedList<PrintSection>();
	public static BufferedImage previewImage;
	/**
	 * pageCount, lastPage, sheetCount, currentPage, currentSheet and the two count texts are all
	 * reset together by renderAndPaginate.
	 */
	public static int pageCount			= 0;
	public static int lastPage				= 0;
	public static int sheetCount			= 0;
	public static int currentPage			= 0;
	public static final String PAGE_CHUNK	= "500";
	public static int currentSheet			= SHEET_SECOND;
	public static int lastPageLength   		= 0;
	public static String lastPageLengthText = "";
	public static String pageCountText 		= "";

	private TaxFormPrinter()
	{
	}

	/**
	 * @return the transferStream
	 */
	public static ByteArrayInputStream takeTransferStream()
	{
		// Hands the stream over only once: the field is cleared, so a second call returns null
		// until another TRANSFER print fills it again.
		final ByteArrayInputStream result = transferStream;
		transferStream = null;
		return result;
	}

	/**
	 * @return aktuelles datum mit uhrzeit als string
	 */
	public static String currentDateTime()
	{
		final Date date = new Date();
		final Date time = new Date();

		// Joins a SHORT date and a MEDIUM time, both in the Swiss locale, with a comma and no
		// space.
		final DateFormat dfDate = java.text.DateFormat.getDateInstance(java.text.DateFormat.SHORT, AppUtils.swissLocale);
		final DateFormat dfTime = java.text.DateFormat.getTimeInstance(java.text.DateFormat.MEDIUM, AppUtils.swissLocale);
		final String strDate = dfDate.format(date);
		final String strTime = dfTime.format(time);

		return strDate + "," + strTime;
	}

	/**
	 * @return aktuelles datum (kurzes Format) als string
	 */
	public static String currentDate()
	{
		final Date date = new Date();
		// Uses the JVM default locale, unlike currentDateTime, so the output follows the machine's
		// settings.
		final DateFormat dfDate = java.text.DateFormat.getDateInstance(java.text.DateFormat.SHORT);
		final String strDate = dfDate.format(date);
		return strDate;
	}

	/**
	 * @return aktuelles datum (mittleres Format) als string
	 */
	public static String currentShortDate()
	{
		final Date date = new Date();
		// Uses the MEDIUM style in the default locale, which is typically longer than the SHORT
		// style used by currentDate.
		final DateFormat dfDate = java.text.DateFormat.getDateInstance(java.text.DateFormat.MEDIUM);
		final String strDate = dfDate.format(date);
		return strDate;
	}

	/**
	 * Runden auf ganze Zahl und String
	 * 
	 * @param x
	 *                 Wert
	 * @return gerundet als String
	 */
	public static String formatWhole(long x)
	{
		// Delegates to CompoLib.formatGrouped with zero decimals; grouping and rounding come from
		// that call.
		return CompoLib.formatGrouped(x, 0);
	}

	/**
	 * Formatiert den (Geld)Wert ohne Stellen nach dem Komma
	 * @param wert Der zu formatierende Wert
	 * @see #formatMoneyDigits(double, int)
	 */
	public static String formatMoney(double wert)
	{
		// Makes the same zero-decimal formatGrouped call as formatWhole, but for a double, so
		// rounding is whatever formatGrouped applies.
		return CompoLib.formatGrouped(wert, 0);
	}

	/**
	 * Formatiert den (Geld)Wert auf die gegebene Anzahl Stellen nach dem Komma.
	 * 
	 * @param wert Der zu formatierende Wert
	 * @param decimals Anzahl Stellen nach dem Komma
	 */
	public static String formatMoneyDigits(double wert, int decimals)
	{
		return CompoLib.formatGrouped(wert, decimals);
	}
	/**
	 * Formatiert den Wert auf die gegebene Anzahl Stellen nach dem Komma, wie {@link #formatMoneyDigits(double, int)}.
	 * 
	 * @param wert Der zu formatierende Wert
	 * @param decimals Anzahl Stellen nach dem Komma
	 */
	public static final String formatMoneyFixed(double wert, int decimals)
	{
		// Pure alias of formatMoneyDigits; both end in the same formatGrouped call.
		return formatMoneyDigits(wert, decimals);
	}

	/**
	 * Runs one complete print job for the given destination and returns once the job, preview or
	 * save has finished or failed; errors are shown in dialogs and logged, not thrown. The method
	 * is synchronized on the class because every step reads and writes the shared static fields
	 * and the sections list.
	 */
	public static synchronized void print(final PrintDestination destination)
	{
		CompoLib.showWaitCursor();

		// Einträge und Berechnung einfrieren!
		final boolean oldState = ValueStore.autoUpdate;
		// This try spans the whole job, so the finally below restores autoUpdate and clears
		// sections even after the early returns in the PRINTER branch.
		try
		{
			// Only PRINTER and PDF freeze updates; a TRANSFER render runs with whatever autoUpdate
			// value was in place before.
			if (destination == PrintDestination.PRINTER || destination == TaxFormPrinter.PrintDestination.PDF)
			{
				ValueStore.autoUpdate = false;
			}

			currentSection = -1;

			// randomCode is reset to -1 first, so a provisional print leaves it at -1.
			randomCode 	= -1;
			printDate 	= currentDateTime();
			if(PrintOptions.provisional)
			{
				printCode = "provisorische Vorschau";
			}
			else
			{
				// A non-provisional print gets a fresh random value plus one digit mapped from
				// AppUtils.getOsType: 1 gives 3, 2 gives 2, 3 gives 1 and any other value gives 0.
				Random r = new Random();
				String osCode = "";
				switch(AppUtils.getOsType())
				{
				case 1 :
					osCode = "3";
					break;
				case 2 :
					osCode = "2";
					break;
				case 3 :
					osCode = "1";
					break;
				default :
					osCode = "0";
					break;
				}

				randomCode = r.nextInt(1000);
				// Adding 1000 and taking characters 1 to 3 zero-pads the value to three digits: 42
				// becomes "1042", then "042", and with OS type 2 the code reads "042 2".
				printCode = ("" + (randomCode + 1000)).substring(1,4) + " " + osCode;
			}

			printSettings	= new PrintSettings();

			// creditGranted starts as true and each branch below may clear it; it is settled
			// before buildSections, which reads it when choosing the foreign detail pages.
			TaxData.AppContext.securities.creditGranted = true;

			double forAmt = TaxData.AppContext.securities.getNonRefundableTax();
			// When the tax is above zero and foreign income is included, amounts up to 50 show a
			// notice and lose the credit (e.g. 40 gives false), while larger amounts may ask the
			// user. A tax of zero or less, or foreign income left out, clears the flag without
			// asking.
			if (forAmt > 0 && PrintOptions.includeForeignIncome)
			{
				if (forAmt <= 50)
				{
					MessageDialog.showNoticeDefault("Da die nicht rückforderbaren Steuern (DA-1) in diesem Jahr nicht mehr als CHF 50.- betragen, "
							+ "kann keine pauschale Steueranrechnung gewährt werden. "
							+ "Die ausländischen Positionen werden deshalb netto, "
							+ "das heisst der Bruttoertrag abzüglich die nicht rückforderbare ausländische Steuer "
							+ "in die Rubrik B oder auf das Ergänzungsblatt USA eingefügt.");
					TaxData.AppContext.securities.creditGranted = false;
				}
				else
				{
					// ggf. den Benutzer fragen, ob statt der Anrechnung ein Nettoabzug gewünscht ist
					if ((TaxData.AppContext.securities.creditGranted && TaxData.AppContext.securities.sumAmount(2, 1, 1) > 100)
							|| ValueStore.getValue(1, TaxFormCodes.FormCode.pos_243) > 0)
					{
						// The dialog appears when sumAmount(2, 1, 1) exceeds 100 (creditGranted is
						// still true here) or form position pos_243 holds a positive value. For
						// example, a tax of 80 with a sum of 150 shows the dialog, and choosing
						// the net deduction clears creditGranted.
						NetDeductionDialog req = new NetDeductionDialog();
						req.setVisible(true);
						if (req.isNetRequested())
						{
							TaxData.AppContext.securities.creditGranted = false;
						}
						req.dispose();
					}
				}
			}
			else
			{
				TaxData.AppContext.securities.creditGranted = false;
			}

			// Runs after creditGranted is settled and before the section list is built from the
			// data.
			Optimizer.optimize(2);

			// Sektionenliste aufbauen
			buildSections(destination);

			// Dokument aufbereiten und speichern
			final PrintRequestAttributeSet attributes = new HashPrintRequestAttributeSet();
			// Only the PRINTER branch uses these attributes; it adds a page range and passes them
			// to the print dialog and the job.
			attributes.add(OrientationRequested.PORTRAIT); 
			attributes.add(new Copies(1));
			attributes.add(new JobName("EasyTax PrintJob", null)); 
			attributes.add(FormRenderer.MEDIA_A4);
			attributes.add(FormRenderer.PRINTABLE_AREA);

			// Nach Format A4 drucken
			final PageFormat pageFormat = new PageFormat();
			Paper paper = new Paper();
			// This is A4 in points (1/72 inch), 210 mm by 297 mm; the imageable area starts at x
			// 33, y 57.
			paper.setSize(595.275590551181, 841.8897637795275);
			paper.setImageableArea(33.0, 57.0, 2000.0, 2000.0);
			pageFormat.setPaper(paper);

			currentSection = -1;

			SectionPrinter printer;
			PDFViewerBean viewer;
			// Each branch creates its own SectionPrinter(true) after buildSections has filled
			// sections. The default case only trips an assertion when assertions are enabled.
			switch (destination)
			{
			default:
				assert false : "unknown destination to print to: " + destination;
				break;

			case PRINTER:
				int rpts;

				// The PDF is first rendered into memory and loaded into a viewer bean. That bean
				// later supplies both the preview and the Pageable for the printer job.
				viewer = new PDFViewerBean();

				// Any failure while rendering or loading aborts the whole print with an error
				// dialog; the outer finally still cleans up.
				try
				{
					// ByteArrayOutputStream aufbereiten
					final ByteArrayOutputStream baos = new ByteArrayOutputStream(130000);

					printer = new SectionPrinter(true);
					PdfRenderer.render(baos, pageFormat, printer);
					baos.flush();

					// Stream für PDFViewerBean
					final InputStream is = new ByteArrayInputStream(baos.toByteArray());
					baos.close();

					System.gc();

					// open stream
					viewer.loadPDF(is);

					try
					{
						is.close();
					}
					catch (final IOException ioe)
					{
						// ignore
					}

					// rpts, the rendered page count, is passed to the print dialog later on.
					rpts = viewer.getDocument().getPageCount();

					// recover some free mem
					System.gc();
				}
				catch(final Throwable t)
				{
					MessageDialog.showError("Beim erstellen des Dokuments ist ein Fehler aufgetreten.\nDer Druck wird abgebrochen.\nPrüfen Sie bitte, ob Sie den PDF-Ausdruck via Button PDF erstellen können.");
					Log.error("Fehler beim Bereitstellen des Dokuments.\nDer Druck wird abgebrochen.", TaxFormPrinter.class, t);
					t.printStackTrace();
					return;
				}

				// With preview on, the job continues only when the dialog returns result 1.
				// Provisional output can be previewed, but its print button is disabled and the
				// method returns right after the preview.
				if (PrintOptions.showPreview)
				{
					// Vorschau
					try
					{
						final PrintPreviewDialog dlg = new PrintPreviewDialog(viewer);
						dlg.setPrintEnabled(!PrintOptions.provisional);
						dlg.setVisible(true);

						if(dlg.getResult() != 1)
							return;

						// recover some free mem
						System.gc();
					}
					catch(final Throwable t)
					{
						MessageDialog.showError("Beim Bereitstellen der Druckvorschau ist ein Fehler aufgetreten.\nDer Druck wird abgebrochen.\nPrüfen Sie bitte, ob Sie den PDF-Ausdruck via Button PDF erstellen können.");
						Log.error("Fehler beim Bereitstellen der Druckvorschau.\nDer Druck wird abgebrochen.", TaxFormPrinter.class, t);
						t.printStackTrace();
						return;
					}
					finally
					{
						// Whatever the preview outcome, the wait cursor owner is reset to the
						// first open frame.
						CompoLib.waitCursorOwner = Frame.getFrames()[0];
					}

					if(PrintOptions.provisional)
						// "provisorische Vorschau" keinesfalls drucken!
						return;
				}

				try
				{
					// The range from 1 to Integer.MAX_VALUE covers every page of the document.
					attributes.add(new PageRanges(1,Integer.MAX_VALUE));

					// do real printing
					final PrinterJob pj = PrinterJob.getPrinterJob();
					// The Pageable comes from the document loaded in the viewer, so the printer
					// receives the same pages as the preview.
					pj.setPageable(viewer.getDocument().getPageable(pj));

					// Printing starts only if FormRenderer.showPrintDialog returns true; that call
					// also receives the provisional flag and the page count. Errors here are
					// reported without an early return, so the break runs normally.
					if(FormRenderer.showPrintDialog(pj, attributes, PrintOptions.provisional, rpts))
						pj.print(attributes);
				}
				catch(final Throwable t)
				{
					MessageDialog.showError("Beim Drucken ist ein Fehler aufgetreten.\nÜberprüfen Sie bitte, ob Sie den PDF-Ausdruck via Button PDF erstellen können.");
					Log.error("Beim Drucken ist ein Fehler aufgetreten.", TaxFormPrinter.class, t);
				}

				// finished
				break;

			case PDF:
				// The proposed file name joins the data file's directory, the taxpayer's surname
				// and first name, a fixed label and the tax year, adds "uj" for a partial year,
				// and ends with the pdf extension.
				final String pdfExt = "pdf";
				final String pdfDsc = "PDF-Dateien";

				/// Save as PDF ///
				final File f1 = new File(AppUtils.getDirectoryPath(AbstractFraMain.getInstance().getDataFile()) + TaxData.CivilStatus.TaxpayerAddress.nachname + " " + TaxData.CivilStatus.TaxpayerAddress.vorname + " "
						+ "Steuererklärung " + TaxData.AppSettings.getTaxYear() + (TaxData.AppSettings.isPartialYear() ? "uj" : "") + "." + pdfExt);
				final SaveFileChooser chooser = new SaveFileChooser(f1, pdfExt, pdfDsc);
				// Nothing is rendered if the save dialog is cancelled.
				if(chooser.showSaveDialog(CompoLib.waitCursorOwner) == JFileChooser.APPROVE_OPTION)
				{
					// FileNotFoundException is caught before Throwable, so a file that cannot be
					// written gets its own message; Java requires the narrower catch to come
					// first.
					try
					{
						/// save pdf here ///
						printer = new SectionPrinter(true);
						PdfRenderer.renderToFile(chooser.getSelectedFile().getAbsolutePath(), pageFormat, printer, printSettings);
					}
					catch (final FileNotFoundException e)
					{
						MessageDialog.showWarning("Die gewählte Datei konnte nicht geschrieben werden. Stellen Sie sicher, dass kein anderes Programm darauf zugreift und wiederholen Sie den Vorgang. ");
						Log.error("Beim PDF-Speichern ist ein Fehler aufgetreten.", TaxFormPrinter.class, e);
					}
					catch(final Throwable t)
					{
						MessageDialog.showWarning("Beim PDF-Speichern ist ein Fehler aufgetreten.");
						Log.error("Beim PDF-Speichern ist ein Fehler aufgetreten.", TaxFormPrinter.class, t);
					}
				}
				break;

			case TRANSFER:
				try
				{
					// Unlike the other branches, TRANSFER keeps the rendered bytes in
					// transferStream for a later takeTransferStream call instead of showing or
					// saving them. On failure the field keeps its previous value.
					final ByteArrayOutputStream baos = new ByteArrayOutputStream(130000);

					printer = new SectionPrinter(true);
					PdfRenderer.renderDocument(baos, pageFormat, printer, printSettings);
					baos.flush();
					baos.close();
					transferStream = new ByteArrayInputStream(baos.toByteArray());
				}
				catch(final Throwable t)
				{
					MessageDialog.showError("Beim erstellen des Dokuments ist ein Fehler aufgetreten.\nDer Druck wird abgebrochen.\nPrüfen Sie bitte, ob Sie den PDF-Ausdruck via Button PDF erstellen können.");
					Log.error("Fehler beim Bereitstellen des Dokuments.\nDer Druck wird abgebrochen.", TaxFormPrinter.class, t);
					t.printStackTrace();
				}
				finally
				{
					// recover some free mem
					System.gc();
				}

				// finished
				break;
			}
		}
		finally
		{
			// Runs on every exit, including early returns and errors. It empties the section list
			// so the next print starts fresh, hides the wait cursor and restores the autoUpdate
			// value saved at the start.
			sections.clear();
			CompoLib.hideWaitCursor();
			System.gc();

			// Einträge- und Berechnungs-Sperre wieder rausnehmen
			ValueStore.autoUpdate = oldState;
		}
	}

	/**
	 * Fills sections in the exact order the pages are printed, so reordering these calls reorders
	 * the document. Most sections are always added, with their first constructor argument computed
	 * from the data (usually a size or amount above zero); some are added only inside an if.
	 */
	private static void buildSections(final PrintDestination destination)
	{
		// Clearing first means each call starts from an empty list.
		sections.clear();

		// Each include flag in PrintOptions switches a whole chapter. The chapters follow in this
		// fixed order: overview, attachments, income, wealth, portfolios, supplements, then totals
		// and foreign income.
		if(PrintOptions.includeOverview)
		{
			sections.add(new TitlePage(true));
			// The year summary is left out of provisional previews.
			if(!PrintOptions.provisional)
			{
				sections.add(new YearSummaryPage(true, (byte) 1));
			}
			sections.add(new PageBreak(true));
			
			sections.add(new PersonalDataPage(true));
			sections.add(new TaxpayerPage(TaxData.CivilStatus.TaxpayerAddress));
			sections.add(new FamilyPage(true));

			sections.add(new SecuritiesOverviewPage(true));

			sections.add(new PensionOverviewPage(true));
			
			sections.add(new DeductionsOverviewPage(true));
			// DepotSummaryPage gets true only when at least one security exists.
			sections.add(new DepotSummaryPage(TaxData.AppContext.securities.size() > 0));
			
			sections.add(new PageBreak(true));

			sections.add(new IncomeOverviewPage(true));
			
			sections.add(new PageBreak(true));

			sections.add(new IncomeDetailsPage(true));
			
			sections.add(new PageBreak(true));

			sections.add(new IncomeSummaryPage(true));
			
			sections.add(new MainFormPage(true));
			
			sections.add(new PageBreak(true));

			sections.add(new IncomeNotesPage(true));
		}

		if(PrintOptions.includeAttachments)
		{
			sections.add(new PageBreak(true));	
			sections.add(new ChapterTitle(true, "Personen-, Vermögens- und Abschlusssituation   ( P V A )"));

			// Two PersonsPage entries, for getPersons(false) and getPersons(true), alternate with
			// DependentsPage entries for getByYear(1) and getByYear(2). Each gets true only when
			// its array is non-empty.
			sections.add(new PersonsPage(TaxData.CivilStatus.supports.getPersons(false).length > 0, false));
			sections.add(new DependentsPage(TaxData.CivilStatus.children.getByYear(1).length > 0, 1));
			sections.add(new PersonsPage(TaxData.CivilStatus.supports.getPersons(true).length > 0, true));
			sections.add(new DependentsPage(TaxData.CivilStatus.children.getByYear(2).length > 0, 2));

			// The notes page is flagged when the two reason texts, joined together, contain a
			// non-whitespace character.
			sections.add(new NotesPage(!(TaxData.Accounts.occupationalExpenses.reasons[0] + TaxData.Accounts.occupationalExpenses.reasons[1]).isBlank()));
			sections.add(new TransactionsPage(TaxData.AppContext.gifts.size() > 0));
			// Debts show when either the debts list or the securities' debt positions are
			// non-empty.
			sections.add(new DebtsPage(TaxData.AppContext.debts.size() > 0 || TaxData.AppContext.securities.getDebtPositions().length > 0));

			sections.add(new ProfessionalCostsPage(TaxData.Accounts.professional.getTotal() > 0));
			sections.add(new SecuritiesPage(TaxData.AppContext.securities.size() > 0));
			sections.add(new WithholdingPage(TaxData.AppContext.securities.getWithholdingPositions().length > 0));

			//Weiterbildung
			if(!TaxData.Abzuege.weiterbildung.isEmpty())
			{
				// Training pages appear only when the deduction list is not empty. For offsets 0
				// and 1 with a positive training total, each statement adds costs, subsidies and
				// statement pages, and one total page closes that offset; e.g. two statements for
				// offset 0 give six pages plus one total.
				sections.add(new TrainingHeaderPage(true));
				for(int offset = 0; offset < 2; offset++)
				{
					if(TaxData.Accounts.professional.getTrainingTotal(offset) > 0)
					{
						for (WeiterbildungAufstellung line : TaxData.Accounts.professional.getTrainingStatements(offset))
						{
							// Costs show for a positive gross amount and subsidies for a positive
							// deduction; the statement page is always flagged true.
							sections.add(new TrainingCostsPage(line.getGross() > 0, offset, line));
							sections.add(new TrainingSubsidiesPage(line.deduction > 0, offset, line));
							sections.add(new TrainingStatementPage(true, offset, line));
						}
						sections.add(new TrainingTotalPage(true, offset));
					}
				}
			}

			sections.add(new InsurancesPage(TaxData.AppContext.lifeInsurances.size() > 0));
			sections.add(new CostsPage(TaxData.AppContext.assetManagement.size() > 0));
			if(TaxData.Abzuege.behinderung.size() > 0)
			{
				// Adds one page per disability entry: artMode 1 uses FormulaCostPage and any other
				// value uses FlatCostPage.
				for (DisabilityEntry kgl : TaxData.Abzuege.behinderung)
				{
					if (kgl.artMode == 1) // Abrechnungsmethode 1
						sections.add(new FormulaCostPage(true, kgl));
					else	// andere Abrechnungsmethode
						sections.add(new FlatCostPage(true, kgl));
				}
			}

			sections.add(new CostsSummaryPage(TaxData.AppContext.assetManagement.size() > 0));
			sections.add(new RepresentativesPage(TaxData.CivilStatus.Representative.vertreterJa));
			sections.add(new RemarksPage(TaxData.CivilStatus.remarks.size() > 0));
			// Flagged when credit 1, credit 2 or the credit total is positive.
			sections.add(new CreditPage(TaxData.AppContext.securities.getCredit(1) > 0
					|| TaxData.AppContext.securities.getCredit(2) > 0 || TaxData.AppContext.securities.getCreditTotal() > 0));
			sections.add(new LoansPage(TaxData.AppContext.debts.size() > 0));
			// The next four pages are keyed on counts of one security type each; CashPage also
			// turns on when any withholding exists.
			sections.add(new BankAccountsPage(TaxData.AppContext.securities.countByType(SecurityType.WS_BANK) > 0));
			sections.add(new CashPage(TaxData.AppContext.securities.countByType(SecurityType.WS_BARSCHAFT) > 0 || TaxData.AppContext.securities.hasWithholding()));
			sections.add(new ReceivablesPage(TaxData.AppContext.securities.countByType(SecurityType.WS_DARLEHEN) > 0));
			sections.add(new StatusPage(TaxData.Supplements.options.nachbesteuerung));
			sections.add(new DepotExpensesPage(TaxData.AppContext.securities.countByType(SecurityType.WS_DEPOT) > 0));

			sections.add(new MortgagesPage(TaxData.AppContext.getMortgages().size() > 0));
			sections.add(new SupplementPage(TaxData.AppContext.securities.getActivePositions().length > 0));
			sections.add(new PortfolioListPage(TaxData.AppContext.portfolios.getPositionCount() > 0));

			sections.add(new RealEstatePage(TaxData.AppContext.properties.size() > 0));

			// Each inheritance gets its own page. Those not yet distributed also get details,
			// shares and debts pages, plus three list pages for their securities, income and cost
			// lists, each flagged by the size of its own list.
			for(final Inheritance il : TaxData.AppContext.inheritances)
			{
				sections.add(new InheritancePage(true, il));

				if(!il.distributed)
				{
					sections.add(new InheritanceDetailsPage(true, il));
					sections.add(new InheritanceSharesPage(true, il));
					sections.add(new InheritanceListPage(il.securitiesList().size()>0, il, il.securitiesList()));
					sections.add(new InheritanceDebtsPage(il.debtsList().size()>0, il));
					sections.add(new InheritanceListPage(il.incomeList().size()>0, il, il.incomeList()));
					sections.add(new InheritanceListPage(il.costsList().size()>0, il, il.costsList()));
				}
			}

			// Any non-refundable tax of at least 0.01 turns on the foreign tax page.
			sections.add(new ForeignTaxPage(TaxData.AppContext.securities.getNonRefundableTax() >= 0.01));
			// Flagged by any life insurance, securities.total(4, 2) or total(5, 2) above zero,
			// debt interest above zero, or any gift.
			sections.add(new PensionTotalsPage(TaxData.AppContext.lifeInsurances.size() > 0
					|| TaxData.AppContext.securities.total(4, 2) > 0 || TaxData.AppContext.securities.total(5, 2) > 0
					|| TaxData.AppContext.getDebtInterest() > 0 || TaxData.AppContext.gifts.size() > 0));
		}


		if(PrintOptions.includeIncome)
		{
			// The income chapter runs twice, for offset 0 and offset 1, which index per-offset
			// data such as persons[offset].
			for(int offset = 0; offset < 2; offset++)
			{
				// mainCounter numbers the records of both lists of this offset in one sequence:
				// two incomes and one taggeldEintraege record get 1, 2 and 3.
				int mainCounter = 0;

				// The coupon positions are fetched once per offset and wrapped read-only; both the
				// main block and the self-employed check below test them.
				final List cpnList =  Collections.unmodifiableList(CouponsPage.positions(offset));

				// The block opens with a page break and header only when this offset has incomes,
				// taggeldEintraege records or coupons.
				if(TaxData.Accounts.incomes.count(offset) > 0 || TaxData.Accounts.taggeldEintraege.count(offset) > 0 || !cpnList.isEmpty())
				{
					sections.add(new PageBreak(true));
					sections.add(new IncomeHeaderPage(true, 0, offset));

					if(TaxData.Accounts.incomes.getRecords(offset).length > 0 || TaxData.Accounts.taggeldEintraege.getRecords(offset).length > 0)
					{
						sections.add(new IncomeRecordsHeader(true));

						{
							final AllowanceIncome[] incomes = TaxData.Accounts.incomes.getRecords(offset);
							if(incomes.length > 0)
							{
								for(int i = 0; i < incomes.length; i++)
								{
									mainCounter++;
									sections.add(new IncomeRecordPage(true, incomes[i], mainCounter));
								}
							}
						}

						{
							final AllowanceIncome[] incomes = TaxData.Accounts.taggeldEintraege.getRecords(offset);
							if(incomes.length > 0)
							{
								for(int i = 0; i < incomes.length; i++)
								{
									mainCounter++;
									sections.add(new IncomeRecordPage(true, incomes[i], mainCounter));
								}
							}
						}


						sections.add(new IncomeRecordsFooter(true));
						// tax3A is fetched here and reused by the expenses block, which uses it to
						// decide on the expense header and the 3a summary page.
						final List tax3A = TaxData.Accounts.incomes.getTax3aRecords(offset);
						if(tax3A.size() > 0)
						{
							sections.add(new Tax3aHeader(true));
							sections.add(new Tax3aSubHeader(true));
							sections.add(new Tax3aPage(tax3A, offset, true));
						}

						{
							final AllowanceIncome[] incomes = TaxData.Accounts.incomes.getRecords(offset);
							if(incomes.length > 0)
							{
								// counter counts every income, not only those printed, so
								// WeekStayPage numbers match the IncomeRecordPage order; e.g. if
								// only the third income has a positive entries total, it is
								// labelled 3.
								for(int i = 0, counter = 0; i < incomes.length; i++)
								{
									counter++;
									if(incomes[i].getEntriesTotal() > 0)
										sections.add(new WeekStayPage(incomes[i].entries.size() > 0, incomes[i], counter));
								}
							}
						}

						{
							final AllowanceIncome[] incomes = TaxData.Accounts.incomes.getRecords(offset);
							if(incomes.length > 0)
							{
								for(int i = 0, counter = 0; i < incomes.length; i++)
								{
									counter++;
									// Each income adds a premiums header flagged by its
									// employeeShare, and a premiums page flagged when it has
									// shares.
									sections.add(new PremiumsHeaderPage(incomes[i].employeeShare, incomes[i], counter));
									sections.add(new PremiumsPage(incomes[i].shares.size() > 0, incomes[i]));
								}
							}
						}

						// expenses
						{
							final AllowanceIncome[] incomes = TaxData.Accounts.incomes.getRecords(offset);

							sections.add(new ExpensesExplanationPage(true, offset));

							// The expense header and detail pages need either a positive
							// ExpenseRecords total for this offset or some 3a records.
							if(ExpenseRecords.getRecord(offset).totalAmount > 0 || tax3A.size() > 0)
							{
								sections.add(new ExpensesHeaderPage(true));
								sections.add(new ExpensesPage(true, offset, incomes));
								sections.add(new ExpensesDetailsPage(true, offset, incomes));
								sections.add(new ExpensesSummaryPage(true, offset, incomes));
								if(tax3A.size() > 0)
									sections.add(new Tax3aSummaryPage(tax3A, offset, true));
							}

							sections.add(new OptimizationPage(TaxData.Accounts.incomes.hasOptimizations(offset)));
							// Per-income expense pages are flagged by a positive deduction or
							// lump-sum amount. The optimization summary is added only when there
							// is at least one income.
							if(incomes.length > 0)
							{
								for(int i = 0, counter = 0; i < incomes.length; i++)
								{
									counter++;
									sections.add(new RecordExpensesPage(incomes[i].getDeduction() > 0 || incomes[i].lumpSumAmount > 0, incomes[i],counter));
								}
								sections.add(new OptimizationSummaryPage(TaxData.Accounts.incomes.hasOptimizations(offset), offset));
							}

							sections.add(new ExpensesTotalPage(true, offset));

							sections.add(new TaxesPage(TaxData.Accounts.incomes.getTaxAmount(offset) > 0L, offset));

							// Each of the five cost pages checks its own per-offset amount in the
							// professional accounts.
							sections.add(new MealCostsPage(TaxData.Accounts.professional.getMealCosts()[offset] > 0, offset));
							sections.add(new TravelCostsPage(TaxData.Accounts.professional.getTravelCosts()[offset] > 0, offset));
							sections.add(new OtherCostsPage(TaxData.Accounts.professional.getOtherCosts()[offset] > 0, offset));
							sections.add(new HomeOfficePage(TaxData.Accounts.professional.getHomeOfficeCosts()[offset] > 0, offset));
							sections.add(new ToolCostsPage(TaxData.Accounts.professional.getToolCosts()[offset] > 0, offset));

							if(ExpenseRecords.getRecord(offset).totalAmount > 0)
							{
								sections.add(new DeductionPage(true, offset));
							}

							sections.add(new ResultPage(true, offset));
						}
					}

					if(cpnList.size() > 0)
					{
						sections.add(new CouponsPage(true, cpnList, TaxData.AppContext.portfolios, offset));
					}
				}

				// Self-employed records add their own header of type 1. The page break is added
				// here only when the block above did not already add one, tested with the same
				// three counts.
				if(TaxData.Accounts.selfEmployed.count(offset) > 0)
				{
					if(TaxData.Accounts.incomes.count(offset) == 0 && TaxData.Accounts.taggeldEintraege.count(offset) == 0 && cpnList.isEmpty())
					{
						sections.add(new PageBreak(true));
					}

					sections.add(new IncomeHeaderPage(true, 1, offset));

					// Records of kind 1 and kind 2 each add an income page and then a details page
					// per record.
					final IncomeData[] sideIncomes = TaxData.Accounts.selfEmployed.getRecords(offset, 1);
					if(sideIncomes.length > 0)
					{
						for(int i = 0; i < sideIncomes.length; i++)
						{
							sections.add(new SideIncomePage(true, sideIncomes[i]));
							sections.add(new SideIncomeDetailsPage(true, sideIncomes[i]));
						}
					}

					final IncomeData[] sideExpenses = TaxData.Accounts.selfEmployed.getRecords(offset, 2);
					if(sideExpenses.length > 0)
					{
						for(int i = 0; i < sideExpenses.length; i++)
						{
							sections.add(new SideIncomePage(true, sideExpenses[i]));
							sections.add(new SideIncomeDetailsPage(true, sideExpenses[i]));
						}
					}

					// With no employed income and no coupons, positive travel costs still get an
					// explanation page, a travel page and a result page here.
					if(TaxData.Accounts.incomes.count(offset) == 0 && TaxData.Accounts.taggeldEintraege.count(offset) == 0 && cpnList.isEmpty() && TaxData.Accounts.professional.getTravelCosts()[offset] > 0)
					{
						sections.add(new ExpensesExplanationPage(true, offset));
						sections.add(new TravelCostsPage(TaxData.Accounts.professional.getTravelCosts()[offset] > 0, offset));
						sections.add(new ResultPage(true, offset));
					}
				}


				// TaxData.Accounts.load() runs after this offset's income pages and before the
				// period pages read persons[offset].
				TaxData.Accounts.load();

				// A start month strictly between 0 and 12 flags both period pages; e.g. month 4
				// gives true, while 0 or 12 gives false.
				final boolean startedMidYear = TaxData.Accounts.persons[offset].getMonat() > 0 && TaxData.Accounts.persons[offset].getMonat() < 12;
				sections.add(new PeriodPage(startedMidYear, offset));
				sections.add(new PeriodDetailsPage(startedMidYear, offset));
			}

		}

		if(PrintOptions.includeWealth)
		{
			// The page break and the chapter title share one condition: pensions, annuities or
			// other incomes are present.
			sections.add(new PageBreak(TaxData.Accounts.pensions.size() > 0 || TaxData.Accounts.annuities.size() > 0 || TaxData.Accounts.otherIncomes.size() > 0));
			sections.add(new ChapterTitle(TaxData.Accounts.pensions.size() > 0 || TaxData.Accounts.annuities.size() > 0 || TaxData.Accounts.otherIncomes.size() > 0, "Renten und Ersatzeinkünfte   ( R E )"));

			sections.add(new AnnuitiesPage(TaxData.Accounts.pensions.size() > 0));
			// pensionInsurances is split by type: an entry with type 1 flags PensionPage and an
			// entry of any other type flags ReplacementIncomePage, so both can be on.
			sections.add(new PensionPage(TaxData.Accounts.pensionInsurances.stream().anyMatch(p -> p.type == 1)));
			sections.add(new ReplacementIncomePage(TaxData.Accounts.pensionInsurances.stream().anyMatch(p -> p.type != 1)));
			sections.add(new CapitalPaymentsPage(TaxData.Accounts.capitalBenefits.size() > 0));
			sections.add(new AnnuityTypesPage(TaxData.Accounts.annuities.size() > 0));
			sections.add(new ReplacementListPage(TaxData.Accounts.otherIncomes.size() > 0));

			sections.add(new SupplementaryIncomePage(TaxData.Accounts.taggeldEintraege.size() > 0));
			sections.add(new PensionSummaryPage(true));
		}



		if( PrintOptions.includeSummary )
		{
			// Each portfolio gets its own block, opened by a page break.
			for(int i = 0; i < TaxData.AppContext.portfolios.size(); i++)
			{
				final Portfolio budget = TaxData.AppContext.portfolios.get(i);
				String aToZString = "";
				// The title suffix is the 1-based index only when there are several portfolios;
				// three portfolios give "1", "2" and "3", and a single one gets no number.
				if(TaxData.AppContext.portfolios.size() > 1)
					aToZString = (i + 1) + "";

				sections.add(new PageBreak(true));
				sections.add(new PortfolioTitlePage(true, budget, aToZString));
				sections.add(new PortfolioOverviewPage(true, budget));
				sections.add(new PortfolioHoldingsPage(budget.showHoldings, budget));

				sections.add(new PortfolioHistoryPage(budget.showHistory, budget));

				// The details and allocation pages share one test: a portfolio number above 20, at
				// least one inheritance, and the portfolio's own inheritance not distributed.
				// Because && short-circuits, getInheritance is called only when the first two
				// conditions hold.
				sections.add(new PortfolioCostsPage(true,budget));

				// optionale Tabelle
				if(budget.number > 20 &&
						TaxData.AppContext.inheritances.size() > 0 &&
						!budget.getInheritance().distributed)
				{
					sections.add(new PortfolioDetailsPage(true, budget));
				}

				sections.add(new PortfolioPositionsPage(true, budget)); 

				// optionale Tabelle
				if(budget.number > 20 &&
						TaxData.AppContext.inheritances.size() > 0 &&
						!budget.getInheritance().distributed)
				{
					sections.add(new PortfolioAllocationPage(true, budget));
				}

				// The risk page is flagged by the portfolio's risk.ja value.
				sections.add(new PortfolioRiskPage(budget.risk.ja, budget));
			}
		}

		if(PrintOptions.includeSupplement)
		{
			sections.add(new PageBreak(true));
			sections.add(new ChapterTitle(true, "Benötigte Beilagen zur Steuererklärung"));
			sections.add(new AttachmentListPage(true));
		}

		// sectionsBuilt is set before the closing totals and foreign pages are appended.
		sectionsBuilt = true;

		// TotalsPage with 1 follows the chapters, and TotalsPage with 0 closes the list after the
		// optional foreign income pages.
		sections.add(new TotalsPage(true, 1));


		// Ausländerpositionen
		if(PrintOptions.includeForeignIncome)
		{
			sections.add(new PageBreak(true));
			// Foreign income pages are grouped by position category 0 to 3. Category 0 always gets
			// the dividend and summary pages, flagged by any securities, plus a detail page when
			// it has positions.
			sections.add(new DividendPage(TaxData.AppContext.securities.size() > 0, 0));
			sections.add(new SummaryPage(TaxData.AppContext.securities.size() > 0));

			if(TaxData.AppContext.securities.getPositionsByCategory(0).length > 0)
			{
				sections.add(new PageBreak(TaxData.AppContext.securities.getPositionsByCategory(0).length > 0));
				sections.add(new DepotDetailPage(true, 0));
			}

			// pageOffset grows by 85 each time this branch runs; this class never sets it back.
			pageOffset += 85;			
			// ausPosPrepayed is the inverse of isUsaWithholdingWaived and decides where category 3
			// positions appear.
			final boolean ausPosPrepayed = !TaxData.AppContext.securities.isUsaWithholdingWaived();

			// The category 1 detail page appears in three cases: there are category 1 positions;
			// there are category 3 positions that are neither prepaid nor credited; or
			// getNegativeTotal() is below zero, which makes its negation positive.
			if(TaxData.AppContext.securities.getPositionsByCategory(1).length > 0 || (TaxData.AppContext.securities.getPositionsByCategory(3).length > 0 && (ausPosPrepayed == false && TaxData.AppContext.securities.creditGranted == false)) || -TaxData.AppContext.securities.getNegativeTotal()>0)
			{
				sections.add(new DepotDetailPage(true, 1));
			}


			if(TaxData.AppContext.securities.getPositionsByCategory(2).length > 0)
			{
				sections.add(new PageBreak(true));
				sections.add(new DividendPage(true, 2));
				sections.add(new DepotDetailPage(true, 2));
			}

			// Category 3 gets its own dividend and detail pages only when prepaid.
			if(TaxData.AppContext.securities.getPositionsByCategory(3).length > 0 && ausPosPrepayed)
			{
				sections.add(new PageBreak(true));
				sections.add(new DividendPage(TaxData.AppContext.securities.getPositionsByCategory(3).length > 0, 3));
				sections.add(new DepotDetailPage(true, 3));
			}

			if(PrintOptions.includeForeignSupplement)
			{
				sections.add(new PageBreak(true));
				sections.add(new ForeignSupplementPage(true));
			}

			// The dividend form is added after a page break when any active securities position
			// exists.
			if(TaxData.AppContext.securities.getActivePositions().length > 0)
			{
				sections.add(new PageBreak(true));
				sections.add(new DividendFormPage(TaxData.AppContext.securities.getActivePositions().length > 0));
			}
		}

		sections.add(new TotalsPage(true, 0));
		
		
	}
	/**
	 * Exportiert die Formulardaten in einen Stream und berechnet daraus Seiten- und Blattzahlen
	 * (je 500 Zeichen eine Seite).
	 *
	 * @param form
	 *                 der zu exportierende Formulartyp
	 * @return die exportierten Daten
	 */
	public static ByteArrayOutputStream renderAndPaginate(final byte form)
	{
		// The buffer starts at 5000 bytes and grows as XmlExporter writes; only its final size
		// matters for pagination.
		final ByteArrayOutputStream baos = new ByteArrayOutputStream(5000);
		new XmlExporter().export(AbstractFraMain.dataFile, form, baos);

		// paginate
		final int written = baos.size();
		// pageCount is the byte count divided by 500, rounded up: 1234 bytes give (1234 + 499) /
		// 500 = 3 pages.
		pageCount = Math.abs((written + (PAGE_LIMIT / 2) - 1) / (PAGE_LIMIT / 2));
		// A sheet holds four pages, rounded up: 3 pages give (3 + 3) / 4 = 1 sheet. Form 1 uses
		// (pageCount + 1) / 4 + 1 instead, so the same 3 pages give 2 sheets.
		sheetCount = Math.abs(pageCount + 3) / 4;
		if(form == 1)
		{
			sheetCount = Math.abs(pageCount + 1) / 4 + 1;
		}
		// The page cursor resets to 0, the sheet cursor to SHEET_SECOND, and lastPage takes the
		// value of pageCount.
		currentPage = 0;
		currentSheet = SHEET_SECOND;
		lastPage = pageCount;
		// Zero-pads to two digits by keeping the last two characters: 3 becomes "03", and 123
		// would become "23".
		pageCountText = "0" + pageCount;
		pageCountText = pageCountText.substring(pageCountText.length() - 2, pageCountText.length());

		// The last page holds what is left after the full pages: 1234 - 2 * 500 = 234, padded to
		// three digits as "234" (7 would give "007"). With 0 bytes, pageCount is 0 and this yields
		// 500.
		lastPageLength = written - (pageCount - 1) * (PAGE_LIMIT / 2);
		lastPageLengthText = "00" + lastPageLength;
		lastPageLengthText = lastPageLengthText.substring(lastPageLengthText.length() - 3,lastPageLengthText.length());

		return baos;
	}


	/** Ziel des Ausdrucks: Drucker (mit Vorschau), PDF-Datei oder Übermittlung */
	public enum PrintDestination
	{
		/**
		 * Only PRINTER and PDF freeze ValueStore.autoUpdate during print; TRANSFER leaves the
		 * rendered bytes for takeTransferStream.
		 */
		PRINTER, PDF, TRANSFER
	}

	/**
	 * Plain static switches read by print and buildSections; all start false and must be set by
	 * the caller before print.
	 */
	public static class PrintOptions
	{
		public static boolean provisional = false;
		public static boolean showPreview = false;
		public static boolean includeSummary = false;
		public static boolean includeForeignSupplement = false;
		public static boolean includeOverview = false;
		public static boolean includeIncome = false;
		public static boolean includeWealth = false;
		public static boolean includeAttachments = false;
		public static boolean includeForeignIncome = false;
		public static boolean includeSupplement = false;
	}
}
