/*
 * Holds the settings of the 2019 Aargau tax application and registers them as the library globals.
 * The object keeps the command-line arguments, an enabled/active flag pair and a price-list
 * adapter factory. Static fields carry the fixed labels, amounts and rates that the rest of the
 * program reads. The constructor must run before anything that reads the globals or the library
 * clock: it sets the static instance, installs a clock tied to TaxData's tax year and may pick a
 * submission server from a system property. The server target and port are static state shared by
 * the title, address, path and adapter-factory methods; only setServerTarget changes them.
 */
package ch.beldador.et.tax.utils;

import ch.beldador.compos.Clock;
import ch.beldador.compos.CompoLib;
import ch.beldador.et.ag.kursliste.KlAdapters;
import ch.beldador.et.ag.kursliste.KlSource;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.lib.AppUtils;
import ch.beldador.et.lib.config.Globals;
import ch.beldador.et.lib.kursliste.KLAdapterFactory;
import ch.beldador.et.lib.options.TransferOptions;
import ch.beldador.et.lib.transfer.ServerAdapterDummy;
import ch.beldador.et.lib.transfer.ServerAdapterFactory;
import ch.beldador.et.lib.transfer.soap.SOAPServerAdapter;
import ch.beldador.logging.Log;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;

import javax.swing.BorderFactory;
import javax.swing.UIManager;
import javax.swing.border.Border;

/**
 * App code for AG Easy Tax application for version 2019.
 *
 */
public final class AppSettings implements Globals {
    /**
     * Returned unchanged by getArguments.
     */
    public final String[] arguments;
    /**
     * Set by the constructor; the assert there expects exactly one construction, and without
     * assertions enabled a later construction replaces the earlier instance.
     */
    public static AppSettings instance;

    private boolean debugFlag = false;

    /**
     * Created on first use by getSettingsFile under the class lock, then shared by every instance.
     */
    private static File settingsFile = null;

    /**
     * Appended to the canton code to form the settings file name "AG (Erfassung).ini".
     */
    public static final String captureSuffix = " (Erfassung)";

    /**
     * Index 0 is the "no" label and index 1 the "yes" label.
     */
    public static final String[] yesNoOptions = {
        "Nein", "Ja"
    };

    public static final String[] genderOptions = {
        "Frau", "Herr"
    };

    /**
     * Kürzel der Art einer Position (Spalte "T" des Wertschriftenverzeichnisses), je Art
     * ({@code SecurityType.index()}) und Unterart ({@code Security.variant}).
     */
    public static final String[][] rowLabels = rowLabels(
        "De", "Ko", "Ra", "Ka", "Ob", "Ak", "Op", "Fo", "Dv", "Gu", "As", "Gf", "Lo", "Gg", "Kr", "Ba", "3a");

    /**
     * Builds one row per code with 13 columns, all holding that code, so every variant index 0 to
     * 12 of a type yields the same label; for example rowLabels[1][7] and rowLabels[1][0] are both
     * "Ko".
     */
    private static String[][] rowLabels(String... codes) {
        String[][] labels = new String[codes.length][13];
        for (int i = 0; i < codes.length; i++) {
            java.util.Arrays.fill(labels[i], codes[i]);
        }
        return labels;
    }

    public static final String[] paymentOptions = {
        "", "pauschal", "effektiv"
    };

