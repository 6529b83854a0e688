/*
 * Decides whether an interstitial may show, using four triggers. A level counter and a per-puzzle
 * solve timer gate ads tied to level progress (TRIGGER). A multitask timer starts on each
 * background and gates ads of type TIMER. After a TIMER ad, a cooldown timer also blocks TRIGGER
 * ads. Intervals come from onConfigUpdate, and trigger progress is saved and restored as JSON. The
 * enabled flag, the intervals and triggersStarted are not saved, so onConfigUpdate must run again
 * after loading.
 */
package com.alvolor.plexiword.managers.adsettings;

import com.alvolor.plexiword.managers.InterstitialManager;
import com.alvolor.plexiword.managers.adsettings.triggers.LevelTrigger;
import com.alvolor.plexiword.managers.adsettings.triggers.TimeTrigger;
import com.alvolor.sharedlibs.utils.JsonIO;
import com.alvolor.sharedlibs.utils.Log;

import org.json.JSONObject;

public class InterstitialAdSettings implements JsonIO {

    private boolean enabled;
    /**
     * In-memory only, so startTriggers can act once per instance even if state was saved earlier.
     */
    private boolean triggersStarted;
    private InterstitialManager.AdIntervalType lastAdIntervalType;

    // levelsInBetween
    private double levelsInBetween;

    /**
     * secondsBetweenMultitask
     * The seconds between multitask
     */
    private long secondsBetweenMultitask;

    private long secondsInBetweenPerLevel;
    private long doNotShowSecondsAfterMultitask;

    /**
     * Level Trigger
     */
    private LevelTrigger levelTrigger = new LevelTrigger();
    private TimeTrigger timeIntervalMultitaskTrigger = new TimeTrigger(TimeTrigger.TimeTriggerUnit.SECONDS);
    private TimeTrigger puzzleSolveTimeTrigger = new TimeTrigger(TimeTrigger.TimeTriggerUnit.SECONDS);
    private TimeTrigger doNotShowAfterMultitaskTrigger = new TimeTrigger(TimeTrigger.TimeTriggerUnit.SECONDS);

    /* Constructor */
    public InterstitialAdSettings() {
    }

    @Override
    public JSONObject getJSON() {
        try {
            JSONObject jsonObject = new JSONObject();

            // Each trigger is saved under its own key; update reads the same four keys back.
            jsonObject.put("levelTrigger", levelTrigger.getJSON());
            jsonObject.put("timeIntervalMultitask", timeIntervalMultitaskTrigger.getJSON());
            jsonObject.put("timeSecondsPuzzleSolve", puzzleSolveTimeTrigger.getJSON());
            jsonObject.put("doNotShowAfterMultitaskAdSecondsConfig", doNotShowAfterMultitaskTrigger.getJSON());

            if (lastAdIntervalType != null) {
                jsonObject.put("lastInterstitialAdtrigger", lastAdIntervalType.getValue());
            }

            return jsonObject;
        } catch (Exception ex) {
            Log.e("InterstitialAdSettings", "ERROR", ex);
        }

        return new JSONObject();
    }

    /* Public Functions */
    public boolean isSatisfied(InterstitialManager.AdIntervalType adIntervalType) {
        if (!enabled) {
            return false;
        }

        switch(adIntervalType) {
            case TRIGGER:
                // A level-based ad needs every gate to pass: enough levels finished, enough solve
                // time in the current puzzle, and any post-multitask cooldown over.
                return levelTrigger.isSatisfied()
                        && puzzleSolveTimeTrigger.isSatisfied()
                        && doNotShowAfterMultitaskTrigger.isSatisfied();
            case TIMER:
                // The multitask trigger counts only once a background has started it; a start date
                // of 0 means no background has happened yet.
                return (timeIntervalMultitaskTrigger.getStartDate() > 0) && timeIntervalMultitaskTrigger.isSatisfied();
        }

        // Reached only by an interval type not listed above, which this method lets through.
        return true;
    }

