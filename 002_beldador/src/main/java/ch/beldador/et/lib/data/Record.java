package ch.beldador.et.lib.data;

/**
 * Datensatz einer Liste der Steuererklärung (eine Zeile einer {@link RecordList}).
 */
public interface Record {
}
