/*
 * Shows a free-coins popup with Later and Watch buttons that can be cancelled by touching outside.
 * Later sends the enable-buttons event and dismisses the popup.
 */
package com.alvolor.plexiword.dialogs;

import android.media.AudioManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.alvolor.events.EventCenter;
import com.alvolor.plexiwordandroid.R;

public class DialogFreeCoins extends DialogPopupFragment implements View.OnClickListener {
	@Override
	public String name() {
		return "DialogFreeCoins";
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		if (this.getView() != null) {
			this.getView().setBackgroundColor(0x00000000);
		}
		
	    this.getDialog().setCanceledOnTouchOutside(true);
	    this.getDialog().setVolumeControlStream(AudioManager.STREAM_MUSIC);
	    
	    Button btnLater = (Button) this.getView().findViewById(R.id.btnLater);
	    btnLater.setOnClickListener(this);
	    
	    Button btnWatch = (Button) this.getView().findViewById(R.id.btnWatch);
	    btnWatch.setOnClickListener(this);
	}

	public void onClick(View v) {
		// The event is sent before dismissal, so the screen behind turns its buttons back on
		// whenever the popup is closed with Later.
		if (v.getId() == R.id.btnLater) {
			EventCenter.defaultCenter().dispatchEvent("com.alvolor.plexiwordandroid.EVENT_ENABLE_BUTTONS");
			this.dismissAllowingStateLoss();
		}
		else if (v.getId() == R.id.btnWatch) {
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setStyle(STYLE_NO_TITLE, R.style.PopupDialog);
	}

	@Override
	public android.view.View onCreateView(LayoutInflater inflater2,
			ViewGroup container, Bundle savedInstanceState) {
		return inflater2.inflate(R.layout.popup_freecoins, container);
	}
}
