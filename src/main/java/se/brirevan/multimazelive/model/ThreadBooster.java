package se.brirevan.multimazelive.model;

import android.util.Log;

public class ThreadBooster extends Booster {
	private String CLASSNAME = "ThreadBooster::";
	public boolean showThread = false;
	public boolean previousShowThreadValue = false;
	public ThreadBooster(Coordinate coordinate, int activeTime, boolean showThread) {
		super(coordinate, activeTime);
		this.showThread = showThread;
		return;
	}

	/**
	 * The tail setting returned by setShowTail is saved so the reset restores it instead of
	 * forcing a fixed value.
	 */
	@Override
	protected void activateBooster(Player player) {
		Log.d(TAG, CLASSNAME+"activateBooster, called");
		/* Tells the object which player owns it */
		this.player = player;
		/* Adds the object to the players hashmap of boosters the player has gotten */
		this.player.addBooster(this);
		// Set the player's tail visibility and remember the old value
		this.previousShowThreadValue = this.player.setShowTail(this.showThread);
		
		// Start the booster reset thread
		BoosterActiveThread boosterActiveThread = new BoosterActiveThread();
		boosterActiveThread.start();
		return;
	}

	/**
	 * Restores the tail visibility saved at activation, then removes this booster from the
	 * player's map.
	 */
	@Override
	protected void resetPlayerAbility() {
		// Check if the player is null, if it is something has happened
		if(player == null) {
			Log.e(TAG, CLASSNAME+"resetPlayerAbility, the player is null!");
		} else {
			//Do the reset
			player.setShowTail(this.previousShowThreadValue);
			player.removeBooster(this.id);
		}
	}
	
	@Override
	public String toString() {
		return "ThreadBooster, showThread: " + this.showThread +", id: "+ this.id +", activeTime: "+activeTime+", coordinate: "+coordinate;
		
	}
	
	/**
	 * The copy carries only position, active time and showThread; its saved previous tail value
	 * starts as false.
	 */
	@Override
	public Booster clone(){
		return new ThreadBooster(this.coordinate.clone(), this.activeTime, this.showThread);
	}
}
