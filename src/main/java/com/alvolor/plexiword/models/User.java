/*
 * Holds one player's persistent state (coin balance and pending coins, unlocked and completed
 * themes, solved puzzles per theme, replay markers, rating and ad flags, per-day purchase and
 * video-ad value records, and per-quest progress) and stores it as one JSON document in a save
 * file keyed by a hash of the device id. loadGame builds an instance from that file. It tries the
 * older key format when the current key yields no JSON object, and it fills fields that older
 * saves lacked from stored preferences or from defaults. saveGameState serializes on a background
 * thread, and requests that arrive during a write collapse into a single follow-up save. Only some
 * mutators save by themselves; the rest change memory only, so callers must request a save
 * afterwards. Coin changes can fire an event through the inherited dispatchEvent, always posted to
 * the main looper, and the quest manager reads progress through the quest-query methods.
 */
package com.alvolor.plexiword.models;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.alvolor.android.lib.savefilehelper.SaveFileHelper;
import com.alvolor.android.lib.storagespacehelper.StorageSpaceHelper;
import com.alvolor.plexiword.PlexiConstants;
import com.alvolor.plexiword.helpers.VersionMismatchChecker;
import com.alvolor.plexiword.lib.UserDefaults;
import com.alvolor.plexiword.lib.kaUDID;
import com.alvolor.plexiword.managers.PuzzleManager;
import com.alvolor.plexiword.managers.quests.PlexiwordQuestManager;
import com.alvolor.plexiword.models.quests.Quest;
import com.alvolor.plexiword.plugins.ObjectExtension;
import com.alvolor.sharedlibs.KaServerUtils;
import com.alvolor.sharedlibs.errorlog.KaErrorLog;
import com.alvolor.sharedlibs.utils.Log;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The concurrent sets and maps can be read by the save thread while callers change them.
 * solvedPuzzlesByTheme is a plain HashMap, so every method that touches it synchronizes on the map
 * itself.
 */
public class User extends ObjectExtension implements PlexiwordQuestManager.QuestProgressDataSource {

	/**
	 * Sent after a coin change; every path that dispatches it posts a runnable to a Handler on the
	 * main looper, so listeners run there.
	 */
	public static final String EVENT_USER_COINS_UPDATED = "com.alvolor.plexiword.event.user.coinsupdated";
	/**
	 * Quest reference dates are kept as opaque strings. loadGame reads them from the save file or,
	 * for saves without the keys, from the "com.plexiword.quests" preferences.
	 */
	private String playForConsecutiveDaysQuestReferenceDate;
	private String solvePuzzlesInADayQuestReferenceDate;
	/**
	 * Migrated the same way as the reference dates: taken from the save when present, otherwise
	 * from preferences.
	 */
	private int consecutivePlayDaysCount=0;
	
	/**
	 * Flat set of solved puzzle ids. transitionSaveFileToNewFormat moves its content into
	 * solvedPuzzlesByTheme and empties it, but saving and loading still include it.
	 */
	private ConcurrentSkipListSet<String> solvedPuzzles;
	private ConcurrentSkipListSet<String> unlockedBoosts;
	private ConcurrentSkipListSet<String> unlockedThemes;
	private ConcurrentSkipListSet<String> completedThemes;
	private ConcurrentSkipListSet<String> themesWithSavedPuzzle;
	/**
	 * Replay markers; the add methods skip ids already present, and none of the mutators for these
	 * sets saves by itself.
	 */
	private ConcurrentSkipListSet<String> puzzleIdsForReplay;
	private ConcurrentSkipListSet<String> themePackKeysForReplay;
	/**
	 * Maps a theme key to its solved puzzle ids in insertion order, rebuilt from JSON arrays on
	 * load.
	 */
	private HashMap<String, ArrayList<String>> solvedPuzzlesByTheme;

	private String currentTheme;

	// key for the save file, derived from the device's android id
	private static String saveKey = "";
	/**
	 * Together with saveQueued this forms the save gate, read and written under the instance
	 * monitor: isSaving is true while a save thread runs, and saveQueued records that another
	 * request arrived meanwhile.
	 */
	private boolean isSaving = false;
	private boolean saveQueued = false;

	/**
	 * Single deprecated flag behind getHasSavedPuzzle; per-theme saved-puzzle state lives in
	 * themesWithSavedPuzzle.
	 */
	private boolean savedPuzzleFlag;

	private int hardCoins = 318;
	/**
	 * Coins owed but not yet part of hardCoins; consumePendingCoinsAndDispatchEvent moves them
	 * into the balance.
	 */
	private int pendingCoins;
	
	private boolean canShowRateMe = true;
	private boolean hasReceivedRateMeReward;
	public boolean isPictoRated;
	private int rateMePopupOccurence;
	
	private boolean hasFinishedTutorial;
	private int previousInitialCoins = 318;
	private boolean hasBoughtIAP;
	private boolean hasShownAgeGate;
	private boolean hasWatchedVideoAd;
	
	private Context context;
	
	private boolean shouldShowRewardPopup;
	private int rateRewardPopupAmount;
	
	/**
	 * Starts at the epoch in the constructor. setDefaultValues does not touch it, so resetGame
	 * keeps the last value.
	 */
	private Date lastPuzzleViewAdNotificationDate;
	
	private boolean adsEnabled = true;
	private boolean hasNoAds;
	
	/**
	 * Both records map a date formatted with DATE_SAVING_FORMAT to that day's summed amount as a
	 * decimal string. The log methods merge same-day entries, and the matching Last90Days method
	 * prunes entries older than 90 days.
	 */
	private ConcurrentHashMap<String, String> inAppPurchaseRecord;
	private ConcurrentHashMap<String, String> watchVideoAdRecord;
	
	private int watchAdsCounter;
	
	public boolean mPurchasedOneTimeOffer;
	
	/**
	 * Raw map from quest id to a HashMap holding isCollected, isCompleted and wasShown as 1 or 0,
	 * plus repeatCountProgress; updateQuestData replaces a quest's whole entry.
	 */
	private ConcurrentHashMap questProgressData;
	
	public Date mLastWatchVideoAdDate;
	/**
	 * Restored from saved strings by loadGame; zero after setDefaultValues.
	 */
	public BigDecimal mLifetimeValueFromVideoAds;
	
	public Date mLastInAppPurchaseDate;
	public BigDecimal mLastInAppPurchaseAmount;
	public BigDecimal mLifetimeValueFromInAppPurchases;
	
	/**
	 * Starts from defaults, which loadGame then overwrites from the save. The static key is
	 * generated here too, so a fresh instance can save before any load.
	 */
	public User(Context _context) {
		super();
		
		context = _context;
		
		// Set here because setDefaultValues leaves this field alone.
		this.lastPuzzleViewAdNotificationDate = new Date(0);
		
		this.setDefaultValues();
		User.generateSaveKey(context);
	}

	/**
	 * Posting to the main looper makes listeners run on the UI thread whatever thread changed the
	 * state; the event fires after this method returns.
	 */
	private void dispatchEventOnMainThread(final String event) {
		Handler mainHandler = new Handler(context.getMainLooper());

		Runnable myRunnable = new Runnable() {
			@Override
			public void run() {
				dispatchEvent(event);
			}
		};
		mainHandler.post(myRunnable);
	}

