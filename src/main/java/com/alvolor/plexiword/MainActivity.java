/*
 * Entry activity that sets up push messaging and the support-chat library, records how the app was
 * launched, and then hands off to the splash screen. onCreate finishes at once when a launcher tap
 * reaches an existing task whose game handler is already initialized. Otherwise it waits for the
 * first layout pass. Then scheduleLaunch waits half a second on a background task, and
 * launchSplashScreen starts the splash activity with the launch type and extras and finishes this
 * one.
 */
package com.alvolor.plexiword;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import bolts.Continuation;
import bolts.Task;

import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.alvolor.helpchatter.Helpchatter;
import com.alvolor.plexiwordandroid.R;
import com.safedk.android.utils.Logger;

import java.util.concurrent.Callable;

public class MainActivity extends FragmentActivity{

    @Nullable
    private String launchType;

    @Nullable
    private Bundle launchExtras;

    /**
     * Set by the first scheduleLaunch call, so the splash screen is started at most once per
     * instance.
     */
    private boolean scheduled = false;

    private void scheduleLaunch() {
        if (scheduled) { return;}
        scheduled = true;

        // The sleep runs off the main thread. launchSplashScreen runs only if that task completes
        // without an error.
        Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // short delay before launching the splash screen
                Thread.sleep(500);
                return null;
            }

        }).onSuccess(new Continuation<Void, Object>() {
            @Override
            public Object then(Task<Void> task) throws Exception {
                launchSplashScreen();
                return null;
            }
        });
    }


    private void launchSplashScreen() {
        Intent splashIntent = new Intent(this, com.alvolor.plexiword.activities.SplashScreen.class);
        // Either value may be null: launchType when the launch type is not recognised, and
        // launchExtras when the launch intent had no extras.
        splashIntent.putExtra(PlexiConstants.LAUNCH_TYPE, launchType);
        splashIntent.putExtra(PlexiConstants.LAUNCH_EXTRAS, launchExtras);
        // The no-animation flag and overridePendingTransition(0,0) together suppress the switch
        // animation. finish() removes this activity, so pressing back does not return to it.
        splashIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        safeDkStartActivity(this, splashIntent);
        overridePendingTransition(0,0);

        finish();
    }

    @Override
    @SuppressLint("SourceLockedOrientationActivity")
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        com.alvolor.sharedlibs.utils.Log.e("MainActivity", "onCreate");
        // Finishing here drops a second launcher instance started on top of a task that is already
        // running, and leaves the existing screens in front. While the game handler is not yet
        // initialized, the launch goes on as normal.
        if (!isTaskRoot()
                && getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)
                && getIntent().getAction() != null
                && getIntent().getAction().equals(Intent.ACTION_MAIN)
                && isGameHandlerInitialized()) {

            finish();
            return;
        }

        setContentView(R.layout.activity_splash_screen);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        //FIREBASE
        FirebaseMessaging.getInstance().getToken()
                .addOnCanceledListener(this, new OnCanceledListener() {
                    @Override
                    public void onCanceled() {
                        com.alvolor.sharedlibs.utils.Log.e("MainActivity", "Helpchatter firebase token fetch cancelled");
                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        com.alvolor.sharedlibs.utils.Log.e("MainActivity", "Helpchatter firebase token fetch fail: " + e.getMessage(), e);
                    }
                })
                .addOnSuccessListener(this, new OnSuccessListener<String>() {

                    @SuppressLint("LogNotTimber")
                    @Override
                    public void onSuccess(@NonNull String token) {
                        // Only a token that was fetched successfully is forwarded. Cancellation
                        // and failure are only logged.
                        com.alvolor.sharedlibs.utils.Log.d("MainActivity", "Helpchatter firebase token fetch complete: " + token);
                        Helpchatter.unitySetFirebaseToken(token);
                    }
                });

        Helpchatter.setInitMessage("Hello!");
        Helpchatter.enableShakePopup(true);
        Helpchatter.enableSendingImage(true);
        Helpchatter.enableSendingVideo(true);
        Helpchatter.initAndRegisterPush(
                this,
                getApplicationContext().getPackageName(),
                "Plexiword Player");

        final Intent launchIntent = getIntent();
        launchExtras = launchIntent.getExtras();

        // A missing launch type gives REGULAR, and an exact match on PUSH gives PUSH. Any other
        // value leaves launchType null; for example, "foo" yields null.
        if (launchIntent.getStringExtra(PlexiConstants.LAUNCH_TYPE) != null) {
            if (launchIntent.getStringExtra(PlexiConstants.LAUNCH_TYPE).equals(PlexiConstants.LAUNCH_TYPE_PUSH)) {
                launchType = PlexiConstants.LAUNCH_TYPE_PUSH;
            }
        } else {
            launchType = PlexiConstants.LAUNCH_TYPE_REGULAR;
        }

        // schedule the launch once the first layout pass has completed
        final View contentView = getWindow().getDecorView().findViewById(android.R.id.content);
        // The listener removes itself on its first call, so later layout passes do not reach
        // scheduleLaunch, whose flag also guards against repeats.
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressLint("ObsoleteSdkInt")
            @Override
            public void onGlobalLayout() {
                contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                scheduleLaunch();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();

        Helpchatter.onPause();
        com.alvolor.sharedlibs.utils.Log.e("MainActivity", "onPause");

    }

    @Override
    protected void onResume() {
        super.onResume();

        // onNewIntent does not replace the activity's intent, so getIntent() always passes the
        // intent that created the activity.
        Helpchatter.onResume(getIntent());
        com.alvolor.sharedlibs.utils.Log.e("MainActivity", "onResume");
    }

    @Override
    protected void onStart() {
        super.onStart();

        com.alvolor.sharedlibs.utils.Log.e("MainActivity", "onStart");
    }

    /**
     * Static method to start activity using SafeDK SDK.
     */
    public static void safeDkStartActivity(Context context, Intent intent)  {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        // A null intent is ignored instead of reaching startActivity.
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }

    public boolean isGameHandlerInitialized() {
        // Casts the application object, so the app's Application class must be
        // PlexiwordApplication.
        return ((PlexiwordApplication)getApplication()).isGameHandlerInitialized();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }
}
