package gameserver;

import app.event.EventType;
import app.io.CountingInput;
import app.io.DataReader;
import app.io.DataWriter;
import app.message.ByteBlob;
import app.message.Node2;
import app.message.ObjectList;
import app.message.Point;
import app.message.value.BoolValue;
import app.message.value.IntValue;
import app.message.value.JsonData;
import app.protocol.LzssCodec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A stand-in for the game server, which can't be had: it listens on a loopback port, speaks the client's wire protocol
 * (hello 55/15, frames of adapter byte, compact length, flag, tables and one Node2), sends the scenario's first screens
 * on connect, prints every message the client sends and answers each with the screens the scenario names for it.
 */
public final class GameServer implements Runnable {
	static final byte VERSION = 55;

	private final ServerSocket server;
	private final Scenario scenario;
	private final PrintStream log;
	/** Every message the clients sent, as printed. */
	public final List<String> received = Collections.synchronizedList(new ArrayList<String>());
	/** The socket of the last client, to which scenario answers go. */
	private OutputStream client;

	public GameServer(int port, Scenario scenario, PrintStream log) throws IOException {
		this.server = new ServerSocket(port, 4, InetAddress.getLoopbackAddress());
		this.scenario = scenario;
		this.log = log;
	}

	/** The address the client's setting takes ("socket://HOST:PORT"). */
	public String address() {
		return "socket://" + server.getInetAddress().getHostAddress() + ":" + server.getLocalPort();
	}

	public GameServer start() {
		Thread thread = new Thread(this, "game-server");
		thread.setDaemon(true);
		thread.start();
		return this;
	}

	public void close() throws IOException {
		server.close();
	}

	@Override
	public void run() {
		while (!server.isClosed()) {
			try {
				final Socket socket = server.accept();
				Thread thread = new Thread(new Runnable() {
					public void run() {
						serve(socket);
					}
				}, "game-server-client");
				thread.setDaemon(true);
				thread.start();
			} catch (IOException e) {
				if (!server.isClosed()) e.printStackTrace(log);
			}
		}
	}

	private void serve(Socket socket) {
		try {
			socket.setTcpNoDelay(true);
			OutputStream out = socket.getOutputStream();
			synchronized (this) {
				client = out;
				out.write(new byte[] { VERSION, 15 });
				out.flush();
			}
			log.println("server: client connected, hello " + VERSION + "/15 sent");
			keepAlive(socket, out);
			answer("connect");
			CountingInput in = new CountingInput(socket.getInputStream());
			while (true) {
				byte adapter = in.readByte();
				if (adapter == -1) {
					log.println("server: keep-alive");
					continue;
				}
				byte[] frame = new byte[in.readCompactInt()];
				for (int n = 0; n < frame.length; ) n += in.readChunk(frame, n, frame.length - n);
				DataReader reader = new DataReader(new ByteArrayInputStream(frame), VERSION);
				if (reader.readBoolean()) {
					reader = new DataReader(new ByteArrayInputStream(LzssCodec.decompress(java.util.Arrays.copyOfRange(frame, 1, frame.length))), VERSION);
				}
				reader.readTables();
				Node2 message = new Node2(reader);
				String line = describe(message);
				received.add(line);
				log.println("server: client sent " + line);
				answer(line);
			}
		} catch (IOException e) {
			log.println("server: client gone (" + e + ")");
		}
	}

	/** A keep-alive byte (0xFF, which the client skips) every 30 s while the client is there. */
	private void keepAlive(final Socket socket, final OutputStream out) {
		Thread thread = new Thread(new Runnable() {
			public void run() {
				try {
					while (!socket.isClosed()) {
						Thread.sleep(30000);
						synchronized (GameServer.this) {
							out.write(-1);
							out.flush();
						}
					}
				} catch (Exception e) {
					// the client is gone
				}
			}
		}, "game-server-keep-alive");
		thread.setDaemon(true);
		thread.start();
	}

	/** The message as the scenario names it: kind.code(payload), by EventType names. */
	public static String describe(Node2 message) {
		return EventType.nameOf(message.kind) + "." + EventType.nameOf(message.code) + "(" + value(message.payload) + ")";
	}

	/**
	 * A payload as the scenario writes it: an int, 'text' ('' for an empty text, which the wire carries as null), a list
	 * [a,b], x:y, an upload (a picture) by its size, else its class.
	 */
	static String value(Object v) {
		if (v == null) return "";
		if (v instanceof IntValue) return String.valueOf(((IntValue) v).value);
		if (v instanceof BoolValue) return String.valueOf(((BoolValue) v).value);
		if (v instanceof ByteBlob) return picture(((ByteBlob) v).bytes) ? "upload (" + ((ByteBlob) v).bytes.length + " bytes)" : log(((ByteBlob) v).bytes);
		if (v instanceof JsonData) return "'" + (((JsonData) v).text == null ? "" : ((JsonData) v).text) + "'";
		if (v instanceof Point) return ((Point) v).x + ":" + ((Point) v).y;
		if (v instanceof ObjectList) {
			StringBuilder s = new StringBuilder("[");
			for (int i = 0; i < ((ObjectList) v).size(); i++) s.append(i > 0 ? "," : "").append(value(((ObjectList) v).get(i)));
			return s.append(']').toString();
		}
		return v.getClass().getSimpleName();
	}

	/** A picture the client uploads (a photo or a gallery pick), by the first bytes of a JPEG or a PNG; else the bytes are the crash log. */
	private static boolean picture(byte[] b) {
		return b != null && b.length > 3 && ((b[0] & 0xFF) == 0xFF && (b[1] & 0xFF) == 0xD8 || (b[0] & 0xFF) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G');
	}

	/** The client's crash log (its entries, written with writeUTF), one line each: "none" when there is none. */
	private static String log(byte[] bytes) {
		if (bytes == null) return "none";
		StringBuilder s = new StringBuilder();
		try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes))) {
			while (in.available() > 0) s.append("\n  log: ").append(in.readUTF().trim().replace("\n", " | "));
		} catch (IOException e) {
			s.append(e);
		}
		return s.toString();
	}

	/** Sends the scenario's answer to a message (or "connect"). */
	public void answer(String command) throws IOException {
		for (Node2 message : scenario.answer(command)) {
			if (message instanceof Scenario.Later) later((Scenario.Later) message);
			else send(message);
		}
	}

	/** Sends the message when its time has passed, on a thread of its own. */
	private void later(final Scenario.Later message) {
		Thread thread = new Thread(new Runnable() {
			public void run() {
				try {
					Thread.sleep(message.ms);
					send(message);
				} catch (Exception e) {
					// the client is gone
				}
			}
		}, "game-server-later");
		thread.setDaemon(true);
		thread.start();
	}

	/** One frame to the client: adapter 0, compact length, flag 0, the tables, the Node2. */
	public synchronized void send(Node2 message) throws IOException {
		if (client == null) return;
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		DataWriter writer = new DataWriter(body, VERSION);
		message.write(writer);
		byte[] tables = writer.toByteArray();
		ByteArrayOutputStream frame = new ByteArrayOutputStream();
		DataWriter out = new DataWriter(frame, VERSION);
		out.writeByte(0);
		out.writeCompactInt(1 + tables.length + body.size());
		out.writeBoolean(false);
		out.writeBytes(tables);
		out.writeBytes(body.toByteArray());
		client.write(frame.toByteArray());
		client.flush();
		log.println("server: sent " + (message instanceof MapView ? message : describe(message)));
	}
}
