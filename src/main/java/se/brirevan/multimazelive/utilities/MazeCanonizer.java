/*
 * Converts a layered maze of Cell objects into a compact string of 'T' and 'F' characters and back
 * again, and can turn such a string a half turn in the XY-plane. getCanonizedMaze first fills the
 * mazeModel field with a Boolean grid of cells and closed walls (setStaticData). It then opens the
 * passages and ladders found in each cell's compass neighbours (setDynamicData) and flattens the
 * grid row by row. getMazeModel reverses this: it parses every slice into a character matrix,
 * rebuilds Cells and their links, and drops the slices that only hold ladders. Each canonizing
 * call overwrites the maze and mazeModel fields, so printMazeModel shows the latest result.
 */
package se.brirevan.multimazelive.utilities;

import java.util.ArrayList;

import se.brirevan.multimazelive.model.Cell;
import se.brirevan.multimazelive.model.Cell.CardinalDirection;

/*
 * Maze model representation
 *  - 3 dimensions array
 *  1. Layers ( 2 * z - 1 )
 *  2. Rows   ( 2 * y + 1 )
 *  3. Number (2 * x + 1 )
 * -----------------------------------------------------------------------------
 * Coordinate transformation from model indices to 3D coordinates
 *  x = (col_i - 1) / 2
 *  y = (row_i - 1) / 2
 *  z = lay_i / 2
 * 
 * Coordinate transformation from 3D coordinates to model indices 
 *  cell_x -> col_i = 2 * x + 1
 *  cell_y -> row_i = 2 * y + 1
 *  cell_z -> lay_i = 2 * z 
 * -----------------------------------------------------------------------------
 * Canonization algorithm
 *  The Boolean values are symbolized by character 
 *      Boolean.TRUE  --> 'T' 
 *      Boolean.FALSE --> 'F'
 *  A row is separated by $LINEBREAK separator
 *  A layer is separated by $LAYERBREAK separator
 */
public class MazeCanonizer {
	
	/**
	 * Input of the latest getCanonizedMaze call, indexed layer, row, cell; the grid size is taken
	 * from layer 0 and its first row only.
	 */
	private ArrayList<ArrayList<ArrayList<Cell>>> maze;
	/**
	 * Boolean grid indexed slice, row, column; even list positions hold cell layers and odd ones
	 * the gaps between layers, where a true entry marks a ladder.
	 */
	private ArrayList<ArrayList<ArrayList<Boolean>>> mazeModel;
	
	/**
	 * The separator letters differ from 'T' and 'F', so splitting on them never cuts a cell or
	 * wall value.
	 */
	private final Character LINEBREAK = 'X';
	private final Character LAYERBREAK= 'Y';
	
	/**
	 * Resets mazeModel before building, so repeated calls do not pile up slices. A maze of 2
	 * layers with 2 rows by 3 columns gives 3 slices of 5 by 7 entries, and a string of 3 * (5 * 8
	 * + 1) = 123 characters.
	 */
	public String getCanonizedMaze(ArrayList<ArrayList<ArrayList<Cell>>> maze) {
		this.maze = maze;
		mazeModel = new ArrayList<ArrayList<ArrayList<Boolean>>>();
		setStaticData();
		// Static data must be in place first, because setDynamicData only sets entries to true,
		// using set on rows that must already exist.
		for(int i = 0; i < mazeModel.size(); i++) {
			setDynamicData(i);
		}		
		return getStringRepresentation();
	}
	
	public String getCanonizedMazeWithLinebreak(ArrayList<ArrayList<ArrayList<Cell>>> maze) {
		// Only row separators become newlines; layer separators stay as 'Y'.
		return getCanonizedMaze(maze).replace(LINEBREAK, '\n');
	}

