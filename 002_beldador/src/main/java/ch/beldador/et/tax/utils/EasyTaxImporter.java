/*
 * Reads a cantonal tax declaration exported as an XML DOM document and loads it into the static
 * TaxData model and the ValueStore of form positions. importDocument checks canton, year and
 * declaration mode, resets TaxData and loads the prior-year form positions. It then calls the
 * section importers picked by the caller and always importEinreichen, and returns a summary of
 * what was loaded. Each importer catches its own exceptions and passes them to logError, which
 * fills a shared static log that importDocument saves to a file at the end. The has* helpers and
 * checkBadPanels inspect a document without importing it.
 */
package ch.beldador.et.tax.utils;

import ch.beldador.logging.Log;
import ch.beldador.compos.CompoLib;
import ch.beldador.compos.MessageDialog;
import ch.beldador.et.ag.aktieoption.SecurityKind;
import ch.beldador.et.ag.utils.imports.AnnuityImporter;
import ch.beldador.et.ag.utils.imports.AssetManagementImporter;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.data.records.SupportData;
import ch.beldador.et.ag.utils.model.person.ChildData;
import ch.beldador.et.ag.utils.model.person.ExSpouse;
import ch.beldador.et.ag.utils.model.person.CareRecipient;
import ch.beldador.et.ag.utils.data.records.IncomeList;
import ch.beldador.et.ag.utils.data.records.TravelCostRecord;
import ch.beldador.et.ag.utils.data.records.CapitalBenefit;
import ch.beldador.et.ag.utils.model.income.AllowanceIncome;
import ch.beldador.et.ag.utils.model.income.PensionIncome;
import ch.beldador.et.ag.utils.model.entries.PensionEntry;
import ch.beldador.et.ag.utils.model.data.IncomeData;
import ch.beldador.et.ag.utils.model.income.OtherIncome;
import ch.beldador.et.ag.utils.data.records.TransportMode;
import ch.beldador.et.ag.utils.data.records.DeductionEntry;
import ch.beldador.et.ag.utils.securities.Inheritance;
import ch.beldador.et.ag.utils.securities.DebtModel;
import ch.beldador.et.ag.utils.model.assets.SecurityItem;
import ch.beldador.et.ag.utils.model.assets.LifeInsurance;
import ch.beldador.et.ag.utils.data.securities.VehicleData;
import ch.beldador.et.ag.utils.model.assets.Partnership;
import ch.beldador.et.ag.utils.securities.positions.Security;
import ch.beldador.et.ag.utils.securities.positions.BarschaftPosition;
import ch.beldador.et.ag.utils.securities.positions.Bond;
import ch.beldador.et.ag.utils.data.securities.positions.metals.MetalType;
import ch.beldador.et.ag.utils.data.records.property.PropertyRecord;
import ch.beldador.et.ag.utils.data.records.property.PropertyList;

import ch.beldador.et.ag.utils.tax.model.records.MortgageRecord;
import ch.beldador.et.lib.AppUtils;
import ch.beldador.et.lib.NodeReader;
import ch.beldador.et.lib.types.Location;
import ch.beldador.et.lib.types.SecurityTypes.SecurityType;
import ch.beldador.et.lib.form.ValueStore;
import ch.beldador.et.lib.xml.XmlHelper;
import ch.beldador.et.lib.kursliste.Waehrung;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.Hashtable;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Holds only static members, so the error state in logBuffer and hasErrors is shared by every call
 * and belongs to whichever importDocument run is under way.
 */
public class EasyTaxImporter {

    /**
     * Created afresh by importDocument with a header, then appended to by logError. Until
     * importDocument has run once it is null, so logError needs importDocument to have set it
     * first.
     */
    static StringBuffer logBuffer;
    /**
     * Reset to false at the start of every importDocument run and set by logError. importDocument
     * reads it at the end to decide whether the error log file is written and shown.
     */
    static boolean hasErrors = false;

    /**
     * Kleine Funktion zum Erfassen von Importfehlern
     */
    public static void logError(String s)
    {
        // The flag is set before the text is appended, so any logged line also makes
        // importDocument write the log file. The same text goes to standard error for console
        // runs.
        hasErrors = true;
        logBuffer.append(s).append("\n");

        System.err.println(s);
    }

    /**
     * Returns the smaller of a 5/95 quota of a base amount and form position pos_397, never below
     * zero. typ 0 takes the base from pos_401 and any other value takes it from the federal net
     * income position. Example: base 95000 gives 95000 * 5 / 95 = 5000; with pos_397 at 3000 the
     * result is 3000, and with pos_397 at 8000 it is 5000.
     */
    static long computeCappedDeduction(int typ) {
        long abzug = 0;
        long basis = 0;
        if (typ == 0)
        {
            basis = ValueStore.getValue(0, TaxFormCodes.FormCode.pos_401);
        }
        else
        {
            basis = ValueStore.getValue(0, TaxFormCodes.FormCode.pos_BundNettoeinkommenDirBundessteuer);
        }

        // The quota is compared as a double and only cast to long when chosen, so the cast
        // truncates toward zero. A base of 10000 gives 526.31…, stored as 526.
        if ((basis * 5.00 / 95.00) < ValueStore.getValue(0, TaxFormCodes.FormCode.pos_397))
        {
            abzug = ((long)((basis * 5.00 / 95.00)));
        }
        else
        {
            abzug = ValueStore.getValue(0, TaxFormCodes.FormCode.pos_397);
        }

        // A negative base, for example a net loss, makes the quota negative and it would win the
        // comparison. The clamp turns that into 0.
        if (abzug < 0)
        {
            abzug = 0;
        }

        return abzug;
    }

    ////Hauptfunktion, importiert das EasyTax-Dokument
    ////@param
    ////doc     Document; DOM-Document-Objekt des Etax-Files
    ////blnPerson Boolean; Wenn True, so wird der Reiter Personen importiert
    ////blnEink     Boolean; Wenn True, so wird der Reiter Einkommen importiert
    ////blnVerm   Boolean; Wenn True, so wird der Reiter Vermögen importiert
    ////blnWertschr Boolean; Wenn True, so wird der Reiter Wertschriften importiert
    ////blnLieg   Boolean; Wenn True, so wird der Reiter Liegenschaften importiert
    ////blnZuwend Boolean; Wenn True, so wird der Reiter "freiw. Zuwendungen" importiert
    ////@return
    ////String-Array mit den importierten Bezeichnungen, null bei Abbruch

