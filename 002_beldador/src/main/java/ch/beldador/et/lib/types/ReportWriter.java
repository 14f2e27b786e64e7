package ch.beldador.et.lib.types;

/**
 * Schreibt Berichte zu einer Datenliste (die Liste hält ihn bereit).
 */
public class ReportWriter {
}
