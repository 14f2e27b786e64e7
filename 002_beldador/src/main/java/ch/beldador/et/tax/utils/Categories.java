package ch.beldador.et.tax.utils;

import ch.beldador.compos.ComboItem;
import ch.beldador.compos.Item;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.lib.transfer.veredler.SituationConverter;

import java.util.AbstractList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

/**
 * Die Dokumentarten (Kategorien) der Belege, die die erfasste Erklärung verlangt; "weitere Belege" sind immer möglich.
 */
public final class Categories {

	/** Dokumentarten und die Angaben, die nach ihnen verlangen */
	private static final Map<SituationConverter, BooleanSupplier> RULES = new EnumMap<>(SituationConverter.class);

	static {
		RULES.put(SituationConverter.ID_LOHNAUSWEIS, () -> !TaxData.Accounts.incomes.isEmpty());
		RULES.put(SituationConverter.ID_WEITERBILDUNG, () -> !TaxData.Abzuege.weiterbildung.isEmpty());
		RULES.put(SituationConverter.ID_RENTENBESCHEINIGUNG, () -> !TaxData.Accounts.pensions.isEmpty());
		RULES.put(SituationConverter.ID_BILANZ_ERFOLGSRECHNUNG, () -> !TaxData.Accounts.selfEmployed.isEmpty());
		RULES.put(SituationConverter.ID_STEUERAUSZUG, () -> !TaxData.AppContext.securities.isEmpty());
		RULES.put(SituationConverter.ID_ERBSCHAFT_UNVERTEILT, () -> !TaxData.AppContext.inheritances.isEmpty());
		RULES.put(SituationConverter.ID_VERM_VER_KOST, () -> !TaxData.AppContext.assetManagement.isEmpty());
		RULES.put(SituationConverter.ID_SCHULDZINSEN, () -> !TaxData.AppContext.debts.isEmpty());
		RULES.put(SituationConverter.ID_LEBENSVERSICHERUNG, () -> !TaxData.AppContext.lifeInsurances.isEmpty());
		RULES.put(SituationConverter.ID_LIEGENSCHAFT, () -> !TaxData.AppContext.properties.isEmpty());
		RULES.put(SituationConverter.ID_FREIW_ZUWEND, () -> !TaxData.Abzuege.zuwendungen.isEmpty());
		RULES.put(SituationConverter.ID_POLIT_ZUWEND, () -> !TaxData.Abzuege.politischeZuwendungen.isEmpty());
		RULES.put(SituationConverter.ID_WEITERE, () -> true);
	}

	/** die Dokumentarten der erfassten Erklärung, in der Reihenfolge ihrer Schlüssel */
	public static final List<Item> items = new AbstractList<Item>() {
		@Override
		public Item get(int index) {
			return allItems()[index];
		}

		@Override
		public int size() {
			return allItems().length;
		}
	};

	private Categories() {
	}

	/** @return die Dokumentarten der erfassten Erklärung */
	public static Item[] allItems() {
		return RULES.entrySet().stream().filter(rule -> rule.getValue().getAsBoolean())
				.map(rule -> new ComboItem(rule.getKey().key(), rule.getKey().formId())).toArray(Item[]::new);
	}

	/** @return ob die Erklärung einen Beleg dieser Art verlangt ("weitere Belege" nie) */
	public static boolean isRequired(int id) {
		SituationConverter situation = SituationConverter.byKey(id);
		return situation != SituationConverter.ID_WEITERE && RULES.containsKey(situation) && RULES.get(situation).getAsBoolean();
	}

	/** @return die Dokumentarten der Erklärung, die zu den Situationen (einer Maske) gehören */
	public static Item[] forSituations(Set<SituationConverter> situations) {
		return java.util.Arrays.stream(allItems()).filter(item -> situations.contains(SituationConverter.byKey(item.getId())))
				.toArray(Item[]::new);
	}
}