    /**
     * Filled at class initialization from getPersonType, which only returns literals, so these are
     * fixed strings.
     */
    public static final String PERSON_TYPE_0 = getPersonType(0);
    public static final String PERSON_TYPE_1 = getPersonType(1);
    public static final String SHORT_PERSON_TYPE = "Einzelp./Ehem./PartnerIn";
    /** Bezeichnungen der beiden Personen eines Ehepaars (z.B. Geschäftsvermögen von) */
    public static final String maleLabel = "Ehemann";
    public static final String femaleLabel = "Ehefrau";
    /**
     * Evaluates to "und/oder Ihr/e Ehefrau/PartnerIn". PERSON_TYPE_1 comes from a method call, so
     * it only has a value here because it is declared above this line. getSalutation appends this
     * text for married filers.
     */
    public static final String SPOUSE_SUFFIX = "und/oder Ihr/e " + PERSON_TYPE_1;
    public static final String DEADLINE_DATE = "31.12.1998";
    /**
     * 4/5.
     */
    public static final double RATE_08 = 0.8;
    public static final String CANTON_CODE = "AG";
    public static final String CANTON_NAME = "Kanton Aargau";
    /**
     * Slot 0 is a marker that getExampleFiles sets once loading has been attempted; slots 1 to 5
     * hold the example files.
     */
    private static final File[] exampleFiles = new File[6];
    public static final String DELETE_CONFIRM_TEXT = "Möchten Sie den aktuellen Datensatz samt allfälligen abhängigen Daten löschen?";
    public static final String SWITCH_WARNING_TEXT = "Beim Wechsel werden die erfassten Daten dieser Maske gelöscht,"
            + " samt allfälligen abhängigen Daten!\nWollen Sie wechseln?";

    public static final double RATE_167 = 0.167;
    public static final double RATE_1167 = 1.167;
    public static final double RATE_167_PRECISE = 0.16700000000000004;

    public static final int AMOUNT_7000_A = 7000;
    public static final int AMOUNT_7000_B = 7000;

    public static final int AMOUNT_9000_A = 9000;
    public static final int AMOUNT_9000_B = 9000;

    public static final int AMOUNT_11000_A = 11000;
    public static final int AMOUNT_11000_B = 11000;

    public static final int AMOUNT_2400 = 2400;
    public static final int AMOUNT_3000_A = 3000;
    public static final int AMOUNT_3000_B = 3000;

    public static final int AMOUNT_7200 = 7200;
    public static final int AMOUNT_6500_A = 6500;
    public static final int AMOUNT_6500_B = 6500;
    public static final int AMOUNT_6500_C = 6500;
    public static final int AMOUNT_6500_D = 6500;
    public static final int AMOUNT_200000_A = 200_000;
    public static final int AMOUNT_200000_B = 200_000;
    public static final int AMOUNT_100000_A = 100_000;
    public static final int AMOUNT_100000_B = 100_000;
    public static final int AMOUNT_12000_A = 12_000;
    public static final int AMOUNT_12000_B = 12_000;
    public static final int AMOUNT_2000 = 2000;
    public static final int[] AMOUNTS_A = new int[]{
            1700, 2550, 3500, 5250, 700
    };
    public static final int[] AMOUNTS_B = new int[]{
            1700, 2550, 3500, 5250, 700
    };
    public static final int AMOUNT_2600_A = 2600;
    public static final int AMOUNT_2600_B = 2600;
    public static final int[] AMOUNTS_C = new int[]{
            12000, 7500, 3000, 2000, 1000
    };
    public static final int[] AMOUNTS_D = new int[]{
            15000, 20000, 25000, 30000, 35000
    };

    public static final double AMOUNT_40 = 40.0;
    public static final double RATE_003 = 0.03;

    public static final long LONG_2000_A = 2000;
    public static final long LONG_4000 = 4000;
    public static final long LONG_12000 = 12_000;
    public static final long LONG_15000 = 15_000;
    private static final long LONG_7000 = 7000;
    private static final long LONG_3000 = 3000;
    public static final long LONG_3200 = 3200;
    public static final long LONG_1600 = 1600;
    public static final double AMOUNT_15 = 15.0;
    /**
     * Evaluates to 7.5.
     */
    public static final double AMOUNT_75 = 15.0 / 2;
    public static final long LONG_300 = 300;

    public static final long LONG_10000 = 10_000;
    public static final long LONG_10100_A = 10_100;
    public static final long LONG_10100_B = 10_100;

    public static final long LONG_5000_A = 5000;
    public static final long LONG_5000_B = 5000;
    public static final long LONG_800 = 800;
    public static final long LONG_2400_A = 2400;
    public static final long LONG_2400_B = 2400;
    public static final long LONG_3600 = 3600;

    public static final double RATE_075 = 0.75;
    public static final long LONG_6000 = 6_000;
    public static final int NUMBER_251 = 251;

