/*
 * Gathers network facts for the multiplayer menu and checks whether the lobby server is reachable.
 * Local addresses come from the device's interfaces. The external and lobby addresses come from
 * blocking HTTP fetches, with the answer cut out of the returned page text. The availability check
 * shares state across threads: checkLobbyServerAvailable stores the peer, sends a SERVER_AVAILABLE
 * request through the InternetService and starts a 4-second timer thread. The handler, which
 * setInternetService gives to that service, interrupts the timer when a SERVER_AVAILABLE reply
 * arrives, so setInternetService must run before any check or shutdown.
 */
package se.brirevan.multimazelive.utilities;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import se.brirevan.multimazelive.activities.MultiplayerMenuActivity;
import se.brirevan.multimazelive.network.Address;
import se.brirevan.multimazelive.network.InternetService;

public class NetworkUtilities {

	private String TAG = "MultiMaze";
	private String CLASSNAME = "NetworkUtilities::";
	/**
	 * Created on the first getInstance call and then kept and returned by every later call.
	 */
	private static NetworkUtilities instance = null;
	/**
	 * The activity told about the most recent availability check; each new check replaces it.
	 */
	private MultiplayerMenuActivity peer;
	private InternetService internetService;
	/**
	 * Set by each checkLobbyServerAvailable call; the handler reads it to see whether a reply came
	 * in time.
	 */
	private Thread lobbyServerAvailabilityThread = null;

	private NetworkUtilities() {

	}

	public static NetworkUtilities getInstance() {
		if(instance == null) {
			instance = new NetworkUtilities();
		} 
		return instance;
	}
	
	public void setInternetService(InternetService internetService) {
		this.internetService = internetService;
		this.internetService.setHandler(lobbyServerAvailabilityHandler);
	}

