/*
 * Holds the slot and guideline views of the fragment_guessbox_new layout, plus the bindable
 * variables that layout reads. Views are passed to the constructor once and exposed as final
 * fields. The setters for the bindable variables are abstract, so a subclass stores each value and
 * updates the views, while the getters here only return the stored fields, which stay null until
 * set. The static inflate and bind methods create an instance for the layout, using
 * DataBindingUtil's default component unless one is given.
 */
package com.alvolor.plexiwordandroid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;

import com.alvolor.plexiword.enums.GuessBoxStatus;
import com.alvolor.plexiword.interfaces.LetterOnTouchListener;
import com.alvolor.plexiword.models.observables.LetterObservable;
import com.alvolor.plexiwordandroid.R;

/**
 * Views and variables of the fragment_guessbox_new layout: thirteen guess-box letter slots over
 * one background image, each slot bound to a LetterObservable, with a shared touch listener,
 * the guess-box status and the background-thread flag.
 */
@SuppressWarnings("deprecation")
public abstract class FragmentGuessboxNewBinding extends ViewDataBinding {
  /**
   * Null until setGuessboxLetterOnTouchListener stores a listener through the subclass.
   */
  @Bindable
  protected LetterOnTouchListener mGuessboxLetterOnTouchListener;

  /**
   * The slot fields are ordered as text sorts (1, 10, 11, 12, 13, 2 … 9), not by number. The
   * constructor parameters follow the same order.
   */
  @Bindable
  protected LetterObservable mGuessboxLetterSlot1;

  @Bindable
  protected LetterObservable mGuessboxLetterSlot10;

  @Bindable
  protected LetterObservable mGuessboxLetterSlot11;

  @Bindable
  protected LetterObservable mGuessboxLetterSlot12;

  @Bindable
  protected LetterObservable mGuessboxLetterSlot13;

  @Bindable
  protected LetterObservable mGuessboxLetterSlot2;

  @Bindable
  protected LetterObservable mGuessboxLetterSlot3;

  @Bindable
  protected LetterObservable mGuessboxLetterSlot4;

  @Bindable
  protected LetterObservable mGuessboxLetterSlot5;

  @Bindable
  protected LetterObservable mGuessboxLetterSlot6;

  @Bindable
  protected LetterObservable mGuessboxLetterSlot7;

  @Bindable
  protected LetterObservable mGuessboxLetterSlot8;

  @Bindable
  protected LetterObservable mGuessboxLetterSlot9;

  /**
   * Held as an ObservableField, so the status can change through set on the same object without
   * calling setGuessboxStatus again.
   */
  @Bindable
  protected ObservableField<GuessBoxStatus> mGuessboxStatus;

  /**
   * An ObservableBoolean, so flipping its value reaches the layout without replacing the object.
   */
  @Bindable
  protected ObservableBoolean mIsBackgroundThread;

  /**
   * The slot views are never null and are assigned only once, by the constructor.
   */
  @NonNull
  public final ImageView gbSlot1;

  @NonNull
  public final ImageView gbSlot10;

  @NonNull
  public final ImageView gbSlot11;

  @NonNull
  public final ImageView gbSlot12;

  @NonNull
  public final ImageView gbSlot13;

  @NonNull
  public final ImageView gbSlot2;

  @NonNull
  public final ImageView gbSlot3;

  @NonNull
  public final ImageView gbSlot4;

  @NonNull
  public final ImageView gbSlot5;

  @NonNull
  public final ImageView gbSlot6;

  @NonNull
  public final ImageView gbSlot7;

  @NonNull
  public final ImageView gbSlot8;

  @NonNull
  public final ImageView gbSlot9;

  /**
   * Two guidelines, bottom and top, appear alongside the letter slots in the layout.
   */
  @NonNull
  public final Guideline lettersBottomGuideline;

  @NonNull
  public final Guideline lettersTopGuideline;

