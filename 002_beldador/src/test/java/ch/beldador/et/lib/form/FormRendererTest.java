/*
 * Builds a minimal FormRenderer subclass whose single element holds one row, then checks its
 * layout and what it paints. The test seeds settings and form positions, stores values for both
 * fields in ValueStore, and draws the element with a CellPainter subclass that records each text
 * in painting order.
 */
package ch.beldador.et.lib.form;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;

import ch.beldador.et.lib.data.DataManager;
import ch.beldador.et.lib.ui.CellPainter;
import ch.beldador.et.tax.utils.TaxFormCodes;
import ch.beldador.et.tax.utils.TestApp;

class FormRendererTest {

	/** Ein Formular mit einem Element: Titel, eine Zeile mit Betrag und Kontrollkästchen. */
	static class Form extends FormRenderer {
		/**
		 * Kept so the test can inspect the fields that define() created.
		 */
		Section section;

		@Override
		protected void defineElements() {
			elements = new ElementList();
			cells = new CellList();
			// The x of 303 asserted for the second field depends on the first two widths, 200 and
			// 100.
			addCell(200, 'l', "Sfx");
			addCell(100, 'r', "Edt");
			addCell(30, 'c', "Edt");
		}

		@Override
		protected void defineSections() {
			section = new Section() {
				@Override
				protected void define() {
					// The title text is not a field; only 241 and the checkbox 248 are, hence the
					// size of 2.
					addRowFromBits(cells, 0, "0", "[h=2]Einkommen " + TAX_YEAR_PLACEHOLDER + "|241|[e=chk]248");
				}
			};
			addElement('E', 'E', section, Color.red, "Einkommen");
		}

		@Override
		protected Properties propertiesFor(int valueWidth) {
			return null;
		}

		@Override
		protected String valueFor(int source, int key) {
			// Indexed by source, then key; the test fills source 1.
			return ValueStore.getTable()[source][key];
		}

		@Override
		protected String transformValue(String value, String type, Properties p) {
			// Returns the text unchanged, so the grouping in 12'345 is not added by this override.
			return value;
		}
	}

	@Test
	void drawsTextsAndFieldValuesOfTheElement() {
		TestApp.settings();
		DataManager.getInstance(); // legt mit TaxData die Positionen des Steuerformulars an
		Form form = new Form();
		assertEquals(2, form.section.fields.size());
		assertEquals(303, form.section.fields.get(1).getBounds().x);
		ValueStore.setValue(1, TaxFormCodes.FormCode.pos_241, 12345);
		ValueStore.setValue(1, TaxFormCodes.FormCode.pos_248, 1);

		List<String> texts = new ArrayList<>();
		CellPainter painter = new CellPainter() {
			@Override
			public void drawText(Graphics g) {
				texts.add(text);
				super.drawText(g);
			}
		};
		Graphics2D g = new BufferedImage(400, 100, BufferedImage.TYPE_INT_RGB).createGraphics();
		// Only a lower bound of 22 is checked for the returned height.
		int height = form.drawElement(painter, g, 'E', false);

		int year = ch.beldador.et.ag.utils.data.TaxData.AppSettings.getTaxYear();
		assertEquals(List.of("Einkommen " + year, "12'345", "x"), texts);
		assertTrue(height >= 22);
	}
}
