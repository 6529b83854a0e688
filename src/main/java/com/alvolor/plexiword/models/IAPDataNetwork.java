/*
 * Describes a data-network purchase offer as a model for IAPAdapter, with the same fields and
 * adapter mapping as the daily-reward model but DATA_NETWORK as the default type. Setters log an
 * error and replace null with a default: an empty string, "0" for the price, or DATA_NETWORK for
 * the type. This keeps every @NonNull getter from returning null. The price is shown as the button
 * title, the name as the title, orderInUi as the order and iconImage as the icon key. The subtitle
 * is empty and the title is marked not visible.
 */
package com.alvolor.plexiword.models;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alvolor.plexiword.adapters.IAPAdapter;
import com.alvolor.sharedlibs.utils.Log;

import java.util.HashMap;

public class IAPDataNetwork implements IAPAdapter.IAPAdapterModel {

    @NonNull private String eventValue = "";
    @NonNull private String id = "";
    @NonNull private String name = "";
    @NonNull private String productId = "";
    @NonNull private String price = "0";
    @NonNull private String iconImage = "";
    /**
     * DATA_NETWORK is both the starting type and what setType falls back to on null.
     */
    @NonNull private IAPProduct.IAPType type = IAPProduct.IAPType.DATA_NETWORK;
    private int orderInUi;
    private int value;
    /**
     * enable is an int flag passed through unchanged by isEnabled and getEnable, with no range
     * check.
     */
    private int enable;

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
        // A fresh empty map is built on every call, so nothing a caller puts into it is kept.
        return new HashMap<>();
    }

    @NonNull
    public String getIconImage() {
        return iconImage;
    }

    @Override
    public boolean isTitleVisible() {
        // The title is reported hidden even though getTitle supplies the name.
        return false;
    }

    public void setEventValue(@Nullable String eventValue) {
        if (eventValue == null) {
            Log.e("IAPDataNetwork", "tried to set IAP Event Value to null. transformed into an empty string");
            this.eventValue = "";
        } else {
            this.eventValue = eventValue;
        }
    }

    public void setIconImage(@Nullable String iconImage) {
        if (iconImage == null) {
            Log.e("IAPDataNetwork", "tried to set Icon Image to null. transformed into an empty string");
            this.iconImage = "";
        } else {
            this.iconImage = iconImage;
        }
    }

    public void setId(@Nullable String id) {
        if (id == null) {
            Log.e("IAPDataNetwork", "tried to set IAP ID to null. transformed into an empty string");
            this.id = "";
        } else {
            this.id = id;
        }
    }

    public void setName(@Nullable String name) {
        if (name == null) {
            Log.e("IAPDataNetwork", "tried to set IAP Name to null. transformed into an empty string");
            this.name = "";
        } else {
            this.name = name;
        }
    }

    /**
     * The price is stored as text; a null becomes "0" rather than an empty string.
     */
    public void setPrice(@Nullable String price) {
        if (price == null) {
            Log.e("IAPDataNetwork", "tried to set IAP Price to null. transformed into 0");
            this.price = "0";
        } else {
            this.price = price;
        }
    }

    public void setProductId(@Nullable String productId) {
        if (productId == null) {
            Log.e("IAPDataNetwork", "tried to set IAP Product ID to null. transformed into an empty string");
            this.productId = "";
        } else {
            this.productId = productId;
        }
    }

    public void setType(@Nullable IAPProduct.IAPType type) {
        if (type == null) {
            Log.e("IAPDataNetwork", "tried to set Type to null. transformed into DATA_NETWORK");
            this.type = IAPProduct.IAPType.DATA_NETWORK;
        } else {
            this.type = type;
        }
    }

    @Override
    public int isEnabled() {
        return enable;
    }

    @Override
    public boolean isStarterPack() {
        // Data-network offers are never reported as starter packs.
        return false;
    }

    @NonNull
    public String getEventValue() {
        return eventValue;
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

    public int getValue() {
        return value;
    }

    @NonNull
    public IAPProduct.IAPType getType() {
        return type;
    }

    public int getOrderInUi() {
        return orderInUi;
    }

    @Override
    public boolean isAvailable() {
        // Only a value of 0 marks the offer unavailable; any other value, negative included, makes
        // it available.
        return (value != 0);
    }

    public int getEnable() {
        return enable;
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
