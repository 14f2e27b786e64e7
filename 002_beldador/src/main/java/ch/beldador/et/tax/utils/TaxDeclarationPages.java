/*
 * Builds the fixed catalogue of wizard pages for a tax declaration and decides at run time which
 * of them are shown. createPages appends one definition per page to the inherited pages list, in
 * the order of the calls. Each definition carries a page id, a step index into STEP_NAMES, two
 * small flags, the page class, a title, header lines, related form codes and related receipt
 * situations. PageDefinition.isVisible reads shared TaxData state each time it is called, so a
 * page's visibility follows the current answers. addFinalPage adds the print or submit page
 * through an anonymous definition whose title depends on AppSettings.
 */
package ch.beldador.et.tax.utils;

import ch.beldador.et.ag.gui.pages.BemerkungenPage;
import ch.beldador.et.ag.gui.pages.EasyTaxEndePage;
import ch.beldador.et.ag.gui.pages.FreiwilligeZuwendungenPage;
import ch.beldador.et.ag.gui.pages.KrankheitskostenBerechnungPage;
import ch.beldador.et.ag.gui.pages.KrankheitskostenPage;
import ch.beldador.et.ag.gui.pages.NachbesteuerungPage;
import ch.beldador.et.ag.gui.pages.PolitischeZuwendungenPage;
import ch.beldador.et.ag.gui.pages.SchlusshinweisPage;
import ch.beldador.et.ag.gui.pages.SteuerberechnungZweitPage;
import ch.beldador.et.ag.gui.pages.TaxCalculationPanel;
import ch.beldador.et.ag.disability.BehinderungskostenPage;
import ch.beldador.et.ag.print.UploadPanel;
import ch.beldador.et.ag.pages.abzuege.GewaehrteLeibrentenPage;
import ch.beldador.et.ag.pages.abzuege.KinderbetreuungskostenPage;
import ch.beldador.et.ag.child.BetreuungPage;
import ch.beldador.et.ag.child.CivilStatusPanel;
import ch.beldador.et.ag.child.ChildrenPage;
import ch.beldador.et.ag.child.ExEhepartnerPage;
import ch.beldador.et.ag.child.HousingPanel;
import ch.beldador.et.ag.child.PersonPage;
import ch.beldador.et.ag.child.RueckfragenPanel;
import ch.beldador.et.ag.child.UnterstuetzungPage;
import ch.beldador.et.ag.child.VertreterPage;
import ch.beldador.et.ag.debts.ErbschaftenPage;
import ch.beldador.et.ag.debts.GeschaeftsvermoegenPage;
import ch.beldador.et.ag.debts.LebensversicherungPage;
import ch.beldador.et.ag.debts.LotterieeinsatzPage;
import ch.beldador.et.ag.debts.PayoutAccountPage;
import ch.beldador.et.ag.debts.PrivateFahrzeugePage;
import ch.beldador.et.ag.debts.SchenkungPage;
import ch.beldador.et.ag.debts.SchuldenPage;
import ch.beldador.et.ag.debts.SchuldzinsenPage;
import ch.beldador.et.ag.debts.VermoegensverwaltungskostenPage;
import ch.beldador.et.ag.aktieoption.SecuritiesTablePanel;
import ch.beldador.et.ag.ui.masks.securities.WertschriftenPanel;
import ch.beldador.et.ag.liegenschaften.kaufverkauf.PropertyListPanel;
import ch.beldador.et.ag.pages.income.AhvBeitraegePage;
import ch.beldador.et.ag.income.AllowanceIncomePage;
import ch.beldador.et.ag.income.CapitalBenefitList;
import ch.beldador.et.ag.income.GapsDialog;
import ch.beldador.et.ag.income.IncomeListPage;
import ch.beldador.et.ag.income.LeibrentenPage;
import ch.beldador.et.ag.income.LumpSumDeductionPanel;
import ch.beldador.et.ag.income.OccupationalExpensesPanel;
import ch.beldador.et.ag.income.PensionIncomePage;
import ch.beldador.et.ag.income.PensionskassenPage;
import ch.beldador.et.ag.income.PersonengesellschaftenPage;
import ch.beldador.et.ag.income.Pillar3aPanel;
import ch.beldador.et.ag.income.SelbststaendigPage;
import ch.beldador.et.ag.income.UebrigeEinkuenftePage;
import ch.beldador.et.ag.income.WeitereAbzuegePage;
import ch.beldador.et.ag.gaps.training.WeiterbildungPage;
import ch.beldador.et.ag.unterjaehrig.BedienungshinweisePage;
import ch.beldador.et.ag.unterjaehrig.BeispielePage;
import ch.beldador.et.ag.unterjaehrig.DeklarationspflichtPage;
import ch.beldador.et.ag.unterjaehrig.UnterjaehrigPanel;
import ch.beldador.et.ag.unterjaehrig.VersionCheckPage;
import ch.beldador.et.ag.unterjaehrig.WillkommenPage;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.model.person.ChildData;
import ch.beldador.et.ag.utils.securities.ValueRange;
import ch.beldador.et.lib.form.CodeDefinition;
import ch.beldador.et.lib.transfer.veredler.BelegSituation;
import ch.beldador.et.lib.transfer.veredler.SituationConverter;
import ch.beldador.et.lib.wizard.PageRegistry;
import ch.beldador.et.lib.wizard.WizardPage;
import ch.beldador.et.lib.wizard.WizardPageDefinition;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * List of all pages in the tax declaration.
 */
public final class TaxDeclarationPages extends PageRegistry {

  /**
   * Step indices, stored as bytes in each definition and used as positions in STEP_NAMES, so
   * STEP_START maps to "Start" and STEP_ABSCHLUSS to "Abschluss". createPages registers no page
   * under STEP_ENDE; the last two pages also use STEP_ABSCHLUSS.
   */
  public static final byte STEP_START       = 0;
  public static final byte STEP_PERSONEN    = 1;
  public static final byte STEP_EINKOMMEN   = 2;
  public static final byte STEP_VERMOEGEN   = 3;
  public static final byte STEP_ABZUEGE     = 4;
  public static final byte STEP_ABSCHLUSS   = 5;
  public static final byte STEP_ENDE        = 6;

  /**
   * Indexed by the STEP_* values 0 to 6, returned as is by getStepNames. The array has eight
   * entries, so the last one, "TEST", has no matching STEP_* constant.
   */
  public static final String[] STEP_NAMES = { "Start", "Personen-Situation", "Einkommen", "Verm\u00f6gen",
                                              "weitere Abz\u00fcge", "Abschluss", "Ende", "TEST" };

