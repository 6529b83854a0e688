/*
 * Binds a list of Setting rows to a list view, each row showing an icon, a title and, for
 * switch-type settings, a toggle. getView reads each toggle's starting state from UserDefaults,
 * the user or the interstitial manager. While it sets that state it mutes forwarding, so only
 * later changes reach the registered SettingsAdapterListener through onCheckedChanged. The adapter
 * remembers the toggle bound to the interstitial row, so setInterstitialToggle can update it from
 * outside the list.
 */
package com.alvolor.plexiword.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alvolor.plexiword.customviews.DynoImageTextView;
import com.alvolor.plexiword.handlers.GameHandler;
import com.alvolor.plexiword.lib.UserDefaults;
import com.alvolor.plexiword.models.Setting;
import com.alvolor.plexiwordandroid.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class SettingsAdapter extends BaseAdapter implements CompoundButton.OnCheckedChangeListener
{
    public interface SettingsAdapterListener
    {
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked);
    }

    private ArrayList<Setting> settings = null;
    public Activity activity = null;
    public LayoutInflater inflater = null;
    private WeakReference<SettingsAdapterListener> listenerRef = null;
    /**
     * Keeps the registered listener while listenerRef is cleared during programmatic changes in
     * getView, so forwarding can be restored afterwards; it stays null until
     * setSettingsAdapterListener is called.
     */
    private WeakReference<SettingsAdapterListener> listenerCopyRef = null;
    private GameHandler gameHandler = null;
    //Interstitial Fields
    private ToggleButton interstitialToggle;
    
    public SettingsAdapter(Activity activity, ArrayList<Setting> settings, GameHandler gameHandler)
    {
        this.activity = activity;
        this.settings = settings;
        this.gameHandler = gameHandler;
        inflater = (LayoutInflater)this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    @Override
    public long getItemId(int position)
    {
        return position;
    }
    
    @Override
    public Object getItem(int position)
    {
        // Returns the position itself rather than the Setting at that position.
        return position;
    }
    
    @Override
    public int getCount()
    {
        return this.settings.size();
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // A recycled row is reused as is, which is why visibility, text and toggle state below are
        // set in both branches: otherwise a row could keep values from the setting it showed
        // before.
        View view = convertView;
        if (view == null)
            view = inflater.inflate(R.layout.table_row_settings, parent, false);

        Setting setting = this.settings.get(position);

        // Sets the background for the row
        RelativeLayout tableRowSettingsCellLayout = (RelativeLayout)view.findViewById(R.id.layoutSettingsItem);
        // Alternates row backgrounds: positions 0, 2 and 4 get the alternate background, and
        // positions 1, 3 and 5 get the plain one.
        if (position % 2 == 0)
             tableRowSettingsCellLayout.setBackgroundResource(R.drawable.popup_item_alt_bg);
        else
            tableRowSettingsCellLayout.setBackgroundResource(R.drawable.popup_item_bg);

        RelativeLayout subTitleLayout = (RelativeLayout)view.findViewById(R.id.lblWithSubTitle);
        
        // Sets the image of the setting row
        ImageView imageView =(ImageView)view.findViewById(R.id.imgIcon);
        
        // Sets the title of the setting row
        TextView textViewTitle = (TextView)view.findViewById(R.id.lblTitle);
        DynoImageTextView textViewTitle2 = (DynoImageTextView)view.findViewById(R.id.lblTitle2);
        TextView textViewSubTitle = (TextView)view.findViewById(R.id.lblSubTitle);
        ToggleButton toggleButton = (ToggleButton)view.findViewById(R.id.btnToggle);
        // Tags the toggle button with the setting it controls
        toggleButton.setTag(setting.getId());

        imageView.setImageResource(setting.getResourceId());
        textViewTitle.setText(setting.getTitle());

        // Only the sound and alert settings read a stored flag; every other setting starts from
        // false here.
        boolean isOn = false;
        if (setting.getId() == Setting.SettingId.SettingSounds)
        {
            // Sets the toggle button to be on if sound is enabled, otherwise off
            isOn = UserDefaults.getBoolean(this.activity.getApplicationContext(), "isSoundEnabled");
        }
        else if (setting.getId() == Setting.SettingId.SettingAlert)
        {
            isOn = UserDefaults.getBoolean(this.activity.getApplicationContext(), "isAlertEnabled");
        }
        
        // Removing the listener around setChecked keeps the adapter's onCheckedChanged from
        // running, so restoring a stored value is not reported as a change.
        toggleButton.setOnCheckedChangeListener(null);
        toggleButton.setChecked(isOn);
        toggleButton.setOnCheckedChangeListener(this);

        if (setting.getType() != Setting.SettingType.SettingTypeSwitch)
            toggleButton.setVisibility(View.GONE);
        else
            toggleButton.setVisibility(View.VISIBLE);

        // This branch and the interstitial one keep the adapter as the button's listener but clear
        // listenerRef, so onCheckedChanged runs yet forwards nothing; listenerRef is then restored
        // from listenerCopyRef.
        if (setting.getId() == Setting.SettingId.SettingAdvertisingOffer)
        {
            // Detach the listener while setting the initial state
            listenerRef = null;
            toggleButton.setChecked(gameHandler.getUser().isAdsEnabled());
            listenerRef = listenerCopyRef;
        }
        
        if (setting.getId() == Setting.SettingId.SettingInterstitial)
        {
            textViewTitle.setVisibility(View.GONE);
            subTitleLayout.setVisibility(View.VISIBLE);
            textViewTitle2.setText(setting.getTitle());
            textViewTitle2.setImage(R.drawable.small_coin_icon, "[coin]", (int) this.activity.getResources().getDimension(R.dimen.popup_settings_coin_width), (int) this.activity.getResources().getDimension(R.dimen.popup_settings_coin_height));
            textViewSubTitle.setText(setting.getSubTitle());
            // Remembered so setInterstitialToggle can change this row's button without rebinding
            // the list.
            interstitialToggle = toggleButton;
            // Detach the listener while setting the state, so the change here is not forwarded
            // to the SettingsAdapterListener.
            listenerRef = null;
            toggleButton.setChecked(gameHandler.getInterstitialManager().isInterstitialAdEnabled());
            listenerRef = listenerCopyRef;
        }
        else
        {
            textViewTitle.setVisibility(View.VISIBLE);
            subTitleLayout.setVisibility(View.GONE);
            // A recycled button that used to show the interstitial row now shows another setting,
            // so the stored reference is dropped.
            if (interstitialToggle == toggleButton)
                interstitialToggle = null;
        }
    
        return view;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        // Forwards a change only while listenerRef is set; it is null before a listener is
        // registered and during the programmatic changes in getView.
        if (listenerRef != null)
        {
            listenerRef.get().onCheckedChanged(buttonView, isChecked);
        }
    }
    
    public void setInterstitialToggle(boolean enabled)
    {
        // Does nothing until a row for the interstitial setting has been bound; because
        // listenerRef is set here, any resulting change goes through onCheckedChanged to the
        // registered listener.
        if (interstitialToggle != null)
            interstitialToggle.setChecked(enabled);
    }
    
    public void setSettingsAdapterListener(SettingsAdapterListener listener)
    {
        // A null listener fails the instanceof test, so passing null leaves both references
        // unchanged.
        if (listener instanceof SettingsAdapterListener)
        {
            listenerRef = new WeakReference<SettingsAdapterListener>(listener);
            listenerCopyRef = new WeakReference<SettingsAdapterListener>(listener);
        }
    }
}
