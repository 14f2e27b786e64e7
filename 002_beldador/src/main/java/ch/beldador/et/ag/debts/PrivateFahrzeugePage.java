/*
 * Keeps private vehicles and other assets in TaxData.AppContext.vehicles, edits each entry in
 * VehicleTaxPanel and shows their tax values in a table. On leaving, abrechnen splits the tax
 * values by vehicleType into two form positions: entries of type 4 go to 718 and every other entry
 * goes to 719. The table labels and the year column follow the same type test.
 */
package ch.beldador.et.ag.debts;

import ch.beldador.compos.table.TableModelBase;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.data.securities.VehicleData;
import ch.beldador.et.lib.data.RecordList;
import ch.beldador.et.lib.dialogs.RecordPanel;
import ch.beldador.et.lib.form.ValueStore;
import ch.beldador.et.lib.table.ListPanel;
import ch.beldador.et.tax.utils.TaxFormCodes;

/**
 * Seite "private Fahrzeuge und übrige Vermögenswerte": jeder Eintrag wird im
 * {@link VehicleTaxPanel} erfasst; die Tabelle zeigt das Total der Steuerwerte.
 */
public class PrivateFahrzeugePage extends ListPanel<VehicleData>
{
    public PrivateFahrzeugePage()
    {
        super(true);
    }

    @Override
    public RecordList<VehicleData> getList()
    {
        return TaxData.AppContext.vehicles;
    }

    @Override
    public VehicleData createItem()
    {
        return new VehicleData();
    }

    @Override
    public RecordPanel<VehicleData> createDialog(VehicleData item)
    {
        return new VehicleTaxPanel(item);
    }

    /** Steuerwerte ins Formular: Fahrzeuge (718), übrige Vermögenswerte (719) */
    @Override
    public boolean abrechnen()
    {
        boolean ok = super.abrechnen();
        long vehicles = 0;
        long others = 0;
        // Entries count only when the list's ja flag is set; each one adds to exactly one of the
        // two totals. Example: a type 4 entry worth 8'000 and a collection worth 2'000 give 8'000
        // and 2'000.
        if (getList().ja)
            for (VehicleData v : getList())
            {
                if (v.vehicleType == 4) vehicles += v.taxValue;
                else others += v.taxValue;
            }
        // Both positions are written even when the list is switched off, and then they are 0.
        ValueStore.setValue(1, TaxFormCodes.FormCode.pos_718, vehicles);
        ValueStore.setValue(1, TaxFormCodes.FormCode.pos_719, others);
        return ok;
    }

    @Override
    public String getListTitle()
    {
        return "Liste der Fahrzeuge und übrigen Vermögenswerte";
    }

    @Override
    public String getDialogTitle()
    {
        return "Fahrzeug / übriger Vermögenswert";
    }

    @Override
    protected String getQuestion()
    {
        return "Besitzen Sie private Fahrzeuge oder übrige Vermögenswerte (Sammlungen, Schmuck, Pferde usw.)?";
    }

    @Override
    public int getHelpIndex()
    {
        return 127;
    }

    @Override
    public TableModelBase<VehicleData> createModel()
    {
        return new TableModelBase<VehicleData>()
        {
            {
                columns = new String[] { "Bezeichnung", "Jahrgang", "Steuerwert" };
                lst = PrivateFahrzeugePage.this.getList();
            }

            @Override
            public Object getValueAt(VehicleData v, int col)
            {
                switch (col)
                {
                // Entries of type 4 show brand and type with their year; all others show their
                // description and null for the year.
                case 0: return v.vehicleType == 4 ? v.brand + " " + v.type : v.description;
                case 1: return v.vehicleType == 4 ? Integer.valueOf(v.year) : null;
                default: return v.taxValue;
                }
            }

            @Override
            public Object getTotal(int col)
            {
                // The table total adds the tax values of all entries whatever their type, so when
                // the list is on it equals 718 plus 719.
                long total = 0;
                for (VehicleData v : lst) total += v.taxValue;
                return col == 2 ? total : null;
            }
        };
    }
}
