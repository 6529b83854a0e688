/*
 * Holds typed references to the views of the fragment_sandbox_new layout, which are three
 * guidelines and fourteen slot images, plus bindable variables for two observable flags, one
 * letter touch listener and fourteen letter observables numbered like the slots. Callers get an
 * instance only through the static inflate or bind methods, and each hands the layout id to
 * ViewDataBinding. The view references arrive through the constructor and are fixed from then on.
 * The variable setters are abstract, so a subclass decides how a new value reaches the views; the
 * getters only read the protected fields and return null until something assigns them.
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
import androidx.databinding.ViewDataBinding;

import com.alvolor.plexiword.interfaces.LetterOnTouchListener;
import com.alvolor.plexiword.models.observables.LetterObservable;
import com.alvolor.plexiwordandroid.R;

/**
 * Fields and constructor parameters run in name order, so slot 10 to 14 come between slot 1 and
 * slot 2; match them by name, never by position.
 */
@SuppressWarnings("deprecation")
public abstract class FragmentSandboxNewBinding extends ViewDataBinding {
  /**
   * Observable flag whose getter returns the shared object itself, so a caller can toggle it
   * without calling the setter again.
   */
  @Bindable
  protected ObservableBoolean mIsBackgroundThread;

  @Bindable
  protected ObservableBoolean mIsTutorial;

  /**
   * One listener for all fourteen slots, as no per-slot listener field exists.
   */
  @Bindable
  protected LetterOnTouchListener mSandboxLetterOnTouchListener;

  /**
   * Letter for the first slot; the other thirteen letter fields follow the same pattern, one per
   * sbSlot image.
   */
  @Bindable
  protected LetterObservable mSandboxLetterSlot1;

  @Bindable
  protected LetterObservable mSandboxLetterSlot10;

  @Bindable
  protected LetterObservable mSandboxLetterSlot11;

  @Bindable
  protected LetterObservable mSandboxLetterSlot12;

  @Bindable
  protected LetterObservable mSandboxLetterSlot13;

  @Bindable
  protected LetterObservable mSandboxLetterSlot14;

  @Bindable
  protected LetterObservable mSandboxLetterSlot2;

  @Bindable
  protected LetterObservable mSandboxLetterSlot3;

  @Bindable
  protected LetterObservable mSandboxLetterSlot4;

  @Bindable
  protected LetterObservable mSandboxLetterSlot5;

  @Bindable
  protected LetterObservable mSandboxLetterSlot6;

  @Bindable
  protected LetterObservable mSandboxLetterSlot7;

  @Bindable
  protected LetterObservable mSandboxLetterSlot8;

  @Bindable
  protected LetterObservable mSandboxLetterSlot9;

  /**
   * Guidelines are kept as fields only so code can reach them; nothing here changes them.
   */
  @NonNull
  public final Guideline leftGuideline;

  @NonNull
  public final Guideline rightGuideline;

  @NonNull
  public final Guideline sandboxMiddleGuideline;

  /**
   * Fourteen slot images, final and non-null, assigned once in the constructor and never replaced.
   */
  @NonNull
  public final ImageView sbSlot1;

  @NonNull
  public final ImageView sbSlot10;

  @NonNull
  public final ImageView sbSlot11;

  @NonNull
  public final ImageView sbSlot12;

  @NonNull
  public final ImageView sbSlot13;

  @NonNull
  public final ImageView sbSlot14;

  @NonNull
  public final ImageView sbSlot2;

  @NonNull
  public final ImageView sbSlot3;

  @NonNull
  public final ImageView sbSlot4;

  @NonNull
  public final ImageView sbSlot5;

  @NonNull
  public final ImageView sbSlot6;

  @NonNull
  public final ImageView sbSlot7;

  @NonNull
  public final ImageView sbSlot8;

  @NonNull
  public final ImageView sbSlot9;

