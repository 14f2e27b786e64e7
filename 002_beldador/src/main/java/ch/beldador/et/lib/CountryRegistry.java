/*
 * Keeps one in-memory list of countries and their tax figures for the whole process. The list is
 * filled at class load from a fixed table and held in a TreeSet ordered by German name, then by
 * id. Three lazy TreeMap indexes serve lookups by id, by lookup key (ISO code, or "!" plus the
 * name when there is no code) and by ISO code. Each index rebuilds itself from the set whenever
 * its entry count differs from the set's size. addCountry and mergeCountries are the only paths
 * that grow the set, and each writes to the set and to all three indexes under the class lock.
 * When an entry already matches, they only overwrite its foreign tax.
 */
package ch.beldador.et.lib;

import ch.beldador.compos.ComboItem;
import ch.beldador.compos.Item;
import ch.beldador.compos.ItemArray;

import java.text.Collator;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

public class CountryRegistry {

	/**
	 * Gate read by addCountry. While false, which is the default, addCountry only looks countries
	 * up and never creates or changes one.
	 */
	private static boolean adding = false;

	/**
	 * Methode steuert, ob {@link Country}ies hinzugefügt werden dürfen
	 * 
	 * @param adding
	 */
	public static void setAdding(boolean adding) {
		CountryRegistry.adding = adding;
	}

	public static boolean isAdding() {
		return adding;
	}

	/**
	 * The indexes start empty and are filled on their first get through refresh. They are declared
	 * before the countries set but only read it at lookup time, which is after class
	 * initialization has finished.
	 */
	private static final CountryIndex<Integer> byId = new CountryIndex<>(b -> b.id);
	/**
	 * Keyed by getLookupKey, so this index answers to ISO codes or to "!" plus a name, never to
	 * the plain name.
	 */
	private static final CountryIndex<String> byName = new CountryIndex<>(b -> b.getLookupKey());
	private static final CountryIndex<String> byIso = new CountryIndex<>(b -> b.isoCode);

	/**
	 * One country row on top of ComboItem's id, name and abbreviation. Only foreignTax can change
	 * after construction; every other field is final. Order and equality inside the set come from
	 * COMPARATOR, so two countries with the same name and the same id count as one element.
	 */
	public static final class Country extends ComboItem implements Comparable<Country> {

		private final String currency;
		private final double taxableDividend;
		/** nicht rückforderbare ausländische Quellensteuer */
		private double foreignTax;
		/* Berechnungsverfahren */
		private final double calculation;
		private final String isoCode;
		private final boolean da1;
		/** Reihenfolge der Länder: nach Name (deutsch), dann nach id. */
		static final Comparator<Country> COMPARATOR = Comparator.comparing(Country::getName, Collator.getInstance(Locale.GERMAN))
				.thenComparingInt(Country::getId);
		/** Sequenz zum vergeben von neuen id. */
		private static final AtomicInteger idSequence = new AtomicInteger(0);

		/**
		 * Methode gibt die nächste freie id. zurück, die in einem 'insert' verwendet
		 * werden kann.
		 */
		static synchronized int nextId() {
			// Does not advance the sequence. It returns the highest id constructed so far plus
			// one, and the Country constructor then raises the sequence to that id. After the
			// seeded table the highest id is 188, so the first call returns 189. Once a country
			// with id 189 exists, the next call returns 190. Two calls with no construction in
			// between return the same id.
			return idSequence.get() + 1;
		}

		/**
		 * Used by createCountry: takes the next id, an empty abbreviation, and zero for taxable
		 * dividend and calculation.
		 */
		private Country(String name, String currency, String isoCode, double foreignTax, boolean da1) {
			this(nextId(), name, "", currency, isoCode, 0.0d, foreignTax, 0.0d, da1);
		}

		private Country(int id, String name, String abbreviation, String currency, String isoCode, double taxableDividend, double foreignTax, double calculation, boolean da1) {
			super(id, name, abbreviation);
			// Keeps idSequence at the largest id ever constructed, whether or not the country is
			// later registered. A smaller id, such as 0, leaves the sequence unchanged.
			idSequence.updateAndGet(max -> Math.max(max, id));
			this.currency = currency;
			this.taxableDividend = taxableDividend;
			this.foreignTax = foreignTax;
			this.calculation = calculation;
			this.isoCode = isoCode;
			this.da1 = da1;
		}

