/*
 * Draws one booster as a square icon in the maze. The constructor converts the booster's maze cell
 * to pixel coordinates by multiplying by the block size, and picks an icon from the booster's
 * kind. draw scales and translates the icon by the window factors, and paints it only while the
 * owning GraphicalElements reports the local player on the booster's layer.
 */
package se.brirevan.multimazelive.render;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.View;

import java.util.UUID;

import se.brirevan.multimazelive.R;
import se.brirevan.multimazelive.model.Booster;
import se.brirevan.multimazelive.model.Coordinate;
import se.brirevan.multimazelive.model.GameModel;
import se.brirevan.multimazelive.model.SpeedBooster;
import se.brirevan.multimazelive.model.ThreadBooster;

public class GraphicalBooster {

	private GraphicalElements parent = null;
	private View parentView = null;
	private Coordinate coordinate = null;
	private Bitmap icon = null;
	/**
	 * Pixel edge of one maze cell; icons are scaled to a square of this size.
	 */
	private int blockSize = -1;
	private Matrix matrix = null;
	public UUID id = null;

	public GraphicalBooster(GraphicalElements parent,
			View parentView, GameModel gameModel, Booster booster, int blockSize) {
		this.parent = parent;
		this.parentView = parentView;
		this.blockSize = blockSize;
		this.matrix = new Matrix();

		this.id = booster.id;
		this.coordinate = getGraphicsCoordinates(booster.coordinate);
		// A booster that is neither a SpeedBooster nor a ThreadBooster, or has a speed other than
		// Fast or Slow, leaves icon null.
		if(booster instanceof SpeedBooster) {
			SpeedBooster speedBooster = (SpeedBooster)booster;
			if(speedBooster.speed.equals(Booster.Speed.Fast)) {
				this.icon = createBitmap(parentView, R.drawable.booster_speed_fast);
			} else if(speedBooster.speed.equals(Booster.Speed.Slow)) {
				this.icon = createBitmap(parentView, R.drawable.booster_speed_slow);
			}
		} else if(booster instanceof ThreadBooster) {
			ThreadBooster threadBooster = (ThreadBooster)booster;
			if(threadBooster.showThread) {
				this.icon = createBitmap(parentView, R.drawable.booster_thread_show);
			} else {
				this.icon = createBitmap(parentView, R.drawable.booster_thread_noshow);
			}
		}

	}

	public void draw(Canvas canvas, Paint paint,
			float factorWidth, float factorHeight) {
		if(parent.localPlayerIsOnCurrentLayer(this.coordinate.z, true)) {
			this.matrix.reset();
			// Scaling comes before translation, so the pixel position is scaled too. With
			// blockSize 32, cell (3,2) and factor 1.5, the pixel position (96,64) is drawn at
			// (144,96) with a 48 px icon.
			this.matrix.postScale(factorWidth, factorHeight);
			this.matrix.postTranslate(
					(this.coordinate.x) * factorWidth,
					(this.coordinate.y) * factorHeight);
			canvas.drawBitmap(this.icon, this.matrix, paint);
		}
	}

	/**
	 * Decodes as RGB_565, which stores no alpha, then scales to a blockSize square.
	 */
	private Bitmap createBitmap(View parentView, int resourceId) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		Bitmap sourceBitmap = BitmapFactory.decodeResource(
				parentView.getResources(),
				resourceId, options);
		return Bitmap.createScaledBitmap(sourceBitmap, blockSize,
				blockSize, true);
	}

	/**
	 * Keeps z unchanged and multiplies x and y by blockSize; the Coordinate constructor is given
	 * (z, x, y).
	 */
	private Coordinate getGraphicsCoordinates(
			Coordinate mazeCoordinate) {
		float graphicsX = mazeCoordinate.x * blockSize;
		float graphicsY = mazeCoordinate.y * blockSize;
		return new Coordinate(mazeCoordinate.z, (int)graphicsX, (int)graphicsY);
	}

	@Override
	public String toString() {
		return "GraphicalBooster, coord: " + this.coordinate;
	}
}
