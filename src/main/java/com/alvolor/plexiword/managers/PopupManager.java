/*
 * Keeps an ordered queue of popups for one activity and shows them one at a time, with the head of
 * the queue as the popup on screen. showPopup posts to the main thread and either starts an empty
 * queue or pushes the new popup in front of the current head, which it hides first. When a popup
 * dispatches EVENT_POPUP_DISMISSED with itself as source, onEvent removes it, clears the dimmed
 * background and shows the next live popup. The activity is held weakly and must be set through
 * setActivity before anything can show.
 */
package com.alvolor.plexiword.managers;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alvolor.events.Event;
import com.alvolor.events.EventCenter;
import com.alvolor.events.EventListener;
import com.alvolor.plexiword.activities.TrackedFragmentActivity;
import com.alvolor.plexiword.dialogs.DialogPopupFragment;
import com.alvolor.plexiword.helpers.CrashlyticsHelper;
import com.alvolor.plexiword.models.DimBackgroundParameters;
import com.alvolor.sharedlibs.utils.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

public class PopupManager implements EventListener {

	public interface Popup {

		void dismissPopup();
		boolean isHideable();
		void hidePopup();
		void showPopup();
		String name();
		void onOverlayTap();
		boolean shouldShowToolbar();
		float dimAmount();
		PopupType popupType();
		boolean shouldStillShow();

	
	}

	public enum PopupType {
		Alert_Dialog, Dialog_Fragment;
	}

	public static final String EVENT_POPUP_DISPLAYED = "event_popup_displayed";
	public static final String EVENT_POPUP_DISMISSED = "event_popup_dismiss";

	/**
	 * Starts empty, so canDisplayPopup returns false until setActivity is called.
	 */
	private WeakReference<TrackedFragmentActivity> activity = new WeakReference<>(null);
	/**
	 * Copy-on-write, so loops run over a snapshot and callbacks that change the queue mid-loop do
	 * not break them; index 0 is the popup being shown.
	 */
	private CopyOnWriteArrayList<Popup> popupQueue = new CopyOnWriteArrayList<>();

	/**
	 * Used only by dismissActivePopup and isActivePopup; weak, so it can read null once the popup
	 * is collected.
	 */
	private WeakReference<Popup> activePopup;

	public PopupManager() {
		super();
		EventCenter.defaultCenter().addListener(EVENT_POPUP_DISMISSED, this);
	}

	// PRIVATE METHODS

	private void displayPopup(@NonNull Popup popup) {

		EventCenter.defaultCenter().dispatchEvent(EVENT_POPUP_DISPLAYED);

		// Dims the background and sets toolbar visibility from the popup's own settings before
		// showing it.
		DimBackgroundParameters dimBackgroundParameters = new DimBackgroundParameters(popup.shouldShowToolbar(), popup.dimAmount());
		EventCenter.defaultCenter().dispatchEvent("com.alvolor.pictoword.dialog.dim.background", dimBackgroundParameters);
		EventCenter.defaultCenter().dispatchEvent("com.alvolor.plexiword.dialog.hide.toolbar", popup.shouldShowToolbar());

		switch (popup.popupType()) {

			case Dialog_Fragment: {

				// A popup reporting Dialog_Fragment must be a DialogPopupFragment, or this cast
				// throws.
				DialogPopupFragment dialogFragment = (DialogPopupFragment) popup;

				// An existing dialog means the fragment is already added, so it is only re-shown,
				// and only when it is hideable or was forcefully hidden.
				if (dialogFragment.getDialog() != null) {
					EventCenter.defaultCenter().dispatchEvent("com.alvolor.plexiword.dialog.hide.toolbar", dialogFragment.shouldShowToolbar());
					if (dialogFragment.isHideable() || dialogFragment.wasForcefullyHidden()) {
						((DialogPopupFragment)popup).showPopup();
					}
					break;
				}

				if (!dialogFragment.isAdded()) {

					if (activity.get().isFinishing()) {
						break;
					}

					try {

						FragmentManager fragmentManager = activity.get().getSupportFragmentManager();
						FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

						fragmentTransaction.add((DialogPopupFragment)popup, dialogFragment.name());

						// commitAllowingStateLoss lets the add go through even after the activity
						// saved its state, and executePendingTransactions runs it at once;
						// failures are logged, not rethrown.
						fragmentTransaction.commitAllowingStateLoss();

						fragmentManager.executePendingTransactions();
					} catch (Exception e) {
						Log.e("PopupManagerExc", Log.getStackTraceString(e));
					}
				}
			} break;

			case Alert_Dialog: {
				popup.showPopup();
			}
			break;
		}

	}

