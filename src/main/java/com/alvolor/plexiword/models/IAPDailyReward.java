/*
 * Describes a daily-reward purchase offer as a model for IAPAdapter. Its fields are filled through
 * setters, each of which logs an error and turns null into a default: an empty string, "0" for the
 * price, or COIN for the type. This way every @NonNull getter returns a value. The adapter methods
 * map onto these fields: the price is the button title, the name the title, orderInUi the order
 * and iconImage the icon key. The subtitle, hash value, starter-pack and title-visibility answers
 * are fixed.
 */
package com.alvolor.plexiword.models;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alvolor.plexiword.adapters.IAPAdapter;
import com.alvolor.sharedlibs.utils.Log;

import java.util.HashMap;

public class IAPDailyReward implements IAPAdapter.IAPAdapterModel {

    @NonNull private String iconImage = "";
    @NonNull private String eventValue = "";
    @NonNull private String id = "";
    @NonNull private String name = "";
    @NonNull private String productId = "";
    /**
     * The price is kept as display text, and "0" is both its initial value and the null fallback.
     */
    @NonNull private String price = "0";
    @NonNull private IAPProduct.IAPType type = IAPProduct.IAPType.COIN;

    private int orderInUi;
    private int value;
    /**
     * enable is stored as an int and returned unchanged by both isEnabled and getEnable; no range
     * is enforced here.
     */
    private int enable;


    public void setEventValue(@Nullable String eventValue) {
        if (eventValue == null) {
            Log.e("IAPDailyReward", "tried to set IAP Event Value to null. transformed into an empty string");
            this.eventValue = "";
        } else {
            this.eventValue = eventValue;
        }
    }

    public void setIconImage(@Nullable String iconImage) {
        if (iconImage == null) {
            Log.e("IAPDailyReward", "trying to set iconImage with a null value. transformed into an empty string");
            this.iconImage = "";
        } else {
            this.iconImage = iconImage;
        }
    }

    public void setId(@Nullable String id) {
        if (id == null) {
            Log.e("IAPDailyReward", "tried to set IAP ID to null. transformed into an empty string");
            this.id = "";
        } else {
            this.id = id;
        }
    }

    public void setName(@Nullable String name) {
        if (name == null) {
            Log.e("IAPDailyReward", "tried to set IAP Name to null. transformed into an empty string");
            this.name = "";
        } else {
            this.name = name;
        }
    }

    public void setPrice(@Nullable String price) {
        if (price == null) {
            Log.e("IAPDailyReward", "tried to set IAP Price to null. transformed into 0");
            this.price = "0";
        } else {
            this.price = price;
        }
    }

    public void setProductId(@Nullable String productId) {
        if (productId == null) {
            Log.e("IAPDailyReward", "tried to set IAP Product ID to null. transformed into an empty string");
            this.productId = "";
        } else {
            this.productId = productId;
        }
    }

    /**
     * A null type falls back to COIN, the same type the field starts with.
     */
    public void setType(@Nullable IAPProduct.IAPType type) {
        if (type == null) {
            Log.e("IAPDailyReward", "tried to set IAP Type to null. transformed into COIN");
            this.type = IAPProduct.IAPType.COIN;
        } else {
            this.type = type;
        }
    }

    @NonNull
    @Override
    public String getButtonTitle() {
        return price;
    }

    @NonNull
    @Override
    public String getSubtitle() {
        return "";
    }

    @NonNull
    @Override
    public String getTitle() {
        return name;
    }

    @Override
    public int getOrder() {
        return orderInUi;
    }

    @NonNull
    @Override
    public String getIconKey() {
        return iconImage;
    }

    @NonNull
    @Override
    public HashMap<String, String> getHashValue() {
        // Returns a new empty map on each call, so changes a caller makes to it are not kept.
        return new HashMap<>();
    }

    @NonNull
    public String getIconImage() {
        return iconImage;
    }

    @NonNull
    public String getId() {
        return id;
    }

    @NonNull
    public String getName() {
        return name;
    }

    @NonNull
    public String getPrice() {
        return price;
    }

    @NonNull
    public String getProductId() {
        return productId;
    }

    @NonNull
    public IAPProduct.IAPType getType() {
        return type;
    }

    @Override
    public int isEnabled() {
        return enable;
    }

    /**
     * Daily rewards never report themselves as starter packs.
     */
    @Override
    public boolean isStarterPack() {
        return false;
    }

    /**
     * The adapter is told to hide the title, even though getTitle returns the name.
     */
    @Override
    public boolean isTitleVisible() {
        return false;
    }

    public int getEnable() {
        return enable;
    }

    @NonNull
    public String getEventValue() {
        return eventValue;
    }

    public int getOrderInUi() {
        return orderInUi;
    }

    public int getValue() {
        return value;
    }

    @Override
    public boolean isAvailable() {
        // Availability depends only on value: 0 means unavailable, and any other number, negative
        // included, means available.
        return (value != 0);
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public void setOrderInUi(int orderInUi) {
        this.orderInUi = orderInUi;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