		//
		// public variants
		//

		@Override
		public int getId() {
			return super.getId();
		}

		public String getName() {
			return this.name;
		}

		public String getCurrency() {
			return this.currency;
		}

		public double getTaxableDividend() {
			return this.taxableDividend;
		}

		public double getForeignTax() {
			return this.foreignTax;
		}

		/**
		 * wird beim Ergänzen oder Zusammenführen von Ländern aufgerufen
		 * 
		 * @param foreignTax
		 */
		void setForeignTax(double foreignTax) {
			// Changes the shared instance in place, so every index and every earlier getCountries
			// array see the new value. No re-sorting is needed, because the ordering does not use
			// the tax.
			this.foreignTax = foreignTax;
		}

		public double getCalculation() {
			return this.calculation;
		}

		public String getIsoCode() {
			return this.isoCode;
		}

		/**
		 * Iso-Code oder, falls keiner vorhanden, "!" gefolgt vom Namen
		 */
		public String getLookupKey() {
			// For example, a country with ISO code "DE" yields "DE", while a country named Foo
			// with a null or empty code yields "!Foo".
			if (null != this.isoCode && !this.isoCode.isEmpty())
				return this.isoCode;
			return '!' + this.getName();
		}

		public boolean isDa1() {
			return this.da1;
		}

		@Override
		public int compareTo(Country o) {
			// Natural order delegates to COMPARATOR: German collation of the name, then the id.
			// "Ägypten" sorts before "Albanien" because the collator treats Ä as A at the primary
			// level and g precedes l. Countries with the same name are then separated by id.
			return COMPARATOR.compare(this, o);
		}

	}

