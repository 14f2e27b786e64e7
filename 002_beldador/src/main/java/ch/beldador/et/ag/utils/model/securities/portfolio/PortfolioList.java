package ch.beldador.et.ag.utils.model.securities.portfolio;

import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.securities.GiftRecord;
import ch.beldador.et.ag.utils.securities.Inheritance;
import ch.beldador.et.ag.utils.securities.positions.Security;

import java.util.Map;
import java.util.TreeMap;

/**
 * Die Vermögensaufstellungen je Herkunft, aus den Positionen des Wertschriftenverzeichnisses
 * ({@code TaxData.AppContext.securities}) bei jedem Aufruf neu gebildet, nach Nummer geordnet.
 */
public class PortfolioList {

	private Portfolio[] build() {
		final Map<Integer, Portfolio> portfolios = new TreeMap<Integer, Portfolio>();
		for (Security position : TaxData.AppContext.securities) {
			final int number = numberOf(position);
			Portfolio portfolio = portfolios.get(number);
			if (portfolio == null) {
				portfolio = new Portfolio(number, nameOf(number));
				portfolios.put(number, portfolio);
			}
			portfolio.add(position);
		}
		return portfolios.values().toArray(new Portfolio[portfolios.size()]);
	}

	/** @return Nummer der Herkunft der Position (siehe {@link Portfolio}) */
	private static int numberOf(Security position) {
		if (position.ordered && position.flags > 0) {
			return position.flags;
		}
		if (position.Ordered && position.flags > 0) {
			return Portfolio.INHERITANCE_OFFSET + position.flags;
		}
		return 0;
	}

	private static String nameOf(int number) {
		if (number == 0) {
			return "Eigenes Vermögen";
		}
		if (number <= Portfolio.INHERITANCE_OFFSET && number <= TaxData.AppContext.gifts.size()) {
			final GiftRecord gift = TaxData.AppContext.gifts.get(number - 1);
			return GiftRecord.captions[gift.typeIndex] + " " + (gift.firstName + " " + gift.name).trim();
		}
		for (Inheritance inheritance : TaxData.AppContext.inheritances) {
			if (inheritance.id + Portfolio.INHERITANCE_OFFSET == number) {
				return "Erbschaft " + (inheritance.firstName + " " + inheritance.lastName).trim();
			}
		}
		return "Herkunft " + number;
	}

	/** @return Anzahl Vermögensaufstellungen */
	public int size() {
		return build().length;
	}

	/** @return die Vermögensaufstellung mit dem Index */
	public Portfolio get(int index) {
		return build()[index];
	}

	/** @return Anzahl Positionen aus Schenkung, Erbvorbezug oder Erbschaft */
	public int getPositionCount() {
		int count = 0;
		for (Portfolio portfolio : build()) {
			if (portfolio.number > 0) {
				count += portfolio.positions.size();
			}
		}
		return count;
	}
}
