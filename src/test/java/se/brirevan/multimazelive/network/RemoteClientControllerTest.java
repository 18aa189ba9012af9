/*
 * Runs a real LobbyServer on LOBBY_PORT and three UdpPeer sockets on loopback that play the
 * servers. The RemoteClientController uses an InternetService, and its screen is a dynamic proxy
 * that logs each call. The first test registers two servers with the lobby, checks the list the
 * controller shows, and follows the join handshake to the chosen server's private address. The
 * second test checks that each peer's repeating SERVER_CONNECT sender can be stopped on its own.
 * setUp starts the lobby before the peers, and tearDown closes the controller's socket and then,
 * in a finally block, the peers and the lobby.
 */
package se.brirevan.multimazelive.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static se.brirevan.multimazelive.network.UdpPeer.APP_PORT;
import static se.brirevan.multimazelive.network.UdpPeer.LOBBY_PORT;
import static se.brirevan.multimazelive.network.UdpPeer.waitFor;

import android.content.Context;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import lobby.LobbyServer;
import se.brirevan.multimazelive.TestSupport;
import se.brirevan.multimazelive.model.Maze;
import se.brirevan.multimazelive.utilities.Configuration;
import se.brirevan.multimazelive.utilities.MessageBuilder;

@RunWith(RobolectricTestRunner.class)
public class RemoteClientControllerTest {

