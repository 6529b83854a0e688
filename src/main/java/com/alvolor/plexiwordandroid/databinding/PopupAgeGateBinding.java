/*
 * Gives typed access to the views of the popup_age_gate layout, which are background and arrow
 * images, guidelines, two nested constraint layouts, header and picker text views, and OK and
 * privacy policy buttons. It declares no bindable variables, so it has no setters or getters and
 * only exposes final view fields. Instances come from the static inflate or bind methods, which
 * pass R.layout.popup_age_gate to ViewDataBinding, and a subclass supplies every view to the
 * constructor.
 */
package com.alvolor.plexiwordandroid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.alvolor.plexiword.customviews.DynoBoldTextView;
import com.alvolor.plexiword.customviews.DynoTextView;
import com.alvolor.plexiwordandroid.R;

/**
 * Fields are listed in name order, not in the order the views appear in the layout.
 */
@SuppressWarnings("deprecation")
public abstract class PopupAgeGateBinding extends ViewDataBinding {
  /**
   * Each view field is final and non-null, so it refers to the same view for the life of the
   * binding.
   */
  @NonNull
  public final ImageView ageChosenBackground;

  @NonNull
  public final ImageView agePickerArrow;

  @NonNull
  public final ImageView agePickerBackground;

  @NonNull
  public final Guideline agePickerBackgroundBottomGuideline;

  @NonNull
  public final Guideline agePickerBackgroundTopGuideline;

  @NonNull
  public final Guideline agePickerBottomGuideline;

  @NonNull
  public final DynoBoldTextView agePickerHeaderText;

  /**
   * Two separate constraint layouts are held, one for the picker and one for its popup, and each
   * is reachable on its own.
   */
  @NonNull
  public final ConstraintLayout agePickerLayout;

  @NonNull
  public final ConstraintLayout agePickerPopupLayout;

  @NonNull
  public final Guideline agePickerPopupLayoutBottomGuideline;

  @NonNull
  public final Guideline agePickerPopupLayoutTopGuideline;

  @NonNull
  public final DynoBoldTextView agePickerText;

  @NonNull
  public final Guideline agePickerTopGuideline;

  @NonNull
  public final Guideline headerBottomGuideline;

  /**
   * The OK and privacy policy controls are typed as text views; a caller that wants them to react
   * to taps has to attach its own listeners.
   */
  @NonNull
  public final DynoTextView okButton;

  @NonNull
  public final DynoTextView privacyPolicyButton;

  /**
   * Sixteen views, taken in name order; a subclass must pass them in exactly this order or the
   * casts into fields will mismatch.
   */
  protected PopupAgeGateBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView ageChosenBackground, ImageView agePickerArrow, ImageView agePickerBackground,
      Guideline agePickerBackgroundBottomGuideline, Guideline agePickerBackgroundTopGuideline,
      Guideline agePickerBottomGuideline, DynoBoldTextView agePickerHeaderText,
      ConstraintLayout agePickerLayout, ConstraintLayout agePickerPopupLayout,
      Guideline agePickerPopupLayoutBottomGuideline, Guideline agePickerPopupLayoutTopGuideline,
      DynoBoldTextView agePickerText, Guideline agePickerTopGuideline,
      Guideline headerBottomGuideline, DynoTextView okButton, DynoTextView privacyPolicyButton) {
    // _localFieldCount is passed through unchanged to the base class.
    super(_bindingComponent, _root, _localFieldCount);
    this.ageChosenBackground = ageChosenBackground;
    this.agePickerArrow = agePickerArrow;
    this.agePickerBackground = agePickerBackground;
    this.agePickerBackgroundBottomGuideline = agePickerBackgroundBottomGuideline;
    this.agePickerBackgroundTopGuideline = agePickerBackgroundTopGuideline;
    this.agePickerBottomGuideline = agePickerBottomGuideline;
    this.agePickerHeaderText = agePickerHeaderText;
    this.agePickerLayout = agePickerLayout;
    this.agePickerPopupLayout = agePickerPopupLayout;
    this.agePickerPopupLayoutBottomGuideline = agePickerPopupLayoutBottomGuideline;
    this.agePickerPopupLayoutTopGuideline = agePickerPopupLayoutTopGuideline;
    this.agePickerText = agePickerText;
    this.agePickerTopGuideline = agePickerTopGuideline;
    this.headerBottomGuideline = headerBottomGuideline;
    this.okButton = okButton;
    this.privacyPolicyButton = privacyPolicyButton;
  }

  /**
   * Uses the default binding component and forwards to the deprecated four-argument overload.
   */
  @NonNull
  public static PopupAgeGateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Inflates without a parent, so the result is detached until a caller adds its root view
   * somewhere.
   */
  @NonNull
  public static PopupAgeGateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static PopupAgeGateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // All inflate overloads meet here, and the fixed layout id decides which layout is inflated.
    return ViewDataBinding.<PopupAgeGateBinding>inflateInternal(inflater, R.layout.popup_age_gate, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static PopupAgeGateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<PopupAgeGateBinding>inflateInternal(inflater, R.layout.popup_age_gate, null, false, component);
  }

  /**
   * Wraps a view tree that was already inflated instead of creating a new one.
   */
  public static PopupAgeGateBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static PopupAgeGateBinding bind(@NonNull View view, @Nullable Object component) {
    // The base class locates the binding for this layout id, and the result is cast to this class.
    return (PopupAgeGateBinding)bind(component, view, R.layout.popup_age_gate);
  }
}