	/**
	 * Expects the format written by getCanonizedMaze. While parsing, each slice's list position
	 * equals its index k, so the cells on either side of ladder slice k sit at k-1 and k+1. The
	 * odd slices are removed only at the end, leaving just the cell layers.
	 */
	public ArrayList<ArrayList<ArrayList<Cell>>> getMazeModel(String canonizedMaze) {
		ArrayList<ArrayList<ArrayList<Cell>>> newMazeModel = new ArrayList<ArrayList<ArrayList<Cell>>>();
		// String.split discards trailing empty strings, so the 'Y' that ends the last slice yields
		// no extra layer.
		String canonizedLayers[] = canonizedMaze.split(""+LAYERBREAK);
		int k = 0, i, j;
		for (k = 0; k < canonizedLayers.length; k++) {
			ArrayList<ArrayList<Cell>> newMazeLayer = new ArrayList<ArrayList<Cell>>(); 
			ArrayList<ArrayList<Character>> canonized = getCharMatrix(canonizedLayers[k]);
			for(i = 0; i < canonized.size(); i++) {
				ArrayList<Cell> cellRow = new ArrayList<Cell>();
				for(j = 0; j < canonized.get(i).size(); j++) {
					// Only odd row and odd column positions hold cells; the others are walls,
					// passages or corners. A cell at matrix (3, 5) becomes entry 2 of row list 1.
					if(!(i%2==0) && !(j%2==0)) {
						Cell cell = new Cell(k/2, (i-1)/2, (j-1)/2);
						cellRow.add(cell);
						// Cells are also built for ladder slices to keep list positions equal to
						// k, but their flags stay false.
						if(!(k%2==1)) {
							if(canonized.get(i-1).get(j).equals('T')) cell.hasNorthNeighbour = true;
							if(canonized.get(i).get(j+1).equals('T')) cell.hasEastNeighbour = true;
							if(canonized.get(i+1).get(j).equals('T')) cell.hasSouthNeighbour = true;
							if(canonized.get(i).get(j-1).equals('T')) cell.hasWestNeighbour = true;
						}
					}
				}
				// Even matrix rows hold no cells and would give empty lists, so only odd rows are
				// kept, making the list index (i - 1) / 2.
				if(cellRow.size() > 0) newMazeLayer.add(cellRow);
			}
		  // Set up neighbours any of the four compass directions
			for(i = 0 ; i < newMazeLayer.size(); i++) {
				for(j = 0; j < newMazeLayer.get(i).size(); j++) {
					Cell cell = newMazeLayer.get(i).get(j);
					// Links are set in a second pass because Cells to the south and east are not
					// built yet while the first pass reads their flags.
					if(cell.hasNorthNeighbour) cell.compassNeighbours.addNeighbour(CardinalDirection.North, newMazeLayer.get(i-1).get(j));
					if(cell.hasEastNeighbour) cell.compassNeighbours.addNeighbour(CardinalDirection.East, newMazeLayer.get(i).get(j+1));
					if(cell.hasSouthNeighbour) cell.compassNeighbours.addNeighbour(CardinalDirection.South, newMazeLayer.get(i+1).get(j));
					if(cell.hasWestNeighbour) cell.compassNeighbours.addNeighbour(CardinalDirection.West, newMazeLayer.get(i).get(j-1));
				}
			}
			newMazeModel.add(newMazeLayer);
		}
		
		 

		// Set up neighbours above & below
		ArrayList<Integer> layersToRemove = new ArrayList<Integer>();
		// Needs the full list from the first loop, since a ladder slice links cells of the layer
		// after it.
		for(k = 0; k < canonizedLayers.length; k++) {
			if(!(k % 2 == 0)) {
				ArrayList<ArrayList<Character>> canonized = getCharMatrix(canonizedLayers[k]);
					for(i = 0; i < canonized.size(); i++) {
						for(j = 0; j < canonized.get(i).size(); j++) {
							if(canonized.get(i).get(j).equals('T')) {
								// The cell layers on either side of slice k sit at list positions
								// k-1 and k+1, so for k = 1 the cells at 0 and 2 are linked.
								Cell topCell = newMazeModel.get(k-1).get((i-1)/2).get((j-1)/2);
								Cell belowCell = newMazeModel.get(k+1).get((i-1)/2).get((j-1)/2);
								
								topCell.compassNeighbours.addNeighbour(CardinalDirection.Down, belowCell);
								belowCell.compassNeighbours.addNeighbour(CardinalDirection.Up, topCell);
							}
						}
					}
					// Each odd slice is marked for removal only after its ladders are linked.
					layersToRemove.add(k);
			}
		}
		// Remove the underlying levels
		ArrayList<ArrayList<ArrayList<Cell>>> newestMazeModel = new ArrayList<ArrayList<ArrayList<Cell>>>(); 
		// Keeps only even positions, so layer z of the result comes from slice 2z.
		for( i = 0; i < newMazeModel.size(); i++) {
			boolean add = true;
			for(int indexToRemove : layersToRemove) { 
				if(i == indexToRemove) {
					add = false; 
					break;
				}
			}
			if(add) newestMazeModel.add(newMazeModel.get(i));
		}
		
		return newestMazeModel;
	}
	
