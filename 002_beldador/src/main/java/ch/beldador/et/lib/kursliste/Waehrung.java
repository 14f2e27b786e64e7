package ch.beldador.et.lib.kursliste;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import ch.beldador.compos.CheckBox;
import ch.beldador.compos.combo.ComboBoxBase;

/**
 * Eine Währung mit Einheit und den Kursen des Steuerjahres (Jahresmittel- und Jahresendkurs der
 * Kursliste). Die Kurse stehen in der Datei {@code waehrungen.txt} bei den Klassen (eine Zeile
 * "Code;Einheit;Jahresmittelkurs;Jahresendkurs" je Währung); ohne Kurs ist er 0 und wird von Hand erfasst.
 */
public final class Waehrung {

	/** Schweizer Franken: die Währung, wenn keine Fremdwährung gewählt ist */
	public static final Waehrung CHF = new Waehrung("CHF", 1, 1, 1);

	/**
	 * Filled once, lazily, by getWaehrungen. getWaehrung appends crypto entries later, so all
	 * access goes through synchronized methods.
	 */
	private static Map<String, Waehrung> all;

	private final String code;
	private final int einheit;
	private final double jahresmittelkurs;
	private final double jahresendkurs;

	private Waehrung(String code, int einheit, double jahresmittelkurs, double jahresendkurs) {
		this.code = code;
		this.einheit = einheit;
		this.jahresmittelkurs = jahresmittelkurs;
		this.jahresendkurs = jahresendkurs;
	}

	/** @return alle Währungen (ausser CHF), nach Code geordnet */
	public static synchronized List<Waehrung> getWaehrungen() {
		if (all == null) {
			// Insertion order keeps the sorted code order. Entries replaced from the file keep
			// their place, and crypto entries go at the end.
			Map<String, Waehrung> read = new LinkedHashMap<>();
			List<String> codes = new ArrayList<>();
			for (Currency currency : Currency.getAvailableCurrencies()) {
				codes.add(currency.getCurrencyCode());
			}
			Collections.sort(codes);
			for (String code : codes) {
				// Every ISO code starts with unit 1 and rates 0. The file can only override codes
				// already present, so unknown codes in it are ignored.
				if (!code.equals("CHF")) read.put(code, new Waehrung(code, 1, 0, 0));
			}
			try (InputStream in = Waehrung.class.getResourceAsStream("waehrungen.txt")) {
				if (in != null) {
					BufferedReader lines = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
					for (String line = lines.readLine(); line != null; line = lines.readLine()) {
						String[] parts = line.split(";");
						// Only lines with exactly four fields are read. Blank lines and headers
						// are skipped.
						if (parts.length == 4 && read.containsKey(parts[0].trim())) {
							read.put(parts[0].trim(), new Waehrung(parts[0].trim(), Integer.parseInt(parts[1].trim()),
									Double.parseDouble(parts[2].trim()), Double.parseDouble(parts[3].trim())));
						}
					}
				}
			} catch (IOException | NumberFormatException e) {
				// One bad number stops the reading: rates read so far stay, the rest remain 0. all
				// is still set, so the file is never read again.
				ch.beldador.logging.Log.error("Währungskurse nicht lesbar", Waehrung.class, e);
			}
			all = read;
		}
		// A copy, so callers cannot change the cached map.
		return new ArrayList<>(all.values());
	}

	/**
	 * @return die Währung mit dem Code; eine Kryptowährung der Kursliste (kein ISO-Code) mit ihrem
	 *         Jahresendkurs
	 * @throws IllegalArgumentException für einen unbekannten Code
	 */
	public static synchronized Waehrung getWaehrung(String code) {
		// CHF is never in the map, so it is answered first.
		if ("CHF".equals(code)) {
			return CHF;
		}
		getWaehrungen();
		Waehrung waehrung = all.get(code);
		if (waehrung == null) {
			// Crypto currencies are looked up only for codes not in the map. They are stored so
			// later calls and getWaehrungById find them. Their mean rate is 0, so getTageskurs
			// throws for them.
			for (ch.admin.estv.xmlns.ictax._2_0_0.kursliste.ExchangeRateYearEnd rate : Kursliste.getKLAdapter().getKrypto().values()) {
				if (rate.getCurrency().equals(code)) {
					waehrung = new Waehrung(code, rate.getDenomination(), 0, rate.getValue().doubleValue());
					all.put(code, waehrung);
				}
			}
		}
		if (waehrung == null) {
			throw new IllegalArgumentException("Unbekannte Währung: " + code);
		}
		return waehrung;
	}

