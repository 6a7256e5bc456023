// Stand-in for the app's backend: the HTTP server (JDK com.sun.net.httpserver) that answers the REST API the app calls at http://api.example.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Start: {@code java -cp target/classes:<gson jar> backend.Backend [port]} (port 80 by default, or -Dbackend.port).
 * Tests: {@link #start()} runs it in-process once, {@link #reset()} reloads the seed data. Every answer is HTTP 200 with
 * the JSON the app's handlers read: {"items":[...]} for data, a flat {"code":N,"message":...} or {"error":...} for
 * refusals, {"code":995,...} when a user-only call has no auth_token; a token whose session has ended (signed out,
 * replaced by a newer sign-in) gets that body over HTTP 401, which the app reads as an expired session.
 */
public final class Backend {

	interface Route {
		Object handle(Req r) throws Exception;
	}

	/** Thrown by a route to answer a flat error body. */
	static final class Fail extends RuntimeException {
		final JsonObject body;
		final int status;

		Fail(JsonObject body) {
			this(body, 200);
		}

		Fail(JsonObject body, int status) {
			super(body.toString(), null, false, false);
			this.body = body;
			this.status = status;
		}
	}

	static final Gson GSON = new Gson();
	private static Backend running;

	final Store store;
	final String base;
	private final HttpServer server;
	final Map<String, Route> exact = new HashMap<>();
	private final List<Object[]> templates = new ArrayList<>();

	private Backend(int port) throws IOException {
		if (System.getProperty("java.awt.headless") == null) System.setProperty("java.awt.headless", "true");
		base = "http://api.example" + (port == 80 ? "" : ":" + port);
		store = new Store(this);
		Accounts.routes(this);
		Stations.routes(this);
		Charging.routes(this);
		Money.routes(this);
		Content.routes(this);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
		server.setExecutor(Executors.newFixedThreadPool(8, r -> {
			Thread t = new Thread(r, "backend");
			t.setDaemon(true);
			return t;
		}));
		server.createContext("/", this::serve);
		server.start();
		log("listening on 127.0.0.1:" + port + " as " + base);
	}

	/** Starts the server in this JVM (once; later calls return the running one). */
	public static synchronized Backend start() {
		if (running == null) {
			try {
				running = new Backend(Integer.getInteger("backend.port", 80));
			} catch (IOException e) {
				throw new IllegalStateException("backend: cannot listen on 127.0.0.1:" + Integer.getInteger("backend.port", 80)
						+ " (is another backend, perhaps from another class loader, running there?)", e);
			}
		}
		return running;
	}

	/** Stops the server, so that the next start (perhaps from another class loader: another Robolectric sandbox) can listen. */
	public static synchronized void stop() {
		if (running != null) {
			running.server.stop(0);
			((ExecutorService) running.server.getExecutor()).shutdownNow();
			running = null;
		}
	}

	/** Drops all state and loads the seed data again. */
	public static synchronized void reset() {
		late = 0;
		start().store.load();
	}

	/** Moves this server's clock on: charges meter, bookings come due and codes age as if that time had passed. */
	public static void passTime(long seconds) {
		late += seconds;
	}

	private static volatile long late;

	/** The last SMS code "sent" to this phone (it is also written to the log), or null. */
	public String smsCode(String phone) {
		synchronized (store) {
			Store.Sms sms = store.sms.get(phone);
			return sms == null ? null : sms.code;
		}
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("backend.port", 80);
		running = new Backend(port);
	}

	static void log(String s) {
		System.out.println("[backend] " + s);
	}

	void on(String method, String path, Route route) {
		if (path.contains("{id}")) {
			Pattern p = Pattern.compile(Pattern.quote(path).replace("{id}", "\\E([^/]+)\\Q"));
			templates.add(new Object[] { method, p, route });
		} else {
			exact.put(method + " " + path, route);
		}
	}

	private void serve(HttpExchange ex) throws IOException {
		int status = 200;
		byte[] out;
		String type = "application/json; charset=utf-8";
		try {
			String path = ex.getRequestURI().getPath().trim();
			String method = ex.getRequestMethod();
			if (path.startsWith("/img/") || path.startsWith("/captcha/")) {
				type = "image/png";
				synchronized (store) {
					out = store.uploads.get(path);
					if (out != null) type = "image/jpeg";
					else out = path.startsWith("/img/") ? png(path) : store.captchaPng(path);
				}
			} else if (path.startsWith("/file/")) {
				type = "application/pdf";
				out = pdf(path);
			} else {
				Req r = new Req(this, ex.getRequestURI().getRawQuery(), body(ex));
				Route route = exact.get(method + " " + path);
				for (int i = 0; route == null && i < templates.size(); i++) {
					Object[] t = templates.get(i);
					Matcher m = ((Pattern) t[1]).matcher(path);
					if (t[0].equals(method) && m.matches()) {
						route = (Route) t[2];
						r.params.put("id", URLDecoder.decode(m.group(1), StandardCharsets.UTF_8));
					}
				}
				Object answer;
				if (route == null) {
					status = 404;
					answer = o("error", "no such endpoint: " + method + " " + path);
				} else {
					synchronized (store) {
						try {
							answer = route.handle(r);
						} catch (Fail f) {
							answer = f.body;
							status = f.status;
						}
					}
				}
				out = (answer instanceof String ? (String) answer : GSON.toJson((JsonElement) answer))
						.getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			out = GSON.toJson(o("error", String.valueOf(e))).getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	private static String body(HttpExchange ex) throws IOException {
		try (InputStream in = ex.getRequestBody()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** A plain picture for every image URL this server hands out: one solid colour, from the name. */
	private static byte[] png(String name) throws IOException {
		BufferedImage img = new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.45f, 0.85f));
		g.fillRect(0, 0, 120, 90);
		g.dispose();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ImageIO.write(img, "png", bytes);
		return bytes.toByteArray();
	}

	/** A plain one-page PDF for every document URL this server hands out: the page in one light colour, from the name. */
	private static byte[] pdf(String name) {
		Color c = Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.1f, 0.97f);
		String page = String.format(Locale.ROOT, "%.3f %.3f %.3f rg 0 0 595 842 re f", c.getRed() / 255f, c.getGreen() / 255f,
				c.getBlue() / 255f);
		String[] objects = { "<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R >>",
				"<< /Length " + page.length() + " >>\nstream\n" + page + "\nendstream" };
		StringBuilder out = new StringBuilder("%PDF-1.4\n"), xref = new StringBuilder("xref\n0 5\n0000000000 65535 f \n");
		for (int i = 0; i < objects.length; i++) {
			xref.append(String.format("%010d 00000 n \n", out.length()));
			out.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
		}
		int start = out.length();
		out.append(xref).append("trailer\n<< /Size 5 /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
		return out.toString().getBytes(StandardCharsets.US_ASCII);
	}

	String img(String name) {
		return base + "/img/" + name + ".png";
	}

	// ---- JSON helpers ----

	static JsonElement v(Object x) {
		if (x == null) return JsonNull.INSTANCE;
		if (x instanceof JsonElement) return (JsonElement) x;
		if (x instanceof String) return new JsonPrimitive((String) x);
		if (x instanceof Number) return new JsonPrimitive((Number) x);
		if (x instanceof Boolean) return new JsonPrimitive((Boolean) x);
		if (x instanceof Collection) {
			JsonArray a = new JsonArray();
			for (Object e : (Collection<?>) x) a.add(v(e));
			return a;
		}
		if (x instanceof Object[]) return v(List.of((Object[]) x));
		return new JsonPrimitive(String.valueOf(x));
	}

	/** An object from key, value pairs. */
	static JsonObject o(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], v(kv[i + 1]));
		return o;
	}

	static JsonArray a(Object... xs) {
		return (JsonArray) v(xs);
	}

	/** The app's envelope: {"items":[...]}. */
	static JsonObject items(Collection<?> xs) {
		return o("items", v(xs));
	}

	static JsonObject one(Object x) {
		JsonArray a = new JsonArray();
		a.add(v(x));
		return o("items", a);
	}

	static Fail fail(int code, String message) {
		return new Fail(o("code", code, "message", message));
	}

	static Fail error(String message) {
		return new Fail(o("error", message));
	}

	static String money(double x) {
		return String.format("%.2f", x);
	}

	static long now() {
		return System.currentTimeMillis() / 1000 + late;
	}

	static String str(JsonObject o, String k) {
		JsonElement e = o.get(k);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	static int num(JsonObject o, String k) {
		JsonElement e = o.get(k);
		return e == null || e.isJsonNull() ? 0 : e.getAsInt();
	}

	static double dbl(JsonObject o, String k) {
		JsonElement e = o.get(k);
		return e == null || e.isJsonNull() || e.getAsString().isEmpty() ? 0 : e.getAsDouble();
	}

	/** One request: its parameters (query string and form body together) and its session. */
	static final class Req {
		final Backend b;
		final Map<String, String> params = new LinkedHashMap<>();
		final Map<String, List<String>> arrays = new LinkedHashMap<>();

		Req(Backend b, String query, String form) {
			this.b = b;
			parse(query);
			parse(form);
		}

		private void parse(String s) {
			if (s == null || s.isEmpty()) return;
			for (String pair : s.split("&")) {
				int eq = pair.indexOf('=');
				String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
				String val = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
				int br = k.indexOf('[');
				if (br > 0 && k.endsWith("]")) {
					arrays.computeIfAbsent(k.substring(0, br), x -> new ArrayList<>()).add(val);
				} else {
					params.put(k, val);
				}
			}
		}

		String s(String k) {
			String x = params.get(k);
			return x == null ? "" : x.trim();
		}

		boolean has(String k) {
			return !s(k).isEmpty();
		}

		int i(String k, int def) {
			try {
				return has(k) ? (int) Double.parseDouble(s(k)) : def;
			} catch (NumberFormatException e) {
				return def;
			}
		}

		double d(String k, double def) {
			try {
				return has(k) ? Double.parseDouble(s(k)) : def;
			} catch (NumberFormatException e) {
				return def;
			}
		}

		List<String> list(String k) {
			return arrays.getOrDefault(k, List.of());
		}

		String token() {
			String t = s("auth_token");
			return t.isEmpty() || t.equals("null") ? null : t;
		}

		/** The signed-in account, personal or company; without one the call answers 995, over HTTP 401 for a session that has ended. */
		Store.Account user() {
			Store.Account a = b.store.byToken(token());
			if (a == null && token() != null) throw new Fail(o("code", 995, "message", "登录已失效，请重新登录"), 401);
			if (a == null) throw fail(995, "登录已失效，请重新登录");
			return a;
		}

		Store.Account userOrNull() {
			return b.store.byToken(token());
		}

		/** One page of a list: limit (10) and offset, which is the 1-based page number; no paging asked, all of it. */
		JsonObject page(List<?> all) {
			int page = has("offset") ? i("offset", 1) : i("pg", 0);
			if (page <= 0 && !has("limit")) return items(all);
			int limit = i("limit", 10);
			int from = Math.min(all.size(), (Math.max(page, 1) - 1) * limit);
			return items(all.subList(from, Math.min(all.size(), from + limit)));
		}
	}
}