    public static final long LONG_600 = 600;
    public static final long[] LONG_PAIR_A = { 8100L, 13400 };
    public static final long[] LONG_PAIR_B = { 8100L, 13400 };

    public static final long LONG_6826_A = 6826;
    public static final long LONG_6826_B = 6826;
    public static final long LONG_34128_A = 34_128;
    public static final long LONG_34128_B = 34_128;

    public static final double RATE_04 = 0.4;
    public static final long LONG_50000 = 50_000;
    public static final double AMOUNT_100 = 100;
    public static final double AMOUNT_10000 = 10_000;

    public static final double AMOUNT_10100 = 10_100;
    public static final double RATE_02 = 0.2;
    public static final double AMOUNT_200 = 200;

    public static final double[] AMOUNTS_180_360 = new double[]{ 180, 360 };
    public static final double[] AMOUNTS_153_306 = new double[]{ 153, 306 };

    public static final int NUMBER_20 = 20;
    public static final int NUMBER_44 = 44;
    public static final int NUMBER_30 = 30;
    public static final int NUMBER_300 = 300;
    public static final double RATE_0002 = 0.002;
    public static final int NUMBER_112 = 112;

    /**
     * Rows have different lengths: most have 11 entries, the "Lo" row has 14 and the last two rows
     * have only 2. Any column index must stay within the length of its own row.
     */
    public static final String[][] ABBREVIATIONS = {
            { "", "", "", "", "", "", "", "", "", "", "", }
        , { "Dep", "", "", "", "", "", "", "", "", "", "", }
        , { "", "BK", "", "PC", "", "", "", "", "", "", "", }
        , { "", "NA", "IA", "StA", "PS", "Opt", "GS", "MA", "MO", "", "", }
        , { "", "BA", "ED", "", "", "", "", "", "", "", "", }
        , { "", "Gra", "Gra", "", "", "", "", "", "", "", "", }
        , { "", "Lo", "Lo", "Lo", "Lo", "Lo", "Lo", "Lo", "Lo", "Lo", "Lo", "Lo", "Lo", "", }
        , { "", "FG", "TA", "Gmbf", "GKK", "Darl", "MaKt", "PräD", "Ue", "", "", }
        , { "", "", "", "", "", "", "", "", "", "", "", }
        , { "", "FoW", "FoA", "Foä", "", "", "", "", "", "", "", }
        , { "Deri", "", "", "", "", "", "", "", "", "", "", }
        , { "", "", "Ank", "GmbH", "Gen", "PSnk", "GSnk", "MAnk", "MOnk", "A/GS", "ZwiA", }
        , { "", "", "", "", "", "Opt", "", "", "MO", "", "", }
        , { "", "KO", "AO", "WA", "Oex", "Ocum", "Zer", "", "", "", "", }
        , { "", "StwG", "IC", "EG", "", "", "", "", "", "", "", }
        , { "", "", "", "", "", "", "", "", "", "", "", }
        , { "", "", "", "", "", "", "", "", "", "", "", }
        , { "KO", "KO", "KO", "KO", "KO", "KO", "KO", "KO", "KO", "KO", "KO", }
        , { "", "RB", }
        , { "", "Kry", }
    };
    /**
     * Gives a raised look, with a dark shadow on the bottom and right edges, a light highlight on
     * the top and left, and 6 pixels of inner padding. The colours come from the look and feel
     * that is active when this class is initialized.
     */
    public static final Border SECTION_BORDER = BorderFactory.createCompoundBorder(
            BorderFactory.createMatteBorder(0, 0, 1, 1, UIManager.getColor("controlDkShadow")),
            BorderFactory.createCompoundBorder(
                BorderFactory.createMatteBorder(1, 1, 0, 0, UIManager.getColor("controlLtHighlight")),
                BorderFactory.createEmptyBorder(6, 6, 6, 6)));

    public static final String faqUrl = "https://www.ag.ch/de/dfr/steuern/natuerliche_personen/"
            + "steuererklaerung__easytax/easytax_fragen1/easytax_fragen.jsp";

    /**
     * Plain unsynchronized flags, read and written only through isEnabled/setEnabled and
     * isActive/setActive.
     */
    private boolean enabled = true, active = true;

