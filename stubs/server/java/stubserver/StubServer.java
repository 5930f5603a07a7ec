/*
 * Stand-in for the app's back end: an HTTP server on 127.0.0.1 (port: system property server.port,
 * default 18080). The app reaches it through Java's HTTP proxy setting (-Dhttp.proxyHost=127.0.0.1
 * -Dhttp.proxyPort=<port>), so requests for 203.0.113.10:8080 and 203.0.113.1:8080 arrive here with
 * the full URL. It routes on the path without its first segment (/server, /app, /service, /Service,
 * /Forrest_H), computes each JSON reply from the in-memory data (Db, seeded from seed.json), and
 * serves /album/... from stubs/server/album and from uploaded files.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.json.JSONObject;

/**
 * @ClassName: StubServer
 * @Description: 后台替身的HTTP服务：启动、重置、分派请求、送出图片
 */
public class StubServer implements HttpHandler {

	private static HttpServer server;

	public static int port() {
		return Integer.parseInt(System.getProperty("server.port", "18080"));
	}

	/** 启动服务器（每个 JVM 一次；再调用无作用）。Robolectric 的各沙箱共用系统类加载器里的那一个。 */
	public static void start() {
		if (home("start") != null) {
			return;
		}
		synchronized (StubServer.class) {
			if (server != null) {
				return;
			}
			try {
				synchronized (Db.class) {
					Db.load();
				}
				final HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port()), 0);
				s.createContext("/", new StubServer());
				s.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
					public Thread newThread(Runnable r) {
						Thread t = new Thread(r, "stub-server");
						t.setDaemon(true);
						return t;
					}
				}));
				// 在守护线程里启动，服务器的分派线程也就是守护线程
				Thread starter = new Thread() {
					public void run() {
						s.start();
					}
				};
				starter.setDaemon(true);
				starter.start();
				starter.join();
				server = s;
			} catch (Exception e) {
				throw new IllegalStateException("stub server failed to start on port " + port(), e);
			}
		}
	}

	/** 重新载入播种数据，丢弃所有改动和上传 */
	public static void reset() {
		if (home("reset") != null) {
			return;
		}
		synchronized (Db.class) {
			try {
				Db.load();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** 当前全部数据的 JSON 文本（供测试查看服务器保存了什么） */
	public static String dump() {
		Object remote = home("dump");
		if (remote != null) {
			return (String) remote;
		}
		synchronized (Db.class) {
			try {
				return Db.dump();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** 若本类不是系统类加载器里的那份（如在 Robolectric 沙箱中），调用那份的同名方法 */
	private static Object home(String method) {
		try {
			Class<?> c = Class.forName(StubServer.class.getName(), true, ClassLoader.getSystemClassLoader());
			if (c == StubServer.class) {
				return null;
			}
			Method m = c.getMethod(method);
			Object r = m.invoke(null);
			return r == null ? Boolean.TRUE : r;
		} catch (ClassNotFoundException e) {
			return null;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			int cut = path.indexOf('/', 1);
			String head = cut < 0 ? path : path.substring(0, cut);
			String rest = cut < 0 ? "" : path.substring(cut);
			if ("/album".equals(head)) {
				album(ex, rest);
				return;
			}
			Req req = new Req(ex);
			if ("/vu/download.do".equals(rest)) {
				send(ex, 200, "application/vnd.android.package-archive",
						Files.readAllBytes(new File(Db.dir(), Db.conf.getString("apk")).toPath()));
				return;
			}
			JSONObject out;
			synchronized (Db.class) {
				try {
					out = route(rest, req);
				} catch (Exception e) {
					// 参数缺失或无法解密：答 "0"（服务器繁忙）
					System.err.println("stub server: " + path + ": " + e);
					out = Db.st("0");
				}
			}
			if (out == null) {
				send(ex, 404, "text/plain", ("no such endpoint: " + path).getBytes("UTF-8"));
			} else {
				send(ex, 200, "application/json;charset=UTF-8", out.toString().getBytes("UTF-8"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
		} finally {
			ex.close();
		}
	}

	private static JSONObject route(String path, Req r) throws Exception {
		JSONObject out = AccountApi.handle(path, r);
		if (out == null) {
			out = StoreApi.handle(path, r);
		}
		if (out == null) {
			out = OrderApi.handle(path, r);
		}
		if (out == null) {
			out = FunApi.handle(path, r);
		}
		return out;
	}

	/** /album/...：先找上传的文件，再找 stubs/server/album */
	private static void album(HttpExchange ex, String path) throws Exception {
		byte[] data;
		synchronized (Db.class) {
			data = Db.uploads.get(path);
		}
		File f = new File(new File(Db.dir(), "album"), path);
		if (data == null && !path.contains("..") && f.isFile()) {
			data = Files.readAllBytes(f.toPath());
		}
		if (data == null) {
			send(ex, 404, "text/plain", "not found".getBytes("UTF-8"));
		} else {
			send(ex, 200, path.endsWith(".png") ? "image/png" : "image/jpeg", data);
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
		OutputStream out = ex.getResponseBody();
		out.write(data);
		out.close();
	}
}