	/**
	 * Collects first and removes afterwards, dropping every popup whose shouldStillShow is false.
	 */
	private void removeDismissedPopups() {
		CopyOnWriteArrayList<Popup> dismissedPopups = new CopyOnWriteArrayList<>();

		for (Popup popup : popupQueue) {

			if (!popup.shouldStillShow()) {
				dismissedPopups.add(popup);
			}
		}

		popupQueue.removeAll(dismissedPopups);
	}

	private void showNextPopup() {

		if (!canDisplayPopup()) {
			return;
		}


	
		if(popupQueue.isEmpty()){
			return;
		}
		

		// Stale popups are pruned before the head is chosen, so the popup shown is the first one
		// that still wants to show.
		removeDismissedPopups();
		
		if (popupQueue.isEmpty()) {
			return;
		}
		
		Popup firstPopupToPresent = popupQueue.get(0);
		activePopup = new WeakReference<>(firstPopupToPresent);

		CrashlyticsHelper.log(EVENT_POPUP_DISPLAYED + " FIRSTQUEUED " + firstPopupToPresent.name());

		displayPopup(firstPopupToPresent);
	}

	private void showNextPopupIfQueued() {
		if (!popupQueue.isEmpty()) {
			showNextPopup();
		}
	}

	// PUBLIC METHODS

	public void addToPopupQueue(@NonNull final Popup popup) {

		// Deduplicates by exact name, so a different object with a queued name is ignored.
		if (isPopupInQueue(popup.name())) {
			return;
		}

		popupQueue.add(popup);
	}

	public boolean canDisplayConcurrentPopup(@NonNull String popupName) {

		if (!canDisplayPopup()) {
			return false;
		}


		if (isPopupInQueue(popupName)) {
			return false;
		}

		return true;
	}

	public boolean canDisplayPopup() {

		TrackedFragmentActivity activity = this.activity.get();

		if (activity == null) {
			return false;
		}

		if (activity.isFinishing()) {
			return false;
		}

		switch (activity.getState()) {
			case StateDestroyed: {
				return false;
			}

			default: {
				return true;
			}
		}

	}

	public void clearPopupQueues() {

		

		if(popupQueue.isEmpty()){
			return;
		}


		// Each popup gets dismissPopup before the list is emptied.
		Iterator<Popup> keys = popupQueue.iterator();

		while(keys.hasNext()){
			keys.next().dismissPopup();
		}

		popupQueue.clear();

	}

	public void didDismissPopup(@NonNull Popup popup) {

		// Make sure an Activity exists and is not finishing
		Activity activity = this.activity.get();

		if (activity == null) {
			return;
		}

		if (activity.isFinishing()) {
			return;
		}

		// Clears the dim on every dismissal, even with an empty queue, before the next popup sets
		// it again.
		DimBackgroundParameters dimBackgroundParameters = new DimBackgroundParameters(false, 0);
		EventCenter.defaultCenter().dispatchEvent("com.alvolor.pictoword.dialog.dim.background", dimBackgroundParameters);

		Log.e("yay", "Dismissed: " + popup.name());

		if ( popupQueue.isEmpty()) {
			return;
		}

		// Removed by equals, then the new head, if any, is shown.
		removeQueuedPopup(popup); 

		showNextPopupIfQueued();
	}

	public void dismissActivePopup() {
		if (activePopup == null) {
			return;
		}

		if (activePopup.get() == null) {
			return;
		}

		activePopup.get().onOverlayTap();
	}

	@Nullable
	public Popup getPopup(@NonNull String popupName) {
		for (Popup popup : popupQueue) {

			// Case-insensitive here, while isPopupInQueue and the other lookups compare names
			// exactly.
			if (popup.name().equalsIgnoreCase(popupName)) {
				return popup;
			}

		}

		return null;
	}

	public boolean isActivePopup(@NonNull Popup popup) {
		return activePopup != null && activePopup.get() != null && activePopup.get().name().equals(popup.name());
	}

	public boolean isPopupAtTop(String popupName){

		


		if(popupQueue.isEmpty()){
			return false;
		}
		

		return (popupQueue.get(0).name().equals(popupName));

	}

