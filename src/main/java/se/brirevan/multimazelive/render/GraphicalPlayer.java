/*
 * Turns one player's moves and tail from the shared game model into an animated sprite and tail
 * lines on a canvas. Each update() call takes a lock on the model and splits the player's pending
 * cell moves into small pixel sub-steps. It also adds any new tail segments and then advances one
 * sub-step, choosing a walking or idle bitmap from the direction of travel. draw() paints the tail
 * and then the sprite, scaled by the factors it is given, and expects update() to have run first
 * so that a bitmap has been chosen. Positions are held in pixels: cell x and y times blockSize,
 * with z kept as the layer.
 */
package se.brirevan.multimazelive.render;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.View;

import java.util.ArrayList;

import se.brirevan.multimazelive.R;
import se.brirevan.multimazelive.model.Booster;
import se.brirevan.multimazelive.model.Cell;
import se.brirevan.multimazelive.model.Coordinate;
import se.brirevan.multimazelive.model.GameModel;
import se.brirevan.multimazelive.model.Move;
import se.brirevan.multimazelive.model.Player;

/**
 * Klass för representation av en spelare i den grafiska manteln.
 */
public class GraphicalPlayer {
    /**
     * Counts the sub-steps taken; its parity picks which of the two walking frames is shown.
     */
    private int walkFrameCounter = 0;
    /**
     * Scale factors last passed to draw(); the value 100 applies only until the first draw.
     */
    private float factorWidth = 100;
    private float factorHeight = 100;
    private String TAG = "Lundi";
    private String CLASSNAME = "GraphicalPlayer::";
    private GraphicalElements parent;
    private GameModel gameModel;

    public String id;
    private String playerName;
    /**
     * Pixel position of the sprite's top-left corner; x and y are cell index times blockSize, and
     * z is the layer unchanged.
     */
    public Coordinate currentGraphicalPosition;
    /**
     * Position before the latest sub-step, compared with the current one to work out which way the
     * sprite faces.
     */
    public Coordinate previousGraphicalPosition;
    private int blockSize;
    private Matrix matrix;
    /**
     * One line per consecutive pair of points already taken from the model tail, so its size
     * trails the model tail size by one.
     */
    private ArrayList<LineFigure> tail;
    private Paint tailPaint;
    private Coordinate tailShift;
    /**
     * Last direction of real movement, used to pick the idle sprite; it starts as South.
     */
    private Cell.CardinalDirection direction;

    private Bitmap playerStillNorth;
    private Bitmap playerStillEast;
    private Bitmap playerStillSouth;
    private Bitmap playerStillWest;
    private Bitmap playerGoingNorth1;
    private Bitmap playerGoingNorth2;
    private Bitmap playerGoingEast1;
    private Bitmap playerGoingEast2;
    private Bitmap playerGoingSouth1;
    private Bitmap playerGoingSouth2;
    private Bitmap playerGoingWest1;
    private Bitmap playerGoingWest2;
    private Bitmap currentPlayer;
    /**
     * Queue of pixel sub-steps waiting to be shown; update() takes one from the front per call.
     */
    private ArrayList<Move> graphicalMoves;
    private boolean showTail;



