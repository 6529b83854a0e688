/*
 * Holds one shop entry for an IAP adapter list. init fills every field in one call. The
 * adapter-model getters map those fields onto display slots: name as title, price as button text,
 * iconImage as icon key and orderInUi as sort order. getHashValue turns the same fields into a
 * string map.
 */
package com.alvolor.plexiword.models;

import androidx.annotation.NonNull;

import com.alvolor.events.Event;
import com.alvolor.events.EventListener;
import com.alvolor.plexiword.adapters.IAPAdapter;

import java.util.HashMap;

public class SocialItem implements IAPAdapter.IAPAdapterModel, EventListener
{
    /**
     * Every field stays null or 0 until init runs, so getters called before it return those
     * defaults.
     */
    private String id;
    private String name;
    private String productId;
    private IAPProduct.IAPType type;
    private int value;
    private String price;
    private int orderInUi;
    private String iconImage;
    private int priceOff;
    private String eventValue;
    private int enable;


    @Override
    public boolean isTitleVisible() {
        return false;
    }

    @Override
    public String getIconKey() {
        return iconImage;
    }

    @Override
    public String getTitle() {
        return name;
    }

    @Override
    public String getSubtitle() {
        return "";
    }

    @Override
    public String getButtonTitle() {
        return price;
    }

    @Override
    public int getOrder() {
        return orderInUi;
    }

    @Override
    public boolean isStarterPack() {
        return false;
    }

    @Override
    public int isEnabled()
    {
        // Returns the enable number exactly as init stored it; it is not limited to 0 or 1.
        return enable;
    }

    @Override
    public HashMap<String, String> getHashValue() {
        // Builds a fresh map on each call with int fields written as decimal text, so a value of
        // 25 is stored as "25".
        HashMap<String, String> hashValues = new HashMap<>();

        hashValues.put("id",getId());
        hashValues.put("name",getName());
        hashValues.put("productID",getProcuctId());
        // getType() must be non-null here because toString is called on it; a type left null by
        // init throws NullPointerException.
        hashValues.put("type",getType().toString());
        hashValues.put("value",Integer.toString(getValue()));
        hashValues.put("price",getPrice());
        hashValues.put("priceOff",Integer.toString(getPriceOff()));
        hashValues.put("orderInUI",Integer.toString(getOrderInUi()));

        hashValues.put("iconImage",getIconImage());

        hashValues.put("eventValue",getEventValue());

        hashValues.put("enable",Integer.toString(getEnable()));

        return hashValues;
    }

    /**
     * Overwrites all eleven fields at once; with no setters, changing one field means calling init
     * again with every value.
     */
    public void init(String id,String name,String productId,IAPProduct.IAPType type,int value,
                     String price,int orderInUi,String iconImage,int priceOff,String eventValue,int enable)
    {
        this.id = id;
        this.name = name;
        this.productId = productId;
        this.type = type;
        this.value = value;
        this.price = price;
        this.orderInUi = orderInUi;
        this.iconImage = iconImage;
        this.priceOff = priceOff;
        this.eventValue = eventValue;
        this.enable = enable;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getProcuctId() {
        return productId;
    }

    public IAPProduct.IAPType getType() {
        return type;
    }

    public int getValue() {
        return value;
    }

    public String getPrice() {
        return price;
    }

    public int getOrderInUi() {
        return orderInUi;
    }

    public String getIconImage() {
        return iconImage;
    }

    public int getPriceOff() {
        return priceOff;
    }

    public int getEnable() {
        return enable;
    }

    public String getEventValue()
    {
        return eventValue;
    }

    public void removeListeners()
    {
    }

    public void use(Object... objects)
    {
    }

    @Override
    public void onEvent(@NonNull Event event) {

    }

    @Override
    public boolean isAvailable() {
        // Reports the item as available whatever its fields hold.
        return true;
    }
}
