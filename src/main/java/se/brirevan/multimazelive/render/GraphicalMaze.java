/*
 * Builds and paints a tile-based picture of a multi-layer maze held in a GameModel. Construction
 * loads each tile image once, scaled to the maze's block size. It then walks every cell of
 * gameModel.maze and picks a tile shape and rotation from the cell's open horizontal sides, plus a
 * ladder overlay for vertical links. The result is one BitmapFigure per cell, kept in a grid that
 * mirrors the maze. update copies the explored flags of layer 1 into their figures while holding
 * the game model's lock, and draw paints every figure of one chosen layer onto a canvas.
 */
package se.brirevan.multimazelive.render;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.View;

import java.util.ArrayList;

import se.brirevan.multimazelive.R;
import se.brirevan.multimazelive.model.Cell;
import se.brirevan.multimazelive.model.Coordinate;
import se.brirevan.multimazelive.model.GameModel;

public class GraphicalMaze {

	/**
	 * Ladder overlays. maybeGetLadderOrHole hands up_overlay to cells linked Up and down_overlay
	 * to cells linked Down, so the field names follow the link direction rather than the drawable
	 * names they load.
	 */
	private Bitmap down_overlay;
	private Bitmap up_overlay;
	/**
	 * Set as the overlay of exactly one cell, at the end of createFigures.
	 */
	private Bitmap goal_flag;
	
	
	/**
	 * Tile names follow the mapping in generateBitmapFigure. The first digit is the TileType
	 * number and the second is the TileRotation number. The third digit is 1 for figures on layer
	 * 0 and 2 for figures on any other layer.
	 */
	private Bitmap tile_1_1_1_1;
	private Bitmap tile_1_2_1_1;
	private Bitmap tile_1_1_2_1;
	private Bitmap tile_1_2_2_1;
	
	private Bitmap tile_2_1_1_1;
	private Bitmap tile_2_2_1_1;
	private Bitmap tile_2_3_1_1;
	private Bitmap tile_2_4_1_1;
	private Bitmap tile_2_1_2_1;
	private Bitmap tile_2_2_2_1;
	private Bitmap tile_2_3_2_1;
	private Bitmap tile_2_4_2_1;

	private Bitmap tile_3_1_1_1;
	private Bitmap tile_3_2_1_1;
	private Bitmap tile_3_3_1_1;
	private Bitmap tile_3_4_1_1;
	private Bitmap tile_3_1_2_1;
	private Bitmap tile_3_2_2_1;
	private Bitmap tile_3_3_2_1;
	private Bitmap tile_3_4_2_1;

	private Bitmap tile_4_1_1_1;
	private Bitmap tile_4_2_1_1;
	private Bitmap tile_4_3_1_1;
	private Bitmap tile_4_4_1_1;
	private Bitmap tile_4_1_2_1;
	private Bitmap tile_4_2_2_1;
	private Bitmap tile_4_3_2_1;
	private Bitmap tile_4_4_2_1;

	/**
	 * Type5 and Type6 get one image per layer set, so only the layer digit differs between each
	 * pair.
	 */
	private Bitmap tile_5_1_1_1;
	private Bitmap tile_5_1_2_1;

	private Bitmap tile_6_0_1_1;
	private Bitmap tile_6_0_2_1;

	/**
	 * Handed to every figure as its unexplored image.
	 */
	private Bitmap tile_dark;
	
	/**
	 * Figures are indexed [layer][row][column], the same shape as gameModel.maze. update and draw
	 * look figures up with the maze's own indices, so the two grids must stay the same shape.
	 */
	private ArrayList<ArrayList<ArrayList<BitmapFigure>>> mazeFigures = new ArrayList<ArrayList<ArrayList<BitmapFigure>>>();

	private GameModel gameModel;
	
	private Matrix matrix = new Matrix();
	
	/**
	 * Edge length in pixels of each square tile. getTranslationMatrix also uses it as the step
	 * between neighbouring grid positions.
	 */
	private int blockSize;
	
	public GraphicalMaze(View view, GameModel gameModel) {

		this.gameModel = gameModel;
		
		// Must be set before createBitmaps, because createBitmap scales every image to this size.
		this.blockSize = this.gameModel.mazeObject.getBlockSize();
		
		// Bitmaps must exist before createFigures, which copies the tile fields into figures. In
		// the reverse order every figure would hold null images.
		createBitmaps(view);
		createFigures();
		
	}
	