    public void onConfigUpdate(boolean enabled, double levelsInBetween, long secondsBetweenMultitask, long secondsInBetweenPerLevel, long doNotShowSecondsAfterMultitask) {
        this.enabled = enabled;
        this.levelsInBetween = levelsInBetween;
        this.secondsBetweenMultitask = secondsBetweenMultitask;
        this.secondsInBetweenPerLevel = secondsInBetweenPerLevel;
        this.doNotShowSecondsAfterMultitask = doNotShowSecondsAfterMultitask;

        // Only the interval lengths are changed; progress already made on each trigger is kept.
        levelTrigger.setLevelInterval(this.levelsInBetween);
        timeIntervalMultitaskTrigger.setIntervalConvertToSeconds(this.secondsBetweenMultitask);
        puzzleSolveTimeTrigger.setIntervalConvertToSeconds(this.secondsInBetweenPerLevel);
        doNotShowAfterMultitaskTrigger.setIntervalConvertToSeconds(this.doNotShowSecondsAfterMultitask);
    }

    public boolean startFirstTimeUserTriggers() {
        return false;
    }

    public boolean startTriggers() {
        // Returns false on later calls, so the caller saves only after the first start.
        if (triggersStarted) {
            return false;
        }

        triggersStarted = true;
        boolean hasChanged = false;

        if (!levelTrigger.isStarted()) {
            // Starts the level count only if a restored state had not already started it;
            // hasChanged tells the caller to save.
            levelTrigger.startWithLevelInterval(levelsInBetween);
            hasChanged = true;
        }

        return hasChanged;
    }

    public void stopTriggers() {

    }

    /**
     * Clears trigger progress only; enabled, the intervals and the last ad type stay as they are.
     */
    public void reset() {
        levelTrigger.reset();
        timeIntervalMultitaskTrigger.reset();
        puzzleSolveTimeTrigger.reset();
        doNotShowAfterMultitaskTrigger.reset();
    }

    @Override
    public void update(JSONObject serializedState) {
        try {
            // Any missing key throws, so triggers after it keep their current state and the error
            // is only logged.
            levelTrigger.update(serializedState.getJSONObject("levelTrigger"));
            timeIntervalMultitaskTrigger.update(serializedState.getJSONObject("timeIntervalMultitask"));
            puzzleSolveTimeTrigger.update(serializedState.getJSONObject("timeSecondsPuzzleSolve"));
            doNotShowAfterMultitaskTrigger.update(serializedState.getJSONObject("doNotShowAfterMultitaskAdSecondsConfig"));

            if (serializedState.has("lastInterstitialAdtrigger")) {
                // The saved ad type is read back as 1 or 2; any other number leaves the current
                // value unchanged.
                switch(serializedState.getInt("lastInterstitialAdtrigger")) {
                    case 1:
                        lastAdIntervalType = InterstitialManager.AdIntervalType.TRIGGER;
                        break;
                    case 2:
                        lastAdIntervalType = InterstitialManager.AdIntervalType.TIMER;
                        break;
                }
            }

        } catch(Exception ex) {
            Log.e("InterstitialAdSettings", "UPDATE ERROR", ex);
        }
    }

    /* Getters */
    public boolean hasSatisfiedPuzzleSovedTime() {
        return puzzleSolveTimeTrigger.isSatisfied();
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void onGoToBackground() {
        // Runs even when disabled and restarts on every background, so the multitask interval
        // counts from the latest background.
        timeIntervalMultitaskTrigger.startWithTimeInterval(secondsBetweenMultitask);
    }



    public void onFinishLevel() {
        if (!enabled) {
            return;
        }
        // if level interval is already satisfied
        // dont add user level interval
        if (!levelTrigger.isSatisfied()) {
            levelTrigger.addLevelInterval();
        }

        // Clearing the started flag lets the next onPuzzleStart restart the solve timer for the
        // new puzzle.
        puzzleSolveTimeTrigger.setStarted(false);
    }

    public void onPresentInterstitialAdByLevel(InterstitialManager.AdIntervalType adIntervalType) {
        if (!enabled) {
            return;
        }

        lastAdIntervalType = adIntervalType;

        // Any shown ad restarts the level count, whatever its interval type.
        levelTrigger.onTriggerSuccess();

        if (adIntervalType == InterstitialManager.AdIntervalType.TIMER) {
            // Only TIMER ads start the cooldown, and TRIGGER ads stay blocked until it runs out.
            doNotShowAfterMultitaskTrigger.startWithTimeInterval(doNotShowSecondsAfterMultitask);
        }
    }

    public boolean onPuzzleStart() {
        if (!enabled) {
            return false;
        }

        // A puzzle resumed without finishing keeps its original start time; returns true only when
        // the timer was newly started.
        if (!puzzleSolveTimeTrigger.isStarted()) {
            puzzleSolveTimeTrigger.start();
            return true;
        }

        return false;
    }

}
