package ch.beldador.et.ag.budget;

import ch.beldador.et.ag.utils.data.TaxData;

/**
 * Welche Formulare die Steuererklärung enthält: der Druckdialog wählt sie vor.
 */
public final class FormAvailability {

	private FormAvailability() {
	}

	/** @return Hauptformular: immer */
	public static boolean hasMainForm() {
		return true;
	}

	/** @return Personen-, Vermögens- und Abschlusssituation: immer */
	public static boolean hasPersonalSituation() {
		return true;
	}

	/** @return Erwerbstätigkeit: Lohn- oder Ersatzeinkommen einer Person oder ein Geschäft erfasst */
	public static boolean hasEmployment() {
		return TaxData.Accounts.isPersonEnabled(0) || TaxData.Accounts.isPersonEnabled(1)
				|| !TaxData.Accounts.selfEmployed.isEmpty();
	}

	/** @return Renten, Leibrenten, Kapitalleistungen, Renten aus Vorsorge, übrige Einkünfte oder Ersatzeinkommen erfasst (was der Ausdruck "Renten" zeigt) */
	public static boolean hasPensions() {
		return !TaxData.Accounts.pensions.isEmpty() || !TaxData.Accounts.annuities.isEmpty()
				|| !TaxData.Accounts.capitalBenefits.isEmpty() || !TaxData.Accounts.pensionInsurances.isEmpty()
				|| !TaxData.Accounts.otherIncomes.isEmpty() || !TaxData.Accounts.taggeldEintraege.isEmpty();
	}

	/** @return Liegenschaften erfasst */
	public static boolean hasProperty() {
		return !TaxData.AppContext.properties.isEmpty();
	}

	/** @return Liste der benötigten Beilagen: immer */
	public static boolean hasAttachments() {
		return true;
	}

	/** @return Wertschriften erfasst (Wertschriftenverzeichnis) */
	public static boolean hasSecurities() {
		return !TaxData.AppContext.securities.isEmpty();
	}
}
