/*
 * Builds the game's set of enabled themes from the config's theme and puzzle JSON. Each puzzle is
 * grouped under the theme that its "theme" field names. Each theme's JSON then gets sorted
 * "puzzles" and "enabledPuzzles" arrays before a Theme is built from it. setConfig triggers the
 * rebuild, which swaps in a new key-to-Theme map only when the whole pass finishes.
 */
package com.alvolor.plexiword.managers;

import androidx.annotation.Nullable;

import com.alvolor.plexiword.models.Theme;
import com.alvolor.plexiword.plugins.ObjectExtension;
import com.alvolor.sharedlibs.utils.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThemeManager extends ObjectExtension {

	/**
	 * Held weakly, so getConfig returns null once the config object is collected.
	 */
	private WeakReference<PlexiwordConfig> configRef;
	private HashMap<String, Theme> themesByKey = new HashMap<String, Theme>();

	/**
	 * Sorts as plain strings, so ["p2","p10","p1"] becomes ["p1","p10","p2"], not numeric order.
	 */
	private JSONArray sortedStrings(JSONArray array) throws JSONException {
		ArrayList<String> sortedArray = new ArrayList<String>();
		for(int i = 0; i < array.length(); i++) {
			sortedArray.add(array.getString(i));
		}

		Collections.sort(sortedArray);

		return new JSONArray(sortedArray);
	}

	@Nullable
	private Theme copyTheme(Theme theme) {
		if(theme == null) return null;

		HashMap<String, Object> map = theme.hashMapValue();
		return new Theme(map);
	}

	private void rebuildThemes() {
		try {
			HashMap<String, Theme> themes = new HashMap<String, Theme>();
			PlexiwordConfig config = configRef.get();
			JSONObject configThemes = config.getThemes();

			JSONObject configPuzzles = config.getPuzzles();

			Iterator<String> themeKeys = configThemes.keys();
			Iterator<String> puzzleKeys = configPuzzles.keys();

			HashMap<String, JSONArray> themePuzzles = new HashMap<String, JSONArray>();
			HashMap<String, JSONArray> enabledThemePuzzles = new HashMap<String, JSONArray>();

			while(themeKeys.hasNext()){
				String key = themeKeys.next();
				themePuzzles.put(key, new JSONArray());
				enabledThemePuzzles.put(key, new JSONArray()); // only collects enabled puzzles
			}

			while(puzzleKeys.hasNext()) {
				try {
					String key = puzzleKeys.next();
					JSONObject puzzleConfig = configPuzzles.getJSONObject(key);
					// A puzzle whose JSON lacks "theme" throws and is skipped by the catch below;
					// one naming an unknown theme gets null here and is only logged.
					JSONArray puzzles = themePuzzles.get(puzzleConfig.getString("theme"));
					JSONArray enabledPuzzles = enabledThemePuzzles.get(puzzleConfig.getString("theme"));


					if(puzzles != null) {
						puzzles.put(key);
						// Only the exact string "1" enables. If "enable" is missing, the puzzle is
						// already in the full list when this throws, so it counts toward the theme
						// but not as enabled.
						if(puzzleConfig.getString("enable").equals("1")) {
							enabledPuzzles.put(key);
						}
					} else {
						Log.v("Themes", "Puzzle: " + key + " doesn't belong to available themes!");
					}
				} catch (JSONException e) {
				}
			}

			// populate themes with puzzles

			for(String key : themePuzzles.keySet()) {
				try {
					// A non-object theme entry throws ClassCastException, which the inner catch
					// does not handle; the outer catch then abandons the whole rebuild and
					// themesByKey stays as before.
					JSONObject themeConfig = (JSONObject) configThemes.get(key);

					// Writes into the config's own theme JSON, so the config object carries these
					// arrays after a rebuild.
					themeConfig.put("puzzles", sortedStrings(themePuzzles.get(key)));
					themeConfig.put("enabledPuzzles", sortedStrings(enabledThemePuzzles.get(key)));


					Theme theme = new Theme(themeConfig);
					if(theme.getEnable() == 0) continue; // don't add disabled themes

					themes.put(key, theme);
				} catch (JSONException e) {
				}
			}

			// Replaced in one assignment, so readers never see a half-filled map.
			themesByKey = themes;
		} catch (Exception e) {
		}
	}

	public void setConfig(PlexiwordConfig config) {
		if(config != null) {
			configRef = new WeakReference<PlexiwordConfig>(config);
			rebuildThemes();
		}
	}

	public PlexiwordConfig getConfig() {
		return (configRef != null) ? configRef.get() : null;
	}

	public Theme getThemeWithKey(String key) {
		return copyTheme(themesByKey.get(key));
	}

	public ArrayList<Theme> getThemes() {
		// A new list over the stored Theme objects, not copies, in HashMap order, which is
		// unspecified.
		return new ArrayList<Theme>(themesByKey.values());
	}
}
