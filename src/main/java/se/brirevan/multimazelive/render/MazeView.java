/*
 * Surface view that hosts the maze and ties the surface lifecycle to a render thread. Only the
 * constructor taking a GameModel sets up the holder callback, the graphical elements and the
 * thread. surfaceCreated starts drawing, surfaceChanged passes on the size, and surfaceDestroyed
 * stops the thread and waits for it to finish.
 */
package se.brirevan.multimazelive.render;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import se.brirevan.multimazelive.model.GameModel;

public class MazeView extends SurfaceView implements SurfaceHolder.Callback {

    private SurfaceHolder surfaceHolder;
    private RenderThread thread;
    private GraphicalElements graphicalElements;
    private Context context;

    public MazeView(Context context) {
        super(context);
    }

    public MazeView(Context context, GameModel gameModel) {
        super(context);

        surfaceHolder = getHolder();

        surfaceHolder.addCallback(this);

        graphicalElements = new GraphicalElements(this, gameModel);

        thread = new RenderThread(surfaceHolder, context, new

                Handler(), graphicalElements);

        setFocusable(true);
    }

    public MazeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MazeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
    }

    /**
     * Gives the new surface size to the graphical elements.
     */
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        graphicalElements.setWidthAndHeight(w, h);
    }

    public void surfaceCreated(SurfaceHolder holder) {
        // A paused thread cannot be restarted, so a new one is created
        if (thread.state == RenderThread.PAUSED) {
            thread = new RenderThread(getHolder(), context, new
                    Handler(), graphicalElements);
            thread.start();
        } else {
            // First creation starts the thread built in the constructor.
            thread.start();
        }
    }

    /**
     * Setting PAUSED ends the run loop after its current frame, and the join is retried on
     * interrupt so this method returns only after the thread has stopped drawing to the surface.
     */
    public void surfaceDestroyed(SurfaceHolder holder) {
        boolean retry = true;
        thread.state = RenderThread.PAUSED;
        while (retry) {
            try {
                thread.join();
                retry = false;
            } catch (InterruptedException e) {
            }
        }
    }
}
