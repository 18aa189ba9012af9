/*
 * Plays Bluetooth games end to end, with the test as the other device. Bytes reach the app through
 * the shadow socket's input feeder (toApp) and come back through its output sink (fromApp).
 * waitFor is the pump: it idles the main looper, drains fromApp, splits the text at newlines into
 * JSON objects kept in inbox, and holds any unfinished line in partial. next then takes messages
 * of one type from inbox. Each connect replaces toApp and fromApp, so reads always come from the
 * newest link.
 */
package se.brirevan.multimazelive.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import se.brirevan.multimazelive.MazeStorage;
import se.brirevan.multimazelive.R;
import se.brirevan.multimazelive.TestSupport;
import se.brirevan.multimazelive.model.Booster;
import se.brirevan.multimazelive.model.Cell;
import se.brirevan.multimazelive.model.Cell.CardinalDirection;
import se.brirevan.multimazelive.model.Coordinate;
import se.brirevan.multimazelive.model.GameModel;
import se.brirevan.multimazelive.model.Maze;
import se.brirevan.multimazelive.model.Player;
import se.brirevan.multimazelive.model.SpeedBooster;
import se.brirevan.multimazelive.network.BluetoothService;
import se.brirevan.multimazelive.render.GraphicalElements;
import se.brirevan.multimazelive.network.RemoteClientController;
import se.brirevan.multimazelive.utilities.Configuration;
import se.brirevan.multimazelive.utilities.MessageBuilder;

