/*
 * Holds one search outcome in either of two shapes: a failure handed to the constructor, or an
 * empty result filled through add. Each added title is grouped under its issuer, with its income
 * list and remark keyed by the title, and the maps keep insertion order so results come back in
 * the order they were added. getGesellschaften is the gate: it rethrows a stored failure of the
 * four checked kinds, so callers call it before the per-title getters. Those getters never throw
 * and give an empty list or an empty remark for unknown keys.
 */
package ch.beldador.et.lib.kursliste;

import ch.beldador.et.lib.data.RecordList;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Ergebnis einer Suche in der Kursliste: die gefundenen Gesellschaften mit ihren Titeln und deren Erträgen;
 * eine gescheiterte Suche meldet ihren Grund beim Abfragen der Gesellschaften.
 */
public class KLSearchResult {

	/** Keine Verbindung zur Kursliste. */
	public static class KLConnectionException extends Exception {
		private static final long serialVersionUID = 1L;

		public KLConnectionException(String message) {
			super(message);
		}
	}

	/** Der Titel steht unter anderen Wertschriftenarten. */
	public static class FalscheGruppeException extends Exception {
		private static final long serialVersionUID = 1L;
		private final Set<KLDataType> gruppen;

		public FalscheGruppeException(Set<KLDataType> gruppen) {
			this.gruppen = gruppen;
		}

		public Set<KLDataType> getGruppen() {
			return gruppen;
		}
	}

	/** Zu viele Titel gefunden. */
	public static class ZuVieleResultateException extends Exception {
		private static final long serialVersionUID = 1L;
	}

	/** Der Titel ist nicht publiziert. */
	public static class NichtPubliziertException extends Exception {
		private static final long serialVersionUID = 1L;
	}

	private final Exception failure;
	/**
	 * Gesellschaft and Valor as shown do not override equals or hashCode, so these maps look up by
	 * object identity. Lookups must pass the very instances given to add.
	 */
	private final Map<Gesellschaft, List<Valor>> valoren = new LinkedHashMap<>();
	private final Map<Valor, List<Ertrag>> ertraege = new LinkedHashMap<>();
	private final Map<Valor, String> bemerkungen = new LinkedHashMap<>();

	/** Eine Suche, die mit dem Grund gescheitert ist. */
	public KLSearchResult(Exception failure) {
		this.failure = failure;
	}

	public KLSearchResult() {
		this(null);
	}

	/** Nimmt einen gefundenen Titel auf. */
	public void add(Gesellschaft gesellschaft, Valor valor, List<Ertrag> ertragListe, String bemerkung) {
		// The first title of an issuer creates its list and later titles append, so issuers keep
		// the order of their first title.
		valoren.computeIfAbsent(gesellschaft, g -> new ArrayList<>()).add(valor);
		ertraege.put(valor, ertragListe);
		// Adding the same Valor again replaces its income list and remark. A null remark is stored
		// as "", so stored remarks are never null.
		bemerkungen.put(valor, bemerkung == null ? "" : bemerkung);
	}

	public RecordList<Gesellschaft> getGesellschaften() throws KLConnectionException, FalscheGruppeException,
			ZuVieleResultateException, NichtPubliziertException {
		// A failure of any other exception type is not rethrown, and the method then returns the
		// issuers added so far.
		if (failure instanceof KLConnectionException) {
			throw (KLConnectionException) failure;
		} else if (failure instanceof FalscheGruppeException) {
			throw (FalscheGruppeException) failure;
		} else if (failure instanceof ZuVieleResultateException) {
			throw (ZuVieleResultateException) failure;
		} else if (failure instanceof NichtPubliziertException) {
			throw (NichtPubliziertException) failure;
		}
		RecordList<Gesellschaft> list = new RecordList<>();
		list.addAll(valoren.keySet());
		return list;
	}

	public RecordList<Valor> getValoren(Gesellschaft gesellschaft) {
		RecordList<Valor> list = new RecordList<>();
		list.addAll(valoren.getOrDefault(gesellschaft, List.of()));
		return list;
	}

	public RecordList<Ertrag> getErtraege(Valor valor) {
		RecordList<Ertrag> list = new RecordList<>();
		list.addAll(ertraege.getOrDefault(valor, List.of()));
		return list;
	}

	public String getBemerkung(Valor valor) {
		return bemerkungen.getOrDefault(valor, "");
	}
}
