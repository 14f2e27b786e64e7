/*
 * Describes the travel-cost table with a single column that shows each record's mode of transport
 * by name. The constructor sets the column title, width and alignment and keeps the record list.
 * getValueAt turns each record's mode code into an entry of TravelCost.MODE_NAMES.
 */
package ch.beldador.et.ag.gaps.training;

import ch.beldador.compos.table.TableModelBase;
import ch.beldador.et.lib.data.RecordList;
import ch.beldador.et.ag.utils.data.items.TravelCost;

import javax.swing.SwingConstants;

class TravelCostTableModel
extends TableModelBase<TravelCost> {

		public TravelCostTableModel(RecordList<TravelCost>lst) {
      try {
      	
      	columns = new String[] {
          "Verkehrsmittel"
        };
      	
        // The width and alignment arrays hold one entry per column, matching columns.
        colWidths = new int[] {
          30};
        colAligns = new int[] {
          SwingConstants.LEFT};

        this.lst = lst;
      }
      catch (Exception e) {
      	e.printStackTrace();
      }
    }

    @Override
    public Object getValueAt(TravelCost datum, int col) {
      switch (col) {
        case 0:
        	  /// Verkehrsmittel Bahn, Auto etc.
        	  try {
        		  // A null mode or a code outside MODE_NAMES throws, and the catch leaves an empty
        		  // cell instead.
        		  return TravelCost.MODE_NAMES[datum.mode.getCode()];
        	  }
        	  catch (Exception ex) {
        	  }
        	  return "";
        default:
          // Any column index other than 0 yields null.
          return null;
      }
    }
}
