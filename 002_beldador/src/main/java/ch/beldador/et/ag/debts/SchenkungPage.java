/*
 * Holds the gifts and advance inheritances received or given in TaxData.AppContext.gifts, shows
 * them in a five-column table and edits each one in GiftPanel. Unlike the other list pages here,
 * it writes no form position on leaving and its model defines no total. The question names the tax
 * year read from TaxData.AppSettings.
 */
package ch.beldador.et.ag.debts;

import ch.beldador.compos.table.TableModelBase;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.securities.GiftRecord;
import ch.beldador.et.lib.data.RecordList;
import ch.beldador.et.lib.dialogs.RecordPanel;
import ch.beldador.et.lib.table.ListPanel;

/**
 * Seite "Schenkung / Erbvorbezug": die erhaltenen und ausgerichteten Schenkungen und
 * Erbvorbezüge; jeder Eintrag wird im {@link GiftPanel} erfasst.
 */
public class SchenkungPage extends ListPanel<GiftRecord> {

  public SchenkungPage() {
    super(true);
  }

  @Override
  public RecordList<GiftRecord> getList() {
    return TaxData.AppContext.gifts;
  }

  @Override
  public GiftRecord createItem() {
    return new GiftRecord();
  }

  @Override
  public RecordPanel<GiftRecord> createDialog(GiftRecord item) {
    return new GiftPanel(item);
  }

  @Override
  public String getListTitle() {
    return "Liste der Schenkungen und Erbvorbezüge";
  }

  @Override
  public String getDialogTitle() {
    return "Schenkung / Erbvorbezug";
  }

  @Override
  protected String getQuestion() {
    // The question is built anew on each call from the current tax year setting.
    return "Haben Sie im Jahr " + TaxData.AppSettings.getTaxYear()
        + " Schenkungen oder Erbvorbezüge erhalten oder ausgerichtet?";
  }

  @Override
  public int getHelpIndex() {
    return 16;
  }

  @Override
  public TableModelBase<GiftRecord> createModel() {
    return new TableModelBase<GiftRecord>() {
      {
        columns = new String[] { "Art", "Name", "Datum", "bewegliches Vermögen", "Immobilie" };
        lst = SchenkungPage.this.getList();
      }

      @Override
      public Object getValueAt(GiftRecord gift, int col) {
        switch (col) {
        // typeIndex is used as an index into GiftRecord.captions.
        case 0: return GiftRecord.captions[gift.typeIndex];
        // The name column joins first name and name with a single space; the date is shown as
        // stored.
        case 1: return gift.firstName + " " + gift.name;
        case 2: return gift.date;
        case 3: return gift.movableAssets;
        default: return gift.realEstate;
        }
      }
    };
  }
}
