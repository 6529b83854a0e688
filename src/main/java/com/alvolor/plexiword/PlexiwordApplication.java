/*
 * Acts as the process-wide Android Application: it starts shared services in a fixed order when
 * the process starts, and it owns the single, lazily built GameHandler that activities fetch
 * through getGameHandler. Startup runs from onCreate into the static performOnCreate. That method
 * registers lifecycle and app-state listeners, which rebroadcast pause, resume, foreground and
 * background as event-center events. A later one-time setup call from an activity wires up the ads
 * manager, the support help gear and push-token registration, all of which depend on the game
 * handler. Push tokens from either messaging path go to KASupport, and failures are logged rather
 * than thrown.
 */
package com.alvolor.plexiword;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDex;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.alvolor.android.lib.appinfo.AppInfo;
import com.alvolor.events.EventCenter;
import com.alvolor.plexiword.handlers.GameHandler;
import com.alvolor.plexiword.helpers.AdmobInitializeHelper;
import com.alvolor.plexiword.lib.kaUDID;
import com.alvolor.sharedlibs.KASupport.KAHelpGear;
import com.alvolor.sharedlibs.KASupport.KAHelpGearFactory;
import com.alvolor.sharedlibs.KASupport.KASupport;
import com.alvolor.sharedlibs.KaAppStateTracker;
import com.alvolor.sharedlibs.KaObjectSerializer;
import com.alvolor.sharedlibs.core.EagerPlayerSettings;
import com.alvolor.sharedlibs.core.UserDefaults;
import com.alvolor.sharedlibs.errorlog.KaErrorLog;
import com.alvolor.sharedlibs.utils.Log;
import com.alvolor.sharedlibs.utils.TimeUtil;
import com.miterix.PhoenixLifecycleObserver;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

public class PlexiwordApplication extends Application {
    /**
     * Set to true before any setup work, so a repeated call, or one made after setup threw partway
     * through, returns at once.
     */
    public boolean isSetup = false;
    final private String appName = "app";
    final private String clientId = "YOUR_CLIENT_ID";
    final private String buildTag = "6296f2";

