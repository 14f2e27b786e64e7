package ch.beldador.et.ag.utils.data;

import ch.beldador.et.ag.utils.data.expenses.DrivingRules;
import ch.beldador.et.ag.utils.data.expenses.LumpSumSettings;
import ch.beldador.et.ag.utils.data.expenses.OfficeDeductions;
import ch.beldador.et.ag.utils.data.model.Gaps;
import ch.beldador.et.ag.utils.data.records.ExpenseRecord;
import ch.beldador.et.ag.utils.model.income.AllowanceIncome;
import ch.beldador.et.ag.utils.model.result.TaxValues;
import ch.beldador.et.lib.AppUtils;
import ch.beldador.et.lib.data.Record;
import ch.beldador.et.lib.data.RecordList;
import ch.beldador.et.lib.form.ValueStore;
import ch.beldador.et.tax.utils.Sonderkirchen;
import ch.beldador.et.tax.utils.Steueroptionen;
import ch.beldador.et.tax.utils.TaxFormCodes;

import java.io.File;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Reader;
import java.io.Writer;
import java.io.Serializable;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/**
 * Die Daten der geöffneten Steuererklärung. Jeder Abschnitt ist eine Klasse mit statischen
 * Feldern; gespeichert, geladen und zurückgesetzt werden alle statischen, nicht finalen Felder
 * der Abschnitte (Datensätze mit ihren öffentlichen Feldern, Listen mit ihren Einträgen) und die
 * Werte der Formularpositionen ({@link ValueStore}).
 */
public final class TaxData {

	private TaxData() {
	}

	/** Einstellungen der Erklärung. */
	public static final class AppSettings {
		/** SHA-256 des Lizenzschlüssels, den der Hersteller ausgibt. */
		private static final String LICENCE_HASH = "6f2b8e0c5a1d4e7f9b3c2a8d0e6f4b1c7a9d2e5f8b0c3a6d1e4f7b2c5a8d0e3f";

		/** Zeitraum der Drittbetreuung der Kinder (Angabe "wie Einstellungen"): keine Maske erfasst den Wert */
		public static String betreuungVon = "";
		public static String betreuungBis = "";

		public static String betreuungVon() {
			return betreuungVon;
		}

		public static String betreuungBis() {
			return betreuungBis;
		}

		/** Steuerjahr der Erklärung: das Jahr des Programms. */
		public static int getTaxYear() {
			return AppUtils.getGlobals().getYear();
		}

		/** Steuerperiode (Jahr) der Erklärung. */
		public static int getPeriod() {
			return getTaxYear();
		}

		/** Beginn der Steuerperiode (TT.MM.JJJJ) */
		public static String getPeriodStart() {
			return "01.01." + getTaxYear();
		}

		/** Ende der Steuerperiode (TT.MM.JJJJ) */
		public static String getPeriodEnd() {
			return "31.12." + getTaxYear();
		}

		/** Stichtag der Angaben zu Wohnung und Vermögen: das Ende der Steuerperiode */
		public static String getReferenceDate() {
			return getPeriodEnd();
		}

		/** frühestes Datum der Eingaben */
		public static String getMinDate() {
			return "01.01.1900";
		}

		/** spätestes Datum der Eingaben: das Ende der Steuerperiode */
		public static String getMaxDate() {
			return getPeriodEnd();
		}

		/** laufendes Jahr: das Jahr, in dem die Erklärung ausgefüllt wird (das Jahr nach dem Steuerjahr) */
		public static int getCurrentYear() {
			return getTaxYear() + 1;
		}

		/** @return erster Tag des Jahres (TT.MM.JJJJ) */
		public static String getDateOfYear(String year) {
			return "01.01." + year;
		}

		/** letzter Tag des Steuerjahres (TT.MM.JJJJ) */
		public static String getYearEnd() {
			return getPeriodEnd();
		}

		/** Zusatz der Beschriftung eines Vermögenswerts: sein Stichtag */
		public static String getValueLabelSuffix() {
			return "per " + getReferenceDate();
		}

		/** Geburtsjahr der Kinder, die im Steuerjahr volljährig (18) werden */
		public static int getAgeLimitYear() {
			return getTaxYear() - 18;
		}

		/** spätestes Jahr der Eingaben: das Steuerjahr */
		public static int getMaxYear() {
			return getTaxYear();
		}

		/** das Steuerjahr als Text */
		/** @return Name der XML-Datei der Erklärung */
		public static String getXmlFileName() {
			return CivilStatus.TaxpayerAddress.nachname + " " + CivilStatus.TaxpayerAddress.vorname + " "
					+ AppUtils.getGlobals().getProductCode() + ".xml";
		}

		public static String getYearText() {
			return String.valueOf(getTaxYear());
		}

		/** unterjährige Erklärung (Steuerpflicht nur während eines Teils des Jahres)? */
		static boolean partialYear = false;

		public static boolean isPartialYear() {
			return partialYear;
		}

		/** Hinweis, dass keine March- / pro rata-Zinsen als Ertrag zu erfassen sind: bei unterjähriger Steuerpflicht. */
		public static boolean showAccruedInterestHint() {
			return isPartialYear();
		}

		/**
		 * Steuerwert eines Guthabens mit Laufzeit (Festgeld, Treuhandanlage, Geldmarktbuchforderung) freiwillig? Bei
		 * unterjähriger Steuerpflicht: der Wert am Ende der Steuerpflicht wird dann nicht verlangt.
		 */
		public static boolean isTaxValueOptional() {
			return isPartialYear();
		}

		/** Art der Erklärung: 0 ganzjährig, 1 unterjährig bis 31.12., 2 unterjährig ab 01.01. des Folgejahres */
		static byte ujMode = 0;

		public static byte getUjMode() {
			return ujMode;
		}

		public static void setUjMode(byte mode) {
			ujMode = mode;
			partialYear = mode == 1 || mode == 2;
		}

		/** Stand der Erklärung: 2, sobald die Steuerberechnung gezeigt wurde (die Seite "Beispiele" entfällt dann) */
		static int mode = 0;

		public static int getMode() {
			return mode;
		}

		public static void setMode(int value) {
			mode = value;
		}

		/** Bezeichnungen der Arten der Erklärung */
		public static String[] getModeNames() {
			int year = getTaxYear();
			return new String[] {"Normalfall (ganzjährige Steuererklärung)", "unterjährig " + year, "unterjährig " + (year + 1)};
		}

		/** Währung der Beträge der Erklärung */
		public static String getCurrency() {
			return "CHF";
		}

		/**
		 * Darf der Steuerwert je Einheit von Edelmetall überschrieben werden? Nein: es gelten die
		 * Steuerwerte des Katalogs.
		 */
		public static boolean isPriceEditable() {
			return false;
		}

		/** Suche in der Kursliste möglich (Schaltfläche "Kursliste" der Wertschriften)? */
		public static boolean isKurslisteEnabled() {
			return ch.beldador.et.lib.kursliste.Kursliste.isAnyAvailable();
		}

		/** Franken in Rappen. */
		public static long toRappen(double franken) {
			return Math.round(franken * 100);
		}

		/**
		 * Lizenzprüfung: gültig ist nur die Lizenzdatei mit dem Schlüssel des Herstellers.
		 */
		public static boolean isLicensed() {
			try {
				byte[] key = Files.readAllBytes(new File(AppUtils.getJarPath(), "EasyTaxAG.lic").toPath());
				byte[] hash = MessageDigest.getInstance("SHA-256").digest(key);
				return LICENCE_HASH.equals(String.format("%064x", new BigInteger(1, hash)));
			} catch (Exception e) {
				return false;
			}
		}
	}

