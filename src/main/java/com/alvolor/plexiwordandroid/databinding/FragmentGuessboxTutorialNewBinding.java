/*
 * Holds typed references to a tutorial guess-box layout's views and to the values bound into it.
 * Static inflate methods create an instance by inflating the layout resource, and bind methods
 * wrap a root view that is already inflated. Callers supply the touch listener, the five letter
 * slots, the status field and the background-thread flag through abstract setters, and each getter
 * hands back the last stored value. The view fields are final and are set once in the constructor.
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

import com.alvolor.plexiword.customviews.DynoTextView;
import com.alvolor.plexiword.enums.GuessBoxStatus;
import com.alvolor.plexiword.interfaces.LetterOnTouchListener;
import com.alvolor.plexiword.models.observables.LetterObservable;
import com.alvolor.plexiwordandroid.R;

/**
 * Views and variables of the fragment_guessbox_tutorial_new layout: the five-slot tutorial guess
 * box, its background image and the "ready to" label.
 */
@SuppressWarnings("deprecation")
public abstract class FragmentGuessboxTutorialNewBinding extends ViewDataBinding {
  /**
   * Set through setGuessboxLetterOnTouchListener and read back by its getter. Like every variable
   * field here, it stays null until a setter stores a value.
   */
  @Bindable
  protected LetterOnTouchListener mGuessboxLetterOnTouchListener;

  /**
   * The five slot fields are separate observables, each with its own setter and getter, so
   * replacing one slot leaves the other four untouched.
   */
  @Bindable
  protected LetterObservable mGuessboxLetterSlot1;

  @Bindable
  protected LetterObservable mGuessboxLetterSlot2;

  @Bindable
  protected LetterObservable mGuessboxLetterSlot3;

  @Bindable
  protected LetterObservable mGuessboxLetterSlot4;

  @Bindable
  protected LetterObservable mGuessboxLetterSlot5;

  /**
   * Held in an ObservableField rather than as a plain enum value, so the status can change inside
   * the same holder after it has been set.
   */
  @Bindable
  protected ObservableField<GuessBoxStatus> mGuessboxStatus;

  @Bindable
  protected ObservableBoolean mIsBackgroundThread;

  /**
   * Assigned once from the inflated hierarchy in the constructor and final afterwards, so these
   * references stay fixed for the binding's lifetime.
   */
  @NonNull
  public final ImageView gbSlot1;

  @NonNull
  public final ImageView gbSlot2;

  @NonNull
  public final ImageView gbSlot3;

  @NonNull
  public final ImageView gbSlot4;

  @NonNull
  public final ImageView gbSlot5;

  @NonNull
  public final Guideline lettersBottomGuideline;

  @NonNull
  public final Guideline lettersTopGuideline;

  @NonNull
  public final DynoTextView readyToText;

  /**
   * _localFieldCount goes to ViewDataBinding unchanged and tells it how many observable fields to
   * track; each view argument is stored in the field of the same name.
   */
  protected FragmentGuessboxTutorialNewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView gbSlot1, ImageView gbSlot2, ImageView gbSlot3, ImageView gbSlot4,
      ImageView gbSlot5, Guideline lettersBottomGuideline, Guideline lettersTopGuideline,
      DynoTextView readyToText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.gbSlot1 = gbSlot1;
    this.gbSlot2 = gbSlot2;
    this.gbSlot3 = gbSlot3;
    this.gbSlot4 = gbSlot4;
    this.gbSlot5 = gbSlot5;
    this.lettersBottomGuideline = lettersBottomGuideline;
    this.lettersTopGuideline = lettersTopGuideline;
    this.readyToText = readyToText;
  }

  /**
   * Abstract, as are all the variable setters, so a concrete subclass decides how a new value
   * reaches the views.
   */
  public abstract void setGuessboxLetterOnTouchListener(@Nullable LetterOnTouchListener guessboxLetterOnTouchListener);

  @Nullable
  public LetterOnTouchListener getGuessboxLetterOnTouchListener() {
    return mGuessboxLetterOnTouchListener;
  }

  public abstract void setGuessboxLetterSlot1(@Nullable LetterObservable guessboxLetterSlot1);

  @Nullable
  public LetterObservable getGuessboxLetterSlot1() {
    return mGuessboxLetterSlot1;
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

  /**
   * Uses the default component; when attachToRoot is false, root only supplies layout parameters
   * for the inflated view.
   */
  @NonNull
  public static FragmentGuessboxTutorialNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Inflates with no parent and without attaching, using the default component.
   */
  @NonNull
  public static FragmentGuessboxTutorialNewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentGuessboxTutorialNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates fragment_guessbox_tutorial_new and returns the binding created for
    // it, typed by the explicit type argument.
    return ViewDataBinding.<FragmentGuessboxTutorialNewBinding>inflateInternal(inflater, R.layout.fragment_guessbox_tutorial_new, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static FragmentGuessboxTutorialNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentGuessboxTutorialNewBinding>inflateInternal(inflater, R.layout.fragment_guessbox_tutorial_new, null, false, component);
  }

  /**
   * Wraps a view already inflated from this layout, using the default component.
   */
  public static FragmentGuessboxTutorialNewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentGuessboxTutorialNewBinding bind(@NonNull View view, @Nullable Object component) {
    // ViewDataBinding.bind looks up a binding for the fragment_guessbox_tutorial_new layout id,
    // and the cast narrows it to this type.
    return (FragmentGuessboxTutorialNewBinding)bind(component, view, R.layout.fragment_guessbox_tutorial_new);
  }
}
