package com.elvalia.grabatron1;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.elvalia.game.FrontEnd;
import com.elvalia.game.GameApp;
import com.elvalia.game.GameLogic;
import com.elvalia.game.GameScreen;
import com.elvalia.lib.gfx.ImageSequence;
import com.elvalia.lib.gui.control.GuiContainer;
import com.elvalia.lib.gui.control.GuiControl;
import com.elvalia.lib.gui.image.IconImage;
import com.elvalia.lib.gui.image.TextImage;
import com.elvalia.lib.gui.layout.CellLayout;
import com.elvalia.lib.gui.layout.ScreenLayout;
import com.elvalia.lib.gui.layout.ScreenStack;
import com.elvalia.platform.display.GLGameView;
import com.elvalia.platform.display.GLQueryView;
import com.elvalia.platform.system.Host;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.IdentityHashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystemClock;

import javax.microedition.khronos.opengles.GL10;

import standin.GL10StandIn;

/**
 * Does the device's part for the game under Robolectric, and no more: the GL thread (it drives the query view's and
 * then the game view's renderer with the GL10 stand-in), the accelerometer, touches, keys, leaving and coming back.
 * The app's files folder is copied from and back to a kept folder, so that a later start sees what was saved.
 */
public class Device
{
    /** A landscape 800x480 screen. */
    public static final String QUALIFIERS = "w800dp-h480dp-land-mdpi";

    /** The time of one frame: the game reads the device's clock (Robolectric's), which each frame moves on by this. */
    private static final Duration FRAME = Duration.ofMillis(17);

    public final ActivityController<Grabatron> controller;
    public final Grabatron activity;
    public final StringBuilder errors = new StringBuilder();

    private final GL10 gl = GL10StandIn.create();
    private final File keep;
    private final File files;
    private final float[] accel = { 0f, 0f, SensorManager.GRAVITY_EARTH };
    private GLSurfaceView.Renderer renderer;
    private Object surfaceOf;

    public Device(File keep) throws IOException
    {
        this.keep = keep;
        files = RuntimeEnvironment.getApplication().getFilesDir();

        if (keep != null && keep.isDirectory())
        {
            for (File f : keep.listFiles())
                Files.copy(f.toPath(), new File(files, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }

        // The device's media decoder: each sound file plays for 100 ms and a looping one starts over. (Robolectric's
        // own start-over schedules the next end twice, so that the ends would double at each loop as the clock runs.)
        ShadowMediaPlayer.setMediaInfoProvider(source ->
        {
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(100, 0);
            info.events.clear();
            info.scheduleEventAtOffset(100, (player, shadow) ->
            {
                shadow.doStop();
                if (player.isLooping())
                {
                    shadow.setCurrentPosition(0);
                    shadow.doStart();
                }
                else
                {
                    shadow.invokeCompletionListener();
                }
            });
            return info;
        });

        controller = Robolectric.buildActivity(Grabatron.class);
        activity = controller.get();

        SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));

        run(() -> controller.create().start().postCreate(null).resume().visible().windowFocusChanged(true));

        // The query view's renderer loads the game, frame after frame, until it asks for the switch.
        for (int i = 0; i < 10000 && Host.instance.view == null; i++)
            frames(1);
    }

    /** One step as the start command reads it; false when the step is not known. */
    public boolean step(String line)
    {
        String[] w = line.trim().split("\\s+");

        switch (w[0])
        {
            case "frames":  frames(Integer.parseInt(w[1])); return true;
            case "tap":     tap(i(w[1]), i(w[2])); return true;
            case "press":   touch(MotionEvent.ACTION_DOWN, i(w[1]), i(w[2])); frames(1); return true;
            case "drag":    touch(MotionEvent.ACTION_MOVE, i(w[1]), i(w[2])); frames(1); return true;
            case "release": touch(MotionEvent.ACTION_UP, i(w[1]), i(w[2])); frames(1); return true;
            case "key":     key(w[1]); return true;
            case "tilt":    tilt(f(w[1]), f(w[2]), f(w[3])); frames(1); return true;
            case "pause":   run(() -> controller.pause().stop()); keepFiles(); return true;
            case "resume":  run(() -> controller.restart().start().resume().windowFocusChanged(true)); frames(1); return true;
            default:        return false;
        }
    }

    private static int i(String s) { return Integer.parseInt(s); }
    private static float f(String s) { return Float.parseFloat(s); }

