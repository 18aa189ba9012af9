/*
 * Opens a UDP socket on port 6000 at the device's local IP, registers itself with the
 * NetworkUtilities singleton, and starts a background thread that receives datagrams and forwards
 * each one to the Handler set with setHandler. Sending goes through a fresh AsyncTask that writes
 * one JSON message to each destination from the same socket, so replies come back to the port
 * being listened on. setHandler has to be called before the first datagram arrives, because the
 * receiver thread uses the handler directly. shutdownService clears the loop flag and closes the
 * socket, which ends the blocking receive.
 */
package se.brirevan.multimazelive.network;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.LinkedList;

import org.json.JSONObject;

import se.brirevan.multimazelive.utilities.NetworkUtilities;

public class InternetService {

	private String serverIp;
	private int serverPort;
	protected Address sourceAddress;
	protected Thread receiverThread = null;
	private Handler receiverHandler;
	private DatagramSocket socket = null;
	/**
	 * Only checked between receives, so a receive already blocked in progress ends only when
	 * shutdownService closes the socket.
	 */
	private boolean continueListening = true;
	private String TAG = "MultiMaze";
	
	private NetworkUtilities networkUtilities = NetworkUtilities.getInstance();

	protected LinkedList<MultiplayerController.ConnectThread> connectThreads;
	
	public InternetService() {
		networkUtilities.setInternetService(this);
		
		serverIp = networkUtilities.getLocalIpAddress();
		// Same fixed port that MultiplayerController puts in its own sourceAddress, so the address
		// advertised in messages matches the one this socket is bound to.
		serverPort = 6000;
		sourceAddress = new Address(serverIp, serverPort);
		connectThreads = new LinkedList<MultiplayerController.ConnectThread>();
		
		// The socket exists before the first send, which may come right after construction
		try {
			socket = new DatagramSocket(serverPort);
		} catch (SocketException e) {
			Log.e(TAG, "SocketException while opening socket: " + e.toString());
		}
		// The receiver thread reads the shared socket field rather than its own copy, so it
		// listens on the socket opened just above.
		this.receiverThread = new Thread(new ReceiverThread(serverIp, serverPort));
		this.receiverThread.start();
	}
	
	public void setHandler(Handler handler) {
		this.receiverHandler = handler;
	}
	
	/**
	 * The flag is cleared before the close, so when the closed socket makes receive throw and the
	 * thread exits through its catch, the loop does not resume.
	 */
	public void shutdownService() {
		this.continueListening = false;
		if (socket != null && socket.isBound()) {
			socket.close();
		}
	}
	
	/**
	 * A new SendTask is made on every call because an AsyncTask instance can execute only once;
	 * the destinations list is read later on the background thread.
	 */
	public void sendMessage(JSONObject message, ArrayList<Address> destinations) {
		SendTask sendTask = new SendTask();	
		sendTask.execute(new SendMessage(message, destinations, sourceAddress));
	}
	
	class ReceiverThread implements Runnable {

		String serverIp;
		int serverPort;

		public ReceiverThread(String serverIp, int serverPort) {
			this.serverIp = serverIp;
			this.serverPort = serverPort;
		}

		public void run() {
			// Datagrams longer than 1500 bytes are truncated to the buffer size.
			byte[] message = new byte[1500];
			// One packet and buffer are reused for every receive; only the first getLength() bytes
			// are decoded, so leftover bytes from an earlier, longer datagram are ignored.
			DatagramPacket p = new DatagramPacket(message, message.length);
			try {
				Log.d(TAG, "Listen on socket: " + serverIp + ":" + serverPort);
				while (continueListening) {
					socket.receive(p);
					String textReceived = new String(message, 0, p.getLength());

					Log.e(TAG, "Message received from " + p.getAddress().getHostAddress().toString() + ":" + p.getPort() + ", " + textReceived);

					// The Bundle keys "message_text", "from_ip" and "from_port" are the ones
					// MultiplayerController.receiverHandler reads back.
					Message m = new Message();
					Bundle b = new Bundle();
					b.putString("message_text", textReceived);
					b.putString("from_ip", p.getAddress().getHostAddress().toString());
					b.putInt("from_port", p.getPort());
					m.setData(b);
					// Hands the message to the handler's own thread, so parsing and dispatch do
					// not run on this receiver thread.
					receiverHandler.sendMessage(m);
				}
			} catch (SocketException e) {
				// Reached when shutdownService closes the socket during receive, as well as on
				// real socket errors.
				Log.e(TAG, "SocketException while listening/receiving on socket: " + e.toString());
				e.printStackTrace();
				if (socket != null) {
					socket.close();
				}
			} catch (IOException e) {
				Log.d(TAG, "!! IOException");
				e.printStackTrace();
				if (socket != null) {
					socket.close();
				}
			} finally {
				// Runs on every exit path, so the socket is closed however the loop ends.
				if (socket != null) {
					socket.close();
				}
			}
		}
	}

	/**
	 * Bundles the message, its destinations and the sender address into one object, because the
	 * task's execute takes parameters of a single type.
	 */
	protected class SendMessage {
		public JSONObject message;
		public ArrayList<Address> destinations;
		public Address sourceAddress;
		public SendMessage(JSONObject message, ArrayList<Address> destinations, Address sourceAddress) {
			this.message = message;
			this.destinations = destinations;
			this.sourceAddress = sourceAddress;
		}
	}
	
	protected class SendTask extends AsyncTask<SendMessage, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(SendMessage... params) {
			// Only the first parameter is used; sendMessage always passes exactly one.
			SendMessage sendMessage = params[0];
			for (Address destination: sendMessage.destinations) {
				Log.d(TAG, "destination, ip: " + destination.ip.toString() + ", port: " + destination.port);
				InetAddress toIp;
				// The JSON text is encoded with the platform default charset, once per
				// destination.
				byte[] message = sendMessage.message.toString().getBytes();
				try {
					toIp = InetAddress.getByName(destination.ip);
					DatagramPacket packet = new DatagramPacket(message, message.length, toIp, destination.port);
					socket.send(packet);

					Log.e(TAG, "Message sent to: " + destination + ", " + sendMessage.message.toString());

				} catch (IOException e) {
					// A failed lookup or send is only logged, and the loop goes on to the next
					// destination.
					e.printStackTrace();
				}
			}

			// onPostExecute ignores this result.
			return "Success";
		}

		@Override
		protected void onProgressUpdate(String... values) { }

		@Override
		protected void onPostExecute(String result) { }
		
	}	
	
}
