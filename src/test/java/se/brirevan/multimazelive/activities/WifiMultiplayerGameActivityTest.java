/*
 * Drives the WiFi multiplayer game screen over real UDP: each test starts a LobbyServer on
 * LOBBY_PORT and a UdpPeer that acts as the other player. The peer sends JSON built by
 * MessageBuilder and blocks in take until a reply of a given message type arrives. One test hosts
 * a game that the peer joins through the lobby. Another joins a game the peer listed in the lobby.
 * The third leaves the screen before its client controller exists. UI checks use waitFor, either
 * to wait on a condition or to get the first non-null result.
 */
package se.brirevan.multimazelive.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static se.brirevan.multimazelive.network.UdpPeer.APP_PORT;
import static se.brirevan.multimazelive.network.UdpPeer.LOBBY_PORT;
import static se.brirevan.multimazelive.network.UdpPeer.waitFor;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import lobby.LobbyServer;
import se.brirevan.multimazelive.MazeStorage;
import se.brirevan.multimazelive.R;
import se.brirevan.multimazelive.TestSupport;
import se.brirevan.multimazelive.model.Cell.CardinalDirection;
import se.brirevan.multimazelive.model.Coordinate;
import se.brirevan.multimazelive.model.Maze;
import se.brirevan.multimazelive.model.Player;
import se.brirevan.multimazelive.network.UdpPeer;
import se.brirevan.multimazelive.utilities.MessageBuilder;
import se.brirevan.multimazelive.utilities.NetworkUtilities;

@RunWith(RobolectricTestRunner.class)
public class WifiMultiplayerGameActivityTest {