	public boolean isPopupInQueue(@NonNull String popupName) {
		


		for (Popup popup : popupQueue) {

			if (popup.name().equals(popupName)) {
				return true;
			}
		}


		return false;
	}

	@Override
	public void onEvent(@NonNull Event event) {

		// Make sure the dismissed popup is not null because we're gonna use it
		if (event.getSource() == null) {
			return;
		}

		// Only EVENT_POPUP_DISMISSED is subscribed, so any event with a source counts as a
		// dismissal, and that source must be a Popup.
		didDismissPopup((Popup) event.getSource());

	}

	public void removePopupOnQueueWithName(@NonNull String popupName) {

		// Removes only the first popup with that name.
		for (int i = 0; i < popupQueue.size(); i++) {

			if (popupQueue.get(i).name().equals(popupName)) {

				popupQueue.remove(i);
				break;
			}

		}

	}

	public void resetPopupOrder() {

		if(popupQueue.isEmpty()){
			return;
		}

		// Reverses the queue, so A, B, C becomes C, B, A, then reapplies visibility and makes C
		// the active popup.
		ArrayList<Popup> popupCopy = new ArrayList<>();
		popupCopy.addAll(popupQueue);

		Collections.reverse(popupCopy);

		popupQueue.clear();
		popupQueue.addAll(popupCopy);

		resetPopupVisibility();

		if (popupQueue.isEmpty()) {
			return;
		}

		Popup firstPopupToPresent = popupQueue.get(0);
		activePopup = new WeakReference<>(firstPopupToPresent);
	}

	public void resetPopupVisibility() {


		// Hideable popups are hidden and the rest shown, then the head is shown in any case.
		for (Popup popup : popupQueue) {
			if (popup.isHideable()) {
				popup.hidePopup();
			} else {
				popup.showPopup();
			}

		}
		

		if(popupQueue.isEmpty()){
			return;
		}
		
		popupQueue.get(0).showPopup();

	}

	public void setActivity(@NonNull TrackedFragmentActivity activity) {
		this.activity = new WeakReference<>(activity);
	}

	public void showPopup(final Popup popup){

		// Checked on the calling thread; the duplicate check and queue change run later on the
		// main thread.
		if (!canDisplayPopup()) {
			return;
		}

		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (isPopupInQueue(popup.name())) {
					return;
				} 

				Log.e("yay", "Added " + popup.name());

				if (popupQueue.isEmpty()) { 
					CrashlyticsHelper.log(EVENT_POPUP_DISPLAYED + " START_QUEUE " + popup.name());

					addToPopupQueue(popup); 
					showNextPopupIfQueued();
					return;
				} 
				
				CrashlyticsHelper.log(EVENT_POPUP_DISPLAYED + " SWITCH_DIALOG " + popup.name());
				
				// A non-empty queue means another popup is showing, so the new one goes in front
				// of it rather than after it.
				switchDialogFragmentWithFirstOnQueue(popup, false);
			}
		});
	}

	public void switchDialogFragmentWithFirstOnQueue(Popup popup, boolean hideForcesfully) { 
		if (!popupQueue.isEmpty()) { 
			Popup currentPopup = popupQueue.get(0);

			if (currentPopup != null) {
				switch (currentPopup.popupType()) {
				case Dialog_Fragment: {
					// A non-hideable Dialog_Fragment head stays visible unless hideForcesfully is
					// true, and the flag is recorded so displayPopup can re-show it later.
					if (currentPopup.isHideable() || hideForcesfully) { 
						currentPopup.hidePopup();
					} 

					if (currentPopup instanceof DialogPopupFragment) { 
						((DialogPopupFragment) currentPopup).setWasForcefullyHidden(hideForcesfully);
					} 
				}break;

				case Alert_Dialog: {
					// An alert dialog at the head is always hidden.
					currentPopup.hidePopup();
				}break;
				}
			} 
		} 

		// Inserted at the head with no name check, then shown through showNextPopup.
		popupQueue.add(0, popup); 
		showNextPopupIfQueued();
	}

	public boolean haveActivePopups() {

		if (popupQueue.isEmpty()) {
			return false;
		}

		return true;
	}

	public void removeQueuedPopup(@NonNull Popup popup) {
		popupQueue.remove(popup);
	}
}
