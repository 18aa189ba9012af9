/*
 * Paints a 10×10 square in the canvas's top-left corner as a frame-timing marker: green when the
 * last frame slept, red when it did not.
 */
package se.brirevan.multimazelive.render;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class FrameSituation {

	Paint sleepPaint;
	Paint noSleepPaint;

	public FrameSituation() {
		sleepPaint = new Paint();
		sleepPaint.setColor(Color.GREEN);
		
		noSleepPaint = new Paint();
		noSleepPaint.setColor(Color.RED);
		
	}

	public void draw(Canvas canvas, boolean sleptLastFrame) {
		if (sleptLastFrame) {
			canvas.drawRect(0, 0, 10, 10, sleepPaint);
		} else {
			canvas.drawRect(0, 0, 10, 10, noSleepPaint);
			
		}
	}

}
