/*
 * Runs the host side of a multiplayer maze game: it admits players, relays moves, grants boosters,
 * and decides when a game starts, finishes or is rematched. Incoming JSON reaches the handle
 * methods through the receiverHandler registered on the internet and Bluetooth services. Each
 * outgoing game message goes through the private sendMessage, which sends to every remote client's
 * address and passes the same JSON to localClientController. The clients list, the boosters map,
 * winningPlayerId and the rematch counter are the shared state. When an internet service exists,
 * the host also reports to a lobby server under serverInstanceId when it is created, when a player
 * joins, when it is full and when it quits.
 */
package se.brirevan.multimazelive.network;

import android.util.Log;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.brirevan.multimazelive.MazeStorage;
import se.brirevan.multimazelive.model.Booster;
import se.brirevan.multimazelive.model.Cell;
import se.brirevan.multimazelive.model.Coordinate;
import se.brirevan.multimazelive.model.Maze;
import se.brirevan.multimazelive.utilities.Configuration;

/**
 * internetService, bluetoothService, receiverHandler, messageBuilder and sourceAddress are
 * assigned or read here without being declared, so they come from MultiplayerController.
 */
public class ServerController extends MultiplayerController implements
        OutgoingServerInterface {

    /**
     * Holds the boosters not yet claimed in the current maze, keyed by id. It is replaced on each
     * game start and shrinks as boosters are granted, and it is null until the first game start.
     */
    private HashMap<UUID, Booster> boosters;
    /**
     * Set by handlePlayerMove before sendGameFinished, and read when the finish message is built.
     */
    private String winningPlayerId;
    private String TAG = "Lundi";
    private String CLASSNAME = "ServerController::";
    /**
     * Pause in milliseconds before the game start and game finished messages are sent.
     */
    private final int DELAY_TIME = 50;
    /**
     * Only its zero value is tested, which marks the first admitted player as local.
     */
    private int numberOfPlayersConnected = 0;
    /**
     * Created as a Thread but only invoked through run(). The sleep therefore blocks the caller,
     * and no new thread is started.
     */
    private Thread sendGameStartDelayed = new Thread() {
        @Override
        public void run() {
            this.setName(CLASSNAME + "sendGameStartDelayed");
            try {
                sleep(DELAY_TIME);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            sendMessage(createGameStartMessage());
        }
    };
    /**
     * Builds the finish message only after the sleep, so it uses whatever winningPlayerId holds at
     * that moment.
     */
    private Thread sendGameFinishedDelayed = new Thread() {
        @Override
        public void run() {
            this.setName(CLASSNAME + "sendGameFinishedDelayed");
            try {
                sleep(DELAY_TIME);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            sendMessage(messageBuilder
                    .createGameFinishedMessage(winningPlayerId));
        }
    };
    int nrGameTerminate = 0;
    /**
     * Counts rematch requests since the last game finished, and sendGameFinished resets it to
     * zero.
     */
    int nrGameRematch = 0;
    public boolean gameStarted = false;
    private TextView textView;
    private String serverName;
    private int maxNumberOfPlayers;
    private Maze.Difficulty difficulty;
    private boolean showTail;
    /**
     * Starts as null but receives every message the host sends. It must be assigned before the
     * first player joins, because admitting a player already calls sendMessage.
     */
    public ClientController localClientController;
    /**
     * Stores admitted players in join order, with index 0 as the local player. A player id that is
     * already present is never added twice.
     */
    private ArrayList<Client> clients;
    private MazeStorage mazeStorage;
    /**
     * A fresh random id that names this host in each lobby server message.
     */
    private String serverInstanceId;

    public ServerController(InternetService internetService,
                            BluetoothService bluetoothService,
                            Configuration configuration,
                            TextView textView,
                            String serverName,
                            int maxNumberOfPlayers,
                            Maze.Difficulty difficulty,
                            boolean showTail
    ) {
        this.internetService = internetService;
        this.bluetoothService = bluetoothService;
        // Each service that is present gets the same receiverHandler, and a null service is
        // skipped.
        if (this.internetService != null)
            this.internetService.setHandler(receiverHandler);
        if (this.bluetoothService != null)
            this.bluetoothService.setHandler(receiverHandler);
        this.textView = textView;
        this.serverName = serverName;
        this.maxNumberOfPlayers = maxNumberOfPlayers;
        this.difficulty = difficulty;
        this.showTail = showTail;
        this.localClientController = null;
        this.clients = new ArrayList<>();
        this.mazeStorage = MazeStorage.getInstance(configuration.context);
        this.serverInstanceId = UUID.randomUUID().toString();

        // Only a game with an internet service is announced to the lobby server.
        if (this.internetService != null) {
            this.sendServerNew();
        }

    }

    public void setBoosters(HashMap<UUID, Booster> boosters) {
        this.boosters = boosters;
    }

    /**
     * Picks the next maze and keeps its boosters, so that each booster is granted once.
     */
    private JSONObject createGameStartMessage() {
        Maze maze = mazeStorage.getRandomMaze(difficulty);
        // Uses a new map for each game, so boosters from an earlier maze can no longer be claimed.
        HashMap<UUID, Booster> mazeBoosters = new HashMap<UUID, Booster>();
        for (Booster booster : maze.boosters) {
            mazeBoosters.put(booster.id, booster);
        }
        setBoosters(mazeBoosters);
        return messageBuilder.createGameStartMessage(maze.id.toString(), showTail);
    }

    private void sendServerNew() {
        Log.d(TAG, CLASSNAME + "sendServerNew");
        // Sends the inherited sourceAddress ip and port along with the server details.
        sendLobbyServerMessage(this.messageBuilder.createServerNewMessage(
                this.serverInstanceId, this.serverName, this.maxNumberOfPlayers,
                this.difficulty, this.sourceAddress.ip, this.sourceAddress.port));
    }

    @Override
    public void handlePlayerNew(JSONObject jsonObject) {
        Log.d(TAG, CLASSNAME + "handlePlayerNew");

        String address = "",
                playerId = "",
                playerName = "";
        String ip = "";
        int port = 0;
        try {
            playerId = jsonObject.getString("player_id");
            playerName = jsonObject.getString("player_name");
            ip = jsonObject.getString("source_ip");
            // The port arrives as a string, and a value that is not numeric throws
            // NumberFormatException, which this catch does not handle.
            port = Integer.parseInt(jsonObject.getString("source_port"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Requests are refused once the list is full, including during a running game.
        if (clients.size() < maxNumberOfPlayers) {
            boolean playerAlreadyStored = false;
            address = ip + ":" + port;
            // If the JSON lacked player_id, the id stays empty, and a second such request would be
            // treated as a duplicate.
            for (Client client : clients) {
                if (playerId.equals(client.playerId)) {
                    playerAlreadyStored = true;
                    break;
                }
            }

            if (!playerAlreadyStored) {
                // The first player to connect is stored as the local one
                if (this.numberOfPlayersConnected == 0)
                    clients.add(new Client(true, new Address(ip, port), playerId, playerName));
                else {
                    clients.add(new Client(new Address(ip, port), playerId, playerName));
                }
                this.numberOfPlayersConnected += 1;
                textView.setText(textView.getText().toString() + "\n" + playerName
                        + " at " + address);

                // The whole roster is sent on each join, so the newcomer also receives every
                // earlier player.
                sendPlayerNew();

                // The room fills exactly when the last slot is taken, and the game start runs
                // synchronously before gameStarted is set.
                if (clients.size() >= maxNumberOfPlayers) {
                    if(this.hasInternetService()) {
                        this.sendServerFull();
                    }
                    this.sendGameStart();
                    this.gameStarted = true;
                }

                // The lobby is told about each player after the first, since the first one is the
                // host itself.
                if(this.hasInternetService() && clients.size() > 1) {
                    this.sendServerPlayerNew();
                }

            } else {
                Log.d(TAG, CLASSNAME + "The player is already stored so ignore it!");
            }
        } else {
            Log.d(TAG, CLASSNAME + "Max number of players already! Ignore new player!");
        }
    }

    private void sendServerPlayerNew() {
        this.sendLobbyServerMessage(
                this.messageBuilder.createServerPlayerNewMessage(this.serverInstanceId));
    }

    @Override
    public void sendPlayerNew() {
        JSONObject message;
        try {
            message = messageBuilder.createPlayerNewMessage(
                    getPlayerNamesAsJsonArray(),
                    getPlayerIdsAsJsonArray(),
                    maxNumberOfPlayers
            );

            sendMessage(message);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    private JSONArray getPlayerIdsAsJsonArray()
            throws JSONException {
        JSONArray players = new JSONArray();
        for (Client client : clients) {
            players.put(client.playerId);
        }
        return players;

    }

    private JSONArray getPlayerNamesAsJsonArray()
            throws JSONException {
        JSONArray players = new JSONArray();
        for (Client client : clients) {
            players.put(client.playerName);
        }
        return players;
    }

    /**
     * Tells the lobby server that this instance has no free slots.
     */
    public void sendServerFull() {
        Log.d(TAG, this.CLASSNAME + "sendServerFull");
        sendLobbyServerMessage(
                this.messageBuilder.createServerFullMessage(this.serverInstanceId));
    }

    @Override
    public void sendGameStart() {
        Log.d(TAG, this.CLASSNAME + "sendGameStart");
        // Calling run() directly means this returns only after the delay and the broadcast have
        // finished.
        this.sendGameStartDelayed.run();
    }

    @Override
    public void handleGameStart(JSONObject jsonObject) {
    }

    @Override
    public void handlePlayerMove(JSONObject jsonObject) {
        Log.d(TAG, this.CLASSNAME + "handlePlayerMove");
        String playerId = "",
                moveDirection = "";
        int currentLayerNumber = -1,
                currentRowNumber = -1,
                currentColumnNumber = -1;

        boolean playerReachedGoal = false;
        try {
            playerId = jsonObject.getString("player_id");
            currentLayerNumber = jsonObject.getInt("current_layer");
            currentRowNumber = jsonObject.getInt("current_row");
            currentColumnNumber = jsonObject.getInt("current_column");
            moveDirection = jsonObject.getString("move_direction");
            playerReachedGoal = jsonObject.getBoolean("player_reached_goal");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Coordinate currentPosition = new Coordinate(currentLayerNumber, currentRowNumber, currentColumnNumber);
        // valueOf throws IllegalArgumentException for any text that is not a CardinalDirection
        // constant name, including the empty default left after a parse failure.
        Cell.CardinalDirection direction = Cell.CardinalDirection.valueOf(moveDirection);
        this.sendPlayerMove(playerId, currentPosition, direction);

        if (playerReachedGoal) {
            // The winner must be stored before sendGameFinished, because the finish message reads
            // it.
            this.winningPlayerId = playerId;
            this.sendGameFinished();
        }
    }

    @Override
    public void sendPlayerMove(String playerId, Coordinate currentPosition, Cell.CardinalDirection direction) {
        JSONObject message = messageBuilder.createPlayerMoveMessage(playerId, currentPosition, direction);
        this.sendMessage(message);
    }

    @Override
    public void handlePlayerBooster(JSONObject jsonObject) {
        Log.d(TAG, CLASSNAME + "handlePlayerBooster called");

        String boosterId = "", playerId = "";
        try {
            boosterId = jsonObject.getString("booster_id");
            playerId = jsonObject.getString("player_id");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A missing or malformed booster_id is not a valid UUID, so fromString throws here.
        UUID uuid = UUID.fromString(boosterId);

        // remove returns null for an id that was already granted or was never in this maze. The
        // removal and the check are one step, so a second claim for the same booster finds
        // nothing. boosters must have been set by a game start first.
        if (boosters.remove(uuid) == null) {
            Log.d(TAG, CLASSNAME + "handlePlayerBooster, swallow the request since booster has already been taken!");
        } else {
            Log.d(TAG, CLASSNAME + "handlePlayerBooster, give the booster to the player!");
            JSONObject message = messageBuilder.createPlayerBoosterMessage(boosterId, playerId);
            this.sendMessage(message);
        }
    }

    @Override
    public void sendGameFinished() {
        Log.d(TAG, this.CLASSNAME + "sendGameFinished");
        // The counter is cleared before the finish broadcast, so rematch requests for the new
        // round start from zero.
        this.nrGameRematch = 0;

        this.sendGameFinishedDelayed.run();
    }

    @Override
    public void handleGameFinished(JSONObject jsonObject) {
    }

    @Override
    public void handleServerList(JSONObject jsonObject) {
    }

    /**
     * The local client is left out because sendMessage hands it the message directly.
     */
    private ArrayList<Address> getDestinationsFromClients() {
        ArrayList<Address> destinations = new ArrayList<Address>();
        for (Client client : clients) {
            if (!client.isLocal) {
                Log.d(TAG, CLASSNAME + "Added a client to the address list");
                destinations.add(client.address);
            }
        }
        return destinations;
    }

    private void sendMessage(JSONObject message) {
        Log.d(TAG, this.CLASSNAME + "ServerController::sendMessage");
        // Uses the inherited overload that sends to a list of addresses, and then delivers the
        // message locally.
        sendMessage(message, getDestinationsFromClients());
        localClientController.handleMessageJson(message,"", -1);
    }

    @Override
    public void handleServerNew(JSONObject jsonObject) {
        Log.d(TAG, CLASSNAME + "handleServerNew");
    }

    @Override
    public void handleServerClientConnect(JSONObject jsonObject) {
        Log.d(TAG, CLASSNAME + "handleServerClientConnect");

        String clientId = "";

        String clientPublicIp = "";
        int clientPublicPort = -1;

        String clientPrivateIp = "";
        int clientPrivatePort = -1;

        try {
            clientId = jsonObject.getString("client_id");

            clientPublicIp = jsonObject.getString("client_public_ip");
            clientPublicPort = jsonObject.getInt("client_public_port");

            clientPrivateIp = jsonObject.getString("client_private_ip");
            clientPrivatePort = jsonObject.getInt("client_private_port");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        ArrayList<Address> addresses = new ArrayList<>();

        // Always add the private ip
        addresses.add(new Address(clientPrivateIp, clientPrivatePort));

        // Add the public one if the ips differ
        if (clientPrivateIp.compareTo(clientPublicIp) != 0) {
            // Only the ips are compared, so a public address with the same ip but a different port
            // is not added.
            addresses.add(new Address(clientPublicIp, clientPublicPort));
        }

        sendServerConnect(clientId, addresses);
    }

    @Override
    public void handleServerConnect(JSONObject jsonObject, String srcIp, int srcPort) {
        Log.d(TAG, CLASSNAME + "handleServerConnect");
        String peerId = "";

        try {
            peerId = jsonObject.getString("peer_id");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        this.removeServerConnect(peerId);
    }

    public void sendServerQuit() {
        Log.d(TAG, CLASSNAME + "sendServerQuit");
        // Tells the lobby server to drop this instance.
        sendLobbyServerMessage(this.messageBuilder.createServerQuitMessage(this.serverInstanceId));
    }

    @Override
    protected void handleGameTerminate(JSONObject jsonObject) {
        Log.d(TAG, CLASSNAME + "handleGameTerminate called");

        this.sendMessage(this.messageBuilder.createGameTerminateMessage(this.serverInstanceId));
    }

    @Override
    protected void handleGameRematch(JSONObject jsonObject) {
        Log.d(TAG, CLASSNAME + "handleGameRematch called");

        String playerId = "";
        try {
            playerId = jsonObject.getString("player_id");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        this.nrGameRematch++;
        Log.d(TAG, CLASSNAME + "handleGameTerminate, nr clients wants to rematch: "
                + this.nrGameRematch +
                ", maxNumberOfPlayers:" + this.maxNumberOfPlayers);
        if (this.nrGameRematch >= this.maxNumberOfPlayers) {
            sendMessage(createGameStartMessage());
        } else {
            sendMessage(messageBuilder.createGameRematchMessage(playerId));
        }
    }
}
