package ch.beldador.et.ag.aktieoption;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import ch.beldador.compos.combo.IdComboBox;
import ch.beldador.compos.input.NumField;
import ch.beldador.compos.input.TextField;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.securities.positions.FormData;
import ch.beldador.et.lib.dialogs.DetailDialog;
import ch.beldador.et.lib.dialogs.TestDialogs;
import ch.beldador.et.lib.fields.CityField;

class GemeinsamesGuthabenTest extends OnRegisterPage {

	/** Das Wertschriftenverzeichnis öffnet für einen Anteil an gemeinsamen Guthaben die Maske BalanceDetailTabs. */
	@Test
	void shareOfAJointBalanceIsEnteredThroughTheRegister() throws Exception {
		newPosition("Anteile an gemeinsamen Guthaben", () -> {
			SecuritiesTablePanelTest.user(DetailDialog.class, d -> {
				((IdComboBox) TestDialogs.find(d, "AnteileAnGemeinsamenGuthaben.Art")).setSelectedId(1);
				((TextField) TestDialogs.find(d, "Stockwerkeigentum.Gemeinschaft")).setText("STWEG Rosenweg");
				((TextField) TestDialogs.find(d, "Stockwerkeigentum.Strasse")).setText("Rosenweg 4");
				CityField city = TestDialogs.find(d, "Stockwerkeigentum.PlzOrt");
				city.zipField.setText("5000");
				city.cityField.setText("Aarau");
				((NumField) TestDialogs.find(d, "Stockwerkeigentum.Wert")).setValue(12500);
				d.btnOK.doClick();
			});
		});

		assertEquals(1, TaxData.AppContext.securities.size());
		FormData share = (FormData) TaxData.AppContext.securities.get(0);
		assertEquals("STWEG Rosenweg", share.getBezeichnung());
		assertEquals(12500, share.getWert());
	}
}