	/**
	 * Decodes one drawable and returns a blockSize by blockSize copy of it. Every tile therefore
	 * fills exactly one grid step.
	 */
	private Bitmap createBitmap(View view, int drawableId){

		BitmapFactory.Options options = new BitmapFactory.Options();
		// Asks the decoder for RGB_565, which stores two bytes per pixel and no alpha channel.
		// That is half the memory of ARGB_8888.
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		Bitmap temp = BitmapFactory.decodeResource(view.getResources(), drawableId, options);
		// Filtered scaling that ignores aspect ratio. With blockSize 48, a 96 by 64 drawable
		// becomes 48 by 48.
		return Bitmap.createScaledBitmap(temp, this.blockSize, this.blockSize, true);

	}
	
	/**
	 * Fills every Bitmap field in one pass. All of them share the current blockSize, so a changed
	 * block size needs a fresh GraphicalMaze.
	 */
	private void createBitmaps(View view){

		this.up_overlay = createBitmap(view, R.drawable.tile_ladder_lev2);
		this.down_overlay = createBitmap(view, R.drawable.tile_ladder_lev1);

		this.goal_flag = createBitmap(view, R.drawable.goal_flag);


		this.tile_1_1_1_1 = createBitmap(view, R.drawable.tile_1_1_1_1);
		this.tile_1_2_1_1 = createBitmap(view, R.drawable.tile_1_2_1_1);
		this.tile_1_1_2_1 = createBitmap(view, R.drawable.tile_1_1_2_1);
		this.tile_1_2_2_1 = createBitmap(view, R.drawable.tile_1_2_2_1);

		this.tile_2_1_1_1 = createBitmap(view, R.drawable.tile_2_1_1_1);
		this.tile_2_2_1_1 = createBitmap(view, R.drawable.tile_2_2_1_1);
		this.tile_2_3_1_1 = createBitmap(view, R.drawable.tile_2_3_1_1);
		this.tile_2_4_1_1 = createBitmap(view, R.drawable.tile_2_4_1_1);
		this.tile_2_1_2_1 = createBitmap(view, R.drawable.tile_2_1_2_1);
		this.tile_2_2_2_1 = createBitmap(view, R.drawable.tile_2_2_2_1);
		this.tile_2_3_2_1 = createBitmap(view, R.drawable.tile_2_3_2_1);
		this.tile_2_4_2_1 = createBitmap(view, R.drawable.tile_2_4_2_1);

		this.tile_3_1_1_1 = createBitmap(view, R.drawable.tile_3_1_1_1);
		this.tile_3_2_1_1 = createBitmap(view, R.drawable.tile_3_2_1_1);
		this.tile_3_3_1_1 = createBitmap(view, R.drawable.tile_3_3_1_1);
		this.tile_3_4_1_1 = createBitmap(view, R.drawable.tile_3_4_1_1);
		this.tile_3_1_2_1 = createBitmap(view, R.drawable.tile_3_1_2_1);
		this.tile_3_2_2_1 = createBitmap(view, R.drawable.tile_3_2_2_1);
		this.tile_3_3_2_1 = createBitmap(view, R.drawable.tile_3_3_2_1);
		this.tile_3_4_2_1 = createBitmap(view, R.drawable.tile_3_4_2_1);

		this.tile_4_1_1_1 = createBitmap(view, R.drawable.tile_4_1_1_1);
		this.tile_4_2_1_1 = createBitmap(view, R.drawable.tile_4_2_1_1);
		this.tile_4_3_1_1 = createBitmap(view, R.drawable.tile_4_3_1_1);
		this.tile_4_4_1_1 = createBitmap(view, R.drawable.tile_4_4_1_1);
		this.tile_4_1_2_1 = createBitmap(view, R.drawable.tile_4_1_2_1);
		this.tile_4_2_2_1 = createBitmap(view, R.drawable.tile_4_2_2_1);
		this.tile_4_3_2_1 = createBitmap(view, R.drawable.tile_4_3_2_1);
		this.tile_4_4_2_1 = createBitmap(view, R.drawable.tile_4_4_2_1);

		this.tile_5_1_1_1 = createBitmap(view, R.drawable.tile_5_1_1_1);
		this.tile_5_1_2_1 = createBitmap(view, R.drawable.tile_5_1_2_1);

		this.tile_6_0_1_1 = createBitmap(view, R.drawable.tile_6_0_1_1);
		this.tile_6_0_2_1 = createBitmap(view, R.drawable.tile_6_0_2_1);
		
		this.tile_dark = createBitmap(view, R.drawable.tile_dark);

	}
	
