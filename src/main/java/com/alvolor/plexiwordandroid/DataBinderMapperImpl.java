/*
 * Links six layout resources to their binding classes and translates between layout ids, view tags
 * and property names for the data-binding runtime. getDataBinder turns a layout resource id into a
 * small local constant through INTERNAL_LAYOUT_ID_LOOKUP, checks the root view's tag against the
 * expected "layout/<name>_0" string and constructs the matching binding. getLayoutId goes the
 * other way, from tag to resource id, through InnerLayoutIdLookup. convertBrIdToString names BR
 * ids through InnerBrLookup. Both tables and the switch cases must list the same six layouts.
 */
package com.alvolor.plexiwordandroid;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.alvolor.plexiwordandroid.databinding.FragmentGuessboxNewBindingImpl;
import com.alvolor.plexiwordandroid.databinding.FragmentGuessboxTutorialNewBindingImpl;
import com.alvolor.plexiwordandroid.databinding.FragmentSandboxNewBindingImpl;
import com.alvolor.plexiwordandroid.databinding.PopupAgeGateBindingImpl;
import com.alvolor.plexiwordandroid.databinding.PopupOutOfPuzzlesBindingImpl;
import com.alvolor.plexiwordandroid.databinding.PopupThemeCompletedBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * The local constants start at 1 because SparseIntArray.get returns 0 for a missing key, so 0
   * means the layout is not one of these.
   */
  private static final int LAYOUT_FRAGMENTGUESSBOXNEW = 1;

  private static final int LAYOUT_FRAGMENTGUESSBOXTUTORIALNEW = 2;

  private static final int LAYOUT_FRAGMENTSANDBOXNEW = 3;

  private static final int LAYOUT_POPUPAGEGATE = 4;

  private static final int LAYOUT_POPUPOUTOFPUZZLES = 5;

  private static final int LAYOUT_POPUPTHEMECOMPLETED = 6;

  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(6);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_guessbox_new, LAYOUT_FRAGMENTGUESSBOXNEW);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_guessbox_tutorial_new, LAYOUT_FRAGMENTGUESSBOXTUTORIALNEW);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_sandbox_new, LAYOUT_FRAGMENTSANDBOXNEW);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.popup_age_gate, LAYOUT_POPUPAGEGATE);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.popup_out_of_puzzles, LAYOUT_POPUPOUTOFPUZZLES);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.popup_theme_completed, LAYOUT_POPUPTHEMECOMPLETED);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    // Lists the base adapters mapper as a dependency, so the data-binding runtime consults it as
    // well.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view,
      int layoutId) {
    // Example: R.layout.popup_age_gate maps to 4 and selects the LAYOUT_POPUPAGEGATE case. An id
    // not in the table maps to 0, and the method returns null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // For a known layout, a root view without a tag fails with a RuntimeException instead of
      // returning null.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_FRAGMENTGUESSBOXNEW: {
          // Only the variant-0 tag string of each layout is accepted. Any other tag throws
          // IllegalArgumentException, and the message includes the tag received.
          if ("layout/fragment_guessbox_new_0".equals(tag)) {
            return new FragmentGuessboxNewBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_guessbox_new is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTGUESSBOXTUTORIALNEW: {
          if ("layout/fragment_guessbox_tutorial_new_0".equals(tag)) {
            return new FragmentGuessboxTutorialNewBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_guessbox_tutorial_new is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTSANDBOXNEW: {
          if ("layout/fragment_sandbox_new_0".equals(tag)) {
            return new FragmentSandboxNewBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_sandbox_new is invalid. Received: " + tag);
        }
        case  LAYOUT_POPUPAGEGATE: {
          if ("layout/popup_age_gate_0".equals(tag)) {
            return new PopupAgeGateBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for popup_age_gate is invalid. Received: " + tag);
        }
        case  LAYOUT_POPUPOUTOFPUZZLES: {
          if ("layout/popup_out_of_puzzles_0".equals(tag)) {
            return new PopupOutOfPuzzlesBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for popup_out_of_puzzles is invalid. Received: " + tag);
        }
        case  LAYOUT_POPUPTHEMECOMPLETED: {
          if ("layout/popup_theme_completed_0".equals(tag)) {
            return new PopupThemeCompletedBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for popup_theme_completed is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag and any unknown tag both give 0. For example, "layout/popup_age_gate_0" gives
    // R.layout.popup_age_gate.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views,
      int layoutId) {
    // This multi-root overload returns null for a null or empty array. For a known layout it still
    // requires a tag on the first view, then falls through an empty switch, so it never returns a
    // binding.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Returns null for any id outside 0 to 35.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  private static class InnerBrLookup {
    /**
     * This holder is initialized on first access. Its 36 entries, ids 0 to 35, match BR.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(36);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "guessboxLetterOnTouchListener");
      sKeys.put(2, "guessboxLetterSlot1");
      sKeys.put(3, "guessboxLetterSlot10");
      sKeys.put(4, "guessboxLetterSlot11");
      sKeys.put(5, "guessboxLetterSlot12");
      sKeys.put(6, "guessboxLetterSlot13");
      sKeys.put(7, "guessboxLetterSlot2");
      sKeys.put(8, "guessboxLetterSlot3");
      sKeys.put(9, "guessboxLetterSlot4");
      sKeys.put(10, "guessboxLetterSlot5");
      sKeys.put(11, "guessboxLetterSlot6");
      sKeys.put(12, "guessboxLetterSlot7");
      sKeys.put(13, "guessboxLetterSlot8");
      sKeys.put(14, "guessboxLetterSlot9");
      sKeys.put(15, "guessboxStatus");
      sKeys.put(16, "isBackgroundThread");
      sKeys.put(17, "isTutorial");
      sKeys.put(18, "letter");
      sKeys.put(19, "sandboxLetterOnTouchListener");
      sKeys.put(20, "sandboxLetterSlot1");
      sKeys.put(21, "sandboxLetterSlot10");
      sKeys.put(22, "sandboxLetterSlot11");
      sKeys.put(23, "sandboxLetterSlot12");
      sKeys.put(24, "sandboxLetterSlot13");
      sKeys.put(25, "sandboxLetterSlot14");
      sKeys.put(26, "sandboxLetterSlot2");
      sKeys.put(27, "sandboxLetterSlot3");
      sKeys.put(28, "sandboxLetterSlot4");
      sKeys.put(29, "sandboxLetterSlot5");
      sKeys.put(30, "sandboxLetterSlot6");
      sKeys.put(31, "sandboxLetterSlot7");
      sKeys.put(32, "sandboxLetterSlot8");
      sKeys.put(33, "sandboxLetterSlot9");
      sKeys.put(34, "shouldAnimate");
      sKeys.put(35, "shouldAnimateBoost");
    }
  }

  private static class InnerLayoutIdLookup {
    /**
     * Holds the same six tag strings that getDataBinder checks, each mapped to its layout resource
     * id.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(6);

    static {
      sKeys.put("layout/fragment_guessbox_new_0", com.alvolor.plexiwordandroid.R.layout.fragment_guessbox_new);
      sKeys.put("layout/fragment_guessbox_tutorial_new_0", com.alvolor.plexiwordandroid.R.layout.fragment_guessbox_tutorial_new);
      sKeys.put("layout/fragment_sandbox_new_0", com.alvolor.plexiwordandroid.R.layout.fragment_sandbox_new);
      sKeys.put("layout/popup_age_gate_0", com.alvolor.plexiwordandroid.R.layout.popup_age_gate);
      sKeys.put("layout/popup_out_of_puzzles_0", com.alvolor.plexiwordandroid.R.layout.popup_out_of_puzzles);
      sKeys.put("layout/popup_theme_completed_0", com.alvolor.plexiwordandroid.R.layout.popup_theme_completed);
    }
  }
}