	/**
	 * The static key is shared by every instance. It takes characters 0 to 15 of the string
	 * returned by KaServerUtils.md5 for the device id.
	 */
	private static void generateSaveKey(Context context) {
		String uniqueID = kaUDID.getAndroidId(context);
		uniqueID = KaServerUtils.md5(uniqueID);
		String saveKey = "";
		for (int i = 0; i < 16; i++)
			saveKey += uniqueID.charAt(i);
		User.saveKey = saveKey;
	}

	// save files written by earlier versions use a key built from the first
	// character of the hash only
	private static String generateLegacySaveKey(Context context) {
		// Produces a 16-character string of one repeated character, used only by loadGame as a
		// fallback key.
		String uniqueID = KaServerUtils.md5(kaUDID.getAndroidId(context));
		String legacyKey = "";
		for (int i = 0; i < 16; i++)
			legacyKey += uniqueID.charAt(0);
		return legacyKey;
	}

	/**
	 * Returns true only when the text parses as a JSON object; null or malformed text gives false,
	 * which is what triggers the legacy-key attempt in loadGame.
	 */
	private static boolean isJSONObject(String data) {
		if (data == null)
			return false;
		try {
			new JSONObject(data);
			return true;
		} catch (JSONException e) {
			return false;
		}
	}
	
	/**
	 * Whole days from one to two, truncated toward zero by TimeUnit.convert. For example, 90 days
	 * and 23 hours gives 90, and a later first date gives a negative count.
	 */
	private long daysBetween(Date one, Date two) {
	    long difference =  (two.getTime() - one.getTime());
	    return TimeUnit.DAYS.convert(difference, TimeUnit.MILLISECONDS);
	}

