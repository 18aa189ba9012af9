package se.brirevan.multimazelive.network;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;

/**
 * The other player or server, played by a test: a UDP socket on 127.0.0.1 that sends only to
 * 127.0.0.1 and keeps what it receives, with the sender's port as "from_port".
 */
public class UdpPeer {

    public static final int APP_PORT = 6000;
    public static final int LOBBY_PORT = 4444;

    private final DatagramSocket socket;
    public final int port;
    private final List<JSONObject> received = new ArrayList<JSONObject>();

    public UdpPeer() throws IOException {
        socket = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        port = socket.getLocalPort();
        new Thread(() -> {
            byte[] buffer = new byte[1500];
            while (true) {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                try {
                    socket.receive(packet);
                    JSONObject message = new JSONObject(new String(buffer, 0, packet.getLength(), "UTF-8"));
                    synchronized (received) {
                        received.add(message.put("from_port", packet.getPort()));
                    }
                } catch (Exception e) {
                    return;
                }
            }
        }).start();
    }

    public void send(JSONObject message, int toPort) throws IOException {
        byte[] bytes = message.toString().getBytes("UTF-8");
        socket.send(new DatagramPacket(bytes, bytes.length, InetAddress.getLoopbackAddress(), toPort));
    }

    public void close() {
        socket.close();
    }

    /** Waits for the first message of this type not yet taken and takes it. */
    public JSONObject take(String type) {
        return waitFor(() -> poll(type));
    }

    /** Takes the first message of this type received so far, or null. */
    public JSONObject poll(String type) {
        synchronized (received) {
            for (Iterator<JSONObject> it = received.iterator(); it.hasNext();) {
                JSONObject message = it.next();
                if (type.equals(message.optString("message_type"))) {
                    it.remove();
                    return message;
                }
            }
        }
        return null;
    }

    /**
     * Runs the app's main looper until check gives something other than null or false, at most
     * 10 s, and returns that.
     */
    public static <T> T waitFor(Callable<T> check) {
        long deadline = System.currentTimeMillis() + 10000;
        try {
            while (System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
                T result = check.call();
                if (result != null && !Boolean.FALSE.equals(result)) {
                    return result;
                }
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        assertNotNull("timed out", null);
        return null;
    }
}