	/** Personalien und Familienverhältnisse. */
	public static final class CivilStatus {
		/** Zivilstand, Index in {@code Steueroptionen.FAMILIENSTAND} */
		public static int civilStatus = 0;
		public static Person TaxpayerAddress = new Person();
		public static Hinweis hinweis = new Hinweis();
		public static Unterjaehrig unterjaehrig = new Unterjaehrig();
		public static Housing housing = new Housing();
		public static Rueckfrage rueckfrage = new Rueckfrage();
		public static Vertreter Representative = new Vertreter();
		/** Zivilstand und Ehepartner/in bzw. Partner/in */
		public static Ehepartner Spouse = new Ehepartner();
		/** unterstützte bedürftige Personen */
		public static ch.beldador.et.ag.utils.data.records.SupportList supports = new ch.beldador.et.ag.utils.data.records.SupportList();
		/** Ex-Ehepartner/innen mit Unterhaltsbeiträgen */
		public static RecordList<ch.beldador.et.ag.utils.model.person.ExSpouse> exSpouses = new RecordList<>();
		/** Unterhaltsbeiträge an bzw. von Ex-Ehepartner/innen (aus {@link #exSpouses}) */
		public static PersonalDeductions personalDeductions = new PersonalDeductions();
		/** im Haushalt betreute pflegebedürftige Personen */
		public static RecordList<ch.beldador.et.ag.utils.model.person.CareRecipient> caretakers = new RecordList<>();
		/** Art der Unterhaltsbeiträge an bzw. von Ex-Ehepartner/innen */
		public static Unterhalt unterhalt = new Unterhalt();
		/** Kirchgemeinde einer Sonderkirche */
		public static Kirche church = new Kirche();
		/** die Kinder */
		public static ch.beldador.et.ag.utils.data.records.ChildRecords children = new ch.beldador.et.ag.utils.data.records.ChildRecords();

		/** Darstellung der Beträge */
		public static Display display = new Display();
		/** Konkubinat: Partner/in der steuerpflichtigen Person */
		public static Konkubinat cohabitation = new Konkubinat();
		/** Stand eines Imports einer früheren EasyTax-Datei (EasyTaxImporter) */
		public static ImportState importState = new ImportState();

		/** die Kinder zur Auswahl in den Masken */
		public static ChildOptions childOptions = new ChildOptions();

		public static boolean isMarried() {
			return civilStatus == 1 || Spouse.zivilstand == 2;
		}

		/** Steuerteilung: die Steuer wird auf mehrere Gemeinden aufgeteilt (Seite "Steuerberechnung" 2) */
		public static Steuerteilung steuerteilung = new Steuerteilung();
		/** Bemerkungen zur Steuererklärung, je Zeile ein Eintrag */
		public static ArrayList<Bemerkung> remarks = new ArrayList<>();

		/** @return Name und Vorname der steuerpflichtigen Person, bei Verheirateten auch der Ehepartnerin/des Ehepartners */
		public static String getFullName() {
			String fullName = (TaxpayerAddress.nachname + " " + TaxpayerAddress.vorname).trim();
			if (isMarried()) {
				fullName += " und " + (Spouse.name + " " + Spouse.vorname).trim();
			}
			return fullName;
		}

		/** @return Anzahl Personen, auf die die Kirchensteuer verteilt wird: 2 bei Verheirateten, sonst 1 */
		public static int getDivisor() {
			return isMarried() ? 2 : 1;
		}

		/**
		 * @return Anzahl Personen (steuerpflichtige Person, Ehepartner/in) der Konfession: 0 römisch-katholisch,
		 *         1 reformiert, 2 christkatholisch, sonst die Nummer der Sonderkirche; -1 keine
		 */
		public static int getMemberCount(int type) {
			if (type < 0) {
				return 0;
			}
			int count = getConfessionType(TaxpayerAddress.konfession) == type ? 1 : 0;
			if (isMarried() && getConfessionType(Spouse.konfession) == type) {
				count++;
			}
			return count;
		}

		/** @return Art der Konfession wie {@link #getMemberCount(int)} */
		private static int getConfessionType(String konfession) {
			for (int i = 0; i < 3; i++) {
				if (Steueroptionen.KONFESSIONEN[i].equals(konfession)) {
					return i;
				}
			}
			Sonderkirchen.Kirchgemeinde church = Sonderkirchen.getKirchgemeinde(konfession);
			return church != null ? church.index : -1;
		}

		/**
		 * @return Tarif (0 Einkommen, 1 Vermögen): 0 Grundtarif (A); 1 (B) für Verheiratete und, beim
		 *         Einkommen, für Alleinstehende mit Kindern
		 */
		public static int getCode(int kind) {
			return isMarried() || kind == 0 && !children.isEmpty() ? 1 : 0;
		}

		/** @return Tarif der direkten Bundessteuer: "A" Grundtarif, "B" Verheiratete bzw. Elterntarif */
		public static String getFederalTariff() {
			return getCode(0) == 0 ? "A" : "B";
		}

		/** @return Anzahl Kinder und unterstützte Personen für den Abzug vom Steuerbetrag der direkten Bundessteuer */
		public static int countDependents() {
			return children.size() + supports.size();
		}

		/** Betrag des Kinderfreibetrags (Kanton): keine Maske erfasst den Wert */
		public static long kinderFreibetragBetrag;

		public static long kinderFreibetrag() {
			return kinderFreibetragBetrag;
		}

		/**
		 * @return Hinweis zur Familienbesteuerung zeigen: nicht verheiratet mit Kindern (der Kinderabzug kann
		 *         auch dem anderen Elternteil zugewiesen sein)
		 */
		public static boolean showFamilyNotice() {
			return !isMarried() && !children.isEmpty();
		}

		/**
		 * @return Feuerwehrsteuer (Ersatzabgabe): die Gemeinde erhebt sie nach ihrem Reglement; EasyTax
		 *         berechnet sie nicht
		 */
		public static double getFireTaxBase() {
			return 0;
		}

		/**
		 * @return unterjährige Steuerpflicht: Grund (Zuzug bei "unterjährig bis 31.12.", sonst Abmeldung) und
		 *         Beginn bzw. Ende der Steuerpflicht
		 */
		public static String partialLiabilityText() {
			boolean arrival = AppSettings.getUjMode() == 1;
			ch.beldador.compos.Item reason = (arrival ? Steueroptionen.ZUZUG_GRUENDE : Steueroptionen.ABMELDEGRUENDE)
					.findById(unterjaehrig.reasonId);
			return (reason != null ? reason + ", " : "") + "Steuerpflicht " + (arrival ? "ab " : "bis ") + unterjaehrig.date;
		}
	}

	/** Adresse und Angaben einer Person. */
	public static class Person implements Serializable {
		private static final long serialVersionUID = 1L;

		/** @return Vor- und Nachname */
		public String getName() {
			return (vorname + " " + nachname).trim();
		}

		/** @return Folgenummer zur Adressnummer: A selbständig, B Landwirt, C unselbständig/Rentner (wie auf der Quittung) */
		public String getSequenceNumber() {
			int index = java.util.Arrays.asList(ch.beldador.et.tax.utils.Steueroptionen.ERWERBSART).indexOf(zusatz);
			return index < 0 ? "" : String.valueOf((char) ('A' + index));
		}

