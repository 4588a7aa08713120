package com.elvalia.platform.display;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

/**
 * GLQueryView
 *
 * The first view (layout query_layout): runs GLQueryRenderer, which picks the texture format,
 * loads the game and shows the loading progress.
 */
public class GLQueryView extends GLSurfaceView
{
    /** Public so that a caller without a GL thread can drive the renderer itself */
    public final GLQueryRenderer renderer;

    public GLQueryView(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);

        renderer = new GLQueryRenderer();
        setRenderer(renderer);
    }

    /** Starts drawing frames continuously */
    public void startAnimation()
    {
        setRenderMode(RENDERMODE_CONTINUOUSLY);
    }
}
