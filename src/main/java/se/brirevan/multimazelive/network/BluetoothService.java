package se.brirevan.multimazelive.network;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONObject;

/**
 * One RFCOMM connection between two devices. The host listens with start(), the joining player
 * calls connect(address). JSON messages travel one per line, UTF-8, in both directions.
 *
 * State changes, the connected device's name and toasts go to the handler given to the
 * constructor; each received message goes to the handler given to setHandler.
 */
public class BluetoothService {

	private String TAG = "MultiMaze";
	private String CLASSNAME = "BluetoothService::";

	// Name and UUID of the service record the host listens on
	private static final String SERVICE_NAME = "MultiMazeLive";
	private static final UUID SERVICE_UUID = UUID.fromString("971d2ee3-c757-4e5b-a036-51b150fe6cf6");

	// Connection states
	public static final int STATE_NONE = 0;
	public static final int STATE_LISTEN = 1;
	public static final int STATE_CONNECTING = 2;
	public static final int STATE_CONNECTED = 3;

	// Message what-codes and keys the activities' handlers read
	private static final int MESSAGE_STATE_CHANGE = 1;
	private static final int MESSAGE_READ = 2;
	private static final int MESSAGE_DEVICE_NAME = 4;
	private static final int MESSAGE_TOAST = 5;
	private static final String DEVICE_NAME = "device_name";
	private static final String TOAST = "toast";
	private static final String MESSAGE_TEXT = "message_text";

	private static final String ENCODING = "UTF-8";

	private final BluetoothAdapter adapter;
	private final Handler stateHandler;
	private Handler receiverHandler = null;
	// Messages received before a receiver handler is set, delivered by setHandler
	private final ArrayList<String> pendingMessages = new ArrayList<String>();

	private int state;

	// The listening socket; a test in this package connects a device to it
	volatile BluetoothServerSocket serverSocket = null;

	private AcceptThread acceptThread = null;
	private ConnectThread connectThread = null;
	private ConnectedThread connectedThread = null;

	public BluetoothService(Context context, Handler handler) {
		this.adapter = BluetoothAdapter.getDefaultAdapter();
		this.stateHandler = handler;
		this.state = STATE_NONE;
	}