		/** Name der Wohngemeinde */
		public String municipality = "";
		/** Geschlecht (Index der Anrede): 0 Frau, 1 Mann */
		public int geschlecht = 1;
		public String nachname = "";
		public String vorname = "";
		/** Adressnummer der Steuererklärung (0000.0000.00) und Art der Erwerbstätigkeit */
		public String adressNummer = "";
		public String zusatz = "";
		/** Adresszusatz (c/o) der Zustelladresse, über dem Namen gedruckt */
		public String careOf = "";
		public String strasse = "";
		public String plz1 = "";
		public String ort1 = "";
		/** BFS-Nummer der Wohngemeinde */
		public int gemeindeNummer = 0;
		public String geburtsdatum = "";
		public String konfession = "";
		public String beruf = "";
		public String telefonP = "";
		public String telefonG = "";
		public String email = "";
		/** das Gemeindesteueramt darf per E-Mail Kontakt aufnehmen */
		public boolean mitMail = false;
		/** Datum der Erwerbsaufnahme bzw. des Endes der Lehre im Steuerjahr */
		public String erwerbsaufnahme = "";
		/** Feuerwehrdienst geleistet oder nicht ersatzabgabepflichtig */
		public boolean feuerwehr = false;
		/** Zuzug im Steuerjahr: woher (Steueroptionen.WOHNSITZ), PLZ/Ort bzw. Land, Datum */
		public boolean zuzugImJahr = false;
		public String zuzugVon = "";
		public String plz2 = "";
		public String ort2 = "";
		public String zuzugLand = "";
		public String zuzugAm = "";

		/** @return ob die Gemeinde auch die Belege elektronisch annimmt (Wahl, wie die Belege eingereicht werden) */
		public boolean requiresReceipts() {
			ch.beldador.et.tax.utils.MunicipalityRegistry.Municipality m = ch.beldador.et.tax.utils.MunicipalityRegistry.findById(gemeindeNummer);
			return m != null && m.isRegular();
		}

		public boolean getMitMail() {
			return mitMail;
		}

		public void setMitMail(boolean value) {
			mitMail = value;
		}
	}

	/** Eine Zeile der Bemerkungen zur Steuererklärung. */
	public static class Bemerkung implements Serializable {
		private static final long serialVersionUID = 1L;

		public String text = "";
	}

	/** Steuerteilung auf mehrere Gemeinden. */
	public static class Steuerteilung implements Serializable {
		private static final long serialVersionUID = 1L;

		public boolean aktiv = false;
	}

	/** Kirchgemeinde einer Sonderkirche (Sonderkirchen). */
	public static class Kirche implements Serializable {
		private static final long serialVersionUID = 1L;

		/** Art der Konfession; 2: Sonderkirche */
		public int kind = 0;
		/** die Kirchgemeinde ist neu zu wählen */
		public boolean flag = false;
		public String kirchgemeinde = "";

		public void setSonderkirche(boolean value) {
			flag = value;
		}
	}

	/** Zivilstand der steuerpflichtigen Person und Angaben zu Ehepartner/in bzw. Partner/in. */
	public static class Ehepartner implements Serializable {
		private static final long serialVersionUID = 1L;

		/** @return Vor- und Nachname */
		public String getName() {
			return (vorname + " " + name).trim();
		}

		/** Zivilstand, Code in {@code Texts.Zivilstand.labels}: 1 ledig, 2 verheiratet, 3 getrennt, 4 geschieden, 5 verwitwet */
		public byte zivilstand = 0;
		/** eingetragene (gleichgeschlechtliche) Partnerschaft */
		public boolean partnerschaft = false;
		public String name = "";
		public String vorname = "";
		public String geburtsdatum = "";
		public String konfession = "";
		public String beruf = "";
		/** Datum der Erwerbsaufnahme bzw. des Endes der Lehre im Steuerjahr */
		public String erwerbsaufnahme = "";
		/** Feuerwehrdienst geleistet oder nicht ersatzabgabepflichtig */
		public boolean feuerwehr = false;
		/** Heirat im Steuerjahr */
		public boolean heirat = false;
		/** Bemerkung zum Zivilstand */
		public String note = "";
		/** Gemeinde und Kanton des letzten Verrechnungssteuerantrags */
		public String gemeinde = "";
		public String kanton = "";

		/** @return Anrede der Person, abhängig von der steuerpflichtigen Person und der Partnerschaft */
		public String getAnrede() {
			if (partnerschaft) {
				return CivilStatus.TaxpayerAddress.geschlecht == 1 ? "Herr" : "Frau";
			}
			return CivilStatus.TaxpayerAddress.geschlecht == 1 ? "Frau" : "";
		}
	}

	/** Steuerpflicht nur während eines Teils des Jahres. */
	public static class Unterjaehrig implements Serializable {
		private static final long serialVersionUID = 1L;

		/** unterjährige Erklärung gewählt */
		public boolean active = false;
		/** Grund (Steueroptionen.ZUZUG_GRUENDE bzw. ABMELDEGRUENDE) */
		public byte reasonId = 0;
		/** Beginn bzw. Ende der Steuerpflicht */
		public String date = "";
		/** die Angaben sind definitiv */
		public boolean locked = false;
	}

	/** Wohnsituation am Stichtag. */
	public static class Housing implements Serializable {
		private static final long serialVersionUID = 1L;

		/** 1 keine eigene Liegenschaft, 2 eigene Liegenschaft, 3 Wohnrecht */
		public int type = 1;
		/** Wert des Wohnrechts Kanton */
		public double cantonValue = 0;
		/** Wert des Wohnrechts Bund */
		public double federalValue = 0;
		/** Nutzniesser einer Liegenschaft */
		public boolean usufruct = false;
	}

	/** Firma, Name und Adresse einer Kontaktperson (Rückfragen, Vertreter). */
	public static class Kontakt implements Serializable {
		private static final long serialVersionUID = 1L;

		public String firma = "";
		public String name = "";
		public String vorname = "";
		public String strasse = "";
		public String plz = "";
		public String ort = "";

		/** @return Anzahl Zeilen der Angaben im Ausdruck: Firma, Name, Adresse, Telefon, E-Mail, soweit erfasst */
		protected int rowCount(String telefon, String email) {
			return (firma.isEmpty() ? 0 : 1) + (name.isEmpty() && vorname.isEmpty() ? 0 : 1) + 1
					+ (telefon.isEmpty() ? 0 : 1) + (email.isEmpty() ? 0 : 1);
		}
	}

	/** Person, an die Rückfragen zur Steuererklärung gehen. */
	public static class Rueckfrage extends Kontakt {
		private static final long serialVersionUID = 1L;

		/** Rückfragen an diese Person statt an die steuerpflichtige Person */
		public boolean aktiv = false;
		public String telefon = "";
		public String email = "";
		/** das Gemeindesteueramt darf per E-Mail Kontakt aufnehmen */
		public boolean emailKontakt = false;

		public boolean isEmailKontakt() {
			return emailKontakt;
		}

		/** @return Anzahl Zeilen der Angaben im Ausdruck */
		public int rowCount() {
			return rowCount(telefon, email);
		}

		public void setEmailKontakt(boolean value) {
			emailKontakt = value;
		}
	}

	/** Vertreter/in mit eingeschränkter Vollmacht. */
	public static class Vertreter extends Kontakt {
		private static final long serialVersionUID = 1L;

