/*
 * Builds a personal tax budget document from the current tax data, either as a preview that can
 * then be printed or as a PDF file the user saves. Constructing a BudgetPrinter does all the work.
 * It first fills shared static state on TaxFormPrinter (print date, print code, a reset page
 * offset and record count, and a section list holding a chapter title and one BudgetPage), then
 * hands a new SectionPrinter to PdfRenderer. BudgetPage draws three tables one after another:
 * calculation bases, cantonal and municipal taxes, and direct federal tax. It advances
 * TaxFormPrinter.pageOffset row by row. The preview path resets the sections again after
 * rendering, so the shared state starts fresh for the next run.
 */
package ch.beldador.et.ag.budget;

import ch.beldador.logging.Log;
import ch.beldador.compos.CompoLib;
import ch.beldador.compos.MessageDialog;
import ch.beldador.et.lib.dialogs.AbstractFraMain;
import ch.beldador.et.ag.budget.common.SectionPrinter;
import ch.beldador.et.ag.budget.common.ChapterTitle;
import ch.beldador.et.lib.print.FontSet;
import ch.beldador.et.lib.form.FormRenderer;
import ch.beldador.et.lib.print.PrintPreviewDialog;
import ch.beldador.et.lib.print.PdfRenderer;
import ch.beldador.et.lib.AppUtils;
import ch.beldador.et.lib.types.SecurityTypes;
import ch.beldador.et.lib.dialogs.SaveFileChooser;
import ch.beldador.et.tax.utils.Steueroptionen;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.model.income.PensionIncome;
import ch.beldador.et.ag.utils.model.result.TaxValues;

import com.qoppa.pdfViewer.PDFViewerBean;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Copies;
import javax.print.attribute.standard.JobName;
import javax.print.attribute.standard.MediaPrintableArea;
import javax.print.attribute.standard.MediaSizeName;
import javax.print.attribute.standard.OrientationRequested;
import javax.print.attribute.standard.PageRanges;
import javax.swing.JFileChooser;

/**
 * The class declares no fields, and all output is produced as a side effect of the constructor:
 * creating an instance runs the whole preview-and-print or save-to-PDF flow.
 */
