package com.elvalia.platform.display;

import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;

import com.elvalia.platform.graphics.fgolCanvas;
import com.elvalia.platform.graphics.fgolImage;
import com.elvalia.platform.graphics.glGraphics;
import com.elvalia.platform.graphics.primitives.BlendMode;
import com.elvalia.platform.graphics.primitives.Line2D;
import com.elvalia.platform.graphics.primitives.Sprite;
import com.elvalia.platform.graphics.primitives.SpriteEx;
import com.elvalia.platform.graphics.primitives.Triangle2D;
import com.elvalia.platform.graphics.primitives.Triangle2DVertexColoured;
import com.elvalia.platform.system.Host;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Vector;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * SimpleGLRenderer
 *
 * Renderer of the game view. Each frame runs the game, lets the canvas queue its primitives into
 * glGraphics.drawList, uploads and frees the textures queued since the last frame, then draws the
 * list in order with OpenGL ES 1.0.
 *
 * Primitives are gathered into one vertex batch (position, texture coordinate, colour) which is
 * drawn whenever the texture, the GL primitive type or the blend mode changes.
 */
public class SimpleGLRenderer implements GLSurfaceView.Renderer
{
    /** OES internal format that ImageLoader gives uncompressed RAW and PVR payloads */
    private static final int GL_RGBA8_OES = 0x8058;

    /** Compressed formats ImageLoader can hand over */
    private static final int GL_COMPRESSED_RGBA_PVRTC_4BPPV1_IMG = 0x8C02;
    private static final int GL_COMPRESSED_RGBA_PVRTC_2BPPV1_IMG = 0x8C03;
    private static final int GL_ATC_RGB_AMD = 0x8C92;

    /** Vertices in one batch: 256 sprites of two triangles */
    private static final int cMaxBatchVertices = 6 * 256;

    /** Full turn of a SpriteEx rotation, 256.0 in 16.16 */
    private static final float cFpFullTurn = (float) (1 << 24);

    /**
     * Guards both queues: images are queued by the thread that loads the game (the query view's
     * GL thread) as well as by this renderer's GL thread
     */
    private static final Object queueLock = new Object();

    /** Images waiting for a texture */
    private static final ArrayList<fgolImage> uploadQueue = new ArrayList<fgolImage>();

    /** Images whose texture is to be freed */
    private static final ArrayList<fgolImage> deleteQueue = new ArrayList<fgolImage>();

    /** GL texture name of each uploaded image; used on the GL thread only */
    private static final IdentityHashMap<fgolImage, Integer> textures = new IdentityHashMap<fgolImage, Integer>();

    // Queue entries taken over by the GL thread for this frame
    private final ArrayList<fgolImage> workQueue = new ArrayList<fgolImage>();

    private final int[] textureName = new int[1];

    // Vertex batch
    private final float[] vertexData = new float[cMaxBatchVertices * 2];
    private final float[] texCoordData = new float[cMaxBatchVertices * 2];
    private final byte[] colourData = new byte[cMaxBatchVertices * 4];
    private final FloatBuffer vertexBuffer;
    private final FloatBuffer texCoordBuffer;
    private final ByteBuffer colourBuffer;
    private int batchVertices = 0;
    private int batchMode = GL10.GL_TRIANGLES;
    private int batchTexture = 0;             // 0 draws untextured
    private boolean texturing = false;

    // Quarter turns clockwise on screen (y points down)
    private static final float[] quarterCos = { 1f, 0f, -1f, 0f };
    private static final float[] quarterSin = { 0f, 1f, 0f, -1f };

