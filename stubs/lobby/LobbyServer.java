/*
 * Stand-in for the Wi-Fi lobby server, which can't be had here.
 */
package lobby;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Wi-Fi lobby server: a small UDP program on 127.0.0.1, port 4444 unless given.
 * It keeps the hosted games that announce themselves, lists them and puts a joining player in
 * touch with the chosen game. It answers only to the address a message came from.
 * Start by hand with main (optional argument: the port), or in-process with start() and stop().
 */
public class LobbyServer {

    // SERVER_LIST array name, then the key it is read from in a stored server
    private static final String[][] LIST_KEYS = {
            { "server_ids", "server_id" },
            { "server_names", "server_name" },
            { "max_number_of_players", "max_number_of_players" },
            { "current_number_of_players", "current_number_of_players" },
            { "difficulties", "difficulty" },
            { "server_public_ips", "server_public_ip" },
            { "server_public_ports", "server_public_port" },
            { "server_private_ips", "server_private_ip" },
            { "server_private_ports", "server_private_port" } };

    private final DatagramSocket socket;
    // Registered servers by server id: their SERVER_NEW plus player count and public address
    private final Map<String, JSONObject> servers = new LinkedHashMap<String, JSONObject>();
    private Thread thread;

    public LobbyServer(int port) throws IOException {
        socket = new DatagramSocket(port, InetAddress.getLoopbackAddress());
    }

    public static void main(String[] args) throws IOException {
        LobbyServer lobby = new LobbyServer(args.length > 0 ? Integer.parseInt(args[0]) : 4444);
        System.out.println("Lobby stand-in listening on 127.0.0.1:" + lobby.socket.getLocalPort());
        lobby.serve();
    }

    public void start() {
        thread = new Thread(this::serve, "LobbyServer");
        thread.start();
    }

    public void stop() throws InterruptedException {
        socket.close();
        thread.join();
    }

    private void serve() {
        byte[] buffer = new byte[1500];
        while (!socket.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                socket.receive(packet);
                handle(new JSONObject(new String(buffer, 0, packet.getLength(), "UTF-8")),
                        packet.getAddress(), packet.getPort());
            } catch (JSONException | IOException e) {
                if (!socket.isClosed()) {
                    System.err.println("Lobby stand-in: " + e);
                }
            }
        }
    }

    private void handle(JSONObject message, InetAddress fromIp, int fromPort) throws JSONException, IOException {
        String type = message.getString("message_type");
        JSONObject server = servers.get(message.optString("server_id"));
        if (type.equals("SERVER_NEW")) {
            message.put("current_number_of_players", 1);
            message.put("server_public_ip", fromIp.getHostAddress());
            message.put("server_public_port", fromPort);
            servers.put(message.getString("server_id"), message);
        } else if (type.equals("SERVER_LIST")) {
            JSONObject list = new JSONObject().put("message_type", "SERVER_LIST");
            for (String[] keys : LIST_KEYS) {
                JSONArray values = new JSONArray();
                for (JSONObject each : servers.values()) {
                    values.put(each.opt(keys[1]));
                }
                list.put(keys[0], values);
            }
            send(list, fromIp, fromPort);
        } else if (type.equals("SERVER_CLIENT_CONNECT") && server != null) {
            message.put("client_public_ip", fromIp.getHostAddress());
            message.put("client_public_port", fromPort);
            send(message, InetAddress.getByName(server.getString("server_public_ip")),
                    server.getInt("server_public_port"));
        } else if (type.equals("SERVER_PLAYER_NEW") && server != null) {
            server.put("current_number_of_players", server.getInt("current_number_of_players") + 1);
        } else if (type.equals("SERVER_FULL") || type.equals("SERVER_QUIT")) {
            servers.remove(message.optString("server_id"));
        } else if (type.equals("SERVER_AVAILABLE")) {
            send(message, fromIp, fromPort);
        }
    }

    private void send(JSONObject message, InetAddress ip, int port) throws IOException {
        byte[] bytes = message.toString().getBytes("UTF-8");
        socket.send(new DatagramPacket(bytes, bytes.length, ip, port));
    }
}
