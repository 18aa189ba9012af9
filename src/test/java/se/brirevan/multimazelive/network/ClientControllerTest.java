/*
 * Feeds one message of each server type, built by MessageBuilder, into a RemoteClientController's
 * receiverHandler in the same form BluetoothService uses. It then checks, in order and with their
 * arguments, what the controller hands to the screen. Screen is a recording IncomingInterface that
 * ServerControllerTest also uses: each callback appends a short text, and take returns and clears
 * the list. Besides the calls, the test checks the maze id from the game start and the player list
 * written into the TextView.
 */
package se.brirevan.multimazelive.network;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import se.brirevan.multimazelive.TestSupport;
import se.brirevan.multimazelive.model.Cell;
import se.brirevan.multimazelive.model.Coordinate;
import se.brirevan.multimazelive.utilities.MessageBuilder;

@RunWith(RobolectricTestRunner.class)
public class ClientControllerTest {

    /** Writes down what a controller hands to the game screen. */
    static class Screen implements IncomingInterface {
        /**
         * Holds everything recorded since the last take, in call order.
         */
        private final List<String> calls = new ArrayList<>();
        /**
         * Kept apart from the call log because the recorded "start" text shows only showTail.
         */
        String lastMazeId;

        /**
         * The colour is recorded as received, so the expected strings show which colour the
         * controller chose for each player.
         */
        public void handlePlayerNew(String id, String name, String color) { calls.add("new " + id + " " + name + " " + color); }
        public void handleGameStart(String mazeId, boolean showTail) { lastMazeId = mazeId; calls.add("start " + showTail); }
        public void handlePlayerMove(String id, Coordinate from, Cell.CardinalDirection way) { calls.add("move " + id + " " + from + " " + way); }
        public void handlePlayerBooster(String boosterId, String playerId) { calls.add("booster " + boosterId + " " + playerId); }
        public void handleGameFinished(String playerId) { calls.add("finished " + playerId); }
        public void handleGameTerminated() { calls.add("terminated"); }
        public void handleGameRematch(String playerId) { calls.add("rematch " + playerId); }
        /**
         * Both this call and populateServerList are recorded by name only; the server list itself
         * is not recorded.
         */
        public void setActivityClient() { calls.add("client layout"); }
        public void populateServerList(ArrayList<Server> servers) { calls.add("servers"); }

        /** The calls since the last take, comma separated. */
        String take() {
            // Gives "" when nothing was called, which ServerControllerTest compares against to
            // prove that no call happened.
            String text = String.join(", ", calls);
            calls.clear();
            return text;
        }
    }

    @Before
    public void setUp() {
        // Clears the singletons so that no state from an earlier test reaches the controller.
        TestSupport.resetSingletons();
    }

    @Test
    public void eachServerMessageReachesTheScreen() {
        Screen screen = new Screen();
        TextView players = new TextView(RuntimeEnvironment.getApplication());
        // No service, link or configuration is needed, because the test only drives
        // receiverHandler; "me" and "Me" are this client's own id and name.
        RemoteClientController client = new RemoteClientController(null, null, null, screen, players, "me", "Me");
        MessageBuilder builder = new MessageBuilder();
        String booster = "a1dfc178-572a-34a2-a89c-58cf21a5ed5f";
        // The last entry is not JSON; the expected output has no entry for it, so the controller
        // must drop it without any screen call.
        Object[] messages = {
                builder.createPlayerNewMessage(new JSONArray().put("Host").put("Me"), new JSONArray().put("host").put("me"), 3),
                builder.createGameStartMessage("maze-1", false),
                builder.createPlayerMoveMessage("host", new Coordinate(1, 4, 4), Cell.CardinalDirection.Down),
                builder.createPlayerBoosterMessage(booster, "host"),
                builder.createGameFinishedMessage("host"),
                builder.createGameRematchMessage("host"),
                builder.createGameTerminateMessage("host"),
                "not a message" };
        for (Object message : messages) {
            // As BluetoothService hands over each line it receives
            Message received = client.receiverHandler.obtainMessage(2);
            Bundle data = new Bundle();
            data.putString("message_text", message.toString());
            received.setData(data);
            received.sendToTarget();
        }
        // A single idle runs every queued message in the order it was sent.
        shadowOf(Looper.getMainLooper()).idle();

        // The move coordinate prints as (z:1,x:4,y:4), because Coordinate takes its arguments as
        // z, x, y.
        assertEquals("new host Host Blue, new me Me Blue, start false, move host (z:1,x:4,y:4) Down, booster " + booster
                + " host, finished host, rematch host, terminated", screen.take());
        assertEquals("maze-1", screen.lastMazeId);
        // There are 2 names in the PLAYER_NEW message against a maximum of 3, which gives "2/3"
        // followed by one name per line.
        assertEquals("Players 2/3:\nHost\nMe", players.getText().toString());
    }
}