  /**
   * The parameters arrive in the same text order as the fields. For example, the fifth ImageView
   * argument is gbSlot13 and the sixth is gbSlot2, so passing views in numeric order would bind
   * the wrong slots.
   */
  protected FragmentGuessboxNewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView gbSlot1, ImageView gbSlot10, ImageView gbSlot11, ImageView gbSlot12,
      ImageView gbSlot13, ImageView gbSlot2, ImageView gbSlot3, ImageView gbSlot4,
      ImageView gbSlot5, ImageView gbSlot6, ImageView gbSlot7, ImageView gbSlot8,
      ImageView gbSlot9, Guideline lettersBottomGuideline, Guideline lettersTopGuideline) {
    // The local field count goes to ViewDataBinding unchanged. Each view is then stored under its
    // own field.
    super(_bindingComponent, _root, _localFieldCount);
    this.gbSlot1 = gbSlot1;
    this.gbSlot10 = gbSlot10;
    this.gbSlot11 = gbSlot11;
    this.gbSlot12 = gbSlot12;
    this.gbSlot13 = gbSlot13;
    this.gbSlot2 = gbSlot2;
    this.gbSlot3 = gbSlot3;
    this.gbSlot4 = gbSlot4;
    this.gbSlot5 = gbSlot5;
    this.gbSlot6 = gbSlot6;
    this.gbSlot7 = gbSlot7;
    this.gbSlot8 = gbSlot8;
    this.gbSlot9 = gbSlot9;
    this.lettersBottomGuideline = lettersBottomGuideline;
    this.lettersTopGuideline = lettersTopGuideline;
  }

  /**
   * Abstract: the subclass both stores the listener in the field above and applies it to the
   * views.
   */
  public abstract void setGuessboxLetterOnTouchListener(@Nullable LetterOnTouchListener guessboxLetterOnTouchListener);

  @Nullable
  public LetterOnTouchListener getGuessboxLetterOnTouchListener() {
    // Returns only what the subclass's setter stored.
    return mGuessboxLetterOnTouchListener;
  }

  public abstract void setGuessboxLetterSlot1(@Nullable LetterObservable guessboxLetterSlot1);

  @Nullable
  public LetterObservable getGuessboxLetterSlot1() {
    return mGuessboxLetterSlot1;
  }

  public abstract void setGuessboxLetterSlot10(@Nullable LetterObservable guessboxLetterSlot10);

  @Nullable
  public LetterObservable getGuessboxLetterSlot10() {
    return mGuessboxLetterSlot10;
  }

  public abstract void setGuessboxLetterSlot11(@Nullable LetterObservable guessboxLetterSlot11);

  @Nullable
  public LetterObservable getGuessboxLetterSlot11() {
    return mGuessboxLetterSlot11;
  }

  public abstract void setGuessboxLetterSlot12(@Nullable LetterObservable guessboxLetterSlot12);

  @Nullable
  public LetterObservable getGuessboxLetterSlot12() {
    return mGuessboxLetterSlot12;
  }

  public abstract void setGuessboxLetterSlot13(@Nullable LetterObservable guessboxLetterSlot13);

  @Nullable
  public LetterObservable getGuessboxLetterSlot13() {
    return mGuessboxLetterSlot13;
  }

  public abstract void setGuessboxLetterSlot2(@Nullable LetterObservable guessboxLetterSlot2);

  @Nullable
  public LetterObservable getGuessboxLetterSlot2() {
    return mGuessboxLetterSlot2;
  }

  public abstract void setGuessboxLetterSlot3(@Nullable LetterObservable guessboxLetterSlot3);

  @Nullable
  public LetterObservable getGuessboxLetterSlot3() {
    return mGuessboxLetterSlot3;
  }

  public abstract void setGuessboxLetterSlot4(@Nullable LetterObservable guessboxLetterSlot4);

  @Nullable
  public LetterObservable getGuessboxLetterSlot4() {
    return mGuessboxLetterSlot4;
  }

  public abstract void setGuessboxLetterSlot5(@Nullable LetterObservable guessboxLetterSlot5);

  @Nullable
  public LetterObservable getGuessboxLetterSlot5() {
    return mGuessboxLetterSlot5;
  }

  public abstract void setGuessboxLetterSlot6(@Nullable LetterObservable guessboxLetterSlot6);

  @Nullable
  public LetterObservable getGuessboxLetterSlot6() {
    return mGuessboxLetterSlot6;
  }

  public abstract void setGuessboxLetterSlot7(@Nullable LetterObservable guessboxLetterSlot7);

  @Nullable
  public LetterObservable getGuessboxLetterSlot7() {
    return mGuessboxLetterSlot7;
  }

  public abstract void setGuessboxLetterSlot8(@Nullable LetterObservable guessboxLetterSlot8);

  @Nullable
  public LetterObservable getGuessboxLetterSlot8() {
    return mGuessboxLetterSlot8;
  }

  public abstract void setGuessboxLetterSlot9(@Nullable LetterObservable guessboxLetterSlot9);

  @Nullable
  public LetterObservable getGuessboxLetterSlot9() {
    return mGuessboxLetterSlot9;
  }

  public abstract void setGuessboxStatus(@Nullable ObservableField<GuessBoxStatus> guessboxStatus);

  @Nullable
  public ObservableField<GuessBoxStatus> getGuessboxStatus() {
    return mGuessboxStatus;
  }

  public abstract void setIsBackgroundThread(@Nullable ObservableBoolean isBackgroundThread);

  @Nullable
  public ObservableBoolean getIsBackgroundThread() {
    return mIsBackgroundThread;
  }

  @NonNull
  public static FragmentGuessboxNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates to the four-argument form with DataBindingUtil's default component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentGuessboxNewBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, this ends in inflateInternal with root null and attachToRoot false.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentGuessboxNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates R.layout.fragment_guessbox_new into root, attaching it when attachToRoot is true.
    // The result is typed as this binding.
    return ViewDataBinding.<FragmentGuessboxNewBinding>inflateInternal(inflater, R.layout.fragment_guessbox_new, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static FragmentGuessboxNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With no root the inflated view is not attached to any parent.
    return ViewDataBinding.<FragmentGuessboxNewBinding>inflateInternal(inflater, R.layout.fragment_guessbox_new, null, false, component);
  }

  public static FragmentGuessboxNewBinding bind(@NonNull View view) {
    // Uses the default component. The view must be the root of an already inflated
    // fragment_guessbox_new layout.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentGuessboxNewBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds because the binding is looked up by the fragment_guessbox_new layout id.
    return (FragmentGuessboxNewBinding)bind(component, view, R.layout.fragment_guessbox_new);
  }
}
