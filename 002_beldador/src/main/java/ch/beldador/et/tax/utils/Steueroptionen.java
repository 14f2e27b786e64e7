/*
 * Collects the fixed choice lists for the tax forms as plain String arrays and as ItemArray lists
 * of ComboItems, each with a numeric id, a label and sometimes a second text. KONFESSIONEN and
 * KONFESSION_KUERZEL are parallel arrays that also feed the private konfessionOptions, with ids 0
 * to 3. getKonfessionOptions extends that list with the special parishes that Sonderkirchen holds
 * for a municipality. getCurrentKonfessionOptions takes the municipality from the taxpayer address
 * in TaxData. In many lists the ids are not zero-based or not contiguous, and some ids repeat
 * across lists, so an item's id rather than its position identifies a choice.
 */
package ch.beldador.et.tax.utils;

import ch.beldador.compos.ComboItem;
import ch.beldador.compos.Item;
import ch.beldador.compos.ItemArray;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.model.income.AllowanceIncome.AllowanceEntry;
import ch.beldador.et.ag.utils.model.costs.Labels;
import ch.beldador.et.ag.utils.model.income.lottery.LotteryWinnings.GameType;

public final class Steueroptionen {
     public static final String[] FAMILIENSTAND = new String[] {"ledig",
                                                            "verheiratet",
                                                            "geschieden",
                                                            "verwitwet"
    };
   
    /**
     * Index i here is the abbreviation of KONFESSIONEN[i]; Sonderkirchen.getKuerzel and
     * konfessionOptions both depend on that alignment.
     */
    public final static String KONFESSION_KUERZEL[] = new String[]{"rk", "rf", "ck", "ak"};
    public final static String[] WOHNSITZ = new String[]{"aargauische Gemeinde", "Ausland", "übrige Kantone"};
    public final static String[] ERWERBSART = new String[]{"selbstständig", "Landwirt", "unselbstständig/Rentner"};

    public final static String[] ENTSCHAEDIGUNGSARTEN = new String[]{"Tag- und Sitzungsgelder",
                                                                    "Verwaltungsratshonorare und Tantiemen",
                                                                    "Entschädigung aus Behördentätigkeit",
                                                                    "Trinkgelder"};
    public final static String[] KONFESSIONEN = new String[]{"römisch-katholisch", "reformiert", "christkatholisch", "andere/keine"};
    /**
     * Private so callers get the list through getKonfessionOptions or getCurrentKonfessionOptions.
     * The ids equal the array positions 0 to 3, below the first Sonderkirchen parish id of 4.
     */
    private final static ItemArray konfessionOptions = new ItemArray(new Item[]{
        new ComboItem(0, KONFESSIONEN[0], KONFESSION_KUERZEL[0]),
        new ComboItem(1, KONFESSIONEN[1], KONFESSION_KUERZEL[1]),
        new ComboItem(2, KONFESSIONEN[2], KONFESSION_KUERZEL[2]),
        new ComboItem(3, KONFESSIONEN[3], KONFESSION_KUERZEL[3])
    });
    /**
     * Ids and labels come from GameType, and the second text pairs each game type with a date
     * label, for example SWISSLOS with "Kaufdatum".
     */
    public final static ItemArray lotterieDatumOptions = new ItemArray(new Item[]{
        new ComboItem(GameType.ZAHLENLOTTO.id(), GameType.ZAHLENLOTTO.label(), "Ziehungsdatum"),
        new ComboItem(GameType.TOTO.id(), GameType.TOTO.label(), "Spieldatum"),
        new ComboItem(GameType.SWISSLOS.id(), GameType.SWISSLOS.label(), "Kaufdatum"),
        new ComboItem(GameType.HAPPY_DAY.id(), GameType.HAPPY_DAY.label(), "Ziehungsdatum"),
        new ComboItem(GameType.MILLIONENLOS.id(), GameType.MILLIONENLOS.label(), "Ziehungsdatum"),
        new ComboItem(GameType.PFERDEWETTEN.id(), GameType.PFERDEWETTEN.label(), "Spieldatum"),
        new ComboItem(GameType.EURO_MILLIONS.id(), GameType.EURO_MILLIONS.label(), "Ziehungsdatum"),
        new ComboItem(GameType.ONLINE_SPIELBANKEN.id(), GameType.ONLINE_SPIELBANKEN.label(), "Spieldatum"),
        new ComboItem(GameType.UEBRIGE.id(), GameType.UEBRIGE.label(), "Ziehungs-/Spieldatum")
        });
    /**
     * Same entries as lotterieDatumOptions except ONLINE_SPIELBANKEN, which is left out.
     */
    public final static ItemArray lotterieZiehungOptions = new ItemArray(new Item[]{
        new ComboItem(GameType.ZAHLENLOTTO.id(), GameType.ZAHLENLOTTO.label(), "Ziehungsdatum"),
        new ComboItem(GameType.TOTO.id(), GameType.TOTO.label(), "Spieldatum"),
        new ComboItem(GameType.SWISSLOS.id(), GameType.SWISSLOS.label(), "Kaufdatum"),
        new ComboItem(GameType.HAPPY_DAY.id(), GameType.HAPPY_DAY.label(), "Ziehungsdatum"),
        new ComboItem(GameType.MILLIONENLOS.id(), GameType.MILLIONENLOS.label(), "Ziehungsdatum"),
        new ComboItem(GameType.PFERDEWETTEN.id(), GameType.PFERDEWETTEN.label(), "Spieldatum"),
        new ComboItem(GameType.EURO_MILLIONS.id(), GameType.EURO_MILLIONS.label(), "Ziehungsdatum"),
        new ComboItem(GameType.UEBRIGE.id(), GameType.UEBRIGE.label(), "Ziehungs-/Spieldatum")
        });
    
