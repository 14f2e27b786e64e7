/*
 * Keeps debts other than mortgages in TaxData.AppContext.debts, edits each one in DebtPanel and
 * shows type, creditor, amount and interest in a table with totals for the two money columns. On
 * leaving, the base class commits the list, and then writeAssetPositions writes the debt and
 * interest positions together with those of the securities list.
 */
package ch.beldador.et.ag.debts;

import ch.beldador.compos.table.TableModelBase;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.securities.DebtModel;
import ch.beldador.et.lib.data.RecordList;
import ch.beldador.et.lib.dialogs.RecordPanel;
import ch.beldador.et.lib.table.ListPanel;

/**
 * Seite "Kredite / Schulden (ohne Hypotheken)": jede Schuld wird im {@link DebtPanel} erfasst;
 * die Tabelle zeigt die Totale der Schulden und Zinsen.
 */
public class SchuldenPage extends ListPanel<DebtModel> {

    public SchuldenPage() {
        super(true);
    }

    @Override
    public RecordList<DebtModel> getList() {
        return TaxData.AppContext.debts;
    }

    @Override
    public DebtModel createItem() {
        return new DebtModel();
    }

    @Override
    public RecordPanel<DebtModel> createDialog(DebtModel item) {
        return new DebtPanel(item);
    }

    /** Schulden und Schuldzinsen ins Formular (310/311, 750/751), mit denen des Wertschriftenverzeichnisses */
    @Override
    public boolean abrechnen() {
        // writeAssetPositions runs whatever the base class returns; only that result is passed on.
        boolean ok = super.abrechnen();
        TaxData.AppContext.writeAssetPositions();
        return ok;
    }

    @Override
    public String getListTitle() {
        return "Liste der Schulden (ohne Hypotheken)";
    }

    @Override
    public String getDialogTitle() {
        return "Kredite / Schulden";
    }

    @Override
    protected String getQuestion() {
        // The question names the current tax year on each call.
        return "Haben Sie Schulden (ohne Hypotheken) oder haben Sie im Jahr " + TaxData.AppSettings.getTaxYear()
                + " Schuldzinsen bezahlt?";
    }

    @Override
    public int getHelpIndex() {
        return 105;
    }

    @Override
    public TableModelBase<DebtModel> createModel() {
        return new TableModelBase<DebtModel>() {
            {
                columns = new String[] { "Art der Schuld", "Gläubiger", "Schuldbetrag", "Zins" };
                lst = SchuldenPage.this.getList();
            }

            @Override
            public Object getValueAt(DebtModel debt, int col) {
                switch (col) {
                // debtType is shown as stored, without a lookup.
                case 0: return debt.debtType;
                case 1: return debt.creditorName;
                case 2: return debt.debtAmount;
                default: return debt.interest;
                }
            }

            @Override
            public Object getTotal(int col) {
                long total = 0;
                // Each row adds its debt amount when column 2 is asked for and its interest
                // otherwise; the sum is returned only for columns 2 and 3. Example: debts of
                // 10'000 and 5'000 with interest of 300 and 100 give 15'000 and 400.
                for (DebtModel debt : lst)
                    total += col == 2 ? debt.debtAmount : debt.interest;
                return col < 2 ? null : total;
            }
        };
    }
}
