/*
 * Blocking HttpURLConnection helpers that belong off the UI thread. fetch opens a GET with a 15 s
 * connect timeout and a 30 s read timeout and returns the body stream. fetchJson reads that stream
 * whole into a JSONObject, and downloadImage decodes it into a Drawable. doUpload builds a
 * multipart/form-data POST by hand, with each param as a form field and then the stream as a file
 * part.
 */
package com.taldetor.android.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.taldetor.android.L;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

public class NetUtils {

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getSystemService may answer null, and no active network gives a null info; both count as
		// offline.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** The body of a GET of url; an error answer (400 and above) throws. */
	public static InputStream fetch(String url) throws MalformedURLException, IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(15000);
		connection.setReadTimeout(30000);
		return connection.getInputStream();
	}

	/** The JSON object that a GET of url answers. */
	public static JSONObject fetchJson(String url) throws IOException, JSONException {
		InputStream is = fetch(url);
		try {
			// The \A delimiter matches only at the start of the input, so next() returns the whole
			// body as one token; an empty body makes next() throw NoSuchElementException.
			return new JSONObject(new Scanner(is, "UTF-8").useDelimiter("\\A").next());
		} finally {
			is.close();
		}
	}

	/** The picture at url, or null when it can't be had. */
	public static Drawable downloadImage(String url, boolean save, String dir, String name) {
		try {
			InputStream is = fetch(url);
			try {
				return Drawable.createFromStream(is, url);
			} finally {
				is.close();
			}
		} catch (IOException e) {
			L.d("NetUtils", "downloadImage " + url + ": " + e);
			return null;
		}
	}

	/**
	 * POSTs the stream as the multipart file part "uploadedfile" (named time + extension) together with
	 * the params (name=value pairs joined by &amp;) and returns the answer's body.
	 */
	public static String doUpload(InputStream is, String url, String params, String extension) throws IOException {
		// The parts below are framed with this time-based boundary: each part opens with
		// --boundary, and the body closes with --boundary--.
		String boundary = "----upload" + System.currentTimeMillis();
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setDoOutput(true);
		connection.setRequestMethod("POST");
		connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		DataOutputStream out = new DataOutputStream(connection.getOutputStream());
		for (String pair : params.split("&")) {
			int eq = pair.indexOf('=');
			// Pairs with no '=' or an empty name are skipped, so "a=1&=2&b" sends only a.
			if (eq <= 0) {
				continue;
			}
			out.writeBytes("--" + boundary + "\r\nContent-Disposition: form-data; name=\""
					+ pair.substring(0, eq) + "\"\r\n\r\n");
			// Values arrive URL-encoded in params and are sent decoded as UTF-8 bytes, so "x%20y"
			// goes out as "x y".
			out.write(URLDecoder.decode(pair.substring(eq + 1), "UTF-8").getBytes("UTF-8"));
			out.writeBytes("\r\n");
		}
		out.writeBytes("--" + boundary + "\r\nContent-Disposition: form-data; name=\"uploadedfile\"; filename=\""
				+ System.currentTimeMillis() + extension + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
		byte[] buffer = new byte[8192];
		for (int n; (n = is.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		is.close();
		out.writeBytes("\r\n--" + boundary + "--\r\n");
		out.close();
		// getInputStream throws for an error status, so only a success body is returned.
		InputStream in = connection.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (int n; (n = in.read(buffer)) > 0;) {
			body.write(buffer, 0, n);
		}
		in.close();
		return body.toString("UTF-8");
	}
}