	/**
	 * Splits one slice into rows at each 'X', dropping the separator and any characters after the
	 * last 'X'. The row is cloned before clearing because the same list is reused for the next
	 * row.
	 */
	private ArrayList<ArrayList<Character>> getCharMatrix(String canonizedMaze) {
		ArrayList<ArrayList<Character>> canonized = new ArrayList<ArrayList<Character>>();
		ArrayList<Character> characterRow = new ArrayList<Character>();
		Character c;
		for(int i = 0; i < canonizedMaze.length(); i++) {
        	c = canonizedMaze.charAt(i);
        	if(c.equals(LINEBREAK)) {
        		canonized.add((ArrayList<Character>)characterRow.clone());
        		characterRow.clear();
        	} else characterRow.add(c);
        }
		return canonized;
	}
	
	/**
	 * Like getCharMatrix, but each row keeps its trailing 'X', which getInverseMaze moves when it
	 * reverses the row.
	 */
	private ArrayList<ArrayList<Character>> getCharMatrixWithRowEndingChar(String canonizedMaze) {
		ArrayList<ArrayList<Character>> canonized = new ArrayList<ArrayList<Character>>();
		ArrayList<Character> characterRow = new ArrayList<Character>();
		Character c;
		for(int i = 0; i < canonizedMaze.length(); i++) {
        	c = canonizedMaze.charAt(i);
        	if(c.equals(LINEBREAK)) {
        		characterRow.add(LINEBREAK);
        		canonized.add((ArrayList<Character>)characterRow.clone());
        		characterRow.clear();
        	} else characterRow.add(c);
        }
		return canonized;
	}
	
	/**
	 * Every row ends in 'X' and every slice in 'Y', the last ones included.
	 */
	private String getStringRepresentation() {
		String mazen = "";
		for (ArrayList<ArrayList<Boolean>> layer : mazeModel) {
			for (ArrayList<Boolean> row : layer) {
				for (Boolean bool : row) {
					if(bool) mazen += "T";
					else mazen += "F";		
				}
				mazen += LINEBREAK;
			}
			mazen += LAYERBREAK;
		}
		return mazen;
	}
	
	/**
	 * Creates 2 * layers - 1 slices. Entries at an odd row and odd column of even list positions
	 * are true and mark cells; every other entry starts false, so borders, walls and ladders stay
	 * closed until setDynamicData opens them. An empty maze gives no slices and never reads layer
	 * 0.
	 */
	private void setStaticData() {
		ArrayList<ArrayList<Boolean>> newModelLayer;
		// layerIndex starts at 1, so the slice at list position p has layerIndex p + 1, and odd
		// layerIndex values are cell layers.
		for (int layerIndex = 1; layerIndex < maze.size()*2; layerIndex++) {
			newModelLayer = new ArrayList<ArrayList<Boolean>>();
			for (int rowIndex = 0; rowIndex < maze.get(0).size() * 2 + 1; rowIndex++) {
				ArrayList<Boolean> newModelRow = new ArrayList<Boolean>();
				for (int columnIndex = 0; columnIndex < maze.get(0).get(0).size() * 2 + 1; columnIndex++) {
					if(layerIndex == 0) {
						newModelRow.add(false);
					} else if(layerIndex == maze.size() * 2) {
						newModelRow.add(false);
					} else if(rowIndex == 0) {
						newModelRow.add(false);
					} else if(rowIndex == maze.get(0).size() * 2) {
						newModelRow.add(false);
					} else if(columnIndex == 0) {
						newModelRow.add(false);
					} else if(columnIndex == maze.get(0).get(0).size() * 2) {
						newModelRow.add(false);
					} else if(layerIndex % 2 == 1 && rowIndex % 2 == 0 && columnIndex % 2 == 0) {
						newModelRow.add(false);
					} else if(layerIndex % 2 == 1 && rowIndex % 2 != 0 && columnIndex % 2 != 0) {
						newModelRow.add(true);
					} else {
						newModelRow.add(false);
					}
				}
				newModelLayer.add(newModelRow);
			}
			mazeModel.add(newModelLayer);
		}
	}
	
