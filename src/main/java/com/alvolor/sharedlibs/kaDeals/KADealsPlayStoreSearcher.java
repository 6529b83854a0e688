package com.alvolor.sharedlibs.kaDeals;

import android.app.Activity;

import com.alvolor.sharedlibs.Multiplayer.kaPlatformUser.KaPlatformUser;
import com.alvolor.sharedlibs.kaVotes.KaVotes;
import com.alvolor.sharedlibs.playstoreutil.KaPlayStoreUtil;

import java.util.Date;

/**
 * Sends the player to a deal in the Play Store and counts, through KaVotes, the deals completed on
 * a day (the server's day, or the device's before the server time is known).
 */
public class KADealsPlayStoreSearcher {

    public enum SearchType {
        SearchTypeCrossPromo,
        SearchTypeSearchQuest
    }

    public static void canSearchKeywordFor(String bundleId, Date serverTime, KaPlatformUser player, SearchType type, KaVotes.kaVotesListener listener) {
        completedSearchesTodayFor(bundleId, serverTime, player, type, listener);
    }

    public static void completedSearchesTodayFor(String bundleId, Date serverTime, KaPlatformUser player, SearchType type, KaVotes.kaVotesListener listener) {
        KaVotes.votesFor(KADeals.sharedInstance().getContext(), type.name(), bundleId, player.kaUserId, serverTime != null ? serverTime : new Date(), listener);
    }

    public static void searchCompletedFor(String bundleId, Date serverTime, KaPlatformUser player, SearchType type) {
        KaVotes.vote(KADeals.sharedInstance().getContext(), type.name(), bundleId, player.kaUserId, serverTime != null ? serverTime : new Date());
    }

    /**
     * A cross promo opens the app's page; a search quest searches the store for it.
     */
    public static void searchPlayStore(String bundleId, SearchType type, Activity activity) {
        String query = (type == SearchType.SearchTypeCrossPromo ? "details?id=" : "search?q=") + bundleId;
        KaPlayStoreUtil.launchPlayStore(activity, "market://" + query, "https://play.google.com/store/" + (type == SearchType.SearchTypeCrossPromo ? "apps/" : "") + query);
    }
}
