/*
 * Integer ids for the bindable properties used by the data-binding layouts; bindings use them to
 * report which property changed. DataBinderMapperImpl.InnerBrLookup maps each number back to the
 * same name, so any change here must be mirrored there.
 */
package com.alvolor.plexiwordandroid;

public class BR {
  /**
   * Id 0 stands for all properties at once, not for one named field.
   */
  public static final int _all = 0;

  public static final int guessboxLetterOnTouchListener = 1;

  public static final int guessboxLetterSlot1 = 2;

  /**
   * Ids follow the string order of the names, not the slot number: guessboxLetterSlot10 is 3,
   * while guessboxLetterSlot2 is 7.
   */
  public static final int guessboxLetterSlot10 = 3;

  public static final int guessboxLetterSlot11 = 4;

  public static final int guessboxLetterSlot12 = 5;

  public static final int guessboxLetterSlot13 = 6;

  public static final int guessboxLetterSlot2 = 7;

  public static final int guessboxLetterSlot3 = 8;

  public static final int guessboxLetterSlot4 = 9;

  public static final int guessboxLetterSlot5 = 10;

  public static final int guessboxLetterSlot6 = 11;

  public static final int guessboxLetterSlot7 = 12;

  public static final int guessboxLetterSlot8 = 13;

  public static final int guessboxLetterSlot9 = 14;

  public static final int guessboxStatus = 15;

  public static final int isBackgroundThread = 16;

  public static final int isTutorial = 17;

  public static final int letter = 18;

  public static final int sandboxLetterOnTouchListener = 19;

  public static final int sandboxLetterSlot1 = 20;

  public static final int sandboxLetterSlot10 = 21;

  public static final int sandboxLetterSlot11 = 22;

  public static final int sandboxLetterSlot12 = 23;

  public static final int sandboxLetterSlot13 = 24;

  public static final int sandboxLetterSlot14 = 25;

  public static final int sandboxLetterSlot2 = 26;

  public static final int sandboxLetterSlot3 = 27;

  public static final int sandboxLetterSlot4 = 28;

  public static final int sandboxLetterSlot5 = 29;

  public static final int sandboxLetterSlot6 = 30;

  public static final int sandboxLetterSlot7 = 31;

  public static final int sandboxLetterSlot8 = 32;

  public static final int sandboxLetterSlot9 = 33;

  public static final int shouldAnimate = 34;

  public static final int shouldAnimateBoost = 35;
}