  /**
   * Page ids are not in display order and have gaps: PAGE_VERSIONSPRUEFUNG is 61 but is registered
   * second, right after id 1. Each value that appears as a case in PageDefinition.isVisible must
   * stay unique, because a switch with two equal case constants does not compile.
   */
  public static final short PAGE_WILLKOMMEN                        =  1;
  public static final short PAGE_VERSIONSPRUEFUNG                  = 61;
  public static final short PAGE_BEDIENUNGSHINWEISE                =  2;
  public static final short PAGE_BEISPIELE                         =  3;
  public static final short PAGE_UNTERJAEHRIG                      = 60;
  public static final short PAGE_DEKLARATIONSPFLICHT               =  4;
  public static final short PAGE_PERSONALIEN                       =  7;
  public static final short PAGE_RUECKFRAGEN                       =  8;
  public static final short PAGE_VOLLMACHT                         =  9;
  public static final short PAGE_ZIVILSTAND                        = 11;
  public static final short PAGE_EX_EHEPARTNER                     = 12;
  public static final short PAGE_WOHNSITUATION                     = 13;
  public static final short PAGE_KINDER                            = 14;
  public static final short PAGE_UNTERSTUETZUNG                    = 15;
  public static final short PAGE_BETREUUNG                         = 16;
  public static final short PAGE_LOHN                              = 19;
  public static final short PAGE_TAGGELDER                         = 20;
  public static final short PAGE_SELBSTSTAENDIG                    = 21;
  public static final short PAGE_PAUSCHAL_ABZUG                    = 22;
  public static final short PAGE_AUS_WEITERBILDUNG                 = 64;
  public static final short PAGE_BERUFSAUSLAGEN                    = 23;
  public static final short PAGE_LUECKEN                           = 24;
  public static final short PAGE_EINKAUF_BVG                       = 25;
  public static final short PAGE_AHV_RENTEN                        = 26;
  public static final short PAGE_PENSIONSKASSE                     = 27;
  public static final short PAGE_LEIBRENTEN                        = 65;
  public static final short PAGE_KAPITALAUSZAHLUNGEN               = 28;
  public static final short PAGE_UEBRIGE_EINKUENFTE                = 29;
  public static final short PAGE_SCHENKUNG                         = 33;
  public static final short PAGE_ERBSCHAFTEN                       = 34;
  public static final short PAGE_WERTSCHRIFTEN                     = 35;
  public static final short PAGE_WERTSCHRIFTENVERZEICHNIS          = 36;
  public static final short PAGE_LOTTERIE                          = 37;
  public static final short PAGE_RUECKERSTATTUNG                   = 38;
  public static final short PAGE_VERMOEGENSVERWALTUNGSKOSTEN       = 39;
  public static final short PAGE_KREDITE                           = 40;
  public static final short PAGE_LEBENSVERSICHERUNG                = 41;
  public static final short PAGE_LIEGENSCHAFTEN                    = 42;
  public static final short PAGE_SCHULDZINSEN                      = 43;
  public static final short PAGE_PRIVATE_FAHRZEUGE                 = 44;
  public static final short PAGE_UEBRIGES_GESCHAEFTSVERMOEGEN      = 45;
  public static final short PAGE_PERSONENGESELLSCHAFTEN            = 46;
  public static final short PAGE_KINDERBETREUUNG                   = 66;
  public static final short PAGE_AHV_BEITRAEGE_NICHTERWERB         = 17;
  public static final short PAGE_GEWAEHRTE_LEIBRENTEN              = 30;
  public static final short PAGE_UEBRIGE_ABZUEGE                   = 31;
  public static final short PAGE_FREIWILLIGE_ZUWENDUNGEN           = 48;
  public static final short PAGE_POLITISCHE_ZUWENDUNGEN            = 49;
  public static final short PAGE_KRANKHEITSKOSTEN                  = 50;
  public static final short PAGE_KRANKHEITSKOSTEN_BERECHNUNG       = 51;
  public static final short PAGE_BEHINDERUNGSKOSTEN                = 59;
  public static final short PAGE_STEUERBERECHNUNG                  = 52;
  public static final short PAGE_STEUERBERECHNUNG_ZWEIT            = 62;
  public static final short PAGE_BEMERKUNGEN                       = 53;
  public static final short PAGE_NACHBESTEUERUNG                   = 54;
  /**
   * Neither this id nor PAGE_RESERVED_100 is registered by createPages, and isVisible has no case
   * for either.
   */
  public static final short PAGE_RESERVED_63                       = 63;
  public static final short PAGE_SCHLUSSHINWEIS                    = 55;
  public static final short PAGE_DRUCKEN_EINREICHEN                = 56;
  public static final short PAGE_EASY_TAX_ENDE                     = 58;
  public static final short PAGE_RESERVED_100                      = 100;

  /**
   * A zero-length array shared by every page that has no form codes. Its length is zero, so no
   * caller can write into it.
   */
  public static final String[]         EMPTY_STRINGS        = new String[0];
  /**
   * Collections.emptySet is immutable, so one instance is shared by every page without receipt
   * situations. A write attempt throws UnsupportedOperationException.
   */
  public static final Set<BelegSituation>  EMPTY_SITUATIONS    = Collections.emptySet();

