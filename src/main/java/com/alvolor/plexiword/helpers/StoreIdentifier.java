/*
 * Records which app store this build targets, read from the "Store" meta-data entry in the
 * manifest. initialize must run before getStore or identifyStore report the configured value.
 * Until then, or if initialize throws, the store keeps its current value, GooglePlay by default.
 */
package com.alvolor.plexiword.helpers;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class StoreIdentifier {

    // keys
    public static final String STORE_KEY = "Store";


    private static Store currentStore = Store.GooglePlay;

    public static void initialize(Context context) throws Exception
    {
        String currentStoreString;
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo ai = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        // The value must exactly match a Store's toString, "GooglePlay" or "Amazon", or initialize
        // throws. A missing key or meta-data bundle also ends in an exception, here or on the next
        // line.
        currentStoreString = ai.metaData.getString(STORE_KEY);

        if (currentStoreString.equals(Store.GooglePlay.toString())){
            currentStore = Store.GooglePlay;
        }else if(currentStoreString.equals(Store.Amazon.toString())){
            currentStore = Store.Amazon;
        }else{
            throw new Exception("Set store on manifest (GooglePlay or Amazon)");
        }
    }

    public static Store getStore(){
        return currentStore;
    }

    public static boolean identifyStore(Store store)
    {
        return currentStore == store;
    }

    public enum Store
    {
        GooglePlay("GooglePlay",0),
        Amazon("Amazon",1);

        private String storeName;
        private int storeIndex;
        Store (String storeName, int storeIndex)
        {
            this.storeName = storeName;
            this.storeIndex = storeIndex;
        }

        public int toInt()
        {
            return storeIndex;
        }

        @Override
        public String toString()
        {
            return this.storeName;
        }
    }
}