    public static String[] importDocument(Document doc,
                                          boolean blnPerson,
                                          boolean blnEink,
                                          boolean blnVerm,
                                          boolean blnWertschr,
                                          boolean blnLieg,
                                          boolean blnZuwend)
    {
        Node xRoot;
        Hashtable Panel;

        Hashtable aAdmin;
        NodeReader FileCheck;
        Hashtable Unterj;
        NodeReader aUnterj;

        Hashtable aPos;

        // Both static error fields are reset here, so lines logged by an earlier run don't appear
        // in this run's log or trigger its file.
        hasErrors = false;
        // The header lines (platform, chosen mode, Java version, time stamp) come first, so each
        // saved log starts with the context needed to reproduce the import.
        logBuffer = new StringBuffer("EasyTax 2019 AG\n");
        logBuffer.append(System.getProperty("os.name") + " " + System.getProperty("os.version") + " / " + System.getProperty("os.arch") + "\n");
        logBuffer.append("Gewählter Modus: +" + TaxData.AppSettings.getUjMode());

        logBuffer.append("Java-Version: "+System.getProperty("java.version")+"\n");

        // In SimpleDateFormat the pattern letters hh give the 12-hour clock hour, and the pattern
        // has no AM/PM marker.
        logBuffer.append(new SimpleDateFormat("d.M.yyyy hh:mm:ss").format(new GregorianCalendar().getTime())+"\n");

        logBuffer.append("Fehler-Log:\n");

        try {
            // The wait cursor is hidden in the outer finally, so it comes back on every path,
            // including the early returns for a rejected file and the fatal catch.
            CompoLib.showWaitCursor();

            // The chosen mode and the unterjaehrig setting are saved before TaxData.reset() and
            // written back right after it. The values picked before the import are what hold
            // during and after it.
            int etaxTyp = TaxData.AppSettings.getUjMode();
            TaxData.Unterjaehrig fallback = TaxData.CivilStatus.unterjaehrig;

            // Force a deep reset of the context
            TaxData.reset();
            TaxData.AppSettings.setUjMode((byte) etaxTyp);
            TaxData.CivilStatus.unterjaehrig = fallback;
            // Stays true only while the prior-year positions are written into ValueStore. It is
            // switched off again before the section importers run.
            TaxData.CivilStatus.importState.importing = true;

            // Maps each top-level child element name of the document to its node. Because
            // Hashtable.put replaces, a repeated name keeps only its last occurrence. Text nodes
            // between elements are also stored, under their DOM name.
            Panel = new Hashtable();

            // The null check comes after the reset, so a null document still leaves TaxData reset
            // when null is returned.
            if (doc == null) {
                MessageDialog.showNoticeDefault("Fehler: Ungültige EasyTax-Datei! Das Dokument konnte nicht gelesen werden.");
                return null;
            }

            // Starts as true. importPersonen sets it to false as soon as the taxpayer, spouse or
            // any child has a Konf value other than KONFESSIONEN[3].
            TaxData.CivilStatus.importState.defaultKonfession = true;
            xRoot = doc.getDocumentElement().getFirstChild();

            while(xRoot != null) {
                Panel.put(xRoot.getNodeName(), xRoot);
                xRoot = xRoot.getNextSibling();
            }

            // Any exception while looking up Admin, FileCheck or the fields below goes to the
            // outer catch, which returns null without showing a dialog.
            aAdmin = XmlHelper.getChildren((Node) Panel.get("Admin"));
            FileCheck = new NodeReader((Node) aAdmin.get("FileCheck"));

            // Calling equals on the literal means a null Kanton value is treated as a wrong canton
            // instead of throwing.
            if (!"AG".equals(FileCheck.getString("Kanton")))
            {
                MessageDialog.showNoticeDefault("Ungültige EasyTax-Datei: Falscher Kanton.\nSie benötigen EasyTax "+FileCheck.getString("Kanton"));
                return null;
            }

            // Check Jahr und Typ, sonst abbrechen
            Unterj = XmlHelper.getChildren((Node) Panel.get("Personen"));
            // The Unterj reader is only consulted by modes 1 and 2, which need the declaration
            // type as well as the year.
            aUnterj = new NodeReader((Node) Unterj.get("Unterj"));

            // Mode 0 accepts only the previous year: if getYear() returns Y, the file must carry
            // Y-1. The dialog names the product year the file belongs to, which is its Jahr plus
            // one.
            if (etaxTyp == 0) { // Zurückliegend
                //  Jahr einlesen
                if (FileCheck.getInt("Jahr") == AppUtils.getGlobals().getYear()-1) {}
                else {
                    MessageDialog.showNoticeDefault("Ungültige EasyTax-Datei: Falsches Jahr.\nSie benötigen EasyTax "+(FileCheck.getInt("Jahr")+1));
                    return null;
                }
            }
            else if (etaxTyp == 1) // Laufendes Jahr, unterjährig
            {
                // Jahr und Typ einlesen
                if (FileCheck.getInt("Jahr") == AppUtils.getGlobals().getYear()) {
                    // Mode 1 needs the current year plus an Unterj node that is checked and has
                    // Art 2. Every other combination gets the same rejection text as a wrong year.
                    if (aUnterj.isChecked() && aUnterj.getByte("Art") == 2) // True: Unterjährig mehrere, False: Unterjährig
                    {
                    }
                    else {
                        MessageDialog.showNoticeDefault("Ungültige EasyTax-Datei!\nStellen Sie sicher, dass sie die richtige Version von EasyTax verwenden und dass Sie vor dem Import die richtige Option wählen.\nFür die unterjährige Deklaration dieser Art müssen Sie eine Deklaration unterjährig 01.01. bis "+ TaxData.AppSettings.getTaxYear() +" importieren.");
                        return null;
                    }
                }
                else {
                    MessageDialog.showNoticeDefault("Ungültige EasyTax-Datei!\nStellen Sie sicher, dass sie die richtige Version von EasyTax verwenden und dass Sie vor dem Import die richtige Option wählen.\nFür die unterjährige Deklaration dieser Art müssen Sie eine Deklaration unterjährig 01.01. bis "+ TaxData.AppSettings.getTaxYear() +" importieren.");
                    return null;
                }
            }
            else if (etaxTyp == 2) {     // In Jahr - unterjährige Abrechnung einer Periode
                // Mode 2 accepts the current year with any Art except 2, which is the opposite of
                // the mode 1 rule. A file made for one of these modes is rejected by the other.
                if (FileCheck.getInt("Jahr") == AppUtils.getGlobals().getYear()) {// Importdatei hat gleiches Jahr wie die Periode? OK!

                    if (aUnterj.getByte("Art") != 2) {
                    }
                    else {
                        MessageDialog.showNoticeDefault("Ungültige EasyTax-Datei: Falsches Jahr.\nStellen Sie sicher, dass sie die richtige Version von EasyTax verwenden und dass Sie vor dem Import die richtige Option wählen.\n");
                        return null;
                    }
                }
                else {
                    MessageDialog.showNoticeDefault("Ungültige EasyTax-Datei: Falsches Jahr.\nStellen Sie sicher, dass sie die richtige Version von EasyTax verwenden und dass Sie vor dem Import die richtige Option wählen.\n");
                    return null;
                }
            }
            else {
                // Only modes 0, 1 and 2 are handled; any other stored mode stops the import before
                // TaxData is filled.
                MessageDialog.showNoticeDefault("Fataler Fehler!");
                return null;
            }

            // Vorjahrespositionen einlesen
            try
            {
                // Prior-year positions are child elements named "edv" followed by a FormCode's
                // code, each holding its amount in attribute S. Every FormCode value is looked up
                // once. Codes absent from the file keep the value left after the reset.
                aPos = XmlHelper.getChildren((Node) aAdmin.get("aPos"));
                // Automatic recalculation is off during the bulk writes, and the finally turns it
                // back on even when parsing fails.
                ValueStore.autoUpdate = false;
                int i;
                Node oNode;
                  // With no position children the loop is skipped and ValueStore stays at its
                  // reset values.
                  if (!aPos.isEmpty()) {
                      for (i = 0; i < TaxFormCodes.FormCode.values().length; i++)
                      {
                        if (i == 300)
                        {
                            System.out.println("");
                        }
                        oNode = ((Node) aPos.get("edv" + TaxFormCodes.FormCode.values()[i].getCode()));

                        if (oNode != null)
                        {
                            // The catch sits outside the loop, so a missing S attribute or a
                            // non-numeric amount stops the loading of all later positions. It is
                            // logged only once.
                            ValueStore.setValue(
                                    0,
                                    TaxFormCodes.FormCode.values()[i],
                                Long.parseLong(oNode.getAttributes().getNamedItem("S").getNodeValue()));
                        }
                    }
                }
            }
            catch (Exception Err)
            {
                logError("Fehler beim importieren der Vorjahrespositionen. ");
            }
            finally {
                ValueStore.autoUpdate = true;
            }
            // Cleared before the section importers run, so their writes into TaxData happen with
            // the importing flag off.
            TaxData.CivilStatus.importState.importing = false;

            // Zuerst Personendatei Importieren
            if (blnPerson)
                importPersonen(Panel);

            if (blnEink)
                importEinkommen(Panel);

            if (blnVerm)
                importVermoegen(Panel);

            if (blnWertschr)
                importWertschriften(Panel);

            if (blnLieg)
                importLiegenschaften(Panel);

            if (blnZuwend)
                importFreiwilligeZuwendungen(Panel);

            // Runs regardless of the caller's flags, so the submission e-mail settings are always
            // taken from the file.
            importEinreichen(Panel);

            // The summary always starts with Personalien, even when blnPerson is false. After it
            // comes one line per collection that is not empty, worded in the singular for one item
            // and with the count for more. Example: three entries in incomes give "3
            // unselbstständige Erwerbe"; zero entries give no line.
            ArrayList<String> importListe = new ArrayList<String>();
            importListe.clear();
            importListe.add("Personalien");

            // The counts are read from TaxData after the importers ran, so they reflect entries
            // actually kept. Entries skipped by type filters, blank checks or errors are not
            // counted.
            int itemcount = TaxData.Accounts.incomes.size();
            if (itemcount == 1) {importListe.add("1 unselbstständiger Erwerb");}
            else if (itemcount > 1) {importListe.add(itemcount + " unselbstständige Erwerbe");}

            itemcount = TaxData.Accounts.taggeldEintraege.size();
            if (itemcount == 1) {importListe.add("1 weitere Vergütung");}
            else if (itemcount > 1) {importListe.add(itemcount+" weitere Vergütungen");}

            itemcount = TaxData.Accounts.selfEmployed.size();
            if (itemcount == 1) {importListe.add("1 selbstständiger Erwerb");}
            else if (itemcount > 1) {importListe.add(itemcount+" selbstständige Erwerbe");}

            itemcount = TaxData.Accounts.pensions.size();
            if (itemcount == 1) {importListe.add("1 Sozialversicherung");}
            else if (itemcount > 1) {importListe.add(itemcount+" Sozialversicherungen");}

            itemcount = TaxData.Accounts.pensionInsurances.size();
            if (itemcount == 1) {importListe.add("1 Vorsorgeversicherung");}
            else if (itemcount > 1) {importListe.add(itemcount+" Vorsorgeversicherungen");}

            itemcount = TaxData.Accounts.capitalBenefits.size();
            if (itemcount == 1) {importListe.add("1 Kapitalabfindung");}
            else if (itemcount > 1) {importListe.add(itemcount+" Kapitalabfindungen");}

            itemcount = TaxData.Accounts.otherIncomes.size();
            if (itemcount == 1) {importListe.add("1 übrige Einkunft");}
            else if (itemcount > 1) {importListe.add(itemcount+" übrige Einkünfte");}

            itemcount = TaxData.AppContext.inheritances.size();
            if (itemcount == 1) {importListe.add("1 unverteilte Erbschaft");}
            else if (itemcount > 1) {importListe.add(itemcount+" unverteilte Erbschaften");}

            itemcount = TaxData.AppContext.securities.size();
            if (itemcount == 1) {importListe.add("1 Wertschrift");}
            else if (itemcount > 1) {importListe.add(itemcount+" Wertschriften");}

            itemcount = TaxData.AppContext.assetManagement.size();
            // Singular and plural use the same noun here, so only the leading count changes.
            if (itemcount == 1) {importListe.add("1 Vermögensverwaltungskosten");}
            else if (itemcount > 1) {importListe.add(itemcount+" Vermögensverwaltungskosten");}

            itemcount = TaxData.AppContext.debts.size();
            if (itemcount == 1) {importListe.add("1 Kredit/Schuld");}
            else if (itemcount > 1) {importListe.add(itemcount+" Kredite/Schulden");}

            itemcount = TaxData.Accounts.annuities.size();
            if (itemcount == 1) {importListe.add("1 bezogene Leibrente");}
            else if (itemcount > 1) {importListe.add(itemcount+" bezogene Leibrenten");}

            itemcount = TaxData.AppContext.lifeInsurances.size();
            if (itemcount == 1) {importListe.add("1 Lebensversicherung");}
            else if (itemcount > 1) {importListe.add(itemcount+" Lebensversicherungen");}

            itemcount = TaxData.AppContext.properties.size();
            if (itemcount == 1) {importListe.add("1 Liegenschaft");}
            else if (itemcount > 1) {importListe.add(itemcount+" Liegenschaften");}

            itemcount = TaxData.AppContext.vehicles.size();
            if (itemcount == 1) {importListe.add("1 privates Fahrzeug/übriger Vermögenswert");}
            else if (itemcount > 1) {importListe.add(itemcount+" private Fahrzeuge/übrige Vermögenswerte");}

            itemcount = TaxData.AppContext.partnerships.size();
            if (itemcount == 1) {importListe.add("1 Personengesellschaft");}
            else if (itemcount > 1) {importListe.add(itemcount+" Personengesellschaften");}

            itemcount = TaxData.Abzuege.zuwendungen.size();
            if (itemcount == 1) {importListe.add("1 freiwillige Zuwendung");}
            else if (itemcount > 1) {importListe.add(itemcount+" freiwillige Zuwendungen");}

            // The log file is written only when at least one logError call happened during this
            // run.
            if (hasErrors) {

                try {
                    // The file name is appended straight to the returned folder, so
                    // getAppDataDir(true) has to give a path that ends with a separator.
                    File fehlerLog = new File(AppUtils.getAppDataDir(true) + "fehlerlog.txt");
                    if (!fehlerLog.exists()) {
                        fehlerLog.createNewFile();
                    }

                    // Raising an exception here sends control to the catch below, which shows the
                    // log text in a dialog instead of pointing to the file.
                    if (!fehlerLog.canWrite())
                        throw new Exception("Can't write to file.");

                    // FileWriter opened without the append flag replaces any earlier content, so
                    // the file only ever holds the latest run's log.
                    FileWriter fw = new FileWriter(fehlerLog);
                    BufferedWriter bw = new BufferedWriter(fw);
                    bw.write(logBuffer.toString());
                    bw.close();
                    MessageDialog.showCopyableText(null,
                            "Beim Import sind Fehler aufgetreten.\n" +
                                    "Die importierten Daten sind möglicherweise unvollständig. \n" +
                                    "Die Fehlermeldungen wurden in der Datei 'fehlerlog.txt' gespeichert:",
                            fehlerLog.getAbsolutePath(),"Fehler beim Import", 4);

                    CompoLib.revealInFolder(fehlerLog);
                } catch (Exception e) {
                    logError("Schreiben in 'fehlerlog.txt' nicht möglich.");
                    MessageDialog.showNoticeDefault("Beim Import sind Fehler aufgetreten:\n"+logBuffer.toString());
                }
            }
            // The summary is returned even when errors were logged. null comes only from a
            // rejected file or the fatal catch below.
            return importListe.toArray(new String[importListe.size()]);
        }
        catch (Exception e) {
            System.err.println("Fataler Fehler beim Import.");
            return null;
        }
        finally {
            CompoLib.hideWaitCursor();
        }
    }

    /**
     * Returns true when the document's Maintenance data lists bad panels other than the single
     * entry "56". A missing or empty list, that lone entry, or any exception gives false.
     */
    static boolean checkBadPanels(Document doc) {
        Node xRoot;
        NodeReader aMaintenance;

        try {

            xRoot = doc.getDocumentElement().getFirstChild();

            // Look for Maintenance node
            while (xRoot != null && !xRoot.getNodeName().equals("Maintenance")) {
                if (xRoot.getNodeName().equals("Admin")) {
                    xRoot = xRoot.getFirstChild();
                    continue;
                }

                xRoot = xRoot.getNextSibling();
            }

            // If no Maintenance node was found, xRoot is null here. Whatever NodeReader or
            // getString then throws is handled by the catch, which gives false.
            aMaintenance = new NodeReader(xRoot);

            String bp = aMaintenance.getString("badPanels");
            if (AppUtils.isNullOrEmpty(bp)) {
                return false;
            }

            // The list is split on single spaces. "56 12" gives two entries and so true. A leading
            // space in " 56" adds an empty first entry, which also makes the length 2 and the
            // result true.
            String[] badPanels = bp.split(" ");

            if (badPanels.length == 1) {

                if (badPanels[0].equals("56")) {
                    return false;
                }

            }

            return true;

        } catch (Exception e) {
            // The stack trace goes to the console only; nothing is logged, and false means "no bad
            // panels".
            e.printStackTrace();
            return false;
        }

    }

    /**
     * Searches the whole element tree below the document element for an import flag set to 1.
     */
    static boolean hasImportFlag(Document doc) {
        return containsImportFlag(doc.getDocumentElement());
    }

    /**
     * Depth-first recursive search. A node matches when its name, lower-cased, is "import" and its
     * first child's node value is exactly "1", so " 1" or "01" do not match. The first match ends
     * the search with true.
     */
    static boolean containsImportFlag(Node root)
    {
        assert root != null;

        if (root == null)
            return false;

        try
        {
            Node firstChild = root.getFirstChild();

            // Only a node that has children can match, since the flag value is read from its first
            // child, normally a text node.
            if (firstChild != null && root.getNodeName().toLowerCase().equals("import"))
            {
                // If the first child is an element, getNodeValue returns null by the DOM
                // specification. The equals call then throws, the catch returns false for this
                // node, and its children are not searched.
                if (firstChild.getNodeValue().equals("1")) {
                    return true;
                }
            }

            // Each child is searched in full before its next sibling, so the first flag in
            // document order decides the result.
            while (firstChild != null)
            {
                if (containsImportFlag(firstChild)) {
                    return true;
                }

                firstChild = firstChild.getNextSibling();
            }

            return false;
        }

        catch (Throwable t)
        {
            return false;
        }

    }

