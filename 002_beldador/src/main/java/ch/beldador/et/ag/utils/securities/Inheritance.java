package ch.beldador.et.ag.utils.securities;

import java.io.Serializable;
import java.util.ArrayList;

import ch.beldador.et.ag.utils.model.assets.SecurityItem;

import ch.beldador.et.lib.records.EditableRecord;

/**
 * Eine Erbschaft: die verstorbene Person und die Art der Erbschaft; Liegenschaften der
 * Erbschaft verweisen über die Art auf sie.
 */
public class Inheritance extends EditableRecord implements Serializable {

	private static final long serialVersionUID = 1L;

	/** vollständig erfasst (wie CareRecipient/ExSpouse) */
	public boolean valid = false;

	/** Nummer der Erbschaft (Herkunft der Vermögenswerte) */
	public byte id;
	/** Art der Erbschaft */
	public int kind;
	/** verstorbene Person */
	public String firstName = "";
	public String lastName = "";
	public String street = "";
	public String zip = "";
	public String city = "";
	/** Verwandtschaftsgrad zur verstorbenen Person */
	public String relation = "";
	/** Todestag */
	public String deathDate = "";
	/** Erbe/Erbin: 0 und 1 die Personen der Steuererklärung (AppSettings.PERSON_TYPE_0/1), 2 ein Kind */
	public byte role;
	/** das Kind (TaxData.CivilStatus.childOptions), wenn ein Kind erbt; sonst -1 */
	public int childIndex = -1;
	/** verteilte Erbschaft (Erbanfall) oder unverteilte (ganze Erbschaft) */
	public boolean distributed;
	/** Erbanteil: Zähler / Nenner */
	public long numerator;
	public long denominator;
	/** erhaltenes anteiliges bewegliches Vermögen bei der Teilung */
	public long assets;
	/** gesamtes Reinvermögen des Erblassers am Todestag */
	public long netAssets;
	/** Teilungs- bzw. Verteilungsdatum */
	public String distributionDate = "";
	/** anteiliger Ertrag aus beweglichem Vermögen bis zur Teilung */
	private long income;
	/** kein Ertrag bis zur Teilung */
	private boolean noIncome;
	/** Vermächtnis: bestimmte Vermögenswerte ohne Anteil an den Liegenschaften der Erbschaft */
	public boolean legacy;
	/** Positionen der unverteilten Erbschaft */
	private final ArrayList<SecurityItem> securities = new ArrayList<>();
	private final ArrayList<SecurityItem> debts = new ArrayList<>();
	private final ArrayList<SecurityItem> costs = new ArrayList<>();
	private final ArrayList<SecurityItem> otherIncome = new ArrayList<>();

	/** Art der Erbschaft wie im Dialog "Art der Erbschaft erfassen" */
	public static final int KIND_DISTRIBUTED = 2;
	public static final int KIND_UNDISTRIBUTED = 3;

	public Inheritance() {
	}

	/**
	 * Neue Erbschaft mit der Nummer id und den Angaben von source (z.B. der Erbanfall bei der
	 * Verteilung einer unverteilten Erbschaft).
	 */
	public Inheritance(int id, Inheritance source) {
		this.id = (byte) id;
		kind = source.kind;
		firstName = source.firstName;
		lastName = source.lastName;
		street = source.street;
		zip = source.zip;
		city = source.city;
		relation = source.relation;
		deathDate = source.deathDate;
		role = source.role;
		childIndex = source.childIndex;
		distributed = source.distributed;
		numerator = source.numerator;
		denominator = source.denominator;
		assets = source.assets;
		netAssets = source.netAssets;
		distributionDate = source.distributionDate;
		income = source.income;
		noIncome = source.noIncome;
	}

	/** Kopie von source mit derselben Nummer */
	public Inheritance(Inheritance source) {
		this(source.id, source);
	}

	public long getIncome() {
		return income;
	}

	public void setIncome(long income) {
		this.income = income;
	}

	public boolean isNoIncome() {
		return noIncome;
	}

	public void setNoIncome(boolean noIncome) {
		this.noIncome = noIncome;
		if (noIncome) {
			income = 0;
		}
	}

	/**
	 * Setzt die Art der Erbschaft: verteilt (Erbanfall) oder unverteilt. Eine unverteilte Erbschaft
	 * hat kein Teilungsdatum und keinen bei der Teilung erhaltenen Anteil.
	 */
	public void setDistributionMode(boolean distributed) {
		this.distributed = distributed;
		kind = distributed ? KIND_DISTRIBUTED : KIND_UNDISTRIBUTED;
		if (!distributed) {
			assets = 0;
			distributionDate = "";
		}
	}

	/** Vermögen, Wertschriften und Guthaben der unverteilten Erbschaft */
	public ArrayList<SecurityItem> securitiesList() {
		return securities;
	}

	/** Schulden und Schuldzinsen (ohne Hypotheken) der unverteilten Erbschaft */
	public ArrayList<SecurityItem> debtsList() {
		return debts;
	}

	/** Vermögensverwaltungskosten der unverteilten Erbschaft */
	public ArrayList<SecurityItem> costsList() {
		return costs;
	}

	/** übriges Einkommen und Vermögen der unverteilten Erbschaft */
	public ArrayList<SecurityItem> incomeList() {
		return otherIncome;
	}

	/** @return Vermächtnis (ohne Liegenschaften)? */
	public boolean isLegacy() {
		return legacy;
	}

	/** Der Ertrag bis zur Teilung wird nur beim Erbanfall (verteilte Erbschaft) erfasst. */
	public boolean showIncomeSection() {
		return distributed;
	}

	@Override
	public boolean isBlank() {
		return lastName.isEmpty() && firstName.isEmpty() && deathDate.isEmpty();
	}

	/** @return die Erbschaft mit der Nummer, null ohne */
	public static Inheritance find(java.util.List<Inheritance> list, int id) {
		for (Inheritance inheritance : list) {
			if (inheritance.id == id) {
				return inheritance;
			}
		}
		return null;
	}

	/** @return Summe der Beträge der Posten */
	public static long sum(java.util.List<SecurityItem> items) {
		long total = 0;
		for (SecurityItem item : items) {
			total += item.getAmount();
		}
		return total;
	}

	/** @return Steuerwert der Liegenschaften aus dieser Erbschaft (Herkunft = Nummer der Erbschaft) */
	public long getPropertyValue(java.util.List<? extends ch.beldador.et.lib.data.Record> properties) {
		long total = 0;
		for (ch.beldador.et.lib.data.Record record : properties) {
			ch.beldador.et.ag.utils.data.records.property.PropertyRecord property = (ch.beldador.et.ag.utils.data.records.property.PropertyRecord) record;
			if (property.herkunft == id) {
				total += property.taxValue;
			}
		}
		return total;
	}

	/** @return Anteil am Steuerwert der Liegenschaften der Erbschaft nach dem Erbanteil */
	public long getPropertyShare(java.util.List<? extends ch.beldador.et.lib.data.Record> properties) {
		return denominator == 0 ? 0 : Math.round((double) getPropertyValue(properties) * numerator / denominator);
	}
}