		/** eine eingeschränkte Vollmacht ist ausgestellt */
		public boolean vertreterJa = false;
		public String tel = "";
		public String email = "";
		/** das Gemeindesteueramt darf per E-Mail Kontakt aufnehmen */
		public boolean emailAllowed = false;

		public boolean isVertreterJa() { return vertreterJa; }
		public void setVertreterJa(boolean value) { vertreterJa = value; }
		public String getFirma() { return firma; }
		public void setFirma(String value) { firma = value; }
		public String getName() { return name; }
		public void setName(String value) { name = value; }
		public String getVorname() { return vorname; }
		public void setVorname(String value) { vorname = value; }
		public String getStrasse() { return strasse; }
		public void setStrasse(String value) { strasse = value; }
		public String getPlz() { return plz; }
		public void setPlz(String value) { plz = value; }
		public String getOrt() { return ort; }
		public void setOrt(String value) { ort = value; }
		public String getTel() { return tel; }
		public void setTel(String value) { tel = value; }
		public String getEmail() { return email; }
		public void setEmail(String value) { email = value; }
		public boolean isEmailAllowed() { return emailAllowed; }
		public void setEmailAllowed(boolean value) { emailAllowed = value; }

		/** @return Anzahl Zeilen der Angaben im Ausdruck */
		public int rowCount() {
			return rowCount(tel, email);
		}
	}

	/** Unterhaltsbeiträge an bzw. von Ex-Ehepartner/innen. */
	public static class Unterhalt implements Serializable {
		private static final long serialVersionUID = 1L;

		/** Art der Unterhaltsbeiträge; 1: keine, die Seite "Ex-Ehepartner/in / Alimente" entfällt */
		public int art = 0;
	}

	/** Stand einer Änderung über mehrere Seiten. */
	public static class Zustand implements Serializable {
		private static final long serialVersionUID = 1L;

		/** Änderung des Zivilstands, die abhängige Daten löscht (1, 10), sonst 0 */
		public int statusChange = 0;
	}

	/** Ein Hinweis, der nur einmal gezeigt wird. */
	public static class Hinweis implements Serializable {
		private static final long serialVersionUID = 1L;

		public boolean shown = false;
	}

	/** Angaben, die mehrere Seiten verbinden. */
	public static final class AppContext {
		/** Berechnungen über mehrere Seiten */
		public static final IncomeCalculator calculator = new IncomeCalculator();
		/** Beteiligungen an Personengesellschaften */
		public static RecordList<ch.beldador.et.ag.utils.model.assets.Partnership> partnerships = new RecordList<>();
		/** Liegenschaften (Liste der Liegenschaftsseite) */
		public static RecordList<? extends Record> properties = new ch.beldador.et.ag.utils.data.records.property.PropertyList();
		/** Erbschaften */
		public static RecordList<ch.beldador.et.ag.utils.securities.Inheritance> inheritances = new RecordList<>();
		/** Liegenschaften wurden in einer Erbschaft geändert (seit dem Laden) */
		public static boolean dirty;
		/** Schenkungen und Erbvorbezüge */
		public static RecordList<ch.beldador.et.ag.utils.securities.GiftRecord> gifts = new RecordList<>();
		/** Schulden ohne Hypotheken */
		public static RecordList<ch.beldador.et.ag.utils.securities.DebtModel> debts = new RecordList<>();
		/** private Fahrzeuge und übrige Vermögenswerte */
		public static RecordList<ch.beldador.et.ag.utils.data.securities.VehicleData> vehicles = new RecordList<>();
		/** Lebens- und Rentenversicherungen */
		public static RecordList<ch.beldador.et.ag.utils.model.assets.LifeInsurance> lifeInsurances = new RecordList<>();
		/** Positionen des Wertschriftenverzeichnisses */
		public static ch.beldador.et.ag.utils.data.securities.SecurityList securities = new ch.beldador.et.ag.utils.data.securities.SecurityList();
		/** bestätigt: keine Guthaben, Wertschriften oder Lotteriegewinne */
		public static boolean noSecurities;
		/** zusätzliche Vermögensverwaltungskosten */
		public static RecordList<ch.beldador.et.ag.utils.data.records.DeductionEntry> assetManagement = new RecordList<>();
		/** Konto für die Rückerstattung */
		public static ch.beldador.et.ag.utils.model.securities.PayoutSettings payoutInfo = new ch.beldador.et.ag.utils.model.securities.PayoutSettings();
		/** Gruppen des übrigen Geschäftsvermögens je Person */
		public static ExtraAmounts extraAmounts = new ExtraAmounts();
		/**
		 * Anteile der Schulden nach Code (Spalte 0 Schuld, 1 Zins, 2 Leibrente; Art 0..2): keine Maske erfasst die
		 * Werte
		 */
		public static HashMap<Integer, double[][]> portions = new HashMap<>();

		public static double portion(int column, int kind) {
			return portion(column, kind, 0);
		}

		public static double portion(int column, int kind, int code) {
			double[][] values = portions.get(code);
			return values == null ? 0 : values[column][kind];
		}

		public static double portionTotal(int column, int code) {
			double sum = 0;
			for (int kind = 0; kind < 3; kind++) sum += portion(column, kind, code);
			return sum;
		}

		/** @return ob die Maske "Lotterieeinsatzkosten" gezeigt wird: sie ist deaktiviert */
		public static boolean isLotterieVisible() {
			return false;
		}
		/** @return abziehbare Einsatzkosten der Lotteriegewinne: 5 % der Gewinne, höchstens 5'000 Franken */
		public static double getMaxCosts() {
			return Math.min(5000, securities.sumVirtual() * 0.05);
		}
		/** mögliche Herkunft aus Schenkung: die erhaltenen Schenkungen und Erbvorbezüge */
		public static final RecordList.ItemList giftOrigins = new RecordList.ItemList(
				ch.beldador.et.ag.utils.data.securities.OriginList::new);
		/** mögliche Herkunft aus Erbschaft: die Erbschaften (ID = Nummer der Erbschaft) */
		public static final RecordList.ItemList inheritanceOrigins = new RecordList.ItemList(
				() -> new ch.beldador.et.ag.utils.data.securities.OriginList(inheritances.stream()
						.map(i -> new ch.beldador.compos.ComboItem(i.id, i.firstName + " " + i.lastName))
						.toArray(ch.beldador.compos.Item[]::new)));
		/** Stand der Änderung des Zivilstands */
		public static Zustand State = new Zustand();
		/** die Vermögensaufstellungen je Herkunft der Wertschriften (aus {@link #securities} gebildet) */
		public static final ch.beldador.et.ag.utils.model.securities.portfolio.PortfolioList portfolios =
				new ch.beldador.et.ag.utils.model.securities.portfolio.PortfolioList();

		/** @return die Hypotheken aller Liegenschaften */
		public static List<ch.beldador.et.ag.utils.tax.model.records.MortgageRecord> getMortgages() {
			List<ch.beldador.et.ag.utils.tax.model.records.MortgageRecord> mortgages = new ArrayList<>();
			for (Record property : properties) {
				mortgages.addAll(((ch.beldador.et.ag.utils.data.records.property.PropertyRecord) property).businessData.mortgages);
			}
			return mortgages;
		}

		/** @return Schuldzinsen der Schulden ohne Hypotheken ({@link #debts}) */
		public static long getDebtInterest() {
			long total = 0;
			for (ch.beldador.et.ag.utils.securities.DebtModel debt : debts) {
				total += debt.interest;
			}
			return total;
		}