    /**
     * Observes the whole process through ProcessLifecycleOwner, so pause and resume here refer to
     * the app as a whole, not to a single activity. ON_START is watched but does nothing.
     */
    private final LifecycleObserver lifecycleObserver = new LifecycleObserver() {
        @OnLifecycleEvent(Lifecycle.Event.ON_START)
        public void onEnter() {}

        @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        public void onExit() {
            EventCenter.defaultCenter().dispatchEvent("com.alvolor.plexiword.event.APP_ON_PAUSE");
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
        public void onResumeApp() {
            EventCenter.defaultCenter().dispatchEvent("com.alvolor.plexiword.event.APP_ON_RESUME");
        }
    };

    /**
     * Null until first requested. Once initGameHandler creates it, the shown code never clears it.
     */
    @Nullable
    private GameHandler gameHandler;

    @NonNull
    public GameHandler getGameHandler() {
        // Builds the handler lazily on first access, so callers get a non-null instance even
        // before setup has run.
        if (gameHandler == null) {
            initGameHandler();
        }
        return gameHandler;
    }

    public void initGameHandler() {
        // Creating the handler only when it is null makes repeated calls no-ops and keeps one
        // handler shared by every caller.
        if (gameHandler == null) {
            gameHandler = new GameHandler(this);
        }
    }

    public boolean isGameHandlerInitialized() {
        // True only when the handler exists and reports that its own initialization has finished.
        // Constructing it is not enough, and this check never triggers creation.
        if (gameHandler == null) {
            return false;
        }
        if (gameHandler.isGameHandlerInitializationFinished() == false) {
            return false;
        }
        return true;
    }

    public void registerFCMToken(@Nullable String token) {
        // A null token is ignored. Any exception from KASupport is logged and swallowed, so a
        // registration failure does not reach the caller.
        if(null == token) {
            return;
        }
        //pass push id to kaSupport
        try {
            KASupport.getInstance().registerFCMToken(this, token);
        } catch (Exception ex) {
            Log.printStackTrace(ex);
        }
    }

    public void registerGCMToken(@Nullable String token) {
        // Same contract as registerFCMToken, but for the GCM path: null is ignored and exceptions
        // are logged.
        if (null == token) {
            return;
        }

        //Pass push id to kaSupport
        try {
            KASupport.getInstance().registerGCMToken(this, token);
        } catch (Exception e) {
            Log.printStackTrace(e);
        }
    }
    public void setup(@NonNull Activity activity) {
        if (isSetup) {
            return;
        }
        isSetup = true;
        Log.e("PlexiwordApplication", "SETUP");
        // The ads manager needs an Activity, which the Application cannot supply, so whichever
        // activity calls setup first provides it.
        getGameHandler().getKooAdsManager().setActivity(activity);
        logDebugInfo();
        // The help gear is built from the game handler's feature manager and game config, so
        // getGameHandler creates the handler here if nothing earlier did.
        KAHelpGear helpGear = KAHelpGearFactory.createHelpGear(this, getGameHandler().getFeatureManager(), getGameHandler().getGameConfig());
        KASupport.getInstance().setHelpGear(helpGear);
        // The token fetch is asynchronous: registration happens later in the completion callback,
        // after setup has returned.
        fetchFcmToken();
    }

    private void logDebugInfo() {
        // Runs only in debuggable builds. Other builds return before touching the window manager.
        if (isDebuggable() == false) {
            return;
        }

        //Screen width and height
        String widthHeightDensity = "";
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;

        widthHeightDensity += "\nWidth : " + screenWidth + "\nHeight : " + screenHeight + "\n";

        //Screen size qualifiers
        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
            widthHeightDensity += "Size : LARGE";
        } else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            widthHeightDensity += "Size : XLARGE";
        } else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
            widthHeightDensity += "Size : NORMAL";
        } else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
            widthHeightDensity += "Size : SMALL";
        } else {
            widthHeightDensity += "Size : UNDEFINED";
        }
        widthHeightDensity += "\n";

        //Screen density
        DisplayMetrics displayDensity = this.getResources().getDisplayMetrics();
        float logicalDensity = this.getResources().getDisplayMetrics().density;
        // Converts the scale factor back to dots per inch against the 160 dpi baseline, truncating
        // the result. For example, density 2.75 gives 440.
        int densityDpi = (int) (displayDensity.density * 160f);
        String densityLabel = "";

        // Only exact bucket scales get a label. A device at 2.625 matches none of them and leaves
        // the label empty.
        if (logicalDensity == 0.75d) {
            densityLabel = "ldpi"; // 0.75x
        } else if (logicalDensity == 1.0d) {
            densityLabel = "mdpi"; // 1.0x
        } else if (logicalDensity == 1.5d) {
            densityLabel = "hdpi"; // 1.5x
        } else if (logicalDensity == 2.0d) {
            densityLabel = "xhdpi"; // 2.0x
        } else if (logicalDensity == 3.0d) {
            densityLabel = "xxhdpi"; // 3.0x
        } else if (logicalDensity == 4.0d) {
            densityLabel = "xxxhdpi"; // 4.0x
        }

        widthHeightDensity += "density : " + logicalDensity + "\ndensityDPI : " + densityDpi + "\ndpi : " + densityLabel;

        // Puts the device's Android id from kaUDID in front of the collected screen info, all in
        // one log entry.
        Log.e("debugInfo", "UDID: " + kaUDID.getInstance(this).getAndroidId() + widthHeightDensity);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // The base context must be attached before MultiDex.install runs. Installing here lets
        // secondary dex classes load before onCreate. Both the AndroidX installer and the older
        // support-library installer are invoked.
        super.attachBaseContext(base);

        //Multidex need to be called inside attachBaseContext.
        MultiDex.install(this);
        android.support.multidex.MultiDex.install(this);
    }

    private boolean isDebuggable() {
        return AppInfo.debuggable();
    }

    private void fetchFcmToken() {
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(@NonNull Task<String> task) {
                // A failed token task is dropped without a retry. Only a successful result reaches
                // registerFCMToken, which still guards against null.
                if (task.isSuccessful() == false) {
                    return;
                }
                String message = task.getResult();
                registerFCMToken(message);
            }
        });
    }

    @SuppressLint("ObsoleteSdkInt")
    @Override
    public void onCreate() {
        // Logs the call and runs the DexBridge before-hook on this instance, then hands every real
        // startup step to performOnCreate.
        Logger.d("SafeDK|SafeDK: App> Lcom/alvolor/plexiword/PlexiwordApplication;->onCreate()V");
        DexBridge.appClassOnCreateBefore(this);
        performOnCreate(this);
    }

    /**
     * Holds all process startup in order. The lifecycle observer and the "plexiword_pref"
     * preferences come before the framework onCreate, and every other service comes after it.
     */
    @SuppressLint("ObsoleteSdkInt")
    public static void performOnCreate(PlexiwordApplication application) {
        ProcessLifecycleOwner.get().getLifecycle().addObserver(application.lifecycleObserver);

        // Runs before callSuperOnCreate, so the preference store is ready ahead of the framework's
        // own Application.onCreate.
        UserDefaults.init(application, "plexiword_pref");
        application.callSuperOnCreate();

        //init EagerPlayerSettings
        EagerPlayerSettings.init(application);

        //init TimeUtil
        TimeUtil.init();

        //init UDID
        kaUDID.getInstance(application);

        //init Firebase App
        FirebaseApp.initializeApp(application);

        PhoenixLifecycleObserver.register(application);

        // Connects the shared app-state tracker to the two small listener classes that rebroadcast
        // foreground and background changes as events.
        KaAppStateTracker.getSharedInstance().setOnAppEnterForegroundListener(new AppForegroundListener(application));
        KaAppStateTracker.getSharedInstance().setOnAppEnterBackgroundListener(new AppBackgroundListener(application));

        // The error log and the Admob helper receive the application context rather than an
        // activity, so they hold nothing tied to one screen's lifetime.
        KaErrorLog.getSharedInstance().setContext(application);
        KaErrorLog.getSharedInstance().setSerializer(KaObjectSerializer.getSharedInstance());
        AdmobInitializeHelper.getInstance().setContext(application);
    }

    /**
     * Exists because the static performOnCreate cannot use super, so it reaches
     * Application.onCreate through this instance method.
     */
    private void callSuperOnCreate() {
        super.onCreate();
    }
}
