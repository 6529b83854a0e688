package com.alvolor.plexiword.managers;

import android.content.Context;

import com.alvolor.plexiword.helpers.StringHelper;
import com.alvolor.plexiword.models.Picture;
import com.alvolor.plexiword.models.Puzzle;
import com.alvolor.plexiword.plugins.ObjectExtension;
import com.alvolor.sharedlibs.JSONHelper;
import com.alvolor.sharedlibs.errorlog.KaErrorLog;
import com.alvolor.sharedlibs.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This manager loads the puzzle from the config and pictures from the Picture Manager
 */
public class PuzzleManager extends ObjectExtension {
    private Map<String, Puzzle> puzzles = new LinkedHashMap<String, Puzzle>(); //Puzzles will load with the order

    /**
     * Only enabled puzzles whose pictures all exist on disk, held as separate instances from those
     * in puzzles.
     */
    private Map<String, Puzzle> availablePuzzles = new LinkedHashMap<String, Puzzle>();


    private PlexiwordConfig plexiwordConfig;

    private PictureManager pictureManager;
    private Context context;

    public int PUZZLE_CHOICES_COUNT = 14;
    public int PUZZLE_TUTORIAL_CHOICES_COUNT = 14;

    /**
     * Set when the first parse failure triggers a server reload. It is never cleared, so there is
     * at most one reload per manager instance.
     */
    private boolean serverReloadAttempted = false;

    public PuzzleManager(Context context){

        this.context = context;
    }

    /**
     * Helper method to perform checks to see if a puzzle has all its pictures and is enable
     * @param puzzle
     * @return boolean value representing if the puzzle is playable
     */
    private boolean isPuzzleUsable(Puzzle puzzle) {
        //First ensure that every Picture in the Puzzle is loadable
        List<Picture> pictures = puzzle.getImages();
        // Stops at the first missing bitmap. An empty picture list passes this check, leaving the
        // result to the enable flag.
        for(Picture p : pictures){
            if(!PlexiwordImageHandler.bitmapExists(context, p.getFullFileName()))
            {
                Log.e("PuzzleManager", p.getFullFileName() + " does not exist");
                return false;
            }
        }
        //Ensure that the puzzle itself is also enabled
       return puzzle.isEnable();
    }

    /**
     * Returns a copy of the puzzle that holds only a copy of its first Picture.
     * @param puzzle
     * @return modified puzzle
     */
    private Puzzle copyPuzzleWithFirstImage(Puzzle puzzle){
        List<Picture> pictures = puzzle.getImages();
        // Throws if the puzzle has no pictures. Puzzles built in updatePuzzles always carry
        // exactly one.
        Picture displayedPicture = pictures.get(0);

        HashMap<String, Object> puzzleProperties = puzzle.hashMapValue();
        //Copy the picture so the stored puzzle's picture is not modified
        Picture picture1 = new Picture(displayedPicture.hashMapValue());
        List<Picture> picturesList = new ArrayList<Picture>();
        picturesList.add(picture1);
        puzzleProperties.put("images",picturesList);

        // A new Puzzle is built on each call, so changes made while solving do not reach the
        // stored one.
        return new Puzzle(puzzleProperties,PUZZLE_CHOICES_COUNT);
    }

    /**
     * Reads the puzzle config and fetches the required puzzle from it.
     * Instantiates a Puzzle using the JSON object with PUZZLE_CHOICES_COUNT choices
     * @param key identifier for the puzzle you want
     * @return consumable Puzzle object, else null.
     */
    private Puzzle createPuzzleFromConfig(String key) {

        // This is outside the try, so without setPlexiwordConfig it throws instead of returning
        // null.
        JSONObject puzzleConfigs = plexiwordConfig.getPuzzles();
        try {
            JSONObject obj = puzzleConfigs.getJSONObject(key);

            HashMap<String, Object> properties = new HashMap<String, Object>();

            properties.put("id",         obj.getString("id"));
            properties.put("word",       obj.getString("word").toLowerCase());
            properties.put("coinReward", obj.getInt("coinReward"));
            properties.put("enable",     obj.getString("enable"));
            properties.put("order",      obj.getInt("order"));
            properties.put("facebookShareImageUrl", obj.getString("facebookShareImageUrl"));
            properties.put("theme", obj.getString("theme"));

            String imageName = obj.getString("image");
            List<Picture> picturesList = new ArrayList<Picture>();

            picturesList.add(pictureManager.getPicture(imageName));

            //Properties with key "image" are added to the "images" property
            properties.put("images",picturesList);

            return new Puzzle(properties, PUZZLE_CHOICES_COUNT);

        } catch (Exception e) {
            // A missing or mistyped field, or an unknown key, ends here and the method returns
            // null.
            KaErrorLog.getSharedInstance().logExceptionStack("GetPuzzle Error", "Getting Puzzle from config", e);
        }

        return null;
    }

