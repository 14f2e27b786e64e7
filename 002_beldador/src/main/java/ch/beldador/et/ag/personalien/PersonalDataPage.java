/*
 * Draws the personal-data sheet of a tax form onto a Graphics2D. It draws a title with the
 * reference date and a table of taxpayer and partner details, then optional blocks for a contact
 * for queries, an authorised representative, housing and partial-year liability. Layout depends on
 * static state shared with TaxFormPrinter. pageOffset is the running vertical position that every
 * block reads and then advances, pageFlags is cleared and set before each drawRules call, and
 * printSettings receives the last-sheet entry. All values are read from the static TaxData model.
 */
package ch.beldador.et.ag.personalien;

import static ch.beldador.et.ag.budget.TaxFormPrinter.defaultMargin;
import static ch.beldador.et.ag.budget.TaxFormPrinter.lastSheet;
import static ch.beldador.et.ag.budget.TaxFormPrinter.pageFlags;
import static ch.beldador.et.ag.budget.TaxFormPrinter.pageOffset;
import static ch.beldador.et.ag.budget.TaxFormPrinter.printSettings;
import static ch.beldador.et.lib.print.FontSet.labelFont;
import static ch.beldador.et.lib.print.FontSet.titleFont;
import static ch.beldador.et.lib.form.FormRenderer.drawRules;

import ch.beldador.et.ag.budget.PageBase;
import ch.beldador.et.ag.utils.model.income.AllowanceIncome;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.lib.form.FormRenderer;
import ch.beldador.et.lib.form.FormRenderer.FormSection;
import ch.beldador.et.lib.form.FormRenderer.Sectioned;
import ch.beldador.et.lib.transfer.veredler.SituationenAG;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;

/**
 * Page that draws itself in drawPage and exposes one form section through Sectioned.
 */
public class PersonalDataPage extends PageBase implements Sectioned
{
 /**
  * Indexed directly by Spouse.zivilstand in row 15. Index 0 is empty, so status 0 prints only the
  * concubinage suffix, and status 2 gives "verheiratet (ungetrennt)", the only status that also
  * fills the partner column.
  */
 static final String[] maritalStatuses={"",   "ledig", "verheiratet (ungetrennt)", "getrennt", "geschieden", "verwitwet"};

	public PersonalDataPage(boolean debug)
	{
		super(debug);
	}

	/**
	 * The single section handed out by getSections, created once per page instance.
	 */
	final FormSection personalSection=new FormSection((short)7);

  /**
   * Each call gets a new array holding the same personalSection object.
   */
  @Override
  public FormSection[] getSections() {return new FormSection[] {personalSection};}

