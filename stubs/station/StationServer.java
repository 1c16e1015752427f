// Stands in for a live radio station server (a Shoutcast v1 style stream server): it streams
// generated audio and answers its status page "7.html" from its own live figures.
package station;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 *  Class StationServer
 *
 *  GET /live streams endless 8 kHz 8-bit mono PCM (audio/x-wav), a rotating schedule of named
 *  tones; GET /7.html the status list (current, status, peak, max, unique, bitrate, song);
 *  GET /live.pls a PLS list for /live; GET /files/jingle.wav a short WAV file; else 404.
 *
 */
public final class StationServer
{
	public static final int DEFAULT_PORT = 8765;
	public static final String NAME = "Station Stand-in";
	static final int RATE = 8000;
	static final int BITRATE_KBPS = RATE * 8 / 1000;
	static final int SONG_SECONDS = 30;
	static final String[] SONG_TITLES = { "Low Hum (220 Hz)", "Concert A (440 Hz)", "High E (659 Hz)", "Middle C (262 Hz)" };
	static final double[] SONG_HERTZ = { 220, 440, 659.25, 261.63 };

	private final int requestedPort;
	private final int maxListeners;
	private final AtomicInteger listeners = new AtomicInteger();
	private final AtomicInteger peakListeners = new AtomicInteger();
	private final Set<String> clientAddresses = ConcurrentHashMap.newKeySet();
	private volatile boolean onAir = true;
	private volatile boolean statusPageEnabled = true;
	private long startNanos;
	private HttpServer server;
	private ExecutorService executor;

	public StationServer(int port, int maxListeners)
	{
		this.requestedPort = port;
		this.maxListeners = maxListeners;
	}

	public static void main(String[] args) throws IOException
	{
		StationServer station = new StationServer(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT, 32);
		station.start();
		System.out.println("Station on http://localhost:" + station.getPort() + "/live");
	}

	public synchronized void start() throws IOException
	{
		server = HttpServer.create(new InetSocketAddress(requestedPort), 0);
		executor = Executors.newCachedThreadPool();
		server.setExecutor(executor);
		server.createContext("/", this::handle);
		startNanos = System.nanoTime();
		server.start();
	}

	public synchronized void stop()
	{
		if (server != null) {
			server.stop(0);
			executor.shutdownNow();
			server = null;
		}
	}

	/** The bound port (the real one when 0 was asked for). */
	public synchronized int getPort()
	{
		return server.getAddress().getPort();
	}

	/** Off air, /live refuses listeners, ends the open streams and the status reads 0. */
	public void setOnAir(boolean onAir)
	{
		this.onAir = onAir;
	}

	/** Turned off, /7.html answers an ordinary HTML page instead of the status list. */
	public void setStatusPageEnabled(boolean enabled)
	{
		this.statusPageEnabled = enabled;
	}

	public String currentSong()
	{
		return SONG_TITLES[songAt(samplePosition())];
	}

	/** The status list as 7.html shows it. */
	public String statusLine()
	{
		return listeners.get() + "," + (onAir ? 1 : 0) + "," + peakListeners.get() + "," + maxListeners + ","
			+ clientAddresses.size() + "," + BITRATE_KBPS + "," + currentSong();
	}

	private long samplePosition()
	{
		return (System.nanoTime() - startNanos) * RATE / 1000000000L;
	}

	private static int songAt(long sample)
	{
		return (int) (sample / RATE / SONG_SECONDS % SONG_TITLES.length);
	}

	private static byte sample(double hertz, long index)
	{
		return (byte) (128 + 90 * Math.sin(2 * Math.PI * hertz * index / RATE));
	}