	private synchronized void setState(int state) {
		Log.d(TAG, CLASSNAME + "setState, " + this.state + " -> " + state);
		this.state = state;
		stateHandler.obtainMessage(MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
	}

	public synchronized int getState() {
		return state;
	}

	/**
	 * Sets the handler that receives each incoming message under "message_text".
	 */
	public void setHandler(Handler handler) {
		Log.d(TAG, CLASSNAME + "setHandler");
		synchronized (pendingMessages) {
			receiverHandler = handler;
			if (receiverHandler != null) {
				for (String text : pendingMessages) {
					deliver(text);
				}
				pendingMessages.clear();
			}
		}
	}

	/**
	 * Drops any connection and listens for one incoming connection.
	 */
	public synchronized void start() {
		Log.d(TAG, CLASSNAME + "start");
		cancelConnectThread();
		cancelConnectedThread();

		if (acceptThread == null) {
			try {
				serverSocket = adapter.listenUsingRfcommWithServiceRecord(SERVICE_NAME, SERVICE_UUID);
			} catch (IOException e) {
				Log.e(TAG, CLASSNAME + "start, listen failed: " + e.toString());
				sendToast("Unable to listen for Bluetooth connections");
				setState(STATE_NONE);
				return;
			}
			acceptThread = new AcceptThread(serverSocket);
			acceptThread.start();
		}
		setState(STATE_LISTEN);
	}

	/**
	 * Connects to the device with the given hardware address.
	 */
	public synchronized void connect(String address) {
		Log.d(TAG, CLASSNAME + "connect, to: " + address);
		BluetoothDevice device = adapter.getRemoteDevice(address);

		cancelConnectThread();
		cancelConnectedThread();

		connectThread = new ConnectThread(device);
		connectThread.start();
		setState(STATE_CONNECTING);
	}

	/**
	 * Stops listening, connecting and any connection.
	 */
	public synchronized void stop() {
		Log.d(TAG, CLASSNAME + "stop");
		cancelConnectThread();
		cancelConnectedThread();
		cancelAcceptThread();
		setState(STATE_NONE);
	}

	/**
	 * Sends the message as one line. Nothing is sent while not connected.
	 */
	public void sendMessage(JSONObject message) {
		ConnectedThread connection;
		synchronized (this) {
			if (state != STATE_CONNECTED) {
				Log.d(TAG, CLASSNAME + "sendMessage, not connected, dropped: " + message);
				return;
			}
			connection = connectedThread;
		}
		Log.d(TAG, CLASSNAME + "sendMessage, " + message);
		try {
			connection.write((message.toString() + "\n").getBytes(ENCODING));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Starts exchanging messages over the socket. Only one connection is kept, so listening stops.
	 */
	private synchronized void connected(BluetoothSocket socket, BluetoothDevice device) {
		Log.d(TAG, CLASSNAME + "connected");
		cancelConnectThread();
		cancelConnectedThread();
		cancelAcceptThread();

		connectedThread = new ConnectedThread(socket);
		connectedThread.start();

		Message msg = stateHandler.obtainMessage(MESSAGE_DEVICE_NAME);
		Bundle bundle = new Bundle();
		bundle.putString(DEVICE_NAME, device != null ? device.getName() : null);
		msg.setData(bundle);
		stateHandler.sendMessage(msg);

		setState(STATE_CONNECTED);
	}

	private synchronized void listenFailed(AcceptThread thread) {
		Log.d(TAG, CLASSNAME + "listenFailed");
		if (acceptThread != thread) {
			return;
		}
		acceptThread = null;
		serverSocket = null;
		if (state == STATE_LISTEN) {
			setState(STATE_NONE);
		}
	}

	private synchronized void connectionFailed() {
		Log.d(TAG, CLASSNAME + "connectionFailed");
		connectThread = null;
		sendToast("Unable to connect to the device");
		// Still listening if start() was called before connect()
		setState(acceptThread != null ? STATE_LISTEN : STATE_NONE);
	}

	private synchronized void connectionLost() {
		Log.d(TAG, CLASSNAME + "connectionLost");
		connectedThread = null;
		sendToast("The connection to the device was lost");
		setState(STATE_NONE);
	}

	private void sendToast(String text) {
		Message msg = stateHandler.obtainMessage(MESSAGE_TOAST);
		Bundle bundle = new Bundle();
		bundle.putString(TOAST, text);
		msg.setData(bundle);
		stateHandler.sendMessage(msg);
	}

	/**
	 * Passes a received line to the receiver handler, or keeps it until one is set.
	 */
	private void received(String text) {
		synchronized (pendingMessages) {
			if (receiverHandler == null) {
				Log.d(TAG, CLASSNAME + "received, no handler yet, kept: " + text);
				pendingMessages.add(text);
			} else {
				deliver(text);
			}
		}
	}

	private void deliver(String text) {
		Message msg = receiverHandler.obtainMessage(MESSAGE_READ);
		Bundle bundle = new Bundle();
		bundle.putString(MESSAGE_TEXT, text);
		msg.setData(bundle);
		receiverHandler.sendMessage(msg);
	}

	private void cancelAcceptThread() {
		if (acceptThread != null) {
			acceptThread.cancel();
			acceptThread = null;
		}
		serverSocket = null;
	}

	private void cancelConnectThread() {
		if (connectThread != null) {
			connectThread.cancel();
			connectThread = null;
		}
	}

	private void cancelConnectedThread() {
		if (connectedThread != null) {
			connectedThread.cancel();
			connectedThread = null;
		}
	}

	/**
	 * Waits for an incoming connection until one is made or the thread is cancelled.
	 */
	private class AcceptThread extends Thread {
		private final BluetoothServerSocket listeningSocket;
		private volatile boolean cancelled = false;

		AcceptThread(BluetoothServerSocket listeningSocket) {
			this.listeningSocket = listeningSocket;
		}

		public void run() {
			setName("BluetoothService::AcceptThread");
			Log.d(TAG, CLASSNAME + "AcceptThread, listening");
			while (BluetoothService.this.getState() != STATE_CONNECTED) {
				BluetoothSocket socket;
				try {
					socket = listeningSocket.accept();
				} catch (IOException e) {
					Log.d(TAG, CLASSNAME + "AcceptThread, accept ended: " + e.toString());
					if (!cancelled) {
						listenFailed(this);
					}
					break;
				}
				if (socket == null) {
					continue;
				}
				synchronized (BluetoothService.this) {
					if (acceptThread == this && (BluetoothService.this.state == STATE_LISTEN || BluetoothService.this.state == STATE_CONNECTING)) {
						connected(socket, socket.getRemoteDevice());
					} else {
						// Cancelled or already connected, so the new socket is not wanted
						closeQuietly(socket);
					}
				}
			}
			Log.d(TAG, CLASSNAME + "AcceptThread, done");
		}

		void cancel() {
			cancelled = true;
			try {
				listeningSocket.close();
			} catch (IOException e) {
				Log.e(TAG, CLASSNAME + "AcceptThread, close failed: " + e.toString());
			}
			// Wakes an accept() that does not return on close
			if (this != Thread.currentThread()) {
				interrupt();
			}
		}
	}

	/**
	 * Makes one outgoing connection to the host's service.
	 */
	private class ConnectThread extends Thread {
		private final BluetoothDevice device;
		private BluetoothSocket socket = null;
		private volatile boolean cancelled = false;

		ConnectThread(BluetoothDevice device) {
			this.device = device;
		}

		public void run() {
			setName("BluetoothService::ConnectThread");
			Log.d(TAG, CLASSNAME + "ConnectThread, connecting to " + device.getAddress());
			adapter.cancelDiscovery();
			try {
				BluetoothSocket newSocket = device.createRfcommSocketToServiceRecord(SERVICE_UUID);
				synchronized (this) {
					socket = newSocket;
				}
				if (cancelled) {
					closeQuietly(newSocket);
					return;
				}
				newSocket.connect();
			} catch (IOException e) {
				Log.d(TAG, CLASSNAME + "ConnectThread, connect failed: " + e.toString());
				synchronized (this) {
					if (socket != null) {
						closeQuietly(socket);
					}
				}
				if (!cancelled) {
					connectionFailed();
				}
				return;
			}
			synchronized (BluetoothService.this) {
				if (cancelled || connectThread != this) {
					closeQuietly(socket);
					return;
				}
				connectThread = null;
				connected(socket, device);
			}
		}

		void cancel() {
			cancelled = true;
			synchronized (this) {
				if (socket != null) {
					closeQuietly(socket);
				}
			}
		}
	}

	/**
	 * Reads lines from the connected socket and writes the messages given to write().
	 */
	private class ConnectedThread extends Thread {
		private final BluetoothSocket socket;
		private InputStream inputStream = null;
		private OutputStream outputStream = null;
		private final Object writeLock = new Object();
		private volatile boolean cancelled = false;

		ConnectedThread(BluetoothSocket socket) {
			this.socket = socket;
			try {
				inputStream = socket.getInputStream();
				outputStream = socket.getOutputStream();
			} catch (IOException e) {
				Log.e(TAG, CLASSNAME + "ConnectedThread, no streams: " + e.toString());
			}
		}

		public void run() {
			setName("BluetoothService::ConnectedThread");
			Log.d(TAG, CLASSNAME + "ConnectedThread, reading");
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, ENCODING));
				String line;
				while ((line = reader.readLine()) != null) {
					if (line.length() > 0) {
						received(line);
					}
				}
				Log.d(TAG, CLASSNAME + "ConnectedThread, stream ended");
			} catch (IOException e) {
				Log.d(TAG, CLASSNAME + "ConnectedThread, read ended: " + e.toString());
			} catch (NullPointerException e) {
				Log.e(TAG, CLASSNAME + "ConnectedThread, no input stream");
			}
			closeQuietly(socket);
			if (!cancelled) {
				connectionLost();
			}
		}

		void write(byte[] bytes) {
			try {
				synchronized (writeLock) {
					outputStream.write(bytes);
					outputStream.flush();
				}
			} catch (IOException e) {
				Log.e(TAG, CLASSNAME + "ConnectedThread, write failed: " + e.toString());
			} catch (NullPointerException e) {
				Log.e(TAG, CLASSNAME + "ConnectedThread, no output stream");
			}
		}

		void cancel() {
			cancelled = true;
			closeQuietly(socket);
			// Wakes a read that does not return on close
			if (this != Thread.currentThread()) {
				interrupt();
			}
		}
	}

	private void closeQuietly(BluetoothSocket socket) {
		try {
			socket.close();
		} catch (IOException e) {
			Log.e(TAG, CLASSNAME + "close failed: " + e.toString());
		}
	}
}