	/**
	 * Shape picked by createFigures from the open horizontal sides of a cell. Four open sides give
	 * Type5, three give Type4, and two at a corner give Type2. Two opposite sides give Type1, one
	 * gives Type3, and none gives Type6.
	 */
	enum TileType
	{
	   NotConfigured,
	   Type1,
	   Type2,
	   Type3,
	   Type4,
	   Type5,
	   Type6
	}	
	
	/**
	 * For Type2, Type3 and Type4, Rotation1 to Rotation4 name the open side that begins the
	 * clockwise run of open sides: North, East, South, West. Type1 uses only Rotation1
	 * (North-South) and Rotation2 (East-West).
	 */
	enum TileRotation
	{
		NotConfigured,
		Rotation1,
		Rotation2,
		Rotation3,
		Rotation4
	}
	
	/**
	 * Builds mazeFigures layer by layer, row by row, cell by cell, adding one figure per cell in
	 * maze order. It then marks the goal cell.
	 */
	private void createFigures(){
		for (ArrayList<ArrayList<Cell>> layer : gameModel.maze) {
			ArrayList<ArrayList<BitmapFigure>> newLayer = new ArrayList<ArrayList<BitmapFigure>>();
			for (ArrayList<Cell> row : layer) {
				ArrayList<BitmapFigure> newRow = new ArrayList<BitmapFigure>();
				for (Cell cell : row) {

					BitmapFigure bitmapFigure = null;

					matrix.reset();

					// Every count block ends in continue (or is the last test), so each cell is
					// handled by at most one of them.
					if (cell.compassNeighbours.getNumberOfHorisontalCompassNeighbours() == 4)
					{
						bitmapFigure = generateBitmapFigure(cell, TileType.Type5, TileRotation.Rotation1);
						newRow.add(bitmapFigure);
						continue;
					}

					if (cell.compassNeighbours.getNumberOfHorisontalCompassNeighbours() == 3)
					{
						// With three open sides the missing side decides the rotation. This case
						// is closed to the West, and the next three are closed North, East and
						// South.
						if (cell.compassNeighbours.hasNeighbourInDirection(Cell.CardinalDirection.North)
							   && cell.compassNeighbours.hasNeighbourInDirection(Cell.CardinalDirection.East)
							   &&	 cell.compassNeighbours.hasNeighbourInDirection(Cell.CardinalDirection.South))
						{
							bitmapFigure = generateBitmapFigure(cell, TileType.Type4, TileRotation.Rotation1);
							newRow.add(bitmapFigure);
						}	
						else if (cell.compassNeighbours.hasNeighbourInDirection(Cell.CardinalDirection.East)
							   && cell.compassNeighbours.hasNeighbourInDirection(Cell.CardinalDirection.South)
							   &&	 cell.compassNeighbours.hasNeighbourInDirection(Cell.CardinalDirection.West))
						{			
							bitmapFigure = generateBitmapFigure(cell, TileType.Type4, TileRotation.Rotation2);
							newRow.add(bitmapFigure);
						}	
						else if (cell.compassNeighbours.hasNeighbourInDirection(Cell.CardinalDirection.South)
							   && cell.compassNeighbours.hasNeighbourInDirection(Cell.CardinalDirection.West)
							   &&	 cell.compassNeighbours.hasNeighbourInDirection(Cell.CardinalDirection.North))
						{			
							bitmapFigure = generateBitmapFigure(cell, TileType.Type4, TileRotation.Rotation3);
							newRow.add(bitmapFigure);
						}	
						else if (cell.compassNeighbours.hasNeighbourInDirection(Cell.CardinalDirection.West)
							   && cell.compassNeighbours.hasNeighbourInDirection(Cell.CardinalDirection.North)
							   &&	 cell.compassNeighbours.hasNeighbourInDirection(Cell.CardinalDirection.East))
						{			
							bitmapFigure = generateBitmapFigure(cell, TileType.Type4, TileRotation.Rotation4);
							newRow.add(bitmapFigure);
						}					
						continue;
					}

					if (cell.compassNeighbours.getNumberOfHorisontalCompassNeighbours() == 2)
					{
						// Corner pairs are tested first. A cell open North and South matches none
						// of them and falls through to the straight checks below.
						if (cell.compassNeighbours.hasNeighbourInDirection(Cell.CardinalDirection.North)
							   && cell.compassNeighbours.hasNeighbourInDirection(Cell.CardinalDirection.East))
						{
							bitmapFigure = generateBitmapFigure(cell, TileType.Type2, TileRotation.Rotation1);
							newRow.add(bitmapFigure);
						}	
						else if (cell.compassNeighbours.hasNeighbourInDirection(Cell.CardinalDirection.East)
							   && cell.compassNeighbours.hasNeighbourInDirection(Cell.CardinalDirection.South))
						{			
							bitmapFigure = generateBitmapFigure(cell, TileType.Type2, TileRotation.Rotation2);
							newRow.add(bitmapFigure);
						}	
						else if (cell.compassNeighbours.hasNeighbourInDirection(Cell.CardinalDirection.South)
							   && cell.compassNeighbours.hasNeighbourInDirection(Cell.CardinalDirection.West))
						{			
							bitmapFigure = generateBitmapFigure(cell, TileType.Type2, TileRotation.Rotation3);
							newRow.add(bitmapFigure);
						}	
						else if (cell.compassNeighbours.hasNeighbourInDirection(Cell.CardinalDirection.West)
							   && cell.compassNeighbours.hasNeighbourInDirection(Cell.CardinalDirection.North))
						{			
							bitmapFigure = generateBitmapFigure(cell, TileType.Type2, TileRotation.Rotation4);
							newRow.add(bitmapFigure);
						}			
						
                        // This is a separate chain, not an else of the corner chain. With exactly
                        // two open sides a cell is either a corner or a straight, so at most one
                        // figure is added when the count agrees with the direction checks.
                        if (cell.compassNeighbours.hasNeighbourInDirection(Cell.CardinalDirection.North)
                        	   && cell.compassNeighbours.hasNeighbourInDirection(Cell.CardinalDirection.South))
                        {
                        	bitmapFigure = generateBitmapFigure(cell, TileType.Type1, TileRotation.Rotation1);
                        	newRow.add(bitmapFigure);
                        }	
                        else if (cell.compassNeighbours.hasNeighbourInDirection(Cell.CardinalDirection.East)
                        	   && cell.compassNeighbours.hasNeighbourInDirection(Cell.CardinalDirection.West))
                        {			
                            bitmapFigure = generateBitmapFigure(cell, TileType.Type1, TileRotation.Rotation2);
                            newRow.add(bitmapFigure);
                        }						
						
						continue;					
					}

					if (cell.compassNeighbours.getNumberOfHorisontalCompassNeighbours() == 1)
					{
						// Dead end: the single open side sets the rotation, tested in North, East,
						// South, West order.
						if (cell.compassNeighbours.hasNeighbourInDirection(Cell.CardinalDirection.North))
						{
							bitmapFigure = generateBitmapFigure(cell, TileType.Type3, TileRotation.Rotation1);
							newRow.add(bitmapFigure);
						}	
						else if (cell.compassNeighbours.hasNeighbourInDirection(Cell.CardinalDirection.East))
						{
							bitmapFigure = generateBitmapFigure(cell, TileType.Type3, TileRotation.Rotation2);
							newRow.add(bitmapFigure);
						}	
						else if (cell.compassNeighbours.hasNeighbourInDirection(Cell.CardinalDirection.South))
						{
							bitmapFigure = generateBitmapFigure(cell, TileType.Type3, TileRotation.Rotation3);
							newRow.add(bitmapFigure);
						}	
						else if (cell.compassNeighbours.hasNeighbourInDirection(Cell.CardinalDirection.West))
						{
							bitmapFigure = generateBitmapFigure(cell, TileType.Type3, TileRotation.Rotation4);
							newRow.add(bitmapFigure);
						}						
						continue;
					}
					
					if (cell.compassNeighbours.getNumberOfHorisontalCompassNeighbours() == 0)
					{
						// No horizontal opening. Such a cell can still receive an Up or Down
						// ladder overlay.
						bitmapFigure = generateBitmapFigure(cell, TileType.Type6, TileRotation.Rotation1);
						newRow.add(bitmapFigure);
					}			

				}
				// Each row gets one figure per cell only when some branch above matched. The
				// [layer][row][column] lookups in update, draw and the goal placement depend on
				// that.
				newLayer.add(newRow);
			}
			mazeFigures.add(newLayer);
		}
		matrix.reset();

		// The inner size is the column count and the outer size is the row count of layer 0. For
		// example, 12 columns and 10 rows give column 11 and row 9. The assignment that follows
		// replaces any ladder overlay that cell already had.
		matrix= getTranslationMatrix(goal_flag, gameModel.maze.get(0).get(0).size()-1, gameModel.maze.get(0).size()-1, blockSize);
		
		// The goal flag sits on the bottom-right cell of the top layer
		this.mazeFigures.get(0).get(gameModel.maze.get(0).size()-1).get(gameModel.maze.get(0).get(0).size()-1).overlay = this.goal_flag;
		
	}
	
