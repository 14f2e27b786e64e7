/*
 * Tests the housing page. Owning a home marks the real-estate page as needed, and a right of
 * residence requires its cantonal value, from which the federal value is derived. The incomplete
 * marks are cleared before each test, so the flag checked was set by that test.
 */
package ch.beldador.et.ag.child;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;

import javax.swing.AbstractButton;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ch.beldador.compos.DialogAnswer;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.aargau.ProgramWindow;
import ch.beldador.et.lib.panels.PanelRegistry;

class HousingPanelTest {

	@BeforeEach
	void newDeclaration() throws Exception {
		ProgramWindow.start();
		TaxData.reset();
		PanelRegistry.incomplete.clear();
	}

	@Test
	void owningMarksTheRealEstatePageAsNeeded() throws Exception {
		// Page 42 is registered so that it has an index in PanelRegistry that the incomplete mark
		// can use.
		byte realEstate = Pages.register(42);
		HousingPanel page = Pages.show(13, HousingPanel.class);
		assertFalse(page.valuePanel.isVisible());
		Pages.click(Pages.<AbstractButton>named(page, "Wohnsit.EigeneLiegScha"));
		Pages.click(Pages.<AbstractButton>named(page, "Wohnsit.Nutzniessung"));
		assertTrue(Pages.leave());

		// Own property is stored as type 2, with the usufruct flag beside it.
		assertEquals(2, TaxData.CivilStatus.housing.type);
		assertTrue(TaxData.CivilStatus.housing.usufruct);
		// Owning also sets the flag of the real-estate data.
		assertTrue(TaxData.AppContext.properties.ja);
		assertTrue(PanelRegistry.incomplete.get(realEstate));

		page = Pages.show(13, HousingPanel.class);
		assertTrue(Pages.<AbstractButton>named(page, "Wohnsit.EigeneLiegScha").isSelected());
	}

	@Test
	void rightOfResidenceNeedsItsValue() throws Exception {
		HousingPanel page = Pages.show(13, HousingPanel.class);
		Pages.click(page.rightOfResidenceButton);
		assertTrue(page.valuePanel.isVisible());
		// rejecting runs leave and returns the message that was shown.
		assertEquals("Bitte gelb markierte Felder ergänzen.", DialogAnswer.rejecting(Pages::leave));
		assertEquals(Color.YELLOW, page.cantonField.getBackground());

		page.cantonField.setText("10000");
		assertTrue(Pages.leave());
		assertEquals(3, TaxData.CivilStatus.housing.type);
		assertEquals(10000, TaxData.CivilStatus.housing.cantonValue);
		// The federal value is derived on leaving: 10000 gives 11670, shown with an apostrophe as
		// the thousands separator.
		assertEquals(11670, TaxData.CivilStatus.housing.federalValue);
		assertEquals("11'670", page.federalField.getText());

		page = Pages.show(13, HousingPanel.class);
		assertEquals("10'000", page.cantonField.getText());
		assertTrue(page.valuePanel.isVisible());
	}
}