    private final MessageBuilder builder = new MessageBuilder();
    // What the controller hands the screen: method name, then its arguments
    private final List<Object[]> calls = new ArrayList<Object[]>();
    private LobbyServer lobby;
    private UdpPeer a, b, c;
    private RemoteClientController controller;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        lobby = new LobbyServer(LOBBY_PORT);
        lobby.start();
        a = new UdpPeer();
        b = new UdpPeer();
        c = new UdpPeer();
    }

    @After
    public void tearDown() throws Exception {
        try {
            controller.closeSocket();
        } finally {
            a.close();
            b.close();
            c.close();
            lobby.stop();
        }
    }

    private RemoteClientController newController() {
        Context context = RuntimeEnvironment.getApplication();
        // Every method of IncomingInterface returns void, as Screen shows, so the proxy can return
        // null after logging the method name and the argument array.
        IncomingInterface incoming = (IncomingInterface) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { IncomingInterface.class }, (proxy, method, args) -> {
                    synchronized (calls) {
                        calls.add(new Object[] { method.getName(), args });
                    }
                    return null;
                });
        // The name contains é, which takes two bytes in UTF-8 and is checked again when PLAYER_NEW
        // arrives.
        controller = new RemoteClientController(new InternetService(), null, Configuration.getInstance(context),
                incoming, null, "client-id", "Clément");
        return controller;
    }

    /**
     * Returns the first logged call with this name, polling through UdpPeer.waitFor, which idles
     * the main looper between checks and fails after 10 s.
     */
    private Object[] awaitCall(String name) {
        return waitFor(() -> {
            synchronized (calls) {
                return calls.stream().filter(call -> call[0].equals(name)).findFirst().orElse(null);
            }
        });
    }

    @Test
    public void listsEachServerAndConnectsToTheChosenOne() throws Exception {
        // Server a hosts at its own port; server b is reached privately at c's port
        a.send(builder.createServerNewMessage("id-a", "Alpha", 2, Maze.Difficulty.Easy, "127.0.0.1", a.port),
                LOBBY_PORT);
        // b announces c's port as its private port, so a message that reaches c proves the
        // controller used the private address and not b's sending port.
        b.send(builder.createServerNewMessage("id-b", "Beta", 4, Maze.Difficulty.Hard, "127.0.0.1", c.port),
                LOBBY_PORT);
        // Raises Beta's player count, so the expected counts are 1 for Alpha and 2 for Beta.
        b.send(builder.createServerPlayerNewMessage("id-b"), LOBBY_PORT);
        newController();

        @SuppressWarnings("unchecked")
        ArrayList<Server> servers = (ArrayList<Server>) ((Object[]) awaitCall("populateServerList")[1])[0];
        assertEquals(2, servers.size());
        // The expected public ports are the ports each announcement was sent from, so the lobby
        // takes the public port from the packet's source.
        int[] publicPorts = { a.port, b.port }, privatePorts = { a.port, c.port };
        for (int i = 0; i < 2; i++) {
            Server server = servers.get(i);
            // For i = 1 the expected values are id-b, Beta, maximum 2+2·1=4, current 1+1=2, Hard,
            // public b.port and private c.port.
            assertEquals(Arrays.asList(new String[] { "id-a", "id-b" }[i], new String[] { "Alpha", "Beta" }[i],
                    2 + 2 * i, 1 + i, new String[] { "Easy", "Hard" }[i], "127.0.0.1", publicPorts[i], "127.0.0.1",
                    privatePorts[i]),
                    Arrays.asList(server.id, server.name, server.maxNumberOfPlayers, server.currentNumberOfPlayers,
                            server.difficulty, server.publicIp.getHostAddress(), server.publicPort,
                            server.privateIp.getHostAddress(), server.privatePort));
        }

        // The lobby passes the join on to b; SERVER_CONNECT goes to b's private address
        controller.handleServerChosen(1);
        // The lobby forwards the join to b, which is Beta's public address, and the client gives
        // APP_PORT as its own port, the port that c answers to below.
        JSONObject join = b.take("SERVER_CLIENT_CONNECT");
        assertEquals(Arrays.asList("id-b", "client-id", APP_PORT), Arrays.asList(join.getString("server_id"),
                join.getString("client_id"), join.getInt("client_public_port")));
        // b's private address is c's port, so the direct SERVER_CONNECT lands there.
        assertEquals("client-id", c.take("SERVER_CONNECT").getString("peer_id"));

        // The server answers from c: the client turns to the client view and sends PLAYER_NEW there
        c.send(builder.createServerConnectMessage("client-id"), APP_PORT);
        // A name with a letter of two bytes arrives whole
        JSONObject playerNew = c.take("PLAYER_NEW");
        // PLAYER_NEW goes to c, the address that answered.
        assertEquals(Arrays.asList("client-id", "Clément"),
                Arrays.asList(playerNew.getString("player_id"), playerNew.getString("player_name")));
        awaitCall("setActivityClient");
        // The unchosen server never gets SERVER_CONNECT, and the chosen server's public address
        // never gets PLAYER_NEW.
        assertNull(a.poll("SERVER_CONNECT"));
        assertNull(b.poll("PLAYER_NEW"));
    }

    @Test
    public void removeServerConnectStopsOnlyThatPeersConnectThread() throws Exception {
        newController();
        controller.sendServerConnect("peer-a", new ArrayList<Address>(Arrays.asList(new Address("127.0.0.1", a.port))));
        controller.sendServerConnect("peer-b", new ArrayList<Address>(Arrays.asList(new Address("127.0.0.1", b.port))));
        assertEquals("peer-a", a.take("SERVER_CONNECT").getString("peer_id"));
        assertEquals("peer-b", b.take("SERVER_CONNECT").getString("peer_id"));

        // Stopping sends one last SERVER_CONNECT; b's thread goes on, a's sends no more
        controller.removeServerConnect("peer-a");
        // Takes the final SERVER_CONNECT that stopping sends to a.
        a.take("SERVER_CONNECT");
        b.take("SERVER_CONNECT");
        // Gives a's thread 300 ms in which any further send would land, and the poll below then
        // expects none.
        Thread.sleep(300);
        assertNull(a.poll("SERVER_CONNECT"));
        controller.removeServerConnect("peer-b");
        b.take("SERVER_CONNECT");
        // Removing both peers leaves no connect thread registered.
        assertEquals(0, controller.connectThreads.size());
    }
}
