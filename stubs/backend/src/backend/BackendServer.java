/*
 * Backend replacement (stubs/backend): stands in for the app's platform server, which can't
 * be had. A small JDK HTTP server answering /public/index.php/api/<path> with the JSON
 * envelope {"code","message","data"} the app parses, /files/<name> with uploaded and seeded
 * files and /html5/zhyl/index.php/<path> with H5 pages. Its state is seeded from
 * stubs/backend/data/*.json and kept in memory. The app reaches it through the JVM proxy
 * setting (http.proxyHost=127.0.0.1, http.proxyPort=<port>), so every host is served alike.
 * Each area of the app registers its endpoints from one class listed in AREAS.
 */
package backend;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class BackendServer {
	/** The areas' endpoint classes; a new area adds its register method here. */
	static final List<Consumer<BackendServer>> AREAS = Arrays.asList(
			UserApi::register,
			RegisterApi::register,
			MemberApi::register,
			HuizhenApi::register,
			ServiceApi::register,
			ChatApi::register,
			HudongApi::register,
			WorkbenchApi::register,
			QuestionApi::register,
			ZhuanzhenApi::register);

	public static final String API = "/public/index.php/api/", PAGES = "/html5/zhyl/index.php/", FILES = "/files/";

	public interface Handler {
		/** A Map or List is sent as JSON, a String as an HTML page. */
		Object handle(Request r) throws Exception;
	}

	private static class Route {
		final boolean needsSession;
		final Handler handler;

		Route(boolean needsSession, Handler handler) {
			this.needsSession = needsSession;
			this.handler = handler;
		}
	}

	public final Store store = new Store();
	private final Map<String, Route> apis = new HashMap<String, Route>(), pages = new HashMap<String, Route>();
	private Path dataDir, uploadDir;
	private HttpServer http;
	private ExecutorService pool;

	public void api(String path, boolean needsSession, Handler h) {
		if (apis.put(path, new Route(needsSession, h)) != null)
			throw new IllegalStateException("api registered twice: " + path);
	}

	public void page(String path, boolean needsSession, Handler h) {
		if (pages.put(path, new Route(needsSession, h)) != null)
			throw new IllegalStateException("page registered twice: " + path);
	}

	public static Map<String, Object> ok(Object data) {
		return Json.obj("code", "0", "message", "成功", "data", data);
	}

	public static Map<String, Object> fail(String code, String message) {
		return Json.obj("code", code, "message", message);
	}

	/**
	 * Loads the data files (folder from the system property backend.data, else
	 * stubs/backend/data), registers the areas and listens on 127.0.0.1; 0 takes any free port.
	 */
	public int start(int port) throws IOException {
		dataDir = Paths.get(System.getProperty("backend.data", "stubs/backend/data"));
		store.load(dataDir);
		uploadDir = Files.createTempDirectory("backend-uploads");
		for (Consumer<BackendServer> area : AREAS)
			area.accept(this);
		page("toAppLogin", false, r -> "<html><body>登录已过期，请重新登录</body></html>");
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext(API, ex -> serve(ex, API, apis));
		http.createContext(PAGES, ex -> serve(ex, PAGES, pages));
		http.createContext(FILES, this::file);
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "backend");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(pool);
		http.start();
		return http.getAddress().getPort();
	}

	/** Back to the seeded state of the data files (each test starts from it). */
	public void reset() throws IOException {
		synchronized (store) {
			store.clear();
			store.load(dataDir);
		}
	}

	public void stop() {
		if (http != null)
			http.stop(0);
		if (pool != null)
			pool.shutdownNow();
	}

	private void serve(HttpExchange ex, String prefix, Map<String, Route> routes) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			path = path.substring(path.indexOf(prefix) + prefix.length());
			while (path.endsWith("/"))
				path = path.substring(0, path.length() - 1);
			Route route = routes.get(path);
			if (route == null) {
				send(ex, 404, fail("404", "接口不存在"));
				return;
			}
			Request r = new Request(ex, path, uploadDir);
			Object result;
			synchronized (store) {
				String key = r.get("session_key");
				r.user = key.isEmpty() ? null : store.find("users", "session_key", key);
				if (route.needsSession && r.user == null) {
					if (routes == pages) {
						ex.getResponseHeaders().set("Location", "http://" + r.host + PAGES + "toAppLogin");
						ex.sendResponseHeaders(302, -1);
						return;
					}
					result = fail("99", "登录已过期，请重新登录");
				} else {
					result = route.handler.handle(r);
				}
			}
			send(ex, 200, result);
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, fail("500", "服务器内部错误"));
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int status, Object result) throws IOException {
		boolean html = result instanceof String;
		byte[] body = (html ? (String) result : Json.stringify(result)).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", (html ? "text/html" : "application/json") + "; charset=utf-8");
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** Serves an uploaded file, else one shipped in the data folder's files/. */
	private void file(HttpExchange ex) throws IOException {
		try {
			String name = ex.getRequestURI().getPath();
			name = name.substring(name.indexOf(FILES) + FILES.length());
			Path f = uploadDir.resolve(name);
			if (!Files.isRegularFile(f))
				f = dataDir.resolve("files").resolve(name);
			if (name.isEmpty() || name.contains("/") || name.contains("..") || !Files.isRegularFile(f)) {
				ex.sendResponseHeaders(404, -1);
				return;
			}
			String type = Files.probeContentType(f);
			ex.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
			byte[] body = Files.readAllBytes(f);
			ex.sendResponseHeaders(200, body.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		} finally {
			ex.close();
		}
	}

	public static void main(String[] args) throws IOException {
		if (args.length > 1)
			System.setProperty("backend.data", args[1]);
		int port = new BackendServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8899);
		System.out.println("BackendServer listening on 127.0.0.1:" + port);
	}
}
