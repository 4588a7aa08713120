package com.elvalia.platform.display;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.elvalia.platform.graphics.fgolCanvas;

/**
 * GLGameView
 *
 * The game view (layout game_layout): runs SimpleGLRenderer, which passes the surface size to the
 * canvas, and hands touches on to the canvas as pointer 0 and 1 presses, drags and releases.
 */
public class GLGameView extends GLSurfaceView
{
    /** Public so that a caller without a GL thread can drive the renderer itself */
    public final SimpleGLRenderer renderer;

    public GLGameView(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);

        renderer = new SimpleGLRenderer();
        setRenderer(renderer);
    }

    /** Starts drawing frames continuously */
    public void startAnimation()
    {
        setRenderMode(RENDERMODE_CONTINUOUSLY);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event)
    {
        final fgolCanvas canvas = fgolCanvas.instance;

        if (canvas != null)
        {
            final int index = event.getActionIndex();

            switch (event.getActionMasked())
            {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN:
                    canvas.pointerPressed(event.getPointerId(index), (int) event.getX(index), (int) event.getY(index));
                    break;

                case MotionEvent.ACTION_MOVE:
                    for (int i = 0; i < event.getPointerCount(); i++)
                    {
                        canvas.pointerDragged(event.getPointerId(i), (int) event.getX(i), (int) event.getY(i));
                    }
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                    canvas.pointerReleased(event.getPointerId(index), (int) event.getX(index), (int) event.getY(index));
                    break;

                case MotionEvent.ACTION_CANCEL:
                    // Every pointer still down is released
                    for (int i = 0; i < event.getPointerCount(); i++)
                    {
                        canvas.pointerReleased(event.getPointerId(i), (int) event.getX(i), (int) event.getY(i));
                    }
                    break;
            }
        }

        return true;
    }
}
