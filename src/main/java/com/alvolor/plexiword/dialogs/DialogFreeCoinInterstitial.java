/*
 * Offers free coins in a popup that the user can cancel. The description shows the coin count with
 * a coin icon, and a yes button reports back to a caller-supplied listener. The caller sets the
 * public fields before the popup is shown. Tapping yes tells the listener about the click, then
 * dismisses, and the dismissal triggers the separate dismiss callback.
 */
package com.alvolor.plexiword.dialogs;

import android.content.DialogInterface;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.alvolor.plexiword.customviews.DynoImageTextView;
import com.alvolor.plexiword.models.Theme;
import com.alvolor.plexiwordandroid.R;

public class DialogFreeCoinInterstitial extends DialogPopupFragment implements View.OnClickListener {
	public Theme theme = null;
	/**
	 * The amount shown in the description. It defaults to 10 and is read only in
	 * onActivityCreated, so any change must come before that.
	 */
	public int coin = 10;
	public DialogFreeCoinInterstitialListener listener;
	
	public interface DialogFreeCoinInterstitialListener {
		void didDismissDialogFreeCoinInterstitial (@NonNull DialogFreeCoinInterstitial dialog);
		void didClickYesDialogFreeCoinInterstitial (@NonNull DialogFreeCoinInterstitial dialog, @NonNull View view);
	}
	
	@Override
	public String name() {
		return "DialogFreeCoinInterstitial";
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
	    this.getDialog().setCanceledOnTouchOutside(true);
	    this.getDialog().setVolumeControlStream(AudioManager.STREAM_MUSIC);
	    this.setCancelable(true);
	    
	    DynoImageTextView description = (DynoImageTextView) this.getDialog().findViewById(R.id.lblDescription);
	    // Every "$d" in the string resource is replaced with the coin count. With the default,
	    // "$d" becomes "10".
	    String descriptionText = this.getResources().getString(R.string.popup_offer_free_coins_description_text).replace("$d", "" + this.coin);
	    description.setText(descriptionText);
	    description.setImage(R.drawable.small_coin_icon, "[@]", (int)this.getResources().getDimension(R.dimen.popup_rate_me_coin_icon_width), (int) this.getResources().getDimension(R.dimen.popup_rate_me_coin_icon_height));
	    
	    this.getDialog().findViewById(R.id.btnYes).setOnClickListener(this);
	}

	public void onClick(View v) {
		if (this.listener != null) {
			this.listener.didClickYesDialogFreeCoinInterstitial(this, v);
		}
		// The dismissal leads to onDismiss, so after a yes tap the listener receives the click
		// callback first and then the dismiss callback.
		this.dismissAllowingStateLoss();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setStyle(STYLE_NO_TITLE, R.style.PopupDialog);
	}

	@Override
	public android.view.View onCreateView(LayoutInflater app_opener_dialog_boosts,
			ViewGroup container, Bundle savedInstanceState) {
		return app_opener_dialog_boosts.inflate(R.layout.popup_offer_free_coins, container, false);
	}

	@Override
	public void onDismiss(android.content.DialogInterface dialog) {
		if (this.listener != null) {
			this.listener.didDismissDialogFreeCoinInterstitial(this);
		}
		
		super.onDismiss(dialog);
	}
}
