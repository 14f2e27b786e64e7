package ch.beldador.et.tax.utils;

import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.lib.AppUtils;
import ch.beldador.et.lib.data.DataManager;
import ch.beldador.logging.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Schreibt und liest die Datei einer Steuererklärung. Ihre erste Zeile nennt das Programm, das
 * Steuerjahr und die Seite, auf der die Erklärung geöffnet wird; es folgen die Daten.
 */
public class FileValidator {

	private static final String MAGIC = "EasyTax AG";

	/**
	 * Speichert die Erklärung.
	 *
	 * @param kind Seite, auf der die Erklärung beim Öffnen angezeigt wird
	 * @return ob die Datei geschrieben wurde
	 */
	public boolean validate(File file, byte kind) {
		try (BufferedWriter out = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
			out.write(MAGIC + " " + AppUtils.getGlobals().getYear() + " " + kind);
			out.newLine();
			TaxData.save(out);
		} catch (Exception e) {
			Log.error("Datei kann nicht geschrieben werden: " + file, FileValidator.class, e);
			return false;
		}
		DataManager.fileOpened();
		return true;
	}

	/**
	 * Liest eine Erklärung.
	 *
	 * @return die Seite, auf der sie angezeigt wird, oder -1, wenn die Datei keine Erklärung
	 *         dieses Programms und Jahres ist
	 */
	public static byte getKind(File file) {
		try (BufferedReader in = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
			String header = in.readLine();
			String expected = MAGIC + " " + AppUtils.getGlobals().getYear() + " ";
			if (header == null || !header.startsWith(expected)) {
				return -1;
			}
			byte kind = Byte.parseByte(header.substring(expected.length()));
			TaxData.load(in);
			TaxData.CivilStatus.childOptions.reload();
			return kind;
		} catch (Exception e) {
			Log.warn("Keine Steuererklärung: " + file, FileValidator.class, e);
			return -1;
		}
	}
}
