/*
 * Builds store rows for coin packs, ads, the daily reward, an interstitial-ad toggle and an email
 * opt-in. All of them are read through IAPAdapterModel and told apart by instanceof checks. Each
 * position is its own view type, so the list view only hands back a row for the position it was
 * made for. getView fills a row once, when it is inflated, and returns it untouched afterwards.
 * Within that single pass, later blocks override earlier ones. The toggle row reports changes
 * through onCheckedChanged, which asks for confirmation before enabling and broadcasts the setting
 * through EventCenter.
 */
package com.alvolor.plexiword.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;

import com.alvolor.events.EventCenter;
import com.alvolor.plexiword.customviews.DynoImageTextView;
import com.alvolor.plexiword.customviews.DynoTextView;
import com.alvolor.plexiword.handlers.GameHandler;
import com.alvolor.plexiword.helpers.StringHelper;
import com.alvolor.plexiword.lib.FontUtil;
import com.alvolor.plexiword.managers.RewardManager;
import com.alvolor.plexiword.models.BonusIAP;
import com.alvolor.plexiword.models.IAPDailyReward;
import com.alvolor.plexiword.models.IAPDataNetwork;
import com.alvolor.plexiword.models.IAPInterstitialAd;
import com.alvolor.plexiword.models.IAPProduct;
import com.alvolor.plexiword.models.OfferwallAd;
import com.alvolor.plexiword.models.VideoAd;
import com.alvolor.plexiwordandroid.R;

import java.util.ArrayList;
import java.util.HashMap;

public class IAPAdapter extends BaseAdapter implements CompoundButton.OnCheckedChangeListener
{
    private Activity activity;

    /**
     * Row data read by getView; the concrete classes such as VideoAd and IAPProduct are then told
     * apart with instanceof for the extra fields each row type needs.
     */
    public interface IAPAdapterModel
    {
        @NonNull
        public String getTitle();

        @NonNull
        public String getSubtitle();

        @NonNull
        public String getButtonTitle();

        @NonNull
        public String getIconKey();

        public boolean isAvailable();

        public boolean isTitleVisible();

        public boolean isStarterPack();

        public int isEnabled();

        public int getOrder();

        @NonNull
        public HashMap<String, String> getHashValue();
    }

    private ArrayList<IAPAdapterModel> models = new ArrayList<>();

    private GameHandler gameHandler;

    private LayoutInflater inflater;