    /**
     * Fills the personal data in TaxData.CivilStatus from the Personen panel. Each part (taxpayer,
     * contacts, representative, civil status, former spouses, housing, children, supported and
     * cared-for persons) has its own try, so a failure logs one line and the later parts are still
     * read.
     */
    static void importPersonen(Hashtable<String, Node> Panel)
    {
        Node xRoot;

        Hashtable Personal;

        NodeReader aPerson;
        NodeReader aRueckfragen;
        NodeReader aBevollmaechtigt;
        NodeReader aZivilstand;
        NodeReader aEhepart;
        NodeReader aWohn;
        NodeReader aKind;
        NodeReader aUnterstNr;
        NodeReader aBetreuNr;

        try {

            Personal = XmlHelper.getChildren(Panel.get("Personen"));
            try {
                aPerson = new NodeReader((Node) Personal.get("Person"));
                TaxData.CivilStatus.TaxpayerAddress.adressNummer = aPerson.getString("RegisterNr");
                TaxData.CivilStatus.TaxpayerAddress.zusatz = aPerson.getString("RegisterNrZus");
                TaxData.CivilStatus.TaxpayerAddress.geschlecht = aPerson.getInt("Anrede");
                TaxData.CivilStatus.TaxpayerAddress.nachname = aPerson.getString("Name");
                TaxData.CivilStatus.TaxpayerAddress.vorname = aPerson.getString("Vorname");
                TaxData.CivilStatus.TaxpayerAddress.strasse = aPerson.getString("Strasse");
                // Postcode and place are copied only when the pair appears in the place list, and
                // the municipality number only along with them. An unknown pair leaves all three
                // fields at their reset values.
                if (isValidLocation(aPerson.getString("PLZ"), aPerson.getString("Ort"))) {
                    TaxData.CivilStatus.TaxpayerAddress.plz1 = aPerson.getString("PLZ");
                    TaxData.CivilStatus.TaxpayerAddress.ort1 = aPerson.getString("Ort");
                    try {
                        TaxData.CivilStatus.TaxpayerAddress.gemeindeNummer = aPerson.getInt("ESTA");
                    }
                    catch (Throwable e) {}
                }
                TaxData.CivilStatus.TaxpayerAddress.telefonP = aPerson.getString("TelefonP");
                TaxData.CivilStatus.TaxpayerAddress.telefonG = aPerson.getString("TelefonG");
                TaxData.CivilStatus.TaxpayerAddress.email = aPerson.getString("EMail");
                // The e-mail consent read from the file is then forced to true whenever an address
                // is present. With EMail filled and KontaktPerEmailErlaubt off, the result is
                // still true.
                TaxData.CivilStatus.TaxpayerAddress.setMitMail(aPerson.getBoolean("KontaktPerEmailErlaubt"));

                if (null != TaxData.CivilStatus.TaxpayerAddress.email && !TaxData.CivilStatus.TaxpayerAddress.email.isEmpty()) {
                    TaxData.CivilStatus.TaxpayerAddress.setMitMail(true);
                }

                // normalizeGemeinde calls equals on its argument, so a null Gemeinde throws here
                // and the catch below logs the taxpayer error; the fields after it stay unread.
                TaxData.CivilStatus.TaxpayerAddress.municipality = normalizeGemeinde(aPerson.getString("Gemeinde"));
                TaxData.CivilStatus.TaxpayerAddress.geburtsdatum = aPerson.getString("GebDatum");
                TaxData.CivilStatus.TaxpayerAddress.konfession = aPerson.getString("Konf");
                // The raw Konf text is compared with the fourth entry of KONFESSIONEN. Any other
                // value, including an empty one, marks the import as not using the default
                // confession.
                if (!TaxData.CivilStatus.TaxpayerAddress.konfession.equals(Steueroptionen.KONFESSIONEN[3])) {
                    TaxData.CivilStatus.importState.defaultKonfession = false;
                }
                TaxData.CivilStatus.TaxpayerAddress.beruf = aPerson.getString("Beruf");
            }
            catch(Exception Err)
            {
                logError("Fehler beim Laden der Personendaten");
            }

            try
            {
                aRueckfragen = new NodeReader((Node) Personal.get("Rueckfragen"));
                // The contact fields are read only when the node is checked; otherwise they keep
                // their reset values.
                TaxData.CivilStatus.rueckfrage.aktiv = aRueckfragen.isChecked();
                if (TaxData.CivilStatus.rueckfrage.aktiv) {
                    TaxData.CivilStatus.rueckfrage.firma = aRueckfragen.getString("Firma");
                    TaxData.CivilStatus.rueckfrage.name = aRueckfragen.getString("Name");
                    TaxData.CivilStatus.rueckfrage.vorname = aRueckfragen.getString("Vorname");
                    TaxData.CivilStatus.rueckfrage.strasse = aRueckfragen.getString("Strasse");
                    if (isValidLocation(aRueckfragen.getString("PLZ"), aRueckfragen.getString("Ort"))) {
                        TaxData.CivilStatus.rueckfrage.plz = aRueckfragen.getString("PLZ");
                        TaxData.CivilStatus.rueckfrage.ort = aRueckfragen.getString("Ort");
                    }
                    TaxData.CivilStatus.rueckfrage.telefon = aRueckfragen.getString("Tel");
                    TaxData.CivilStatus.rueckfrage.email = aRueckfragen.getString("EMail");
                    TaxData.CivilStatus.rueckfrage.setEmailKontakt(aRueckfragen.getBoolean("KontaktPerEmailErlaubt"));
                }

            }
            catch (Exception Err)
            {
                logError("Fehler beim Laden der Rückfragen");
            }

            try

            {
                aBevollmaechtigt = new NodeReader((Node) Personal.get("Bevollmaechtigter"));
                // The yes/no flag is stored first and then read back through isVertreterJa to
                // decide whether the address fields are read.
                TaxData.CivilStatus.Representative.setVertreterJa(aBevollmaechtigt.isChecked());
                if (TaxData.CivilStatus.Representative.isVertreterJa()) {

                    TaxData.CivilStatus.Representative.setFirma(aBevollmaechtigt.getString("Firma"));
                    TaxData.CivilStatus.Representative.setName(aBevollmaechtigt.getString("Name"));
                    TaxData.CivilStatus.Representative.setVorname(aBevollmaechtigt.getString("Vorname"));
                    TaxData.CivilStatus.Representative.setStrasse(aBevollmaechtigt.getString("Strasse"));
                    if (isValidLocation(aBevollmaechtigt.getString("PLZ"), aBevollmaechtigt.getString("Ort"))) {
                        TaxData.CivilStatus.Representative.setPlz(aBevollmaechtigt.getString("PLZ"));
                        TaxData.CivilStatus.Representative.setOrt(aBevollmaechtigt.getString("Ort"));
                    }

                    TaxData.CivilStatus.Representative.setTel(aBevollmaechtigt.getString("Tel"));
                    TaxData.CivilStatus.Representative.setEmail(aBevollmaechtigt.getString("Email"));
                    TaxData.CivilStatus.Representative.setEmailAllowed(aBevollmaechtigt.getBoolean("KontaktPerEmailErlaubt"));
                }
            }

            catch (Exception Err)
            {
                logError("Fehler beim Laden des Bevollmächtigten");
            }

            try

            {
                aZivilstand = new NodeReader((Node) Personal.get("Zivilstand"));
                // Art is read as a long and cast to byte, so values outside -128 to 127 wrap
                // around, for example 300 becomes 44.
                TaxData.CivilStatus.Spouse.zivilstand = (byte)aZivilstand.getLong("Art");
                TaxData.CivilStatus.Spouse.partnerschaft = aZivilstand.getBoolean("Partnerschaft");
                TaxData.CivilStatus.Spouse.name = aZivilstand.getString("Name");
                TaxData.CivilStatus.Spouse.vorname = aZivilstand.getString("Vorname");
                TaxData.CivilStatus.Spouse.geburtsdatum = aZivilstand.getString("GebDatum");
                TaxData.CivilStatus.Spouse.konfession = aZivilstand.getString("Konf");
                if (!TaxData.CivilStatus.Spouse.konfession.equals(Steueroptionen.KONFESSIONEN[3])) {
                    TaxData.CivilStatus.importState.defaultKonfession = false;
                }
                TaxData.CivilStatus.Spouse.beruf = aZivilstand.getString("Beruf");
                // The spouse note is always blanked; it is not part of the import.
                TaxData.CivilStatus.Spouse.note = "";
            }
            catch (Exception Err)
            {
                logError("Fehler beim Laden des Zivilstandes");
            }

            try
            {
                // When the node is absent nothing changes. Otherwise the list's ja flag is taken
                // from the file even if none of the child entries load.
                xRoot = (Node) Personal.get("exEhepartner_n");
                if (xRoot != null)
                {
                    TaxData.CivilStatus.exSpouses.ja = XmlHelper.isYes(xRoot);
                    xRoot = xRoot.getFirstChild();

                    while (xRoot != null)
                    {
                        try
                        {
                            // Each former spouse is read in its own try; the finally moves to the
                            // next sibling whether the entry loaded or not, so one bad entry can't
                            // stall the loop.
                            aEhepart = new NodeReader(xRoot);

                            ExSpouse xSpouse = new ExSpouse();
                            xSpouse.lastName = aEhepart.getString("Name");
                            xSpouse.firstName = aEhepart.getString("Vorname");
                            xSpouse.street = aEhepart.getString("Strasse");
                            if (isValidLocation(aEhepart.getString("PLZ"), aEhepart.getString("Ort"))) {
                                xSpouse.zip = aEhepart.getString("PLZ");
                                xSpouse.city = aEhepart.getString("Ort");
                            }
                            // The file flag marks a lump-sum settlement, so instalments are its
                            // opposite.
                            xSpouse.alimonyInstalments = !aEhepart.getBoolean("Unterhalt_KapAbf");
                            // Only the exact text "2" counts. A null UnterArt gives false instead
                            // of throwing, because equals is called on the literal.
                            xSpouse.lumpSum = "2".equals(aEhepart.getString("UnterArt"));
                            xSpouse.note = "";
                            xSpouse.valid = true;
                            TaxData.CivilStatus.exSpouses.add(xSpouse);
                        }
                        catch (Exception Err)
                        {
                            logError("Fehler beim Laden eines Exehepartners ");
                        }
                        finally {
                            xRoot = xRoot.getNextSibling();
                        }
                    }
                }
            }
            catch (Exception Err)

            {
                logError("Fehler beim Laden der Exehepartner) ");
            }

            try
            {
                // Art is cast to byte the same way as the civil status type.
                aWohn = new NodeReader((Node) Personal.get("Wohnsituation"));
                TaxData.CivilStatus.housing.type = (byte)aWohn.getLong("Art");
                TaxData.CivilStatus.housing.usufruct = aWohn.getBoolean("Nutz");
                TaxData.CivilStatus.housing.cantonValue = aWohn.getLong("MietwertS");
            }
            catch (Exception Err)

            {
                logError("Fehler beim Laden der Wohnsituation");
            }

            try
            {
                xRoot = (Node) Personal.get("Kind_n");
                // The assignment stores the yes flag and tests it in one step; children are read
                // only when the file marks the list as yes.
                if (TaxData.CivilStatus.children.ja = XmlHelper.isYes(xRoot)) {
                    xRoot = xRoot.getFirstChild();

                    ChildData oChild;

                    while (xRoot != null) {
                        // Reset for every entry, so the catch below names only the child being
                        // read and never the one before it.
                        oChild = null;

                        try {
                            aKind = new NodeReader(xRoot);
                            oChild = new ChildData();

                            oChild.name = aKind.getString("Name");
                            oChild.firstName = aKind.getString("Vorname");
                            oChild.birthDate = aKind.getString("GebDatum");
                            oChild.konfession = aKind.getString("Konf");
                            // The default-confession test runs on the raw file value, before a
                            // numeric code is converted to text below.
                            if (!oChild.konfession.equals(Steueroptionen.KONFESSIONEN[3])) {
                                TaxData.CivilStatus.importState.defaultKonfession = false;
                            }
                            try {
                                // A single-digit Konf is a code: it is replaced by the text of the
                                // current option with that id. A lookup failure leaves the child
                                // with an empty confession instead of dropping the child.
                                if (oChild.konfession.length() == 1 && Character.isDigit(oChild.konfession.charAt(0))) {
                                    oChild.konfession = Steueroptionen.getCurrentKonfessionOptions().findById(new Integer(oChild.konfession)).toString();
                                }
                            } catch (Exception e) {
                                oChild.konfession = "";
                            }

                            oChild.school = aKind.getString("Schule");
                            oChild.educationUntil = aKind.getString("AusbildDat");
                            // An education end date in a year before the tax year is cleared. If
                            // the tax year is Y, a date in Y-1 becomes empty, while one in Y or
                            // later is kept.
                            if (AppUtils.getYear(oChild.educationUntil) < TaxData.AppSettings.getTaxYear()) {
                                oChild.educationUntil = "";
                            }
                            oChild.receivesMaintenance = aKind.getBoolean("Unterhalt");
                            oChild.payerName = aKind.getString("ZahlName");
                            oChild.payerFirstName = aKind.getString("ZahlVorname");
                            oChild.payerStreet = aKind.getString("ZahlStrasse");
                            if (isValidLocation(aKind.getString("ZahlPLZ"), aKind.getString("ZahlOrt"))) {
                                oChild.payerZip = aKind.getString("ZahlPLZ");
                                oChild.payerCity = aKind.getString("ZahlOrt");
                            }
                            oChild.paysMaintenance = aKind.getBoolean("NHHUnterhaltbeitrag");
                            oChild.regularPayment = aKind.getBoolean("RegZahlung");
                            oChild.notSameHousehold = aKind.getBoolean("LebtNHH");
                            oChild.note = "";
                            oChild.valid = true;

                            oChild.cohabitationChild = aKind.getBoolean("LebtMitBeidenEltern");
                            oChild.notTaxFree = aKind.getBoolean("NotSteuerfrei");
                            oChild.jointCustody = aKind.getBoolean("NichtGemeinsamesSorgerecht");
                            oChild.custodyParent = aKind.getByte("Sorgerecht");
                            oChild.higherIncomeParent = aKind.getByte("HoeheresEK");

                            oChild.partnerName = aKind.getString("KonkubinatName");
                            oChild.partnerFirstName = aKind.getString("KonkubinatVorname");

                            // The child is added only after every field was read, so an exception
                            // in any field leaves that child out entirely.
                            TaxData.CivilStatus.children.add(oChild);
                        } catch (Exception Err) {
                            if (oChild != null && oChild.name != null && oChild.firstName != null) {
                                logError("Fehler beim Laden des Kindes " + oChild.name + " " + oChild.firstName);
                            } else {
                                logError("Fehler beim Laden eines Kindes ");
                            }
                        } finally {
                            xRoot = xRoot.getNextSibling();
                        }
                    }
                    // Reloaded once after all children were added, and only when the list is
                    // marked yes.
                    TaxData.CivilStatus.childOptions.reload();
                }
            }
            catch (Exception Err)

            {
                logError("Fehler beim Laden der Kinder ");
            }

            try
            {
                // Cleared before reading, so the list holds only this file's entries, and it stays
                // empty when the node is absent.
                TaxData.CivilStatus.supports.clear();
                xRoot = (Node) Personal.get("Unterstuetzung_n");
                if (xRoot != null) {
                    if (TaxData.CivilStatus.supports.ja = XmlHelper.isYes(xRoot)) {
                        xRoot = xRoot.getFirstChild();
                        SupportData oSupp;
                        while (xRoot != null) {
                            oSupp = null;
                            try {
                                aUnterstNr = new NodeReader(xRoot);
                                oSupp = new SupportData();
                                oSupp.livesTogether = aUnterstNr.getBoolean("Lebt");
                                oSupp.name = aUnterstNr.getString("Name");
                                oSupp.firstName = aUnterstNr.getString("Vorname");
                                oSupp.street = aUnterstNr.getString("Strasse");
                                oSupp.setPlace(aUnterstNr.getByte("Nationalitaet"));

                                // With a postcode other than 0, place and postcode are kept only
                                // if the pair is in the place list. With postcode 0, Ort is kept
                                // as written without that check.
                                if (aUnterstNr.getInt("PLZ") != 0) {
                                    if (isValidLocation(aUnterstNr.getString("PLZ"), aUnterstNr.getString("Ort"))) {
                                        oSupp.zip = aUnterstNr.getString("PLZ");
                                        oSupp.city = aUnterstNr.getString("Ort");
                                    }
                                } else {
                                    oSupp.city = aUnterstNr.getString("Ort");
                                }
                                oSupp.birthDate = aUnterstNr.getString("GebDatum");
                                oSupp.relation = aUnterstNr.getString("Bez");
                                oSupp.valid = true;

                                TaxData.CivilStatus.supports.add(oSupp);
                            } catch (Exception Err) {
                                if (oSupp != null && oSupp.name != null && oSupp.firstName != null) {
                                    logError("Fehler beim Laden der unterstützten Person " + oSupp.name + " " + oSupp.firstName);
                                } else {
                                    logError("Fehler beim Laden einer unterstützten Person ");
                                }
                            } finally {
                                xRoot = xRoot.getNextSibling();
                            }
                        }
                    }
                }
            }
            catch (Exception Err)

            {
                logError("Fehler beim Laden der unterstützten Personen");
            }

            try {
                // Cleared before reading, like the supported persons, so only this file's
                // cared-for persons remain.
                TaxData.CivilStatus.caretakers.clear();
                xRoot = (Node) Personal.get("Betreuung_n");
                if (xRoot != null) {
                    if (TaxData.CivilStatus.caretakers.ja = XmlHelper.isYes(xRoot)) {
                        xRoot = xRoot.getFirstChild();
                        CareRecipient oCare;
                        while (xRoot != null) {
                            oCare = null;
                            try {
                                aBetreuNr = new NodeReader(xRoot);
                                // The constructor gets the file's BetreuNr, so a missing or
                                // unreadable number makes the entry fail before any other field is
                                // set.
                                oCare = new CareRecipient(aBetreuNr.getInt("BetreuNr"));
                                oCare.lastName = aBetreuNr.getString("Name");
                                oCare.firstName = aBetreuNr.getString("Vorname");
                                oCare.birthDate = aBetreuNr.getString("GebDatum");
                                oCare.helpless = aBetreuNr.getBoolean("Hilflos");
                                oCare.spitex = aBetreuNr.getBoolean("Spitex");
                                oCare.valid = true;

                                TaxData.CivilStatus.caretakers.add(oCare);
                            } catch (Exception Err) {
                                if (oCare != null && oCare.lastName != null && oCare.firstName != null) {
                                    logError("Fehler beim Laden der betreuten Person " + oCare.lastName + " " + oCare.firstName);
                                } else {
                                    logError("Fehler beim Laden einer betreuten Person ");
                                }
                            } finally {
                                xRoot = xRoot.getNextSibling();
                            }
                        }
                    }
                }
            }
            catch (Exception Err)
            {
                logError("Fehler beim Laden der betreuten Personen");
            }
        }

        catch (Exception Err)
        {
            // Reached only for failures outside the inner blocks, for example when the Personen
            // panel cannot be turned into a child map.
            logError("Fataler Fehler beim Laden der Personensituation");
        }
    }


