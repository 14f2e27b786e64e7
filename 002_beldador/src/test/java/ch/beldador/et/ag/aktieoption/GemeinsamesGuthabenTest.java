package ch.beldador.et.ag.aktieoption;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import ch.beldador.compos.chooser.ImportChooser;
import ch.beldador.compos.combo.IdComboBox;
import ch.beldador.compos.input.NumField;
import ch.beldador.compos.input.TextField;
import ch.beldador.et.ag.unterjaehrig.WillkommenPage;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.securities.positions.FormData;
import ch.beldador.et.lib.dialogs.DetailDialog;
import ch.beldador.et.lib.dialogs.TestDialogs;
import ch.beldador.et.lib.dialogs.TestFrame;
import ch.beldador.et.lib.fields.CityField;

class GemeinsamesGuthabenTest {

	/** Das Wertschriftenverzeichnis öffnet für einen Anteil an gemeinsamen Guthaben die Maske BalanceDetailTabs. */
	@Test
	void shareOfAJointBalanceIsEnteredThroughTheRegister() throws Exception {
		TestFrame.start();
		TaxData.reset();
		TestFrame.show(1, WillkommenPage.class);
		SecuritiesTablePanel page = TestFrame.show(SecuritiesTablePanelTest.PAGE, SecuritiesTablePanel.class);
		new Thread(() -> {
			try {
				SecuritiesTablePanelTest.user(ImportChooser.class, c -> {
					c.list.setSelectedValue("Anteile an gemeinsamen Guthaben", false);
					c.btnOK.doClick();
				});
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
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}).start();
		page.importButton.doClick();

		assertEquals(1, TaxData.AppContext.securities.size());
		FormData share = (FormData) TaxData.AppContext.securities.get(0);
		assertEquals("STWEG Rosenweg", share.getBezeichnung());
		assertEquals(12500, share.getWert());
	}
}
