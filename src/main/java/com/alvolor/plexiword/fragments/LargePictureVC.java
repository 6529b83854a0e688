/*
 * Empty class with no members in the fragments package.
 */
package com.alvolor.plexiword.fragments;

public class LargePictureVC {
}
