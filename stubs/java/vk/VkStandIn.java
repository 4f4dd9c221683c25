package vk;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the VK network (not reachable here): a tiny HTTP server on loopback answering the sign-in page
 * (/authorize redirects to redirect_uri with access_token, expires_in and user_id in the fragment, as VK's
 * token flow does) and wall.post (/method/wall.post.xml: a post_id for a token it issued, an error element otherwise).
 * Start: main [port] (default 7780, the vk_oauth/vk_api setting).
 */
public final class VkStandIn {
	private final HttpServer server;
	private final Set<String> tokens = new HashSet<String>();
	/** The messages posted, in order. */
	public final List<String> posts = new ArrayList<String>();

	public VkStandIn(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::answer);
		server.start();
	}

	/** The address to put in the vk.oauth / vk.api settings. */
	public String address() {
		return "http://localhost:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private synchronized void answer(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<String, String>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		String path = exchange.getRequestURI().getPath();
		String body = "";
		if (path.equals("/authorize")) {
			// Issues a token at once, with no login or consent page as VK shows and whatever
			// client_id is sent; tokens issued here never expire, despite expires_in.
			String token = "token" + (tokens.size() + 1);
			tokens.add(token);
			System.out.println("vk: sign-in, " + token + " issued");
			exchange.getResponseHeaders().add("Location", query.get("redirect_uri") + "#access_token=" + token + "&expires_in=86400&user_id=1");
			exchange.sendResponseHeaders(302, -1);
			exchange.close();
			return;
		} else if (path.equals("/method/wall.post.xml")) {
			if (tokens.contains(query.get("access_token"))) {
				posts.add(query.get("message"));
				System.out.println("vk: wall.post '" + query.get("message") + "', post " + posts.size());
				body = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<response><post_id>" + posts.size() + "</post_id></response>";
			} else {
				System.out.println("vk: wall.post refused, token " + query.get("access_token"));
				body = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<error><error_code>5</error_code><error_msg>User authorization failed: invalid access_token.</error_msg></error>";
			}
		}
		byte[] bytes = body.getBytes("UTF-8");
		exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	public static void main(String[] args) throws IOException {
		System.out.println("VK stand-in at " + new VkStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 7780).address());
	}
}
