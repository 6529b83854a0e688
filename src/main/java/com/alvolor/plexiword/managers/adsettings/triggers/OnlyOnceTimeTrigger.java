/*
 * A time trigger that, once fired, reports itself satisfied from then on. The latch is stored as
 * isTriggered alongside the parent's fields.
 */
package com.alvolor.plexiword.managers.adsettings.triggers;

import org.json.JSONObject;

public class OnlyOnceTimeTrigger extends TimeTrigger {

	/**
	 * Starts latched, so isSatisfied returns true until setTriggered(false) makes it wait for the
	 * time interval.
	 */
	private boolean triggered = true;

	public OnlyOnceTimeTrigger(TimeTriggerUnit unit) {
		super(unit);
	}

	@Override
	public JSONObject getJSON() {
		JSONObject o = super.getJSON();
		try {
			o.put("isTriggered", triggered);
		}catch (Exception e) {

		}
		return o;
	}

	@Override
	public boolean isSatisfied() {
		if(triggered) {
			return true;
		} else {
			if(super.isSatisfied()) {
				if(!triggered)
					triggered = true;
				return true;
			} else {
				return false;
			}
		}
	}

	@Override
	public void update(JSONObject obj) {
		super.update(obj);

		try {
			triggered = obj.getBoolean("isTriggered");
		}catch (Exception e) {

		}
	}

	public void setTriggered(boolean value) {
		triggered = value;
	}
}
