/*
 * Stand-in (not the real service) for Facebook's Graph API: a small server on 127.0.0.1 that holds the
 * users, objects (albums, photos, posts…) and connections that a test or run gives it, and answers the
 * requests this app and the SDK stand-in send: GET me, <id>, <id>?fields=…, <id>/<connection>
 * (me/friends, me/albums, <album>/photos, me/photos, me/home…), POST <id>/albums, POST <id>/photos with a
 * file part, POST me/feed, and the sign-in (POST oauth/signin) and log-out (POST logout) of the SDK
 * stand-in. Pictures put in it with put(path, bytes) are served as files.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphServer extends StandInServer {

	private final Map<String, JSONObject> objects = new LinkedHashMap<String, JSONObject>();
	private final Map<String, List<String>> connections = new HashMap<String, List<String>>();
	/** token -> user id, for the tokens that are signed in */
	private final Map<String, String> tokens = new HashMap<String, String>();
	private final Map<String, String> userTokens = new HashMap<String, String>();
	private final Set<String> loggedOut = ConcurrentHashMap.newKeySet();
	private String signInUser = null;
	private int nextId = 1000;

	public GraphServer() throws IOException {
		super();
	}

	/**
	 * A user with a name, a "link" and a "picture" (url()+"pics/<id>.png", served once a test puts it);
	 * the token acts as that user. addObject(id, …) can add more fields (e.g. "email").
	 */
	public synchronized void addUser(String id, String name, String accessToken) {
		JSONObject user = new JSONObject();
		try {
			user.put("name", name);
			user.put("link", url() + "profile/" + id);
			user.put("picture", url() + "pics/" + id + ".png");
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		addObject(id, user);
		tokens.put(accessToken, id);
		userTokens.put(id, accessToken);
	}

	/** Whom the sign-in stand-in signs in (with that user's token); null = sign-in refused. */
	public synchronized void setSignInUser(String id) {
		signInUser = id;
	}

	/** Adds an object, or adds these fields to the object that has this id already. */
	public synchronized void addObject(String id, JSONObject obj) {
		JSONObject target = objects.get(id);
		if (target == null) {
			target = new JSONObject();
			objects.put(id, target);
		}
		try {
			for (String key : obj.keySet()) {
				target.put(key, obj.get(key));
			}
			target.put("id", id);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** E.g. ("u1","friends","u2"), ("u1","albums","a1"), ("a1","photos","p1"), ("u1","home","post1"). */
	public synchronized void connect(String ownerId, String connection, String objectId) {
		String key = ownerId + "/" + connection;
		if (!connections.containsKey(key)) {
			connections.put(key, new ArrayList<String>());
		}
		connections.get(key).add(objectId);
	}

	public synchronized JSONArray connection(String ownerId, String connection) {
		JSONArray data = new JSONArray();
		List<String> ids = connections.get(ownerId + "/" + connection);
		if (ids != null) {
			for (String id : ids) {
				data.put(objects.get(id));
			}
		}
		return data;
	}

	public synchronized JSONObject object(String id) {
		return objects.get(id);
	}

	@Override
	protected synchronized boolean handle(HttpExchange exchange, String path, byte[] body) throws IOException {
		Map<String, byte[]> fields = fields(exchange, body);
		String token = text(fields, "access_token");
		boolean post = "POST".equals(exchange.getRequestMethod());
		path = path.substring(1);
		try {
			if (post && path.equals("oauth/signin")) {
				if (signInUser == null) {
					return error(exchange, "sign-in refused");
				}
				String userToken = userTokens.get(signInUser);
				loggedOut.remove(userToken);
				reply(exchange, 200, new JSONObject().put("access_token", userToken).put("expires_in", 0).toString());
				return true;
			}
			String me = token == null || loggedOut.contains(token) ? null : tokens.get(token);
			if (token != null && me == null) {
				return error(exchange, "unknown access token");
			}
			if (post && path.equals("logout")) {
				if (me == null) {
					return error(exchange, "not signed in");
				}
				loggedOut.add(token);
				reply(exchange, 200, new JSONObject().put("success", true).toString());
				return true;
			}
			String[] parts = path.split("/");
			if (parts[0].equals("me")) {
				if (me == null) {
					return error(exchange, "not signed in");
				}
				parts[0] = me;
			}
			// A request with no access token is still answered here when it reads a single object,
			// unlike the Graph API, which wants a token for nearly every request.
			if (parts.length == 1 && !post) {
				JSONObject obj = objects.get(parts[0]);
				if (obj == null) {
					return error(exchange, "no such object");
				}
				reply(exchange, 200, only(obj, text(fields, "fields")).toString());
				return true;
			}
			if (parts.length != 2 || me == null) {
				return error(exchange, "no such path, or not signed in");
			}
			if (!post) {
				JSONArray data = new JSONArray();
				JSONArray all = connection(parts[0], parts[1]);
				for (int i = 0; i < all.length(); i++) {
					data.put(only(all.getJSONObject(i), text(fields, "fields")));
				}
				// Lists come back with only data, while the Graph API also adds a paging object
				// for moving through longer lists.
				reply(exchange, 200, new JSONObject().put("data", data).toString());
				return true;
			}
			String id = "" + nextId++;
			JSONObject created = new JSONObject().put("from", new JSONObject().put("id", me));
			if (parts[1].equals("albums")) {
				created.put("name", text(fields, "name")).put("link", url() + id);
				if (fields.containsKey("message")) {
					created.put("description", text(fields, "message"));
				}
			} else if (parts[1].equals("photos")) {
				byte[] picture = fields.get("uploadedfile");
				if (picture == null) {
					return error(exchange, "no picture uploaded");
				}
				put("/pics/" + id + ".png", picture);
				created.put("name", text(fields, "message")).put("picture", url() + "pics/" + id + ".png")
						.put("source", url() + "pics/" + id + ".png");
			} else if (parts[1].equals("feed")) {
				for (String key : fields.keySet()) {
					if (!key.equals("access_token") && !key.equals("format")) {
						created.put(key, text(fields, key));
					}
				}
			} else {
				return error(exchange, "nothing can be posted here");
			}
			addObject(id, created);
			connect(parts[0], parts[1], id);
			// Every post is answered with just the new number as its id, while the Graph API gives
			// a feed post an id made of the user id and the post id joined by an underscore.
			reply(exchange, 200, new JSONObject().put("id", id).toString());
			return true;
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	/** The object with only the asked fields (and its id), or all of it. */
	private static JSONObject only(JSONObject obj, String wanted) throws JSONException {
		if (wanted == null) {
			return obj;
		}
		JSONObject result = new JSONObject().put("id", obj.get("id"));
		for (String field : wanted.split(",")) {
			if (obj.has(field)) {
				result.put(field, obj.get(field));
			}
		}
		return result;
	}

	private static String text(Map<String, byte[]> fields, String name) {
		byte[] value = fields.get(name);
		return value == null ? null : new String(value, StandardCharsets.UTF_8);
	}

	/**
	 * Errors carry only a message, while the Graph API's error object also holds a type and a
	 * numeric code.
	 */
	private static boolean error(HttpExchange exchange, String message) throws IOException {
		try {
			JSONObject error = new JSONObject().put("message", message);
			reply(exchange, 400, new JSONObject().put("error", error).toString());
		} catch (JSONException e) {
			throw new IOException(e);
		}
		return true;
	}
}