    /**
     * Three old municipality names are replaced by current ones; any other name is returned
     * unchanged. A null argument throws a NullPointerException from equals.
     */
    static String normalizeGemeinde(String Gemeinde)
    {
        // Attelwil --> Reitnau
        // Schmiedrued-Walde --> Schmiedrued
        // Schinznach Bad --> Schinznach-Bad

        String newName = Gemeinde;

        if (Gemeinde.equals("Attelwil"))
            newName = "Reitnau";
        else if (Gemeinde.equals("Schmiedrued-Walde"))
            newName = "Schmiedrued";
        else if (Gemeinde.equals("Schinznach Bad"))
            newName = "Schinznach-Bad";

        return newName;
    }

    /**
     * Fills TaxData.Accounts from the Einkommen panel: employment and replacement income,
     * self-employment, pillar 3a flag, social insurance pensions, pension plans, annuities,
     * capital benefits and other income. Each group has its own try, so one failing group is
     * logged and the rest still load.
     */
    static void importEinkommen(Hashtable<String,Node> Panel)
    {
        Node xRoot;

        Hashtable Lohn;

        NodeReader aLohnNr;
        NodeReader aVorsorgeNr;
        NodeReader aSDedlNr;

        try {

            Lohn = XmlHelper.getChildren(Panel.get("Einkommen"));
            try {
                // Sammler and ListenNamen are parallel arrays: index 0 loads Lohn_n into incomes
                // and index 1 loads Ersatzeinkommen_n into taggeldEintraege. Adding a group needs
                // an entry in both, at the same position.
                IncomeList[] Sammler = new IncomeList[]{
                        TaxData.Accounts.incomes,
                        TaxData.Accounts.taggeldEintraege
                };
                final String[] ListenNamen = new String[]{
                        "Lohn_n",
                        "Ersatzeinkommen_n",
                };
                int i;
                for (i = 0; i < Sammler.length; i++) {
                    xRoot = (Node) Lohn.get(ListenNamen[i]);
                    if (Sammler[i].ja = XmlHelper.isYes(xRoot)) {
                        xRoot = xRoot.getFirstChild();

                        while (xRoot != null) {
                            try {
                                aLohnNr = new NodeReader(xRoot);
                                // Only entries of Art 1, 2 or 3 are kept; any other Art is skipped
                                // without a log line.
                                if (aLohnNr.getByte("Art") == 1 || aLohnNr.getByte("Art") == 2 || aLohnNr.getByte("Art") == 3) {
                                    AllowanceIncome oLohn = new AllowanceIncome();
                                    // The entry is added before its fields are filled. An
                                    // exception part-way leaves it in the list with the fields
                                    // read so far, and valid is not set to true.
                                    Sammler[i].add(oLohn);
                                    oLohn.gender = aLohnNr.getByte("Pers");
                                    oLohn.typeCode = aLohnNr.getByte("Art");
                                    oLohn.status = 1;
                                    oLohn.companyName = "";
                                    oLohn.locationCity = "";

                                    oLohn.job = aLohnNr.getString("Taetig");
                                    if (isValidLocation(aLohnNr.getString("ArbeitsPLZ"), aLohnNr.getString("ArbeitsOrt"))) {
                                        oLohn.locationPostcode = aLohnNr.getString("ArbeitsPLZ");
                                        oLohn.locationCity = aLohnNr.getString("ArbeitsOrt");
                                    }
                                    oLohn.companyName = aLohnNr.getString("Anschrift1");
                                    oLohn.employeeName = aLohnNr.getString("Anschrift2");
                                    oLohn.street = aLohnNr.getString("Strasse");
                                    if (isValidLocation(aLohnNr.getString("PLZ"), aLohnNr.getString("Ort"))) {
                                        oLohn.cityPostcode = aLohnNr.getString("PLZ");
                                        oLohn.cityName = aLohnNr.getString("Ort");
                                    }
                                    oLohn.phone = aLohnNr.getString("Telefon");

                                    // The file stores irregular work, so regular is its opposite.
                                    oLohn.regular = !aLohnNr.getBoolean("UnRegelTaet");

                                    // Workload and weekdays are read for Art 1, and for Art 2 only
                                    // when the work is irregular. Example: Art 2 with UnRegelTaet
                                    // set reads them, Art 2 without it does not, and Art 3 never
                                    // does.
                                    if (oLohn.typeCode == 1 || (oLohn.typeCode == 2 && !oLohn.regular)) {
                                        oLohn.percent = aLohnNr.getInt("Pensum");
                                        // The weekday node is optional; without it the day flags
                                        // keep their defaults.
                                        Node aArbeitstage = XmlHelper.getChild(xRoot, "Arbeitstage");
                                        if (aArbeitstage != null) {
                                            NodeReader oWochentage = new NodeReader(aArbeitstage);
                                            oLohn.mondayChecked = oWochentage.getBoolean("Mo");
                                            oLohn.tuesdayChecked = oWochentage.getBoolean("Di");
                                            oLohn.wednesdayChecked = oWochentage.getBoolean("Mi");
                                            oLohn.thursdayChecked = oWochentage.getBoolean("Do");
                                            oLohn.fridayChecked = oWochentage.getBoolean("Fr");
                                            oLohn.saturdayChecked = oWochentage.getBoolean("Sa");
                                            oLohn.sundayChecked = oWochentage.getBoolean("So");
                                        }
                                    }

                                    oLohn.fixedPay = false;
                                    oLohn.pensionPaid = aLohnNr.getBoolean("BVG");
                                    oLohn.companyCar = aLohnNr.getBoolean("GAuto");

                                    // Same Art rule as above. If the Fahrtkosten_alle node is
                                    // absent, getFirstChild on null throws and the empty catch
                                    // below skips all trips without a log line.
                                    if (oLohn.typeCode == 1 || (oLohn.typeCode == 2 && !oLohn.regular)) {
                                        try {
                                            Node aFahrtkosten = XmlHelper.getChild(xRoot, "Fahrtkosten_alle").getFirstChild();
                                            while (aFahrtkosten != null) {
                                                try {
                                                    TravelCostRecord oFahrtkosten = new TravelCostRecord();
                                                    // Each trip is added to the income before it is
                                                    // filled, so a trip that fails part-way stays in the
                                                    // list with partial data and a log line.
                                                    oLohn.trips.add(oFahrtkosten);
                                                    NodeReader aFahrtkostenNr = new NodeReader(aFahrtkosten);
                                                    oFahrtkosten.transportMode = TransportMode.fromCode(aFahrtkostenNr.getByte("Art"));
                                                    oFahrtkosten.travelCost = aFahrtkostenNr.getInt("Betrag1");
                                                    oFahrtkosten.kmPerTrip = aFahrtkostenNr.getDouble("KmArbeitsweg");
                                                    oFahrtkosten.workdays = (short) aFahrtkostenNr.getInt("Arbeitstage");
                                                    oFahrtkosten.setFieldServicePercent(aFahrtkostenNr.getInt("Aussendienst"));
                                                    oFahrtkosten.setFlatRate(aFahrtkostenNr.getBoolean("Aussendienst100"));
                                                    oFahrtkosten.tripsPerDay = 0;
                                                    try {
                                                        oFahrtkosten.fromPlace = aFahrtkostenNr.getString("Von");
                                                        oFahrtkosten.toPlace = aFahrtkostenNr.getString("Bis");
                                                    } catch (Exception e) {
                                                    }
                                                    try {
                                                        if (oFahrtkosten.isCommute()) {
                                                            // For commute trips, Fahrten equal to 1 gives 4
                                                            // trips per day and any other value gives 2. Other
                                                            // trips keep the 0 set above.
                                                            oFahrtkosten.tripsPerDay = (byte) (aFahrtkostenNr.getInt("Fahrten") == 1 ? 4 : 2);
                                                        }
                                                    } catch (Exception e) {
                                                    }
                                                    oFahrtkosten.reason = aFahrtkostenNr.getByte("Grund");
                                                    oFahrtkosten.setOutdated(false);
                                                } catch (Exception e) {
                                                    logError("Fehler beim Laden von Fahrtkosten");
                                                } finally {
                                                    aFahrtkosten = aFahrtkosten.getNextSibling();
                                                }
                                            }
                                        } catch (Exception e) {
                                        }
                                    }
                                    if (oLohn.typeCode == 1 || (oLohn.typeCode == 2 && !oLohn.regular)) {
                                        // Packs two flags into bits: VerbArbeitg gives 1 and
                                        // Kantine gives 2. Both set gives 3, only Kantine gives 2,
                                        // neither gives 0.
                                        oLohn.subsidy = (byte) (1 * (aLohnNr.getBoolean("VerbArbeitg") ? 1 : 0) + 2 * (aLohnNr.getBoolean("Kantine") ? 1 : 0));
                                        oLohn.workDays = aLohnNr.getInt("Arbeitstage");
                                        oLohn.shiftDays = aLohnNr.getInt("Schichttage");
                                        if (isValidLocation(aLohnNr.getString("WochPlz"), aLohnNr.getString("WochOrt"))) {
                                            oLohn.plz = aLohnNr.getString("WochPlz");
                                            oLohn.city = aLohnNr.getString("WochOrt");
                                        }
                                    }
                                    oLohn.valid = true;
                                }
                            } catch (Exception Err) {
                                logError("Fehler beim Laden eines Lohns (Unselbst. / Ersatz)");
                            } finally {
                                xRoot = xRoot.getNextSibling();
                            }
                        }
                        // The yes flag is recomputed from the result, so a list marked yes whose
                        // entries were all skipped or failed ends up as no.
                        Sammler[i].ja = !Sammler[i].isEmpty();
                    }
                }
            }
            catch (Exception Err)
            {
                logError("Fehler beim Laden der Löhne (Unselbst. / Ersatz)");
            }

            try
            {
                xRoot = (Node) Lohn.get("SErwerb_n");
                if (xRoot != null)
                {
                    TaxData.Accounts.selfEmployed.ja = XmlHelper.isYes(xRoot);
                    xRoot = xRoot.getFirstChild();

                    while (xRoot != null)
                    {
                        try
                        {
                            // Self-employment entries have no type filter; each one that reads
                            // without an exception is added with valid set.
                            IncomeData oLohn = new IncomeData();
                            aSDedlNr = new NodeReader(xRoot);
                            oLohn.sex = aSDedlNr.getByte("Pers");
                            oLohn.activityType = aSDedlNr.getByte("Art");
                            oLohn.note = "";
                            oLohn.remarks = "";
                            oLohn.company = aSDedlNr.getString("Firma");
                            oLohn.name = aSDedlNr.getString("Name");
                            oLohn.street = aSDedlNr.getString("Strasse");
                            if (isValidLocation(aSDedlNr.getString("Plz"), aSDedlNr.getString("Ort"))) {
                                oLohn.zip = aSDedlNr.getString("Plz");
                                oLohn.city = aSDedlNr.getString("Ort");
                            }
                            oLohn.phone = aSDedlNr.getString("Telefon");
                            oLohn.activity = aSDedlNr.getString("Taetigkeit");
                            oLohn.coworker = aSDedlNr.getBoolean("Mitarbeit");
                            oLohn.valid = true;

                            TaxData.Accounts.selfEmployed.add(oLohn);
                        }
                        catch (Exception Err)
                        {
                            logError("Fehler beim Laden eines selbstständigen Einkommens ");
                        }
                        finally {
                            xRoot = xRoot.getNextSibling();
                        }
                    }
                }
            }
            catch (Exception Err)
            {
                logError("Fehler beim Laden der selbstständigen Einkommen ");
            }

            // Säule 3a beantragt?
            xRoot = (Node) Lohn.get("Saeule3a");
            // Without a Saeule3a node the pillar 3a flag keeps its reset value.
            if (xRoot != null) {
                TaxData.Accounts.pillar3a.hasPaid = XmlHelper.isYes(xRoot);
            }

            try
            {
                xRoot = (Node) Lohn.get("Sozial_n");
                if (xRoot != null)
                {
                    TaxData.Accounts.pensions.ja = XmlHelper.isYes(xRoot);
                    xRoot = xRoot.getFirstChild();

                    while (xRoot != null)
                    {
                        try
                        {
                            PensionIncome oLohn = new PensionIncome();
                            aLohnNr = new NodeReader(xRoot);
                            oLohn.person = aLohnNr.getByte("Pers");
                            oLohn.kind = aLohnNr.getByte("Art");
                            // continue inside the try still runs the finally, so xRoot moves to
                            // the next sibling and entries of kind 7 are dropped without a log
                            // line.
                            if (oLohn.kind == 7) continue; //Unterhaltszahlungen
                            oLohn.childNr = aLohnNr.getByte("KindNr");
                            oLohn.address1 = aLohnNr.getString("Anschrift1");
                            oLohn.address2 = aLohnNr.getString("Anschrift2");
                            oLohn.paymentStart = aLohnNr.getString("BeginnZahlung");
                            oLohn.helplessSelf = aLohnNr.getBoolean("HilflosS");
                            oLohn.helplessExtern = aLohnNr.getBoolean("HilflosE");
                            oLohn.supplement = aLohnNr.getBoolean("ErgaenzLeist");
                            oLohn.setHelplessDegree1( aLohnNr.getByte("HilflosGradP1"));
                            oLohn.setHelplessDegree2( aLohnNr.getByte("HilflosGradP2"));
                            oLohn.valid = true;

                            TaxData.Accounts.pensions.add(oLohn);
                        }
                        catch (Exception Err)
                        {
                            logError("Fehler beim Laden einer Rente ");
                        }
                        finally {
                            xRoot = xRoot.getNextSibling();
                        }
                    }
                }
            }
            catch (Exception Err)
            {
                logError("Fehler beim Laden der Renten ");
            }

            try
            {
                xRoot = (Node) Lohn.get("Vorsorge_n");
                if (xRoot != null)
                {
                    TaxData.Accounts.pensionInsurances.ja = XmlHelper.isYes(xRoot);
                    xRoot = xRoot.getFirstChild();

                    while (xRoot != null)
                    {
                        try
                        {
                            aVorsorgeNr = new NodeReader(xRoot);
                            // Entries of Art 3 are skipped without a log line; every other Art is
                            // read.
                            if (aVorsorgeNr.getByte("Art") != 3)
                            {
                                PensionEntry oVorsorge = new PensionEntry();
                                oVorsorge.recipient = aVorsorgeNr.getByte("Pers");
                                oVorsorge.type = aVorsorgeNr.getByte("Art");
                                oVorsorge.childIndex = aVorsorgeNr.getByte("KindNr");
                                oVorsorge.address1 = aVorsorgeNr.getString("Anschrift1");
                                oVorsorge.address2 = aVorsorgeNr.getString("Anschrift2");
                                oVorsorge.pensionStart = aVorsorgeNr.getString("BeginnZahlung");
                                oVorsorge.before2002 = aVorsorgeNr.getBoolean("RentVor");
                                if (oVorsorge.type == 3) {
                                    oVorsorge.before1987 = aVorsorgeNr.getBoolean("Vor");
                                }
                                else {
                                    oVorsorge.before1987 = aVorsorgeNr.getBoolean("Vor");
                                }
                                oVorsorge.financing = aVorsorgeNr.getByte("PraemienFinanz");
                                oVorsorge.foreignCurrency = aVorsorgeNr.getBoolean("Fremdwaehrung");
                                oVorsorge.currency = aVorsorgeNr.getString("waehrung");
                                oVorsorge.currencyUnit = aVorsorgeNr.getInt("Einheit");

                                // The yearly average rate of the stated currency is stored. A
                                // failing lookup leaves the rate at its default without a log
                                // line, and the entry is still added.
                                try {
                                    Waehrung waehrung = Waehrung.getWaehrung(oVorsorge.currency);
                                    oVorsorge.exchangeRate = waehrung.getJahresmittelkurs();
                                }
                                catch (Exception e) {}
                                oVorsorge.valid = true;

                                TaxData.Accounts.pensionInsurances.add(oVorsorge);
                            }
                        }
                        catch (Exception Err)
                        {
                            logError("Fehler beim Laden einer Pension/Vorsorge");
                        }
                        finally {
                            xRoot = xRoot.getNextSibling();
                        }
                    }
                }
            }
            catch (Exception Err)
            {
                logError("Fehler beim Laden der Pensionen/Vorsorge");
            }

            try
            {
                xRoot = (Node) Lohn.get("BezogeneLeibrenten_n");
                // The node is passed even when absent; AnnuityImporter decides what an absent node
                // means.
                AnnuityImporter.importAnnuities(xRoot);
            }
            catch (Exception Err)
            {
                logError("Fehler beim Laden der bezogenen Leibrenten");
            }

            try
            {
                xRoot = (Node) Lohn.get("Kapital_n");
                if (xRoot != null) {
                    TaxData.Accounts.capitalBenefits.ja = XmlHelper.isYes(xRoot);
                    xRoot = xRoot.getFirstChild();

                    while (xRoot != null) {
                        try {
                            CapitalBenefit oLohn = new CapitalBenefit();
                            aLohnNr = new NodeReader(xRoot);
                            oLohn.person = aLohnNr.getByte("Pers");
                            oLohn.kind = aLohnNr.getByte("Art");
                            // Only kind 5 is kept; as with the pensions, continue still runs the
                            // finally, so the loop advances.
                            if (oLohn.kind != 5) continue;
                            oLohn.childIndex = aLohnNr.getByte("KindNr");
                            oLohn.designation = aLohnNr.getString("KapArtBez");
                            oLohn.address1 = aLohnNr.getString("Anschrift1");
                            oLohn.address2 = aLohnNr.getString("Anschrift2");
                            oLohn.years = aLohnNr.getLong("Jahre");
                            oLohn.note = "";
                            oLohn.valid = true;

                            TaxData.Accounts.capitalBenefits.add(oLohn);
                        } catch (Exception Err) {
                            logError("Fehler beim Laden einer Kapitalleistung/-abfindung");
                        } finally {
                            xRoot = xRoot.getNextSibling();
                        }
                    }
                    // Recomputed so that a list marked yes with no kept entries ends up as no.
                    TaxData.Accounts.capitalBenefits.ja = !TaxData.Accounts.capitalBenefits.isEmpty();
                }
            }
            catch (Exception Err)
            {
                logError("Fehler beim Laden der Kapitalleistungen/-abfindungen");
            }

            try
            {
                xRoot = (Node) Lohn.get("UeEink_n");
                if (xRoot != null)
                {
                    TaxData.Accounts.otherIncomes.ja = XmlHelper.isYes(xRoot);
                    xRoot = xRoot.getFirstChild();

                    while (xRoot != null)
                    {
                        try
                        {
                            OtherIncome oLohn = new OtherIncome();
                            aLohnNr = new NodeReader(xRoot);
                            oLohn.person = aLohnNr.getByte("Pers");
                            oLohn.kind1 = aLohnNr.getString("EinkArt1");
                            if (AppUtils.isNullOrEmpty(oLohn.kind1)) {
                                // With no EinkArt1 text, the label is looked up in KIND_LABELS by
                                // Art. An Art outside the array throws, the entry is logged and
                                // not added.
                                oLohn.kind1 = OtherIncome.KIND_LABELS[ aLohnNr.getByte("Art") ];
                            }
                            oLohn.kind2 = aLohnNr.getString("EinkArt2");
                            oLohn.kind3 = aLohnNr.getString("EinkArt3");
                            oLohn.address1 = aLohnNr.getString("Anschrift1");
                            oLohn.address2 = aLohnNr.getString("Anschrift2");
                            oLohn.valid = true;

                            TaxData.Accounts.otherIncomes.add(oLohn);
                        }
                        catch (Exception Err)
                        {
                            logError("Fehler beim Laden einer übrigen Einkunft");
                        }
                        finally {
                            xRoot = xRoot.getNextSibling();
                        }
                    }
                }
            }
            catch (Exception Err)
            {
                logError("Fehler beim Laden der übrigen Einkünfte");
            }

        }
        catch (Exception Err)
        {
            logError("Fataler Fehler beim Importieren des Einkommens");
        }
    }

