/*
 * Enters a share of a joint balance through the securities register. newPosition picks the kind;
 * user() then fills the DetailDialog opened for it by component name and clicks OK. The test
 * checks the FormData in the list, the yield column and category 0. After commitPanel has written
 * the register, it checks the form values.
 */
package ch.beldador.et.ag.aktieoption;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import ch.beldador.compos.combo.IdComboBox;
import ch.beldador.compos.input.NumField;
import ch.beldador.compos.input.TextField;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.securities.positions.FormData;
import ch.beldador.et.lib.dialogs.AbstractFraMain;
import ch.beldador.et.lib.dialogs.DetailDialog;
import ch.beldador.et.lib.dialogs.TestDialogs;
import ch.beldador.et.lib.fields.CityField;
import ch.beldador.et.lib.form.ValueStore;
import ch.beldador.et.tax.utils.TaxFormCodes.FormCode;

class GemeinsamesGuthabenTest extends OnRegisterPage {

	/** Das Wertschriftenverzeichnis öffnet für einen Anteil an gemeinsamen Guthaben die Maske BalanceDetailTabs. */
	@Test
	void shareOfAJointBalanceIsEnteredThroughTheRegister() throws Exception {
		newPosition("Anteile an gemeinsamen Guthaben", () -> {
			// Runs on the thread started by newPosition; user() waits for the shown DetailDialog
			// and acts on it on the event thread.
			SecuritiesTablePanelTest.user(DetailDialog.class, d -> {
				((IdComboBox) TestDialogs.find(d, "AnteileAnGemeinsamenGuthaben.Art")).setSelectedId(1);
				((TextField) TestDialogs.find(d, "Stockwerkeigentum.Gemeinschaft")).setText("STWEG Rosenweg");
				((TextField) TestDialogs.find(d, "Stockwerkeigentum.Strasse")).setText("Rosenweg 4");
				// CityField holds separate zip and city fields, and each is set on its own.
				CityField city = TestDialogs.find(d, "Stockwerkeigentum.PlzOrt");
				city.zipField.setText("5000");
				city.cityField.setText("Aarau");
				((NumField) TestDialogs.find(d, "Stockwerkeigentum.Wert")).setValue(12500);
				((NumField) TestDialogs.find(d, "Stockwerkeigentum.Zinsertrag")).setValue(40);
				d.btnOK.doClick();
			});
		});

		assertEquals(1, TaxData.AppContext.securities.size());
		FormData share = (FormData) TaxData.AppContext.securities.get(0);
		assertEquals("STWEG Rosenweg", share.getBezeichnung());
		assertEquals(12500, share.getWert());
		// Wert und Zinsertrag (mit Verrechnungssteuer) zählen in der Rubrik A und im Formular
		assertEquals(40.0, page.getTable().getValueAt(0, 5));
		assertEquals(share, list.getPositionsByCategory(0)[0]);
		// commitPanel leaves the register page and writes its totals; the form values checked
		// below exist only once it has returned true.
		assertTrue(AbstractFraMain.commitPanel());
		assertEquals(12500, ValueStore.getValue(1, FormCode.pos_711));
		assertEquals(40, ValueStore.getValue(1, FormCode.pos_240));
		assertEquals(1400, ValueStore.getValue(1, FormCode.pos_VST));
	}
}
