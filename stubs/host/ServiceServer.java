/*
 * Stand-in for the travel SIM service's server, which can't be reached from here: a small HTTP
 * server on 127.0.0.1 that keeps accounts by SIM serial, loaded from service.txt beside it, and
 * answers what the app asks of index.asp (req=01, 02, 04) and network.asp from that state, in
 * EUC-KR as the app reads it. Billing (req=03) is a stand-in that always declines: it answers ERR
 * and charges nothing. An unknown SIM gets ERR.
 */
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServiceServer {
	private static final Charset EUC_KR = Charset.forName("EUC-KR");

	private static class Account {
		String balance, active, sip, data, voicemail, numbers;
		String koreanNumber;		// 82 and ten digits, assigned once
		Boolean koreanInUse;		// null until first registered
	}

	private final Map<String, Account> accounts = new HashMap<>();
	private final List<String> networks = new ArrayList<>();	// "country;network"
	private final HttpServer server;
	private int assigned;

	public ServiceServer(Path data) throws IOException {
		for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
			String[] f = line.split("[|]");
			if (f[0].equals("account")) {
				Account a = new Account();
				a.balance = f[2]; a.active = f[3]; a.sip = f[4]; a.data = f[5]; a.voicemail = f[6]; a.numbers = f[7];
				accounts.put(f[1], a);
			} else if (f[0].equals("network")) {
				networks.add(f[1] + ";" + f[2]);
			}
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/worldsim/index.asp", ex -> answer(ex, index(query(ex))));
		server.createContext("/worldsim/network.asp", ex -> answer(ex, network()));
		server.start();
	}

	/** The base that the app's "server" setting takes, up to and including /worldsim/. */
	public String base() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/worldsim/";
	}

	public void stop() {
		server.stop(0);
	}

	private synchronized String index(Map<String, String> q) {
		Account a = accounts.get(q.get("sim"));
		if (a == null) return "ERR";
		switch (String.valueOf(q.get("req"))) {
			case "01":
				return "balance:" + a.balance + "|active:" + a.active + "|sip:" + a.sip + "|data:" + a.data
						+ "|voicemail:" + a.voicemail + "|phone:" + a.numbers;
			case "02":
				a.active = q.get("active");
				a.sip = switchValue(q.get("sip_a"), a.sip);
				a.data = switchValue(q.get("data_a"), a.data);
				a.voicemail = switchValue(q.get("voice_a"), a.voicemail);
				return "SUCCESS";
			case "04":
				return koreanNumber(a, q);
			default:
				return "ERR";		// req=03 too: billing always declines
		}
	}

	private String koreanNumber(Account a, Map<String, String> q) {
		if ("y".equals(q.get("is_create"))) {
			if (a.koreanNumber == null) a.koreanNumber = String.format("8210%08d", 50000000 + ++assigned);
			return (a.koreanInUse == null ? "NEW " : "EXIST ") + a.koreanNumber;
		}
		if ("y".equals(q.get("is_active")))
			return a.koreanInUse == null ? "NONE" : a.koreanInUse ? "1" : "0";
		if ("y".equals(q.get("destination")))
			return a.numbers.split(",")[0];
		if (q.get("did") == null || !q.get("did").equals(a.koreanNumber)) return "ERR";
		if ("y".equals(q.get("set"))) a.koreanInUse = true;
		else if ("n".equals(q.get("set"))) a.koreanInUse = false;
		else return "ERR";
		return "SUCCESS";
	}

	private static String switchValue(String v, String old) {
		return "1".equals(v) || "0".equals(v) ? v : old;
	}

	private synchronized String network() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < networks.size(); i++)
			sb.append(i == 0 ? "" : "|").append(i + 1).append(';').append(networks.get(i));
		return sb.toString();
	}

	private static Map<String, String> query(HttpExchange ex) {
		Map<String, String> q = new HashMap<>();
		String raw = ex.getRequestURI().getRawQuery();
		if (raw == null) return q;
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return q;
	}

	private static void answer(HttpExchange ex, String body) throws IOException {
		byte[] bytes = body.getBytes(EUC_KR);
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=EUC-KR");
		ex.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}
}