	public String getLocalIpAddress() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					Log.d(TAG, "getLocalIpAddress, Found IP: " + inetAddress.getHostAddress());
					// Skip loopback and overly long addresses
					if (!inetAddress.isLoopbackAddress() && (inetAddress.getHostAddress().toString().length() < 18)) { 
						return inetAddress.getHostAddress().toString();
					}
				}
			}
		} catch (SocketException ex) {
			Log.d(TAG, ex.toString());
		}
		return null;
	}

	/**
	 * Makes a blocking HTTP call. Returns text cut from the page, or "" when there is no body, the
	 * body length is unknown, the page lacks the marker text, or any step throws. The connection is
	 * released either way.
	 */
	public String getExternalIpAddress() {
		String result = "";
		HttpClient httpclient = new DefaultHttpClient();
		try {
			HttpGet httpget = new HttpGet("http://visaip.se/");
			HttpResponse response = httpclient.execute(httpget);
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				if(entity.getContentLength() != -1) {
					result = EntityUtils.toString(entity);
					int marker = result.indexOf("Din publika IP adress");
					// The window starts 32 characters past the start of the marker and is 18
					// characters long, so a page that ends inside the window also makes substring
					// throw and gives "".
					result = marker == -1 ? "" : result.substring(marker + 32, marker + 50);
					// Keeps only the text before the first line break in the cut window. If the
					// window holds no line break, as when the marker is missing, substring throws
					// and the catch returns "".
					result = result.substring(0, result.indexOf("\n"));
					Log.e(TAG, "getExternalIpAddress, Found IP: " + result);
				} else {
					result = "";
					Log.e(TAG, "getExternalIpAddress, entity.getContentLength() == -1");
				}
			} else {
				result = "";
				Log.e(TAG, "getExternalIpAddress, entity == null");
			}
		} catch (Exception e) {
			Log.e(TAG, "getExternalIpAddress, " + e.toString());
			Log.e(TAG, "getExternalIpAddress, an exception occurred.");
			result = "";
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
		return result;
	}
	
	/**
	 * Fetches a page whose body holds the lobby server's address and returns the text on the first
	 * line after the body tag, or "" on any failure. Like getExternalIpAddress, it blocks until
	 * the fetch ends.
	 */
	public String getLobbyServerIpAddress() {
		String result = "";
		HttpClient httpclient = new DefaultHttpClient();
		try {
			HttpGet httpget = new HttpGet("http://www.lobbyhost.example/lobbyserverip.html");
			HttpResponse response = httpclient.execute(httpget);
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				if(entity.getContentLength() != -1) {
					result = EntityUtils.toString(entity);
					int marker = result.indexOf("<body>");
					result = marker == -1 ? "" : result.substring(marker + 7, marker + 30);
					result = result.substring(0, result.indexOf("\n"));
					Log.e(TAG, "getLobbyServerIpAddress, Found IP: " + result);
				} else {
					result = "";
					Log.e(TAG, "getLobbyServerIpAddress, entity.getContentLength() == -1");
				}
			} else {
				result = "";
				Log.e(TAG, "getLobbyServerIpAddress, entity == null");
			}
		} catch (Exception e) {
			Log.e(TAG, "getLobbyServerIpAddress, " + e.toString());
			e.printStackTrace();
			Log.e(TAG, "getLobbyServerIpAddress, an exception occurred.");
			result = "";
		} finally {
			// A new client is made on each call, and shutting down its connection manager frees
			// its connections whether the fetch worked or threw.
			httpclient.getConnectionManager().shutdown();
		}
		return result;
	}

	/**
	 * The lobby server's address: port 4444 at the ip the system property multimaze.lobby.ip
	 * gives, by default the lobby's public address.
	 */
	public Address getLobbyAddress() {
		return new Address(System.getProperty("multimaze.lobby.ip", "203.0.113.53"), 4444);
	}

	/**
	 * Sends one SERVER_AVAILABLE request to the lobby's address, then starts a 4-second
	 * timer. Either way, the outcome reaches peer through resultLobbyServerAvailable.
	 */
	public void checkLobbyServerAvailable(MultiplayerMenuActivity peer) {
		this.peer = peer;
		ArrayList<Address> address = new ArrayList<Address>();
		address.add(getLobbyAddress());
		// Needs setInternetService to have run first; the reply comes back through
		// lobbyServerAvailabilityHandler.
		internetService.sendMessage(createServerAvailableMessage(), address);
		// The runnable's run executes on this new Thread, so its sleep and the handler's interrupt
		// both act on the thread stored here.
		lobbyServerAvailabilityThread = new Thread(new CheckLobbyServerAvailabilityThread());
		lobbyServerAvailabilityThread.start();
	}

	public class CheckLobbyServerAvailabilityThread extends Thread {
		@Override
		public void run() {
			setName("CheckLobbyServerAvailabilityThread");
			try {
				// Reaching the end of the sleep means no reply interrupted it, so the check
				// reports false.
				sleep(4000);
				checkComplete(false);
			} catch(InterruptedException e) {
				// Interrupted by the handler when the lobby server answered
				checkComplete(true);
			}
		}
	}
	
	@SuppressLint("NewApi")
	private void checkComplete(boolean lobbyServerAnsweredSuccessfully) {
		if (!(peer.isFinishing()) && !(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? peer.isDestroyed() : false) && peer != null) {
			peer.resultLobbyServerAvailable(lobbyServerAnsweredSuccessfully);
		}
	}

	@SuppressLint("HandlerLeak")
	Handler lobbyServerAvailabilityHandler = new Handler() {
		@Override
		public void handleMessage(Message bundleMessage) {
			String msgText = bundleMessage.getData().getString("message_text");
			if (msgText != null) {
				JSONObject message = null;
				try {
					message = new JSONObject(msgText);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String messageType = "";
				try {
					messageType = message.getString("message_type");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (messageType.compareTo("SERVER_AVAILABLE") == 0) {
					// A live timer means the reply came within the 4 seconds, and interrupting it
					// makes the timer thread report true. A reply after the timer ended changes
					// nothing, since false was already sent.
					if(lobbyServerAvailabilityThread.isAlive()) {
						lobbyServerAvailabilityThread.interrupt();
						Log.d(TAG, CLASSNAME + "handleMessage, Lobby server is available.");
					} else {
						Log.d(TAG, CLASSNAME + "handleMessage, Lobby server is NOT available.");
					}
				}
			}
		}
	}; 

	/**
	 * Builds {"message_type":"SERVER_AVAILABLE"}, the same type the handler looks for in replies.
	 */
	private JSONObject createServerAvailableMessage() {
		JSONObject msg = new JSONObject();
		try {
			msg.put("message_type", "SERVER_AVAILABLE");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return msg;
	}

	/**
	 * Stops the InternetService given in setInternetService; the singleton itself stays.
	 */
	public void shutdown() {
		internetService.shutdownService();
	}
}