		/**
		 * Eingrenzung des Abzugs der privaten Schuldzinsen: abziehbar sind sie im Umfang des Vermögensertrags und
		 * weiterer Fr. 50'000. Untergrenze: die privaten Schuldzinsen (Schulden ohne Geschäftsvermögen und Hypotheken
		 * der privaten Liegenschaften); Obergrenze: Ertrag der privaten Wertschriften und Guthaben, Eigenmietwerte
		 * (Kanton) und Mietzinsen der privaten Liegenschaften, plus Fr. 50'000. Liegt die Untergrenze darüber, zeigt
		 * die Seite "Eingrenzung Abzug Schuldzinsen" die Begrenzung.
		 */
		public static ch.beldador.et.ag.utils.securities.ValueRange getSchuldzinsRange() {
			double interest = 0;
			for (ch.beldador.et.ag.utils.securities.DebtModel debt : debts) {
				if (!debt.businessAssets) interest += debt.interest;
			}
			double income = 0;
			for (Record record : properties) {
				ch.beldador.et.ag.utils.data.records.property.PropertyRecord property =
						(ch.beldador.et.ag.utils.data.records.property.PropertyRecord) record;
				if (property.businessAssets) continue;
				for (ch.beldador.et.ag.utils.tax.model.records.MortgageRecord mortgage : property.businessData.mortgages) {
					interest += mortgage.interest;
				}
				income += property.rentalValues[1] + property.rentValue;
			}
			for (ch.beldador.et.ag.utils.securities.positions.Security security : securities) {
				if (!security.flagged) income += security.getGrossYield();
			}
			return new ch.beldador.et.ag.utils.securities.ValueRange(interest,
					income + ch.beldador.et.tax.utils.AppSettings.LONG_50000);
		}

		/**
		 * @return gehört die Liegenschaft zu einer unverteilten Erbschaft? Dann zählt sie nur mit dem Erbanteil
		 *         (Seite "Erbschaften", Ziffer 717).
		 */
		public static boolean isCommunityProperty(ch.beldador.et.ag.utils.data.records.property.PropertyRecord property) {
			ch.beldador.et.ag.utils.securities.Inheritance inheritance =
					ch.beldador.et.ag.utils.securities.Inheritance.find(inheritances, property.herkunft);
			return property.herkunft != 0 && inheritance != null && !inheritance.distributed;
		}

		/**
		 * Überträgt die Positionen, die mehrere Seiten gemeinsam füllen, ins Formular: die Werte des
		 * Wertschriftenverzeichnisses, dazu die Schulden und Schuldzinsen (310/311, 750/751: Kredite und
		 * Hypotheken, davon Geschäftsvermögen; in der Buchhaltung verbuchte Zinsen sind schon im Geschäftsergebnis)
		 * und das Geschäftsvermögen (740: Liegenschaften des Geschäftsvermögens und übriges Geschäftsvermögen).
		 * Beim Verlassen jeder dieser Seiten aufgerufen, damit keine die Werte der anderen überschreibt.
		 */
		public static void writeAssetPositions() {
			securities.resetFormValues();
			securities.writeAllPositions();
			if (debts.ja) {
				for (ch.beldador.et.ag.utils.securities.DebtModel debt : debts) {
					addDebt(debt.debtAmount, debt.isBooked() ? 0 : debt.interest, debt.businessAssets);
				}
			}
			if (properties.ja) {
				for (Record record : properties) {
					ch.beldador.et.ag.utils.data.records.property.PropertyRecord property =
							(ch.beldador.et.ag.utils.data.records.property.PropertyRecord) record;
					if (isCommunityProperty(property)) continue;
					if (property.businessAssets) {
						ValueStore.add(1, TaxFormCodes.FormCode.pos_740, property.taxValue);
					}
					for (ch.beldador.et.ag.utils.tax.model.records.MortgageRecord mortgage : property.businessData.mortgages) {
						addDebt(Math.round(mortgage.debt), mortgage.booked ? 0 : Math.round(mortgage.interest),
								property.businessAssets);
					}
				}
			}
			if (Bookkeeping.accounts.ja) {
				for (ch.beldador.et.ag.utils.data.records.BusinessAsset asset : Bookkeeping.accounts) {
					ValueStore.add(1, TaxFormCodes.FormCode.pos_740, asset.value);
				}
			}
			// private Schuldzinsen nur bis zum Vermögensertrag und weiteren Fr. 50'000 (Seite "Eingrenzung Abzug Schuldzinsen")
			ch.beldador.et.ag.utils.securities.ValueRange range = getSchuldzinsRange();
			if (range.untergrenze > range.obergrenze) {
				ValueStore.add(1, TaxFormCodes.FormCode.pos_310, -Math.round(range.untergrenze - range.obergrenze));
			}
		}

		private static void addDebt(long amount, long interest, boolean business) {
			ValueStore.add(1, TaxFormCodes.FormCode.pos_750, amount);
			ValueStore.add(1, TaxFormCodes.FormCode.pos_310, interest);
			if (business) {
				ValueStore.add(1, TaxFormCodes.FormCode.pos_751, amount);
				ValueStore.add(1, TaxFormCodes.FormCode.pos_311, interest);
			}
		}
	}

	/** Einkommen aus unselbständiger Erwerbstätigkeit, Ersatzeinkommen und Berufsauslagen. */
	public static final class Accounts {
		/** Lohnausweise (Haupt- und Nebenerwerb) beider Personen */
		public static ch.beldador.et.ag.utils.data.records.IncomeList incomes = new ch.beldador.et.ag.utils.data.records.IncomeList();
		/** Tag- und Sitzungsgelder, Ersatzeinkommen */
		public static ch.beldador.et.ag.utils.data.records.IncomeList taggeldEintraege = new ch.beldador.et.ag.utils.data.records.IncomeList();
		/** Selbständige Erwerbstätigkeiten (die Einträge von {@link #selfEmployed}), wie die Seitenregeln sie lesen */
		public static final List<ch.beldador.et.ag.utils.model.data.IncomeData> fahrkostenEintraege = new java.util.AbstractList<>() {
			@Override
			public ch.beldador.et.ag.utils.model.data.IncomeData get(int index) {
				return selfEmployed.get(index);
			}
			@Override
			public int size() {
				return selfEmployed.size();
			}
		};
		/** übrige berufsbedingte Auslagen */
		public static ExpenseRecord occupationalExpenses = new ExpenseRecord();
		/** Monate mit Einkommen und Lücken, je Person */
		public static Gaps[] persons = {new Gaps(), new Gaps()};
		/** pauschaler oder effektiver Berufsabzug */
		public static LumpSumSettings lumpSumSettings = new LumpSumSettings();
		/** Abzug für Behördenmitglieder */
		public static OfficeDeductions officeDeductions = new OfficeDeductions();
		/** Berechnung der Fahrtkosten aus den Lohnerfassungen */
		public static DrivingRules drivingRules = new DrivingRules();
		/** Berufsauslagen je Person, wie sie der Ausdruck zeigt */
		public static final ch.beldador.et.ag.utils.data.expenses.ProfessionalCosts professional = new ch.beldador.et.ag.utils.data.expenses.ProfessionalCosts();
		/** Schwelle der übrigen Abzüge (Ziffer 395): keine Maske erfasst den Wert */
		public static long schwelle;

		public static long threshold() {
			return schwelle;
		}

