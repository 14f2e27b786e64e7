/*
 * Checks that a representative entered on the power-of-attorney page is stored in TaxData and
 * shown again when the page is loaded a second time.
 */
package ch.beldador.et.ag.child;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.AbstractButton;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.aargau.ProgramWindow;

class VertreterPageTest {

	@BeforeEach
	void newDeclaration() throws Exception {
		ProgramWindow.start();
		TaxData.reset();
	}

	@Test
	void representativeWithRestrictedPowerOfAttorneyIsKept() throws Exception {
		VertreterPage page = Pages.show(9, VertreterPage.class);
		Pages.click(Pages.<AbstractButton>named(page, "Vertreter.Ja"));
		RueckfragenPanelTest.type(page, "Vertreter.Name", "Muster");
		RueckfragenPanelTest.type(page, "Vertreter.Vorname", "Anna");
		// The shared address helper is expected to fill street, zip, place and telephone, as the
		// checks below show.
		RueckfragenPanelTest.address(page, "Vertreter");
		assertTrue(Pages.leave());

		TaxData.Vertreter kept = TaxData.CivilStatus.Representative;
		assertTrue(kept.isVertreterJa());
		assertEquals("Anna Muster, Bahnhofstrasse 1, 5000 Aarau", kept.getVorname() + " " + kept.getName() + ", "
				+ kept.getStrasse() + ", " + kept.getPlz() + " " + kept.getOrt());

		// Showing the page again reloads it from TaxData. The selected "Ja" button and the
		// telephone text therefore show that the values survived leaving the page.
		page = Pages.show(9, VertreterPage.class);
		assertTrue(Pages.<AbstractButton>named(page, "Vertreter.Ja").isSelected());
		assertEquals("062 123 45 67", Pages.<JTextComponent>named(page, "Vertreter.Tel").getText());
	}
}