    /** Runs the GL thread's part for n frames: the accelerometer reading, then one frame of the current view. */
    public void frames(int n)
    {
        for (int k = 0; k < n; k++)
        {
            ShadowSystemClock.advanceBy(FRAME);
            run(() ->
            {
                sense();

                Object view = Host.instance.view != null ? Host.instance.view : activity.findViewById(R.id.queryview);
                if (view != surfaceOf)
                {
                    surfaceOf = view;
                    renderer = view instanceof GLGameView ? ((GLGameView) view).renderer : ((GLQueryView) view).renderer;
                    ShadowLooper.idleMainLooper();
                    android.util.DisplayMetrics dm = activity.getResources().getDisplayMetrics();
                    renderer.onSurfaceCreated(gl, null);
                    renderer.onSurfaceChanged(gl, dm.widthPixels, dm.heightPixels);
                }
                renderer.onDrawFrame(gl);
                ShadowLooper.idleMainLooper();
            });
        }
        keepFiles();
    }

    /** A first start: the title tapped away, No to the one-time Facebook prompt, the splash run out to the main menu. */
    public void firstStartToMainMenu()
    {
        tap(400, 240);
        frames(100);
        tap(559, 325);
        frames(400);
    }

    public void tap(int x, int y)
    {
        touch(MotionEvent.ACTION_DOWN, x, y);
        frames(2);
        touch(MotionEvent.ACTION_UP, x, y);
        frames(2);
    }

    public void touch(int action, int x, int y)
    {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        run(() -> Host.instance.view.dispatchTouchEvent(e));
        e.recycle();
    }