  /**
   * {@inheritDoc}
   */
  @Override
  protected void createPages()
  {
    // generate list of all pages
    addPageWithSubtitle(PAGE_WILLKOMMEN,                      STEP_START,    1, 0, WillkommenPage.class,                    "Willkommen", "", EMPTY_STRINGS, EMPTY_SITUATIONS);
    // Each call passes the page id, step, lId, rId, page class, title, header text, form codes and
    // situations. Pages given rId 1 reach the switch in PageDefinition.isVisible, while rId 0
    // makes them always visible. Every rId-1 page here has its own case; a new rId-1 page without
    // a case would fall to default and stay hidden.
    addPageWithSubtitle(PAGE_VERSIONSPRUEFUNG,                STEP_START,    0, 1, VersionCheckPage.class,                  "Versions\u00fcberpr\u00fcfung", "Versions\u00fcberpr\u00fcfung", EMPTY_STRINGS, EMPTY_SITUATIONS);
    addPageWithSubtitle(PAGE_BEDIENUNGSHINWEISE,              STEP_START,    0, 0, BedienungshinweisePage.class,            "Bedienungshinweise", "Wichtige Hinweise", EMPTY_STRINGS, EMPTY_SITUATIONS);
    addPageWithSubtitle(PAGE_BEISPIELE,                       STEP_START,    0, 1, BeispielePage.class,                     "Beispiele", "Beispiele?", EMPTY_STRINGS, EMPTY_SITUATIONS);
    addPageWithSubtitle(PAGE_UNTERJAEHRIG,                    STEP_START,    1, 0, UnterjaehrigPanel.class,                 "unterj\u00e4hrige Steuererkl\u00e4rung", "", EMPTY_STRINGS, EMPTY_SITUATIONS);
    addPageWithSubtitle(PAGE_DEKLARATIONSPFLICHT,             STEP_START,    0, 1, DeklarationspflichtPage.class,           "Deklarationspflicht", "Formelles", EMPTY_STRINGS, EMPTY_SITUATIONS);
    // Form codes are passed as FormCode constants converted by formCodes. Other calls give literal
    // codes through asStrings, such as "070a" or 671.
    addPageWithSubtitle(PAGE_PERSONALIEN,                     STEP_PERSONEN, 0, 0, PersonPage.class,                        "Personalien", "Personalien", formCodes(new CodeDefinition[]{TaxFormCodes.FormCode.pos_b53, TaxFormCodes.FormCode.pos_BundVersicherungSparzinsen, TaxFormCodes.FormCode.pos_383, TaxFormCodes.FormCode.pos_810}), EMPTY_SITUATIONS);
    addPageWithSubtitle(PAGE_RUECKFRAGEN,                     STEP_PERSONEN, 0, 0, RueckfragenPanel.class,                  "R\u00fcckfragen in dieser Steuersache", "R\u00fcckfragen an Dritte?", EMPTY_STRINGS, EMPTY_SITUATIONS);
    addPageWithSubtitle(PAGE_VOLLMACHT,                       STEP_PERSONEN, 0, 0, VertreterPage.class,                     "Eingeschr\u00e4nkte Vollmacht", "Vertreter?", EMPTY_STRINGS, EMPTY_SITUATIONS);
    addPageWithSubtitle(PAGE_ZIVILSTAND,                      STEP_PERSONEN, 0, 0, CivilStatusPanel.class,                  "Zivilstand/Familienverh\u00e4ltnisse", "Familienverh\u00e4ltnisse", formCodes(new CodeDefinition[]{TaxFormCodes.FormCode.pos_BundEhepaarAbzug}), EMPTY_SITUATIONS);
    // addPage takes several header lines, here two, while addPageWithSubtitle wraps its single
    // subtitle into a one-element array.
    addPage(PAGE_EX_EHEPARTNER,                               STEP_PERSONEN, 0, 1, ExEhepartnerPage.class,                  "Ex-Ehepartner/in / Alimente", asStrings("Alimente von/an", "Ex-Ehepartner/in"), formCodes(new CodeDefinition[]{TaxFormCodes.FormCode.pos_251, TaxFormCodes.FormCode.pos_361}), situationSet(new BelegSituation[]{SituationConverter.ID_ALIMENTEN_UNTERHALT, SituationConverter.ID_ALIMENTEN_UNTERHALT_ABZ}));
    addPageWithSubtitle(PAGE_WOHNSITUATION,                   STEP_PERSONEN, 0, 0, HousingPanel.class,                      "Wohnsituation", "Wohnsituation", EMPTY_STRINGS, EMPTY_SITUATIONS);
    addPageWithSubtitle(PAGE_KINDER,                          STEP_PERSONEN, 0, 0, ChildrenPage.class,                      "Kinder", "Kinder", formCodes(new CodeDefinition[]{TaxFormCodes.FormCode.pos_252, TaxFormCodes.FormCode.pos_BundKinderabzug, TaxFormCodes.FormCode.pos_362, TaxFormCodes.FormCode.pos_501, TaxFormCodes.FormCode.pos_820}), situationSet(new BelegSituation[]{SituationConverter.ID_KIND_DRITTBETREUUNG, SituationConverter.ID_ALIMENTEN_UNTERHALT_ABZ, SituationConverter.ID_ALIMENTEN_UNTERHALT}));
    addPageWithSubtitle(PAGE_UNTERSTUETZUNG,                  STEP_PERSONEN, 0, 0, UnterstuetzungPage.class,                "Unterst\u00fctzung", "Unterst\u00fctzungsbeitr\u00e4ge", formCodes(new CodeDefinition[]{TaxFormCodes.FormCode.pos_BundUnterstuetzungsAbzug, TaxFormCodes.FormCode.pos_502}), situationSet(new BelegSituation[]{SituationConverter.ID_UEST_ABZ, SituationConverter.ID_WEITERE}));
    addPage(PAGE_BETREUUNG,                                   STEP_PERSONEN, 0, 0, BetreuungPage.class,                     "Betreuung", asStrings("Pflegebed\u00fcrftige", "im Haushalt"), formCodes(new CodeDefinition[]{TaxFormCodes.FormCode.pos_504}), situationSet(new BelegSituation[]{SituationConverter.ID_WEITERE}));
    // The same form code may belong to more than one page. For example pos_329 and pos_349 appear
    // both here under PAGE_BERUFSAUSLAGEN and under PAGE_AUS_WEITERBILDUNG, and pos_255 under both
    // PAGE_UEBRIGE_EINKUENFTE and PAGE_LIEGENSCHAFTEN.
    addPageWithSubtitle(PAGE_LOHN,                            STEP_EINKOMMEN,2, 0, IncomeListPage.class,                    "Lohn, unselbstst\u00e4ndige Erwerbst\u00e4tigkeit", "Lohn", formCodes(new CodeDefinition[]{TaxFormCodes.FormCode.pos_010, TaxFormCodes.FormCode.pos_020, TaxFormCodes.FormCode.pos_030, TaxFormCodes.FormCode.pos_040, TaxFormCodes.FormCode.pos_b55, TaxFormCodes.FormCode.pos_BundZweitverdienerAbzug, TaxFormCodes.FormCode.pos_396, TaxFormCodes.FormCode.pos_400, TaxFormCodes.FormCode.pos_321, TaxFormCodes.FormCode.pos_341, TaxFormCodes.FormCode.pos_322, TaxFormCodes.FormCode.pos_342, TaxFormCodes.FormCode.pos_324, TaxFormCodes.FormCode.pos_344, TaxFormCodes.FormCode.pos_325, TaxFormCodes.FormCode.pos_345, TaxFormCodes.FormCode.pos_326, TaxFormCodes.FormCode.pos_346, TaxFormCodes.FormCode.pos_328, TaxFormCodes.FormCode.pos_348, TaxFormCodes.FormCode.pos_690, TaxFormCodes.FormCode.pos_260, TaxFormCodes.FormCode.pos_265, TaxFormCodes.FormCode.pos_339, TaxFormCodes.FormCode.pos_359, TaxFormCodes.FormCode.pos_337, TaxFormCodes.FormCode.pos_357}), situationSet(new BelegSituation[]{SituationConverter.ID_LOHNAUSWEIS}));
    addPage(PAGE_TAGGELDER,                                   STEP_EINKOMMEN,2, 0, AllowanceIncomePage.class,               "Tag- und Sitzungsgelder oder Ersatzeinkommen", asStrings("Tag-/Sitzungsgelder", "Ersatzeinkommen"), formCodes(new CodeDefinition[]{TaxFormCodes.FormCode.pos_050, TaxFormCodes.FormCode.pos_052, TaxFormCodes.FormCode.pos_062, TaxFormCodes.FormCode.pos_060, TaxFormCodes.FormCode.pos_211, TaxFormCodes.FormCode.pos_221, TaxFormCodes.FormCode.pos_212, TaxFormCodes.FormCode.pos_222, TaxFormCodes.FormCode.pos_213, TaxFormCodes.FormCode.pos_223, TaxFormCodes.FormCode.pos_214, TaxFormCodes.FormCode.pos_224}), situationSet(new BelegSituation[]{SituationConverter.ID_WEITERE, SituationConverter.ID_LOHNAUSWEIS}));
    // asStrings is called with a mix of String and int arguments here. The codes "070a", "090a",
    // 671 and 672 end up in one String array.
    addPageWithSubtitle(PAGE_SELBSTSTAENDIG,                  STEP_EINKOMMEN,0, 0, SelbststaendigPage.class,                "selbstst\u00e4ndige Erwerbst\u00e4tigkeit", "Eigenes Gesch\u00e4ft?", asStrings("070a", "090a", 671, 672), situationSet(new BelegSituation[]{SituationConverter.ID_BILANZ_ERFOLGSRECHNUNG, SituationConverter.ID_WEITERE}));
    addPageWithSubtitle(PAGE_PERSONENGESELLSCHAFTEN,          STEP_EINKOMMEN,0, 0, PersonengesellschaftenPage.class,        "Personengesellschaften", "Personengesellschaften", asStrings(150, 160, 730), situationSet(new BelegSituation[]{SituationConverter.ID_BILANZ_ERFOLGSRECHNUNG, SituationConverter.ID_WEITERE}));
    // rId 1 puts this page under the PAGE_PAUSCHAL_ABZUG case of isVisible, so it appears only
    // once an income or Taggeld entry exists.
    addPageWithSubtitle(PAGE_PAUSCHAL_ABZUG,                  STEP_EINKOMMEN,1, 1, LumpSumDeductionPanel.class,                    "Pauschal Abzug und Fahrtkostenberechnung", "", asStrings(327, 347), EMPTY_SITUATIONS);
    addPageWithSubtitle(PAGE_BERUFSAUSLAGEN,                  STEP_EINKOMMEN,1, 1, OccupationalExpensesPanel.class,            "\u00fcbrige berufsbedingte Auslagen", "", formCodes(new CodeDefinition[]{TaxFormCodes.FormCode.pos_b52, TaxFormCodes.FormCode.pos_320, TaxFormCodes.FormCode.pos_340, TaxFormCodes.FormCode.pos_329, TaxFormCodes.FormCode.pos_349, TaxFormCodes.FormCode.pos_331, TaxFormCodes.FormCode.pos_351, TaxFormCodes.FormCode.pos_333, TaxFormCodes.FormCode.pos_353, TaxFormCodes.FormCode.pos_032, TaxFormCodes.FormCode.pos_042, TaxFormCodes.FormCode.pos_330, TaxFormCodes.FormCode.pos_350, TaxFormCodes.FormCode.pos_335, TaxFormCodes.FormCode.pos_355}), situationSet(new BelegSituation[]{SituationConverter.ID_BERUFSAUSLAGEN, SituationConverter.ID_WEITERE}));
    // GapsDialog is registered like any other page. Its visibility depends on steuerteilung and on
    // the month values of both persons, checked in isVisible.
    addPageWithSubtitle(PAGE_LUECKEN,                         STEP_EINKOMMEN,1, 1, GapsDialog.class,                "L\u00fccken im Erwerbs- und Ersatzeinkommen", "", asStrings("b52"), EMPTY_SITUATIONS);
    addPage(PAGE_EINKAUF_BVG,                                 STEP_EINKOMMEN,0, 0, Pillar3aPanel.class,                  "Einkauf BVG/gebundene Selbstvorsorge (S\u00e4ule 3a)", asStrings("S\u00e4ule 3a", "Einkauf BVG"), asStrings(371, 372, 381, 382), situationSet(new BelegSituation[]{SituationConverter.ID_BESCHEIN_EINKAUF_BVG, SituationConverter.ID_BESCHEIN_S3A}));
    addPageWithSubtitle(PAGE_AHV_RENTEN,                      STEP_EINKOMMEN,0, 0, PensionIncomePage.class,                  "AHV-, IV-Renten, etc.", "AHV-, IV-Renten, etc.", asStrings(170, 190, 503, 171, 191, 177, 197, 178, 198), situationSet(new BelegSituation[]{SituationConverter.ID_RENTENBESCHEINIGUNG}));
    addPage(PAGE_PENSIONSKASSE,                               STEP_EINKOMMEN,0, 0, PensionskassenPage.class,                   "Pensionskassenrente, etc.", asStrings("Pensionskassenrente, etc."), asStrings(172, 192, 173, 193, 174, 194, 175, 195, 176, 196, 179, 199), situationSet(new BelegSituation[]{SituationConverter.ID_RENTENBESCHEINIGUNG}));
    addPageWithSubtitle(PAGE_LEIBRENTEN,                      STEP_EINKOMMEN,0, 0, LeibrentenPage.class,                                   "Leibrenten", "bezogene Leibrenten", EMPTY_STRINGS, situationSet(new BelegSituation[]{SituationConverter.ID_RENTENBESCHEINIGUNG}));
    addPage(PAGE_KAPITALAUSZAHLUNGEN,                         STEP_EINKOMMEN,2, 0, CapitalBenefitList.class,                 "Kapitalauszahlungen", asStrings("Kapitalabfindung", "aus Vorsorge"), formCodes(new CodeDefinition[]{TaxFormCodes.FormCode.pos_254}), situationSet(new BelegSituation[]{SituationConverter.ID_WEITERE}));
    addPageWithSubtitle(PAGE_UEBRIGE_EINKUENFTE,              STEP_EINKOMMEN,0, 0, UebrigeEinkuenftePage.class,                          "\u00fcbrige Eink\u00fcnfte", "\u00dcbrige Eink\u00fcnfte", formCodes(new CodeDefinition[]{TaxFormCodes.FormCode.pos_255, TaxFormCodes.FormCode.pos_BundUebrigeEinkuenfte}), situationSet(new BelegSituation[]{SituationConverter.ID_WEITERE}));
    addPageWithSubtitle(PAGE_SCHENKUNG,                       STEP_VERMOEGEN,2, 0, SchenkungPage.class,                                "Schenkung / Erbvorbezug", "Schenkungen", EMPTY_STRINGS, situationSet(new BelegSituation[]{SituationConverter.ID_ERBSCHAFT_UNVERTEILT, SituationConverter.ID_WEITERE}));
    addPageWithSubtitle(PAGE_ERBSCHAFTEN,                     STEP_VERMOEGEN,2, 0, ErbschaftenPage.class,                                 "Erbschaften", "Erbschaften", formCodes(new CodeDefinition[]{TaxFormCodes.FormCode.pos_253, TaxFormCodes.FormCode.pos_717}), situationSet(new BelegSituation[]{SituationConverter.ID_ERBSCHAFT_UNVERTEILT, SituationConverter.ID_WEITERE}));
    addPageWithSubtitle(PAGE_WERTSCHRIFTEN,                   STEP_VERMOEGEN,0, 0, WertschriftenPanel.class,                     "Wertschriften", "Wertschriftenverzeichnis", EMPTY_STRINGS, EMPTY_SITUATIONS);
    // Shown only when the securities answer in AppContext is yes, as decided in isVisible. The
    // PAGE_WERTSCHRIFTEN page before it has rId 0 and is always shown.
    addPageWithSubtitle(PAGE_WERTSCHRIFTENVERZEICHNIS,        STEP_VERMOEGEN,1, 1, SecuritiesTablePanel.class,               "Wertschriftenverzeichnis", "", formCodes(new CodeDefinition[]{TaxFormCodes.FormCode.pos_241, TaxFormCodes.FormCode.pos_242, TaxFormCodes.FormCode.pos_240, TaxFormCodes.FormCode.pos_711, TaxFormCodes.FormCode.pos_712, TaxFormCodes.FormCode.pos_WTo, TaxFormCodes.FormCode.pos_713}), situationSet(new BelegSituation[]{SituationConverter.ID_STEUERAUSZUG, SituationConverter.ID_LOTTOSCHEIN, SituationConverter.ID_UEBR_WV_BELEGE}));
    addPageWithSubtitle(PAGE_LOTTERIE,             STEP_VERMOEGEN,0, 1, LotterieeinsatzPage.class,                 "Lotterieeinsatzkosten", "Lotterieeinsatzkosten", EMPTY_STRINGS, situationSet(new BelegSituation[]{SituationConverter.ID_LOTTOSCHEIN}));
    addPage(PAGE_RUECKERSTATTUNG,                             STEP_VERMOEGEN,0, 0, PayoutAccountPage.class,                              "Angaben zur R\u00fcckerstattung", asStrings("Angaben zur", "R\u00fcckerstattung"), EMPTY_STRINGS, situationSet(new BelegSituation[]{SituationConverter.ID_WEITERE}));
    addPageWithSubtitle(PAGE_VERMOEGENSVERWALTUNGSKOSTEN,     STEP_VERMOEGEN,0, 0, VermoegensverwaltungskostenPage.class,        "zus\u00e4tzliche Verm\u00f6gensverwaltungskosten", "Verm\u00f6gensverwaltungskosten", formCodes(new CodeDefinition[]{TaxFormCodes.FormCode.pos_243}), situationSet(new BelegSituation[]{SituationConverter.ID_VERM_VER_KOST}));
    addPage(PAGE_KREDITE,                                     STEP_VERMOEGEN,0, 0, SchuldenPage.class,                                   "Kredite / Schulden (ohne Hypotheken)", asStrings("Schulden ohne", "Hypotheken"), formCodes(new CodeDefinition[]{TaxFormCodes.FormCode.pos_310, TaxFormCodes.FormCode.pos_311, TaxFormCodes.FormCode.pos_750, TaxFormCodes.FormCode.pos_751}), situationSet(new BelegSituation[]{SituationConverter.ID_WEITERE, SituationConverter.ID_SCHULDZINSEN}));
    addPageWithSubtitle(PAGE_LEBENSVERSICHERUNG,              STEP_VERMOEGEN,0, 0, LebensversicherungPage.class,               "Lebens- / Rentenversicherungen", "Lebensversicherungen", formCodes(new CodeDefinition[]{TaxFormCodes.FormCode.pos_716}), situationSet(new BelegSituation[]{SituationConverter.ID_LEBENSVERSICHERUNG}));
    addPageWithSubtitle(PAGE_LIEGENSCHAFTEN,                  STEP_VERMOEGEN,2, 0, PropertyListPanel.class,                                  "Liegenschaften", "Liegenschaften", formCodes(new CodeDefinition[]{TaxFormCodes.FormCode.pos_271, TaxFormCodes.FormCode.pos_274, TaxFormCodes.FormCode.pos_277, TaxFormCodes.FormCode.pos_279, TaxFormCodes.FormCode.pos_270, TaxFormCodes.FormCode.pos_280, TaxFormCodes.FormCode.pos_ler, TaxFormCodes.FormCode.pos_LG, TaxFormCodes.FormCode.pos_b51, TaxFormCodes.FormCode.pos_BundLiegenschaftsunterhaltPauschal, TaxFormCodes.FormCode.pos_720, TaxFormCodes.FormCode.pos_X, TaxFormCodes.FormCode.pos_255}), situationSet(new BelegSituation[]{SituationConverter.ID_LIEGENSCHAFT, SituationConverter.ID_SCHULDZINSEN, SituationConverter.ID_WEITERE}));
    // Uses addPage with rId 1, so the schuldzinsen range check in isVisible decides whether this
    // page appears.
    addPage(PAGE_SCHULDZINSEN,                                STEP_VERMOEGEN,0, 1, SchuldzinsenPage.class,                      "Eingrenzung Abzug Schuldzinsen", asStrings("Eingrenzung", "Abzug Schuldzinsen"), EMPTY_STRINGS, EMPTY_SITUATIONS);
    addPage(PAGE_PRIVATE_FAHRZEUGE,                           STEP_VERMOEGEN,0, 0, PrivateFahrzeugePage.class,                   "private Fahrzeuge und \u00fcbrige Verm\u00f6genswerte", asStrings("Fahrzeuge", "\u00dcbriges Verm\u00f6gen"), formCodes(new CodeDefinition[]{TaxFormCodes.FormCode.pos_718, TaxFormCodes.FormCode.pos_719}), EMPTY_SITUATIONS);
    // The only page registered with lId 2 together with rId 1. Its visibility comes from the
    // fahrkostenEintraege list, not from business data.
    addPage(PAGE_UEBRIGES_GESCHAEFTSVERMOEGEN,                STEP_VERMOEGEN,2, 1, GeschaeftsvermoegenPage.class,      "\u00fcbriges Gesch\u00e4ftsverm\u00f6gen", asStrings("\u00fcbriges", "Gesch\u00e4ftsverm\u00f6gen", "(Bilanzaktiven)"), formCodes(new CodeDefinition[]{TaxFormCodes.FormCode.pos_740}), situationSet(new BelegSituation[]{SituationConverter.ID_BILANZ_ERFOLGSRECHNUNG}));
    addPageWithSubtitle(PAGE_KINDERBETREUUNG,                 STEP_ABZUEGE,  0, 1, KinderbetreuungskostenPage.class,                     "Kinderbetreuungskosten", "Kinderbetreuungskosten", formCodes(new CodeDefinition[]{TaxFormCodes.FormCode.pos_390}), situationSet(new BelegSituation[]{SituationConverter.ID_KIND_DRITTBETREUUNG}));
    addPageWithSubtitle(PAGE_AUS_WEITERBILDUNG,               STEP_ABZUEGE,  1, 0, WeiterbildungPage.class,                      "Aus- und Weiterbildungskosten", "Aus- und Weiterbildungskosten", formCodes(new CodeDefinition[]{TaxFormCodes.FormCode.pos_329, TaxFormCodes.FormCode.pos_349, TaxFormCodes.FormCode.pos_650, TaxFormCodes.FormCode.pos_655}), situationSet(new BelegSituation[]{SituationConverter.ID_WEITERBILDUNG}));
    addPage(PAGE_AHV_BEITRAEGE_NICHTERWERB,                   STEP_ABZUEGE,  0, 0, AhvBeitraegePage.class,                       "AHV/IV/EO Beitr\u00e4ge nicht erwerbst\u00e4tiger Personen", asStrings("AHV-Beitr\u00e4ge", "Nichterwerbst\u00e4tiger"), formCodes(new CodeDefinition[]{TaxFormCodes.FormCode.pos_391}), situationSet(new BelegSituation[]{SituationConverter.ID_BEITR_AHV_IV_EO}));
    addPageWithSubtitle(PAGE_GEWAEHRTE_LEIBRENTEN,            STEP_ABZUEGE,  0, 0, GewaehrteLeibrentenPage.class,              "gew\u00e4hrte Leibrenten", "Gew\u00e4hrte Leibrenten", formCodes(new CodeDefinition[]{TaxFormCodes.FormCode.pos_363}), situationSet(new BelegSituation[]{SituationConverter.ID_RENTENBESCHEINIGUNG}));
    addPageWithSubtitle(PAGE_UEBRIGE_ABZUEGE,                 STEP_ABZUEGE,  0, 0, WeitereAbzuegePage.class,                             "\u00fcbrige Abz\u00fcge", "\u00fcbrige Abz\u00fcge", formCodes(new CodeDefinition[]{TaxFormCodes.FormCode.pos_BundWeitereAbzuege, TaxFormCodes.FormCode.pos_395, TaxFormCodes.FormCode.pos_300}), situationSet(new BelegSituation[]{SituationConverter.ID_WEIT_ABZ}));
    addPageWithSubtitle(PAGE_FREIWILLIGE_ZUWENDUNGEN,         STEP_ABZUEGE,  0, 0, FreiwilligeZuwendungenPage.class,                        "freiwillige Zuwendungen", "Spenden", formCodes(new CodeDefinition[]{TaxFormCodes.FormCode.pos_393}), situationSet(new BelegSituation[]{SituationConverter.ID_FREIW_ZUWEND}));
    addPageWithSubtitle(PAGE_POLITISCHE_ZUWENDUNGEN,          STEP_ABZUEGE,  0, 0, PolitischeZuwendungenPage.class,            "politische Zuwendungen", "Parteispenden", formCodes(new CodeDefinition[]{TaxFormCodes.FormCode.pos_b54, TaxFormCodes.FormCode.pos_392}), situationSet(new BelegSituation[]{SituationConverter.ID_POLIT_ZUWEND}));
    addPageWithSubtitle(PAGE_KRANKHEITSKOSTEN,                        STEP_ABZUEGE,  2, 0, KrankheitskostenPage.class,                         "Krankheitskosten", "Krankheitskosten", EMPTY_STRINGS, situationSet(new BelegSituation[]{SituationConverter.ID_KRANK_KOST}));
    addPage(PAGE_KRANKHEITSKOSTEN_BERECHNUNG,                 STEP_ABZUEGE,  0, 1, KrankheitskostenBerechnungPage.class,    "Krankheitskosten (Berechnung)", asStrings("Berechnung", "Selbstbehalt", "Krankheitskosten"), formCodes(new CodeDefinition[]{TaxFormCodes.FormCode.pos_BundSelbstbehaltKrankheit, TaxFormCodes.FormCode.pos_397, TaxFormCodes.FormCode.pos_411}), situationSet(new BelegSituation[]{SituationConverter.ID_KRANK_KOST}));
    addPage(PAGE_BEHINDERUNGSKOSTEN,                          STEP_ABZUEGE,  2, 0, BehinderungskostenPage.class,                                       "behinderungsbedingte Kosten", asStrings("behinderungsbedingte", "Kosten"), formCodes(new CodeDefinition[]{TaxFormCodes.FormCode.pos_387}), situationSet(new BelegSituation[]{SituationConverter.ID_BEHIND_KOST}));
    // Both tax calculation pages carry the same title and the pos_600 code. isVisible shows
    // exactly one of them, depending on steuerteilung.aktiv.
    addPageWithSubtitle(PAGE_STEUERBERECHNUNG,                STEP_ABSCHLUSS,1, 1, TaxCalculationPanel.class,                                "Steuerberechnung", "", asStrings(TaxFormCodes.FormCode.pos_600.getCode()), EMPTY_SITUATIONS);
    addPageWithSubtitle(PAGE_STEUERBERECHNUNG_ZWEIT,          STEP_ABSCHLUSS,0, 1, SteuerberechnungZweitPage.class,                           "Steuerberechnung", "", asStrings(TaxFormCodes.FormCode.pos_600.getCode()), EMPTY_SITUATIONS);
    addPageWithSubtitle(PAGE_BEMERKUNGEN,                     STEP_ABSCHLUSS,0, 0, BemerkungenPage.class,                      "Bemerkungen zur Steuererkl\u00e4rung", "Bemerkungen", EMPTY_STRINGS, EMPTY_SITUATIONS);
    addPage(PAGE_NACHBESTEUERUNG,                             STEP_ABSCHLUSS,0, 0, NachbesteuerungPage.class,                    "Anmeldung zur Nachbesteuerung", asStrings("Anmeldung zur", "Nachbesteuerung"), EMPTY_STRINGS, EMPTY_SITUATIONS);
    addPageWithSubtitle(PAGE_SCHLUSSHINWEIS,                         STEP_ABSCHLUSS,0, 0, SchlusshinweisPage.class,                                          "Schlusshinweis", "Hinweis", EMPTY_STRINGS, EMPTY_SITUATIONS);
    // Goes through addFinalPage instead of addPage, so it becomes an anonymous
    // WizardPageDefinition rather than a PageDefinition. The subtitle given here becomes its only
    // header line.
    addFinalPage(PAGE_DRUCKEN_EINREICHEN,                     STEP_ABSCHLUSS, 0, 0, UploadPanel.class, "Steuerdeklaration drucken oder einreichen");
    // Registered after the print or submit page, so it is the last entry in pages. Its rId is 0,
    // so isVisible shows it without a condition.
    addPageWithSubtitle(PAGE_EASY_TAX_ENDE,                         STEP_ABSCHLUSS, 1, 0, EasyTaxEndePage.class, "Easy Tax Ende", "", EMPTY_STRINGS, EMPTY_SITUATIONS);
  }

