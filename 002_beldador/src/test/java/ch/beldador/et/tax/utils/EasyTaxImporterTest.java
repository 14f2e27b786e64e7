/*
 * Drives the import of a previous year's declaration file through the detail dialog that the main
 * window opens. One helper writes a small XML file with persons, a wage record supplied by each
 * test, an insurance, three kinds of securities, a property and a donation. Another helper opens
 * the dialog on the event thread and hands it back to the test. Tests press OK, sometimes after
 * unticking sections, and then check which records reach the shared tax data, how a damaged record
 * is logged and reported, and that a file from another canton is refused.
 */
package ch.beldador.et.tax.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ch.beldador.compos.DialogAnswer;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.data.records.property.PropertyRecord;
import ch.beldador.et.ag.utils.securities.positions.AktiePosition;
import ch.beldador.et.ag.utils.securities.positions.FormData;
import ch.beldador.et.ag.utils.securities.positions.SecurityRecord;
import ch.beldador.et.lib.AppUtils;
import ch.beldador.et.lib.dialogs.DetailDialog;
import ch.beldador.et.lib.dialogs.TestDialogs;
import ch.beldador.et.aargau.ProgramWindow;
import ch.beldador.et.aargau.MainFrame;

/** Datenübernahme aus der EasyTax-Datei des Vorjahres, wie sie das Hauptfenster öffnet. */
class EasyTaxImporterTest {

	@TempDir
	Path dir;

	@BeforeEach
	void newDeclaration() {
		TestApp.settings();
		TaxData.reset();
		// Pointing user.home at the temporary folder puts the import error log where the
		// damaged-record test reads it, under .easytax/fehlerlog.txt.
		System.setProperty("user.home", dir.toString());
	}

	/** Datei des Vorjahres; {@code lohn} ist der Datensatz des Lohns. */
	private File file(String kanton, String lohn) throws Exception {
		// The file claims the year before the configured one, for example Jahr="2018" when the
		// settings give 2019. The canton is a parameter so that the refusal test can pass a
		// different one.
		int year = AppUtils.getGlobals().getYear() - 1;
		String xml = "<EasyTax><Admin><FileCheck Kanton=\"" + kanton + "\" Jahr=\"" + year + "\"/><aPos/></Admin>"
				+ "<Personen><Person Name=\"Muster\" Vorname=\"Hans\" PLZ=\"5000\" Ort=\"Aarau\" ESTA=\"4001\" GebDatum=\"01.02.1970\" Konf=\"reformiert\"/>"
				+ "<Zivilstand Art=\"2\" Name=\"Muster\" Vorname=\"Eva\"/><Unterj/>"
				+ "<Rueckfragen/><Bevollmaechtigter/><Wohnsituation Art=\"1\"/>"
				+ "<Kind_n Ja=\"1\"><Kind KindNr=\"1\" Name=\"Muster\" Vorname=\"Lea\" GebDatum=\"03.04.2010\"/></Kind_n></Personen>"
				+ "<Einkommen><Lohn_n Ja=\"1\">" + lohn + "</Lohn_n></Einkommen>"
				+ "<Vermoegen><Lebensversicherung_n Ja=\"1\"><Vers Pers=\"0\" Art=\"1\" Gesell=\"Vita\" Betrag=\"999\"/></Lebensversicherung_n>"
				+ "<Wertschrift_n Ja=\"1\" Nutz=\"0\" DepotBank=\"0\" Sort=\"0\"><WS Art=\"5\" Nummer=\"3886335\""
				+ " Bezeichnung1=\"Nestlé N\" Wert1=\"100\" Wert2=\"95\"/>"
				+ "<WS Art=\"14\" UnterArt=\"1\" Nummer=\"2\" Bezeichnung1=\"Bitcoin\" Wert1=\"0.5\"/>"
				+ "<WS Art=\"13\" UnterArt=\"0\" Nummer=\"3\" Bezeichnung1=\"Erbengemeinschaft Meier\" Wert1=\"8000\"/></Wertschrift_n>"
				+ "<Liegenschaft_n Ja=\"1\"><Lieg LiegNr=\"1\" Art=\"1\" Strasse=\"Bahnhofstrasse 1\" Aufgabe=\"\"/></Liegenschaft_n></Vermoegen>"
				+ "<Abschluss><FreiwZuwendung_n Ja=\"1\"><Zuw Institution=\"Rotes Kreuz\"/></FreiwZuwendung_n><Einreichen/></Abschluss></EasyTax>";
		// Every call writes the same file name, so a second call within one test replaces the
		// first file.
		File file = dir.resolve("Vorjahr.etx").toFile();
		Files.writeString(file.toPath(), xml);
		return file;
	}

	private DetailDialog open(File file) throws Exception {
		MainFrame frame = ProgramWindow.start();
		// The dialog is created on the event thread without waiting for it. TestDialogs then hands
		// the test thread the dialog whose data source is a FileDataSource.
		SwingUtilities.invokeLater(() -> new DetailDialog(frame, "Datenübernahme", new FileDataSource(file)));
		return TestDialogs.dialogWith(FileDataSource.class);
	}

