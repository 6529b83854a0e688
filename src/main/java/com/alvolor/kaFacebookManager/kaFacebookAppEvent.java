/*
 * Collects the fields of one Facebook app event and sends it through the AppEventsLogger passed to
 * the constructor. A caller sets the public fields, may attach custom parameters, and then calls
 * log() for a named event or logPurchase() for a purchase. Both paths send the Bundle that
 * getParameters() builds, so each field reaches either kind of event in the same way.
 */
package com.alvolor.kaFacebookManager;

import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;

import java.math.BigDecimal;
import java.util.Currency;

public class kaFacebookAppEvent {
    public String name             ;
    public Float  valueToSum         ;
    public String contentType      ;
    public String contentId        ;
    public String currency         ;
    public Integer quantity        ;
    public String descriptionValue ;
    public String gameLevel;
    public String registrationMethod;
    public String searchString;
    public Integer maxRatingValue;
    public boolean paymentInfoAvailable;
    public boolean success;
    //Bundle of custom parameters that will be added to the log
    private Bundle customParameters = null;
    /**
     * Starts true. When false, log() and logPurchase() return without sending anything.
     */
    public boolean enabled;

    private AppEventsLogger logger;

    /**
     * setup the object with default values
     */
    public kaFacebookAppEvent(AppEventsLogger logger){
        this.name             = null;
        this.valueToSum         = null;
        this.contentType      = null;
        this.contentId        = null;
        this.currency         = null;
        this.quantity         = null;
        this.customParameters = null;
        this.gameLevel        = null;
        this.registrationMethod = null;
        this.searchString     = null;
        this.maxRatingValue   = null;
        this.paymentInfoAvailable = false;
        this.success          = false;
        this.enabled          = true;
        this.logger = logger;
    }

    private void logPurchaseWithCurrency(){
        Bundle b = getParameters();
        // The currency goes to logPurchase as its own argument, so it is taken out of the
        // parameters. Custom parameters are merged before this removal, so a custom fb_currency
        // key is removed too.
        b.remove("fb_currency"); // Remove from the parameters since we use currency later
        // Currency.getInstance throws for a code it does not recognise, so currency must be a
        // valid ISO 4217 code.
        logger.logPurchase(new BigDecimal(valueToSum), Currency.getInstance(currency), b);
    }
    public Bundle getParameters(){
        // A new Bundle is built on each call, so removing keys from it never changes the object's
        // own state.
        Bundle b = new Bundle();
        if(contentType != null){
            b.putString("fb_content_type",contentType);
        }

        if(contentId != null){
            b.putString("fb_content_id",contentId);
        }

        if(currency != null){
            b.putString("fb_currency",currency);
        }

        if(quantity != null){
            b.putInt("fb_num_items",quantity);
        }

        if(descriptionValue != null){
            b.putString("fb_description",descriptionValue);
        }

        if(gameLevel != null){
            b.putString("fb_mobile_level_achieved",gameLevel);
        }

        if(this.registrationMethod != null){
            b.putString("fb_registration_method",registrationMethod);
        }

        if(this.searchString != null){
            b.putString("fb_search_string",searchString);
        }

        if(this.maxRatingValue != null){
            b.putInt("fb_max_rating_value",maxRatingValue);
        }

        // The two flags are written only when true, as the int 1. When false the key is left out
        // rather than sent as 0.
        if(this.paymentInfoAvailable == true){
            b.putInt("fb_payment_info_available",1);
        }

        if(this.success == true){
            b.putInt("fb_success",1);
        }


        // Custom parameters are merged last, so a custom key with the same name as a standard one
        // replaces its value.
        if (customParameters != null) {
            b.putAll(customParameters);
        }

        return b;
    }

    public void log(){

        if(this.enabled == false){
            return;
        }

        if(this.name == null){
            return;
        }

        // A null value logs the event without a value, and a value of exactly 0 logs nothing. For
        // example, valueToSum 0f is dropped, while 2.5f logs the event with value 2.5.
        if(this.valueToSum == null){
            logEventWithoutValue();
        }
        else{
            if(this.valueToSum != 0){
                logEventWithValue();
            }

        }
    }

    public void logPurchase(){

        if(this.enabled == false){
            return;
        }

        // A purchase needs both fields. The event name is not used on this path.
        if(valueToSum == null || currency == null){
            return;
        }
        logPurchaseWithCurrency();
        return;
    }
    
    private void logEventWithoutValue(){
        logger.logEvent(name, getParameters());
    }

    private void logEventWithValue(){
        logger.logEvent(name, valueToSum, getParameters());
    }

    public void setCustomParameters(Bundle b){
        // Keeps the caller's Bundle itself, so changes made to it later appear in the next event
        // that is logged.
        customParameters = b;
    }


}
