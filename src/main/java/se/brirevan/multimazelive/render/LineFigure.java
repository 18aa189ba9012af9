/*
 * Draws one tail segment between two cells as three short dashes rather than a solid line. Its
 * start and end positions are cell indices and are multiplied by blockSize here, and draw() then
 * scales the result by the given factors.
 */
package se.brirevan.multimazelive.render;

import android.graphics.Canvas;
import android.graphics.Paint;

import se.brirevan.multimazelive.model.Coordinate;

/**
 * Class representing a line figure on a 2d plane. Currently used for drawing player tails.
 */
public class LineFigure {
    private int blockSize;
    public Coordinate startPosition;
    public Coordinate endPosition;

    public LineFigure(int blockSize, Coordinate startPosition, Coordinate endPosition) {
        this.blockSize = blockSize;
        this.startPosition = startPosition;
        this.endPosition = endPosition;
    }

    /**
     * Draws three dashes, each an eighth of the segment long or two eighths in the middle, set at
     * the start centre, the midpoint and the end centre. For example, with blockSize 64, start
     * cell (1, 0) and end cell (2, 0), diff x is 64 and the dashes run 96 to 104, 120 to 136 and
     * 152 to 160, before factorWidth is applied. It also sets the stroke width to 2 on the paint
     * passed in.
     */
    public void draw(Canvas canvas, Paint tailPaint, Coordinate tailShift, float factorWidth, float factorHeight) {
        tailPaint.setStrokeWidth(2);
        Coordinate diffCoords = new Coordinate((endPosition.x - startPosition.x) * blockSize, (endPosition.y - startPosition.y) * blockSize);
        canvas.drawLine(
                factorWidth * (tailShift.x + (startPosition.x * blockSize) + blockSize / 2),
                factorHeight * (tailShift.y + (startPosition.y * blockSize) + blockSize / 2),
                factorWidth * (tailShift.x + (startPosition.x * blockSize) + blockSize / 2 + diffCoords.x / 8),
                factorHeight * (tailShift.y + (startPosition.y * blockSize) + blockSize / 2 + diffCoords.y / 8),
                tailPaint);
        canvas.drawLine(
                factorWidth * (tailShift.x + (startPosition.x * blockSize) + blockSize / 2 + diffCoords.x / 2  - diffCoords.x / 8),
                factorHeight * (tailShift.y + (startPosition.y * blockSize) + blockSize / 2 + diffCoords.y / 2 - diffCoords.y / 8),
                factorWidth * (tailShift.x + (startPosition.x * blockSize) + blockSize / 2 + diffCoords.x / 2 + diffCoords.x / 8),
                factorHeight * (tailShift.y + (startPosition.y * blockSize) + blockSize / 2 + diffCoords.y / 2 + diffCoords.y / 8),
                tailPaint);
        canvas.drawLine(
                factorWidth * (tailShift.x + (endPosition.x * blockSize) + blockSize / 2 - diffCoords.x/8),
                factorHeight * (tailShift.y + (endPosition.y * blockSize) + blockSize / 2 - diffCoords.y/8),
                factorWidth * (tailShift.x + (endPosition.x * blockSize) + blockSize / 2),
                factorHeight * (tailShift.y + (endPosition.y * blockSize) + blockSize / 2),
                tailPaint);
    }
}