		/** Bestimmt die Monate mit Erwerbs- und Ersatzeinkommen und die Lücken beider Personen. */
		public static void load() {
			List<AllowanceIncome> entries = new ArrayList<>(incomes);
			entries.addAll(taggeldEintraege);
			for (int person = 0; person < persons.length; person++) {
				persons[person].update(entries, person, AppSettings.getTaxYear());
			}
		}

		/** @return hat die Person (1 nur bei Verheirateten) Erwerbs- oder Ersatzeinkommen erfasst? */
		public static boolean isPersonEnabled(int person) {
			if (person == 1 && !CivilStatus.isMarried()) {
				return false;
			}
			for (List<AllowanceIncome> list : List.of(incomes, taggeldEintraege)) {
				for (AllowanceIncome entry : list) {
					if (entry.gender == person) {
						return true;
					}
				}
			}
			return false;
		}

		/** @return Arbeitstage der Person: die Summe der Arbeitstage ihrer Lohnausweise */
		public static long workDaysOf(int person) {
			long sum = 0;
			for (AllowanceIncome entry : incomes) {
				if (entry.gender == person) {
					sum += entry.workDays;
				}
			}
			return sum;
		}

		/** @return Summe der Nettolöhne der Person */
		public static long getWage(int person) {
			long sum = 0;
			for (AllowanceIncome entry : incomes) {
				if (entry.gender == person) {
					sum += entry.netSalary;
				}
			}
			return sum;
		}

		/** Einkauf BVG und Säule 3a */
		public static ch.beldador.et.ag.utils.data.records.Pillar3aRecord pillar3a = new ch.beldador.et.ag.utils.data.records.Pillar3aRecord();
		/** Geschäfte (selbständige Erwerbstätigkeit) beider Personen */
		public static ch.beldador.et.ag.utils.data.records.BusinessList selfEmployed = new ch.beldador.et.ag.utils.data.records.BusinessList();
		/** Renten aus Sozialversicherung (AHV, IV, UVG/SUVA, Militärversicherung) */
		public static RecordList<ch.beldador.et.ag.utils.model.income.PensionIncome> pensions = new RecordList<>();
		/** Renten aus beruflicher Vorsorge, Säule 3a und übrige Renten */
		public static RecordList<ch.beldador.et.ag.utils.model.entries.PensionEntry> pensionInsurances = new RecordList<>();
		/** bezogene Leibrenten */
		public static RecordList<ch.beldador.et.ag.utils.data.income.Leibrenten> annuities = new RecordList<>();
		/** übrige Einkünfte */
		public static RecordList<ch.beldador.et.ag.utils.model.income.OtherIncome> otherIncomes = new RecordList<>();
		/** Kapitalleistungen aus Vorsorge */
		public static RecordList<ch.beldador.et.ag.utils.data.records.CapitalBenefit> capitalBenefits = new RecordList<>();

		/** Säule 3a 2019: Höchstbetrag mit Pensionskasse; ohne: 20% des Erwerbseinkommens, höchstens */
		public static final long MAX_3A_MIT_PK = 6826;
		public static final long MAX_3A_OHNE_PK = 34128;
		/** Eintrittsschwelle BVG 2019: ab diesem Jahreslohn ist der Arbeitnehmer in der Pensionskasse versichert */
		public static final long BVG_EINTRITTSSCHWELLE = 21330;

		/** @return Nummer (ab 1) des ersten Geschäfts der Person, 0 wenn sie keines hat */
		public static int getPersonId(int person) {
			for (int i = 0; i < selfEmployed.size(); i++) {
				if (selfEmployed.get(i).sex == person) {
					return i + 1;
				}
			}
			return 0;
		}

		/** @return Reingewinn/Verlust der Geschäfte der Person */
		public static long getSelbstAmount(int person) {
			long sum = 0;
			for (ch.beldador.et.ag.utils.model.data.IncomeData entry : selfEmployed) {
				if (entry.sex == person) {
					sum += entry.total;
				}
			}
			return sum;
		}

		/** @return verbuchte Einkaufsbeiträge BVG der Geschäfte der Person (Maske selbständige Erwerbstätigkeit) */
		public static long getBereitsDeklariert(int person) {
			long sum = 0;
			for (ch.beldador.et.ag.utils.model.data.IncomeData entry : selfEmployed) {
				if (entry.sex == person) {
					sum += entry.getBvgPurchase();
				}
			}
			return sum;
		}

		/** @return ist die Person in einer Pensionskasse versichert (Lohn über der Eintrittsschwelle oder verbuchte BVG-Beiträge)? */
		public static boolean isPensionKasse(int person) {
			if (getWage(person) >= BVG_EINTRITTSSCHWELLE) {
				return true;
			}
			for (ch.beldador.et.ag.utils.model.data.IncomeData entry : selfEmployed) {
				if (entry.sex == person && entry.getBvgOrdinary() > 0) {
					return true;
				}
			}
			return false;
		}

		/** @return abziehbarer Beitrag an die Säule 3a: der einbezahlte Betrag bis zum Höchstbetrag der Person */
		public static long getAkzeptiert(int person) {
			long max = MAX_3A_MIT_PK;
			if (!isPensionKasse(person)) {
				long erwerb = getWage(person) + getSelbstAmount(person) + AppContext.calculator.getExtraAmount(person);
				max = Math.max(0, Math.min(MAX_3A_OHNE_PK, erwerb / 5));
			}
			return Math.min(pillar3a.einbezahlt[person], max);
		}
	}

	/** Buchhaltung des Geschäfts. */
	public static final class Bookkeeping {
		/** Konten der Buchhaltung */
		public static BookkeepingAccounts accounts = new BookkeepingAccounts();
	}

	/** Konten (Aktiven) einer Buchhaltung; {@link #loaded}: die Buchhaltung liegt vor (auf der Seite des Geschäftsvermögens erfasst). */
	public static class BookkeepingAccounts extends RecordList<ch.beldador.et.ag.utils.data.records.BusinessAsset> {
		private static final long serialVersionUID = 1L;

		public boolean loaded = true;
	}

	/** weitere Abzüge: Aus- und Weiterbildung, behinderungsbedingte Kosten, Kinderbetreuung, Zuwendungen. */
	public static final class Abzuege {
		/** Aufstellungen der Aus- und Weiterbildungskosten beider Personen */
		public static RecordList<ch.beldador.et.ag.utils.data.deductions.WeiterbildungAufstellung> weiterbildung = new RecordList<>();
		/** behinderungsbedingte Kosten */
		public static RecordList<ch.beldador.et.ag.utils.data.records.DisabilityEntry> behinderung = new RecordList<>();
		/** AHV/IV/EO-Beiträge Nichterwerbstätiger der steuerpflichtigen Person und der Ehepartnerin bzw. des Ehepartners */
		public static double ahvBeitragErfasser = 0;
		public static double ahvBeitragPartner = 0;
		/** gewährte Leibrenten */
		public static RecordList<ch.beldador.et.ag.utils.data.records.DeductionEntry> leibrenten = new RecordList<>();
		/** freiwillige Zuwendungen an gemeinnützige Institutionen */
		public static RecordList<ch.beldador.et.ag.utils.data.records.DeductionEntry> zuwendungen = new RecordList<>();
		/** Zuwendungen an politische Parteien */
		public static RecordList<ch.beldador.et.ag.utils.data.records.DeductionEntry> politischeZuwendungen = new RecordList<>();
		/** übrige Abzüge */
		public static RecordList<ch.beldador.et.ag.utils.data.records.OtherDeduction> otherDeductions = new RecordList<>();
	}