	/**
	 * Picks the tile image from the type, the layer set (layer 0 versus any other) and the
	 * rotation. It then attaches the ladder overlay, positions the figure at its grid cell and
	 * gives it the shared dark tile.
	 */
	private BitmapFigure generateBitmapFigure(Cell cell, TileType tileType, TileRotation tileRotation)
	{
		BitmapFigure bitmapFigure;

		// Coordinate takes layer, row, column in that order, while getTranslationMatrix takes
		// column first, then row.
		Coordinate currentCoordinates = new Coordinate(cell.layerNumber, cell.rowNumber, cell.columnNumber);
		
		Bitmap bitmap = null;
		Bitmap overlay = null;

		if (tileType == TileType.Type1)
		{
			// Layer 0 uses the _1 tile set. Layers 1 and deeper all share the _2 set.
			if (cell.layerNumber == 0)
			{
				if (tileRotation == TileRotation.Rotation1)
				{
					bitmap = tile_1_1_1_1;
					overlay = maybeGetLadderOrHole(cell, up_overlay, down_overlay);
				}
				else if (tileRotation == TileRotation.Rotation2)
				{
					bitmap = tile_1_2_1_1;
					overlay = maybeGetLadderOrHole(cell, up_overlay, down_overlay);
				}
			}
			else
			{
				if (tileRotation == TileRotation.Rotation1)
				{
					bitmap = tile_1_1_2_1;
					overlay = maybeGetLadderOrHole(cell, up_overlay, down_overlay);
				}
				else if (tileRotation == TileRotation.Rotation2)
				{
					bitmap = tile_1_2_2_1;
					overlay = maybeGetLadderOrHole(cell, up_overlay, down_overlay);
				}
			}
		}
		else if (tileType == TileType.Type2)
		{
			if (cell.layerNumber == 0)
			{
				if (tileRotation == TileRotation.Rotation1)
				{
					bitmap = tile_2_1_1_1;
					overlay = maybeGetLadderOrHole(cell, up_overlay, down_overlay);
				}
				else if (tileRotation == TileRotation.Rotation2)
				{
				    bitmap = tile_2_2_1_1;
					overlay = maybeGetLadderOrHole(cell, up_overlay, down_overlay);
				}
				else if (tileRotation == TileRotation.Rotation3)
				{
					bitmap = tile_2_3_1_1;
					overlay = maybeGetLadderOrHole(cell, up_overlay, down_overlay);
				}
				else if (tileRotation == TileRotation.Rotation4)
				{
				    bitmap = tile_2_4_1_1;
					overlay = maybeGetLadderOrHole(cell, up_overlay, down_overlay);
				}
			}
			else
			{
				if (tileRotation == TileRotation.Rotation1)
				{
					bitmap = tile_2_1_2_1;
					overlay = maybeGetLadderOrHole(cell, up_overlay, down_overlay);
				}
				else if (tileRotation == TileRotation.Rotation2)
				{
				    bitmap = tile_2_2_2_1;
					overlay = maybeGetLadderOrHole(cell, up_overlay, down_overlay);
				}
				else if (tileRotation == TileRotation.Rotation3)
				{
					bitmap = tile_2_3_2_1;
					overlay = maybeGetLadderOrHole(cell, up_overlay, down_overlay);
				}
				else if (tileRotation == TileRotation.Rotation4)
				{
					bitmap = tile_2_4_2_1;
					overlay = maybeGetLadderOrHole(cell, up_overlay, down_overlay);
				}
			}
		}
		else if (tileType == TileType.Type3)
		{
			if (cell.layerNumber == 0)
			{
				if (tileRotation == TileRotation.Rotation1)
				{
					bitmap = tile_3_1_1_1;
					overlay = maybeGetLadderOrHole(cell, up_overlay, down_overlay);
				}
				else if (tileRotation == TileRotation.Rotation2)
				{
					bitmap = tile_3_2_1_1;
					overlay = maybeGetLadderOrHole(cell, up_overlay, down_overlay);
				}
				else if (tileRotation == TileRotation.Rotation3)
				{
				    bitmap = tile_3_3_1_1;
					overlay = maybeGetLadderOrHole(cell, up_overlay, down_overlay);
				}
				else if (tileRotation == TileRotation.Rotation4)
				{
					bitmap = tile_3_4_1_1;
					overlay = maybeGetLadderOrHole(cell, up_overlay, down_overlay);
				}
			}
			else
			{
				if (tileRotation == TileRotation.Rotation1)
				{
				    bitmap = tile_3_1_2_1;
					overlay = maybeGetLadderOrHole(cell, up_overlay, down_overlay);
				}
				else if (tileRotation == TileRotation.Rotation2)
				{
					bitmap = tile_3_2_2_1;
					overlay = maybeGetLadderOrHole(cell, up_overlay, down_overlay);
				}
				else if (tileRotation == TileRotation.Rotation3)
				{
					bitmap = tile_3_3_2_1;
					overlay = maybeGetLadderOrHole(cell, up_overlay, down_overlay);

				}
				else if (tileRotation == TileRotation.Rotation4)
				{
					bitmap = tile_3_4_2_1;
					overlay = maybeGetLadderOrHole(cell, up_overlay, down_overlay);
				}
			}
		}
		else if (tileType == TileType.Type4)
		{
			if (cell.layerNumber == 0)
			{
				if (tileRotation == TileRotation.Rotation1)
				{
					bitmap = tile_4_1_1_1;
					overlay = maybeGetLadderOrHole(cell, up_overlay, down_overlay);
				}
				else if (tileRotation == TileRotation.Rotation2)
				{
					bitmap = tile_4_2_1_1;
					overlay = maybeGetLadderOrHole(cell, up_overlay, down_overlay);
				}
				else if (tileRotation == TileRotation.Rotation3)
				{
					bitmap = tile_4_3_1_1;
					overlay = maybeGetLadderOrHole(cell, up_overlay, down_overlay);
				}
				else if (tileRotation == TileRotation.Rotation4)
				{
				    bitmap = tile_4_4_1_1;
					overlay = maybeGetLadderOrHole(cell, up_overlay, down_overlay);
				}
			}
			else
			{
				if (tileRotation == TileRotation.Rotation1)
				{
				    bitmap = tile_4_1_2_1;
					overlay = maybeGetLadderOrHole(cell, up_overlay, down_overlay);
				}
				else if (tileRotation == TileRotation.Rotation2)
				{
					bitmap = tile_4_2_2_1;
					overlay = maybeGetLadderOrHole(cell, up_overlay, down_overlay);
				}
				else if (tileRotation == TileRotation.Rotation3)
				{
					bitmap = tile_4_3_2_1;
					overlay = maybeGetLadderOrHole(cell, up_overlay, down_overlay);

				}
				else if (tileRotation == TileRotation.Rotation4)
				{
					bitmap = tile_4_4_2_1;
					overlay = maybeGetLadderOrHole(cell, up_overlay, down_overlay);
				}
			}
		}
		else if (tileType == TileType.Type5)
		{
			// Type5 and Type6 ignore the rotation argument; only the layer set matters.
			if (cell.layerNumber == 0)
			{
				bitmap = tile_5_1_1_1;
				overlay = maybeGetLadderOrHole(cell, up_overlay, down_overlay);
			}
			else
			{
				bitmap = tile_5_1_2_1;
				overlay = maybeGetLadderOrHole(cell, up_overlay, down_overlay);
			}
		}
		else if (tileType == TileType.Type6)
		{
			if (cell.layerNumber == 0)
			{
				bitmap = tile_6_0_1_1;
				overlay = maybeGetLadderOrHole(cell, up_overlay, down_overlay);
			}
			else
			{
				bitmap = tile_6_0_2_1;
				overlay = maybeGetLadderOrHole(cell, up_overlay, down_overlay);
			}
		}
		
		// The column becomes x and the row becomes y, so the tile lands at (column*blockSize,
		// row*blockSize).
		bitmapFigure = new BitmapFigure(bitmap, getTranslationMatrix(bitmap, cell.columnNumber, cell.rowNumber, blockSize), currentCoordinates);
		
		bitmapFigure.overlay = overlay;
		// Every figure points at the same tile_dark bitmap.
		bitmapFigure.unexploredBitmap = this.tile_dark;

		return bitmapFigure;	
		
	}
	
