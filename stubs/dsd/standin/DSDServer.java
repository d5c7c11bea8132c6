/*
 * Stand-in for the DSD server (see README.md): in memory, on the JDK's com.sun.net.httpserver,
 * with only the routes that zalmeno.dsd.core.http.RESTClient.Services builds, under /dsd-server.
 */
package dsd.standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class DSDServer {

	public static final String SERVICE = "dsd-server";

	private static final Gson GSON = new Gson();

	/**
	 * Arguments: port, admin user, admin password, and optionally a JKS keystore and its password
	 * to serve https.
	 */
	public static void main(String[] args) throws Exception {
		DSDServer server = start(Integer.parseInt(args[0]), args[1], args[2],
				args.length > 4 ? args[3] : null, args.length > 4 ? args[4] : null);
		System.out.println("DSD server stand-in on port " + server.port() + ", path /" + SERVICE);
	}

	private record User(String pwd, List<String> roles) {
	}

	private record Domain(JsonObject pub, JsonObject priv) {
	}

	private final HttpServer http;
	private final Map<String, User> users = new TreeMap<>();
	private final Map<String, String> tokens = new HashMap<>();
	private final Map<String, Domain> domains = new TreeMap<>();

	/**
	 * Listens on the loopback address; port 0 takes a free one. Requests are served one at a time.
	 */
	public static DSDServer start(int port, String admin, String pwd, String keystore, String keystorePwd) throws Exception {
		InetSocketAddress address = new InetSocketAddress(InetAddress.getLoopbackAddress(), port);
		HttpServer http;
		if (keystore == null) {
			http = HttpServer.create(address, 0);
		} else {
			KeyStore ks = KeyStore.getInstance("JKS");
			try (InputStream in = new FileInputStream(keystore)) {
				ks.load(in, keystorePwd.toCharArray());
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, keystorePwd.toCharArray());
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);
			HttpsServer https = HttpsServer.create(address, 0);
			https.setHttpsConfigurator(new HttpsConfigurator(ssl));
			http = https;
		}
		DSDServer server = new DSDServer(http);
		server.users.put(admin, new User(pwd, List.of("admin")));
		http.start();
		return server;
	}

	private DSDServer(HttpServer http) {
		this.http = http;
		http.createContext("/" + SERVICE + "/", ex -> {
			try (ex) {
				handle(ex);
			}
		});
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		String[] path = ex.getRequestURI().getPath().substring(SERVICE.length() + 2).split("/");
		String method = ex.getRequestMethod();
		JsonElement body = JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		if (String.join("/", path).equals("authorize/token/j_security_check")) {
			String user = basicUser(ex.getRequestHeaders().getFirst("Authorization"));
			if (user == null) {
				reply(ex, 401, null);
			} else {
				String token = UUID.randomUUID().toString();
				tokens.put(token, user);
				reply(ex, 200, new JsonPrimitive(token));
			}
			return;
		}
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		String caller = auth != null && auth.startsWith("Bearer ") ? tokens.get(auth.substring(7)) : null;
		if (!path[0].equals("api") || path.length < 2) {
			reply(ex, 404, null);
		} else if (caller == null || !users.containsKey(caller)) {
			reply(ex, 401, null);
		} else if (path[1].equals("domains") && method.equals("GET")) {
			reply(ex, 200, GSON.toJsonTree(domains.keySet()));
		} else if (path[1].equals("domain") && path.length > 2) {
			if (!admin(caller) && (path.length > 3 || !method.equals("GET"))) {
				reply(ex, 403, null);
			} else {
				domain(ex, method, path, query(ex), body);
			}
		} else if (path[1].equals("users")) {
			if (!admin(caller)) {
				reply(ex, 403, null);
			} else {
				users(ex, method, path, body);
			}
		} else {
			reply(ex, 404, null);
		}
	}

	private boolean admin(String user) {
		return users.get(user).roles().contains("admin");
	}

	private String basicUser(String auth) {
		if (auth == null || !auth.startsWith("Basic ")) {
			return null;
		}
		String[] userPwd = new String(Base64.getDecoder().decode(auth.substring(6)), StandardCharsets.UTF_8).split(":", 2);
		User user = users.get(userPwd[0]);
		return user != null && userPwd.length == 2 && user.pwd().equals(userPwd[1]) ? userPwd[0] : null;
	}

	private void domain(HttpExchange ex, String method, String[] path, Map<String, List<String>> query, JsonElement body) throws IOException {
		Domain domain = domains.get(path[2]);
		if (method.equals("POST")) {
			if (domain != null) {
				reply(ex, 409, null);
				return;
			}
			domain = new Domain(new JsonObject(), new JsonObject());
			if (query.containsKey("replica")) {
				Domain source = domains.get(query.get("replica").get(0));
				if (source == null) {
					reply(ex, 404, null);
					return;
				}
				boolean withData = query.containsKey("withData") && Boolean.parseBoolean(query.get("withData").get(0));
				copyKeys(source.pub(), domain.pub(), withData);
				copyKeys(source.priv(), domain.priv(), withData);
			}
			domains.put(path[2], domain);
		} else if (domain == null) {
			reply(ex, 404, null);
			return;
		}
		switch (method) {
			case "GET":
				reply(ex, 200, path.length > 3 ? domain.priv() : domain.pub());
				return;
			case "DELETE":
				domains.remove(path[2]);
				break;
			default:
				edit(domain, query, body);
		}
		reply(ex, 204, null);
	}

	private static void edit(Domain domain, Map<String, List<String>> query, JsonElement body) {
		List<String> privates = query.getOrDefault("private", List.of());
		for (String key : privates) {
			if (domain.pub().has(key)) {
				domain.priv().add(key, domain.pub().remove(key));
			}
		}
		if (body.isJsonObject()) {
			body.getAsJsonObject().entrySet().forEach(e -> {
				boolean restricted = domain.priv().has(e.getKey()) || privates.contains(e.getKey());
				(restricted ? domain.priv() : domain.pub()).add(e.getKey(), e.getValue());
			});
		}
		for (String key : query.getOrDefault("delete", List.of())) {
			domain.pub().remove(key);
			domain.priv().remove(key);
		}
	}

	private static void copyKeys(JsonObject from, JsonObject to, boolean withData) {
		from.entrySet().forEach(e -> to.add(e.getKey(), withData ? e.getValue().deepCopy() : JsonNull.INSTANCE));
	}

	private void users(HttpExchange ex, String method, String[] path, JsonElement body) throws IOException {
		if (path.length == 2) {
			reply(ex, 200, GSON.toJsonTree(users.keySet()));
			return;
		}
		String name = path[2];
		User user = users.get(name);
		if (method.equals("POST") && path.length == 3) {
			if (user != null) {
				reply(ex, 409, null);
				return;
			}
			JsonObject credential = body.getAsJsonObject();
			users.put(name, new User(credential.get("pwd").getAsString(), strings(credential.get("roles"))));
		} else if (user == null) {
			reply(ex, 404, null);
			return;
		} else if (method.equals("GET")) {
			reply(ex, 200, GSON.toJsonTree(Map.of("username", name, "roles", user.roles())));
			return;
		} else if (method.equals("DELETE")) {
			users.remove(name);
		} else if (path.length > 3 && path[3].equals("chgpwd")) {
			users.put(name, new User(body.getAsString(), user.roles()));
		} else if (path.length > 3 && path[3].equals("chgroles")) {
			users.put(name, new User(user.pwd(), strings(body)));
		} else {
			reply(ex, 404, null);
			return;
		}
		reply(ex, 204, null);
	}

	private static List<String> strings(JsonElement array) {
		List<String> result = new ArrayList<>();
		if (array != null && array.isJsonArray()) {
			array.getAsJsonArray().forEach(e -> result.add(e.getAsString()));
		}
		return result;
	}

	private static Map<String, List<String>> query(HttpExchange ex) {
		Map<String, List<String>> result = new HashMap<>();
		String raw = ex.getRequestURI().getRawQuery();
		if (raw != null) {
			for (String part : raw.split("&")) {
				String[] kv = part.split("=", 2);
				if (kv.length == 2) {
					result.computeIfAbsent(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), k -> new ArrayList<>())
							.add(URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
				}
			}
		}
		return result;
	}

	private static void reply(HttpExchange ex, int code, JsonElement body) throws IOException {
		if (body == null) {
			ex.sendResponseHeaders(code, -1);
			return;
		}
		byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json");
		ex.sendResponseHeaders(code, bytes.length);
		ex.getResponseBody().write(bytes);
	}
}