	/**
	 * Nach {@code COMPARATOR} sortierte Menge aller Länder
	 */
	private static final TreeSet<Country> countries = new TreeSet<>(Arrays.asList(
			// id, Name, Kürzel, Währung, ISO, steuerbare Dividende, ausländische Steuer, Berechnung, DA1
			new Country(1, "Ägypten", "", "EGP", "EG", 100d, 0d, 100d, false),
			new Country(2, "Albanien", "AL", "ALL", "AL", 100d, 15d, 100d, true),
			new Country(3, "Algerien", "DZ", "DZD", "DZ", 100d, 15d, 100d, true),
			new Country(4, "Angola", "", "AOA", "AO", 0d, 0d, 0d, false),
			new Country(175, "Anguilla", "", "AI", "AI", 0d, 0d, 0d, false),
			new Country(5, "Antillen Niederländische", "", "ANG", "AN", 0d, 0d, 0d, false),
			new Country(6, "Antillen, Kleine (Antigua+Barbuda)", "", "XCD", "AG", 0d, 0d, 0d, false),
			new Country(7, "Argentinien", "RA", "ARS", "AR", 100d, 7d, 100d, true),
			new Country(169, "Armenien", "ARM", "ARM", "AM", 100d, 10d, 100d, true),
			new Country(170, "Aserbaidschan", "AZ", "AZ", "AZ", 100d, 10d, 100d, true),
			new Country(8, "Äthiopien", "", "ETB", "ET", 0d, 0d, 0d, false),
			new Country(9, "Australien", "", "AUD", "AU", 100d, 15d, 100d, true),
			new Country(10, "Bahamas", "", "BSD", "BS", 0d, 0d, 0d, false),
			new Country(11, "Bahrain", "", "BHD", "BH", 0d, 0d, 0d, false),
			new Country(12, "Bangladesh", "BD", "BDT", "BD", 100d, 15d, 100d, true),
			new Country(13, "Barbados", "", "BBD", "BB", 0d, 0d, 0d, false),
			new Country(14, "Belarus", "BY", "BY", "BY", 100d, 13d, 100d, true),
			new Country(15, "Belgien", "B", "BEF", "BE", 100d, 15d, 100d, true),
			new Country(16, "Belize", "", "BZD", "BZ", 0d, 0d, 0d, false),
			new Country(17, "Benin", "", "XOF", "BJ", 0d, 0d, 0d, false),
			new Country(18, "Bermuda", "", "BMD", "BM", 0d, 0d, 0d, false),
			new Country(19, "Bolivien", "", "BOB", "BO", 0d, 0d, 0d, false),
			new Country(20, "Bosnien-Herzegowina", "", "BAM", "BA", 0d, 0d, 0d, false),
			new Country(21, "Botswana", "", "BWP", "BW", 0d, 0d, 0d, false),
			new Country(22, "Brasilien", "", "BRL", "BR", 0d, 0d, 0d, false),
			new Country(164, "British Virgin Island", "", "XCD", "VG", 0d, 0d, 0d, false),
			new Country(23, "Bulgarien", "BG", "BGN", "BG", 100d, 5d, 100d, true),
			new Country(24, "Burkina Faso", "", "XOF", "BF", 0d, 0d, 0d, false),
			new Country(25, "Cayman Inseln", "", "KYD", "KY", 0d, 0d, 0d, false),
			new Country(26, "Chile", "", "CLP", "CL", 100d, 15d, 100d, true),
			new Country(27, "China", "RC", "CNY", "CN", 100d, 10d, 100d, true),
			new Country(146, "Chinesisches Taipei (Taiwan)", "TW", "TWD", "TW", 100d, 15d, 100d, true),
			new Country(28, "Cook-Inseln", "", "NZD", "CK", 0d, 0d, 0d, false),
			new Country(29, "Costa Rica", "", "CRC", "CR", 0d, 0d, 0d, false),
			new Country(179, "Curacao", "CMG", "", "CW", 0d, 0d, 0d, false),
			new Country(30, "Dänemark", "DK", "DKK", "DK", 100d, 15d, 100d, true),
			new Country(31, "Deutschland", "D", "DEM", "DE", 100d, 15d, 100d, true),
			new Country(32, "Dominikanische Republik", "", "DOP", "DO", 0d, 0d, 0d, false),
			new Country(33, "Dschibuti", "", "DJF", "DJ", 0d, 0d, 0d, false),
			new Country(34, "Ecuador", "EC", "USD", "EC", 100d, 0d, 100d, false),
			new Country(35, "El Salvador", "", "SVC", "SV", 0d, 0d, 0d, false),
			new Country(36, "Elfenbeinküste", "CI", "XOF", "CI", 100d, 0d, 100d, false),
			new Country(37, "Estland", "EST", "EEK", "EE", 100d, 10d, 100d, true),
			new Country(186, "Europäische Währungsunion", "EU", "EUR", "EU", 0d, 0d, 0d, false),
			new Country(38, "Fidschi-Inseln", "", "FJD", "FJ", 0d, 0d, 0d, false),
			new Country(39, "Finnland", "FIN", "FIM", "FI", 100d, 10d, 100d, true),
			new Country(40, "Frankreich", "F", "FRF", "FR", 100d, 12.8d, 100d, true),
			new Country(41, "Französisch Polynesien", "", "XPF", "PF", 0d, 0d, 0d, false),
			new Country(42, "Gabun", "", "XAF", "GA", 0d, 0d, 0d, false),
			new Country(43, "Gambia", "", "GMD", "GM", 0d, 0d, 0d, false),
			new Country(183, "Georgien", "GE", "GE", "GE", 100d, 5d, 100d, true),
			new Country(44, "Ghana", "GH", "GHC", "GH", 100d, 8d, 100d, true),
			new Country(173, "Gibraltar", "GI", "GIP", "GI", 0d, 0d, 0d, false),
			new Country(45, "Grenada", "", "XCD", "GD", 0d, 0d, 0d, false),
			new Country(46, "Griechenland", "", "GRD", "GR", 100d, 15d, 100d, true),
			new Country(47, "Grossbritannien", "GB", "GBP", "GB", 100d, 0d, 100d, false),
			new Country(48, "Guadeloupe", "", "FRF", "GP", 0d, 0d, 0d, false),
			new Country(49, "Guatemala", "", "GTQ", "GT", 0d, 0d, 0d, false),
			new Country(172, "Guernsey", "GG", "GGP", "GG", 0d, 0d, 0d, false),
			new Country(50, "Guinea (Republik)", "", "GNF", "GN", 0d, 0d, 0d, false),
			new Country(51, "Guinea-Bissau", "", "XOF", "GW", 0d, 0d, 0d, false),
			new Country(52, "Guyana", "", "GYD", "GY", 0d, 0d, 0d, false),
			new Country(53, "Haiti", "", "HTG", "HT", 0d, 0d, 0d, false),
			new Country(54, "Honduras", "", "HNL", "HN", 0d, 0d, 0d, false),
			new Country(55, "Hongkong", "", "HKD", "HK", 0d, 0d, 0d, false),
			new Country(56, "Indien", "", "INR", "IN", 100d, 0d, 100d, false),
			new Country(57, "Indonesien", "RI", "IDR", "ID", 100d, 15d, 100d, true),
			new Country(58, "Iran", "", "IRR", "IR", 100d, 0d, 100d, false),
			new Country(59, "Irland", "", "IEP", "IE", 0d, 0d, 0d, false),
			new Country(60, "Island", "IS", "ISK", "IS", 100d, 15d, 100d, true),
			new Country(181, "Isle of Man", "IM", "IM", "IM", 0d, 0d, 0d, false),
			new Country(61, "Israel", "IL", "ILS", "IL", 100d, 15d, 100d, true),
			new Country(62, "Italien", "I", "ITL", "IT", 100d, 15d, 100d, true),
			new Country(63, "Jamaika", "JA", "JMD", "JM", 100d, 15d, 100d, true),
			new Country(64, "Japan", "J", "JPY", "JP", 100d, 10d, 100d, true),
			new Country(65, "Jemen", "", "YER", "YE", 0d, 0d, 0d, false),
			new Country(174, "Jersey", "", "", "JE", 0d, 0d, 0d, false),
			new Country(66, "Jordanien", "", "JOD", "JO", 0d, 0d, 0d, false),
			new Country(68, "Kambodscha", "", "KHR", "KH", 0d, 0d, 0d, false),
			new Country(69, "Kamerun", "", "XAF", "CM", 0d, 0d, 0d, false),
			new Country(70, "Kanada", "CDN", "CAD", "CA", 100d, 15d, 100d, true),
			new Country(71, "Kapverdische Inseln", "", "CVE", "CV", 0d, 0d, 0d, false),
			new Country(72, "Kasachstan", "KAZ", "KAZ", "KZ", 100d, 15d, 100d, true),
			new Country(185, "Katar", "QAT", "QAR", "QA", 100d, 0d, 100d, false),
			new Country(73, "Kenia", "", "KES", "KE", 0d, 0d, 0d, false),
			new Country(165, "Kirgisistan", "KRG", "KGS", "KG", 100d, 10d, 100d, true),
			new Country(74, "Kolumbien", "", "COP", "CO", 100d, 5d, 100d, true),
			new Country(75, "Komoren", "", "KMF", "KM", 0d, 0d, 0d, false),
			new Country(76, "Kongo Dem. Rep. (ehem. Zaire)", "", "CDF", "CD", 0d, 0d, 0d, false),
			new Country(77, "Kongo (Brazzaville)", "", "XAF", "CG", 0d, 0d, 0d, false),
			new Country(78, "Korea (Süd)", "KS", "KRW", "KR", 100d, 15d, 100d, true),
			new Country(188, "Kosovo", "XK", "XKX", "XK", 100d, 15d, 100d, true),
			new Country(79, "Kroatien", "HR", "HRK", "HR", 100d, 12d, 100d, true),
			new Country(80, "Kuba", "", "CUP", "CU", 0d, 0d, 0d, false),
			new Country(81, "Kuwait", "", "KWD", "KW", 0d, 0d, 0d, false),
			new Country(82, "Laos", "", "LAK", "LA", 0d, 0d, 0d, false),
			new Country(83, "Lesotho", "", "LSL", "LS", 0d, 0d, 0d, false),
			new Country(84, "Lettland", "LV", "LVL", "LV", 100d, 10d, 100d, true),
			new Country(85, "Libanon", "", "LBP", "LB", 0d, 0d, 0d, false),
			new Country(86, "Liberia", "", "LRD", "LR", 0d, 0d, 0d, false),
			new Country(87, "Libyen", "", "LYD", "LY", 0d, 0d, 0d, false),
			new Country(88, "Liechtenstein", "", "CHF", "LI", 100d, 15d, 100d, true),
			new Country(89, "Litauen", "LT", "LTL", "LT", 100d, 15d, 100d, true),
			new Country(90, "Luxemburg", "L", "LUF", "LU", 100d, 15d, 100d, true),
			new Country(91, "Macau", "", "MOP", "MO", 0d, 0d, 0d, false),
			new Country(92, "Madagaskar", "", "MGF", "MG", 0d, 0d, 0d, false),
			new Country(94, "Malawi", "", "MWK", "MW", 0d, 0d, 0d, false),
			new Country(95, "Malaysia", "MAL", "MYR", "MY", 100d, 0d, 110d, false),
			new Country(96, "Malediven", "", "MVR", "MV", 0d, 0d, 0d, false),
			new Country(97, "Mali", "", "XOF", "ML", 0d, 0d, 0d, false),
			new Country(98, "Malta", "", "MTL", "MT", 100d, 0d, 100d, false),
			new Country(99, "Marokko", "MA", "MAD", "MA", 100d, 15d, 100d, true),
			new Country(178, "Marschall-Inseln", "MH", "USD", "MH", 0d, 0d, 0d, false),
			new Country(100, "Martinique", "", "FRF", "MQ", 0d, 0d, 0d, false),
			new Country(101, "Mauretanien", "", "MRO", "MR", 0d, 0d, 0d, false),
			new Country(102, "Mauritius", "", "MUR", "MU", 0d, 0d, 0d, false),
			new Country(103, "Mazedonien", "MAK", "MAK", "MK", 100d, 10d, 100d, true),
			new Country(104, "Mexiko", "MEX", "MXN", "MX", 100d, 10d, 100d, true),
			new Country(105, "Moldova", "MD", "MD ", "MD", 100d, 6d, 100d, true),
			new Country(106, "Monaco", "", "FRF", "MC", 0d, 0d, 0d, false),
			new Country(166, "Mongolei", "MN", "MNT", "MN", 100d, 15d, 100d, true),
			new Country(171, "Montenegro", "MNE", "MNE", "ME", 100d, 9d, 100d, true),
			new Country(107, "Mosambik", "", "MZM", "MZ", 0d, 0d, 0d, false),
			new Country(108, "Myanmar (Ex-Birma)", "", "MMK", "MM", 0d, 0d, 0d, false),
			new Country(109, "Namibia", "", "NAD", "NA", 0d, 0d, 0d, false),
			new Country(110, "Nepal", "", "NPR", "NP", 0d, 0d, 0d, false),
			new Country(111, "Neukaledonien", "", "XPF", "NC", 0d, 0d, 0d, false),
			new Country(112, "Neuseeland", "NZ", "NZD", "NZ", 100d, 15d, 100d, true),
			new Country(113, "Nicaragua", "", "NIO", "NI", 0d, 0d, 0d, false),
			new Country(114, "Niederlande", "NL", "NLG", "NL", 100d, 15d, 100d, true),
			new Country(115, "Niger", "", "XOF", "NE", 0d, 0d, 0d, false),
			new Country(116, "Nigeria", "", "NGN", "NG", 0d, 0d, 0d, false),
			new Country(117, "Norwegen", "N", "NOK", "NO", 100d, 15d, 100d, true),
			new Country(118, "Österreich", "A", "ATS", "AT", 100d, 15d, 100d, true),
			new Country(119, "Oman", "", "OMR", "OM", 100d, 15d, 100d, true),
			new Country(120, "Pakistan", "PK", "PKR", "PK", 100d, 10d, 100d, true),
			new Country(121, "Panama", "", "PAB", "PA", 0d, 0d, 0d, false),
			new Country(177, "Papua-Neuguinea", "PG", "PGK", "PG", 0d, 0d, 0d, false),
			new Country(122, "Paraguay", "", "PYG", "PY", 0d, 0d, 0d, false),
			new Country(123, "Peru", "", "PEN", "PE", 100d, 6.8d, 100d, true),
			new Country(124, "Philippinen", "PI", "PHP", "PH", 100d, 15d, 100d, true),
			new Country(125, "Polen", "PL", "PLN", "PL", 100d, 15d, 100d, true),
			new Country(126, "Portugal", "P", "PTE", "PT", 100d, 15d, 100d, true),
			new Country(127, "Réunion", "", "FRF", "RE", 0d, 0d, 0d, false),
			new Country(128, "Rumänien", "R", "ROL", "RO", 100d, 15d, 100d, true),
			new Country(129, "Russland", "RUS", "RUB", "RU", 100d, 15d, 100d, true),
			new Country(130, "Sambia", "", "ZMK", "ZM", 0d, 0d, 0d, false),
			new Country(131, "Saudi-Arabien", "", "SAR", "SA", 0d, 0d, 0d, false),
			new Country(132, "Schweden", "S", "SEK", "SE", 100d, 15d, 100d, true),
			new Country(133, "Senegal", "", "XOF", "SN", 0d, 0d, 0d, false),
			new Country(67, "Serbien", "SRB", "SRB", "RS", 100d, 15d, 100d, true),
			new Country(134, "Seychellen", "", "SCR", "SC", 0d, 0d, 0d, false),
			new Country(135, "Simbabwe", "", "ZWD", "ZW", 0d, 0d, 0d, false),
			new Country(136, "Singapur", "SGP", "SGD", "SG", 100d, 0d, 100d, false),
			new Country(137, "Slowakei", "SK", "SKK", "SK", 100d, 0d, 100d, false),
			new Country(138, "Slowenien", "SLO", "SIT", "SI", 100d, 15d, 100d, true),
			new Country(139, "Somalia", "", "SOS", "SO", 0d, 0d, 0d, false),
			new Country(140, "Spanien", "E", "ESP", "ES", 100d, 15d, 100d, true),
			new Country(141, "Sri Lanka", "CL", "LKR", "LK", 100d, 10d, 100d, true),
			new Country(176, "St. Vincent und die Grenadinen", "", "VC", "VC", 0d, 0d, 0d, false),
			new Country(142, "Südafrika", "ZA", "ZAR", "ZA", 100d, 15d, 100d, true),
			new Country(143, "Sudan", "", "SDD", "SD", 0d, 0d, 0d, false),
			new Country(144, "Surinam", "", "SRG", "SR", 0d, 0d, 0d, false),
			new Country(145, "Syrien", "", "SYP", "SY", 0d, 0d, 0d, false),
			new Country(184, "Tadschikistan", "TJ", "TJ", "TJ", 100d, 12d, 100d, true),
			new Country(147, "Tansania", "", "TZS", "TZ", 0d, 0d, 0d, false),
			new Country(148, "Thailand", "T", "THB", "TH", 100d, 10d, 100d, true),
			new Country(149, "Togo", "", "XOF", "TG", 0d, 0d, 0d, false),
			new Country(150, "Trinidad und Tobago", "TT", "TTD", "TT", 100d, 10d, 100d, true),
			new Country(151, "Tschad", "", "XAF", "TD", 0d, 0d, 0d, false),
			new Country(152, "Tschechische Republik", "CZ", "CZK", "CZ", 100d, 15d, 100d, true),
			new Country(153, "Tunesien", "", "TND", "TN", 100d, 10d, 100d, true),
			new Country(182, "Turks-und Caicosinseln", "TC", "TC", "TC", 0d, 0d, 0d, false),
			new Country(154, "Türkei", "TR", "TRY", "TR", 100d, 15d, 100d, true),
			new Country(187, "Turkmenistan", "TM", "", "TM", 100d, 15d, 100d, true),
			new Country(155, "Uganda", "", "UGX", "UG", 0d, 0d, 0d, false),
			new Country(167, "Ukraine", "UA", "UHA", "UA", 100d, 5d, 100d, true),
			new Country(156, "Ungarn", "H", "HUF", "HU", 100d, 15d, 100d, true),
			new Country(157, "Uruguay", "UY", "UYU", "UY", 100d, 7d, 100d, true),
			new Country(158, "USA", "US", "USD", "US", 100d, 15d, 100d, true),
			new Country(168, "Usbekistan", "UZB", "UZB", "UZ", 100d, 10d, 100d, true),
			new Country(159, "Venezuela", "YV", "VEB", "VE", 100d, 10d, 100d, true),
			new Country(160, "Vereinigte Arabische Emirate", "UAE", "AED", "AE", 100d, 0d, 100d, false),
			new Country(161, "Vietnam", "VN", "VND", "VN", 100d, 5d, 100d, true),
			new Country(162, "Zentralafrikanische Republik", "", "XAF", "CF", 0d, 0d, 0d, false),
			new Country(163, "Zypern", "", "CYP", "CY", 0d, 0d, 0d, false)));

