/*
 * Keeps six per-user tallies, each mapping a string key to an integer, in concurrent maps. It
 * writes them together as one JSON object to a local save file and hands out the same JSON shape
 * for cloud saving. load() reads the file and loadCloudData() takes a supplied object; each
 * rebuilds every map from the sub-object named like its field and then calls save(). save()
 * coalesces requests: while a background write runs, later calls only set a pending flag, and
 * onSaveFinished() starts one more write when that thread ends, so at most one writer thread runs
 * at a time.
 */
package com.alvolor.plexiword.managers.deals;

import android.content.Context;

import com.alvolor.android.lib.savefilehelper.SaveFileHelper;
import com.alvolor.sharedlibs.utils.Log;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DealsUserData{

    /**
     * Each map's field name is also its key in the saved file and in cloud data, so renaming a
     * field without changing those string keys breaks reading older saves.
     */
    public ConcurrentHashMap<String, Integer> searchedQuests;
    public ConcurrentHashMap<String, Integer> rewardedQuests;
    public ConcurrentHashMap<String, Integer> visitedPromos;
    public ConcurrentHashMap<String, Integer> rewardedPromos;


    public ConcurrentHashMap<String, Integer> shownCrossPromoPopups;
    public ConcurrentHashMap<String, Integer> rewardedDeals;

    /**
     * Kept from the constructor and passed to SaveFileHelper for every file read and write.
     */
    private Context context;
    /**
     * Both flags are only changed inside save() or onSaveFinished(), which are synchronized on
     * this object. isSaving is true while a background thread is writing, and savePending records
     * that another save was asked for meanwhile.
     */
    private boolean isSaving;
    private boolean savePending;

    /**
     * Init all the hashmaps + class variable
     * @param context
     */
    public DealsUserData(Context context)
    {
        this.context = context;

        searchedQuests = new ConcurrentHashMap<>();
        rewardedQuests = new ConcurrentHashMap<>();
        visitedPromos = new ConcurrentHashMap<>();

        rewardedPromos = new ConcurrentHashMap<>();
        shownCrossPromoPopups = new ConcurrentHashMap<>();
        rewardedDeals = new ConcurrentHashMap<>();
    }

    /**
     * Callback for when save is finished. If a save was requested
     * in the meantime, saves again. The success flag is not checked.
     * @param success
     */
    private synchronized void onSaveFinished(boolean success){
        // isSaving is cleared before calling save(), so the pending request starts a fresh thread
        // instead of only setting savePending again.
        isSaving = false;
        // Any number of save() calls during one write collapse into a single follow-up write,
        // which serializes the maps as they are when that second thread runs.
        if(savePending){
            savePending = false;
            save();
        }
    }

    /**
     * Save in another thread
     */
    private void saveInBackground(){
        // Set while save()'s lock is still held and before the thread starts, so a concurrent
        // save() sees a write in progress and only marks it pending.
        isSaving = true;

        Thread backgroundThread = new Thread(new Runnable() {
            // Stays false if building the JSON throws, in which case onSaveFinished() receives
            // false and no file write was attempted.
            boolean saved;
            @Override
            public void run() {

                JSONObject jsonObject = new JSONObject();
                try {
                    // The maps are read when the thread runs, not when save() was called, so
                    // changes made in between are included.
                    jsonObject.put("searchedQuests", new JSONObject(searchedQuests));
                    jsonObject.put("rewardedQuests", new JSONObject(rewardedQuests));
                    jsonObject.put("visitedPromos", new JSONObject(visitedPromos));
                    jsonObject.put("rewardedPromos", new JSONObject(rewardedPromos));
                    jsonObject.put("shownCrossPromoPopups", new JSONObject(shownCrossPromoPopups));
                    jsonObject.put("rewardedDeals", new JSONObject(rewardedDeals));

                    // The file name must match the one load() reads, or saved data would never be
                    // found.
                    saved = SaveFileHelper.save(context, "dealsUserData.sav", jsonObject.toString());
                } catch (JSONException e) {
                    Log.printStackTrace(e);
                }

                // Runs on the background thread after the try block, including after a
                // JSONException, so the saving flag is cleared and any pending save still starts.
                onSaveFinished(saved);
            }
        });

        backgroundThread.start();
    }

    /**
     * Builds the same six-key object that the file holds, so its result can be fed back through
     * loadCloudData(). If an exception occurs, it is logged and the partly filled object is
     * returned.
     */
    public JSONObject getCloudSaveData()
    {
        JSONObject cloudResult = new JSONObject();

        try
        {
            cloudResult.put("searchedQuests", new JSONObject(searchedQuests));
            cloudResult.put("rewardedQuests", new JSONObject(rewardedQuests));
            cloudResult.put("visitedPromos", new JSONObject(visitedPromos));
            cloudResult.put("rewardedPromos", new JSONObject(rewardedPromos));
            cloudResult.put("shownCrossPromoPopups", new JSONObject(shownCrossPromoPopups));
            cloudResult.put("rewardedDeals", new JSONObject(rewardedDeals));
        }
        catch(Exception e)
        {
            Log.printStackTrace(e);
        }

        return cloudResult;
    }

    public void load()
    {
        // A null result returns before any map is touched or save() is called, so the maps keep
        // their constructor-empty or current contents.
        String jsonString = SaveFileHelper.loadDataAsString(context, "dealsUserData.sav");

        if (jsonString == null)
            return;

        // If parsing fails, dealsJSON stays null. Every block below then throws inside its own
        // try, logs the error and leaves that map empty.
        JSONObject dealsJSON = null;
        try {
            dealsJSON = new JSONObject(jsonString);
        } catch (JSONException e) {
            Log.printStackTrace(e);
        }

        ConcurrentHashMap<String, Integer> tempMap;
        Iterator<String> keys;
        String currKey;

        // Load searchedQuests

        tempMap = new ConcurrentHashMap<>();

        // Entries go into a fresh map first. A missing key or an unreadable value stops that block
        // with only the entries read so far, and the field is replaced either way, so one bad
        // section does not stop the others from loading.
        try{
            JSONObject hashMap = dealsJSON.getJSONObject("searchedQuests");

            keys = hashMap.keys();

            while(keys.hasNext()){
                currKey = keys.next();
                tempMap.put(currKey, hashMap.getInt(currKey));
            }
        }catch (Exception e){
            Log.printStackTrace(e);
        }

        // The field gets a new map rather than having the old one cleared, so any reference taken
        // to the previous map keeps showing the old entries.
        searchedQuests = new ConcurrentHashMap<String, Integer>(tempMap);

        // Load rewardedQuests

        tempMap = new ConcurrentHashMap<>();

        try{
            JSONObject hashMap = dealsJSON.getJSONObject("rewardedQuests");

            keys = hashMap.keys();

            while(keys.hasNext()){
                currKey = keys.next();
                tempMap.put(currKey, hashMap.getInt(currKey));
            }
        }catch (Exception e){
            Log.printStackTrace(e);
        }

        rewardedQuests = new ConcurrentHashMap<String, Integer>(tempMap);

        // Load visitedPromos
        tempMap = new ConcurrentHashMap<>();

        try{
            JSONObject hashMap = dealsJSON.getJSONObject("visitedPromos");

            keys = hashMap.keys();

            while(keys.hasNext()){
                currKey = keys.next();
                tempMap.put(currKey, hashMap.getInt(currKey));
            }
        }catch (Exception e){
            Log.printStackTrace(e);
        }

        visitedPromos = new ConcurrentHashMap<String, Integer>(tempMap);

        // Load rewardedPromos

        tempMap = new ConcurrentHashMap<>();

        try{
            JSONObject hashMap = dealsJSON.getJSONObject("rewardedPromos");

            keys = hashMap.keys();

            while(keys.hasNext()){
                currKey = keys.next();
                tempMap.put(currKey, hashMap.getInt(currKey));
            }
        }catch (Exception e){
            Log.printStackTrace(e);
        }

        rewardedPromos = new ConcurrentHashMap<String, Integer>(tempMap);

        // Load shownCrossPromoPopups

        tempMap = new ConcurrentHashMap<>();

        try{
            JSONObject hashMap = dealsJSON.getJSONObject("shownCrossPromoPopups");

            keys = hashMap.keys();

            while(keys.hasNext()){
                currKey = keys.next();
                tempMap.put(currKey, hashMap.getInt(currKey));
            }
        }catch (Exception e){
            Log.printStackTrace(e);
        }

        shownCrossPromoPopups = new ConcurrentHashMap<String, Integer>(tempMap);

        // Load rewardedDeals

        tempMap = new ConcurrentHashMap<>();

        try{
            JSONObject hashMap = dealsJSON.getJSONObject("rewardedDeals");

            keys = hashMap.keys();

            while(keys.hasNext()){
                currKey = keys.next();
                tempMap.put(currKey, hashMap.getInt(currKey));
            }
        }catch (Exception e){
            Log.printStackTrace(e);
        }

        rewardedDeals = new ConcurrentHashMap<String, Integer>(tempMap);

        // Writes the just-loaded state back right away. After a parse failure, the maps are empty
        // at this point, and that emptiness is what gets written.
        save();
    }

    /**
     * Same rebuild as load(), but from a supplied object. If loadData is null, each block throws
     * and logs, so all six maps end up empty before save() runs.
     */
    public void loadCloudData(JSONObject loadData) {
        ConcurrentHashMap<String, Integer> tempMap;
        Iterator<String> keys;
        String currKey;

        tempMap = new ConcurrentHashMap<>();

        try {
            JSONObject hashMap = loadData.getJSONObject("searchedQuests");

            keys = hashMap.keys();

            while (keys.hasNext()) {
                currKey = keys.next();
                tempMap.put(currKey, hashMap.getInt(currKey));
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
        }

        searchedQuests = new ConcurrentHashMap<String, Integer>(tempMap);

        // Load rewardedQuests

        tempMap = new ConcurrentHashMap<>();

        try {
            JSONObject hashMap = loadData.getJSONObject("rewardedQuests");

            keys = hashMap.keys();

            while (keys.hasNext()) {
                currKey = keys.next();
                tempMap.put(currKey, hashMap.getInt(currKey));
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
        }

        rewardedQuests = new ConcurrentHashMap<String, Integer>(tempMap);

        // Load visitedPromos
        tempMap = new ConcurrentHashMap<>();

        try {
            JSONObject hashMap = loadData.getJSONObject("visitedPromos");

            keys = hashMap.keys();

            while (keys.hasNext()) {
                currKey = keys.next();
                tempMap.put(currKey, hashMap.getInt(currKey));
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
        }

        visitedPromos = new ConcurrentHashMap<String, Integer>(tempMap);

        // Load rewardedPromos

        tempMap = new ConcurrentHashMap<>();

        try {
            JSONObject hashMap = loadData.getJSONObject("rewardedPromos");

            keys = hashMap.keys();

            while (keys.hasNext()) {
                currKey = keys.next();
                tempMap.put(currKey, hashMap.getInt(currKey));
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
        }

        rewardedPromos = new ConcurrentHashMap<String, Integer>(tempMap);

        // Load shownCrossPromoPopups

        tempMap = new ConcurrentHashMap<>();

        try {
            JSONObject hashMap = loadData.getJSONObject("shownCrossPromoPopups");

            keys = hashMap.keys();

            while (keys.hasNext()) {
                currKey = keys.next();
                tempMap.put(currKey, hashMap.getInt(currKey));
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
        }

        shownCrossPromoPopups = new ConcurrentHashMap<String, Integer>(tempMap);

        // Load rewardedDeals

        tempMap = new ConcurrentHashMap<>();

        try {
            JSONObject hashMap = loadData.getJSONObject("rewardedDeals");

            keys = hashMap.keys();

            while (keys.hasNext()) {
                currKey = keys.next();
                tempMap.put(currKey, hashMap.getInt(currKey));
            }
        } catch (Exception e) {
            Log.printStackTrace(e);
        }

        rewardedDeals = new ConcurrentHashMap<String, Integer>(tempMap);

        // Persists the cloud state to the local file, so a later load() returns it.
        save();
    }

    /**
     * Save. Won't actually save immediately if there is a save already going on
     * instead it will set savePending to true so it saves when 1st one is finished.
     */
    public synchronized void save(){

        // The check and the start of a thread happen under the same lock as onSaveFinished(), so a
        // finishing thread cannot clear isSaving between this test and the branch taken.
        if(!isSaving){
            saveInBackground();
        }else{
            savePending = true;
        }
    }

}