	/**
	 * Draws the whole page top to bottom in one pass, starting from the current pageOffset and
	 * leaving it just below the last block drawn.
	 */
	@Override
	public byte drawPage(Graphics2D g2)
	{
	g2.setFont(titleFont);
	// Moves down to the title baseline, and the bracket below is anchored at this same offset.
	pageOffset+=14;
	// Records this form's id as the last sheet in the shared print settings.
	printSettings.put(lastSheet,SituationenAG.i26_STE1_Tax.formId());
	g2.drawString("Personalien, Berufs- und Familienverhältnisse am "+TaxData.AppSettings.getReferenceDate(),defaultMargin+0,pageOffset);

	// bracket along the right edge of the table
	{g2.setPaint(Color.black);g2.setStroke(new BasicStroke(1.0f));
	// The top corner is a 10-unit tick from x 445 to 455 plus a 10-unit drop. The bottom corner
	// sits at pageOffset+700 (10+630+60), so the bracket's length is fixed whatever optional
	// blocks follow.
	g2.drawLine(defaultMargin+445,   pageOffset, defaultMargin+455,   pageOffset);
	g2.drawLine(defaultMargin+455,   pageOffset, defaultMargin+455,   pageOffset+ 10   );
	g2.drawLine(defaultMargin+445 ,  pageOffset+ 10+630+60 ,   	defaultMargin+455 ,  pageOffset+ 10+630+60 );
	g2.drawLine(defaultMargin+455, 	pageOffset+  630+ 60,    defaultMargin+455,  pageOffset+ 10+630+60);
	}

	// The header sits 15 below the title. Column edges 0, 62, 258 and 455 give a label column, a
	// taxpayer column from 62 and a partner column from 258.
	pageOffset+=15;
	FormRenderer.drawHeader(g2, 'l', pageOffset, new int[] {0, 62,258,455}, new String[] {"","Einzelperson/Ehemann/PartnerIn","Ehefrau/PartnerIn"});

	// Index 0 is an unlabelled row, so the 15 labelled rows are indices 1 to 15, the case numbers
	// used by the switches below.
	String[] rows={"","Name","Vorname","Strasse","PLZ/Ort","Tel.Privat","E-Mail","Gemeinde","Geburtsdatum","Konfession","Beruf/Tätigk.","Erwerbsaufn.","Arbeitgeber","Arbeitsort","Feuerwehr","Tarifbest."};
	for(int j=0;j<rows.length;j++) {
	// pageFlags is shared, so it is reset for every row: bit 0 is set for all rows, and bit 2 only
	// for row 5.
	pageFlags.clear();
	switch(j) {
		case 5: pageFlags.set(0); pageFlags.set(2); break;
		default: pageFlags.set(0);
	}
	// Rows 3, 4, 6, 7 and 15 get one wide value cell (edges 0, 62, 455). Row 5 adds edges at 258
	// and 320 for the business phone, and all other rows keep the taxpayer/partner split at 258.
	switch(j) {
		case 3:
		case 4:
		case 6:
		case 7:
		case 15:
		 // Each row starts at pageOffset + j*17, e.g. row 4 at pageOffset+68.
		 drawRules(g2,pageOffset+j*17,1,pageFlags,new int[] {0,   62,455});
		 break;
		case 5:
				drawRules(g2,pageOffset+j*17,1,pageFlags,new int[] {0,   62,     258,  320,455});
				break;
		default:
		 drawRules(g2,pageOffset+j*17,1,pageFlags,new int[] {0, 62     ,258,   455});
	}

	g2.setFont(labelFont);
	// Labels are inset 3 from the margin with their baseline 12 below the row top, the same
	// baseline the values use.
	if(j<rows.length) g2.drawString(rows[j],defaultMargin+3,pageOffset+j*17+12);

	// Appended to the marital status in row 15 whenever a cohabitation partner name is present.
	String concubinage="";if(TaxData.CivilStatus.cohabitation.getPartnerDisplayName().length()>0) concubinage=", lebe im Konkubinat";
	// Employment 0 fills the taxpayer column, and employment 1 fills the partner column below.
	AllowanceIncome employment=TaxData.Accounts.incomes.getEmployment(0);

	switch(j) {
	 case 1: g2.drawString(TaxData.CivilStatus.TaxpayerAddress.nachname,   defaultMargin+ 65,pageOffset+j*17+12); break;
	 case 2: g2.drawString(TaxData.CivilStatus.TaxpayerAddress.vorname,  defaultMargin+ 65, pageOffset+j*17+12); break;
	 case 3: g2.drawString(TaxData.CivilStatus.TaxpayerAddress.strasse   ,  defaultMargin+ 65, pageOffset+j*17+12); break;
	 case 4: g2.drawString(TaxData.CivilStatus.TaxpayerAddress.plz1+" "+TaxData.CivilStatus.TaxpayerAddress.ort1      ,defaultMargin+ 65,pageOffset+j*17+12); break;
	 // Draws three strings: the private number at 65, the business-phone label at 261 and the
	 // business number at 323, each 3 past the cell edges 62, 258 and 320.
	 case 5: g2.drawString(TaxData.CivilStatus.TaxpayerAddress.telefonP   ,   defaultMargin+ 65 , pageOffset+j*17+12); g2.drawString("Tel. Geschäft",defaultMargin+ 261 , pageOffset+j*17+12); g2.drawString(TaxData.CivilStatus.TaxpayerAddress.telefonG   ,   defaultMargin+ 323 , pageOffset+j*17+12); break;
	 // Appends a note saying whether contact by e-mail is allowed.
	 case 6: g2.drawString(TaxData.CivilStatus.TaxpayerAddress.email+(TaxData.CivilStatus.TaxpayerAddress.getMitMail()  ? "   (Kontaktaufnahme per E-Mail erlaubt)" : "   (Keine Kontaktaufnahme per E-Mail erwünscht)" ),   defaultMargin+ 65 , pageOffset+j*17+12); break;
	 case 7: g2.drawString(TaxData.CivilStatus.TaxpayerAddress.municipality,     defaultMargin+ 65 , pageOffset+j*17+12); break;
	 case 8: g2.drawString(TaxData.CivilStatus.TaxpayerAddress.geburtsdatum   ,     defaultMargin+ 65 , pageOffset+j*17+12); break;
	 case 9: g2.drawString(TaxData.CivilStatus.TaxpayerAddress.konfession    ,     defaultMargin+ 65 , pageOffset+j*17+12); break;
	 case 10: g2.drawString(TaxData.CivilStatus.TaxpayerAddress.beruf      ,defaultMargin+ 65 , pageOffset+j*17+12); break;
	 case 11: g2.drawString(TaxData.CivilStatus.TaxpayerAddress.erwerbsaufnahme  ,defaultMargin+ 65 , pageOffset+j*17+12); break;
	 // Employer and workplace are printed only when the employment period equals the reference
	 // date shown in the title. Otherwise the cell stays empty.
	 case 12: if(employment.period().equals(TaxData.AppSettings.getReferenceDate()))g2.drawString(employment.employer()  ,defaultMargin+ 65 , pageOffset+j*17+12); break;
	 case 13: if(employment.period().equals(TaxData.AppSettings.getReferenceDate()))g2.drawString(employment.workplace()  ,defaultMargin+ 65 , pageOffset+j*17+12); break;
	 case 14: g2.drawString(TaxData.CivilStatus.TaxpayerAddress.feuerwehr ? "Ja" : "Nein" ,defaultMargin+ 65 , pageOffset+j*17+12); break;
	 case 15: g2.drawString(maritalStatuses[TaxData.CivilStatus.Spouse.zivilstand]+concubinage,defaultMargin+ 65 , pageOffset+j*17+12); break;
	}
	// The partner column is filled only for status 2. For any other status those cells stay blank,
	// although their rules were drawn.
	if(TaxData.CivilStatus.Spouse.zivilstand==2) {
		AllowanceIncome partnerEmployment=TaxData.Accounts.incomes.getEmployment(1);
		switch(j) {
		 case 1: g2.drawString(TaxData.CivilStatus.Spouse.name,defaultMargin+ 261, pageOffset+j*17+12); break;
		 case 2: g2.drawString(TaxData.CivilStatus.Spouse.vorname,defaultMargin+ 261 ,pageOffset+j*17+12); break;
		 case 7: g2.drawString(TaxData.CivilStatus.Spouse.gemeinde,defaultMargin+ 261 ,pageOffset+j*17+12); break;
		 case 8: g2.drawString(TaxData.CivilStatus.Spouse.geburtsdatum,defaultMargin+ 261 ,pageOffset+j*17+12); break;
		 case 9: g2.drawString(TaxData.CivilStatus.Spouse.konfession,defaultMargin+ 261 ,pageOffset+j*17+12); break;
		 case 10: g2.drawString(TaxData.CivilStatus.Spouse.beruf      ,defaultMargin+ 261 , pageOffset+j*17+12); break;
		 case 12: if(partnerEmployment.period().equals(TaxData.AppSettings.getReferenceDate()))g2.drawString(partnerEmployment.employer(),defaultMargin+ 261 ,pageOffset+j*17+12); break;
		 case 13: if(partnerEmployment.period().equals(TaxData.AppSettings.getReferenceDate()))g2.drawString(partnerEmployment.workplace(),defaultMargin+ 261 ,pageOffset+j*17+12); break;
		 case 14: g2.drawString(TaxData.CivilStatus.Spouse.feuerwehr? "Ja" : "Nein",defaultMargin+ 261 ,pageOffset+j*17+12); break;
		}
	}
	}

	pageFlags.clear();
	// Sixteen rows of 17 units give 272, which moves pageOffset just below the table.
	pageOffset+=272;
	// The rule height comes from the model's rowCount(), while each text line printed here
	// advances pageOffset by 11 inside that area.
	if(TaxData.CivilStatus.rueckfrage.aktiv) {
		pageFlags.set(0);
		drawRules(g2,pageOffset,TaxData.CivilStatus.rueckfrage.rowCount(),pageFlags,new int[] {0,62,455});
		g2.drawString("Rückfragen",defaultMargin+ 3 , pageOffset+12);

		// Empty company or name lines are skipped. The name line prints "name, vorname" if either
		// part is non-empty, so one side may be printed empty.
		if(TaxData.CivilStatus.rueckfrage.firma!=null && TaxData.CivilStatus.rueckfrage.firma.length()>0)
		 {g2.drawString(TaxData.CivilStatus.rueckfrage.firma,defaultMargin+ 65 , pageOffset+12);pageOffset+=11;}
		if((TaxData.CivilStatus.rueckfrage.name!=null && TaxData.CivilStatus.rueckfrage.name.length()>0) || (TaxData.CivilStatus.rueckfrage.vorname!=null && TaxData.CivilStatus.rueckfrage.vorname.length()>0))
		 {g2.drawString(TaxData.CivilStatus.rueckfrage.name+", "+TaxData.CivilStatus.rueckfrage.vorname,defaultMargin+ 65 , pageOffset+12);pageOffset+=11;}

		// Street, postcode and town are printed as one line whether or not they are set.
		g2.drawString(TaxData.CivilStatus.rueckfrage.strasse+", "+TaxData.CivilStatus.rueckfrage.plz+" "+TaxData.CivilStatus.rueckfrage.ort,defaultMargin+ 65 , pageOffset+12);pageOffset+=11;
		if(TaxData.CivilStatus.rueckfrage.telefon!=null && TaxData.CivilStatus.rueckfrage.telefon.length()>0) {
		 g2.drawString(TaxData.CivilStatus.rueckfrage.telefon,defaultMargin+ 65 , pageOffset+12);
		 pageOffset+=11;
		}
		if(TaxData.CivilStatus.rueckfrage.email!=null && TaxData.CivilStatus.rueckfrage.email.length()>0) {
		 g2.drawString(TaxData.CivilStatus.rueckfrage.email+(TaxData.CivilStatus.rueckfrage.isEmailKontakt() ? "   (Kontaktaufnahme per E-Mail erlaubt)" : "   (Keine Kontaktaufnahme per E-Mail erwünscht)" ),defaultMargin+ 65 , pageOffset+12);
		 pageOffset+=11;
		}

		pageFlags.clear();
		// Leaves a 6-unit gap before the next block.
		pageOffset+=6;
	}
	// The representative block uses the same line and spacing rules as the query contact above,
	// read through getters.
	if(TaxData.CivilStatus.Representative.isVertreterJa()) {
		pageFlags.set(0);
		drawRules(g2,pageOffset,TaxData.CivilStatus.Representative.rowCount(),pageFlags,new int[] {0,62,455});
		g2.drawString("Bevollmächt.",defaultMargin+ 3 , pageOffset+12);

		if(TaxData.CivilStatus.Representative.getFirma()!=null && TaxData.CivilStatus.Representative.getFirma().length()>0)
		 {g2.drawString(TaxData.CivilStatus.Representative.getFirma(),defaultMargin+ 65 , pageOffset+12);pageOffset+=11;}
		if((TaxData.CivilStatus.Representative.getName()!=null && TaxData.CivilStatus.Representative.getName().length()>0)
		    || (TaxData.CivilStatus.Representative.getVorname()!=null && TaxData.CivilStatus.Representative.getVorname().length()>0))
		 {g2.drawString(TaxData.CivilStatus.Representative.getName()+", "+TaxData.CivilStatus.Representative.getVorname(),defaultMargin+ 65 , pageOffset+12);pageOffset+=11;}

		g2.drawString(TaxData.CivilStatus.Representative.getStrasse()+", "+TaxData.CivilStatus.Representative.getPlz()+" "+TaxData.CivilStatus.Representative.getOrt(),defaultMargin+ 65 , pageOffset+12);pageOffset+=11;
		if(TaxData.CivilStatus.Representative.getTel()!=null && TaxData.CivilStatus.Representative.getTel().length()>0) {
		 g2.drawString(TaxData.CivilStatus.Representative.getTel(),defaultMargin+ 65 , pageOffset+12);
		 pageOffset+=11;
		}
		if(TaxData.CivilStatus.Representative.getEmail()!=null && TaxData.CivilStatus.Representative.getEmail().length()>0) {
		 g2.drawString(TaxData.CivilStatus.Representative.getEmail()+(TaxData.CivilStatus.Representative.isEmailAllowed() ? "   (Kontaktaufnahme per E-Mail erlaubt)" : "   (Keine Kontaktaufnahme per E-Mail erwünscht)" ),defaultMargin+ 65 , pageOffset+12);
	  pageOffset+=11;
		}

		pageFlags.clear();
		pageOffset+=6;
	}

	pageFlags.set(0);
	drawRules(g2,pageOffset,1,pageFlags,new int[] {0,62,455});
	g2.drawString("Wohnsituation",defaultMargin+ 3 , pageOffset+12);
	String label;
	// Types 2 and 3 have their own text, and any other value falls back to the tenant text. Type 3
	// formats the cantonal and federal values with moneyFormat.
	switch(TaxData.CivilStatus.housing.type) {
		case 2: label="eigene Liegenschaft"; break;
		case 3: label="Wohnrecht: Kanton: "+FormRenderer.moneyFormat.format(TaxData.CivilStatus.housing.cantonValue)+"  Bund: "+FormRenderer.moneyFormat.format(TaxData.CivilStatus.housing.federalValue); break;
		default: label="Mieter/in oder wohnhaft bei den Eltern";
	}
	// Adds the usufruct suffix to whichever housing label was chosen.
	g2.drawString(label+(TaxData.CivilStatus.housing.usufruct? " / Nutzniessung" : ""),defaultMargin+ 65, pageOffset+12);
	pageFlags.clear();
	// This single row advances 17 with no extra gap, unlike the optional blocks, which add 6.
	pageOffset+=17;

	// Drawn only when partial-year liability is active, as one row with text from
	// partialLiabilityText, followed by a 17+6 advance.
	if(TaxData.CivilStatus.unterjaehrig.active) {
		pageFlags.set(0);
		drawRules(g2,pageOffset,1,pageFlags,new int[] {0,62,455});
		g2.drawString("Unterj. Stpfl.",defaultMargin+ 3 , pageOffset+12);
		g2.drawString(TaxData.CivilStatus.partialLiabilityText(),defaultMargin+ 65, pageOffset+12);
		pageOffset+=17;
		pageFlags.clear();
		pageOffset+=6;
	}

	// Marks the page inactive after drawing and returns 2 to the caller.
	setActive(false);
	return 2;
	}
}