  /**
   * Liefert {@link Set} aller {@link BelegSituation}s ausser {@link SituationConverter#ID_NULL}.
   *
   * @return alle {@link BelegSituation}s ausser {@link SituationConverter#ID_NULL}
   */
  private final Set<BelegSituation> allSituations()
  {
    // Streams every SituationConverter value and drops ID_NULL. A new Set is built on each call,
    // so each call to addFinalPage gets its own collection. Only addFinalPage calls this method,
    // giving the final page every real situation.
    return Arrays.stream(SituationConverter.values()).
                                       filter(con -> con != SituationConverter.ID_NULL).
                                       collect(Collectors.toSet());
  }

  /**
   * Public counterpart of addPageWithSubtitle for pages whose header takes several lines. The
   * caller passes the header array directly.
   */
  public final void addPage(final short pgID, final int stepID, final int lId, final int rId,
                            final Class<? extends WizardPage> cls,
                            final String title, final String[] headerList,
                            final String[] fieldCodes,
                            final Set<BelegSituation> situations)
  {
    // The int arguments are narrowed to byte. Values outside -128..127 wrap around, so 200 would
    // become -56. Every call in createPages stays within 0..6 for the step and 0..2 for the flags.
    pages.add(new PageDefinition(pgID, (byte) stepID, (byte) lId, (byte) rId, cls, title,
                                 headerList, fieldCodes, situations));
  }

