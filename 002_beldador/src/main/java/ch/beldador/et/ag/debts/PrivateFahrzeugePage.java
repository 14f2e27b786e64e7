package ch.beldador.et.ag.debts;

import ch.beldador.compos.table.TableModelBase;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.data.securities.VehicleData;
import ch.beldador.et.lib.data.RecordList;
import ch.beldador.et.lib.dialogs.RecordPanel;
import ch.beldador.et.lib.table.ListPanel;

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
                case 0: return v.vehicleType == 4 ? v.brand + " " + v.type : v.description;
                case 1: return v.vehicleType == 4 ? Integer.valueOf(v.year) : null;
                default: return v.taxValue;
                }
            }

            @Override
            public Object getTotal(int col)
            {
                long total = 0;
                for (VehicleData v : lst) total += v.taxValue;
                return col == 2 ? total : null;
            }
        };
    }
}