	/**
	 * Returns a fresh array in set order. Countries added later do not appear in it, but foreign
	 * tax changes to existing entries do, since the elements are the same objects.
	 */
	public synchronized static ItemArray getCountries() {
		return new ItemArray(CountryRegistry.countries.toArray(new Country[CountryRegistry.countries.size()]));
	}

	
	/**
	 * addCountry ergänzt oder erzeugt ein Land falls isAdding() == true.<br>
	 * Falls isAdding() == false wird das Land gesucht und zurückgegeben
	 * 
	 * @param key Suchschlüssel (Iso-Code oder "!" gefolgt vom Namen)
	 * @param name
	 * @param isoCode wird auch als Kürzel verwendet
	 * @param taxableDividend
	 * @param foreignTax
	 * @param calculation
	 * @param da1
	 */
	public static synchronized Country addCountry(String key, String name, String isoCode, double taxableDividend, double foreignTax, double calculation, boolean da1) {
		if (isAdding()) {
			// The key is matched against lookup keys, so it must be an ISO code or "!" plus a
			// name. A null key here reaches TreeMap.get, which throws NullPointerException under
			// natural ordering.
			Country country = CountryRegistry.byName.get(key);
			if (country == null) {
				// The new country uses isoCode both as abbreviation and as ISO code, and has an
				// empty currency. It is filed under its own lookup key, not under key. The key
				// should therefore equal isoCode, or "!" plus the name when isoCode is empty;
				// otherwise a later call with the same key misses it and adds another country.
				country = new Country(Country.nextId(), name, isoCode, "", isoCode, taxableDividend, foreignTax, calculation, da1);
				// Adding to the set and then to each index keeps an already built index the same
				// size as the set, so refresh does not rebuild it on the next get.
				CountryRegistry.countries.add(country);
				CountryRegistry.byIso.add(country);
				CountryRegistry.byId.add(country);
				CountryRegistry.byName.add(country);
			} else
				country.setForeignTax(foreignTax);
			return country;
		} else
			return findByName(key);
	}

