/*
 * Abstract base for a pickup placed at a maze coordinate that changes a player's ability for a
 * limited time. The inner thread, once started, waits activeTime and then calls
 * resetPlayerAbility.
 */
package se.brirevan.multimazelive.model;

import java.util.UUID;

public abstract class Booster {
	protected String TAG = "Lundi";
	private String CLASSNAME = "Booster::";

	public UUID id;
	public Coordinate coordinate;
	public int activeTime;
	protected Player player;
	
	public enum Speed {
		NotConfigured,
		Slow,
		Normal,
		Fast
	}

	public Booster(Coordinate coordinate, int activeTimeInSeconds) {
		this.id = UUID.randomUUID();
		this.coordinate = coordinate;
		// Kept in milliseconds because the thread hands it straight to Thread.sleep, so 5 seconds
		// becomes 5000.
		this.activeTime = activeTimeInSeconds*1000; // As this is in millis
	}
	
	protected abstract void activateBooster(Player player);
	protected abstract void resetPlayerAbility();
	public abstract Booster clone();
	public abstract String toString();

	protected class BoosterActiveThread extends Thread {
		public void run() {
			try {
				Thread.sleep(activeTime);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			resetPlayerAbility();
		}
	}
}