	/** @return Auswahl der Währungen (CHF zuerst) mit ihrer ID und ihrem Code */
	public static ch.beldador.compos.ItemList getWaehrungenAsIdList() {
		List<ch.beldador.compos.Item> items = new ArrayList<>();
		items.add(new ch.beldador.compos.ComboItem(CHF.getId(), CHF.code));
		for (Waehrung waehrung : getWaehrungen()) {
			items.add(new ch.beldador.compos.ComboItem(waehrung.getId(), waehrung.code));
		}
		return new ch.beldador.compos.ItemArray(items);
	}

	/** @return die Währung mit der ID ({@link #getId()}), null wenn keine sie hat */
	public static synchronized Waehrung getWaehrungById(int id) {
		// All crypto currencies are added first so their IDs can be matched.
		for (ch.admin.estv.xmlns.ictax._2_0_0.kursliste.ExchangeRateYearEnd rate : Kursliste.getKLAdapter().getKrypto().values()) {
			getWaehrung(rate.getCurrency());
		}
		getWaehrungen();
		for (Waehrung waehrung : all.values()) {
			if (waehrung.getId() == id) {
				return waehrung;
			}
		}
		// CHF is checked last because it is not in the map.
		return CHF.getId() == id ? CHF : null;
	}

	/**
	 * @return ID der Währung: die ISO-Nummer (z.B. 978 für EUR); eine Kryptowährung ohne ISO-Nummer erhält
	 *         eine aus ihrem Code gebildete Nummer ab 1000
	 */
	public int getId() {
		try {
			return Currency.getInstance(code).getNumericCode();
		} catch (IllegalArgumentException e) {
			int id = 0;
			for (char c : code.toCharArray()) {
				// For the code "AB": 65 * 37 + 66 = 2471, so the ID is 3471. Long codes overflow
				// int. The absolute remainder keeps IDs between 1000 and 1000999, above every ISO
				// number, though two codes can share an ID.
				id = id * 37 + c;
			}
			return 1000 + Math.abs(id % 1000000);
		}
	}

	/** Bezeichnung der Währung (z.B. "Euro") */
	public String getBezeichnung() {
		try {
			return Currency.getInstance(code).getDisplayName(Locale.GERMAN);
		} catch (IllegalArgumentException e) {
			// A code without an ISO entry is shown as the code itself.
			return code;
		}
	}

	/** Anzahl Einheiten, für die die Kurse gelten (z.B. 100 Yen) */
	public int getEinheit() {
		return einheit;
	}

	public double getJahresmittelkurs() {
		return jahresmittelkurs;
	}

	public double getJahresendkurs() {
		return jahresendkurs;
	}

	/**
	 * @param datum Datum (TT.MM.JJJJ) eines Ertrags
	 * @return Kurs am Datum; die Liste führt nur die Kurse des Steuerjahres, es gilt der Jahresmittelkurs
	 * @throws IllegalStateException wenn die Liste keinen Kurs der Währung hat
	 */
	public double getTageskurs(String datum) {
		// 0 means the list has no rate. The date only appears in the message.
		if (jahresmittelkurs == 0) {
			throw new IllegalStateException("Kein Kurs für " + code + " am " + datum);
		}
		return jahresmittelkurs;
	}

	/** @return der Code der Währung (z.B. "EUR") */
	@Override
	public String toString() {
		return code;
	}

	/**
	 * Auswahl der Fremdwährung; sie ist nur wählbar, wenn die Eingabe in Fremdwährung angekreuzt ist.
	 */
	public static class CboWaehrung extends ComboBoxBase<Waehrung> {

		private static final long serialVersionUID = 1L;

		public CboWaehrung(final CheckBox fremdwaehrung) {
			super(getWaehrungen().toArray(new Waehrung[0]));
			// Starts with no selection, so getWaehrung returns CHF until the user picks one.
			setSelectedItem(null);
			setEnabled(fremdwaehrung.isSelected());
			// The enabled state follows the checkbox from then on.
			fremdwaehrung.addItemListener(e -> setEnabled(fremdwaehrung.isSelected()));
		}

		/** wählt die Währung mit dem Code (keine ohne passenden Code) */
		public void setWaehrung(String code) {
			setText(code);
		}

		/** @return die gewählte Währung, CHF wenn keine gewählt ist */
		public Waehrung getWaehrung() {
			Object selected = getSelectedItem();
			// A null or non-Waehrung selection, such as typed text, gives CHF.
			return selected instanceof Waehrung ? (Waehrung) selected : CHF;
		}
	}
}
