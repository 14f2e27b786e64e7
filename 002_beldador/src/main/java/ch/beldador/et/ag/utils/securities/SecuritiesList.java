package ch.beldador.et.ag.utils.securities;

import ch.beldador.logging.Log;
import ch.beldador.et.tax.utils.TaxFormCodes.FormCode;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.securities.positions.AktiePosition;
import ch.beldador.et.ag.utils.securities.positions.BarschaftPosition;
import ch.beldador.et.ag.utils.securities.positions.DepotPosition;
import ch.beldador.et.ag.utils.securities.positions.OptionPosition;
import ch.beldador.et.ag.utils.securities.positions.AnteilscheinPosition;
import ch.beldador.et.ag.utils.securities.positions.DarlehenPosition;
import ch.beldador.et.ag.utils.securities.positions.FondsPosition;
import ch.beldador.et.ag.utils.securities.positions.Security;
import ch.beldador.et.ag.utils.securities.positions.VirtualPosition;
import ch.beldador.et.lib.data.RecordList;
import ch.beldador.et.lib.records.Remarkable;
import ch.beldador.et.lib.records.Remarks;
import ch.beldador.et.lib.types.ReportWriter;
import ch.beldador.et.lib.types.SecurityTypes;
import ch.beldador.et.lib.types.SortKey;
import ch.beldador.et.lib.form.ValueStore;
import ch.beldador.et.lib.registry.ChildRegistry;
import ch.beldador.et.lib.AppUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * List of securities positions (Wertschriftenverzeichnis) with the totals that
 * are written into the tax form fields.
 *
 * <p>
 * Each {@link Security} carries a matrix whose rows and columns are summed by
 * the various {@code sum*} methods; {@link #writeAllPositions} writes the
 * resulting amounts into the {@link ValueStore}.
 * </p>
 */
public class SecuritiesList extends RecordList.Base<Security> implements Remarkable, SecurityTypes, ChildRegistry.Member {

  /** Free-text remarks of this list. */
  private final Remarks remarks = new Remarks(this);

  public boolean skipZero;

  public boolean flagSorted;

  /**
   * When set, column 3 is offset against column 2 in {@link #sumAdjusted} and
   * in the share branch of {@link #writeAllPositions}.
   */
  public boolean offsetEnabled = true;

  public boolean flagRecalc;

  public boolean flagClosed;

  public final transient ReportWriter reportWriter = new ReportWriter();

  public boolean flagMarked;

  public double factor;

  private boolean readOnly = false;

  private boolean depotSelected;

  private boolean bankSelected;

  /** Rate applied to the net total in {@link #getBalance}. */
  private static final BigDecimal TAX_RATE = new BigDecimal("0.35");

  public static final int MODE_DEPOT = 0;

  public static final int MODE_BANK = 1;
    
  public static final int MODE_ALL = 2;

  /** Order of the security types used by {@link #getPositionsByCategory}. */
  final SecurityType[] ORDERED_TYPES = { SecurityType.WS_DEPOT, SecurityType.WS_BANK, SecurityType.WS_RAIFFEISEN, SecurityType.WS_KASSENOBLIGATION, SecurityType.WS_OBLIGATION, SecurityType.WS_AKTIE, SecurityType.WS_OPTION, SecurityType.WS_FONDS, SecurityType.WS_DERIVAT, SecurityType.WS_DARLEHEN, SecurityType.WS_ANTEILSCHEIN, SecurityType.WS_GRABFONDS, SecurityType.WS_LOTTO, SecurityType.WS_GEM_GUTHABEN, SecurityType.WS_KRYPTO };

  /**
   * Create a list and optionally register it with the {@link ChildRegistry}.
   *
   * @param register {@code true} to register this list
   */
  public SecuritiesList(boolean register) {
    super(register);
    ja     = true;
    maxRows = -1;
    if (register) {
      // Registration lets the registry deliver events to handleEvent.
      ChildRegistry.members.add(this);
    }
  }

  
  // --- Interface Remarkable ---

  @Override
  public short getPanelId() {
    return 36;
  }

  @Override
  public String getBemerkungTitel() {
    return "Wertschriftenverzeichnis";
  }


  @Override
  public Remarks getBemerkung() {
    return remarks;
  }



  // --- Eigenschaften ---

  public boolean getDepotSelected() {
    return depotSelected;
  }


  public void setDepotSelected(boolean nativeValue) {
    depotSelected = nativeValue;
    // The list counts as answered when either the depot or the bank choice is set.
    setJa(depotSelected || bankSelected);
  }
  

  public boolean getBankSelected() {
    return bankSelected;
  }

  
  public void setBankSelected(boolean nativeValue) {
    bankSelected = nativeValue;
    setJa(depotSelected || bankSelected);
  }
  

  // --- Positionen im Verrechnungsobjekt ---

  /**
   * Returns the depot positions with a positive value at index 11 and the bank
   * positions with a positive value at index 4.
   */
  public Security[] getDepositaryPositions() {
    ArrayList<Security> positions = new ArrayList<Security>();

    for (int i = 0; i < size(); i++) {
      if ((get(i).type == SecurityType.WS_DEPOT && get(i).values[11] > 0) || (get(i).type == SecurityType.WS_BANK && get(i).values[4] > 0))
        positions.add(get(i));
    }

    Security[] out = new Security[positions.size()];
    positions.toArray(out);

    return out;
  }
  

  /**
   * Sums the values of the positions returned by {@link #getDepositaryPositions};
   * bank values are multiplied by their price factor.
   */
  public double getDepositaryTotal() {
    double total = 0;

    for (int i = 0; i < size(); i++) {
      Security position = get(i);

      if (position.type == SecurityType.WS_DEPOT && position.values[11] > 0)
          total += position.values[11];
      // Only bank values are scaled by the price factor. Depot values are added as they stand.
      if (position.type == SecurityType.WS_BANK && position.values[4] > 0)
          total += position.values[4] * position.getPriceFactor();
    }

    return total;
  }


  /**
   * Returns the depot positions with a positive value at index 9 and the bank
   * positions with a negative value at index 1 or a positive value at index 3.
   */
  public Security[] getDebtPositions() {
    ArrayList<Security> positions = new ArrayList<Security>();

    for (int i = 0; i < size(); i++) {
      if ((get(i).type == SecurityType.WS_DEPOT && get(i).values[9] > 0) || (get(i).type == SecurityType.WS_BANK && (get(i).values[1] < 0 || get(i).values[3] > 0)))
          positions.add(get(i));
    }

    Security[] out = new Security[positions.size()];
    positions.toArray(out);

    return out;
  }


  /**
   * Sums the amounts of {@link #getDebtPositions}.
   *
   * @param varint 0 or 1 to match the flagged state, 2 for all positions
   * @param typeId 0 sums the negated negative values at index 1, any other
   *               value sums the debt amounts
   */
  public double sumDebtAmounts(int varint, int typeId) {
    double total = 0;
    Security[] positions = getDebtPositions();

    if (positions.length > 0)
      for (int j = 0; j < positions.length; j++) {
        Security position = positions[j];

        // Flagged maps to 1 and unflagged to 0. A varint of 2 matches every position, and any
        // other value matches none.
        if ((position.flagged ? 1 : 0) == varint || varint == 2) {
          if (typeId == 0) {
            // Mode 0 only counts negative index-1 values, made positive. For example, −50 adds 50.
            // A bank position chosen for its index-3 value adds nothing here.
            if (position.values[1] < 0)
              total = total + -1 * position.values[1];
          } else {
            // Any non-zero typeId takes this branch. Bank amounts are scaled by the price factor,
            // depot amounts are not.
            if (position.type == SecurityType.WS_DEPOT)
              total += position.values[9];
            else
              total += position.values[3] * position.getPriceFactor();
          }
        }
      }

    return total;
  }
  
  
  /** Sums the rounded amounts of the cash positions with the given variant. */
  public final double sumBarschaft(int idx) {
    double total = 0.0;

    for (int k = 0; k < size(); k++)
      if (get(k).type == SecurityType.WS_BARSCHAFT && ((BarschaftPosition)get(k)).type == idx)
          total = total + AppUtils.roundToFiveRappen(((BarschaftPosition)get(k)).getAmount());
    total = AppUtils.roundToFiveRappen(total);

    return total;
  }


  /** Find all {@link BarschaftPosition} entries with the given variant. */
  public final ArrayList<BarschaftPosition> findBarschaft(int tNamespace) {
    ArrayList<BarschaftPosition> position = new ArrayList<BarschaftPosition>();

    for (Security dpag : this)
      if (dpag.type == SecurityType.WS_BARSCHAFT && ((BarschaftPosition)dpag).type == tNamespace)
          position.add((BarschaftPosition)dpag);

    return position;
  }
  

  /** Count positions of a given security type. */
  public int countByType(SecurityType TCASmethod) {
    int anz = 0;

    for (int k = 0; k < size(); k++)
      if (get(k).type == TCASmethod)
          anz++;

    return anz;
  }


  /** Sums the base value of every {@link VirtualPosition}. */
  public final double sumVirtual() {
    double temp = 0.0;

    for (Security ins : this)
      if (ins instanceof VirtualPosition)
          temp += ((VirtualPosition)ins).getBaseValue();

    return temp;
  }



  /**
   * Total of column 0 of row 1, minus the virtual positions, times
   * {@link #TAX_RATE}.
   */
  public BigDecimal getBalance() {
    // Row 1, column 0 over all positions, minus the virtual base values, times 0.35. For example,
    // (1000 − 200) × 0.35 = 280.00. The result is not rounded here.
    return ( BigDecimal.valueOf(sumAmount(2, 1, 0))
           .subtract(BigDecimal.valueOf(sumVirtual())) )
           .multiply(TAX_RATE) ;
  }


  /** @return gibt es ein Verrechnungssteuer-Guthaben (zur Rückerstattung)? */
  public boolean hasWithholding() {
    // A zero or negative balance counts as no credit.
    return getBalance().signum() > 0 ;
  }


  /** Rounded value of {@link #getBalance}. */
  public BigDecimal getRoundedBalance() {
    return AppUtils.roundDecimalToFiveRappen(getBalance()) ;
  }


  /** Rounded value of {@link #getBalance} as {@code double}. */
  public double getBalanceValue() {
    return getRoundedBalance().doubleValue();
  }


  /**
   * {@link #getBalance} scaled to the given number of decimals; mode 3 returns
   * {@link #getBalanceValue} instead.
   */
  public double getScaledBalance(int decimals, int exportMode) {
    // Mode 3 ignores decimals and always returns the five-rappen rounded value.
    if(exportMode == 3) {
      return getBalanceValue() ;
    }

    return getBalance()
           .setScale(decimals, AppUtils.roundingModeFor(exportMode)) 
           .doubleValue() ;
  }
  
  
  /** Return the depot positions whose income is not zero. */
  public Security[] getDepotsWithIncome() {
    ArrayList<Security> a = new ArrayList<Security>();

    for (Security may : this)
      if (may.type == SecurityType.WS_DEPOT)
        if (((DepotPosition) may).getIncome() != 0.0)
            a.add(may);

    return a.toArray(new Security[a.size()]);
  }


  /**
   * Sums columns 0 and 1 of row 1 for positions with decimals set, plus the
   * income of every depot position.
   */
  public double sumDepotBalance() {
    double ret = 0;

    for (Security a : this) {
      if (a.decimals > 0) {
        double[] b = a.getMatrix()[1];
        ret = ret + (b[1] + b[0]);
      }
      if (a.type == SecurityType.WS_DEPOT) {
        ret = ret + ((DepotPosition)a).getIncome();
      }
    }

    return ret;
  }


  /** {@link #sumDepotBalance} if it is negative, otherwise 0. */
  public double getNegativeTotal() {
    double negativeBalance = 0.0;
    // The result is never above 0.
    if (sumDepotBalance() < 0) {
      negativeBalance = sumDepotBalance();
    }
    return negativeBalance;
  }


  /** Adds the negated negative total to fields 240 and 241. */
  public final void writeNegativeTotals() {
    // The total is at most 0, so negating it gives a value of 0 or more, rounded with mode 2.
    ValueStore.add(1, FormCode.pos_240, (long)AppUtils.roundWithMode(getNegativeTotal() * -1.0, 0, 2));
    if(sumAdjusted(1, 1) > 0) {
      ValueStore.add(1, FormCode.pos_241, (long)AppUtils.roundWithMode(getNegativeTotal() * -1.0, 0, 2));
    }
  }


  /** Sum of the negative incomes of the depot positions. */
  public double sumNegativeDepots() {
    double negativeDeposits = 0;
    for (int i = 0; i < size(); i++) {
      Security a = get(i);
      if ((a.type == SecurityType.WS_DEPOT)) {
        if (((DepotPosition)a).getIncome() < 0) {
          negativeDeposits += ((DepotPosition)a).getIncome();
        }
      }
    }

    return negativeDeposits;
  }


  /** Adds the negative-depot total to fields 240 and 241. */
  public final void writeNegativeDepots() {
    // sumNegativeDepots is zero or negative and is passed without negation. writeNegativeTotals
    // negates its value before adding it.
    ValueStore.add(1, FormCode.pos_240, (long)AppUtils.roundWithMode(sumNegativeDepots(), 0, 2));
    if(sumAdjusted(1, 1) > 0) {
      ValueStore.add(1, FormCode.pos_241, (long)AppUtils.roundWithMode(sumNegativeDepots(), 0, 2));
    }
  }


  /**
   * Sum one matrix cell across all positions except cash; bank positions only
   * count when the cell is positive.
   *
   * @param filter         0 or 1 to match the flagged state, 2 for all
   * @param resolution     matrix row
   * @param column         matrix column
   * @return the accumulated amount
   */
  public double sumAmount(int filter, int resolution, int column) {
    double total = 0;

    for (Security dp : this)
      if (dp.type != SecurityType.WS_BARSCHAFT)
      {
        double[][] ma = dp.getMatrix();

        // Negative bank cells are skipped, while other types count with any sign. Cash positions
        // never count.
        if ((dp.type == SecurityType.WS_BANK && ma[resolution][column] > 0) || dp.type != SecurityType.WS_BANK)
          if (filter < 2) {
            if ((dp.flagged ? 1 : 0) == filter)
              total = total + ma[resolution][column];
          } else {
            total = total + ma[resolution][column];
          }
      }

    return total;
  }


  /**
   * Sum the given column of row 1 over the share positions whose info code is
   * 40; for column 1 the offset amount is subtracted.
   */
  public double sumAktie(int filter, int column) {
    double totalAmount = 0;

    for (Security dp : this) {
      // getInfo is checked for null before typeCode is read.
      if (dp.type == SecurityType.WS_AKTIE && ((AktiePosition)dp).getInfo() != null && ((AktiePosition)dp).getInfo().typeCode == 40) {
        if (filter < 2) {
          if ((dp.flagged ? 1 : 0) == filter) {
            totalAmount = totalAmount + dp.getMatrix()[1][column];
            if(column == 1)
            {
              // The offset is taken once for each matching share and only for column 1.
              totalAmount -= ((AktiePosition)dp).getOffsetAmount();
            }
          }
        } else {
          totalAmount = totalAmount + dp.getMatrix()[1][column];
          if(column == 1)
          {
            totalAmount -= ((AktiePosition)dp).getOffsetAmount();
          }
        }
      }
    }

    return totalAmount;
  }


  /**
   * Sum the given column of row 1 over the positions with a depot; bank and
   * community positions only count when the cell is positive.
   *
   * @param filter   0 or 1 to match the flagged state, 2 for all
   * @param column   index of the column to sum
   * @param typeId   1 for level-1 positions, 0 for the others, 99 for all
   * @return the accumulated amount
   */
  public double sumFiltered(int filter, int column, int typeId) {
    double total = 0;
    double totalAmount2 = 0;
    int levelTemp = 0;

    for (int k = 0; k < size(); k++) {
      double actRow = 0;
      Security dpp = get(k);
      // Only level 1 maps to 1. A typeId other than 0, 1 or 99 matches no position.
      levelTemp = (dpp.level == 1) ? 1 : 0;

      if (levelTemp == typeId || typeId == 99) {
        double[][] ma = dpp.getMatrix();

        // Positions without a depot never count, whatever their type or value.
        if (((dpp.type == SecurityType.WS_BANK && ma[1][column] > 0) || (dpp.type == SecurityType.WS_GEM_GUTHABEN && ma[1][column] > 0) || (dpp.type != SecurityType.WS_BANK && dpp.type != SecurityType.WS_GEM_GUTHABEN)) && dpp.hasDepot) {

          actRow = ma[1][column];

          if (filter < 2) {
            if ((dpp.flagged ? 1 : 0) == filter)
              total = total + actRow;
          } else {
            total = total + actRow;
          }
        }

      }
    }

    return total;
  }

 
  /**
   * Sum of {@link #sumFiltered} over the four columns; column 3 is taken out
   * again when column 2 is positive.
   */
  public double sumNet(int filter, int typeId) {
    double totalAmount = 0;

    for (int i = 0; i < 4; i++)
      totalAmount = totalAmount + sumFiltered(filter, i, typeId);
    // Column 3 was already added once by the loop, so when column 2 is positive it cancels out.
    // For example, columns 100, 20, 30 and 10 give 160 in the loop and 150 after this step.
    if(sumFiltered(filter, 2, typeId) > 0)
    {
      totalAmount -= sumFiltered(filter, 3, typeId);
    }

    return totalAmount;
  }


  /**
   * Rounded sum of the four columns of the given row; with
   * {@link #offsetEnabled} and positive columns 2 and 3, column 3 is replaced
   * by the depot amount from {@link #sumFondsAmount}.
   */
  public double sumAdjusted(int filter, int typeId) {
    double totalAmount = 0;

    // Row 1 is rounded to two decimals and every other row to whole units, but column 3 is always
    // rounded to two decimals. Here typeId is the matrix row passed on to sumAmount.
    int precision = typeId == 1 ? 2 : 0;

    totalAmount =  AppUtils.roundWithMode(sumAmount(filter, typeId, 0), precision, 0)
                 + AppUtils.roundWithMode(sumAmount(filter, typeId, 1), precision, 0)
                 + AppUtils.roundWithMode(sumAmount(filter, typeId, 2), precision, 0)
                 + AppUtils.roundWithMode(sumAmount(filter, typeId, 3), 2, 0);

    if(sumAmount(filter, typeId, 3) > 0 && sumAmount(filter, typeId, 2) > 0 && offsetEnabled)
    {
      // The rounded column 3 added above is taken out unrounded, so a rounding difference can
      // remain. For example, 10.004 adds 10.00 and removes 10.004, leaving -0.004. The depot
      // running sum of column 3 for the same row then takes its place.
      totalAmount = (totalAmount - sumAmount(filter, typeId, 3)) + sumFondsAmount(filter, 3, typeId);
    }

    return totalAmount;
  }


  /** Sums {@link #taxableAmount} over the positions returned for column 3. */
  public double sumTaxable(int filter, int typeId) {
    double totalAmount = 0;

    Security[] allPositions;

    allPositions = getNonZeroPositions(3);

    for (Security record : allPositions)
      totalAmount += taxableAmount(filter, typeId, record);
    
    return totalAmount; 
  }


  /**
   * Taxable income of a share position, or of a depot position when
   * {@code flag} is 1; 0 for other positions.
   */
  public static double taxableAmount(int riskLevel, int flag, Security sourcePosition) {
    double totalAmount = 0;

    if (sourcePosition instanceof AktiePosition)
      totalAmount = ((AktiePosition)sourcePosition).getTaxableIncome(riskLevel);
    else if (sourcePosition instanceof DepotPosition)
      if (flag == 1) {
        totalAmount = ((DepotPosition)sourcePosition).getTaxableDepotIncome(riskLevel);
      }

    return totalAmount;
  }


  /** True if {@link #sumTaxable sumTaxable(1, 1)} is below 2. */
  public boolean isSmallPortfolio() {
    // The filter argument of sumTaxable is passed as riskLevel, so this checks riskLevel 1 with
    // the depot flag set.
    return sumTaxable(1, 1) < 2.0;
  }


  /** Sums {@link #taxValue} over the positions returned for column 2. */
  public double sumTaxValues() {
    double totalAmount = 0;
    Security[] allPositions = getNonZeroPositions(2);
    for (Security record : allPositions)
      totalAmount += taxValue(record);
    return totalAmount;
  }


  /**
   * Return the tax value of a position, read from a different place for each
   * position class.
   *
   * @param dp the security
   * @return the figure
   */
  public static double taxValue(Security dp) {
     double figure1 = 0;

     // The tests are not chained with else, so if a class matched several of them, the last one
     // wins. A position of any other class gives 0.
     if (dp instanceof AktiePosition)
      figure1 = ((AktiePosition)dp).getTaxValues()[1];
    if (dp instanceof DepotPosition)
      figure1 = ((DepotPosition)dp).getBookValue();
    if (dp instanceof FondsPosition)
      figure1 = ((FondsPosition)dp).getFundValue();
    if (dp instanceof DarlehenPosition)
      figure1 = ((DarlehenPosition)dp).getLoanValue();
    if (dp instanceof AnteilscheinPosition)
      figure1 = ((AnteilscheinPosition)dp).getShareValue();

    return figure1;
  }
  
  
  /**
   * Running sum of the given column over the {@link DepotPosition} entries;
   * for {@code tNamespace} 2 and above, values 12 and 13 are used. Returns the
   * running sum as of the last depot matching the filter.
   */
  public double sumFondsAmount(int filter, int column, int tNamespace) {
    double totalAmount = 0, totalAmount2 = 0;

    for (int k = 0; k < size(); k++) {
      Security dpp = get(k);

      // totalAmount accumulates over every depot, while totalAmount2 only takes a snapshot when
      // the filter matches. So earlier non-matching depots are included. For example, A(unflagged,
      // 5), B(flagged, 7) and C(unflagged, 3) with filter 1 give 12.
      if (dpp instanceof DepotPosition) {
        if (tNamespace < 2)
          totalAmount = totalAmount + dpp.getMatrix()[tNamespace][column];
        else {
          // For tNamespace 2 or more, any column other than 2 or 3 adds nothing, and the result
          // stays 0.
          switch (column) {
            case 2:
              totalAmount = totalAmount + dpp.values[12];
              break;
            case 3:
            totalAmount = totalAmount + dpp.values[13];
          }
        }

        if (filter < 2) {
          if ((dpp.flagged ? 1 : 0) == filter)
            totalAmount2 = totalAmount;
        } else {
          totalAmount2 = totalAmount;
        }
      }
    }

    return totalAmount2;
  }


  /** Sum one matrix cell over the positions at the given level. */
  public double sumMatching(int filter, int position, int column, int tNamespace) {
    double totalAmount = 0;

    for (int k = 0; k < size(); k++) {
      Security dp = get(k);

      if (dp.level == position) {
        double[][] ma = dp.getMatrix();

        if ((dp.type == SecurityType.WS_BANK && ma[tNamespace][column] > 0) || (dp.type != SecurityType.WS_BANK)) {
          if (filter < 2) {
            if ((dp.flagged ? 1 : 0) == filter)
              totalAmount = totalAmount + ma[tNamespace][column];
          } else {
            totalAmount = totalAmount + ma[tNamespace][column];
          }
        }
      }
    }

    return totalAmount;
  }
 
  
  /** Sum of {@link #sumMatching} over the four columns of the given row. */
  public double sumAcrossRows(int filter, int position, int column) {
    double totalAmount = 0;

    // The loop runs over rows 0 to 3 at the fixed column, so every matrix needs at least four
    // rows.
    for (int tNamespace = 0; tNamespace < 4; tNamespace++)
      totalAmount = totalAmount + sumMatching(filter, position, column, tNamespace);

    return totalAmount;
  }


  /** Fetch all positions of a given security type. */
  public Security[] getByType(SecurityType TCASmethod) {
    ArrayList<Security> a = new ArrayList<Security>();
    
    for (int i = 0; i < size(); i++)
      if (get(i).type == TCASmethod)
          a.add(get(i));
    
    Security[] ergebnis = new Security[a.size()];
    a.toArray(ergebnis);

    return ergebnis;
  }


  /**
   * Return the non-cash positions that have a value in the given column of
   * row 0 or row 1, or whose category equals the column; depot positions are
   * also included for column 2 with a positive tax value and for column 3 with
   * a positive taxable amount.
   *
   * @param verluste column index to inspect
   */
  public Security[] getNonZeroPositions(int verluste) {
    ArrayList<Security> a = new ArrayList<Security>();

    for (Security dp : this)
    {
      if (dp.type != SecurityType.WS_BARSCHAFT)
      {
        double[][] ma = dp.getMatrix();

        // Bank cells in row 0 only count when positive. A category equal to the column includes
        // the position even when all its cells are zero.
        if ((dp.type != SecurityType.WS_BANK && ma[0][verluste] != 0.0)
          || (dp.type == SecurityType.WS_BANK && ma[0][verluste] > 0.0)
          || ma[1][verluste] != 0.0
          || (dp.getCategory()) == verluste)
          a.add(dp);
        else if (dp instanceof DepotPosition)
        {
          if (verluste == 2)
          {
            if (taxValue(dp) > 0.0)
            {
              a.add(dp);
            }
          }
          else if (verluste == 3)
          {
            // Depots are tested with riskLevel 1 and flag 1, the same arguments isSmallPortfolio
            // uses.
            if (taxableAmount(1, 1, dp) > 0.0)
            {
              a.add(dp);
            }
          }
        }
      }
    }

    Security[] ergebnis = new Security[a.size()];
    a.toArray(ergebnis);

    return ergebnis;
  }


  /**
   * Return the positions of the given type from {@link #getNonZeroPositions};
   * column 3 yields nothing for a small portfolio.
   *
   * @param col            column index to inspect
   * @param TCASmethod     security type to select
   * @return the filtered positions, possibly an empty array
   */
  public Security[] getFilteredPositions(int col, SecurityType TCASmethod) {
    // Types with a non-zero entry are ordered by variant
    int[]VARTYP = {0,0,3,8,2,0,0,8,0,2,0,11,0,6,3,0,0,0,1,0};

    boolean rulePipe = isSmallPortfolio();

    // A small portfolio yields no column-3 positions of any type.
    if (col == 3 && rulePipe)
      return new Security[0];

    List<Security> full = new ArrayList<Security>();

    for (Security dp : getNonZeroPositions(col))
    {
      if (dp.type == TCASmethod)
        full.add(dp);
    }

    List<Security> a = new ArrayList<Security>();

    // When the entry is 0, the positions keep the list order and no variant check applies.
    if (VARTYP[TCASmethod.index()] == 0) {
      a = full;
    }
    else {
      Security[] dpList = new Security[full.size()];
      full.toArray(dpList);

      for (int temp = 1; temp < VARTYP.length + 1; temp++) {
        for (int k = 0; k < dpList.length; k++) {
          Security dpp = dpList[k];
          if (dpp.variant == temp) {
            a.add(dpp);
          }
        }
      }
    }

    Security[] ergebnis = new Security[a.size()];
    a.toArray(ergebnis);

    return ergebnis;
  }


  /** Count {@link VirtualPosition VirtualPosition} entries on this list. */
  public int countVPositions() {
    int anz = 0;

    for (int i = 0; i < size(); i++)
      if (get(i) instanceof VirtualPosition)
        anz++;

    return anz;
  }
  
  
  /** Delegates to {@link #sumVValues()}. */
  public double getVTotal() {
    return sumVValues();
  }


  /** Sum the loss value of every {@link VirtualPosition}. */
  public double sumVValues() {
    double T = 0.0;

    for (Security ins : this)
      if (ins instanceof VirtualPosition)
        T += ((VirtualPosition)ins).getLossValue();

    return T;
  }
  
  
  /** Always 0. */
  public double getDefaultValue() {
    return 0.0;
  }


  /** Adds the negated {@link #getVTotal} to fields 240 and 241. */
  public final void writeVTotals() {
    // The cast truncates toward zero instead of rounding. For example, a total of 12.7 adds −12.
    ValueStore.add(1, FormCode.pos_240, (long)-getVTotal());
    if(sumAdjusted(1, 1) > 0)
    {
      ValueStore.add(1, FormCode.pos_241, (long)-getVTotal());
    }
  }


  /** Returns the option and share positions that have a depot. */
  public Security[] getActivePositions() {
    ArrayList<Security> a = new ArrayList<Security>();

    for (int i = 0; i < size(); i++) {
      Security dp = get(i);
      if(dp.hasDepot)
        if ((dp instanceof OptionPosition) ||(dp.type == SecurityType.WS_AKTIE))
            a.add(dp);
    }

    Security[] ergebnis = new Security[a.size()];
    a.toArray(ergebnis);

    return ergebnis;
  }


  /**
   * Sum of row 1 over the positions of {@link #getActivePositions}: columns 0
   * and 1 for options, columns 0 to 2 for shares.
   */
  public double sumActiveValues() {
    double total = 0;

    // The guard only skips the loop. The loop then applies the same depot and class tests to every
    // position.
    if (getActivePositions().length > 0)
      for (int i = 0; i < size(); i++) {
        Security dp = get(i);
        double[][] ma = dp.getMatrix();

        if (dp.hasDepot) {
          if (dp instanceof OptionPosition) {
            total = total + (ma[1][0] + ma[1][1]);
          }
          if (dp.type == SecurityType.WS_AKTIE) {
            total = total + (ma[1][0] + ma[1][1] + ma[1][2]);
          }
        }
      }

    return total;
  }

  



  /** Setzt die Positionen des Formulars, die {@link #writeAllPositions()} aufzählt, auf 0. */
  public final void resetFormValues() {
    // The list includes 240 and 241, which the other write methods also add to.
    for (FormCode code : new FormCode[] {FormCode.pos_711, FormCode.pos_712, FormCode.pos_740, FormCode.pos_750,
        FormCode.pos_751, FormCode.pos_713, FormCode.pos_240, FormCode.pos_241, FormCode.pos_242, FormCode.pos_310,
        FormCode.pos_311, FormCode.pos_248, FormCode.pos_VST}) {
      ValueStore.setValue(1, code, 0);
    }
  }


  /**
   * Writes the row-0 amount of every position into the {@link ValueStore},
   * followed by the summary fields.
   */
  public final void writeAllPositions() {

    double decPos = 0;

    for (int i = 0; i < size(); i++) {
      Security posi = get(i);
      double[][] matrix = posi.getMatrix();

      double tempDouble = 0.0;
      double tempDouble2 = 0.0;

      long temp = 0L;
      long temp2 = 0L;

      // temp covers all four row-0 columns. temp2 leaves out column 3 and is used only by the
      // share branch.
      tempDouble = matrix[0][0] + matrix[0][1] + matrix[0][2] + matrix[0][3];
      temp = (long)AppUtils.roundWithMode(tempDouble, 0, 0);

      tempDouble2 = matrix[0][0] + matrix[0][1] + matrix[0][2];
      temp2 = (long)AppUtils.roundWithMode(tempDouble2, 0, 0);

      switch (posi.type) {
      case WS_BANK:

        // Bank amounts of zero or below go to 750/751 negated. For example, −120 adds 120. A zero
        // amount adds 0 to 750.
        if(temp > 0L)
        {
          ValueStore.add(1, FormCode.pos_711, temp);
          if(posi.flagged)
          {
            ValueStore.add(1, FormCode.pos_712, temp);
            ValueStore.add(1, FormCode.pos_740, temp);
          }
        }
        else
        {
          ValueStore.add(1, FormCode.pos_750, temp * -1L);
          if(posi.flagged)
          {
            ValueStore.add(1, FormCode.pos_751, temp * -1L);
          }
        }

        break;

      case WS_AKTIE:
        if(offsetEnabled)
        {
          // When column 3 is positive, only columns 0 to 2 are written, so column 3 is left out of
          // 711/712/740.
          if(((AktiePosition)posi).getMatrix()[0][3] > 0)
          {
            ValueStore.add(1, FormCode.pos_711, temp2);
          }
          else
          {
            ValueStore.add(1, FormCode.pos_711, temp);
          }
        }
        else
        {
          ValueStore.add(1, FormCode.pos_711, temp);
        }
        if (posi.flagged) {
          if(offsetEnabled)
          {
            if(((AktiePosition)posi).getMatrix()[0][3] > 0)
            {
              ValueStore.add(1, FormCode.pos_712, temp2);
              ValueStore.add(1, FormCode.pos_740, temp2);
            }
            else
            {
              ValueStore.add(1, FormCode.pos_712, temp);
              ValueStore.add(1, FormCode.pos_740, temp);
            }
          }
          else
          {
            ValueStore.add(1, FormCode.pos_712, temp);
            ValueStore.add(1, FormCode.pos_740, temp);
          }
        }

        break;

      case WS_BARSCHAFT:
        // The cash total is kept unrounded and rounded once, with mode 1, when it is written to
        // pos_713.
        decPos += tempDouble;

        break;

      case WS_GEM_GUTHABEN:

        // Both branches write 711 only, so community credits never reach 712 or 740, whatever
        // their variant or flag.
        if(posi.variant == 2)
        {
          ValueStore.add(1, FormCode.pos_711, temp);
        }
        else
        {
          ValueStore.add(1, FormCode.pos_711, temp);
        }
        break;

      default:
        ValueStore.add(1, FormCode.pos_711, temp);
        if (posi.flagged) {
          ValueStore.add(1, FormCode.pos_712, temp);
          ValueStore.add(1, FormCode.pos_740, temp);
        }
        break;

      }
    }
    // pos_713 is set here, not added to, so anything already in it is replaced. The balance is
    // added on top of it further down, so this set must stay before that add.
    ValueStore.setValue(1, FormCode.pos_713, (long)AppUtils.roundWithMode(decPos, 0, 1));

    // Fields 240 to 242
    ValueStore.add(1, FormCode.pos_240, (long)AppUtils.roundDecimals(sumAdjusted(2, 1), 0));
    // When the flagged positions sum above zero, 241 gets the total of all positions, 242 gets the
    // flagged part, and 240 is lowered by that part. For example, with all = 1000 and flagged =
    // 300, 240 ends at 700, 241 at 1000 and 242 at 300.
    if(sumAdjusted(1, 1) > 0)
    {
      ValueStore.add(1, FormCode.pos_241, (long)AppUtils.roundDecimals(sumAdjusted(2, 1), 0));
      ValueStore.add(1, FormCode.pos_242, (long)AppUtils.roundDecimals(sumAdjusted(1, 1), 0));
      ValueStore.add(1, FormCode.pos_240, (long)AppUtils.roundDecimals(-sumAdjusted(1, 1), 0));
    }

    // This adds to the cash total set just above, so it has to run after the setValue of pos_713.
    ValueStore.add(1, FormCode.pos_713, (long)getScaledBalance(0, 1));

    // Debts (310/311)
    ValueStore.add(1, FormCode.pos_310, (long)AppUtils.roundWithMode(sumDebtAmounts(2, 1), 0, 0));
    ValueStore.add(1, FormCode.pos_311, (long)AppUtils.roundWithMode(sumDebtAmounts(1, 1), 0, 0));

    if(getActivePositions().length > 0)
    {
      // 248 is only touched when at least one option or share with a depot exists.
      ValueStore.add(1, FormCode.pos_248, (long)AppUtils.roundDecimals(sumActiveValues(), 0));
    }

    // The five-rappen rounded balance is moved to hundredths before the cast, so pos_VST carries
    // an integer count of rappen. For example, a balance of 280.35 is stored as 28035.
    long ndbl = getRoundedBalance().multiply(BigDecimal.valueOf(100L)).longValue();
    ValueStore.add(1, FormCode.pos_VST, ndbl);
  }



  // Methoden Elternobjekt

  /**
   * Event hook called through the {@link ChildRegistry}; on event 2 the
   * flagged state of every position is cleared when there are no accounts.
   */
  @Override
  public void handleEvent(byte command) {
    switch (command) {
    case 2:
      // Flags are only cleared when there are no bookkeeping accounts. A failure on one position
      // is swallowed and the loop goes on.
      if (TaxData.Bookkeeping.accounts.isEmpty())
          for (int i = 0; i < size(); i++)
            try {
              get(i).flagged = false;
            } catch (Exception ignored) {}

      break;
    }
  }


  /**
   * For level 1 the status of every position at that level is reset;
   * any other level is handled by the base class.
   */
  @Override
  public void resetByLevel(byte resolution, int tNamespace) {
    if (resolution != 1) {
      super.resetByLevel(resolution, tNamespace);
    } else {
      // Only the level is set to 0, and nothing is removed, so the order of the loop does not
      // change the result.
      for (int index = size() - 1; index >= 0; index--) {
        Security ins = get(index);
        if (ins.level == resolution)
            ins.level = (byte) 0;
      }
    }
  }
  


  /** Returns all positions sorted by their category lists. */
  public Security[] getSortedPositions()
  {
    Security[][] indexmatrix = new Security[4][];
    
    // Categories 0 to 3 each get their own ordered list for the comparator.
    for (int i = 0; i <= 3; i++)
    {
      indexmatrix[i] = getPositionsByCategory(i);
    }
    
    // neue_matrix is the same array as alte_matrix, and the sort orders it in place.
    Security[] alte_matrix = fillArray(new Security[size()]) ;
    final Security[] neue_matrix = alte_matrix ;

    // Sortieren nach den Vorgaben
    Arrays.sort(neue_matrix, new SecurityComparator(indexmatrix, isSmallPortfolio()));

    return neue_matrix ;
  }


  /** Positions of the given column, ordered by {@link #ORDERED_TYPES}. */
  public Security[] getPositionsByCategory(int category)
  {
     List<Security> mapresult = new ArrayList<Security>();

     for (SecurityType item : ORDERED_TYPES)
     {
       Security[] mapMatches = getFilteredPositions(category, item);

       for (int j = 0; j < mapMatches.length; j++)
         mapresult.add(mapMatches[j]);
     }

     return mapresult.toArray(new Security[mapresult.size()]);
  }


  /** Clear the depot bank name of every position. */
  public void clearDepotBank() {
    try {
      for (int i = 0; i < size(); i++) {
        Security dp = get(i);
        dp.name="";
      }
    } catch (Exception e) {
      Log.error("Fehler in deleteDepotBank", this.getClass(), e);
    }
  }

  
  /** Return whether at least one depot bank name has been recorded. */
  public boolean hasDepotBank() {
    boolean flag = false;
    try {
      for (int i = 0; i < size(); i++) {
        Security dp = get(i);
        if(!AppUtils.isNullOrEmpty(dp.name))
        {
          flag = true;
          break;
        }
      }
    } catch (Exception e) {
      Log.error("Fehler in hasDepotBankErfasst", this.getClass(), e);
    }

    return flag;
  }
  
  
  public void resetPositions()
  {
    for(Security dp : this)
    {
      dp.setFixed(false);
      dp.setRatio(0);
    }
  }


  /**
   * Returns true as soon as one position is fixed. An empty list gives false.
   */
  public boolean hasPending() {
    for (Security dp : this)
      if (dp.isFixed())
        return true;

    return false;
  }


  public boolean hasType(SecurityType TCASmethod) {
    for (Security dp : this)
      if (dp.type == TCASmethod)
        return true;

    return false;
  }



  public void resetAktieOptions() {
    try {
      for (int i = 0; i < size(); i++) {
        Security dp = get(i);
        if (dp instanceof AktiePosition) {
          dp.hasDepot = false;
          dp.adjustment = 0.0;
        }
      }
    } catch (Exception e) {
      System.err.println(e.getLocalizedMessage());
    }
  }


  public boolean hasAktieOption() {
    try {
      for (int i = 0; i < size(); i++)
        if ((get(i) instanceof AktiePosition) && get(i).hasDepot)
          return true;

      return false;
    } catch (Exception e) {
      // On an error the message is printed and false is returned.
      System.err.println(e.getLocalizedMessage());
    }
    return false;
  }



  /**
   * This flag is held in the readOnly field.
   */
  public boolean isFlatTaxCreditClaimed() {
    return readOnly;
  }

  public void setFlatTaxCreditClaimed(boolean newValue) {
    readOnly = newValue;
  }


  // --- Wertschriftenverzeichnis (Tabelle) ---

  /** Höhere Einsatzkosten der Lotteriegewinne, die geltend gemacht werden. */
  public double claimedCosts;

  public SortKey sortKey = SortKey.RUBRIK;

  public boolean sortDescending;

  /** The positions in the order of the register. */
  public Security[] toRecordArray() {
    return getSortedPositions();
  }

  /**
   * Total of a column of the register (4 tax value, 5 gross yield) over all
   * sections.
   *
   * @param type 0 or 1 to match the flagged state, 2 for all
   */
  public double total(int id, int type) {
    return cumulativeTotal(id, type, 3);
  }

  /** Total tax value of all positions. */
  public double overallTotal() {
    return total(4, 2);
  }

  /** Total of a column of the register (4 tax value, 5 gross yield) in section {@code i}. */
  public double partialTotal(int id, int type, int i) {
    // id 4 reads row 0, and any other id reads row 1. The section index is used as the matrix
    // column.
    return sumAmount(type, id == 4 ? 0 : 1, i);
  }

  /** Total of a column of the register in the sections up to {@code i}. */
  public double cumulativeTotal(int id, int type, int i) {
    double total = 0;
    // Sections run from 0 to i inclusive, so i = 3 covers all four.
    for (int column = 0; column <= i; column++)
      total += partialTotal(id, type, column);
    return total;
  }
}
