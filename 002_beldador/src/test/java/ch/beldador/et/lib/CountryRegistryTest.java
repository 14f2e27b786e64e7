/*
 * Exercises the static CountryRegistry: the tab-separated table its main method prints, lookups by
 * id, name and ISO code, and the two ways entries change, which are addCountry while adding is on
 * and mergeCountries.
 */
package ch.beldador.et.lib;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import ch.beldador.et.lib.CountryRegistry.Country;

class CountryRegistryTest {

	@Test
	void mainPrintsTheCountryTable() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream console = System.out;
		// main writes to System.out, so output is redirected into a buffer and restored in finally
		// even if main throws.
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			CountryRegistry.main(new String[0]);
		} finally {
			System.setOut(console);
		}
		// \R splits on any line break, and String.split drops trailing empty strings, so a final
		// newline adds no row; the count is one header plus one row per country.
		String[] rows = out.toString("UTF-8").split("\\R");
		assertTrue(rows[0].startsWith("id\tName\tKürzel\tWährung\tISO"));
		assertEquals(CountryRegistry.getCountries().size() + 1, rows.length);
		assertTrue(rows[1].startsWith("1\tÄgypten\t\tEGP\tEG\t"));
		// %f renders each double with six decimals in the default locale, and the expected row is
		// built the same way.
		assertTrue(Arrays.asList(rows).contains(String.format("31\tDeutschland\tD\tDEM\tDE\t%f\t%f\t%f\ttrue\t", 100d, 15d, 100d)));
	}

	@Test
	void countriesAreFoundByIdNameAndIso() {
		Country germany = CountryRegistry.findByIso("DE");
		assertEquals("Deutschland", germany.getName());
		assertSame(germany, CountryRegistry.findById(31));
		// Name lookup also accepts the ISO code.
		assertSame(germany, CountryRegistry.findByName("DE"));
		assertSame(germany, CountryRegistry.getCountries().findById(31));
		assertEquals("Deutschland", CountryRegistry.getCountries().findByName("Deutschland").toString());
		assertEquals(15d, germany.getForeignTax());
		assertNull(CountryRegistry.findByIso(""));
	}

	@Test
	void addingAndMergingCountries() {
		// With adding switched off, addCountry returns null.
		assertNull(CountryRegistry.addCountry("SS", "Südsudan", "SS", 100d, 10d, 100d, true));

		CountryRegistry.setAdding(true);
		try {
			Country southSudan = CountryRegistry.addCountry("SS", "Südsudan", "SS", 100d, 10d, 100d, true);
			assertTrue(southSudan.getId() > 187);
			// A second add with the same code returns the existing object and updates its foreign
			// tax from 10 to 12.
			assertSame(southSudan, CountryRegistry.addCountry("SS", "Südsudan", "SS", 100d, 12d, 100d, true));
			assertEquals(12d, southSudan.getForeignTax());
		} finally {
			CountryRegistry.setAdding(false);
		}

		int size = CountryRegistry.getCountries().size();
		Country france = CountryRegistry.createCountry("Frankreich", "EUR", "FR", 12.8d, true);
		Country timor = CountryRegistry.createCountry("Timor-Leste", "USD", "TL", 10d, false);
		// France already exists and keeps id 40; only the new code TL grows the list by one, and
		// the registry holds the very object passed in.
		CountryRegistry.mergeCountries(Arrays.asList(france, timor));
		assertEquals(size + 1, CountryRegistry.getCountries().size());
		assertSame(timor, CountryRegistry.findByIso("TL"));
		assertEquals(40, CountryRegistry.findByIso("FR").getId());
	}
}
