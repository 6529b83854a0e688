/*
 * Layout that stops touches from reaching its children while a screen-disable event is in effect.
 * While attached to a window it listens on the default EventCenter for DISABLE_SCREEN and
 * ENABLE_SCREEN, onEvent flips a flag, and onInterceptTouchEvent reads that flag for every touch.
 */
package com.alvolor.plexiword.plugins;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.alvolor.events.Event;
import com.alvolor.events.EventCenter;
import com.alvolor.events.EventListener;

/**
 *
 * A special RelativeLayout that intercepts touch events from its children while the screen is disabled
 *
 */

public class RelativeLayoutTouchCatcher extends RelativeLayout implements EventListener {
	
	public static final String DISABLE_SCREEN = "disableScreen";
	public static final String ENABLE_SCREEN = "enableScreen";
	
	/**
	 * Starts false, so children get touches until a DISABLE_SCREEN event arrives; whichever of the
	 * two events came last decides the state.
	 */
	private boolean screenDisabled = false;

	public RelativeLayoutTouchCatcher(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void finalize() throws Throwable {
		EventCenter.defaultCenter().removeListener(DISABLE_SCREEN, this);
		EventCenter.defaultCenter().removeListener(ENABLE_SCREEN, this);
		super.finalize();
	}
	
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		EventCenter.defaultCenter().addListener(DISABLE_SCREEN, this);
		EventCenter.defaultCenter().addListener(ENABLE_SCREEN, this);
	}

	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Pairs with the registration in onAttachedToWindow, so each attach is matched by one
		// removal.
		removeListeners();
	}
	
	@Override
	public void onEvent(@NonNull Event event) {
		if(event.getName().equals(DISABLE_SCREEN)) {
			screenDisabled = true;
		} else if (event.getName().equals(ENABLE_SCREEN)) {
			screenDisabled = false;
		}
	}

    public void removeListeners()
    {
        EventCenter.defaultCenter().removeListener(DISABLE_SCREEN, this);
        EventCenter.defaultCenter().removeListener(ENABLE_SCREEN, this);
    }
	
	public boolean onInterceptTouchEvent(MotionEvent event) {
		
		// Returning true takes the gesture away from the children and hands it to this layout's
		// own onTouchEvent.
		return screenDisabled;
	}
}