    public SimpleGLRenderer()
    {
        vertexBuffer = ByteBuffer.allocateDirect(vertexData.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        texCoordBuffer = ByteBuffer.allocateDirect(texCoordData.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        colourBuffer = ByteBuffer.allocateDirect(colourData.length).order(ByteOrder.nativeOrder());
    }

    /**
     * Queues an image for a GPU upload at the start of the next frame's drawing.
     */
    public static void markImageForUpload(final fgolImage img)
    {
        synchronized (queueLock)
        {
            uploadQueue.add(img);
        }
    }

    /**
     * Queues an image's texture to be freed after the next frame's uploads. An upload still
     * waiting for the image is dropped.
     */
    public static void markImageForDeletion(final fgolImage img)
    {
        synchronized (queueLock)
        {
            uploadQueue.remove(img);
            deleteQueue.add(img);
        }
    }

    @Override
    public void onSurfaceCreated(final GL10 gl, final EGLConfig config)
    {
        if (glGraphics.instance == null)
        {
            new glGraphics();
        }

        gl.glDisable(GL10.GL_DITHER);
        gl.glDisable(GL10.GL_DEPTH_TEST);
        gl.glDisable(GL10.GL_CULL_FACE);
        gl.glShadeModel(GL10.GL_SMOOTH);
        gl.glClearColor(0f, 0f, 0f, 1f);

        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);

        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glDisable(GL10.GL_TEXTURE_2D);
        texturing = false;

        // A new context has none of the old textures: upload every known image again
        synchronized (queueLock)
        {
            uploadQueue.addAll(textures.keySet());
            textures.clear();
        }
    }

    /** One unit per pixel, origin top left, y down, as the canvas draws. */
    static void setProjection(final GL10 gl, final int width, final int height)
    {
        gl.glViewport(0, 0, width, height);
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        gl.glOrthof(0f, width, height, 0f, -1f, 1f);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
    }

    @Override
    public void onSurfaceChanged(final GL10 gl, final int width, final int height)
    {
        setProjection(gl, width, height);

        fgolCanvas.instance.sizeChanged(width, height);
        glGraphics.instance.setClip(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(final GL10 gl)
    {
        Host.instance.processInternal();

        glGraphics.setCanvas(null);
        fgolCanvas.instance.paint(glGraphics.instance);

        uploadTextures(gl);
        deleteTextures(gl);

        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
        drawPrimitives(gl);
    }

    private void uploadTextures(final GL10 gl)
    {
        synchronized (queueLock)
        {
            workQueue.addAll(uploadQueue);
            uploadQueue.clear();
        }

        for (int i = 0; i < workQueue.size(); i++)
        {
            uploadImage(gl, workQueue.get(i));
        }
        workQueue.clear();
    }

    private void deleteTextures(final GL10 gl)
    {
        synchronized (queueLock)
        {
            workQueue.addAll(deleteQueue);
            deleteQueue.clear();
        }

        for (int i = 0; i < workQueue.size(); i++)
        {
            final Integer name = textures.remove(workQueue.get(i));
            if (name != null)
            {
                textureName[0] = name.intValue();
                gl.glDeleteTextures(1, textureName, 0);
            }
        }
        workQueue.clear();
    }

    /**
     * Gives the image a texture (keeping the one it has) and fills it from the image's Bitmap or
     * buffer. Returns the texture name.
     */
    private int uploadImage(final GL10 gl, final fgolImage img)
    {
        final Integer name = textures.get(img);
        final int texture;

        if (name == null)
        {
            gl.glGenTextures(1, textureName, 0);
            texture = textureName[0];
            textures.put(img, Integer.valueOf(texture));
        }
        else
        {
            texture = name.intValue();
        }

        gl.glBindTexture(GL10.GL_TEXTURE_2D, texture);

        final float filter = img.pointSampling ? GL10.GL_NEAREST : GL10.GL_LINEAR;
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, filter);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, filter);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);

        if (img.bitmap != null)
        {
            uploadBitmap(gl, img);
        }
        else
        {
            uploadBuffer(gl, img);
        }

        img.invalidated = false;
        return texture;
    }