	private void handle(HttpExchange exchange) throws IOException
	{
		try {
			String path = exchange.getRequestURI().getPath();
			if (!"GET".equals(exchange.getRequestMethod())) {
				send(exchange, 405, "text/plain", "GET only".getBytes(StandardCharsets.UTF_8));
			} else if ("/live".equals(path)) {
				stream(exchange);
			} else if ("/7.html".equals(path)) {
				String body = statusPageEnabled ? statusLine()
					: "<h1>" + NAME + "</h1><p>The status page is turned off.</p>";
				send(exchange, 200, "text/html", ("<html><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
			} else if ("/live.pls".equals(path)) {
				String host = exchange.getRequestHeaders().getFirst("Host");
				if (host == null) {
					host = "localhost:" + getPort();
				}
				String pls = "[playlist]\nFile1=http://" + host + "/live\nTitle1=" + NAME + "\nLength1=-1\nNumberOfEntries=1\nVersion=2\n";
				send(exchange, 200, "audio/x-scpls", pls.getBytes(StandardCharsets.UTF_8));
			} else if ("/files/jingle.wav".equals(path)) {
				send(exchange, 200, "audio/x-wav", jingle());
			} else {
				send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
			}
		} finally {
			exchange.close();
		}
	}

	private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException
	{
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length);
		exchange.getResponseBody().write(body);
	}

	/** Streams the live tones in real time while the listener stays connected. */
	private void stream(HttpExchange exchange) throws IOException
	{
		int now = listeners.incrementAndGet();
		try {
			if (!onAir || now > maxListeners) {
				send(exchange, 503, "text/plain", (onAir ? "Server full" : "Off air").getBytes(StandardCharsets.UTF_8));
				return;
			}
			peakListeners.accumulateAndGet(now, Math::max);
			clientAddresses.add(exchange.getRemoteAddress().getAddress().getHostAddress());
			exchange.getResponseHeaders().set("Content-Type", "audio/x-wav");
			exchange.getResponseHeaders().set("icy-name", NAME);
			exchange.getResponseHeaders().set("icy-br", String.valueOf(BITRATE_KBPS));
			exchange.sendResponseHeaders(200, 0);
			OutputStream out = exchange.getResponseBody();
			out.write(wavHeader(Integer.MAX_VALUE - 36));
			long position = samplePosition();
			byte[] chunk = new byte[RATE / 10];
			while (onAir) {
				for (int i = 0; i < chunk.length; i++) {
					chunk[i] = sample(SONG_HERTZ[songAt(position + i)], position + i);
				}
				out.write(chunk);
				out.flush();
				position += chunk.length;
				// Keep at most half a second ahead of the station's clock
				long ahead = position - samplePosition() - RATE / 2;
				if (ahead > 0) {
					Thread.sleep(ahead * 1000 / RATE);
				}
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} catch (IOException e) {
			// The listener went away
		} finally {
			listeners.decrementAndGet();
		}
	}

	/** A one-second jingle: three rising tones. */
	static byte[] jingle()
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] header = wavHeader(RATE);
		out.write(header, 0, header.length);
		double[] notes = { 523.25, 659.25, 783.99 };
		for (int i = 0; i < RATE; i++) {
			out.write(sample(notes[i * notes.length / RATE], i));
		}
		return out.toByteArray();
	}

	/** A 44-byte PCM WAV header for 8 kHz, 8-bit, mono data of the given length. */
	static byte[] wavHeader(int dataLength)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream(44);
		writeText(out, "RIFF");
		writeInt(out, 36 + dataLength, 4);
		writeText(out, "WAVEfmt ");
		writeInt(out, 16, 4);
		writeInt(out, 1, 2);
		writeInt(out, 1, 2);
		writeInt(out, RATE, 4);
		writeInt(out, RATE, 4);
		writeInt(out, 1, 2);
		writeInt(out, 8, 2);
		writeText(out, "data");
		writeInt(out, dataLength, 4);
		return out.toByteArray();
	}

	private static void writeText(ByteArrayOutputStream out, String text)
	{
		byte[] bytes = text.getBytes(StandardCharsets.US_ASCII);
		out.write(bytes, 0, bytes.length);
	}

	private static void writeInt(ByteArrayOutputStream out, int value, int bytes)
	{
		for (int i = 0; i < bytes; i++) {
			out.write(value >>> (8 * i));
		}
	}
}
