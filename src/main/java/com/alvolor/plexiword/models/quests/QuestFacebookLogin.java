/*
 * Completes once the static login check on kaFacebookManager reports a logged-in user, ignoring
 * event counts. Each check logs at error level, even for disabled quests.
 */
package com.alvolor.plexiword.models.quests;

import com.alvolor.kaFacebookManager.kaFacebookManager;
import com.alvolor.sharedlibs.utils.Log;

public class QuestFacebookLogin extends Quest {

    @Override
    public void checkCompletion() {
        Log.e("FacebookLoginQuest", "checkCompletion");
        if(!isEnabled()) {
            return;
        }

        if(isCompleted()) {
            return;
        }

        Log.e("FacebookLoginQuest", kaFacebookManager.isLoggedIn() + "'");

        if (!kaFacebookManager.isLoggedIn()) {
            return;
        }

        // Completes on the first check made while logged in.
        setCompleted(true);
        if (getListener() != null) {
            getListener().questDidComplete(this);
        }
    }
}
