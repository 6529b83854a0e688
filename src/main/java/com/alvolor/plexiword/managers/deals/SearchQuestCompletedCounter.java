/*
 * Serves as a KaVotes listener and passes each vote count it receives, with its bundle id, on to
 * one registered listener. The two quest-completion methods have empty bodies.
 */
package com.alvolor.plexiword.managers.deals;

import android.content.Context;

import com.alvolor.sharedlibs.kaVotes.KaVotes;

public class SearchQuestCompletedCounter implements KaVotes.kaVotesListener
{
    public interface SearchQuestCompletedCounterListener
    {
        public void votesForBundleId(String bundleId, int votes);
    }

    SearchQuestCompletedCounterListener listener;

    public void completedSearchQuestToday(String questId, Context context){};

    public void searchQuestCompleted(String questId){};

    public void setListener(SearchQuestCompletedCounterListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void votesForBundleId(String bundleId, int votes)
    {
        // With no listener set, the vote callback is dropped, not queued for later.
        if(listener != null)
        {
            listener.votesForBundleId(bundleId, votes);
        }
    }
}
