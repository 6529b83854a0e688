/*
 * Offers Facebook login as a social item. use() starts the login and records an attempt, and the
 * login event on the shared EventCenter later records the success. The constructor takes the
 * analytics manager and user from GameHandler and subscribes to that event, so removeListeners
 * must be called to drop the subscription.
 */
package com.alvolor.plexiword.socialitems;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alvolor.events.Event;
import com.alvolor.events.EventCenter;
import com.alvolor.plexiword.handlers.GameHandler;
import com.alvolor.plexiword.managers.AnalyticsManager;
import com.alvolor.plexiword.managers.FacebookManager;
import com.alvolor.plexiword.models.SocialItem;
import com.alvolor.plexiword.models.User;

public class FacebookLogin extends SocialItem {
    @Nullable
    private final AnalyticsManager analyticsManager;
    @Nullable
    private final User user;

    public FacebookLogin(@NonNull GameHandler gameHandler) {
        this.analyticsManager = gameHandler.getAnalyticsManager();
        this.user = gameHandler.getUser();
        EventCenter.defaultCenter().addListener("com.alvolor.plexiword.event.facebook.login",this);
    }

    @Override
    public void onEvent(@NonNull Event event) {
        super.onEvent(event);

        if(event.getName().equals("com.alvolor.plexiword.event.facebook.login")) {
            if(analyticsManager != null) {
                analyticsManager.logAuthenticationWithMethod("Facebook", "yes", "success");
            }
        }
    }

    @Override
    public void removeListeners() {
        super.removeListeners();

        EventCenter.defaultCenter().removeListener("com.alvolor.plexiword.event.facebook.login", this);
    }

    @Override
    public void use(Object... args) {
        FacebookManager facebookManager = null;
        AnalyticsManager analyticsManager = null;

        if (args != null) {
            for (Object arg : args) {
                // Arguments are matched by exact class, so subclass instances are ignored. When
                // several arguments share a type, the last one wins.
                if (arg.getClass() == FacebookManager.class) {
                    facebookManager = (FacebookManager) arg;
                } else if (arg.getClass() == AnalyticsManager.class) {
                    analyticsManager = (AnalyticsManager) arg;
                }
            }
        }

        if (facebookManager != null) {
            facebookManager.login();
        }

        // Two analytics managers can be involved. The one passed in args logs the incentivized
        // attempt with the item's hash value, while the field from construction logs the
        // authentication attempt only when a user was present.
        if (analyticsManager != null) {
            analyticsManager.logAttemptIncentivizedFacebookLogin(getHashValue());
        }

        if(this.analyticsManager != null && user != null) {
            this.analyticsManager.logAuthenticationWithMethod("Facebook", "yes", "attempt");
        }
    }
}