    public final static ItemArray geldwertOptions = new ItemArray(new Item[]{
        new ComboItem(GameType.GELDWERTER_EINSATZ.id(), GameType.GELDWERTER_EINSATZ.label(), "Ziehungsdatum"),
        new ComboItem(GameType.GRATISWETTBEWERBE.id(), GameType.GRATISWETTBEWERBE.label(), "Ziehungsdatum")
        });
    
    /**
     * Ids 1 and 3 only, so code must not read the id as a position.
     */
    public final static ItemArray BANKKONTO_ARTEN = new ItemArray(new Item[]{
        new ComboItem(1, "Bankkonto (Privat-, Spar-, Lohn- ...)"),
        new ComboItem(3, "Postkonto (Privat-, Deposito- ...)"),
    });
    
    public final static ItemArray ANLEIHEN_ARTEN = new ItemArray(new Item[]{
        new ComboItem(2, "Anleihensobligation/Notes"),
        new ComboItem(3, "Wandelanleihe"),
        new ComboItem(4, "Optionsanleihe ex Option"),
        new ComboItem(5, "Optionsanleihe cum Option"),
        new ComboItem(6, "0%-Anleihe (Zerobond)")
    });
    
    /**
     * Matches ANLEIHEN_ARTEN with the same ids and labels, plus id 1 at the front, which is also
     * the only entry of KASSENOBLIGATION_ARTEN.
     */
    public final static ItemArray OBLIGATIONEN_ARTEN = new ItemArray(new Item[]{
        new ComboItem(1, "Kassenobligation / Raiffeisen-Termingeld"),
        new ComboItem(2, "Anleihensobligation/Notes"),
        new ComboItem(3, "Wandelanleihe"),
        new ComboItem(4, "Optionsanleihe ex Option"),
        new ComboItem(5, "Optionsanleihe cum Option"),
        new ComboItem(6, "0%-Anleihe (Zerobond)")
    });
    
    public final static ItemArray KASSENOBLIGATION_ARTEN = new ItemArray(new Item[]{
        new ComboItem(1, "Kassenobligation / Raiffeisen-Termingeld"),
    });

