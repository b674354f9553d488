/*
 * 替身：GPS 定位平台的 Web 服务（应用的 MyWebService 调用的那一端）。真的平台在这里拿不到，
 * 这个只用 JDK 的小服务在本机 127.0.0.1 上代替它：应用把参数按 UTF-8 表单 POST 到
 * http://127.0.0.1:端口/方法名，回复正文是文本。数据来自 stubs/server/seed.txt，运行时保存在内存。
 *
 * 启动：javac -d target/server stubs/server/*.java && java -cp target/server stubserver.TrackingServer [端口]
 * 测试里：TrackingServer.start(8080) ... stop()
 */
package stubserver;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class TrackingServer {

	/** 种子文件，相对于工作目录（Maven 下为仓库根目录） */
	static final String SEED = "stubs/server/seed.txt";

	private final HttpServer http;
	private final Service service;

	private TrackingServer(HttpServer http, Service service) {
		this.http = http;
		this.service = service;
	}

	/** 读种子数据，在 127.0.0.1:port 上开始服务 */
	public static TrackingServer start(int port) throws IOException {
		Service service = new Service(Store.load(Paths.get(SEED)));
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		TrackingServer server = new TrackingServer(http, service);
		http.createContext("/", server::handle);
		http.start();
		return server;
	}

	/** 立即停止，端口随即可再用 */
	public void stop() {
		http.stop(0);
	}

	/** 设备 terId 的标签 code 最近一次 SetTerTag 收到的指令（CmdValue），没有时为 null */
	public String cmd(int terId, int code) {
		synchronized (service) {
			return service.cmd(terId, code);
		}
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		start(port);
		System.out.println("定位平台替身已启动: http://127.0.0.1:" + port + "/");
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String method = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
			if (!service.apkPath().isEmpty() && method.equals(service.apkPath())) {// 安装包下载
				reply(ex, 200, "application/vnd.android.package-archive", service.apk());
				return;
			}
			Function<Map<String, String>, String> f = service.methods.get(method);
			if (f == null) {
				reply(ex, 404, "text/plain; charset=utf-8",
						("没有这个方法: " + method).getBytes(StandardCharsets.UTF_8));
				return;
			}
			Map<String, String> args = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			String text;
			synchronized (service) {// 各请求依次读写内存数据
				try {
					text = f.apply(args);
				} catch (Service.Reply r) {// 登录不对、查不到设备等，回复已经拼好
					text = r.text;
				}
			}
			reply(ex, 200, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			e.printStackTrace();
			reply(ex, 500, "text/plain; charset=utf-8", ("服务出错: " + e).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** 解析 application/x-www-form-urlencoded（UTF-8）的请求正文 */
	private static Map<String, String> form(String s) {
		Map<String, String> into = new HashMap<String, String>();
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return into;
	}

	private static void reply(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		// 不保持连接：测试之间服务会停下再起，客户端不会拿到已关的旧连接
		ex.getResponseHeaders().set("Connection", "close");
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
