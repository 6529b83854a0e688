/*
 * Builds a hidden debug panel over the game screen: once the activity exists it looks up the
 * panel's buttons, wires each to a test action, and shows or hides all of them from one toggle
 * flag. Some buttons forward to the hosting activity through the listener interface, which
 * onAttach requires that activity to implement. Others post local notifications with crafted
 * extras, open popup dialogs, or start a config reload from the server. A reload registers this
 * fragment for two completion events and clears canSync until one of them reaches onEvent or the
 * fragment detaches, so only one sync runs at a time. Three coin counters are read from a private
 * preferences file at startup and written back by the test methods.
 */
package com.alvolor.plexiword.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentTransaction;

import com.alvolor.events.Event;
import com.alvolor.events.EventCenter;
import com.alvolor.events.EventListener;
import com.alvolor.plexiword.PlexiwordApplication;
import com.alvolor.plexiword.activities.BaseFragment;
import com.alvolor.plexiword.activities.GameScreenVC;
import com.alvolor.plexiword.dialogs.DialogNewPuzzle;
import com.alvolor.plexiword.dialogs.DialogOutOfPuzzles;
import com.alvolor.plexiword.dialogs.DialogRateMe;
import com.alvolor.plexiword.handlers.GameHandler;
import com.alvolor.plexiword.helpers.NotificationBuilder;
import com.alvolor.plexiword.managers.PlexiwordConfig;
import com.alvolor.plexiword.receivers.NotificationBroadcastReceiver;
import com.alvolor.plexiwordandroid.R;

import java.lang.ref.WeakReference;

/**
 * Small popup with different debug buttons like skip/answer/add-coins...
 */
public class Cheat extends BaseFragment implements EventListener {

    /**
     * The hosting activity, set in onAttach. Every click handler that uses it checks for null
     * first.
     */
    private CheatListener listener;

    /**
     * Dismissed in onEvent when an admin-link result arrives; null means there is nothing to
     * dismiss.
     */
    private Dialog dialog; //Contain waiting dialog for admin requests.

    /**
     * Static, so the value is shared by every instance and outlives this fragment. The admin-link
     * button sets it to true, and nothing in this class sets it back to false.
     */
    public static boolean forceConsumeRestorableIap = false;
    /**
     * Starts false, so a new instance begins with the debug buttons hidden. The main toggle button
     * flips it.
     */
    private boolean cheatsVisible = false;
    /**
     * Guards the config sync. It is false from the moment a load starts until a completion event
     * arrives or the fragment detaches.
     */
    private boolean canSync = true;
    /**
     * Weak, so this fragment does not keep the activity alive. get() can return null, and callers
     * must check for it.
     */
    private WeakReference<GameScreenVC> gameScreen;

    /**
     * Cycles 0, 1, 2 to pick which of the three boost notifications to post next.
     */
    int boostIndex = 0;
    /**
     * Cycles 0 to 4 across the five product notifications.
     */
    int iapIndex = 0;

    /**
     * Running totals added to by the test*Coin methods. They are loaded from the saved totals
     * when the activity is created.
     */
    int tapjoyCoins = 0;
    int supersonicCoins = 0;
    int fyberCoins = 0;

    /**
     * Shows a test notification that opens with the given extras.
     */
    @SuppressLint("UnspecifiedImmutableFlag")
    private void scheduleNotification(Bundle data , String msg) {
        // Used as the request code. Every call uses the same code and the same explicit intent, so
        // FLAG_UPDATE_CURRENT rewrites the extras of the one existing PendingIntent, and only the
        // latest extras get delivered.
        int notifyID = 1;

        // The intent is addressed explicitly to the broadcast receiver. The two fixed extras are
        // added after the caller's bundle, so they override any keys of the same name in data.
        Intent intent = new Intent(getContext(), NotificationBroadcastReceiver.class);
        intent.setAction("notificationclicked");
        intent.putExtras(data);
        intent.putExtra("launchType", "launchTypePush");
        intent.putExtra("origin", "localytics");

        PendingIntent pendingIntent = null;

        // On API 31 and later, creating a PendingIntent without stating its mutability throws. The
        // else branch leaves the flag out because older versions do not have it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // FLAG_MUTABLE was first introduced with Android 12
            pendingIntent = PendingIntent.getBroadcast(getContext(), notifyID, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        } else {
            pendingIntent = PendingIntent.getBroadcast(getContext(), notifyID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        // The PendingIntent becomes the notification's tap action, so tapping the notification
        // sends the broadcast built above.
        showNotification(getContext(), msg, pendingIntent);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Views are looked up on the activity rather than on the fragment's own view. This works
        // because the inflated layout is already attached by this point, and it requires these ids
        // to be unique across the whole activity.
        Button button = (Button) mActivity.findViewById(R.id.cheatAnswer);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The answer request is handled entirely by the activity; this button only
                // forwards the click.
                if (listener != null)
                    listener.didClickAnswerPuzzle();
            }
        });

