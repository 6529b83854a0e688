/*
 * Lists the available boosts in a popup and applies whichever one the user taps. The boosts come
 * from BoostManager, are sorted by UI order and then by name, and are shown through BoostAdapter.
 * A tap is ignored during a one-second cooldown. Otherwise it either reports that coins are short,
 * or it runs the boost's effect, pays for it with coins or a free use, posts a BOOST_EFFECT event
 * 100 ms later and dismisses. The host activity must implement BoostPopupListener, or
 * onActivityCreated throws, and it is told each time the popup is dismissed.
 */
package com.alvolor.plexiword.dialogs;

import android.content.DialogInterface;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.alvolor.events.EventCenter;
import com.alvolor.plexiword.PlexiwordApplication;
import com.alvolor.plexiword.adapters.BoostAdapter;
import com.alvolor.plexiword.boosts.RemoveLetter;
import com.alvolor.plexiword.boosts.RevealLetter;
import com.alvolor.plexiword.handlers.GameHandler;
import com.alvolor.plexiword.managers.AnalyticsManager;
import com.alvolor.plexiword.managers.BoostManager;
import com.alvolor.plexiword.managers.PlexiwordSoundManager;
import com.alvolor.plexiword.managers.RewardManager;
import com.alvolor.plexiword.managers.ThemedPuzzleHandler;
import com.alvolor.plexiword.models.Boost;
import com.alvolor.plexiword.models.Puzzle;
import com.alvolor.plexiword.models.User;
import com.alvolor.plexiwordandroid.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class DialogBoost extends DialogPopupFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
	public static String BOOST_EFFECT = "com.alvolor.plexiword.event.popup.boost.BOOST_EFFECT";
	public static String BOOST_EFFECT_IDENTIFIER = "boost";
	public static String BOOST_EFFECT_RESULT = "result";
	public static String BOOST_NOT_ENOUGH_COINS = "boost.not.enough.coins";
	public static String SKIP_PUZZLE = "boost.skip.puzzle";
	public static String SHOW_WORD_1 = "boost.show.word.1";
	public static String SHOW_WORD_2 = "boost.show.word.2";
	
	private BoostAdapter boostAdapter;
	/**
	 * Each entry is a map that holds its Boost under the key "boost". The same list backs the
	 * adapter, so a list position indexes it directly.
	 */
	private ArrayList<HashMap<String, Boost>> boostList;
	BoostPopupListener boostListener;
	
	/**
	 * A boxed flag, checked with equals, that blocks item taps while the cooldown posted on
	 * handler is running.
	 */
	private Boolean itemClickEnabled = Boolean.valueOf(true);
	private Handler handler = new Handler();

	public GameHandler getGameHandler() {
		return ((PlexiwordApplication)this.getActivity().getApplication()).getGameHandler();
	}
	public BoostManager getBoostManager() {
		return this.getGameHandler().getBoostManager();
	}
	public AnalyticsManager getAnalyticsManager() {
		return this.getGameHandler().getAnalyticsManager();
	}
	public PlexiwordSoundManager getSoundManager() {
		return this.getGameHandler().getSoundManager();
	}
	public ThemedPuzzleHandler getThemedPuzzleHandler() {
		return this.getGameHandler().getThemedPuzzleHandler();
	}
	public User getUser() {
		return this.getGameHandler().getUser();
	}
	
	@Override
	public String name() {
		return "DialogBoost";
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		if (this.getView() != null) {
			this.getView().setBackgroundColor(0x00000000);
		}
		
	    this.getDialog().setCanceledOnTouchOutside(true);
	    this.getDialog().setVolumeControlStream(AudioManager.STREAM_MUSIC);
	    
	    Button back = (Button) this.getView().findViewById(R.id.btnBack);
	    if (back != null) {
	    	back.setOnClickListener(this);
	    }
		
	    
		// The listener check comes after the back button is wired, so a host that does not
		// implement BoostPopupListener fails here with a ClassCastException.
		if (this.getActivity() instanceof BoostPopupListener) {
			this.boostListener = (BoostPopupListener)this.getActivity();
		}
		else {
			throw new ClassCastException(this.getActivity().toString() + " must implement BoostPopupListener.didDismissPopupBoost");
		}
		
		// setup
		this.boostList = getBoostManager().getBoosts();
		// The list is sorted before the adapter is built, so the rows appear in comparator order.
		Collections.sort(this.boostList, new BoostOrderComparator());
		Puzzle themedPuzzle = this.getThemedPuzzleHandler().getActivePuzzle();
		this.boostAdapter = new BoostAdapter(this.getActivity(), this.boostList, getUser(), themedPuzzle);
		
		ListView lstBoostTable = (ListView) this.getView().findViewById(R.id.lstBoostTable);
		lstBoostTable.setAdapter(this.boostAdapter);
		lstBoostTable.setOnItemClickListener(this);
		
		int max_items = this.getResources().getInteger(R.integer.popup_boosts_max_item_count);
		RelativeLayout layoutListView = (RelativeLayout) this.getView().findViewById(R.id.layoutListView);
		RelativeLayout.LayoutParams layoutListViewLP = (RelativeLayout.LayoutParams) layoutListView.getLayoutParams();
		// The layout's height is treated as the height of one row and multiplied by the number of
		// visible rows, capped at the resource maximum. For example, 60 px with 7 boosts and a
		// maximum of 4 gives 240 px, and no boosts gives 0. This needs a fixed pixel height in the
		// layout.
		layoutListViewLP.height = layoutListViewLP.height * Math.min(boostList.size(), max_items);
		layoutListView.setLayoutParams(layoutListViewLP);
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		// Cancelling, by touching outside or pressing back, sends the same enable-buttons event as
		// the back button, so the screen behind gets its buttons back on either path.
		EventCenter.defaultCenter().dispatchEvent("com.alvolor.plexiwordandroid.EVENT_ENABLE_BUTTONS");
	}
	public void onClick(View v) {
		if (v.getId() == R.id.btnBack) {
			EventCenter.defaultCenter().dispatchEvent("com.alvolor.plexiwordandroid.EVENT_ENABLE_BUTTONS");
			this.getSoundManager().playSoundGeneric();
			// The adapter is cleared after the dismiss request, which empties the list that the
			// adapter shows.
			this.dismissAllowingStateLoss();
			this.boostAdapter.clear();
			this.boostAdapter.notifyDataSetChanged();
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setStyle(STYLE_NO_TITLE, R.style.PopupDialog);
	}
	@Override
	public android.view.View onCreateView(LayoutInflater app_opener_dialog_boosts,
			ViewGroup container, Bundle savedInstanceState) {
		return app_opener_dialog_boosts.inflate(R.layout.popup_boosts, container);
	}
	@Override
	public void onDismiss(android.content.DialogInterface dialog) {
	    // boostListener is only set in onActivityCreated, so the null check covers a dismissal
	    // that happens before then.
	    if(boostListener != null) {
	        boostListener.didDismissBoostPopup();
	    }
	    
		super.onDismiss(dialog);
	}
	
	public void onItemClick(AdapterView<?> arg0, View arg1, int selectedBoost,
			long arg3) {
		// Taps that arrive while the flag is false are dropped. The flag is turned off at once and
		// turned back on by a Runnable 1000 ms later.
		if (this.itemClickEnabled.equals(Boolean.FALSE)) {
			return;
		}
		
		//The handler gives a cooldown to the boost item so users can't just spam it.
		this.itemClickEnabled = false;
        handler.postDelayed(new Runnable() {
             public void run() {
                 itemClickEnabled = true;
             }
        }, 1000);
		
        //Try to grab Boost at selected position.
		Boost boost = boostList.get(selectedBoost).get("boost");
		Puzzle activePuzzle = this.getGameHandler().getThemedPuzzleHandler().getActivePuzzle();
		// A price equal to the coin balance is allowed, so a cost of 50 with 50 hard coins passes.
		// The price is compared with hard coins before free uses are looked at. The short-of-coins
		// branch logs analytics and posts BOOST_NOT_ENOUGH_COINS but leaves the popup open.
		int boostPrice = boost.getCost();
		
		//If user doesn't have enough coins, alert user.
		if(boostPrice > this.getUser().getHardCoins()) {
			this.getSoundManager().playSoundGeneric();
			this.getAnalyticsManager().logInsufficientCurrency(boost);
			this.getAnalyticsManager().logSpendCredits(boost.getIdentifier(), "boost", boost.getCost() + "", activePuzzle.getTheme(), activePuzzle.getIdentifier(), "fail", "insufficient_coins");
            EventCenter.defaultCenter().dispatchEvent(BOOST_NOT_ENOUGH_COINS);
		}
		//If user has enough coins, use the Boost!
		else {
			this.getSoundManager().playSoundBoost();
			this.getAnalyticsManager().logPurchase(boost);
			
			Puzzle themedPuzzle = this.getThemedPuzzleHandler().getActivePuzzle();
			String effectIdentifier = boost.getIdentifier();
			Boolean result = Boolean.FALSE;
			
			// Only removeLetter and revealOneLetter run an effect on the puzzle here, and their
			// result comes from playEffectForPuzzle. The skip and reveal-word boosts swap in an
			// event identifier and report TRUE. An identifier with no case keeps its raw name and
			// a FALSE result.
			switch (boost.getIdentifier()) {
				case "removeLetter" : {
					RemoveLetter removeLetter = new RemoveLetter();
					result = removeLetter.playEffectForPuzzle(themedPuzzle);
					break;
				}
				case "skipPuzzle" : {
					effectIdentifier = SKIP_PUZZLE;
					result = Boolean.TRUE;
					break;
				}
				case "reveal1stWord" : {
					effectIdentifier = SHOW_WORD_1;
					result = Boolean.TRUE;
					break;
				}
				case "reveal2ndWord" : {
					effectIdentifier = SHOW_WORD_2;
					result = Boolean.TRUE;
					break;
				}
				case "revealOneLetter" : {
					RevealLetter revealLetter = new RevealLetter();
					result = revealLetter.playEffectForPuzzle(themedPuzzle);
					break;
				}
			}
			
			//Boost usage analytics
			this.getAnalyticsManager().logUseBoost(boost.getIdentifier(), activePuzzle.getIdentifier(), "no");
			logBoostAnalytics(boost);
			
			// When no free uses remain, the price is taken off by adding its negative to hard
			// coins, and the game state is saved. For example, a cost of 30 on a balance of 100
			// leaves 70. Otherwise one free use is spent and the boosts are refreshed, so the list
			// reflects the new count.
			if(!(boost.getFreeUses() > 0)) {
				//Post notification for analytics
				Bundle coinsData = new Bundle();
				coinsData.putString("Coins", Integer.toString(boost.getCost()));
				EventCenter.defaultCenter().dispatchEvent("com.alvolor.plexiword.event.spentcredits", this, coinsData);
				this.getUser().addHardCoinsAndDispatchEvent(-boostPrice);

				this.getUser().saveGameState();
				
				//Boost analytics
				this.getAnalyticsManager().logSpendCredits(boost.getIdentifier(), "boost", boost.getCost() + "", activePuzzle.getTheme(), activePuzzle.getIdentifier(), "success", null);
			}
			else {
				RewardManager.getInstance().useFreeBoost(boost.getIdentifier());
				this.getBoostManager().updateBoosts();
				this.getAnalyticsManager().logLocalyticsCampaignConvert("freeBoost", boost.getIdentifier());
			}
			
			// Declared final so the delayed Runnable can capture it. It carries the effect
			// identifier and the boolean result under BOOST_EFFECT_IDENTIFIER and
			// BOOST_EFFECT_RESULT.
			final HashMap effectParams = new HashMap();
			effectParams.put(BOOST_EFFECT_IDENTIFIER, effectIdentifier);
			effectParams.put(BOOST_EFFECT_RESULT, result);
			
			// The event is posted 100 ms later, while dismissAllowingStateLoss below is called
			// right away, so listeners get the event after dismissal has been requested.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					EventCenter.defaultCenter().dispatchEvent(BOOST_EFFECT, this, effectParams);
				}
			}, 100);
			
			this.dismissAllowingStateLoss();
		}
	}
	
	
	/**
	 * Sorts by getOrderInUI as Integer values, and uses the names only to break ties. For example,
	 * order 1 "Skip", order 1 "Reveal" and order 0 "Remove" sort as Remove, Reveal, Skip.
	 */
	private class BoostOrderComparator implements Comparator<HashMap<String, Boost>> {
		public int compare(HashMap<String, Boost> lhs, HashMap<String, Boost> rhs) {
			Boost lhsBoost = lhs.get("boost");
			Boost rhsBoost = rhs.get("boost");
			
			Integer lhsOrder = lhsBoost.getOrderInUI();
			Integer rhsOrder = rhsBoost.getOrderInUI();
			
			if (lhsOrder.equals(rhsOrder)) {
				return lhsBoost.getName().compareTo(rhsBoost.getName());
			}
			else {
				return lhsOrder.compareTo(rhsOrder);
			}
		}
	}

	private void logBoostAnalytics(Boost boost) {
		String boostIdentifier = boost.getIdentifier();
		AnalyticsManager analyticsManager = getAnalyticsManager();
		// Sends a boost-specific analytics event. Any identifier not listed here logs nothing
		// extra.
		switch (boostIdentifier) {
			case "revealOneLetter":
				analyticsManager.logBoostRevealALetter(boost);
				break;
			case "removeLetter":
				analyticsManager.logBoostRemoveALetter(boost);
				break;
			case "reveal1stWord":
				analyticsManager.logBoostRevealFirstPhoto(boost);
				break;
			case "reveal2ndWord":
				analyticsManager.logBoostRevealSecondPhoto(boost);
				break;
			case "skipPuzzle":
				analyticsManager.logBoostSkipPuzzle(boost);
				break;
		}
	}
	
	public interface BoostPopupListener {
		void didDismissBoostPopup ();
	}
}
