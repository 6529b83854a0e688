/*
 * Keeps a key-to-Picture cache built from a PlexiwordConfig's pictures JSON and returns Pictures
 * by key. setGameConfig stores the config and fills the cache, and each EVENT_CONFIG_UPDATED event
 * refills it from that config, replacing the whole map at once. getPicture reads the cache first,
 * falls back to reading that one key from the config, and throws when neither yields a Picture, so
 * setGameConfig must run before it.
 */
package com.alvolor.plexiword.managers;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alvolor.events.Event;
import com.alvolor.events.EventListener;
import com.alvolor.plexiword.helpers.StringHelper;
import com.alvolor.plexiword.models.Picture;
import com.alvolor.sharedlibs.errorlog.KaErrorLog;
import com.alvolor.sharedlibs.utils.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class PictureManager implements EventListener {

	/**
	 * Null until setGameConfig; both loaders return early and getPicture throws while it is null.
	 */
	@Nullable
	private PlexiwordConfig config;

	/**
	 * Insertion-ordered in the order the config's keys were iterated; loadAllPictures replaces it
	 * whole rather than editing it.
	 */
	@NonNull
	private Map<String, Picture> pictures = new LinkedHashMap<>();

	/**
	 * If the Picture with the given key isn't ready and in the cache, we'll attempt to load it
	 * manually.
	 */
	@Nullable
	private Picture loadPictureFromConfig(@NonNull final String key) {

		if (this.config == null) {
			return null;
		}

		JSONObject configPictures = config.getPictures();

		try {
			// Any failure from here on, such as a missing key or field or a null pictures object,
			// lands in the catch, and the method returns null instead of throwing.
			JSONObject pictureJSON = configPictures.getJSONObject(key);
			String imageLink = pictureJSON.getString("url");

			HashMap<String, Object> mapPicture = new HashMap<>();
			mapPicture.put("host", pictureJSON.getString("host"));
			mapPicture.put("key", pictureJSON.getString("key"));
			mapPicture.put("url", imageLink);
			mapPicture.put("word", pictureJSON.getString("word"));
			mapPicture.put("filename", StringHelper.removeFileExtension(StringHelper.getLastPathComponent(imageLink)));
			// The stored extension is .jpg whatever the url ends with.
			mapPicture.put("fileExtension", ".jpg");

			Log.e("TEST", "getPictureFromConfig Puzzle with key: " + key
					+ " flight:" + config.getFlight() + " " + configPictures.length());

			return new Picture(mapPicture);

		} catch (Exception e) {
			Log.e("Plexiword", "Error loading Picture from config - Picture with key: " + key, e);
		}

		return null;
	}
	private void loadAllPictures() {
		PlexiwordConfig gameConfig = this.config;

		if (gameConfig == null) {
			Log.e("PictureManager", "gameConfig is null");
			return;
		}

		// Unlike loadPictureFromConfig, entries built here carry only key, url, filename and
		// fileExtension, with no host or word.
		JSONObject pictures = gameConfig.getPictures();

		if (pictures == null) {
			Log.e("PictureManager", "No pictures have been found");
			return;
		}

		Iterator<String> pictureKeys = pictures.keys();
		Map<String, Picture> mPicture = new LinkedHashMap<>();

		while (pictureKeys.hasNext()) {
			String key = pictureKeys.next();

			try {
				JSONObject jsonPicture = pictures.getJSONObject(key);
				String pictureUrl = jsonPicture.getString("url");

				HashMap<String, Object> pictureMap = new HashMap<>();
				pictureMap.put("key", jsonPicture.getString("key"));
				pictureMap.put("url", pictureUrl);
				pictureMap.put("filename", StringHelper.removeFileExtension(StringHelper.getLastPathComponent(pictureUrl)));
				pictureMap.put("fileExtension", ".jpg");

				// A bad entry is logged and skipped, so the remaining keys still load.
				mPicture.put(key, new Picture(pictureMap));
			} catch (Exception e) {
				Log.e("Plexiword", "Error updating Pictures with exception", e);
				KaErrorLog.getSharedInstance().logExceptionStack("Error Reading Picture from config", "Picture with key: " + key, e);
			}
		}

		// Assigned only after the loop, so getPicture sees the previous map until the new one is
		// complete; an early return above keeps the old cache.
		this.pictures = mPicture;
	}

	// PUBLIC METHODS

	@NonNull
	public Picture getPicture(@NonNull final String key) throws NullPointerException, IllegalStateException {

		if (this.config == null) {
			throw new IllegalStateException("this function cannot continue because gameConfig is null");
		}

		Picture picture = pictures.get(key);

		if (picture != null) {
			// Hands back a new Picture built from the cached entry's map, not the cached object.
			return new Picture(picture.hashMapValue());
		} else {
			// Cache miss: this key is read from the config but not added to the cache, so every
			// later miss for it reads the config again.
			picture = loadPictureFromConfig(key);

			if (picture == null) {
				Log.e("Plexiword", "Error getting the Picture from list - Picture with key: " + key + "\n" + "mPicture Size: " + pictures.size());

				JSONObject cp = this.config.getPictures();

				this.config.logConfigData();

				throw new NullPointerException("Error getting the Picture from list - Picture with key: " + key + "\n" + "mPicture Size: " + pictures.size() + " configGetPicturesLength:" + cp.length());
			}

			return picture;
		}
	}

	// EVENT LISTENER

	@Override
	public void onEvent(@NonNull Event event) {
		if (event.getName().equals("com.alvolor.plexiword.EVENT_CONFIG_UPDATED")) {
			this.loadAllPictures();
		}
	}

	// SETTERS

	public void setGameConfig(@NonNull PlexiwordConfig config) {
		this.config = config;
		this.loadAllPictures();
	}

}
