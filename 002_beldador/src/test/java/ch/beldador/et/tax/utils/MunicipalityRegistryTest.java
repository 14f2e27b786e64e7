/*
 * Checks lookups in the municipality registry and the church options that follow from a
 * municipality. The registry lists its entries alphabetically and finds the same entry by name or
 * by number, with its group, tax rate and church rates. Municipalities with special churches offer
 * more confession choices than the standard list, each with an abbreviation and its own rate. The
 * last check sets the taxpayer's municipality in the shared tax data and clears it afterwards.
 */
package ch.beldador.et.tax.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import ch.beldador.compos.ComboItem;
import ch.beldador.compos.ItemArray;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.tax.utils.MunicipalityRegistry.Municipality;

class MunicipalityRegistryTest {

	@Test
	void municipalitiesAreFoundByNameAndNumber() {
		Municipality[] all = MunicipalityRegistry.getAll();
		// There are 211 entries, indexed 0 to 210, and the first and last are alphabetical
		// extremes.
		assertEquals(211, all.length);
		assertEquals("Aarau", all[0].name);
		assertEquals("Zuzgen", all[210].name);
		// The name includes the canton suffix, and a name that is not in the registry yields null
		// rather than an exception.
		Municipality abtwil = MunicipalityRegistry.findByName("Abtwil AG");
		assertSame(abtwil, MunicipalityRegistry.findById(4221));
		assertEquals("Sins", abtwil.group);
		assertEquals(115, abtwil.taxRate);
		assertEquals(17, abtwil.reformedRate);
		assertEquals(20, abtwil.catholicRate);
		assertEquals(23, abtwil.christCatholicRate);
		assertTrue(abtwil.isRegular());
		assertFalse(abtwil.isSpecial());
		assertNull(MunicipalityRegistry.findByName("Basel"));
		// compareTo puts Aarau before Abtwil, which matches the order returned by getAll.
		assertTrue(MunicipalityRegistry.findByName("Aarau").compareTo(abtwil) < 0);
	}

	@Test
	void churchOptionsFollowTheMunicipality() {
		ItemArray zofingen = Steueroptionen.getKonfessionOptions("Zofingen");
		// A municipality without special churches gets the standard confession list unchanged.
		assertArrayEquals(Steueroptionen.KONFESSIONEN, zofingen.getNames());

		ItemArray brugg = Steueroptionen.getKonfessionOptions("Brugg AG");
		// Brugg offers six options, among them parish-specific reformed churches, and each has an
		// abbreviation and its own rate.
		assertEquals(6, brugg.size());
		ComboItem rein = (ComboItem) brugg.findByName("Evangelisch-Reformiert Rein");
		assertEquals("rer", rein.abbreviation);
		assertEquals(16, Sonderkirchen.getKirchgemeinde(rein.name).steuerfuss);
		assertTrue(Sonderkirchen.getGemeinde("Brugg AG").containsKirchgemeinde("Evangelisch-Reformiert Umiken"));

		// getKuerzel serves both the standard confessions and the special parishes.
		assertEquals("rk", Sonderkirchen.getKuerzel("römisch-katholisch"));
		assertEquals("rer", Sonderkirchen.getKuerzel("Evangelisch-Reformiert Rein"));

		TaxData.CivilStatus.TaxpayerAddress.municipality = "Leuggern";
		try {
			// With the municipality set, the current options come from it, so index 4 holds one of
			// its parishes.
			assertEquals("Evangelisch-Reformiert Koblenz", Steueroptionen.getCurrentKonfessionOptions().getAt(4).toString());
		} finally {
			// Clearing the municipality keeps later tests from seeing the municipality set here.
			TaxData.CivilStatus.TaxpayerAddress.municipality = "";
		}
	}
}
