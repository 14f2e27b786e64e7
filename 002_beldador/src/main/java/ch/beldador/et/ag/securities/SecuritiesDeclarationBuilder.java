/*
 * Builds the XML object tree for a securities declaration from the global TaxData and TaxFormCodes
 * state. buildSecuritiesData is the only public entry: it creates the root through the schema
 * ObjectFactory, stamps the schema and application version, and then fills three subtrees in turn:
 * identification, tax declaration data and application data. The application part first writes
 * totals per category (A, B, DA-1, US) and then one Antragsposition per reported security. Each of
 * those carries one Rubrikposition per category the security belongs to, collected per column and
 * numbered consecutively at the end. Every double passes through toScaledDecimal, which rejects
 * NaN and infinity. The instance keeps generated EStA identifiers per depot, so repeated builds on
 * one builder reuse them.
 */
package ch.beldador.et.ag.securities;

import ch.elca.wv.xml.v001.AbgangType;
import ch.elca.wv.xml.v001.AntragsdatenType;
import ch.elca.wv.xml.v001.AntragspositionType;
import ch.elca.wv.xml.v001.AntragstotalType;
import ch.elca.wv.xml.v001.AuszahlungsinformationVSTType;
import ch.elca.wv.xml.v001.BondfloorPricingType;
import ch.elca.wv.xml.v001.ErtragFremdwaehrungType;
import ch.elca.wv.xml.v001.ErtragType;
import ch.elca.wv.xml.v001.ObjectFactory;
import ch.elca.wv.xml.v001.RubrikpositionType;
import ch.elca.wv.xml.v001.RubriktypType;
import ch.elca.wv.xml.v001.SteuererklaerungsdatenType;
import ch.elca.wv.xml.v001.SteuererklaerungstypType;
import ch.elca.wv.xml.v001.SteuerwertFremdwaehrungType;
import ch.elca.wv.xml.v001.TarifType;
import ch.elca.wv.xml.v001.WVIdentifierType;
import ch.elca.wv.xml.v001.WertschriftendatenType;
import ch.elca.wv.xml.v001.ZugangType;
import ch.beldador.et.ag.utils.securities.positions.DepotPosition;
import ch.beldador.et.ag.utils.securities.positions.Security;
import ch.beldador.et.ag.utils.securities.positions.AnteilscheinPosition;
import ch.beldador.et.ag.utils.securities.positions.OptionPosition;
import ch.beldador.et.ag.utils.securities.positions.Transaction;
import ch.beldador.et.ag.utils.data.securities.positions.KassenobligationPosition;
import ch.beldador.et.ag.utils.securities.positions.DarlehenPosition;
import ch.beldador.et.ag.utils.securities.positions.FormData;
import ch.beldador.et.ag.utils.securities.positions.FondsPosition;
import ch.beldador.et.ag.utils.securities.positions.Bond;
import ch.beldador.et.ag.utils.securities.positions.VirtualPosition;
import ch.beldador.et.ag.utils.securities.positions.Loan;
import ch.beldador.et.ag.utils.securities.positions.AktiePosition;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.tax.utils.Progress;
import ch.beldador.et.tax.utils.TaxFormCodes;
import ch.beldador.et.lib.AppUtils;
import ch.beldador.et.lib.kursliste.Waehrung;
import ch.beldador.et.lib.types.SecurityTypes.SecurityType;
import ch.beldador.logging.Log;

import static ch.beldador.et.lib.types.SecurityTypes.SecurityType.*;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.xml.datatype.XMLGregorianCalendar;

public final class SecuritiesDeclarationBuilder
{
	/**
	 * The four category columns walked in fillApplication. toPositionType maps 0, 1, 2 and 3 to A,
	 * B, DA-1 and US, and the same indexes serve as the column argument of sumAmount and the
	 * column index of getMatrix.
	 */
	private static final int[] categoryIndices = { 0, 1, 2, 3 };

	/**
	 * One factory creates every schema object this builder emits.
	 */
	private final ObjectFactory factory = new ObjectFactory();

	/**
	 * Identifiers generated for depots that carry no EStA identifier of their own. The map lives
	 * as long as the builder, so every position of one depot, and later builds on the same
	 * instance, reuse the UUID first drawn for that depot key.
	 */
	private final Map<DepotPosition, String> eStAIdentifiers = new HashMap<>();

	/**
	 * BigDecimal.valueOf goes through the double's shortest decimal text, so 0.1 stays 0.1 rather
	 * than its binary expansion. The scale is only ever reduced, never padded: with scale 2, 12.5
	 * stays 12.5 and 12.345 becomes 12.35 (HALF_UP, so -12.345 becomes -12.35). NaN or infinity is
	 * logged and then thrown as NumberFormatException, which nothing in this class catches, so it
	 * aborts the whole build.
	 */
	private BigDecimal toScaledDecimal( final double value, final int scale )
	{
		if ( Double.isInfinite( value ) || Double.isNaN( value ) ) {
			Log.error( "Bei der WV-Berechnung wurde ein nicht rationaler Wert erzeugt.", getClass() );
			throw new NumberFormatException( "Kein rationaler Zahlenwert: " + value );
		}

		final BigDecimal decimal = BigDecimal.valueOf( value );

		if ( decimal.scale() <= scale ) {
			return decimal;
		}
		else {
			return decimal.setScale( scale, RoundingMode.HALF_UP );
		}
	}

	/**
	 * Two decimal places, used for CHF amounts, rates and exchange rates throughout.
	 */
	private BigDecimal toCurrency( final double value )
	{
		return toScaledDecimal( value, 2 );
	}

	/**
	 * Whole-franc amounts for tax values: 1234.5 becomes 1235 and 1234.49 becomes 1234.
	 */
	private BigDecimal toWholeAmount( final double value )
	{
		return toScaledDecimal( value, 0 );
	}

	private BigDecimal toDecimal( final double value )
	{
		// A scale of 50 keeps every digit valueOf yields for values with at most 50 fraction
		// digits. It is used where full precision is wanted, such as quantities and foreign rates.
		return toScaledDecimal( value, 50 );
	}

	/**
	 * The three fill methods each attach their own subtree to the root and read only static state
	 * plus eStAIdentifiers. Any exception from a fill step propagates, and no partial tree is
	 * returned.
	 */
	public WertschriftendatenType buildSecuritiesData()
	{
		final WertschriftendatenType wertschriften = factory.createWertschriftendatenType();
		// Unscaled value 14 with scale 1, i.e. schema version 1.4.
		wertschriften.setXMLSchemaVersion( BigDecimal.valueOf( 14, 1 ) );
		wertschriften.setEasyTaxVersion( AppUtils.getGlobals().getAppTitle() + " " + AppUtils.getGlobals().getVersion() );

		Progress.step( 2 );

		fillIdentification( wertschriften );
		fillTaxDeclaration( wertschriften );
		fillApplication( wertschriften );

		return wertschriften;
	}

