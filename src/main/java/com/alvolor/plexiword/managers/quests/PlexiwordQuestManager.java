/*
 * Turns the quest definitions in the game config into Quest objects, overlays the saved progress
 * from a QuestProgressDataSource, and keeps them in a QuestManager that sends completion and
 * progress callbacks back here. Public methods that touch quests return early unless the active
 * flag is set. The config setter and the other two setters rebuild through updateQuests only once
 * config, user and data source are all present. Quest events enter through sendQuestEvent or
 * onEvent and pass through QuestManager to the matching quests. The user object holds the shared
 * date and streak state that the daily and consecutive-day quests rely on, and each update ends by
 * saving it and broadcasting an update event.
 */
package com.alvolor.plexiword.managers.quests;

import android.content.Context;

import androidx.annotation.NonNull;

import com.alvolor.events.Event;
import com.alvolor.events.EventCenter;
import com.alvolor.events.EventListener;
import com.alvolor.plexiword.handlers.GameHandler;
import com.alvolor.plexiword.interfaces.QuestInterface;
import com.alvolor.plexiword.managers.PlexiwordConfig;
import com.alvolor.plexiword.models.User;
import com.alvolor.plexiword.models.quests.Quest;
import com.alvolor.plexiword.models.quests.QuestBuyStarterPack;
import com.alvolor.plexiword.models.quests.QuestBuyThemePack;
import com.alvolor.plexiword.models.quests.QuestFacebookLogin;
import com.alvolor.plexiword.models.quests.QuestFinishThemePackQuest;
import com.alvolor.plexiword.models.quests.QuestInterstitialAds;
import com.alvolor.plexiword.models.quests.QuestPlayForConsecutiveDays;
import com.alvolor.plexiword.models.quests.QuestRatePlexiwordFirstVersion;
import com.alvolor.plexiword.models.quests.QuestSolvePuzzles;
import com.alvolor.plexiword.models.quests.QuestSolvePuzzlesInADayQuest;
import com.alvolor.plexiword.models.quests.QuestTwitterLogin;
import com.alvolor.sharedlibs.JSONHelper;
import com.alvolor.sharedlibs.KaTimeStampManager;
import com.alvolor.sharedlibs.socialnetwork.Core.KaSocialNetworkUserProfile;
import com.alvolor.sharedlibs.utils.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlexiwordQuestManager implements EventListener, QuestInterface.QuestListener, QuestInterface.QuestDataSource, QuestPlayForConsecutiveDays.PlayForConsecutiveDaysQuestDayCountDataSource {

    /**
     * Event identifiers passed to sendQuestEvent; QuestManager delivers each one only to quests
     * whose trigger event ids contain the same string.
     */
    public static final String QUEST_EVENT_ID_LOGIN_FACEBOOK = "loginFacebook";
    public static final String QUEST_EVENT_ID_LOGIN_TWITTER = "loginTwitter";
    public static final String QUEST_EVENT_ID_LOGIN_INSTAGRAM = "loginInstagram";
    public static final String QUEST_EVENT_ID_SHARE_PUZZLE_FACEBOOK = "sharePuzzleFacebook";
    public static final String QUEST_EVENT_ID_SHARE_PUZZLE_TWITTER = "sharePuzzleTwitter";
    public static final String QUEST_EVENT_ID_SHARE_PUZZLE_INSTAGRAM = "sharePuzzleInstagram";
    public static final String QUEST_EVENT_ID_ZOOM_IN_PUZZLE_PICTURE = "zoomInPuzzlePicture";
    public static final String QUEST_EVENT_ID_ENTER_GAME_SCREEN = "enterGameScreen";
    public static final String QUEST_EVENT_ID_SOLVE_PUZZLE = "solvePuzzle";
    public static final String QUEST_EVENT_ID_RATE_PLEXIWORD = "ratePlexiword";
    public static final String QUEST_EVENT_ID_USE_HINT_REVEAL_A_LETTER = "useHintRevealALetter";
    public static final String QUEST_EVENT_ID_USE_HINT_REMOVE_A_LETTER = "useHintRemoveALetter";
    public static final String QUEST_EVENT_ID_USE_HINT_REVEAL_A_PHOTO = "useHintRevealAPhoto";
    public static final String QUEST_EVENT_ID_OPEN_MENU_HINTS = "openMenuHints";
    public static final String QUEST_EVENT_ID_OPEN_MENU_COINS = "openMenuCoins";
    public static final String QUEST_EVENT_ID_WATCH_REWARDED_VIDEO = "watchRewardedVideo";
    public static final String QUEST_EVENT_ID_ENABLE_INTERSTITIAL_ADS = "enableInterstitialAds";
    public static final String QUEST_EVENT_ID_OPTION_NOTIFICATIONS_ENABLED = "optionNotificationsEnabled";
    public static final String QUEST_EVENT_ID_BUY_STARTER_PACK = "buyStarterPack";
    public static final String QUEST_EVENT_ID_BUY_THEME_PACK = "buyThemePack";
    public static final String QUEST_EVENT_ID_COMPLETE_THEME_PACK = "completeThemePack";
    /**
     * Quest identifiers as they appear in the "id" field of the config; createQuest and
     * shouldActivateBeforeUnlock compare against these strings.
     */
    public static final String QUEST_ID_BUY_STARTER_PACK = "11";
    public static final String QUEST_ID_LOGIN_FACEBOOK = "35";
    public static final String QUEST_ID_LOGIN_TWITTER = "40";
    public static final String QUEST_ID_LOGIN_INSTAGRAM = "42";
    public static final String QUEST_ID_SHARE_PUZZLE_FACEBOOK = "36";
    public static final String QUEST_ID_SHARE_PUZZLE_TWITTER = "41";
    public static final String QUEST_ID_SHARE_PUZZLE_INSTAGRAM = "43";
    public static final String QUEST_ID_ENABLE_INTERSTITIAL_ADS = "39";
    public static final String QUEST_ID_RATE_PLEXIWORD_FIRST_VERSION = "10";
    public static final String QUEST_ID_RATE_PLEXIWORD_UPDATE_VERSION = "37";

    public static final String KEY_PREFS_NAME = "com.plexiword.quests";
    public static final String QUEST_ID_TURN_ON_FREE_HINT = "7";
    /**
     * Day-level format for the reference dates stored on the user; two times on the same local day
     * format to equal strings, so comparing formatted strings is how a new calendar day is
     * detected.
     */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
    private PlexiwordConfig config;
    private User user;
    private QuestManager questManager;
    private PlexiwordQuestManagerQuestProgressListener progressListener;
    /**
     * Supplies the saved collected, completed, shown and repeat-count state by quest id; isReady
     * requires it, and hasUncompletedRequirements reads completion from it.
     */
    private QuestProgressDataSource questProgressDataSource;

    /**
     * Passed to the QUEST_ID_LOGIN_TWITTER quest when that quest is created; setting a new profile
     * later does not reach a quest that already exists.
     */
    private KaSocialNetworkUserProfile socialNetworkUserProfile;
    /**
     * Source of the store and interstitial managers injected in createQuest, so it has to be set
     * before updateQuests first creates those quests.
     */
    private GameHandler gameHandler;
    private Context context;

    /**
     * Gate checked at the top of most public methods; while it is false they return without
     * effect, and getQuests returns an empty list.
     */
    private boolean active = false;

    public PlexiwordQuestManager(Context context)
    {
    }
    /**
     * Returns true if dynamic quests are ready to be created.
     *
     * @return True if dynamic quests are ready to be created.
     */
    private boolean isReady() {
        if (!active) return false;
        // updateQuests needs all three: config for the definitions, the data source for saved
        // state, and the user for dates and saving.
        return (this.config != null && this.questProgressDataSource != null && this.user != null);
    }

    /**
     * Creates a quest with the provided identifier.
     *
     * @param questIdentifier Identifier of the quest.
     *
     * @return Quest.
     */
    @NonNull
    private Quest createQuest(@NonNull String questIdentifier) {
        // buy theme pack
        if (questIdentifier.equals("8")) {
            QuestBuyThemePack quest = new QuestBuyThemePack();
            quest.setUser(this.user);

            return quest;
        }

        // rate rateme popup first version
        if (questIdentifier.equals(PlexiwordQuestManager.QUEST_ID_RATE_PLEXIWORD_FIRST_VERSION)) {
            QuestRatePlexiwordFirstVersion quest = new QuestRatePlexiwordFirstVersion();

            try {
                // The solved-puzzle threshold is read from the "rateMePopupInitial" key of the
                // game configs; if getInt throws because the key is missing or not numeric, the
                // threshold falls back to 1.
                quest.setTriggerSolvedPuzzleCount(this.config.getGameConfigs().getInt("rateMePopupInitial"));
            } catch (JSONException e) {
                quest.setTriggerSolvedPuzzleCount(1);
                com.alvolor.sharedlibs.utils.Log.printStackTrace(e);
            }

            return quest;
        }

        // buy starter pack
        if (questIdentifier.equals(PlexiwordQuestManager.QUEST_ID_BUY_STARTER_PACK)) {
            QuestBuyStarterPack quest = new QuestBuyStarterPack();
            // Dependencies are assigned to fields directly here; the store interface comes from
            // gameHandler at creation time.
            quest.user = this.user;
            quest.storeInterface = gameHandler.getStoreManager();

            return quest;
        }

        // player must solve puzzles in a day
        if (questIdentifier.equals("12") || questIdentifier.equals("13") || questIdentifier.equals("14")) {
            // All three ids get the same plain object here; any difference between them comes only
            // from the config data that updateQuests applies through updateHashMap.
            return new QuestSolvePuzzlesInADayQuest();
        }

        // player must solve puzzles
        if (questIdentifier.equals("15") || questIdentifier.equals("16") || questIdentifier.equals("17")) {
            QuestSolvePuzzles quest = new QuestSolvePuzzles();
            quest.setUser(this.user);

            return quest;
        }

        // play for consecutive days
        if (questIdentifier.equals("32") || questIdentifier.equals("33") || questIdentifier.equals("34")) {
            QuestPlayForConsecutiveDays quest = new QuestPlayForConsecutiveDays();
            // This manager becomes the day-count source, so the quest's count comes from
            // dayCountForPlayForConsecutiveDaysQuest, which also advances the user's streak.
            quest.setDayCountDataSource(this);

            return quest;
        }

        // facebook login quest
        if (questIdentifier.equals(PlexiwordQuestManager.QUEST_ID_LOGIN_FACEBOOK)){
            return new QuestFacebookLogin();
        }

        // interstitial ads
        if (questIdentifier.equals(PlexiwordQuestManager.QUEST_ID_ENABLE_INTERSTITIAL_ADS)) {
            QuestInterstitialAds quest = new QuestInterstitialAds();
            // The interstitial manager is taken from gameHandler when the quest is built, not
            // looked up later.
            quest.setInterstitialManager(gameHandler.getInterstitialManager());
            return quest;
        }

        // twitter login quest
        if (questIdentifier.equals(PlexiwordQuestManager.QUEST_ID_LOGIN_TWITTER)){
            QuestTwitterLogin quest = new QuestTwitterLogin();
            quest.setSocialNetworkUserProfile(socialNetworkUserProfile);
            return quest;
        }

        // finish theme pack
        int id = Integer.parseInt(questIdentifier);
        // Reached only by ids that no branch above matched; parseInt throws NumberFormatException
        // for a non-numeric id. Ids 18 to 31 and 38 become theme-pack completion quests, for
        // example "22" maps to the pack id "movies".
        if ( (id >= 18 && id <= 31) || id == 38 ) {
            // Only check if the quest is theme pack quest if the value is correct
            HashMap<String,String> hashArray = new HashMap<String, String>();
            // The lookup table is rebuilt on every call; it maps quest ids to the theme pack ids
            // the quest checks.
            hashArray.put("18","classic");
            hashArray.put("19","holiday");
            hashArray.put("20","animals");
            hashArray.put("21","brandsEasy");
            hashArray.put("22","movies");
            hashArray.put("23","celebritiesHard");
            hashArray.put("24","charactersMedium");
            hashArray.put("25","tv");
            hashArray.put("26","foodHard");
            hashArray.put("27","brandsHard");
            hashArray.put("28","historicalFiguresEasy");
            hashArray.put("29","countries&CitiesHard");
            hashArray.put("30","landmarks&AttractionsHard");
            hashArray.put("31","games");
            hashArray.put("38","politics");

            String packId = hashArray.get(questIdentifier);
            // Every id admitted by the range check has an entry in the table, so this fallback is
            // not reached from that check.
            if(packId == null){
                packId = "error";
            }
            QuestFinishThemePackQuest quest = new QuestFinishThemePackQuest();
            quest.setThemePackId(packId);
            quest.setUser(this.user);
            return quest;
        }

        // Every other numeric id becomes a generic Quest whose behaviour comes only from its
        // config data.
        return new Quest();
    }
    private JSONObject loadTutorialJson(){
        JSONObject json = null;

        try {
            // The tutorial file is read with the stored context on every call, which means once
            // per tutorial quest in each updateQuests pass.
            json = JSONHelper.convertJSONStringToJSONObject(context, "json/QuestTutorials.json", JSONHelper.JSONHelperMode.GET_FROM_BINARY);
        } catch (Exception e) {
            // On any failure the error is logged and null is returned, and updateQuests treats
            // null as having no tutorial pages.
            Log.printStackTrace(e);
        }

        return  json;
    }

    /**
     * Returns true if the provided quest has any uncompleted requirements left.
     *
     * @param quest Quest to check.
     *
     * @return True if the provided quest has any uncompleted requirements left.
     */
    private boolean hasUncompletedRequirements(Quest quest) {
        // A null or empty list means no requirements. An entry of "0" is skipped, so a list
        // holding only "0" counts as satisfied. Completion is read from the data source, not from
        // the in-memory quests.
        if (quest.getRequiredQuestsIds() == null) return false;

        if (quest.getRequiredQuestsIds().size() > 0) {
            for (String questIdentifier : quest.getRequiredQuestsIds()) {
                if (!questProgressDataSource.isQuestCompleted(questIdentifier) && !questIdentifier.equals("0")) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Returns true only when a stored date exists and differs from today, and it stores today in
     * that case. On the first call, when the stored date is null, it stores today but returns
     * false, so no daily reset happens on that pass.
     */
    private boolean updateDailyReferenceDate() {
        if (!active) return false;
        Date currentDate = new Date();
        String currentDateString = DATE_FORMAT.format(currentDate);

        String referenceDateString = this.user.getSolvePuzzlesInADayQuestReferenceDate();
        if (referenceDateString == null) {
            this.user.setSolvePuzzlesInADayQuestReferenceDate(currentDateString);

        } else if (!currentDateString.equals(referenceDateString)) {
            this.user.setSolvePuzzlesInADayQuestReferenceDate(currentDateString);
            return true;
        }

        return false;
    }

    public void collectRewardForQuest(Quest pQuest){
        if (!active) return;
        // Looks the quest up again by identifier so the instance held by QuestManager is the one
        // changed. An unknown id does nothing, and so does a quest that is already collected, so
        // repeated calls notify the listener only once.
        Quest quest = (Quest) questManager.getQuest(pQuest.getIdentifier());
        if (quest != null && !quest.isCollected()) {
            quest.setWasShown(true);
            quest.setCollected(true);
            progressListener.questRewardWasCollected(quest);
        }
    }

    @Override
    public int dayCountForPlayForConsecutiveDaysQuest(@NonNull Quest quest) {
        // Advances the streak at most once per calendar day. On the same day the stored count is
        // returned unchanged. If daysBetweenDate reports 1, a stored count of 3 becomes 4. A
        // larger gap resets the count to 1 and clears the progress of the consecutive-day quests.
        int dayCount = this.user.getConsecutivePlayDaysCount();

        boolean shouldResetPlayForConsecutiveDaysQuest = false;

        String dateLastPlayedString = this.user.getPlayForConsecutiveDaysQuestReferenceDate();
        Date currentDate = new Date();
        String currentDateString = DATE_FORMAT.format(currentDate);

        // No reference date means this is the first recorded play, so the streak starts at 1.
        if (dateLastPlayedString == null) {
            dayCount = 1;
            this.user.setPlayForConsecutiveDaysQuestReferenceDate(currentDateString);

        } else if (!currentDateString.equals(dateLastPlayedString)) {
            try {
                // Both dates are parsed back from day-formatted strings, so the times of day drop
                // out and only calendar days are compared.
                Date dateLastPlayed = DATE_FORMAT.parse(dateLastPlayedString);
                Date currentPlayDate = DATE_FORMAT.parse(currentDateString);

                long daysBetweenCurrentDateAndLastPlayedDate = KaTimeStampManager.daysBetweenDate(dateLastPlayed, currentPlayDate);
                if (daysBetweenCurrentDateAndLastPlayedDate > 1) {
                    dayCount = 1;
                    shouldResetPlayForConsecutiveDaysQuest = true;

                } else {
                    dayCount++;
                }

                this.user.setPlayForConsecutiveDaysQuestReferenceDate(currentDateString);

            } catch (ParseException e) {
                Log.printStackTrace(e);
            }
        }

        // The count is written back on every path, including the same-day path where it did not
        // change.
        this.user.setConsecutivePlayDaysCount(dayCount);

        if (shouldResetPlayForConsecutiveDaysQuest) {
            // The progress reset runs after the new count of 1 has been stored on the user.
            resetPlayForConsecutiveDaysQuest();
        }

        return dayCount;
    }

    /**
     * Returns all available quests.
     *
     * @return All available quests.
     */
    public ArrayList<Quest> getAvailableQuests() {
        // A quest is available when it is enabled, not completed, unlocked for the current level
        // and not hidden. For example, with 4 classic puzzles solved the level is 5, so a quest
        // with unlock level 6 is left out.
        ArrayList<Quest> availableQuests = new ArrayList<Quest>();

        for (QuestInterface questInterface : this.getQuests()) {
            Quest quest = (Quest) questInterface;

            if (!quest.isEnabled()) continue;

            if (quest.isCompleted()) {
                continue;
            }

            // hide quests that needs to be unlocked
            if (quest.getUnlockLevel() > this.currentLevel()) continue;

            if (quest.isHidden()) {
                continue;
            }

            availableQuests.add(quest);
        }

        return availableQuests;
    }

    /**
     * Returns all completed quests.
     *
     * @return All completed quests.
     */
    public ArrayList<Quest> getCompletedQuests() {
        // Lists only quests that are both completed and collected; unlike the other lists, it does
        // not check the unlock level.
        ArrayList<Quest> completedQuests = new ArrayList<Quest>();

        for (QuestInterface questInterface : this.getQuests()) {
            Quest quest = (Quest) questInterface;

            if (!quest.isEnabled()) continue;

            if (!quest.isCompleted()) {
                continue;
            }

            if (!quest.isCollected()) {
                continue;
            }

            completedQuests.add(quest);
        }

        return completedQuests;
    }

    /**
     * Returns all completed quests still uncollected.
     *
     * @return All completed quests still uncollected.
     */
    public ArrayList<Quest> getCompletedUncollectedQuests() {
        // Completed but uncollected quests are kept only if they are unlocked at the current
        // level; the hidden flag is not checked.
        ArrayList<Quest> completedUncollectedQuests = new ArrayList<Quest>();

        for (QuestInterface questInterface : this.getQuests()) {
            Quest quest = (Quest) questInterface;

            if (!quest.isEnabled()) continue;

            if (!quest.isCompleted()) {
                continue;
            }

            if (quest.isCollected()) {
                continue;
            }

            if (quest.getUnlockLevel() > this.currentLevel()) continue;

            completedUncollectedQuests.add(quest);
        }

        return completedUncollectedQuests;
    }

    /**
     * Returns completed quests that were not shown yet.
     *
     * @return Completed quests that were not shown yet.
     */
    public ArrayList<Quest> getNotShownCompletedQuests() {
        // Collection state does not matter here, so a quest can appear in this list and also in
        // the collected or uncollected list.
        ArrayList<Quest> notShownCompletedQuests = new ArrayList<Quest>();

        for (QuestInterface questInterface : this.getQuests()) {
            Quest quest = (Quest) questInterface;

            if (!quest.isEnabled()) continue;

            if (!quest.isCompleted()) {
                continue;
            }

            if (quest.wasShown()) {
                continue;
            }

            if (quest.getUnlockLevel() > this.currentLevel()) continue;

            notShownCompletedQuests.add(quest);
        }

        return notShownCompletedQuests;
    }

    /**
     * Returns a list of all DynamicQuests.
     *
     * @return List of all DynamicQuests.
     */
    public ArrayList<QuestInterface> getQuests() {
        if (!active) return new ArrayList<QuestInterface>();
        // Returns QuestManager's own list rather than a copy, so changes that callers make to it
        // change the managed quests.
        return this.questManager.getQuests();
    }

    @Override
    public void onEvent(@NonNull Event event) {
        if (!active) return;

        // Only this event name is turned into a quest event, and it is mapped to the share-puzzle
        // event id.
        if (event.getName().equals("com.alvolor.plexiword.event.facebook.share")) {
            sendQuestEvent(QUEST_EVENT_ID_SHARE_PUZZLE_FACEBOOK, null);
        }
    }

    @Override
    public void questDidComplete(@NonNull Quest quest) {
        if (!active) return;

        // The listener is told first, and then a full rebuild runs, which recomputes the hidden
        // flags and completion checks for every quest.
        this.progressListener.questDidComplete(quest);
        updateQuests();
    }

    @Override
    public void questDidProgress(@NonNull Quest quest) {
        if (!active) return;

        this.progressListener.questDidProgress(quest);

        // check if there are quests that must be updated to be visible (non-hidden) in case of a requirement event
        for (QuestInterface questInterface : getQuests()) {
            Quest q = (Quest) questInterface;
            if (q.getRequiredQuestsIds() == null) continue;
            if (!q.getRequiredQuestsIds().contains(quest.getIdentifier())) continue;

            if (q.isHidden() && !hasUncompletedRequirements(q)) {
                q.setIsHidden(false);
            }

        }
    }

    /**
     * Resets PlayForConsecutiveDaysQuest.
     */
    public void resetPlayForConsecutiveDaysQuest() {
        if (!active) return;

        // Progress is reset through the user for each consecutive-day quest instance, rather than
        // on the quest directly.
        for (QuestInterface questInterface : this.getQuests()) {
            if (questInterface instanceof QuestPlayForConsecutiveDays) {
                this.user.resetQuestProgress((Quest) questInterface);
            }
        }
    }

    /**
     * Resets all quests to their initial, uncompleted and not collected states.
     */
    public void resetQuests() {
        if (!active) return;

        // Replacing the manager drops every quest instance, so updateQuests recreates them all
        // through createQuest, and the listener has to be set again because the new manager has
        // none.
        this.questManager = new QuestManager();
        this.questManager.setListener(this);
        Date date = new Date();
        String currentDate = DATE_FORMAT.format(date);
        // Setting the reference dates to today means updateDailyReferenceDate returns false during
        // the following update, so no daily reset runs on that pass.
        this.user.setSolvePuzzlesInADayQuestReferenceDate(currentDate);
        this.user.setPlayForConsecutiveDaysQuestReferenceDate(currentDate);
        this.user.setConsecutivePlayDaysCount(1);
        this.updateQuests();
    }

    /**
     * Sends a quest event with the provided identifier and additional data.
     *
     * @param eventIdentifier Event identifier to trigger a quest if it uses an event as the current progress data source.
     * @param eventData Additional data related to the event.
     */
    public void sendQuestEvent(String eventIdentifier, HashMap eventData) {
        if (!active) return;
        // Quests whose trigger event ids do not contain this identifier never see the event.
        questManager.sendQuestEvent(eventIdentifier, eventData);
    }

    /**
     * Sets the PlexiwordConfig.
     *
     * @param config PlexiwordConfig to set.
     */
    public void setConfig(PlexiwordConfig config) {
        if (!active) return;

        // Passing the same instance again returns early, so the config listener is not registered
        // twice.
        if (this.config == config) return;

        // The listener is moved from the old config to the new one, so update events come only
        // from the current config.
        if (this.config != null) {
            this.config.removeListener("com.alvolor.plexiword.EVENT_CONFIG_UPDATED", this);
        }

        this.config = config;
        this.config.addListener("com.alvolor.plexiword.EVENT_CONFIG_UPDATED", this);

        // Each setter rebuilds only when all three collaborators are present, so the setters can
        // be called in any order and whichever comes last triggers the first build.
        if (isReady()) {
            updateQuests();
        }
    }

    /**
     * Sets the QuestProgressDataSource.
     *
     * @param questProgressDataSource QuestProgressDataSource to set.
     */
    public void setQuestProgressDataSource(QuestProgressDataSource questProgressDataSource) {
        if (!active) return;

        // Same short-circuit as setConfig; a different source triggers a rebuild so the saved
        // state is overlaid again.
        if (this.questProgressDataSource == questProgressDataSource) return;

        this.questProgressDataSource = questProgressDataSource;

        if (isReady()) {
            updateQuests();
        }
    }

    /**
     * Sets the user.
     *
     * @param user User to set.
     */
    public void setUser(User user) {
        if (!active) return;

        // A different user triggers a rebuild, because user data feeds the quests and the daily
        // dates.
        if (this.user == user) return;

        this.user = user;

        if (this.isReady()) {
            this.updateQuests();
        }
    }

    /**
     * Returns true if the provided quest needs to update the progress even if it's still in a locked state.
     *
     * @param quest Quest to check.
     *
     * @return True if the provided quest needs to update the progress even if it's still in a locked state.
     */
    @Override
    public boolean shouldActivateBeforeUnlock(@NonNull Quest quest) {
        // These six fixed ids are exempt from the unlock level, so their progress updates while
        // they are still locked.
        return (quest.getIdentifier().equals(PlexiwordQuestManager.QUEST_ID_RATE_PLEXIWORD_FIRST_VERSION) ||
                quest.getIdentifier().equals(PlexiwordQuestManager.QUEST_ID_RATE_PLEXIWORD_UPDATE_VERSION) ||
                quest.getIdentifier().equals(PlexiwordQuestManager.QUEST_ID_LOGIN_FACEBOOK) ||
                quest.getIdentifier().equals(PlexiwordQuestManager.QUEST_ID_ENABLE_INTERSTITIAL_ADS) ||
                quest.getIdentifier().equals(PlexiwordQuestManager.QUEST_ID_BUY_STARTER_PACK) ||
                quest.getIdentifier().equals(PlexiwordQuestManager.QUEST_ID_TURN_ON_FREE_HINT));
    }

    /**
     * Updates quest data.
     */
    public void updateQuests() {
        if (!active) return;

        Map<String, Object> maps = null;
        try {
            // The config quests are converted into a map of entries; if the conversion fails, maps
            // stays null and the method returns without saving or broadcasting.
            maps = JSONHelper.jsonToMap(this.config.getQuests());
        } catch (JSONException e) {
            Log.printStackTrace(e);
        } catch (Exception e) {
            Log.printStackTrace(e);
        }

        if (maps == null) return;

        for (Object key : maps.keySet()) {
            // Each entry is cast to a HashMap and its "id" to a String, so an entry with a
            // different shape throws ClassCastException.
            HashMap<String, Object> data = (HashMap<String, Object>) maps.get(key);
            String identifier = (String) data.get("id");

            // An existing instance is reused, so the in-memory state carries over between updates;
            // createQuest runs only for ids seen for the first time.
            Quest quest = (Quest) questManager.getQuest(identifier);

            if (quest == null) {
                quest = createQuest(identifier);
            }

            if (quest == null) continue;

            // Config data is applied first, and the saved progress then overrides it only for
            // enabled quests.
            quest.updateHashMap(data);

            if (quest.isEnabled()) {
                quest.setCollected(questProgressDataSource.isQuestCollected(identifier));
                quest.setCompleted(questProgressDataSource.isQuestCompleted(identifier));
                quest.setRepeatCountProgress(questProgressDataSource.repeatCountProgressForQuest(identifier));
                quest.setWasShown(questProgressDataSource.isQuestShown(identifier));
            }

            // addQuest ignores a duplicate id, so a reused quest is not added twice; adding a
            // quest also sets QuestManager as its listener.
            questManager.addQuest(quest);
            // The hidden flag is recomputed on every update from the data source's completion
            // state.
            quest.setIsHidden(hasUncompletedRequirements(quest));
            quest.setDataSource(this);

            //Getting Quest tutorials from Json
            if(quest.isTutorial()) {
                // Finds the tutorial entry whose top-level key equals this quest's id and copies
                // the keys of each page object into a HashMap. A malformed entry is logged and
                // leaves the quest's pages as they were.
                JSONObject tutorialJson = this.loadTutorialJson();
                Iterator<String> tutorialKeys = null;
                if (tutorialJson != null) {
                    tutorialKeys = tutorialJson.keys();
                }
                while (tutorialKeys!=null&&tutorialKeys.hasNext()) {
                    String tutorialKey = tutorialKeys.next();
                    if (quest.getIdentifier().equals(tutorialKey)) {
                        try {
                            JSONArray pages = tutorialJson.getJSONObject(tutorialKey).getJSONArray("pages");
                            ArrayList<HashMap<String, Object>> tutorialQuestPages = new ArrayList<>();
                            for (int p = 0; p < pages.length(); p++) {
                                JSONObject page = (JSONObject) pages.get(p);
                                Iterator<String> pageKeys = page.keys();
                                HashMap<String, Object> tutorialPage = new HashMap<>();
                                while (pageKeys.hasNext()) {
                                    String pageKey = pageKeys.next();
                                    tutorialPage.put(pageKey, page.get(pageKey));
                                }
                                tutorialQuestPages.add(tutorialPage);
                            }
                            quest.setTutorialPages(tutorialQuestPages);
                        }catch (Exception e){
                            Log.e("Quest Pages",e.getMessage());
                        }
                    }
                }
            }
        }

        // When the day changes, each in-a-day quest's repeat progress is set back to 0 and saved
        // on the user before the completion checks below; for example, 5 solves yesterday become 0
        // today.
        if (updateDailyReferenceDate()) {
            for (QuestInterface questInterface : this.getQuests()) {
                if (questInterface instanceof QuestSolvePuzzlesInADayQuest) {
                    Quest quest = (Quest) questInterface;
                    quest.setRepeatCountProgress(0);
                    this.user.updateQuestData(quest);
                }
            }
        }

        // Runs last, so the completion checks see the merged saved progress and any daily reset;
        // quests that are already completed are skipped.
        for (QuestInterface questInterface : this.getQuests()) {
            Quest quest = (Quest) questInterface;

            if (quest.isCompleted()) continue;

            quest.checkCompletion();
        }

        // The user state is saved first, so listeners of the broadcast update event read the saved
        // state.
        user.saveGameState();
        EventCenter.defaultCenter().dispatchEvent("com.alvolor.plexiword.event.quests.updated");
    }

    @Override
    public int currentLevel() {
        // The level is one more than the number of solved puzzles in the "classic" pack; for
        // example, 0 solved gives level 1.
        return this.user.getSolvedPuzzles("classic").size() + 1;
    }

    /**
     * Removes all listeners.
     */
    public void removeAllListeners() {
        // The config update listener added in setConfig is removed only when setConfig swaps in a
        // different config.
        EventCenter.defaultCenter().removeListener("com.alvolor.plexiword.event.facebook.share", this);
    }
    /*
        Removes a quest from quests list
     */
    public void removeQuest(QuestInterface quest){
        // Removal matches by identifier, not by reference, and unlike most methods here it does
        // not check the active flag.
        questManager.removeQuest(quest);
    }

    public void setGameHandler(GameHandler gameHandler) {
        // The game handler is read only when quests are created, so a new handler does not reach
        // quests that already exist.
        this.gameHandler = gameHandler;
    }

    /**
     * Sets the listener.
     *
     * @param listener Listener to set.
     */
    public void setListener(PlexiwordQuestManagerQuestProgressListener listener) {
        // Callbacks from questDidComplete, questDidProgress and collectRewardForQuest are sent to
        // this listener without a null check.
        this.progressListener = listener;
    }

    /**
     * Set social network profile
     *
     * @param profile Social network profile to set.
     */
    public void setSocialNetworkuserProfile(KaSocialNetworkUserProfile profile){
        // The profile is read only when the login quest is created in createQuest.
        socialNetworkUserProfile = profile;
    }

    /**
     * Protocol used to provide Substantial Quests progress data on each dynamic quest update.
     */
    public interface QuestProgressDataSource {
        /**
         * Returns true if the Substantial Quest with the specified identifier was collected.
         *
         * @param identifier Quest identifier.
         */
        boolean isQuestCollected(@NonNull String identifier);

        /**
         * Returns true if the Substantial Quest with the specified identifier was completed.
         *
         * @param identifier Quest identifier.
         */
        boolean isQuestCompleted(@NonNull String identifier);

        /**
         * Returns the repeat count progress for a Substantial Quest with a specified identifier.
         *
         * @param identifier The quest identifier
         *
         * @return The repeat count progress.
         */
        int repeatCountProgressForQuest(@NonNull String identifier);

        /**
         * Returns true if the Substantial Quest with the specified identifier was shown.
         *
         * @param identifier Quest identifier.
         */
        boolean isQuestShown(@NonNull String identifier);
    }

    /**
     * Protocol used to notify and provide dynamic quests data on each Substantial Quest update.
     */
    public interface PlexiwordQuestManagerQuestProgressListener {
        /**
         * Notifies when a Dynamic Quest was completed and the player should collect the rewards.
         *
         * @param quest Dynamic Quest that was completed and the player should collect the rewards.
         */
        void questDidComplete(@NonNull Quest quest);

        /**
         * Notifies when a Substantial Quest progress was updated.
         *
         * @param quest Substantial Quest that was updated.
         */
        void questDidProgress(@NonNull Quest quest);

        /**
         * Notifies when a Dynamic Quest  was collected by the user.
         *
         * @param quest Dynamic Quest that was collected by the user.
         */
        void questRewardWasCollected(@NonNull Quest quest);
    }
}