	public static synchronized Country findById(int id) {
		// Returns null for an id that no country has.
		return CountryRegistry.byId.get(id);
	}

	/**
	 * Despite the parameter name, the value is looked up among lookup keys. findByName("DE")
	 * returns Deutschland, while findByName("Deutschland") returns null.
	 */
	public static synchronized Country findByName(String name) {
		if (null == name || name.isEmpty())
			return null;
		return CountryRegistry.byName.get(name);
	}

	public static synchronized Country findByIso(String iso) {
		if (null == iso || iso.isEmpty())
			return null;
		// The assert runs only when assertions are enabled. Without it, a lower-case code such as
		// "de" simply misses, because the TreeMap compares strings case-sensitively.
		assert (iso.toUpperCase().equals(iso)) : "illegal argument: iso = " + iso;
		return CountryRegistry.byIso.get(iso);
	}

	/**
	 * Fügt unbekannte Länder hinzu; bei bekanntem Iso-Code wird nur die
	 * ausländische Steuer übernommen.
	 * 
	 * @param countries
	 */
	public static synchronized void mergeCountries(Collection<Country> countries) {
		// Countries are matched by ISO code only. One with a null or empty code never matches and
		// is always added. The incoming objects themselves are stored, keeping the ids they were
		// built with.
		for (Country country : countries) {
			Country existing = findByIso(country.isoCode);
			if (null == existing) {
				// All indexes are updated right away, so a later element of the same collection
				// with the same ISO code finds this one and only passes on its foreign tax.
				CountryRegistry.countries.add(country);
				CountryRegistry.byIso.add(country);
				CountryRegistry.byId.add(country);
				CountryRegistry.byName.add(country);
			} else
				existing.setForeignTax(country.getForeignTax());
		}
	}

