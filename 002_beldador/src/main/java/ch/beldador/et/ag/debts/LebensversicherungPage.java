/*
 * Keeps the list of life and annuity insurances with a surrender value in
 * TaxData.AppContext.lifeInsurances, shows it as a table and edits one record at a time in
 * InsurancePanel. On leaving, abrechnen adds the surrender values to the tax values of the
 * annuities in TaxData.Accounts.annuities and writes the sum to form position 716. Because of
 * this, the result also depends on the state of the annuity list. The table total counts only this
 * page's insurances and ignores the yes/no flag.
 */
package ch.beldador.et.ag.debts;

import ch.beldador.compos.buttons.RadioButton;
import ch.beldador.compos.buttons.RadioGroup;
import ch.beldador.compos.input.NumField;
import ch.beldador.compos.input.TextField;
import ch.beldador.compos.input.YearField;
import ch.beldador.compos.table.TableModelBase;
import ch.beldador.compos.validation.FormValidator;
import ch.beldador.compos.validation.Validatable;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.data.income.Leibrenten;
import ch.beldador.et.ag.utils.model.assets.LifeInsurance;
import ch.beldador.et.lib.data.RecordList;
import ch.beldador.et.lib.dialogs.DataPanel;
import ch.beldador.et.lib.dialogs.RecordPanel;
import ch.beldador.et.lib.form.ValueStore;
import ch.beldador.et.lib.table.ListPanel;
import ch.beldador.et.tax.utils.AppSettings;
import ch.beldador.et.tax.utils.TaxFormCodes;

import java.awt.GridLayout;

import javax.swing.JLabel;

/**
 * Seite "Lebens- / Rentenversicherungen": die rückkaufsfähigen Versicherungen mit ihrem
 * Rückkaufswert am Ende der Steuerperiode.
 */
public class LebensversicherungPage extends ListPanel<LifeInsurance> {

  public LebensversicherungPage() {
    super(true);
  }

  @Override
  public RecordList<LifeInsurance> getList() {
    return TaxData.AppContext.lifeInsurances;
  }

  @Override
  public LifeInsurance createItem() {
    return new LifeInsurance();
  }

  @Override
  public RecordPanel<LifeInsurance> createDialog(LifeInsurance item) {
    return new InsurancePanel(item);
  }

  /**
   * Rückkaufswerte ins Formular (716); wie im E-Steuer-XML zählen dazu die Steuerwerte der bezogenen
   * Leibrenten (Seite "Leibrenten").
   */
  @Override
  public boolean abrechnen() {
    boolean ok = super.abrechnen();
    long total = 0;
    // Each list counts only when its ja flag is set; with both unset the total stays 0 and that 0
    // is still written to 716.
    if (getList().ja)
      for (LifeInsurance insurance : getList()) total += insurance.amount;
    if (TaxData.Accounts.annuities.ja)
      for (Leibrenten rente : TaxData.Accounts.annuities) total += rente.getSteuerwertBerechnung().total;
    ValueStore.setValue(1, TaxFormCodes.FormCode.pos_716, total);
    return ok;
  }

  @Override
  public String getListTitle() {
    return "Liste der Lebens- und Rentenversicherungen";
  }

  @Override
  public String getDialogTitle() {
    return "Lebens- / Rentenversicherung";
  }

  @Override
  protected String getQuestion() {
    return "Haben Sie rückkaufsfähige Lebens- oder Rentenversicherungen?";
  }

  @Override
  public int getHelpIndex() {
    return 106;
  }

  @Override
  public TableModelBase<LifeInsurance> createModel() {
    return new TableModelBase<LifeInsurance>() {
      {
        columns = new String[] { "Art", "Gesellschaft", "Police", "Rückkaufswert" };
        lst = LebensversicherungPage.this.getList();
      }

      @Override
      public Object getValueAt(LifeInsurance insurance, int col) {
        switch (col) {
        // kind is used as an index into KINDS; the dialog sets it to 1 or 2 from the values of its
        // radios.
        case 0: return LifeInsurance.KINDS[insurance.kind];
        case 1: return insurance.company;
        case 2: return insurance.policyNumber;
        default: return insurance.amount;
        }
      }

      @Override
      public Object getTotal(int col) {
        // Only the surrender values of this list are summed, for column 3, so annuities counted in
        // 716 are not part of this total.
        long total = 0;
        for (LifeInsurance insurance : lst) total += insurance.amount;
        return col == 3 ? total : null;
      }
    };
  }