    /**
     * Fills TaxData.AppContext from the Vermoegen panel: undistributed inheritances with their
     * sub-lists, debts, asset management costs, life insurances, vehicles and other movables, and
     * partnerships. Each group is read in its own try.
     */
    static void importVermoegen(Hashtable<String, Node> Panel)
    {
        Node xRoot;

        Hashtable Erbschaft;

        NodeReader aErbe;
        NodeReader aSchuld;
        NodeReader aVolksNr;
        NodeReader aVertragPartner;

        try {
            Erbschaft = XmlHelper.getChildren(Panel.get("Vermoegen"));

            try {
                xRoot = (Node) Erbschaft.get("Erbschaft_n");
                if (xRoot != null) {
                    TaxData.AppContext.inheritances.ja = XmlHelper.isYes(xRoot);
                    xRoot = xRoot.getFirstChild();

                    while (xRoot != null) {
                        try {
                            aErbe = new NodeReader(xRoot);
                            int id = aErbe.getInt("ErbNr");

                            // Built with the file's ErbNr, which importWertschriften and
                            // importLiegenschaften later match against their HerkunftNr.
                            Inheritance oErbschaft = new Inheritance(id, new Inheritance());
                            oErbschaft.role = aErbe.getByte("Pers");
                            oErbschaft.childIndex = aErbe.getInt("KindNr");
                            oErbschaft.lastName = aErbe.getString("Name");
                            oErbschaft.firstName = aErbe.getString("Vorname");
                            oErbschaft.street = aErbe.getString("Strasse");
                            if (isValidLocation(aErbe.getString("Plz"), aErbe.getString("Ort"))) {
                                oErbschaft.zip = aErbe.getString("Plz");
                                oErbschaft.city = aErbe.getString("Ort");
                            }
                            oErbschaft.relation = aErbe.getString("Verwandt");
                            oErbschaft.deathDate = aErbe.getString("Todestag");
                            oErbschaft.distributionDate = aErbe.getString("VerteilDat");
                            // An inheritance counts as distributed only when both the real estate
                            // and the movable assets are marked distributed. The movable asset
                            // value is read only while those assets are undistributed.
                            oErbschaft.distributed = aErbe.getBoolean("ImmoVert") && aErbe.getBoolean("BewVermVert");
                            if (!aErbe.getBoolean("BewVermVert")) {
                                oErbschaft.assets = aErbe.getLong("BewVerm");
                            }
                            oErbschaft.numerator = aErbe.getLong("AnteilZaehler");
                            oErbschaft.denominator = aErbe.getLong("AnteilNenner");
                            oErbschaft.valid = true;

                            // Distributed inheritances are skipped entirely, sub-lists included.
                            // Example: ImmoVert 1 and BewVermVert 0 keeps the inheritance together
                            // with its BewVerm value.
                            if (!oErbschaft.distributed) {
                                TaxData.AppContext.inheritances.add(oErbschaft);

                                // Vermögen
                                Node aVermoegenGuthaben = XmlHelper.getChild(xRoot, "VermoegenGuthabenWertschriften_n");

                                if (aVermoegenGuthaben != null) {
                                    for (Node aNode = aVermoegenGuthaben.getFirstChild(); aNode != null; aNode = aNode.getNextSibling()) {
                                        SecurityItem oItem = new SecurityItem();
                                        oItem.setValid(true);
                                        // Asset and income sub-items carry only their label; debt
                                        // sub-items also carry the amount NumA.
                                        oErbschaft.securitiesList().add(oItem);

                                        NodeReader aVermNr = new NodeReader(aNode);
                                        oItem.setLabel( aVermNr.getString("Bezeichnung") );
                                    }
                                }

                                // Schulden
                                Node aSchulden = XmlHelper.getChild(xRoot, "SchuldUndZinsen_n");

                                if (aSchulden != null) {
                                    for (Node aNode = aSchulden.getFirstChild(); aNode != null; aNode = aNode.getNextSibling()) {
                                        SecurityItem oItem = new SecurityItem();
                                        oItem.setValid(true);
                                        oErbschaft.debtsList().add(oItem);

                                        NodeReader aSchuldenNr = new NodeReader(aNode);
                                        oItem.setLabel(aSchuldenNr.getString("Bezeichnung"));
                                        oItem.setAmount(aSchuldenNr.getLong("NumA"));
                                    }
                                }

                                // Übrige Einkommen
                                Node aÜbrigeEinkommen = XmlHelper.getChild(xRoot, "UebrEinkommenVermoegen_n");

                                if (aÜbrigeEinkommen != null) {
                                    for (Node aNode = aÜbrigeEinkommen.getFirstChild(); aNode != null; aNode = aNode.getNextSibling()) {
                                        SecurityItem oItem = new SecurityItem();
                                        oItem.setValid(true);
                                        oErbschaft.incomeList().add(oItem);

                                        NodeReader aEinkommenNr = new NodeReader(aNode);
                                        oItem.setLabel( aEinkommenNr.getString("Bezeichnung") );
                                    }
                                }
                            }
                        } catch (Exception Err) {
                            logError("Fehler beim Import einer Erbschaft");
                        } finally {
                            xRoot = xRoot.getNextSibling();
                        }
                    }

                    // Recomputed, so a yes list whose inheritances were all distributed ends up as
                    // no.
                    TaxData.AppContext.inheritances.ja = !TaxData.AppContext.inheritances.isEmpty();
                }
            } catch (Exception Err) {
                logError("Fehler beim Import der Erbschaften");
            }

            try {
                xRoot = (Node) Erbschaft.get("Schuld_n");
                if (xRoot != null) {
                    // Reads the Ja attribute directly instead of through isYes. Without that
                    // attribute getNamedItem returns null, the call throws, and the catch below
                    // logs it before any debt is read.
                    TaxData.AppContext.debts.ja = xRoot.getAttributes().getNamedItem("Ja").getNodeValue().equals("1");
                    xRoot = xRoot.getFirstChild();

                    while (xRoot != null) {
                        try {
                            DebtModel oSchulden = new DebtModel();
                            aSchuld = new NodeReader(xRoot);
                            oSchulden.ownership = aSchuld.getByte("Pers");
                            oSchulden.businessAssets = aSchuld.getBoolean("GVerm");
                            try {
                                // Row 1 of SCHULDENARTEN is used for business debts and row 0 for
                                // private ones; the column is Art minus 1. Art 2 for a private
                                // debt gives SCHULDENARTEN[0][1], while Art 0 gives index -1 and
                                // so an empty type.
                                oSchulden.debtType = Steueroptionen.SCHULDENARTEN[oSchulden.businessAssets?1:0][aSchuld.getByte("Art") - 1];
                            } catch (Exception err) {
                                oSchulden.debtType = "";
                            }
                            oSchulden.creditorName = aSchuld.getString("Name");
                            oSchulden.creditorZip = aSchuld.getString("Plz");
                            oSchulden.creditorCity = aSchuld.getString("Ort");
                            if (isValidLocation(aSchuld.getString("Plz"), aSchuld.getString("Ort"))) {
                                oSchulden.creditorZip = aSchuld.getString("Plz");
                                oSchulden.creditorCity = aSchuld.getString("Ort");
                            }
                            oSchulden.settled = aSchuld.getBoolean("Saldo");
                            oSchulden.note = "";
                            oSchulden.valid = true;
                            // Debts marked as settled are read but not added.
                            if (!oSchulden.settled) {
                                TaxData.AppContext.debts.add(oSchulden);
                            }
                        } catch (Exception Err) {
                            logError("Fehler beim Import einer Schuld");
                        } finally {
                            xRoot = xRoot.getNextSibling();
                        }
                    }

                    // A yes list with only settled or failing debts ends up as no.
                    if (TaxData.AppContext.debts.size()==0) {
                        TaxData.AppContext.debts.ja = false;
                    }
                }
            } catch (Exception Err) {
                logError("Fehler beim Import der Schulden");
            }

            try {
                xRoot = (Node) Erbschaft.get("Vermoegensverwaltung_n");
                // The node is passed even when absent; AssetManagementImporter decides what that
                // means.
                AssetManagementImporter.importAssetManagement(xRoot);
            } catch (Exception Err) {
                logError("Fehler beim Import der Vermögensverwaltung");
            }

            try {
                xRoot = (Node) Erbschaft.get("Lebensversicherung_n");
                if (xRoot != null) {
                    // Same direct Ja attribute read as for the debts; without it no insurance is
                    // imported.
                    TaxData.AppContext.lifeInsurances.ja = xRoot.getAttributes().getNamedItem("Ja").getNodeValue().equals("1");
                    xRoot = xRoot.getFirstChild();

                    while (xRoot != null) {
                        try {
                            LifeInsurance oLebensversicherung = new LifeInsurance();
                            NodeReader aLebensversicherungNr = new NodeReader(xRoot);

                            oLebensversicherung.person = aLebensversicherungNr.getByte("Pers");
                            oLebensversicherung.kind = aLebensversicherungNr.getByte("Art");
                            // A KindNr that cannot be read as a byte gives -1 instead of failing
                            // the entry.
                            oLebensversicherung.childNr = AppUtils.parseByteOr(aLebensversicherungNr.getString("KindNr"),-1);
                            oLebensversicherung.company = aLebensversicherungNr.getString("Gesell");
                            oLebensversicherung.policyNumber = aLebensversicherungNr.getString("PolicenNummer");
                            oLebensversicherung.amount = aLebensversicherungNr.getLong("Betrag");
                            oLebensversicherung.year1 = aLebensversicherungNr.getInt("Jahr1");
                            oLebensversicherung.year2 = aLebensversicherungNr.getInt("Jahr2");
                            oLebensversicherung.valid = true;

                            TaxData.AppContext.lifeInsurances.add(oLebensversicherung);
                        } catch (Exception Err) {
                            logError("Fehler beim Import einer Versicherung");
                        } finally {
                            xRoot = xRoot.getNextSibling();
                        }
                    }
                }
            } catch (Exception Err) {
                logError("Fehler beim Import der Versicherungen");
            }

            try {
                xRoot = (Node) Erbschaft.get("Mobilie_n");
                if (xRoot != null) {
                    TaxData.AppContext.vehicles.ja = XmlHelper.isYes(xRoot);
                    xRoot = xRoot.getFirstChild();

                    while (xRoot != null) {
                        try {
                            VehicleData oMobilie = new VehicleData();
                            aVolksNr = new NodeReader(xRoot);
                            oMobilie.vehicleType = aVolksNr.getByte("Art");
                            oMobilie.brand = aVolksNr.getString("Marke");
                            oMobilie.type = aVolksNr.getString("Typ");
                            oMobilie.description = aVolksNr.getString("Bezeichnung");

                            // Failures from here on are logged with the vehicle's or item's name
                            // and the entry is not added. Failures in the four fields above reach
                            // the outer catch and get a generic message.
                            try {
                                oMobilie.ownerType = aVolksNr.getByte("Pers");
                                oMobilie.childId = AppUtils.parseIntOr(aVolksNr.getString("KindNr"), -1);
                                oMobilie.year = aVolksNr.getInt("Jahrgang");

                                oMobilie.newValue = aVolksNr.getLong("Katalog");
                                oMobilie.setLeasedVehicle( aVolksNr.getBoolean("Geleast") );

                                try {
                                    oMobilie.taxValue = 0;
                                    // Only non-leased entries of type 4 get a computed tax value
                                    // from list price and year; all others keep 0. A failing
                                    // calculation is logged, but the entry is still added.
                                    if (oMobilie.vehicleType == 4 && !oMobilie.isLeasedVehicle())	// Fahrzeug
                                    {
                                        oMobilie.taxValue = (long) VehicleData.calculateTax(oMobilie.newValue, oMobilie.year);
                                    }
                                } catch (Exception Err) {
                                    logError("Neuwert des Fahrzeugs '" + oMobilie.brand + " " + oMobilie.type + "' konnte nicht neu berechnet werden.");
                                }

                                oMobilie.valid = true;

                                TaxData.AppContext.vehicles.add(oMobilie);
                            }
                            catch (Exception Err) {
                                if (oMobilie.vehicleType == 4) { // Fahrzeug
                                    logError("Fehler beim Laden des Fahrzeugs '" + oMobilie.brand + " " + oMobilie.type + "'");
                                } else { // Mobilie
                                    logError("Fehler beim Laden der Mobilie '" + oMobilie.description + "'");
                                }
                            }
                        }
                        catch (Exception Err) {
                                logError("Fehler beim Laden eines Fahrzeugs / Mobilie ");
                            }
                        finally {
                            xRoot = xRoot.getNextSibling();
                        }
                    }
                }
            }

            catch (Exception Err) {
                logError("Fehler beim Laden der Fahrzeuge und Mobilien ");
            }

            try {
                xRoot = (Node) Erbschaft.get("Personengesellschaft_n");
                if (xRoot != null) {
                    // Partnerships also read the Ja attribute directly, and their address is taken
                    // without the place-list check.
                    TaxData.AppContext.partnerships.ja = xRoot.getAttributes().getNamedItem("Ja").getNodeValue().equals("1"); //Wandelt den Attributswert in Boolean

                    xRoot = xRoot.getFirstChild();

                    while (xRoot != null) {
                        try {
                            Partnership oPersonengesellschaft = new Partnership();
                            aVertragPartner = new NodeReader(xRoot);
                            oPersonengesellschaft.person = aVertragPartner.getByte("Pers");
                            oPersonengesellschaft.kind = aVertragPartner.getByte("GesellArt");
                            oPersonengesellschaft.company = aVertragPartner.getString("Gesell");
                            oPersonengesellschaft.zip = aVertragPartner.getString("Plz");
                            oPersonengesellschaft.city = aVertragPartner.getString("Ort");
                            oPersonengesellschaft.street = aVertragPartner.getString("Strasse");
                            oPersonengesellschaft.valid = true;

                            TaxData.AppContext.partnerships.add(oPersonengesellschaft);
                        } catch (Exception Err) {
                            logError("Fehler beim Laden einer Personengesellschaft");
                        } finally {
                            xRoot = xRoot.getNextSibling();
                        }
                    }
                }
            } catch (Exception Err) {
                logError("Fehler beim Laden der Personengesellschaften");
            }

        } catch (Exception Err) {
            logError("Fataler Fehler beim Laden des Vermögens ");
        }
    }