    /**
     * Uploads a Bitmap in its own pixel format (RGB_565, ARGB_4444 or 8888 RGBA), padded with
     * transparent pixels to power-of-two sides. PNGs are already padded by ImageLoader; dynamic
     * images may not be. ooWidth and ooHeight are set to the texture size.
     */
    private static void uploadBitmap(final GL10 gl, final fgolImage img)
    {
        final Bitmap bmp = img.bitmap;
        final int w = bmp.getWidth();
        final int h = bmp.getHeight();
        final int texW = nearestPow2(w);
        final int texH = nearestPow2(h);

        final int[] pixels = new int[w * h];
        bmp.getPixels(pixels, 0, w, 0, 0, w, h);

        final Bitmap.Config config = bmp.getConfig();
        final ByteBuffer data;
        final int format;
        final int type;

        if (config == Bitmap.Config.RGB_565)
        {
            format = GL10.GL_RGB;
            type = GL10.GL_UNSIGNED_SHORT_5_6_5;
            data = ByteBuffer.allocateDirect(texW * texH * 2).order(ByteOrder.nativeOrder());
            for (int y = 0; y < h; y++)
            {
                for (int x = 0; x < w; x++)
                {
                    final int c = pixels[y * w + x];
                    data.putShort(((y * texW) + x) * 2, (short) (((c >> 8) & 0xF800) | ((c >> 5) & 0x07E0) | ((c >> 3) & 0x001F)));
                }
            }
        }
        else if (config == Bitmap.Config.ARGB_4444)
        {
            format = GL10.GL_RGBA;
            type = GL10.GL_UNSIGNED_SHORT_4_4_4_4;
            data = ByteBuffer.allocateDirect(texW * texH * 2).order(ByteOrder.nativeOrder());
            for (int y = 0; y < h; y++)
            {
                for (int x = 0; x < w; x++)
                {
                    final int c = pixels[y * w + x];
                    data.putShort(((y * texW) + x) * 2, (short) (((c >> 8) & 0xF000) | ((c >> 4) & 0x0F00) | (c & 0x00F0) | ((c >>> 28) & 0x000F)));
                }
            }
        }
        else
        {
            format = GL10.GL_RGBA;
            type = GL10.GL_UNSIGNED_BYTE;
            // Little endian ints lay the bytes out as R, G, B, A
            data = ByteBuffer.allocateDirect(texW * texH * 4).order(ByteOrder.LITTLE_ENDIAN);
            for (int y = 0; y < h; y++)
            {
                for (int x = 0; x < w; x++)
                {
                    final int c = pixels[y * w + x];
                    data.putInt(((y * texW) + x) * 4, (c & 0xFF00FF00) | ((c >> 16) & 0x000000FF) | ((c & 0x000000FF) << 16));
                }
            }
        }

        data.position(0);
        gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, format, texW, texH, 0, format, type, data);

