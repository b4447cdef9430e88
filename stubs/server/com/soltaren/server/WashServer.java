/*
 * A small working replacement of the app's server (UCwashCar), which can't be had here:
 * the JDK's HTTP server on the loopback address, answering the app's service calls
 * (service/washcar_NAME.action), its pages (page/html/...) and uploaded images, from a state
 * loaded at start from seed.json beside it (stubs/server, relative to the working directory;
 * the system property "wash.dir" names another folder).
 */
package com.soltaren.server;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class WashServer {
	private static final String ROOT = "/UCwashCar/";
	private final Gson gson = new Gson();
	private final Path dir;
	private final WashState state;
	private final HttpServer http;

	private WashServer(int port) throws IOException {
		dir = Paths.get(System.getProperty("wash.dir", "stubs/server"));
		try (Reader in = Files.newBufferedReader(dir.resolve("seed.json"), StandardCharsets.UTF_8)) {
			state = gson.fromJson(in, WashState.class);
		}
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext(ROOT, this::handle);
		http.start();
	}

	/** Starts a server on 127.0.0.1 at the port (0 = a free one). */
	public static WashServer start(int port) throws IOException {
		return new WashServer(port);
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** The value for the app's Constants.URL: "127.0.0.1:PORT/UCwashCar". */
	public String base() {
		return "127.0.0.1:" + port() + "/UCwashCar";
	}

	public void stop() {
		http.stop(0);
	}

	/** Sets an order's state as the wash crew would (1003 taken, 1004 washing, 1005 washed); false for an unknown order. */
	public boolean setOrderState(String orderId, String orderState) {
		synchronized (state) {
			WashState.Order o = state.order(orderId);
			if (o != null) o.orderState = orderState;
			return o != null;
		}
	}

	public String orderState(String orderId) {
		synchronized (state) {
			WashState.Order o = state.order(orderId);
			return o == null ? null : o.orderState;
		}
	}

	/** An order's cancel reason and description ("reason description"), or null. */
	public String cancelCause(String orderId) {
		synchronized (state) {
			WashState.Order o = state.order(orderId);
			return o == null || o.return_cause == null ? null : o.return_cause + " " + o.return_depict;
		}
	}

	/** The last evaluation of an order ("score content"), or null. */
	public String evaluation(String orderId) {
		synchronized (state) {
			String found = null;
			for (WashState.Eval e : state.evaluations)
				if (e.orderId.equals(orderId)) found = e.score + " " + e.evaContent;
			return found;
		}
	}

	/** The balance of a phone in fen, or null for an unknown phone. */
	public String balance(String phone) {
		synchronized (state) {
			WashState.User u = state.user(phone);
			return u == null ? null : String.valueOf(u.accBalance);
		}
	}

	/** A coupon's owner phone and state ("13800138000 1001"), or null. */
	public String coupon(String rollId) {
		synchronized (state) {
			WashState.Roll r = state.roll(rollId);
			return r == null ? null : r.phone + " " + r.state;
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath().substring(ROOT.length());
			if (path.startsWith("service/washcar_") && path.endsWith(".action")) {
				service(ex, path.substring("service/washcar_".length(), path.length() - ".action".length()));
			} else if (path.equals("page/html/message.jsp")) {
				String page;
				synchronized (state) {
					page = state.messagePage(form(ex.getRequestURI().getRawQuery()).get("message_Id"));
				}
				send(ex, page == null ? 404 : 200, "text/html; charset=UTF-8", page == null ? "没有该消息" : page);
			} else if (path.startsWith("page/html/")) {
				Path file = dir.resolve(path).normalize();
				if (file.startsWith(dir.resolve("page/html").normalize()) && Files.isRegularFile(file))
					send(ex, 200, "text/html; charset=UTF-8", Files.readAllBytes(file));
				else
					send(ex, 404, "text/plain; charset=UTF-8", "Not Found");
			} else {
				byte[] img;
				synchronized (state) {
					img = state.images.get(path);
				}
				if (img == null) {
					send(ex, 404, "text/plain; charset=UTF-8", "Not Found");
				} else {
					String type = URLConnection.guessContentTypeFromStream(new java.io.ByteArrayInputStream(img));
					send(ex, 200, type == null ? "application/octet-stream" : type, img);
				}
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain; charset=UTF-8", String.valueOf(e));
		} finally {
			ex.close();
		}
	}

	/** A form POST of reqParam (Base64 of the JSON) and sign (hex MD5 of reqParam as posted). */
	private void service(HttpExchange ex, String name) throws IOException {
		Map<String, String> form = form(ex.getRequestURI().getRawQuery());
		try (InputStream in = ex.getRequestBody()) {
			form.putAll(form(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
		}
		String reqParam = form.get("reqParam");
		Object answer;
		if (reqParam == null || !md5(reqParam).equals(form.get("sign"))) {
			answer = new WashState.Reply("552002", "签名错误", null);
		} else {
			JsonObject req = JsonParser.parseString(new String(Base64.getMimeDecoder().decode(reqParam), StandardCharsets.UTF_8)).getAsJsonObject();
			JsonObject param = req.has("param") && req.get("param").isJsonObject() ? req.getAsJsonObject("param") : new JsonObject();
			synchronized (state) {
				answer = state.call(name, WashState.str(req, "phone"), param);
			}
		}
		if (answer == null) {
			send(ex, 404, "text/plain; charset=UTF-8", "Not Found");
		} else if (answer instanceof WashState.Reply) {
			JsonObject out = new JsonObject();
			out.addProperty("responInfo", Base64.getEncoder().encodeToString(gson.toJson(answer).getBytes(StandardCharsets.UTF_8)));
			send(ex, 200, "application/json; charset=UTF-8", out.toString());
		} else {
			send(ex, 200, "application/json; charset=UTF-8", gson.toJson(answer));
		}
	}

	private static Map<String, String> form(String text) {
		Map<String, String> map = new HashMap<>();
		if (text == null || text.isEmpty()) return map;
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return map;
	}

	private static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)))
				hex.append(String.format("%02x", b));
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
		send(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		ex.getResponseBody().write(body);
	}

	/** Starts the server alone: port from args[0] (default 8080). */
	public static void main(String[] args) throws IOException {
		WashServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Constants.URL = " + server.base());
	}
}
