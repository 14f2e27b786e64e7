package ch.beldador.et.ag.income;

import ch.beldador.compos.table.TableModelBase;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.data.income.Leibrenten;
import ch.beldador.et.ag.utils.model.entries.PensionEntry;
import ch.beldador.et.lib.data.RecordList;
import ch.beldador.et.lib.dialogs.RecordPanel;
import ch.beldador.et.lib.form.CodeDefinition;
import ch.beldador.et.lib.form.ValueStore;
import ch.beldador.et.lib.table.ListPanel;
import ch.beldador.et.tax.utils.AppSettings;
import ch.beldador.et.tax.utils.TaxFormCodes.FormCode;

/**
 * Seite "Pensionskassenrente, etc.": jede Rente wird im {@link PensionskassenrentePanel} erfasst;
 * die Tabelle zeigt die Totale der erhaltenen und der steuerbaren Beträge.
 */
public class PensionskassenPage extends ListPanel<PensionEntry> {

	private static final long serialVersionUID = 1L;

	@Override
	public RecordList<PensionEntry> getList() {
		return TaxData.Accounts.pensionInsurances;
	}

	@Override
	public PensionEntry createItem() {
		return new PensionEntry();
	}

	@Override
	public RecordPanel<PensionEntry> createDialog(PensionEntry item) {
		return new PensionskassenrentePanel(item);
	}

	@Override
	public String getListTitle() {
		return "Liste der Renten aus Vorsorge";
	}

	@Override
	public String getDialogTitle() {
		return "Pensionskassenrente, etc.";
	}

	@Override
	protected String getAddLabel() {
		return "Rente";
	}

	@Override
	protected String getQuestion() {
		return "Beziehen " + AppSettings.getSalutation()
				+ " eine Rente aus beruflicher Vorsorge (Pensionskasse), aus der Säule 3a oder eine übrige Rente?";
	}

	@Override
	public int getHelpIndex() {
		return 1;
	}

	/** Ziffern je Person: Pensionskasse nach Übergangsrecht und übrige, Säule 3a, Leibrente privat und altrechtlich, übrige Renten */
	private static final CodeDefinition[][] CODES = {
		{ FormCode.pos_172, FormCode.pos_173, FormCode.pos_174, FormCode.pos_175, FormCode.pos_176, FormCode.pos_179 },
		{ FormCode.pos_192, FormCode.pos_193, FormCode.pos_194, FormCode.pos_195, FormCode.pos_196, FormCode.pos_199 } };
	/** Spalte in {@link #CODES} je Art (Index = {@link PensionEntry#type}), nach Übergangsrecht und sonst */
	private static final int[][] COLUMNS = { {}, { 0, 1 }, { 2, 2 }, { 3, 4 }, { 5, 5 } };

	@Override
	public boolean abrechnen() {
		boolean ok = super.abrechnen();
		positionenAbrechnen();
		return ok;
	}

	/**
	 * Schreibt die steuerbaren Beträge der Renten aus Vorsorge (diese Seite) und der bezogenen Leibrenten
	 * ({@link LeibrentenPage}) in ihre Ziffern, wie sie die E-Steuererklärung meldet; die Rente eines Kindes zählt nicht.
	 */
	static void positionenAbrechnen() {
		long[][] values = new long[2][6];
		for (PensionEntry pension : TaxData.Accounts.pensionInsurances) {
			if (TaxData.Accounts.pensionInsurances.ja && pension.recipient < 2)
				values[pension.recipient][COLUMNS[pension.type][pension.before2002 && pension.before1987 ? 0 : 1]]
						+= Math.round(pension.calculate().taxable);
		}
		for (Leibrenten rente : TaxData.Accounts.annuities) {
			if (TaxData.Accounts.annuities.ja)
				values[rente.personType][rente.art == Leibrenten.Art.ART_LEIBRENTE_PRIVAT ? 3 : 4] += rente.getSteuerwertBerechnung().steuerbar;
		}
		for (int person = 0; person < 2; person++) {
			for (int i = 0; i < CODES[person].length; i++)
				ValueStore.setValue(1, CODES[person][i], values[person][i]);
		}
	}

	@Override
	public TableModelBase<PensionEntry> createModel() {
		return new TableModelBase<PensionEntry>() {
			{
				columns = new String[] { "Empfänger", "Art", "Betrag CHF", "steuerbar" };
				lst = PensionskassenPage.this.getList();
			}

			@Override
			public Object getValueAt(PensionEntry pension, int col) {
				switch (col) {
				case 0: return pension.recipient == 2 ? "Kind" : AppSettings.getPersonType(pension.recipient);
				case 1: return PensionEntry.typeNames[pension.type];
				case 2: return (long) pension.calculate().chfAmount;
				default: return (long) pension.calculate().taxable;
				}
			}

			@Override
			public Object getTotal(int col) {
				if (col < 2) return null;
				long total = 0;
				for (PensionEntry pension : lst)
					total += (long) (col == 2 ? pension.calculate().chfAmount : pension.calculate().taxable);
				return total;
			}
		};
	}
}