    /**
     * Null until the first getKlAdapterFactory call, which falls back to KlAdapters.FACTORY; a
     * factory passed to the setter beforehand is kept instead.
     */
    private KLAdapterFactory adapterFactory = null;

    /**
     * Static, so every instance sees the same target; it starts as production and only
     * setServerTarget changes it.
     */
    private static ServerTarget serverTarget = ServerTarget.PRODUKTIV;
    /**
     * Kept apart from the target so that the port in "Ziel:Port" can override the target's default
     * port.
     */
    private static int serverPort = ServerTarget.PRODUKTIV.getPort();

    /**
     * @param arguments
     *        Programmargumente
     *
     */
    public AppSettings(String[] arguments){
        // Registers this object both as the static instance and as the library globals before
        // anything else runs.
        assert instance == null;
        instance = this;
        AppUtils.setGlobals(this);
        this.arguments = arguments;

        // Replaces the shared library clock so that components follow the tax year from TaxData
        // rather than the fixed getYear value. The year offset is year minus 2000 plus 20, so 2019
        // gives 39, cast to a byte.
        CompoLib.clock = new Clock(){

            @Override
            public int getYear() {
                return TaxData.AppSettings.getTaxYear();
            }

            @Override
            public byte getYearOffset() {
                return (byte) (getYear() - 2000 + 20);
            }

        };

        // An unknown target name or a non-numeric port is logged by setServerTarget, and the
        // production default stays in effect.
        if (System.getProperty("easytax.server") != null) // Einreichungsserver "Ziel[:Port]", z.B. LOCALHOST:8081
            setServerTarget(System.getProperty("easytax.server"));
    }

    @Override
    public File getSettingsFile() {
        File file;
        // The check and the creation happen under one class-wide lock, so concurrent callers get
        // the same File object.
        synchronized (AppSettings.class) {
            if (settingsFile == null) {
                settingsFile = new File(AppUtils.getAppDataDir(true) + CANTON_CODE + captureSuffix + ".ini");
            }
            file = settingsFile;
        }
        return file;
    }

    /**
     * Numbers without a case, such as 5 to 9, 11 or negative values, yield the empty string.
     */
    public static final String getPersonType(int no) {
        switch (no) {
        case 0:
            return "Einzelperson/Ehemann/PartnerIn";
        case 1:
            return "Ehefrau/PartnerIn";
        case 2:
            return "Kind";
        case 3:
            return "unterstützte Drittperson";
        case 4:
            return "betreute Person";
        case 10:
            return "gemeinsam";
        default:
            return "";
        }
    }

    /**
     * Reads the civil status on every call, so the text follows the current data; married filers
     * get "Sie und/oder Ihr/e Ehefrau/PartnerIn".
     */
    public static final String getSalutation() {
        if (!TaxData.CivilStatus.isMarried()) {
            return "Sie";
        }
        return "Sie " + SPOUSE_SUFFIX;
    }

    @Override
    public int getYear() {
        return 2019;
    }

    /**
     * Delegates entirely to TaxData; no conversion happens here.
     */
    public static long toRappen(double frankenInZentimes) {
        return TaxData.AppSettings.toRappen(frankenInZentimes);
    }

    @Override
    public String getProductCode() {
        return CANTON_CODE;
    }

    @Override
    public EasyTaxAGVersion getVersion() {
        return (EasyTaxAGVersion) EasyTaxAGVersion.instance();
    }

    /**
     * For production the result is just "EasyTax 2019". Other targets add the target name and,
     * except for DUMMY, a URL built from host, port and path. The scheme is https only when the
     * port is 443, so LOCALHOST on its default port 8080 shows http. Any exception while building
     * falls back to the plain title.
     */
    @Override
    public final String getAppTitle() {
        try {
            StringBuilder result = new StringBuilder("EasyTax ");
            result.append(getYear());
            if (AppSettings.serverTarget != ServerTarget.PRODUKTIV) {
                result.append(" (").append(AppSettings.serverTarget.name());
                if (AppSettings.serverTarget != ServerTarget.DUMMY) {
                    result.append(" = ");
                    int port = getServerPort();
                    String schema = "https";
                    if (port != 443) {
                        schema = "http";
                    }
                    String host = AppSettings.serverTarget.getHost();
                    String path = getServerPath();
                    result.append(schema).append("://").append(host).append(":").append(port).append(path);
                }
                result.append(")");
            }
            return result.toString();
        } catch (Exception ignore) {
        }
        return "EasyTax " + getYear();
    }

