package com.elvalia.platform.display;

import android.opengl.GLSurfaceView;

import com.elvalia.platform.graphics.fgolCanvas;
import com.elvalia.platform.system.Host;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * GLQueryRenderer
 *
 * Renderer of the first view. It asks the GL which compressed textures it takes, so Host picks
 * the matching image files, and gives the canvas the display size. It then draws a progress bar
 * from Host.loadingPercent and, in its second frame, loads the game on the GL thread. Once loading
 * is done it sets Host.doFinishedLoading, which Host turns into finishedLoading() and the switch
 * to the game view.
 */
public class GLQueryRenderer implements GLSurfaceView.Renderer
{
    /** Set by Host.finishedLoading: no more frames are drawn */
    public static volatile boolean kill = false;

    /** True while a frame is being drawn; Host.finishedLoading waits for it to clear */
    public static volatile boolean inFrame = false;

    /** Frames drawn so far; the game loads during the second */
    private static int framesDrawn = 0;

    private int width = fgolCanvas.displayWidth;
    private int height = fgolCanvas.displayHeight;

    private final FloatBuffer rectBuffer = ByteBuffer.allocateDirect(4 * 2 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();

    @Override
    public void onSurfaceCreated(final GL10 gl, final EGLConfig config)
    {
        final String extensions = gl.glGetString(GL10.GL_EXTENSIONS);

        Host.isATI = false;
        Host.isPVR = false;
        Host.isDXT = false;

        if ((extensions.indexOf("GL_AMD_compressed_ATC_texture") != -1)
            || (extensions.indexOf("GL_ATI_texture_compression_atitc") != -1))
        {
            Host.GFX_EXTENSION = Host.GFX_ATI_EXTENSION;
            Host.isATI = true;
        }
        else if (extensions.indexOf("GL_IMG_texture_compression_pvrtc") != -1)
        {
            Host.GFX_EXTENSION = Host.GFX_PVR_EXTENSION;
            Host.isPVR = true;
        }
        else if (extensions.indexOf("GL_EXT_texture_compression_s3tc") != -1)
        {
            Host.GFX_EXTENSION = Host.GFX_DXT_EXTENSION;
            Host.isDXT = true;
        }
        else
        {
            Host.GFX_EXTENSION = Host.GFX_16B_EXTENSION;
        }

        gl.glDisable(GL10.GL_DITHER);
        gl.glDisable(GL10.GL_DEPTH_TEST);
        gl.glDisable(GL10.GL_TEXTURE_2D);
        gl.glClearColor(0f, 0f, 0f, 1f);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
    }

    @Override
    public void onSurfaceChanged(final GL10 gl, final int width, final int height)
    {
        this.width = width;
        this.height = height;

        SimpleGLRenderer.setProjection(gl, width, height);

        // No canvas exists yet; the game reads these while it starts up
        fgolCanvas.displayWidth = width;
        fgolCanvas.displayHeight = height;
    }

    @Override
    public void onDrawFrame(final GL10 gl)
    {
        // Raised before kill is read, so Host either sees this frame running or this frame sees kill
        inFrame = true;

        if (!kill)
        {
            // The first frame puts the loading screen up. The second loads the whole game, on this
            // thread, then asks Host for the switch to the game view.
            if (framesDrawn == 1)
            {
                Host.instance.startup();
                Host.doFinishedLoading = true;
            }

            drawProgress(gl);
            framesDrawn++;
        }

        inFrame = false;
    }

    /**
     * A grey frame across half the screen, filled with white up to Host.loadingPercent.
     */
    private void drawProgress(final GL10 gl)
    {
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);

        final float barW = width * 0.5f;
        final float barH = height / 20f;
        final float x = (width - barW) * 0.5f;
        final float y = (height - barH) * 0.5f;

        gl.glColor4f(0.3f, 0.3f, 0.3f, 1f);
        fillRect(gl, x - 2f, y - 2f, barW + 4f, barH + 4f);

        gl.glColor4f(0f, 0f, 0f, 1f);
        fillRect(gl, x, y, barW, barH);

        gl.glColor4f(1f, 1f, 1f, 1f);
        fillRect(gl, x, y, barW * Host.loadingPercent, barH);
    }

    private void fillRect(final GL10 gl, final float x, final float y, final float w, final float h)
    {
        rectBuffer.clear();
        rectBuffer.put(x).put(y);
        rectBuffer.put(x + w).put(y);
        rectBuffer.put(x + w).put(y + h);
        rectBuffer.put(x).put(y + h);
        rectBuffer.position(0);

        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, rectBuffer);
        gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 4);
    }
}
