package ch.beldador.et.ag.personalien;

import static ch.beldador.et.ag.budget.TaxFormPrinter.defaultMargin;
import static ch.beldador.et.ag.budget.TaxFormPrinter.lastSheet;
import static ch.beldador.et.ag.budget.TaxFormPrinter.pageFlags;
import static ch.beldador.et.ag.budget.TaxFormPrinter.pageOffset;
import static ch.beldador.et.ag.budget.TaxFormPrinter.printSettings;
import static ch.beldador.et.lib.printing.FontSet.labelFont;
import static ch.beldador.et.lib.printing.FontSet.titleFont;
import static ch.beldador.et.lib.printing.FormRenderer.drawRowBorders;

import ch.beldador.et.ag.budget.PageBase;
import ch.beldador.et.ag.utils.data.records.PersonRecord;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.lib.printing.FormRenderer;
import ch.beldador.et.lib.printing.FormRenderer.FormSection;
import ch.beldador.et.lib.printing.FormRenderer.Sectioned;
import ch.beldador.et.lib.transfer.veredler.SituationenAG;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;

public class PersonalDataPage extends PageBase implements Sectioned
{
 static final String[] maritalStatuses={"",   "ledig", "verheiratet (ungetrennt)", "getrennt", "geschieden", "verwitwet"};

	public PersonalDataPage(boolean debug)
	{
		super(debug);
	}

	final FormSection personalSection=new FormSection((short)7);

  @Override
  public FormSection[] getSections() {return new FormSection[] {personalSection};}

