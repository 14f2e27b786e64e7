/*
 * Talks to the submission server by posting one SOAP envelope per step. The factory builds the
 * endpoint URL from the global server settings. connect opens a session, and the adapter keeps its
 * id. Every later send (identification, data package, confirmation, cancel) carries that id
 * through the same call method. Each call writes named values and Base64 attachments, then reads
 * every named value of the response into a map that the caller wraps in an answer object; close
 * only forgets the session.
 */
package ch.beldador.et.lib.transfer.soap;

import ch.beldador.et.lib.AppUtils;
import ch.beldador.et.lib.config.Globals;
import ch.beldador.et.lib.transfer.Identifizierung;
import ch.beldador.et.lib.transfer.ServerAdapterFactory;
import ch.beldador.et.lib.transfer.ServerAdapterIntf;
import ch.beldador.et.lib.transfer.anhang.AnhangClient;
import ch.beldador.et.lib.transfer.anhang.Datenpaket;
import ch.beldador.et.lib.transfer.antwort.Antwort;
import ch.beldador.et.lib.transfer.antwort.LimitationenAntwort;
import ch.beldador.et.lib.transfer.antwort.QuittungAntwort;
import ch.beldador.logging.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Verbindung zum Einreichungsserver über SOAP: jeder Schritt ist ein Aufruf ("operation") mit seinen Werten
 * und Anhängen; die Antwort trägt Status, Meldung und Werte.
 */
public class SOAPServerAdapter implements ServerAdapterIntf {

	/**
	 * Keeps the product code and year, so every adapter it creates connects for the same pair.
	 */
	public static class Factory implements ServerAdapterFactory {
		final String productCode;
		final int year;

		public Factory(String productCode, int year) {
			this.productCode = productCode;
			this.year = year;
		}

		@Override
		public ServerAdapterIntf create() {
			Globals globals = AppUtils.getGlobals();
			// Without a configured server there is no adapter: callers get null instead of an
			// exception.
			if (globals.getServerAddress() == null) {
				return null;
			}
			// Only port 443 selects https; any other port, for example 8080, gets plain http.
			String scheme = globals.getServerPort() == 443 ? "https" : "http";
			try {
				// The host is written as its numeric address string. A malformed URL throws
				// MalformedURLException, which is an IOException, so it is logged and also yields
				// null.
				return new SOAPServerAdapter(new URL(scheme, globals.getServerAddress().getHostAddress(),
						globals.getServerPort(), globals.getServerPath()), productCode, year);
			} catch (IOException e) {
				Log.error("Ungültige Serveradresse", SOAPServerAdapter.class, e);
				return null;
			}
		}
	}

	private final URL url;
	private final String productCode;
	private final int year;
	/**
	 * Empty until connect succeeds and again after close; it is sent with every call and checked
	 * by cancelBackground.
	 */
	private String session = "";

	SOAPServerAdapter(URL url, String productCode, int year) {
		this.url = url;
		this.productCode = productCode;
		this.year = year;
	}

	@Override
	public LimitationenAntwort connect() throws IOException {
		Map<String, String> werte = new LinkedHashMap<>();
		werte.put("kanton", productCode);
		werte.put("jahr", String.valueOf(year));
		Map<String, String> antwort = call("connect", werte, null);
		// A response without a session value leaves the id empty, which later turns
		// cancelBackground into a no-op.
		session = antwort.getOrDefault("session", "");
		return new LimitationenAntwort(antwort);
	}

	@Override
	public String idCodeHash(String idCode, String personId) {
		try {
			// Hashes "personId:idCode" as UTF-8 with SHA-256. Each of the 32 bytes becomes two
			// lowercase hex digits, so the result always has 64 characters; a byte of -1 prints as
			// "ff" because the formatter treats bytes as unsigned.
			byte[] hash = MessageDigest.getInstance("SHA-256")
					.digest((personId + ":" + idCode).getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : hash) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			// SHA-256 is required on every Java platform, so this branch only guards the checked
			// exception.
			throw new IllegalStateException(e);
		}
	}

