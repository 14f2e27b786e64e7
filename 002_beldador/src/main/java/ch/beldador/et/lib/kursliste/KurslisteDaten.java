/*
 * Reads the whole semicolon list once in the constructor into in-memory maps and a list, then
 * answers every search from memory. Companies, income rows and remarks are keyed by number, titles
 * stay in file order with a running sequence number, and crypto rates sit in a map sorted by name.
 * search picks titles by a single criterion, filters them by the requested groups and packs them
 * into a KLSearchResult, or into a result that carries the reason nothing can be shown.
 */
package ch.beldador.et.lib.kursliste;

import ch.admin.estv.xmlns.ictax._2_0_0.kursliste.ExchangeRateYearEnd;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Die Titel einer Kursliste in ihrer schlichtesten Form, eine Zeile je Eintrag (Felder durch ';' getrennt,
 * '#' leitet eine Bemerkung ein):
 * <pre>
 * G;Gesellschaft-Nr.;Name
 * V;Gesellschaft-Nr.;Valor;ISIN;Gruppe (SHARE, BOND, FUND);Unterart;Art;Währung;Devisenkurs;Nennwert;Steuerwert;Zins;Ausgabe;Verfall;Bezeichnung;Bemerkung
 * E;Valor;Ex-Datum;zahlbar;Brutto;steuerbar;Art (0 Dividende/Zins, 1 Aktie, 2 Gratisaktie, 3 Agio);Rubrik;Zeichen;Bemerkung
 * K;Bezeichnung;Währung;Kurs in Franken;Einheiten  (Kryptowährungen am Jahresende)
 * </pre>
 * Der Steuerwert gilt bei Aktien und Fonds je Stück in Franken, bei Obligationen in % des Nennwerts.
 */
public class KurslisteDaten implements KLAdapter {

	/** mehr Titel zeigt die Suche nicht */
	public static final int MAX_RESULTATE = 100;

	private final Map<Integer, Gesellschaft> gesellschaften = new HashMap<>();
	private final List<Valor> valoren = new ArrayList<>();
	/**
	 * Keyed by valor number and not checked against the V lines, so E lines may come before or
	 * after their title. Several rows for one title are kept in file order.
	 */
	private final Map<Integer, List<Ertrag>> ertraege = new HashMap<>();
	private final Map<Integer, String> bemerkungen = new HashMap<>();
	private final Map<String, ExchangeRateYearEnd> krypto = new TreeMap<>();

