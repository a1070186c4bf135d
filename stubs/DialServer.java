/*
 * STAND-IN, not the real dial server: a small replacement for the dial server and the audio upload
 * server that the app talks to, for runs and tests on this machine.
 * - WebSocket: authorises the client codes it is given (an unknown code gets an "Invalid ..." status),
 *   answers PING with PONG, prints what it receives, and sends the dial, disconnect and logout requests
 *   typed at its console to every connected phone.
 * - HTTP: POST /uploadAudioFIleAPI stores the multipart part "file" as <folder>/<tellcallerid>/<file name>.
 *
 * java stubs.DialServer <ws port> <http port> <upload folder> <clientcode:telecallerId:name>...
 * console lines: dial <telecallerId> <fid> <mobile> | end <telecallerId> <mobile> | logout
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.fileupload.MultipartStream;
import org.apache.commons.fileupload.ParameterParser;
import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONException;
import org.json.JSONObject;

public class DialServer extends WebSocketServer implements HttpHandler {
	private static final Pattern PART = Pattern.compile("name=\"([^\"]*)\"(?:; filename=\"([^\"]*)\")?");
	private final Map<String, String[]> telecallers = new HashMap<String, String[]>();
	private final CountDownLatch started = new CountDownLatch(1);
	private final HttpServer http;
	private final File folder;
	/** Every message received from the phones, in order. */
	public final BlockingQueue<String> received = new LinkedBlockingQueue<String>();

	public DialServer(int port, int httpPort, File folder, String... codes) throws IOException {
		super(new InetSocketAddress("127.0.0.1", port));
		for (String code : codes) {
			String[] t = code.split(":", 3);
			telecallers.put(t[0], new String[] { t[1], t[2] });
		}
		this.folder = folder;
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
		http.createContext("/uploadAudioFIleAPI", this);
	}

	/** Starts both servers and returns once the WebSocket port is bound. */
	public void begin() throws InterruptedException {
		start();
		http.start();
		started.await();
	}

	/** Closes each phone's socket first: stop() alone may end before its close frame is written and leave them open. */
	public void end() throws IOException, InterruptedException {
		WebSocket[] phones;
		synchronized (connections()) {
			phones = connections().toArray(new WebSocket[0]);
		}
		for (WebSocket conn : phones) {
			conn.closeConnection(1001, "server stopped");
		}
		stop();
		http.stop(0);
	}

	public int getHttpPort() {
		return http.getAddress().getPort();
	}

	@Override
	public void onStart() {
		System.out.println("dial server ws://127.0.0.1:" + getPort() + ", uploads http://127.0.0.1:" + getHttpPort() + " into " + folder);
		started.countDown();
	}

	@Override
	public void onOpen(WebSocket conn, ClientHandshake handshake) {
		System.out.println("phone connected " + conn.getRemoteSocketAddress());
	}

	@Override
	public void onClose(WebSocket conn, int code, String reason, boolean remote) {
		System.out.println("phone disconnected " + reason);
	}

	@Override
	public void onError(WebSocket conn, Exception e) {
		System.out.println("error " + e);
	}

	@Override
	public void onMessage(WebSocket conn, String message) {
		System.out.println("received " + message);
		received.add(message);
		try {
			JSONObject jo = new JSONObject(message);
			String type = jo.optString("Type");
			if (type.equals("Authorization")) {
				String[] t = telecallers.get(jo.optString("ClientCode").trim());
				conn.send(t == null ? packet("Authorization", "Status", "Invalid Client Code.")
						: packet("Authorization", "Status", "Success", "TelecallerId", t[0], "TelecallerName", t[1]));
			} else if (type.equals("PING-PONG") && jo.optString("Msg").equals("PING")) {
				conn.send(packet("PING-PONG", "Msg", "PONG"));
			}
		} catch (JSONException e) {
			System.out.println("not understood: " + e.getMessage());
		}
	}

	/** Sends the request that a console line asks for to every connected phone. */
	public void command(String line) {
		String[] w = line.trim().split("\\s+");
		String msg;
		if (w[0].equals("dial") && w.length == 4) {
			msg = packet("MOBILE_NO_AUTO_DIAL_REQUEST", "TelecallerId", w[1], "Status", "Make", "FID", w[2], "MobileNo", w[3]);
		} else if (w[0].equals("end") && w.length == 3) {
			msg = packet("MOBILE_NO_AUTO_DIAL_DISCONNECT_REQUEST", "TelecallerId", w[1], "Status", "End", "MobileNo", w[2]);
		} else if (w[0].equals("logout")) {
			msg = packet("Logout_Request");
		} else {
			System.out.println("usage: dial <telecallerId> <fid> <mobile> | end <telecallerId> <mobile> | logout");
			return;
		}
		for (WebSocket conn : connections()) {
			conn.send(msg);
		}
		System.out.println("sent " + msg);
	}

	private static String packet(String type, String... fields) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("Type", type);
		for (int i = 0; i < fields.length; i += 2) {
			map.put(fields[i], fields[i + 1]);
		}
		return new JSONObject(map).toString();
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String boundary = new ParameterParser().parse(exchange.getRequestHeaders().getFirst("Content-Type"), ';').get("boundary");
		MultipartStream multipart = new MultipartStream(exchange.getRequestBody(), boundary.getBytes("ISO-8859-1"), 4096, null);
		String fileName = null, tellcallerid = null;
		ByteArrayOutputStream data = null;
		for (boolean more = multipart.skipPreamble(); more; more = multipart.readBoundary()) {
			Matcher m = PART.matcher(multipart.readHeaders());
			String name = m.find() ? m.group(1) : "";
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			multipart.readBodyData(body);
			if (name.equals("file") && m.group(2) != null) {
				fileName = new File(m.group(2)).getName();
				data = body;
			} else if (name.equals("tellcallerid")) {
				tellcallerid = body.toString("UTF-8");
			}
		}
		int status = 400;
		if (fileName != null && tellcallerid != null) {
			File dir = new File(folder, tellcallerid);
			dir.mkdirs();
			Files.write(new File(dir, fileName).toPath(), data.toByteArray());
			System.out.println("stored " + fileName + " (" + data.size() + " bytes) from telecaller " + tellcallerid);
			status = 200;
		}
		byte[] answer = (status == 200 ? "Success" : "Bad Request").getBytes("UTF-8");
		exchange.sendResponseHeaders(status, answer.length);
		exchange.getResponseBody().write(answer);
		exchange.close();
	}

	public static void main(String[] args) throws Exception {
		DialServer server = new DialServer(Integer.parseInt(args[0]), Integer.parseInt(args[1]), new File(args[2]),
				Arrays.copyOfRange(args, 3, args.length));
		server.begin();
		BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = console.readLine()) != null;) {
			if (line.trim().length() > 0) {
				server.command(line);
			}
		}
	}
}
