package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the offer server, a plain HTTP server on loopback. GET /list answers the offers of
 * offers.json beside this file; GET /accept?offer_key=K&user_id=U answers a known offer's url and
 * records the acceptance, and any other offer or a missing user gets a failure reply. /icon.png is
 * the offers' icon.
 */
public class OfferServer {
	public static final int PORT = 18081;

	private final HttpServer _server;
	private final JSONArray _offers;
	public final List<String> _accepted = new ArrayList<String>();

	public OfferServer() throws Exception {
		InputStream in = OfferServer.class.getResourceAsStream("offers.json");
		_offers = new JSONArray(new String(in.readAllBytes(), "UTF-8"));
		in.close();
		_server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		_server.createContext("/list", this::list);
		_server.createContext("/accept", this::accept);
		_server.createContext("/icon.png", this::icon);
		_server.start();
	}

	public void stop() {
		_server.stop(0);
	}

	private static Map<String, String> query(HttpExchange exchange) throws IOException {
		Map<String, String> args = new HashMap<String, String>();
		String query = exchange.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				args.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return args;
	}

	private synchronized void list(HttpExchange exchange) throws IOException {
		JSONArray offers = new JSONArray();
		try {
			for (int i = 0; i < _offers.length(); i++) {
				JSONObject offer = new JSONObject(_offers.getJSONObject(i).toString());
				offer.remove("url");
				offer.put("icon_url", "http://127.0.0.1:" + PORT + "/icon.png");
				offers.put(offer);
			}
			reply(exchange, new JSONObject().put("status", "ok").put("offers", offers));
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	private synchronized void accept(HttpExchange exchange) throws IOException {
		Map<String, String> args = query(exchange);
		String key = args.get("offer_key");
		String user = args.get("user_id");
		try {
			for (int i = 0; i < _offers.length(); i++) {
				JSONObject offer = _offers.getJSONObject(i);
				if (offer.getString("offer_key").equals(key) && user != null && user.length() > 0) {
					_accepted.add(user + ":" + key);
					reply(exchange, new JSONObject().put("status", "ok").put("url", offer.getString("url")));
					return;
				}
			}
			reply(exchange, new JSONObject().put("status", "fail").put("message", "Unknown offer " + key));
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	private void icon(HttpExchange exchange) throws IOException {
		BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 16; y++) {
			for (int x = 0; x < 16; x++) {
				image.setRGB(x, y, 0xFFCC00);
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		GameServer.send(exchange, "image/png", png.toByteArray());
	}

	private static void reply(HttpExchange exchange, JSONObject json) throws IOException {
		GameServer.send(exchange, "application/json", json.toString().getBytes("UTF-8"));
	}
}