    /**
     * Builds the JSON messages the peer sends to the lobby and to the game.
     */
    private final MessageBuilder builder = new MessageBuilder();
    private LobbyServer lobby;
    private UdpPeer peer;
    /**
     * Kept so tearDown can pause, stop and destroy the game screen a test started; it stays null
     * if no test started one.
     */
    private ActivityController<WifiMultiplayerGameActivity> game;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        lobby = new LobbyServer(LOBBY_PORT);
        lobby.start();
        peer = new UdpPeer();
    }

    @After
    public void tearDown() throws Exception {
        // The finally block closes the peer socket and stops the lobby even if taking the screen
        // down throws, so the next test can bind the same ports.
        try {
            if (game != null) {
                game.pause().stop().destroy();
            }
        } finally {
            peer.close();
            lobby.stop();
        }
    }

    /** Fills in the setup screen as a user would, presses its button and starts what it fires. */
    private WifiMultiplayerGameActivity startFromSetup(Class<? extends MultiMazeLiveActivity> setup,
            int nameField, String name, int button) {
        // The "wifi" extra makes the setup screen start the WiFi game.
        MultiMazeLiveActivity screen = Robolectric.buildActivity(setup,
                new Intent().putExtra("multiplayer_type", "wifi")).setup().get();
        ((EditText) screen.findViewById(nameField)).setText(name);
        screen.findViewById(button).performClick();
        // The game is built from the intent the button fired, so it gets exactly the extras the
        // setup screen put in.
        game = Robolectric.buildActivity(WifiMultiplayerGameActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup();
        return game.get();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** Waits until the game screen shows a maze laid out other than the one given. */
    private static FrameLayout awaitMaze(WifiMultiplayerGameActivity activity, FrameLayout previous) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        // Returns null until the content view's first child is the maze frame, that frame is not
        // the previous one, and the control ring has a measured width. Only then can taps land at
        // computed points. Passing null accepts the first maze; passing the old frame waits for
        // the rematch maze.
        return waitFor(() -> content.getChildAt(0) == activity.frameLayout && activity.frameLayout != previous
                && activity.controlView.getWidth() > 0 ? activity.frameLayout : null);
    }

    /** A way out of the start cell, which is open to the east or to the south. */
    private static CardinalDirection openDirection(WifiMultiplayerGameActivity activity) {
        // Reads the start cell at index 0 of each nesting level. If it has no east neighbour,
        // south is returned without being checked.
        return activity.gameModel.maze.get(0).get(0).get(0).compassNeighbours
                .hasNeighbourInDirection(CardinalDirection.East) ? CardinalDirection.East : CardinalDirection.South;
    }

    /** Taps the control ring towards east or south. */
    private static void tapRing(View ring, CardinalDirection direction) {
        // Integer halving comes first: a 200×200 ring gives (100 − 10) × 0.66 = 59.4. An east tap
        // then lands at (159.4, 101) and a south tap at (101, 159.4).
        float radius = (Math.min(ring.getWidth(), ring.getHeight()) / 2 - 10) * 0.66f;
        boolean east = direction == CardinalDirection.East;
        float x = ring.getWidth() / 2 + (east ? radius : 1);
        float y = ring.getHeight() / 2 + (east ? 1 : radius);
        // Only a press is sent; the tests expect that press alone to send a PLAYER_MOVE.
        ring.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
    }

    private static View dialogButton(WifiMultiplayerGameActivity activity, int id) {
        // Waits for the dialog fragment and its view to exist before looking up the button.
        return waitFor(() -> activity.multiplayerDialogFragment != null
                ? activity.multiplayerDialogFragment.getView() : null).findViewById(id);
    }

    private JSONObject lobbyList() throws Exception {
        // Asks the lobby for its game list; take waits for the SERVER_LIST reply.
        peer.send(builder.createServerListMessage(), LOBBY_PORT);
        return peer.take("SERVER_LIST");
    }

    private void reachGoal(CardinalDirection direction) throws Exception {
        // The peer reports a move from the start cell. The host must then send GAME_FINISHED
        // naming the peer as the one who finished.
        peer.send(builder.createPlayerMoveMessageFromClient("peer-id", "Peer", new Coordinate(0, 0, 0),
                direction, true), APP_PORT);
        assertEquals("peer-id", peer.take("GAME_FINISHED").getString("player_id"));
    }

    @Test
    public void hostsThroughTheLobbyAndPlaysWithAJoiningPlayer() throws Exception {
        WifiMultiplayerGameActivity host = startFromSetup(SetupServerActivity.class,
                R.id.setup_server_player_name_edittext, "Host", R.id.setup_server_host_game_button);
        // The host's info text names the host only after it has set up its game.
        waitFor(() -> text(host.findViewById(R.id.activity_client_info_textview)).contains("Host"));
        ViewGroup hostLayout = (ViewGroup) host.findViewById(R.id.activity_client_layout);
        // The last child of the layout shows the local address and port 6000.
        assertEquals("Listening on: " + NetworkUtilities.getInstance().getLocalIpAddress() + ":6000",
                text(hostLayout.getChildAt(hostLayout.getChildCount() - 1)));

        // The lobby lists the host's game, which a player then joins through the lobby. As behind
        // a router, the player's private address is not the public one the lobby sees, and nothing
        // answers there.
        JSONObject list = lobbyList();
        // Index 0 is the host's game: it listens on APP_PORT and holds 1 of 2 players.
        assertEquals(APP_PORT, list.getJSONArray("server_public_ports").getInt(0));
        assertEquals(1, list.getJSONArray("current_number_of_players").getInt(0));
        assertEquals(2, list.getJSONArray("max_number_of_players").getInt(0));
        peer.send(builder.createServerClientConnectMessage(list.getJSONArray("server_ids").getString(0),
                "peer-id", "localhost", 1), LOBBY_PORT);
        // The host answers at the address the lobby saw, from APP_PORT, naming the peer; the
        // private address given above is not used.
        JSONObject connect = peer.take("SERVER_CONNECT");
        assertEquals("peer-id", connect.getString("peer_id"));
        assertEquals(APP_PORT, connect.getInt("from_port"));
        peer.send(builder.createServerConnectMessage("peer-id"), APP_PORT);
        // The clock starts before the peer's PLAYER_NEW, so the check below measures the delay
        // from joining to the maze showing.
        long started = System.currentTimeMillis();
        peer.send(new JSONObject().put("message_type", "PLAYER_NEW").put("player_id", "peer-id")
                .put("player_name", "Peer").put("player_color", "Blue").put("source_ip", "127.0.0.1")
                .put("source_port", peer.port), APP_PORT);

        // The host answers the new player with every player's name, host first, and then starts
        // the game with a maze id.
        assertEquals("[\"Host\",\"Peer\"]", peer.take("PLAYER_NEW").getJSONArray("player_names").toString());
        String mazeId = peer.take("GAME_START").getString("maze_id");
        assertTrue(text(host.findViewById(R.id.activity_client_info_textview)).contains("Peer"));
        // A game that is full is no longer listed.
        assertEquals(0, lobbyList().getJSONArray("server_ids").length());

        // The maze shows 3 s after GAME_START; a move goes to the other player
        FrameLayout maze = awaitMaze(host, null);
        // At least 3000 ms have passed since the join.
        assertTrue(System.currentTimeMillis() - started >= 3000);
        assertEquals(mazeId, host.gameModel.mazeObject.id.toString());
        CardinalDirection direction = openDirection(host);
        tapRing(host.controlView, direction);
        JSONObject move = peer.take("PLAYER_MOVE");
        assertEquals(host.multimazeId, move.getString("player_id"));
        assertEquals(direction.toString(), move.getString("move_direction"));
        // The tap moved the host's own player off the start cell.
        assertNotEquals("(z:0,x:0,y:0)", host.gameModel.getPlayerById(host.multimazeId).currentMazePosition.toString());

        // The other player reaches the goal; both ask for a rematch and a new maze shows
        reachGoal(direction);
        dialogButton(host, R.id.multiplayer_dialog_rematch_button).performClick();
        assertEquals(host.multimazeId, peer.take("GAME_REMATCH").getString("player_id"));
        // With only the host asking for a rematch, the dialog shows 1 of 2 votes.
        assertTrue(text(host.multiplayerDialogFragment.getView().findViewById(R.id.multiplayer_dialog_player_won_textview))
                .startsWith("1/2"));
        // The peer's rematch completes the vote, so the host starts a new game.
        peer.send(builder.createGameRematchMessage("peer-id"), APP_PORT);
        peer.take("GAME_START");
        // Waits for a maze frame other than the first one.
        awaitMaze(host, maze);
        // The control ring takes input again in the new game.
        assertTrue(host.controlView.active);

        // After the next goal the host quits, which ends the game for both
        reachGoal(openDirection(host));
        dialogButton(host, R.id.multiplayer_dialog_quit_button).performClick();
        // Quitting sends GAME_TERMINATE to the peer and finishes the host screen.
        peer.take("GAME_TERMINATE");
        assertTrue(host.isFinishing());
    }

    @Test
    public void joinsAServerFromTheLobbyListAndPlays() throws Exception {
        // The peer hosts one game; another game with one joined player is listed too
        peer.send(builder.createServerNewMessage("game-1", "Peer game", 2, Maze.Difficulty.Easy, "127.0.0.1",
                peer.port), LOBBY_PORT);
        peer.send(builder.createServerNewMessage("game-2", "Big game", 3, Maze.Difficulty.Hard, "127.0.0.1",
                peer.port), LOBBY_PORT);
        peer.send(builder.createServerPlayerNewMessage("game-2"), LOBBY_PORT);

        WifiMultiplayerGameActivity client = startFromSetup(SetupClientActivity.class,
                R.id.setup_client_player_name_edittext, "Joiner", R.id.setup_client_join_game_button);
        ViewGroup list = (ViewGroup) client.findViewById(R.id.remote_client_linearlayout);
        // Rows appear in the order the games were registered.
        waitFor(() -> list.getChildCount() == 2);
        assertEquals("Peer game", text(list.getChildAt(0).findViewById(R.id.server_name)));
        assertEquals("1/2", text(list.getChildAt(0).findViewById(R.id.server_number_of_players)));
        assertEquals("Big game", text(list.getChildAt(1).findViewById(R.id.server_name)));
        assertEquals("2/3", text(list.getChildAt(1).findViewById(R.id.server_number_of_players)));
        assertEquals("Join server", text(list.getChildAt(1).findViewById(R.id.server_join)));

        // Join: the lobby tells the server, the server answers with SERVER_CONNECT, PLAYER_NEW follows
        list.getChildAt(0).findViewById(R.id.server_join).performClick();
        // Joining through the first row makes the lobby forward SERVER_CLIENT_CONNECT to the peer
        // as game-1's server. The message carries the client's address and port as the lobby saw
        // them.
        JSONObject join = peer.take("SERVER_CLIENT_CONNECT");
        assertEquals("game-1", join.getString("server_id"));
        assertEquals(client.multimazeId, join.getString("client_id"));
        assertEquals("127.0.0.1", join.getString("client_public_ip"));
        assertEquals(APP_PORT, join.getInt("client_public_port"));
        // The peer replies at the client's public port. The client then sends its PLAYER_NEW from
        // APP_PORT, followed by a SERVER_CONNECT of its own.
        peer.send(builder.createServerConnectMessage(client.multimazeId), join.getInt("client_public_port"));
        JSONObject playerNew = peer.take("PLAYER_NEW");
        assertEquals("Joiner", playerNew.getString("player_name"));
        assertEquals(APP_PORT, playerNew.getInt("from_port"));
        assertEquals(client.multimazeId, peer.take("SERVER_CONNECT").getString("peer_id"));
        // The info view exists only once the client has switched from the game list to the waiting
        // screen.
        assertNotNull(client.findViewById(R.id.activity_client_info_textview));

        // As the server, the peer lists both names and ids with a maximum of 2. The client shows
        // this as "Players 2/2:" followed by the names.
        peer.send(builder.createPlayerNewMessage(new JSONArray().put("Server").put("Joiner"),
                new JSONArray().put("server-player").put(client.multimazeId), 2), APP_PORT);
        waitFor(() -> text(client.findViewById(R.id.activity_client_info_textview)).equals("Players 2/2:\nServer\nJoiner"));
        // The maze is taken from the client's own storage, so the id in GAME_START resolves on the
        // client.
        String mazeId = MazeStorage.getInstance(client).getRandomMaze(Maze.Difficulty.Easy).id.toString();
        long started = System.currentTimeMillis();
        peer.send(builder.createGameStartMessage(mazeId, true), APP_PORT);

        // The maze shows 3 s later; moves go both ways; GAME_FINISHED shows the winner dialog
        awaitMaze(client, null);
        assertTrue(System.currentTimeMillis() - started >= 3000);
        assertEquals(mazeId, client.gameModel.mazeObject.id.toString());
        CardinalDirection direction = openDirection(client);
        tapRing(client.controlView, direction);
        JSONObject move = peer.take("PLAYER_MOVE");
        assertEquals("Joiner", move.getString("player_name"));
        assertEquals(direction.toString(), move.getString("move_direction"));
        Player server = client.gameModel.getPlayerById("server-player");
        // A move from the server player must update that player on the client; the wait ends when
        // it leaves the start cell.
        peer.send(builder.createPlayerMoveMessage("server-player", new Coordinate(0, 0, 0), direction), APP_PORT);
        waitFor(() -> !server.currentMazePosition.toString().equals("(z:0,x:0,y:0)"));
        peer.send(builder.createGameFinishedMessage("server-player"), APP_PORT);
        dialogButton(client, R.id.multiplayer_dialog_quit_button).performClick();
        // Quitting from the winner dialog turns the control ring off before GAME_TERMINATE is
        // taken.
        assertFalse(client.controlView.active);
        assertEquals(client.multimazeId, peer.take("GAME_TERMINATE").getString("player_id"));
        peer.send(builder.createGameTerminateMessage("server-player"), APP_PORT);
        // The server's own terminate lets the client screen finish.
        waitFor(() -> client.isFinishing());

        // SERVER_CONNECT stopped once the server answered: the one sent on stopping was the last
        int connects = 1;
        // The SERVER_CONNECT taken earlier counts as the first; any more still queued are counted
        // until poll returns null, and exactly one is expected.
        while (peer.poll("SERVER_CONNECT") != null) {
            connects++;
        }
        assertEquals(1, connects);
    }

    @Test
    public void leavingBeforeTheClientControllerExistsClosesWhatIsOpen() {
        // The controller is made 500 ms after the start
        ActivityController<WifiMultiplayerGameActivity> early = Robolectric.buildActivity(
                WifiMultiplayerGameActivity.class, new Intent().putExtra("is_server", false)).setup();
        // Torn down at once, before the delayed controller is made.
        early.pause().stop().destroy();
        // Waits for the controller that is still created after destroy, then closes its socket.
        waitFor(() -> early.get().clientController).closeSocket();
    }
}
