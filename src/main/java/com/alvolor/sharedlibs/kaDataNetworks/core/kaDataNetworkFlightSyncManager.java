/*
 * Creates or updates data network providers from a JSON object whose keys are provider ids. For
 * each entry it reads the required fields, turns the enable integer and frequency string into
 * typed values, and packs everything into a map. It then reuses the manager's provider with that
 * id, or creates one by loading the named class through ClassLoaderUtil, and passes it to
 * updateData and then addProvider. The try wraps the whole loop, so a missing field or a failed
 * instantiation stops all remaining entries, while entries already processed stay applied.
 */
package com.alvolor.sharedlibs.kaDataNetworks.core;

import com.alvolor.sharedlibs.kaDataNetworks.providers.kaDataNetworkBaseModel;
import com.alvolor.sharedlibs.utils.ClassLoaderUtil;
import com.alvolor.sharedlibs.utils.Log;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class kaDataNetworkFlightSyncManager {

    public static final String KEY_ID = "id";
    public static final String KEY_CONFIG_VALUES = "configValues";
    public static final String KEY_CLASS_NAME = "className";
    public static final String KEY_DATA_NETWORK_KEY = "key";
    public static final String KEY_ENABLE = "enable";
    public static final String KEY_FREQUENCY = "frequency";
    public static final String KEY_EVENT_VALUE = "eventValue";
    public static final String KEY_HIGHEST_VERSION = "highestSupportedSystemVersion";

    /**
     * Replaced with a new loader on every call to syncManagerWithFlightData.
     */
    private static ClassLoaderUtil<kaDataNetworkBaseModel> classLoader;

    /**
     * Matching is exact and case-sensitive; any other string, such as "weekly", falls back to
     * FREQUENCY_ONCE.
     */
    private static kaDataNetworkBaseModel.Frequency frequencyFromString(String frequencyString) {
        if (frequencyString.equals("once")) {
            return kaDataNetworkBaseModel.Frequency.FREQUENCY_ONCE;
        } else if (frequencyString.equals("daily")) {
            return kaDataNetworkBaseModel.Frequency.FREQUENCY_DAILY;
        } else if (frequencyString.equals("monthly")) {
            return kaDataNetworkBaseModel.Frequency.FREQUENCY_MONTLY;
        } else if (frequencyString.equals("annual")) {
            return kaDataNetworkBaseModel.Frequency.FREQUENCY_ANNUALLY;
        }
        return kaDataNetworkBaseModel.Frequency.FREQUENCY_ONCE;
    }

    public static void syncManagerWithFlightData(KaDataNetworkManager dataNetworkManager, JSONObject json) {
        // A null JSON object leaves the manager unchanged.
        if (json == null) {
            return;
        }
        classLoader = new ClassLoaderUtil<kaDataNetworkBaseModel>();
        try {
            Iterator<String> keyIterator = json.keys();
            while(keyIterator.hasNext()) {
                String key = keyIterator.next();
                // Each value must be a JSON object containing every field read below, or
                // getJSONObject or the getters throw JSONException.
                JSONObject dataNetworkObject = json.getJSONObject(key);
                int enableInt = dataNetworkObject.getInt(KEY_ENABLE);

                // Only 1 means enabled, so 0 and 2 both give false.
                boolean enabled = (enableInt == 1);
                String frequencyString = dataNetworkObject.getString(KEY_FREQUENCY);
                kaDataNetworkBaseModel.Frequency frequency = frequencyFromString(frequencyString);
                Double eventValue = dataNetworkObject.getDouble(KEY_EVENT_VALUE);
                String configValues = dataNetworkObject.getString(KEY_CONFIG_VALUES);
                String dataNetworkKey = dataNetworkObject.getString(KEY_DATA_NETWORK_KEY);
                String className = dataNetworkObject.getString(KEY_CLASS_NAME);
                String highestSupportedSystemVersion = dataNetworkObject.getString(KEY_HIGHEST_VERSION);

                HashMap<String, Object> map = new HashMap<String, Object>();
                // The provider id in the map is the JSON key itself, not a field inside the
                // object.
                map.put(KEY_ID, key);
                map.put(KEY_DATA_NETWORK_KEY, dataNetworkKey);
                map.put(KEY_ENABLE, enabled);
                map.put(KEY_FREQUENCY, frequency);
                map.put(KEY_EVENT_VALUE, eventValue);
                map.put(KEY_CONFIG_VALUES, configValues);
                map.put(KEY_CLASS_NAME, className);
                map.put(KEY_HIGHEST_VERSION, highestSupportedSystemVersion);

                // The class is looked up by name in the providers package, with
                // kaDataNetworkBaseModel as the expected type.
                Class<?> cls = classLoader.loadClass(ClassLoaderUtil.KA_DATA_NETWORK_PROVIDERS_PACKAGE_NAME, className, kaDataNetworkBaseModel.class);
                // An existing provider with this id is updated in place, and a new instance is
                // created only when none exists and the class was found.
                kaDataNetworkBaseModel dataNetworkModel = dataNetworkManager.providerById(key);
                if (dataNetworkModel == null && cls != null) {
                    // newInstance needs an accessible no-argument constructor; otherwise
                    // InstantiationException or IllegalAccessException ends the loop.
                    dataNetworkModel = (kaDataNetworkBaseModel)cls.newInstance();
                }
                if (dataNetworkModel != null) {
                    dataNetworkModel.updateData(map);
                    // For a provider that was already registered, addProvider ignores the
                    // duplicate id, so only the updateData call above changes anything.
                    dataNetworkManager.addProvider(dataNetworkModel);
                }
            }

        } catch (JSONException e) {
            // Each of the three exception types is only logged under the "sync" tag, and the
            // method returns normally.
            Log.e("sync", e.toString());
        } catch (InstantiationException e) {
            Log.e("sync", e.toString());
        } catch (IllegalAccessException e) {
            Log.e("sync", e.toString());
        }
    }
}
