/*
 * Stand-in for the old Facebook Android SDK's Util: HTTP requests to the Graph address and parsing of its
 * answers (a Graph error body becomes a FacebookError). Written from this project's callers.
 */
package com.facebook.android;

import android.content.Context;
import android.os.Bundle;
import android.webkit.CookieManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public final class Util {

	/** The Graph address setting; tests and runs point it at a stand-in server. */
	static String graphUrl() {
		return System.getProperty("facebook.graph.url", "https://graph.facebook.com/");
	}

	static String encodeUrl(Bundle params) {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (String key : params.keySet()) {
				Object value = params.get(key);
				if (value instanceof String) {
					if (sb.length() > 0) {
						sb.append('&');
					}
					sb.append(URLEncoder.encode(key)).append('=').append(URLEncoder.encode((String) value));
				}
			}
		}
		return sb.toString();
	}

	/**
	 * Sends a GET (params in the query) or a POST (params as a URL-encoded body) and returns the answer's
	 * body, also for an error status, so that parseJson can read a Graph error.
	 */
	public static String openUrl(String url, String method, Bundle params) throws MalformedURLException, IOException {
		String query = encodeUrl(params);
		if (!"POST".equals(method) && query.length() > 0) {
			url = url + (url.contains("?") ? "&" : "?") + query;
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod(method);
		// POST bodies here are URL-encoded text, with non-String values already dropped by
		// encodeUrl, whereas the SDK posts multipart form data that carries byte-array values such
		// as photos.
		if ("POST".equals(method)) {
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(query.getBytes("UTF-8"));
			out.close();
		}
		InputStream in = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
		try {
			return read(in);
		} finally {
			conn.disconnect();
		}
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (in != null) {
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			in.close();
		}
		return out.toString("UTF-8");
	}

	/** The answer as JSON; a Graph error body becomes a FacebookError. */
	public static JSONObject parseJson(String response) throws JSONException, FacebookError {
		// Only an "error" object is recognised, giving a FacebookError with just its message; the
		// SDK also handles plain "true" and "false" bodies and error_code, error_msg style fields.
		JSONObject json = new JSONObject(response);
		if (json.has("error")) {
			JSONObject error = json.getJSONObject("error");
			throw new FacebookError(error.optString("message"));
		}
		return json;
	}

	/** Forgets the cookies that a sign-in may have left in the web view store. */
	public static void clearCookies(Context context) {
		CookieManager.getInstance().removeAllCookies(null);
	}
}
