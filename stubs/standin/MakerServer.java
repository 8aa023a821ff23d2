/*
 * Stand-in (not the real service) for the app maker's server, which can't be had here. It serves on
 * 127.0.0.1 what a test or run puts in it; point the setting maker.url at url(). Paths under it:
 *   config/<app_name_short>.json   the configuration SinContext loads, e.g. {"version":2}
 *   promo/<app_type>.json          the promo list PromoManager loads (queried with ?appId=…&configVersion=…),
 *                                  {"apps":[{"name":…,"description":…,"package":…}]}
 *   frames/down_image_<n>.png      a downloadable frame (SelectFrameActivity); any other put path is served too
 * Uploads (NetUtils.doUpload) arrive as multipart POSTs: the file in part "uploadedfile", plus the params.
 *   <dir>/uploadImage.php          the wall-post upload (WallPostActivity, param appName): keeps the file and
 *                                  serves it at <dir>/uploaded/<appName>/<its file name>, answering
 *                                  {"status":"ok","imageUrl":<its file name>}
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class MakerServer extends StandInServer {

	public MakerServer() throws IOException {
		super();
	}

	@Override
	protected boolean handle(HttpExchange exchange, String path, byte[] body) throws IOException {
		if (!path.endsWith("/uploadImage.php") || !"POST".equals(exchange.getRequestMethod())) {
			return false;
		}
		Map<String, byte[]> fields = fields(exchange, body);
		Matcher file = Pattern.compile("name=\"uploadedfile\"; *filename=\"([^\"/]+)\"").matcher(new String(body, StandardCharsets.ISO_8859_1));
		if (!fields.containsKey("uploadedfile") || !fields.containsKey("appName") || !file.find()) {
			reply(exchange, 200, "{\"status\":\"error\"}");
			return true;
		}
		String dir = path.substring(0, path.length() - "uploadImage.php".length());
		put(dir + "uploaded/" + new String(fields.get("appName"), StandardCharsets.UTF_8) + "/" + file.group(1), fields.get("uploadedfile"));
		reply(exchange, 200, "{\"status\":\"ok\",\"imageUrl\":" + JSONObject.quote(file.group(1)) + "}");
		return true;
	}
}