	@Override
	public Antwort sendIdent(Identifizierung ident) throws IOException {
		Map<String, String> werte = new LinkedHashMap<>();
		// Each key's enum name becomes the value name, and the linked map keeps the order in which
		// the identification yields them.
		ident.getWerte().forEach((schluessel, wert) -> werte.put(schluessel.name(), wert));
		return new Antwort(call("ident", werte, null));
	}

	@Override
	public QuittungAntwort sendDaten(Datenpaket paket) throws IOException {
		// The data goes only as attachments; no named values are sent.
		return new QuittungAntwort(call("daten", new LinkedHashMap<>(), paket));
	}

	@Override
	public Antwort sendOK() throws IOException {
		return new Antwort(call("ok", new LinkedHashMap<>(), null));
	}

	@Override
	public Antwort sendOK(String email, boolean printRequired, boolean electronic) throws IOException {
		Map<String, String> werte = new LinkedHashMap<>();
		werte.put("email", email);
		werte.put("druck", String.valueOf(printRequired));
		werte.put("elektronisch", String.valueOf(electronic));
		return new Antwort(call("ok", werte, null));
	}

	@Override
	public void cancelBackground() {
		// Without a session there is nothing on the server to cancel.
		if (session.isEmpty()) {
			return;
		}
		// Runs on its own thread so the caller does not wait for the server; a failure here is
		// only logged, never reported back.
		new Thread(() -> {
			try {
				call("cancel", new LinkedHashMap<>(), null);
			} catch (IOException e) {
				Log.warn("Abbruch der Übermittlung nicht gemeldet", SOAPServerAdapter.class, e);
			}
		}, "Transfer-Abbruch").start();
	}

	@Override
	public void close() {
		session = "";
	}

	/** Sendet einen Aufruf und liest die Werte der Antwort. */
	private Map<String, String> call(String operation, Map<String, String> werte, Datenpaket paket) throws IOException {
		StringBuilder body = new StringBuilder("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>");
		// The session id is escaped like every value and every attachment attribute, so quotes or
		// angle brackets in it cannot break the markup.
		body.append("<operation name=\"").append(operation).append("\" session=\"").append(escape(session)).append("\">");
		// The map's iteration order decides the order of the value elements; the callers pass
		// linked maps, which keep insertion order.
		werte.forEach((key, value) -> body.append("<wert name=\"").append(key).append("\">").append(escape(value)).append("</wert>"));
		if (paket != null) {
			for (AnhangClient anhang : paket) {
				// Each attachment carries its file name and position as attributes and its raw
				// bytes as Base64 text.
				body.append("<anhang name=\"").append(escape(anhang.getHeader().getFileName())).append("\" position=\"")
						.append(escape(anhang.getHeader().getPosition())).append("\">")
						.append(Base64.getEncoder().encodeToString(anhang.getContent())).append("</anhang>");
			}
		}
		body.append("</operation></soap:Body></soap:Envelope>");
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setDoOutput(true);
		connection.setRequestMethod("POST");
		connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
		// The SOAPAction header carries the bare operation name, the same one written into the
		// body.
		connection.setRequestProperty("SOAPAction", operation);
		try (OutputStream out = connection.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		// A status of 400 or more reads the error stream, so a fault body that still holds values
		// gets parsed. If the server sent no body, the parser rejects the null stream and the call
		// fails as an invalid answer.
		try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true); // keine DTD, keine externen Entitäten
			// Collects every wert element anywhere in the document. A repeated name keeps the last
			// value, and an element without a name attribute is stored under "".
			NodeList nodes = factory.newDocumentBuilder().parse(in).getElementsByTagName("wert");
			Map<String, String> result = new HashMap<>();
			for (int i = 0; i < nodes.getLength(); i++) {
				Element wert = (Element) nodes.item(i);
				result.put(wert.getAttribute("name"), wert.getTextContent());
			}
			return result;
		} catch (IOException e) {
			// I/O failures pass through unchanged; only parser and configuration errors are
			// wrapped below.
			throw e;
		} catch (Exception e) {
			throw new IOException("Ungültige Antwort des Servers", e);
		} finally {
			// The connection is released on success and on every failure.
			connection.disconnect();
		}
	}

	private static String escape(String text) {
		// "&" is replaced first so that the entities added by the later replacements are not
		// escaped again: "a<b" becomes "a&lt;b", not "a&amp;lt;b". Null is sent as empty text.
		return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