    public GraphicalPlayer(GraphicalElements parent, View view, GameModel gameModel, String playerId, String playerName, int playerNumber, Coordinate startPosition, int blockSize) {
        this.parent = parent;
        this.gameModel = gameModel;
        this.id = playerId;
        this.playerName = playerName;
        // Set before the start cell is turned into pixels, which uses it
        this.blockSize = blockSize;
        this.currentGraphicalPosition = this.getGraphicsCoordinates(startPosition.clone());
        // Starts equal to the current position, so the first update sees no movement and keeps the
        // initial facing.
        this.previousGraphicalPosition = new Coordinate(this.currentGraphicalPosition.z, this.currentGraphicalPosition.x, this.currentGraphicalPosition.y);
        this.matrix = new Matrix();
        this.tail = new ArrayList<LineFigure>();
        this.tailPaint = new Paint();
        this.tailShift = new Coordinate(0, 0);
        this.tailPaint.setColor(Color.RED);
        this.direction = Cell.CardinalDirection.South;

        //LOAD PLAYER GRAPHICS
        playerStillNorth = createBitmap(view, R.drawable.player_idle_n);
        playerStillEast = createBitmap(view, R.drawable.player_idle_e);
        playerStillSouth = createBitmap(view, R.drawable.player_idle_s);
        playerStillWest = createBitmap(view, R.drawable.player_idle_w);
        playerGoingNorth1 = createBitmap(view, R.drawable.player_move_n_1);
        playerGoingNorth2 = createBitmap(view, R.drawable.player_move_n_2);
        playerGoingEast1 = createBitmap(view, R.drawable.player_move_e_1);
        playerGoingEast2 = createBitmap(view, R.drawable.player_move_e_2);
        playerGoingSouth1 = createBitmap(view, R.drawable.player_move_s_1);
        playerGoingSouth2 = createBitmap(view, R.drawable.player_move_s_2);
        playerGoingWest1 = createBitmap(view, R.drawable.player_move_w_1);
        playerGoingWest2 = createBitmap(view, R.drawable.player_move_w_2);
        this.graphicalMoves = new ArrayList<Move>();
        this.showTail = true;
    }

    /**
     * Decodes as RGB_565, which has no alpha channel, and scales to a blockSize square so one
     * sprite fills one cell before the draw factors apply.
     */
    private Bitmap createBitmap(View view, int id){
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap bitmap = BitmapFactory.decodeResource(view.getResources(), id, options);
        return Bitmap.createScaledBitmap(bitmap, blockSize, blockSize, true);
    }

    /**
     * Returns true when new moves or new tail segments arrived this call; the one-step animation
     * below runs whether or not anything arrived.
     */
    public boolean update() {
        boolean redraw = false;
        //Create as many small moves as stores in gameModel.moves
        synchronized (gameModel) {
            // Reading and clearing the move list inside the same lock keeps moves added by other
            // code that locks gameModel from being dropped between the two.
            if (gameModel.getPlayerById(id).moves.size() > 0) {
                // Base count of sub-steps per cell; a slow move doubles it to 10 and a fast one
                // halves it to 2 by integer division.
                int stepsPerMove = 5;
                for (Move move : gameModel.getPlayerById(id).moves) {
                    splitMoveAndAddSmallerMoves(stepsPerMove, move);
                }
                gameModel.getPlayerById(id).moves.clear();
                redraw = true;
            }

            //Determine number of tail lines
            if (gameModel.getPlayerById(id).tail.size() > (tail.size() + 1)) {
                for (int i = tail.size(); i < (gameModel.getPlayerById(id).tail.size() - 1); i++) {
                    tail.add(new LineFigure(blockSize, gameModel.getPlayerById(id).tail.get(i), gameModel.getPlayerById(id).tail.get(i + 1)));
                }
                redraw = true;
            }

            //Clear move trails on reaching goal.
            boolean someoneReachedGoal = false;
            for (Player player : gameModel.players) {
                if (player.reachedGoal) {
                    someoneReachedGoal = true;
                    break;
                }
            }
            // As soon as any player has reached the goal, the model tail of every player is
            // cleared, and so are the lines drawn from this player's.
            if (someoneReachedGoal) {
                for (Player player : gameModel.players) {
                    gameModel.getPlayerById(player.id).tail.clear();
                }
                tail.clear();
            }
            // Update if we show move trails
            this.showTail = gameModel.getPlayerById(id).showTail;
        }

        //LOAD THE RIGHT PLAYER GRAPHICS
        previousGraphicalPosition = currentGraphicalPosition.clone();
        if (graphicalMoves.size() > 0) {
            currentGraphicalPosition = graphicalMoves.get(0).end.clone();
            Move move = graphicalMoves.remove(0);
            // An even count shows the first walking frame and an odd count the second, so the legs
            // alternate on each sub-step.
            if (walkFrameCounter%2 == 0) {
                currentPlayer = getPlayer(move.direction, true);
            } else if (walkFrameCounter%2 == 1) {
                currentPlayer = getPlayer(move.direction, false);
            }
            walkFrameCounter++;
        } else {
            currentPlayer = getIdlePlayer();
        }

        // Horizontal change is tested before vertical, and both before layer change; for example x
        // going from 40 to 48 gives East whatever y and z did.
        if(previousGraphicalPosition.x - currentGraphicalPosition.x < 0) {
            direction = Cell.CardinalDirection.East;
        } else if(previousGraphicalPosition.x - currentGraphicalPosition.x > 0) {
            direction = Cell.CardinalDirection.West;
        } else if(previousGraphicalPosition.y - currentGraphicalPosition.y < 0) {
            direction = Cell.CardinalDirection.South;
        } else if(previousGraphicalPosition.y - currentGraphicalPosition.y > 0) {
            direction = Cell.CardinalDirection.North;
        } else if(previousGraphicalPosition.z - currentGraphicalPosition.z < 0) {
            direction = Cell.CardinalDirection.Down;
        } else if(previousGraphicalPosition.z - currentGraphicalPosition.z > 0) {
            direction = Cell.CardinalDirection.Up;
        }
        return redraw;
    }

