package ch.beldador.et.tax.utils;

import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.lib.AppUtils;
import ch.beldador.et.lib.data.DataManager;
import ch.beldador.logging.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * Schreibt und liest die Datei einer Steuererklärung. Die Datei beginnt mit der Kennung des
 * Programms, dem Steuerjahr und der Seite, auf der sie geöffnet wird.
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
		try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)))) {
			out.writeUTF(MAGIC);
			out.writeInt(AppUtils.getGlobals().getYear());
			out.writeByte(kind);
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
		try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)))) {
			if (!MAGIC.equals(in.readUTF()) || in.readInt() != AppUtils.getGlobals().getYear()) {
				return -1;
			}
			byte kind = in.readByte();
			TaxData.load(in);
			return kind;
		} catch (Exception e) {
			Log.warn("Keine Steuererklärung: " + file, FileValidator.class, e);
			return -1;
		}
	}
}