	public KurslisteDaten(Reader in) throws IOException {
		BufferedReader reader = new BufferedReader(in);
		String line;
		int sequenz = 0;
		while ((line = reader.readLine()) != null) {
			if (line.isBlank() || line.startsWith("#")) {
				continue;
			}
			// The limit -1 keeps trailing empty fields, so a V line ending in an empty remark
			// still has f[15] instead of running out of fields.
			String[] f = line.split(";", -1);
			// Bad numbers, an unknown group name or missing fields raise unchecked exceptions out
			// of the constructor; only an unknown leading letter becomes an IOException.
			switch (f[0]) {
			case "G":
				gesellschaften.put(Integer.parseInt(f[1]), new Gesellschaft(Integer.parseInt(f[1]), f[2]));
				break;
			case "V":
				Valor v = new Valor();
				v.gesellschaftId = Integer.parseInt(f[1]);
				v.valorNr = Integer.parseInt(f[2]);
				// Only V lines advance the counter, so the first title gets 1.
				v.sequenzNr = ++sequenz;
				v.isin = f[3];
				v.klDataType = KLDataType.valueOf(f[4]);
				v.unterArt = Integer.parseInt(f[5]);
				v.unterArtBez = f[6];
				v.waehrung = f[7];
				v.chf = "CHF".equals(v.waehrung);
				v.wKurs = Double.parseDouble(f[8]);
				v.nominal = Double.parseDouble(f[9]);
				// An empty tax value marks the value as missing and stores 0, which stwESTV also
				// keeps.
				v.stwFehlt = f[10].isEmpty() ? 1 : 0;
				v.steuerwert = f[10].isEmpty() ? 0 : Double.parseDouble(f[10]);
				v.stwESTV = v.steuerwert;
				// For bonds the tax value is a percentage of the nominal; shares and funds carry
				// it per piece in francs.
				v.stwInFr = v.klDataType != KLDataType.BOND;
				v.zins = f[11].isEmpty() ? 0 : Double.parseDouble(f[11]);
				v.ausgabedatum = f[12];
				v.verfalldatum = f[13];
				v.keinVerfall = f[13].isEmpty();
				v.bezeichnung = f[14];
				// The first two ISIN letters give the country. An ISIN shorter than two
				// characters, e.g. "", falls back to "CH" and counts as domestic.
				v.land = v.isin.length() >= 2 ? v.isin.substring(0, 2) : "CH";
				v.inland = "CH".equals(v.land);
				valoren.add(v);
				bemerkungen.put(v.valorNr, f[15]);
				break;
			case "E":
				ertraege.computeIfAbsent(Integer.parseInt(f[1]), k -> new ArrayList<>())
						.add(new Ertrag(f[2], f[3], Double.parseDouble(f[4]), Double.parseDouble(f[5]),
								Byte.parseByte(f[6]), "1".equals(f[6]), f[9], 0, 0, f[7], f[8], false));
				break;
			case "K":
				ExchangeRateYearEnd rate = new ExchangeRateYearEnd();
				rate.setCurrency(f[2]);
				rate.setValue(new BigDecimal(f[3]));
				rate.setDenomination(Integer.parseInt(f[4]));
				krypto.put(f[1], rate);
				break;
			default:
				throw new IOException("Unbekannte Zeile der Kursliste: " + line);
			}
		}
	}

	@Override
	public Map<String, ExchangeRateYearEnd> getKrypto() {
		return krypto;
	}

	@Override
	public KLSearchResult search(int valorNr, String isin, String titel, Set<KLDataType> types) {
		List<Valor> treffer = new ArrayList<>();
		String name = titel == null ? "" : titel.trim().toLowerCase(Locale.ROOT);
		for (Valor v : valoren) {
			// A valor number above 0 wins, else a non-blank ISIN compared case-insensitively, else
			// the name as a substring of the company or title name. An empty name matches nothing.
			if (valorNr > 0 ? v.valorNr == valorNr
					: isin != null && !isin.isBlank() ? v.isin.equalsIgnoreCase(isin.trim())
					: !name.isEmpty() && (gesellschaften.get(v.gesellschaftId).titel.toLowerCase(Locale.ROOT).contains(name)
							|| v.bezeichnung.toLowerCase(Locale.ROOT).contains(name))) {
				treffer.add(v);
			}
		}
		// A search with no criterion at all is answered as too many results rather than as an
		// empty one.
		if (treffer.isEmpty() && valorNr <= 0 && (isin == null || isin.isBlank()) && name.isEmpty()) {
			return new KLSearchResult(new KLSearchResult.ZuVieleResultateException());
		}
		Set<KLDataType> andereGruppen = EnumSet.noneOf(KLDataType.class);
		KLSearchResult result = new KLSearchResult();
		int anzahl = 0;
		// Titles outside the requested groups are only noted. With 150 matches in the requested
		// groups, the 101st aborts and the partly filled result is dropped.
		for (Valor v : treffer) {
			if (!types.contains(v.klDataType)) {
				andereGruppen.add(v.klDataType);
			} else if (++anzahl > MAX_RESULTATE) {
				return new KLSearchResult(new KLSearchResult.ZuVieleResultateException());
			} else {
				result.add(gesellschaften.get(v.gesellschaftId), v, ertraege.getOrDefault(v.valorNr, List.of()),
						bemerkungen.get(v.valorNr));
			}
		}
		// Another-group failure only when nothing fits the requested groups; no matches at all
		// give an empty result.
		if (anzahl == 0 && !andereGruppen.isEmpty()) {
			return new KLSearchResult(new KLSearchResult.FalscheGruppeException(andereGruppen));
		}
		return result;
	}
}
