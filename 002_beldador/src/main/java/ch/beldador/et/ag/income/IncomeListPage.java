package ch.beldador.et.ag.income;

import ch.beldador.compos.MessageDialog;
import ch.beldador.compos.table.TableModelBase;
import ch.beldador.et.tax.utils.AppSettings;
import ch.beldador.et.ag.child.PersonPage;
import ch.beldador.et.ag.utils.model.income.AllowanceIncome;
import ch.beldador.et.ag.utils.model.income.AllowanceIncome.AllowanceEntry;
import ch.beldador.et.ag.utils.data.TaxData.Accounts;
import ch.beldador.et.ag.utils.models.AllowanceListModel;
import ch.beldador.et.lib.data.RecordList;
import ch.beldador.et.lib.dialogs.AbstractFraMain;
import ch.beldador.et.lib.dialogs.RecordPanel;
import ch.beldador.et.lib.form.ValueStore;
import ch.beldador.et.lib.panels.ActionSets;
import ch.beldador.et.lib.registry.ChildRegistry;
import ch.beldador.et.lib.table.ListPanel;
import ch.beldador.et.tax.utils.TaxFormCodes.FormCode;

/**
 * Income
 */
public final class IncomeListPage extends ListPanel<AllowanceIncome>
{/* incomelistpage */

// #region AbstractListPage interface
@Override
public RecordPanel<AllowanceIncome> createDialog(AllowanceIncome srcRecord)
{
  return new IncomeEditor(srcRecord);
}/* createeditor */

@Override
public RecordList<AllowanceIncome> getList()
{
  return Accounts.incomes;
}/* getRecordList */

@Override
public AllowanceIncome createItem()
{
  return new AllowanceIncome();
}

@Override
public String getDialogTitle()
{
  return "Haupterwerb/Nebenerwerb";
}/* getTitle */

@Override
public String getListTitle()
{
  return "Liste der Einkommen aus unselbständiger Erwerbstätigkeit";
}

@Override
public TableModelBase<AllowanceIncome> createModel()
{
  return new AllowanceListModel(getList());
}/* createTableModel */
// #endregion

// #region AbstractListPage interface overrides
@Override
protected String getQuestion()
{
  return "Bezogen " + AppSettings.getSalutation() + " Lohn aus unselbständiger Erwerbstätigkeit?";
}/* getquestion */

public String getNote()
{
  return "";
}/* getnote */

@Override
public int getHelpIndex()
{
  return 44;
}/* gethelpNr */

@Override
public boolean abrechnen()
{
  boolean result = super.abrechnen();
  ChildRegistry.reset((byte) 0);
  positionenAbrechnen();
  return result;
}/* abrechnen */

/**
 * Schreibt die Löhne und die Abzüge der Lohnerfassungen ins Formular: Haupterwerb samt regelmässigem
 * Nebenerwerb (010/020, wie ihn die eTax-Datei als Haupterwerb meldet), unregelmässiger Nebenerwerb (030/040),
 * Verpflegung (324/344), Wochenaufenthalt ohne die Heimfahrten, die zu den Fahrtkosten zählen (326/346),
 * Bruttolöhne im vereinfachten Verfahren (690); dazu die Abzüge der Folgeseiten, die von den Löhnen abhängen,
 * den Versicherungsabzug Bund (b61, je nach Pensionskasse) und den Zweitverdienerabzug Bund (b62): die Hälfte
 * des tieferen Lohns beider Ehegatten, mindestens und höchstens {@code AppSettings.LONG_PAIR_A}, nicht mehr als dieser Lohn.
 */
static void positionenAbrechnen()
{
  long[][] wages = new long[3][2];
  long[] stays = new long[2];
  for ( AllowanceIncome income : Accounts.incomes )
  {
    int kind = income.typeCode == 5 ? 2 : ( income.typeCode == 2 && !income.regular ) ? 1 : 0;
    wages[kind][income.gender] += income.netSalary;
    stays[income.gender] += income.getEntriesTotal(AllowanceEntry.VERPFLEGUNG) + income.getEntriesTotal(AllowanceEntry.UNTERKUNFT);
  }
  long[] meals = Accounts.professional.getMealCosts();
  ValueStore.setValue(1, FormCode.pos_010, wages[0][0]);
  ValueStore.setValue(1, FormCode.pos_020, wages[0][1]);
  ValueStore.setValue(1, FormCode.pos_030, wages[1][0]);
  ValueStore.setValue(1, FormCode.pos_040, wages[1][1]);
  ValueStore.setValue(1, FormCode.pos_690, wages[2][0] + wages[2][1]);
  ValueStore.setValue(1, FormCode.pos_324, meals[0]);
  ValueStore.setValue(1, FormCode.pos_344, meals[1]);
  ValueStore.setValue(1, FormCode.pos_326, stays[0]);
  ValueStore.setValue(1, FormCode.pos_346, stays[1]);
  long lower = Math.min(wages[0][0] + wages[1][0] + wages[2][0], wages[0][1] + wages[1][1] + wages[2][1]);
  ValueStore.setValue(1, FormCode.pos_BundZweitverdienerAbzug,
      Math.min(lower, Math.max(AppSettings.LONG_PAIR_A[0], Math.min(AppSettings.LONG_PAIR_A[1], lower / 2))));
  PersonPage.positionenAbrechnen();
  LumpSumDeductionPanel.positionenAbrechnen();
  OccupationalExpensesPanel.positionenAbrechnen();
}/* positionenAbrechnen */

@Override
public boolean confirmDelete(int index)
{
  return super.askDelete(index,
      "Möchten Sie den aktuellen Datensatz samt allfälligen abhängigen Daten löschen?");
}/* confirmdelete */

@Override
public boolean confirmLeave()
{
  if ( getList().isEmpty() )
    return true;
  boolean confirmed =
      MessageDialog
          .confirm(
              parentWin,
              "Beim Wechsel werden die erfassten Daten dieser Maske gelöscht, samt allfälligen abhängigen Daten!\nWollen Sie wechseln?");
  if ( confirmed )
    getList().clear();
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
