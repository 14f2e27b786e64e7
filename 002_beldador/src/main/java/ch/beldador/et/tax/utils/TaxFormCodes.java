/*
 * Builds the code table for a tax form. Each FormCode constant declares a form code, the parent
 * code or codes its value feeds into, a sign symbol, and optional per-year replacement codes. The
 * constructor registers every constant, in declaration order, as an Entry in the inherited entry
 * list. It then sizes a two-row table to that count and runs the inherited row, settings and
 * property loading steps. registerCode picks each entry's mapped code by searching the constant's
 * overrides for year 2018, falling back to the code itself.
 */
package ch.beldador.et.tax.utils;

import ch.beldador.et.lib.Pair;
import ch.beldador.et.lib.form.CodeDefinition;
import ch.beldador.et.lib.form.SignDefinition;
import ch.beldador.et.lib.form.ValueStore;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

/**
 * Listing of all the codes comprising the ET form incl. property mappings
 */
public class TaxFormCodes extends ValueStore {
	/**
	 * Builds an override that replaces a code, for the given year, with "EMPTY", which is the code
	 * of the pos_EMPTY constant at the end of FormCode.
	 */
	private static Pair<Integer,String> emptyYearEntry( int year ){
		return new Pair<>(year, "EMPTY" );
	}

	/** Gives a listing of the forms codes and the properties that map to them */
	public TaxFormCodes(){
		// The order matters: entries must be filled before the table is sized from entries.size(),
		// and the rows are initialised only after the table exists.
		try{
			entries = new EntryList();
			registerAllCodes();
			// One column per registered code and two rows, which initRow(0) and initRow(1) fill in
			// turn.
			table = new String[2][entries.size()];
			initRow(0);
			initRow(1);
			initSettings();
			properties = new Properties();
			loadProperties();
		}
		catch( Exception e ){
			// Any exception is only printed, so the object is still returned, but every step after
			// the failing one is skipped and its fields stay unset.
			e.printStackTrace();
		}
	}

	/**
	 * FormCode.values() returns the constants in declaration order, so reordering the enum changes
	 * the entry order and therefore the table's column order.
	 */
	private final void registerAllCodes(){
		FormCode[] codes = FormCode.values();
		for( FormCode formCode : codes ){
			registerCode( formCode );
		}
	}

	/** Registers a code, mapped to its 2018 override if there is one, otherwise to itself */
	private final void registerCode( FormCode formCode ){
		String code = formCode.getCode();
		String mappedCode = null;
		// The search year is fixed here rather than passed in, so every TaxFormCodes instance
		// resolves overrides for the same year.
		final int year = 2018;
		// Takes the first override whose year matches and ignores any later ones. A constant
		// declared without overrides has an empty list, so this loop does not run.
		for( Pair<Integer,String> override : formCode.getYearOverrides() ){
			if( override.getKey().intValue() == year ){
				mappedCode = override.getValue();
				break;
			}
		}
		// Example: pos_335 has only the override (2017,"032"). 2017 is not 2018, so the loop ends
		// with mappedCode still null and the entry maps "335" to "335".
		if( null == mappedCode ){
			mappedCode = code;
		}
		// The parent code is passed unparsed, including any "-" prefix or ";" separator. The sign
		// is passed as its symbol string via SignType.toString(). The byte argument is always 0
		// here.
		entries.add( new Entry( code, mappedCode, formCode.getParentCode(), (byte)0, formCode.getSign().toString() ) );
	}

	//<editor-fold desc="Form Code Database">
	public enum SignType implements SignDefinition {
		/**
		 * Each constant carries a one-character symbol, except EMPTY, which carries an empty one.
		 * toString returns that symbol, and it is what registerCode stores in the entry.
		 */
		EMPTY(""),
		PLUS("+"),
		MINUS("-"),
		EQUALS("="),
		ZERO("0");
		private final String symbol;
		private SignType( String symbol ){ this.symbol = symbol; }
		@Override public String toString(){ return symbol; }
	}