	/**
	 * A non-null result read with the legacy key replaces the first read even if it does not
	 * parse. Null or unparseable data gives a default user. Otherwise fields are restored inside
	 * one try block, so a missing required key such as hardCoins throws JSONException and ends the
	 * restore there: fields assigned before that point keep their saved values and later ones keep
	 * defaults.
	 */
	public static User loadGame(Context context) {
		User user = null;

		User.generateSaveKey(context);

		String rawData = SaveFileHelper.loadDataAsString(context,
				"plexiword.sav", User.saveKey);
		if (!isJSONObject(rawData)) {
			String legacyData = SaveFileHelper.loadDataAsString(context,
					"plexiword.sav", generateLegacySaveKey(context));
			if (legacyData != null)
				rawData = legacyData;
		}

		JSONObject saveData = null;

		if (rawData == null) {
			user = new User(context);
		} else {
			try {
				saveData = new JSONObject(rawData);
			} catch (JSONException e) {
				Log.printStackTrace(e);
			}
			if (saveData == null) {
				user = new User(context);
			} else {
				user = new User(context);
				try {
					// Lists arrive as text like "[p1, p2]"; removing spaces and brackets leaves
					// "p1,p2", which is split below. solvedPuzzles and unlockedBoosts are read
					// with get and so are required, while the other lists fall back to an empty
					// string when their key is absent.
					String string_solvedPuzzles = saveData.get("solvedPuzzles")
							.toString().replace(" ", "").replace("[", "")
							.replace("]", "");
					String string_unlockedBoosts = saveData
							.get("unlockedBoosts").toString()
							.replace(" ", "").replace("[", "")
							.replace("]", "");
					String string_unlockedThemes = "";
					try {
						string_unlockedThemes = saveData
								.getString("unlockedThemes")
								.replace(" ", "").replace("[", "")
								.replace("]", "");
					} catch (JSONException e) {
					}
					String string_completedThemes = "";
					try {
						string_completedThemes = saveData
								.getString("completedThemes")
								.replace(" ", "").replace("[", "")
								.replace("]", "");
					} catch (JSONException e) {
					}
					String string_themesWithSavedPuzzle = "";
					try {
						string_themesWithSavedPuzzle = saveData.getString(
								"themeWithSavedPuzzle").replace(" ", "")
								.replace("[", "").replace("]", "");
					} catch (JSONException e) {
					}
					String string_puzzleIdsForReplay = "";
					try {
						string_puzzleIdsForReplay = saveData.getString(
								"puzzleIdsForReplay").replace(" ", "")
								.replace("[", "").replace("]", "");
					} catch (JSONException e) {
					}
					String string_themePackKeysForReplay = "";
					try {
						string_themePackKeysForReplay = saveData.getString(
								"themePackKeysForReplay").replace(" ", "")
								.replace("[", "").replace("]", "");
					} catch (JSONException e) {
					}

					
					// Splitting an empty string yields one empty element, which the isEmpty check
					// drops, so an absent list becomes an empty set.
					String[] temp_solvedPuzzles = string_solvedPuzzles
							.split(",");
					ConcurrentSkipListSet<String> solvedPuzzles = new ConcurrentSkipListSet<String>();
					for (String temp : temp_solvedPuzzles)
						if (!temp.isEmpty())
							solvedPuzzles.add(temp);

					String[] temp_unlockedBoosts = string_unlockedBoosts
							.split(",");
					ConcurrentSkipListSet<String> unlockedBoosts = new ConcurrentSkipListSet<String>();
					for (String temp : temp_unlockedBoosts)
						if (!temp.isEmpty())
							unlockedBoosts.add(temp);

					String[] temp_unlockedThemes = string_unlockedThemes
							.split(",");
					ConcurrentSkipListSet<String> unlockedThemes = new ConcurrentSkipListSet<String>();
					for (String temp : temp_unlockedThemes)
						if (!temp.isEmpty())
							unlockedThemes.add(temp);

					String[] temp_completedThemes = string_completedThemes
							.split(",");
					ConcurrentSkipListSet<String> completedThemes = new ConcurrentSkipListSet<String>();
					for (String temp : temp_completedThemes)
						if (!temp.isEmpty())
							completedThemes.add(temp);

					String[] temp_themesWithSavedPuzzle = string_themesWithSavedPuzzle
							.split(",");
					ConcurrentSkipListSet<String> themesWithSavedPuzzle = new ConcurrentSkipListSet<String>();
					for (String temp : temp_themesWithSavedPuzzle)
						if (!temp.isEmpty())
							themesWithSavedPuzzle.add(temp);
					

					String[] temp_puzzleIdsForReplay = string_puzzleIdsForReplay
							.split(",");
					ConcurrentSkipListSet<String> puzzleIdsForReplay = new ConcurrentSkipListSet<String>();
					for (String temp : temp_puzzleIdsForReplay)
						if (!temp.isEmpty())
							puzzleIdsForReplay.add(temp);

					String[] temp_themePackKeysForReplay = string_themePackKeysForReplay
							.split(",");
					ConcurrentSkipListSet<String> themePackKeysForReplay = new ConcurrentSkipListSet<String>();
					for (String temp : temp_themePackKeysForReplay)
						if (!temp.isEmpty())
							themePackKeysForReplay.add(temp);

					// solved puzzles by theme
					try{
						// Per-theme lists are real JSON arrays. Each theme is stored as soon as it
						// is read, so an error here is logged, keeps the themes read so far, and
						// lets the rest of the load continue.
						JSONObject jObj = saveData.getJSONObject("themeSolvedPuzzles");
						Iterator iterator = jObj.keys();
						while (iterator.hasNext()){
							String key  = (String) iterator.next();
							ArrayList<String> list = new ArrayList<String>();
							// get the puzzles array
							JSONArray jArr = jObj.getJSONArray(key);
							for(int i=0;i<jArr.length();i++){
								list.add(jArr.getString(i));
							}
							user.solvedPuzzlesByTheme.put(key, list);
						}
					}
					catch(JSONException e){
						Log.e("User",
								"Error while populating user solved puzzles.", e);
					}
					
					try {
						// When the save lacks currentTheme, the value comes from UserDefaults and,
						// if non-empty, is blanked there so it lives only in the save from now on.
						// A null or empty result becomes "classic".
						if (saveData.has("currentTheme")) {
							user.currentTheme = saveData
									.getString("currentTheme");
						} else { 
							user.currentTheme = UserDefaults.getString(context,
									"plexiword.android.thememanager.currenttheme");
							if (!user.currentTheme.isEmpty())
								UserDefaults.putString(context,
										"plexiword.android.thememanager.currenttheme",
										"");
						}
						if (user.currentTheme == null
								|| user.currentTheme.isEmpty())
							user.currentTheme = "classic";
					} catch (JSONException e) {
						Log.e("User", "error current puzzle");
					}

					// Each quest value found only in these preferences is copied into the user,
					// and its preference entry is reset through this editor.
					SharedPreferences mSharedPref = context.getSharedPreferences("com.plexiword.quests", Context.MODE_PRIVATE);  
					SharedPreferences.Editor questSharedPrefEditor = mSharedPref.edit(); 

					int mConsecutiveDayPlayCount = mSharedPref.getInt("PlayForConsecutiveDaysQuestDayCount", 0); 
					String mPlayForConsecutiveDayQuestReferenceDate = mSharedPref.getString("PlayForConsecutiveDaysQuestReferenceDate",null);
					
					try {
						// Example: a save without the key and a stored preference of 4 gives
						// consecutivePlayDaysCount 4 and rewrites the preference to 0.
						if(saveData.has("PlayForConsecutiveDaysQuestDayCount")){
								user.consecutivePlayDaysCount = saveData.getInt("PlayForConsecutiveDaysQuestDayCount");
								Log.e("user", "if  mConsecutiveDayPlayCount : "+user.consecutivePlayDaysCount);
							
						}
						else{
							user.consecutivePlayDaysCount =  mConsecutiveDayPlayCount;
							if(user.consecutivePlayDaysCount !=0)
								questSharedPrefEditor.putInt("PlayForConsecutiveDaysQuestDayCount",0);
							Log.e("user", "else  mConsecutiveDayPlayCount : "+user.consecutivePlayDaysCount);
						}
					} catch (JSONException e) {
					}
					
					try {
						if(saveData.has("PlayForConsecutiveDaysQuestReferenceDate")){
							user.playForConsecutiveDaysQuestReferenceDate = saveData.getString("PlayForConsecutiveDaysQuestReferenceDate");
							Log.e("user", "if mPlayForCOnsecutiveDayQuestReferenceDate : "+user.playForConsecutiveDaysQuestReferenceDate);
						}
						else{
							user.playForConsecutiveDaysQuestReferenceDate = mPlayForConsecutiveDayQuestReferenceDate;
							if(user.playForConsecutiveDaysQuestReferenceDate != null && !user.playForConsecutiveDaysQuestReferenceDate.isEmpty() )
								questSharedPrefEditor.putString("PlayForConsecutiveDaysQuestReferenceDate", null);
							Log.e("user", "else mPlayForCOnsecutiveDayQuestReferenceDate : "+user.playForConsecutiveDaysQuestReferenceDate);
						}
							Log.e("user", "mPlayForCOnsecutiveDayQuestReferenceDate : "+user.playForConsecutiveDaysQuestReferenceDate);
					} catch (JSONException e) {
					}
					
					
					try {
						if(saveData.has("SolvePuzzlesInADayQuestReferenceDate")){
							user.solvePuzzlesInADayQuestReferenceDate = saveData.getString("SolvePuzzlesInADayQuestReferenceDate");
							Log.e("user", "if mSolvePuzzlesInADayQuestReferenceDate : "+user.solvePuzzlesInADayQuestReferenceDate);
						}
						else{
							user.solvePuzzlesInADayQuestReferenceDate = mSharedPref.getString("SolvePuzzlesInADayQuestReferenceDate",null);
							if(user.solvePuzzlesInADayQuestReferenceDate != null && !user.solvePuzzlesInADayQuestReferenceDate.isEmpty() )
								{
								questSharedPrefEditor.putString("SolvePuzzlesInADayQuestReferenceDate", null);
								}
							
							Log.e("user", "else  mPlayForConsecutiveDaysQuestReferenceDate : "+user.playForConsecutiveDaysQuestReferenceDate);
						}
					} catch (JSONException e) {
					}
					
					// Applies all the preference resets above with one synchronous commit; it runs
					// even when nothing was changed.
					questSharedPrefEditor.commit();
					
					
					// IAP
					try {
						// Amounts are copied as strings after the same space and bracket stripping
						// as the lists. An absent record is logged and leaves the map empty.
						JSONObject jObj = saveData
								.getJSONObject("inAppPurchaseRecord");
						Iterator<String> it = jObj.keys();
						while (it.hasNext()) {
							String date = it.next();
							String string_amount = jObj.getString(date);
							string_amount = string_amount.replace(" ", "")
									.replace("[", "").replace("]", "");
							user.inAppPurchaseRecord.put(date, string_amount);
						}
					} catch (JSONException e) {
						Log.printStackTrace(e);
					}

					//Watch Video ad 
					try {
						JSONObject jObj = saveData
								.getJSONObject("watchVideoAdRecord");
						Iterator<String> it = jObj.keys();
						while (it.hasNext()) {
							String date = it.next();
							String string_amount = jObj.getString(date);
							string_amount = string_amount.replace(" ", "")
									.replace("[", "").replace("]", "");
							user.watchVideoAdRecord.put(date, string_amount);
						}
					} catch (JSONException e) {
						Log.printStackTrace(e);
					}
					
					// An absent key or a parse failure leaves the date null; failures are only
					// logged.
					Date localLastInAppPurchaseDate = null;
					try { 
						if (saveData.has("lastInAppPurchaseDate")) {
							localLastInAppPurchaseDate = PlexiConstants.DATE_SAVING_FORMAT.parse(saveData.getString("lastInAppPurchaseDate"));
						}
					} catch (ParseException e) {
						Log.printStackTrace(e);
					}
					
					Date localLastWatchVideoAdDate = null;
					if(saveData.has("lastWatchVideoAdDate")){
						try {
							localLastWatchVideoAdDate = PlexiConstants.DATE_SAVING_FORMAT.parse(saveData.getString("lastWatchVideoAdDate"));
						} catch (ParseException e) {
							Log.printStackTrace(e);
						}
					}
					
					// Absent values stay zero; present ones are read as strings and parsed by
					// BigDecimal.
					BigDecimal localLifetimeValueForInAppPurchases = new BigDecimal(0);
					if (saveData.has("lifetimeValueForInAppPurchases")) {
						localLifetimeValueForInAppPurchases = new BigDecimal(saveData.getString("lifetimeValueForInAppPurchases"));
					}
					
					BigDecimal localLastInAppPurchaseAmount = new BigDecimal(0);
					if (saveData.has("lastInAppPurchaseAmount")) {
						localLastInAppPurchaseAmount = new BigDecimal(saveData.getString("lastInAppPurchaseAmount"));
					}

					BigDecimal localLifetimeValueForVideoAds = new BigDecimal(0);
					if (saveData.has("lifetimeValueFromVideoAds")) {
						localLifetimeValueForVideoAds = new BigDecimal(saveData.getString("lifetimeValueFromVideoAds"));
					}
					
					int local_watchAdsCounter = 0;
					if(saveData.has("watchAdsCounter")){
						local_watchAdsCounter = saveData.getInt("watchAdsCounter");
					}
					

					// Rebuilt as quest id to a map of flag name to the raw JSON value, the same
					// shape that updateQuestData writes.
					HashMap tempQuestProgress = new HashMap();
					try {
						JSONObject jObj = saveData
								.getJSONObject("questProgressData");
						Iterator<String> it = jObj.keys();
						while (it.hasNext()) {
							HashMap tempQuestProgressHash = new HashMap();
							
							String questId = it.next();
							JSONObject jObjq = jObj.getJSONObject(questId);
							Iterator<String> itq = jObjq.keys();
							
							while(itq.hasNext()){
								String keyq = itq.next();
								tempQuestProgressHash.put(keyq, jObjq.get(keyq));
							}
							
							tempQuestProgress.put(questId, tempQuestProgressHash);
						}
					} catch (JSONException e) {
						Log.printStackTrace(e);
					}
					
					
					
					// Everything parsed above is applied here. From hardCoins onward the keys are
					// read with getInt or getBoolean, so they must exist or the restore stops.
					user.setSolvedPuzzles(solvedPuzzles);
					user.setUnlockedBoosts(unlockedBoosts);
					user.unlockedThemes = unlockedThemes;
					user.completedThemes = completedThemes;
					user.themesWithSavedPuzzle = themesWithSavedPuzzle;
					user.puzzleIdsForReplay = puzzleIdsForReplay;
					user.themePackKeysForReplay = themePackKeysForReplay;
					user.setHardCoins(saveData.getInt("hardCoins"));
					user.setCanShowRateMe(saveData.getBoolean("canShowRateMe"));
					user.setHasFinishedTutorial(saveData
							.getBoolean("hasFinishedTutorial"));
					user.setHasReceivedRateMeReward(saveData
							.getBoolean("hasReceivedRateMeReward"));
					user.setRateMePopupOccurence(saveData
							.getInt("rateMePopupOccurence"));
					
					//Picto rate reward
					if(saveData.has("isPictoRated")){
						user.isPictoRated = saveData.getBoolean("isPictoRated");
						Log.e("PICTORATED", "has isPictoRated "+user.isPictoRated);
					}else{
						user.isPictoRated =  user.getHasReceivedRateMeReward();
						Log.e("PICTORATED", "else isPictoRated "+user.isPictoRated);
					}
					
					user.setHasSavedPuzzle(saveData.getBoolean("hasSavedPuzzle"));
					user.setPreviousInitialCoin(saveData
							.getInt("previousInitialCoins"));
					user.hasBoughtIAP = saveData.getBoolean("hasBoughtIAP");
					user.hasShownAgeGate = saveData
							.getBoolean("hasShownAgeGate");
					// Absent ad keys default to ads enabled and hasNoAds false.
					if (saveData.has("isAdsEnabled"))
						user.setEnabledAds(saveData.getBoolean("isAdsEnabled"));
					else
						user.setEnabledAds(true);

					if (saveData.has("hasNoAds"))
						user.setHasNoAds(saveData.getBoolean("hasNoAds"));
					else
						user.setHasNoAds(false);

					user.hasWatchedVideoAd = saveData
							.getBoolean("hasWatchedVideoAd");
					
					user.mPurchasedOneTimeOffer = saveData.getBoolean("hasPurchasedOneTimeOffer");
					
					user.setNumberOfWatchedAds(local_watchAdsCounter);
					user.mLifetimeValueFromInAppPurchases = localLifetimeValueForInAppPurchases;
					user.mLastInAppPurchaseAmount = localLastInAppPurchaseAmount;
					user.mLastInAppPurchaseDate = localLastInAppPurchaseDate;
					user.mLifetimeValueFromVideoAds = localLifetimeValueForVideoAds;
					user.mLastWatchVideoAdDate = localLastWatchVideoAdDate;
					
					user.questProgressData = new ConcurrentHashMap(tempQuestProgress);

					// Stored as epoch milliseconds under a key that must match the one written in
					// saving.
					long lastPuzzleViewAdInMillis = saveData.getLong("lastPuzzleViewAdNotificatonAppearance");
					user.lastPuzzleViewAdNotificationDate = new Date(lastPuzzleViewAdInMillis);
					
					// Runs after the saved rating flags are applied, so when the checker returns
					// true it overrides them: the rating prompt becomes available again and the
					// reward counts as unclaimed.
					if(VersionMismatchChecker.check(context)){
						user.setCanShowRateMe(true);
						user.setHasReceivedRateMeReward(false);
					}
					
					// These three keys are optional; without them the defaults from
					// setDefaultValues remain (0, false and 0).
					if(saveData.has("pendingCoins"))
						user.setPendingCoins(saveData.getInt("pendingCoins"));
					
					if(saveData.has("shouldShowRewardPopup"))
						user.setShouldShowRewardPopup(saveData.getBoolean("shouldShowRewardPopup"));
					
					if(saveData.has("rateRewardPopupAmount"))
						user.setKeyRateRewardPopupAmount(saveData.getInt("rateRewardPopupAmount"));
				} catch (JSONException e) {
					Log.printStackTrace(e);
				}
			}
		}

		return user;
	}