    public IAPAdapter(Activity activity, ArrayList<IAPAdapterModel> _models, GameHandler gameHandler) {

        super();

        this.activity = activity;

        // The caller's list is stored as it is, not copied, so later changes to it change getCount
        // and which model a position binds to.
        this.models = _models;

        this.gameHandler = gameHandler;

        inflater=(LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    public int getCount() {
        return models.size();
    } //-- end getCount() --//

    public Object getItem(int position) {
        return position;
    } //-- end getItem() --//

    public long getItemId(int position) {
        return position;
    } //--- end getItemId() ---//

    @Override
    public int getItemViewType(int position) {
        // One type per position, so five models give types 0 to 4, and getViewTypeCount must be at
        // least the count.
        return position;
    }//-- end getItemViewType() --//

    @Override
    public int getViewTypeCount() {
        // Kept at 1 or more, because the list view rejects a view type count below 1 when there
        // are no models.
        return Math.max(1, getCount());
    } //-- end getViewTypeCount() --//

    private void setTextWithCoin(DynoImageTextView title, String titleStr) {
        // A title containing the "[coin]" marker gets the small coin drawable placed at the
        // marker, sized from the popup coin dimensions; other titles are set as plain text.
        if (titleStr.contains("[coin]")) { // contains coin
            title.setText(titleStr);
            title.setImage(R.drawable.small_coin_icon, "[coin]", (int)activity.getResources().getDimension(R.dimen.popup_iaps_item_coin_width), (int)activity.getResources().getDimension(R.dimen.popup_iaps_item_coin_height));
        }
        else{
            title.setText(titleStr);
        }
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        View v = convertView;

        // Everything below runs only for a newly inflated row. A reused convertView is returned as
        // it is, which depends on each position having its own view type.
        if (v == null) {
            v = inflater.inflate(R.layout.table_row_iap, null);

            IAPAdapterModel model = models.get(position);

            // Initialize the custom text views
            DynoImageTextView txtTitle = v.findViewById(R.id.lblTitle);

            DynoTextView txtPercentSave = v.findViewById(R.id.lblPercentSave);

            DynoTextView txtDollarSign = v.findViewById(R.id.lblPrice);

            DynoTextView txtExpiresIn = v.findViewById(R.id.lblExpires);

            ImageView btnCoin = v.findViewById(R.id.imgCoinIcon);
            // The coin icon and toggle start hidden, and only the interstitial branch shows the
            // toggle again.
            btnCoin.setVisibility(View.GONE);

            ToggleButton toggleButton = v.findViewById(R.id.btnToggle);
            toggleButton.setVisibility(View.GONE);

            // Set the image
            ImageView imageView = v.findViewById(R.id.imgIcon);
            int resId = activity.getResources().getIdentifier(model.getIconKey(), "drawable", activity.getPackageName());
            // getIdentifier returns 0 when no drawable matches the icon key, and then the layout's
            // own image stays.
            if (resId != 0){
                imageView.setImageResource(resId);
            }

            setTextWithCoin(txtTitle, model.getTitle());

            txtDollarSign.setVisibility(View.VISIBLE);
            txtPercentSave.setVisibility(View.VISIBLE);

            txtExpiresIn.setVisibility(View.GONE);

            //Disabling all button for empty ads
            if (!model.isAvailable()) {

                ImageView buyButton = v.findViewById(R.id.btnBuy);
                buyButton.setBackgroundResource(R.drawable.untappable_button);

                float currentSize = txtDollarSign.getTextSize();
                // getTextSize reports pixels while the new size is set in sp, so the value scaled
                // by 0.8 goes through FontUtil.pixelsToSp first.
                txtDollarSign.setTextSize(TypedValue.COMPLEX_UNIT_SP, FontUtil.pixelsToSp(activity, currentSize*0.8f));

                if (model instanceof VideoAd){
                    VideoAd videoAd = (VideoAd) model;
                    // A placeholder id such as "ads.null" marks an ad row with no offer: the buy
                    // button and price are hidden and the title shows the model's name. The
                    // offerwall and interstitial branches below apply the same rule with their own
                    // ids.
                    if (videoAd.getProductId().equals("ads.null")){
                        int width = buyButton.getLayoutParams().width;

                        buyButton.setVisibility(View.GONE);
                        txtDollarSign.setVisibility(View.GONE);
                        txtTitle.setText(videoAd.getName());
                    }
                }
                else if (model instanceof OfferwallAd) {
                    OfferwallAd offerwallAd = (OfferwallAd) model;
                    if (offerwallAd.getProductId().equals("offerwall.null")){
                        buyButton.setVisibility(View.GONE);
                        txtDollarSign.setVisibility(View.GONE);
                        txtTitle.setText(offerwallAd.getName());
                    }
                }
                else if (model instanceof IAPInterstitialAd) {
                    IAPInterstitialAd iapInterstitialAd = (IAPInterstitialAd) model;
                    if (iapInterstitialAd.getProductId().equals("interstitial.null")){
                        buyButton.setVisibility(View.GONE);
                        txtDollarSign.setVisibility(View.GONE);
                        txtTitle.setText(iapInterstitialAd.getName());
                    }
                }
            }

            //If no subtitle is set
            if ((model.getSubtitle().equals("0")) || (model.getSubtitle().equals(""))){
                txtPercentSave.setVisibility(View.GONE);
            } else {
                // The subtitle replaces "#d" in the text the label got from its layout; a subtitle
                // of "0" or an empty one hides the label instead.
                String text = (String) txtPercentSave.getText();
                text = text.replace("#d", model.getSubtitle());
                txtPercentSave.setText(text);
            }

            // Only available coin products get bonus text. A starter pack takes precedence over a
            // bonus offer, and with neither the expiry label stays hidden.
            if ((model.isAvailable()) && (model instanceof IAPProduct)){
                IAPProduct product = (IAPProduct) model;
                RewardManager rewardManager = RewardManager.getInstance();
                BonusIAP bonusIAP = rewardManager.getBonusIAP(product.getProductId());
                if (model.isStarterPack()){
                    txtTitle.setText(String.format("%s Coins", product.getValue()));
                    String text = "Starter Pack, SAVE #d%";
                    String percentStr = product.getPriceOff() + "";
                    // For example, a price-off of 30 yields "Starter Pack, SAVE 30%".
                    text = text.replace("#d", percentStr);
                    String expiry = (String) txtExpiresIn.getText();


                    txtPercentSave.setText(text);
                    txtPercentSave.setVisibility(View.VISIBLE);
                    long time = this.gameHandler.getStoreManager().getRemainingTimeForStarterPack();

                    // The remaining time is in milliseconds, and each step is integer division:
                    // 90,061,000 ms gives 90,061 s, 1,501 min, 25 h and 1 day.
                    long time1 = time/1000; //seconds
                    long time2 = time1/60;//minutes
                    long time3 = time2/60;//hrs
                    long time4 = time3/24;//days

                    // Modulo keeps only the part below the next unit, so the example becomes "1d
                    // 1h 1m"; days are not wrapped, and the string replaces "$s" in the label's
                    // layout text.
                    long minutesLeft = time2 % 60;
                    long hoursLeft = time3%24;
                    long daysLeft = time4;
                    String timeBonusStr = "" + daysLeft + "d " + hoursLeft + "h " + minutesLeft + "m";
                    expiry = expiry.replace("$s", timeBonusStr);

                    txtExpiresIn.setText(expiry);
                    txtExpiresIn.setVisibility(View.VISIBLE);
                }
                else if (bonusIAP != null){
                    txtTitle.setText(product.getValue() + bonusIAP.getBonusCoins() + " Coins");
                    String text = "Earn Bonus #d Coins";
                    String percentStr = bonusIAP.getBonusCoins() + "";
                    // The bonus coin count replaces "#d", and the offer's own remaining-time
                    // string fills "$s" in the expiry label.
                    text = text.replace("#d", percentStr);
                    String expiry = (String) txtExpiresIn.getText();

                    txtPercentSave.setText(text);
                    txtPercentSave.setVisibility(View.VISIBLE);

                    String timeBonusStr = bonusIAP.getRemainingTimeString();

                    expiry = expiry.replace("$s", timeBonusStr);

                    txtExpiresIn.setText(expiry);
                    txtExpiresIn.setVisibility(View.VISIBLE);
                }
                else{
                    txtExpiresIn.setVisibility(View.GONE);
                }
            }


            //Interstitial row shows a toggle instead of a buy button
            if (model instanceof IAPInterstitialAd) {

                toggleButton.setVisibility(View.VISIBLE);

                ImageView buyButton = v.findViewById(R.id.btnBuy);
                buyButton.setVisibility(View.GONE);
                txtDollarSign.setVisibility(View.GONE);
                txtPercentSave.setVisibility(View.VISIBLE);
                txtExpiresIn.setVisibility(View.GONE);
                txtPercentSave.setText(R.string.popup_iap_interstitial_description_one);

                // The saved setting is applied before the listener is attached, so loading it does
                // not fire onCheckedChanged or its dialog.
                toggleButton.setChecked(gameHandler.getInterstitialManager().isInterstitialAdEnabled());
                toggleButton.setOnCheckedChangeListener(this);

            }

            if (model instanceof IAPDailyReward) {

                ImageView buyButton = v.findViewById(R.id.btnBuy);
                buyButton.setVisibility(View.VISIBLE);
                String title;
                boolean isAvailable = true;
                // When daily coins cannot be claimed yet, the title comes from the unavailable
                // string with "[x]" set to the hours remaining; for 1 hour or less, "hrs" becomes
                // "hr".
                if (gameHandler.getDailyRewardManager().canRewardDailyCoins() == false){
                    int hrs = gameHandler.getDailyRewardManager().getHoursRemaining();
                    title = activity.getString(R.string.iap_daily_rewards_unavailable);
                    String replaceStr = "" + hrs;
                    title = title.replace("[x]", replaceStr);
                    isAvailable = false;

                    if (hrs<=1){
                        title = title.replace("hrs", "hr");
                    }

                } else {
                    title = model.getTitle();
                }

                float currentSize = txtTitle.getTextSize();
                // Daily-reward titles always drop to 70% of their current size, converted to sp as
                // above.
                txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, FontUtil.pixelsToSp(activity, currentSize*0.7f));

                if (isAvailable == false){
                    // A reward that cannot be claimed also loses 10% of the title's left padding
                    // and hides the buy button and price; otherwise the price label shows the
                    // button title.
                    float paddingLeft = txtTitle.getPaddingLeft();
                    paddingLeft *= 0.9f;

                    txtTitle.setPadding((int)paddingLeft, txtTitle.getPaddingTop(), txtTitle.getPaddingRight(), txtTitle.getPaddingBottom());
                    buyButton.setVisibility(View.GONE);
                    txtDollarSign.setVisibility(View.GONE);
                } else {
                    txtDollarSign.setText(model.getButtonTitle());
                }
                txtTitle.refreshDrawableState();
                setTextWithCoin(txtTitle, title);

                // Returns early, so the opt-in, title-size and price blocks below never touch a
                // daily-reward row.
                return v;
            }




            if (model instanceof IAPDataNetwork){

                // The opt-in row shows the buy button and price, with the marketing text under the
                // title and no expiry.
                toggleButton.setVisibility(View.GONE);

                ImageView buyButton = v.findViewById(R.id.btnBuy);
                buyButton.setVisibility(View.VISIBLE);
                txtDollarSign.setVisibility(View.VISIBLE);
                txtPercentSave.setVisibility(View.VISIBLE);
                txtExpiresIn.setVisibility(View.GONE);
                txtPercentSave.setText(R.string.iap_subscribe_email_marketing);

            }

            // Rows whose title is not meant to stand out get a 70% title, 10% less left padding
            // when unavailable, and the raw button title as price text; opt-in titles also get the
            // coin drawable at "[coin]".
            if (!model.isTitleVisible()){
                float currentSize = txtTitle.getTextSize();
                txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, FontUtil.pixelsToSp(activity, currentSize*0.7f));

                if (!model.isAvailable()) {
                    float paddingLeft = txtTitle.getPaddingLeft();
                    paddingLeft *= 0.9f;
                    txtTitle.setPadding((int)paddingLeft, txtTitle.getPaddingTop(), txtTitle.getPaddingRight(), txtTitle.getPaddingBottom());
                }

                txtTitle.refreshDrawableState();

                setTextWithCoin(txtTitle, model.getTitle());

                txtDollarSign.setText(model.getButtonTitle());
                if ((model instanceof IAPDataNetwork)) {
                    txtTitle.setImage(R.drawable.small_coin_icon, "[coin]", (int)activity.getResources().getDimension(R.dimen.popup_iaps_item_coin_width), (int)activity.getResources().getDimension(R.dimen.popup_iaps_item_coin_height));
                }
            } else {
                // Otherwise the button title is read as a number: "0.99" shows as "$" plus the
                // formatted amount. Text that fails to parse, or a value of 0 or less, is shown as
                // it is, and the title takes the price label's text size.
                float value = 0;
                try {
                    value = Float.parseFloat(model.getButtonTitle());
                } catch (NumberFormatException e){

                }

                if (value <= 0){
                    txtDollarSign.setText(model.getButtonTitle());
                    txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, FontUtil.pixelsToSp(activity, txtDollarSign.getTextSize()));
                } else {
                    String text = StringHelper.getCurrencyFormattedString(value);
                    txtDollarSign.setText("$" + text);
                }
            }

            // Runs last, so the opt-in row's price label reads "Opt-in" whatever the blocks above
            // set.
            if (model instanceof IAPDataNetwork){
                txtDollarSign.setText("Opt-in");
            }
        }

