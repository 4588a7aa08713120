/*
 * Hosts the game inside one Android activity: it switches from a loading view to the game view,
 * drives each frame's timing and input, and forwards lifecycle events to the abstract init, pause,
 * resume and process methods that a subclass supplies. Accelerometer readings are low-pass
 * filtered, turned into a rotation matrix and compared with a calibration matrix to give two tilt
 * values in -1..1, which the game reads from static fields. Much state is static and shared
 * through the instance field set on first creation. Calls such as openResourceAsStream, the
 * calibrate methods and the purchase observer therefore need onCreate to have run first. It also
 * wraps analytics logging, ad rewards, Facebook login and posting, and in-app billing, where
 * tryBuyItem returns 0 or a negative error code and purchase results come back through
 * purchaseComplete and purchasesUpdated.
 */
package com.elvalia.platform.system;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.Window;
import android.view.WindowManager;

import com.apsalar.sdk.Apsalar;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.elvalia.game.FrontEnd;
import com.elvalia.game.GameApp;
import com.elvalia.grabatron1.R;
import com.elvalia.platform.display.GLGameView;
import com.elvalia.platform.display.GLQueryRenderer;
import com.elvalia.platform.display.GLQueryView;
import com.elvalia.platform.graphics.fgolCanvas;
import com.elvalia.platform.iap.BillingService;
import com.elvalia.platform.iap.Consts;
import com.elvalia.platform.iap.PurchaseObserver;
import com.elvalia.platform.iap.ResponseHandler;
import com.flurry.android.FlurryAgent;
import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyV4VCListener;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Subclasses supply the game through init, pause, resume, process, purchaseComplete and
 * purchasesUpdated; this class calls them from the activity lifecycle, the frame loop and the
 * billing observer.
 */
public abstract class Host extends Activity
{
    public static final String TAG = "Grabatron";

    /**
     * Suffixes used by openResourceAsStream when a raw resource's plain name is not found;
     * GFX_EXTENSION picks the one tried first and GFX_DEFAULT_EXTENSION is the last fallback.
     */
    public static final String GFX_DEFAULT_EXTENSION  = "_16b";
    public static final String GFX_PVR_EXTENSION      = "_pvr";
    public static final String GFX_ATI_EXTENSION      = "_ati";
    public static final String GFX_DXT_EXTENSION      = "_dxt";
    public static final String GFX_16B_EXTENSION      = "_16b";

    //----------------------------------------

    /** Screen orientations */
    public static final int
        eLandscape  = 0,
        ePortrait   = 1;

    /**
     * Passed together with the version string to AdColony.configure in onCreate.
     */
    public static final String strAppID    = "YOUR_ADCOLONY_APP_ID";
    public static final String strSecretKey= "YOUR_ADCOLONY_SECRET_KEY";
    public static final String strZoneID   = "YOUR_ADCOLONY_ZONE_ID";

    //----------------------------------------

    public static String strResourcePackage = null;

    /** The singleton host instance */
    public static Host instance;

    /** Is the application paused? */
    public static boolean applicationPaused = false;

    /** Is the app loading? */
    public static boolean isLoading = false;

    /** Does the window have focus ? */
    public static boolean hasFocus = false;

    /**
     * Set by checkCrapDevice: true when the display is at most 320 pixels high.
     */
    public static boolean crapDevice = false;

    /**
     * Set on the first onStart, which shows the loading view; a later onStart goes straight to
     * finishedLoading. startup sets it as well.
     */
    public static boolean loaded = false;

    /**
     * Set by initBilling from checkBillingSupported, and cleared again if the purchase observer
     * later reports billing unsupported.
     */
    public static boolean billingAvailable = false;

    /** Used by the game */
    public static int lastFrameTime = 20;
    /** Used by the game */
    public static int fp_deltatime = 0;

    /** Informs the platform if the default orientation is portrait or landscape */
    public static int defaultOrientation = ePortrait;

    /**
     * Recomputed on each getSensorMatrix call: true when the normalised z component is below 0.5
     * in magnitude.
     */
    public static boolean dodgyCurrentSensorPosition = false;

    /**
     * Recomputed on each getSensorMatrix call: true when the normalised z component is below 0.475
     * in magnitude; while it is true, calibrateSensor keeps the old calibration.
     */
    public static boolean dodgyCalibratePosition = false;

    /**
     * Index 0 is the angle around the view axis and index 1 is the pitch, both as fractions of pi,
     * so each lies in -1..1; written only by updateSensor.
     */
    public static float[] sensorTilt = new float[2];

    public static final int cMinFrameTime = 25;

    // Time of the last frame
    private long timeLastFrame;

    /**
     * Suffix tried second when looking up raw resources; it starts as the 16-bit suffix, the same
     * as the final fallback.
     */
    public static String GFX_EXTENSION = GFX_16B_EXTENSION;

    public static boolean isPVR = false;
    public static boolean isATI = false;
    public static boolean isDXT = false;

    //-------------------------------------------

    private static float[][] nmat = new float[3][3]; // normal matrix
    /**
     * Transpose of the normal matrix captured at calibration. For a rotation matrix this is its
     * inverse, which is how updateSensor measures rotation relative to the calibrated pose.
     */
    private static float[][] cmat = new float[3][3]; // calibrated matrix
    /**
     * Three filtered sensor snapshots: row 2 holds the newest sample, and rows shift towards row 0
     * every cSensorStep ms, covering about cSensorWindow ms.
     */
    private static float[][] sensorSteps = new float[3][3];
    /**
     * Low-pass filtered accelerometer vector. The calibrate methods overwrite it with a fixed
     * vector, which also becomes the starting point for the next filtered reading.
     */
    private static float[] sensorVals = new float[3];

    /** Loading percentage */
    public static float loadingPercent = 0f;

    /**
     * Key of the nested bundle whose presence in the saved state makes onCreate call resume
     * instead of pause.
     */
    private static String ICICLE_KEY = "Grabatron-view";

    /**
     * Loading view shown from the first onStart; finishedLoading sets it to null.
     */
    private GLQueryView         qview;
    /**
     * Static, so only the first Host created in the process sets instance and runs the sensor
     * calibration and device checks.
     */
    private static boolean firstTime = true;
    /**
     * Game view created by finishedLoading; it is null until then, which onPause and onResume
     * check for.
     */
    public GLGameView          view;

