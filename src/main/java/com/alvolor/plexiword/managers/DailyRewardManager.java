/*
 * Decides whether the daily coin reward is due by comparing the stored last-reward timestamp with
 * the current server time against an interval read from the game config. When the reward is due
 * and the "dailyRewardBonus" feature is enabled, it grants the configured coin amount, then
 * restamps the time and saves. It also builds the list of enabled daily-reward products from the
 * config's IAP entries. setConfig, setFeatureManager and setUser must be called before use.
 */
package com.alvolor.plexiword.managers;

import com.alvolor.plexiword.adapters.IAPAdapter;
import com.alvolor.plexiword.models.IAPDailyReward;
import com.alvolor.plexiword.models.IAPProduct;
import com.alvolor.plexiword.models.User;
import com.alvolor.sharedlibs.KaTimeStampManager;
import com.alvolor.sharedlibs.utils.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class DailyRewardManager {
    public static final String DAILY_COIN_REWARDS_TIMESTAMP_KEY = "dailyCoinsTimeStampKey";

    private PlexiwordConfig config;
    private User user;
    private FeatureManager featureManager;
    private ArrayList<IAPAdapter.IAPAdapterModel> dailyRewards;

    private int getDailyRewardAmount(){
        // The amount is 0 unless the feature is enabled and the reward is due. It is also 0 when
        // the dailyRewardValue key is missing.
        boolean withDailyRewardBonus = featureManager.isFeatureEnabled("dailyRewardBonus") && canRewardDailyCoins();
        Log.e("daily", "Can " + Boolean.toString(canRewardDailyCoins()));
        Log.e("daily", "withDR " + Boolean.toString(withDailyRewardBonus));
        int rewardAmount = 0;

        if(withDailyRewardBonus){
            JSONObject gameConfigs = config.getGameConfigs();

            try {
                rewardAmount = gameConfigs.getInt("dailyRewardValue");
            } catch (JSONException e) {
                Log.printStackTrace(e);
            }
        }

        Log.e("daily", Integer.toString(rewardAmount));

        return rewardAmount;
    }

    private static long hoursBetween(Date start, Date end) {
        // Negative when end is earlier than start.
        long diff = end.getTime() - start.getTime();

        Log.e("DailyRewardManager" , "diff : " + diff);

        // Conversion truncates toward zero, so a diff of 5,399,999 ms (just under 1.5 hours) gives
        // 1.
        return TimeUnit.HOURS.convert(diff, TimeUnit.MILLISECONDS);
    }

    public ArrayList<IAPAdapter.IAPAdapterModel> getDailyRewards(){
        // A new list replaces the field on every call, so earlier results are not updated.
        dailyRewards = new ArrayList<>();

        if(config == null){
            return dailyRewards;
        }

        JSONObject iapsConfig = config.getIaps();

        Iterator<String> it = iapsConfig.keys();

        while (it.hasNext()) {
            String key = it.next();

            try {
                // An entry missing any of the keys below, or holding the wrong type, throws and is
                // skipped silently.
                JSONObject iapConfig = (JSONObject) iapsConfig.get(key);

                // Get the IAP's identifier
                String id = iapConfig.getString("id");
                String name = iapConfig.getString("name");
                String productId = iapConfig.getString("productID");
                IAPProduct.IAPType type = IAPProduct.getType(iapConfig.getInt("type"));
                int value = iapConfig.getInt("value");
                String price = iapConfig.getString("price");
                int orderInUi = iapConfig.getInt("orderInUI");
                String iconImage = iapConfig.getString("iconImage");
                String eventValue = iapConfig.getString("eventValue");
                int enable = iapConfig.getInt("enable");

                // Only daily-reward products with a non-zero enable value are kept. Their order
                // follows the config's key iteration.
                if(type == IAPProduct.IAPType.DAILY_REWARD && enable != 0) {
                    IAPDailyReward product = new IAPDailyReward();
                    product.setName(name);
                    product.setId(id);
                    product.setProductId(productId);
                    product.setType(type);
                    product.setValue(value);
                    product.setPrice(price);
                    product.setOrderInUi(orderInUi);
                    product.setIconImage(iconImage);
                    product.setEventValue(eventValue);
                    product.setEnable(enable);
                    dailyRewards.add(product);
                }


            } catch (JSONException e) {}
        }

        return  dailyRewards;
    }

    public int getHoursRemaining(){
        // Used when the config has no dailyRewardIntervalHours key.
        int intervalHours = 24;

        try {
            intervalHours = config.getGameConfigs().getInt("dailyRewardIntervalHours");
        } catch (JSONException e) {
        }

        Date lastRewardedTimeStamp = KaTimeStampManager.getInstance().getTimeStampWithID(DAILY_COIN_REWARDS_TIMESTAMP_KEY);
        Date now = KaTimeStampManager.getInstance().getCurrentServerTime();

        // With no stored timestamp, as when no reward was ever given, 0 is returned and the reward
        // counts as due.
        if(lastRewardedTimeStamp == null || now == null) {
            Log.e("DailyRewardManager", lastRewardedTimeStamp + " " + now );
            return 0;
        }

        long hoursSinceRewarded = DailyRewardManager.hoursBetween(lastRewardedTimeStamp, now);
        // For example, with a 24-hour interval, 30 hours elapsed gives -6 (due), while 23.9 hours
        // elapsed truncates to 23 and gives 1.
        int hoursRemaining = intervalHours - (int) hoursSinceRewarded;

        Log.e("DailyRewardManager" , intervalHours + " " + lastRewardedTimeStamp + " " + now + " " + hoursSinceRewarded);

        return hoursRemaining;
    }

    public void rewardDailyCoins(){
        // The amount is computed before the timestamp is refreshed. Stamping first would make
        // canRewardDailyCoins false and the amount 0.
        user.addHardCoinsAndDispatchEvent(getDailyRewardAmount());

        KaTimeStampManager.getInstance().addTimeStamp(DAILY_COIN_REWARDS_TIMESTAMP_KEY, KaTimeStampManager.getInstance().getCurrentServerTime());
        user.saveGameState();
    }

    public boolean canRewardDailyCoins(){
        int hoursRemaining = getHoursRemaining();

        // Zero or negative remaining hours both count as due.
        return hoursRemaining <= 0;
    }

    public void setConfig(PlexiwordConfig config) {
        this.config = config;
    }

    public void setFeatureManager(FeatureManager featureManager) {
        this.featureManager = featureManager;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
