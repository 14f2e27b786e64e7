/*
 * Tests the ex-spouse page: alimony entered in the dialog is stored, shown in the page total and
 * written to the form, and the panel refuses a record without amounts until a lump sum is chosen.
 */
package ch.beldador.et.ag.child;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Container;

import javax.swing.AbstractButton;
import javax.swing.JLabel;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.model.person.ExSpouse;
import ch.beldador.et.aargau.ProgramWindow;
import ch.beldador.et.lib.form.ValueStore;
import ch.beldador.et.tax.utils.TaxFormCodes.FormCode;

class ExEhepartnerPageTest {

	@BeforeEach
	void newDeclaration() throws Exception {
		ProgramWindow.start();
		TaxData.reset();
	}

	private static void exSpouse(Container dialog) {
		RueckfragenPanelTest.type(dialog, "ExEhepartner.Name", "Muster");
		RueckfragenPanelTest.type(dialog, "ExEhepartner.Vorname", "Eva");
	}

	@Test
	void alimonyReceivedAndPaidAreKept() throws Exception {
		ExEhepartnerPage page = Pages.show(12, ExEhepartnerPage.class);
		Pages.click(Pages.<AbstractButton>named(page, "Liste.Ja"));
		// Entering the amounts makes the record count as alimony paid in instalments.
		Thread user = Pages.answer(dialog -> {
			exSpouse(dialog);
			RueckfragenPanelTest.type(dialog, "ExEhepartner.Erhalten", "12000");
			RueckfragenPanelTest.type(dialog, "ExEhepartner.Bezahlt", "3000");
		});
		Pages.click(Pages.<AbstractButton>named(page, "Liste.Neu"));
		user.join();

		ExSpouse kept = TaxData.CivilStatus.exSpouses.get(0);
		assertEquals("Eva Muster 12000 3000", kept.firstName + " " + kept.lastName + " " + kept.received + " " + kept.paid);
		assertTrue(kept.alimonyInstalments);
		// The page's total label shows the amounts received and paid.
		assertEquals("Total erhalten 12000, bezahlt 3000", Pages.<JLabel>named(page, "Liste.Total").getText());
		assertTrue(Pages.leave());
		// Einkommen 251, Abzug 361: das Reineinkommen folgt
		assertEquals(12000, ValueStore.getValue(1, FormCode.pos_251));
		assertEquals(3000, ValueStore.getValue(1, FormCode.pos_361));
		// 12000 received minus 3000 paid gives a net income of 9000.
		assertEquals(9000, ValueStore.getValue(1, FormCode.pos_401));
	}

	@Test
	void anExSpouseWithoutAlimonyIsRefused() {
		// Without a dialog, setNames must run before any field can be looked up by name.
		ExSpousePanel panel = new ExSpousePanel(new ExSpouse());
		panel.einrichten();
		panel.setNames();
		exSpouse(panel);
		assertFalse(panel.abrechnen());
		assertEquals(Color.YELLOW, panel.receivedField.getBackground());
		// A lump sum with an amount paid is accepted and clears the instalment flag.
		Pages.<AbstractButton>named(panel, "ExEhepartner.Kapitalabfindung").doClick();
		panel.paidField.setText("50000");
		assertTrue(panel.abrechnen());
		assertTrue(panel.record.lumpSum);
		assertFalse(panel.record.alimonyInstalments);
	}
}
