/*
 * Stored maze level that holds its canonized layout string, difficulty, play statistics, best time
 * and boosters. The constructor derives the maze's largest coordinates by counting the letters T,
 * F and X in that string.
 */
package se.brirevan.multimazelive.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

public class Maze {
	public UUID id;
	public int levelNr;
	public String canonizedMaze;
	public Coordinate maxCoordinatesOfMaze;
	public Difficulty difficulty;
	public int timesPlayed;
	public int timesFinished;
	public ArrayList<Booster> boosters;
	public boolean showRateButtonOnCompletion;
	public long bestTime;
	public String bestTimeText;
	
	public Maze(String id, int levelNr, Difficulty difficulty, boolean showRateButtonOnCompletion, String canonizedMaze){
		this.difficulty = difficulty;
		this.levelNr = levelNr;
		this.id = UUID.fromString(id);
		this.canonizedMaze = canonizedMaze;
		this.timesPlayed = 0;
		this.timesFinished = 0;
		boosters = new ArrayList<Booster>();
		this.showRateButtonOnCompletion = showRateButtonOnCompletion;
		this.bestTime = 0;
		this.bestTimeText = "-";
		
		setCoordinates();
	}
	
	/**
	 * Singleplayer and Easy give 60, Medium 30 and Hard 15. NotConfigured falls through every
	 * branch and gives 0.
	 */
	public int getBlockSize(){
		int blockSize = 0;
		if(difficulty == Difficulty.Singleplayer || difficulty == Difficulty.Easy)
			blockSize = 60;
		else if(difficulty == Difficulty.Medium)
			blockSize = 30;
		else if(difficulty == Difficulty.Hard)
			blockSize = 15;
		
		return blockSize;
	}
	
	private void setCoordinates(){
		HashMap<Character, Integer> characterNumbers = getNumberOfCharsPerCharacter(canonizedMaze);
		
		// If the string lacks any of these letters, get returns null and unboxing throws
		// NullPointerException. If there is no X, the division below throws ArithmeticException.
		int nrOfT = characterNumbers.get('T');
		int nrOfF = characterNumbers.get('F');
		int nrOfX = characterNumbers.get('X');
		
		// Worked example: 11 X, with T plus F equal to 121, gives (11-1)/2 = 5 rows, 121/11 = 11
		// per row and (11-1)/2 = 5 columns. The two-argument Coordinate below receives rows as x
		// and columns as y.
		int numberOfRows = (nrOfX - 1) / 2;
		int cellsPerRow = (nrOfT+nrOfF) / nrOfX;
		int numberOfColumns = ((cellsPerRow - 1) / 2);
		
		maxCoordinatesOfMaze = new Coordinate(numberOfRows, numberOfColumns);
	}
	
	/**
	 * Tallies how often each character occurs, starting each new character at 1.
	 */
	private HashMap<Character, Integer> getNumberOfCharsPerCharacter(String canonizedMaze){
		HashMap<Character, Integer> chars = new HashMap<Character, Integer>();

		for(int i = 0; i < canonizedMaze.length(); i++){
			if(!chars.containsKey(canonizedMaze.charAt(i))){
				chars.put(canonizedMaze.charAt(i), 1);
			}else{
				Integer nrOfUses = chars.get(canonizedMaze.charAt(i));
				chars.put(canonizedMaze.charAt(i), nrOfUses+1);
			}
		}

		return chars;
	}
	

	public enum Difficulty {
		NotConfigured,
		Easy,
		Medium,
		Hard,
		Singleplayer
	}
}
