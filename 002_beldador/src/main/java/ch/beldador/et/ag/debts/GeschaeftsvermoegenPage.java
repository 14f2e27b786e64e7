/*
 * Lists the business assets of the bookkeeping accounts as a table of description and value, and
 * edits each one in an AssetPanel dialog. The ListPanel base drives the page: it takes the rows
 * from getList, creates new ones with createItem and opens createDialog for a row. The table model
 * and the dialog work on the same shared TaxData.Bookkeeping.accounts list. On leaving, the page
 * writes the asset positions through TaxData.AppContext.
 */
package ch.beldador.et.ag.debts;

import ch.beldador.compos.input.NumField;
import ch.beldador.compos.input.TextField;
import ch.beldador.compos.table.TableModelBase;
import ch.beldador.compos.validation.FormValidator;
import ch.beldador.compos.validation.Validatable;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.data.records.BusinessAsset;
import ch.beldador.et.lib.data.RecordList;
import ch.beldador.et.lib.dialogs.DataPanel;
import ch.beldador.et.lib.dialogs.RecordPanel;
import ch.beldador.et.lib.table.ListPanel;

import java.awt.GridLayout;

import javax.swing.JLabel;

/**
 * Seite "übriges Geschäftsvermögen (Bilanzaktiven)": die Aktiven der Buchhaltung; sind welche
 * erfasst, können Schulden dem Geschäftsvermögen zugewiesen werden ({@link DebtPanel}).
 */
public class GeschaeftsvermoegenPage extends ListPanel<BusinessAsset> {

  public GeschaeftsvermoegenPage() {
    super(true);
  }

  @Override
  public TaxData.BookkeepingAccounts getList() {
    return TaxData.Bookkeeping.accounts;
  }

  @Override
  public BusinessAsset createItem() {
    return new BusinessAsset();
  }

  @Override
  public RecordPanel<BusinessAsset> createDialog(BusinessAsset item) {
    return new AssetPanel(item);
  }

  /** Bilanzaktiven ins Formular (740), mit dem Geschäftsvermögen des Wertschriftenverzeichnisses */
  @Override
  public boolean abrechnen() {
    // The result of the base class is kept and returned, but writeAssetPositions runs even when
    // that result is false.
    boolean ok = super.abrechnen();
    TaxData.AppContext.writeAssetPositions();
    return ok;
  }

  @Override
  public String getListTitle() {
    return "Liste der Bilanzaktiven";
  }

  @Override
  public String getDialogTitle() {
    return "übriges Geschäftsvermögen";
  }

  @Override
  protected String getQuestion() {
    return "Haben Sie übriges Geschäftsvermögen (Bilanzaktiven)?";
  }

  @Override
  public int getHelpIndex() {
    return 128;
  }

  @Override
  public TableModelBase<BusinessAsset> createModel() {
    return new TableModelBase<BusinessAsset>() {
      {
        columns = new String[] { "Bezeichnung", "Wert" };
        // The model reads the same list object that the page returns, so the rows it shows are the
        // rows added or changed on the page.
        lst = GeschaeftsvermoegenPage.this.getList();
      }

      @Override
      public Object getValueAt(BusinessAsset asset, int col) {
        return col == 0 ? asset.description : (Object) asset.value;
      }

      @Override
      public Object getTotal(int col) {
        // The value total is summed for every column but returned only for column 1; other columns
        // get null. Example: assets of 12'000 and 3'000 give 15'000 under Wert.
        long total = 0;
        for (BusinessAsset asset : lst) total += asset.value;
        return col == 1 ? total : null;
      }
    };
  }

  /** Maske eines Aktivums. */
  static class AssetPanel extends DataPanel<BusinessAsset> {
    final TextField descriptionField = new TextField(30);
    final NumField valueField = new NumField();

    AssetPanel(BusinessAsset asset) {
      super(asset);
      // Zero rows means any number of rows in two columns, label then field, with gaps of 5 px
      // across and 2 px down.
      setLayout(new GridLayout(0, 2, 5, 2));
      setBorder(createTitledBorder());
      add(new JLabel("Bezeichnung"));
      add(descriptionField);
      add(new JLabel("Wert " + TaxData.AppSettings.getReferenceDate()));
      add(valueField);
      valueField.setLength(8);
    }

    @Override
    public void einrichten() {
      helpNr = 128;
      descriptionField.setText(data.description);
      valueField.setValue(data.value);
    }

    @Override
    public boolean abrechnen() {
      // The fields are copied into data before validation runs, so the record holds what was typed
      // even when validate returns false.
      data.description = descriptionField.getText();
      data.value = valueField.getLongValue();
      return new FormValidator(new Validatable[] { descriptionField, valueField }).validate();
    }

    @Override
    public void setNames() {
      String s = "Geschaeftsvermoegen";
      setName(s);
      descriptionField.setName(s + ".Bezeichnung");
      valueField.setName(s + ".Wert");
    }
  }
}