  /**
   * Fügt eine {@link PageDefinition} mit einem einzeiligen Untertitel hinzu.
   *
   * @param pgID page id
   * @param stepID step id
   * @param lId left id
   * @param rId right id
   * @param cls class
   * @param title title
   * @param subtitle subtitle
   * @param fieldCodes form codes
   * @param situations situations
   */
  private final void
    addPageWithSubtitle(final short pgID, final int stepID, final int lId, final int rId,
                        final Class<? extends WizardPage> cls,
                        final String title, final String subtitle,
                        final String[] fieldCodes, final Set<BelegSituation> situations)
  {
    // The subtitle is wrapped by asStrings into a one-line header array. Otherwise this builds the
    // same PageDefinition as addPage.
    this.pages.add(new PageDefinition(pgID, (byte) stepID, (byte) lId, (byte) rId, cls,
                                      title, asStrings(subtitle),
                                      fieldCodes, situations));
  }

	/**
	 * Builds the print or submit page directly as an anonymous WizardPageDefinition, not as a
	 * PageDefinition. The rId passed in therefore has no effect on visibility. It gets no form
	 * codes and every situation except ID_NULL from allSituations.
	 */
	public final void addFinalPage(final short pgID, final int stepID, final int lId, final int rId,
                               final Class<? extends WizardPage> cls,
                               final String subtitle)
  {
    // Both labels are final locals, so the anonymous class below can capture them.
    // submitTranslated also serves as the title handed to the constructor.
    final String submitTranslated = "Drucken";
    final String openTranslated = "Einreichen";
    final WizardPageDefinition applicationPage =
      new WizardPageDefinition(pgID, (byte) stepID, (byte) lId,
                                     (byte) rId, 1, cls,
                                     submitTranslated,
                                     asStrings(subtitle),
                                     EMPTY_STRINGS, this.allSituations())
      {
        // Overrides the rule inherited from the base class, so this page is shown whatever rId was
        // passed.
        @Override
        public boolean isVisible() { return true; }

        /**
         * {@inheritDoc}
         */
        @Override
        public String getTitle()
        {
          // The title is computed on every call, so a change in the transfer setting shows up
          // without rebuilding the pages.
          try
          {
            // When transfer is disabled the title is "Drucken"; when it is enabled the title is
            // "Einreichen".
            if (!AppSettings.instance.isTransferEnabled())
              return submitTranslated;
            else
              return openTranslated;
          }
          catch (final Exception e)
          {
            // Any exception while reading the setting falls back to "Drucken". For example, if
            // AppSettings.instance is null, the NullPointerException is caught here.
            return submitTranslated;
          }
        }
      };

		// Appended at the point of the call, so in createPages it lands between
		// PAGE_SCHLUSSHINWEIS and PAGE_EASY_TAX_ENDE.
		this.pages.add(applicationPage);
	}