	/**
	 * Up is checked first, so a cell linked both up and down gets the up image. With neither link
	 * the result is null and the figure has no overlay.
	 */
	private Bitmap maybeGetLadderOrHole(Cell cell, Bitmap up, Bitmap down){
		
		Bitmap overlay = null;

		if (cell.compassNeighbours.hasNeighbourInDirection(Cell.CardinalDirection.Up)){
			
			overlay = up;
			
		}else if (cell.compassNeighbours.hasNeighbourInDirection(Cell.CardinalDirection.Down)){
			
			overlay = down;
			
		}
		
		return overlay;
	}
	
	/**
	 * Builds a matrix holding only a translation. For example, blockSize 32, x 3 and y 2 give an
	 * offset of (96, 64) pixels.
	 */
	private Matrix getTranslationMatrix(Bitmap bitmap, float x, float y, int blockSize){
		Matrix matrix = new Matrix();
		matrix.postTranslate(blockSize * x, blockSize * y);
		return matrix;
	}

	/**
	 * Returns false on both paths. Its effect is only the explored flags it writes into layer 1's
	 * figures.
	 */
	public boolean update() {
		
		// Reads the explored flags while holding the gameModel monitor. Code that changes those
		// flags under the same lock cannot be seen partly done here.
		synchronized (gameModel) {
			
			// A single-layer maze has no layer 1 to mirror.
			if (gameModel.maze.size() == 1) {
	            return false;
	        }
			
			// Mirror the explored state of the underground layer onto its figures
			int copyLayerNum = 1;
			
			// Only layer 1 is copied. Explored flags of layer 0, and of any layer past 1, never
			// reach their figures through this method.
			ArrayList<ArrayList<Cell>> layer = gameModel.maze.get(copyLayerNum);
			
			// i is the row and j the column, matching the [layer][row][column] order of
			// mazeFigures.
			for (int i = 0; i < layer.size(); i++){
				for (int j = 0; j < layer.get(i).size(); j++){
					// Both branches assign, so a cell that turns unexplored again also sets its
					// figure back to unexplored.
					if (layer.get(i).get(j).explored){
						this.mazeFigures.get(copyLayerNum).get(i).get(j).explored = true;
					}else{
						this.mazeFigures.get(copyLayerNum).get(i).get(j).explored = false;
					}
				}
			}

			
		}
		
		return false;
	}		

	/**
	 * Paints each figure of one layer in row order, left to right, so a later figure is drawn over
	 * an earlier one where they overlap. currentLayerIndex must lie within mazeFigures, or the
	 * lookup throws IndexOutOfBoundsException.
	 */
	public void draw(
			Canvas canvas, 
			Paint paint, 
			int currentLayerIndex, 
			float factorWidth, 
			float factorHeight) {
		
		for (ArrayList<BitmapFigure> row : this.mazeFigures.get(currentLayerIndex)) {
			for (BitmapFigure bitmapFigure : row) {
				// factorWidth and factorHeight are passed on unchanged, so any scaling they apply
				// is decided inside BitmapFigure.draw.
				bitmapFigure.draw(canvas, paint, factorWidth, factorHeight);
			}
		}		
	
	
	}

}
