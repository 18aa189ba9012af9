/*
 * Draws a circular touch control and turns taps on it into calls on a ControlInputHandler. A press
 * outside the outer ring reports a back step. Inside the ring, the press's quadrant and its angle
 * from the centre pick a cardinal direction: within the inner third of the radius it is sent as
 * up/down input, and otherwise as a move. Flings move nothing; they show a short toast and start a
 * HighlightTask that flashes the matching arrow three times. Per-direction flags stop a second
 * flash of the same arrow until the first one finishes, and onDraw paints the highlighted arrow
 * bitmap while a flash is lit.
 */
package se.brirevan.multimazelive.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import se.brirevan.multimazelive.R;
import se.brirevan.multimazelive.model.Cell.CardinalDirection;
import se.brirevan.multimazelive.utilities.Utilities;

public class ControlView extends View {
	/**
	 * The ...HighlightningActive flags are true while a flash task for that direction runs; the
	 * ...Highlighted flags are true during the lit part of a flash and make drawDirectionArrows
	 * pick the highlighted bitmap.
	 */
	private boolean northHighlightningActive;	private boolean northHighlighted;
	private boolean eastHighlightningActive;	private boolean eastHighlighted;
	private boolean southHighlightningActive;	private boolean southHighlighted;
	private boolean westHighlightningActive;	private boolean westHighlighted;	
	/**
	 * When false, onTouchEvent ignores every press that is not a fling.
	 */
	public boolean active;
	/**
	 * Alpha values in the 0–255 range; the circles are drawn more opaque than the arrows.
	 */
	private int alphaCircle = 200;
	private int alphaDirectionArrow = 155;
	private Context context;
	private Matrix matrix;
	private Paint paint;
	private ControlInputHandler controlInputHandler;
	private String	TAG			= "Mazer";
	/**
	 * Picks the fling's axis first. It is horizontal when X travel exceeds 80 pixels and
	 * horizontal speed beats vertical speed; otherwise it is vertical when Y travel exceeds 80.
	 * The velocity sign then picks the side, and screen Y grows downward, so positive velocityY is
	 * south. For example, dX = -120, vX = -900, vY = 200 gives west. Returning true makes
	 * onTouchEvent skip tap handling.
	 */
	GestureDetector.SimpleOnGestureListener myGestureListener = new
			GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
					float velocityY) {
				final int SWIPE_MIN_DISTANCE = 80;
				int diffX = (int)(e2.getX() - e1.getX());
				int diffY = (int)(e2.getY() - e1.getY());
				boolean result = false;

				String specifiedDirection = "";

				if(Math.abs(diffX) > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > Math.abs(velocityY)) {
					if(velocityX < 0f) { // Left (southwest or northwest)
						specifiedDirection = "west";
						if (!westHighlightningActive)
							startHighlightingTask(specifiedDirection);
					} else { // Right (northeast or southeast)
						specifiedDirection = "east";
						if (!eastHighlightningActive)
							startHighlightingTask(specifiedDirection);
					}
					result = true;
				} else if(Math.abs(diffY) > SWIPE_MIN_DISTANCE) {
					if(velocityY > 0f) { // Down (southeast or southwest)
						specifiedDirection = "south";
						if (!southHighlightningActive)
							startHighlightingTask(specifiedDirection);
					} else { // Up
						specifiedDirection = "north";
						if (!northHighlightningActive)
							startHighlightingTask(specifiedDirection);
					}
					result = true;
				}              
				return result;
			}
		};

	private GestureDetector gestureScanner;
	/**
	 * Outer reference to this view, used by HighlightTask to request a redraw.
	 */
	private ControlView thisView;
	/**
	 * Used only to show the toast when a fling starts a flash.
	 */
	private Utilities   utilities;

	/**
	 * Only the constructor taking a ControlInputHandler sets up the handler, paint, matrix,
	 * gesture detector and utilities that onTouchEvent and onDraw use.
	 */
	public ControlView(Context context) {
		super(context);
	}
	public ControlView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public ControlView(Context context, AttributeSet attrs, int defstyle) {
		super(context, attrs, defstyle);
	}

	public ControlView(Context context, ControlInputHandler controlInputHandler) {
		super(context);
		thisView = this;
		this.context = context;
		this.controlInputHandler  = controlInputHandler;
		active = true;
		matrix = new Matrix();
		paint = new Paint();
		northHighlightningActive = false;
		eastHighlightningActive  = false;
		southHighlightningActive = false;
		westHighlightningActive  = false;
		northHighlighted = false;
		eastHighlighted  = false;
		southHighlighted = false;
		westHighlighted  = false;
		paint.setStyle(Style.STROKE);
		paint.setColor(Color.WHITE);
		Log.d(TAG, "create ControlView");
		// Create gesture detector to handle flings above buttons
		gestureScanner = new GestureDetector(getContext(), myGestureListener);
		utilities = Utilities.getInstance(context);
	}

	/**
	 * Gestures go to the detector first; only an ACTION_DOWN it did not consume is decoded as a
	 * tap, so each press gives at most one input.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent me) {
		boolean handled;

		if(gestureScanner.onTouchEvent(me)) {
			// The gesture has been handled above.
			handled = true;
		} else {
			// Fling detector did not handle it. Probably not a fling
			handled = false;
			
			// This event the first touch when pressed down?
			final boolean isPushDown = me.getAction() == MotionEvent.ACTION_DOWN;
			if (isPushDown && active) {
				float indexX = me.getX();
				float indexY = me.getY();
				// The hit radius is half the shorter side minus 10. For a 400×600 view it is 190:
				// a press 200 px from the centre means back, one under 63 px (190/3 in integer
				// division) means up/down, and anything between means a move.
				float origoX = this.getWidth()/2;
				float origoY = this.getHeight()/2;
				float diffX = indexX - origoX;
				float diffY = indexY - origoY;
				float absDiffX = Math.abs(diffX);
				float absDiffY = Math.abs(diffY);
				double absRadius = FloatMath.sqrt(diffX*diffX + diffY*diffY);
				int contolRadius;
				if (this.getWidth() < this.getHeight())
					contolRadius = this.getWidth();
				else
					contolRadius = this.getHeight();
				contolRadius = (contolRadius / 2) - 10;
				if (absRadius > contolRadius) {
					// Go one step back
					controlInputHandler.handleBackInput();
					handled = true;
				} else {
					CardinalDirection direction = CardinalDirection.NotConfigured;
					// atan(|dx|/|dy|) is the angle from the vertical axis, where 0 is straight up
					// or down and π/2 is straight sideways. Presses exactly on an axis match no
					// quadrant and keep NotConfigured. For example, dx = 30, dy = -100 gives about
					// 0.29 rad, below π/4, so North.
					double degree = Math.atan(absDiffX/absDiffY);
					if (isNorthEasternQuadrant(diffX, diffY)) {
						direction = getDirectionDeterminedByDegree(degree, CardinalDirection.North, CardinalDirection.East);
					} else if (isNorthWesternQuadrant(diffX, diffY)) {
						direction = getDirectionDeterminedByDegree(degree, CardinalDirection.North, CardinalDirection.West);
					} else if (isSouthEasternQuadrant(diffX, diffY)) {
						direction = getDirectionDeterminedByDegree(degree, CardinalDirection.South, CardinalDirection.East);
					} else if (isSouthWesternQuadrant(diffX, diffY)) {
						direction = getDirectionDeterminedByDegree(degree, CardinalDirection.South, CardinalDirection.West);
					}
					// The up/down call is made even when direction is NotConfigured, whereas a
					// move needs a resolved direction.
					if (absRadius < (contolRadius / 3)) {
						// Change level
						controlInputHandler.handleUpOrDownInput(direction);
						handled = true;
					} else if (direction != CardinalDirection.NotConfigured) {
						// Move in maze
						controlInputHandler.handleDirectionInput(direction);
						handled = true;
					}
				}
			}
		}
		return handled;
	}

	/**
	 * Sets the lit state of one arrow by name; a name other than the four directions changes
	 * nothing.
	 */
	private void setHighlighted(String direction, boolean status) {
		if (direction.compareTo("north") == 0) {
			northHighlighted = status;
		} else if (direction.compareTo("east") == 0) {
			eastHighlighted = status;
		} else if (direction.compareTo("south") == 0) {
			southHighlighted = status;
		} else if (direction.compareTo("west") == 0) {
			westHighlighted = status;		}
	}

	/**
	 * The active flag is raised before the task starts, so further flings in that direction are
	 * ignored until onPostExecute clears it.
	 */
	private void startHighlightingTask(String direction) {
		if (direction.compareTo("north") == 0) {
			northHighlightningActive = true;
		} else if (direction.compareTo("east") == 0) {
			eastHighlightningActive = true;
		} else if (direction.compareTo("south") == 0) {
			southHighlightningActive = true;
		} else if (direction.compareTo("west") == 0) {
			westHighlightningActive = true;		}
		utilities.showToastShort("Press button");
		HighlightTask task = new HighlightTask();
		task.execute(direction);
	}
	
	/**
	 * The comparisons are strict, so a zero offset belongs to no quadrant. North means negative Y,
	 * because screen Y grows downward.
	 */
	private boolean isSouthWesternQuadrant(float diffX, float diffY) {
		return (diffX < 0 && diffY > 0);
	}

	private boolean isSouthEasternQuadrant(float diffX, float diffY) {
		return (diffX > 0 && diffY > 0);
	}

	private boolean isNorthWesternQuadrant(float diffX, float diffY) {
		return (diffX < 0 && diffY < 0);
	}

	private boolean isNorthEasternQuadrant(float diffX, float diffY) {
		return (diffX > 0 && diffY < 0);
	}

	/**
	 * An angle of exactly π/4 falls to directionB, the horizontal direction.
	 */
	private CardinalDirection getDirectionDeterminedByDegree(double degree,
			CardinalDirection directionA,	CardinalDirection directionB) {
		CardinalDirection result;
		if (degree < (Math.PI / 4.0)){
			result = directionA;						} 
		else {
			result = directionB;						}
		return result;
	}

	/**
	 * Uses the same radius formula as onTouchEvent, so the drawn rings line up with the tap zones.
	 */
	protected void onDraw(Canvas canvas) {
		float origoX = this.getWidth()/2;
		float origoY = this.getHeight()/2;
		int contolRadius;
		if (this.getWidth() < this.getHeight())
			contolRadius = this.getWidth();
		else
			contolRadius = this.getHeight();
		contolRadius = (contolRadius / 2) - 10;
		// Both values equal radius·√2/2, the offset of the circle point at 45°. For radius 190
		// this is about 134.35.
		float sinus45 = (float) (Math.sin(Math.PI/4) * contolRadius);
		float cosinus45 = (float) (Math.cos(Math.PI/4) * contolRadius);
		
		drawInnerCircle(canvas, origoX, origoY, contolRadius);
		drawOuterCircle(canvas, origoX, origoY, contolRadius, sinus45, cosinus45);
		drawDirectionArrows(canvas, origoX, origoY, contolRadius);

	}
	/**
	 * radius/3 uses the same integer division as the up/down threshold in onTouchEvent.
	 */
	private void drawInnerCircle(Canvas canvas, float originX, float originY, int radius) {
		// Draw inner circle
		int innerRadius = radius/3;
		paint.setAlpha(alphaCircle);
		canvas.drawCircle(originX, originY, innerRadius, paint);
	}

	/**
	 * The two diagonals through the centre mark the 45° borders between the four direction
	 * sectors.
	 */
	private void drawOuterCircle(Canvas canvas, float originX, float originY, int radius, 
			float widthFromCenterInRadian, float heightFromCenterInRadian) {
		// Draw outer circle
		paint.setAlpha(alphaCircle);
		canvas.drawCircle(originX, originY, radius, paint);
		// Draw outer circle direction lines
		canvas.drawLine(originX - widthFromCenterInRadian, originY - heightFromCenterInRadian,
				originX + widthFromCenterInRadian, originY + heightFromCenterInRadian, paint);
		canvas.drawLine(originX - widthFromCenterInRadian, originY + heightFromCenterInRadian,
				originX + widthFromCenterInRadian, originY - heightFromCenterInRadian, paint);


	}

	/**
	 * Both arrow bitmaps are decoded and scaled to 80×40 on every draw.
	 */
	private void drawDirectionArrows(Canvas canvas, float originX, float originY, int radius) {
		paint.setAlpha(alphaDirectionArrow);
		Bitmap direction_arrows = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.direction_arrows);
		Bitmap highlighted_direction_arrows = BitmapFactory.decodeResource(
				context.getResources(), R.drawable.direction_arrows_highlight);
		direction_arrows = Bitmap.createScaledBitmap(direction_arrows, 80, 40, true);
		highlighted_direction_arrows = Bitmap.createScaledBitmap(highlighted_direction_arrows, 80, 40, true);
		matrix.reset();
		// The arrow is centred horizontally with its top edge three quarters of the radius above
		// the centre; for radius 190 that is 142 px. Each later 90° rotation about the centre
		// turns it to east, south and then west, so the order of the flag checks must follow that
		// sequence.
		matrix.postTranslate(originX - (direction_arrows.getWidth() / 2), originY - radius * 3/4);
		if (northHighlighted) {
			canvas.drawBitmap(highlighted_direction_arrows,  matrix, paint);	} 
		else {
			canvas.drawBitmap(direction_arrows,  matrix, paint);	}
		matrix.postRotate(90, originX, originY);
		if (eastHighlighted) {
			canvas.drawBitmap(highlighted_direction_arrows, matrix, paint);	} 
		else {
			canvas.drawBitmap(direction_arrows,  matrix, paint);	}
		matrix.postRotate(90, originX, originY);
		if (southHighlighted) {
			canvas.drawBitmap(highlighted_direction_arrows, matrix, paint);	} 
		else {
			canvas.drawBitmap(direction_arrows,  matrix, paint);	}
		matrix.postRotate(90, originX, originY);
		if (westHighlighted) {
			canvas.drawBitmap(highlighted_direction_arrows, matrix, paint);	} 
		else {
			canvas.drawBitmap(direction_arrows,  matrix, paint);	}
	}

	// Flashes the arrow of the given direction three times
	private class HighlightTask extends AsyncTask<String, Void, String> {

		/**
		 * Each lit phase and each gap lasts 300 ms, so the three flashes with two gaps take about
		 * 1.5 s.
		 */
		final int sleepTime = 300;

		/**
		 * Runs off the UI thread and writes the highlight flags directly; each publishProgress
		 * leads to onProgressUpdate on the UI thread, which invalidates the view so onDraw reads
		 * the new flag.
		 */
		@Override
		protected String doInBackground(String... input) {
			String direction = input[0];
			highlightAnInterval(direction, sleepTime);
			sleep(sleepTime);
			highlightAnInterval(direction, sleepTime);
			sleep(sleepTime);
			highlightAnInterval(direction, sleepTime);
			return direction;
		}

		private void highlightAnInterval(String direction, int interval) {
			setHighlighted(direction, true);
			publishProgress();
			sleep(interval);
			setHighlighted(direction, false);			
			publishProgress();
		}

		/**
		 * An interruption is only printed, and the flash sequence carries on.
		 */
		private void sleep(int time) {
			try {
				Thread.sleep(time);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onProgressUpdate(Void... params) {
			thisView.invalidate();
		}

		/**
		 * Runs on the UI thread after the sequence and clears the active flag, so a later fling
		 * can flash that arrow again.
		 */
		@Override
		protected void onPostExecute(String direction) {
			if (direction.compareTo("north") == 0) {
				northHighlightningActive = false;
			} else if (direction.compareTo("east") == 0) {
				eastHighlightningActive = false;
			} else if (direction.compareTo("south") == 0) {
				southHighlightningActive = false;
			} else if (direction.compareTo("west") == 0) {
				westHighlightningActive = false;		}
		}

	}


}
