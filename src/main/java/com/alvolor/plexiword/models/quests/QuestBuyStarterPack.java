/*
 * Adds public user and store fields to Quest; all quest behaviour is inherited unchanged.
 */
package com.alvolor.plexiword.models.quests;

import com.alvolor.plexiword.interfaces.StoreInterface;
import com.alvolor.plexiword.models.User;

public class QuestBuyStarterPack extends Quest {
	public User user;

	public StoreInterface storeInterface;
}