    /**
     * Fehlerhandling: wenn ein Wert nicht reinkommt bzw. nicht im Modell vorhanden ist, wird die Wertschrift übersprungen.
     */
    private static void importWertschriften(Hashtable<String, Node> Panel)
    {
        Node xRoot;

        Hashtable aVermoegen;

        Node aWertschriften;

        try
            {
            aVermoegen = XmlHelper.getChildren(Panel.get("Vermoegen"));

            xRoot = (Node) aVermoegen.get("Wertschrift_n");

            if (xRoot != null)
            {
                NamedNodeMap anWertschriften = xRoot.getAttributes();

                // When the file says there are no securities the method returns at once, before
                // the empty-list clean-up and the sort at the end.
                TaxData.AppContext.securities.ja = anWertschriften.getNamedItem("Ja").getNodeValue().equals("1"); //Wandelt den Attributswert in Boolean
                if (!TaxData.AppContext.securities.ja) return; //wenn es keine Wertschriften gibt, dann brechen wir hier den Import ab
                // A missing Nutz or DepotBank attribute throws. The outer catch writes it only to
                // the application log, and no security is imported.
                TaxData.AppContext.securities.skipZero = anWertschriften.getNamedItem("Nutz").getNodeValue().equals("1"); //Wandelt den Attributswert in Boolean
                TaxData.AppContext.securities.setDepotSelected(true);

                // LottoJa is optional: without it the bank selection keeps its current value.
                try {TaxData.AppContext.securities.setBankSelected(anWertschriften.getNamedItem("LottoJa").getNodeValue().equals("1"));} catch (Exception Err) {}
                try
                {
                    // Both flags share one try, so a missing Beteil attribute also leaves the flat
                    // tax credit flag unread.
                    TaxData.AppContext.securities.flagSorted =  anWertschriften.getNamedItem("Beteil").getNodeValue().equals("1");
                    TaxData.AppContext.securities.setFlatTaxCreditClaimed(anWertschriften.getNamedItem("PauschalSteuerAuslZins").getNodeValue().equals("1"));
                } catch (Exception Err) {}

                TaxData.AppContext.securities.flagRecalc = anWertschriften.getNamedItem("DepotBank").getNodeValue().equals("1"); //Wandelt den Attributswert in Boolean

                aWertschriften = xRoot.getFirstChild();
                while (aWertschriften != null)
                {
                    try {

                        Security oWertschrift;

                        NodeReader aSchrift = new NodeReader(aWertschriften);

                        int lngScheintyp = aSchrift.getInt("Art");
                        byte blnUnterArt = aSchrift.getByte("UnterArt");

                        // An Anteilschein with UnterArt 1 is remapped to the WS_RAIFFEISEN code
                        // before the type is looked up.
                        if (lngScheintyp == SecurityType.WS_ANTEILSCHEIN.getCode() && blnUnterArt == 1)
                        {
                            lngScheintyp = SecurityType.WS_RAIFFEISEN.getCode();
                        }

                        // The file code is used as an index into SecurityType.values(), so the
                        // enum's declaration order must match the file codes. A code outside the
                        // range throws, and the entry is logged and skipped.
                        final SecurityType art = SecurityType.values()[lngScheintyp];
                        final byte viewerVariant = blnUnterArt;
                        oWertschrift = SecurityKind.forType(art).createSecurity();
                        // Bond-specific setters below are called on every security. For types that
                        // are not bonds they go to a throwaway Bond, and their values are lost.
                        final Bond oBond = oWertschrift instanceof Bond ? (Bond) oWertschrift : new Bond();

                        oWertschrift.label = aSchrift.getString("Nummer");
                        oWertschrift.variant = viewerVariant;
                        // The foreign flag from Waehrung is only used by the isBlank test; it is
                        // set to false afterwards and taken from Ausland further down.
                        oWertschrift.setForeign(Location.fromCode(aSchrift.getByte("Waehrung")) == Location.AUSLAND);

                        if (oWertschrift.isBlank())
                        {
                            // Blank entries are dropped without a log line; the finally still
                            // moves to the next node.
                            continue;
                        }

                        oWertschrift.getMatrix();

                        // Labels and values are cleared so that only what the file provides for
                        // this type ends up in them.
                        for (int i = 0; i < oWertschrift.labels.length; i++) oWertschrift.labels[i] = "";
                        for (int i = 0; i < oWertschrift.values.length; i++) oWertschrift.values[i] = 0.00;

                        oWertschrift.setForeign(false);

                        oWertschrift.setFromPreviousYear(true);

                        oWertschrift.level = aSchrift.getByte("Pers");
                        oWertschrift.flags = aSchrift.getByte("HerkunftNr");

                        // Herkunft nur übernehmen, wenn die Erbschaft importiert wurde
                        if (Inheritance.find(TaxData.AppContext.inheritances, oWertschrift.flags) == null) {
                            oWertschrift.flags = 0;
                        }

                        oWertschrift.index = aSchrift.getInt("SortNr");
                        oWertschrift.negative = aSchrift.getBoolean("Nutz");

                        oWertschrift.flagged = aSchrift.getBoolean("GVerm");

                        oWertschrift.name = aSchrift.getString("DepotBank");

                        oBond.setFromKursliste(aSchrift.getBoolean("IsVjKL") || aSchrift.getBoolean("IsKL"));
                        oBond.scale = aSchrift.getInt("WFaktor");
                        // The factor is clamped to the range 1 to 100: 0 becomes 1 and 250 becomes
                        // 100.
                        if (oBond.scale < 1) oBond.scale = 1;
                        if (oBond.scale > 100) oBond.scale = 100;
                        oBond.rounded = aSchrift.getBoolean("TitelInCHF");
                        oBond.percent = aSchrift.getBoolean("StwInCHF");

                        oBond.hasPrice = aSchrift.getBoolean("Fremdwaehrung");
                        oBond.remark = aSchrift.getString("FremdwaehrungKuerzel");

                        // hole Währung
                        if (oBond.hasPrice) {
                            // The currency lookup sits outside the inner try, so an exception here
                            // drops the whole security with a log line. Cash positions take the
                            // yearly average rate and all others the year-end rate.
                            Waehrung w = Waehrung.getWaehrung(oBond.remark);

                            try {
                                if (oWertschrift instanceof BarschaftPosition) {
                                    oWertschrift.exchangeRate = w.getJahresmittelkurs();
                                } else {
                                    oWertschrift.exchangeRate = w.getJahresendkurs();
                                }
                            } catch (Exception err) {}
                        }

                        try {

                            oBond.setLocation(Location.fromCode(aSchrift.getByte("Ausland"))); oWertschrift.setForeign(oBond.isForeign());

                            // The fields common to all types are read before the type switch, so
                            // the switch only adds type-specific labels and values.
                            ImportUtils.readCommonFields(aSchrift,oWertschrift);

                            // die verschiedenen Typen
                            switch(oWertschrift.type)
                            {
                                case WS_GEM_GUTHABEN:
                                {
                                    // Up to five labels are read, bounded by the label array's
                                    // length, so a shorter array silently takes fewer.
                                    for (int i = 1; i <= 5; i++)
                                    {
                                        if (i <= oWertschrift.labels.length) oWertschrift.labels[i - 1] = aSchrift.getString("Bezeichnung" + i);
                                    }

                                    oWertschrift.values[0] = oWertschrift.value = aSchrift.getDouble("Wert1");
                                    break;
                                }
                                case WS_DARLEHEN:
                                {
                                    for (int i = 1; i <= 5; i++)
                                    {
                                        if (i <= oWertschrift.labels.length) oWertschrift.labels[i - 1] = aSchrift.getString("Bezeichnung" + i);
                                    }

                                    oWertschrift.values[0] = oWertschrift.value = aSchrift.getDouble("Wert1");

                                    break;
                                }
                                case WS_DERIVAT:
                                {
                                    oWertschrift.labels[0] = aSchrift.getString("Bezeichnung1");
                                    oWertschrift.labels[1] = aSchrift.getString("Bezeichnung2");


                                    oBond.setFromDate(aSchrift.getString("Datum1"));
                                    oBond.setToDate(aSchrift.getString("Datum2"));

                                    oWertschrift.values[0] = oWertschrift.value = aSchrift.getDouble("Wert1");
                                    break;
                                }
                                case WS_DEPOT:
                                {
                                    oWertschrift.labels[0] = aSchrift.getString("Bezeichnung1");
                                    oWertschrift.labels[1] = aSchrift.getString("Bezeichnung2");

                                    break;
                                }
                                case WS_BANK:
                                {
                                    // For bank accounts of variant 3 the two labels stay empty.
                                    if (oWertschrift.variant != 3)
                                    {
                                        oWertschrift.labels[0] = aSchrift.getString("Bezeichnung1");
                                        oWertschrift.labels[1] = aSchrift.getString("Bezeichnung2");
                                    }

                                    // Sonderzeichen durch Leerzeichen ersetzen und mehrfache Leerzeichen zusammenfassen
                                    oWertschrift.label = oWertschrift.label.replaceAll("[^\\d^\\w^\\s]", " ").replaceAll("\\s+", " ");

                                    break;
                                }
                                case WS_AKTIE:
                                case WS_OPTION:
                                {
                                    oWertschrift.labels[0] = aSchrift.getString("Bezeichnung1");
                                    oWertschrift.labels[1] = aSchrift.getString("Bezeichnung2");

                                    oWertschrift.values[0] = oWertschrift.value = aSchrift.getDouble("Wert1");
                                    // Only shares and options read the USA flag, through the bond
                                    // helper.
                                    oBond.setUsaRueckbehalt(aSchrift.getBoolean("USA"));

                                    break;
                                }
                                case WS_BARSCHAFT:
                                {
                                    ((BarschaftPosition)oWertschrift).setDescription(aSchrift.getString("Bezeichnung1"));

                                    // Variant 2 is the only one that reads a metal type; id 0 maps
                                    // to ANDERE and any other id goes through MetalType.fromId.
                                    if (oWertschrift.variant == 2)
                                    {
                                        final int idx = aSchrift.getInt("EdelmetallArt");
                                        if (0 == idx) {
                                            ((BarschaftPosition)oWertschrift).setMetalType(MetalType.ANDERE);
                                        }
                                        else {
                                            ((BarschaftPosition)oWertschrift).setMetalType(MetalType.fromId(idx));
                                        }
                                    }

                                    break;
                                }
                                case WS_GRABFONDS:
                                {
                                    oWertschrift.labels[0] = aSchrift.getString("Bezeichnung1");
                                    oWertschrift.labels[1] = aSchrift.getString("Bezeichnung2");

                                    // This type stores only Wert3, in values[3]; value is not set
                                    // here.
                                    oWertschrift.values[3] = aSchrift.getDouble("Wert3");

                                    break;
                                }
                                case WS_FONDS:
                                {
                                    oWertschrift.labels[0] = aSchrift.getString("Bezeichnung1");
                                    oWertschrift.labels[1] = aSchrift.getString("Bezeichnung2");

                                    oWertschrift.values[0] = oWertschrift.value = aSchrift.getDouble("Wert1");

                                    break;
                                }
                                case WS_RAIFFEISEN:
                                case WS_ANTEILSCHEIN:
                                {
                                    oWertschrift.labels[0] = aSchrift.getString("Bezeichnung1");
                                    oWertschrift.labels[1] = aSchrift.getString("Bezeichnung2");

                                    // values[3] is read only for variant 1. The stored value is
                                    // values[1] (Wert1) for variants 3 and 4 and values[2] (Wert2)
                                    // for all others; variant 3 with Wert1 500 and Wert2 800 gives
                                    // 500.
                                    oWertschrift.values[1] = aSchrift.getDouble("Wert1");
                                    oWertschrift.values[2] = aSchrift.getDouble("Wert2");
                                    if (oWertschrift.variant == 1) {oWertschrift.values[3] = aSchrift.getDouble("Wert3");}

                                    if (oWertschrift.variant == 3 || oWertschrift.variant == 4)
                                    {
                                        oWertschrift.value = oWertschrift.values[1];

                                    }
                                    else {oWertschrift.value = oWertschrift.values[2];}

                                    break;
                                }
                                case WS_KASSENOBLIGATION:
                                case WS_OBLIGATION:
                                {
                                    oWertschrift.labels[0] = aSchrift.getString("Bezeichnung1");

                                    oWertschrift.values[0] = oWertschrift.value = aSchrift.getDouble("Wert1");

                                    // Needs a values array of at least six entries. A shorter one
                                    // throws, the catch logs an Art import error, and the security
                                    // is still added with the fields read so far.
                                    oWertschrift.values[5] = aSchrift.getDouble("Wert5");

                                    oBond.setFromDate(aSchrift.getString("Datum1"));
                                    oBond.setToDate(aSchrift.getString("Datum2"));

                                    break;
                                }
                                case WS_KRYPTO:
                                {
                                    // Crypto assets take the price-list flag from IsKL alone,
                                    // replacing the value set earlier from IsVjKL or IsKL.
                                    oBond.setFromKursliste(aSchrift.getBoolean("IsKL"));
                                    oWertschrift.labels[0] = aSchrift.getString("Bezeichnung1");

                                    oWertschrift.values[0] = oWertschrift.value = aSchrift.getDouble("Wert1");
                                    break;
                                }
                                default:
                            }
                        } catch (Exception err) {
                            logError("Fehler bei Wertschriften-Import ("+oWertschrift.label+"): Import nach Art");
                        }

                        // null Texte auf leeren String setzen
                        try
                        {
                            // Replaces each null label with an empty string before the security is
                            // stored.
                            String[][] aText = new String[][] {
                                oWertschrift.labels
                            };
                            for (int i = 0; i < aText.length; i++)
                            {
                                for (int j = 0; j < aText[i].length; j++)
                                {
                                    try
                                    {
                                        if (aText[i][j] == null)
                                        {
                                            aText[i][j] = "";
                                        }
                                    }
                                    catch (Exception errNull)
                                    {
                                    }
                                }
                            }
                        } catch (Exception errNull) {
                            logError("Fehler bei Null-Pointer-Bereinigung in Wertschrift " + oWertschrift.label);
                        }

                        TaxData.AppContext.securities.add(oWertschrift);
                    } catch (Exception Err) {
                        logError("Fehler bei Wertschrift-Import!");
                    } finally {
                        aWertschriften = aWertschriften.getNextSibling();
                    }
                }
            }
            // With nothing imported, the three list flags are cleared together.
            if (TaxData.AppContext.securities.isEmpty()) {
                TaxData.AppContext.securities.ja = false;
                TaxData.AppContext.securities.skipZero = false;
                TaxData.AppContext.securities.flagRecalc = false;
            }
            else {
                try {
                    // Sorts ascending by SortNr. Collections.sort is stable, so entries with equal
                    // SortNr keep their file order, and non-Security items compare as equal.
                    Collections.sort(TaxData.AppContext.securities, new Comparator<Object>() {
                        @Override
                        public int compare(final Object me, final Object you_) {
                            try {
                                if (!(me instanceof Security) || !(you_ instanceof Security)) return 0;
                                final Double n1 = (double) ((Security) me).index;
                                final Double n2 = (double) ((Security) you_).index;
                                return Double.compare(n1, n2);
                            } catch (final Exception e) {
                                return 0;
                            }
                        }
                    });
                } catch (final Exception ignored) {
                }
            }
        } catch (Exception e) {
            // This goes through Log.error, not logError, so it neither sets hasErrors nor appears
            // in the error log file.
            Log.error("Schwerwiegender Fehler beim Laden der Wertschriften!", e);
            return;
        }
    }

