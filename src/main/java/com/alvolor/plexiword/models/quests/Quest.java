/*
 * Models a quest loaded from a string-valued map: updateHashMap fills its settings, hashmapValue
 * writes them out, and questEvent counts events toward repeatCount. An event counts only while the
 * quest is enabled, not completed, has a data source, and is unlocked by level or by the data
 * source. Each counted event notifies the listener of progress and then runs checkCompletion,
 * which marks the quest completed and notifies the listener once progress reaches repeatCount.
 * Subclasses override checkCompletion, questEvent or the progress getter to change what counts.
 */
package com.alvolor.plexiword.models.quests;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alvolor.plexiword.interfaces.QuestInterface;
import com.alvolor.sharedlibs.utils.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Objects;

public class Quest implements QuestInterface{

	public static final String QUEST_ICON_IMAGE_NAME = "iconImageName";
	public static final String QUEST_ID = "id";
	public static final String QUEST_IS_COLLECTED = "isCollected";
	public static final String QUEST_IS_COMPLETED = "isCompleted";
	public static final String QUEST_IS_ENABLED = "isEnabled";
	public static final String QUEST_IS_HIDDEN = "isHidden";
	public static final String QUEST_IS_TUTORIAL = "isTutorial";
	public static final String QUEST_LONG_DESCRIPTION = "longDescription";
	public static final String QUEST_ORDER = "order";
	public static final String QUEST_POPUP_APPEARANCE_FLAG = "popupAppearanceFlag";

	public static final String QUEST_POPUP_APPEARANCE_FLAG_DEFAULT = "default";
	public static final String QUEST_POPUP_APPEARANCE_FLAG_NONE = "none";
	public static final String QUEST_POPUP_APPEARANCE_FLAG_PUZZLE_SCREEN = "puzzlescreen";

	public static final String QUEST_REPEAT_COUNT = "repeatCount";
	public static final String QUEST_REPEAT_COUNT_PROGRESS = "repeatCountProgress";
	public static final String QUEST_REQUIRED_QUEST_IDS = "requiredQuestIds";
	public static final String QUEST_REWARD_AMOUNT = "rewardAmount";
	public static final String QUEST_TITLE = "title";
	public static final String QUEST_TRIGGER_EVENT_IDS = "triggerEventIds";
	public static final String QUEST_UNLOCK_LEVEL = "unlockLevel";

	private String iconImageName;
	/**
	 * Set only through setIconImage; updateHashMap and hashmapValue leave it out.
	 */
	private int iconImage;
	private String identifier;

	private QuestDataSource dataSource;

	private String longDescription;
	private String title;
	private String popupAppearanceFlag;

	////// Completion
	private boolean enabled;
	private boolean completed;
	private boolean wasShown;
	private boolean hidden;

	////// Order and unlock
	private HashSet<String> triggerEventIds;
	private HashSet<String> requiredQuestIds;
	private int order;
	private int unlockLevel;

	////// Count
	private int repeatCount;
	private int rewardAmount;
	/**
	 * Counts events accepted by questEvent; updateHashMap never reads it, so a saved value returns
	 * only through setRepeatCountProgress.
	 */
	private int repeatCountProgress;

	////// Tutorial
	private boolean tutorial;
	private boolean collected;
	private ArrayList<HashMap<String, Object>> tutorialPages;

	// this might not complete immediately, and might also call questDidComplete(), if the event triggers completion
	@Override
	public void questEvent(@NonNull String eventId, @NonNull HashMap<String, Object> attributes) {

		if(!isEnabled()){
			return;
		}
		if(isCompleted()){
			return;
		}
		// Without a data source the unlock level cannot be checked, so every event is ignored.
		if(getDataSource() == null){
			return;
		}
		// The data source may let the quest count events early; otherwise the current level must
		// reach unlockLevel, e.g. unlockLevel 5 counts from level 5 on.
		if(getDataSource().shouldActivateBeforeUnlock(this) || getUnlockLevel() <= getDataSource().currentLevel()) {

			// Grows by one per accepted event whatever eventId or attributes hold; with
			// repeatCount 3 and progress 2, this event makes 3 and checkCompletion completes the
			// quest.
			this.repeatCountProgress++;

			// Progress is reported before completion, so a completing event fires questDidProgress
			// and then questDidComplete.
			if (getListener() != null){
				getListener().questDidProgress(this);
			}

			checkCompletion();
		}
	}

