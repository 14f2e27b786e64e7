/*
 * Keeps a fixed, in-code table of municipalities, each with a number, name, group, a tax rate,
 * three church tax rates, a category and a phone number, and fills it lazily on the first lookup.
 * getAll, findByName and findById each lock on the byName map, call populate() when that map is
 * empty, and then read one of three collections. register() fills all three in step: a map by
 * name, a map by number and a list in insertion order. checkAgainstCsv is a separate inspection
 * routine that compares the table with a semicolon-separated file, reports names found on only one
 * side and rate mismatches, and prints one generated call per entry.
 */
package ch.beldador.et.tax.utils;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public final class MunicipalityRegistry 
{
	/**
	 * Private so no instance can be created; all access goes through the static methods, which
	 * share the static collections below.
	 */
	private MunicipalityRegistry() {
	}

	/**
	 * Immutable value object for one table row. Equality is identity, because equals is not
	 * overridden, while ordering is by name only.
	 */
	public static class Municipality implements Comparable<Municipality> {
		/**
		 * Official number of the municipality, used as the key of byId, e.g. 4001 for Aarau.
		 */
		public final int number;
		/**
		 * Exact display and lookup name, used as the key of byName and returned by toString, so a
		 * combo box or list shows it directly.
		 */
		public final String name;
		/**
		 * In the table this is either empty or the name of another entry, e.g. "Abtwil AG" carries
		 * "Sins", which is itself registered as 4239. Nothing here resolves it to a Municipality.
		 */
		public final String group;
		/**
		 * Stored as a whole number exactly as listed; in the built-in table these run from 57
		 * (Oberwil-Lieli) to 125 (for example Uerkheim).
		 */
		public final int taxRate;
		/**
		 * The three church rates are also whole numbers, kept side by side with taxRate and
		 * checked against separate CSV columns in checkAgainstCsv.
		 */
		public final int reformedRate;
		public final int catholicRate;
		public final int christCatholicRate;
		/**
		 * Compared against KIND_NONE, KIND_ONE and KIND_TWO by the predicates below; no check
		 * restricts it to those three values.
		 */
		public final int category;
		/**
		 * Kept as free text with spaces, not parsed or normalised.
		 */
		public final String phone;

		public Municipality( final int number, final String name, final String group, final int taxRate, final int reformedRate, final int catholicRate,
				final int christCatholicRate, final int category, final String phone ) {
			this.number = number;
			this.name = name;
			this.group = group;
			this.taxRate = taxRate;
			this.reformedRate = reformedRate;
			this.catholicRate = catholicRate;
			this.christCatholicRate = christCatholicRate;
			this.category = category;
			this.phone = phone;
		}

		@Override
		public String toString() {
			// Returning only the name lets a list of entries render as plain names without a
			// custom renderer.
			return this.name;
		}

		@Override
		public int compareTo(final Municipality other) {
			return this.name.compareTo(other.name);
		}

		public boolean isRegular() {
			// True only for category 1; every entry that populate() registers passes KIND_ONE, so
			// this holds for the whole built-in table.
			return this.category == KIND_ONE;
		}

		/** @return ob die Steuererklärung zusätzlich gedruckt eingereicht werden muss: nimmt die Gemeinde nicht alles elektronisch an */
		public boolean requiresPrint() {
			// A plain negation of isRegular, so KIND_NONE, KIND_TWO and any other category value
			// all count as requiring print. For the built-in table it is always false.
			return !isRegular();
		}

		public boolean isSpecial() {
			// The three predicates isRegular, isSpecial and isNone do not cover every int. A
			// category of 3 makes all of them false, while requiresPrint is true.
			return this.category == KIND_TWO;
		}

		public boolean isNone() {
			return this.category == KIND_NONE;
		}
	}

	/**
	 * Category codes stored in Municipality.category. Only these three values have named
	 * predicates.
	 */
	public static final int KIND_NONE = 0;

	public static final int KIND_ONE = 1;

	public static final int KIND_TWO = 2;

	/**
	 * Also serves as the lock object for all three collections and as the "already populated" flag
	 * through isEmpty(). Keys are exact names, and a repeated name replaces the earlier entry
	 * here.
	 */
	private static final Map<String, Municipality> byName = new HashMap<>();

	/**
	 * Keyed by the boxed number; a repeated number replaces the earlier entry, independently of
	 * byName.
	 */
	private static final Map<Integer, Municipality> byId = new HashMap<>();

	/**
	 * Keeps every registered entry in registration order, including repeats. getAll and
	 * checkAgainstCsv read it by position, so its order is the order of the register calls in
	 * populate().
	 */
	private static final LinkedList<Municipality> all = new LinkedList<>();

	
	// -------------------------------------------------------------------------
	//				API
	// -------------------------------------------------------------------------

	public static Municipality[] getAll() {
		// Returns a fresh array on each call, so callers may sort or change it without affecting
		// the registry. The Municipality objects themselves are shared, which is harmless because
		// all their fields are final.
		Municipality[] result;
		// The emptiness check and populate() must run under one lock. Without it, two threads
		// could both see an empty map and both register the table, which would leave two copies of
		// every entry in the list.
		synchronized( byName ) {	
			if( byName.isEmpty() ) populate();
			// The array comes back in table order, not in compareTo order; callers wanting name
			// order must sort it themselves.
			result = all.toArray(new Municipality[all.size()]);
		}
		return result;
	}

	/**
	 * Needs an exact, case-sensitive match. "Aarau" returns entry 4001, while "aarau" or "Aarau "
	 * returns null. Callers must handle null for unknown names.
	 */
	public static Municipality findByName( final String name ) {
		Municipality result;
		synchronized( byName ) {	
			if( byName.isEmpty() ) populate();
			// HashMap accepts a null key, so a null name simply finds nothing and yields null
			// rather than throwing.
			result = byName.get(name);
		}
		return result;
	}

	/**
	 * The int is boxed for the lookup. 4001 yields Aarau, and a number absent from the table, such
	 * as 4000, yields null.
	 */
	public static Municipality findById( final int number ) {
		Municipality result;
		synchronized( byName ) {	
			if( byName.isEmpty() ) populate();
			result = byId.get( number );
		}
		return result;
	}
	
	
	// -------------------------------------------------------------------------
	//				implementation part / Data initialization
	// -------------------------------------------------------------------------

	private static void populate() 
	{
		// Each row passes, in order, number, name, group, tax rate, reformed, catholic and
		// christ-catholic rate, category and phone. For example, Aarau is 4001, has no group, and
		// has rates 97, 15, 18 and 23. The rows run alphabetically by name with umlauts placed as
		// their base letter, and that sequence becomes the order of getAll. A second run over
		// filled collections would overwrite equal map entries but append a second copy of every
		// row to all. The lookups avoid this by running it only while byName is empty and while
		// holding the lock.
		register(4001, "Aarau", "", 97, 15, 18, 23, MunicipalityRegistry.KIND_ONE, "062 836 05 69");
		register(4271, "Aarburg", "", 121, 25, 19, 18, MunicipalityRegistry.KIND_ONE, "062 787 14 30");
		register(4221, "Abtwil AG", "Sins", 115, 17, 20, 23, MunicipalityRegistry.KIND_ONE, "041 789 70 30");
		register(4191, "Ammerswil AG", "Seengen", 105, 18, 19, 23, MunicipalityRegistry.KIND_ONE, "062 767 63 20");
		register(4222, "Aristau", "Oberwil-Lieli", 109, 17, 23, 23, MunicipalityRegistry.KIND_ONE, "056 648 42 30");
		register(4061, "Arni AG", "Oberwil-Lieli", 86, 14, 13, 22, MunicipalityRegistry.KIND_ONE, "056 648 42 30");
		register(4091, "Auenstein", "Veltheim AG", 93, 20, 19, 22, MunicipalityRegistry.KIND_ONE, "056 463 66 95");
		register(4223, "Auw", "", 108, 17, 19, 23, MunicipalityRegistry.KIND_ONE, "056 677 70 21");
		register(4323, "Bad Zurzach", "", 115, 23, 25, 22, MunicipalityRegistry.KIND_ONE, "056 269 71 50");
		register(4021, "Baden", "", 92, 18, 18, 22, MunicipalityRegistry.KIND_ONE, "056 200 82 30");
		register(4301, "Baldingen", "Böbikon", 107, 19, 28, 22, MunicipalityRegistry.KIND_ONE, "056 249 05 88");
		register(4224, "Beinwil (Freiamt)", "Merenschwand", 103, 17, 26, 23, MunicipalityRegistry.KIND_ONE, "056 675 53 20");
		register(4131, "Beinwil am See", "", 102, 18, 17, 23, MunicipalityRegistry.KIND_ONE, "062 765 60 25");
		register(4022, "Bellikon", "Widen", 89, 20, 20, 22, MunicipalityRegistry.KIND_ONE, "056 649 29 49");
		register(4023, "Bergdietikon", "", 87, 15, 17, 22, MunicipalityRegistry.KIND_ONE, "044 746 31 52");
		register(4062, "Berikon", "", 89, 20, 17, 22, MunicipalityRegistry.KIND_ONE, "056 649 39 50");
		register(4226, "Besenbüren", "Boswil", 113, 17, 27, 23, MunicipalityRegistry.KIND_ONE, "056 678 90 10");
		register(4227, "Bettwil", "", 107, 16, 22, 23, MunicipalityRegistry.KIND_ONE, "056 667 26 17");
		register(4002, "Biberstein", "", 92, 15, 18, 23, MunicipalityRegistry.KIND_ONE, "062 839 00 56");
		register(4024, "Birmenstorf AG", "", 94, 21, 20, 22, MunicipalityRegistry.KIND_ONE, "056 201 40 55");
		register(4092, "Birr", "", 117, 19, 20, 22, MunicipalityRegistry.KIND_ONE, "056 464 43 50");
		register(4093, "Birrhard", "Windisch", 115, 19, 20, 22, MunicipalityRegistry.KIND_ONE, "056 460 09 30");
		register(4132, "Birrwil", "Reinach AG", 90, 21, 17, 23, MunicipalityRegistry.KIND_ONE, "062 765 12 61");
		register(4302, "Böbikon", "", 112, 23, 28, 22, MunicipalityRegistry.KIND_ONE, "056 249 05 88");
		register(4192, "Boniswil", "", 107, 16, 19, 23, MunicipalityRegistry.KIND_ONE, "062 767 61 22");
		register(4228, "Boswil", "", 101, 17, 20, 23, MunicipalityRegistry.KIND_ONE, "056 678 90 10");
		register(4273, "Bottenwil", "Uerkheim", 116, 17, 18, 18, MunicipalityRegistry.KIND_ONE, "062 739 55 25");
		register(4303, "Böttstein", "", 102, 21, 21, 22, MunicipalityRegistry.KIND_ONE, "056 269 12 32");
		register(4124, "Bözberg", "", 96, 20, 20, 22, MunicipalityRegistry.KIND_ONE, "056 460 24 80");
		register(4094, "Bözen", "Hornussen", 118, 23, 25, 22, MunicipalityRegistry.KIND_ONE, "062 865 35 93");
		register(4063, "Bremgarten AG", "", 94, 20, 23, 22, MunicipalityRegistry.KIND_ONE, "056 648 74 81");
		register(4274, "Brittnau", "", 119, 21, 18, 18, MunicipalityRegistry.KIND_ONE, "062 745 14 40");
		register(4095, "Brugg AG", "", 97, 16, 20, 22, MunicipalityRegistry.KIND_ONE, "056 461 76 52");
		register(4193, "Brunegg", "Möriken-Wildegg", 99, 19, 19, 23, MunicipalityRegistry.KIND_ONE, "062 887 11 33");
		register(4003, "Buchs AG", "", 108, 20, 18, 23, MunicipalityRegistry.KIND_ONE, "062 834 74 35");
		register(4229, "Bünzen", "Boswil", 110, 17, 27, 23, MunicipalityRegistry.KIND_ONE, "056 678 90 10");
		register(4133, "Burg AG", "Menziken", 122, 21, 17, 23, MunicipalityRegistry.KIND_ONE, "062 765 78 87");
		register(4064, "Büttikon AG", "", 96, 18, 18, 23, MunicipalityRegistry.KIND_ONE, "056 618 70 50");
		register(4230, "Buttwil", "", 102, 17, 21, 23, MunicipalityRegistry.KIND_ONE, "056 675 10 70");
		register(4004, "Densbüren", "Frick", 117, 23, 18, 23, MunicipalityRegistry.KIND_ONE, "062 865 28 90");
		register(4231, "Dietwil", "", 104, 17, 23, 23, MunicipalityRegistry.KIND_ONE, "041 789 60 61");
		register(4194, "Dintikon", "", 98, 18, 18, 23, MunicipalityRegistry.KIND_ONE, "056 616 68 10");
		register(4065, "Dottikon", "Hägglingen", 97, 18, 20, 23, MunicipalityRegistry.KIND_ONE, "056 616 60 22");
		register(4304, "Döttingen", "", 110, 21, 21, 22, MunicipalityRegistry.KIND_ONE, "056 269 11 50");
		register(4134, "Dürrenäsch", "", 95, 23, 19, 23, MunicipalityRegistry.KIND_ONE, "062 767 71 14");
		register(4096, "Effingen", "Hornussen", 119, 23, 25, 22, MunicipalityRegistry.KIND_ONE, "062 865 35 93");
		register(4066, "Eggenwil", "", 103, 20, 18, 22, MunicipalityRegistry.KIND_ONE, "056 641 90 95");
		register(4195, "Egliswil", "Seengen", 107, 16, 19, 23, MunicipalityRegistry.KIND_ONE, "062 767 63 20");
		register(4049, "Ehrendingen", "", 110, 18, 19, 22, MunicipalityRegistry.KIND_ONE, "056 200 77 50");
		register(4161, "Eiken", "", 111, 20, 15, 22, MunicipalityRegistry.KIND_ONE, "062 552 25 17");
		register(4097, "Elfingen", "Hornussen", 114, 23, 25, 22, MunicipalityRegistry.KIND_ONE, "062 865 35 93");
		register(4305, "Endingen", "", 111, 19, 24, 22, MunicipalityRegistry.KIND_ONE, "056 265 80 30");
		register(4026, "Ennetbaden", "", 97, 18, 18, 22, MunicipalityRegistry.KIND_ONE, "056 200 06 04");
		register(4005, "Erlinsbach", "", 95, 20, 18, 23, MunicipalityRegistry.KIND_ONE, "062 857 40 27");
		register(4196, "Fahrwangen", "Sarmenstorf", 118, 16, 15, 23, MunicipalityRegistry.KIND_ONE, "056 667 93 80");
		register(4067, "Fischbach-Göslikon", "", 106, 20, 21, 22, MunicipalityRegistry.KIND_ONE, "056 619 17 73");
		register(4306, "Fisibach", "", 115, 16, 22, 22, MunicipalityRegistry.KIND_ONE, "043 433 10 83");
		register(4027, "Fislisbach", "", 103, 20, 19, 22, MunicipalityRegistry.KIND_ONE, "056 483 01 31");
		register(4028, "Freienwil", "Ehrendingen", 109, 18, 22, 22, MunicipalityRegistry.KIND_ONE, "056 200 77 50");
		register(4163, "Frick", "", 99, 20, 22, 22, MunicipalityRegistry.KIND_ONE, "062 865 28 90");
		register(4307, "Full-Reuenthal", "Leibstadt", 125, 22, 21, 22, MunicipalityRegistry.KIND_ONE, "056 267 63 50");
		register(4164, "Gansingen", "Mettauertal", 115, 23, 24, 22, MunicipalityRegistry.KIND_ONE, "062 867 21 80");
		register(4029, "Gebenstorf", "", 108, 21, 20, 22, MunicipalityRegistry.KIND_ONE, "056 201 94 20");
		register(4232, "Geltwil", "", 75, 17, 21, 23, MunicipalityRegistry.KIND_ONE, "056 670 98 00");
		register(4165, "Gipf-Oberfrick", "", 99, 20, 22, 22, MunicipalityRegistry.KIND_ONE, "062 865 80 30");
		register(4135, "Gontenschwil", "", 112, 21, 17, 23, MunicipalityRegistry.KIND_ONE, "062 767 10 60");
		register(4006, "Gränichen", "", 111, 20, 18, 23, MunicipalityRegistry.KIND_ONE, "062 855 88 44");
		register(4099, "Habsburg", "Brugg AG", 82, 18, 20, 22, MunicipalityRegistry.KIND_ONE, "056 461 76 52");
		register(4068, "Hägglingen", "", 111, 18, 20, 23, MunicipalityRegistry.KIND_ONE, "056 616 60 22");
		register(4197, "Hallwil", "Seon", 117, 16, 19, 23, MunicipalityRegistry.KIND_ONE, "062 769 85 10");
		register(4100, "Hausen AG", "", 99, 18, 20, 22, MunicipalityRegistry.KIND_ONE, "056 461 70 57");
		register(4251, "Hellikon", "Wallbach", 120, 22, 22, 28, MunicipalityRegistry.KIND_ONE, "061 865 90 80");
		register(4198, "Hendschiken", "Dintikon", 125, 17, 19, 23, MunicipalityRegistry.KIND_ONE, "056 616 68 10");
		register(4166, "Herznach", "", 116, 20, 22, 22, MunicipalityRegistry.KIND_ONE, "062 867 80 80");
		register(4007, "Hirschthal", "", 105, 17, 18, 23, MunicipalityRegistry.KIND_ONE, "062 739 20 54");
		register(4199, "Holderbank AG", "", 95, 18, 19, 23, MunicipalityRegistry.KIND_ONE, "062 893 12 28");
		register(4136, "Holziken", "", 106, 17, 18, 23, MunicipalityRegistry.KIND_ONE, "062 739 14 37");
		register(4167, "Hornussen", "", 122, 23, 25, 22, MunicipalityRegistry.KIND_ONE, "062 865 35 93");
		register(4200, "Hunzenschwil", "", 102, 19, 19, 23, MunicipalityRegistry.KIND_ONE, "062 889 03 10");
		register(4084, "Islisberg", "", 95, 14, 13, 22, MunicipalityRegistry.KIND_ONE, "056 634 22 25");
		register(4071, "Jonen", "", 92, 14, 22, 22, MunicipalityRegistry.KIND_ONE, "056 649 92 85");
		register(4252, "Kaiseraugst", "", 81, 16, 18, 25, MunicipalityRegistry.KIND_ONE, "061 816 90 64");
		register(4308, "Kaiserstuhl AG", "Böbikon", 125, 16, 22, 22, MunicipalityRegistry.KIND_ONE, "056 249 05 88");
		register(4169, "Kaisten", "", 105, 23, 24, 22, MunicipalityRegistry.KIND_ONE, "062 869 10 40");
		register(4233, "Kallern", "Waltenschwil", 107, 17, 20, 23, MunicipalityRegistry.KIND_ONE, "056 619 18 30");
		register(4030, "Killwangen", "", 105, 21, 19, 22, MunicipalityRegistry.KIND_ONE, "056 418 10 70");
		register(4275, "Kirchleerau", "Schöftland", 118, 23, 18, 23, MunicipalityRegistry.KIND_ONE, "062 739 12 42");
		register(4309, "Klingnau", "", 109, 21, 19, 22, MunicipalityRegistry.KIND_ONE, "056 269 21 08");
		register(4310, "Koblenz", "", 118, 22, 25, 22, MunicipalityRegistry.KIND_ONE, "056 246 12 42");
		register(4276, "Kölliken", "", 114, 21, 18, 23, MunicipalityRegistry.KIND_ONE, "062 737 09 44");
		register(4031, "Künten", "", 107, 20, 21, 22, MunicipalityRegistry.KIND_ONE, "056 485 84 87");
		register(4008, "Küttigen", "", 100, 15, 18, 23, MunicipalityRegistry.KIND_ONE, "062 839 93 60");
		register(4170, "Laufenburg", "", 108, 23, 24, 22, MunicipalityRegistry.KIND_ONE, "062 869 12 50");
		register(4311, "Leibstadt", "", 102, 22, 20, 22, MunicipalityRegistry.KIND_ONE, "056 267 63 50");
		register(4137, "Leimbach AG", "", 122, 19, 17, 23, MunicipalityRegistry.KIND_ONE, "062 765 81 62");
		register(4312, "Lengnau AG", "Endingen", 106, 19, 22, 22, MunicipalityRegistry.KIND_ONE, "056 265 80 30");
		register(4201, "Lenzburg", "", 105, 17, 19, 23, MunicipalityRegistry.KIND_ONE, "062 886 46 80");
		register(4313, "Leuggern", "", 117, 23, 21, 22, MunicipalityRegistry.KIND_ONE, "056 268 60 62");
		register(4138, "Leutwil", "Dürrenäsch", 121, 23, 19, 23, MunicipalityRegistry.KIND_ONE, "062 767 71 14");
		register(4104, "Lupfig", "", 92, 19, 20, 22, MunicipalityRegistry.KIND_ONE, "056 464 60 10");
		register(4253, "Magden", "", 95, 16, 18, 20, MunicipalityRegistry.KIND_ONE, "061 845 89 30");
		register(4032, "Mägenwil", "", 108, 20, 22, 22, MunicipalityRegistry.KIND_ONE, "062 889 89 59");
		register(4105, "Mandach", "", 117, 23, 21, 22, MunicipalityRegistry.KIND_ONE, "056 284 11 41");
		register(4202, "Meisterschwanden", "", 65, 16, 15, 23, MunicipalityRegistry.KIND_ONE, "056 676 66 64");
		register(4314, "Mellikon", "Böbikon", 120, 23, 25, 22, MunicipalityRegistry.KIND_ONE, "056 249 05 88");
		register(4033, "Mellingen", "", 110, 20, 22, 22, MunicipalityRegistry.KIND_ONE, "056 481 88 40");
		register(4139, "Menziken", "", 120, 21, 17, 23, MunicipalityRegistry.KIND_ONE, "062 765 78 87");
		register(4234, "Merenschwand", "", 96, 17, 20, 23, MunicipalityRegistry.KIND_ONE, "056 675 53 20");
		register(4184, "Mettauertal", "", 109, 23, 24, 22, MunicipalityRegistry.KIND_ONE, "062 867 21 80");
		register(4254, "Möhlin", "", 115, 18, 20, 22, MunicipalityRegistry.KIND_ONE, "061 855 33 50");
		register(4106, "Mönthal", "Remigen", 115, 20, 20, 22, MunicipalityRegistry.KIND_ONE, "056 297 82 88");
		register(4277, "Moosleerau", "Schöftland", 123, 23, 18, 23, MunicipalityRegistry.KIND_ONE, "062 739 12 42");
		register(4203, "Möriken-Wildegg", "", 94, 18, 19, 23, MunicipalityRegistry.KIND_ONE, "062 887 11 33");
		register(4009, "Muhen", "", 112, 18, 18, 23, MunicipalityRegistry.KIND_ONE, "062 737 16 26");
		register(4235, "Mühlau", "Merenschwand", 114, 17, 22, 23, MunicipalityRegistry.KIND_ONE, "056 675 53 20");
		register(4107, "Mülligen", "Windisch", 109, 18, 20, 22, MunicipalityRegistry.KIND_ONE, "056 460 09 30");
		register(4255, "Mumpf", "Wallbach", 119, 16, 22, 26, MunicipalityRegistry.KIND_ONE, "061 865 90 80");
		register(4172, "Münchwilen AG", "Eiken", 103, 16, 15, 22, MunicipalityRegistry.KIND_ONE, "062 552 25 17");
		register(4279, "Murgenthal", "", 115, 23, 19, 18, MunicipalityRegistry.KIND_ONE, "062 917 00 20");
		register(4236, "Muri AG", "", 106, 17, 21, 23, MunicipalityRegistry.KIND_ONE, "056 675 52 60");
		register(4034, "Neuenhof", "", 112, 18, 20, 22, MunicipalityRegistry.KIND_ONE, "056 416 21 90");
		register(4204, "Niederlenz", "Lenzburg", 117, 20, 19, 23, MunicipalityRegistry.KIND_ONE, "062 886 46 80");
		register(4035, "Niederrohrdorf", "", 97, 20, 18, 22, MunicipalityRegistry.KIND_ONE, "056 485 66 20");
		register(4072, "Niederwil AG", "", 94, 20, 19, 22, MunicipalityRegistry.KIND_ONE, "056 619 10 13");
		register(4010, "Oberentfelden", "", 110, 19, 18, 23, MunicipalityRegistry.KIND_ONE, "062 737 51 30");
		register(4173, "Oberhof", "Frick", 125, 20, 26, 22, MunicipalityRegistry.KIND_ONE, "062 865 28 90");
		register(4140, "Oberkulm", "Unterkulm", 119, 19, 17, 23, MunicipalityRegistry.KIND_ONE, "062 768 82 60");
		register(4073, "Oberlunkhofen", "Oberwil-Lieli", 79, 14, 13, 22, MunicipalityRegistry.KIND_ONE, "056 648 42 30");
		register(4256, "Obermumpf", "Wallbach", 122, 16, 24, 26, MunicipalityRegistry.KIND_ONE, "061 865 90 80");
		register(4037, "Oberrohrdorf", "", 85, 20, 18, 22, MunicipalityRegistry.KIND_ONE, "056 485 77 40");
		register(4237, "Oberrüti", "", 114, 17, 21, 23, MunicipalityRegistry.KIND_ONE, "041 787 11 74");
		register(4038, "Obersiggenthal", "", 105, 18, 19, 22, MunicipalityRegistry.KIND_ONE, "056 296 21 90");
		register(4074, "Oberwil-Lieli", "", 57, 20, 14, 22, MunicipalityRegistry.KIND_ONE, "056 648 42 30");
		register(4175, "Oeschgen", "", 110, 20, 25, 22, MunicipalityRegistry.KIND_ONE, "062 865 60 27");
		register(4280, "Oftringen", "", 113, 20, 19, 18, MunicipalityRegistry.KIND_ONE, "062 789 81 40");
		register(4257, "Olsberg", "", 92, 16, 18, 20, MunicipalityRegistry.KIND_ONE, "061 841 13 63");
		register(4205, "Othmarsingen", "", 107, 21, 19, 23, MunicipalityRegistry.KIND_ONE, "062 887 45 44");
		register(4141, "Reinach AG", "", 115, 19, 17, 23, MunicipalityRegistry.KIND_ONE, "062 765 12 61");
		register(4281, "Reitnau", "Schöftland", 114, 23, 18, 23, MunicipalityRegistry.KIND_ONE, "062 739 12 42");
		register(4315, "Rekingen AG", "Böbikon", 125, 23, 25, 22, MunicipalityRegistry.KIND_ONE, "056 249 05 88");
		register(4039, "Remetschwil", "", 95, 20, 18, 22, MunicipalityRegistry.KIND_ONE, "056 485 84 04");
		register(4110, "Remigen", "", 95, 16, 20, 22, MunicipalityRegistry.KIND_ONE, "056 297 82 88");
		register(4258, "Rheinfelden", "", 95, 16, 18, 25, MunicipalityRegistry.KIND_ONE, "061 835 52 40");
		register(4316, "Rietheim", "Bad Zurzach", 118, 23, 25, 22, MunicipalityRegistry.KIND_ONE, "056 269 71 50");
		register(4111, "Riniken", "Bözberg", 112, 19, 20, 22, MunicipalityRegistry.KIND_ONE, "056 460 24 80");
		register(4282, "Rothrist", "", 110, 18, 19, 18, MunicipalityRegistry.KIND_ONE, "062 785 36 21");
		register(4238, "Rottenschwil", "Oberwil-Lieli", 110, 14, 13, 23, MunicipalityRegistry.KIND_ONE, "056 648 42 30");
		register(4075, "Rudolfstetten-Friedlisberg", "", 95, 20, 17, 22, MunicipalityRegistry.KIND_ONE, "056 648 22 40");
		register(4112, "Rüfenach AG", "Remigen", 115, 16, 20, 22, MunicipalityRegistry.KIND_ONE, "056 297 82 88");
		register(4317, "Rümikon AG", "Böbikon", 115, 23, 24, 22, MunicipalityRegistry.KIND_ONE, "056 249 05 88");
		register(4206, "Rupperswil", "", 97, 20, 19, 23, MunicipalityRegistry.KIND_ONE, "062 889 23 08");
		register(4283, "Safenwil", "", 115, 21, 18, 23, MunicipalityRegistry.KIND_ONE, "062 789 33 25");
		register(4076, "Sarmenstorf", "", 97, 16, 20, 23, MunicipalityRegistry.KIND_ONE, "056 667 93 80");
		register(4207, "Schafisheim", "", 99, 18, 19, 23, MunicipalityRegistry.KIND_ONE, "062 888 30 50");
		register(4125, "Schinznach", "", 105, 19, 20, 22, MunicipalityRegistry.KIND_ONE, "056 463 63 21");
		register(4114, "Schinznach-Bad", "Brugg AG", 107, 19, 20, 22, MunicipalityRegistry.KIND_ONE, "056 461 76 52");
		register(4142, "Schlossrued", "", 123, 25, 18, 23, MunicipalityRegistry.KIND_ONE, "062 721 13 63");
		register(4143, "Schmiedrued", "", 120, 25, 18, 23, MunicipalityRegistry.KIND_ONE, "062 726 22 92");
		register(4318, "Schneisingen", "", 112, 9, 20, 22, MunicipalityRegistry.KIND_ONE, "056 266 40 10");
		register(4144, "Schöftland", "", 97, 17, 18, 23, MunicipalityRegistry.KIND_ONE, "062 739 12 42");
		register(4259, "Schupfart", "Wallbach", 116, 20, 24, 26, MunicipalityRegistry.KIND_ONE, "061 865 90 80");
		register(4176, "Schwaderloch", "Laufenburg", 123, 23, 25, 22, MunicipalityRegistry.KIND_ONE, "062 869 12 50");
		register(4208, "Seengen", "", 77, 16, 15, 23, MunicipalityRegistry.KIND_ONE, "062 767 63 20");
		register(4209, "Seon", "", 108, 19, 19, 23, MunicipalityRegistry.KIND_ONE, "062 769 85 10");
		register(4319, "Siglistorf", "", 121, 9, 20, 22, MunicipalityRegistry.KIND_ONE, "056 243 18 73");
		register(4239, "Sins", "", 102, 17, 20, 23, MunicipalityRegistry.KIND_ONE, "041 789 70 30");
		register(4177, "Sisseln AG", "", 80, 16, 15, 22, MunicipalityRegistry.KIND_ONE, "062 866 11 55");
		register(4040, "Spreitenbach", "", 108, 21, 19, 22, MunicipalityRegistry.KIND_ONE, "056 418 85 80");
		register(4284, "Staffelbach", "", 119, 17, 18, 23, MunicipalityRegistry.KIND_ONE, "062 745 88 85");
		register(4210, "Staufen", "", 76, 18, 19, 23, MunicipalityRegistry.KIND_ONE, "062 886 10 27");
		register(4260, "Stein AG", "Wallbach", 92, 16, 16, 22, MunicipalityRegistry.KIND_ONE, "061 865 90 80");
		register(4041, "Stetten AG", "", 99, 20, 20, 22, MunicipalityRegistry.KIND_ONE, "056 485 85 10");
		register(4285, "Strengelbach", "", 116, 18, 18, 18, MunicipalityRegistry.KIND_ONE, "062 746 03 40");
		register(4012, "Suhr", "", 108, 19, 18, 23, MunicipalityRegistry.KIND_ONE, "062 855 56 44");
		register(4077, "Tägerig", "Mellingen", 122, 20, 24, 22, MunicipalityRegistry.KIND_ONE, "056 481 88 40");
		register(4320, "Tegerfelden", "Endingen", 107, 19, 24, 22, MunicipalityRegistry.KIND_ONE, "056 265 80 30");
		register(4145, "Teufenthal AG", "Unterkulm", 122, 19, 17, 23, MunicipalityRegistry.KIND_ONE, "062 768 82 60");
		register(4117, "Thalheim AG", "", 109, 24, 20, 22, MunicipalityRegistry.KIND_ONE, "056 443 12 84");
		register(4042, "Turgi", "", 113, 21, 20, 22, MunicipalityRegistry.KIND_ONE, "056 201 70 25");
		register(4179, "Ueken", "Frick", 125, 20, 22, 22, MunicipalityRegistry.KIND_ONE, "062 865 28 90");
		register(4286, "Uerkheim", "", 125, 21, 18, 23, MunicipalityRegistry.KIND_ONE, "062 739 55 25");
		register(4078, "Uezwil", "Sarmenstorf", 106, 18, 20, 23, MunicipalityRegistry.KIND_ONE, "056 667 93 80");
		register(4013, "Unterentfelden", "", 113, 20, 18, 23, MunicipalityRegistry.KIND_ONE, "062 737 03 20");
		register(4146, "Unterkulm", "", 115, 19, 17, 23, MunicipalityRegistry.KIND_ONE, "062 768 82 60");
		register(4079, "Unterlunkhofen", "Oberwil-Lieli", 75, 14, 13, 22, MunicipalityRegistry.KIND_ONE, "056 648 42 30");
		register(4044, "Untersiggenthal", "", 105, 18, 19, 22, MunicipalityRegistry.KIND_ONE, "056 298 03 50");
		register(4120, "Veltheim AG", "", 105, 19, 20, 22, MunicipalityRegistry.KIND_ONE, "056 463 66 95");
		register(4121, "Villigen", "", 87, 16, 20, 22, MunicipalityRegistry.KIND_ONE, "056 297 89 91");
		register(4080, "Villmergen", "", 102, 18, 18, 23, MunicipalityRegistry.KIND_ONE, "056 619 59 20");
		register(4122, "Villnachern", "Bözberg", 120, 19, 20, 22, MunicipalityRegistry.KIND_ONE, "056 460 24 80");
		register(4287, "Vordemwald", "", 113, 18, 18, 18, MunicipalityRegistry.KIND_ONE, "062 746 80 23");
		register(4261, "Wallbach", "", 100, 16, 21, 26, MunicipalityRegistry.KIND_ONE, "061 865 90 80");
		register(4240, "Waltenschwil", "", 106, 18, 20, 23, MunicipalityRegistry.KIND_ONE, "056 619 18 30");
		register(4262, "Wegenstetten", "Wallbach", 118, 22, 22, 28, MunicipalityRegistry.KIND_ONE, "061 865 90 80");
		register(4045, "Wettingen", "", 95, 18, 19, 22, MunicipalityRegistry.KIND_ONE, "056 437 71 71");
		register(4081, "Widen", "", 80, 20, 18, 22, MunicipalityRegistry.KIND_ONE, "056 649 29 49");
		register(4288, "Wiliberg", "Uerkheim", 109, 23, 18, 18, MunicipalityRegistry.KIND_ONE, "062 739 55 25");
		register(4123, "Windisch", "", 115, 18, 20, 22, MunicipalityRegistry.KIND_ONE, "056 460 09 30");
		register(4322, "Wislikofen", "Böbikon", 110, 23, 24, 22, MunicipalityRegistry.KIND_ONE, "056 249 05 88");
		register(4181, "Wittnau", "Frick", 112, 20, 24, 22, MunicipalityRegistry.KIND_ONE, "062 865 28 90");
		register(4082, "Wohlen AG", "", 110, 18, 17, 23, MunicipalityRegistry.KIND_ONE, "056 619 91 21");
		register(4046, "Wohlenschwil", "", 116, 20, 22, 22, MunicipalityRegistry.KIND_ONE, "056 481 70 56");
		register(4182, "Wölflinswil", "Frick", 125, 20, 26, 22, MunicipalityRegistry.KIND_ONE, "062 865 28 90");
		register(4047, "Würenlingen", "", 100, 16, 18, 22, MunicipalityRegistry.KIND_ONE, "056 297 15 40");
		register(4048, "Würenlos", "", 106, 17, 16, 22, MunicipalityRegistry.KIND_ONE, "056 436 87 40");
		register(4183, "Zeihen", "Hornussen", 114, 23, 25, 22, MunicipalityRegistry.KIND_ONE, "062 865 35 93");
		register(4263, "Zeiningen", "Wallbach", 112, 22, 19, 28, MunicipalityRegistry.KIND_ONE, "061 865 90 80");
		register(4147, "Zetzwil", "", 118, 21, 17, 23, MunicipalityRegistry.KIND_ONE, "062 767 20 22");
		register(4289, "Zofingen", "", 99, 18, 18, 18, MunicipalityRegistry.KIND_ONE, "062 745 71 90");
		register(4083, "Zufikon", "", 85, 20, 20, 22, MunicipalityRegistry.KIND_ONE, "056 648 29 50");
		register(4264, "Zuzgen", "Wallbach", 119, 22, 25, 28, MunicipalityRegistry.KIND_ONE, "061 865 90 80");
	}

	private static void register(final int number, final String name, final String group, final int taxRate, final int reformedRate, final int catholicRate,
			final int christCatholicRate, final int category, final String phone ) {
		// Takes the arguments as given, with no range or uniqueness check, so the rows in
		// populate() are the only source of correctness for the data.
		final Municipality m = new Municipality(number, name, group, taxRate, reformedRate, catholicRate, christCatholicRate, category, phone);
		// Both maps and the list are written for every row. For a repeated name or number, the
		// maps keep only the last object while the list keeps both, so the sizes can differ.
		byName.put(name, m);
		byId.put(number, m);
		// Appending at the end preserves the row order from populate(), which the position-based
		// loops in checkAgainstCsv depend on.
		all.addLast(m);
	}

	// --------- inspection only ---------------------------------------------------

	// Compares the built-in table with a semicolon separated CSV file and prints the differences
	public static void checkAgainstCsv( final String[] args ) {
		// Fills the collections so that the comparison loops below, which read all and byName
		// directly instead of going through the locked lookups, see the table.
		populate();

		// read content from disk
		final List<String[]> csvlines = new ArrayList<>();
		// Reads a semicolon-separated file from a fixed location on disk, one record per line,
		// with the municipality name in the third field.
		final File f = new File("D:/Transfer/Steuerfussaenderungen2009auf2010.csv");
		// Any failure while opening or reading is only printed to standard error. The method then
		// continues with the lines read so far, which may be none.
		try {
			final FileInputStream fstream = new FileInputStream(f);
			final DataInputStream dis = new DataInputStream(fstream);
			// InputStreamReader without a charset uses the platform default encoding. Names with
			// umlauts only match the table if the file is decoded the same way they are written
			// here.
			final BufferedReader reader = new BufferedReader(new InputStreamReader(dis));
			String line;
			while( (line=reader.readLine()) != null ) {
				// String.split drops trailing empty strings, so "a;b;;" yields two elements, not
				// four. The later access to field 2, and to fields up to 13, needs rows that are
				// long enough.
				csvlines.add( line.split(";") );
			}
			// Closing the outer stream also closes the FileInputStream underneath it.
			dis.close();
		} catch( final Exception ex ) {
			System.err.println("Error: " + ex.getMessage());
		}

		// find differences
		for( int i1=0; i1<csvlines.size(); i1++ ) {
			final String[] s = csvlines.get(i1);
			// The name is taken untrimmed from field 2, so surrounding spaces in the file prevent
			// a match.
			final String cName = s[2];
			final Municipality m = findByName(cName);
			if (m == null) System.out.println( "Fehlte bisher: " + cName );
		}
		// Second pass: table names that no file row carries. Each name is searched linearly
		// through all rows, so the cost grows with table size times file size.
		for( int i1=0; i1<byName.size(); i1++ ) {
			final String cName = all.get(i1).name;
			boolean b = false;
			for( int i2=0; i2<csvlines.size(); i2++ ) {
				final String[] csvline = csvlines.get(i2);
				// A plain equals on field 2; the first matching row is enough to count the name as
				// present.
				if (csvline[2].equals(cName)) {b = true; break;}
			}
			if (!b) System.out.println( "Fehlt in CSV: " + cName  );
		}

		// generate static initialization for all known records
		System.out.println("\n-------------------\n");
		// Header naming the six columns of the generated lines that follow: name, group and four
		// rates.
		System.out.println("Gemeinde;Verbundgemeinde;GDE;REF;RKT;CKT");
		for( int i1=0; i1<byName.size(); i1++ ) {
			final Municipality mun = all.get(i1);
			// Starts as null and is reassigned on every row scanned. When no row matches, it ends
			// up as the last row of the file; it stays null only if the file produced no rows at
			// all.
			String[] csvline = null;
			for( int i2=0; i2<csvlines.size(); i2++ ) {
				csvline = csvlines.get(i2);
				if (csvline[2].equals(mun.name)) break;
			}
			// Aborts the whole routine with an unchecked exception, so the output stops part-way.
			if (csvline == null) throw new RuntimeException("Gemeinde nicht gefunden!");

			// check correctness of populated table from CSV values
			if (Integer.parseInt(csvline[3])!=mun.taxRate) System.err.println(mun.name+" -> Steuerfuss im Vorjahr ist falsch!!");
			if (Integer.parseInt(csvline[6])!=mun.reformedRate) System.err.println(mun.name+" -> Evang-Ref im Vorjahr ist falsch!!");
			if (Integer.parseInt(csvline[9])!=mun.catholicRate) System.err.println(mun.name+" -> röm-kath im Vorjahr ist falsch!!");
			if (Integer.parseInt(csvline[12])!=mun.christCatholicRate) System.err.println(mun.name+" -> chist-kath im Vorjahr ist falsch!!");
						
			// Each line prints the neighbouring columns 4, 7, 10 and 13, which come right after
			// the compared ones, as the new rates, along with the table's name, group and
			// category. Number and phone are left out of the generated call.
			System.out.println(" addGemeindeAG(\""+mun.name+"\",\""+mun.group+"\","+csvline[4]+","+csvline[7]+","+csvline[10]+","+csvline[13]+","+mun.category+");");
		}
		
	}

}