  /** Maske einer Versicherung. */
  static class InsurancePanel extends DataPanel<LifeInsurance> {
    /**
     * Two groups: one chooses the person (filer or spouse), the other the kind of insurance.
     */
    final RadioGroup personGroup = new RadioGroup();
    final RadioGroup kindGroup = new RadioGroup();
    final RadioButton recorderRadio = new RadioButton();
    final RadioButton wifeRadio = new RadioButton();
    final RadioButton lifeRadio = new RadioButton();
    final RadioButton annuityRadio = new RadioButton();
    final TextField companyField = new TextField(30);
    final TextField policyField = new TextField(20);
    final YearField startField = new YearField();
    final YearField endField = new YearField();
    final NumField amountField = new NumField();

    InsurancePanel(LifeInsurance insurance) {
      super(insurance);
      setLayout(new GridLayout(0, 2, 5, 2));
      setBorder(createTitledBorder());
      recorderRadio.setText(AppSettings.PERSON_TYPE_0);
      // Each radio carries the byte that its group returns from getSelectedValue: person 0 or 1,
      // and kind 1 or 2, matching the KINDS index used as the kind radio's text.
      recorderRadio.setValue((byte) 0);
      wifeRadio.setText(AppSettings.PERSON_TYPE_1);
      wifeRadio.setValue((byte) 1);
      lifeRadio.setText(LifeInsurance.KINDS[1]);
      lifeRadio.setValue((byte) 1);
      annuityRadio.setText(LifeInsurance.KINDS[2]);
      annuityRadio.setValue((byte) 2);
      personGroup.add(recorderRadio);
      personGroup.add(wifeRadio);
      kindGroup.add(lifeRadio);
      kindGroup.add(annuityRadio);
      add(recorderRadio);
      add(wifeRadio);
      add(lifeRadio);
      add(annuityRadio);
      add(new JLabel("Versicherungsgesellschaft"));
      add(companyField);
      add(new JLabel("Policen-Nummer"));
      add(policyField);
      add(new JLabel("Abschlussjahr"));
      add(startField);
      add(new JLabel("Ablaufjahr"));
      add(endField);
      add(new JLabel("Rückkaufswert " + TaxData.AppSettings.getReferenceDate()));
      add(amountField);
      amountField.setLength(8);
    }

    @Override
    public void einrichten() {
      helpNr = 106;
      personGroup.getButton(data.person).setSelected(true);
      kindGroup.getButton(data.kind).setSelected(true);
      // The spouse radio can be clicked only for married filers; a stored choice of 1 is still
      // shown selected.
      wifeRadio.setEnabled(TaxData.CivilStatus.isMarried());
      companyField.setText(data.company);
      policyField.setText(data.policyNumber);
      startField.setYear(data.year1);
      endField.setYear(data.year2);
      amountField.setValue(data.amount);
    }

    @Override
    public boolean abrechnen() {
      data.person = personGroup.getSelectedValue();
      data.kind = kindGroup.getSelectedValue();
      data.company = companyField.getText();
      data.policyNumber = policyField.getText();
      data.year1 = startField.getYear();
      data.year2 = endField.getYear();
      data.amount = amountField.getLongValue();
      // Only company and amount are validated. Policy number and years are stored as entered, and
      // every field is copied into data before validation runs.
      return new FormValidator(new Validatable[] { companyField, amountField }).validate();
    }

    @Override
    public void setNames() {
      // All component names share this prefix, followed by group and option, e.g.
      // Lebensversicherungen.Person.Ehepartner.
      String s = "Lebensversicherungen";
      setName(s);
      recorderRadio.setName(s + ".Person.Erfasser");
      wifeRadio.setName(s + ".Person.Ehepartner");
      lifeRadio.setName(s + ".Art.Lebensversicherung");
      annuityRadio.setName(s + ".Art.Rentenversicherung");
      companyField.setName(s + ".Gesellschaft");
      policyField.setName(s + ".Police");
      startField.setName(s + ".Abschlussjahr");
      endField.setName(s + ".Ablaufjahr");
      amountField.setName(s + ".Rueckkaufswert");
    }
  }
}