    private JSONObject loadTutorialConfig()
    {
        JSONObject tutorialConfig = null;
        try {
            // Read from the bundled file, not the server config; only the key that selects the
            // entry comes from the game config.
            tutorialConfig = JSONHelper.convertJSONStringToJSONObject(
                    this.context,
                    "json/TutorialPuzzle.json",
                    JSONHelper.JSONHelperMode.GET_FROM_BINARY);
        }catch (Exception e){
            Log.printStackTrace(e);
        }

        return tutorialConfig;
    }


    /**
     * Obtains a Puzzle used for solving
     * @param puzzleIdentifier
     * @return consumable Puzzle
     */
    public Puzzle getPuzzle(String puzzleIdentifier) {
        // Lookup by identifier; on a miss the same string is used as the config key.
        Puzzle puzzle      = puzzles.get(puzzleIdentifier);
        if(puzzle==null){
            //In the event that the puzzle is not loaded, create one from config
            return createPuzzleFromConfig(puzzleIdentifier);
        }
        else{
            return copyPuzzleWithFirstImage(puzzle);
        }
    }


    /**
     * The tutorial puzzle is a puzzle that should always be available. It should pull from a local JSON file
     * But still fetch the pictures from pictureManager.
     *
     * @return the tutorial Puzzle, else null
     */
    public Puzzle getTutorialPuzzle(){

        //Determine the key for the puzzle
        String key = "";
        try{
            key = plexiwordConfig.getGameConfigs().getString("tutorialPuzzle");
        }catch (JSONException or){
            Log.printStackTrace(or);
            key = "";
        }

        JSONObject tutorialConfig = loadTutorialConfig();

        //Iterate over the tutorial puzzle keys to get the tutorial puzzle
        Iterator keys = null;
        if(tutorialConfig!=null){
            keys = tutorialConfig.keys();
        }

        // Returns the first entry whose key matches. If that entry fails to parse the loop goes
        // on, but no other key can match, so null is returned.
        while(keys!=null && keys.hasNext()){
            String puzzleKey = (String) keys.next();
            if(puzzleKey.equals(key)){
                try
                {
                    JSONObject obj = tutorialConfig.getJSONObject(puzzleKey);

                    HashMap<String, Object> properties = new HashMap<String, Object>();

                    properties.put("id",obj.getString("id"));
                    properties.put("word", obj.getString("word").toLowerCase());
                    properties.put("coinReward", obj.getInt("coinReward"));
                    properties.put("enable", obj.getString("enable"));
                    properties.put("order", obj.getInt("order"));
                    properties.put("facebookShareImageUrl", obj.getString("facebookShareImageUrl"));
                    properties.put("theme", obj.getString("theme"));

                    //Handle the images section in the JSON file
                    JSONObject pictureJSONObject = JSONHelper.convertToJSONObject(obj.getString("images"));
                    List<Picture> picturesList = new ArrayList<Picture>();

                        JSONArray pl = pictureJSONObject.getJSONArray("images");
                        for(int i = 0; i < pl.length(); i++){
                            JSONObject pictureJSON = pl.getJSONObject(i);
                            String pictID = pictureJSON.getString("picture");
                            picturesList.add(pictureManager.getPicture(pictID));
                        }

                    //Pictures from the "images" section are added to the "images" property
                    properties.put("images",picturesList);


                    // Fills the remaining choices by cycling through the word's letters. Example:
                    // word "cat" with 14 choices gives 11 extra letters: c,a,t,c,a,t,c,a,t,c,a. A
                    // word longer than the choice count makes the array size negative and throws,
                    // which the catch below logs.
                    int remainingCount = PUZZLE_TUTORIAL_CHOICES_COUNT - obj.getString("word").length();
                    String[] requiredCharacters = new String[remainingCount];
                    String[] wordCharacters    = StringHelper.toArray(obj.getString("word"));
                    int nextWordCharacter = 0;
                    for(int i = 0; i < remainingCount; i++){
                        requiredCharacters[i] = wordCharacters[nextWordCharacter];
                        if(nextWordCharacter == obj.getString("word").length() - 1){
                            nextWordCharacter = 0;
                        }
                        else{
                            nextWordCharacter +=1;
                        }
                    }

                    Puzzle puzzle = new Puzzle(properties,requiredCharacters);
                    //Reveal the word on every picture of the tutorial puzzle
                    List<Picture> pictures = puzzle.getImages();
                    // Tutorial pictures start with the word already shown.
                    for(Picture p : pictures){
                        p.setWordRevealed(true);
                    }
                    return puzzle;
                }
                catch (Exception e)
                {
                    KaErrorLog.getSharedInstance().logExceptionStack("Error Reading Tutorial Puzzle from config", "Puzzle with key: "+puzzleKey, e);
                    // This flag is shared with updatePuzzles, so a failure on either path
                    // suppresses reloads from the other.
                    if(!serverReloadAttempted){
                        plexiwordConfig.loadFromServer();
                        serverReloadAttempted = true;
                    }
                }

            }
        }
        return null;
    }