  /**
   * Liefert Array der Namen der Schritte.
   *
   * @return Array der Namen der Schritte
   */
  @Override
  public String[] getStepNames()
  {
    // Returns the shared static array itself, not a copy, so callers see the same eight names.
    return STEP_NAMES;
  }

  /**
   * Definition einer Seite mit ihrer Sichtbarkeitsregel.
   */
  public static final class PageDefinition extends WizardPageDefinition
  {
    /**
     * Konstruktor.
     *
     * @param pgID page id
     * @param stepID step id
     * @param lId left id
     * @param rId right id
     * @param cls class
     * @param title title
     * @param hdrs headers
     * @param fCodes form codes
     * @param situations situations
     */
    public PageDefinition(final short pgID, final byte stepID,
                          final byte lId, final byte rId,
                          final Class<? extends WizardPage> cls,
                          final String title,
                          final String[] hdrs,
                          final String[] fCodes,
                          final Collection<BelegSituation> situations)
    {
      // Passes the arguments through unchanged, apart from a fixed 1 inserted after rId, the same
      // value that addFinalPage passes.
      super(pgID, stepID, lId, rId, 1, cls, title, hdrs, fCodes, situations);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isVisible()
    {
      // pages without the conditional flag are always shown
      if (rightId == 0)
        return true;
      // Each case below sets visible and breaks, so the single return at the end gives the result
      // for every branch.
      boolean visible = false;

      switch (pageId)
      {
      // Hidden only when the application mode equals 2; any other mode shows the page.
      case PAGE_BEISPIELE:
        visible = TaxData.AppSettings.getMode() != 2;
        break;
      // This page and PAGE_VERSIONSPRUEFUNG have rId 1 but are always shown, because their cases
      // return true without a condition.
      case PAGE_DEKLARATIONSPFLICHT:
        visible = true;
        break;
      // Shown unless unterhalt.art equals 1.
      case PAGE_EX_EHEPARTNER:
        visible = TaxData.CivilStatus.unterhalt.art != 1;
        break;
      // Shown once at least one income or Taggeld entry exists. With both lists empty the page is
      // skipped.
      case PAGE_PAUSCHAL_ABZUG:
        visible = TaxData.Accounts.incomes.size() > 0 ||
                  TaxData.Accounts.taggeldEintraege.size() > 0;
        break;
      // Shown if any of four lists is non-empty: incomes, Taggeld entries, Fahrkosten entries or
      // children. One child alone is enough, even with no income.
      case PAGE_BERUFSAUSLAGEN:
        visible = TaxData.Accounts.incomes.size() > 0 ||
                  TaxData.Accounts.taggeldEintraege.size() > 0 ||
                  TaxData.Accounts.fahrkostenEintraege.size() > 0 ||
                  TaxData.CivilStatus.children.size() > 0;
        break;
      // Skipped entirely while steuerteilung is active. Otherwise the month values of both persons
      // decide.
      case PAGE_LUECKEN:
        visible = !TaxData.CivilStatus.steuerteilung.aktiv;
        if (visible)
        {
          // Called on every visibility check before persons is read. The next lines index
          // persons[0] and persons[1], so both entries must exist.
          TaxData.Accounts.load();
          // && binds tighter than ||, so each person is tested on its own for a month value from 1
          // to 11. If person 0 has 12 and person 1 has 7, the page is shown. If both have 12, or
          // one has 12 and the other 0, it is hidden.
          visible = TaxData.Accounts.persons[0].getMonat() < 12 && TaxData.Accounts.persons[0].getMonat() > 0 ||
                    TaxData.Accounts.persons[1].getMonat() < 12 && TaxData.Accounts.persons[1].getMonat() > 0;
        }
        break;
      case PAGE_WERTSCHRIFTENVERZEICHNIS:
        // Tied to the securities answer that the rId-0 PAGE_WERTSCHRIFTEN page before it collects.
        visible = TaxData.AppContext.securities.isJa();
        break;
      case PAGE_LOTTERIE:
        // The value comes from AppContext.isLotterieVisible and is returned as is when assertions
        // are off.
        visible = TaxData.AppContext.isLotterieVisible(); // Lotterieeinsätze
        // With assertions enabled (java -ea), a true visibility raises an AssertionError carrying
        // this message. Without -ea the assert is skipped.
        assert !visible : "Fehler: Maske 'Lotterieeinsatzkosten' wurde deaktiviert.";
        break;
      case PAGE_SCHULDZINSEN:
        // Reads the range once, so both bounds come from the same ValueRange object.
        final ValueRange schuldzinsenRange = TaxData.AppContext.getSchuldzinsRange();
        // Shown only when untergrenze is strictly greater than obergrenze. With 5000 and 3000 the
        // page is shown; with equal bounds, or 3000 and 5000, it is hidden.
        visible = schuldzinsenRange.untergrenze > schuldzinsenRange.obergrenze;
        break;
      case PAGE_UEBRIGES_GESCHAEFTSVERMOEGEN:
        // Shown when the Fahrkosten entry list is not empty.
        visible = !TaxData.Accounts.fahrkostenEintraege.isEmpty();
        break;
      case PAGE_KRANKHEITSKOSTEN_BERECHNUNG:
        // Follows the selbstbehalt flag of the Krankheitskosten data. The rId-0
        // PAGE_KRANKHEITSKOSTEN page before it is always shown.
        visible = TaxData.Krankheitskosten.selbstbehalt.aktiv;
        break;
      case PAGE_STEUERBERECHNUNG:
        // Paired with PAGE_STEUERBERECHNUNG_ZWEIT, which uses the negated condition. For any value
        // of steuerteilung.aktiv, exactly one of the two tax calculation pages is visible.
        visible = !TaxData.CivilStatus.steuerteilung.aktiv;
        break;
      // Always shown once the check reaches this case, the same result that rId 0 would give.
      case PAGE_VERSIONSPRUEFUNG:
        visible = true;
        break;
      case PAGE_STEUERBERECHNUNG_ZWEIT:
        // The counterpart of PAGE_STEUERBERECHNUNG, shown only while steuerteilung is active.
        visible = TaxData.CivilStatus.steuerteilung.aktiv;
        break;
      case PAGE_KINDERBETREUUNG:
        // Starts hidden, so an empty children list leaves the page invisible.
        visible = false;
        // Scans the children in order and stops at the first one whose isEligible returns true.
        // With three children where only the second is eligible, the loop ends after two calls.
        Iterator<ChildData> it = TaxData.CivilStatus.children.iterator();
        while (it.hasNext())
          if (it.next().isEligible())
          {
            visible = true;
            // This break only leaves the while loop. The break after the loop then leaves the
            // switch.
            break;
          }
        break;
      // Reached by any page with rId 1 that has no case above, and such a page is never shown.
      default:
        visible = false;
        break;
      }
      return visible;
    }
  }

  /**
   * A named list type for PageDefinition entries. It adds no members beyond ArrayList.
   */
  public static final class PageDefinitionList extends ArrayList<PageDefinition>
  {}
}
