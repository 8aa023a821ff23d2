/*
 * Stand-in (not the real service): Flickr's API, which can't be had here. It answers the OAuth 1.0a
 * steps plainly (request token, an authorize page that approves at once by redirecting to the
 * callback with the verifier, access token), checks the consumer key and tokens (not signatures),
 * and answers flickr.people.getPhotos with the photos that a test or run gives it, serving their
 * pictures. Listens on 127.0.0.1; set the "flickr.url" setting to url().
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class FlickrServer extends StandInServer {

	public static final String USER_NAME = "flickr user";

	private final String apiKey;
	private final List<JSONObject> photos = new CopyOnWriteArrayList<JSONObject>();
	/** request token -> {secret, callback, verifier}; access token -> secret */
	private final Map<String, String[]> requestTokens = new HashMap<String, String[]>();
	private final Map<String, String> accessTokens = new HashMap<String, String>();
	private int counter;

	/** A Flickr that knows one app, whose consumer key is apiKey, and one user. */
	public FlickrServer(String apiKey) throws IOException {
		this.apiKey = apiKey;
	}

	/** Adds a photo of the user; its picture is served at url() + "photos/" + id + ".jpg". */
	public void addPhoto(String id, String title, byte[] picture) {
		String pictureUrl = url() + "photos/" + id + ".jpg";
		put("/photos/" + id + ".jpg", picture);
		photos.add(json("id", id, "title", title, "url_s", pictureUrl, "url_m", pictureUrl));
	}

	@Override
	protected synchronized boolean handle(HttpExchange exchange, String path, byte[] body) throws IOException {
		Map<String, String> oauth = oauthParams(exchange, body);
		if (path.equals("/oauth/authorize")) {
			String[] token = requestTokens.get(oauth.get("oauth_token"));
			if (token == null) {
				reply(exchange, 400, "oauth_problem=token_rejected");
				return true;
			}
			token[2] = "v" + (++counter);
			String callback = token[1] + (token[1].contains("?") ? "&" : "?") + "oauth_token="
					+ oauth.get("oauth_token") + "&oauth_verifier=" + token[2];
			exchange.getResponseHeaders().set("Location", callback);
			reply(exchange, 302, new byte[0]);
			return true;
		}
		if (!apiKey.equals(oauth.get("oauth_consumer_key"))) {
			reply(exchange, 401, "oauth_problem=consumer_key_unknown");
			return true;
		}
		if (path.equals("/oauth/request_token")) {
			String token = "rt" + (++counter);
			requestTokens.put(token, new String[] { "rs" + counter, oauth.get("oauth_callback"), null });
			reply(exchange, 200, "oauth_callback_confirmed=true&oauth_token=" + token + "&oauth_token_secret=rs" + counter);
			return true;
		}
		if (path.equals("/oauth/access_token")) {
			String[] token = requestTokens.get(oauth.get("oauth_token"));
			if (token == null || token[2] == null || !token[2].equals(oauth.get("oauth_verifier"))) {
				reply(exchange, 401, "oauth_problem=token_rejected");
				return true;
			}
			requestTokens.remove(oauth.get("oauth_token"));
			String access = "at" + (++counter);
			accessTokens.put(access, "as" + counter);
			// Flickr's access-token reply also carries fullname and user_nsid, while this one
			// gives only the username.
			reply(exchange, 200, "oauth_token=" + access + "&oauth_token_secret=as" + counter + "&username=" + enc(USER_NAME));
			return true;
		}
		if (path.equals("/rest/")) {
			JSONObject answer;
			if (!accessTokens.containsKey(oauth.get("oauth_token"))) {
				answer = json("stat", "fail", "message", "not signed in");
			} else if ("flickr.people.getPhotos".equals(oauth.get("method")) && "me".equals(oauth.get("user_id"))) {
				// The photos answer holds only the photo list and stat, while Flickr's also
				// carries page, pages, perpage and total; url_s and url_m come with every photo
				// here, whereas Flickr sends them only when the extras parameter asks for them.
				answer = json("photos", json("photo", new JSONArray(photos)), "stat", "ok");
			} else {
				answer = json("stat", "fail", "message", "no such method");
			}
			// The answer is always plain JSON whatever the format parameter says, while Flickr
			// answers in XML by default and wraps JSON in a jsonFlickrApi callback unless
			// nojsoncallback=1 is sent; failures here also lack the numeric code that Flickr's
			// carry.
			reply(exchange, 200, answer.toString());
			return true;
		}
		return false;
	}

	/** The request's fields with the OAuth parameters of its Authorization header. */
	private static Map<String, String> oauthParams(HttpExchange exchange, byte[] body) {
		Map<String, String> params = new HashMap<String, String>();
		for (Map.Entry<String, byte[]> field : fields(exchange, body).entrySet()) {
			params.put(field.getKey(), new String(field.getValue(), StandardCharsets.UTF_8));
		}
		String header = exchange.getRequestHeaders().getFirst("Authorization");
		if (header != null) {
			Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(header);
			while (m.find()) {
				params.put(m.group(1), URLDecoder.decode(m.group(2), StandardCharsets.UTF_8));
			}
		}
		return params;
	}

	private static JSONObject json(Object... namesAndValues) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (int i = 0; i < namesAndValues.length; i += 2) {
			map.put((String) namesAndValues[i], namesAndValues[i + 1]);
		}
		return new JSONObject(map);
	}

	private static String enc(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}
}