	/**
	 * Copies taxpayer identity fields one to one. The second person's name is set only when the
	 * civil status is married; otherwise that element stays unset.
	 */
	private void fillIdentification( final WertschriftendatenType wertschriften )
	{
		final WVIdentifierType wvIdentifier = factory.createWVIdentifierType();
		wertschriften.setWVIdentifier( wvIdentifier );

		wvIdentifier.setAdressnummer( TaxData.CivilStatus.TaxpayerAddress.adressNummer );
		wvIdentifier.setFolgenummer( TaxData.CivilStatus.TaxpayerAddress.getSequenceNumber() );
		wvIdentifier.setSteuerjahr( TaxData.AppSettings.getTaxYear() );

		wvIdentifier.setNamePerson1( TaxData.CivilStatus.TaxpayerAddress.vorname + " " + TaxData.CivilStatus.TaxpayerAddress.nachname );

		if ( TaxData.CivilStatus.isMarried() ) {
			wvIdentifier.setNamePerson2( TaxData.CivilStatus.Spouse.vorname + " " + TaxData.CivilStatus.Spouse.name );
		}

		wvIdentifier.setWohnort( TaxData.CivilStatus.TaxpayerAddress.ort1 );
		wvIdentifier.setGemeinde( TaxData.CivilStatus.TaxpayerAddress.municipality );
	}

	/**
	 * Indexes outside 0..3 fall back to A, the same as index 0.
	 */
	private RubriktypType toPositionType( final int index )
	{
		switch ( index )
		{
			case 0:
				return RubriktypType.A;
			case 1:
				return RubriktypType.B;
			case 2:
				return RubriktypType.DA_1;
			case 3:
				return RubriktypType.US;
		}
		return RubriktypType.A;
	}

	/**
	 * Only codes 0 and 1 are mapped explicitly. Any other civil-status code yields tariff A, the
	 * same as 0.
	 */
	private TarifType toTarif( final int index )
	{
		switch ( index )
		{
			case 0:
				return TarifType.A;

			case 1:
				return TarifType.B;
		}
		return TarifType.A;
	}

	/**
	 * Case 0 shares the default branch, so 0, 2 and any unknown value all yield UNBEKANNT. Only 1
	 * (KONTO) and 3 (FI_V) map to a specific payout channel.
	 */
	private AuszahlungsinformationVSTType toPayoutInfo( final int index )
	{
		switch ( index )
		{
			case 0:
			default:
				break;
			case 1:
				return AuszahlungsinformationVSTType.KONTO;
			case 3:
				return AuszahlungsinformationVSTType.FI_V;
		}
		return AuszahlungsinformationVSTType.UNBEKANNT;
	}

	/**
	 * The rate-determining and taxable incomes read the same form code per level:
	 * pos_BundSteuerbaresEinkommen for the federal pair and pos_600 for the cantonal pair. Each
	 * pair therefore always carries identical values.
	 */
	private void fillTaxDeclaration( final WertschriftendatenType wertschriften )
	{
		final SteuererklaerungsdatenType steuererklaerung = factory.createSteuererklaerungsdatenType();
		wertschriften.setSteuererklaerungsdaten( steuererklaerung );

		steuererklaerung.setAuszahlungsinformationVST( toPayoutInfo( TaxData.AppContext.payoutInfo.withholdingType ) );
		steuererklaerung.setSatzbestimmendesEinkommenBund( toCurrency( TaxFormCodes.FormCode.pos_BundSteuerbaresEinkommen.amount() ) );
		steuererklaerung.setSatzbestimmendesEinkommenKanton( toCurrency( TaxFormCodes.FormCode.pos_600.amount() ) );
		steuererklaerung.setSchuldzinsen( toCurrency( TaxFormCodes.FormCode.pos_310.amount() ) );
		steuererklaerung.setSteuerbaresEinkommenBund( toCurrency( TaxFormCodes.FormCode.pos_BundSteuerbaresEinkommen.amount() ) );
		steuererklaerung.setSteuerbaresEinkommenKanton( toCurrency( TaxFormCodes.FormCode.pos_600.amount() ) );

        // Erstellen der Vorlage mittels EasyTax oder Barcode
        if (AppUtils.getGlobals().isTransferEnabled()) {
            steuererklaerung.setSteuererklaerungstyp(SteuererklaerungstypType.TRANSFER_EASY_TAX);
        }
        else {
            steuererklaerung.setSteuererklaerungstyp(SteuererklaerungstypType.BAR_CODE_EASYTAX);
        }

        // ParseException is checked, so it is rethrown unchecked with the raw date text. The build
        // stops instead of emitting a declaration without a reference date.
        try {
			final String date = TaxData.AppSettings.getReferenceDate();
			steuererklaerung.setStichtagWertschriften( AppUtils.parseXmlDate( date ) );
		}
		catch ( final ParseException e ) {
			throw new RuntimeException( "Ungültiger Stichtag: " + TaxData.AppSettings.getReferenceDate() );
		}

		// Civil-status code 0 selects the tariff through toTarif.
		steuererklaerung.setTarif( toTarif( TaxData.CivilStatus.getCode( 0 ) ) );
		steuererklaerung.setTotalAktiven( toCurrency( TaxFormCodes.FormCode.pos_701.amount() ) );
		steuererklaerung.setVermögensverwaltungskosten( toCurrency( TaxFormCodes.FormCode.pos_243.amount() ) );
	}