public class BudgetPrinter implements FontSet, SecurityTypes {
	/**
	 * @param preview preview only
	 */
	public BudgetPrinter(boolean preview) {
		// The date and print code are stored in static TaxFormPrinter fields before any rendering,
		// so every page rendered in this run uses the same values.
		TaxFormPrinter.printDate=TaxFormPrinter.currentDateTime();
		if(TaxFormPrinter.PrintOptions.provisional) {
			TaxFormPrinter.printCode="provisorische Vorschau";
		} else {
			// c lies in 1000..1999, so substring(1,4) always gives exactly three digits, keeping
			// leading zeros: nextInt returning 42 gives c=1042 and the code "042 M".
			int c=1000+new Random().nextInt(1000);			
			TaxFormPrinter.printCode=Integer.toString(c).substring(1,4)+" M";
		}
		// Must run before rendering so the section list, page offset and record count from an
		// earlier run are not reused.
		initSections();

		MediaSizeName paperSize=MediaSizeName.ISO_A4;
		// The area starts 15 mm from the left and 25 mm from the top and is 185 mm wide and 260 mm
		// high.
		MediaPrintableArea printableArea=new MediaPrintableArea(15,25,185,260,MediaPrintableArea.MM);

		PrintRequestAttributeSet attributeSet=new HashPrintRequestAttributeSet(); 
		attributeSet.add(OrientationRequested.PORTRAIT);
		attributeSet.add(new Copies(1));
		attributeSet.add(new JobName("EasyTax PrintJob",null));
		attributeSet.add(MediaSizeName.ISO_A4);
		attributeSet.add(paperSize);
		attributeSet.add(printableArea);

		if(preview) {
			PDFViewerBean previewBean=new PDFViewerBean();
			// The value 999 stays in place if rendering or loading fails before getPageCount runs,
			// and it then feeds the page range and the print dialog below.
			int pageCount=999;

			CompoLib.showWaitCursor();
			try {
				// convert the document
				ByteArrayOutputStream os=new ByteArrayOutputStream();
				PageFormat pf=new PageFormat();
				Paper paper=new Paper();
				// These are A4 dimensions in points at 72 per inch: 210 mm × 72 / 25.4 ≈ 595.28
				// and 297 mm × 72 / 25.4 ≈ 841.89.
				paper.setSize(595.275590551181,841.8897637795275);
				// The imageable origin sits 33 points from the left and 57 from the top, and the
				// width and height are set to the full paper size.
				paper.setImageableArea(33,57,595.275590551181,841.8897637795275);
				pf.setPaper(paper);
				os.flush();
				// The whole document is rendered into memory rather than a file, so the preview
				// needs no temporary file.
				PdfRenderer.render(os,pf,new SectionPrinter(true));
				os.flush();
				// The rendered bytes are copied into a stream that the viewer bean loads. Closing
				// the ByteArrayOutputStream afterwards does not affect this copy.
				InputStream is=new ByteArrayInputStream(os.toByteArray());
				os.close();
				System.gc();
				// load document
				previewBean.loadPDF(is);
				// The page count of the rendered PDF later sets the print page range and is passed
				// to the print dialog.
				pageCount=previewBean.getDocument().getPageCount();
				try { 
					is.close(); 
				} catch(IOException e) { }
				// show preview dialog
				PrintPreviewDialog ppd=new PrintPreviewDialog(previewBean);
				// A dialog result other than 1 ends the constructor without printing. Because that
				// return sits inside the try, the finally block still resets the sections and
				// hides the wait cursor.
				ppd.setVisible(true);
				// quit?
				if(ppd.getResult()!=1) return;
				// free memory
				System.gc();
			} catch(Throwable e) {
				String msg="Steuerbudget: Fehler beim Erstellen des PDF-Dokuments.";
				Log.error(msg,BudgetPrinter.class,e);
				MessageDialog.showHelpDialog(msg);
			} finally {
				// Resetting here clears the sections and offsets that the render consumed.
				// Printing afterwards uses the already rendered PDF, not the section list.
				initSections();
				CompoLib.hideWaitCursor();
			}

			// let user select printer
			if(pageCount>1) attributeSet.add(new PageRanges(1,pageCount));
			CompoLib.showWaitCursor();
			try {
				PrinterJob job=PrinterJob.getPrinterJob();
				// The job's pages come from the PDF loaded into the viewer, so the printout
				// matches what the preview showed.
				job.setPageable(previewBean.getDocument().getPageable(job));
				// Printing happens only when the dialog returns true, using the same attribute
				// set, including any choices the dialog applied to it.
				if(FormRenderer.showPrintDialog(job,attributeSet,true,pageCount)) job.print(attributeSet);
			} catch (PrinterException e) {
				String msg="Beim Drucken ist ein Fehler aufgetreten.\nEventuell kann das Steuerbudget als PDF-Datei gespeichert und gedruckt werden."; 
				MessageDialog.showError(msg);
				Log.error(msg,getClass(),e);
			} finally {
				CompoLib.hideWaitCursor();
			}
		} else {
			// The default file name is built from the directory of the current data file, the
			// taxpayer's last and first names, and the tax year. For example, "Muster Anna
			// Steuerbudget " + year + ".pdf" is appended to that directory path.
			String lnames=TaxData.CivilStatus.TaxpayerAddress.nachname;
			String fnames=TaxData.CivilStatus.TaxpayerAddress.vorname;
			String filename=AppUtils.getDirectoryPath(AbstractFraMain.getInstance().getDataFile());
			final String extension="pdf";
			final String extensionDesc="PDF-Dateien";
			File file2save=new File(filename+lnames+" "+fnames+" Steuerbudget "+TaxData.AppSettings.getTaxYear()+"."+extension);
			SaveFileChooser fc=new SaveFileChooser(file2save,extension,extensionDesc);
			// Cancelling the save dialog returns before anything is rendered or written.
			if(fc.showSaveDialog(CompoLib.waitCursorOwner)!=JFileChooser.APPROVE_OPTION) return;
			PageFormat pf=new PageFormat();
			Paper paper=new Paper();
			paper.setSize(595.275590551181,841.8897637795275);
			// Unlike the preview path, the imageable area here is 2000 by 2000 points from the
			// same 33/57 origin.
			paper.setImageableArea(33,57,2000,2000);
			pf.setPaper(paper);
			try {
				// Rendering writes the file directly, using a freshly created SectionPrinter over
				// the sections that the constructor filled at the start.
				PdfRenderer.renderToFile(fc.getSelectedFile().getAbsolutePath(),pf,new SectionPrinter(true),null);
			} catch(FileNotFoundException e) {
				MessageDialog.showHelpDialog("Die gewählte Datei konnte nicht geschrieben werden. Stellen Sie sicher, dass kein anderes Programm darauf zugreift und wiederholen Sie den Vorgang. ");
				Log.error("Beim PDF-Speichern (Steuerbudget) ist ein Fehler aufgetreten.",BudgetPrinter.class,e);
			} catch(Throwable e) {
				MessageDialog.showHelpDialog("Beim Erstellen des Steuerbudgets ist ein fataler Fehler aufgetreten.\n"+
						"Das Dokument wurde nicht erstellt.\n"+"Fehlermeldung: "+e.getLocalizedMessage());
				Log.error("Beim PDF-Speichern (Steuerbudget) ist ein Fehler aufgetreten.",BudgetPrinter.class,e);
			}
		}
	}

