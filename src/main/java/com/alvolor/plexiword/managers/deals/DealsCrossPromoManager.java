/*
 * Turns cross-promotion deal configs into themes whose assets are already on the device.
 * setUpDealsCrossPromoConfig reads each config's themepack.json into a CrossPromoTheme keyed by
 * bundle id, and the lookup methods read those maps afterwards. The maps are concurrent, while the
 * config list is a plain ArrayList.
 */
package com.alvolor.plexiword.managers.deals;

import android.content.Context;

import com.alvolor.plexiword.models.CrossPromoTheme;
import com.alvolor.plexiword.models.Theme;
import com.alvolor.sharedlibs.kaDeals.KADealsAsset;
import com.alvolor.sharedlibs.kaDeals.KADealsAssetManager;
import com.alvolor.sharedlibs.kaDeals.KATextAsset;
import com.alvolor.sharedlibs.kaDeals.config.KADealsCrossPromoConfig;
import com.alvolor.sharedlibs.utils.Log;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class DealsCrossPromoManager {
    private ArrayList<KADealsCrossPromoConfig> crossPromoConfigs;
    private ConcurrentHashMap<String, CrossPromoTheme> nativeThemes;
    /**
     * Holds assets only for themes whose enable value is 1, while nativeThemes holds every theme
     * that was set up.
     */
    private ConcurrentHashMap<String, KADealsAsset> assetsByBundleId;

    public DealsCrossPromoManager() {
        crossPromoConfigs = new ArrayList<KADealsCrossPromoConfig>();

        nativeThemes = new ConcurrentHashMap<String, CrossPromoTheme>();
        assetsByBundleId = new ConcurrentHashMap<String, KADealsAsset>();
    }

    public ArrayList<Theme> availableNativeThemePacks() {
        //Returns Themes for provided KADealsCrossPromoConfigs
        ArrayList<Theme> list = new ArrayList<Theme>();
        // The order follows the map's iteration, not the order in which themes were added.
        for(String id : nativeThemes.keySet()) {
            list.add(nativeThemes.get(id));
        }
        return list;
    }

    public String nativeThemeImageFor(String bundleId) {
        KADealsAsset asset = assetsByBundleId.get(bundleId);
        Theme theme = nativeThemeFor(bundleId);

        return asset.imageAssets.get(theme.getImage());
    }

    public void setUpDealsCrossPromoConfig(KADealsCrossPromoConfig config, Context context) {

        if (!KADealsAssetManager.isAssetsAvailable(config, context)) {
            return;
        }

        KADealsAsset asset = KADealsAssetManager.assetsForConfig(config, context);
        KATextAsset textAsset = asset.textAssets.get("themepack.json");

        if (textAsset==null){
            return;
        }

        JSONObject json = textAsset.jsonAsset;
        try {
            // The theme JSON's puzzles and enabledPuzzles are replaced with empty arrays before
            // the theme is built.
            json.put("puzzles", new JSONArray());
            json.put("enabledPuzzles", new JSONArray());
        } catch (Exception e) {
            Log.printStackTrace(e);
        }

        if(json != null) {
            CrossPromoTheme theme = new CrossPromoTheme(json);
            theme.setBundleId(config.bundleId);
            // A repeated bundle id replaces the earlier theme in the map, but its config is
            // appended to crossPromoConfigs again.
            nativeThemes.put(config.bundleId, theme);

            if(theme.getEnable() == 1) {
                assetsByBundleId.put(config.bundleId, asset);
            }

            // The icon path is the image asset whose key is the theme's image name.
            theme.setIconImagePath(asset.imageAssets.get(theme.getImage()));
            crossPromoConfigs.add(config);
        }
    }

    public CrossPromoTheme nativeThemeFor(String bundleId){
        return nativeThemes.get(bundleId);
    }

}