	/**
	 * Runs in three phases. First the Antragstotal is filled from column sums. Next, one
	 * Antragsposition is emitted per reported security, plus optional lottery-cost and correction
	 * positions. Last, every Rubrikposition gets a consecutive id per column, in category order.
	 * The second argument of sumAmount selects tax value (0) or income (1), and the third selects
	 * the column, as the setters fed by each call show.
	 */
	private void fillApplication( final WertschriftendatenType wertschriften )
	{
		final AntragsdatenType antrag = factory.createAntragsdatenType();
		wertschriften.setAntragsdaten( antrag );

		final AntragstotalType antragsTotal = factory.createAntragstotalType();
		antrag.setAntragstotal( antragsTotal );

		double totalA = 0;
		double totalB = 0;
		double totalangepasstB = 0;

 		// Lottery stake costs are subtracted from column B income and from the final income, and
 		// later emitted as a negative position when positive.
 		final double totalEinsatzkosten = TaxData.AppContext.getMaxCosts();

		// getVTotal is subtracted from income. getNegativeTotal is negated, so a negative total
		// such as -120 adds 120 to the B and final income, matching the correction position
		// emitted near the end.
		final double lotteryPrizesLostB = TaxData.AppContext.securities.getVTotal();
		final double lotteryPrizesLostTerrorismTax = -TaxData.AppContext.securities.getNegativeTotal();

		// Three modes follow. If withholding is not waived, isReNr is true and the US column is
		// reported on its own. If it is waived and no credit is granted, isMerge is true and US is
		// folded into B. If it is waived with credit granted, both flags are false: B holds only
		// its own column and DA-1 is not reduced by US.
		final boolean isReNr = !TaxData.AppContext.securities.isUsaWithholdingWaived();
		final boolean isMerge = !isReNr && !TaxData.AppContext.securities.creditGranted;

		// The A totals are written only when tax value or income in column A is non-zero;
		// otherwise the elements stay absent.
		if ( TaxData.AppContext.securities.sumAmount( 2, 0, 0 ) != 0 || TaxData.AppContext.securities.sumAmount( 2, 1, 0 ) != 0 ) {
			totalA = TaxData.AppContext.securities.sumAmount( 2, 0, 0 );

			antragsTotal.setTotalSteuerwertA( toWholeAmount( totalA ) );
			antragsTotal.setTotalErtragA( toCurrency( TaxData.AppContext.securities.sumAmount( 2, 1, 0 ) ) );
		}

		final double totalColumnBTax = TaxData.AppContext.securities.sumAmount( 2, 0, 1 );
		// Example: B income 500, stake costs 100, getVTotal 0 and negative total -20 give 500 -
		// 100 - 0 + 20 = 420.
		final double totalColumnBInc =
				( TaxData.AppContext.securities.sumAmount( 2, 1, 1 ) - totalEinsatzkosten - lotteryPrizesLostB + lotteryPrizesLostTerrorismTax );

		final double totalColumnUsaTax = TaxData.AppContext.securities.sumAmount( 2, 0, 3 );
		final double totalColumnUsaInc = TaxData.AppContext.securities.sumAmount( 2, 1, 3 );

		final double totalColumnDA1Tax = TaxData.AppContext.securities.sumAmount( 2, 0, 2 );
		final double totalColumnDA1Inc = TaxData.AppContext.securities.sumAmount( 2, 1, 2 );

		// Without merging, B holds only its own column. When merging, the US column is added, e.g.
		// B tax 10000 and US tax 4000 write TotalSteuerwertB 14000. In both branches the elements
		// are written only if tax value or income is non-zero.
		if ( isMerge == false ) {
			totalangepasstB = totalColumnBTax;

			if ( totalangepasstB != 0 || totalColumnBInc != 0 ) {
				totalB = totalColumnBTax;

				antragsTotal.setTotalSteuerwertB( toWholeAmount( totalB ) );
				antragsTotal.setTotalErtragB( toCurrency( totalColumnBInc ) );
			}
		}
		else {
			if ( totalColumnBTax + totalColumnUsaTax != 0 || totalColumnBInc + totalColumnUsaInc != 0 ) {
				totalangepasstB = totalColumnBTax + totalColumnUsaTax;
				totalB = totalColumnBTax + totalColumnUsaTax;

				antragsTotal.setTotalSteuerwertB( toWholeAmount( totalB ) );
				antragsTotal.setTotalErtragB( toCurrency( totalColumnBInc + totalColumnUsaInc ) );
			}
		}

		// Separate US totals exist only in ReNr mode. In merge mode they are already contained in
		// B.
		if ( isReNr ) {
			if ( totalColumnUsaTax != 0 || totalColumnUsaInc != 0 ) {
				antragsTotal.setTotalSteuerwertUS( toWholeAmount( totalColumnUsaTax ) );
				antragsTotal.setTotalErtragUS( toCurrency( totalColumnUsaInc ) );
			}
		}

		// In ReNr or merge mode the US amounts are taken out of DA-1, and sumFondsAmount(2, 3, 0)
		// is always added to the tax value. Example: DA-1 tax 9000, US 4000 and fonds 500 in ReNr
		// mode give 5500.
		double adjustedDA1Tax = totalColumnDA1Tax;

		if ( isReNr || isMerge ) {
			adjustedDA1Tax -= totalColumnUsaTax;
		}

		adjustedDA1Tax += TaxData.AppContext.securities.sumFondsAmount( 2, 3, 0 );

		double adjustedDA1Inc = totalColumnDA1Inc;

		if ( isReNr || isMerge ) {
			adjustedDA1Inc -= totalColumnUsaInc;
		}

		// The guard tests the unadjusted DA-1 sums, so a non-zero fonds amount alone does not
		// produce the DA-1 elements. The adjusted values written may also be zero or negative.
		if ( totalColumnDA1Tax != 0 || totalColumnDA1Inc != 0 ) {
			antragsTotal.setTotalSteuerwertDA1( toWholeAmount( adjustedDA1Tax ) );
			antragsTotal.setTotalErtragDA1( toCurrency( adjustedDA1Inc ) );
		}

		// Final totals come from sumAdjusted and get the same lottery and correction adjustments
		// as B income. Unlike the column totals, they are always written, even when zero.
		final double totalFinalTax = TaxData.AppContext.securities.sumAdjusted( 2, 0 );
		final double totalFinalInc =
				( TaxData.AppContext.securities.sumAdjusted( 2, 1 ) - totalEinsatzkosten - lotteryPrizesLostB + lotteryPrizesLostTerrorismTax );

		antragsTotal.setTotalSteuerwert( toWholeAmount( totalFinalTax ) );
		antragsTotal.setTotalErtrag( toCurrency( totalFinalInc ) );

		// Totalanspruch Verrechnungssteuer
		antragsTotal.setTotalAnspruchVerrechnungssteuer( TaxData.AppContext.securities.getRoundedBalance() );

		{
			// Total Anspruch Steuerrückbehalt USA nur bei RE-NR Anwendung
			if ( TaxData.AppContext.securities.getUsaWithholding() > 0 ) {
				// The US withholding claim needs both a positive amount and ReNr mode; otherwise
				// the element stays absent.
				if ( isReNr ) {
					antragsTotal.setTotalAnspruchSteuerrueckbehaltUSA( toCurrency( TaxData.AppContext.securities.getUsaWithholding() ) );
				}
			}

		}

		// Total nicht rückforderbare ausländische Quellensteuer
		if ( TaxData.AppContext.securities.getNonRefundableTax() > 0 ) {
			// Written only for a positive non-refundable amount.
			antragsTotal.setTotalAnrechnungNichtRueckforderbareAuslQuellensteuer( toCurrency( TaxData.AppContext.securities
					.getNonRefundableTax() ) );
		}
		// Antrag Dividendenentlastung gestellt
		{
			// The dividend relief flag is true as soon as at least one active position exists.
			final boolean dividendentlastung = TaxData.AppContext.securities.getActivePositions().length > 0;
			antragsTotal.setAntragDividendenentlastungGestellt( dividendentlastung );
		}

		{
			// DA-1 Antrag gestellt

			final boolean isDA1Selected = TaxData.AppContext.securities.creditGranted;
			// The DA-1 application flag mirrors creditGranted, which also drives the US routing
			// and net-value rules below.
			antragsTotal.setDA1AntragGestellt( isDA1Selected );
		}

		// RUS Antrag gestellt
		{
			// The RUS application flag is true exactly in ReNr mode, i.e. when US withholding is
			// not waived.
			antragsTotal.setRUSAntragGestellt( isReNr );
		}

		// Berechnung der einzelnen Positionen

		int positionsID = -1;

		// Besagt, in welcher Rubrik (0 bis 3) das Wertschriftenelement dargestellt wird.

		final LinkedHashSet<Security>[] rowsByColumn = new LinkedHashSet[4];

		// Per column, the set of securities that belong to it. LinkedHashSet keeps
		// getPositionsByCategory order, which later fixes the Rubrikposition numbering, and gives
		// fast contains checks in the main loop. Duplicates collapse to one entry.
		for ( final int r : categoryIndices ) {
			rowsByColumn[r] = new LinkedHashSet<>( Arrays.asList( TaxData.AppContext.securities.getPositionsByCategory( r ) ) );
		}

		// Sentinel key for positions not tied to a security (lottery costs, correction). Its
		// positions are numbered after all security positions of the same column.
		final Object totalElement = new Object();

		// Per column, a map from security (or sentinel) to its Rubrikpositionen in creation order.
		// Every security reached by iterating the securities collection gets an empty list in
		// advance, so addPosition can append directly. Any security passed to addPosition must
		// therefore be part of that iteration.
		final HashMap<Object, List<RubrikpositionType>>[] positionBuckets = new HashMap[4];

		for ( final int r : categoryIndices ) {
			final HashMap<Object, List<RubrikpositionType>> rPosData = new HashMap<>();
			positionBuckets[r] = rPosData;
			rPosData.put( totalElement, new ArrayList<>() );

			for ( final Security d : TaxData.AppContext.securities ) {
				rPosData.put( d, new ArrayList<>() );
			}
		}

		// Collector over positionBuckets. getPositions hands out a read-only view, and clear
		// empties and nulls each bucket, so the collector cannot be used after clear.
		final PositionCollector collector = new PositionCollector() {

			@Override
			public void addPosition( final Object element, final int column, final RubrikpositionType rPos )
			{
				// Checked only when assertions are enabled; otherwise a missing list surfaces as a
				// NullPointerException on add.
				assert positionBuckets[column] != null : "rPosData[r] ist null";
				assert positionBuckets[column].get( element ) != null : "rPosData[r].get(d) ist null";

				positionBuckets[column].get( element ).add( rPos );
			}

			@Override
			public Map<Object, List<RubrikpositionType>> getPositions( final int column )
			{
				return Collections.unmodifiableMap( positionBuckets[column] );
			}

			@Override
			public void clear()
			{
				for ( int i = 0; i < positionBuckets.length; i++ ) {
					positionBuckets[i].clear();
					positionBuckets[i] = null;
				}

			}
		};

		// getSortedPositions order sets the Antragsposition ids. The Rubrikposition ids are
		// assigned later from rowsByColumn order instead.
		for ( final Security security : TaxData.AppContext.securities.getSortedPositions() ) {
			final SecurityType type = security.type;

			// Cash holdings are dropped entirely: no position is emitted and no id is consumed.
			if ( type == WS_BARSCHAFT) {
				continue;
			}

			// A bank or depot entry with negative tax value and no positive gross yield is
			// skipped. Tax value -50 with yield 0 is dropped, while tax value -50 with yield 10 is
			// kept.
			if (( type == WS_BANK || type == WS_DEPOT ) && security.getTaxValue() < 0 && security.getGrossYield() <= 0 ) {
				continue;
			}

			final AntragspositionType position = factory.createAntragspositionType();
			antrag.getAntragsposition().add( position );

			// positionsID starts at -1, so the first emitted position gets 0. Skipped securities
			// leave no gaps.
			positionsID++;
			position.setPositionsId( BigDecimal.valueOf( positionsID ) );

			position.setNennwertAnzahl( security.getValueText() );
			position.setNennwertAnzahllArt( security.isSpecial() );
			// The previous-year value is written as the string form of security.value.
			position.setNennwertAnzahllVorjahr( "" + security.value );
			position.setPlausiBestandSteuerwert( security.isValid() );
			position.setHerkunftCode( security.getFlagsText() );
			position.setPositionArt( security.type.getLabel() );

			// Listed titles carry a valor number, account-like types an account number, and every
			// other type neither.
			if ( type.isOneOf( WS_RAIFFEISEN, WS_KASSENOBLIGATION, WS_OBLIGATION, WS_AKTIE, WS_FONDS, WS_DERIVAT, WS_ANTEILSCHEIN ) ) {
				position.setValorenNummer( security.getDisplayLabel() );
			}
			else if ( type.isOneOf( WS_DEPOT, WS_BANK, WS_GRABFONDS ) ) {
				position.setKontoNummer( security.getDisplayLabel() );
			}

			// Trivial filling

			if ( type.isOneOf( SecurityType.WS_KASSENOBLIGATION, SecurityType.WS_OBLIGATION ) ) {
				// Only these two types carry an interest rate, written with two decimals.
				position.setZinssatz( toCurrency( security.values[5] ) );
			}
			// && binds tighter than ||, so this reads: funds of variant 3, or any obligation, cash
			// bond or derivative.
			if ( type == WS_FONDS && security.variant == 3 || type.isOneOf( SecurityType.WS_KASSENOBLIGATION, SecurityType.WS_OBLIGATION,
					SecurityType.WS_DERIVAT ) ) {
				// Nur bei Fonds (Variante 3), Obligationen, Kassenobligationen und Derivaten
				position.setBeginnAusgabe( security.labels[1] );
				position.setEndeVerfall( security.labels[2] );
			}

			// Loans of variants 1 to 3 take their dates from labels 3 and 4 rather than 1 and 2.
			if ( type == WS_DARLEHEN && ( security.variant == 1 || security.variant == 2 || security.variant == 3 ) ) {
				position.setBeginnAusgabe( security.labels[3] );
				position.setEndeVerfall( security.labels[4] );
			}

			// Position-level IUP: derivatives with decimals > 0, depots with positive differential
			// tax income, and false for all other types.
			if ( type == WS_DERIVAT ) {
				position.setIUP( security.decimals > 0 );
			}
			else if ( type == WS_DEPOT ) {
				position.setIUP( ( (DepotPosition) security ).getDifferentialTaxIncome() > 0 );
			}
			else {
				position.setIUP( false );
			}

			// The participation quota is written only for securities flagged hasDepot.
			if ( security.hasDepot ) {
				position.setBeteiligungsquote( toCurrency( security.adjustment ) );
			}

			// A currency index of -1 or lower skips both country and currency. Index 0 passes this
			// check, but the currency name still needs a value above 0 and a foreign title.
			if ( security.getCurrency() > -1 ) {
				if ( type == WS_AKTIE && security instanceof AktiePosition ) {
					final AktiePosition aktie = (AktiePosition) security;

					if ( aktie.getCountry() != null ) {
						position.setLaendercode( aktie.getCountry().getIsoCode() );
					}
				}

				if ( type.isOneOf( WS_DARLEHEN, WS_DERIVAT, WS_RAIFFEISEN, WS_ANTEILSCHEIN, WS_OBLIGATION, WS_KASSENOBLIGATION )
						&& security.isForeign() && security.getCurrency() > 0 ) {
					position.setTitelWaehrung( Waehrung.getWaehrungById( security.getCurrency() ).getBezeichnung() );
				}
			}

			// Priced Bond entries report the capture currency from remark, both here and in the
			// foreign-value block below.
			if ( security instanceof Bond && ( (Bond) security ).hasPrice ) {
				position.setErfassungsWaehrung( ( (Bond) security ).remark );
			}

			// The lottery date is the purchase date when the event id matches that game type's id
			// in LotteryWinnings.GameType, and the draw date otherwise. An unparsable date yields
			// null from parseXmlDateOrNull.
			if ( type == WS_LOTTO ) {
				final XMLGregorianCalendar date = AppUtils.parseXmlDateOrNull( ( (VirtualPosition) security ).getDate() );

				if ( ( (VirtualPosition) security ).eventId == ch.beldador.et.ag.utils.model.income.lottery.LotteryWinnings.GameType.SWISSLOS.id() ) {
					position.setLotterieKaufDatum( date );
				}
				else {
					position.setLotterieZiehungsDatum( date );
				}
			}

			if ( type == WS_AKTIE ) {
				// This cast expects every share to be an AktiePosition.
				position.setMitZusaetzlichemSteuerrückbehaltUSA( ( (AktiePosition) security ).hasAdditionalUsaWithholding() );
			}

			// Handling of movements

			if ( security.positions.isJa() ) {
				for ( final Transaction tx : security.positions ) {
					if ( tx.date.isEmpty() ) {
						continue;
					}
					else if ( tx.kind == Transaction.ZUGANG ) {
						final ZugangType inFlow = factory.createZugangType();
						position.getZugangOrAbgang().add( inFlow );

						inFlow.setDatum( AppUtils.parseXmlDateOrNull( tx.date ) );
						inFlow.setZugangstyp( Transaction.toMovementType( type, (byte) tx.kind ) );
						inFlow.setAnzahlOderBetrag( toDecimal( tx.quantity ) );
					}
					else if ( tx.kind == Transaction.ABGANG ) {
						final AbgangType outFlow = factory.createAbgangType();
						position.getZugangOrAbgang().add( outFlow );

						outFlow.setDatum( AppUtils.parseXmlDateOrNull( tx.date ) );
						outFlow.setAbgangstyp( Transaction.toMovementType( type, (byte) tx.kind ) );
						outFlow.setAnzahlOderBetrag( toDecimal( tx.quantity ) );

						// Bondfloor pricing is attached only to derivative outflows that have it.
						// The total income is sale minus purchase, e.g. 1200 - 1000 = 200.00.
						if ( type == WS_DERIVAT && tx.bondfloor.isAvailable() ) {
							final BondfloorPricingType bondfloor = factory.createBondfloorPricingType();
							outFlow.setBondfloorPricing( bondfloor );

							bondfloor.setKaufDatum( AppUtils.parseXmlDateOrNull( tx.bondfloor.purchaseDate ) );
							bondfloor.setKaufPreisCHF( toCurrency( tx.bondfloor.purchasePrice ) );
							bondfloor.setVerkaufsPreisCHF( toCurrency( tx.bondfloor.salePrice ) );
							bondfloor.setGesamtErtragCHF( toCurrency( tx.bondfloor.salePrice - tx.bondfloor.purchasePrice ) );
							bondfloor.setKaufWertAusKursliste( tx.bondfloor.getPurchaseQuoteValue() );
							bondfloor.setKursKaufFremdwaehrung( toCurrency( tx.bondfloor.purchaseFx ) );
							bondfloor.setKursVerkaufFremdwaehrung( toCurrency( tx.bondfloor.saleFx ) );
							bondfloor.setVerkaufWertAusKursliste( tx.bondfloor.getSaleQuoteValue() );
						}
					}
				}
			}

			// Implicit movements
			if ( security instanceof FondsPosition && ( (FondsPosition) security ).isNeuSaldiert() ) {
				// Funds positions opened or closed in the year get zero-amount movements on the
				// opening or closing date, typed as bank movements with codes 1 (inflow) and 2
				// (outflow). An empty date suppresses its movement.
				final FondsPosition bank = (FondsPosition) security;

				if ( bank.getEroeffnungsdatum().isEmpty() == false ) {
					final ZugangType inFlow = factory.createZugangType();
					position.getZugangOrAbgang().add( inFlow );

					inFlow.setDatum( AppUtils.parseXmlDateOrNull( bank.getEroeffnungsdatum() ) );
					inFlow.setZugangstyp( Transaction.toMovementType( SecurityType.WS_BANK, (byte) 1 ) );
					inFlow.setAnzahlOderBetrag( new BigDecimal( 0 ) );
				}

				if ( bank.getSaldierungsdatum().isEmpty() == false ) {
					final AbgangType outFlow = factory.createAbgangType();
					position.getZugangOrAbgang().add( outFlow );

					outFlow.setDatum( AppUtils.parseXmlDateOrNull( bank.getSaldierungsdatum() ) );
					outFlow.setAbgangstyp( Transaction.toMovementType( SecurityType.WS_BANK, (byte) 2 ) );
					outFlow.setAnzahlOderBetrag( new BigDecimal( 0 ) );
				}
			}

			if ( security instanceof FormData && ( (FormData) security ).isNewAccount() ) {
				// Same implicit zero-amount movements for new form accounts, typed as
				// GEM_GUTHABEN. A security matching both this and the funds check would get both
				// sets.
				final FormData form = (FormData) security;

				if ( form.getOpeningDate().isEmpty() == false ) {
					final ZugangType inFlow = factory.createZugangType();
					position.getZugangOrAbgang().add( inFlow );

					inFlow.setDatum( AppUtils.parseXmlDateOrNull( form.getOpeningDate() ) );
					inFlow.setZugangstyp( Transaction.toMovementType( SecurityType.WS_GEM_GUTHABEN, (byte) 1 ) );
					inFlow.setAnzahlOderBetrag( new BigDecimal( 0 ) );
				}

				if ( form.getClosingDate().isEmpty() == false ) {
					final AbgangType outFlow = factory.createAbgangType();
					position.getZugangOrAbgang().add( outFlow );

					outFlow.setDatum( AppUtils.parseXmlDateOrNull( form.getClosingDate() ) );
					outFlow.setAbgangstyp( Transaction.toMovementType( SecurityType.WS_GEM_GUTHABEN, (byte) 2 ) );
					outFlow.setAnzahlOderBetrag( new BigDecimal( 0 ) );
				}
			}

			// Rubrikinhalte eintragen

			final double[][] aData = security.getMatrix();

			// For each column containing the security, one Rubrikposition is created and
			// registered with the collector under that security. aData from getMatrix is read as
			// [0 = tax value, 1 = income][column], as the setters below show.
			for ( final int r : categoryIndices ) {
				if ( rowsByColumn[r].contains( security ) == false ) {
					continue;
				}

				final RubrikpositionType rubrik = factory.createRubrikpositionType();
				position.getRubrikposition().add( rubrik );
				rubrik.setRubriktyp( toPositionType( r ) );

				collector.addPosition( security, r, rubrik );

				switch ( type )
				{
					case WS_DEPOT:
						// Depots set their EStA identifier and then fall through into the shared
						// label handling.
						fillEStAIdentification( security, rubrik );
						// no break;

					case WS_AKTIE:
					case WS_BANK:
					case WS_OBLIGATION:
					case WS_RAIFFEISEN:
					case WS_KASSENOBLIGATION:
					case WS_FONDS:
					case WS_DERIVAT:
					case WS_DARLEHEN:
					case WS_ANTEILSCHEIN:
					case WS_OPTION:
					case WS_GRABFONDS:
					case WS_LOTTO:
					case WS_GEM_GUTHABEN:
						// Each of the three labels is set only when non-empty. Types not listed
						// get just the description as their first label.
						if ( security.getHeader( r ).isEmpty() == false ) {
							rubrik.setBezeichnung1( security.getHeader( r ) );
						}

						if ( security.getSubtitle( r ).isEmpty() == false ) {
							rubrik.setBezeichnung2( security.getSubtitle( r ) );
						}

						if ( security.getSubtitle2( r ).isEmpty() == false ) {
							rubrik.setBezeichnung3( security.getSubtitle2( r ) );
						}
						break;

					default:
						rubrik.setBezeichnung1( security.getDescription() );
						break;
				}

				// Initial per-unit value: three decimals for funds, two otherwise. Some types
				// overwrite it below.
				rubrik.setSteuerwertProEinheit( toScaledDecimal( security.getTotal(), security.type == WS_FONDS ? 3 : 2 ) );

				final boolean isReductionRequired = TaxData.AppContext.securities.isUsaWithholdingWaived();

 				final boolean isUsaToA;

 				// US amounts move into column B only when withholding is waived, credit is not
 				// granted and the US tax value is non-zero, i.e. the same merge case as the
 				// totals. Example: B tax 3000 and US 2000 give 5000.
 				isUsaToA =
 						isReductionRequired
 								&& ( r == 1 )
 								&& ( aData[0][3] != 0 )
 								&& ( TaxData.AppContext.securities.creditGranted == false );

				final double totalTax = aData[0][r] + ( isUsaToA ? aData[0][3] : 0 );
				// A bank row with a negative total is written as 0; the negated >= test also maps
				// NaN to 0. Other types keep negative values.
				rubrik.setSteuerwertGesamtCHF( toWholeAmount( type == WS_BANK && !( totalTax >= 0 ) ? 0 : totalTax ) );

				final double totalIncome = aData[1][r] + ( isUsaToA ? aData[1][3] : 0 );

				if ( type == WS_DEPOT && r == 1 ) {
					final DepotPosition depot = (DepotPosition) security;

					// For a depot in column B, the positive parts of lending, compensation and
					// differential income are removed because they are emitted as separate
					// positions below. Example: 1000 total, lending 100, compensation 50 and
					// differential -20 give 850.
					rubrik.setErtragGesamtCHF( toCurrency( totalIncome - Math.max( 0, depot.getLendingIncome() )
							- Math.max( 0, depot.getCompensationIncome() ) - Math.max( 0, depot.getDifferentialTaxIncome() ) ) );
				}
				else {
					rubrik.setErtragGesamtCHF( toCurrency( totalIncome ) );
				}

				rubrik.setErtragText( security.getRowLabel( r, 1 ) );
				rubrik.setSteuerwertText( security.getRowLabel( r, 0 ) );

				// Shares are flagged as net values whenever no DA-1 credit is granted.
				if ( security.type == WS_AKTIE && TaxData.AppContext.securities.creditGranted == false ) {
					rubrik.setNettowert( true );
				}

				//Fehlertexte

				if ( security.type.isOneOf( WS_OBLIGATION, WS_KASSENOBLIGATION, WS_AKTIE, WS_FONDS, WS_DERIVAT ) ) {
					// The missing-income text requires a Bond with mark 1 and zero income in this
					// column.
					if ( security instanceof Bond && ( (Bond) security ).mark == 1 && aData[1][r] == 0 ) {
						rubrik.setErtragFehltText( "Ertrag fehlt" );
					}
				}

				// With zero tax value here, the text names the first column that does hold one,
				// checked in order A, B, DA-1, RUS. Example: zero in B but 500 in DA-1 gives "in
				// DA1".
				if ( security.getKind() == 1 && aData[0][r] == 0 ) {
					String condition;

					if ( aData[0][0] != 0 ) {
						condition = "in A";
					}
					else if ( aData[0][1] != 0 ) {
						condition = "in B";
					}
					else if ( aData[0][2] != 0 ) {
						condition = "in DA1";
					}
					else if ( aData[0][3] != 0 ) {
						condition = "in RUS";
					}
					else {
						condition = "Steuerwert fehlt";
					}

					rubrik.setSteuerwertFehltText( condition );
				}

				//Steuerwert pro Einheit

				// Behandelt die Ausnahmen, bei denn der Steuerwert pro Einheit angegeben werden muss:
				if ( type.isOneOf( WS_AKTIE, WS_OPTION, WS_FONDS, WS_RAIFFEISEN, WS_ANTEILSCHEIN ) ) {
					// This override replaces the default set above. Shares, funds and options get
					// three decimals unless they are priced Bond entries. Raiffeisen and unit
					// certificates of any variant except 3 use the quote per unit via an
					// OptionPosition cast.
					switch ( type )
					{
						case WS_AKTIE:
						case WS_FONDS:
						case WS_OPTION:
							if ( !( security instanceof Bond ) || ( (Bond) security ).hasPrice == false ) {
								rubrik.setSteuerwertProEinheit( toScaledDecimal( security.getTotal(), 3 ) );
							}
							break;

						case WS_RAIFFEISEN:
						case WS_ANTEILSCHEIN:
							if ( security.variant != 3 ) {
								rubrik.setSteuerwertProEinheit( toCurrency( ( (OptionPosition) security ).getQuotePerUnit() ) );
							}
							break;
					}
				}

				// The price-list flag can only be true for Bond instances.
				rubrik.setSteuerwertAusKursliste( security instanceof Bond && ( (Bond) security ).isFromKursliste() );

				// Nicht rückforderbare Quellensteuer DA-1 und Steuerrückbehalt USA bei Aktien
				if ( type == WS_AKTIE ) {
					// Share DA-1 details go to column 2 and US withholding to column 3, each only
					// when that column has income.
					if ( aData[1][r] != 0 && r == 2 ) {
						rubrik.setDA1NichtRueckforderbarProzent( toScaledDecimal( security.getRatio(), 3 ) );
						rubrik.setDA1NichtRueckforderbarBetrag( toCurrency( TaxData.AppContext.securities.getNonRefundableTax( security ) ) );
					}

					if ( aData[1][r] != 0 && r == 3 ) {
						rubrik.setSteuerrueckbehaltUSABetrag( toCurrency( ( (AktiePosition) security ).getUsaWithholding( 1 ) ) );
					}
				}

				if ( type == WS_DEPOT ) {
					final DepotPosition depot = (DepotPosition) security;

					//Nicht rückforderbare ausl. Quellensteuer

					if ( r == 2 ) {
						rubrik.setDA1NichtRueckforderbarBetrag( toCurrency( TaxData.AppContext.securities.getNonRefundableTax( depot ) ) );
					}

					// Steuerrückbehalt USA

					if ( r == 3  ) {
						final double total = depot.getUsaWithholdingTotal();

						if ( total > 0 ) {
							rubrik.setSteuerrueckbehaltUSABetrag( toCurrency( depot.getUsaWithholding( 1 ) ) );
						}
					}
				}

				// Nicht rückforderbare Quellensteuer DA-1 bei Obligationen

				if ( type == WS_OBLIGATION ) {
					// Only fixed obligations get DA-1 details. The bank, loan and cash-bond blocks
					// below apply the same rule, each casting to its own position class.
					if ( security.isFixed() ) {
						final AnteilscheinPosition obligation = (AnteilscheinPosition) security;

						if ( aData[1][r] != 0 && r == 2 ) {
							rubrik.setDA1NichtRueckforderbarProzent( toScaledDecimal( obligation.getRatio(), 3 ) );
							rubrik.setDA1NichtRueckforderbarBetrag( toCurrency( TaxData.AppContext.securities.getNonRefundableTax( obligation ) ) );
						}
					}
				}

				// Nicht rückforderbare Quellensteuer DA-1 bei Bankguthaben

				if ( type == WS_BANK ) {
					if ( security.isFixed() ) {
						final FondsPosition bank = (FondsPosition) security;

						if ( aData[1][r] != 0 && r == 2 ) {
							rubrik.setDA1NichtRueckforderbarProzent( toScaledDecimal( bank.getRatio(), 3 ) );
							rubrik.setDA1NichtRueckforderbarBetrag( toCurrency( TaxData.AppContext.securities.getNonRefundableTax( bank ) ) );
						}
					}
				}

				// Nicht rückforderbare Quellensteuer DA-1 bei Darlehen

				if ( type == WS_DARLEHEN ) {
					if ( security.isFixed() ) {
						final DarlehenPosition darlehen = (DarlehenPosition) security;

						if ( aData[1][r] != 0 && r == 2 ) {
							rubrik.setDA1NichtRueckforderbarProzent( toScaledDecimal( darlehen.getRatio(), 3 ) );
							rubrik.setDA1NichtRueckforderbarBetrag( toCurrency( TaxData.AppContext.securities.getNonRefundableTax( darlehen ) ) );
						}
					}
				}

				// Nicht rückforderbare Quellensteuer DA-1 bei Kassenobligationen

				if ( type == WS_KASSENOBLIGATION ) {
					if ( security.isFixed() ) {
						final KassenobligationPosition kassen = (KassenobligationPosition) security;

						if ( aData[1][r] != 0 && r == 2 ) {
							rubrik.setDA1NichtRueckforderbarProzent( toScaledDecimal( kassen.getRatio(), 3 ) );
							rubrik.setDA1NichtRueckforderbarBetrag( toCurrency( TaxData.AppContext.securities.getNonRefundableTax( kassen ) ) );
						}
					}
				}

				//IUP Derivate

				if ( type == WS_DERIVAT ) {
					// Derivative IUP per category comes from Loan.isIupEligible. Depot rows are
					// always false here; the separate differential row sets true.
					rubrik.setIUP( ( (Loan) security ).isIupEligible() );
				}

				if ( type == WS_DEPOT ) {
					rubrik.setIUP( false );
				}

				//Steuerwert in Fremdwährung

				if ( security instanceof Bond && ( (Bond) security ).hasPrice ) {
					// Foreign-value details exist only for priced Bond entries. The rate keeps
					// full precision, while the per-unit foreign value is cut to two decimals.
					final SteuerwertFremdwaehrungType foreignCurrency = factory.createSteuerwertFremdwaehrungType();
					rubrik.setSteuerwertFremdwaehrung( foreignCurrency );

					foreignCurrency.setKursFremdwaehrung( toDecimal( security.getCostBasis() ) );

					final double foreignValue;

					// Fremdwährung

					if ( security.type == SecurityType.WS_AKTIE || security.type == SecurityType.WS_FONDS ) {
						final Bond tr = (Bond) security;
						foreignValue = tr.getTotal();
					}
					else {
						foreignValue = security.getTotal();
					}

					foreignCurrency.setSteuerwertProEinheitFremdwaehrung( toCurrency( foreignValue ) );
					foreignCurrency.setErfassungFremdwaehrung( ( (Bond) security ).remark );

				}

				// Erträge
				if ( security.countActiveRows() > 0 ) {
					// Each active row s belongs to the column getSpan(s). When withholding is
					// waived, US rows (span 3) are also shown in B without credit, or in DA-1 with
					// credit, mirroring the totals. An Ertrag element is added for every matching
					// row, but only the five listed types fill it with values.
					for ( int s = 0; s < security.countActiveRows(); s++ ) {
						boolean forceUSA = false;

						final int span = security.getSpan( s );

						// Bei Umwandlung RUS nach B bzw. DA-1 werden die USA-Erträge in der Zielrubrik aufgeführt
						if ( isReductionRequired ) {
							if ( r == 1 && span == 3 && !TaxData.AppContext.securities.creditGranted ) {
								forceUSA = true;
							}

							if ( r == 2 && span == 3 && TaxData.AppContext.securities.creditGranted ) {
								forceUSA = true;
							}
						}

						// Der Kurs kommt nur in Betracht, wenn er in der richtigen Rubrik angegeben wurde
						if ( span == r || forceUSA ) {
							final ErtragType earningsInCHF = factory.createErtragType();
							rubrik.getErtrag().add( earningsInCHF );

							if ( security.type == SecurityType.WS_AKTIE || security.type == SecurityType.WS_FONDS || security.type == SecurityType.WS_DERIVAT
									|| security.type == SecurityType.WS_OBLIGATION || security.type == SecurityType.WS_KASSENOBLIGATION ) {
								final Security.Row d = ( (Bond) security ).rows[s];

								earningsInCHF.setDatumAusschuettung( AppUtils.parseXmlDateOrNull( d.unit ) );
								earningsInCHF.setBezeichnung( d.tag );
								earningsInCHF.setErtragsArtCode( d.tag );
								earningsInCHF.setAnzahlNennwert( toScaledDecimal( d.quantity,
										security.type == SecurityType.WS_FONDS ? 3 : security.type == SecurityType.WS_AKTIE ? 2 : 0 ) );
								earningsInCHF.setErtragAusKurslisteBetrag( toDecimal( d.target ) );

								final boolean isAutomaticPlausibilityCheck = security.isValid();
								earningsInCHF.setPlausiBestand( isAutomaticPlausibilityCheck );

								// Ertrag Einheit CHF

								final int unitPrecision = security.type == WS_AKTIE ? 2 + ( security.isForeign() ? 0 : 3 ) : security.type == SecurityType.WS_FONDS ? 4
										: 2;

								final BigDecimal x = toScaledDecimal( ( (Bond) security ).getPerUnit( s ), unitPrecision );
								earningsInCHF.setErtragProEinheitCHF( x );

								// Gesamtertrag CHF
								earningsInCHF.setGesamtErtragCHF( toScaledDecimal( AppUtils.roundToFiveRappen( ( (Bond) security ).getRowValue( s ) ), 2 ) );

								// Ertrag aus Kursliste
								earningsInCHF.setErtragswertAusKursliste( !d.isLockedRecursive() );

								// Fremdwährung

								if ( security instanceof Bond && ( (Bond) security ).hasPrice ) {
									final ErtragFremdwaehrungType earningsForeignCurrency = factory.createErtragFremdwaehrungType();

									earningsInCHF.setErtragFremdwaehrung( earningsForeignCurrency );

									earningsForeignCurrency.setErtragProEinheitFremdwaehrung( toDecimal( d.getPrice() ) );
									earningsForeignCurrency.setKursFremdwaehrung( toDecimal( d.getFactor() ) );
								}
							}
						}
					}
				}

				// Ausgleichszahlungen, Securities Lending und Differenzbesteuerung als separate Positionen
				// (no foreign earnings)

				if ( security.type == SecurityType.WS_DEPOT && r == 1 ) {
					// In column B a depot gets up to three extra Rubrikpositionen (compensation,
					// lending, differential), each only when positive. Each has zero tax value,
					// the depot's header and its EStA identifier. These are the amounts subtracted
					// from the main row above, so nothing is counted twice. Lending income keeps
					// full precision through toDecimal instead of toCurrency.
					final DepotPosition depot = (DepotPosition) security;

					{
						final double compensation = depot.getCompensationIncome();

						if ( compensation > 0 ) {
							final RubrikpositionType pos = factory.createRubrikpositionType();
							position.getRubrikposition().add( pos );
							pos.setRubriktyp( toPositionType( r ) );
							collector.addPosition( security, r, pos );

							if ( security.getHeader( r ).isEmpty() == false ) {
								pos.setBezeichnung1( security.getHeader( r ) );
							}

							pos.setBezeichnung2( "Ertrag aus Ausgleichszahlungen" );
							pos.setErtragGesamtCHF( toCurrency( compensation ) );
							pos.setSteuerwertGesamtCHF( BigDecimal.ZERO );

							fillEStAIdentification( security, pos );
						}
					}

					{
						final double lending = depot.getLendingIncome();

						if ( lending > 0 ) {
							final RubrikpositionType pos = factory.createRubrikpositionType();
							position.getRubrikposition().add( pos );
							pos.setRubriktyp( toPositionType( r ) );
							collector.addPosition( security, r, pos );

							if ( security.getHeader( r ).isEmpty() == false ) {
								pos.setBezeichnung1( security.getHeader( r ) );
							}

							pos.setBezeichnung2( "Ertrag aus Securities Lending" );
							pos.setErtragGesamtCHF( toDecimal( lending ) );
							pos.setSteuerwertGesamtCHF( BigDecimal.ZERO );

							fillEStAIdentification( security, pos );
						}
					}

					{
						final double result = depot.getDifferentialTaxIncome();

						if ( result > 0 ) {
							final RubrikpositionType pos = factory.createRubrikpositionType();
							position.getRubrikposition().add( pos );
							pos.setRubriktyp( toPositionType( r ) );
							collector.addPosition( security, r, pos );

							if ( security.getHeader( r ).isEmpty() == false ) {
								pos.setBezeichnung1( security.getHeader( r ) );
							}

							pos.setBezeichnung2( "Ergebnis aus Differenzbesteuerung" );
							pos.setErtragGesamtCHF( toCurrency( result ) );
							pos.setSteuerwertGesamtCHF( BigDecimal.ZERO );
							pos.setKorrekturPositionNegativerEinmalzins( false );
							pos.setIUP( true );

							fillEStAIdentification( security, pos );
						}
					}
				}
			}
		}

		// Einsatzkosten Lotterie

		if ( TaxData.AppContext.getMaxCosts() > 0 ) {
			// Lottery stake costs become their own position in column B with negated income,
			// registered under the sentinel so they are numbered after the securities of B.
			final AntragspositionType position = factory.createAntragspositionType();
			antrag.getAntragsposition().add( position );

			positionsID++;
			position.setPositionsId( BigDecimal.valueOf( positionsID ) );

			position.setNennwertAnzahl( "" );

			position.setNennwertAnzahllVorjahr( "" );
			position.setHerkunftCode( "" );
			position.setPositionArt( "Lo" );

			final RubrikpositionType pos = factory.createRubrikpositionType();
			position.getRubrikposition().add( pos );
			pos.setRubriktyp( toPositionType( 1 ) );
			collector.addPosition( totalElement, 1, pos );

			pos.setBezeichnung1( "Abzug Einsatzkosten Lotteriegewinn" );
			pos.setErtragGesamtCHF( toCurrency( -totalEinsatzkosten ) );
			pos.setSteuerwertGesamtCHF( BigDecimal.ZERO );
		}

		// Korrektur negativer Einmalzins

		if ( TaxData.AppContext.securities.getNegativeTotal() < 0 ) {
			// A negative total such as -120 becomes a correction position with income 120.00 in
			// column B, flagged as correction and IUP and registered under the sentinel.
			final AntragspositionType position = factory.createAntragspositionType();
			antrag.getAntragsposition().add( position );

			positionsID++;
			position.setPositionsId( BigDecimal.valueOf( positionsID ) );

			position.setNennwertAnzahl( "" );
			position.setNennwertAnzahllVorjahr( "" );
			position.setHerkunftCode( "" );
			position.setPositionArt( "" );

			final RubrikpositionType pos = factory.createRubrikpositionType();
			position.getRubrikposition().add( pos );
			pos.setRubriktyp( toPositionType( 1 ) );
			collector.addPosition( totalElement, 1, pos );

			pos.setBezeichnung1( "Korrektur negativer Einmalzins Überhang" );
			pos.setErtragGesamtCHF( toCurrency( -TaxData.AppContext.securities.getNegativeTotal() ) );
			pos.setSteuerwertGesamtCHF( BigDecimal.ZERO );
			pos.setKorrekturPositionNegativerEinmalzins( true );
			pos.setIUP( true );
		}

		// PositionsIds der Rubrikpositionen je Rubrik fortlaufend vergeben

		int pos = 0;

		// A single counter runs across all columns. Per column, security positions come in
		// rowsByColumn order, followed by sentinel positions. Example: A with two securities of
		// one row each gives 0 and 1; B with one security of two rows plus the lottery row then
		// gives 2, 3 and 4.
		for ( final int r : categoryIndices ) {
			final Map<Object, List<RubrikpositionType>> ponr = collector.getPositions( r );

			for ( final Security d : rowsByColumn[r] ) {
				for ( final RubrikpositionType f : ponr.get( d ) ) {
					f.setPositionsId( BigDecimal.valueOf( pos++ ) );
				}
			}

			// Runs only with assertions enabled. It logs any security-keyed Rubrikposition that
			// the loop above left without an id.
			if ( AppUtils.isAssertionsEnabled() ) {
				for ( final Map.Entry<Object, List<RubrikpositionType>> e : ponr.entrySet() ) {
					final Object x = e.getKey();

					if ( x instanceof Security == false ) {
						continue;
					}

					for ( final RubrikpositionType f : e.getValue() ) {
						if ( f.getPositionsId() == null ) {
							Log.warn( "Keine PositionsId: " + ( (Security) x ).getDescription() );
						}
					}
				}
			}

			// The sentinel key is put into every column at setup, so the sentinel positions always
			// receive the last ids of their column.
			if ( ponr.containsKey( totalElement ) ) {
				for ( final RubrikpositionType f : ponr.get( totalElement ) ) {
					f.setPositionsId( BigDecimal.valueOf( pos++ ) );
				}
			}
		}

		// Releases all buckets; the collector must not be used after this call.
		collector.clear();
	}