	@Override
	public byte drawPage(Graphics2D g2)
	{
	g2.setFont(titleFont);
	pageOffset+=14;
	printSettings.register(lastSheet,SituationenAG.i26_STE1_Tax.formId());
	g2.drawString("Personalien, Berufs- und Familienverhältnisse am "+TaxData.appSettings.taxPeriod(),defaultMargin+0,pageOffset);

	// bracket along the right edge of the table
	{g2.setPaint(Color.black);g2.setStroke(new BasicStroke(1.0f));
	g2.drawLine(defaultMargin+445,   pageOffset, defaultMargin+455,   pageOffset);
	g2.drawLine(defaultMargin+455,   pageOffset, defaultMargin+455,   pageOffset+ 10   );
	g2.drawLine(defaultMargin+445 ,  pageOffset+ 10+630+60 ,   	defaultMargin+455 ,  pageOffset+ 10+630+60 );
	g2.drawLine(defaultMargin+455, 	pageOffset+  630+ 60,    defaultMargin+455,  pageOffset+ 10+630+60);
	}

	pageOffset+=15;
	FormRenderer.drawColumnHeaders(g2, 'l', pageOffset, new int[] {0, 62,258,455}, new String[] {"","Einzelperson/Ehemann/PartnerIn","Ehefrau/PartnerIn"});

	String[] rows={"","Name","Vorname","Strasse","PLZ/Ort","Tel.Privat","E-Mail","Gemeinde","Geburtsdatum","Konfession","Beruf/Tätigk.","Erwerbsaufn.","Arbeitgeber","Arbeitsort","Feuerwehr","Tarifbest."};
	for(int j=0;j<rows.length;j++) {
	pageFlags.clear();
	switch(j) {
		case 5: pageFlags.set(0); pageFlags.set(2); break;
		default: pageFlags.set(0);
	}
	switch(j) {
		case 3:
		case 4:
		case 6:
		case 7:
		case 15:
		 drawRowBorders(g2,pageOffset+j*17,1,pageFlags,new int[] {0,   62,455});
		 break;
		case 5:
				drawRowBorders(g2,pageOffset+j*17,1,pageFlags,new int[] {0,   62,     258,  320,455});
				break;
		default:
		 drawRowBorders(g2,pageOffset+j*17,1,pageFlags,new int[] {0, 62     ,258,   455});
	}

	g2.setFont(labelFont);
	if(j<rows.length) g2.drawString(rows[j],defaultMargin+3,pageOffset+j*17+12);

	String concubinage="";if(TaxData.civilStatus.partner.livesInConcubinage()) concubinage=", lebe im Konkubinat";
	PersonRecord employment=TaxData.accounts.employments.get(0);

	switch(j) {
	 case 1: g2.drawString(TaxData.civilStatus.taxpayerAddress.lastName,   defaultMargin+ 65,pageOffset+j*17+12); break;
	 case 2: g2.drawString(TaxData.civilStatus.taxpayerAddress.firstName,  defaultMargin+ 65, pageOffset+j*17+12); break;
	 case 3: g2.drawString(TaxData.civilStatus.taxpayerAddress.street   ,  defaultMargin+ 65, pageOffset+j*17+12); break;
	 case 4: g2.drawString(TaxData.civilStatus.taxpayerAddress.zipCode+" "+TaxData.civilStatus.taxpayerAddress.city      ,defaultMargin+ 65,pageOffset+j*17+12); break;
	 case 5: g2.drawString(TaxData.civilStatus.taxpayerAddress.phone   ,   defaultMargin+ 65 , pageOffset+j*17+12); g2.drawString("Tel. Geschäft",defaultMargin+ 261 , pageOffset+j*17+12); g2.drawString(TaxData.civilStatus.taxpayerAddress.businessPhone   ,   defaultMargin+ 323 , pageOffset+j*17+12); break;
	 case 6: g2.drawString(TaxData.civilStatus.taxpayerAddress.email+(TaxData.civilStatus.taxpayerAddress.allowsEmailContact()  ? "   (Kontaktaufnahme per E-Mail erlaubt)" : "   (Keine Kontaktaufnahme per E-Mail erwünscht)" ),   defaultMargin+ 65 , pageOffset+j*17+12); break;
	 case 7: g2.drawString(TaxData.civilStatus.taxpayerAddress.municipality,     defaultMargin+ 65 , pageOffset+j*17+12); break;
	 case 8: g2.drawString(TaxData.civilStatus.taxpayerAddress.birthDate   ,     defaultMargin+ 65 , pageOffset+j*17+12); break;
	 case 9: g2.drawString(TaxData.civilStatus.taxpayerAddress.religion    ,     defaultMargin+ 65 , pageOffset+j*17+12); break;
	 case 10: g2.drawString(TaxData.civilStatus.taxpayerAddress.occupation      ,defaultMargin+ 65 , pageOffset+j*17+12); break;
	 case 11: g2.drawString(TaxData.civilStatus.taxpayerAddress.employmentStart  ,defaultMargin+ 65 , pageOffset+j*17+12); break;
	 case 12: if(employment.period().equals(TaxData.appSettings.taxPeriod()))g2.drawString(employment.employer()  ,defaultMargin+ 65 , pageOffset+j*17+12); break;
	 case 13: if(employment.period().equals(TaxData.appSettings.taxPeriod()))g2.drawString(employment.workplace()  ,defaultMargin+ 65 , pageOffset+j*17+12); break;
	 case 14: g2.drawString(TaxData.civilStatus.taxpayerAddress.fireService ? "Ja" : "Nein" ,defaultMargin+ 65 , pageOffset+j*17+12); break;
	 case 15: g2.drawString(maritalStatuses[TaxData.civilStatus.partner.maritalStatus]+concubinage,defaultMargin+ 65 , pageOffset+j*17+12); break;
	}
	if(TaxData.civilStatus.partner.maritalStatus==2) {
		PersonRecord partnerEmployment=TaxData.accounts.employments.get(1);
		switch(j) {
		 case 1: g2.drawString(TaxData.civilStatus.partner.lastName,defaultMargin+ 261, pageOffset+j*17+12); break;
		 case 2: g2.drawString(TaxData.civilStatus.partner.firstName,defaultMargin+ 261 ,pageOffset+j*17+12); break;
		 case 8: g2.drawString(TaxData.civilStatus.partner.municipality,defaultMargin+ 261 ,pageOffset+j*17+12); break;
		 case 9: g2.drawString(TaxData.civilStatus.partner.birthDate,defaultMargin+ 261 ,pageOffset+j*17+12); break;
		 case 10: g2.drawString(TaxData.civilStatus.partner.religion,defaultMargin+ 261 ,pageOffset+j*17+12); break;
		 case 11: g2.drawString(TaxData.civilStatus.partner.occupation      ,defaultMargin+ 261 , pageOffset+j*17+12); break;
		 case 12: if(partnerEmployment.period().equals(TaxData.appSettings.taxPeriod()))g2.drawString(partnerEmployment.employer(),defaultMargin+ 261 ,pageOffset+j*17+12); break;
		 case 13: if(partnerEmployment.period().equals(TaxData.appSettings.taxPeriod()))g2.drawString(partnerEmployment.workplace(),defaultMargin+ 261 ,pageOffset+j*17+12); break;
		 case 14: g2.drawString(TaxData.civilStatus.partner.fireService? "Ja" : "Nein",defaultMargin+ 261 ,pageOffset+j*17+12); break;
		}
	}
	}

	pageFlags.clear();
	pageOffset+=272;
	if(TaxData.civilStatus.contact.present) {
		pageFlags.set(0);
		drawRowBorders(g2,pageOffset,TaxData.civilStatus.contact.rowCount(),pageFlags,new int[] {0,62,455});
		g2.drawString("Rückfragen",defaultMargin+ 3 , pageOffset+12);

		if(TaxData.civilStatus.contact.title!=null && TaxData.civilStatus.contact.title.length()>0)
		 {g2.drawString(TaxData.civilStatus.contact.title,defaultMargin+ 65 , pageOffset+12);pageOffset+=11;}
		if((TaxData.civilStatus.contact.lastName!=null && TaxData.civilStatus.contact.lastName.length()>0) || (TaxData.civilStatus.contact.firstName!=null && TaxData.civilStatus.contact.firstName.length()>0))
		 {g2.drawString(TaxData.civilStatus.contact.lastName+", "+TaxData.civilStatus.contact.firstName,defaultMargin+ 65 , pageOffset+12);pageOffset+=11;}

		g2.drawString(TaxData.civilStatus.contact.street+", "+TaxData.civilStatus.contact.zip+" "+TaxData.civilStatus.contact.city,defaultMargin+ 65 , pageOffset+12);pageOffset+=11;
		if(TaxData.civilStatus.contact.phone!=null && TaxData.civilStatus.contact.phone.length()>0) {
		 g2.drawString(TaxData.civilStatus.contact.phone,defaultMargin+ 65 , pageOffset+12);
		 pageOffset+=11;
		}
		if(TaxData.civilStatus.contact.email!=null && TaxData.civilStatus.contact.email.length()>0) {
		 g2.drawString(TaxData.civilStatus.contact.email+(TaxData.civilStatus.contact.allowsEmailContact() ? "   (Kontaktaufnahme per E-Mail erlaubt)" : "   (Keine Kontaktaufnahme per E-Mail erwünscht)" ),defaultMargin+ 65 , pageOffset+12);
		 pageOffset+=11;
		}

		pageFlags.clear();
		pageOffset+=6;
	}
	if(TaxData.civilStatus.proxy.isPresent()) {
		pageFlags.set(0);
		drawRowBorders(g2,pageOffset,TaxData.civilStatus.proxy.rowCount(),pageFlags,new int[] {0,62,455});
		g2.drawString("Bevollmächt.",defaultMargin+ 3 , pageOffset+12);

		if(TaxData.civilStatus.proxy.title()!=null && TaxData.civilStatus.proxy.title().length()>0)
		 {g2.drawString(TaxData.civilStatus.proxy.title(),defaultMargin+ 65 , pageOffset+12);pageOffset+=11;}
		if((TaxData.civilStatus.proxy.lastName()!=null && TaxData.civilStatus.proxy.lastName().length()>0)
		    || (TaxData.civilStatus.proxy.firstName()!=null && TaxData.civilStatus.proxy.firstName().length()>0))
		 {g2.drawString(TaxData.civilStatus.proxy.lastName()+", "+TaxData.civilStatus.proxy.firstName(),defaultMargin+ 65 , pageOffset+12);pageOffset+=11;}

		g2.drawString(TaxData.civilStatus.proxy.street()+", "+TaxData.civilStatus.proxy.zip()+" "+TaxData.civilStatus.proxy.city(),defaultMargin+ 65 , pageOffset+12);pageOffset+=11;
		if(TaxData.civilStatus.proxy.phone()!=null && TaxData.civilStatus.proxy.phone().length()>0) {
		 g2.drawString(TaxData.civilStatus.proxy.phone(),defaultMargin+ 65 , pageOffset+12);
		 pageOffset+=11;
		}
		if(TaxData.civilStatus.proxy.email()!=null && TaxData.civilStatus.proxy.email().length()>0) {
		 g2.drawString(TaxData.civilStatus.proxy.email()+(TaxData.civilStatus.proxy.allowsEmailContact() ? "   (Kontaktaufnahme per E-Mail erlaubt)" : "   (Keine Kontaktaufnahme per E-Mail erwünscht)" ),defaultMargin+ 65 , pageOffset+12);
	  pageOffset+=11;
		}

		pageFlags.clear();
		pageOffset+=6;
	}

	pageFlags.set(0);
	drawRowBorders(g2,pageOffset,1,pageFlags,new int[] {0,62,455});
	g2.drawString("Wohnsituation",defaultMargin+ 3 , pageOffset+12);
	String label;
	switch(TaxData.civilStatus.housing.type) {
		case 2: label="eigene Liegenschaft"; break;
		case 3: label="Wohnrecht: Kanton: "+FormRenderer.moneyFormat.format(TaxData.civilStatus.housing.cantonRent)+"  Bund: "+FormRenderer.moneyFormat.format(TaxData.civilStatus.housing.federalRent); break;
		default: label="Mieter/in oder wohnhaft bei den Eltern";
	}
	g2.drawString(label+(TaxData.civilStatus.housing.usufruct? " / Nutzniessung" : ""),defaultMargin+ 65, pageOffset+12);
	pageFlags.clear();
	pageOffset+=17;

	if(TaxData.civilStatus.partialTax.enabled) {
		pageFlags.set(0);
		drawRowBorders(g2,pageOffset,1,pageFlags,new int[] {0,62,455});
		g2.drawString("Unterj. Stpfl.",defaultMargin+ 3 , pageOffset+12);
		g2.drawString(TaxData.civilStatus.partialLiabilityText(),defaultMargin+ 65, pageOffset+12);
		pageOffset+=17;
		pageFlags.clear();
		pageOffset+=6;
	}

	drawFooter(false);
	return 2;
	}
}