    /**
     * Reads the title through the registered globals, so the constructor must already have called
     * AppUtils.setGlobals.
     */
    public static final String getEnvironmentPrefix() {
        return AppUtils.getGlobals().getAppTitle() + " ";
    }

    @Override
    public String getFullTitle() {
        StringBuilder result = new StringBuilder("EasyTax ");
        result.append(getYear()).append(' ').append(getProductCode());
        return result.toString();
    }

    /**
     * Valid indices are 1 to 5, because index 0 is the loading marker; the assert only checks this
     * when assertions are enabled.
     */
    public static synchronized File getExampleFile(int i) {
        assert i > 0 && i < exampleFiles.length : "getBeispiel(" + i + ")";
        return getExampleFiles()[i];
    }

    /**
     * Only the first call builds the file objects, and the finally block always marks slot 0 so
     * loading is not retried. If a file is unreadable, the loop stops at that slot, which keeps
     * its File object while the later slots stay null, and the error is logged once.
     */
    public static synchronized File[] getExampleFiles() {
        if (exampleFiles[0] == null) {
            try {
                String jarPathEintrag = AppUtils.getJarPath();
                for (int i = 1; i < exampleFiles.length; i++) {
                    exampleFiles[i] = new File(jarPathEintrag + "Beispiele/EasyTaxAG.bs" + i);
                    if (!exampleFiles[i].canRead()) {
                        throw new Exception("Beispielsdaten nicht lesbar!");
                    }
                }
            } catch (Exception e) {
                Log.error("Beispielsdaten fehlen!", AppSettings.class, e);
            } finally {
                exampleFiles[0] = new File("");
            }
        }
        return exampleFiles;
    }

    @Override
    public String getFaqUrl() {
        return faqUrl;
    }

    /**
     * The system property "easytax.updateUrl" overrides the default, which is built from the year
     * and the lower-cased canton code.
     */
    @Override
    public String getUpdateUrl() {
        return System.getProperty("easytax.updateUrl", "https://www.vendor.example/updates/" + getYear() + "/" + CANTON_CODE.toLowerCase()
                + "/updates.xml");
    }

    @Override
    public String[] getArguments() {
        return arguments;
    }

    /**
     * The update channel code for this program is 'a'.
     */
    @Override
    public String getChannelCode() {
        return "a";
    }

    @Override
    public TransferOptions createTransferOptions() {
        return new TransferSettings();
    }

    @Override
    public boolean isTransferEnabled() {
        return true;
    }

    @Override
    public boolean isUpdateDisabled() {
        return false;
    }

    /**
     * Synchronized together with the setter, so the lazy default cannot overwrite a factory that
     * is being set at the same moment.
     */
    @Override
    public synchronized KLAdapterFactory getKlAdapterFactory() {
        if (null == this.adapterFactory) {
            this.adapterFactory = KlAdapters.FACTORY;
        }
        return adapterFactory;
    }

    @Override
    public synchronized void setKlAdapterFactory(KLAdapterFactory klAdapterFactory) {
        this.adapterFactory = klAdapterFactory;
    }