	/** Each entry: form code, parent code(s) it adds into (a leading "-" subtracts), sign, and per-year code overrides */
	public enum FormCode implements CodeDefinition {
		/**
		 * The second argument is the parent code. Chains run upward, for example "070" to "070a"
		 * to "001" to "401". An empty parent marks an entry that feeds into nothing.
		 */
		pos_010("010","001", SignType.EMPTY),
		pos_020("020","001", SignType.EMPTY),
		pos_030("030","001", SignType.EMPTY),
		pos_040("040","001", SignType.EMPTY),
		pos_050("050","001", SignType.EMPTY),
		/**
		 * The only override marks this code as "EMPTY" for 2017, so for that year the position
		 * maps to the placeholder entry.
		 */
		pos_052("052","320", SignType.EMPTY, emptyYearEntry(2017)),
		pos_060("060","001", SignType.EMPTY),
		pos_062("062","340", SignType.EMPTY, emptyYearEntry(2017)),
		pos_070a("070a","001", SignType.EMPTY),
		pos_070("070","070a", SignType.EMPTY),
		pos_090a("090a","001", SignType.EMPTY),
		pos_090("090","090a", SignType.EMPTY),
		pos_110("110","070a", SignType.EMPTY),
		pos_130("130","090a", SignType.EMPTY),
		pos_150("150","001", SignType.EMPTY),
		pos_160("160","001", SignType.EMPTY),
		pos_170("170","001", SignType.EMPTY),
		pos_190("190","001", SignType.EMPTY),
		pos_671("671","001", SignType.EMPTY),
		pos_672("672","001", SignType.EMPTY),

		pos_241("241","", SignType.EMPTY),
		pos_242("242","", SignType.MINUS),
		pos_240("240","001", SignType.EMPTY),
		pos_248("248","", SignType.EMPTY),
		pos_251("251","001", SignType.EMPTY),
		pos_252("252","001", SignType.EMPTY),
		pos_253("253","001", SignType.EMPTY),

		pos_201("201","", SignType.EMPTY),
		pos_244("244","255", SignType.EMPTY),
		pos_h255("h255","255", SignType.EMPTY),
		pos_254("254","001", SignType.EMPTY),
		pos_255("255","001", SignType.EMPTY),
		pos_260("260","001", SignType.EMPTY),

		pos_265("265","001", SignType.EMPTY),
		pos_271("271","270", SignType.EMPTY),
		pos_274("274","270", SignType.EMPTY),
		pos_277("277","270", SignType.EMPTY),
		pos_279("279","270", SignType.EMPTY),
		pos_270("270","ler", SignType.EMPTY),
		/**
		 * The "-" prefix on the parent makes 280 count against "ler", while 270 adds into "ler"
		 * directly.
		 */
		pos_280("280","-ler", SignType.MINUS),
		pos_ler("ler","001", SignType.EMPTY),
		pos_LG("LG","", SignType.EMPTY),

		pos_001("001","401", SignType.EMPTY),
		pos_321("321","320", SignType.EMPTY),
		pos_322("322","320", SignType.EMPTY),
		pos_324("324","320", SignType.EMPTY),
		pos_324_mittag("324m","", SignType.EMPTY),
		pos_325("325","320", SignType.EMPTY),
		pos_326("326","320", SignType.EMPTY),
		pos_327("327","320", SignType.EMPTY),
		pos_328("328","320", SignType.EMPTY),
		pos_329("329","330", SignType.EMPTY),
		pos_330("330","320", SignType.EMPTY, emptyYearEntry(2015)),
		pos_331("331","320", SignType.EMPTY),
		pos_333("333","320", SignType.EMPTY),
		/**
		 * For 2017 this position reuses code "032", which is also declared below as its own
		 * constant with parent "320".
		 */
		pos_335("335","320", SignType.EMPTY, new Pair<>(2017,"032")),
		pos_337plus("337plus","", SignType.EMPTY),
		pos_337("337","320", SignType.MINUS),
		pos_339("339","320", SignType.EMPTY),
		pos_032("032","320", SignType.EMPTY),
		pos_341("341","340", SignType.EMPTY),
		pos_342("342","340", SignType.EMPTY),
		pos_344("344","340", SignType.EMPTY),
		pos_344_mittag("344m","", SignType.EMPTY),
		pos_345("345","340", SignType.EMPTY),
		pos_346("346","340", SignType.EMPTY),
		pos_347("347","340", SignType.EMPTY),
		pos_348("348","340", SignType.EMPTY),
		pos_349("349","350", SignType.EMPTY),
		pos_350("350","340", SignType.EMPTY, emptyYearEntry(2015)),
		pos_351("351","340", SignType.EMPTY),
		pos_353("353","340", SignType.EMPTY),
		pos_355("355","340", SignType.EMPTY, new Pair<>(2017,"042")),
		pos_357plus("357plus","", SignType.EMPTY),
		pos_357("357","340", SignType.MINUS),
		pos_359("359","340", SignType.EMPTY),
		pos_042("042","340", SignType.EMPTY),
		pos_171("171","170", SignType.EMPTY),
		pos_172("172","170", SignType.EMPTY),
		pos_173("173","170", SignType.EMPTY),
		pos_174("174","170", SignType.EMPTY),
		pos_175("175","170", SignType.EMPTY),
		pos_176("176","170", SignType.EMPTY),
		pos_177("177","170", SignType.EMPTY),
		pos_178("178","170", SignType.EMPTY),
		pos_179("179","170", SignType.EMPTY),
		pos_180("180","170", SignType.EMPTY),
		pos_181("181","170", SignType.EMPTY),

