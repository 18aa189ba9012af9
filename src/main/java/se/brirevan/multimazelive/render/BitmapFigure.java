package se.brirevan.multimazelive.render;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import se.brirevan.multimazelive.model.Coordinate;

// A BitmapFigure describes the Bitmaps needed to draw something and how to paint them
// correctly according to its position in the Maze and in the current window and factor. 
public class BitmapFigure {
	
	
	private String	TAG			= "Mazer";
	private String CLASSNAME	= "BitmapFigure";
	
	public Bitmap	bitmap;				// The Bitmap to draw
	public Bitmap	overlay;
	public Bitmap	unexploredBitmap	= null;
	public boolean	explored;
	public Matrix	matrix;				// The matrix to use to set proper position for the bitmap
	public Coordinate coordinates;
	
	public BitmapFigure(Bitmap bitmap, Matrix matrix, Coordinate coordinates) {
		this.bitmap = bitmap;
		this.matrix = matrix;
		this.coordinates = coordinates;
		overlay = null;
		explored = true;
	}
	
	/**
	 * Copies the stored matrix so the scale is not compounded into it on every frame. When
	 * explored is false only unexploredBitmap is drawn, and it is null unless set after
	 * construction.
	 */
	public void draw(Canvas canvas, Paint paint, float factorWidth,	float factorHeight) {
		Matrix matrixWithFactor = new Matrix(matrix);
		// postScale runs after the position, so the offset scales with the bitmap: a translate of
		// 32 at factor 1.5 lands at 48.
		matrixWithFactor.postScale(factorWidth, factorHeight);
		if (explored == false) { // unexplored
			canvas.drawBitmap(unexploredBitmap, matrixWithFactor, paint);
		} else {
			canvas.drawBitmap(bitmap, matrixWithFactor, paint);
			if (overlay != null) {
				// Drawn after the base bitmap with the same matrix so it sits on top.
				canvas.drawBitmap(overlay, matrixWithFactor, paint);
			}
		}
	}

}