    /** Handle to the screen wake lock */
    private PowerManager.WakeLock mWakeLock;

    /**Vibrator for phone-vibrations */
    private Vibrator vibrator;

    /**
     * When set, the next accelerometer event calls finishedLoading, so it is acted on only while
     * the sensor listener is registered, between onResume and onPause.
     */
    public static boolean doFinishedLoading = false;

    /**
     * Version of the store app found by setMarketVersion. This default stays when the lookup
     * fails, and it passes buildOk since 9*100 + 9*10 + 9 = 999.
     */
    private static String marketVersion = "9.9.9";

    /**
     * Read once per initBilling call; tryBuyItem refuses purchases while it is true.
     */
    private static boolean airplaneMode = false;

    private fgolPurchaseObserver purchaseObserver;
    private Handler handler;
    /**
     * Static so that a second initBilling call can reset the previous service before replacing it.
     */
    private static BillingService billingService;

    private FGN fgn;

    /**
     * Weight of each new reading in the low-pass filter; the previous value keeps the remaining
     * 0.6.
     */
    private static final float cLowPassFilter = 0.4f;
    private static final int cSensorNumSteps = 3;
    private static final int cSensorStep = 100;
    /**
     * 3 steps of 100 ms give a 300 ms window.
     */
    private static final int cSensorWindow = cSensorNumSteps * cSensorStep;

    /**
     * Samples the accelerometer into the filter at most every 16 ms and keeps sensorSteps as a
     * short history; registered in onResume and removed in onPause.
     */
    private final SensorEventListener sensorListener = new SensorEventListener()
    {
        final long cMillisBetweenUpdates = 16;
        long lastUpdate = 0;
        long lastStep = 0;

        // DEBUG variables
        final long cMillisBetweenPrint = 1000;
        long lastPrint = 0;

        @Override
        public void onSensorChanged(SensorEvent event)
        {
            // The switch from loading to game is done here, on the sensor callback, whenever the
            // flag has been set.
            if(doFinishedLoading)
            {
                doFinishedLoading = false;
                finishedLoading();
            }

            // Only take a new sample once enough time has passed since the last one
            if (System.currentTimeMillis() - lastUpdate >= cMillisBetweenUpdates)
            {
                // Always update...
                updateSensor(event.values[0], event.values[1], event.values[2]);

                // Timed from after the update, so the next sample waits at least 16 ms from this
                // point.
                lastUpdate = System.currentTimeMillis();

                // ...always add a step
                sensorSteps[cSensorNumSteps-1][0] = sensorVals[0];
                sensorSteps[cSensorNumSteps-1][1] = sensorVals[1];
                sensorSteps[cSensorNumSteps-1][2] = sensorVals[2];
            }

            // Shift the steps, as their window has ended
            if (System.currentTimeMillis() - lastStep >= cSensorStep)
            {
                // Shift
                for (int i = 0; i < (cSensorNumSteps-1); i++)
                {
                    // Moves every row one place towards index 0, dropping row 0; the newest row
                    // keeps its value until the next sample overwrites it.
                    sensorSteps[i][0] = sensorSteps[i+1][0];
                    sensorSteps[i][1] = sensorSteps[i+1][1];
                    sensorSteps[i][2] = sensorSteps[i+1][2];
                }

                lastStep = System.currentTimeMillis();
            }

            // DEBUG
            if (System.currentTimeMillis() - lastPrint >= cMillisBetweenPrint)
            {
                lastPrint = System.currentTimeMillis();
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy)
        {
        }
    };

    /**
     * Called by startup before billing is set up.
     */
    public abstract void init();

    /** Called to start up the game */
    public void startup()
    {
        // Now we know screen sizes we can init the engine
        init();

        // Billing starts after the subclass init. loaded, the frame clock and focus are set last,
        // so the first processInternal measures time from here rather than from launch.
        initBilling();

        // Start up complete
        loaded = true;

        timeLastFrame = System.currentTimeMillis();

        hasFocus = true;
    }

    /** Called to pause the game */
    public abstract void pause();

    /** Called to resume the game */
    public abstract void resume();

    public abstract void process();

    /**
     * Runs one frame: it measures the elapsed time, clamps it, updates the sound bank, then runs
     * the game's process between the canvas input calls while the window has focus.
     */
    public void processInternal()
    {
        // While paused the clock keeps moving forward, so the first frame after resume does not
        // count the paused time.
        if (applicationPaused)
        {
            // Recalculate the time of the last frame
            timeLastFrame = System.currentTimeMillis();
        }
        else
        {
            // Calculate the time between the app's current UI loop, and the last loop.
            // This is needed so our delta time can be calculated.
            long timeThisFrame = System.currentTimeMillis();

            // Forget the time spent loading so it isn't counted as a frame
            if (isLoading)
            {
                isLoading = false;
                // Elapsed time becomes 0 here, which the clamp below raises to 10 ms.
                timeLastFrame = timeThisFrame;
            }

            // Examples for the clamp below: 5 ms becomes 10, 40 ms stays 40 and 200 ms becomes 67,
            // so fp_deltatime is 660, 2640 or 4422.
            lastFrameTime = (int) (timeThisFrame - timeLastFrame);

            // Update this frame's time
            timeLastFrame = timeThisFrame;

            // Clamp the frame time between 10 and 67 ms
            lastFrameTime = lastFrameTime >= 10 ? lastFrameTime > 67 ? 67 : lastFrameTime : 10;

            // Set the fixed point delta time for the global counter.
            fp_deltatime = lastFrameTime * 66;

            // Process the sound bank before the frame is processed
            SoundBank.process();

            // Without focus only the clock and the sound bank advance; game logic and input are
            // skipped.
            if (hasFocus)
            {
                fgolCanvas.beginInputProcessing();

                // Process the singleton game class
                try
                {
                    // Exceptions from the game are printed and swallowed, so endInputProcessing
                    // still runs and the next frame is attempted.
                    process();
                }
                catch(Exception e)
                {
                    // NOTE: An exception is caught and dumped to the console.
                    e.printStackTrace();
                }

                fgolCanvas.endInputProcessing();
            }
        }
    }

    /**
     * Marks that a load is underway. The next unpaused processInternal clears it and discards the
     * time spent, so the load does not show up as one long frame.
     */
    public static void setAppLoading()
    {
        isLoading = true;
    }

    /**
     * Only records progress; it does not set isLoading.
     */
    public static void setAppLoading(float pc)
    {
        loadingPercent = pc;
    }

    /**
     * Returns this package's versionName, or ?.?.? when the package manager lookup throws.
     */
    public String getVersionString()
    {
        String versionName = "?.?.?";

        try
        {
            PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = pinfo.versionName;
        }
        catch(Exception e)
        {
        }

        return versionName;
    }

    /** Vibrates a phone */
    public void vibrate(int duration)
    {
        // Does nothing when no vibrator service was obtained in onCreate.
        if(vibrator != null)
        {
            vibrator.vibrate(duration);
        }
    }

    /**
     * Logs the URL as an analytics event, then hands it to an activity that can view it.
     */
    public void openURL(String URL)
    {
        Host.flurryLog("OpenURL", "URL", URL);

        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(URL));

        startActivity(i);
    }