		pos_211("211","170", SignType.EMPTY),
		pos_212("212","170", SignType.EMPTY),
		pos_213("213","170", SignType.EMPTY),
		pos_214("214","170", SignType.EMPTY),
		pos_191("191","190", SignType.EMPTY),
		pos_192("192","190", SignType.EMPTY),
		pos_193("193","190", SignType.EMPTY),
		pos_194("194","190", SignType.EMPTY),
		pos_195("195","190", SignType.EMPTY),
		pos_196("196","190", SignType.EMPTY),
		pos_197("197","190", SignType.EMPTY),
		pos_198("198","190", SignType.EMPTY),
		pos_199("199","190", SignType.EMPTY),
		pos_200("200","190", SignType.EMPTY),
		pos_221("221","190", SignType.EMPTY),
		pos_222("222","190", SignType.EMPTY),
		pos_223("223","190", SignType.EMPTY),
		pos_224("224","190", SignType.EMPTY),

		pos_320("320","300", SignType.EMPTY),
		pos_340("340","300", SignType.EMPTY),

		pos_310("310","300", SignType.EMPTY),
		pos_311("311","", SignType.EMPTY),
		pos_361("361","300", SignType.EMPTY),
		pos_362("362","300", SignType.EMPTY),
		pos_363("363","300", SignType.EMPTY),
		pos_371("371","300", SignType.EMPTY),
		pos_372("372","300", SignType.EMPTY),
		pos_381("381","300", SignType.EMPTY),
		pos_382("382","300", SignType.EMPTY),
		pos_383("383","300", SignType.EMPTY),
		pos_390("390","300", SignType.EMPTY),
		pos_391("391","300", SignType.EMPTY),
		pos_392("392","300", SignType.EMPTY),
		pos_393("393","300", SignType.EMPTY),
		pos_243("243","300", SignType.EMPTY),
		pos_395("395","300", SignType.EMPTY),
		pos_396("396","300", SignType.EMPTY),
		pos_397("397","300", SignType.EMPTY),
		pos_387("387","300", SignType.EMPTY),

		pos_300("300","ATo", SignType.EMPTY),
		/**
		 * ATo collects 300 and feeds negatively into 401. 401 in turn feeds both 400 and b50, via
		 * the ";"-separated parent list.
		 */
		pos_ATo("ATo","-401", SignType.EMPTY),

		/**
		 * A ";" separates multiple parents, so 401 contributes to both "400" and "b50".
		 */
		pos_401("401","400;b50", SignType.EMPTY),
		pos_411("411","400", SignType.EMPTY),
		pos_421("421","601", SignType.EMPTY),
		pos_400("400","601", SignType.EMPTY),
		pos_501("501","-601", SignType.EMPTY),
		pos_502("502","-601", SignType.EMPTY),
		pos_503("503","-601", SignType.EMPTY),
		pos_504("504","-601", SignType.EMPTY),

		/**
		 * 601, 600 and 800 use the ZERO sign. 600 and 800 also have no parent, so they sit at the
		 * top of their chains.
		 */
		pos_601("601","600", SignType.ZERO),
		pos_602("602","-600", SignType.EMPTY),
		pos_600("600","", SignType.ZERO),

		/**
		 * For 2015 this position maps to "329". That code is itself declared as pos_329, with
		 * parent "330".
		 */
		pos_650("650","300;b57", SignType.EMPTY, new Pair<>(2015,"329")),
		pos_651("651","", SignType.EMPTY),
		pos_655("655","300;b57", SignType.EMPTY, new Pair<>(2015,"349")),
		pos_656("656","", SignType.EMPTY),
		pos_690("690","", SignType.EMPTY),

		pos_711("711","WTo", SignType.EMPTY),
		pos_712("712","-WTo", SignType.MINUS),
		pos_WTo("WTo","701", SignType.EMPTY),
		pos_713("713","701", SignType.EMPTY),
		pos_716("716","701", SignType.EMPTY),
		pos_717("717","701", SignType.EMPTY),
		pos_718("718","701", SignType.EMPTY),
		pos_719("719","701", SignType.EMPTY),
		pos_720("720","701", SignType.EMPTY),

		pos_X("X","", SignType.EMPTY),
		pos_730("730","701", SignType.EMPTY),
		pos_740("740","701", SignType.EMPTY),
		pos_701("701","700", SignType.EMPTY),
		pos_750("750","-700", SignType.MINUS),
		pos_751("751","", SignType.EMPTY),

		pos_700("700","800", SignType.EMPTY),
		pos_810("810","-800", SignType.MINUS),
		pos_820("820","-800", SignType.MINUS),
		pos_800("800","", SignType.ZERO),