        Button button2 = (Button) mActivity.findViewById(R.id.cheatAddCoins);
        button2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.didClickAddCoins();
            }
        });

        Button button11 = (Button) mActivity.findViewById(R.id.btnFreeCoin);
        button11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The payload is a fixed type plus one value. scheduleNotification adds the launch
                // extras on top of it.
                Bundle data = new Bundle();
                data.putString("type", "freecoins");
                data.putString("value1", "123");
                scheduleNotification(data,"freecoin");
            }
        });

        Button button12 = (Button) mActivity.findViewById(R.id.btnFreeBoost);
        button12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The wrap happens before the index is used. For example, after the third click
                // boostIndex is 3, so the fourth click resets it to 0 and posts the reveal-letter
                // notification again.
                if (boostIndex > 2)
                    boostIndex = 0;

                if (boostIndex == 0) {
                    Bundle data = new Bundle();
                    data.putString("type", "freeBoost");
                    data.putString("value1", "revealOneLetter");
                    scheduleNotification(data,"free reveal one letter");
                } else if (boostIndex == 1) {
                    Bundle data = new Bundle();
                    data.putString("type", "freeBoost");
                    data.putString("value1", "skipPuzzle");
                    scheduleNotification(data,"free skip puzzle");
                } else if (boostIndex == 2) {
                    Bundle data = new Bundle();
                    data.putString("type", "freeBoost");
                    data.putString("value1", "removeLetter");
                    scheduleNotification(data,"free remove letter");
                }

                // The increment comes after posting, so the next click picks the next boost.
                boostIndex++;
            }
        });

        Button button13 = (Button) mActivity.findViewById(R.id.btnFreeIAP);
        button13.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same wrap as the boost button, over five cases: the sixth click finds iapIndex
                // at 5, resets it to 0, and posts the first product again.
                if (iapIndex > 4)
                    iapIndex = 0;

                Bundle data;

                // The five branches differ only in the product id in value1; value2 and value3 are
                // the same in all of them.
                if (iapIndex == 0) {
                    data = new Bundle();
                    data.putString("type", "iapdeal");
                    data.putString("value1", "com.alvolor.plexiwordandroid.c1");
                    data.putString("value2", "2");
                    data.putString("value3", "3");
                    scheduleNotification(data,"iap");
                } else if (iapIndex == 1) {
                    data = new Bundle();
                    data.putString("type", "iapdeal");
                    data.putString("value1", "com.alvolor.plexiwordandroid.c2");
                    data.putString("value2", "2");
                    data.putString("value3", "3");
                    scheduleNotification(data,"iap");
                } else if (iapIndex == 2) {
                    data = new Bundle();
                    data.putString("type", "iapdeal");
                    data.putString("value1", "com.alvolor.plexiwordandroid.c5");
                    data.putString("value2", "2");
                    data.putString("value3", "3");
                    scheduleNotification(data,"iap");
                } else if (iapIndex == 3) {
                    data = new Bundle();
                    data.putString("type", "iapdeal");
                    data.putString("value1", "com.alvolor.plexiwordandroid.c10");
                    data.putString("value2", "2");
                    data.putString("value3", "3");
                    scheduleNotification(data,"iap");
                } else if (iapIndex == 4) {
                    data = new Bundle();
                    data.putString("type", "iapdeal");
                    data.putString("value1", "com.alvolor.plexiwordandroid.c25");
                    data.putString("value2", "2");
                    data.putString("value3", "3");
                    scheduleNotification(data,"iap");
                }

                // The increment comes after posting, so the cycle goes 0 through 4 and then wraps.
                iapIndex++;
            }
        });

        Button button14 = (Button) mActivity.findViewById(R.id.btnFreeRateMe);
        button14.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a rating-prompt payload in the same shape as the free-coin one.
                Bundle data = new Bundle();
                data.putString("type", "notifRate");
                data.putString("value1", "123");
                scheduleNotification(data, "free rate me");
            }
        });

        final Button tapjoy =  (Button) mActivity.findViewById(R.id.btnTapjoy);
        final Button supersonic =  (Button) mActivity.findViewById(R.id.btnSupersonic);
        final Button fyber =  (Button) mActivity.findViewById(R.id.btnFyber);


        // Missing keys read as 0, so a first run shows zero for all three counters.
        SharedPreferences prefs = getActivity().getSharedPreferences("plexiword.test", Context.MODE_PRIVATE);
        int savedTapjoyCoins = prefs.getInt("tapjoyCoin", 0);
        int savedSupersonicCoins = prefs.getInt("supersonicCoin", 0);
        int savedFyberCoins = prefs.getInt("fyberCoin",0);
        // Seeds the running fields from the saved totals, so the test coin methods add onto what
        // is stored instead of starting again from zero.
        tapjoyCoins = savedTapjoyCoins;
        supersonicCoins = savedSupersonicCoins;
        fyberCoins = savedFyberCoins;

        // The labels start with the saved totals. The test coin methods rewrite them with their
        // own prefixes.
        tapjoy.setText("Tapjoy : " + savedTapjoyCoins);
        supersonic.setText("Superonic : " + savedSupersonicCoins);
        fyber.setText("Fyber : " + savedFyberCoins);

        Button button3 = (Button) mActivity.findViewById(R.id.cheatSkipButton);
        button3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (listener != null) {
                    // The prompt is only built when a listener exists, because the OK handler
                    // calls it without checking again.
                    AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                    builder.setTitle("Skip");
                    builder.setMessage("Enter puzzle number:");

                    final EditText edittext = new EditText(mActivity);
                    builder.setView(edittext);

                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Empty or non-numeric text makes parseInt throw. The catch shows the
                            // error in a toast and returns without calling the listener; the
                            // dialog still closes.
                            String strLevelNumber = edittext.getText().toString();
                            int iLevelNumber;
                            try {
                                iLevelNumber = Integer.parseInt(strLevelNumber);
                            } catch (Exception e) {
                                Toast.makeText(getActivity(), "Error on skip puzzle by lvl, " + e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                                return;
                            }

                            // Rejects anything below 2. For example, "1", "0" and "-3" all stop
                            // here, while "2" passes.
                            if (iLevelNumber < 2) {
                                Toast.makeText(getActivity(), "Error on skip puzzle by lvl, must be higher than 1", Toast.LENGTH_LONG).show();
                                return;
                            }

                            // For example, entering "12" calls didClickSkipPuzzle(12). What that
                            // number does is up to the activity.
                            listener.didClickSkipPuzzle(iLevelNumber);
                        }
                    });

                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Do nothing.
                        }
                    });

                    builder.show();
                }
            }
        });

        // Registered on every onActivityCreated and removed in onDetach, so this fragment only
        // receives admin-link results while it is attached.
        EventCenter.defaultCenter().addListener("requestAdminLink", this);

        Button button4 = (Button)mActivity.findViewById(R.id.requestAdminLinkButton);
        button4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Consume restorable iaps.
                    forceConsumeRestorableIap = true;
                    // The static flag is set before the inventory query starts, so any code that
                    // reads it during that query already sees true.
                    PlexiwordApplication application = (PlexiwordApplication) mActivity.getApplication();
                    application.getGameHandler().getStoreManager().queryInventory();
                    Toast.makeText(mActivity, " Reinstall app", Toast.LENGTH_LONG).show();
                }
            });

        Button redeemCreditsButton = (Button)mActivity.findViewById(R.id.redeemCreditsButton);
        redeemCreditsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        ((Button) mActivity.findViewById(R.id.cheatMain)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Looks all seventeen views up again on each click. This list must match the
                // startup visibility block below and the layout, or a view would fail to toggle or
                // the lookup would return null.
                Button button = (Button) mActivity.findViewById(R.id.cheatAnswer);
                Button button2 = (Button) mActivity.findViewById(R.id.cheatAddCoins);
                Button button3 = (Button) mActivity.findViewById(R.id.cheatSkipButton);
                Button button4 = (Button)mActivity.findViewById(R.id.requestAdminLinkButton);
                Button button5 = (Button)mActivity.findViewById(R.id.redeemCreditsButton);
                Button button6 = (Button)mActivity.findViewById(R.id.syncConfigButton);
                Button button7 = (Button)mActivity.findViewById(R.id.btnRateMe);
                Button button8 = (Button)mActivity.findViewById(R.id.btnOutOfPuzzles);
                Button button9 = (Button)mActivity.findViewById(R.id.btnNewVersion);
                Button button10 = (Button)mActivity.findViewById(R.id.btnNewPuzzle);
                Button button11 = (Button)mActivity.findViewById(R.id.btnFreeCoin);
                Button button12 = (Button)mActivity.findViewById(R.id.btnFreeBoost);
                Button button13 = (Button)mActivity.findViewById(R.id.btnFreeIAP);
                Button button14 = (Button)mActivity.findViewById(R.id.btnFreeRateMe);

                Button tapjoy =  (Button) mActivity.findViewById(R.id.btnTapjoy);
                Button supersonic =  (Button) mActivity.findViewById(R.id.btnSupersonic);
                Button fyber=  (Button) mActivity.findViewById(R.id.btnFyber);

                // Turns the whole panel on or off together and stores the new state, so the next
                // click does the opposite.
                if(cheatsVisible) {
                    button.setVisibility(View.INVISIBLE);
                    button2.setVisibility(View.INVISIBLE);
                    button3.setVisibility(View.INVISIBLE);
                    button4.setVisibility(View.INVISIBLE);
                    button5.setVisibility(View.INVISIBLE);
                    button6.setVisibility(View.INVISIBLE);
                    button7.setVisibility(View.INVISIBLE);
                    button8.setVisibility(View.INVISIBLE);
                    button9.setVisibility(View.INVISIBLE);
                    button10.setVisibility(View.INVISIBLE);
                    button11.setVisibility(View.INVISIBLE);
                    button12.setVisibility(View.INVISIBLE);
                    button13.setVisibility(View.INVISIBLE);
                    button14.setVisibility(View.INVISIBLE);

                    tapjoy.setVisibility(View.INVISIBLE);
                    supersonic.setVisibility(View.INVISIBLE);
                    fyber.setVisibility(View.INVISIBLE);

                    cheatsVisible = false;
                }
                else {
                    button.setVisibility(View.VISIBLE);
                    button2.setVisibility(View.VISIBLE);
                    button3.setVisibility(View.VISIBLE);
                    button4.setVisibility(View.VISIBLE);
                    button5.setVisibility(View.VISIBLE);
                    button6.setVisibility(View.VISIBLE);
                    button7.setVisibility(View.VISIBLE);
                    button8.setVisibility(View.VISIBLE);
                    button9.setVisibility(View.VISIBLE);
                    button10.setVisibility(View.VISIBLE);
                    button11.setVisibility(View.VISIBLE);
                    button12.setVisibility(View.VISIBLE);
                    button13.setVisibility(View.VISIBLE);
                    button14.setVisibility(View.VISIBLE);

                    tapjoy.setVisibility(View.VISIBLE);
                    supersonic.setVisibility(View.VISIBLE);
                    fyber.setVisibility(View.VISIBLE);

                    cheatsVisible = true;
                }
            }
        });

        Button button6 = (Button)mActivity.findViewById(R.id.syncConfigButton);
        button6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both listeners are registered and canSync is cleared before the load starts, so
                // a reply that comes back quickly is not missed and a second tap cannot start
                // another load.
                if (canSync) {
                    PlexiwordApplication application = (PlexiwordApplication) mActivity.getApplication();
                    GameHandler gameHandler = application.getGameHandler();
                    PlexiwordConfig gameConfig = gameHandler.getGameConfig();
                    // A sync ends on either of two events: the config object's update event, or
                    // the EventCenter event that fires when the result has not changed.
                    gameConfig.addListener("com.alvolor.plexiword.EVENT_CONFIG_UPDATED", Cheat.this);
                    EventCenter.defaultCenter().addListener("com.alvolor.shared.KaFlight.EVENT_FLIGHT_RETRIEVED_SAME", Cheat.this);
                    canSync = false;
                    // Called last, after the listeners are in place. onEvent undoes the
                    // registrations once either event arrives.
                    gameConfig.loadFromServer();
                }
                else {
                    // Taps while a sync is pending only show this notice; they do not queue
                    // another load.
                    AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                    builder.setTitle("Sync Config");
                    builder.setMessage("Syncing process in progress...");
                    builder.show();
                }
            }
        });

        Button button7 = (Button) mActivity.findViewById(R.id.btnRateMe);
        button7.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final PlexiwordApplication application = (PlexiwordApplication) mActivity.getApplication();
                final GameHandler gameHandler = application.getGameHandler();

                DialogRateMe dialogRateMe = new DialogRateMe();
                // The popup's layout type comes from the game's rate-me manager rather than being
                // fixed here.
                dialogRateMe.viewType = gameHandler.getRateMePopupManager().getRateMePopupType();
                FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction();
                ft.add(dialogRateMe, "RATEME_POPUP");
                // Allowing state loss lets the popup be added even after the activity has saved
                // its state, instead of throwing IllegalStateException; in that case the popup may
                // not come back after a restore.
                ft.commitAllowingStateLoss();
            }
        });

        Button button8 = (Button) mActivity.findViewById(R.id.btnOutOfPuzzles);
        button8.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DialogOutOfPuzzles dialogOutOfPuzzles = new DialogOutOfPuzzles();
                FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction();
                // Added with no container, so it is shown as a dialog fragment under this tag.
                ft.add(dialogOutOfPuzzles, "NEW_VERSION_POPUP");
                ft.commitAllowingStateLoss();
            }
        });

        Button button9 = (Button) mActivity.findViewById(R.id.btnNewVersion);
        button9.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The weak reference can already be cleared, and in that case the click does
                // nothing.
                GameScreenVC gameScreenVC = gameScreen.get();
                if (gameScreenVC != null) {
                    gameScreenVC.showAppUpdate();
                }
            }
        });

        Button button10 = (Button) mActivity.findViewById(R.id.btnNewPuzzle);
        button10.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DialogNewPuzzle dialogNewPuzzle = new DialogNewPuzzle();
                FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction();
                ft.add(dialogNewPuzzle, "NEW_VERSION_POPUP");
                ft.commitAllowingStateLoss();
            }
        });

        // Applies the stored flag so the buttons match it when the view is set up. A new instance
        // has the flag false, so everything starts hidden.
        if(!cheatsVisible) {
            button.setVisibility(View.INVISIBLE);
            button2.setVisibility(View.INVISIBLE);
            button3.setVisibility(View.INVISIBLE);
            button4.setVisibility(View.INVISIBLE);
            redeemCreditsButton.setVisibility(View.INVISIBLE);
            button6.setVisibility(View.INVISIBLE);
            button7.setVisibility(View.INVISIBLE);
            button8.setVisibility(View.INVISIBLE);
            button9.setVisibility(View.INVISIBLE);
            button10.setVisibility(View.INVISIBLE);
            button11.setVisibility(View.INVISIBLE);
            button12.setVisibility(View.INVISIBLE);
            button13.setVisibility(View.INVISIBLE);
            button14.setVisibility(View.INVISIBLE);


            tapjoy.setVisibility(View.INVISIBLE);
            supersonic.setVisibility(View.INVISIBLE);
            fyber.setVisibility(View.INVISIBLE);
        }
        else {
            button.setVisibility(View.VISIBLE);
            button2.setVisibility(View.VISIBLE);
            button3.setVisibility(View.VISIBLE);
            button4.setVisibility(View.VISIBLE);
            redeemCreditsButton.setVisibility(View.VISIBLE);
            button6.setVisibility(View.VISIBLE);
            button7.setVisibility(View.VISIBLE);
            button8.setVisibility(View.VISIBLE);
            button9.setVisibility(View.VISIBLE);
            button10.setVisibility(View.VISIBLE);
            button11.setVisibility(View.VISIBLE);
            button12.setVisibility(View.VISIBLE);
            button13.setVisibility(View.VISIBLE);
            button14.setVisibility(View.VISIBLE);

            tapjoy.setVisibility(View.VISIBLE);
            supersonic.setVisibility(View.VISIBLE);
            fyber.setVisibility(View.VISIBLE);
        }



    }

    /**
     * The activity must be both a CheatListener and a GameScreenVC. If either condition fails, a
     * ClassCastException is thrown: explicitly for the listener check, or from the cast on the
     * next line.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (!(activity instanceof CheatListener)) {
            throw new ClassCastException(activity.toString() + " must implemenet CheatListener callbacks");
        }
        this.gameScreen = new WeakReference<>((GameScreenVC) activity);
        this.listener = (CheatListener)activity;
        // Gives the activity a reference to this fragment, so it can reach the public methods
        // here.
        this.listener.setCheat(this);
    }

    @Override
    public void onDetach() {
        // Undoes the admin-link registration made in onActivityCreated.
        EventCenter.defaultCenter().removeListener("requestAdminLink", this);
        // If a sync is still pending, removes its two listeners and resets the guard, so a later
        // attach can start a new sync.
        if (!canSync) {
            PlexiwordConfig gameConfig = ((PlexiwordApplication) getActivity().getApplication()).getGameHandler().getGameConfig();
            gameConfig.removeListener("com.alvolor.plexiword.EVENT_CONFIG_UPDATED", this);
            EventCenter.defaultCenter().removeListener("com.alvolor.shared.KaFlight.EVENT_FLIGHT_RETRIEVED_SAME", this);
            canSync = true;
        }
        super.onDetach();
    }

    /**
     * Implemented by the hosting activity. Answer, skip and add-coins clicks are forwarded through
     * it, and setCheat is called from onAttach.
     */
    public interface CheatListener {
        public void didClickAnswerPuzzle();
        public void didClickSkipPuzzle(int levelNumber);
        public void didClickAddCoins();
        public void setCheat(Cheat cheat);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_cheat, container, false);
    }

    @Override
    public void onEvent(@NonNull Event event) {
        // The event's user data must be an Integer. Anything else throws when cast, and null
        // throws on unboxing. A result of -1 picks the second message, and any other value picks
        // the first.
        if (event.getName().equals("requestAdminLink")) {
            if (dialog != null)
                dialog.dismiss();
            int result = ((Integer)event.getUserData()).intValue();
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setTitle("Redeem Admin Request");
            if(result != -1)
                builder.setMessage(String.format("", result));
            else
                builder.setMessage(String.format("consume iap", result));
            builder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.show();
        }
        else if (event.getName().equals("com.alvolor.plexiword.EVENT_CONFIG_UPDATED") || event.getName().equals("com.alvolor.shared.KaFlight.EVENT_FLIGHT_RETRIEVED_SAME")) {
            // Either completion event means the load has finished. The same handling covers both
            // an updated config and an unchanged one.
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setTitle("Sync Config");
            builder.setMessage("Sync successful...");
            builder.show();

            PlexiwordApplication application = (PlexiwordApplication) mActivity.getApplication();
            GameHandler gameHandler = application.getGameHandler();
            PlexiwordConfig gameConfig = gameHandler.getGameConfig();

            // Runs after the success dialog is shown, using the same config object that started
            // the load.
            gameConfig.saveLastUpdate();

            // Removes both registrations so a later sync can register them again without
            // duplicates, then re-enables the sync button.
            gameConfig.removeListener("com.alvolor.plexiword.EVENT_CONFIG_UPDATED", this);
            EventCenter.defaultCenter().removeListener("com.alvolor.shared.KaFlight.EVENT_FLIGHT_RETRIEVED_SAME", this);
            canSync = true;

        }
    }


    /**
     * Adds to the running total, relabels the button, and commits the new total synchronously. For
     * example, a saved total of 30 and a call with 20 gives 50 on the label and in the
     * preferences; a negative argument subtracts. It needs the fragment to be attached, because it
     * uses the activity.
     */
    public void testFyberCoin(int coins) {
        fyberCoins += coins;
        Button button = (Button) mActivity.findViewById(R.id.btnFyber);
        button.setText("Fyber : " + fyberCoins);
        SharedPreferences prefs = getActivity().getSharedPreferences("plexiword.test", Context.MODE_PRIVATE);
        prefs.edit().putInt("fyberCoin", fyberCoins).commit();
    }

    /**
     * Same steps as testFyberCoin, for the second counter and its own preferences key.
     */
    public void testSupersonicCoin(int coins) {
        supersonicCoins += coins;
        Button button = (Button) mActivity.findViewById(R.id.btnSupersonic);
        button.setText("Supersonic : " + supersonicCoins);
        SharedPreferences prefs = getActivity().getSharedPreferences("plexiword.test", Context.MODE_PRIVATE);
        prefs.edit().putInt("supersonicCoin", supersonicCoins).commit();
    }

    /**
     * Same steps again, for the first counter; all three counters share one preferences file.
     */
    public void testTapjoyCoin(int coins) {
        tapjoyCoins += coins;
        Button button = (Button) mActivity.findViewById(R.id.btnTapjoy);
        button.setText("Tapjoy : " + tapjoyCoins);
        SharedPreferences prefs = getActivity().getSharedPreferences("plexiword.test", Context.MODE_PRIVATE);
        prefs.edit().putInt("tapjoyCoin", tapjoyCoins).commit();
    }

    /**
     * The app name is used as the title and msg as the body text, with the PendingIntent as the
     * notification's tap action.
     */
    private void showNotification(Context context, String msg, PendingIntent pendingIntent){
        NotificationBuilder.buildNotification(context, context.getString(R.string.app_name), msg, pendingIntent, 0);
    }

}
