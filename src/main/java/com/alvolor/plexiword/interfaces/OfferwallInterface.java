/*
 * A contract for an offerwall provider: it is initialized with a context and an activity, can be
 * asked to show itself or to check for pending rewards, and reports availability, failure,
 * opening, closing and coin rewards to one registered listener. Each callback passes the provider
 * itself.
 */
package com.alvolor.plexiword.interfaces;

import android.app.Activity;
import android.content.Context;

public interface OfferwallInterface {

    interface OfferwallInterfaceListener {
        void onOfferwallAvailable(OfferwallInterface offerwallObject);
        void onOfferwallFail(OfferwallInterface offerwallObject);
        void onOfferwallOpen(OfferwallInterface offerwallObject);
        void onOfferwallRewardAvailable(int coin, OfferwallInterface offerwallObject);
        void onOfferwallClose(OfferwallInterface offerwallObject);
    }

    String providerName();

    String getProductId();

    void initOfferwall(Context context, Activity activity);
    boolean canShowOfferwall();
    void showOfferwall(Activity aClassToBackTo);

    void checkOfferwallReward();

    void setOfferwallInterfaceListener(OfferwallInterfaceListener offerwallInterfaceListener);
}