    public static final void gc()
    {
        System.gc();
    }

    /**
     * Sends the event to both Flurry and Apsalar; exceptions from Apsalar are swallowed.
     */
    public static void flurryLog(String eventID)
    {
        FlurryAgent.logEvent(eventID);

        try
        {
            Apsalar.event(eventID);
        }
        catch(Exception e)
        {
        }
    }

    /**
     * Same as above with one key/value parameter, which is wrapped in a single-entry map for
     * Flurry.
     */
    public static void flurryLog(String eventID, String key, String value)
    {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put(key, value);

        FlurryAgent.logEvent(eventID, parameters);

        try
        {
            Apsalar.event(eventID, key, value);
        }
        catch(Exception e)
        {
        }
    }

    /**
     * Starts a Flurry timed event that flurryLogEndTimed with the same ID ends; Apsalar is not
     * told about it.
     */
    public static void flurryLogBeginTimed(String eventID)
    {
        FlurryAgent.logEvent(eventID, true);
    }

    public static void flurryLogEndTimed(String eventID)
    {
        FlurryAgent.endTimedEvent(eventID);
    }

    /**
     * Apsalar-only events; any exception is swallowed.
     */
    public static void apsalarEvent(String name)
    {
        try
        {
            Apsalar.event(name);
        }
        catch(Exception e)
        {
        }
    }

    public static void apsalarEvent(String name, String key, float val)
    {
        try
        {
            Apsalar.event(name, key, val);
        }
        catch(Exception e)
        {
        }
    }

    /**
     * Adds a leading slash so that openResourceAsStream builds a package:raw/name query.
     */
    public InputStream openFileNative(String name)
    {
        return openResourceAsStream('/' + name);
    }

    /**
     * Looks up a raw resource by name, ignoring everything from the first dot, and tries three
     * names in turn: the plain base name, the base name plus GFX_EXTENSION, then the base name
     * plus GFX_DEFAULT_EXTENSION. Example: openFileNative("level1.bin") passes "/level1.bin",
     * giving basename "/level1" and a first query of strResourcePackage + ":raw/level1". Requires
     * instance and strResourcePackage to be set. Returns null when opening fails, including when
     * no name matched and the id is still 0.
     */
    public static InputStream openResourceAsStream(String name)
    {
        // Just get the first part of the name, without the extension.
        int dot = name.indexOf(".");

        // With no dot, the whole name is the base name.
        if(dot == -1)
            dot = name.length();

        String basename = name.substring(0, dot);

        // Try the generic filename, normal case.
        int resID = instance.getResources().getIdentifier(strResourcePackage+":raw"+basename, null, null);

        // but if it fails
        if (resID == 0)
        {
            // try the filename with the configured graphics extension
            resID = instance.getResources().getIdentifier(strResourcePackage+":raw"+basename+GFX_EXTENSION, null, null);

            // or try the default extension in the case of both of the above also failing
            if(resID == 0)
            {
                // When GFX_EXTENSION equals the default suffix, this repeats the previous lookup.
                resID = instance.getResources().getIdentifier(strResourcePackage+":raw"+basename+GFX_DEFAULT_EXTENSION, null, null);
            }
        }

        InputStream is = null;

        // And finally, Open!
        try
        {
            is = instance.getResources().openRawResource(resID);
        }
        catch(Exception e)
        {
            // A null resource has to be passed back.
        }

        // Null when the open threw, so callers must check.
        return is;
    }

    /**
     * Sets up a full-screen window with no title; the title feature is requested before any
     * content is set. On the first creation in the process it records the singleton and calibrates
     * to flat. It then picks resume or pause from the saved state, starts an Apsalar session,
     * looks up the store version and configures AdColony with a reward listener.
     */
    @Override
    public void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        // Get the singleton instance of this object and continue initialisation
        if(firstTime)
        {
            // Must come before initSensor, which calls getSensorMatrix through instance.
            instance = this;

            // calibrate orientation
            initSensor();
            checkCrapDevice();

            firstTime = false;
        }

        // Only a restored activity has a saved bundle; a fresh start calls neither resume nor
        // pause here.
        if(icicle != null)
        {
            Bundle map = icicle.getBundle(ICICLE_KEY);

            if(map != null)
            {
                resume();
            }
            else
            {
                pause();
            }
        }

        try
        {
            Apsalar.startSession(this, "YOUR_APSALAR_API_KEY", "YOUR_APSALAR_SECRET");
        }
        catch(Exception e)
        {
        }

        // Runs before any purchase can be made, since tryBuyItem checks buildOk against
        // marketVersion.
        setMarketVersion();