    /**
     * Id 5 is skipped here and appears in OPTIONEN_ARTEN together with 8, which BETEILIGUNGSARTEN
     * also uses for "Mitarbeiteroption".
     */
    public final static ItemArray AKTIEN_ARTEN = new ItemArray(new Item[]{
        new ComboItem(1, "Namenaktie"),
        new ComboItem(2, "Inhaberaktie"),
        new ComboItem(3, "Stammaktie"),
        new ComboItem(4, "Partizipationsschein"),
        new ComboItem(6, "Genussschein"),
        new ComboItem(7, "Mitarbeiteraktie"),
    });
    
    public final static ItemArray OPTIONEN_ARTEN = new ItemArray(new Item[]{
        new ComboItem(5, "Optionen und Termingeschäfte"),
        new ComboItem(8, "Mitarbeiteroption"),
    });
   
    /**
     * Zero-based ids, unlike FONDS_ARTEN below, which starts at 1.
     */
    public static final ItemArray ERTRAGSARTEN = new ItemArray(new Item[]{
                                                            new ComboItem(0, "Dividende"),
                                                            new ComboItem(1, "Gratisaktie"),
                                                            new ComboItem(2, "geldw. Leist.")});

    public static final ItemArray FONDS_ARTEN = new ItemArray(new Item[] {
                                                            new ComboItem(1, "ohne Ausschüttung (Wertzuwachsfonds/Sicav)"),
                                                            new ComboItem(2, "mit Ausschüttung"),
                                                            new ComboItem(3, "fondsähnliches Vermögen")});
   
    public final static ItemArray GRABARTEN = new ItemArray(new Item[]{
        new ComboItem(0, "Einzelgrab"),
        new ComboItem(1, "Familiengrab"),
    });
    
    public final static ItemArray KONTOARTEN = new ItemArray(new Item[]{
        new ComboItem(1, "Bankkonto"),
        new ComboItem(2, "Postkonto"),
    });
    
    public final static ItemArray GUTHABEN_ARTEN = new ItemArray(new Item[]{
        new ComboItem(1, "Festgeldanlage / Callgeld"),
        new ComboItem(2, "Treuhandanlage"),
        new ComboItem(3, "Geldmarktbuchforderungen"),
        new ComboItem(4, "Kontokorrentguthaben bei Gesellschaft"),
        new ComboItem(5, "Darlehensguthaben (Private, Geschäft usw.)"),
        new ComboItem(6, "Mitarbeiterkonto (Personalsparkassen)"),
        new ComboItem(7, "Prämiendepotkonto"),
        new ComboItem(8, "Sonstige Guthaben inkl. Legate")
    });
    
    public final static ItemArray GESELLSCHAFTSFORMEN = new ItemArray(new Item[]{
        new ComboItem(1, "Stockwerkeigentümergemeinschaft Art. 712a ff. ZGB"),
        new ComboItem(2, "Investmentclub"),
        new ComboItem(3, "Einfache Gesellschaft / andere Vermögensmassen"),
    });
    
    public final static ItemArray BETEILIGUNGSARTEN = new ItemArray(new Item[]{
        new ComboItem(2, "Aktie"),
        new ComboItem(3, "GmbH-Anteilschein"),
        new ComboItem(4, "Genossenschaftsanteilschein"),
        new ComboItem(5, "Partizipationsschein"),
        new ComboItem(6, "Genussschein"),
        new ComboItem(7, "Mitarbeiteraktie"),
        new ComboItem(8, "Mitarbeiteroption"),
        new ComboItem(9, "Aktie inkl. Genussschein"),
        new ComboItem(10, "Zwillingsaktie"),
    });
    
    /**
     * The second text is a display form that differs from the label only for id 0, which is
     * shortened.
     */
    public final static ItemArray DEPOTARTEN = new ItemArray(new Item[]{
        new ComboItem(0, "Vermögensverwaltung durch Dritte", "Verwalt. d. Dritte"),
        new ComboItem(1, "steuerbewerteter Depotauszug", "steuerbewerteter Depotauszug"),
        new ComboItem(2, "Depotgebühren", "Depotgebühren"),
        new ComboItem(3, "Safegebühren", "Safegebühren"),
        new ComboItem(4, "andere", "andere")
    });
    
    
    