	/** Krankheits- und Unfallkosten und ihre Berechnung mit dem Selbstbehalt. */
	public static final class Krankheitskosten {
		/** die selbst getragenen Kosten */
		public static RecordList<ch.beldador.et.ag.utils.data.records.DeductionEntry> kosten = new RecordList<>();
		public static Selbstbehalt selbstbehalt = new Selbstbehalt();
	}

	/** Selbstbehalt der Krankheitskosten. */
	public static class Selbstbehalt implements Serializable {
		private static final long serialVersionUID = 1L;

		/** es sind Krankheitskosten erfasst: die Berechnung wird gezeigt */
		public boolean aktiv = false;
		/** Nettoeinkommen, von dem der Selbstbehalt berechnet wird */
		public double einkommen = 0;
	}

	/** Die Steuerperiode. */
	public static final class TaxPeriod {
		public static int getYear() {
			return AppSettings.getTaxYear();
		}

		public static String getStart() {
			return AppSettings.getPeriodStart();
		}

		public static String getEnd() {
			return AppSettings.getPeriodEnd();
		}
	}

	/** Steuerberechnung. */
	public static final class Canton {
		/** Ergebnis der Steuerberechnung und die eingegebenen Steuerfüsse */
		public static TaxValues current = new TaxValues();
	}

	/** Anmeldung zur Nachbesteuerung und Abschluss der Erklärung. */
	public static final class Supplements {
		public static Abschluss options = new Abschluss();
		/** Zeitraum und Pensum der Drittbetreuung der Kinder */
		public static ChildCare betreuung = new ChildCare();
		/** Kürzungen der Krankheits- und Pflegekosten */
		public static CareCosts careCosts = new CareCosts();

		public static ChildCare childCare() {
			return betreuung;
		}
	}

	/** Antworten der Seiten des Abschlusses. */
	public static class Abschluss implements Serializable {
		private static final long serialVersionUID = 1L;

		/** Anmeldung zur Nachbesteuerung (straflose Selbstanzeige) */
		public boolean nachbesteuerung = false;
	}

	/** Angaben der beiden Elternteile (0 Vater, 1 Mutter) zu den Kindern */
	public static final class Parents {
		static Parent[] parents = {new Parent(), new Parent()};

		public static Parent get(int index) {
			return parents[index];
		}

		/** @return hat ein Elternteil Angaben? */
		public static boolean hasData() {
			return parents[0].value != 0 || parents[1].value != 0;
		}
	}

	/** Angabe eines Elternteils zu den Kindern */
	public static class Parent implements Serializable {
		private static final long serialVersionUID = 1L;
		public long value = 0;

		public void setValue(long value) {
			this.value = value;
		}
	}

	/** Darstellung der Beträge in den Masken */
	public static class Display implements Serializable {
		private static final long serialVersionUID = 1L;
		/** Beträge monatlich statt als Jahrestotal */
		public boolean monthly = false;
	}

	/** Konkubinat der steuerpflichtigen Person */
	public static class Konkubinat implements Serializable {
		private static final long serialVersionUID = 1L;
		/** 2: kein Konkubinat möglich (die Frage nach dem gemeinsamen Kind entfällt) */
		public byte cohabitationState = 0;
		public String partnerName = "";
		public String partnerFirstName = "";

		/** @return "Vorname Name" des Partners, leer ohne Partner */
		public String getPartnerDisplayName() {
			return (partnerFirstName + " " + partnerName).trim();
		}

		/** @return Vorname und Name des Partners */
		public String[] getPartnerParts() {
			return new String[] {partnerFirstName, partnerName};
		}
	}

	/** Belege und Einreichung der Erklärung (Maske "Drucken oder Einreichen") */
	public static final class Uploads {
		private static ch.beldador.et.ag.utils.data.upload.UploadState state = new ch.beldador.et.ag.utils.data.upload.UploadState();

		/** @return der Stand der Belege und der Einreichung dieser Erklärung */
		public ch.beldador.et.ag.utils.data.upload.UploadState current() {
			return state;
		}
	}

	public static final Uploads uploads = new Uploads();

	/** Unterhaltsbeiträge der Ex-Ehepartner/innen ({@link CivilStatus#exSpouses}) als Einkommen und Abzug. */
	public static class PersonalDeductions implements Serializable {
		private static final long serialVersionUID = 1L;

		/** @return erhaltene Unterhaltsbeiträge (Einkommen Ziffer 251) */
		public long incomeDeduction() {
			long sum = 0;
			for (ch.beldador.et.ag.utils.model.person.ExSpouse s : CivilStatus.exSpouses) sum += s.received;
			return sum;
		}

		/** @return bezahlte Unterhaltsbeiträge (Abzug Ziffer 361) */
		public long otherDeduction() {
			long sum = 0;
			for (ch.beldador.et.ag.utils.model.person.ExSpouse s : CivilStatus.exSpouses) sum += s.paid;
			return sum;
		}
	}

	/** Drittbetreuung der Kinder: Zeitraum (mode 1 wie Einstellungen) und Pensum; keine Maske erfasst die Werte. */
	public static class ChildCare implements Serializable {
		private static final long serialVersionUID = 1L;

		public int mode;
		public String von = "";
		public String bis = "";
		public int pensum = 100;

		public int mode() {
			return mode;
		}

		public String von() {
			return von;
		}

		public String bis() {
			return bis;
		}

		public int pensum() {
			return pensum;
		}

		/** @return die erfassten Kosten der Drittbetreuung aller Kinder */
		public Result result() {
			long betrag = 0;
			for (ch.beldador.et.ag.utils.model.person.ChildData child : CivilStatus.children) betrag += Math.round(child.betreuungskosten);
			return new Result(betrag);
		}

		public record Result(long betrag) {
		}
	}

	/** Kürzungen der Krankheits- und Pflegekosten (Ziffern 397, 411): keine Maske erfasst die Werte. */
	public static class CareCosts implements Serializable {
		private static final long serialVersionUID = 1L;

		public long savedLivingCosts;
		public long hilflosenAbzug;
		public long krankenkassenAbzug;
		public final long[] totals = new long[2];

		public long total(int person) {
			return totals[person];
		}
	}

	/** Gruppen des übrigen Geschäftsvermögens je Person (E, F; Ziffern 741, 743-748): keine Maske erfasst die Werte. */
	public static class ExtraAmounts implements Serializable {
		private static final long serialVersionUID = 1L;

		public final long[] gruppe1 = new long[2];
		public final long[] gruppe2 = new long[2];
		public final long[] gruppe3 = new long[2];
		public final long[] gruppe4 = new long[2];
		public final long[] gruppe5 = new long[2];
		public final long[] gruppe6 = new long[2];
		public final long[] viehhabe = new long[2];
	}

	/** Stand eines Imports einer früheren EasyTax-Datei. */
	public static class ImportState implements Serializable {
		private static final long serialVersionUID = 1L;
		/** der Import läuft (die Vorjahrespositionen werden eingelesen) */
		public boolean importing = false;
		/** alle importierten Personen haben die vorgegebene Konfession */
		public boolean defaultKonfession = false;
	}

	static {
		new TaxFormCodes();
	}

	/** die Werte einer neuen Erklärung (serialisiert, damit jede neue Erklärung eigene Datensätze erhält) */
	private static final byte[] DEFAULTS = defaults();

