/*
 * Completes once the assigned social network profile reports a login for the named provider,
 * ignoring the inherited event count; with no profile set it never completes.
 */
package com.alvolor.plexiword.models.quests;

import androidx.annotation.Nullable;

import com.alvolor.sharedlibs.socialnetwork.Core.KaSocialNetworkUserProfile;

public class QuestTwitterLogin extends Quest {

    @Nullable
    private KaSocialNetworkUserProfile socialNetworkUserProfile;

    @Override
    public void checkCompletion() {
        if(!isEnabled()) {
            return;
        }

        if(isCompleted()) {
            return;
        }

        if(socialNetworkUserProfile == null) {
            return;
        }

        // Checked on each inherited questEvent, so the first counted event after login completes
        // the quest.
        if(socialNetworkUserProfile.isLoggedIn("KaSocialNetworkTwitterProvider")){
            setCompleted(true);

            if (getListener() != null) {
                getListener().questDidComplete(this);
            }
        }
    }

    public void setSocialNetworkUserProfile(@Nullable KaSocialNetworkUserProfile socialNetworkUserProfile) {
        this.socialNetworkUserProfile = socialNetworkUserProfile;
    }
}