        return v;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
        final CompoundButton button = buttonView;

        final Context applicationContext = activity.getApplicationContext();

        if (isChecked == false){
            HashMap<String, Object> map = new HashMap<>();
            // The event carries the application context under "context" and the new checked state
            // under "value".
            map.put("context", applicationContext);
            map.put("value", isChecked);
            EventCenter.defaultCenter().dispatchEvent("com.alvolor.plexiword.event.interstitial.setting.changed", null, map);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("Confirm");
            builder.setMessage(R.string.popup_iap_interstitial_confirm_description);
            builder.setCancelable(false);
            // The positive button is labelled "No" and puts the toggle back off. The negative
            // button, "Yes", broadcasts the enabled state with the same event used for turning it
            // off.
            builder.setPositiveButton("No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    revertChecked(button, isChecked);
                }
            });

            builder.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("context", applicationContext);
                    map.put("value", isChecked);
                    EventCenter.defaultCenter().dispatchEvent("com.alvolor.plexiword.event.interstitial.setting.changed", null, map);
                }
            });

            builder.create();
            builder.show();
        }
    }

    private void revertChecked(CompoundButton compoundButton, boolean state){
        // The state change fires onCheckedChanged again with false, which broadcasts the off
        // setting.
        compoundButton.setChecked(!state);
    }
}
