/*
 * Cell of a layered maze grid that keeps two separate neighbour sets. relationNeighbours is a
 * plain candidate list, and together with the visited flag it backs getUnvisitedNeighbours.
 * compassNeighbours records the open passages, keyed by direction. addMazeNeighbour works out that
 * direction by comparing the two cells' layer, row and column. hasWall is simply the inverse of a
 * recorded passage.
 */
package se.brirevan.multimazelive.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Cell {
	public boolean hasNorthNeighbour = false;
	public boolean hasEastNeighbour = false;
	public boolean hasSouthNeighbour = false;
	public boolean hasWestNeighbour = false;
	public boolean hasUpNeighbour = false;
	public boolean hasDownNeighbour = false;

	public boolean explored = false;
	
	/**
	 * Read by getUnvisitedNeighbours. setNeighbours swaps in the caller's own list object, so
	 * later edits to that list show up here.
	 */
	ArrayList<Cell> relationNeighbours = new ArrayList<Cell>();
	ArrayList<Cell> mazeNeighbours = new ArrayList<Cell>();
	public CompassNeighbours compassNeighbours;
	
	String name;
	public int layerNumber;
	public int rowNumber;
	public int columnNumber;

	Boolean visited = false;
	CellType cellType = CellType.Regular;

	public Cell(int layerNumber, int rowNumber, int columnNumber){
		// Carries only row and column, so two cells on different layers can share a name.
		this.name = "(" + rowNumber + "," + columnNumber + ")";
		this.layerNumber = layerNumber;
		this.rowNumber = rowNumber;
		this.columnNumber = columnNumber;
		this.compassNeighbours = new CompassNeighbours();
	}

	public String toString(){
		return "cell(" + this.layerNumber + "," + this.rowNumber + "," + this.columnNumber + "):" + this.compassNeighbours.getNumberOfCompassNeighbours();
	}
	
	public void addNeighbour(Cell neighbour){
		this.relationNeighbours.add(neighbour);
	}

	/**
	 * The first branch that matches decides the direction. A smaller row means North, a larger
	 * column East, a larger row South and a smaller column West. When row and column are equal, a
	 * lower layer means Down and a higher one Up. For example, cell (0,2,3) given (0,1,3) records
	 * North. A cell that differs on more than one axis, or is the same position, matches no branch
	 * and is ignored. A second neighbour in a direction already used replaces the first.
	 */
	public void addMazeNeighbour(Cell newNeighbour) {
		if(rowNumber > newNeighbour.rowNumber && columnNumber == newNeighbour.columnNumber && layerNumber == newNeighbour.layerNumber) {
			compassNeighbours.addNeighbour(CardinalDirection.North, newNeighbour);
		}else if(rowNumber == newNeighbour.rowNumber && columnNumber < newNeighbour.columnNumber && layerNumber == newNeighbour.layerNumber) {
			compassNeighbours.addNeighbour(CardinalDirection.East, newNeighbour);
		}else if(rowNumber < newNeighbour.rowNumber && columnNumber == newNeighbour.columnNumber && layerNumber == newNeighbour.layerNumber) {
			compassNeighbours.addNeighbour(CardinalDirection.South, newNeighbour);
		}else if(rowNumber == newNeighbour.rowNumber && columnNumber > newNeighbour.columnNumber && layerNumber == newNeighbour.layerNumber) {
			compassNeighbours.addNeighbour(CardinalDirection.West, newNeighbour);
		}else if(rowNumber == newNeighbour.rowNumber && columnNumber == newNeighbour.columnNumber && layerNumber > newNeighbour.layerNumber) {
			compassNeighbours.addNeighbour(CardinalDirection.Down, newNeighbour);
		}else if(rowNumber == newNeighbour.rowNumber && columnNumber == newNeighbour.columnNumber && layerNumber < newNeighbour.layerNumber) {
			compassNeighbours.addNeighbour(CardinalDirection.Up, newNeighbour);
		}
	}

	public void setNeighbours(ArrayList<Cell> newNeighbours){
		this.relationNeighbours = newNeighbours;
	}

	public void removeNeighbour(Cell neighbour){
		this.relationNeighbours.remove(neighbour);
	}

	/**
	 * Builds a new list on each call, so the caller may change it freely. Only cells whose visited
	 * flag is false are kept.
	 */
	public ArrayList<Cell> getUnvisitedNeighbours() {
		ArrayList<Cell> unvisitedNeighbours = new ArrayList<Cell>();
		for(Cell cell : this.relationNeighbours){
			if(!cell.visited){
				unvisitedNeighbours.add(cell);
			}
		}

		return unvisitedNeighbours;
	}


	public enum CellType {
		NotConfigured,
		Regular,
		Start,
		Exit,
	}

	public enum CardinalDirection {
		NotConfigured,
		North,
		East,
		South,
		West,
		Up,
		Down
	}

	/**
	 * showTrace plays no part in the result. Any direction with no recorded passage counts as a
	 * wall, and this includes Up and Down.
	 */
	public Boolean hasWall(CardinalDirection direction, Boolean showTrace) {
		return !compassNeighbours.hasNeighbourInDirection(direction);
	}
	
	/**
	 * A non-static inner class, so each instance belongs to the Cell that created it.
	 */
	public class CompassNeighbours {
		public Map<CardinalDirection, Cell> neighbours = new HashMap<CardinalDirection, Cell>();
		
		public void addNeighbour(CardinalDirection direction, Cell neighbour) {
			neighbours.put(direction, neighbour);
		}
		
		public int getNumberOfCompassNeighbours() {
			return neighbours.size();
		}
		
		/**
		 * Counts only the four flat directions. A cell linked North, East and Up gives 3 from
		 * getNumberOfCompassNeighbours but 2 from this method.
		 */
		public int getNumberOfHorisontalCompassNeighbours() {
			int nrs = 0;
			nrs += (neighbours.containsKey(CardinalDirection.North)) ? 1 : 0;
			nrs += (neighbours.containsKey(CardinalDirection.East)) ? 1 : 0;
			nrs += (neighbours.containsKey(CardinalDirection.South)) ? 1 : 0;
			nrs += (neighbours.containsKey(CardinalDirection.West)) ? 1 : 0;
			return nrs;
		}

		public boolean hasNeighbourInDirection(CardinalDirection direction) {
			return neighbours.containsKey(direction);
		}
	}
}
