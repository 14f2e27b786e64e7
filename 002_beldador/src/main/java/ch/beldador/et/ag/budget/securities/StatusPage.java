/*
 * Shows one fixed row answering "ja" to registration for subsequent taxation; no data is read, so
 * whether it prints depends only on the active flag.
 */
package ch.beldador.et.ag.budget.securities;

import ch.beldador.et.ag.budget.common.ValuesSection;

import java.util.List;

/**
 * Abschluss der Erklärung: die Anmeldung zur Nachbesteuerung (Seite "Nachbesteuerung").
 */
public class StatusPage extends ValuesSection {

	public StatusPage(boolean active) {
		super(active, "Abschluss der Erklärung");
	}

	@Override
	protected void values(List<String[]> rows) {
		rows.add(new String[] { "Anmeldung zur Nachbesteuerung (straflose Selbstanzeige)", "ja" });
	}
}