	/**
	 * Setzte den EStA-Identifier in einem RubrikpositionType auf den des Depot. Gibt es keinen wird eine UUID für diesen Depot vergeben.
	 *
	 * @param security Security für die der EStA-Identifier angesetzt werden soll
	 * @param pos RubrikpositionType für den Eintrag
	 */
	private void fillEStAIdentification( final Security security, final RubrikpositionType pos )
	{
		// The cast means only depots may be passed. The depot's own non-empty identifier wins;
		// otherwise one UUID per depot key is drawn once and reused from eStAIdentifiers, so the
		// main row and the extra B rows of a depot share it.
		final DepotPosition depot = (DepotPosition) security;
		if ( null != depot.getEStAIdentifier() && depot.getEStAIdentifier().length() > 0 ) {
			pos.setEStAIdentifikation( depot.getEStAIdentifier() );
		}
		else {
			if ( eStAIdentifiers.containsKey( depot ) ) {
				pos.setEStAIdentifikation( eStAIdentifiers.get( depot ) );
			}
			else {
				final String eStAid = UUID.randomUUID().toString();
				eStAIdentifiers.put( depot, eStAid );
				pos.setEStAIdentifikation( eStAid );
			}
		}
	}

	/**
	 * Groups the Rubrikpositionen per column and element so they can be numbered after all
	 * positions exist. The element is a Security or the sentinel, and clear ends the collector's
	 * use.
	 */
	private interface PositionCollector
	{
		public void addPosition( Object element, int column, RubrikpositionType position );
		public Map<Object, List<RubrikpositionType>> getPositions( int column);
		public void clear();
	}

}
