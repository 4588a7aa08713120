/*
 * Loads the native library on first use and exposes its init, per-frame step, pause and resume
 * calls.
 */
package com.elvalia.platform.system;

import android.app.Activity;

public class NativeMain {
	static {
        System.loadLibrary("fgolnative");
    }
	public static native void init(Activity activity, int width, int height);
	public static native void step(int deltatime);
	public static native void pause();
	public static native void resume();
}
