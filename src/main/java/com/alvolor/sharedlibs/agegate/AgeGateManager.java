/*
 * Tracks the user's stated age, persists it to "agegate.sav" through SaveLoadManager using its own
 * getJSON and update, and combines it with AgeGateConfig to decide which ad and analytics SDKs may
 * run. The constructor registers itself for JSON, builds the config, then loads saved state. Age 0
 * means no age yet, which drives the age picker. As consent datasource it allows any provider
 * unless the age is 1 to 12, then only providers whose class simple name is in the approved list.
 */
package com.alvolor.sharedlibs.agegate;

import android.content.Context;

import com.alvolor.plexiword.handlers.GameHandler;
import com.alvolor.plexiword.managers.PlexiwordConfig;
import com.alvolor.sharedlibs.SaveLoadManager;
import com.alvolor.sharedlibs.userConsent.KaUserConsent;
import com.alvolor.sharedlibs.userConsent.KaUserConsentManagerDatasource;
import com.alvolor.sharedlibs.utils.JsonIO;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AgeGateManager implements JsonIO, KaUserConsentManagerDatasource {

	private Context context;
	private GameHandler gameHandler;
	private SaveLoadManager saveLoadManager;
	private AgeGateConfig ageGateConfig;
	/**
	 * 0 means no age given; only values above 0 count as a real age elsewhere.
	 */
	private int age = 0;

	public AgeGateManager( GameHandler gameHandler, Context context, PlexiwordConfig plexiwordConfig) {
		this.gameHandler = gameHandler;
		this.context = context;
		this.saveLoadManager = new SaveLoadManager( context, "agegate.sav", null);
		saveLoadManager.setJsonIO( this);

		ageGateConfig = new AgeGateConfig( plexiwordConfig);

		saveLoadManager.load();
	}

	public ArrayList<String> getApprovedSdks() {
		ArrayList<String> approvedSdks = new ArrayList<String>();
		// Ad networks come first, then analytics networks; duplicates are not removed.
		approvedSdks.addAll( getGoogleCertifiedAdNetworks());
		approvedSdks.addAll( getFamilyModeAnalyticNetworks());
		return approvedSdks;
	}

	@Override
	public JSONObject getJSON() {
		JSONObject json = new JSONObject();
		try {
			// Only the age is persisted; config values come from PlexiwordConfig instead.
			json.put( "age", age);
		} catch (JSONException e) {
		}
		return json;
	}

	// Implement methods from KaUserConsentManagerDatasource

	@Override
	public boolean hasConsentForProvider(KaUserConsent niceConsent) {
		// Age 0 or 20 allows every provider; age 10 allows one only when its class simple name,
		// not the full name, is in getApprovedSdks.
		return !this.shouldOptOutOfAllNetworks() || getApprovedSdks().contains( niceConsent.getClass().getSimpleName());
	}

	public boolean shouldOnlyEnableGoogleCertifiedAdNetworks () {
		// Age 0 counts as under 13 here, so an unknown age follows familyModeUnder13.
		if ( age >= 13 && ageGateConfig.getFamilyModeOver13()) {
			return true;
		} else if (age < 13 && ageGateConfig.getFamilyModeUnder13()) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void update( JSONObject json) {
		if (json == null) {
			// A null state resets the age to 0, so the age picker is shown again.
			age = 0;
			return;
		}
		try {
			// A missing or non-integer age keeps the current value.
			age = json.getInt( "age");
		} catch (JSONException e) {
		}
	}

	public int getAge() {
		return age;
	}

	public AgeGateConfig getAgeGateConfig() {
		return ageGateConfig;
	}

	public ArrayList<String> getFamilyModeAnalyticNetworks() {
		return ageGateConfig.getFamilyModeAnalyticNetworks();
	}

	public ArrayList<String> getGoogleCertifiedAdNetworks() {
		return ageGateConfig.getGoogleCertifiedAdNetworks();
	}

	public boolean isAgeGateNewUser() {
		int ageVersion = 199;
		// A first-installed version code of 199 or above counts as a new user; 198 does not.
		if (gameHandler.getGameConfig().getFirstInstalledVersionCode( this.context) >= ageVersion) {
			return true;
		}
		return false;
	}
	
	public boolean isEnabled() {
		return ageGateConfig.isEnabled();
	}
	
	public void save() {
		// setAge does not persist on its own, so call this after changing the age.
		saveLoadManager.saveState();
	}

	public void setAge(int age) {
		this.age = age;
	}

	public void setEnabled(boolean enabled) {
		this.ageGateConfig.setEnabled( enabled);
	}

	public boolean shouldOptOutOfAllNetworks() {
		// Only ages 1 through 12 opt out; an unknown age of 0 does not.
		if ( age>0 ) {
			if ( age < 13) {
				return true;
			}
		}
		return false;
	}

	public boolean shouldShowAgePickerPopup() {
		return age <= 0;
	}
	
	public boolean shouldShowBlockingNoAdsIAPPopup() {
		// Age 0 is included, so an unknown age shows the popup whenever the under-13 family mode
		// is off.
		if (age < 13 && !ageGateConfig.getFamilyModeUnder13()) {
			return true;
		} else {
			return false;
		}
	}

	public void updateAgeGateConfig( PlexiwordConfig config) {
		ageGateConfig.updateWithConfig( config);
	}
}
