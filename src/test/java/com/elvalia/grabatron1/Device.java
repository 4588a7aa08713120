package com.elvalia.grabatron1;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.elvalia.game.DoubleMenuImage;
import com.elvalia.game.FrontEnd;
import com.elvalia.game.GameApp;
import com.elvalia.game.GameLogic;
import com.elvalia.game.GameScreen;
import com.elvalia.game.ObjPlayer;
import com.elvalia.lib.gfx.ImageSequence;
import com.elvalia.lib.gui.control.GuiContainer;
import com.elvalia.lib.gui.control.GuiControl;
import com.elvalia.lib.gui.image.IconImage;
import com.elvalia.lib.gui.image.TextImage;
import com.elvalia.lib.gui.image.TextLayoutImage;
import com.elvalia.lib.gui.layout.CellLayout;
import com.elvalia.lib.gui.layout.ScreenLayout;
import com.elvalia.lib.gui.layout.ScreenStack;
import com.elvalia.lib.gui.layout.TextLayout;
import com.elvalia.platform.display.GLGameView;
import com.elvalia.platform.display.GLQueryView;
import com.elvalia.platform.graphics.fgolGraphics;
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
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import javax.microedition.khronos.opengles.GL10;

import standin.GL10StandIn;

/**
 * Does the device's part for the game under Robolectric, and no more: the GL thread (it drives the query view's and
 * then the game view's renderer with the GL10 stand-in), the accelerometer, touches, keys, leaving and coming back.
 * The app's files folder and its shared preferences are copied from and back to a kept folder, so that a later start
 * sees what was saved.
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
    private final File prefs;
    private final float[] accel = { 0f, 0f, SensorManager.GRAVITY_EARTH };
    private GLSurfaceView.Renderer renderer;
    private Object surfaceOf;

    public Device(File keep) throws IOException
    {
        this.keep = keep;
        files = RuntimeEnvironment.getApplication().getFilesDir();
        prefs = new File(RuntimeEnvironment.getApplication().getDataDir(), "shared_prefs");

        if (keep != null)
        {
            copyFiles(keep, files);
            copyFiles(new File(keep, "shared_prefs"), prefs);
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
                painted.clear();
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

    /** The app's files, and its shared preferences in the folder shared_prefs, copied to the kept folder. */
    private void keepFiles()
    {
        if (keep == null)
            return;
        try
        {
            copyFiles(files, keep);
            copyFiles(prefs, new File(keep, "shared_prefs"));
        }
        catch (IOException e)
        {
            throw new RuntimeException(e);
        }
    }

    private static void copyFiles(File from, File to) throws IOException
    {
        File[] fs = from.listFiles();
        for (File f : fs != null ? fs : new File[0])
        {
            if (f.isFile())
            {
                to.mkdirs();
                Files.copy(f.toPath(), new File(to, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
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
        if (name == null && top == ScreenStack.currentDialog && ScreenStack.currentContainer != null)
            name = fieldHolding(ScreenStack.currentContainer, top);
        return name != null ? name : top.getClass().getSimpleName();
    }

    /**
     * The screen on top, its controls with their rectangles and words or images, the words that the last frame painted
     * besides, in a game the ship's line, and what the frames caught.
     */
    public String describe()
    {
        labelled.clear();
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
        texts(s);
        if (ScreenStack.currentContainer == GameApp.gameScreen)
        {
            ObjPlayer ship = GameLogic.player;
            s.append("  ship at ").append(ship.fpPos[0] >> 16).append(',').append(ship.fpPos[1] >> 16)
                .append(", health ").append(ship.fpHealth >> 16).append(" of ").append(ship.fpMaxHealth >> 16)
                .append(", lives ").append(GameScreen.game.numLives).append(", claw holds ")
                .append(ship.grabbedObj != null ? ship.grabbedObj.getClass().getSimpleName() : "nothing").append('\n');
        }
        return s.append(caught()).toString();
    }

    /** What the frames caught since this was last asked, as the output prints it. */
    public String caught()
    {
        String caught = errors.length() > 0 ? "exception caught:\n" + errors : "";
        errors.setLength(0);
        return caught;
    }

    /**
     * The words that the last frame painted and no control shows, named by their field: a text layout's on one line,
     * with its images.
     */
    private static void texts(StringBuilder s)
    {
        Set<GuiContainer> lines = new LinkedHashSet<>();
        for (TextImage t : painted)
            if (!labelled.contains(t))
                lines.add(t.parentLayout instanceof TextLayout ? t.parentLayout : t);
        for (GuiContainer line : lines)
        {
            String name = nameOf(line, line.parentLayout);
            s.append("  text ").append(name != null ? name + " " : "").append(label(line, line.parentLayout)).append('\n');
        }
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
        return field(c, null, name);
    }

    private static Object field(Class<?> c, Object owner, String name)
    {
        try
        {
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        }
        catch (ReflectiveOperationException e)
        {
            throw new RuntimeException(e);
        }
    }

    private static void control(GuiControl c, StringBuilder s)
    {
        String name = staticFieldHolding(c, ScreenStack.class);
        if (name == null)
            name = nameOf(c, c.parentLayout);
        s.append("  control ").append(name != null ? name : "-")
            .append(" at ").append(c.getAbsoluteX()).append(',').append(c.getAbsoluteY())
            .append(" size ").append(c.clipRect.w).append('x').append(c.clipRect.h)
            .append(c.greyed ? " greyed" : "").append(": ").append(label(c.controlImage, c.parentLayout)).append('\n');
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

    /** A control's image: its words, or its image sequence named by the field that holds it, both of a double image. */
    private static String label(GuiContainer image, GuiContainer layout)
    {
        if (image == null)
            return "";
        if (image instanceof TextImage)
        {
            labelled.add(image);
            return quoted(((TextImage) image).text);
        }
        if (image instanceof TextLayoutImage || image instanceof TextLayout)
        {
            TextLayout text = image instanceof TextLayout ? (TextLayout) image : ((TextLayoutImage) image).textLayout;
            StringBuilder shown = new StringBuilder();
            StringBuilder words = new StringBuilder();
            for (Object item : text.controlList)
            {
                if (item instanceof TextImage)
                {
                    labelled.add((TextImage) item);
                    words.append(((TextImage) item).text);
                    continue;
                }
                shown.append(quoted(words)).append(' ').append(label((GuiContainer) item, layout)).append(' ');
                words.setLength(0);
            }
            return shown.append(quoted(words)).toString().replaceAll(" +", " ").trim();
        }
        String words = image.overlay != null ? " " + label(image.overlay, layout) : "";
        if (image instanceof IconImage)
        {
            ImageSequence seq = ((IconImage) image).imgSeq;
            String name = nameOf(seq, layout);
            String second = image instanceof DoubleMenuImage
                ? " and " + label((GuiContainer) field(DoubleMenuImage.class, image, "menuImg2"), layout) : "";
            return "image " + (name != null ? name : "?") + "#" + ((IconImage) image).image + second + words;
        }
        return image.getClass().getSimpleName() + words;
    }

    private static String quoted(CharSequence words)
    {
        String line = words.toString().replace('\n', ' ').replaceAll(" +", " ").trim();
        return line.isEmpty() ? "" : '"' + line + '"';
    }

    /** The field that holds the value: FrontEnd's or GameScreen's, else one of a layout that holds it or of a screen up. */
    private static String nameOf(Object value, GuiContainer layout)
    {
        String name = staticFieldHolding(value, FrontEnd.class, GameScreen.class);
        for (GuiContainer c = layout; name == null && c != null; c = c.parentLayout)
            name = fieldHolding(c, value);
        for (Object screen : new Object[] { ScreenStack.currentContainer, ScreenStack.currentDialog, GameScreen.currentDialog })
            name = name == null && screen != null ? fieldHolding(screen, value) : name;
        return name;
    }

    /** The texts that the last frame painted, in order; Start has Robolectric shadow TextImage with PaintedText. */
    private static final Set<TextImage> painted = new LinkedHashSet<>();
    private static final Set<GuiContainer> labelled = new HashSet<>();

    @Implements(TextImage.class)
    public static class PaintedText
    {
        @RealObject
        private TextImage text;

        @Implementation
        protected void paint(fgolGraphics g)
        {
            if (text.visible && !text.text.trim().isEmpty())
                painted.add(text);
            reflector(Paint.class, text).paint(g);
        }

        @ForType(TextImage.class)
        interface Paint
        {
            @Direct
            void paint(fgolGraphics g);
        }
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
