package ch.beldador.et.ag.utils.data.securities;

import ch.beldador.compos.Item;
import ch.beldador.compos.ItemArray;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.securities.GiftRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * Mögliche Herkunft eines Vermögenswerts: die erhaltenen Schenkungen und Erbvorbezüge
 * (ID = Nummer in der Liste ab 1).
 */
public class OriginList extends ItemArray {

	private static final long serialVersionUID = 1L;

	public OriginList() {
		super(received());
	}

	/** Nur die Einträge der Art {@code typeIndex} (siehe {@link GiftRecord#captions}). */
	public OriginList(byte typeIndex) {
		super(received().stream().filter(item -> TaxData.AppContext.gifts.get(item.getId() - 1).typeIndex == typeIndex)
				.collect(java.util.stream.Collectors.toList()));
	}

	/** Die angegebenen Einträge. */
	public OriginList(Item[] items) {
		super(items);
	}

	private static List<Item> received() {
		List<Item> items = new ArrayList<>();
		for (int i = 0; i < TaxData.AppContext.gifts.size(); i++) {
			final GiftRecord gift = TaxData.AppContext.gifts.get(i);
			final int id = i + 1;
			if (gift.typeIndex == 1 || gift.typeIndex == 3) {
				items.add(new Item() {
					@Override
					public int getId() {
						return id;
					}

					@Override
					public String toString() {
						return GiftRecord.captions[gift.typeIndex] + " " + gift.firstName + " " + gift.name;
					}
				});
			}
		}
		return items;
	}
}