        AdColony.configure(this, getVersionString(), strAppID, strZoneID);
        AdColony.addV4VCListener(new AdColonyV4VCListener()
        {
            // Reports the reward outcome to the in-app purchase screen; the amount is passed on
            // only on success.
            public void onV4VCResult(boolean success, String name, int amount)
            {
                if(success)
                {
                    FrontEnd.screenIAP.adCreditsEarned(amount);
                }
                else
                {
                    FrontEnd.screenIAP.adCreditsNotEarned();
                }
            }
        });
    }

    private String fb_app_access_token = "YOUR_FACEBOOK_APP_ACCESS_TOKEN";
    public static final String FB_APP_ID = "YOUR_FACEBOOK_APP_ID";
    public static final String FB_APP_SECRET = "YOUR_FACEBOOK_APP_SECRET";
    /**
     * Cached by getFB_user_id after the first lookup.
     */
    private String fb_userid;

    public Facebook mFacebook;
    public AsyncFacebookRunner mAsyncRunner;
    Intent myIntent;
    /**
     * Opens the Facebooker activity; the auth and logout listeners below finish it again.
     */
    public void showFacebookLogin()
    {
         myIntent = new Intent(this, Facebooker.class);
        startActivity(myIntent);
    }


    /**
     * Creates the Facebook client and restores the saved session only on the first call, so the
     * listeners are added once. Each call then returns whether the session is valid.
     */
    public boolean initFacebook()
    {
        if(mFacebook == null)
        {
            mFacebook = new Facebook(FB_APP_ID);
            mAsyncRunner = new AsyncFacebookRunner(mFacebook);

            SessionStore.restore(mFacebook, this);
            SessionEvents.addAuthListener(new SampleAuthListener());
            SessionEvents.addLogoutListener(new SampleLogoutListener());
            if(mFacebook.isSessionValid())
            {
                Log.d("fb","You have logged in!");
            }
            else
            {
                Log.d("fb","You are NOT logged in!");
            }
        }
        return mFacebook.isSessionValid();
    }

    /**
     * Needs initFacebook to have run, since mFacebook is dereferenced, and does nothing without a
     * valid session. runOnUiThread moves the feed dialog onto the UI thread, so callers on other
     * threads can use this.
     */
    public void postMessageOnWall(final Bundle message)
    {
        if(mFacebook.isSessionValid())
        {
            runOnUiThread(new Runnable()
            {
                public void run()
                {
                    GameApp.instance.mFacebook.dialog(Host.this, "feed", message, new Facebook.DialogListener()
                    {
                        public void onComplete(Bundle values)
                        {
                            // A null post_id means the dialog closed without posting.
                            final String postId = values.getString("post_id");
                            if (postId != null)
                            {
                                Log.d("fb","Successfully posted!");
                            }
                            else
                            {
                                Log.d("fb","No wall post made!");
                            }
                        }

                        public void onFacebookError(FacebookError error) {
                            Log.d("fb","Facebook error!");
                        }

                        public void onCancel() {
                            Log.d("fb","Status update cancelled");
                        }

                        public void onError(DialogError e) {
                            Log.d("fb","Error!");
                        }

                    });
                }
            });
        }
    }

    /**
     * Sends the like as a blocking POST on the calling thread; network errors are logged and
     * dropped. Needs initFacebook to have run first.
     */
    public void publishLikeOnFb(String opengraphobject)
    {
        if(mFacebook.isSessionValid())
        {
            Log.d("fb","publishing Like on "+opengraphobject);
            try
            {
                Bundle requestBundle=new Bundle();
                requestBundle.putString("object", opengraphobject);

                String response = mFacebook.request("me/og.likes", requestBundle, "POST");
                Log.d("fb","Like response: "+response);


            } catch (FileNotFoundException fnfe) {
                fnfe.printStackTrace();
                Log.d("fb","FileNotFoundException!");
            } catch (MalformedURLException murle) {
                murle.printStackTrace();
                Log.d("fb","MalformedURLException!");
            } catch (IOException ioe) {
                ioe.printStackTrace();
                Log.d("fb","IOException!");

            }
        }
    }

    private String getFB_app_access_token() throws FileNotFoundException, MalformedURLException, IOException
    {
        return fb_app_access_token;

    }

    /**
     * Fetches the user's id once and caches it. The response is cut after the first colon plus two
     * characters and then loses its last two, so {"id":"123"} gives 123; this relies on id being
     * the only field returned.
     */
    private String getFB_user_id() throws FileNotFoundException, MalformedURLException, IOException
    {
        if(fb_userid==null)
        {
            Bundle userBundle=new Bundle();
            userBundle.putString("fields", "id");
            fb_userid = mFacebook.request("me", userBundle, "GET");
            fb_userid=fb_userid.substring(fb_userid.indexOf(":")+2);
            fb_userid=fb_userid.substring(0,fb_userid.length()-2);
            Log.d("fb","Parsing userid as: " + fb_userid);
        }

        return fb_userid;
    }

    /**
     * Posts the score on a new thread, so the blocking requests stay off the caller's thread. The
     * user id is fetched first, under the user's own token. The client is then switched to the app
     * token for the scores POST and switched back in the finally block, so a failing request still
     * restores the user's token.
     */
    public void publishScoreOnFb(final int score)
    {
        if(mFacebook.isSessionValid())
        {
            Log.d("fb","publishing hiscore "+ score);

            new Thread(new Runnable()
            {
                public void run()
                {
                    try
                    {
                        // Captured first so the finally block can restore it.
                        String user_access_token=mFacebook.getAccessToken();
                        String app_access_token=getFB_app_access_token();
                        String userid=getFB_user_id();

                        Log.d("fb","Posting Score: " +userid + "/scores score=" +score);

                        Bundle scoreBundle=new Bundle();
                        scoreBundle.putString("score", ""+score);

                        mFacebook.setAccessToken(app_access_token);

                        try
                        {
                            String response = mFacebook.request(userid + "/scores", scoreBundle, "POST");
                            Log.d("fb","Hiscore response: "+response);
                        }
                        finally
                        {
                            mFacebook.setAccessToken(user_access_token);
                        }

                    }
                    catch (FileNotFoundException fnfe)
                    {
                        fnfe.printStackTrace();
                        Log.d("fb","FileNotFoundException!");
                    }
                    catch (MalformedURLException murle)
                    {
                        murle.printStackTrace();
                        Log.d("fb","MalformedURLException!");
                    }
                    catch (IOException ioe)
                    {
                        ioe.printStackTrace();
                        Log.d("fb","IOException!");
                    }
                }
            }).start();
        }
    }

    /**
     * Releases the screen wake lock and then ends the process, so static state such as firstTime
     * and loaded starts fresh on the next launch.
     */
    @Override
    public void onDestroy()
    {
        if(mWakeLock != null)
        {
            if(mWakeLock.isHeld())
            {
                mWakeLock.release();
            }

            mWakeLock = null;
        }

        super.onDestroy();

        System.exit(0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Starts a Flurry session that continues if the app returns within 60 s. The first start shows
     * the loading layout with its GLQueryView; any later start rebuilds the game view through
     * finishedLoading.
     */
    @Override
    protected void onStart()
    {
        super.onStart();

        FlurryAgent.setContinueSessionMillis(60000);
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");

        if (!loaded)
        {
            loaded = true;

            setContentView(R.layout.query_layout);

            qview = (GLQueryView) findViewById(R.id.queryview);

            // getIdentifier returns 0 when the style is not found, and a background resource of 0
            // removes the background.
            int nResID = this.getResources().getIdentifier("@style/Theme.None", null, null);
            qview.setBackgroundResource(nResID);
            qview.startAnimation();
            qview.onResume();
        }
        else
        {
            finishedLoading();
        }
    }

    /**
     * Closes the analytics sessions opened in onStart and onCreate; Apsalar failures are
     * swallowed.
     */
    @Override
    protected void onStop()
    {
        super.onStop();

        FlurryAgent.onEndSession(this);

        try
        {
            Apsalar.endSession();
        }
        catch(Exception e)
        {
        }
    }

    /**
     * Stops sensor updates, releases the screen wake lock, and pauses the game and both GL views.
     * It then marks the app paused and unfocused, so processInternal only advances its clock.
     */
    @Override
    protected void onPause()
    {
        super.onPause();

        SensorManager sensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
        sensorManager.unregisterListener(sensorListener);

        if(mWakeLock != null)
        {
            if(mWakeLock.isHeld())
            {
                mWakeLock.release();
            }

            // Set to null so that onResume creates and acquires a new lock.
            mWakeLock = null;
        }

        pause();

        if(view != null)
            view.onPause();

        if(qview != null)
            qview.onPause();

        applicationPaused = true;
        hasFocus = false;
    }

    /**
     * Mirror of onPause: re-registers the accelerometer at game rate, takes a bright-screen wake
     * lock, resumes the game and views, runs a garbage collection, and clears the paused flag
     * last.
     */
    @Override
    protected void onResume()
    {
        super.onResume();

        SensorManager sensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
        sensorManager.registerListener(sensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);

        if(mWakeLock == null)
        {
            mWakeLock = ((PowerManager)getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "My Tag");
            mWakeLock.acquire();
        }

        resume();

        if(view != null)
            view.onResume();

        if(qview != null)
            qview.onResume();

        gc();

        applicationPaused = false;
        hasFocus = true;
    }

    /**
     * The parameter hides the static field, so the field is set through the class name;
     * processInternal skips game work while it is false.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
       Host.hasFocus = hasFocus;
       super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Forwards the back, D-pad, centre and menu keys to the canvas as distinct single-bit codes
     * and reports them handled; search is swallowed. Other keys, or any key while there is no
     * canvas, return false so the system applies its default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent e)
    {
        boolean isHandled = true;

        fgolCanvas canvas = fgolCanvas.instance;

        if(canvas != null)
        {
            switch(e.getKeyCode())
            {
                case KeyEvent.KEYCODE_BACK:
                    canvas.keyPressed(65536);
                    break;

                case KeyEvent.KEYCODE_DPAD_UP:
                    canvas.keyPressed(1);
                    break;

                case KeyEvent.KEYCODE_DPAD_DOWN:
                    canvas.keyPressed(8);
                    break;

                case KeyEvent.KEYCODE_DPAD_LEFT:
                    canvas.keyPressed(2);
                    break;

                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    canvas.keyPressed(4);
                    break;

                case KeyEvent.KEYCODE_DPAD_CENTER:
                    canvas.keyPressed(16);
                    break;

                case KeyEvent.KEYCODE_MENU:
                    canvas.keyPressed(32768);
                    break;

                case KeyEvent.KEYCODE_SEARCH:
                    // Consumed without action
                    break;

                default:
                    isHandled = false;
                    break;
            }
        }
        else
        {
            isHandled = false;
        }

        return isHandled;
    }

    /**
     * Releases the same codes that onKeyDown pressed, so each press is matched by a release for
     * the same key.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent e)
    {
        boolean isHandled = true;

        fgolCanvas canvas = fgolCanvas.instance;

        if(canvas != null)
        {
            switch(e.getKeyCode())
            {
                case KeyEvent.KEYCODE_BACK:
                    canvas.keyReleased(65536);
                    break;

                case KeyEvent.KEYCODE_DPAD_UP:
                    canvas.keyReleased(1);
                    break;

                case KeyEvent.KEYCODE_DPAD_DOWN:
                    canvas.keyReleased(8);
                    break;

                case KeyEvent.KEYCODE_DPAD_LEFT:
                    canvas.keyReleased(2);
                    break;

                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    canvas.keyReleased(4);
                    break;

                case KeyEvent.KEYCODE_DPAD_CENTER:
                    canvas.keyReleased(16);
                    break;

                case KeyEvent.KEYCODE_MENU:
                    canvas.keyReleased(32768);
                    break;

                case KeyEvent.KEYCODE_SEARCH:
                    // Consumed without action
                    break;

                default:
                    isHandled = false;
                    break;
            }
        }
        else
        {
            isHandled = false;
        }

        return isHandled;
    }

    /** Called when the game has finished loading */
    public void finishedLoading()
    {
        // Replaces the loading view with the game view. The loading renderer is told to stop and
        // its view is paused. The thread then sleeps in 100 ms steps until GLQueryRenderer.inFrame
        // is false, so no loading frame is still drawing when the layout is swapped. After that
        // the game view starts and a new FGN is created; qview is set to null so a later call
        // skips the wait.
        if(qview != null)
        {
            GLQueryRenderer.kill = true;

            qview.onPause();

            do
            {
                // Just a quick sleep
                try
                {
                    // Hack to wait for the render thread to finish
                    Thread.sleep(100);
                }
                catch (Exception e)
                {
                }
            }
            while(GLQueryRenderer.inFrame == true);
        }

        setContentView(R.layout.game_layout);

        view = (GLGameView) findViewById(R.id.gameview);

        int nResID = this.getResources().getIdentifier("@style/Theme.None", null, null);
        view.setBackgroundResource(nResID);
        view.startAnimation();
        view.onResume();

        qview = null;
        fgn = new FGN();
    }

    /**
     * Makes the current normal matrix the zero pose, so updateSensor gives tilts of 0,0 when the
     * device returns to it. It is skipped, keeping the old calibration, while the most recent
     * getSensorMatrix call set dodgyCalibratePosition.
     */
    public static void calibrateSensor()
    {
        // Store the transpose of the current matrix as the calibration
        if(!dodgyCalibratePosition)
        {
            cmat[0][0] = nmat[0][0];
            cmat[0][1] = nmat[1][0];
            cmat[0][2] = nmat[2][0];
            cmat[1][0] = nmat[0][1];
            cmat[1][1] = nmat[1][1];
            cmat[1][2] = nmat[2][1];
            cmat[2][0] = nmat[0][2];
            cmat[2][1] = nmat[1][2];
            cmat[2][2] = nmat[2][2];
        }
    }

    /**
     * Calibrates against a fixed vector instead of live data. getSensorMatrix normalises the
     * vector, so only its direction matters; with (0,0,1) the normal matrix is the identity.
     */
    public static void calibrateSensorFlat()
    {
        sensorVals[0] = 0f;
        sensorVals[1] = 0f;
        sensorVals[2] = 1f;

        instance.getSensorMatrix(nmat, sensorVals);
        calibrateSensor();
    }

    /**
     * Same as calibrateSensorFlat, but with the vector (1,0,2), which normalises to about (0.447,
     * 0, 0.894).
     */
    public static void calibrateSensor30Degrees() // 30 degrees backward tilt
    {
        sensorVals[0] = 1f;
        sensorVals[1] = 0f;
        sensorVals[2] = 2f;

        instance.getSensorMatrix(nmat, sensorVals);
        calibrateSensor();
    }

    /**
     * The vector (1,0,1) normalises to about (0.707, 0, 0.707), well above both dodgy thresholds.
     */
    public static void calibrateSensor45Degrees() // 45 degrees backward tilt
    {
        sensorVals[0] = 1f;
        sensorVals[1] = 0f;
        sensorVals[2] = 1f;

        instance.getSensorMatrix(nmat, sensorVals);
        calibrateSensor();
    }

    /**
     * Same flat calibration as calibrateSensorFlat, run once from onCreate after instance is set.
     */
    private void initSensor()
    {
        // Set calibrate matrix to "flat"
        sensorVals[0] = 0f;
        sensorVals[1] = 0f;
        sensorVals[2] = 1f;

        instance.getSensorMatrix(nmat, sensorVals);
        calibrateSensor();
    }

    /** Update orientation matrix from the sensor values */
    public void updateSensor(float x, float y, float z)
    {
        // Low pass filter the sensor values
        sensorVals[0] = ((x * cLowPassFilter) + (                sensorVals[0] * (1f - cLowPassFilter)));
        // Each axis keeps 60% of its old value and takes 40% of the new one: starting at 0 with a
        // steady reading of 10, the value goes 4, 6.4, 7.84 and so on.
        sensorVals[1] = ((y * cLowPassFilter) + (                sensorVals[1] * (1f - cLowPassFilter)));
        sensorVals[2] = ((z * cLowPassFilter) + (                sensorVals[2] * (1f - cLowPassFilter)));

        // Generate the sensor's normal transform matrix from the smoothed values.
        getSensorMatrix(nmat, sensorVals);

        // Transform the calibrated Y axis by the current matrix
        float vx = nmat[0][0] * cmat[0][1] + nmat[0][1] * cmat[1][1] + nmat[0][2] * cmat[2][1];
        // This is the current matrix times column 1 of cmat, which is row 1 of the calibrated
        // matrix. At the calibrated pose a matrix times its transpose is the identity, so v =
        // (0,1,0) and both atan2 results below are 0.
        float vy = nmat[1][0] * cmat[0][1] + nmat[1][1] * cmat[1][1] + nmat[1][2] * cmat[2][1];
        float vz = nmat[2][0] * cmat[0][1] + nmat[2][1] * cmat[1][1] + nmat[2][2] * cmat[2][1];

        final float convert = 0.31830987f; // 1 / PI

        // Calculate compass angle on level plane around device's view axis
        float newTilt0 = (float) java.lang.Math.atan2(-vx, vy);

        // Calculate pitch angle through level plane around device's right axis
        float newTilt1 = (float) java.lang.Math.atan2(-vz, vy);

        if (newTilt0 < - 3.1415927f)
            newTilt0 += 6.2831855f;
        else
        if (newTilt0 >   3.1415927f)
            newTilt0 -= 6.2831855f;

        if (newTilt1 < - 3.1415927f)
            newTilt1 += 6.2831855f;
        else
        if (newTilt1 >   3.1415927f)
            newTilt1 -= 6.2831855f;

        // store new updated rotation, scaled to -1..1
        sensorTilt[0] = newTilt0 * convert;
        // Example: vx = -1 and vy = 0 give atan2(1, 0) = pi/2, stored as 0.5.
        sensorTilt[1] = newTilt1 * convert;
    }

    private static void debugPrintMatrix(float mat[][])
    {
    }

    /** Create a normalised rotation matrix from the sensor's smoothed vector values */
    private void getSensorMatrix(float[][] m, float[] v)
    {
        // Builds an orthonormal basis into m, stored by columns. Column 1 is the normalised vector
        // reordered as (-y, z, x); column 0 is column 1 crossed with a fixed (0,0,1), then
        // normalised; column 2 is column 0 crossed with column 1. The input must be non-zero,
        // since it is divided by its length. Example: (0,0,1) gives column 1 = (0,1,0), column 0 =
        // (1,0,0) and column 2 = (0,0,1), the identity.
        float l0 = v[0]; float l1 = v[1]; float l2 = v[2];

        float mAb = (float) java.lang.Math.sqrt(l0 * l0 + l1 * l1 + l2 * l2);

        l0 /= mAb;
        l1 /= mAb;
        l2 /= mAb;

        // Orientations close to upright give an unstable matrix
        dodgyCalibratePosition = Math.abs(l2) < 0.475f;

        // Example: the flat vector has z = 1 and sets neither flag; a normalised z of 0.49 sets
        // only this one, and 0.4 sets both.
        dodgyCurrentSensorPosition = Math.abs(l2) < 0.5f;

        // Y axis from the sensor vector, Z axis fixed
        float m01 = -l1; float m11 = l2; float m21 = l0;
        float m02 = 0f;  float m12 = 0f; float m22 = 1f;

        // X = Y cross Z
        float m00 = m11 * m22 - m12 * m21;
        float m10 = m21 * m02 - m22 * m01;
        float m20 = m01 * m12 - m02 * m11;

        // Column 2 needs no normalising, as it is the cross product of two perpendicular unit
        // vectors.
        mAb = (float) java.lang.Math.sqrt(m00 * m00 + m10 * m10 + m20 * m20);
        m00 /= mAb;
        m10 /= mAb;
        m20 /= mAb;

        // Z = X cross Y
        m02 = m10 * m21 - m11 * m20;
        m12 = m20 * m01 - m21 * m00;
        m22 = m00 * m11 - m01 * m10;

        m[0][0] = m00; m[0][1] = m01; m[0][2] = m02;
        m[1][0] = m10; m[1][1] = m11; m[1][2] = m12;
        m[2][0] = m20; m[2][1] = m21; m[2][2] = m22;
    }

    /**
     * Sets defaultOrientation and crapDevice from the display. On API 8 and above, a display at
     * rotation 0 or 180 is in its natural orientation, so its wider side decides: 800x480 gives
     * eLandscape. At 90 or 270, or below API 8, defaultOrientation keeps its current value.
     * crapDevice is true when the height in the current orientation is 320 pixels or less, such as
     * 480x320.
     */
    public void checkCrapDevice()
    {
        if(Integer.parseInt(Build.VERSION.SDK) >= 8)
        {
            System.out.println("API LEVEL 8 or above detected");

            // Display.getRotation() needs API level 8
            class API8Class
            {
                /**
                 * getRotation is only called inside this local class, which is built only on the
                 * API 8 path.
                 */
                public API8Class()
                {
                    DisplayMetrics dm = new DisplayMetrics();
                    Host.this.getWindowManager().getDefaultDisplay().getMetrics(dm);
                    int currentOrientation = Host.this.getWindowManager().getDefaultDisplay().getRotation();
                    if (currentOrientation == Surface.ROTATION_0 ||
                        currentOrientation == Surface.ROTATION_180)
                    {
                        defaultOrientation = dm.widthPixels > dm.heightPixels ? eLandscape : ePortrait;
                    }
                }
            }

            new API8Class();
        }
        else
        {
            System.out.println("API LEVEL 7 or below detected");
        }

        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);

        if(dm.heightPixels <= 320)
            crapDevice = true;
        else
            crapDevice = false;
    }

    /**
     * Finds which installed app handles market: URIs and stores its versionName in marketVersion.
     * For each match it takes the text of ResolveInfo.toString after the first space and cuts it
     * at the last dot; the last match wins, and with no matches the name stays empty. If the name
     * cannot be resolved, the default marketVersion is kept.
     */
    private void setMarketVersion()
    {
        Intent goIntent = new Intent();
        goIntent.setAction(Intent.ACTION_VIEW);
        goIntent.setData(Uri.parse("market://search?q=foo"));

        List<ResolveInfo> list = this.getPackageManager().queryIntentActivities(goIntent, 0);

        String strPackageName = "";

        for(ResolveInfo ri : list)
        {
            int nPos = ri.toString().indexOf(' ');

            if(nPos != -1)
            {
                strPackageName = ri.toString().substring(nPos + 1);

                nPos = strPackageName.lastIndexOf('.');

                strPackageName = strPackageName.substring(0, nPos);
            }
        }

        System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> MARKET PACKAGE: " + strPackageName);

        boolean bFound = false;

        try
        {
            // Only used to log whether the package exists; the version lookup below runs either
            // way.
            getPackageManager().getApplicationInfo(strPackageName, 0);
            bFound = true;
        }
        catch(Exception e)
        {
        }

        System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>> EXISTS? " + bFound);

        try
        {
            marketVersion = getPackageManager().getPackageInfo(strPackageName, 0).versionName;
        }
        catch(Exception e)
        {
            System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> NOT ABLE TO RESOLVE NAME: " + strPackageName);
        }

        System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> Version=" + marketVersion);
    }

    /**
     * Registers a new purchase observer and replaces any earlier BillingService after resetting
     * it. It then records whether billing is supported and reads airplane mode. Called from
     * startup after init.
     */
    protected void initBilling()
    {
        purchaseObserver = new fgolPurchaseObserver(handler);

        if(billingService != null)
        {
            billingService.reset();
        }

        billingService = new BillingService();

        billingService.setContext(this);

        ResponseHandler.register(purchaseObserver);

        if(!billingService.checkBillingSupported())
        {
            billingAvailable = false;
        }
        else
        {
            billingAvailable = true;
        }

        setAirplaneMode();
    }

    private enum Managed
    {
        MANAGED,
        UNMANAGED
    };

    /**
     * Routes billing callbacks to analytics and to the subclass: a completed purchase calls
     * purchaseComplete, and every other outcome calls purchasesUpdated. Its constructor uses the
     * static instance, so it must be built after onCreate.
     */
    private class fgolPurchaseObserver extends PurchaseObserver
    {
        public fgolPurchaseObserver(Handler handler)
        {
            super(instance, handler);
        }

        @Override
        public void onBillingSupported(boolean supported)
        {
            if(!supported)
            {
                billingAvailable = false;

                System.out.println("fgolPurchaseObserver: Billing Not Available");
            }
        }

        @Override
        public void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId, int quantity, long purchaseTime, String developerPayload)
        {
            // Each state is logged twice, once under Response and once keyed by the item id.
            if(purchaseState == Consts.PurchaseState.PURCHASED)
            {
                System.out.println("IAP-Purchase State=PURCHASED item=" + itemId);

                flurryLog("IAP-PurchaseStateChange", "Response", "PURCHASED");

                flurryLog("IAP-PurchaseStateChange", itemId, "PURCHASED");

                instance.purchaseComplete(itemId);
            }
            else if(purchaseState == Consts.PurchaseState.CANCELED)
            {
                System.out.println("IAP-Purchase State=CANCELED item=" + itemId);

                flurryLog("IAP-PurchaseStateChange", "Response", "CANCELED");

                flurryLog("IAP-PurchaseStateChange", itemId, "CANCELED");

                instance.purchasesUpdated();
            }
            else if(purchaseState == Consts.PurchaseState.REFUNDED)
            {
                System.out.println("IAP-Purchase State=REFUNDED item=" + itemId);

                flurryLog("IAP-PurchaseStateChange", "Response", "REFUNDED");

                flurryLog("IAP-PurchaseStateChange", itemId, "REFUNDED");

                instance.purchasesUpdated();
            }
            else
            {
                System.out.println("IAP-Purchase State=UNKNOWN item=" + itemId);

                flurryLog("IAP-PurchaseStateChange", "Response", "UNKNOWN");

                flurryLog("IAP-PurchaseStateChange", itemId, "UNKNOWN");

                instance.purchasesUpdated();
            }
        }

        @Override
        public void onRequestPurchaseResponse(BillingService.RequestPurchase request, Consts.ResponseCode responseCode)
        {
            // RESULT_OK only logs, since the outcome arrives later through onPurchaseStateChange;
            // cancel and failure refresh purchases at once.
            if(responseCode == Consts.ResponseCode.RESULT_OK)
            {
                System.out.println("IAP-PurchaseRequest responseCode=RESULT_OK");

                flurryLog("IAP-PurchaseRequest", "Response", "RESULT_OK");
            }
            else
            if(responseCode == Consts.ResponseCode.RESULT_USER_CANCELED)
            {
                System.out.println("IAP-PurchaseRequest responseCode=RESULT_USER_CANCELED");

                flurryLog("IAP-PurchaseRequest", "Response", "RESULT_USER_CANCELED");

                instance.purchasesUpdated();
            }
            else
            {
                System.out.println("IAP-PurchaseRequest responseCode=FAILED");

                flurryLog("IAP-PurchaseRequest", "Response", "FAILED");

                instance.purchasesUpdated();
            }
        }

        @Override
        public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request, Consts.ResponseCode responseCode)
        {
            if(responseCode == Consts.ResponseCode.RESULT_OK)
            {
                System.out.println("completed RestoreTransactions request");
            }
            else
            {
                System.out.println("RestoreTransactions error: " + responseCode);
            }

            // Called whether or not the restore succeeded.
            instance.purchasesUpdated();
        }
    }

    protected abstract void purchaseComplete(String itemID);
    protected abstract void purchasesUpdated();

    /**
     * True when marketVersion has exactly three dot-separated integer parts and major*100 +
     * minor*10 + build is at least 100. Examples: 1.0.0 gives 100 and passes; 0.9.9 gives 99 and
     * fails; 2.3 has two parts and fails. A part that is not a number throws, which is caught and
     * counts as a failure.
     */
    protected static boolean buildOk()
    {
        boolean buildOk = false;

        try
        {
            StringTokenizer st = new StringTokenizer(marketVersion, ".");
            int majorVersion = 0;
            int minorVersion = 0;
            int buildVersion = 0;

            if(st.countTokens() == 3)
            {
                majorVersion = Integer.parseInt(st.nextToken());
                minorVersion = Integer.parseInt(st.nextToken());
                buildVersion = Integer.parseInt(st.nextToken());

                if((majorVersion * 100) + (minorVersion * 10) + buildVersion >= 100)
                    buildOk = true;
            }
        }
        catch(Exception ex)
        {

        }

        return buildOk;
    }

    /**
     * Reads the system setting once; tryBuyItem uses this stored value until initBilling runs
     * again.
     */
    protected void setAirplaneMode()
    {
        // from device
        airplaneMode = (Settings.System.getInt(getApplicationContext().getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) != 0);
    }

    /**
     * Needs initBilling to have created billingService.
     */
    public static void restorePurchases()
    {
        billingService.restoreTransactions();
    }

    /**
     * Returns 0 when the purchase request was sent. On failure it returns -1 if buildOk fails,
     * else -2 in airplane mode, else -3. The request is tried only when not in airplane mode and
     * buildOk passes. The error checks test buildOk first, though, so airplane mode with a failing
     * build check gives -1. Needs billingService from initBilling.
     */
    protected static int tryBuyItem(String item)
    {
        int result = 0;

        if(!airplaneMode && buildOk() && billingService.requestPurchase(item, "Some random payload crap"))
        {
            System.out.println("Sucessfully requested purchase: " + item);

            flurryLog("IAP-tryBuyItem", "State", "Success");

            flurryLog("IAP-tryBuyItem", item, "Success");

            result = 0;
        }
        else
        {
            System.out.println("Error requesting purchase: " + item);

            flurryLog("IAP-tryBuyItem", "State", "Error");

            flurryLog("IAP-tryBuyItem", item, "Error");

            if(!buildOk())
            {
                result = -1;
            }
            else if(airplaneMode)
            {
                result = -2;
            }
            else
            {
                result = -3; // Assume some sort of network error
            }
        }

        return result;
    }

    /**
     * On login, closes the Facebooker activity and tells FrontEnd; Facebooker.instance must still
     * be set.
     */
    public class SampleAuthListener implements SessionEvents.AuthListener
    {

        public void onAuthSucceed()
        {
            Log.d("fb","You have logged in!");
            Facebooker.instance.finish();
            FrontEnd.instance.returnFromFacebook();
        }

        public void onAuthFail(String error) {
            Log.d("fb","Login Failed: " + error);
        }
    }

    /**
     * When logout finishes, closes Facebooker and returns to FrontEnd in the same way as a login.
     */
    public class SampleLogoutListener implements SessionEvents.LogoutListener {

        public void onLogoutBegin()
        {
            Log.d("fb","Logging out...");

        }

        public void onLogoutFinish()
        {
            Log.d("fb","You have logged out!");
            Facebooker.instance.finish();
            FrontEnd.instance.returnFromFacebook();

        }
    }

}
