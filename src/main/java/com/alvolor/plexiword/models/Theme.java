/*
 * Models one puzzle theme built from either a JSONObject or a string-keyed map: key, name,
 * difficulty, image, cost, display order, an enable flag and two lists of puzzle strings. Each
 * source has a matching writer. JSONValue emits the keys the JSON constructor reads, and
 * hashMapValue emits the keys the map constructor reads, so either pair round-trips. Both
 * constructors start from the same defaults: empty strings, Easy difficulty, cost
 * Integer.MAX_VALUE, order and enable 0, and empty lists. isSpecialOffer derives an offer flag
 * from cost and key.
 */
package com.alvolor.plexiword.models;

import androidx.annotation.NonNull;

import com.alvolor.sharedlibs.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Theme {

    /**
     * The constructors fall back to DIFFICULTY_EASY, and nothing here checks that a parsed
     * difficulty matches one of these labels.
     */
    public static final String DIFFICULTY_EASY = "Easy";
    public static final String DIFFICULTY_HARD = "Hard";
    public static final String DIFFICULTY_EXTREME = "Extreme";
    public static final String DIFFICULTY_SPECIAL_OFFER = "SpecialOffer";

    @NonNull
    private final String key;

    @NonNull
    private final String name;

    @NonNull
    private final String difficulty;

    @NonNull
    private final String image;

    private final int cost;

    private final int orderInUI;

    @NonNull
    private final ArrayList<String> puzzles;

    @NonNull
    private final ArrayList<String> enabledPuzzles;

    private final int enable;


    public Theme(@NonNull JSONObject jsonObject) {

        // Values are staged in locals because the final fields can be assigned only once. That
        // assignment must come after the try, so every field is still set when a read fails.
        String tmpKey = "";
        String tmpName = "";
        String tmpDifficulty = DIFFICULTY_EASY;
        String tmpImage = "";
        // With this default, a theme whose cost was never read does not count as a special offer
        // in isSpecialOffer.
        int tmpCost = Integer.MAX_VALUE;
        int tmpOrderInUI = 0;
        int tmpEnable = 0;

        this.puzzles = new ArrayList<>();
        this.enabledPuzzles = new ArrayList<>();

        // Reading stops at the first missing or mistyped key. Keys read before it keep their
        // parsed values and later ones keep defaults, so a missing "orderInUI" leaves orderInUI
        // and enable at 0 and both puzzle lists empty.
        try {
            tmpKey = jsonObject.getString("key");
            tmpName = jsonObject.getString("name");
            tmpDifficulty = jsonObject.getString("difficulty");
            tmpImage = jsonObject.getString("image");
            tmpCost = jsonObject.getInt("cost");
            tmpOrderInUI = jsonObject.getInt("orderInUI");
            tmpEnable = jsonObject.getInt("enable");

            JSONArray puzzlesJsonArray = jsonObject.getJSONArray("puzzles");
            // A failure partway through this array leaves the entries added so far in puzzles,
            // because the list is filled directly rather than staged.
            for (int i = 0; i < puzzlesJsonArray.length(); i++) {
                this.puzzles.add(puzzlesJsonArray.getString(i));
            }

            JSONArray enabledPuzzlesJSONArray = jsonObject.getJSONArray("enabledPuzzles");
            for (int i = 0; i < enabledPuzzlesJSONArray.length(); i++) {
                this.enabledPuzzles.add(enabledPuzzlesJSONArray.getString(i));
            }

        }
        catch (JSONException e) {
            Log.e("Model_Theme", "JSONException encountered in constructor.", e);
        }

        this.key = tmpKey;
        this.name = tmpName;
        this.difficulty = tmpDifficulty;
        this.image = tmpImage;
        this.cost = tmpCost;
        this.orderInUI = tmpOrderInUI;
        this.enable = tmpEnable;

    }


    @NonNull
    public JSONObject JSONValue() throws JSONException {
        JSONObject jsonObject = new JSONObject();

        jsonObject.put("key", this.key);
        jsonObject.put("name", this.name);
        jsonObject.put("difficulty", this.difficulty);
        jsonObject.put("image", this.image);
        jsonObject.put("cost", this.cost);
        jsonObject.put("orderInUI", this.orderInUI);
        jsonObject.put("enable", this.enable);

        JSONArray puzzlesJsonArray = new JSONArray();

        for (String puzzle : puzzles) {
            puzzlesJsonArray.put(puzzle);
        }

        jsonObject.put("puzzles", puzzlesJsonArray);

        JSONArray enabledPuzzlesJsonArray = new JSONArray();

        for (String puzzle : enabledPuzzles) {
            enabledPuzzlesJsonArray.put(puzzle);
        }

        jsonObject.put("enabledPuzzles", enabledPuzzlesJsonArray);

        return jsonObject;
    }

    @NonNull
    public HashMap<String, Object> hashMapValue() {
        // Stores the list fields themselves rather than copies, so changes made to the returned
        // lists show up in this theme.
        HashMap<String, Object> values = new HashMap<>();
        values.put("key", key);
        values.put("name", name);
        values.put("difficulty", difficulty);
        values.put("image", image);
        values.put("cost", cost);
        values.put("orderInUI", orderInUI);
        values.put("puzzles", puzzles);
        values.put("enable",enable);
        values.put("enabledPuzzles",enabledPuzzles);

        return values;
    }

    public Theme(@NonNull HashMap<String, Object> obj) {

        String tmpKey = "";
        String tmpName = "";
        String tmpDifficulty = DIFFICULTY_EASY;
        String tmpImage = "";
        int tmpCost = Integer.MAX_VALUE;
        int tmpOrderInUI = 0;
        // A raw ArrayList accepts any ArrayList for puzzles; its elements are not checked to be
        // strings.
        ArrayList tmpPuzzles = new ArrayList();
        ArrayList<String> tmpEnabledPuzzles = new ArrayList<>();
        int tmpEnable = 0;

        Object object = obj.get("key");
        if (object != null) {
            tmpKey = (String) object;
        }
        else {
            Log.e("Model_Theme", "key is null. used an empty string");
        }

        object = obj.get("name");
        if (object != null) {
            tmpName = (String) object;
        }
        else {
            Log.e("Model_Theme", "name is null. used an empty string");
        }

        object = obj.get("difficulty");
        if (object != null) {
            tmpDifficulty = (String) object;
        }
        else {
            Log.e("Model_Theme", "difficulty is null. used Easy");
        }

        object = obj.get("image");
        if (object != null) {
            tmpImage = (String) object;
        }
        else {
            Log.e("Model_Theme", "image is null. used an empty string");
        }

        object = obj.get("cost");
        if (object != null) {
            // The (int) cast unboxes an Integer, so a value of another type, such as a Long,
            // throws ClassCastException out of the constructor; only the two list reads catch that
            // exception.
            tmpCost = (int) object;
        }
        else {
            Log.e("Model_Theme", "cost is null. used 2147483647");
        }

        object = obj.get("orderInUI");
        if (object != null) {
            tmpOrderInUI = (int)object;
        }
        else {
            Log.e("Model_Theme", "order in ui is null. used 0");
        }

        // A value that is not an ArrayList is logged, and the empty default list is kept.
        try {
            object = obj.get("puzzles");
            if (object != null) {
                tmpPuzzles = (ArrayList) object;
            }
            else {
                Log.e("Model_Theme", "puzzles is null. used an empty list");
            }
        }
        catch (ClassCastException e) {
            Log.e("Model_Theme", "puzzle object is not an ArrayList", e);
        }

        try {
            object = obj.get("enabledPuzzles");
            if (object != null) {
                // The generic cast is unchecked, so only the ArrayList type is verified here, not
                // that the entries are strings.
                tmpEnabledPuzzles = (ArrayList<String>) object;
            }
            else {
                Log.e("Model_Theme", "enabled puzzles is null. used an empty list");
            }
        }
        catch (ClassCastException e) {
            Log.e("Model_Theme", "enabled puzzle object is not an ArrayList", e);
        }

        object = obj.get("enable");
        if (object != null) {
            tmpEnable = (int)object;
        }
        else {
            Log.e("Model_Theme", "enable is null. used 0");
        }

        this.key = tmpKey;
        this.name = tmpName;
        this.difficulty = tmpDifficulty;
        this.image = tmpImage;
        this.cost = tmpCost;
        this.orderInUI = tmpOrderInUI;
        this.puzzles = tmpPuzzles;
        this.enable = tmpEnable;
        this.enabledPuzzles = tmpEnabledPuzzles;
    }


    @NonNull
    public String getKey() {
        return this.key;
    }

    @NonNull
    public String getName() {
        return this.name;
    }

    @NonNull
    public String getDifficulty() {
        return this.difficulty;
    }

    @NonNull
    public String getImage() {
        return this.image;
    }

    public int getCost() {
        return this.cost;
    }

    public int getOrderInUI() {
        return this.orderInUI;
    }

    @NonNull
    public ArrayList<String> getPuzzles() {
        // Returns the live list, so callers that modify it change this theme.
        return this.puzzles;
    }

    @NonNull
    public JSONObject getJSONData() {
        // Builds the JSON from hashMapValue, so it has the same keys as JSONValue without a
        // checked exception; JSONObject's map constructor converts the lists.
        return new JSONObject(this.hashMapValue());
    }

    public boolean isSpecialOffer() {
        // True only for a cost of zero or below on any key other than "classic". For example, key
        // "autumn" with cost 0 gives true, while the default cost Integer.MAX_VALUE gives false.
        return (cost <= 0 && !key.equals("classic"));
    }

    public int getEnable()
    {
        return enable;
    }

    @NonNull
    public ArrayList<String> getEnabledPuzzles()
    {
        return enabledPuzzles;
    }
}
