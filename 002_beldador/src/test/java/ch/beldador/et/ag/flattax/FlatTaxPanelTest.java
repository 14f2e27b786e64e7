/*
 * Tests FlatTaxPanel inside a minimal DetailPanel: it clicks the yes and no boxes, fills the rate
 * and checks what saveToModel writes to a Security. The helpers take the child components by their
 * index (1 yes, 2 no, 4 rate), so they depend on the order in which the panel adds its components.
 * DialogAnswer.clicking is called before the click that opens a confirmation dialog.
 */
package ch.beldador.et.ag.flattax;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;

import org.junit.jupiter.api.Test;

import ch.beldador.compos.CheckBox;
import ch.beldador.compos.DialogAnswer;
import ch.beldador.compos.input.NumField;
import ch.beldador.et.ag.utils.securities.positions.Security;
import ch.beldador.et.lib.dialogs.DetailPanel;

class FlatTaxPanelTest {

	/** Maske einer ausländischen Position mit dem DA-1-Teil, wie der Konto-Dialog ihn einbaut. */
	static class ForeignPositionPanel extends DetailPanel<Security> {
		/**
		 * Field initializers run after super(record), so the panel receives an already initialized
		 * DetailPanel.
		 */
		final FlatTaxPanel<Security> flatTax = new FlatTaxPanel<>(this);

		ForeignPositionPanel(Security record) {
			super(record);
			add(flatTax);
		}
	}

	private static CheckBox yes(FlatTaxPanel<?> p) {
		return (CheckBox) p.getComponent(1);
	}

	private static CheckBox no(FlatTaxPanel<?> p) {
		return (CheckBox) p.getComponent(2);
	}

	private static NumField percent(FlatTaxPanel<?> p) {
		return (NumField) p.getComponent(4);
	}

	@Test
	void claimedFlatTaxCreditKeepsTheForeignTaxRate() throws Exception {
		Security position = new Security();
		FlatTaxPanel<Security> panel = new ForeignPositionPanel(position).flatTax;
		panel.loadFromModel();
		assertTrue(no(panel).isSelected());
		assertFalse(percent(panel).isVisible());

		yes(panel).doClick();
		assertFalse(no(panel).isSelected());
		assertTrue(percent(panel).isVisible());
		// ohne Satz ist die Angabe unvollständig
		assertFalse(panel.saveToModel());
		assertEquals(Color.YELLOW, percent(panel).getBackground());

		percent(panel).setText("15");
		assertTrue(panel.saveToModel());
		assertTrue(position.isFixed());
		assertEquals(15, position.getRatio());

		// "Nein" verwirft den Satz erst nach Rückfrage
		DialogAnswer keep = DialogAnswer.clicking("Nein");
		no(panel).doClick();
		assertEquals("Beim Wechsel werden die erfassten Daten dieser Maske gelöscht!\nMöchten Sie wechseln?", keep.message());
		assertTrue(yes(panel).isSelected());
		// This time the switch is confirmed, and saving clears both the fixed flag and the rate,
		// down to 0.
		DialogAnswer.clicking("Ja");
		no(panel).doClick();
		assertTrue(panel.saveToModel());
		assertFalse(position.isFixed());
		assertEquals(0, position.getRatio());
	}
}
