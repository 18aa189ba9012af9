/*
 * Wires a ServerController, a LocalClientController for the host and RemoteClientControllers for
 * joining players into one process. Each BluetoothService is replaced by a subclass whose
 * sendMessage hands the JSON straight to the other side's handleMessageJson, so a message is fully
 * handled, replies included, before the sending call returns. The server's single link leads to
 * the guest, and each player's link leads to the server. Both screens are Screen recorders. The
 * tests check announcing players, starting once the server is full, ignoring repeated and late
 * joiners, and starting again after every player asks for a rematch.
 */
package se.brirevan.multimazelive.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.TextView;

import java.util.function.Consumer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import se.brirevan.multimazelive.MazeStorage;
import se.brirevan.multimazelive.TestSupport;
import se.brirevan.multimazelive.model.Cell;
import se.brirevan.multimazelive.model.Coordinate;
import se.brirevan.multimazelive.model.Maze;
import se.brirevan.multimazelive.utilities.Configuration;

/**
 * The host's server with its local player, and a joining player whose Bluetooth link is joined to
 * the server's in process. Both players announce the same source address, as two phones without a
 * network do.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerControllerTest {

    private final ClientControllerTest.Screen hostScreen = new ClientControllerTest.Screen();
    private final ClientControllerTest.Screen guestScreen = new ClientControllerTest.Screen();
    private Context app;
    private ServerController server;
    private LocalClientController host;
    private RemoteClientController guest;

    @Before
    public void setUp() {
        TestSupport.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        Configuration configuration = Configuration.getInstance(app);
        // The lambda reads the guest field when a message is sent, so guest can be assigned after
        // the server; "" and -1 are the same source address for every sender.
        server = new ServerController(null, link(message -> guest.handleMessageJson(message, "", -1)), configuration,
                new TextView(app), "Hall", 2, Maze.Difficulty.Easy, true);
        // The host calls the server directly, with no link in between.
        host = new LocalClientController(server, configuration, hostScreen, new TextView(app), "host", "Host");
        guest = player("guest", "Guest", guestScreen);
    }

    @Test
    public void storedPlayerIsIgnoredAndAFullServerStartsTheGame() {
        host.sendPlayerNew();
        assertEquals("new host Host Blue", hostScreen.take());
        // The guest sees the host's announcement because the server passes it over its link to the
        // guest.
        assertEquals("new host Host Blue", guestScreen.take());
        // A second PLAYER_NEW with the same id produces no call on either screen.
        host.sendPlayerNew();
        assertEquals("", hostScreen.take() + guestScreen.take());
        assertFalse(server.gameStarted);

        guest.sendPlayerNew();
        // The second player fills the 2-player server: both screens get the whole player list
        // again, followed by the start.
        assertEquals("new host Host Blue, new guest Guest Blue, start true", hostScreen.take());
        assertEquals("new host Host Blue, new guest Guest Blue, start true", guestScreen.take());
        assertTrue(server.gameStarted);
        // The started maze id resolves in MazeStorage to a maze of the server's difficulty.
        assertEquals(Maze.Difficulty.Easy, MazeStorage.getInstance(app).getMazeById(hostScreen.lastMazeId).difficulty);

        ClientControllerTest.Screen lateScreen = new ClientControllerTest.Screen();
        // A third player on a full, started server causes no call on any screen.
        player("late", "Late", lateScreen).sendPlayerNew();
        assertEquals("", hostScreen.take() + guestScreen.take() + lateScreen.take());
    }

    @Test
    public void rematchStartsANewGameWhenEveryPlayerAsked() {
        host.sendPlayerNew();
        guest.sendPlayerNew();
        hostScreen.take();
        // Repeats the finish and rematch so that a second rematch also starts a game.
        for (int round = 0; round < 2; round++) {
            // Passing true makes this move finish the game, so the host sees the move and then the
            // finish.
            guest.sendPlayerMove(new Coordinate(0, 2, 5), Cell.CardinalDirection.East, true);
            assertEquals("move guest (z:0,x:2,y:5) East, finished guest", hostScreen.take());
            // Clears the guest's record without checking it.
            guestScreen.take();
            host.sendGameRematch("host");
            assertEquals("rematch host", hostScreen.take());
            assertEquals("rematch host", guestScreen.take());
            guest.sendGameRematch("guest");
            // The game starts again only once both players have asked for a rematch.
            assertEquals("start true", hostScreen.take());
            assertEquals("start true", guestScreen.take());
        }
    }

    /** A joining player whose messages go straight to the server. */
    private RemoteClientController player(String id, String name, IncomingInterface screen) {
        // Every joining player shares the same "" and -1 source, as the class comment describes.
        return new RemoteClientController(null, link(message -> server.handleMessageJson(message, "", -1)), null,
                screen, new TextView(app), id, name);
    }

    /**
     * Created with a null handler; because sendMessage is overridden, this service never uses
     * Bluetooth.
     */
    private BluetoothService link(Consumer<JSONObject> receiver) {
        return new BluetoothService(app, null) {
            @Override
            public void sendMessage(JSONObject message) {
                receiver.accept(message);
            }
        };
    }
}
