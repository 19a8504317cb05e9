/*
 * Runs a small HTTP server on the loopback address. start binds the port and starts a daemon
 * accept thread, and that thread gives each connection its own daemon thread running serve. serve
 * reads the request, asks the StreamSource for a stream and its length, writes the headers and
 * copies the stream to the socket; its finally block closes both the stream and the socket. stop
 * closes the listening socket, which makes accept throw, and the loop then ends.
 */
package audio.player;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Serves the tracks of a StreamSource over HTTP on 127.0.0.1:35415, so a MediaPlayer can play a
 * stream that only the app can read. GET /&lt;trackId&gt; answers the bytes of
 * CreateStreamSource(trackId) with Content-Length GetLength(trackId); a "Range: bytes=start-"
 * request within the length gets the rest from start (206), any other range the whole track. A
 * null or failing source gives 500.
 */
public class ProxyServer {

    private static final String TAG = "ProxyServer";
    /**
     * The port is fixed: if it is taken, bind throws and start only logs the error.
     */
    private static final int PORT = 35415;

    private final StreamSource source;
    /**
     * Null before start, after stop, or when binding failed.
     */
    private ServerSocket serverSocket;

    private ProxyServer(StreamSource source) {
        this.source = source;
    }

    public static ProxyServer create(StreamSource source) {
        return new ProxyServer(source);
    }

    /**
     * Binds the port and accepts connections on a background thread. A failure to bind is only
     * logged.
     */
    public void start() {
        try {
            final ServerSocket socket = new ServerSocket();
            // Lets a restarted proxy bind again soon after the previous socket closed.
            socket.setReuseAddress(true);
            // Bound to loopback, so only clients on the device can connect.
            socket.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), PORT));
            // Set only after a successful bind, so stop has nothing to close when start failed.
            serverSocket = socket;
            Thread acceptThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    acceptLoop(socket);
                }
            }, TAG);
            acceptThread.setDaemon(true);
            acceptThread.start();
        } catch (IOException e) {
            Log.e(TAG, "Proxy could not start: " + e.getMessage());
        }
    }

    /**
     * Closes the listening socket; the accept thread ends with it.
     */
    public void stop() {
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            serverSocket = null;
        }
    }

    private void acceptLoop(ServerSocket socket) {
        // After stop, accept throws, the empty catch swallows it and the closed check ends the
        // loop. Any other IOException just loops back to accept.
        while (!socket.isClosed()) {
            try {
                final Socket client = socket.accept();
                Thread clientThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        serve(client);
                    }
                }, TAG + "-client");
                clientThread.setDaemon(true);
                clientThread.start();
            } catch (IOException e) {
                // The socket was closed by stop().
            }
        }
    }

    private void serve(Socket client) {
        InputStream stream = null;
        try {
            // ISO-8859-1 maps every byte to one char, so the header lines are read byte for byte.
            BufferedReader reader = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.ISO_8859_1));
            OutputStream out = client.getOutputStream();
            String requestLine = reader.readLine();
            if (requestLine == null) {
                return;
            }
            long rangeStart = -1;
            String line;
            // Headers end at the first blank line; only Range is used, and a later Range header
            // replaces an earlier one.
            while ((line = reader.readLine()) != null && line.length() > 0) {
                // Header names are case-insensitive, so the line is compared lowercased;
                // substring(6) drops "range:".
                if (line.toLowerCase().startsWith("range:")) {
                    rangeStart = parseRangeStart(line.substring(6).trim());
                }
            }

            // "GET /<trackId> HTTP/1.1"
            String trackId = requestLine.split(" ")[1].substring(1);

            long length;
            try {
                stream = source.CreateStreamSource(trackId);
                // GetLength is asked only when a stream exists; a null stream leads to the 500
                // below.
                length = stream != null ? source.GetLength(trackId) : 0;
            } catch (RuntimeException e) {
                Log.e(TAG, "Stream source failed for " + trackId, e);
                if (stream != null) {
                    stream.close();
                }
                stream = null;
                length = 0;
            }
            if (stream == null) {
                writeStatus(out, "500 Internal Server Error");
                return;
            }

            StringBuilder header = new StringBuilder();
            // Length 1000 with "bytes=400-" skips 400 bytes and answers 206 with Content-Range
            // bytes 400-999/1000 and Content-Length 600. A start of 0, -1, or 1000 and above gives
            // 200 with the whole track. An end given in the range is ignored.
            if (rangeStart > 0 && rangeStart < length) {
                long skipped = 0;
                // skip may return fewer bytes than asked, so it is repeated; a return of 0 or less
                // ends the loop.
                while (skipped < rangeStart) {
                    long n = stream.skip(rangeStart - skipped);
                    if (n <= 0) {
                        break;
                    }
                    skipped += n;
                }
                header.append("HTTP/1.1 206 Partial Content\r\n");
                header.append("Content-Range: bytes ").append(rangeStart).append('-').append(length - 1)
                        .append('/').append(length).append("\r\n");
                header.append("Content-Length: ").append(length - rangeStart).append("\r\n");
            } else {
                header.append("HTTP/1.1 200 OK\r\n");
                header.append("Content-Length: ").append(length).append("\r\n");
            }
            header.append("Content-Type: audio/mpeg\r\n");
            header.append("Accept-Ranges: bytes\r\n");
            // The body length is fixed by Content-Length, and the connection carries only this one
            // response.
            header.append("Connection: close\r\n\r\n");
            out.write(header.toString().getBytes(StandardCharsets.ISO_8859_1));

            byte[] buffer = new byte[16 * 1024];
            int n;
            // Copies in 16 KB chunks until read returns -1.
            while ((n = stream.read(buffer, 0, buffer.length)) > 0) {
                out.write(buffer, 0, n);
            }
            out.flush();
        } catch (IOException e) {
            // The player closed the connection.
            Log.d(TAG, "Connection ended: " + e.getMessage());
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                client.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The start of "bytes=start-[end]", or -1 when the value has another form.
     */
    private static long parseRangeStart(String value) {
        // "bytes=400-" gives 400; "bytes=-500" has the dash at index 0 and gives -1; "bytes=x-"
        // gives -1.
        if (!value.startsWith("bytes=")) {
            return -1;
        }
        String spec = value.substring(6);
        int dash = spec.indexOf('-');
        if (dash <= 0) {
            return -1;
        }
        try {
            return Long.parseLong(spec.substring(0, dash).trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static void writeStatus(OutputStream out, String status) throws IOException {
        // A status-only reply with an empty body.
        String response = "HTTP/1.1 " + status + "\r\nContent-Length: 0\r\nConnection: close\r\n\r\n";
        out.write(response.getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
    }
}
