package ch.beldador.et.lib.registry;

import java.util.ArrayList;
import java.util.List;

/**
 * Register der Datenlisten, die von den Personen der Erklärung (Ehepartner, Kinder) abhängen.
 */
public final class ChildRegistry {

	/** Eine angemeldete Liste. */
	public interface Member {
		/** Reagiert auf ein Ereignis der Personen (Code des Ereignisses). */
		void handleEvent(byte command);

		/** Die Person der Stufe (1 Ehefrau) bzw. mit dem Index fällt weg. */
		void resetByLevel(byte level, int index);

		/**
		 * @return ob die Liste Daten der Person der Stufe (1 Ehefrau) bzw. mit dem Index (-1 alle) hat;
		 *         eine Liste, die keine Daten einzelner Personen führt, hat keine
		 */
		default boolean hasData(byte level, int index) {
			return false;
		}
	}

	/** angemeldete Listen */
	public static final List<Member> members = new ArrayList<>();

	private ChildRegistry() {
	}

	/** @return ob eine angemeldete Liste Daten der Person hat */
	public static boolean exists(byte level, int index) {
		for (Member member : members) {
			if (member.hasData(level, index)) {
				return true;
			}
		}
		return false;
	}

	/** Löscht die Daten der Person in allen angemeldeten Listen. */
	public static void delete(byte level, int index) {
		for (Member member : members) {
			member.resetByLevel(level, index);
		}
	}

	/** Meldet allen angemeldeten Listen das Ereignis (Code des Ereignisses). */
	public static void reset(byte command) {
		for (Member member : members) {
			member.handleEvent(command);
		}
	}
}
