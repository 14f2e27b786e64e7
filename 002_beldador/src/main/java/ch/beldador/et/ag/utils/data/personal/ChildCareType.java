package ch.beldador.et.ag.utils.data.personal;

/**
 * Art der Drittbetreuung der Kinder: bei ganzer Betreuung gilt das erfasste Pensum, sonst 100 %.
 */
public enum ChildCareType {
	FULL
}
