package ch.beldador.et.ag.utils.data.lists.rules;

import ch.beldador.compos.Item;
import ch.beldador.compos.ItemList;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.data.lists.persons.SupportedPersonList;

import java.util.BitSet;

/**
 * Für wen behinderungsbedingte Kosten erfasst werden können.
 */
public final class DisabilityRules {

	private DisabilityRules() {
	}

	/**
	 * @return die erlaubten Personen: 0 Steuerpflichtige/r immer, 1 Ehepartner/in bei
	 *         Verheirateten, 2 Kind, wenn Kinder erfasst sind, 3 unterstützte Person, wenn
	 *         solche erfasst sind
	 */
	public static BitSet allowedKinds() {
		BitSet allowed = new BitSet();
		allowed.set(0);
		allowed.set(1, TaxData.CivilStatus.isMarried());
		allowed.set(2, TaxData.CivilStatus.childOptions.size() > 0);
		allowed.set(3, TaxData.CivilStatus.supports.size() > 0);
		return allowed;
	}

	/**
	 * @param kind 2 Kinder, 3 unterstützte Personen
	 * @param current die bisher gewählte Person (sie steht in der Liste)
	 * @return die Personen zur Auswahl
	 */
	public static ItemList listFor(byte kind, Item current) {
		return kind == 2 ? TaxData.CivilStatus.childOptions : SupportedPersonList.INSTANCE;
	}
}