	/**
	 * The country is not registered, so the find methods cannot see it until it is passed to
	 * mergeCountries. Its construction has already raised idSequence, so the next nextId is
	 * higher.
	 */
	public static synchronized Country createCountry(String name, String currency, String isoCode, double foreignTax, boolean da1) {
		return new Country(name, currency, isoCode, foreignTax, da1);
	}

	//
	// stuff needed for maintenance
	//

	public static void main(String[] args) {
		// Running the class prints the whole table to standard output.
		printTable();
	}

	/**
	 * druckt das Land mit der höchsten id.
	 */
	@SuppressWarnings("unused")
	private static void printMaxId() {
		// Copies the set to an array, sorts it by id in descending order and takes the first
		// entry. With the seeded table this prints 188 and that country's string form. get would
		// throw on an empty set, but the set holds the seeded rows after class load.
		Optional<Country> any = Arrays.stream(CountryRegistry.countries.toArray()).map(o -> (Country) o).sorted(Comparator.comparing((Country c) -> c.id).reversed()).findFirst();
		System.out.print(((Country) any.get()).id);
		System.out.print('=');
		System.out.println(any.get());
	}

	/**
	 * insert-satements aus Tabellenzeilen erzeugen.
	 */
	@SuppressWarnings("unused")
	private static void printInserts() {
		// The set is copied into a list so that an extra row can be put in front of it.
		LinkedList<Item> x = new LinkedList<>();
		x.addAll(CountryRegistry.countries);
		// A Switzerland row with id 0 appears only in this output and is never added to the
		// registry. Id 0 leaves idSequence unchanged.
		Country guessedCh = new Country(0, "Schweiz", "", "", "CH", 0, 0, 0, false);
		x.addFirst(guessedCh);
		for (Item item : x) {
			Country country = (Country) item;
			System.out.print("INSERT INTO [land] ([land_nr],[landbezeichnung],[isocode],[DA1]) VALUES ");
			String format = "(%d, %s, %s, %f);%n";
			// Prints one INSERT per row. Strings pass through sqlQuote, so a null or empty name or
			// ISO code is printed as NULL.
			System.out.format(format, country.id, sqlQuote(country.name), sqlQuote(country.getIsoCode()), country.getForeignTax());
		}
	}

