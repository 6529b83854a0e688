/*
 * Tracks whether a configured number of seconds has passed since a start timestamp in
 * milliseconds. The interval is given in the constructor's unit and converted to seconds. start or
 * startWithTimeInterval records the start time, and the interval, start time and started flag
 * persist through getJSON and update.
 */
package com.alvolor.plexiword.managers.adsettings.triggers;

import com.alvolor.sharedlibs.utils.Log;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class TimeTrigger extends Trigger {

	public enum TimeTriggerUnit {
		SECONDS,
		MINUTES,
		HOUR,
		DAY
	}

	private long secondsInterval;
	private long startDate;
	private TimeTriggerUnit unit;

	public TimeTrigger(TimeTriggerUnit method) {
		this.unit = method;
	}

	public String debug() {
		try {
			JSONObject obj = new JSONObject();
			obj.put("secondsInterval", secondsInterval);
			obj.put("startDate",startDate);
			obj.put("isStarted",mIsStarted);
			obj.put("INTERVAL", getInterval());
			return obj.toString();
		} catch (Exception e) {
			return e.getMessage();
		}
	}

	public long getInterval() {
		long timeNow;
		timeNow = getCurrentTime();
		// Each timestamp is truncated to whole seconds before subtracting, so a start at 1999 ms
		// and a now of 3000 ms gives 2, not 1.
		long timeDiff = (timeNow / 1000) - (startDate / 1000);
		return timeDiff;
	}

	@Override
	public JSONObject getJSON() {
		JSONObject obj;
		try {
			obj = new JSONObject();
			obj.put("secondsInterval", secondsInterval);
			obj.put("startDate",startDate);
			obj.put("isStarted",mIsStarted);
			return obj;
		} catch (Exception e) {
			obj = new JSONObject();
			return obj;
		}
	}

	@Override
	public boolean isSatisfied() {
		// A non-positive interval, an unset start time (0, as after reset) or a negative elapsed
		// time all count as satisfied.
		if(secondsInterval <= 0) {
			return true;
		}

		if(startDate == 0) {
			return true;
		}

		long timeNow = getInterval();

		if(timeNow < 0) {
			return true;
		} else if(timeNow >= secondsInterval) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * For example, HOUR with an interval of 2 stores 7200 seconds.
	 */
	public void setIntervalConvertToSeconds(long interval) {
		switch (unit) {
			case SECONDS:
				secondsInterval = interval;
				break;
			case MINUTES:
				secondsInterval = TimeUnit.MINUTES.toSeconds(interval);
				break;
			case HOUR:
				secondsInterval = TimeUnit.HOURS.toSeconds(interval);
				break;
			case DAY:
				secondsInterval = TimeUnit.DAYS.toSeconds(interval);
				break;
		}
	}


	/**
	 * Keeps the current interval; only the start time and started flag change.
	 */
	public void start() {
		startDate = getCurrentTime();
		setStarted(true);
	}

	public void startWithTimeInterval(final long timeInterval) {
		setIntervalConvertToSeconds(timeInterval);
		startDate = getCurrentTime();
		setStarted(true);
	}

	@Override
	public void update(JSONObject obj) {

		try {
			secondsInterval = obj.getLong("secondsInterval");
			startDate = obj.getLong("startDate");
			setStarted(obj.getBoolean("isStarted"));
		}catch (Exception e) {
		    Log.e("TimeTrigger", "ERTROR : ", e);
		}

	}

	protected long getCurrentTime() {
		return System.currentTimeMillis();
	}

	/**
	 * Becomes negative once the interval has passed.
	 */
	public long getSecondsLeft() {
		return secondsInterval - getInterval();
	}

	public long getStartDate() {
		return startDate;
	}

	public void reset() {
		startDate = 0;
	}
}
