/*
 * Presents an ad provider as a shop entry for the IAP adapter. Most of its data (type, credit
 * value, name, price, order, icon) lives in the provider's custom-data map, not in fields.
 * Instances come from videoAdWithKooAdsProvider, and every data getter and setter goes through
 * that provider, so it must be non-null. Setters write into a copy of the map. Getters cast
 * entries back to their types, so a missing or differently typed entry fails when it is read. Only
 * origin and mediationAdapter are stored on the object itself.
 */
package com.alvolor.plexiword.models;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alvolor.plexiword.adapters.IAPAdapter;
import com.alvolor.sharedlibs.kooAds.providers.KooAdsBaseProvider;

import java.util.HashMap;

public class VideoAd implements IAPAdapter.IAPAdapterModel {
    public KooAdsBaseProvider kooAdsProvider;
    public String mediationAdapter;

    //Custom Data keys
    public static final String VIDEOAD_KEY_PRODUCTID = "productID";
    /**
     * These strings are the custom-data map keys; VIDEOAD_KEY_CREDIT maps to "value", which
     * getValue, setValue and isAvailable all use.
     */
    public static final String VIDEOAD_KEY_TYPE = "type";
    public static final String VIDEOAD_KEY_CREDIT = "value";
    public static final String VIDEOAD_KEY_NAME = "name";
    public static final String VIDEOAD_KEY_PRICESTRING = "price";
    public static final String VIDEOAD_KEY_ORDERINUI = "orderInUI";
    public static final String VIDEOAD_KEY_ORDER = "order";
    public static final String VIDEOAD_KEY_ICONIMAGE = "iconImage";
    public static final String VIDEOAD_KEY_EVENTVALUE = "eventValue";
    public static final String VIDEOAD_KEY_ORIGIN = "origin";

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    /**
     * Stored as a plain field rather than in the provider's custom data.
     */
    private String origin;

    @NonNull
    public static VideoAd videoAdWithKooAdsProvider(KooAdsBaseProvider provider)
    {
        VideoAd videoAd = new VideoAd();
        videoAd.kooAdsProvider = provider;

        return videoAd;
    }

    public String getProductId()
    {
        return kooAdsProvider.getIdentifier();
    }

    public IAPProduct.IAPType getType()
    {
        return (IAPProduct.IAPType)kooAdsProvider.getCustomData().get(VIDEOAD_KEY_TYPE);
    }

    public int getValue()
    {
        // Unboxing cast: a missing "value" entry yields null and throws NullPointerException, and
        // a non-Integer entry throws ClassCastException.
        return (int)kooAdsProvider.getCustomData().get(VIDEOAD_KEY_CREDIT);
    }

    // Puts the value into a copy of the custom data and sets the copy back on the provider
    void putCustomData(Object object, String key)
    {
        // HashMap.clone is shallow, so the copy shares the stored values, but adding a key leaves
        // the map the provider returned unchanged.
        HashMap<String, Object> dictionnary = (HashMap)kooAdsProvider.getCustomData().clone();

        dictionnary.put(key, object);

        kooAdsProvider.setCustomData(dictionnary);
    }

    public void setType(IAPProduct.IAPType type)
    {
        putCustomData(type, VIDEOAD_KEY_TYPE);
    }

    public void setName(@NonNull String name)
    {
        // Writes the "name" entry that getTitle reads; getName reads the provider's own name, so
        // this setter does not change getName.
        putCustomData(name, VIDEOAD_KEY_NAME);
    }

    @NonNull
    public String getName() {
        return kooAdsProvider.getName();
    }

    public String getPrice()
    {
        return (String)kooAdsProvider.getCustomData().get(VIDEOAD_KEY_PRICESTRING);
    }

    public void setPrice(String price) {
        putCustomData(price, VIDEOAD_KEY_PRICESTRING);
    }

    public int getOrderInUi() {
        return (int)kooAdsProvider.getCustomData().get(VIDEOAD_KEY_ORDERINUI);
    }

    public void setOrderInUi(int orderInUi) {
        putCustomData(orderInUi, VIDEOAD_KEY_ORDERINUI);
    }

    public String getIconImage()
    {
        return (String)kooAdsProvider.getCustomData().get(VIDEOAD_KEY_ICONIMAGE);
    }

    public void setIconImage(String iconImage)
    {
        putCustomData(iconImage, VIDEOAD_KEY_ICONIMAGE);
    }

    public void setValue(int value)
    {
        putCustomData(value, VIDEOAD_KEY_CREDIT);
    }


    @Override
    public boolean isTitleVisible() {
        return false;
    }

    @Override
    public String getIconKey() {
        return (String)kooAdsProvider.getCustomData().get(VIDEOAD_KEY_ICONIMAGE);
    }

    @Override
    public String getTitle() {
        return (String)kooAdsProvider.getCustomData().get(VIDEOAD_KEY_NAME);
    }

    @Override
    public String getSubtitle() {
        return "";
    }

    @Override
    public String getButtonTitle() {
        return (String)kooAdsProvider.getCustomData().get(VIDEOAD_KEY_PRICESTRING);
    }

    @Override
    public int getOrder() {
        return (int)kooAdsProvider.getCustomData().get(VIDEOAD_KEY_ORDERINUI);
    }

    @Override
    public boolean isStarterPack() {
        return false;
    }

    @Override
    public int isEnabled() {
        // Maps the provider's boolean onto the int flag the adapter interface uses: 1 when
        // enabled, 0 otherwise.
        return kooAdsProvider.isEnabled() ? 1 : 0;
    }

    @Nullable
    @Override
    public HashMap<String, String> getHashValue() {
        return null;
    }

    @Override
    public boolean isAvailable() {
        // A credit value of 5 gives true and 0 gives false; like getValue, this throws if the
        // "value" entry is missing.
        return (int)kooAdsProvider.getCustomData().get(VIDEOAD_KEY_CREDIT) != 0;
    }

    public Double getEventValue() {
        return kooAdsProvider.getEventValue();
    }
}