	/**
	 * Schnell'n'dreckig: Quoten duplizieren ...
	 * 
	 * @param string
	 */
	private static final CharSequence sqlQuote(String string) {
		// For example, O'Neil becomes 'O''Neil', while null and "" both give the bare NULL
		// keyword. The initial capacity assumes no doubled quotes, and the buffer grows when there
		// are some. The StringBuffer prints through %s via its toString.
		if (!Objects.isNull(string) && !string.isEmpty()) {
			StringBuffer buffer = new StringBuffer(string.length() + 2);
			buffer.append('\'');
			buffer.append(string.replace("'", "''"));
			buffer.append('\'');
			return buffer;
		} else
			return "NULL";
	}

	/**
	 * druckt die {@link #countries} als tabulatorgetrennte Tabelle
	 */
	private static void printTable() {
		// The header columns follow the order of the format arguments below. Each row ends with a
		// tab before the line break. %f prints six decimals, so 15 appears as 15.000000, with the
		// decimal separator taken from the default locale.
		System.out.println("id\tName\tKürzel\tWährung\tISO\tsteuerbare Dividende\tnicht rückforderbare ausländische Steuer\tBerechnung\tda1?");
		for (Item item : CountryRegistry.countries) {
			Country c = (Country) item;
			System.out.format("%d\t%s\t%s\t%s\t%s\t%f\t%f\t%f\t%s\t%n", c.id, c.name, c.abbreviation, c.getCurrency(), c.getIsoCode(), c.getTaxableDividend(), c.getForeignTax(), c.getCalculation(),
					c.isDa1());
		}
	}

