/*
 * Shows a two-tab quest list (new and completed) inside a host game screen, and turns taps on
 * quest rows into actions reported through a listener: an ad-setting confirmation, a tutorial
 * launch, a social login or a share. The starting tab comes from the fragment arguments, from
 * saved instance state, or, in the open state, from the tab last remembered in user defaults, and
 * each tab switch writes that choice back. The listener, sound manager and game handler are picked
 * up in onAttach, so the view setup in onActivityCreated relies on that lifecycle order.
 */
package com.alvolor.plexiword.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alvolor.events.Event;
import com.alvolor.events.EventCenter;
import com.alvolor.events.EventListener;
import com.alvolor.plexiword.PlexiwordApplication;
import com.alvolor.plexiword.activities.BaseFragment;
import com.alvolor.plexiword.activities.GameScreenVC;
import com.alvolor.plexiword.adapters.QuestAdapter;
import com.alvolor.plexiword.handlers.GameHandler;
import com.alvolor.plexiword.lib.UserDefaults;
import com.alvolor.plexiword.managers.PlexiwordSoundManager;
import com.alvolor.plexiword.models.quests.Quest;
import com.alvolor.plexiword.models.quests.QuestFacebookLogin;
import com.alvolor.plexiword.models.quests.QuestInterstitialAds;
import com.alvolor.plexiwordandroid.R;
import com.alvolor.sharedlibs.utils.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class QuestMenuVC extends BaseFragment implements AdapterView.OnItemClickListener, EventListener {

    private Button newQuestsButton;
    private Button completedQuestsButton;
    private ListView questListView;
    /**
     * Held weakly so this fragment does not keep the listener reachable; it is set either from the
     * host's active dialog in onAttach or through setQuestListener, and whichever runs last wins.
     */
    private WeakReference<QuestMenuListener> listener;
    private QuestAdapter questAdapter;
    /**
     * Tracks which tab is showing; it is also the value written to saved state.
     */
    private QuestMenuState state;
    /**
     * Raw list indexed by row position in onItemClick, where each element is cast to Quest.
     */
    private ArrayList quests;
    private GameHandler gameHandler;
    private PlexiwordSoundManager soundManager;

    /**
     * QuestMenuStateOpen is only an entry request meaning "use the remembered tab"; showNewQuests
     * and showCompletedQuests always replace it with one of the other two values.
     */
    public enum QuestMenuState {
        QuestMenuStateOpen,
        QuestMenuStateNew,
        QuestMenuStateCompleted
    }

    /**
     * Stores the requested state under "questState" for onCreate to read, and subscribes the new
     * instance to the twitter login event right away, before it is attached to any activity.
     */
    public static QuestMenuVC newInstance(QuestMenuState questMenuState) {
        Log.e("QuestMenu", "newInstance");
        Bundle arguments = new Bundle();
        arguments.putSerializable("questState", questMenuState);
        QuestMenuVC questMenuVC = new QuestMenuVC();
        questMenuVC.setArguments(arguments);
        EventCenter.defaultCenter().addListener("com.alvolor.plexiword.event.twitter.login", questMenuVC);
        return questMenuVC;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.e("QuestMenu", "onActivityCreated");
        super.onActivityCreated(savedInstanceState);
        newQuestsButton = getView().findViewById(R.id.newQuestsButton);
        completedQuestsButton = getView().findViewById(R.id.completedQuestsButton);
        newQuestsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                QuestMenuVC.this.soundManager.playSoundGeneric();
                QuestMenuVC.this.showNewQuests();
            }
        });
        completedQuestsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                QuestMenuVC.this.soundManager.playSoundGeneric();
                QuestMenuVC.this.showCompletedQuests();
            }
        });
        this.questListView = getView().findViewById(R.id.lstQuestTable);
        this.questListView.setAdapter(this.questAdapter);
        this.questListView.setOnItemClickListener(this);
        LinearLayout listLayout = getView().findViewById(R.id.layoutListView);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) listLayout.getLayoutParams();
        // Scales the list container's height from the layout by seven, so a height of 40 becomes
        // 280.
        layoutParams.height = layoutParams.height * 7;
        listLayout.setLayoutParams(layoutParams);
        // On a fresh start, the state passed in the arguments picks the tab.
        if(savedInstanceState == null) {
            switch (this.state) {
                case QuestMenuStateNew:
                    this.showNewQuests();
                    break;
                case QuestMenuStateCompleted:
                    this.showCompletedQuests();
                    break;
                case QuestMenuStateOpen:
                    // The open state falls back to the tab last stored by showNewQuests or
                    // showCompletedQuests; any value other than those two names opens the new tab.
                    String tab = UserDefaults.getString(this.getContext(), "QuestMenu");
                    if(tab.equals("NewQuests")) {
                        this.showNewQuests();
                    } else if(tab.equals("CompletedQuests")) {
                        this.showCompletedQuests();
                    } else {
                        this.showNewQuests();
                    }
                    break;
                default:
                    this.showNewQuests();
                    break;
            }
        } else {
            // For a recreated fragment, the state written by onSaveInstanceState decides the tab,
            // and any value other than completed shows new quests.
            this.state = (QuestMenuState)savedInstanceState.get("questMenuState");
            switch (this.state) {
                case QuestMenuStateNew:
                    this.showNewQuests();
                    break;
                case QuestMenuStateCompleted:
                    this.showCompletedQuests();
                    break;
                default:
                    this.showNewQuests();
                    break;
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        Log.e("QuestMenu", "onAttach");
        super.onAttach(context);
        // Only a GameScreenVC host supplies the listener, taken from its active "MENU_POPUP"
        // dialog, which must implement QuestMenuListener or the cast throws ClassCastException.
        if(context instanceof GameScreenVC) {
            GameScreenVC gameScreen = (GameScreenVC)context;
            QuestMenuListener menuListener = (QuestMenuListener)gameScreen.getActiveDialog("MENU_POPUP");
            this.listener = new WeakReference<QuestMenuListener>(menuListener);
        }
        // The sound manager fetched here is used by every click handler, so the clicks assume
        // onAttach has already run.
        this.gameHandler = ((PlexiwordApplication) this.getActivity().getApplication()).getGameHandler();
        this.soundManager = this.gameHandler.getSoundManager();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Log.e("QuestMenu", "onCreate");
        super.onCreate(savedInstanceState);
        // The arguments are the fallback when there is no saved state, and either bundle is read
        // under the "questState" key.
        if(savedInstanceState == null) {
            savedInstanceState = this.getArguments();
        }
        this.state = (QuestMenuState)savedInstanceState.get("questState");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e("QuestMenu", "onCreateView");
        return inflater.inflate(R.layout.fragment_quests, container, false);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long pos) {
        Log.e("QuestMenu", "onItemClick");
        // The row position i indexes quests directly; the long id argument is not used.
        final Quest quest = (Quest)this.quests.get(i);
        // The branches are checked in order, so an uncompleted ad quest never reaches the
        // tutorial, login or share checks.
        if(quest instanceof QuestInterstitialAds && quest.isCompleted() == false) {
            this.soundManager.playSoundGeneric();
            AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
            builder.setTitle("Confirm");
            builder.setMessage(R.string.popup_iap_interstitial_confirm_description);
            builder.setCancelable(false);
            // The positive button carries the "No" label and only plays a sound, while the "Yes"
            // choice sits on the negative button.
            builder.setPositiveButton("No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    QuestMenuVC.this.soundManager.playSoundGeneric();
                }
            });
            builder.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Broadcasts value true on the interstitial setting event, then asks the
                    // listener to close this menu.
                    HashMap map = new HashMap();
                    map.put("value", true);
                    EventCenter.defaultCenter().dispatchEvent("com.alvolor.plexiword.event.interstitial.setting.changed", null, map);
                    QuestMenuVC.this.soundManager.playSoundGeneric();

                    if(QuestMenuVC.this.listener != null) {
                        QuestMenuVC.this.listener.get().willClose(QuestMenuVC.this);
                    }
                }
            });
            builder.create();
            builder.show();
        } else if (quest.isTutorial()) {
            // A tutorial opens when the quest is not completed, or when it is completed and
            // already collected; a completed but uncollected tutorial only reaches the reload
            // below.
            if ((quest.isCompleted() && quest.isCollected()) || !quest.isCompleted()) {
                // Reads the weak reference once and checks the referent, so a listener that is no
                // longer reachable is skipped.
                QuestMenuListener tutorialListener = this.listener != null ? this.listener.get() : null;
                if (tutorialListener != null) {
                    tutorialListener.didClickTutorialQuest(quest);
                }
                this.soundManager.playSoundGeneric();
            }
        } else if(quest instanceof QuestFacebookLogin && quest.isCompleted() == false) {
            // Starts the login through the game handler's manager, then closes the menu through
            // the listener.
            this.getGameHandler().getFacebookManager().login();
            this.soundManager.playSoundGeneric();
            if(this.listener != null) {
                this.listener.get().willClose(this);
            }
        } else if (quest.getIdentifier().equals("41") || quest.getIdentifier().equals("43") || quest.getIdentifier().equals("36")) {
            QuestMenuListener shareListener = this.listener != null ? this.listener.get() : null;
            if (shareListener != null) {
                shareListener.didShare(quest);
            }
            this.soundManager.playSoundGeneric();
        }

        // Runs after whichever branch above handled the tap, so a completed, uncollected quest
        // plays another sound and refreshes the new list.
        if(quest.isCompleted() && quest.isCollected() == false) {
            this.soundManager.playSoundGeneric();
            this.reloadNewQuests();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("QuestMenu", "onResume");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.e("QuestMenu", "onSaveInstanceState");
        super.onSaveInstanceState(outState);
        // Written under "questMenuState", the key that onActivityCreated reads back.
        outState.putSerializable("questMenuState", this.state);
    }

    /**
     * Reloads only while the new tab is showing; the completed tab is left as it is.
     */
    public void refresh() {
        Log.e("QuestMenu", "refresh");
        if(this.state == QuestMenuState.QuestMenuStateNew) {
            this.reloadNewQuests();
        }
    }

    public interface QuestMenuListener {
        void willClose(QuestMenuVC menu);
        void didClickTutorialQuest(Quest quest);
        void didShare(Quest quest);
    }

    /**
     * Marks the new tab as pressed, reloads its list and remembers "NewQuests" for the next
     * open-state launch.
     */
    private void showNewQuests() {
        Log.e("QuestMenu", "newQuestsButtonClicked");
        this.state = QuestMenuState.QuestMenuStateNew;
        this.newQuestsButton.setBackgroundResource(R.drawable.pressedtab);
        this.completedQuestsButton.setBackgroundResource(R.drawable.unpressedtab);
        this.newQuestsButton.setTextColor(Color.WHITE);
        this.completedQuestsButton.setTextColor(Color.DKGRAY);
        this.reloadNewQuests();
        UserDefaults.putString(this.getContext(), "QuestMenu", "NewQuests");
    }

    /**
     * Mirrors showNewQuests for the completed tab and remembers "CompletedQuests".
     */
    private void showCompletedQuests() {
        Log.e("QuestMenu", "completedQuestsButtonClicked");
        this.state = QuestMenuState.QuestMenuStateCompleted;
        this.newQuestsButton.setBackgroundResource(R.drawable.unpressedtab);
        this.completedQuestsButton.setBackgroundResource(R.drawable.pressedtab);
        this.newQuestsButton.setTextColor(Color.DKGRAY);
        this.completedQuestsButton.setTextColor(Color.WHITE);
        this.reloadCompletedQuests();
        UserDefaults.putString(this.getContext(), "QuestMenu", "CompletedQuests");
    }

    private void reloadNewQuests() {
    }

    /**
     * Looks the handler up through the application on each call instead of using the field set in
     * onAttach, so it needs an attached activity.
     */
    public GameHandler getGameHandler() {
        return ((PlexiwordApplication) this.getActivity().getApplication()).getGameHandler();
    }

    private void reloadCompletedQuests() {
    }

    /**
     * Matches only the twitter login event name that newInstance subscribed to.
     */
    @Override
    public void onEvent(@NonNull Event event) {
        String eventName = event.getName();
        if (eventName.equals("com.alvolor.plexiword.event.twitter.login")) {
        }
    }

    /**
     * Replaces any listener picked up in onAttach.
     */
    public void setQuestListener(QuestMenuListener questListener) {
        this.listener = new WeakReference<QuestMenuListener>(questListener);
    }
}