    /**
     * This puzzle manager requires a plexiword config in order to run
     * @param config
     */
    public void setPlexiwordConfig(PlexiwordConfig config){
        plexiwordConfig = config;

        // pictureManager must already be set, because every entry calls it. With a null manager
        // every entry fails, is skipped, and a server reload is triggered.
        updatePuzzles();
    }

    /**
     * Handles puzzle update by re-parsing necessary information.
     * Notice we are supplying 2 seperate variables.
     * allPuzzles includes puzzles which may not be ready to be used and
     * availablePuzzles only holds enabled puzzles whose pictures all exist
     */
    public void updatePuzzles(){

        //Iterate over all puzzle configs and add them into this list
        JSONObject puzzleConfigs = plexiwordConfig.getPuzzles();
        Iterator keys = puzzleConfigs.keys();
        // Built in temporaries and assigned at the end, so the fields are never left half filled
        // and a failed entry cannot leave stale puzzles mixed with new ones.
        Map<String, Puzzle> availablePuzzlesTemp = new LinkedHashMap<String, Puzzle>();


        Map<String, Puzzle> allPuzzlesTemp = new LinkedHashMap<String, Puzzle>();

        while( keys.hasNext() ) {
            String key = (String) keys.next();
            try
            {
                JSONObject obj = puzzleConfigs.getJSONObject(key);

                HashMap<String, Object> properties = new HashMap<String, Object>();

                properties.put("id",obj.getString("id"));
                properties.put("word", obj.getString("word").toLowerCase());
                properties.put("coinReward", obj.getInt("coinReward"));
                properties.put("enable", obj.getString("enable"));
                properties.put("order", obj.getInt("order"));
                properties.put("facebookShareImageUrl", obj.getString("facebookShareImageUrl"));
                properties.put("theme", obj.getString("theme"));

                String imageName = obj.getString("image");
                List<Picture> picturesList = new ArrayList<Picture>();

                picturesList.add(pictureManager.getPicture(imageName));

                //Properties with key "image" are added to the "images" property
                properties.put("images",picturesList);

                Puzzle puzzle = new Puzzle(properties,PUZZLE_CHOICES_COUNT);
                // Keyed by the identifier from the parsed puzzle, not by the config key. A
                // repeated identifier keeps the later entry.
                allPuzzlesTemp.put(puzzle.getIdentifier(),puzzle);
                if(isPuzzleUsable(puzzle)) {
                    // A second instance, so the two maps never share a Puzzle object.
                    Puzzle consumablePuzzle = new Puzzle(properties, PUZZLE_CHOICES_COUNT);
                    availablePuzzlesTemp.put(puzzle.getIdentifier(),consumablePuzzle);
                }

            }
            catch (Exception e)
            {
                // A bad entry is skipped; the rest of the config still loads.
                KaErrorLog.getSharedInstance().logExceptionStack("Error Reading Puzzle from config", "Puzzle with key: "+key, e);
                if(!serverReloadAttempted){
                    plexiwordConfig.loadFromServer();//Refetch the info from the server
                    serverReloadAttempted = true;
                }
            }
        }

        availablePuzzles = availablePuzzlesTemp;
        puzzles = allPuzzlesTemp;
    }

    public Map<String, Puzzle> getAllPuzzles(){
        // Returns the live map, not a copy. It is replaced, not modified, on each update.
        return puzzles;
    }

    public boolean isPuzzleAvailable(String puzzleIdentifier){
        boolean foundPuzzleIdentifier = false;

        if(availablePuzzles.get(puzzleIdentifier)!=null){
            foundPuzzleIdentifier = true;
        }

        return foundPuzzleIdentifier;
    }

    public void setPictureManager(PictureManager pictureManager){

        this.pictureManager = pictureManager;

    }
}
