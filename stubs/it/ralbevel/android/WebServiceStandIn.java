/*
 * A com.sun.net.httpserver server that routes every request through rispondi by its path. The JSON
 * answers are built from categorie.tsv and negozi.tsv, while the XML feeds and the image are sent
 * from files unchanged. Any other path gets 404.
 */
package it.ralbevel.android;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in of the app's web service and feeds, which no machine here reaches: a small HTTP server
 * on this machine that serves GetCategorie, GetNegoziByCategoria, xml.aspx, xml_flash.aspx and the
 * shop images from the data files in stubs/data. The app's requests reach it through the JVM's
 * http.proxyHost and http.proxyPort settings, which name 127.0.0.1 and its port; it answers them
 * by their path, whatever host they name.
 */
public class WebServiceStandIn {

	private static final Path DATA = Paths.get("stubs", "data");
	private static HttpServer server;

	/** Starts the stand-in on the port of http.proxyPort, once per JVM. */
	public static synchronized void avvia() throws IOException {
		if (server != null)
			return;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("http.proxyPort")), 0);
		server.createContext("/", WebServiceStandIn::rispondi);
		server.start();
	}

	public static void main(String[] args) throws IOException {
		if (System.getProperty("http.proxyPort") == null)
			System.setProperty("http.proxyPort", "18089");
		avvia();
		System.out.println("Stand-in on 127.0.0.1:" + System.getProperty("http.proxyPort"));
	}

	private static void rispondi(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] body;
		String type = "text/xml; charset=utf-8";
		if (path.endsWith("/GetCategorie")) {
			body = categorie().getBytes(StandardCharsets.UTF_8);
			type = "application/json; charset=utf-8";
		} else if (path.endsWith("/GetNegoziByCategoria")) {
			String form = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			body = negozi(campo(form, "Idcategoria")).getBytes(StandardCharsets.UTF_8);
			type = "application/json; charset=utf-8";
		} else if (path.equals("/xml.aspx")) {
			body = Files.readAllBytes(DATA.resolve("aziende.xml"));
		} else if (path.equals("/xml_flash.aspx")) {
			body = Files.readAllBytes(DATA.resolve("codici_flash.xml"));
		} else if (path.startsWith("/img/")) {
			body = Files.readAllBytes(DATA.resolve("negozio.png"));
			type = "image/png";
		} else {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}

	/** The value of a field of a form-encoded body, or null. */
	private static String campo(String form, String nome) {
		for (String coppia : form.split("&")) {
			String[] kv = coppia.split("=", 2);
			if (kv.length == 2 && URLDecoder.decode(kv[0], StandardCharsets.UTF_8).equals(nome))
				return URLDecoder.decode(kv[1], StandardCharsets.UTF_8);
		}
		return null;
	}

	/** Rows of a tab-separated data file, one array of fields each. */
	private static List<String[]> righe(String file) throws IOException {
		return Files.readAllLines(DATA.resolve(file), StandardCharsets.UTF_8).stream()
				.filter(l -> !l.isBlank()).map(l -> l.split("\t")).toList();
	}

	private static String categorie() throws IOException {
		StringBuilder sb = new StringBuilder();
		for (String[] c : righe("categorie.tsv")) {
			sb.append(sb.length() == 0 ? "" : ",");
			sb.append("{\"Id-categoria\":").append(c[0]).append(",\"Nome-categoria\":").append(q(c[1])).append('}');
		}
		return "{\"categorie\":[" + sb + "]}";
	}

	/** The shops of the category idcategoria; all of them for "0". */
	private static String negozi(String idcategoria) throws IOException {
		Map<String, String> nomiCategorie = new HashMap<String, String>();
		for (String[] c : righe("categorie.tsv"))
			nomiCategorie.put(c[0], c[1]);
		StringBuilder sb = new StringBuilder();
		for (String[] n : righe("negozi.tsv")) {
			if (!"0".equals(idcategoria) && !n[3].equals(idcategoria))
				continue;
			sb.append(sb.length() == 0 ? "" : ",");
			sb.append("{\"Id-negozio\":").append(n[0]).append(",\"Nome-negozio\":").append(q(n[1]))
					.append(",\"Img-negozio\":").append(q(n[2])).append(",\"Nome-categoria\":")
					.append(q(nomiCategorie.get(n[3]))).append('}');
		}
		return "{\"negozi\":[" + sb + "]}";
	}

	private static String q(String s) {
		return '"' + s.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
	}
}
