package ch.beldador.et.lib.actions;

/**
 * Die Aktion, die das Programm gerade ausführt (z.B. Sprung über den Verlauf, Drucken);
 * die Seiten richten ihre Prüfungen danach.
 */
public final class ActionContext {

	public enum Action {
		/** keine besondere Aktion */
		DEFAULT,
		/** Sprung zu einer anderen Seite über den Verlauf */
		HISTORY,
		/** Drucken */
		PRINT
	}

	private static Action current = Action.DEFAULT;

	private ActionContext() {
	}

	public static void setAction(Action action) {
		current = action;
	}

	public static boolean isActionSet(Action action) {
		return current == action;
	}
}