    /**
     * alt true picks the first frame of the pair; Up and Down have no walking frames and show the
     * idle south sprite.
     */
    private Bitmap getPlayer(Cell.CardinalDirection direction, boolean alt) {
        if(direction.equals(Cell.CardinalDirection.North)) {
            return alt ? playerGoingNorth1 : playerGoingNorth2;
        } else if(direction.equals(Cell.CardinalDirection.East)) {
            return alt ? playerGoingEast1 : playerGoingEast2;
        } else if(direction.equals(Cell.CardinalDirection.South)) {
            return alt ? playerGoingSouth1 : playerGoingSouth2;
        } else if(direction.equals(Cell.CardinalDirection.West)) {
            return alt ? playerGoingWest1 : playerGoingWest2;
        } else if(direction.equals(Cell.CardinalDirection.Up) || direction.equals(Cell.CardinalDirection.Down)) {
            return playerStillSouth;
        }
        return null;
    }

    /**
     * Up and Down, and any other value, fall through to the idle south sprite.
     */
    private Bitmap getIdlePlayer() {
        if(direction.equals(Cell.CardinalDirection.North)) {
            return playerStillNorth;
        } else if(direction.equals(Cell.CardinalDirection.East)) {
            return playerStillEast;
        } else if(direction.equals(Cell.CardinalDirection.South)) {
            return playerStillSouth;
        } else if(direction.equals(Cell.CardinalDirection.West)) {
            return playerStillWest;
        }
        return playerStillSouth;
    }

    /**
     * Each move starts from its own start cell turned into pixels, not from where the sprite
     * currently is, and its sub-steps are appended behind any still queued.
     */
    private void splitMoveAndAddSmallerMoves(int stepsPerMove, Move move) {
        long lengthOfOneSmallStep;
        Coordinate startCoords = getGraphicsCoordinates(move.start.clone());
        if (move.direction == Cell.CardinalDirection.Down || move.direction == Cell.CardinalDirection.Up) {
            handleDownAndUp(move, startCoords);
        } else { //If move isn't down nor up, move in the planes with respect to booster speed.
            if (move.speed.equals(Booster.Speed.Slow)) {
                stepsPerMove *= 2;
            } else if (move.speed.equals(Booster.Speed.Fast)) {
                stepsPerMove /= 2;
            }
            // Integer division: with blockSize 64 and 5 steps, each sub-step is 12 pixels.
            lengthOfOneSmallStep = blockSize / stepsPerMove;
            for (int i = 1; i <= stepsPerMove; i++) {
                Coordinate endCoords = getEndCoordinates(move.direction, lengthOfOneSmallStep, startCoords);
                // Clones keep each queued move from sharing Coordinate objects with startCoords,
                // which is replaced on every pass.
                graphicalMoves.add(new Move(startCoords.clone(), endCoords.clone(), move.direction));
                startCoords = endCoords.clone();
            }
        }
    }

