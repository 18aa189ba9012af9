package se.brirevan.multimazelive.model;

import android.util.Log;

public class SpeedBooster extends Booster {
	private String CLASSNAME = "SpeedBooster::";
	public Speed speed;

	public SpeedBooster(Coordinate coordinate, int activeTime, Speed speed) {
		super(coordinate,activeTime);
		this.speed = speed;
		return;
	}

	/**
	 * Takes the player as owner and registers this booster in the player's map. It sets the new
	 * speed at once and starts the thread that later calls the reset.
	 */
	@Override
	protected void activateBooster(Player player) {
		Log.d(TAG, CLASSNAME+"activateBooster, called");
		/* Tells the object which player owns it */
		this.player = player;
		/* Adds the object to the players hashmap of boosters the player has gotten */
		this.player.addBooster(this);
		// Set the new player speed
		this.player.setSpeed(this.speed);
		// Start the booster reset thread
		BoosterActiveThread boosterActiveThread = new BoosterActiveThread();
		boosterActiveThread.start();
		return;
	}

	/**
	 * Speed always returns to Normal, not to the speed the player had before activation.
	 */
	@Override
	protected void resetPlayerAbility() {
		// Check if the player is null, if it is something has happened
		if(player == null) {
			Log.e(TAG, CLASSNAME+"resetPlayerAbility, the player is null!");
		} else {
			//Do the reset
			player.setSpeed(Speed.Normal);
			player.removeBooster(this.id);
		}
	}
	
	@Override
	public String toString() {
		return "SpeedBooster, speed: " + speed.toString()+", id: "+ this.id +", activeTime: "+activeTime+", coordinate: "+coordinate;
		
	}
	
	@Override
	public Booster clone(){
		return new SpeedBooster(this.coordinate.clone(), this.activeTime, this.speed);
	}
}
