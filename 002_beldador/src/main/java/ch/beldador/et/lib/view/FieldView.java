package ch.beldador.et.lib.view;

/**
 * Komponente, die ein Eingabefeld des Formulars auf dem Bildschirm darstellt.
 */
public interface FieldView {
}