	/**
	 * Clears the shared print state and registers the two sections in order: the chapter title,
	 * then the budget page. Both constructors receive true for their section-mark flag.
	 */
	private void initSections() {
		TaxFormPrinter.recordCount=0;
		TaxFormPrinter.pageOffset=0;
		TaxFormPrinter.sections.clear();
		TaxFormPrinter.sections.add(new ChapterTitle(true,"Steuerbudget (für Eigengebrauch)"));
		TaxFormPrinter.sections.add(new BudgetPage(true));
	}

	/**
	 * A single-page section that draws all three budget tables at TaxFormPrinter.pageOffset. It
	 * returns 1 without drawing if the start of the page does not fit, and 2 after drawing
	 * everything and setting itself inactive.
	 */
	static class BudgetPage extends PageBase {
		static int counter=0;
		
		public BudgetPage(boolean markSection) { 
			super(markSection);
		}
				
		/**
		 * Each row is 17 points high, with its text baseline 12 points below the row top. The
		 * value is drawn first, then the label, then the row rules, and finally the offset moves
		 * on. A "continue" in a switch skips all of these, so suppressed rows leave no gap.
		 */
		@Override
		public byte drawPage(Graphics2D g) {

			// Column x positions relative to the margin: labels start at 0, the value column spans
			// 300–378 (78 points) and the amount column spans 378–455 (77 points). Offsets from
			// FormRenderer align text inside these widths.
			int cols[]={ 0,300,378,455 };
			// Each label's index matches a switch case below. Only the last entry of each label
			// array is drawn in bold, as a total.
			String taxLabels[]={"Einkommenssteuertarif","Steuerbares Einkommen",
					"Tarifsatz in Prozent","Steuerbares Einkommen normal","Einkommenssteuer normal",
					"Steuerbares Einkommen privilegiert","Einkommenssteuer privilegiert","Einfache Einkommenssteuer (100%)",
					"Steuerbares Vermögen","Tarifsatz in Promille","Einfache Vermögenssteuer (100%)","Total einfache Steuer; Einkommen + Vermögen (100%)"};
			String cantonTaxLabels[]={"Kantonssteuer","Gemeindesteuer",
					"Kirchensteuer 1","Kirchensteuer 2","Kirchensteuer 3","Feuerwehrsteuer","Total"}; 
			// Each church tax label gets the name of the confession found for type1, type2 or
			// type3. If the lookup throws for any reason, the generic numbered label remains.
			try {
				cantonTaxLabels[2]="Kirchensteuer "+Steueroptionen.getCurrentKonfessionOptions().
				findById(TaxData.Canton.current.type1).toString();
			} catch(Exception e) { }
			try {
				cantonTaxLabels[3]="Kirchensteuer "+Steueroptionen.getCurrentKonfessionOptions().
				findById(TaxData.Canton.current.type2).toString();
			} catch(Exception e) { }
			try {
				cantonTaxLabels[4]="Kirchensteuer "+Steueroptionen.getCurrentKonfessionOptions().
				findById(TaxData.Canton.current.type3).toString();
			} catch(Exception e) { }
			
			// Indices 0 to 7 match the cases in the federal tax switch, and the last row is the
			// bold total.
			String directTaxLabels[]={"Tarif","steuerbares Einkommen",
					"Entlastung qualifizierte Beteiligung Privat 40%","Entlastung qualifizierte Beteiligung Geschäft 50%",
					"steuerbares Einkommen nach privilegierter Besteuerung","Direkte Bundessteuer",
					"Abzug für Kinder und unterstützte Personen","Direkte Bundessteuer nach Abzug"};

			// check space, page full
			if(TaxFormPrinter.pageOffset+17*2+5+5>695)  return 1;

			// clear flags
			TaxFormPrinter.pageFlags.clear();
			
			// vertical spacing
			TaxFormPrinter.pageOffset+=17+5+6;
			
			// draw title
			{
				g.setFont(bodyFont);
				g.setFont(headerFont);
				String title="Grundlagen zur Steuerberechnung";
				g.drawString(title,TaxFormPrinter.defaultMargin+cols[0],TaxFormPrinter.pageOffset);
				g.setFont(bodyFont);
			}

			// draw header 
			TaxFormPrinter.pageOffset+=5+3;
			// The header row begins 8 points below the title baseline.
			FormRenderer.drawHeader(g,'z',TaxFormPrinter.pageOffset,cols,new String[]{ "Bezeichnung","Wert","Betrag" });

			TaxFormPrinter.pageOffset+=17;

			// draw values
			TaxValues cantonTaxes=TaxData.Canton.current;
			{ 
				// tmn is the normally taxed part: taxable income values[0] minus the privileged
				// income tma, clamped at zero. For example, 80000 and 10000 give 70000.
				double tma=TaxData.AppContext.calculator.getPrivilegedTaxableIncome();
				double tmn=TaxData.Canton.current.values[0]-tma;
				if(tmn<0) tmn=0;
				for(int i=0;i<taxLabels.length;i++) {
					if(i<taxLabels.length-1) g.setFont(bodyFont);
					else g.setFont(boldFont);
					switch(i) {
					case 0: g.drawString(TaxData.Canton.current.incomeTariff,TaxFormPrinter.defaultMargin+cols[1]+
							FormRenderer.centeredOffset(g,TaxData.Canton.current.incomeTariff,cols[2]-cols[1]),TaxFormPrinter.pageOffset+12); break;
					case 1:	g.drawString(TaxFormPrinter.formatMoney(TaxData.Canton.current.values[0]),TaxFormPrinter.defaultMargin+cols[1]+ 
							FormRenderer.rightOffset(g,TaxFormPrinter.formatMoney(TaxData.Canton.current.values[0]),cols[2]-cols[1]),TaxFormPrinter.pageOffset+12); break;
					case 2:	g.drawString(TaxFormPrinter.formatMoneyDigits(TaxData.Canton.current.values[1],4),
							TaxFormPrinter.defaultMargin+cols[1]+FormRenderer.rightOffset(g,TaxFormPrinter.formatMoneyDigits(TaxData.Canton.current.values[1],4),
									cols[2]-cols[1]),TaxFormPrinter.pageOffset+12); break;
					// Rows 3 to 5 exist only when there is privileged income. With tma equal to 0
					// they are skipped, including their label and rules.
					case 3:	if(tma==0) continue; g.drawString(TaxFormPrinter.formatMoney(tmn),
							TaxFormPrinter.defaultMargin+cols[1]+FormRenderer.rightOffset(g,TaxFormPrinter.formatMoney(tmn),cols[2]-cols[1]),TaxFormPrinter.pageOffset+12); break;
					case 4: if(tma==0) continue; g.drawString(TaxFormPrinter.formatMoney(TaxData.Canton.current.values[20]),
							TaxFormPrinter.defaultMargin+cols[2]+FormRenderer.rightOffset(g,TaxFormPrinter.formatMoney(TaxData.Canton.current.values[20]),
									cols[3]-cols[2]),TaxFormPrinter.pageOffset+12); break;
					case 5: if(tma==0) continue; g.drawString(TaxFormPrinter.formatMoney(TaxData.AppContext.calculator.getPrivilegedTaxableIncome()),
							TaxFormPrinter.defaultMargin+cols[1]+FormRenderer.rightOffset(g,TaxFormPrinter.formatMoney(TaxData.AppContext.calculator.getPrivilegedTaxableIncome()),
									cols[2]-cols[1]),TaxFormPrinter.pageOffset+12); break;
					// The privileged income tax row is skipped whenever values[21] is zero,
					// whatever tma is.
					case 6: if(TaxData.Canton.current.values[21]==0)continue;
							g.drawString(TaxFormPrinter.formatMoney(TaxData.Canton.current.values[21]),
							TaxFormPrinter.defaultMargin+cols[2]+FormRenderer.rightOffset(g,TaxFormPrinter.formatMoney(TaxData.Canton.current.values[21]),
									cols[3]-cols[2]),TaxFormPrinter.pageOffset+12); break;
					case 7: g.drawString(TaxFormPrinter.formatMoney(TaxData.Canton.current.values[2]),
							TaxFormPrinter.defaultMargin+cols[2]+FormRenderer.rightOffset(g,TaxFormPrinter.formatMoney(TaxData.Canton.current.values[2]),
									cols[3]-cols[2]),TaxFormPrinter.pageOffset+12); break;
					case 8: g.drawString(TaxFormPrinter.formatMoney(TaxData.Canton.current.values[3]),
							TaxFormPrinter.defaultMargin+cols[1]+FormRenderer.rightOffset(g,TaxFormPrinter.formatMoney(TaxData.Canton.current.values[3]),
									cols[2]-cols[1]),TaxFormPrinter.pageOffset+12); break;
					// Rates are shown with four digits (rows 2 and 9). Tax amounts in the amount
					// column use two.
					case 9: g.drawString(TaxFormPrinter.formatMoneyDigits(TaxData.Canton.current.values[4],4),
							TaxFormPrinter.defaultMargin+cols[1]+FormRenderer.rightOffset(g,TaxFormPrinter.formatMoneyDigits(TaxData.Canton.current.values[4],4),cols[2]-cols[1]),TaxFormPrinter.pageOffset+12); break;
					case 10: g.drawString(TaxFormPrinter.formatMoneyDigits(
							TaxData.Canton.current.values[5],2),
							TaxFormPrinter.defaultMargin+cols[2]+FormRenderer.rightOffset(g,TaxFormPrinter.formatMoneyDigits(TaxData.Canton.current.values[5],2),
									cols[3]-cols[2]),TaxFormPrinter.pageOffset+12); break;
					case 11: g.drawString(TaxFormPrinter.formatMoneyDigits(
							TaxData.Canton.current.values[6],2),
							TaxFormPrinter.defaultMargin+cols[2]+FormRenderer.rightOffset(g,TaxFormPrinter.formatMoneyDigits(TaxData.Canton.current.values[6],2),
									cols[3]-cols[2]),TaxFormPrinter.pageOffset+12); break;
					default: break;
					}
					// The label is drawn 3 points right of the margin so it clears the left rule.
					g.drawString(taxLabels[i],TaxFormPrinter.defaultMargin+cols[0]+3,TaxFormPrinter.pageOffset+12);
					// The rules use the page flags cleared at the start of drawPage.
					FormRenderer.drawRules(g,TaxFormPrinter.pageOffset,1,TaxFormPrinter.pageFlags,cols);
					TaxFormPrinter.pageOffset+=17;
				}
			}
			
			// warn if a pension income is an IV back payment
			for(PensionIncome pension: TaxData.Accounts.pensions) {
				// A warning is drawn only for pensions whose kind is 7. The break after the first
				// match means at most one warning appears, however many pensions match.
				if(pension.kind!=7) continue;
				g.setFont(boldFont.deriveFont(Font.BOLD|Font.ITALIC)); 
				g.setColor(Color.RED);
				TaxFormPrinter.pageOffset+=5+6; g.drawString("Aufgrund der IV-Nachzahlung kann EasyTax den Steuerbetrag nicht korrekt ermitteln.",TaxFormPrinter.defaultMargin,TaxFormPrinter.pageOffset+12);			
				TaxFormPrinter.pageOffset+=17+5+6;
				// The colour is reset to black so the following tables are not drawn in red. The
				// font is set again by the next title.
				g.setColor(Color.BLACK);
				break;
			}
			
			
			// vertical spacing
			TaxFormPrinter.pageOffset+=17+5+6;

			// draw cantonal taxes title
			{
				g.setFont(headerFont);
				String title="Kantons- und Gemeindesteuern";
				g.drawString(title,TaxFormPrinter.defaultMargin+cols[0],TaxFormPrinter.pageOffset);
				g.setFont(bodyFont);
			}
			
			// draw header 
			TaxFormPrinter.pageOffset+=5+3;
			FormRenderer.drawHeader(g,'z',TaxFormPrinter.pageOffset,cols,new String[]{ "Bezeichnung","Wert","Betrag" });

			// draw cantonal taxes
			{
				TaxFormPrinter.pageOffset+=17;
				// The divisor is used only by the three church tax rows.
				int d=TaxData.CivilStatus.getDivisor();
				double cantonTax=0;
				for(int i=0;i<cantonTaxLabels.length;i++) {
					if(i<cantonTaxLabels.length-1) g.setFont(bodyFont);
					else g.setFont(boldFont);
					switch(i) {
					case 0: g.drawString(TaxFormPrinter.formatMoney(112),TaxFormPrinter.defaultMargin+cols[1]+
							FormRenderer.rightOffset(g,TaxFormPrinter.formatMoney(112),cols[2]-cols[1]),TaxFormPrinter.pageOffset+12); 
							g.drawString(TaxFormPrinter.formatMoneyDigits(
									TaxData.Canton.current.values[7],2),
									TaxFormPrinter.defaultMargin+cols[2]+FormRenderer.rightOffset(g,TaxFormPrinter.formatMoneyDigits(TaxData.Canton.current.values[7],2),
											cols[3]-cols[2]),TaxFormPrinter.pageOffset+12); break;
					// The municipal tax is the total simple tax values[6] times the percentage
					// values[8], rounded to five Rappen. For example, 4000 × 120 / 100 = 4800.00.
					// The value column shows municipalityPercent, not values[8].
					case 1:	cantonTax=AppUtils.roundToFiveRappen((cantonTaxes.values[6]/100.0)*((double)cantonTaxes.values[8]));
							g.drawString(TaxFormPrinter.formatMoney(TaxData.Canton.current.municipalityPercent),TaxFormPrinter.defaultMargin+cols[1]+
								FormRenderer.rightOffset(g,TaxFormPrinter.formatMoney(TaxData.Canton.current.municipalityPercent),cols[2]-cols[1]),TaxFormPrinter.pageOffset+12);
							g.drawString(TaxFormPrinter.formatMoneyDigits(cantonTax,2),
									TaxFormPrinter.defaultMargin+cols[2]+FormRenderer.rightOffset(g,TaxFormPrinter.formatMoneyDigits(cantonTax,2),
											cols[3]-cols[2]),TaxFormPrinter.pageOffset+12); break;
					// Church tax is simple tax times the church rate, divided by the divisor and
					// multiplied by the number of members of that confession. For example, 4000 ×
					// 10 / 100 / 2 × 1 = 200.00. Rows 3 and 4 do the same with type2/values[10]
					// and type3/values[11].
					case 2:	cantonTax=AppUtils.roundToFiveRappen(((cantonTaxes.values[6]/100.0)*((double)cantonTaxes.values[9])/((double)d))*
							((double)TaxData.CivilStatus.getMemberCount(TaxData.Canton.current.type1)));
							g.drawString(TaxFormPrinter.formatMoney(TaxData.Canton.current.churchPercent1),TaxFormPrinter.defaultMargin+cols[1]+FormRenderer.rightOffset(g,TaxFormPrinter.formatMoney(TaxData.Canton.current.churchPercent1),
								cols[2]-cols[1]),TaxFormPrinter.pageOffset+12); 
							g.drawString(TaxFormPrinter.formatMoneyDigits(cantonTax,2),
									TaxFormPrinter.defaultMargin+cols[2]+FormRenderer.rightOffset(g,TaxFormPrinter.formatMoneyDigits(cantonTax,2),
											cols[3]-cols[2]),TaxFormPrinter.pageOffset+12); break;
					case 3:	cantonTax=AppUtils.roundToFiveRappen(((cantonTaxes.values[6]/100.0)*((double)cantonTaxes.values[10])/((double)d))*
							((double)TaxData.CivilStatus.getMemberCount(TaxData.Canton.current.type2)));
							g.drawString(TaxFormPrinter.formatMoney(TaxData.Canton.current.churchPercent2),TaxFormPrinter.defaultMargin+cols[1]+FormRenderer.rightOffset(g,TaxFormPrinter.formatMoney(TaxData.Canton.current.churchPercent2),
								cols[2]-cols[1]),TaxFormPrinter.pageOffset+12); 
							g.drawString(TaxFormPrinter.formatMoneyDigits(cantonTax,2),
									TaxFormPrinter.defaultMargin+cols[2]+FormRenderer.rightOffset(g,TaxFormPrinter.formatMoneyDigits(cantonTax,2),
											cols[3]-cols[2]),TaxFormPrinter.pageOffset+12); break;
					case 4:	cantonTax=AppUtils.roundToFiveRappen(((cantonTaxes.values[6]/100.0)*((double)cantonTaxes.values[11])/((double)d))*
							((double)TaxData.CivilStatus.getMemberCount(TaxData.Canton.current.type3)));
							g.drawString(TaxFormPrinter.formatMoney(TaxData.Canton.current.churchPercent3),TaxFormPrinter.defaultMargin+cols[1]+FormRenderer.rightOffset(g,TaxFormPrinter.formatMoney(TaxData.Canton.current.churchPercent3),
								cols[2]-cols[1]),TaxFormPrinter.pageOffset+12); 
							g.drawString(TaxFormPrinter.formatMoneyDigits(cantonTax,2),
									TaxFormPrinter.defaultMargin+cols[2]+FormRenderer.rightOffset(g,TaxFormPrinter.formatMoneyDigits(cantonTax,2),
											cols[3]-cols[2]),TaxFormPrinter.pageOffset+12); break;
					// The fire brigade tax and the total are taken straight from values[12] and
					// values[13], not summed from the rows above.
					case 5: g.drawString(TaxFormPrinter.formatMoneyDigits(TaxData.Canton.current.values[12],
							2),TaxFormPrinter.defaultMargin+cols[2]+FormRenderer.rightOffset(g,TaxFormPrinter.formatMoneyDigits(TaxData.Canton.current.values[12],2),
									cols[3]-cols[2]),TaxFormPrinter.pageOffset+12); break;
					case 6: g.drawString(TaxFormPrinter.formatMoneyDigits(TaxData.Canton.current.values[13],2),
							TaxFormPrinter.defaultMargin+cols[2]+FormRenderer.rightOffset(g,TaxFormPrinter.formatMoneyDigits(TaxData.Canton.current.values[13],2),
									cols[3]-cols[2]),TaxFormPrinter.pageOffset+12); break;
					default: break;
					}
					g.drawString(cantonTaxLabels[i],TaxFormPrinter.defaultMargin+cols[0]+3,TaxFormPrinter.pageOffset+12);
					FormRenderer.drawRules(g,TaxFormPrinter.pageOffset,1,TaxFormPrinter.pageFlags,cols);
					TaxFormPrinter.pageOffset+=17;
				}
			}

			// draw federal tax title
			TaxFormPrinter.pageOffset+=17+5+6;
			{
				g.setFont(headerFont);
				String title="Direkte Bundessteuer";
				g.drawString(title,TaxFormPrinter.defaultMargin+cols[0],TaxFormPrinter.pageOffset);
				g.setFont(bodyFont);
			}

			// draw header 
			TaxFormPrinter.pageOffset+=5+3;
			FormRenderer.drawHeader(g,'z',TaxFormPrinter.pageOffset,cols,new String[]{ "Bezeichnung","Wert","Betrag" });

			// deduction for children and supported persons
			double d=TaxData.CivilStatus.countDependents()*251;

			TaxFormPrinter.pageOffset+=17;
			for(int i=0;i<directTaxLabels.length;i++) {
				if(i<directTaxLabels.length-1) g.setFont(bodyFont);
				else g.setFont(boldFont);
				switch(i) {
				case 0: g.drawString(TaxData.CivilStatus.getFederalTariff(),
						TaxFormPrinter.defaultMargin+cols[1]+FormRenderer.centeredOffset(g,TaxData.CivilStatus.getFederalTariff(),
								cols[2]-cols[1]),TaxFormPrinter.pageOffset+12); break;
				case 1: g.drawString(TaxFormPrinter.formatMoney(TaxData.Canton.current.values[14]),
						TaxFormPrinter.defaultMargin+cols[1]+FormRenderer.rightOffset(g,TaxFormPrinter.formatMoney(TaxData.Canton.current.values[14]),
								cols[2]-cols[1]),TaxFormPrinter.pageOffset+12); break;
				// The relief rows 2 and 3 appear only when their amounts are non-zero. Row 4 shows
				// values[19] only when at least one relief amount applies.
				case 2:	if(TaxData.Canton.current.values[17]!=0) g.drawString(TaxFormPrinter.formatMoney(TaxData.Canton.current.values[17]),
						TaxFormPrinter.defaultMargin+cols[1]+FormRenderer.rightOffset(g,TaxFormPrinter.formatMoney(
								TaxData.Canton.current.values[17]),cols[2]-cols[1]),TaxFormPrinter.pageOffset+12); else continue; break;		
				case 3: if(TaxData.Canton.current.values[18]!=0) g.drawString(TaxFormPrinter.formatMoney(TaxData.Canton.current.values[18]),
						TaxFormPrinter.defaultMargin+cols[1]+FormRenderer.rightOffset(g,TaxFormPrinter.formatMoney(
								TaxData.Canton.current.values[18]),cols[2]-cols[1]),TaxFormPrinter.pageOffset+12); else continue; break;
				case 4: if(TaxData.Canton.current.values[17]+TaxData.Canton.current.values[18]!=0) g.drawString(TaxFormPrinter.formatMoney(TaxData.Canton.current.values[19]),
						TaxFormPrinter.defaultMargin+cols[1]+FormRenderer.rightOffset(g,TaxFormPrinter.formatMoney(
								TaxData.Canton.current.values[19]),cols[2]-cols[1]),TaxFormPrinter.pageOffset+12); else continue; break;				
				case 5: g.drawString(TaxFormPrinter.formatMoneyDigits(
						TaxData.Canton.current.values[15],2),
						TaxFormPrinter.defaultMargin+cols[2]+FormRenderer.rightOffset(g,TaxFormPrinter.formatMoneyDigits(TaxData.Canton.current.values[15],2),
								cols[3]-cols[2]),TaxFormPrinter.pageOffset+12); break;
				case 6: g.drawString(TaxFormPrinter.formatMoneyDigits(d*-1,2),
						TaxFormPrinter.defaultMargin+cols[2]+FormRenderer.rightOffset(g,TaxFormPrinter.formatMoneyDigits(d*-1,2),
								cols[3]-cols[2]),TaxFormPrinter.pageOffset+12); break;
				// The federal tax after the deduction is clamped at zero. For example, a tax of
				// 400 with d = 502 gives 0, not -102.
				case 7:	double cantonTax=TaxData.Canton.current.values[15]-d; if(cantonTax<0) cantonTax=0;
						g.drawString(TaxFormPrinter.formatMoneyDigits(cantonTax,2),TaxFormPrinter.defaultMargin+cols[2]+
						FormRenderer.rightOffset(g,TaxFormPrinter.formatMoneyDigits(cantonTax,2),
										cols[3]-cols[2]),TaxFormPrinter.pageOffset+12); break;
				default: break;
				}
				g.drawString(directTaxLabels[i],TaxFormPrinter.defaultMargin+cols[0]+3,TaxFormPrinter.pageOffset+12);
				FormRenderer.drawRules(g,TaxFormPrinter.pageOffset,1,TaxFormPrinter.pageFlags,cols);
				TaxFormPrinter.pageOffset+=17;
			}
			g.setFont(bodyFont);

			// Setting the section inactive after drawing marks it as done. The return value 2 then
			// reports that the whole page was drawn.
			setActive(false);

			// finished
			return 2;
		}
	}

}
