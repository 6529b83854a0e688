/*
 * Builds the list of purchasable boosts from the boosts section of the game config and lets the
 * shuffle boost be bought with hard coins. Each boost is wrapped in a one-key map and kept in an
 * ordered list. Shuffle is held in a separate field instead of that list. The list is rebuilt when
 * the config is set or updated, which leaves out boosts the user has unlocked, and on a game-reset
 * event, which includes them. setUser, setSoundManager, setmAnalyticsManager and setConfig must be
 * called before any path reads those collaborators.
 */
package com.alvolor.plexiword.managers;

import android.content.Context;

import androidx.annotation.NonNull;

import com.alvolor.events.Event;
import com.alvolor.events.EventCenter;
import com.alvolor.events.EventListener;
import com.alvolor.plexiword.models.Boost;
import com.alvolor.plexiword.models.FreeBoost;
import com.alvolor.plexiword.models.Puzzle;
import com.alvolor.plexiword.models.User;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class BoostManager implements EventListener {

    public static final String BOOST_TYPE_REVEAL_FIRST_WORD = "reveal1stWord";
    public static final String BOOST_TYPE_REVEAL_SECOND_WORD = "reveal2ndWord";
    public static final String BOOST_TYPE_REVEAL_ONE_LETTER = "revealOneLetter";
    public static final String BOOST_TYPE_REMOVE_LETTER = "removeLetter";
    public static final String BOOST_TYPE_SKIP_PUZZLE = "skipPuzzle";
    public static final String BOOST_TYPE_SHUFFLE = "shuffle";

    /**
     * Every element is a single-entry map under the key "boost". The shuffle boost is never added
     * here, so getBoost cannot find it.
     */
    private ArrayList<HashMap<String, Boost>> boostGroups;
    private PlexiwordConfig config;
    private Context mContext;
    private WeakReference<User> mUserRef;
    private WeakReference<Puzzle> mPuzzleRef;

    private AnalyticsManager mAnalyticsManager;
    private PlexiwordSoundManager mSoundManager;
    /**
     * Assigned only when a load includes the shuffle entry and never cleared. If a later load
     * skips shuffle, this keeps the value from the earlier load.
     */
    private Boost shuffleBoost = null;

    public BoostManager(Context context) {
        mContext = context;
        boostGroups = new ArrayList<>();

        // Only the reset listener is registered here. The config-updated listener is attached in
        // setConfig, once a config exists.
        EventCenter.defaultCenter().addListener("com.alvolor.plexiword.event.reset.game", this);
    }

    /**
     * Wraps the boost in the one-key map shape that getBoost and getBoosts callers read through
     * the "boost" key.
     */
    private HashMap<String, Boost> createBoostEntry(String name, String identifier, Boost.BoostType type, int icon, int cost, int freeUses) {

        Boost boost = new Boost();
        boost.setName(name);
        boost.setIdentifier(identifier);
        boost.setType(type);
        boost.setIconImageResource(icon);
        boost.setCost(cost);
        boost.setFreeUses(freeUses);

        HashMap<String, Boost> entry = new HashMap<>();
        entry.put("boost", boost);

        return entry;
    }

    private void loadDefaultBoosts() {
        boostGroups.clear();

        // These are the fallback entries used when a config entry cannot be parsed. Neither has a
        // free use.
        boostGroups.add(createBoostEntry("Reveal a Letter", BoostManager.BOOST_TYPE_REVEAL_ONE_LETTER, Boost.BoostType.BoostConsumable, 10, 1, 0));
        boostGroups.add(createBoostEntry("Remove a Letter", BoostManager.BOOST_TYPE_REMOVE_LETTER, Boost.BoostType.BoostConsumable, 35, 2, 0));
    }

    /**
     * Load boosts from config
     * @param excludeUnlockedBoosts leave out unlocked boosts
     */
    private void loadBoosts(boolean excludeUnlockedBoosts){

        // Without a config the list keeps whatever it held before. It is not cleared.
        if(config == null){
            return;
        }

        JSONObject boostsConfig = config.getBoosts();
        User user = getUser();

        // Clear the boosts list
        boostGroups.clear();

        Iterator<String> it = boostsConfig.keys();

        while (it.hasNext()) {
            String key = it.next();

            try {
                JSONObject boostConfig = (JSONObject) boostsConfig.get(key);

                // Get the boost's identifier
                String id = boostConfig.getString("id");
                int cost = boostConfig.getInt("cost");
                // A boost gets exactly one free use when the reward manager holds a free-boost
                // reward for its id, and zero otherwise.
                boolean isFreeBoostAvailable = (RewardManager.getInstance().getRewardFreeBoost(id) != null);

                String name = boostConfig.getString("name");
                int isPermanent = boostConfig.getInt("isPermanent");
                String iconName = boostConfig.getString("iconImage");
                // Android returns 0 here when no drawable has that name, so a misspelled icon name
                // yields resource id 0 rather than an exception.
                int icon = getContext().getResources().getIdentifier(iconName, "drawable", getContext().getPackageName());

                // Include boost into boost list if:
                // - excludeUnlockedBoosts is set to false
                // - boost is not unlocked
                boolean isUnlocked = excludeUnlockedBoosts && user.isBoostUnlocked(id);
                // The user's unlock list is consulted only when excludeUnlockedBoosts is true. For
                // example, on a config update with shuffle already unlocked, the shuffle entry is
                // skipped and shuffleBoost keeps its earlier value.
                if(!isUnlocked) {

                    // Shuffle is always made permanent, whatever its isPermanent value says.
                    if (id.equals(BoostManager.BOOST_TYPE_SHUFFLE)) {
                        shuffleBoost = new Boost();
                        shuffleBoost.setName(name);
                        shuffleBoost.setIdentifier(id);
                        shuffleBoost.setType(Boost.BoostType.BoostPermanent);
                        shuffleBoost.setIconImageResource(icon);
                        shuffleBoost.setCost(cost);
                        shuffleBoost.setFreeUses(isFreeBoostAvailable ? 1 : 0);
                    } else {
                        // Only the value 1 means permanent. Any other number, such as 0 or 2,
                        // gives a consumable.
                        Boost.BoostType type = isPermanent == 1 ? Boost.BoostType.BoostPermanent : Boost.BoostType.BoostConsumable;
                        boostGroups.add(createBoostEntry(name, id, type, icon, cost, isFreeBoostAvailable ? 1 : 0));
                    }

                }

            } catch (JSONException e) {
                // A malformed entry replaces the whole list with the two defaults and loading
                // stops there, so no config entries are mixed in with them.
                loadDefaultBoosts();
                return;
            }
        }

        // Reverse the order of the loaded boosts
        Collections.reverse(boostGroups);
    }

    @Override
    protected void finalize() throws Throwable {
        // Detaches from both event sources so neither keeps calling back into this manager.
        EventCenter.defaultCenter().removeListener("com.alvolor.plexiword.event.reset.game", this);

        if (config != null) {
            config.removeListener("com.alvolor.plexiword.EVENT_CONFIG_UPDATED", this);
        }

        super.finalize();
    }

    /**
     * Linear scan by identifier. It returns null when nothing matches, which includes the shuffle
     * boost.
     */
    public Boost getBoost(String identifier){
        for(HashMap<String, Boost> entry:boostGroups){
            Boost boost = entry.get("boost");
            if(boost.getIdentifier().equals(identifier)){
                return boost;
            }
        }

        return null;
    }

    @Override
    public void onEvent(@NonNull Event event) {
        // A game reset reloads with unlocked boosts included. A config update goes through
        // updateBoosts, which excludes them.
        switch (event.getName()){
            case "com.alvolor.plexiword.event.reset.game":
                loadBoosts(false);
                break;
            case "com.alvolor.plexiword.EVENT_CONFIG_UPDATED":
                updateBoosts();
                break;
        }
    }

    public void setConfig(PlexiwordConfig config) {
        // Unregisters from the previous config first, so a replaced config no longer triggers
        // reloads here.
        if (this.config != null) {
            this.config.removeListener("com.alvolor.plexiword.EVENT_CONFIG_UPDATED", this);
        }

        this.config = config;

        // The new config must not be null, because a listener is attached to it at once.
        this.config.addListener("com.alvolor.plexiword.EVENT_CONFIG_UPDATED", this);

        updateBoosts();
    }

    public boolean unlockShuffleBoost(){
        // Buying succeeds when coins equal the cost. For example, a cost of 50 with 50 coins
        // passes and leaves 0.
        int cost = shuffleBoost.getCost();
        int coins = getUser().getHardCoins();

        // Not enough coins
        if(cost>coins){
            mSoundManager.playSoundGeneric();
            mAnalyticsManager.logInsufficientCurrency(shuffleBoost);

            // Spend credits fail insufficient_coins
            if(mPuzzleRef!=null && mPuzzleRef.get()!=null) {
                // Spend-credit analytics are sent only while the weakly held puzzle is still
                // alive.
                mAnalyticsManager.logSpendCredits(shuffleBoost.getIdentifier(), "boost", "" + shuffleBoost.getCost(), mPuzzleRef.get().getTheme(), mPuzzleRef.get().getIdentifier(), "fail", "insufficient_coins");
            }

            EventCenter.defaultCenter().dispatchEvent("boost.not.enough.coins");
            return false;
        }

        if(mPuzzleRef!=null && mPuzzleRef.get()!=null) {
            mAnalyticsManager.logUseBoost(shuffleBoost.getIdentifier(), mPuzzleRef.get().getIdentifier(), "no");
        }
        // Coins are deducted first, then the unlock is recorded, and both are saved together. A
        // later config reload will then drop shuffle from the offered boosts.
        getUser().addHardCoinsAndDispatchEvent(-cost);
        getUser().addUnlockedBoost(shuffleBoost.getIdentifier());
        getUser().saveGameState();

        // Spend credits success
        if(mPuzzleRef!=null && mPuzzleRef.get()!=null) {
            mAnalyticsManager.logSpendCredits(shuffleBoost.getIdentifier(), "boost", "" + shuffleBoost.getCost(), mPuzzleRef.get().getTheme(), mPuzzleRef.get().getIdentifier(), "success", null);
            mAnalyticsManager.logPurchase(shuffleBoost);
        }
        return true;
    }

    private User getUser(){
        // setUser must have been called first. The result is null once the user object has been
        // garbage collected.
        return mUserRef.get();
    }

    public ArrayList<HashMap<String, Boost>> getBoosts(){
        // Returns the live list, so callers see later reloads and any changes they make affect
        // this manager.
        return boostGroups;
    }

    public PlexiwordConfig getConfig() {
        return config;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Set the current puzzle.
     *
     * @param puzzleReference reference to the current puzzle
     */
    public void setPuzzle(WeakReference<Puzzle> puzzleReference) {
        mPuzzleRef = puzzleReference;
    }

    public void setSoundManager(PlexiwordSoundManager soundManager) {
        mSoundManager = soundManager;
    }

    public void setUser(User user){
        // Held weakly, so this manager does not keep the user object alive.
        mUserRef = new WeakReference<>(user);
    }

    public void setmAnalyticsManager(AnalyticsManager mAnalyticsManager) {
        this.mAnalyticsManager = mAnalyticsManager;
    }

    public void updateBoosts(){
        // Passing true leaves out boosts the user has already unlocked.
        loadBoosts(true);
    }
}