    public void key(String name)
    {
        int code;
        switch (name)
        {
            case "back":   code = KeyEvent.KEYCODE_BACK; break;
            case "menu":   code = KeyEvent.KEYCODE_MENU; break;
            case "up":     code = KeyEvent.KEYCODE_DPAD_UP; break;
            case "down":   code = KeyEvent.KEYCODE_DPAD_DOWN; break;
            case "left":   code = KeyEvent.KEYCODE_DPAD_LEFT; break;
            case "right":  code = KeyEvent.KEYCODE_DPAD_RIGHT; break;
            case "center": code = KeyEvent.KEYCODE_DPAD_CENTER; break;
            default: throw new IllegalArgumentException("key " + name);
        }
        run(() -> activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code)));
        frames(2);
        run(() -> activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code)));
        frames(2);
    }

    /**
     * The accelerometer's reading, in m/s^2 on the device's axes, held as a device would deliver it: the game takes
     * a reading at most every 16 ms of the device's clock and smooths them, so the new reading comes 20 times, 17 ms apart.
     */
    public void tilt(float x, float y, float z)
    {
        accel[0] = x;
        accel[1] = y;
        accel[2] = z;
        for (int i = 0; i < 20; i++)
        {
            run(this::sense);
            ShadowSystemClock.advanceBy(Duration.ofMillis(17));
        }
    }

    private void sense()
    {
        SensorManager sm = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
            .setSensor(sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
            .setTimestamp(SystemClock.elapsedRealtimeNanos())
            .setValues(accel.clone()).build());
    }

    /** Runs device work, keeping what the game prints to the error stream (the stack traces it catches). */
    private void run(Runnable r)
    {
        PrintStream err = System.err;
        ByteArrayOutputStream caught = new ByteArrayOutputStream();
        System.setErr(new PrintStream(caught, true));
        try
        {
            r.run();
        }
        finally
        {
            System.setErr(err);
            errors.append(caught);
        }
    }

    private void keepFiles()
    {
        if (keep == null)
            return;
        keep.mkdirs();
        for (File f : files.listFiles())
        {
            try
            {
                Files.copy(f.toPath(), new File(keep, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            catch (IOException e)
            {
                throw new RuntimeException(e);
            }
        }
    }

    /** The screen on top: a dialog, else the current screen, named by the field that holds it. */
    public static ScreenLayout topScreen()
    {
        return ScreenStack.currentDialog != null ? ScreenStack.currentDialog : ScreenStack.currentContainer;
    }

    /** The name of the screen on top: FrontEnd's field for it, or GameScreen and the game's state. */
    public static String screenName()
    {
        ScreenLayout top = topScreen();
        if (top == null)
            return "none";
        if (top == GameApp.gameScreen && ScreenStack.currentDialog == null)
            return "gameScreen " + constantName(GameLogic.class, "eState", GameScreen.game.gameState)
                + (GameScreen.currentDialog != null ? " dialog " + fieldHolding(GameApp.gameScreen, GameScreen.currentDialog) : "");
        String name = staticFieldHolding(top, FrontEnd.class, GameScreen.class, GameApp.class);
        return name != null ? name : top.getClass().getSimpleName();
    }

    /** The screen on top, its controls with their rectangles and words or images, and what the frames caught. */
    public String describe()
    {
        StringBuilder s = new StringBuilder("screen: " + screenName() + "\n");
        ScreenLayout top = topScreen();
        if (top == GameApp.gameScreen && GameScreen.currentDialog != null)
            controls(GameScreen.currentDialog, s);
        if (top != null)
            controls(top, s);
        // Screens shown inside FrontEnd's main layout share its back, credits and exit controls.
        CellLayout main = (CellLayout) staticField(FrontEnd.class, "mainLayout");
        if (top != null && ScreenStack.currentDialog == null && main.cellContainers[0][0] == top)
        {
            for (int row = 1; row < main.cellRows; row++)
                for (GuiContainer c : main.cellContainers[row])
                    if (c instanceof GuiControl && !((GuiControl) c).hidden)
                        control((GuiControl) c, s);
            controls(main, s);
        }
        if (errors.length() > 0)
        {
            s.append("exception caught:\n").append(errors);
            errors.setLength(0);
        }
        return s.toString();
    }

    private static void controls(ScreenLayout layout, StringBuilder s)
    {
        java.util.List<Object> items = new java.util.ArrayList<>(layout.controlList);
        if (layout instanceof CellLayout && layout != staticField(FrontEnd.class, "mainLayout"))
            for (GuiContainer[] row : ((CellLayout) layout).cellContainers)
                if (row != null)
                    items.addAll(java.util.Arrays.asList(row));
        for (Object o : items)
        {
            if (o instanceof GuiControl && !((GuiControl) o).hidden)
                control((GuiControl) o, s);
            else if (o instanceof ScreenLayout)
                controls((ScreenLayout) o, s);
        }
    }

    static Object staticField(Class<?> c, String name)
    {
        try
        {
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(null);
        }
        catch (ReflectiveOperationException e)
        {
            throw new RuntimeException(e);
        }
    }

    private static void control(GuiControl c, StringBuilder s)
    {
        String name = staticFieldHolding(c, FrontEnd.class, GameScreen.class, ScreenStack.class);
        if (name == null && c.parentLayout != null)
            name = fieldHolding(c.parentLayout, c);
        s.append("  control ").append(name != null ? name : "-")
            .append(" at ").append(c.getAbsoluteX()).append(',').append(c.getAbsoluteY())
            .append(" size ").append(c.clipRect.w).append('x').append(c.clipRect.h)
            .append(c.greyed ? " greyed" : "").append(": ").append(label(c.controlImage)).append('\n');
    }

    /** The name of a field of this object that holds the value (not the field that holds whichever dialog is up). */
    static String fieldHolding(Object owner, Object value)
    {
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass())
            for (Field f : c.getDeclaredFields())
            {
                if (f.getName().equals("currentDialog"))
                    continue;
                try
                {
                    f.setAccessible(true);
                    if (!f.getType().isPrimitive() && f.get(Modifier.isStatic(f.getModifiers()) ? null : owner) == value)
                        return f.getName();
                }
                catch (ReflectiveOperationException | RuntimeException e)
                {
                    // not readable: not a name
                }
            }
        return null;
    }

    private static String label(GuiContainer image)
    {
        if (image == null)
            return "";
        if (image instanceof TextImage)
            return '"' + ((TextImage) image).text + '"';
        String words = image.overlay != null ? " " + label(image.overlay) : "";
        if (image instanceof IconImage)
        {
            ImageSequence seq = ((IconImage) image).imgSeq;
            String name = staticFieldHolding(seq, FrontEnd.class, GameScreen.class);
            return "image " + (name != null ? name : "?") + "#" + ((IconImage) image).image + words;
        }
        return image.getClass().getSimpleName() + words;
    }

    private static final Map<Class<?>, Field[]> fieldCache = new IdentityHashMap<>();

    /** The name of a static field, in the given classes, that holds this object. */
    static String staticFieldHolding(Object value, Class<?>... classes)
    {
        if (value == null)
            return null;
        for (Class<?> c : classes)
        {
            Field[] fs = fieldCache.computeIfAbsent(c, Class::getDeclaredFields);
            for (Field f : fs)
            {
                if (!Modifier.isStatic(f.getModifiers()) || f.getType().isPrimitive())
                    continue;
                try
                {
                    f.setAccessible(true);
                    if (f.get(null) == value)
                        return f.getName();
                }
                catch (ReflectiveOperationException | RuntimeException e)
                {
                    // not readable: not a name
                }
            }
        }
        return null;
    }

    static String constantName(Class<?> c, String prefix, int value)
    {
        for (Field f : c.getDeclaredFields())
        {
            try
            {
                if (f.getName().startsWith(prefix) && Modifier.isStatic(f.getModifiers()) && f.getType() == int.class && f.getInt(null) == value)
                    return f.getName();
            }
            catch (IllegalAccessException e)
            {
                // not readable
            }
        }
        return prefix + value;
    }
}
