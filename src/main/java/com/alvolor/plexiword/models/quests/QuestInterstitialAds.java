/*
 * Completes once the assigned interstitial manager reports interstitial ads enabled, ignoring the
 * inherited event count; without a manager it never completes.
 */
package com.alvolor.plexiword.models.quests;

import androidx.annotation.Nullable;

import com.alvolor.plexiword.managers.InterstitialManager;

public class QuestInterstitialAds extends Quest {

    @Nullable
    private InterstitialManager interstitialManager;

    @Override
    public void checkCompletion() {
        if(!isEnabled()) {
            return;
        }

        if(isCompleted()) {
            return;
        }

        if(interstitialManager == null) {
            return;
        }

        // Checked on each inherited questEvent, so the quest completes on the first counted event
        // after ads become enabled.
        if(interstitialManager.isInterstitialAdEnabled()){
            setCompleted(true);

            if (getListener() != null) {
                getListener().questDidComplete(this);
            }
        }
    }

    public void setInterstitialManager(@Nullable InterstitialManager interstitialManager){
        this.interstitialManager = interstitialManager;
    }

}
