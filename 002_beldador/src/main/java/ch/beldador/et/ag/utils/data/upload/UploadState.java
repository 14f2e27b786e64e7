package ch.beldador.et.ag.utils.data.upload;

import ch.beldador.et.ag.utils.data.status.SubmissionStatus;
import ch.beldador.et.lib.transfer.FileList;
import ch.beldador.et.lib.transfer.veredler.SituationConverter;

import java.io.File;
import java.io.Serializable;
import java.time.LocalDateTime;
import java.util.Optional;

/**
 * Belege und Einreichung der Erklärung: die Belegliste, wie die Belege eingereicht werden (0 Papier,
 * 1 elektronisch, 2 teilweise elektronisch, -1 noch nicht gewählt), die E-Mail-Bestätigung und die Quittung.
 */
public class UploadState implements Serializable {
	private static final long serialVersionUID = 1L;

	/** Die Quittung einer Übermittlung: wann sie gedruckt oder als PDF gespeichert wurde. */
	public static class ReceiptInfo implements Serializable {
		private static final long serialVersionUID = 1L;

		private final LocalDateTime time;
		private final File file;

		public ReceiptInfo(LocalDateTime time, File file) {
			this.time = time;
			this.file = file;
		}

		public LocalDateTime getTime() {
			return time;
		}

		/** @return die als PDF gespeicherte Quittung, leer wenn sie gedruckt wurde */
		public Optional<File> getFile() {
			return Optional.ofNullable(file);
		}
	}

	private final FileList files = new FileList();
	private byte delivery = -1;
	private byte mode;
	private boolean confirmByEmail;
	private String email = "";
	private ReceiptInfo receipt;
	private SubmissionStatus.Status status;

	/** @return Bezeichnung der Dokumentart */
	public static String categoryName(int id) {
		return SituationConverter.byKey(id).formId();
	}

	public FileList getFiles() {
		return files;
	}

	public byte getDelivery() {
		return delivery;
	}

	public void setDelivery(byte delivery) {
		this.delivery = delivery;
	}

	/** @param mode 1: es sind Belege angehängt */
	public void setMode(byte mode) {
		this.mode = mode;
	}

	public boolean isConfirmByEmail() {
		return confirmByEmail;
	}

	public void setConfirmByEmail(boolean confirmByEmail) {
		this.confirmByEmail = confirmByEmail;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public Optional<ReceiptInfo> getReceipt() {
		return Optional.ofNullable(receipt);
	}

	public void setReceipt(Optional<ReceiptInfo> receipt) {
		this.receipt = receipt.orElse(null);
	}

	/** Die Quittung wurde als PDF gespeichert. */
	public void setFile(File file) {
		receipt = new ReceiptInfo(LocalDateTime.now(), file);
	}

	/** @param status der erreichte Stand; übermittelt heisst: die Quittung ist gedruckt */
	public void setStatus(Optional<SubmissionStatus.Status> status) {
		this.status = status.orElse(null);
		if (this.status != null) {
			receipt = new ReceiptInfo(LocalDateTime.now(), null);
		}
	}
}