		pos_b50("b50","b59", SignType.EMPTY),
		pos_b51("b51","b59", SignType.PLUS),
		pos_b52("b52","b59", SignType.PLUS),
		pos_b53("b53","b59", SignType.PLUS),
		pos_b54("b54","b59", SignType.PLUS),
		pos_b55("b55","b59", SignType.PLUS),
		/**
		 * For 2015 the b-chain is renumbered: b56 and b57 map to "EMPTY", and from b58 on each
		 * code maps two numbers lower (b58 to b56, b59 to b57, and so on up to b72 to b68).
		 */
		pos_b56_BundFahrtkosten("b56","b59", SignType.EMPTY, emptyYearEntry(2015)),
		pos_b57_BundAusWeiterbildung("b57","b59", SignType.EMPTY, emptyYearEntry(2015)),
		pos_BundUebrigeEinkuenfte("b58","b59", SignType.PLUS, new Pair<>(2015,"b56")),
		pos_b59_BundZwischentotal("b59","b66", SignType.EQUALS, new Pair<>(2015,"b57")),
		pos_BundLiegenschaftsunterhaltPauschal("b60","-b66", SignType.MINUS, new Pair<>(2015,"b58")),
		pos_BundVersicherungSparzinsen("b61","-b66", SignType.MINUS, new Pair<>(2015,"b59")),
		pos_BundZweitverdienerAbzug("b62","-b66", SignType.MINUS, new Pair<>(2015,"b60")),
		pos_BundBegrenzungFahrtkostenBund("b63","-b66", SignType.EMPTY, emptyYearEntry(2015)),
		pos_b64_BundBegrenzungAusWeiterbildung("b64","-b66", SignType.EMPTY, emptyYearEntry(2015)),
		pos_BundWeitereAbzuege("b65","-b66", SignType.MINUS, new Pair<>(2015,"b61")),
		pos_BundNettoeinkommenDirBundessteuer("b66","b68", SignType.EQUALS, new Pair<>(2015,"b62")),
		pos_BundSelbstbehaltKrankheit("b67","b68", SignType.PLUS, new Pair<>(2015,"b63")),
		pos_BundReineinkommen("b68","b72", SignType.EQUALS, new Pair<>(2015,"b64")),
		pos_BundKinderabzug("b69","-b72", SignType.MINUS, new Pair<>(2015,"b65")),
		pos_BundUnterstuetzungsAbzug("b70","-b72", SignType.MINUS, new Pair<>(2015,"b66")),
		pos_BundEhepaarAbzug("b71","-b72", SignType.MINUS, new Pair<>(2015,"b67")),
		/**
		 * The end of the b-chain: b59, b66 and b68 are EQUALS subtotals that each feed the next,
		 * and b72 has no parent.
		 */
		pos_BundSteuerbaresEinkommen("b72","", SignType.ZERO, new Pair<>(2015,"b68")),

		pos_080("080","", SignType.EMPTY),
		pos_100("100","", SignType.EMPTY),
		pos_072("072","", SignType.EMPTY),
		pos_092("092","", SignType.EMPTY),

		pos_esbk("esbk","", SignType.EMPTY),
		pos_essk("essk","", SignType.EMPTY),
		pos_esbb("esbb","", SignType.EMPTY),
		pos_essb("essb","", SignType.EMPTY),

		pos_wsbk("vsbk","", SignType.EMPTY),
		pos_vssk("vssk","", SignType.EMPTY),

		pos_VST("VST","", SignType.EMPTY),

		/**
		 * This is the code that emptyYearEntry overrides point at, so it must stay declared for
		 * those mappings to resolve to a registered entry.
		 */
		pos_EMPTY("EMPTY","", SignType.EMPTY);

		public static final String NONE = "";
		private final String code;
		private final String parentCode;
		private final SignType sign;

		/**
		 * Holds the varargs array as a read-only list, so callers of getYearOverrides cannot add
		 * or remove overrides.
		 */
		private final List<Pair<Integer,String>> yearOverrides;
		@SafeVarargs
		private FormCode( String code, String parentCode, SignType sign, Pair<Integer,String>... yearOverrides ) {
			this.code = code;
			this.parentCode = parentCode;
			this.sign = sign;
			// Arrays.asList wraps the varargs array without copying it, and unmodifiableList then
			// blocks writes through the returned list.
			this.yearOverrides = Collections.unmodifiableList( Arrays.asList(yearOverrides));
		}
		@Override public String getCode(){ return code; }
		@Override public List<Pair<Integer,String>> getYearOverrides(){return yearOverrides;}
		@Override public String getParentCode(){ return parentCode; }
		@Override public SignType getSign(){ return sign; }
	}
	//</editor-fold>

}