    @Override
    public KlSource getKlSource() {
        return KlSource.DEFAULT;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public boolean isActive() {
        return active;
    }

    @Override
    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Returns null for DUMMY or for a host that cannot be resolved.
     */
    @Override
    public InetAddress getServerAddress() {
        return serverTarget.resolveAddress();
    }

    @Override
    public int getServerPort() {
        return serverPort;
    }

    @Override
    public String getServerPath() {
        return serverTarget.getPath();
    }

    /**
     * Creates a new factory on every call: DUMMY gets the dummy adapter, and every other target
     * gets the SOAP factory for product "AG" and year 2019.
     */
    @Override
    public ServerAdapterFactory getServerAdapterFactory() {
        if (ServerTarget.DUMMY == AppSettings.serverTarget) {
            return new ServerAdapterDummy.Factory();
        }
        return new SOAPServerAdapter.Factory(getProductCode(), getYear());
    }

    /**
     * Sets which target to call.
     *
     * @param targetName the name of the target
     * @return whether the target was changed
     */
    @Override
    public boolean setServerTarget(String targetName) {
        try {
            String[] parts = targetName.split(":"); // Ziel[:Port]
            ServerTarget newTarget = ServerTarget.valueOf(parts[0]);
            int port = parts.length > 1 ? Integer.parseInt(parts[1]) : newTarget.getPort();
            if (newTarget == null || AppSettings.serverTarget.equals(newTarget) && serverPort == port) {
                return false;
            }
            AppSettings.serverTarget = newTarget;
            AppSettings.serverPort = port;
            return true;
        } catch (IllegalArgumentException e) {
            Log.warn("Fehler beim Einstellen des Trasferservers. Übergabeparameter entspricht nicht einer definierten Einstellung", AppSettings.class, e);
            return false;
        }
    }

    /**
     * True for every target except PRODUKTIV, including DUMMY and LOCALHOST.
     */
    public boolean isNonProduction() {
        return !serverTarget.equals(ServerTarget.PRODUKTIV);
    }

    @Override
    public long getLimitA() {
        // Converts 3000 francs through TaxData's conversion on every call.
        return TaxData.AppSettings.toRappen(3000.0);
    }

    @Override
    public long getLimitB() {
        // Converts 7000 francs in the same way as getLimitA.
        return TaxData.AppSettings.toRappen(7000.0);
    }


    @Override
    public double getRate() {
        return RATE_08;
    }

    /** @return ob eine Offline-Kursliste (Startargumente "-offline -kursliste=") verwendet werden darf */
    public boolean isOfflineListAllowed() {
        return true;
    }

    public boolean isDebug() {
        return debugFlag;
    }

    public void setDebug(boolean value) {
        debugFlag = value;
    }

    /**
     * Enum defining which target host and port to call.
     *
     */
    private enum ServerTarget {
        DUMMY("dummy", -1, null)
      , LOCALHOST("localhost", 8080, "/ETTrS/soap?wsdl")
      , LOCALHOST_SSL("localhost", 443, "/ETTrS/soap?wsdl")
      , THINKCENTRE("devhost.example", 8080, "/ETTrS/soap?wsdl")
      , TEST("wst.ag.ch", 443, "/app/ettrs/soap?wsdl")
      , INTEGRATION("wsq.ag.ch", 443, "/app/ettrs/soap?wsdl")
      , PRODUKTIV("ws.ag.ch", 443, "/app/ettrs/soap?wsdl");

        private final String host;
        private final int port;
        private final String path;

        /**
         * Constructor.
         *
         * @param host the hostname to resolve
         * @param port the tcp port to call within this host
         * @param path the url path within this host
         */
        ServerTarget(String host, int port, String path) {
            this.host = host;
            this.port = port;
            this.path = path;
        }

        /**
         * Gets the path within host used to call.
         *
         * @return the path
         */
        public String getPath() {
            return path;
        }

        /**
         * @return the port
         */
        int getPort() {
            return port;
        }

        /**
         * @return the host
         */
        String getHost() {
            return host;
        }

        /**
         * Resolves the configured host name to an address.
         *
         * @return the resolved address or null if the host could not be resolved
         */
        InetAddress resolveAddress() {
            try {
                // The localhost check comes first and uses the local machine's address; DUMMY
                // returns null without any lookup, and any other host is resolved by name, with an
                // unknown host logged and returned as null.
                if ("localhost".equalsIgnoreCase(host)) {
                    return InetAddress.getLocalHost();
                } else if (DUMMY == this) {
                    return null;
                } else {
                    return InetAddress.getByName(host);
                }
            } catch (UnknownHostException e) {
                Log.warn("Host unbekannt.", getClass(), e);
                return null;
            }
        }
    }
}
