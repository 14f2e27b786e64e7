// Stellvertreter für die Kursliste der ESTV im Internet (ictax): ein HTTP-Server auf diesem Rechner, der die
// Suche des Programms mit den passenden Zeilen seiner Kursliste beantwortet (Format wie die mitgelieferte Liste
// des Programms: G-, V- und E-Zeilen, durch ';' getrennt). Der JDK-HTTP-Server macht die Arbeit.
package ch.admin.estv.ictax;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class KurslisteServer {

	private final HttpServer server;
	private final List<String[]> lines = new ArrayList<>();

	/**
	 * Startet den Server auf der Loopback-Adresse.
	 *
	 * @param port 0 für einen freien Port
	 * @param list die Kursliste (Zeilen G/V/E)
	 */
	public KurslisteServer(int port, Path list) throws IOException {
		for (String line : Files.readAllLines(list, StandardCharsets.UTF_8)) {
			if (!line.isBlank() && !line.startsWith("#")) {
				lines.add(line.split(";", -1));
			}
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/kursliste", this::answer);
		server.start();
	}

	/** @return Adresse der Suche */
	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/kursliste";
	}

	public void stop() {
		server.stop(0);
	}

	/**
	 * Antwortet mit den Gesellschaften, Titeln und Erträgen, die auf Valor, ISIN oder Namen passen, bzw. mit den
	 * Kursen der Kryptowährungen ({@code krypto=1}).
	 */
	private void answer(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			String[] kv = pair.split("=", 2);
			query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		boolean krypto = "1".equals(query.get("krypto"));
		String valor = query.getOrDefault("valor", "0");
		String isin = query.getOrDefault("isin", "").trim();
		String name = query.getOrDefault("titel", "").trim().toLowerCase(Locale.ROOT);
		Map<String, String> firms = new HashMap<>();
		for (String[] f : lines) {
			if (f[0].equals("G")) {
				firms.put(f[1], f[2].toLowerCase(Locale.ROOT));
			}
		}
		Set<String> firmIds = new HashSet<>();
		Set<String> valors = new HashSet<>();
		for (String[] f : lines) {
			if (f[0].equals("V") && (!valor.equals("0") ? f[2].equals(valor)
					: !isin.isEmpty() ? f[3].equalsIgnoreCase(isin)
					: !name.isEmpty() && (firms.getOrDefault(f[1], "").contains(name)
							|| f[14].toLowerCase(Locale.ROOT).contains(name)))) {
				firmIds.add(f[1]);
				valors.add(f[2]);
			}
		}
		StringBuilder out = new StringBuilder();
		for (String[] f : lines) {
			if (krypto ? f[0].equals("K") : f[0].equals("G") && firmIds.contains(f[1])
					|| f[0].equals("V") && valors.contains(f[2]) || f[0].equals("E") && valors.contains(f[1])) {
				out.append(String.join(";", f)).append('\n');
			}
		}
		byte[] body = out.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(body);
		}
	}

	/** Startet den Server: Argumente Port und Datei der Kursliste. */
	public static void main(String[] args) throws IOException {
		KurslisteServer server = new KurslisteServer(Integer.parseInt(args[0]), Path.of(args[1]));
		System.out.println("Kursliste: " + server.getUrl());
	}
}
