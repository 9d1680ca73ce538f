/*
 * Downloads a URL over HttpURLConnection and parses the answer as one JSON object. Without params
 * the request is a plain GET, and with params it is a form-encoded POST. readAll decodes the body
 * as UTF-8 and is shared with XMLParser. Network and parse failures reach the caller as
 * IOException or JSONException.
 */
package it.ralbevel.android;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the JSON object that a web service URL answers, in UTF-8.
 */
public class JsonReader {

	public static JSONObject readJsonFromUrl(String url) throws IOException, JSONException {
		return readJsonFromUrl(url, null);
	}

	/**
	 * With params the request is a POST and the params are sent form-encoded.
	 */
	public static JSONObject readJsonFromUrl(String url, HashMap<String, String> params) throws IOException, JSONException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			if (params != null) {
				StringBuilder body = new StringBuilder();
				for (Map.Entry<String, String> p : params.entrySet()) {
					// An & goes only between pairs: {a=1, b=x y} gives a=1&b=x+y, in the map's
					// iteration order.
					if (body.length() > 0)
						body.append('&');
					body.append(URLEncoder.encode(p.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(p.getValue(), "UTF-8"));
				}
				// doOutput must be set before getOutputStream for a body to be sent.
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream os = conn.getOutputStream();
				os.write(body.toString().getBytes("UTF-8"));
				os.close();
			}
			// getInputStream throws on an error status, so only a successful answer is parsed.
			return new JSONObject(readAll(conn.getInputStream()));
		} finally {
			conn.disconnect();
		}
	}

	static String readAll(InputStream is) throws IOException {
		BufferedReader rd = new BufferedReader(new InputStreamReader(is, "UTF-8"));
		StringBuilder sb = new StringBuilder();
		int cp;
		// Reads one UTF-16 unit per call, so the cast loses nothing.
		while ((cp = rd.read()) != -1) {
			sb.append((char) cp);
		}
		rd.close();
		return sb.toString();
	}
}
