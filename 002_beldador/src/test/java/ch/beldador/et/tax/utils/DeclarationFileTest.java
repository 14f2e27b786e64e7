/*
 * Round-trips a declaration through its file. Data written into the shared tax data and value
 * store is saved by the validator together with a kind byte, wiped by a reset, and restored when
 * the file's kind is read. The fingerprint, compared with the saved fingerprint, tells saved data
 * from changed data. The main window's save and load are driven on the Swing event thread. The
 * tests that enter data first reset the tax data, because it is static and outlives each test.
 */
package ch.beldador.et.tax.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ch.beldador.compos.DialogAnswer;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.lib.data.DataManager;
import ch.beldador.et.lib.dialogs.AbstractFraMain;
import ch.beldador.et.aargau.ProgramWindow;
import ch.beldador.et.aargau.MainFrame;
import ch.beldador.et.lib.form.ValueStore;
import ch.beldador.et.tax.utils.TaxFormCodes.FormCode;

class DeclarationFileTest {

	@TempDir
	Path dir;

	@Test
	void declarationIsSavedAndReadBack() throws Exception {
		TestApp.settings();
		TaxData.reset();
		assertEquals(2019, DataManager.getInstance().getTaxYear());
		// A civil status of 1 makes isMarried true after the reload, while a plain reset makes it
		// false.
		TaxData.CivilStatus.civilStatus = 1;
		TaxData.CivilStatus.TaxpayerAddress.municipality = "Aarau";
		ValueStore.setValue(1, FormCode.pos_010, 85000);

		File file = dir.resolve("Erklaerung.eta").toFile();
		// The validator writes the file with kind byte 3, and getKind returns that byte when the
		// file is read back.
		assertTrue(new FileValidator().validate(file, (byte) 3));
		// After a successful save, the stored fingerprint equals the one computed from the current
		// data.
		assertEquals(DataManager.savedFingerprint, DataManager.computeFingerprint());

		TaxData.reset();
		assertFalse(TaxData.CivilStatus.isMarried());
		// Position 010 feeds the total 001, so the 85000 entered above shows up there, and the
		// reset brings it back to 0.
		assertEquals(0, ValueStore.getValue(1, FormCode.pos_001));

		// Reading the kind also loads the file into the tax data, so the values cleared by the
		// reset reappear.
		assertEquals(3, FileValidator.getKind(file));
		assertTrue(TaxData.CivilStatus.isMarried());
		assertEquals("Aarau", TaxData.CivilStatus.TaxpayerAddress.municipality);
		assertEquals(85000, ValueStore.getValue(1, FormCode.pos_001));
	}

	@Test
	void otherFilesAreRefused() throws Exception {
		TestApp.settings();
		File text = Files.writeString(dir.resolve("brief.eta"), "Sehr geehrte Damen und Herren").toFile();
		// Both a file that is not a declaration and a missing file yield kind -1, and saving into
		// a directory returns false.
		assertEquals(-1, FileValidator.getKind(text));
		assertEquals(-1, FileValidator.getKind(dir.resolve("fehlt.eta").toFile()));
		assertFalse(new FileValidator().validate(dir.toFile(), (byte) 0));
	}

	@Test
	void mainWindowSavesAndOpensDeclarations() throws Exception {
		MainFrame frame = ProgramWindow.start();
		TaxData.reset();
		TaxData.CivilStatus.TaxpayerAddress.municipality = "Aarburg";
		File file = dir.resolve("Aarburg.eta19").toFile();
		// saveFile writes to the static data file set here, and a successful load replaces it with
		// the loaded file.
		AbstractFraMain.dataFile = file;
		// The new municipality makes the current fingerprint differ from the saved one, so the
		// data counts as unsaved until saveFile succeeds.
		assertNotEquals(DataManager.savedFingerprint, DataManager.computeFingerprint());
		SwingUtilities.invokeAndWait(() -> assertTrue(frame.saveFile(true)));
		assertEquals(DataManager.savedFingerprint, DataManager.computeFingerprint());

		TaxData.reset();
		SwingUtilities.invokeAndWait(() -> frame.loadFile(file));
		assertEquals("Aarburg", TaxData.CivilStatus.TaxpayerAddress.municipality);
		assertEquals(file, AbstractFraMain.dataFile);

		File letter = Files.writeString(dir.resolve("brief.eta19"), "Sehr geehrte Damen und Herren").toFile();
		// The next dialog is answered with OK. The failed load reports an error and keeps the
		// previously loaded file as the current one.
		DialogAnswer answer = DialogAnswer.clicking("OK");
		frame.loadFile(letter);
		assertEquals("Fehler beim Laden", answer.message());
		assertEquals(file, AbstractFraMain.dataFile);
	}

	@Test
	void fingerprintTellsChangedFromSavedData() throws Exception {
		TestApp.settings();
		TaxData.reset();
		assertTrue(new FileValidator().validate(dir.resolve("a.eta").toFile(), (byte) 0));
		long saved = DataManager.savedFingerprint;
		TaxData.CivilStatus.TaxpayerAddress.municipality = "Zofingen";
		assertNotEquals(saved, DataManager.computeFingerprint());
		// Restoring the empty municipality brings the saved fingerprint back, so the fingerprint
		// follows the content and not whether a field was touched.
		TaxData.CivilStatus.TaxpayerAddress.municipality = "";
		assertEquals(saved, DataManager.computeFingerprint());
		assertFalse(TaxData.AppSettings.isLicensed());
	}
}
