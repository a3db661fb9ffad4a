package standin;

import com.braviro.android.ABPAccount;
import com.braviro.android.ABPScore;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the game server, a plain HTTP server on loopback. POST /sync takes the player's
 * score (ABPScore's stream) and answers, in this order: the player's ranked best score (with the
 * player's lid, a new one for a new player), the rank (0 is first, by best score), the account
 * (ABPAccount's v1 stream, with the upgrades given to setUpgrade; none by default), the inbox count,
 * whether an update is needed and the announcement. GET /scores, /upgrades, /offers and /chat are
 * plain HTML pages naming the page and the player.
 */
public class GameServer {
	public static final int PORT = 18080;

	private final HttpServer _server;
	private final Map<Long, ABPScore> _bestScores = new HashMap<Long, ABPScore>();
	private final int[] _upgrades = new int[ABPAccount.MAX_UPGRADES];
	private long _nextLid = 1;
	public int _iMessages = 0;
	public boolean _bUpdateNeeded = false;
	public String _sAnnouncement = "";

	public GameServer() throws IOException {
		_server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		_server.createContext("/sync", this::sync);
		for (String page : new String[] { "scores", "upgrades", "offers", "chat" }) {
			_server.createContext("/" + page, exchange -> page(exchange, page));
		}
		_server.start();
	}

	public void stop() {
		_server.stop(0);
	}

	public synchronized void setUpgrade(int upgrade, int count) {
		_upgrades[upgrade] = count;
	}

	private synchronized void sync(HttpExchange exchange) throws IOException {
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		try {
			ABPScore score = ABPScore.getFromStream(new DataInputStream(exchange.getRequestBody()), null);
			long lid = score.getLid();
			ABPScore best = _bestScores.get(lid);
			if (best == null) {
				if (lid <= 0) {
					lid = _nextLid++;
				}
				best = new ABPScore(0, 0, score.getPlayerName(), lid);
				_bestScores.put(lid, best);
			}
			best.setName(score.getPlayerName());
			if (score.getScore() > best.getScore()) {
				best.setScore(score.getLevelsCompleted(), score.getGameFrames(), score.getPlayerName(), lid);
			}
			int rank = 0;
			for (ABPScore other : _bestScores.values()) {
				if (other.getScore() > best.getScore()) {
					rank++;
				}
			}
			ABPAccount account = new ABPAccount();
			account.setName(score.getPlayerName());
			for (int i = 0; i < _upgrades.length; i++) {
				account.setItemCount(i, _upgrades[i]);
			}
			DataOutputStream dataOut = new DataOutputStream(reply);
			best.putIntoStream(dataOut);
			dataOut.writeInt(rank);
			account.putIntoV1Stream(dataOut);
			dataOut.writeInt(_iMessages);
			dataOut.writeBoolean(_bUpdateNeeded);
			dataOut.writeUTF(_sAnnouncement);
		} catch (Exception e) {
			exchange.sendResponseHeaders(400, -1);
			exchange.close();
			return;
		}
		send(exchange, "application/octet-stream", reply.toByteArray());
	}

	private synchronized void page(HttpExchange exchange, String page) throws IOException {
		String query = exchange.getRequestURI().getQuery();
		long lid = -1;
		if (query != null && query.startsWith("lid=")) {
			lid = Long.parseLong(query.substring(4));
		}
		ABPScore player = _bestScores.get(lid);
		String name = player == null ? "unknown player" : player.getPlayerName();
		List<String> lines = new ArrayList<String>();
		lines.add("<h1>" + page + "</h1>");
		lines.add("<p>Player " + lid + ": " + name + "</p>");
		if (page.equals("scores")) {
			for (ABPScore score : _bestScores.values()) {
				lines.add("<p>" + score.getPlayerName() + " " + score + "</p>");
			}
		}
		send(exchange, "text/html", ("<html><body>" + String.join("", lines) + "</body></html>").getBytes("UTF-8"));
	}

	static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}
}
