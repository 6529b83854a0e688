/*
 * Declares an empty public class with no fields or methods.
 */
package com.alvolor.plexiword.managers.deals;

public class SeacrhQuestEvents{}