  /**
   * The argument order follows the name order of the fields: for example, the fifth argument is
   * sbSlot10 and the eleventh is sbSlot2.
   */
  protected FragmentSandboxNewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Guideline leftGuideline, Guideline rightGuideline, Guideline sandboxMiddleGuideline,
      ImageView sbSlot1, ImageView sbSlot10, ImageView sbSlot11, ImageView sbSlot12,
      ImageView sbSlot13, ImageView sbSlot14, ImageView sbSlot2, ImageView sbSlot3,
      ImageView sbSlot4, ImageView sbSlot5, ImageView sbSlot6, ImageView sbSlot7,
      ImageView sbSlot8, ImageView sbSlot9) {
    // _localFieldCount goes to the base class unchanged; this class keeps no count of its own.
    super(_bindingComponent, _root, _localFieldCount);
    this.leftGuideline = leftGuideline;
    this.rightGuideline = rightGuideline;
    this.sandboxMiddleGuideline = sandboxMiddleGuideline;
    this.sbSlot1 = sbSlot1;
    this.sbSlot10 = sbSlot10;
    this.sbSlot11 = sbSlot11;
    this.sbSlot12 = sbSlot12;
    this.sbSlot13 = sbSlot13;
    this.sbSlot14 = sbSlot14;
    this.sbSlot2 = sbSlot2;
    this.sbSlot3 = sbSlot3;
    this.sbSlot4 = sbSlot4;
    this.sbSlot5 = sbSlot5;
    this.sbSlot6 = sbSlot6;
    this.sbSlot7 = sbSlot7;
    this.sbSlot8 = sbSlot8;
    this.sbSlot9 = sbSlot9;
  }

  /**
   * Accepts null, and the abstract form leaves it to the subclass to store the value and refresh
   * the views.
   */
  public abstract void setIsBackgroundThread(@Nullable ObservableBoolean isBackgroundThread);

  /**
   * Returns the stored reference with no copy, so changes made through it are seen by every holder
   * of the same observable.
   */
  @Nullable
  public ObservableBoolean getIsBackgroundThread() {
    return mIsBackgroundThread;
  }

  public abstract void setIsTutorial(@Nullable ObservableBoolean isTutorial);

  @Nullable
  public ObservableBoolean getIsTutorial() {
    return mIsTutorial;
  }

  /**
   * Null is allowed, which leaves no listener in the field.
   */
  public abstract void setSandboxLetterOnTouchListener(
      @Nullable LetterOnTouchListener sandboxLetterOnTouchListener);

  @Nullable
  public LetterOnTouchListener getSandboxLetterOnTouchListener() {
    return mSandboxLetterOnTouchListener;
  }

  /**
   * As with the other slot setters, a subclass must implement it; nothing in this class stores the
   * value.
   */
  public abstract void setSandboxLetterSlot1(@Nullable LetterObservable sandboxLetterSlot1);

  @Nullable
  public LetterObservable getSandboxLetterSlot1() {
    return mSandboxLetterSlot1;
  }

  public abstract void setSandboxLetterSlot10(@Nullable LetterObservable sandboxLetterSlot10);

  @Nullable
  public LetterObservable getSandboxLetterSlot10() {
    return mSandboxLetterSlot10;
  }

  public abstract void setSandboxLetterSlot11(@Nullable LetterObservable sandboxLetterSlot11);

  @Nullable
  public LetterObservable getSandboxLetterSlot11() {
    return mSandboxLetterSlot11;
  }

  public abstract void setSandboxLetterSlot12(@Nullable LetterObservable sandboxLetterSlot12);

  @Nullable
  public LetterObservable getSandboxLetterSlot12() {
    return mSandboxLetterSlot12;
  }

  public abstract void setSandboxLetterSlot13(@Nullable LetterObservable sandboxLetterSlot13);

  @Nullable
  public LetterObservable getSandboxLetterSlot13() {
    return mSandboxLetterSlot13;
  }

  public abstract void setSandboxLetterSlot14(@Nullable LetterObservable sandboxLetterSlot14);

  @Nullable
  public LetterObservable getSandboxLetterSlot14() {
    return mSandboxLetterSlot14;
  }

  public abstract void setSandboxLetterSlot2(@Nullable LetterObservable sandboxLetterSlot2);

  @Nullable
  public LetterObservable getSandboxLetterSlot2() {
    return mSandboxLetterSlot2;
  }

  public abstract void setSandboxLetterSlot3(@Nullable LetterObservable sandboxLetterSlot3);

  @Nullable
  public LetterObservable getSandboxLetterSlot3() {
    return mSandboxLetterSlot3;
  }

  public abstract void setSandboxLetterSlot4(@Nullable LetterObservable sandboxLetterSlot4);

  @Nullable
  public LetterObservable getSandboxLetterSlot4() {
    return mSandboxLetterSlot4;
  }

  public abstract void setSandboxLetterSlot5(@Nullable LetterObservable sandboxLetterSlot5);

  @Nullable
  public LetterObservable getSandboxLetterSlot5() {
    return mSandboxLetterSlot5;
  }

  public abstract void setSandboxLetterSlot6(@Nullable LetterObservable sandboxLetterSlot6);

  @Nullable
  public LetterObservable getSandboxLetterSlot6() {
    return mSandboxLetterSlot6;
  }

  public abstract void setSandboxLetterSlot7(@Nullable LetterObservable sandboxLetterSlot7);

  @Nullable
  public LetterObservable getSandboxLetterSlot7() {
    return mSandboxLetterSlot7;
  }

  public abstract void setSandboxLetterSlot8(@Nullable LetterObservable sandboxLetterSlot8);

  @Nullable
  public LetterObservable getSandboxLetterSlot8() {
    return mSandboxLetterSlot8;
  }

  public abstract void setSandboxLetterSlot9(@Nullable LetterObservable sandboxLetterSlot9);

  @Nullable
  public LetterObservable getSandboxLetterSlot9() {
    return mSandboxLetterSlot9;
  }

  /**
   * Convenience form that supplies the default binding component and forwards to the four-argument
   * overload.
   */
  @NonNull
  public static FragmentSandboxNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Inflates with no parent and attachToRoot false, so the new view tree is not attached to
   * anything.
   */
  @NonNull
  public static FragmentSandboxNewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentSandboxNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Every inflate path ends here, with the fixed layout id selecting what gets inflated.
    return ViewDataBinding.<FragmentSandboxNewBinding>inflateInternal(inflater, R.layout.fragment_sandbox_new, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static FragmentSandboxNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentSandboxNewBinding>inflateInternal(inflater, R.layout.fragment_sandbox_new, null, false, component);
  }

  /**
   * Binds a view tree that already exists instead of inflating a new one.
   */
  public static FragmentSandboxNewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentSandboxNewBinding bind(@NonNull View view, @Nullable Object component) {
    // Passes the layout id so the base class can check the view against this layout; the result is
    // cast to this type.
    return (FragmentSandboxNewBinding)bind(component, view, R.layout.fragment_sandbox_new);
  }
}
