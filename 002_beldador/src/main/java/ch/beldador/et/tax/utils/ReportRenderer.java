package ch.beldador.et.tax.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Stellt die Angaben eines Datensatzes als HTML dar: eine Zeile "Feld: Wert" je öffentliches Feld.
 */
public class ReportRenderer {

	private final Object document;

	public ReportRenderer(Object document) {
		this.document = document;
	}

	public String render() {
		StringBuilder html = new StringBuilder("<html>");
		for (Field field : document.getClass().getFields()) {
			if (!Modifier.isStatic(field.getModifiers())) {
				try {
					html.append(field.getName()).append(": ").append(field.get(document)).append("<br>");
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		return html.append("</html>").toString();
	}
}
