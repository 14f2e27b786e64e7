package ch.beldador.et.ag.debts;

import ch.beldador.compos.table.TableModelBase;
import ch.beldador.et.ag.inheritance.InheritancePanel;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.data.records.property.PropertyList;
import ch.beldador.et.ag.utils.securities.Inheritance;
import ch.beldador.et.lib.data.RecordList;
import ch.beldador.et.lib.dialogs.DetailDialog;
import ch.beldador.et.lib.dialogs.RecordPanel;
import ch.beldador.et.lib.form.ValueStore;
import ch.beldador.et.lib.table.ListPanel;
import ch.beldador.et.tax.utils.TaxFormCodes;

import java.awt.event.ActionEvent;

/**
 * Seite "Erbschaften": die Erbschaften (Erbanfall oder unverteilte Erbschaft); jede wird im
 * {@link InheritancePanel} erfasst. Beim Verteilen einer unverteilten Erbschaft meldet dieses
 * den Erbanfall ({@link #handleAction}).
 */
public class ErbschaftenPage extends ListPanel<Inheritance> {

  public ErbschaftenPage() {
    super(true);
  }

  @Override
  public RecordList<Inheritance> getList() {
    return TaxData.AppContext.inheritances;
  }

  /** Neue Erbschaft mit der nächsten freien Nummer */
  @Override
  public Inheritance createItem() {
    Inheritance item = new Inheritance();
    for (Inheritance other : getList()) {
      item.id = (byte) Math.max(item.id, other.id);
    }
    item.id++;
    return item;
  }

  @Override
  public RecordPanel<Inheritance> createDialog(Inheritance item) {
    return new InheritancePanel(item, this, false);
  }

  /** Eine neue Erbschaft wird als neuer Eintrag gezeigt: die Maske fragt zuerst nach der Art der Erbschaft. */
  @Override
  protected void onAction(ActionEvent e) {
    if (e.getSource() != addButton) {
      super.onAction(e);
      return;
    }
    InheritancePanel panel = new InheritancePanel(createItem(), this, false);
    if (new DetailDialog(parentWin, getDialogTitle(), panel, true, true).result) {
      getList().add(panel.record);
    }
    table.refresh();
    notYellow();
    updateState();
  }

  /** Der Erbanfall aus dem Verteilen einer unverteilten Erbschaft wird erfasst und angefügt. */
  public void handleAction(ActionEvent e) {
    InheritancePanel panel = new InheritancePanel((Inheritance) e.getSource(), this, true);
    if (new DetailDialog(parentWin, getDialogTitle(), panel).result) {
      getList().add(panel.record);
    }
    table.refresh();
    updateState();
  }

  /**
   * Ins Formular: der anteilige Ertrag bis zur Teilung (253) und die Anteile am Reinvermögen der
   * unverteilten Erbschaften (717), wie sie die Zusammenfassung der Erbschaft zeigt.
   */
  @Override
  public boolean abrechnen() {
    boolean ok = super.abrechnen();
    long income = 0;
    long share = 0;
    if (getList().ja) {
      for (Inheritance item : getList()) {
        income += item.getIncome();
        if (!item.distributed && item.denominator != 0) {
          long netAssets = Inheritance.sum(item.securitiesList())
              + ((PropertyList) TaxData.AppContext.properties).getRealEstateValue(item.id)
              + Inheritance.sum(item.incomeList()) - Inheritance.sum(item.debtsList());
          share += Math.round((double) netAssets * item.numerator / item.denominator);
        }
      }
    }
    ValueStore.setValue(1, TaxFormCodes.FormCode.pos_253, income);
    ValueStore.setValue(1, TaxFormCodes.FormCode.pos_717, share);
    return ok;
  }

  @Override
  public String getListTitle() {
    return "Liste der Erbschaften";
  }

  @Override
  public String getDialogTitle() {
    return "Erbschaft";
  }

  @Override
  protected String getQuestion() {
    return "Haben Sie im Jahr " + TaxData.AppSettings.getTaxYear() + " eine Erbschaft erhalten oder sind Sie an einer unverteilten Erbschaft beteiligt?";
  }

  @Override
  public int getHelpIndex() {
    return 17;
  }

  @Override
  public TableModelBase<Inheritance> createModel() {
    return new TableModelBase<Inheritance>() {
      {
        columns = new String[] { "Art", "Name", "Todestag", "Anteil" };
        lst = ErbschaftenPage.this.getList();
      }

      @Override
      public Object getValueAt(Inheritance item, int col) {
        switch (col) {
        case 0: return item.distributed ? "Erbanfall" : "unverteilt";
        case 1: return item.firstName + " " + item.lastName;
        case 2: return item.deathDate;
        default: return item.numerator + "/" + item.denominator;
        }
      }
    };
  }
}
