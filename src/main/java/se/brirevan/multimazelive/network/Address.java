package se.brirevan.multimazelive.network;

/**
 * An IP address and a UDP port. Both are assignable, so a stored address can be pointed at the
 * sender of a later message.
 */
public class Address {

	public String ip;
	public int port;

	public Address(String ip, int port) {
		this.ip = ip;
		this.port = port;
	}

	@Override
	public String toString() {
		return ip + ":" + port;
	}
}