	/** Eine neue, leere Erklärung. */
	@SuppressWarnings("unchecked")
	public static void reset() {
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(DEFAULTS))) {
			Map<String, Object> values = (Map<String, Object>) in.readObject();
			for (Field field : dataFields()) {
				field.set(null, values.get(key(field)));
			}
			ValueStore.reset();
		} catch (IOException | ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static byte[] defaults() {
		try {
			Map<String, Object> values = new HashMap<>();
			for (Field field : dataFields()) {
				values.put(key(field), field.get(null));
			}
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
				out.writeObject(values);
			}
			return bytes.toByteArray();
		} catch (IOException | IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	/** die statischen, nicht finalen Felder der Abschnitte */
	private static List<Field> dataFields() {
		List<Field> fields = new ArrayList<>();
		for (Class<?> section : TaxData.class.getDeclaredClasses()) {
			for (Field field : section.getDeclaredFields()) {
				int modifiers = field.getModifiers();
				if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers)) {
					field.setAccessible(true);
					fields.add(field);
				}
			}
		}
		return fields;
	}

	private static String key(Field field) {
		return field.getDeclaringClass().getSimpleName() + "." + field.getName();
	}

	/** Schreibt die Erklärung als Text: eine Zeile "Abschnitt.Feld[.Feld...]=Wert" je Wert. */
	public static void save(Writer out) throws IOException {
		snapshot().store(out, null);
	}

	/** Liest eine Erklärung; Werte, die die Datei nicht nennt, bleiben leer. */
	public static void load(Reader in) throws IOException {
		Properties values = new Properties();
		values.load(in);
		reset();
		restore(values);
	}

	/** @return alle Daten der Erklärung in ihrer gespeicherten Form */
	public static byte[] toBytes() {
		return new TreeMap<>(snapshot()).toString().getBytes(StandardCharsets.UTF_8);
	}

	private static Properties snapshot() {
		Properties values = new Properties();
		try {
			for (Field field : dataFields()) {
				write(values, key(field), field.get(null));
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		String[][] table = ValueStore.getTable();
		for (int row = 0; row < table.length; row++) {
			values.setProperty("ValueStore." + row, String.join(";", table[row]));
		}
		return values;
	}

	private static void restore(Properties values) {
		try {
			for (Field field : dataFields()) {
				field.set(null, read(values, key(field), field.getType(), field.get(null)));
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		String[][] table = ValueStore.getTable();
		for (int row = 0; row < table.length; row++) {
			String line = values.getProperty("ValueStore." + row);
			if (line != null) {
				table[row] = line.split(";", -1);
			}
		}
		ValueStore.setTable(table);
	}

	private static boolean isValue(Class<?> type) {
		return type.isPrimitive() || type.isEnum() || type == String.class || Number.class.isAssignableFrom(type)
				|| type == Boolean.class || type == Character.class;
	}

	/** Schreibt einen Wert; Datensätze Feld für Feld, Listen Eintrag für Eintrag. */
	private static void write(Properties values, String key, Object value) throws IllegalAccessException {
		if (value == null) {
			return;
		}
		if (isValue(value.getClass())) {
			values.setProperty(key, value instanceof Enum ? ((Enum<?>) value).name() : value.toString());
		} else if (value instanceof List) {
			List<?> list = (List<?>) value;
			values.setProperty(key, Integer.toString(list.size()));
			for (int i = 0; i < list.size(); i++) {
				values.setProperty(key + "." + i, list.get(i).getClass().getName());
				write(values, key + "." + i, list.get(i));
			}
			// die Angaben der Liste selbst (z.B. Ja/Nein der Seite)
			for (Field field : savedFields(value.getClass(), true)) {
				write(values, key + "." + field.getName(), field.get(value));
			}
		} else if (value.getClass().isArray()) {
			for (int i = 0; i < Array.getLength(value); i++) {
				write(values, key + "." + i, Array.get(value, i));
			}
		} else {
			for (Field field : savedFields(value.getClass(), false)) {
				write(values, key + "." + field.getName(), field.get(value));
			}
		}
	}

	/**
	 * @return die gespeicherten Felder eines Datensatzes bzw. einer Liste: die öffentlichen (bei einer Liste ohne
	 *         die transienten) und die einfachen Werte, die die Klassen des Programms privat halten
	 */
	private static List<Field> savedFields(Class<?> type, boolean list) {
		List<Field> fields = new ArrayList<>();
		java.util.Set<String> names = new java.util.HashSet<>();
		for (Field field : type.getFields()) {
			int modifiers = field.getModifiers();
			names.add(field.getName());
			if (!Modifier.isStatic(modifiers) && !(list && Modifier.isTransient(modifiers))) {
				fields.add(field);
			}
		}
		for (Class<?> c = type; c != null && c.getName().startsWith("ch.beldador."); c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				int modifiers = field.getModifiers();
				if (!Modifier.isPublic(modifiers) && !Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers)
						&& !field.isSynthetic() && isValue(field.getType()) && names.add(field.getName())) {
					field.setAccessible(true);
					fields.add(field);
				}
			}
		}
		return fields;
	}

	/**
	 * Liest einen Wert in den bestehenden Wert hinein: Datensätze und Listen werden gefüllt,
	 * einfache Werte ersetzt.
	 */
	@SuppressWarnings({"unchecked", "rawtypes"})
	private static Object read(Properties values, String key, Class<?> type, Object current) throws ReflectiveOperationException {
		String text = values.getProperty(key);
		if (isValue(type)) {
			return text == null ? current : parse(text, type);
		}
		if (current instanceof List) {
			List list = (List) current;
			list.clear();
			for (int i = 0; text != null && i < Integer.parseInt(text); i++) {
				Class<?> element = Class.forName(values.getProperty(key + "." + i));
				list.add(read(values, key + "." + i, element, element.getDeclaredConstructor().newInstance()));
			}
			for (Field field : savedFields(list.getClass(), true)) {
				Object value = read(values, key + "." + field.getName(), field.getType(), field.get(list));
				if (!Modifier.isFinal(field.getModifiers())) {
					field.set(list, value);
				}
			}
			return list;
		}
		if (current != null && current.getClass().isArray()) {
			for (int i = 0; i < Array.getLength(current); i++) {
				Array.set(current, i, read(values, key + "." + i, current.getClass().getComponentType(), Array.get(current, i)));
			}
			return current;
		}
		if (current != null) {
			for (Field field : savedFields(current.getClass(), false)) {
				Object value = read(values, key + "." + field.getName(), field.getType(), field.get(current));
				if (!Modifier.isFinal(field.getModifiers())) {
					field.set(current, value);
				}
			}
		}
		return current;
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	private static Object parse(String text, Class<?> type) {
		if (type == String.class) {
			return text;
		} else if (type == int.class || type == Integer.class) {
			return Integer.valueOf(text);
		} else if (type == long.class || type == Long.class) {
			return Long.valueOf(text);
		} else if (type == double.class || type == Double.class) {
			return Double.valueOf(text);
		} else if (type == byte.class || type == Byte.class) {
			return Byte.valueOf(text);
		} else if (type == short.class || type == Short.class) {
			return Short.valueOf(text);
		} else if (type == boolean.class || type == Boolean.class) {
			return Boolean.valueOf(text);
		} else if (type == char.class || type == Character.class) {
			return text.charAt(0);
		} else if (type.isEnum()) {
			return Enum.valueOf((Class) type, text);
		}
		return Float.valueOf(text);
	}
}
