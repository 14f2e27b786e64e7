/*
 * Looks up titles through an HTTP service that answers with lines in the KurslisteDaten format.
 * Each call opens a new connection, parses the reply into a throwaway KurslisteDaten and lets that
 * do the search or return the crypto rates. In search, a missing address or a read failure becomes
 * a KLConnectionException result; getKrypto logs any failure and returns an empty map.
 */
package ch.beldador.et.lib.kursliste;

import ch.admin.estv.xmlns.ictax._2_0_0.kursliste.ExchangeRateYearEnd;
import ch.beldador.logging.Log;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;

/**
 * Abfrage der Kursliste im Internet: der Dienst antwortet auf die Suche mit den passenden Zeilen der Kursliste
 * (Aufbau wie {@link KurslisteDaten}); die Adresse gibt die Einstellung {@code easytax.kurslisteUrl}.
 */
public class KurslisteInternet implements KLAdapter {

	private final String url;

	public KurslisteInternet(String url) {
		this.url = url;
	}

	/** @return die Kurse der Kryptowährungen laut Dienst; ohne Verbindung keine */
	@Override
	public Map<String, ExchangeRateYearEnd> getKrypto() {
		// The reply is parsed in full and only its K entries are returned.
		try (InputStreamReader in = new InputStreamReader(new URL(url + "?krypto=1").openStream(), StandardCharsets.UTF_8)) {
			return new KurslisteDaten(in).getKrypto();
		} catch (IOException | RuntimeException e) {
			Log.warn("Kursliste im Internet: keine Kurse der Kryptowährungen", KurslisteInternet.class, e);
			return Map.of();
		}
	}

	@Override
	public KLSearchResult search(int valorNr, String isin, String titel, Set<KLDataType> types) {
		if (url == null || url.isBlank()) {
			return new KLSearchResult(new KLSearchResult.KLConnectionException("Keine Adresse der Kursliste eingestellt."));
		}
		try {
			// All three criteria go into the query, URL-encoded as UTF-8. The reply is then
			// searched again locally with the same criteria and groups, so the group check and the
			// 100-title limit apply here too.
			HttpURLConnection connection = (HttpURLConnection) new URL(url + "?valor=" + valorNr + "&isin="
					+ URLEncoder.encode(isin == null ? "" : isin, StandardCharsets.UTF_8) + "&titel="
					+ URLEncoder.encode(titel == null ? "" : titel, StandardCharsets.UTF_8)).openConnection();
			connection.setConnectTimeout(10000);
			// A connect timeout after 10 s or a read timeout after 30 s arrives as an IOException
			// and becomes a connection failure with its message.
			connection.setReadTimeout(30000);
			try (InputStreamReader in = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
				return new KurslisteDaten(in).search(valorNr, isin, titel, types);
			}
		} catch (IOException e) {
			return new KLSearchResult(new KLSearchResult.KLConnectionException(e.getMessage()));
		}
	}
}
