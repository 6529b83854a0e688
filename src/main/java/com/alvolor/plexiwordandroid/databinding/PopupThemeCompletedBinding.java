/*
 * Holds final references to the ten named views of the popup_theme_completed layout and offers
 * static factories that create the binding. A factory either inflates the layout or wraps a root
 * that is already inflated. Each factory ends in ViewDataBinding.inflateInternal or bind with the
 * popup_theme_completed resource id; the shorter overloads only add the default component or a
 * null parent. No values are bound to these views, so callers use the fields directly.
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
import com.alvolor.plexiword.customviews.DynoImageTextView;
import com.alvolor.plexiword.customviews.DynoTextView;
import com.alvolor.plexiword.customviews.DynoWideButton;
import com.alvolor.plexiwordandroid.R;

/**
 * View references for the popup_theme_completed layout. It has no bindable variables, only direct
 * access to the named views.
 */
@SuppressWarnings("deprecation")
public abstract class PopupThemeCompletedBinding extends ViewDataBinding {
  /**
   * Set once in the constructor and final afterwards.
   */
  @NonNull
  public final Guideline headerTopGuideline;

  @NonNull
  public final ImageView secretWordsInfoFooter;

  @NonNull
  public final DynoTextView themeCompleteInfo;

  @NonNull
  public final ImageView themeCompleteInfoBody;

  @NonNull
  public final Guideline themeCompleteInfoBottomGuideline;

  @NonNull
  public final ImageView themeCompleteInfoHeader;

  @NonNull
  public final ConstraintLayout themeCompleteInfoLayout;

  @NonNull
  public final DynoBoldTextView themeCompleteInfoTitle;

  @NonNull
  public final DynoWideButton themeCompleteThemePacksButton;

  @NonNull
  public final DynoImageTextView themeCompleteThemePacksLabel;

  /**
   * PopupThemeCompletedBindingImpl fills these parameters from its bindings array, and each
   * argument is stored in the field of the same name.
   */
  protected PopupThemeCompletedBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Guideline headerTopGuideline, ImageView secretWordsInfoFooter,
      DynoTextView themeCompleteInfo, ImageView themeCompleteInfoBody,
      Guideline themeCompleteInfoBottomGuideline, ImageView themeCompleteInfoHeader,
      ConstraintLayout themeCompleteInfoLayout, DynoBoldTextView themeCompleteInfoTitle,
      DynoWideButton themeCompleteThemePacksButton,
      DynoImageTextView themeCompleteThemePacksLabel) {
    // PopupThemeCompletedBindingImpl passes 0 here, since the layout has no observable fields to
    // track.
    super(_bindingComponent, _root, _localFieldCount);
    this.headerTopGuideline = headerTopGuideline;
    this.secretWordsInfoFooter = secretWordsInfoFooter;
    this.themeCompleteInfo = themeCompleteInfo;
    this.themeCompleteInfoBody = themeCompleteInfoBody;
    this.themeCompleteInfoBottomGuideline = themeCompleteInfoBottomGuideline;
    this.themeCompleteInfoHeader = themeCompleteInfoHeader;
    this.themeCompleteInfoLayout = themeCompleteInfoLayout;
    this.themeCompleteInfoTitle = themeCompleteInfoTitle;
    this.themeCompleteThemePacksButton = themeCompleteThemePacksButton;
    this.themeCompleteThemePacksLabel = themeCompleteThemePacksLabel;
  }

  /**
   * When attachToRoot is false, root only supplies layout parameters for the inflated root view.
   */
  @NonNull
  public static PopupThemeCompletedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Inflates with no parent and without attaching, using the default component.
   */
  @NonNull
  public static PopupThemeCompletedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static PopupThemeCompletedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates popup_theme_completed and returns the binding created for it.
    return ViewDataBinding.<PopupThemeCompletedBinding>inflateInternal(inflater, R.layout.popup_theme_completed, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static PopupThemeCompletedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<PopupThemeCompletedBinding>inflateInternal(inflater, R.layout.popup_theme_completed, null, false, component);
  }

  /**
   * Wraps a view already inflated from this layout, using the default component.
   */
  public static PopupThemeCompletedBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static PopupThemeCompletedBinding bind(@NonNull View view, @Nullable Object component) {
    // ViewDataBinding.bind returns a general binding for the layout id, and the cast narrows it to
    // this type.
    return (PopupThemeCompletedBinding)bind(component, view, R.layout.popup_theme_completed);
  }
}