	/**
	 * Each passage is written once: a south link opens the entry below the cell and an east link
	 * opens the entry to its right. The neighbours' north and west links therefore need no write
	 * of their own.
	 */
	private void setDynamicData(int layerIndex) {
		// Even layers
		if(layerIndex % 2 == 0) {
			int rowIndex = 1;
			for(ArrayList<Cell> row : maze.get(layerIndex/2)) {
				int columnIndex = 1;
				for(Cell cell : row) {
					if (cell.compassNeighbours.hasNeighbourInDirection(CardinalDirection.South)) {
						// The cell at row 0, column 1 sits at grid (1, 3); a south passage sets
						// (2, 3).
						mazeModel.get(layerIndex).get(rowIndex + 1).set(columnIndex, true);
					}
					if (cell.compassNeighbours.hasNeighbourInDirection(CardinalDirection.East)) {
						mazeModel.get(layerIndex).get(rowIndex).set(columnIndex + 1, true);
					}
					columnIndex = columnIndex + 2;
				}
				rowIndex = rowIndex + 2;
			}
		} 
		// Odd layers
		else {
			int rowIndex = 1;
			// For odd slice s this reads maze layer (s + 1) / 2: layer 1 for s = 1, layer 2 for s
			// = 3.
			for(ArrayList<Cell> row : maze.get((layerIndex/2) + (layerIndex%2))) {
				int columnIndex = 1;
				for(Cell cell : row) {
					// The cells are those of the layer below this slice: a ladder up crosses this
					// slice, and a ladder down crosses the next one.
					if (cell.compassNeighbours.hasNeighbourInDirection(CardinalDirection.Down)) {
						// A Down link of layer L marks slice 2L + 1, between grid positions 2L and
						// 2L + 2; for s = 1, layer 1 marks slice 3.
						mazeModel.get(layerIndex + 2).get(rowIndex).set(columnIndex, true);
					}
					if (cell.compassNeighbours.hasNeighbourInDirection(CardinalDirection.Up)) {
						// An Up link of layer L marks slice 2L - 1; for s = 1 this is slice 1,
						// between layers 0 and 1.
						mazeModel.get(layerIndex).get(rowIndex).set(columnIndex, true);
					}
					columnIndex = columnIndex + 2;
				}
				rowIndex = rowIndex + 2;
			}
			
		}
	}

	/**
	 * Invert a maze on the XY-plane by reversing the order of the rows
	 * and of the columns in every layer.
	 * @param originalMaze as a canonized representation
	 * @return inversed maze as a canonized representation
	 */
	public String getInverseMaze(String originalMaze) {
		// Reversing a row moves its 'X' to the front. With rows "TFX" and "FFX" the loops give
		// "XFFXFT", then "XFFXFTXY" once the separators are appended. The final substring drops
		// the leading 'X', leaving rows "FF" and "FT".
		String canonizedLayers[] = originalMaze.split("" + LAYERBREAK);
        String inversed = "";
		for(int k = 0; k < canonizedLayers.length; k++) {
			ArrayList<ArrayList<Character>> charMatrix = getCharMatrixWithRowEndingChar(canonizedLayers[k]);
			String inversedMaze = "";
	        for (int i = charMatrix.size()-1; i >= 0; i--) {
	        	// Uses the first row's length for every row, so all rows of a slice must be the
	        	// same length.
	        	for (int j = charMatrix.get(0).size()-1; j >=0; j--) {
	        		inversedMaze += charMatrix.get(i).get(j);
	        	} 
	        }
	        // Later slices lose their leading 'X' here; the first slice's is dropped by the final
	        // substring.
	        if(k != 0) inversedMaze = inversedMaze.substring(1); // Remove linebreak
	        inversed += inversedMaze + LINEBREAK + LAYERBREAK;
		}
		return inversed.substring(1);
	}
	
	/**
	 * Prints the grid of the latest getCanonizedMaze call, each slice followed by two blank lines,
	 * with sizes taken from slice 0.
	 */
	public void printMazeModel() {
		for (int layerIndex = 0; layerIndex < mazeModel.size(); layerIndex++) {
			for(int rowIndex = 0; rowIndex < mazeModel.get(0).size(); rowIndex++) {
				for(int columnIndex = 0; columnIndex < mazeModel.get(0).get(0).size(); columnIndex++) {
					if(mazeModel.get(layerIndex).get(rowIndex).get(columnIndex)) System.out.print("T");
					else System.out.print("F");
				}
				System.out.println("");
			}
			System.out.println("");
			System.out.println("");
		}
	}


}
