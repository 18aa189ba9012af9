/*
 * Holds one hosted game's lobby record: its id, name, capacity, current player count, difficulty,
 * and a public and a private address/port pair. The first constructor starts the player count at
 * one, while the second takes the count it is given. newPlayerConnected adds one to the count on
 * each call and never compares it with maxNumberOfPlayers.
 */
package se.brirevan.multimazelive.network;

import java.net.InetAddress;

public class Server {

  public String id;

  public String name;

  public int maxNumberOfPlayers;

  public int currentNumberOfPlayers;

  public String difficulty;

  public InetAddress publicIp;

  public int publicPort;

  public InetAddress privateIp;

  public int privatePort;

  /**
   * The ipAddress and port parameters become publicIp and publicPort. Callers that already know
   * the player count should use the other constructor.
   */
  public Server(String id,
                String name,
                int maxNumberOfPlayers,
                String difficulty,
                InetAddress ipAddress,
                int port,
                InetAddress privateIp,
                int privatePort
  ) {
    this.id = id;
    this.name = name;
    this.maxNumberOfPlayers = maxNumberOfPlayers;
    this.difficulty = difficulty;
    this.publicIp = ipAddress;
    this.publicPort = port;
    this.privateIp = privateIp;
    this.privatePort = privatePort;
    this.currentNumberOfPlayers = 1;
  }

  public Server(String id,
                String name,
                int maxNumberOfPlayers,
                int currentNumberOfPlayers,
                String difficulty,
                InetAddress publicIp,
                int publicPort,
                InetAddress privateIp,
                int privatePort
  ) {
    this.id = id;
    this.name = name;
    this.maxNumberOfPlayers = maxNumberOfPlayers;
    this.currentNumberOfPlayers = currentNumberOfPlayers;
    this.difficulty = difficulty;
    this.publicIp = publicIp;
    this.publicPort = publicPort;
    this.privateIp = privateIp;
    this.privatePort = privatePort;
  }

  /**
   * There is no upper bound here, so the count can exceed maxNumberOfPlayers.
   */
  public void newPlayerConnected() {
    this.currentNumberOfPlayers += 1;
  }

  @Override
  public String toString() {
    // Calls getHostAddress on both addresses, so publicIp and privateIp must be non-null or this
    // throws.
    return "id: " + this.id + ", " +
      "name: " + this.name + ", " +
      "maxNumberOfPlayers: " + this.maxNumberOfPlayers + ", " +
      "currentNumberOfPlayers: " + this.currentNumberOfPlayers + ", " +
      "difficulty: " + this.difficulty + ", " +
      "public address: " + this.publicIp.getHostAddress() + ":" + this.publicPort + ", " +
      "private address: " + this.privateIp.getHostAddress() + ":" + this.privatePort;

  }
}
