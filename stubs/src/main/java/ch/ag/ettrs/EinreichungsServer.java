// Stellvertreter für den Einreichungsserver des Kantons Aargau (ETTrS, SOAP): ein HTTP-Server auf diesem Rechner,
// der die Übermittlung einer Steuererklärung so führt, wie das Programm sie aufruft: verbinden (Grenzen für die
// Anhänge), ausweisen (Adress-Nr. und Identifizierungs-Code aus seinem Register), Daten senden (Anhänge prüfen,
// Quittung mit Laufnummer und den steuerbaren Werten aus dem XML der Erklärung), Quittung bestätigen, abbrechen.
package ch.ag.ettrs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.ByteArrayInputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class EinreichungsServer {

	/** Grenzen für die Anhänge */
	static final int MAX_FILES = 52;
	static final long MAX_FILESIZE = 10L * 1024 * 1024;
	static final long MAX_TOTAL_FILESIZE = 100L * 1024 * 1024;

	/** Eine eingereichte Erklärung. */
	public static class Einreichung {
		public final Map<String, String> ident = new HashMap<>();
		public final Map<String, byte[]> anhaenge = new LinkedHashMap<>();
		public final Map<String, String> quittung = new HashMap<>();
		public boolean bestaetigt;
		public String email;
	}

	private final HttpServer server;
	/** Adress-Nr. → Identifizierungs-Code */
	private final Properties register = new Properties();
	private final Map<String, Einreichung> sessions = new HashMap<>();
	private final List<Einreichung> eingereicht = new ArrayList<>();
	private int laufnummer = 1000;

	/**
	 * Startet den Server auf der Loopback-Adresse, Pfad {@code /ETTrS/soap}.
	 *
	 * @param port 0 für einen freien Port
	 * @param register Datei mit Zeilen {@code Adress-Nr.=Identifizierungs-Code}
	 */
	public EinreichungsServer(int port, Path register) throws IOException {
		try (var in = Files.newBufferedReader(register, StandardCharsets.UTF_8)) {
			this.register.load(in);
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/ETTrS/soap", this::answer);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** @return die abgeschlossenen Übermittlungen (mit Quittung) */
	public synchronized List<Einreichung> getEingereicht() {
		return new ArrayList<>(eingereicht);
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		new EinreichungsServer(Integer.parseInt(args[0]), Path.of(args[1]));
	}

	private void answer(HttpExchange exchange) throws IOException {
		Map<String, String> antwort = new LinkedHashMap<>();
		try {
			Document request = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(exchange.getRequestBody());
			Element operation = (Element) request.getElementsByTagName("operation").item(0);
			Map<String, String> werte = new HashMap<>();
			NodeList nodes = operation.getElementsByTagName("wert");
			for (int i = 0; i < nodes.getLength(); i++) {
				werte.put(((Element) nodes.item(i)).getAttribute("name"), nodes.item(i).getTextContent());
			}
			Map<String, byte[]> anhaenge = new LinkedHashMap<>();
			Map<String, String> positionen = new HashMap<>();
			nodes = operation.getElementsByTagName("anhang");
			for (int i = 0; i < nodes.getLength(); i++) {
				Element anhang = (Element) nodes.item(i);
				anhaenge.put(anhang.getAttribute("name"), Base64.getDecoder().decode(anhang.getTextContent()));
				positionen.put(anhang.getAttribute("position"), anhang.getAttribute("name"));
			}
			handle(operation.getAttribute("name"), operation.getAttribute("session"), werte, anhaenge, positionen, antwort);
		} catch (Exception e) {
			antwort.clear();
			nack(antwort, "Ungültige Anfrage: " + e);
		}
		StringBuilder body = new StringBuilder("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><antwort>");
		antwort.forEach((key, value) -> body.append("<wert name=\"").append(key).append("\">")
				.append(value.replace("&", "&amp;").replace("<", "&lt;")).append("</wert>"));
		body.append("</antwort></soap:Body></soap:Envelope>");
		byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private synchronized void handle(String operation, String session, Map<String, String> werte, Map<String, byte[]> anhaenge,
			Map<String, String> positionen, Map<String, String> antwort) throws Exception {
		if ("connect".equals(operation)) {
			String id = UUID.randomUUID().toString();
			sessions.put(id, new Einreichung());
			ack(antwort);
			antwort.put("session", id);
			antwort.put("maxFiles", String.valueOf(MAX_FILES));
			antwort.put("maxFilesize", String.valueOf(MAX_FILESIZE));
			antwort.put("maxTotalFilesize", String.valueOf(MAX_TOTAL_FILESIZE));
			return;
		}
		Einreichung einreichung = sessions.get(session);
		if (einreichung == null) {
			nack(antwort, "Keine Verbindung. Starten Sie die Übermittlung neu.");
			return;
		}
		switch (operation) {
		case "ident":
			String code = register.getProperty(werte.getOrDefault("PERSON_ID", ""));
			if (code == null || !hash(werte.get("PERSON_ID") + ":" + code).equals(werte.get("ID_CODE"))) {
				nack(antwort, "Adress-Nr. und Identifizierungs-Code passen nicht zusammen. Überprüfen Sie Ihre Personalien.");
				return;
			}
			einreichung.ident.putAll(werte);
			ack(antwort);
			return;
		case "daten":
			if (einreichung.ident.isEmpty()) {
				nack(antwort, "Die Erklärung hat sich nicht ausgewiesen.");
				return;
			}
			if (anhaenge.size() < 2 || !positionen.containsKey("EasyTax-XML") || !positionen.containsKey("EasyTax-Steuererklaerung")) {
				nack(antwort, "XML und PDF der Steuererklärung fehlen.");
				return;
			}
			long total = 0;
			Map<ByteBuffer, String> inhalte = new HashMap<>();
			for (Map.Entry<String, byte[]> anhang : anhaenge.entrySet()) {
				total += anhang.getValue().length;
				if (anhang.getValue().length > MAX_FILESIZE) {
					nack(antwort, "Die Datei " + anhang.getKey() + " ist zu gross.");
					return;
				}
				String gleich = inhalte.putIfAbsent(ByteBuffer.wrap(anhang.getValue()), anhang.getKey());
				if (gleich != null) {
					nack(antwort, "Die Dateien " + gleich + " und " + anhang.getKey() + " haben denselben Inhalt.");
					return;
				}
			}
			if (anhaenge.size() > MAX_FILES || total > MAX_TOTAL_FILESIZE
					|| !String.valueOf(total).equals(einreichung.ident.get("GESAMTGROESSE"))) {
				nack(antwort, "Die Anhänge entsprechen nicht der angemeldeten Übermittlung.");
				return;
			}
			einreichung.anhaenge.putAll(anhaenge);
			ack(antwort);
			antwort.put("laufnummer", String.valueOf(++laufnummer));
			antwort.put("timestamp", String.valueOf(System.currentTimeMillis()));
			antwort.putAll(werteAusXml(anhaenge.get(positionen.get("EasyTax-XML"))));
			einreichung.quittung.putAll(antwort);
			return;
		case "ok":
			if (einreichung.quittung.isEmpty()) {
				nack(antwort, "Es wurden keine Daten übermittelt.");
				return;
			}
			einreichung.bestaetigt = true;
			einreichung.email = werte.get("email");
			eingereicht.add(einreichung);
			sessions.remove(session);
			ack(antwort);
			return;
		case "cancel":
			sessions.remove(session);
			ack(antwort);
			return;
		default:
			nack(antwort, "Unbekannter Aufruf: " + operation);
		}
	}

	/**
	 * Die steuerbaren Werte der Quittung aus den Positionen des XML der Erklärung (EasyTax/AdressNr/Pos mit EDV und
	 * Wert; die Einzelheiten einer Position, Pos/Details, zählen nicht): 600 steuerbares Einkommen Kanton, b72 Bund,
	 * 800 steuerbares Vermögen, VST Anspruch auf Verrechnungssteuer (Franken; die Quittung nennt ihn in Rappen).
	 * Eine fehlende Position zählt 0.
	 */
	private static Map<String, String> werteAusXml(byte[] xml) throws Exception {
		Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml));
		Map<String, String> positionen = new HashMap<>();
		NodeList nodes = document.getElementsByTagName("Pos");
		for (int i = 0; i < nodes.getLength(); i++) {
			Element pos = (Element) nodes.item(i);
			positionen.putIfAbsent(kind(pos, "EDV"), kind(pos, "Wert"));
		}
		Map<String, String> result = new HashMap<>();
		result.put("steuerbaresEinkommen", String.valueOf(Math.round(wert(positionen, "600"))));
		result.put("steuerbaresEinkommenBund", String.valueOf(Math.round(wert(positionen, "b72"))));
		result.put("steuerbaresVermoegen", String.valueOf(Math.round(wert(positionen, "800"))));
		result.put("anspruchVstRp", String.valueOf(Math.round(wert(positionen, "VST") * 100)));
		return result;
	}

	/** @return der Text des Kind-Elements (nicht eines tieferen), "" ohne ein solches */
	private static String kind(Element element, String name) {
		for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element && name.equals(node.getNodeName())) {
				return node.getTextContent().trim();
			}
		}
		return "";
	}

	private static double wert(Map<String, String> positionen, String edv) {
		String wert = positionen.getOrDefault(edv, "");
		return wert.isEmpty() ? 0 : Double.parseDouble(wert);
	}

	private static String hash(String text) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}

	private static void ack(Map<String, String> antwort) {
		antwort.put("status", "ACK");
	}

	private static void nack(Map<String, String> antwort, String message) {
		antwort.put("status", "NACK");
		antwort.put("message", message);
	}
}
