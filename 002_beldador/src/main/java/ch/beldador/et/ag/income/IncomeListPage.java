package ch.beldador.et.ag.income;

import ch.beldador.compos.MessageDialog;
import ch.beldador.compos.table.TableModelBase;
import ch.beldador.et.tax.utils.AppSettings;
import ch.beldador.et.ag.utils.data.income.AllowanceIncome;
import ch.beldador.et.ag.utils.data.lists.Accounts;
import ch.beldador.et.ag.utils.models.AllowanceListModel;
import ch.beldador.et.lib.data.RecordList;
import ch.beldador.et.lib.dialogs.AbstractFraMain;
import ch.beldador.et.lib.dialogs.RecordEditor;
import ch.beldador.et.lib.panels.ActionSets;
import ch.beldador.et.lib.registry.ChildRegistry;
import ch.beldador.et.lib.table.AbstractListPage;

/**
 * Income
 */
public final class IncomeListPage extends AbstractListPage<AllowanceIncome>
{/* incomelistpage */

// #region AbstractListPage interface
@Override
public RecordEditor<AllowanceIncome> createEditor(AllowanceIncome srcRecord)
{
  return new IncomeEditor(srcRecord);
}/* createeditor */

@Override
public RecordList<AllowanceIncome> getRecordList()
{
  return Accounts.incomes;
}/* getRecordList */

@Override
public AllowanceIncome createRecord()
{
  return new AllowanceIncome();
}

@Override
protected String getTitle()
{
  return "Haupterwerb/Nebenerwerb";
}/* getTitle */

@Override
public String getDescription()
{
  return "Liste der Einkommen aus unselbständiger Erwerbstätigkeit";
}

@Override
public TableModelBase<AllowanceIncome> createTableModel()
{
  return new AllowanceListModel(getRecordList());
}/* createTableModel */
// #endregion

// #region AbstractListPage interface overrides
@Override
protected String getQuestion()
{
  return "Bezogen " + AppSettings.getSalutation() + " Lohn aus unselbständiger Erwerbstätigkeit?";
}/* getquestion */

@Override
public String getNote()
{
  return "";
}/* getnote */

@Override
public int getHelpNr()
{
  return 44;
}/* gethelpNr */

@Override
public boolean abrechnen()
{
  boolean result = super.abrechnen();
  ChildRegistry.reset((byte) 0);
  return result;
}/* abrechnen */

@Override
public boolean confirmDelete(int index)
{
  return super.askDelete(index,
      "Möchten Sie den aktuellen Datensatz samt allfälligen abhängigen Daten löschen?");
}/* confirmdelete */

@Override
public boolean confirmLeave()
{
  if ( getRecordList().isEmpty() )
    return true;
  boolean confirmed =
      MessageDialog
          .confirm(
              frame,
              "Beim Wechsel werden die erfassten Daten dieser Maske gelöscht, samt allfälligen abhängigen Daten!\nWollen Sie wechseln?");
  if ( confirmed )
    getRecordList().clear();
  return confirmed;
}/* confirmleave */
// #endregion

@Override
public void showHistory()
{
  try
  {
    ActionSets.setAction(ActionSets.ActionId.HISTORY);
    AbstractFraMain.commitPanel();
    AbstractFraMain.getInstance().belegPanel.refresh();
  } catch ( Exception ex )
  {
    ex.printStackTrace();
  } finally
  {
    ActionSets.setAction(ActionSets.ActionId.DEFAULT);
  }
}/* showhistory */
}/* incomelistpage */
