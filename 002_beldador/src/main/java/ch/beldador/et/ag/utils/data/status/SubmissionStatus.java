package ch.beldador.et.ag.utils.data.status;

import java.io.Serializable;

/**
 * Stand der elektronischen Einreichung.
 */
public final class SubmissionStatus {

	private SubmissionStatus() {
	}

	/** Ein erreichter Stand mit seinem Zeitpunkt. */
	public static final class Status implements Serializable {
		private static final long serialVersionUID = 1L;

		public final String name;
		public final long time;

		private Status(String name) {
			this.name = name;
			this.time = System.currentTimeMillis();
		}

		/** @return übermittelt, die Quittung ist gedruckt */
		public static Status sent() {
			return new Status("übermittelt");
		}
	}
}
