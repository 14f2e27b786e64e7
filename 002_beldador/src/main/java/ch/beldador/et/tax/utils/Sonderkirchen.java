/*
 * Keeps a registry of special church parishes per municipality, built lazily on the first lookup
 * and indexed two ways: municipality name to a Kirchenort listing its parishes, and parish name to
 * a Kirchgemeinde with its abbreviation, tax rate and option id. The public lookups check whether
 * the municipality map is empty and, if so, call populate, which calls addGemeinde once per
 * municipality. Ids come from a counter that starts after the four standard confession options
 * held in Steueroptionen. getKuerzel resolves the four standard confession labels through
 * Steueroptionen's parallel arrays before using the parish map, and the notice methods record in
 * TaxData that the confession notice was shown.
 */
package ch.beldador.et.tax.utils;

import ch.beldador.compos.dialog.DialogListener;
import ch.beldador.compos.MessageDialog;
import ch.beldador.et.lib.AppUtils;
import ch.beldador.et.ag.utils.data.TaxData;
import java.awt.Component;
import java.util.HashMap;

public final class Sonderkirchen {
    public final static String KONFESSION_HINWEIS_TEXT = "Die Deklaration der Konfession dient lediglich der Steuerberechnung im EasyTax." +
            " Sie entfaltet keine Rechtswirkung auf Kirchenein-/austritte.";
    
    /**
     * Both maps are filled together by addGemeinde, and only the emptiness of this map is used to
     * decide whether populate still has to run.
     */
    private static HashMap<String, Kirchenort> gemeinden = new HashMap<>();
    /**
     * A parish name listed under two municipalities keeps only the entry put last, so
     * "Evangelisch-Reformiert Rein" resolves to the Untersiggenthal entry, not the Brugg AG one.
     */
    private static HashMap<String, Kirchgemeinde> kirchgemeinden = new HashMap<>();
    private final static Object lock = new Object();
    /**
     * Ids 0 to 3 belong to the standard confessions in Steueroptionen.konfessionOptions, so parish
     * ids start at 4; the first populate hands out 4 (Rohr) through 22 (Ammerswil).
     */
    private static final int INITIAL_VALUE = 4;
    private static int nextId = INITIAL_VALUE;
    
    private Sonderkirchen() {
    }
    
    public static HashMap<String, Kirchenort> getGemeinden() {
        if (gemeinden.isEmpty()) {
            populate();
        }
        return gemeinden;
    }
    
    public static Kirchenort getGemeinde(String gemeinde) {
        if (gemeinden.isEmpty()) {
            populate();
        }
        return gemeinden.get(gemeinde);
    }
    
    /**
     * Returns "" for null or empty input; when assertions are enabled, such input raises an
     * AssertionError instead.
     */
    public static String getKuerzel(String konfession) {
        assert (konfession != null && !AppUtils.isNullOrEmpty(konfession)) : "Datenfehler in Sonderkirchen.getKuerzel: null oder empty String";
        if (konfession == null || AppUtils.isNullOrEmpty(konfession)) {
            return "";
        }
        // Standard labels map by position, for example "reformiert" at index 1 gives "rf", so
        // KONFESSIONEN and KONFESSION_KUERZEL must stay aligned.
        if (konfession.equals(Steueroptionen.KONFESSIONEN[0])) {
            return Steueroptionen.KONFESSION_KUERZEL[0];
        } else if (konfession.equals(Steueroptionen.KONFESSIONEN[1])) {
            return Steueroptionen.KONFESSION_KUERZEL[1];
        } else if (konfession.equals(Steueroptionen.KONFESSIONEN[2])) {
            return Steueroptionen.KONFESSION_KUERZEL[2];
        } else if (konfession.equals(Steueroptionen.KONFESSIONEN[3])) {
            return Steueroptionen.KONFESSION_KUERZEL[3];
        }
        if (gemeinden.isEmpty()) {
            populate();
        }
        // For an unknown name the map returns null and reading kuerzel throws; the exception is
        // caught and "" is returned, unless assertions are enabled.
        try {
            return kirchgemeinden.get(konfession).kuerzel;
        } catch (NullPointerException ex) {
            assert (false) : ex.getMessage();
        }
        return "";
    }
    
    public static Kirchgemeinde getKirchgemeinde(String konfession) {
        if (gemeinden.isEmpty()) {
            populate();
        }
        return kirchgemeinden.get(konfession);
    }
    