        img.ooWidth = 1.0f / texW;
        img.ooHeight = 1.0f / texH;
    }

    /**
     * Uploads the payload ImageLoader read: uncompressed RAW/PVR data (GL_RGBA8_OES, with the GL
     * pixel type in pixelFormat, -1 for 8888) or a compressed ATC, DXT3 or PVRTC level 0.
     */
    private static void uploadBuffer(final GL10 gl, final fgolImage img)
    {
        final Buffer data = img.compressedTexture;
        final int w = img.origWidth;
        final int h = img.origHeight;
        data.position(0);

        if (img.compressedFormat == GL_RGBA8_OES)
        {
            final int type = (img.pixelFormat == -1) ? GL10.GL_UNSIGNED_BYTE : img.pixelFormat;
            final int format = (type == GL10.GL_UNSIGNED_SHORT_5_6_5) ? GL10.GL_RGB : GL10.GL_RGBA;
            gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, format, w, h, 0, format, type, data);
        }
        else
        {
            final int size = Math.min(compressedSize(img.compressedFormat, w, h), data.capacity());
            gl.glCompressedTexImage2D(GL10.GL_TEXTURE_2D, 0, img.compressedFormat, w, h, 0, size, data);
        }
    }

    /**
     * Byte size of the top mip level of a compressed texture.
     */
    private static int compressedSize(final int format, final int w, final int h)
    {
        switch (format)
        {
            case GL_COMPRESSED_RGBA_PVRTC_4BPPV1_IMG:
                return (Math.max(w, 8) * Math.max(h, 8) * 4) / 8;
            case GL_COMPRESSED_RGBA_PVRTC_2BPPV1_IMG:
                return (Math.max(w, 16) * Math.max(h, 8) * 2) / 8;
            case GL_ATC_RGB_AMD:
                // 8 bytes per 4x4 block
                return ((w + 3) / 4) * ((h + 3) / 4) * 8;
            default:
                // ATC with alpha and DXT3: 16 bytes per 4x4 block
                return ((w + 3) / 4) * ((h + 3) / 4) * 16;
        }
    }

    private static int nearestPow2(final int size)
    {
        int pow2 = 1;
        while (pow2 < size)
        {
            pow2 <<= 1;
        }
        return pow2;
    }

    /**
     * Texture of an image about to be drawn, 0 if it has none. Dynamic images (drawn into on the
     * CPU, never queued) are uploaded the first time they are drawn and again once invalidated.
     */
    private int textureFor(final GL10 gl, final fgolImage img)
    {
        final Integer name = textures.get(img);

        if (img.isDynamic && ((name == null) || img.invalidated))
        {
            return uploadImage(gl, img);
        }

        return (name == null) ? 0 : name.intValue();
    }

    private void drawPrimitives(final GL10 gl)
    {
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

        final Vector list = glGraphics.drawList;
        final int count = list.size();

        for (int i = 0; i < count; i++)
        {
            final Object prim = list.elementAt(i);

            if (prim instanceof Sprite)
            {
                addSprite(gl, (Sprite) prim);
            }
            else if (prim instanceof SpriteEx)
            {
                addSpriteEx(gl, (SpriteEx) prim);
            }
            else if (prim instanceof Line2D)
            {
                final Line2D line = (Line2D) prim;
                beginBatch(gl, GL10.GL_LINES, 0, 2);
                addVertex(line.x0, line.y0, 0f, 0f, line.colour);
                addVertex(line.x1, line.y1, 0f, 0f, line.colour);
            }
            else if (prim instanceof Triangle2D)
            {
                final Triangle2D tri = (Triangle2D) prim;
                beginBatch(gl, GL10.GL_TRIANGLES, 0, 3);
                addVertex(tri.x0, tri.y0, 0f, 0f, tri.colour);
                addVertex(tri.x1, tri.y1, 0f, 0f, tri.colour);
                addVertex(tri.x2, tri.y2, 0f, 0f, tri.colour);
            }
            else if (prim instanceof Triangle2DVertexColoured)
            {
                final Triangle2DVertexColoured tri = (Triangle2DVertexColoured) prim;
                beginBatch(gl, GL10.GL_TRIANGLES, 0, 3);
                addVertex(tri.x0, tri.y0, 0f, 0f, tri.c0);
                addVertex(tri.x1, tri.y1, 0f, 0f, tri.c1);
                addVertex(tri.x2, tri.y2, 0f, 0f, tri.c2);
            }
            else if (prim instanceof BlendMode)
            {
                flushBatch(gl);
                if (((BlendMode) prim).blendMode == BlendMode.BLEND_ADDITIVE)
                {
                    gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
                }
                else
                {
                    gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
                }
            }
            // PODModel entries need the native model library, which this renderer does not use
        }

        flushBatch(gl);
    }

    /**
     * Source rectangle u,v,w,h drawn into the destination rectangle x,y,dw,dh. A transform turns
     * the rectangle about its centre, as cpuGraphics does.
     */
    private void addSprite(final GL10 gl, final Sprite spr)
    {
        final int texture = textureFor(gl, spr.image);
        if (texture == 0)
        {
            return;
        }

        final int quarters = transQuarterTurns(spr.trans);
        final float halfW = spr.dw * 0.5f;
        final float halfH = spr.dh * 0.5f;

        addQuad(gl, texture, spr.image, spr.u, spr.v, spr.w, spr.h, transMirror(spr.trans),
                -halfW, -halfH, halfW, halfH,
                spr.x + halfW, spr.y + halfH,
                quarterCos[quarters], quarterSin[quarters], spr.c);
    }

    /**
     * Source rectangle u,v,w,h scaled by s (16.16) and turned by r (16.16, 256.0 a full turn)
     * about its anchor (16.16 fractions of the size), which lands on x,y.
     */
    private void addSpriteEx(final GL10 gl, final SpriteEx spr)
    {
        final int texture = textureFor(gl, spr.image);
        if (texture == 0)
        {
            return;
        }

        final float scale = spr.s / 65536f;
        final float sw = spr.w * scale;
        final float sh = spr.h * scale;
        final float ax = spr.anchorX / 65536f;
        final float ay = spr.anchorY / 65536f;

        final double angle = (spr.r / cFpFullTurn + transQuarterTurns(spr.trans) * 0.25) * 2.0 * Math.PI;

        addQuad(gl, texture, spr.image, spr.u, spr.v, spr.w, spr.h, transMirror(spr.trans),
                -ax * sw, -ay * sh, (1f - ax) * sw, (1f - ay) * sh,
                spr.x, spr.y,
                (float) Math.cos(angle), (float) Math.sin(angle), spr.c);
    }

    /**
     * Sprite transforms as mirror (about the vertical axis, applied first) and quarter turns
     * clockwise.
     */
    private static boolean transMirror(final int trans)
    {
        return (trans == Sprite.TRANS_MIRROR) || (trans == Sprite.TRANS_MIRROR_ROT180)
            || (trans == Sprite.TRANS_MIRROR_ROT270) || (trans == Sprite.TRANS_MIRROR_ROT90);
    }

    private static int transQuarterTurns(final int trans)
    {
        switch (trans)
        {
            case Sprite.TRANS_MIRROR_ROT90:
            case Sprite.TRANS_ROT90:
                return 1;
            case Sprite.TRANS_MIRROR_ROT180:
            case Sprite.TRANS_ROT180:
                return 2;
            case Sprite.TRANS_MIRROR_ROT270:
            case Sprite.TRANS_ROT270:
                return 3;
            default:
                return 0;
        }
    }

    /**
     * Adds a textured quad as two triangles. left..bottom are the corners relative to the pivot
     * px,py, turned by the angle given as cos/sin.
     */
    private void addQuad(final GL10 gl, final int texture, final fgolImage img,
                         final int u, final int v, final int w, final int h, final boolean mirror,
                         final float left, final float top, final float right, final float bottom,
                         final float px, final float py, final float cos, final float sin, final int colour)
    {
        float u0 = u * img.ooWidth;
        float u1 = (u + w) * img.ooWidth;
        final float v0 = v * img.ooHeight;
        final float v1 = (v + h) * img.ooHeight;

        if (mirror)
        {
            final float t = u0;
            u0 = u1;
            u1 = t;
        }

        final float x0 = px + left * cos - top * sin,     y0 = py + left * sin + top * cos;
        final float x1 = px + right * cos - top * sin,    y1 = py + right * sin + top * cos;
        final float x2 = px + right * cos - bottom * sin, y2 = py + right * sin + bottom * cos;
        final float x3 = px + left * cos - bottom * sin,  y3 = py + left * sin + bottom * cos;

        beginBatch(gl, GL10.GL_TRIANGLES, texture, 6);
        addVertex(x0, y0, u0, v0, colour);
        addVertex(x1, y1, u1, v0, colour);
        addVertex(x2, y2, u1, v1, colour);
        addVertex(x0, y0, u0, v0, colour);
        addVertex(x2, y2, u1, v1, colour);
        addVertex(x3, y3, u0, v1, colour);
    }

    /**
     * Draws the batch first if the next primitive needs another texture or GL primitive type, or
     * does not fit.
     */
    private void beginBatch(final GL10 gl, final int mode, final int texture, final int vertices)
    {
        if ((mode != batchMode) || (texture != batchTexture) || (batchVertices + vertices > cMaxBatchVertices))
        {
            flushBatch(gl);
            batchMode = mode;
            batchTexture = texture;
        }
    }

    /** colour is ARGB */
    private void addVertex(final float x, final float y, final float u, final float v, final int colour)
    {
        final int i = batchVertices++;
        vertexData[i * 2] = x;
        vertexData[i * 2 + 1] = y;
        texCoordData[i * 2] = u;
        texCoordData[i * 2 + 1] = v;
        colourData[i * 4] = (byte) (colour >> 16);
        colourData[i * 4 + 1] = (byte) (colour >> 8);
        colourData[i * 4 + 2] = (byte) colour;
        colourData[i * 4 + 3] = (byte) (colour >> 24);
    }

    private void flushBatch(final GL10 gl)
    {
        if (batchVertices == 0)
        {
            return;
        }

        if (batchTexture != 0)
        {
            if (!texturing)
            {
                gl.glEnable(GL10.GL_TEXTURE_2D);
                gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
                texturing = true;
            }
            gl.glBindTexture(GL10.GL_TEXTURE_2D, batchTexture);

            texCoordBuffer.clear();
            texCoordBuffer.put(texCoordData, 0, batchVertices * 2);
            texCoordBuffer.position(0);
            gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordBuffer);
        }
        else if (texturing)
        {
            gl.glDisable(GL10.GL_TEXTURE_2D);
            gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
            texturing = false;
        }

        vertexBuffer.clear();
        vertexBuffer.put(vertexData, 0, batchVertices * 2);
        vertexBuffer.position(0);
        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);

        colourBuffer.clear();
        colourBuffer.put(colourData, 0, batchVertices * 4);
        colourBuffer.position(0);
        gl.glColorPointer(4, GL10.GL_UNSIGNED_BYTE, 0, colourBuffer);

        gl.glDrawArrays(batchMode, 0, batchVertices);
        batchVertices = 0;
    }
}