    /**
     * Labels are read from Labels.labels[0] to [4] when this class is initialised, so that array
     * needs at least five entries by then.
     */
    public static ItemArray KOSTENARTEN = new ItemArray(new Item[]{
                new ComboItem(0, Labels.labels[0], Labels.labels[0]),
                new ComboItem(1, Labels.labels[1], Labels.labels[1]),
                new ComboItem(2, Labels.labels[2], Labels.labels[2]),
                new ComboItem(3, Labels.labels[3], Labels.labels[3]),
                new ComboItem(4, Labels.labels[4], Labels.labels[4])});
    
    /**
     * A jagged table with rows of 4 and 7 labels, indexed first by row and then by entry, with no
     * ids.
     */
    public final static String[][] SCHULDENARTEN = new String[][]{
        new String[]{"Konsumkredit", "Lombardkredit", "Darlehen", "andere"},
        new String[]{"Kleinkredit", "Lombardkredit", "Privatdarlehen", "Firmendarlehen", "Transitorische Passiven", "übrige Passiven", "andere Schulden"}
    };

    
    /**
     * For a known municipality, builds a new list of the four standard items followed by one item
     * per special parish, using the parish id, name and abbreviation. For example, Leuggern gives
     * six items with ids 0 to 3, then 14 ("rko") and 15 ("rkl"), as long as Sonderkirchen assigned
     * ids in its usual order. An unknown or null name returns the shared standard list.
     */
    public static ItemArray getKonfessionOptions(String gemeinde) {
        Sonderkirchen.Kirchenort ort;
        // Sonderkirchen.getGemeinde fills the registry on first use, so the parish ids are set
        // before they are read below.
        if ((ort = Sonderkirchen.getGemeinde(gemeinde)) != null) {
            Item[] options = new Item[konfessionOptions.size() + ort.kirchgemeinden.length];
            for (int i = 0; i < konfessionOptions.size(); i++) {
                options[i] = konfessionOptions.getAt(i);
            }
            for (int i = 0; i < ort.kirchgemeinden.length; i++) {
                // Parish items start right after the standard ones, at position
                // konfessionOptions.size().
                options[i + konfessionOptions.size()] =
                        new ComboItem(ort.kirchgemeinden[i].index, ort.kirchgemeinden[i].name, ort.kirchgemeinden[i].kuerzel);
            }
            return new ItemArray(options);
        } else {
            Item[] options = new Item[konfessionOptions.size()];
            for (int i = 0; i < konfessionOptions.size(); i++) {
                options[i] = konfessionOptions.getAt(i);
            }
            return konfessionOptions;
        }
    }
    
    /**
     * With no taxpayer address, returns only the four standard confessions. Otherwise the result
     * depends on the address's municipality at the time of the call.
     */
    public static ItemArray getCurrentKonfessionOptions() {
        if (TaxData.CivilStatus.TaxpayerAddress != null) {
            return getKonfessionOptions(TaxData.CivilStatus.TaxpayerAddress.municipality);
        }
        return konfessionOptions;
    }
    
    public final static ItemArray ZUZUG_GRUENDE = new ItemArray(new Item[]{
        new ComboItem(1, "Zuzug aus dem Ausland"),
        new ComboItem(2, "Todesfall des Ehepartners / der Ehepartnerin"),
        new ComboItem(3, "Austritt aus der Quellensteuer")
    });
    
    /**
     * Listed as 2, 1, 3, so the display order differs from the id order.
     */
    public final static ItemArray ABMELDEGRUENDE = new ItemArray(new Item[]{
        new ComboItem(2, "Todesfall"),
        new ComboItem(1, "Wegzug ins Ausland"),
        new ComboItem(3, "Wiedereintritt Quellensteuer")
    });
    
    /**
     * Ids are the AllowanceEntry constants, so entries stay tied to those values if they change.
     */
    public final static ItemArray SPESENARTEN = new ItemArray(new Item[]{
        new ComboItem(AllowanceEntry.FAHRTKOSTEN, "Fahrtkosten"),
        new ComboItem(AllowanceEntry.VERPFLEGUNG, "Verpflegung"),
        new ComboItem(AllowanceEntry.UNTERKUNFT, "Unterkunft")});
}