	// this method is invoked after a questEvent() has been invoked. Default implementation completes the quest
	// once the repeat count progress reaches the repeat count
	public void checkCompletion() {

		if(!enabled) {
			return;
		}

		if(completed) {
			return;
		}

		// Reads through the getter so subclasses that derive progress elsewhere are compared
		// correctly; a repeatCount of 0 or less completes on the first check.
		if(getRepeatCountProgress() < repeatCount) {
			return;
		}

		// Set before notifying, so a listener that calls back into questEvent or checkCompletion
		// finds the quest completed and returns early.
		completed = true;

		if (getListener() != null) {
			getListener().questDidComplete(this);
		}
	}

	public void updateHashMap(@NonNull HashMap<String,Object> questHashMap) {
		// Reads only settings: completed, collected, hidden and progress keep their current
		// values. Fields assigned before a failing line keep their new values, so a bad map leaves
		// the quest partly updated.
		this.identifier = (String)questHashMap.get(QUEST_ID);
		this.iconImageName = (String)questHashMap.get(QUEST_ICON_IMAGE_NAME);
		// Only the exact string "1" enables; "true", a missing key or any other value gives false.
		this.enabled = "1".equals(questHashMap.get(QUEST_IS_ENABLED));
		this.tutorial = "1".equals(questHashMap.get(QUEST_IS_TUTORIAL));

		this.longDescription = (String)questHashMap.get(QUEST_LONG_DESCRIPTION);
		// A missing order, repeatCount, unlockLevel or rewardAmount throws NullPointerException,
		// and a non-numeric one NumberFormatException.
		this.order = Integer.parseInt((String)Objects.requireNonNull(questHashMap.get(QUEST_ORDER)));

		this.popupAppearanceFlag = (String) questHashMap.get(QUEST_POPUP_APPEARANCE_FLAG);

		this.repeatCount = Integer.parseInt((String) Objects.requireNonNull(questHashMap.get(QUEST_REPEAT_COUNT)));
		this.title = (String)questHashMap.get(QUEST_TITLE);
		this.unlockLevel = Integer.parseInt((String)Objects.requireNonNull(questHashMap.get(QUEST_UNLOCK_LEVEL)));
		this.rewardAmount = Integer.parseInt((String)Objects.requireNonNull(questHashMap.get(QUEST_REWARD_AMOUNT)));

		String triggerEventIdsStr = (String) questHashMap.get(QUEST_TRIGGER_EVENT_IDS);
		if (triggerEventIdsStr != null){
			// Split on commas without trimming: "a,b" gives {a, b}, "a, b" keeps the space in "
			// b", repeats collapse, and an empty string gives a set holding one empty string.
			String[] triggerEventIdsList = triggerEventIdsStr.split(",");
			this.triggerEventIds = new HashSet<>(Arrays.asList(triggerEventIdsList));
		} else {
			this.triggerEventIds = new HashSet<>();
		}

		// Parsed the same way as the trigger ids.
		String requiredQuestIdsStr = (String) questHashMap.get(QUEST_REQUIRED_QUEST_IDS);
		if (requiredQuestIdsStr != null){
			String[] requiredQuestIdsList = requiredQuestIdsStr.split(",");
			this.requiredQuestIds = new HashSet<>(Arrays.asList(requiredQuestIdsList));
		} else {
			this.requiredQuestIds = new HashSet<>();
		}
	}

	public HashMap<String,Object> hashmapValue() {
		// Values go in as Booleans, Integers and the quest's own sets, not the "1" and
		// numeric-string form that updateHashMap parses.
		HashMap<String,Object> result = new HashMap<>();

		result.put(QUEST_ID, this.identifier);
		result.put(QUEST_ICON_IMAGE_NAME, this.iconImageName);
		result.put(QUEST_IS_COLLECTED, this.collected);
		result.put(QUEST_IS_COMPLETED, this.completed);
		result.put(QUEST_IS_ENABLED, this.enabled);
		result.put(QUEST_IS_HIDDEN, this.hidden);
		result.put(QUEST_IS_TUTORIAL, this.tutorial);

		result.put(QUEST_LONG_DESCRIPTION, this.longDescription);
		result.put(QUEST_ORDER, this.order);

		result.put(QUEST_POPUP_APPEARANCE_FLAG, this.popupAppearanceFlag);

		result.put(QUEST_TRIGGER_EVENT_IDS, this.triggerEventIds);
		result.put(QUEST_REQUIRED_QUEST_IDS, this.requiredQuestIds);
		result.put(QUEST_REPEAT_COUNT, this.repeatCount);
		// Uses the getter so progress derived by a subclass is what gets written.
		result.put(QUEST_REPEAT_COUNT_PROGRESS, this.getRepeatCountProgress());
		result.put(QUEST_REWARD_AMOUNT, this.rewardAmount);
		result.put(QUEST_TITLE, this.title);
		result.put(QUEST_UNLOCK_LEVEL, this.unlockLevel);

		return result;
	}