	/**
	 * Adds a signed amount, clamps the result at zero and saves. For example, 10 plus -25 leaves
	 * 0, not -15.
	 */
	public void addHardCoins(int hardCoins) {
		this.hardCoins += hardCoins;

		if (this.hardCoins < 0)
			this.hardCoins = 0;

		this.saveGameState();
	}

	/**
	 * The event is posted after the save has started, so listeners see the new balance while the
	 * file write may still be running.
	 */
	public void addHardCoinsAndDispatchEvent(int hardCoins) {
		addHardCoins(hardCoins);

		Handler mainHandler = new Handler(context.getMainLooper());
		Runnable myRunnable = new Runnable() {
			@Override
			public void run() {
				dispatchEvent(EVENT_USER_COINS_UPDATED);
			}
		};

		mainHandler.post(myRunnable);
	}
	
	/**
	 * With a positive delay, the timer Handler binds to the calling thread's looper, so that
	 * thread must have one; the final dispatch still goes to the main looper. A zero or negative
	 * delay posts the event at once.
	 */
	public void addHardCoinsAndDispatchEventWithDelay(int hardCoins, int delay) {
		addHardCoins(hardCoins);
		
		if (delay > 0) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					dispatchEventOnMainThread(EVENT_USER_COINS_UPDATED);
				}
			}, delay);
		}
		else {
			dispatchEventOnMainThread(EVENT_USER_COINS_UPDATED);
		}
	}
	
	/**
	 * Like the other add, remove and clear methods for themes, boosts and replay markers without a
	 * save call, this changes memory only and reaches disk on the next saveGameState.
	 */
	public void addCompletedTheme(String theme) {
		this.completedThemes.add(theme);
	}

	public void addPendingCoins(int coins) {
		this.pendingCoins += coins;
	}

	public void addUnlockedBoost(String boostId) {
		this.unlockedBoosts.add(boostId);
	}

	public void addUnlockedTheme(String theme) {
		this.unlockedThemes.add(theme);
	}

	/**
	 * Adding an id that is already present leaves the set unchanged.
	 */
	public void addPuzzleIdForReplay(String puzzleId) {
		if (this.isPuzzleIdForReplay(puzzleId))
			return;

		this.puzzleIdsForReplay.add(puzzleId);
	}

	/**
	 * Creates the theme's list on first use and ignores a repeated id, so each id appears once per
	 * theme, though the same id can sit under two themes. Does not save.
	 */
	public void addSolvedPuzzle(String theme, String puzzleId) {
		synchronized(this.solvedPuzzlesByTheme){
			ArrayList<String> solvedPuzzles = this.solvedPuzzlesByTheme.get(theme);
			if(solvedPuzzles == null){
				solvedPuzzles = new ArrayList<String>();
				this.solvedPuzzlesByTheme.put(theme,solvedPuzzles);
			}
			
			if (solvedPuzzles.contains(puzzleId) == false)
				solvedPuzzles.add(puzzleId);
		}
	}
	
	public void addThemePackKeyForReplay(String key) {
		if (this.isThemePackKeyForReplay(key))
			return;

		this.themePackKeysForReplay.add(key);
	}
	
	public void clearAllPuzzleIdsForReplay() {
		this.puzzleIdsForReplay.clear();
	}

	public void clearAllThemePackKeysForReplay() {
		this.themePackKeysForReplay.clear();
	}

	/**
	 * This method and removeThemeWithSavedPuzzle persist immediately, unlike most collection
	 * mutators here.
	 */
	public void addThemeWithSavedPuzzle(String theme){
		this.themesWithSavedPuzzle.add(theme);
		this.saveGameState();
	}
	
	public void removeThemeWithSavedPuzzle(String theme){
		this.themesWithSavedPuzzle.remove(theme);
		this.saveGameState();
	}
	
	/**
	 * Drops the theme's whole list; getSolvedPuzzles then returns an empty list for that theme.
	 */
	public void clearSolvedPuzzlesOnTheme(String theme){
		synchronized(solvedPuzzlesByTheme){
			solvedPuzzlesByTheme.remove(theme);
		}
	}
	
	@Deprecated
	public void clearSolvedPuzzles() {
		this.solvedPuzzles.clear();
	}

	/**
	 * addHardCoins already saves, but while pendingCoins still holds the old amount. The explicit
	 * save after zeroing makes the file record 0, and it queues behind the first save if that is
	 * still running.
	 */
	public void consumePendingCoinsAndDispatchEvent() {
		addHardCoinsAndDispatchEvent(this.getPendingCoins());
		setPendingCoins(0);
		saveGameState();
	}
	
	/**
	 * Concatenates every theme's list into a new list; an id solved under two themes appears
	 * twice.
	 */
	public ArrayList<String> getAllSolvedPuzzles() {
		synchronized(this.solvedPuzzlesByTheme){
			ArrayList<String> allPuzzles = new ArrayList<String>();
			for(String key : this.solvedPuzzlesByTheme.keySet()){
				allPuzzles.addAll(this.solvedPuzzlesByTheme.get(key));
			}
			
			return allPuzzles;
		}
	}
	
	/**
	 * Returns the live set rather than a copy, so caller changes alter the user's state.
	 */
	public ConcurrentSkipListSet<String> getAllThemePackKeysReplayed() {
		return themePackKeysForReplay;
	}

	public boolean getCanShowRateMe() {
		return canShowRateMe;
	}
	/**
	 * Returns a copy, so callers cannot change the stored set through it.
	 */
	public HashSet<String> getCompletedThemes() {
		return new HashSet<String>(completedThemes);
	}

	public int getConsecutivePlayDaysCount() {
		return consecutivePlayDaysCount;
	}

	public String getCurrentTheme() {
		return currentTheme;
	}

	public int getHardCoins() {
		return hardCoins;
	}

	public boolean getHasFinishedTutorial() {
		return hasFinishedTutorial;
	}

	public boolean getHasReceivedRateMeReward() {
		return hasReceivedRateMeReward;
	}

	@Deprecated
	public boolean getHasSavedPuzzle() {
		return this.savedPuzzleFlag;
	}

	/**
	 * Falls back to the epoch when the field was set to null.
	 */
	public Date getLastPuzzleViewVideoAdNotificationDate() {
		if (this.lastPuzzleViewAdNotificationDate == null) {
			return new Date(0);
		}

		return this.lastPuzzleViewAdNotificationDate;
	}

	public int numberOfWatchedVideoAds() {
		return this.watchAdsCounter;
	}

	public int getPendingCoins() {
		return pendingCoins;
	}

	public String getPlayForConsecutiveDaysQuestReferenceDate() {
		return playForConsecutiveDaysQuestReferenceDate;
	}

	public int getPreviousInitialCoin() {
		return previousInitialCoins;
	}

	public int getRateMePopupOccurence() {
		return rateMePopupOccurence;
	}

	public int getRateRewardPopupAmount() {
		return rateRewardPopupAmount;
	}

	public boolean getShouldShowRewardPopup() {
		return this.shouldShowRewardPopup;
	}
	/**
	 * For a known theme the stored list itself is returned, so changes made through it alter the
	 * saved data outside the lock. An unknown theme gets a new empty list that is not stored.
	 */
	public ArrayList<String> getSolvedPuzzles(String theme) {
		synchronized(this.solvedPuzzlesByTheme){
			ArrayList<String> solvedPuzzles = this.solvedPuzzlesByTheme.get(theme);
			if (solvedPuzzles == null){
				solvedPuzzles = new ArrayList<String>();
			}
			return solvedPuzzles;
		}
	}
	
	public String getSolvePuzzlesInADayQuestReferenceDate() {
		return solvePuzzlesInADayQuestReferenceDate;
	}

	/**
	 * Returns the number of unlocked themes, not the themes themselves.
	 */
	public int getUnlockedThemes() {
		return unlockedThemes.size();
	}

	public boolean hasBoughtIAP() {
		return hasBoughtIAP;
	}

	public boolean hasNoAds() {
		return this.hasNoAds;
	}

	public boolean hasPurchasedOnetimeOffer() {
		return mPurchasedOneTimeOffer;
	}

	public boolean hasSavedPuzzle(String theme) {
		return themesWithSavedPuzzle.contains(theme);
	}

	public boolean hasShownAgeGate() {
		return hasShownAgeGate;
	}

	public boolean hasWatchedVideoAd() {
		return hasWatchedVideoAd;
	}

	/**
	 * Sums day entries from a snapshot copy and removes entries older than 90 days from the live
	 * record. A key that fails to parse keeps the current time as its date and so always counts.
	 * Example: entries of 2.5 from 10 days ago and 4.0 from 100 days ago return 2.5 and drop the
	 * older entry.
	 */
	public BigDecimal inAppPurchaseValueLast90Days() {
		HashMap<String, String> temp = new HashMap<String, String>(inAppPurchaseRecord);
		
		BigDecimal amount = new BigDecimal(0);
		
		for(String dateString: temp.keySet()) {
			Date date = new Date();
			
			try {
				date = PlexiConstants.DATE_SAVING_FORMAT.parse(dateString);
			} catch (ParseException e) {
				Log.printStackTrace(e);
			}
			
			if(daysBetween(date, new Date()) <= 90) {
				amount = amount.add(new BigDecimal(temp.get(dateString)));
			} else {
				inAppPurchaseRecord.remove(dateString);
			}
		}
		
		return amount;
	}

	/**
	 * Quest flags are stored as 1 or 0, so the isQuest queries compare against 1.
	 */
	private int booleanToInt(boolean flag) {
		if(flag) {
			return 1;
		}
		else {
			return 0;
		}
	}
	
	public boolean isAdsEnabled() {
		return this.adsEnabled;
	}

	public boolean isBoostUnlocked(String boostId) {

		return unlockedBoosts.contains(boostId);
	}
	public boolean isPuzzleIdForReplay(String puzzleId) {
		if (puzzleIdsForReplay.contains(puzzleId) == false)
			return false;
		else
			return true;
	}

	/**
	 * Unknown quest ids report false. The stored flag is cast to Integer before comparing, so it
	 * must hold an Integer.
	 */
	@Override
	public boolean isQuestCollected(String questId) {
		return getQuestData(questId)!=null && 1 == (Integer)getQuestData(questId).get("isCollected");
	}

	@Override
	public boolean isQuestCompleted(String questId) {
		return getQuestData(questId)!=null && 1 == (Integer)getQuestData(questId).get("isCompleted");
	}
	@Override
	public boolean isQuestShown(String questId) {
		return getQuestData(questId)!= null && 1 == (Integer)getQuestData(questId).get("wasShown");
	}
	
	public boolean isThemeCompleted(String theme) {
		return completedThemes.contains(theme);
	}
	
	public boolean isThemePackKeyForReplay(String key) {
		if (themePackKeysForReplay.contains(key))
			return true;

		return false;
	}
	
	public boolean isThemeUnlocked(String theme) {
		return unlockedThemes.contains(theme);
	}
	/**
	 * Adds to the amount already recorded for the same formatted date: 1.5 and then 2.0 on one day
	 * leaves "3.5". Lifetime totals are not touched, and nothing is saved.
	 */
	public void logInAppPurchase(Date timestamp, double amount) {
		// if the purchases are made same day add up the amount
		
		String dateString = PlexiConstants.DATE_SAVING_FORMAT.format(timestamp);
		double currentAmountForTheDay = 0;
		if(inAppPurchaseRecord.containsKey(dateString))
			currentAmountForTheDay = Double.parseDouble(inAppPurchaseRecord.get(dateString));

		inAppPurchaseRecord.put(dateString, String.valueOf(currentAmountForTheDay+amount));
	}
	
	/**
	 * Merges same-day values the same way as logInAppPurchase and increments the watch counter
	 * once per call; nothing is saved.
	 */
	public void logWatchVideoAd(Date timestamp, double value) {
		String dateString = PlexiConstants.DATE_SAVING_FORMAT.format(timestamp);
		double currentAmountForTheDay = 0;
		if (watchVideoAdRecord.containsKey(dateString)) {
			currentAmountForTheDay = Double.parseDouble(watchVideoAdRecord.get(dateString));
		}

		watchVideoAdRecord.put(dateString, String.valueOf(currentAmountForTheDay + value));
		watchAdsCounter++;
	}
	
	public void oneTimeOfferPurchased() {
		mPurchasedOneTimeOffer = true;
		this.saveGameState();
	}

	public void removeCompletedTheme(String theme) {
		completedThemes.remove(theme);
	}

	public void removePuzzleIdForReplay(String puzzleId) {
		if (this.isPuzzleIdForReplay(puzzleId))
			puzzleIdsForReplay.remove(puzzleId);
	}

	public void removeThemePackKeyForReplay(String key) {
		if (this.isThemePackKeyForReplay(key))
			this.themePackKeysForReplay.remove(key);
	}

	/**
	 * Unknown quests report 0 progress.
	 */
	@Override
	public int repeatCountProgressForQuest(String questId) {
		if(getQuestData(questId)!=null)
			return (Integer)getQuestData(questId).get("repeatCountProgress");
		else
			return 0;
	}

	/**
	 * Deletes the file and restores defaults in memory. The save key and the fields
	 * setDefaultValues skips are kept, and nothing is written until the next saveGameState.
	 */
	public void resetGame() {
		SaveFileHelper.deleteFile(context, "plexiword.sav");
		this.setDefaultValues();
	}

	/**
	 * Clears the collected, completed and repeat progress on the quest object, then stores and
	 * saves it; wasShown keeps whatever the quest reports.
	 */
	public void resetQuestProgress(Quest quest){
		quest.setCollected(false);
		quest.setCompleted(false);
		quest.setRepeatCountProgress(0);
		updateQuestData(quest);
	}
	/**
	 * Synchronized with the gate update in saved. If no save is running, one starts now; otherwise
	 * the request is only noted, and any number of requests during one save lead to exactly one
	 * more save when it finishes.
	 */
	public synchronized void saveGameState() {
		if (!this.isSaving){
			this.saving();
		}
		else
			this.saveQueued = true;
	}

	// It is called when saving is done, be careful not to do threading or multi
	// save things here
	protected void saved(boolean success) {
		// Free space is converted to MB by dividing by 1,000,000: 4,800,000 bytes gives 4, which
		// is below 5, so a warning is logged. This runs on the save thread.
		long bytesLeft = StorageSpaceHelper.getAvailableInternalStorageBytes() / 1000000;
		if (bytesLeft < 5)
			KaErrorLog.getSharedInstance().logError("Save File Warning", String.format("Only %dMB available internal storage space", bytesLeft));
		
		// Clearing isSaving before checking the queue lets the nested saveGameState start a new
		// thread instead of queuing again.
		synchronized(this){
			this.isSaving = false;
			
			if(this.saveQueued){
				Log.v("User", "A save process was queued. Saving...");
				
				this.saveQueued = false;
				this.saveGameState();
			}
		}
	}

	// Saving on a thread, can be overridden, must call saved at the end.
	protected void saving() {
		// In this class it is reached only through saveGameState, with the monitor held. An
		// override that never calls saved leaves isSaving true, so every later request would only
		// queue.
		this.isSaving = true;

		new Thread(new Runnable() {

			@Override
			public void run() {
				boolean success = true;

				// Fields are read when the thread runs, so changes made before then are included;
				// this is why a queued save needs no data of its own.
				JSONObject saveData = new JSONObject();
				try {
					
					saveData.put("canShowRateMe", canShowRateMe);
					saveData.put("hardCoins", hardCoins);
					saveData.put("pendingCoins", pendingCoins);
					saveData.put("shouldShowRewardPopup", shouldShowRewardPopup);
					saveData.put("rateRewardPopupAmount", rateRewardPopupAmount);
					saveData.put("hasFinishedTutorial", hasFinishedTutorial);
					saveData.put("rateMePopupOccurence", rateMePopupOccurence);
					saveData.put("hasReceivedRateMeReward",
							hasReceivedRateMeReward);
					saveData.put("isPictoRated",
							isPictoRated);
					saveData.put("currentTheme", currentTheme);
					
					// Each set is cloned while its monitor is held, and the copy goes into the
					// JSON.
					synchronized(solvedPuzzles){
						saveData.put("solvedPuzzles", solvedPuzzles.clone());
					}
					synchronized(unlockedBoosts){
						saveData.put("unlockedBoosts", unlockedBoosts.clone());
					}
					synchronized(unlockedThemes){
						saveData.put("unlockedThemes", unlockedThemes.clone());
					}
					synchronized(completedThemes){
						saveData.put("completedThemes", completedThemes.clone());
					}
					
					saveData.put("hasSavedPuzzle", savedPuzzleFlag);
					saveData.put("previousInitialCoins", previousInitialCoins);
					synchronized(themesWithSavedPuzzle){
						// The key must stay "themeWithSavedPuzzle" to match loadGame.
						saveData.put("themeWithSavedPuzzle",
								themesWithSavedPuzzle.clone());
					}
					synchronized(puzzleIdsForReplay){
						saveData.put("puzzleIdsForReplay",
								puzzleIdsForReplay.clone());
					}
					synchronized(themePackKeysForReplay){
						saveData.put("themePackKeysForReplay",
								themePackKeysForReplay.clone());
					}
					saveData.put("hasBoughtIAP", hasBoughtIAP);
					saveData.put("hasShownAgeGate", hasShownAgeGate);
					saveData.put("hasWatchedVideoAd", hasWatchedVideoAd);

					saveData.put("lastPuzzleViewAdNotificatonAppearance", lastPuzzleViewAdNotificationDate.getTime());
					
					// record for in app purchase
					JSONObject iappR = new JSONObject();
					// The record is copied before iterating, so concurrent logging does not change
					// the set of keys being written.
					HashMap<String, String> temp1 = new HashMap<String, String>(
							inAppPurchaseRecord);
					for (String date : temp1.keySet()) {
						iappR.put(date, temp1.get(date));
					}
					saveData.put("inAppPurchaseRecord", iappR);
					saveData.put("lifetimeValueForInAppPurchases", mLifetimeValueFromInAppPurchases);
					
					saveData.put("lastInAppPurchaseAmount", mLastInAppPurchaseAmount);
					
					// A formatting failure is logged and leaves the date out of the file; loadGame
					// then restores null.
					try {
						if(mLastInAppPurchaseDate != null)
							saveData.put("lastInAppPurchaseDate", PlexiConstants.DATE_SAVING_FORMAT.format(mLastInAppPurchaseDate));
					} catch (IllegalArgumentException e) {
						KaErrorLog.getSharedInstance().logExceptionStack("Date format",mLastInAppPurchaseDate.toString(), e);
					}
					
					JSONObject questObjects = new JSONObject();
					// Each quest entry is written as a nested JSON object, which loadGame reads
					// back into a HashMap.
					HashMap<String, HashMap> tempQuest = new HashMap<String, HashMap>(questProgressData);
					for (String questId : tempQuest.keySet()) {
						HashMap data = tempQuest.get(questId);
						questObjects.put(questId,new JSONObject(data));
					}
					saveData.put("questProgressData", questObjects);
									
					saveData.put("PlayForConsecutiveDaysQuestDayCount",consecutivePlayDaysCount);
					saveData.put("PlayForConsecutiveDaysQuestReferenceDate",playForConsecutiveDaysQuestReferenceDate);
					saveData.put("SolvePuzzlesInADayQuestReferenceDate",solvePuzzlesInADayQuestReferenceDate);
					
					// record for video ads
					JSONObject watchVideoAdObject = new JSONObject();
					HashMap<String, String> watchVideoAdObjectIdentifierValueHashMap = new HashMap<String, String>(watchVideoAdRecord);
					for (String date : watchVideoAdObjectIdentifierValueHashMap.keySet()) {
						watchVideoAdObject.put(date, watchVideoAdObjectIdentifierValueHashMap.get(date));  
					}
					saveData.put("watchVideoAdRecord", watchVideoAdObject);
					saveData.put("watchAdsCounter", watchAdsCounter);
					saveData.put("lifetimeValueFromVideoAds", mLifetimeValueFromVideoAds);
										
					if (mLastWatchVideoAdDate != null) {
						saveData.put("lastWatchVideoAdDate", PlexiConstants.DATE_SAVING_FORMAT.format(mLastWatchVideoAdDate));
					}
					
					// The map and each list are cloned while the map's lock is held, so
					// addSolvedPuzzle on another thread waits until the copy is built.
					synchronized(solvedPuzzlesByTheme){
						// solved puzzles per theme
						@SuppressWarnings("unchecked")
						HashMap<String,ArrayList<String>> solutions = (HashMap<String,ArrayList<String>>)solvedPuzzlesByTheme.clone();
						JSONObject solutionsJSON = new JSONObject();
						for(String themeKey:solutions.keySet()){
							// get all the puzzle arrays for the theme pack
							@SuppressWarnings("unchecked")
							ArrayList<String> puzzleIds = (ArrayList<String>)solutions.get(themeKey).clone();
							JSONArray jArr = new JSONArray();
							for(String puzzleID:puzzleIds){
								jArr.put(puzzleID);
							}
							solutionsJSON.put(themeKey, jArr);
						}
						saveData.put("themeSolvedPuzzles", solutionsJSON);
					}
					
					saveData.put("hasPurchasedOneTimeOffer", mPurchasedOneTimeOffer);
					saveData.put("isAdsEnabled", adsEnabled);
					saveData.put("hasNoAds", hasNoAds);

					// Writes with the current static key; the result, success or failure, is
					// handed to saved.
					success = SaveFileHelper.save(context, "plexiword.sav",
							saveData.toString(), User.saveKey, true);
				} catch (JSONException e) {
					Log.printStackTrace(e);
					
					// log the remaining storage together with the error
					long remainingMemory = StorageSpaceHelper.getAvailableInternalStorageBytes() / 1000000;
					KaErrorLog.getSharedInstance().logExceptionStack("UserSaving Error", "Saving File: " + "plexiword.sav"
									+ String.format(" Storage Remaining: %dMB", remainingMemory), e);
					success = false;
				}

				// Reached both after a write and after a JSONException, so the save gate is always
				// released.
				saved(success);
			}
		}).start();
	}
	
	/**
	 * Setters from here on change memory only, except those that call saveGameState themselves.
	 */
	public void setCanShowRateMe(boolean canShowRateMe) {
		this.canShowRateMe = canShowRateMe;
	}

	public void setConsecutivePlayDaysCount(int consecutivePlayDaysCount) {
		this.consecutivePlayDaysCount = consecutivePlayDaysCount;
	}

	public void setCurrentTheme(String theme) {
		currentTheme = theme;
	}
	
	public void setEnabledAds(boolean enable) {
		this.adsEnabled = enable;
	}

	/**
	 * Sets the balance as given, without the zero clamp or the save that addHardCoins applies.
	 */
	public void setHardCoins(int value) {
		hardCoins = value;
	}

	/**
	 * Persists immediately, as do setHasShownAgeGate and setHasWatchedVideoAd.
	 */
	public void setHasBoughtIAP(boolean value) {
		hasBoughtIAP = value;
		saveGameState();
	}

	public void setHasFinishedTutorial(boolean hasFinishedTutorial) {
		this.hasFinishedTutorial = hasFinishedTutorial;
	}

	public void setHasNoAds(boolean hasNoAds) {
		this.hasNoAds = hasNoAds;
	}

	public void setHasReceivedRateMeReward(boolean hasReceivedRateMeReward) {
		this.hasReceivedRateMeReward = hasReceivedRateMeReward;
	}

	@Deprecated
	public void setHasSavedPuzzle(boolean hasSavedPuzzle) {
		this.savedPuzzleFlag = hasSavedPuzzle;
	}

	public void setHasShownAgeGate(boolean value) {
		hasShownAgeGate = value;
		saveGameState();
	}

	public void setHasWatchedVideoAd(boolean value) {
		hasWatchedVideoAd = value;
		saveGameState();
	}

	public void setKeyRateRewardPopupAmount(int rateRewardPopupAmount) {
		this.rateRewardPopupAmount = rateRewardPopupAmount;
	}

	/**
	 * Creates new collection objects, so sets obtained earlier from getters no longer reflect the
	 * user. Some fields keep their current values, among them hasShownAgeGate, isPictoRated,
	 * adsEnabled, hasNoAds, mPurchasedOneTimeOffer and the quest day count and reference dates.
	 * currentTheme stays null until loadGame or a setter fills it.
	 */
	protected void setDefaultValues() {
		this.solvedPuzzles = new ConcurrentSkipListSet<String>();
		this.unlockedBoosts = new ConcurrentSkipListSet<String>();
		this.unlockedThemes = new ConcurrentSkipListSet<String>();
		this.completedThemes = new ConcurrentSkipListSet<String>();
		this.themesWithSavedPuzzle = new ConcurrentSkipListSet<String>();
		this.puzzleIdsForReplay = new ConcurrentSkipListSet<String>();
		this.themePackKeysForReplay = new ConcurrentSkipListSet<String>();
		this.solvedPuzzlesByTheme = new HashMap<String,ArrayList<String>>();
		this.savedPuzzleFlag = false;
		this.hardCoins = 318;
		this.pendingCoins = 0;
		this.canShowRateMe = true;
		this.hasReceivedRateMeReward = false;
		this.rateMePopupOccurence = 0;
		this.hasFinishedTutorial = false;
		this.previousInitialCoins = 318;
		this.hasBoughtIAP = false;
		this.hasWatchedVideoAd = false;
		this.shouldShowRewardPopup = false;
		this.rateRewardPopupAmount = 0;
		
		this.inAppPurchaseRecord = new ConcurrentHashMap<String, String>();
		this.watchVideoAdRecord = new ConcurrentHashMap<String, String>();
		this.watchAdsCounter = 0;
		
		mLifetimeValueFromInAppPurchases = new BigDecimal(0);
		mLifetimeValueFromVideoAds = new BigDecimal(0);
		mLastInAppPurchaseAmount = new BigDecimal(0);
		mLastInAppPurchaseDate = null;
		mLastWatchVideoAdDate = null;
		this.questProgressData = new ConcurrentHashMap();
		currentTheme = null;
	}

	/**
	 * Returns null for unknown ids; the quest queries test for that before reading a flag.
	 */
	private HashMap getQuestData(String questId){
		return (HashMap)this.questProgressData.get(questId);
	}
	
	public void setLastPuzzleViewVideoAdNotificationDate(Date date) {
		this.lastPuzzleViewAdNotificationDate = date;
		
		this.saveGameState();
	}
	
	/**
	 * Overwrites the counter that logWatchVideoAd increments.
	 */
	public void setNumberOfWatchedAds(int numberOfWatchedAds){
		this.watchAdsCounter = numberOfWatchedAds;
	}
	
	public void setPendingCoins(int pendingCoins) {
		this.pendingCoins = pendingCoins;
	}
	
	public void setPlayForConsecutiveDaysQuestReferenceDate(
			String playForConsecutiveDaysQuestReferenceDate) {
		this.playForConsecutiveDaysQuestReferenceDate = playForConsecutiveDaysQuestReferenceDate;
	}
	
	public void setPreviousInitialCoin(int previousInitialCoins) {
		this.previousInitialCoins = previousInitialCoins;
	}
	
	public void setRateMePopupOccurence(int rateMePopupOccurence) {
		this.rateMePopupOccurence = rateMePopupOccurence;
	}
	
	public void setShouldShowRewardPopup(boolean shouldShowRewardPopup) {
		this.shouldShowRewardPopup = shouldShowRewardPopup;
	}
	
	public void setSolvePuzzlesInADayQuestReferenceDate(String solvePuzzlesInADayQuestReferenceDate) {
		this.solvePuzzlesInADayQuestReferenceDate = solvePuzzlesInADayQuestReferenceDate;
	}
	
	/**
	 * Replaces the whole set; loadGame is the only caller.
	 */
	private void setSolvedPuzzles(ConcurrentSkipListSet<String> solvedPuzzles) {
		this.solvedPuzzles = solvedPuzzles;
	}
	
	private void setUnlockedBoosts(ConcurrentSkipListSet<String> unlockedBoosts) {
		this.unlockedBoosts = unlockedBoosts;
	}

	/**
	 * Maps each id in the flat set to its theme through the puzzle manager and records it per
	 * theme; ids the manager cannot resolve are lost when the set is cleared. The set is emptied
	 * even when it held nothing, and the result is not saved here.
	 */
	public void transitionSaveFileToNewFormat(PuzzleManager puzzleManager) {
		if (solvedPuzzles.size() > 0) {
			for(String puzzleId:this.solvedPuzzles){
				Puzzle puzzle = puzzleManager.getPuzzle(puzzleId);						
				if(puzzle!=null){
					this.addSolvedPuzzle(puzzle.getTheme(), puzzle.getIdentifier());
				}
			}
		}
		
		this.solvedPuzzles.clear();
	}
	
	/**
	 * Stores the flags as 1 or 0 together with the repeat count, replacing any previous entry for
	 * the quest id, then saves.
	 */
	public void updateQuestData(Quest quest){
		HashMap questData = new HashMap();
		
		questData.put("isCollected", this.booleanToInt(quest.isCollected()));
		questData.put("isCompleted", this.booleanToInt(quest.isCompleted()));
		questData.put("repeatCountProgress", quest.getRepeatCountProgress());
		questData.put("wasShown", this.booleanToInt(quest.wasShown()));
		
		questProgressData.put(quest.getIdentifier(),questData);
		
		this.saveGameState();
	}
	
	/**
	 * Applies the same pruning and summing as inAppPurchaseValueLast90Days. If parsing a key
	 * throws NumberFormatException, the error is logged and the sum so far is returned, leaving
	 * the remaining entries unsummed and unpruned.
	 */
	public BigDecimal watchVideoAdValueLast90Days() {
		HashMap<String, String> temp = new HashMap<String, String>(watchVideoAdRecord);
		
		BigDecimal amount = new BigDecimal(0);
		
		for(String dateString: temp.keySet()) {
			Date date = new Date();
			
			try {
				date = PlexiConstants.DATE_SAVING_FORMAT.parse(dateString);
			} catch (ParseException e) {
				Log.printStackTrace(e);
			} catch(NumberFormatException e) {
				KaErrorLog.getSharedInstance().logExceptionStack("watchVideoAdValueLast90Days Error", "NumberFormatException - datestring: " + dateString, e);
				Log.printStackTrace(e);
				return amount;
			}
			
			if(daysBetween(date, new Date()) <= 90) {
				amount = amount.add(new BigDecimal(temp.get(dateString)));
			} else {
				watchVideoAdRecord.remove(dateString);
			}
		}
		
		return amount;
	}


}