    /**
     * Reads the properties from the Vermoegen panel, each with its mortgages, into
     * TaxData.AppContext.properties. A failure skips that property with a log line and the loop
     * moves on.
     */
    private static void importLiegenschaften(Hashtable<String, Node> Panel)
    {
        Node xRoot;
        Node aHypNode;

        Node aLiegenschaftenHyp;

        NodeReader aLieg;
        NodeReader aHyp;

        try

        {
            xRoot = (Node) XmlHelper.getChildren(Panel.get("Vermoegen")).get("Liegenschaft_n");
            if (xRoot != null)
            {
                TaxData.AppContext.properties.ja = XmlHelper.isYes(xRoot);
                xRoot = xRoot.getFirstChild();

                while (xRoot != null)
                {
                    try
                    {
                        aLieg = new NodeReader(xRoot);
                        // A property with any Aufgabe text is skipped; continue still runs the
                        // finally, so the loop advances.
                        if (aLieg.getString("Aufgabe").length() > 0) continue; // skip disposed / aufgehobene Liegenschaft

                        PropertyRecord oLiegenschaft = new PropertyRecord(aLieg.getByte("LiegNr"));
                        try
                        {
                            aLiegenschaftenHyp = XmlHelper.getChild(xRoot, "Hypotheken");
                            if (aLiegenschaftenHyp != null)
                            {
                                aHypNode = aLiegenschaftenHyp.getFirstChild();
                                while (aHypNode != null)
                                {
                                    try {
                                        MortgageRecord oHyp = new MortgageRecord();
                                        // Each mortgage is added before it is filled, so one that
                                        // fails part-way stays in the list with partial data and a
                                        // log line.
                                        oLiegenschaft.businessData.mortgages.add(oHyp);

                                        aHyp = new NodeReader(aHypNode);

                                        oHyp.art = aHyp.getByte("Art");
                                        oHyp.creditor.name = aHyp.getString("Name");
                                        oHyp.creditor.firstName = aHyp.getString("Vorname");
                                        oHyp.creditor.street = aHyp.getString("Strasse");
                                        if (isValidLocation(aHyp.getString("Plz"), aHyp.getString("Ort"))) {
                                            oHyp.creditor.zip = aHyp.getString("Plz");
                                            oHyp.creditor.city = aHyp.getString("Ort");
                                        }
                                        oHyp.setActive(true);

                                    } catch (Exception err) {
                                        logError("Fehler beim Laden einer Hypothek ");
                                    }
                                    finally
                                    {
                                        aHypNode = aHypNode.getNextSibling();
                                    }
                                }
                            }
                        }
                        catch (Exception err)
                        {
                            logError("Fehler beim Laden der Hypotheken einer Liegenschaft ");
                        }

                        // The mortgage flag follows the content, so a property without mortgage
                        // entries has it set to no.
                        oLiegenschaft.businessData.mortgages.ja = !oLiegenschaft.businessData.mortgages.isEmpty();

                        oLiegenschaft.propertyType = aLieg.getByte("Art");
                        oLiegenschaft.businessAssets = aLieg.getBoolean("GVerm");
                        oLiegenschaft.eigentum = aLieg.getByte("Pers");

                        oLiegenschaft.location = aLieg.getByte("Standort");
                        oLiegenschaft.buildYear = aLieg.getString("Baujahr");
                        oLiegenschaft.purchaseYear = aLieg.getString("Kaufjahr");
                        oLiegenschaft.street = aLieg.getString("Strasse");

                        // For location 3 postcode and municipality are taken as written; for other
                        // locations only when the pair is in the place list.
                        if (oLiegenschaft.location == 3 || isValidLocation(aLieg.getString("Plz"), aLieg.getString("Gemeinde"))) {
                            oLiegenschaft.postalCode = aLieg.getString("Plz");
                            oLiegenschaft.city = aLieg.getString("Gemeinde");
                        }

                        oLiegenschaft.canton = aLieg.getString("Kanton");
                        oLiegenschaft.country = aLieg.getString("Land");
                        oLiegenschaft.buildingValue = aLieg.getDouble("Gebaeude");

                        oLiegenschaft.selfUse = aLieg.getBoolean("NutzSelbst");
                        oLiegenschaft.selfUseSince = aLieg.getString("NutzSeit");

                        // ProRata-Wert hat Vorrang vor dem Mietwert
                        double dblVal = aLieg.getDouble("ProRata");
                        if (dblVal > 0) oLiegenschaft.rentalValues[1] = dblVal;
                        else oLiegenschaft.rentalValues[1] = aLieg.getDouble("aMietwertS");

                        oLiegenschaft.zweitwohnung = aLieg.getBoolean("Zweitwohnung");
                        oLiegenschaft.landwirtschaft = aLieg.getBoolean("Landwirt");

                        oLiegenschaft.setTotalWithExtras( aLieg.getBoolean("BetragInklNebenkosten") );

                        oLiegenschaft.wohnrecht = aLieg.getBoolean("Wohnrecht");

                        oLiegenschaft.beguenstigter.name = aLieg.getString("WohnName");
                        oLiegenschaft.beguenstigter.vorname = aLieg.getString("WohnVorname");
                        oLiegenschaft.beguenstigter.strasse = aLieg.getString("WohnStrasse");
                        if (isValidLocation(aLieg.getString("WohnPLZ"), aLieg.getString("WohnOrt"))) {
                            oLiegenschaft.beguenstigter.plz = aLieg.getString("WohnPLZ");
                            oLiegenschaft.beguenstigter.ort = aLieg.getString("WohnOrt");
                        }


                        // Herkunft nur übernehmen, wenn die Erbschaft importiert wurde
                        byte id = aLieg.getByte("HerkunftNr");
                        boolean ok = false;
                        for (int i = 0; i < TaxData.AppContext.inheritances.size(); i++) {
                            if (((Inheritance) TaxData.AppContext.inheritances.get(i)).id == id) {

                                ok = true; break;
                            }
                        }
                        if (ok) {
                            oLiegenschaft.herkunft = id;
                        }

                        oLiegenschaft.note1 = "";
                        oLiegenschaft.note2 = "";
                        oLiegenschaft.setValid(true);

                        ((PropertyList) TaxData.AppContext.properties).add(oLiegenschaft);
                    }
                    catch (Exception Err) {
                        logError("Fehler beim Laden einer Liegenschaft");
                    } finally {
                        xRoot = xRoot.getNextSibling();
                    }
                }
            }
        }
        catch (Exception Err)
        {
            logError("Fehler beim Laden der Liegenschaften ");
        }
    }