	/**
	 * Maps a key computed by keyFunction to a country in a TreeMap. Entries are only ever added or
	 * replaced: a put under an existing key replaces the earlier country.
	 */
	private static final class CountryIndex<K extends Comparable<K>> {
		private final Map<K, Country> entries;
		private final Function<? super Country, ? extends K> keyFunction;

		public CountryIndex(Function<? super Country, ? extends K> keyFunction) {
			this.keyFunction = keyFunction;
			this.entries = new TreeMap<>();
		}

		/**
		 * Methode baut den Index neu aus der Menge der Länder auf, sobald die Anzahl
		 * Einträge abweicht. Mutationen ziehen keine Aktualisierung nach sich.
		 */
		private synchronized void refresh() {
			// The size check is the only staleness test. If two countries share a key or one has a
			// null key, the map holds fewer entries than the set, so each get rebuilds it. After a
			// rebuild, the country iterated last in set order owns a shared key.
			if (entries.size() == countries.size())
				return;
			// Clearing first drops entries for keys that no longer come from the set.
			entries.clear();
			for (Country country : countries) {
				add(country);
			}
		}

		public synchronized Country get(K key) {
			// Refreshing before each read means the first lookup after class load builds the
			// index.
			refresh();
			return entries.get(key);
		}

		public synchronized void add(Country value) {
			K key = keyFunction.apply(value);
			// TreeMap with natural ordering rejects null keys, so a country whose key is null,
			// such as one with a null ISO code in byIso, is left out.
			if (key != null)
				entries.put(key, value);
		}
	}

}