	//---------------------------------------------------------------------------
	// Getters
	//---------------------------------------------------------------------------

	@NonNull
	public String getIconImageName() {
		// A null field reads back as an empty string after an error log; identifier, long
		// description and title follow the same pattern.
		String name = iconImageName;
		if(name == null){
			Log.e("Quest", "Icon image name is null... returning an empty string");
			name = "";
		}

		return name;
	}

	public int getIconImage() {
		return this.iconImage;
	}

	@NonNull
	@Override
	public String getIdentifier() {
		String id = identifier;
		if(id == null){
			Log.e("Quest", "Identifier is null... returning an empty string");
			id = "";
		}

		return id;
	}

	@Nullable
	@Override
	public QuestListener getListener() {
		// Logs an error on each read while unset, which includes each accepted questEvent.
		if (listener == null){
			Log.e("Quest", "Listener is null for quest: " + this);
		}
		return listener;
	}

	@NonNull
	public String getLongDescription() {
		String description = longDescription;
		if(description == null){
			Log.e("Quest", "Long description is null... returning an empty string");
			description = "";
		}
		return description;
	}

	@Nullable
	public HashSet<String> getRequiredQuestsIds() {
		// Null until updateHashMap has run; unlike getTriggerEventIds it returns null rather than
		// an empty set.
		if (requiredQuestIds == null){
			Log.e("Quest", "requiredQuestIds is null for quest: " + this);
		}
		return requiredQuestIds;
	}

	public int getOrder() {
		return this.order;
	}

	@Nullable
	public String getPopupAppearanceFlag() {
		return popupAppearanceFlag;
	}

	public int getRepeatCount() {
		return this.repeatCount;
	}

	public int getRepeatCountProgress() {
		return repeatCountProgress;
	}

	public int getRewardAmount() {
		return this.rewardAmount;
	}

	public int getUnlockLevel() {
		return unlockLevel;
	}

	@NonNull
	public String getTitle() {
		String questTitle = title;
		if(questTitle == null){
			Log.e("Quest", "Title is null... returning an empty string");
			questTitle = "";
		}
		return questTitle;
	}

	@NonNull
	@Override
	public HashSet<String> getTriggerEventIds() {
		HashSet<String> eventIds = triggerEventIds;
		if(eventIds == null){
			Log.e("Quest", "Trigger event ids are null... returning an empty list");
			// A new empty set is made on each call while unset, so adding to it does not change
			// the quest.
			eventIds = new HashSet<>();
		}
		return eventIds;
	}

	public boolean isCollected() {
		return collected;
	}

	public boolean isCompleted() {
		return completed;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public boolean isHidden() {
		return hidden;
	}

	public boolean isTutorial() {
		return tutorial;
	}

	//---------------------------------------------------------------------------
	// Setters
	//---------------------------------------------------------------------------

	public void setCollected(boolean isCollected) {
		this.collected = isCollected;
	}

	/**
	 * Sets the flag without notifying the listener, unlike checkCompletion.
	 */
	public void setCompleted(boolean isCompleted) {
		this.completed = isCompleted;
	}

	public void setEnabled(boolean isEnabled) {
		this.enabled = isEnabled;
	}

	public void setIconImage(int iconImage) {
		this.iconImage = iconImage;
	}

	public void setIsHidden(boolean isHidden) {
		this.hidden = isHidden;
	}

	/**
	 * Overwrites progress without running checkCompletion, so reaching repeatCount this way
	 * completes only on the next check.
	 */
	public void setRepeatCountProgress(int repeatCountProgress) {
		this.repeatCountProgress = repeatCountProgress;
	}

	public void setTutorial(boolean isTutorial) {
		this.tutorial = isTutorial;
	}

	public void setTutorialPages(@Nullable ArrayList<HashMap<String, Object>> tutorialPages) {
		this.tutorialPages = tutorialPages;
	}

	public void setWasShown(boolean previouslyShown) {
		this.wasShown = previouslyShown;
	}

	public boolean shouldShowQuestCompletePopup() {
		// The base class always answers true.
		return true;
	}

	public boolean wasShown() {
		return wasShown;
	}

	//---------------------------------------------------------------------------
	// Interface methods
	//---------------------------------------------------------------------------

	private QuestListener listener;

	@Nullable
	@Override
	public QuestDataSource getDataSource() {
		// Null until setDataSource is called; questEvent ignores every event while it is null.
		return dataSource;
	}

	@Override
	public void setListener(@Nullable QuestListener listener) {
		this.listener = listener;
	}

	@Override
	public void setDataSource(@Nullable QuestDataSource dataSource) {
		this.dataSource = dataSource;
	}
}