    /**
     * Adds 17 municipalities with 19 parishes. Each call assigns fresh ids from the counter.
     */
    private static void populate() {
        synchronized (lock) {
            addGemeinde("Aarau", new String[]{"Evangelisch-Reformiert Rohr"}, new String[]{"rro"}, new int[]{20});
            addGemeinde("Boswil", new String[]{"Römisch-Katholisch Muri"}, new String[]{"rkm"}, new int[]{21});
            addGemeinde("Böttstein", new String[]{"Evangelisch-Reformiert Böttstein"}, new String[]{"reb"}, new int[]{23});
            addGemeinde("Bözberg", new String[]{"Römisch-Katholisch Zeihen"}, new String[]{"rze"}, new int[]{25});
            addGemeinde("Bremgarten AG", new String[]{"Römisch-Katholisch Hermetschwil"}, new String[]{"rkh"}, new int[]{23});
            addGemeinde("Brugg AG", new String[]{"Evangelisch-Reformiert Rein", "Evangelisch-Reformiert Umiken"}, new String[]{"rer", "rum"}, new int[]{16, 19});
            addGemeinde("Kaisten", new String[]{"Römisch-Katholisch Ittenthal"}, new String[]{"kit"}, new int[]{24});
            addGemeinde("Kallern", new String[]{"Römisch-Katholisch Sarmenstorf"}, new String[]{"rks"}, new int[]{20});
            addGemeinde("Laufenburg", new String[]{"Römisch-Katholisch Sulz"}, new String[]{"ksu"}, new int[]{26});
            addGemeinde("Leuggern", new String[]{"Evangelisch-Reformiert Koblenz", "Evangelisch-Reformiert Klingnau"}, new String[]{"rko", "rkl"}, new int[]{22, 21});
            addGemeinde("Mettauertal", new String[]{"Evangelisch-Reformiert Mandach"}, new String[]{"rma"}, new int[]{23});
            addGemeinde("Oftringen", new String[]{"Römisch-Katholisch Zofingen"}, new String[]{"rkz"}, new int[]{18});
            addGemeinde("Schinznach", new String[]{"Evangelisch-Reformiert Oberflachs"}, new String[]{"rvo"}, new int[]{19});
            addGemeinde("Sins", new String[]{"Römisch-Katholisch Dietwil"}, new String[]{"rkd"}, new int[]{23});
            addGemeinde("Uerkheim", new String[]{"Christkatholische Kirchgemeinde Zofingen"}, new String[]{"ckt"}, new int[]{18});
            addGemeinde("Untersiggenthal", new String[]{"Evangelisch-Reformiert Rein"}, new String[]{"rer"}, new int[]{16});
            addGemeinde("Villmergen", new String[]{"Evangelisch-Reformiert Ammerswil"}, new String[]{"rad"}, new int[]{18});
        }
    }
    
    private static int nextId() {
        return nextId++;
    }
    
    private static void addGemeinde(String gemeinde, String[] sonderkirchen, String[] kuerzel, int[] steuerfüsse) {
        // Only the name and rate arrays are checked against each other; kuerzel is indexed
        // alongside them and must be at least as long.
        assert (sonderkirchen.length == steuerfüsse.length) : "ch.beldador.et.ag.utils.Sonderkirchen: addSonderkircheAG sonderkirchen & steuerfüsse müssen dieselbe Anzahl Elemente haben";
        Kirchgemeinde[] entries = new Kirchgemeinde[sonderkirchen.length];
        for (int i = 0; i < entries.length; i++) {
            // Ids follow call order, so Brugg AG gets 9 for Rein and 10 for Umiken.
            entries[i] = new Kirchgemeinde(sonderkirchen[i], kuerzel[i], steuerfüsse[i], nextId());
            kirchgemeinden.put(entries[i].name, entries[i]);
        }
        gemeinden.put(gemeinde, new Kirchenort(gemeinde, entries));
    }
    
    /**
     * Does nothing once the flag in TaxData is set, whether showHinweis or other code set it.
     */
    public static void showHinweisOnce(Component parent) {
        if (TaxData.CivilStatus.hinweis.shown) {
            return;
        }
        showHinweis(parent);
    }
    
    /**
     * Always shows the dialog, then sets the shared flag that showHinweisOnce checks.
     */
    public static void showHinweis(Component parent) {
        new MessageDialog(parent, KONFESSION_HINWEIS_TEXT, "Hinweis",
                3, DialogListener.OK);
        TaxData.CivilStatus.hinweis.shown = true;
    }
    
    
    
    
    
    
    public static class Kirchenort {
        public final String name;
        public final Kirchgemeinde[] kirchgemeinden;
        
        public Kirchenort(String name, Kirchgemeinde[] kirchgemeinden) {
            this.name = name;
            this.kirchgemeinden = kirchgemeinden;
        }
        
        @Override
        public String toString() {
            return name;
        }
        
        /**
         * Compares names by exact equality in a linear scan; a null argument never matches and
         * gives false.
         */
        public boolean containsKirchgemeinde(String konfession) {
            for (int i = 0; i < kirchgemeinden.length; i++) {
                if (kirchgemeinden[i].name.equals(konfession)) {
                    return true;
                }
            }
            return false;
        }
    }
    
    public static class Kirchgemeinde {
        public final String name;
        public final String kuerzel;
        public final int steuerfuss;
        /**
         * Option id, numbered after the standard Konfessionen
         */
        public final int index;
        
        public Kirchgemeinde(String name, String kuerzel, int steuerfuss, int index) {
            this.name = name;
            this.kuerzel = kuerzel;
            this.steuerfuss = steuerfuss;
            this.index = index;
        }
        
        @Override
        public String toString() {
            return name;
        }
    }
}