	@Test
	void earlierYearsFileBringsPersonsIncomeAssetsSecuritiesRealEstateAndDonations() throws Exception {
		DetailDialog dialog = open(file("AG", "<Lohn Pers=\"0\" Art=\"1\" Anschrift1=\"Beldador AG\" Taetig=\"Informatiker\"/>"));
		// Pressing OK runs the import, and after a successful import the dialog is no longer
		// showing.
		SwingUtilities.invokeAndWait(dialog.btnOK::doClick);

		assertFalse(dialog.isShowing());
		assertEquals("Muster", TaxData.CivilStatus.TaxpayerAddress.nachname);
		// die Aargauer Adresse steht im Verzeichnis der Postleitzahlen und bleibt mit der Gemeinde
		assertEquals("5000 Aarau", TaxData.CivilStatus.TaxpayerAddress.plz1 + " " + TaxData.CivilStatus.TaxpayerAddress.ort1);
		assertEquals(4001, TaxData.CivilStatus.TaxpayerAddress.gemeindeNummer);
		assertEquals("Eva", TaxData.CivilStatus.Spouse.vorname);
		assertEquals("Lea", TaxData.CivilStatus.children.get(0).firstName);
		assertEquals("Beldador AG", TaxData.Accounts.incomes.get(0).companyName);
		assertEquals("Vita", TaxData.AppContext.lifeInsurances.get(0).company);
		// die Wertschrift kommt mit dem Bestand Ende Vorjahr, ohne Werte des Vorjahres
		AktiePosition share = (AktiePosition) TaxData.AppContext.securities.get(0);
		assertEquals("3886335", share.label);
		assertEquals("Nestlé N", share.labels[0]);
		// The Wert1 of 100 ends up as both the value and the quantity, while the Wert2 of 95
		// leaves no trace and the total stays 0.
		assertEquals(100, share.value);
		assertEquals(100, share.getQuantity());
		assertEquals(0, share.getTotal());
		assertTrue(share.isFromPreviousYear());
		// Kryptowährung und gemeinsames Guthaben (auch ohne Unterart) mit Bezeichnung, Anzahl bzw. Wert
		SecurityRecord crypto = (SecurityRecord) TaxData.AppContext.securities.get(1);
		// The crypto entry keeps its label and its count of 0.5. The joint asset's value prints as
		// 8000.0, so field 4 holds a floating-point number.
		assertEquals("Bitcoin 0.5", crypto.getField(2) + " " + crypto.getCount());
		FormData joint = (FormData) TaxData.AppContext.securities.get(2);
		assertEquals("Erbengemeinschaft Meier 8000.0", joint.getField(2) + " " + joint.getField(4));
		assertEquals("Bahnhofstrasse 1", ((PropertyRecord) TaxData.AppContext.properties.get(0)).street);
		assertEquals("Rotes Kreuz", TaxData.Abzuege.zuwendungen.get(0).description);
	}

	@Test
	void onlyTheChosenSectionsAreImported() throws Exception {
		DetailDialog dialog = open(file("AG", ""));
		// The section boxes and OK are clicked in one event-thread task, so the import runs with
		// those two boxes already toggled.
		SwingUtilities.invokeAndWait(() -> {
			for (String section : new String[] {"Wertschriften", "Liegenschaften"}) {
				box(dialog.getContentPane(), section).doClick();
			}
			dialog.btnOK.doClick();
		});

		// The sections left ticked still import persons and insurances, while the toggled ones
		// leave securities and properties empty.
		assertEquals("Muster", TaxData.CivilStatus.TaxpayerAddress.nachname);
		assertEquals("Vita", TaxData.AppContext.lifeInsurances.get(0).company);
		assertTrue(TaxData.AppContext.securities.isEmpty());
		assertTrue(TaxData.AppContext.properties.isEmpty());
	}

	/**
	 * Searches the component tree depth-first and returns the first button whose text equals the
	 * given text. It returns null when nothing matches, so a renamed section makes the caller fail
	 * with a NullPointerException.
	 */
	private static AbstractButton box(Container root, String text) {
		for (Component c : root.getComponents()) {
			// A matching button is taken at once, any other container is searched recursively, and
			// all remaining components yield null.
			AbstractButton found = c instanceof AbstractButton && text.equals(((AbstractButton) c).getText()) ? (AbstractButton) c
					: c instanceof Container ? box((Container) c, text) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	void damagedRecordIsReportedWithTheErrorLogAndTheRestIsImported() throws Exception {
		// Pensum="viel" is not a number, so loading this wage fails while the persons and the
		// other records still import.
		DetailDialog dialog = open(file("AG", "<Lohn Pers=\"0\" Art=\"1\" Pensum=\"viel\"/>"));
		// The answer is set before OK is pressed, so the error summary shown during the import is
		// closed with OK.
		DialogAnswer report = DialogAnswer.clicking("OK");
		SwingUtilities.invokeAndWait(dialog.btnOK::doClick);

		assertTrue(report.message().contains("Beim Import sind Fehler aufgetreten"));
		// The log is read from the redirected home folder, and the log text serves as the failure
		// message when the expected line is missing.
		String log = Files.readString(dir.resolve(".easytax").resolve("fehlerlog.txt"));
		assertTrue(log.contains("Fehler beim Laden eines Lohns"), log);
		assertEquals("Muster", TaxData.CivilStatus.TaxpayerAddress.nachname);
	}

	@Test
	void fileOfAnotherCantonIsRefusedAndTheDialogStaysOpen() throws Exception {
		DetailDialog dialog = open(file("ZH", ""));
		DialogAnswer notice = DialogAnswer.clicking("OK");
		// The file names canton ZH, while the program's product code is AG.
		SwingUtilities.invokeAndWait(dialog.btnOK::doClick);

		assertTrue(notice.message().contains("Falscher Kanton"));
		// The refusal leaves the dialog open for another choice, and Cancel closes it so that it
		// does not stay around for later tests.
		assertTrue(dialog.isShowing());
		SwingUtilities.invokeAndWait(dialog.btnCancel::doClick);
	}
}
