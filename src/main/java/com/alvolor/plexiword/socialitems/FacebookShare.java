/*
 * Shares a puzzle on Facebook when used and logs the attempt. As in FacebookLogin, it picks its
 * collaborators out of the untyped arguments by exact class.
 */
package com.alvolor.plexiword.socialitems;

import com.alvolor.plexiword.managers.AnalyticsManager;
import com.alvolor.plexiword.managers.FacebookManager;
import com.alvolor.plexiword.models.Puzzle;
import com.alvolor.plexiword.models.SocialItem;

public class FacebookShare extends SocialItem {
    @Override
    public void use(Object... args) {
        FacebookManager facebookManager = null;
        AnalyticsManager analyticsManager = null;
        Puzzle puzzle = null;

        if (args != null) {
            for (Object arg : args) {
                if (arg.getClass() == FacebookManager.class) {
                    facebookManager = (FacebookManager) arg;
                } else if (arg.getClass() == AnalyticsManager.class) {
                    analyticsManager = (AnalyticsManager) arg;
                } else if(arg.getClass() == Puzzle.class) {
                    puzzle = (Puzzle) arg;
                }
            }
        }

        if (facebookManager != null) {
            facebookManager.sharePuzzle();
        }

        if (analyticsManager != null) {
            analyticsManager.logAttemptIncentivizedFacebookShare(getHashValue());
        }

        if (analyticsManager != null && puzzle != null) {
            // The share is logged only when both an analytics manager and a puzzle were passed.
            // The item's value is turned into text by concatenation, so a value of 5 becomes "5".
            analyticsManager.logShare("Facebook", puzzle.getIdentifier(), "yes" , "attempt","" + getValue());
        }
    }
}