    /**
     * Reads the voluntary donations from the Abschluss panel; only each entry's institution is
     * taken.
     */
    private static void importFreiwilligeZuwendungen(Hashtable<String, Node> Panel) {

        Hashtable aAbschluss;
        Node xRoot;

        NodeReader oFreiwZuwendung;

        // This lookup is outside the try, so an exception here propagates to importDocument, whose
        // outer catch returns null for the whole import.
        aAbschluss = XmlHelper.getChildren(Panel.get("Abschluss"));
        try {
            xRoot = (Node) aAbschluss.get("FreiwZuwendung_n");
            if (xRoot != null)
            {
                TaxData.Abzuege.zuwendungen.ja = XmlHelper.isYes(xRoot);
                xRoot = xRoot.getFirstChild();

                while (xRoot != null) {
                    try {
                        DeductionEntry oZuwendung = new DeductionEntry();

                        oFreiwZuwendung = new NodeReader(xRoot);
                        oZuwendung.description = oFreiwZuwendung.getString("Institution");
                        oZuwendung.note = "";
                        oZuwendung.valid = true;

                        TaxData.Abzuege.zuwendungen.add(oZuwendung);
                    } catch (Exception Err) {
                        logError("Fehler beim Laden einer freiwilligen Zuwendung ");
                    } finally {
                        xRoot = xRoot.getNextSibling();
                    }
                }
            }

        } catch (Exception Err) {
            logError("Fehler beim Laden der freiwilligen Zuwendungen ");
        }
    }

    /**
     * Copies the confirmation-by-e-mail flag and the address into the current upload. It runs on
     * every import, whatever the caller's flags.
     */
    private static void importEinreichen(Hashtable<String, Node> Panel)
    {
        NodeReader oEinreichen;
        Hashtable aAbschluss;

        try {
            aAbschluss = XmlHelper.getChildren(Panel.get("Abschluss"));
            oEinreichen = new NodeReader((Node) aAbschluss.get("Einreichen"));

            TaxData.uploads.current().setConfirmByEmail(oEinreichen.getBoolean("ConfirmByEMail"));
            TaxData.uploads.current().setEmail(oEinreichen.getString("EMail"));
        } catch (Exception Err) {
            logError("Fehler beim Laden von \"Einreichen\". ");
        }
    }


    /**
     * Returns true as soon as one of the six listed income lists is marked yes. A missing or
     * failing list counts as no. Kapital_n and UeEink_n are not checked, so a file with only those
     * returns false.
     */
    public static boolean hasEinkommen(Hashtable<?, ?> Panel) {
        Node xRoot;
        Hashtable Einkommen;

        String[] ListenNamen = new String[] {"Lohn_n", "Ersatzeinkommen_n", "Sozial_n", "Vorsorge_n", "SErwerb_n","BezogeneLeibrenten_n"};

        // The panel lookup is outside the loop's try, so a missing Einkommen panel can throw out
        // of this method.
        Einkommen = XmlHelper.getChildren((Node) Panel.get("Einkommen"));
        for (int i = 0; i < ListenNamen.length; i++) {
            try {
                xRoot = (Node) Einkommen.get(ListenNamen[i]);
                if (XmlHelper.isYes(xRoot)) {return true;}
            }
            catch (Exception Err) {}
        }
        return false;
    }


    /**
     * Checks six asset lists. Securities and properties are not among them; hasWertschriften and
     * hasLiegenschaften cover those.
     */
    public static boolean hasVermoegen( final Hashtable<?, ?> Panel) {
        Node xRoot;
        Hashtable Vermoegen;

        String[] listenNamen = new String[]{"Lebensversicherung_n",	"Schuld_n", "Mobilie_n", "Personengesellschaft_n", "Erbschaft_n", "Vermoegensverwaltung_n"};

        Vermoegen = XmlHelper.getChildren((Node) Panel.get("Vermoegen"));
        for (int i = 0; i < listenNamen.length; i++)
        {
            try
            {
                xRoot = (Node) Vermoegen.get(listenNamen[i]);
                if (XmlHelper.isYes(xRoot)) {return true;}
            }

            catch (Exception Err)
            {
            }
        }
        return false;
    }

    /**
     * Has no try, so any exception from the lookups reaches the caller.
     */
    public static boolean hasWertschriften(Hashtable<?, ?> Panel)

    {
        Node xRoot;
        Hashtable Vermoegen;

        final String listenNamen = "Wertschrift_n";

        Vermoegen = XmlHelper.getChildren((Node) Panel.get("Vermoegen"));
        xRoot = (Node) Vermoegen.get(listenNamen);
        return XmlHelper.isYes(xRoot);
    }

    /**
     * Like hasWertschriften, but for the property list; exceptions also reach the caller.
     */
    public static boolean hasLiegenschaften(Hashtable<?, ?> Panel)

    {
        Node xRoot;

        Hashtable Vermoegen;

        String listenNamen = "Liegenschaft_n";

        Vermoegen = XmlHelper.getChildren((Node) Panel.get("Vermoegen"));
        xRoot = (Node) Vermoegen.get(listenNamen);
        return XmlHelper.isYes(xRoot);
    }

    /**
     * Checks only the donation list in the Abschluss panel; exceptions reach the caller.
     */
    public static boolean hasFreiwilligeZuwendungen(Hashtable<?, ?> Panel)

    {
        Node xRoot;

        Hashtable Abschluss;

        final String ListenNamen = "FreiwZuwendung_n";

        Abschluss = XmlHelper.getChildren((Node) Panel.get("Abschluss"));

        xRoot = (Node) Abschluss.get(ListenNamen);
        return XmlHelper.isYes(xRoot);
    }

    /**
     * A pair is valid only when the postcode parses as a number, the place is not empty, and the
     * place list holds an entry with exactly that postcode and that place.
     */
    public static boolean isValidLocation(String strPLZ, String strOrt) {
        // Filter: PLZ nicht gefunden
        int num = AppUtils.parseIntOr(strPLZ, -1);
        // An unparsable postcode gives -1, so a literal "-1" is rejected as well.
        if (num == -1 || strOrt == null || strOrt.length() == 0) {
            return false;
        }

        java.util.List<AddressPlaces.Place> db = AddressPlaces.getPlaces();
        for (AddressPlaces.Place r : db) {
            // The entry is compared with the parsed number turned back into text, not with the raw
            // string, and the place must match exactly, including case. The list is scanned
            // linearly on every call.
            if (r.zip.equals(String.valueOf(num)) && r.city.equals(strOrt)) {

                return true;
            }
        }

        return false;
    }

}