    /**
     * A layer change is queued as one sub-step with no in-between frames; Down raises z by one and
     * Up lowers it by one.
     */
    private void handleDownAndUp(Move move, Coordinate startCoords) {
        Coordinate endCoords = startCoords.clone();
        if (move.direction == Cell.CardinalDirection.Down) {
            endCoords.z += 1;
        } else {
            endCoords.z -= 1;
        }
        graphicalMoves.add(new Move(startCoords.clone(), endCoords.clone(), move.direction));
    }

    /**
     * Screen y grows downward, so North subtracts from y; any other direction returns an unchanged
     * copy.
     */
    private Coordinate getEndCoordinates(Cell.CardinalDirection direction, long lengthOfOneSmallStep, Coordinate startCoords) {
        Coordinate endCoords = startCoords.clone();
        //Flytta i planen!
        if (direction == Cell.CardinalDirection.North) {
            endCoords.y -= lengthOfOneSmallStep;
        } else if (direction == Cell.CardinalDirection.East) {
            endCoords.x += lengthOfOneSmallStep;
        } else if (direction == Cell.CardinalDirection.South) {
            endCoords.y += lengthOfOneSmallStep;
        } else if (direction == Cell.CardinalDirection.West) {
            endCoords.x -= lengthOfOneSmallStep;
        }
        return endCoords;
    }

    /**
     * The factors are stored so the tail and sprite helpers share them; the tail is drawn first so
     * the sprite paints over it.
     */
    public void draw(Canvas canvas, Paint paint, Coordinate currentCoordinates, float factorWidth, float factorHeight) {
        this.factorWidth = factorWidth;
        this.factorHeight = factorHeight;

        drawPlayerTail(canvas);

        drawPlayer(canvas, paint);
    }

    /**
     * Puts the name a third of a block right and a quarter of a block down from the sprite's
     * corner, both in screen pixels; the name "playerOne" is never written.
     */
    private void drawPlayerName(Canvas canvas, Paint paint) {
        if (playerName.compareTo("playerOne") != 0) {
            paint.setTextSize(20);
            float adjustmentX = blockSize*factorWidth/3;
            float adjustmentY = blockSize*factorHeight/4;
            int x = (int)(currentGraphicalPosition.x * factorWidth + adjustmentX);
            int y = (int)(currentGraphicalPosition.y * factorHeight + adjustmentY);
            canvas.drawText(playerName, x, y, paint);
        }
    }

    /**
     * Tails show only when enabled and when this player's id equals the model's multimazeId; each
     * line is kept or skipped by the layer of its start point.
     */
    private void drawPlayerTail(Canvas canvas) {
        if (showTail && id.equals(gameModel.multimazeId)) {
            for (LineFigure line : this.tail) {
                if (parent.localPlayerIsOnCurrentLayer(line.startPosition.z, false)) {
                    line.draw(canvas, this.tailPaint, tailShift, factorWidth, factorHeight);
                }
            }
        }
    }

    /**
     * Scaling comes before translation, so the offset is given in screen pixels; for example x 128
     * with factorWidth 1.5 places the sprite at 192.
     */
    private void drawPlayer(Canvas canvas, Paint paint) {
        if (parent.localPlayerIsOnCurrentLayer(currentGraphicalPosition.z, false)) {
            matrix.reset();
            matrix.postScale(factorWidth, factorHeight);
            matrix.postTranslate((currentGraphicalPosition.x * factorWidth), currentGraphicalPosition.y * factorHeight);
            canvas.drawBitmap(currentPlayer, matrix, paint);
        }
    }

    /**
     * Cell to pixel conversion; for example cell (2, 3) with blockSize 64 becomes (128, 192) with
     * z unchanged.
     */
    private Coordinate getGraphicsCoordinates(Coordinate coordinateInMaze) {
        float x = coordinateInMaze.x * blockSize;
        float y = coordinateInMaze.y * blockSize;
        return new Coordinate(coordinateInMaze.z, (int)x, (int)y);
    }

}
