package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the app's own server, which can't be had: a small working replacement on
 * localhost. A request is GET /api?p=TOKEN, where TOKEN is the Base64 URL-safe UTF-8 text
 * "command##arg##arg..." (MyApp.encryptHm). Each command answers JSON or a PNG computed from the
 * request and from the accounts, partners and purchases it keeps in memory while it runs. An
 * unknown command or a bad request gets an HTTP error status.
 */
public class Server {
	public static final int PORT = 8765;

	/** One command: a[0] is its name, the rest its arguments. Returns a Json, a String or PNG bytes. */
	interface Command {
		Object run(String[] a) throws Exception;
	}

	/** An answer with an HTTP error status. */
	static class Refused extends RuntimeException {
		final int status;
		Refused(int status, String why) {
			super(why);
			this.status = status;
		}
	}

	private final Map<String, Command> commands = new HashMap<>();
	final Map<String, Account> accounts = new LinkedHashMap<>();
	int lastId = 0;
	private HttpServer http;

	public Server() {
		Places.register(this);
		Accounts.register(this);
		Birth.register(this);
		Daily.register(this);
		Partners.register(this);
		Numbers.register(this);
	}

	void on(String name, Command command) {
		commands.put(name, command);
	}

	/** The account of that user and password, or an HTTP 403. */
	Account login(String user, String pass) {
		for (Account acc : accounts.values())
			if (acc.user.equals(user) && acc.pass.equals(pass)) return acc;
		throw new Refused(403, "wrong user or password");
	}

	/** Answers one decoded request. */
	Object answer(String request) throws Exception {
		String[] a = request.split("##", -1);
		Command command = commands.get(a[0]);
		if (command == null) throw new Refused(404, "unknown command " + a[0]);
		return command.run(a);
	}

	public Server start(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		http.createContext("/api", this::handle);
		http.start();
		return this;
	}

	public void stop() {
		http.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		int status = 200;
		byte[] body;
		String type = "application/json; charset=utf-8";
		try {
			String query = ex.getRequestURI().getRawQuery();
			if (query == null || !query.startsWith("p=")) throw new Refused(400, "no p");
			String request = new String(Base64.getUrlDecoder().decode(query.substring(2)), StandardCharsets.UTF_8);
			Object reply;
			synchronized (this) {
				reply = answer(request);
			}
			if (reply instanceof byte[]) {
				body = (byte[]) reply;
				type = "image/png";
			} else {
				body = reply.toString().getBytes(StandardCharsets.UTF_8);
			}
		} catch (Refused e) {
			status = e.status;
			body = e.getMessage().getBytes(StandardCharsets.UTF_8);
		} catch (Exception e) {
			status = 400;
			body = ("bad request: " + e).getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
		new Server().start(port);
		System.out.println("Server stand-in listening on http://localhost:" + port + "/api");
	}
}
