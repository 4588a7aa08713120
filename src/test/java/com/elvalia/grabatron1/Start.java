package com.elvalia.grabatron1;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvalia.platform.system.Facebooker;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start: launches Grabatron under Robolectric and replays the steps of a file, one a line (see README), printing
 * after each step the screen on top, its controls, the words on it, in a game the ship's line, and what the frame
 * caught. Run by the README's start command only. When the game starts its Facebook activity, that activity comes in
 * front of the game (which pauses) until it finishes: taps and the back key go to it meanwhile. Links that the game
 * opens are printed. When the game's activity finishes (Exit), the app ends and no later step is taken.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Device.QUALIFIERS, shadows = Device.PaintedText.class)
public class Start
{
    private Device device;
    private Activity front;

    @Test
    public void start() throws Exception
    {
        device = new Device(new File(System.getProperty("files", "target/files")));
        System.out.println("> start\n" + device.describe());

        String steps = System.getProperty("steps");
        for (String line : steps == null ? new String[0] : Files.readAllLines(Paths.get(steps)).toArray(new String[0]))
        {
            if (line.trim().isEmpty() || line.trim().startsWith("#"))
                continue;
            System.out.println("> " + line.trim());
            if (!(front != null ? stepInFront(line.trim().split("\\s+")) : device.step(line)))
                System.out.println("unknown step");
            followActivities();
            if (device.activity.isFinishing())
            {
                // Exit: the device pauses and stops the game's activity, which keeps its files, and the app ends.
                device.step("pause");
                System.out.print("app ended\n" + device.caught());
                return;
            }
            System.out.print(front != null ? describeFront() : device.describe());
        }
    }

    /** The activities that the game started: Facebooker comes in front; a link is printed, as a browser would open it. */
    private void followActivities()
    {
        for (Intent next; (next = shadowOf(device.activity).getNextStartedActivity()) != null; )
        {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(Facebooker.class.getName()))
            {
                device.step("pause");
                front = Robolectric.buildActivity(Facebooker.class, next).setup().get();
            }
            else
            {
                System.out.println("opened: " + next.getAction() + " " + next.getData());
            }
        }
        if (front != null && front.isFinishing())
        {
            front = null;
            device.step("resume");
        }
    }

    private boolean stepInFront(String[] w)
    {
        switch (w[0])
        {
            case "tap":
                long t = SystemClock.uptimeMillis();
                for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP })
                {
                    MotionEvent e = MotionEvent.obtain(t, t, action, Integer.parseInt(w[1]), Integer.parseInt(w[2]), 0);
                    front.getWindow().getDecorView().dispatchTouchEvent(e);
                    e.recycle();
                }
                break;
            case "key":
                if (!w[1].equals("back"))
                    return false;
                front.onBackPressed();
                break;
            case "frames":
                break;
            default:
                return false;
        }
        ShadowLooper.idleMainLooper();
        return true;
    }

    private String describeFront()
    {
        StringBuilder s = new StringBuilder("activity: " + front.getClass().getSimpleName() + "\n");
        views(front.getWindow().getDecorView(), s);
        return s.toString();
    }

    private static void views(View v, StringBuilder s)
    {
        if (v.isClickable() && v.getId() != View.NO_ID)
        {
            int[] at = new int[2];
            v.getLocationOnScreen(at);
            s.append("  button ").append(v.getResources().getResourceEntryName(v.getId()))
                .append(" at ").append(at[0]).append(',').append(at[1])
                .append(" size ").append(v.getWidth()).append('x').append(v.getHeight())
                .append(": \"").append(v instanceof TextView ? ((TextView) v).getText() : "").append("\"\n");
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                views(((ViewGroup) v).getChildAt(i), s);
    }
}
