/*
 * Checks both directions of a BluetoothService over Robolectric's shadow Bluetooth. Bytes written
 * into a simulated incoming connection must come out as one handler event per non-blank UTF-8
 * line, even when a line is split across writes. JSON passed to sendMessage must go out as a
 * single newline-terminated UTF-8 line. The Handler appends each event it receives to the shared
 * events list, and waitForEvents runs the main looper until enough events have arrived.
 */
package se.brirevan.multimazelive.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BluetoothServiceTest {

    /**
     * Filled by the handler and read by the assertions; both run on the test thread, because the
     * handler only runs when the test idles the main looper.
     */
    private final List<String> events = new ArrayList<>();

    @Test
    public void messagesTravelAsOneUtf8LineEach() throws Exception {
        // A message with what 1 becomes "state " plus arg1; any other message becomes the value of
        // the first key in its bundle, so each message is expected to carry exactly one string.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                Bundle data = message.getData();
                events.add(message.what == 1 ? "state " + message.arg1 : data.getString(data.keySet().iterator().next()));
            }
        };
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothService service = new BluetoothService(RuntimeEnvironment.getApplication(), handler);
        // Sent before start and before any peer exists; the byte check at the end expects only the
        // later line, so this message must never reach the peer.
        service.sendMessage(new JSONObject().put("before", "connecting"));
        service.start();
        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:77");
        shadowOf(device).setName("Peer");
        // Simulates a peer connecting; serverSocket is only read after start, so start has to come
        // first.
        BluetoothSocket socket = shadowOf(service.serverSocket).deviceConnected(device);
        // The feeder supplies what the service reads, and the sink collects what the service
        // writes.
        OutputStream toService = shadowOf(socket).getInputStreamFeeder();
        InputStream fromService = shadowOf(socket).getOutputStreamSink();

        // Lines may arrive cut anywhere, with blank lines between; one arrives before a receiver is set
        toService.write("{\"a\":\"\u00e5\"}\n\n{\"b\"".getBytes("UTF-8"));
        toService.flush();
        // Waits for the first three events: the two state changes and the peer's device name.
        waitForEvents(3);
        service.setHandler(handler);
        // Completes the line `{"b"` that was cut in the previous write.
        toService.write(":2}\n".getBytes("UTF-8"));
        toService.flush();
        waitForEvents(5);
        // The blank line between the two JSON lines produces no event, and the two-byte å decodes
        // as one character.
        assertEquals(Arrays.asList("state 1", "Peer", "state 3", "{\"a\":\"\u00e5\"}", "{\"b\":2}"), events);

        service.sendMessage(new JSONObject().put("c", "\u00f6"));
        byte[] expected = "{\"c\":\"\u00f6\"}\n".getBytes("UTF-8");
        // available() covers everything written so far, so the comparison also proves that nothing
        // else was sent.
        byte[] sent = new byte[fromService.available()];
        fromService.read(sent);
        assertArrayEquals(expected, sent);
        service.stop();
    }

    /**
     * Polls for up to 5 s, sleeping 10 ms and then idling the main looper so that posted handler
     * messages run; the failure message lists the events seen.
     */
    private void waitForEvents(int count) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 5000;
        while (events.size() < count && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(events.toString(), events.size() >= count);
    }
}
