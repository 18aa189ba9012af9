/*
 * Frame loop that, while state is RUNNING, updates the graphical elements, locks the canvas,
 * clears it to black, draws and posts it. It then sleeps for the rest of a 50 ms frame budget.
 * Another thread stops it by setting state to PAUSED, and the volatile field makes that write
 * visible to the loop.
 */
package se.brirevan.multimazelive.render;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Thread that calls Update and Draw in Graphics Elements to generate the graphical
 * aspects of the game.
 */
public class RenderThread extends Thread {
    private Paint mLinePaint;
    private Paint blackPaint;
    // Used for Framerate
    private long FRAMES_PER_SECOND = 20;
    /**
     * 1000 / 20 gives 50 ms per frame.
     */
    private long delay = 1000 / FRAMES_PER_SECOND;
    private long sleepTime;
    GraphicalElements graphicalElements;

    private SurfaceHolder mSurfaceHolder;

    volatile int state;
    public static final int RUNNING = 1;
    public static final int PAUSED = 2;

    public RenderThread(SurfaceHolder surfaceHolder, Context context, Handler handler, GraphicalElements graphicalElements) {
        state = RUNNING;
        mSurfaceHolder = surfaceHolder;

        mLinePaint = new Paint();
        mLinePaint.setARGB(255, 0, 255, 0);
        blackPaint = new Paint();
        blackPaint.setARGB(255, 0, 0, 0);
        this.graphicalElements = graphicalElements;
        // Tells the graphical elements the target frame rate.
        this.graphicalElements.fps = FRAMES_PER_SECOND;
    }

    @Override
    public void run() {
        this.setName("RenderThread");
        Canvas c;
        // Tells Draw whether the previous frame finished within its budget; it starts true.
        boolean sleptLastFrame = true;
        while (state == RUNNING) {
            long beforeTime = System.nanoTime();
            graphicalElements.Update();
            c = null;
            try {
                // If locking fails and gives null, the drawRect call throws, the empty catch
                // absorbs it, and the finally then skips posting.
                c = mSurfaceHolder.lockCanvas(null);
                synchronized (mSurfaceHolder) {
                    c.drawRect(0, 0, c.getWidth(), c.getHeight(), blackPaint);
                    graphicalElements.Draw(c, sleptLastFrame);
                }
            } catch (Exception e) {
            } finally {
                if (c != null) {
                    mSurfaceHolder.unlockCanvasAndPost(c);
                }
            }
            // Elapsed nanoseconds become milliseconds; a 30 ms frame sleeps 20 ms, while a 60 ms
            // frame gives -10, so there is no sleep and sleptLastFrame is set false.
            sleepTime = (delay-((System.nanoTime() - beforeTime)/1000000));
            try {
                if (sleepTime > 0) {
                    Thread.sleep(sleepTime);
                    sleptLastFrame = true;
                } else {
                    sleptLastFrame = false;
                }
            } catch(InterruptedException ex) {
                Logger.getLogger(RenderThread.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }
}
