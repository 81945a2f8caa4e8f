/*
 * Stand-in for the game's score server, which is not part of this project and can't be had.
 * One HTTP endpoint on loopback takes the form posts of evrovik/ChampionDBSystem (a "method"
 * field and its arguments) and answers one JSON object with the fields that ChampionDBSystem
 * reads and the error codes that it defines. It keeps, in memory, the accounts and the scores
 * it is sent, and computes placements, rivals and reigning champions from them.
 *
 * Run: java stubs/championserver/ChampionServer.java [port]   (port 8765 by default)
 */
package championserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChampionServer {
	// The error codes of ChampionDBSystem.
	static final int NOERROR = -1, ERROR_USERNAME_TAKEN = 0, ERROR_EMAILADDRESS_TAKEN = 1,
			ERROR_USERNAME_NOTFOUND = 2, ERROR_PASSWORD_INCORRECT = 3, ERROR_UNFILLED_FIELDS = 4,
			ERROR_NO_GEOSCORES = 6;
	static final String[] DIFFICULTIES = { "Dash", "Run", "Marathon" };

	static class Account {
		String password, emailAddress;
	}

	/** A player's best score for one difficulty in one place. */
	static class Record {
		String username, difficulty, country, state, city;
		int score;

		boolean SamePlace(String difficulty, String country, String state, String city) {
			return this.difficulty.equals(difficulty) && this.country.equals(country) && this.state.equals(state)
					&& this.city.equals(city);
		}
	}

	private final Map<String, Account> accounts = new HashMap<>();
	private final List<Record> records = new ArrayList<>();
	private HttpServer server;

	/** Starts serving on the loopback address; port 0 takes a free one. */
	public int Start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::Handle);
		server.start();
		return server.getAddress().getPort();
	}

	public void Stop() {
		server.stop(0);
	}

	private void Handle(HttpExchange exchange) throws IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		Map<String, String> form = new HashMap<>();
		for (String pair : body.split("&")) {
			int equals = pair.indexOf('=');
			if (equals > 0)
				form.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.ISO_8859_1),
						URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.ISO_8859_1));
		}
		byte[] reply = (Answer(form) + "\n").getBytes(StandardCharsets.ISO_8859_1);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, reply.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(reply);
		}
	}

	/** The reply to one form post: what the endpoint sends back. */
	public synchronized String Answer(Map<String, String> form) {
		String method = form.getOrDefault("method", "");
		switch (method) {
		case "prompt_registration":
			return Error(Register(form.getOrDefault("username", ""), form.getOrDefault("password", ""),
					form.getOrDefault("emailaddress", "")));
		case "login":
			return Error(Login(form.getOrDefault("username", ""), form.getOrDefault("password", "")));
		case "upload_score":
			return UploadScore(form);
		case "fetch_geoscores":
			return GeoScores(form.getOrDefault("username", ""));
		case "fetch_reigning_champions":
			return ReigningChampions(form.getOrDefault("country", ""), form.getOrDefault("state", ""),
					form.getOrDefault("city", ""));
		default:
			// As the game's own server script does for a method it lacks.
			return "null";
		}
	}

	private int Register(String username, String password, String emailAddress) {
		if (username.isEmpty() || password.isEmpty() || emailAddress.isEmpty())
			return ERROR_UNFILLED_FIELDS;
		if (accounts.containsKey(username))
			return ERROR_USERNAME_TAKEN;
		for (Account account : accounts.values())
			if (account.emailAddress.equalsIgnoreCase(emailAddress))
				return ERROR_EMAILADDRESS_TAKEN;
		Account account = new Account();
		account.password = password;
		account.emailAddress = emailAddress;
		accounts.put(username, account);
		return NOERROR;
	}

	private int Login(String username, String password) {
		Account account = accounts.get(username);
		if (account == null)
			return ERROR_USERNAME_NOTFOUND;
		return account.password.equals(password) ? NOERROR : ERROR_PASSWORD_INCORRECT;
	}

	private String UploadScore(Map<String, String> form) {
		String username = form.getOrDefault("username", ""), difficulty = form.getOrDefault("difficulty", "");
		String country = form.getOrDefault("country", ""), state = form.getOrDefault("state", ""), city = form.getOrDefault("city", "");
		if (!accounts.containsKey(username))
			return "null";
		int score = Integer.parseInt(form.getOrDefault("score", "0"));
		Record record = null;
		for (Record kept : records)
			if (kept.username.equals(username) && kept.SamePlace(difficulty, country, state, city))
				record = kept;
		if (record == null) {
			record = new Record();
			record.username = username;
			record.difficulty = difficulty;
			record.country = country;
			record.state = state;
			record.city = city;
			records.add(record);
		}
		record.score = Math.max(record.score, score);

		// The rival is the player ranked just above; the top player has none.
		List<Record> ranking = Ranking(difficulty, country, state, city);
		int index = ranking.indexOf(record);
		StringBuilder json = new StringBuilder("{\"player_record\":").append(Champion(record));
		if (index > 0)
			json.append(",\"rival_record\":").append(Champion(ranking.get(index - 1)));
		return json.append('}').toString();
	}

	private String GeoScores(String username) {
		StringBuilder json = new StringBuilder();
		for (Record record : records)
			if (record.username.equals(username))
				json.append(json.length() == 0 ? "" : ",").append(GeoScore(record));
		if (json.length() == 0)
			return Error(ERROR_NO_GEOSCORES);
		return "{\"error\":" + NOERROR + ",\"geoscores\":[" + json + "]}";
	}

	private String ReigningChampions(String country, String state, String city) {
		StringBuilder json = new StringBuilder("{\"reigning_champions\":[");
		for (int i = 0; i < DIFFICULTIES.length; i++) {
			List<Record> ranking = Ranking(DIFFICULTIES[i], country, state, city);
			json.append(i == 0 ? "" : ",").append(ranking.isEmpty() ? "false" : Champion(ranking.get(0)));
		}
		return json.append("]}").toString();
	}

	/** The records of one difficulty in one place, best score first. */
	private List<Record> Ranking(String difficulty, String country, String state, String city) {
		List<Record> ranking = new ArrayList<>();
		for (Record record : records)
			if (record.SamePlace(difficulty, country, state, city))
				ranking.add(record);
		ranking.sort((a, b) -> Integer.compare(b.score, a.score));
		return ranking;
	}

	private String Champion(Record record) {
		return "{\"username\":" + Quote(record.username) + ",\"geoscore\":" + GeoScore(record) + "}";
	}

	private String GeoScore(Record record) {
		int placement = Ranking(record.difficulty, record.country, record.state, record.city).indexOf(record) + 1;
		return "{\"placement\":" + placement + ",\"country\":" + Quote(record.country) + ",\"state\":" + Quote(record.state)
				+ ",\"city\":" + Quote(record.city) + ",\"difficulty\":" + Quote(record.difficulty) + ",\"score\":" + record.score + "}";
	}

	private static String Error(int code) {
		return "{\"error\":" + code + "}";
	}

	private static String Quote(String text) {
		StringBuilder quoted = new StringBuilder("\"");
		for (char c : text.toCharArray()) {
			if (c == '"' || c == '\\')
				quoted.append('\\').append(c);
			else if (c < ' ')
				quoted.append(String.format("\\u%04x", (int) c));
			else
				quoted.append(c);
		}
		return quoted.append('"').toString();
	}

	public static void main(String[] args) throws IOException {
		int port = new ChampionServer().Start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
		System.out.println("Champion server stand-in listening on http://127.0.0.1:" + port + "/");
	}
}
