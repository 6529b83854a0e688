/*
 * Counts completed levels toward a threshold that may be fractional. Callers start it, add one per
 * level, poll isSatisfied, and call onTriggerSuccess to carry the remainder forward. Both counters
 * round-trip through getJSON and update.
 */
package com.alvolor.plexiword.managers.adsettings.triggers;

import org.json.JSONException;
import org.json.JSONObject;

public class LevelTrigger extends Trigger {

	public LevelTrigger() {

	}

	private double levelInterval;
	private double currentInterval;

	/**
	 * The counter is capped at the ceiling of the threshold, so with levelInterval 2.5 it stops at
	 * 3. onTriggerSuccess then leaves 0.5, and two more levels satisfy it again.
	 */
	public void addLevelInterval() {
		currentInterval++;

		double d = getIntervalCeiling();
		if (currentInterval > d) {
			currentInterval = d;
		}
	}

	@Override
	public JSONObject getJSON() {
		JSONObject obj;
		try {
			obj = new JSONObject();
			obj.put("levelInterval", levelInterval);
			obj.put("currentInterval", currentInterval);
			return obj;
		} catch (JSONException e) {
			obj = null;
		}
		return obj;
	}

	public void startWithLevelInterval(double intervalLevel) {
		this.levelInterval = intervalLevel;
		this.currentInterval = intervalLevel;
		setStarted(true);
	}

	@Override
	public void update(JSONObject obj) {
		if(obj == null)
			return;

		try {
			levelInterval = obj.getDouble("levelInterval");
			currentInterval = obj.getDouble("currentInterval");
		} catch (JSONException e) {

		}
	}

	private double getIntervalCeiling() {
		return Math.ceil(levelInterval);
	}

	@Override
	public boolean isSatisfied() {
		return currentInterval >= levelInterval;
	}

	public void onTriggerSuccess() {
		currentInterval -= levelInterval;
	}

	public void reset() {
		currentInterval = 0;
	}

	public void setLevelInterval(double value) {
		levelInterval = value;
	}
}
