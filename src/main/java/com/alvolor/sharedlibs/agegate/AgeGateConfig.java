/*
 * Holds age-gate settings taken from a PlexiwordConfig: family-mode flags, default age and show
 * level from the game-config JSON, plus lists of certified ad-network and analytics class names.
 * updateWithConfig can be called again to refresh; the scalar settings are read with fallback
 * values each time, while each list is replaced only when the config returns a non-null array. The
 * enabled flag is never read from config; only setEnabled changes it. Getters return the stored
 * values, except the default age, which is clamped into a range.
 */
package com.alvolor.sharedlibs.agegate;

import com.alvolor.plexiword.helpers.JsonGetterHelper;
import com.alvolor.plexiword.managers.PlexiwordConfig;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Class that handles the configuration for the AgeGateManager. **/
public class AgeGateConfig {
	/**
	 * Not touched by updateWithConfig; false until setEnabled is called.
	 */
	private boolean enabled;
	private boolean familyModeOver13 = false;
	private boolean familyModeUnder13 = false;
	/**
	 * Raw value; getFamilyModeDefaultAge clamps it before use.
	 */
	private int familyModeDefaultAge = 99;
	private boolean familyModeStartWithGrayButton = false;
	private int familyModeShowLevel = 3;
	private ArrayList<String> googleCertifiedAdNetworks = new ArrayList<String>();
	private ArrayList<String> familyModeAnalyticNetworks = new ArrayList<String>();


	public AgeGateConfig(PlexiwordConfig config) {
		updateWithConfig(config);
	}
	
	public void updateWithConfig(PlexiwordConfig config) {
		JSONObject gameConfig = config.getGameConfigs();
		
		// These flags come from integer config values and fall back to false.
		familyModeOver13 = JsonGetterHelper.getBooleanFromInt( gameConfig, "familyModeOver13", false);
		familyModeUnder13 = JsonGetterHelper.getBooleanFromInt( gameConfig, "familyModeUnder13", false);
		familyModeDefaultAge = JsonGetterHelper.getInt( gameConfig, "familyModeDefaultAge", 99);
		familyModeStartWithGrayButton = JsonGetterHelper.getBooleanFromInt( gameConfig, "familyModeStartWithGrayButton", false);
		familyModeShowLevel = JsonGetterHelper.getInt( gameConfig, "familyModeShowLevel", 3);
		
		// A null array keeps the previous list.
		JSONArray adNetworks = config.getGoogleCertifiedAdNetworks();
		if (adNetworks != null) {
			ArrayList<String> newAdNetworks = new ArrayList<String>();
			for (int i = 0; i < adNetworks.length(); i++) {
				try {
					// An entry that is not an object or lacks the key is skipped silently; for
					// example [{adNetworkClassName:"A"},{}] gives ["A"].
					JSONObject adObj = adNetworks.getJSONObject( i);
					newAdNetworks.add( adObj.getString( "adNetworkClassName"));
				} catch (JSONException e) {
				}
			}
			// A fresh list replaces the old one, so lists handed out earlier keep their old
			// contents.
			googleCertifiedAdNetworks = newAdNetworks;
		}
		
		JSONArray certifiedAnalyticNetwors = config.getFamilyModeAnalyticNetworks();
		if (certifiedAnalyticNetwors != null) {
			ArrayList<String> newCertifiedAnalyticNetwors = new ArrayList<String>();
			for (int i = 0; i < certifiedAnalyticNetwors.length(); i++) {
				try {
					JSONObject adObj = certifiedAnalyticNetwors.getJSONObject( i);
					// Analytics entries are read from "className", not "adNetworkClassName".
					newCertifiedAnalyticNetwors.add( adObj.getString( "className"));
				} catch (JSONException e) {
				}
			}
			familyModeAnalyticNetworks = newCertifiedAnalyticNetwors;
		}
	}

	public ArrayList<String> getFamilyModeAnalyticNetworks() {
		// Returns the stored list itself, so callers' changes affect this config.
		return familyModeAnalyticNetworks;
	}

	public int getFamilyModeDefaultAge() {
		// Values outside 1..60 give 61: the default 99 gives 61, 0 gives 61, 45 gives 45.
		if (familyModeDefaultAge > 60 || familyModeDefaultAge <= 0) {
			return 61;
		} else {
			return familyModeDefaultAge;
		}
	}

	public boolean getFamilyModeOver13() {
		return familyModeOver13;
	}

	public int getFamilyModeShowLevel() {
		return familyModeShowLevel;
	}

	public boolean getFamilyModeUnder13() {
		return familyModeUnder13;
	}

	public ArrayList<String> getGoogleCertifiedAdNetworks() {
		return googleCertifiedAdNetworks;
	}

	public boolean isEnabled() {
		return enabled;
	}
	
	public boolean isFamilyModeStartWithGrayButton() {
		return familyModeStartWithGrayButton;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setFamilyModeDefaultAge(int familyModeDefaultAge) {
		this.familyModeDefaultAge = familyModeDefaultAge;
	}

	public void setFamilyModeOver13(boolean familyModeOver13) {
		this.familyModeOver13 = familyModeOver13;
	}

	public void setFamilyModeStartWithGrayButton(boolean familyModeStartWithGrayButton) {
		this.familyModeStartWithGrayButton = familyModeStartWithGrayButton;
	}

	public void setFamilyModeUnder13(boolean familyModeUnder13) {
		this.familyModeUnder13 = familyModeUnder13;
	}

	public void setGoogleCertifiedAdNetworks(
			ArrayList<String> googleCertifiedAdNetworks) {
		// Keeps the caller's list; the next config update with a non-null array replaces it.
		this.googleCertifiedAdNetworks = googleCertifiedAdNetworks;
	}
	
}