/**
 * Bluetooth games as the user plays them; the test is the other device, talking over Robolectric's
 * shadow sockets.
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothGameTest {

    /**
     * The player id the test's device uses in every message it sends.
     */
    private static final String OTHER = "other-device-player";
    private final MessageBuilder builder = new MessageBuilder();
    /**
     * Messages parsed but not yet taken by next, in arrival order.
     */
    private final LinkedList<JSONObject> inbox = new LinkedList<>();
    /**
     * Bytes of a line whose newline has not arrived yet.
     */
    private final ByteArrayOutputStream partial = new ByteArrayOutputStream();
    private Context app;
    private BluetoothAdapter adapter;
    /**
     * Null until a socket is wired up; waitFor skips reading while fromApp is null.
     */
    private OutputStream toApp;
    private InputStream fromApp;
    private String myId;

    @Before
    public void setUp() {
        TestSupport.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        adapter = BluetoothAdapter.getDefaultAdapter();
        // Read after the reset, so it comes from the fresh Configuration.
        myId = Configuration.getInstance(app).getMultimazeId();
    }

    @Test
    public void hostPlaysWithTheJoiningDevice() throws Exception {
        ActivityController<BluetoothServerMultiplayerGameActivity> controller = startHost(1);
        BluetoothServerMultiplayerGameActivity host = controller.get();
        // The first link drops; the device connects again and joins on the new one
        next("PLAYER_NEW");
        // The first link's PLAYER_NEW is taken before reconnecting, which leaves the one sent on
        // the new link for joinHost.
        reconnect(controller, adapter.getRemoteDevice("00:11:22:33:44:55"));
        RemoteClientController guest = joinHost(host, Maze.Difficulty.Medium);

        Player me = host.gameModel.getPlayerById(myId);
        // East if the start cell opens that way, otherwise South.
        CardinalDirection way = me.isValidMove(CardinalDirection.East) ? CardinalDirection.East : CardinalDirection.South;
        tap(host, way);
        JSONObject move = next("PLAYER_MOVE");
        assertEquals(myId, move.getString("player_id"));
        // The move is reported from the cell it started in, the origin: the layer, row and column
        // sum to 0.
        assertEquals(0, move.getInt("current_layer") + move.getInt("current_row") + move.getInt("current_column"));
        assertEquals(way.name(), move.getString("move_direction"));

        // The device makes the same move from the origin, so both players end on one cell. The
        // host sends the move back to the device with OTHER's id.
        guest.sendPlayerMove(new Coordinate(0, 0, 0), way, false);
        assertEquals(OTHER, next("PLAYER_MOVE").getString("player_id"));
        assertTrue(host.gameModel.getPlayerById(OTHER).currentMazePosition.equals(me.currentMazePosition));

        finishGame(host, guest);
        // Input is turned off once the game is won.
        assertFalse(host.controlView.active);
        // "Guest" is the name joinHost gave the device's player.
        assertEquals("Player Guest won the game!", ShadowToast.getTextOfLatestToast());
        host.multiplayerDialogFragment.getView().findViewById(R.id.multiplayer_dialog_rematch_button).performClick();
        assertEquals(myId, next("GAME_REMATCH").getString("player_id"));
        // One of the two players has asked for a rematch.
        assertEquals("1/2 want a rematch", dialogText(host));
        guest.sendGameRematch(OTHER);
        // When the second player also asks, the host starts a new maze at the same difficulty.
        assertEquals(Maze.Difficulty.Medium, mazeOf(next("GAME_START")).difficulty);
        awaitMaze(host);
        // The end-of-game dialog is dropped once the new maze is shown.
        assertNull(host.multiplayerDialogFragment);

        finishGame(host, guest);
        host.multiplayerDialogFragment.getView().findViewById(R.id.multiplayer_dialog_quit_button).performClick();
        // Quitting sends GAME_TERMINATE and finishes the host.
        next("GAME_TERMINATE");
        assertTrue(host.isFinishing());
        controller.pause().stop().destroy();
    }

    @Test
    public void boosterTakenOnTheHostIsGrantedToTheDeviceOnce() throws Exception {
        // Spinner position 0 is expected to give Easy, as joinHost checks.
        ActivityController<BluetoothServerMultiplayerGameActivity> controller = startHost(0);
        BluetoothServerMultiplayerGameActivity host = controller.get();
        RemoteClientController guest = joinHost(host, Maze.Difficulty.Easy);
        GameModel model = host.gameModel;
        Player me = model.getPlayerById(myId);

        // Shortest way on the top layer from the start to a speed booster
        Cell start = model.maze.get(0).get(0).get(0);
        // Breadth-first search from the start. parent maps each reached cell to the cell it was
        // reached from; the start maps to itself so it counts as visited.
        Map<Cell, Cell> parent = new HashMap<>(Collections.singletonMap(start, start));
        Map<Cell, CardinalDirection> via = new HashMap<>();
        LinkedList<Cell> queue = new LinkedList<>(Collections.singleton(start));
        while (!queue.isEmpty()) {
            Cell cell = queue.removeFirst();
            for (Map.Entry<CardinalDirection, Cell> next : cell.compassNeighbours.neighbours.entrySet()) {
                // Directions with an ordinal after West are skipped, which keeps the search inside
                // layer 0.
                if (next.getKey().ordinal() <= CardinalDirection.West.ordinal() && !parent.containsKey(next.getValue())) {
                    parent.put(next.getValue(), cell);
                    via.put(next.getValue(), next.getKey());
                    queue.add(next.getValue());
                }
            }
        }
        SpeedBooster target = null;
        // The last reachable speed booster on layer 0 is chosen. The maze must have one, or target
        // stays null.
        for (Booster booster : model.boosters.values()) {
            if (booster instanceof SpeedBooster && booster.coordinate.z == 0 && parent.containsKey(cell(model, booster.coordinate))) {
                target = (SpeedBooster) booster;
            }
        }
        // steps maps each cell on the path to the direction that leaves it. It is filled by
        // walking parent links back from the booster to the start.
        Map<Cell, CardinalDirection> steps = new HashMap<>();
        for (Cell cell = cell(model, target.coordinate); cell != start; cell = parent.get(cell)) {
            steps.put(parent.get(cell), via.get(cell));
        }
        // Each tap looks up the step for the player's current cell. The loop stops when the
        // booster leaves the model, or after 60 taps.
        for (int taps = 0; taps < 60 && model.boosters.containsKey(target.id); taps++) {
            tap(host, steps.get(cell(model, me.currentMazePosition)));
        }
        // Taking the booster gives the player that booster's speed.
        assertEquals(target.speed, me.speed);

        JSONObject granted;
        // PLAYER_BOOSTER messages for other boosters are passed over.
        do {
            granted = next("PLAYER_BOOSTER");
        } while (!granted.getString("booster_id").equals(target.id.toString()));
        assertEquals(myId, granted.getString("player_id"));

        // The device asks for the same booster; a move it sends next is relayed, the booster is not
        guest.sendPlayerBooster(target.id.toString(), OTHER);
        // The move is sent after the duplicate request, so its relay shows that the host has read
        // the request ahead of it.
        guest.sendPlayerMove(new Coordinate(0, 0, 0), CardinalDirection.North, false);
        waitFor("relayed move", () -> !inbox.isEmpty() && inbox.getLast().optString("player_id").equals(OTHER));
        // inbox now holds only messages after the grant, so none of them may carry the booster
        // again.
        for (JSONObject message : inbox) {
            assertFalse(message.toString(), message.optString("booster_id").equals(target.id.toString()));
        }
        // The duplicate request left the device's player at normal speed.
        assertEquals(Booster.Speed.Normal, model.getPlayerById(OTHER).speed);
        controller.pause().stop().destroy();
    }

    @Test
    public void joiningDevicePicksThePairedHostAndPlays() throws Exception {
        // A different address from the host test's device, set up as a paired device so that
        // DeviceListActivity lists it.
        BluetoothDevice hostDevice = adapter.getRemoteDevice("00:11:22:33:44:66");
        shadowOf(hostDevice).setName("Host phone");
        shadowOf(adapter).setBondedDevices(Collections.singleton(hostDevice));
        shadowOf(adapter).setEnabled(true);
        SetupClientActivity setup = Robolectric.buildActivity(SetupClientActivity.class,
                new Intent().putExtra("multiplayer_type", "bluetooth")).setup().get();
        ((TextView) setup.findViewById(R.id.setup_client_player_name_edittext)).setText("Bo");
        setup.findViewById(R.id.setup_client_join_game_button).performClick();
        ActivityController<BluetoothClientMultiplayerGameActivity> controller = Robolectric.buildActivity(
                BluetoothClientMultiplayerGameActivity.class, shadowOf(setup).getNextStartedActivity()).setup();
        BluetoothClientMultiplayerGameActivity client = controller.get();

        // The client asks for a device through an activity for result. The test runs
        // DeviceListActivity with that intent and hands its result back.
        Intent pick = shadowOf(client).getNextStartedActivityForResult().intent;
        DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class, pick).setup().get();
        ListView devices = (ListView) list.findViewById(R.id.device_list);
        // Each entry shows the name and then the address on a second line.
        assertEquals("Host phone\n00:11:22:33:44:66", devices.getAdapter().getItem(0));
        devices.performItemClick(null, 0, 0);
        assertTrue(list.isFinishing());
        // Paused before the result and resumed after, as when returning from another activity.
        controller.pause();
        shadowOf(client).receiveResult(pick, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        controller.resume();

        // Robolectric gives every outgoing connection the same socket
        BluetoothSocket socket = hostDevice.createRfcommSocketToServiceRecord(UUID.randomUUID());
        toApp = shadowOf(socket).getInputStreamFeeder();
        fromApp = shadowOf(socket).getOutputStreamSink();
        // Taken from the first link so that the next PLAYER_NEW comes from the reconnected one.
        next("PLAYER_NEW");
        // The link drops; the host connects to the listening device again
        reconnect(controller, hostDevice);
        JSONObject hello = next("PLAYER_NEW");
        assertEquals(myId, hello.getString("player_id"));
        assertEquals("Bo", hello.getString("player_name"));
        // Names and ids go in matching order, with a player count of 2.
        send(builder.createPlayerNewMessage(new JSONArray().put("Host").put("Bo"), new JSONArray().put(OTHER).put(myId), 2));
        TextView info = (TextView) client.findViewById(R.id.activity_client_info_textview);
        waitFor("player list", () -> info.getText().toString().equals("Players 2/2:\nHost\nBo"));
        // The maze id must name a maze that MazeStorage knows.
        send(builder.createGameStartMessage(MazeStorage.getInstance(app).getRandomMaze(Maze.Difficulty.Easy).id.toString(), true));
        awaitMaze(client);

        Player me = client.gameModel.getPlayerById(myId);
        Player other = client.gameModel.getPlayerById(OTHER);
        CardinalDirection way = me.isValidMove(CardinalDirection.East) ? CardinalDirection.East : CardinalDirection.South;
        // The host's move is sent first and waited for, then the client taps the same way, so both
        // end on one cell.
        send(builder.createPlayerMoveMessage(OTHER, new Coordinate(0, 0, 0), way));
        waitFor("the host's move", () -> !other.currentMazePosition.equals(new Coordinate(0, 0, 0)));
        tap(client, way);
        JSONObject move = next("PLAYER_MOVE");
        assertEquals(myId, move.getString("player_id"));
        assertEquals(0, move.getInt("current_layer") + move.getInt("current_row") + move.getInt("current_column"));
        assertEquals(way.name(), move.getString("move_direction"));
        assertTrue(me.currentMazePosition.equals(other.currentMazePosition));
        // Show tail is on: the local player's tail is drawn in red
        GraphicalElements elements = ReflectionHelpers.getField(client.mazeView, "graphicalElements");
        // The elements are laid out for a 480×800 canvas and updated before drawing.
        elements.setWidthAndHeight(480, 800);
        elements.Update();
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        elements.Draw(canvas, false);
        // The legacy canvas shadow records each drawn line with its paint, so the red lines can be
        // counted.
        ShadowLegacyCanvas drawn = Shadow.extract(canvas);
        int redLines = 0;
        for (int i = 0; i < drawn.getLinePaintHistoryCount(); i++) {
            redLines += drawn.getDrawnLine(i).paint.getColor() == Color.RED ? 1 : 0;
        }
        assertTrue(redLines > 0);

        send(builder.createGameFinishedMessage(OTHER));
        waitFor("dialog", () -> client.multiplayerDialogFragment != null && client.multiplayerDialogFragment.getView() != null);
        // "Host" comes from the player list sent above.
        assertEquals("Player Host won the game!", ShadowToast.getTextOfLatestToast());
        send(builder.createGameRematchMessage(OTHER));
        // The host's rematch request shows in the count before the client adds its own.
        waitFor("rematch count", () -> dialogText(client).equals("1/2 want a rematch"));
        client.multiplayerDialogFragment.getView().findViewById(R.id.multiplayer_dialog_rematch_button).performClick();
        assertEquals(myId, next("GAME_REMATCH").getString("player_id"));
        send(builder.createGameStartMessage(MazeStorage.getInstance(app).getRandomMaze(Maze.Difficulty.Easy).id.toString(), true));
        // A new GAME_START closes the dialog.
        waitFor("dialog closed", () -> client.multiplayerDialogFragment == null);
        awaitMaze(client);
        send(builder.createGameTerminateMessage(OTHER));
        // GAME_TERMINATE from the host finishes the client.
        waitFor("quit", client::isFinishing);
        controller.pause().stop().destroy();
    }

    /**
     * Opens the host screen from the setup screen, turns Bluetooth on when asked and connects the
     * test's device to the listening socket.
     */
    private ActivityController<BluetoothServerMultiplayerGameActivity> startHost(int difficulty) throws Exception {
        SetupServerActivity setup = Robolectric.buildActivity(SetupServerActivity.class,
                new Intent().putExtra("multiplayer_type", "bluetooth")).setup().get();
        ((TextView) setup.findViewById(R.id.setup_server_player_name_edittext)).setText("Host");
        ((Spinner) setup.findViewById(R.id.setup_server_difficulty_spinner)).setSelection(difficulty);
        setup.findViewById(R.id.setup_server_host_game_button).performClick();
        ActivityController<BluetoothServerMultiplayerGameActivity> controller = Robolectric.buildActivity(
                BluetoothServerMultiplayerGameActivity.class, shadowOf(setup).getNextStartedActivity()).setup();
        ShadowActivity host = shadowOf(controller.get());
        // The host first asks to be discoverable and then to enable Bluetooth, in that order.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, host.getNextStartedActivityForResult().intent.getAction());
        Intent enable = host.getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());
        // No service exists until Bluetooth is enabled.
        assertNull(ReflectionHelpers.getField(controller.get(), "bluetoothService"));

        // Bluetooth is turned on and RESULT_OK is delivered between pause and resume. After this
        // the service exists and listens, which connect needs.
        controller.pause();
        shadowOf(adapter).setEnabled(true);
        host.receiveResult(enable, Activity.RESULT_OK, null);
        controller.resume();
        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(device).setName("Guest phone");
        connect(controller, device);
        return controller;
    }

    /** The test's device connects to the app's listening socket. */
    private void connect(ActivityController<? extends MultiplayerGameActivity> controller, BluetoothDevice device) {
        BluetoothServerSocket listening = ReflectionHelpers.getField(
                ReflectionHelpers.getField(controller.get(), "bluetoothService"), "serverSocket");
        BluetoothSocket socket = shadowOf(listening).deviceConnected(device);
        // The accepted socket's streams replace those of any earlier link.
        toApp = shadowOf(socket).getInputStreamFeeder();
        fromApp = shadowOf(socket).getOutputStreamSink();
    }

    /** The link drops; back in front, the app listens again and the device connects anew. */
    private void reconnect(ActivityController<? extends MultiplayerGameActivity> controller, BluetoothDevice device)
            throws Exception {
        BluetoothService service = ReflectionHelpers.getField(controller.get(), "bluetoothService");
        // Closing the feeder ends the app's read. The test waits for STATE_NONE before the pause
        // and resume, so the app listens afresh.
        toApp.close();
        waitFor("link lost", () -> service.getState() == BluetoothService.STATE_NONE);
        controller.pause().resume();
        connect(controller, device);
    }

    /**
     * The test's device runs the app's own client controller, wired to the shadow socket, and joins.
     * Returns once the host's maze is shown.
     */
    private RemoteClientController joinHost(MultiplayerGameActivity host, Maze.Difficulty difficulty) throws Exception {
        // While the host is alone, the player list holds only its own id.
        assertEquals(new JSONArray().put(myId).toString(), next("PLAYER_NEW").getJSONArray("player_ids").toString());
        // sendMessage is overridden so everything the controller sends is written straight to
        // toApp.
        BluetoothService wire = new BluetoothService(app, null) {
            @Override
            public void sendMessage(JSONObject message) {
                send(message);
            }
        };
        // Only the device's id OTHER and the name "Guest" are given; the other arguments are null.
        RemoteClientController guest = new RemoteClientController(null, wire, null, null, null, OTHER, "Guest");
        guest.sendPlayerNew();
        // After the join, the host sends the list with both ids.
        assertEquals(new JSONArray().put(myId).put(OTHER).toString(), next("PLAYER_NEW").getJSONArray("player_ids").toString());
        JSONObject start = next("GAME_START");
        assertEquals(difficulty, mazeOf(start).difficulty);
        assertEquals("Players 2/2:\nHost\nGuest",
                ((TextView) host.findViewById(R.id.activity_client_info_textview)).getText().toString());
        // The maze view is not attached yet when GAME_START is read; awaitMaze waits for it.
        assertNull(host.frameLayout.getParent());
        awaitMaze(host);
        return guest;
    }

    /** The device moves its player into the goal; the host shows who won. */
    private void finishGame(MultiplayerGameActivity host, RemoteClientController guest) throws Exception {
        GameModel model = host.gameModel;
        // The goal is the last row and last column of layer 0, indexed in the same layer, row,
        // column order that cell uses.
        Cell goal = model.maze.get(0).get(model.maze.get(0).size() - 1).get(model.maze.get(0).get(0).size() - 1);
        // Any neighbour of the goal will do; the loop below finds the direction from it into the
        // goal.
        Cell from = goal.compassNeighbours.neighbours.values().iterator().next();
        for (Map.Entry<CardinalDirection, Cell> way : from.compassNeighbours.neighbours.entrySet()) {
            if (way.getValue() == goal) {
                guest.sendPlayerMove(new Coordinate(from.layerNumber, from.columnNumber, from.rowNumber), way.getKey(), true);
            }
        }
        // The host passes on GAME_FINISHED with the device's id.
        assertEquals(OTHER, next("GAME_FINISHED").getString("player_id"));
        waitFor("dialog", () -> host.multiplayerDialogFragment != null && host.multiplayerDialogFragment.getView() != null);
    }

    private Maze mazeOf(JSONObject gameStart) throws Exception {
        return MazeStorage.getInstance(app).getMazeById(gameStart.getString("maze_id"));
    }

    private static Cell cell(GameModel model, Coordinate position) {
        // The maze is indexed layer, row, column, from z, y and x.
        return model.maze.get(position.z).get(position.y).get(position.x);
    }

    private static String dialogText(MultiplayerGameActivity game) {
        return ((TextView) game.multiplayerDialogFragment.getView()
                .findViewById(R.id.multiplayer_dialog_player_won_textview)).getText().toString();
    }

    private void awaitMaze(MultiplayerGameActivity game) throws Exception {
        // The maze counts as shown once frameLayout is attached and the control view has a width,
        // which tap needs.
        waitFor("maze", () -> game.frameLayout != null && game.frameLayout.getParent() != null
                && game.controlView.getWidth() > 0);
    }

    /** Touches the control ring halfway out, in the given direction, and reads what the app sent. */
    private void tap(MultiplayerGameActivity game, CardinalDirection direction) throws Exception {
        // For a 480×800 view the centre is (240, 400) and r = (240 − 10) × 0.6 = 138. East then
        // touches (378, 399), one pixel off the axis.
        float x = game.controlView.getWidth() / 2f, y = game.controlView.getHeight() / 2f;
        float r = (Math.min(x, y) - 10) * 0.6f;
        float[] offset = direction == CardinalDirection.North ? new float[] { 1, -r }
                : direction == CardinalDirection.East ? new float[] { r, -1 }
                : direction == CardinalDirection.South ? new float[] { 1, r } : new float[] { -r, 1 };
        game.controlView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x + offset[0], y + offset[1], 0));
        // A condition that is always true runs the looper once and reads what the tap sent.
        waitFor("tap", () -> true);
    }

    private void send(JSONObject message) {
        try {
            // Every message ends with a newline, the framing that waitFor splits on.
            toApp.write((message + "\n").getBytes("UTF-8"));
            toApp.flush();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The next message of this type the app sends; earlier ones of other types are passed over. */
    private JSONObject next(String type) throws Exception {
        // Waits until a message of the type is present. Earlier messages of other types are then
        // dropped from inbox for good.
        waitFor(type, () -> inbox.stream().anyMatch(m -> m.optString("message_type").equals(type)));
        JSONObject message;
        do {
            message = inbox.removeFirst();
        } while (!message.optString("message_type").equals(type));
        return message;
    }

    /** Runs the main looper and reads what the app sent until the condition holds. */
    private void waitFor(String what, BooleanSupplier condition) throws Exception {
        // Fails with "waiting for" and the given label after 10 seconds.
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            byte[] buffer = new byte[4096];
            // Only available bytes are read, so the loop never blocks on the socket.
            while (fromApp != null && fromApp.available() > 0) {
                partial.write(buffer, 0, fromApp.read(buffer));
            }
            String text = partial.toString("UTF-8");
            int end;
            while ((end = text.indexOf('\n')) >= 0) {
                inbox.add(new JSONObject(text.substring(0, end)));
                text = text.substring(end + 1);
            }
            // The unfinished remainder is put back so that the next pass completes the line.
            partial.reset();
            partial.write(text.getBytes("UTF-8"));
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("waiting for " + what, System.currentTimeMillis() < deadline);
            // The short sleep lets the app's background threads write before the next pass.
            Thread.sleep(10);
        }
    }
}
