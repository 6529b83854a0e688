/*
 * Fragment that owns the puzzle's undo and shuffle buttons and a result slider, and forwards
 * button presses to its host activity through PuzzleHelperListener. The host must implement that
 * interface, which onAttach checks. It must also call setupWithActivity, so the activity used for
 * all lookups is set before bindButtons resolves the four buttons by resource name. Names resolve
 * through three caches: drawable ids, view ids and Button instances. The public enabled flag and
 * the private undoEnabled flag gate the handlers, and undo presses broadcast events through
 * EventCenter that disable and then re-enable other buttons.
 */
package com.alvolor.plexiword.fragments;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.alvolor.events.EventCenter;
import com.alvolor.plexiword.activities.BaseFragment;
import com.alvolor.plexiwordandroid.R;

import java.util.HashMap;

public class PuzzleHelperVC extends BaseFragment {

  /**
   * Implemented by the host activity; called once for each shuffle click or accepted undo tap that
   * passes the enabled checks.
   */
  public interface PuzzleHelperListener {
    abstract void didClickShuffleButton();

    abstract void didClickUndoButton();
  }

  protected PuzzleHelperListener listener;
  /**
   * Checked by every touch and click handler; when false, undo and shuffle presses do nothing.
   */
  public boolean enabled = true;
  private FrameLayout sliderHolder;
  private Button shuffleButton;
  private Button largeShuffleButton;
  private Button undoButton;
  private Button largeUndoButton;

  /**
   * A name that does not resolve is cached as 0, so getIdentifier is not called for it again.
   */
  private HashMap<String, Integer> drawableIds;
  private HashMap<String, Integer> viewIds;
  /**
   * Buttons found by name and filled in by getButton.
   */
  private HashMap<String, Button>  buttons;

  /**
   * Checked by both undo touch handlers. setClickable alone would not stop them, because they act
   * in onTouch rather than through a click.
   */
  private boolean undoEnabled = true;
  /**
   * Bounds of the pressed button in its parent's coordinates, recorded on touch-down and tested on
   * move and release.
   */
  private Rect touchBounds;

  public PuzzleHelperVC() {
    drawableIds = new HashMap<>();
    viewIds = new HashMap<>();
    buttons = new HashMap<>();
    touchBounds = new Rect();
  }

  /**
   * Does nothing until bindButtons has found undoButton.
   */
  public void disableUndoButton() {
    if (undoButton != null) {
      // Half opacity shows the button as unavailable.
      undoButton.setAlpha(0.5f);
      undoButton.setClickable(false);
      undoEnabled = false;
    }
  }

  public void enableUndoButton() {
    if (undoButton != null) {
      undoButton.setAlpha(1.0f);
      undoButton.setClickable(true);
      undoEnabled = true;
    }
  }

  public FrameLayout getSliderHolder() {
    if (sliderHolder == null) {
      // Cached after the first lookup; setSliderHolder can replace the cached view.
      sliderHolder = (FrameLayout) mActivity.findViewById(R.id.sliderHolder);

    }
    return sliderHolder;
  }

  private Button getButton(String theName) {
    // Check the cache
    Button btn = buttons.get(theName);
    if (btn != null) return btn;

    // Get the view id
    int res = getViewId(theName);

    // If the id is valid, find the button by id directly
    if (res != 0) {
      // If the id exists but no view in the activity has it, null is cached, which the check above
      // treats as a miss on the next call.
      btn = (Button) mActivity.findViewById(res);
      buttons.put(theName, btn);
      return btn;
    }

    // No button of this name
    return null;
  }

  /**
   * Resolves a drawable name to its resource id; getIdentifier returns 0 when the name is unknown.
   */
  private int getResId(String theName) {
    // Check the cache
    Integer resId = drawableIds.get(theName);
    if (resId != null) {
      return resId;
    }

    // Resolve the id
    resId = mActivity.getResources()
            .getIdentifier(theName, "drawable", mActivity.getPackageName());

    // Put the id in the cache
    drawableIds.put(theName, resId);

    // Return the id
    return resId;
  }

  /**
   * Same caching as getResId, applied to view ids.
   */
  private int getViewId(String theName) {
    // Check the cache
    Integer viewId = viewIds.get(theName);
    if (viewId != null) {
      return viewId;
    }

    // Resolve the id
    viewId = mActivity.getResources()
            .getIdentifier(theName, "id", mActivity.getPackageName());

    // Put the id in the cache
    viewIds.put(theName, viewId);

    // Return the id
    return viewId;
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);

    // The host must implement the listener, or attaching fails with ClassCastException.
    if (activity instanceof PuzzleHelperListener) {
      listener = (PuzzleHelperListener) activity;
    } else {
      throw new ClassCastException(activity.toString()
              + " must implemenet " +
              "PuzzleHelperVC.PuzzleHelperListener");
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    return inflater.inflate(R.layout.fragment_puzzle_helper, container,
            false);
  }

  public void setupWithActivity(FragmentActivity theActivity) {
    // mActivity must be set first, since every name lookup in bindButtons goes through it.
    mActivity = theActivity;
    bindButtons();
  }

  private void bindButtons() {
    undoButton = getButton("undoButton");
    // The whole press is handled in onTouch rather than a click listener, so the icon, the other
    // buttons' state and the release position are managed together.
    undoButton.setOnTouchListener(new View.OnTouchListener() {

      @Override
      public boolean onTouch(View v, MotionEvent event) {
        // Returning false while gated lets the event go to the button's own handling.
        if (!enabled || !undoEnabled) return false;

        switch (event.getAction()) {
          case MotionEvent.ACTION_DOWN:
          case MotionEvent.ACTION_POINTER_DOWN:
            // Broadcasts that other buttons should be disabled while undo is held, passing the
            // name of this anonymous listener class as the second argument.
            EventCenter.defaultCenter().dispatchEvent("com.alvolor.plexiwordandroid.EVENT_DISABLE_BUTTONS", getClass().toString());
            setPressedIcon();

            // These bounds are in the parent's coordinates, which is why later touch points add
            // getLeft and getTop to the view-local event position.
            touchBounds = new Rect(v.getLeft(), v.getTop(),
                    v.getRight(), v.getBottom());
            break;

          case MotionEvent.ACTION_CANCEL:
            EventCenter.defaultCenter().dispatchEvent("com.alvolor.plexiwordandroid.EVENT_ENABLE_BUTTONS");
            setNormalIcon();
            break;

          case MotionEvent.ACTION_UP:
          case MotionEvent.ACTION_POINTER_UP:
            // For example, a button at left 100 and top 40 released at local x 20 and y 10 is
            // tested at (120, 50); a release inside the recorded bounds counts as a tap.
            if (touchBounds.contains(v.getLeft() + (int) event.getX(),
                    v.getTop() + (int) event.getY())) {
              notifyUndoClicked();
            }

            // The normal icon and re-enabling follow every release, whether or not it counted as a
            // tap.
            EventCenter.defaultCenter().dispatchEvent("com.alvolor.plexiwordandroid.EVENT_ENABLE_BUTTONS");
            setNormalIcon();
            break;

          case MotionEvent.ACTION_MOVE:
            // Dragging off the button restores the icon and re-enables the other buttons, but
            // touchBounds is kept, so a later release back inside still counts as a tap.
            if (!touchBounds.contains(v.getLeft() + (int) event.getX(),
                    v.getTop() + (int) event.getY())) {
              EventCenter.defaultCenter().dispatchEvent("com.alvolor.plexiwordandroid.EVENT_ENABLE_BUTTONS");
              setNormalIcon();
            }
            break;

          // Any other action also restores the normal state.
          default:
            EventCenter.defaultCenter().dispatchEvent("com.alvolor.plexiwordandroid.EVENT_ENABLE_BUTTONS");
            setNormalIcon();
        }

        // Consuming every event keeps the gesture's later events coming to this listener.
        return true;
      }

      private void setNormalIcon() {
        // Set icon normal
        int resId = getResId("undo_1280x800");
        undoButton.setBackgroundResource(resId);
      }

      private void setPressedIcon() {
        // Set icon pressed
        int resId = getResId("undo_p_1280x800");
        undoButton.setBackgroundResource(resId);
      }
    });

    largeUndoButton = getButton("largeUndo");
    // Same gesture handling as the undo button, with the same icon changes applied to undoButton's
    // background.
    largeUndoButton.setOnTouchListener(new View.OnTouchListener() {

      @Override
      public boolean onTouch(View v, MotionEvent event) {
        if (!enabled || !undoEnabled) return false;

        switch (event.getAction()) {
          case MotionEvent.ACTION_DOWN:
          case MotionEvent.ACTION_POINTER_DOWN:
            EventCenter.defaultCenter().dispatchEvent("com.alvolor.plexiwordandroid.EVENT_DISABLE_BUTTONS", getClass().toString());
            setPressedIcon();

            touchBounds = new Rect(v.getLeft(), v.getTop(),
                    v.getRight(), v.getBottom());
            break;

          case MotionEvent.ACTION_CANCEL:
            EventCenter.defaultCenter().dispatchEvent("com.alvolor.plexiwordandroid.EVENT_ENABLE_BUTTONS");
            setNormalIcon();
            break;

          case MotionEvent.ACTION_UP:
          case MotionEvent.ACTION_POINTER_UP:
            if (touchBounds.contains(v.getLeft() + (int) event.getX(),
                    v.getTop() + (int) event.getY())) {
              notifyUndoClicked();
            }

            EventCenter.defaultCenter().dispatchEvent("com.alvolor.plexiwordandroid.EVENT_ENABLE_BUTTONS");
            setNormalIcon();
            break;

          case MotionEvent.ACTION_MOVE:
            if (!touchBounds.contains(v.getLeft() + (int) event.getX(),
                    v.getTop() + (int) event.getY())) {
              EventCenter.defaultCenter().dispatchEvent("com.alvolor.plexiwordandroid.EVENT_ENABLE_BUTTONS");
              setNormalIcon();
            }
            break;

          default:
            EventCenter.defaultCenter().dispatchEvent("com.alvolor.plexiwordandroid.EVENT_ENABLE_BUTTONS");
            setNormalIcon();
        }

        return true;
      }

      private void setNormalIcon() {
        // Set icon normal
        int resId = getResId("undo_1280x800");
        undoButton.setBackgroundResource(resId);
      }

      private void setPressedIcon() {
        // Set icon pressed
        int resId = getResId("undo_p_1280x800");
        undoButton.setBackgroundResource(resId);
      }
    });

    shuffleButton = getButton("shuffleButton");
    // Shuffle uses a normal click listener for the action and a separate touch listener only for
    // the icon.
    shuffleButton.setOnClickListener(new View.OnClickListener() {

      public void onClick(View v) {
        if (!enabled) return;

        notifyShuffleClicked();
      }
    });
    shuffleButton.setOnTouchListener(new View.OnTouchListener() {

      @Override
      public boolean onTouch(View v, MotionEvent event) {
        if (!enabled) return false;

        // Only DOWN and UP change the icon.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
          int resId = getResId("shuffle_p_1280x800");
          shuffleButton.setBackgroundResource(resId);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
          int resId = getResId("shuffle_1280x800");
          shuffleButton.setBackgroundResource(resId);
        }

        // Returning false leaves the event to the button, so its click listener still fires.
        return false;
      }

    });

    largeShuffleButton = getButton("largeShuffle");
    largeShuffleButton.setOnClickListener(new View.OnClickListener() {

      public void onClick(View v) {
        if (!enabled) return;

        notifyShuffleClicked();
      }
    });
    // Changes the icon on shuffleButton, not on largeShuffleButton.
    largeShuffleButton.setOnTouchListener(new View.OnTouchListener() {

      @Override
      public boolean onTouch(View v, MotionEvent event) {
        if (!enabled) return false;

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
          int resId = getResId("shuffle_p_1280x800");
          shuffleButton.setBackgroundResource(resId);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
          int resId = getResId("shuffle_1280x800");
          shuffleButton.setBackgroundResource(resId);
        }

        return false;
      }

    });
  }

  /**
   * The null check covers calls made before onAttach has set the listener.
   */
  private void notifyShuffleClicked() {
    if (listener != null) listener.didClickShuffleButton();
  }

  private void notifyUndoClicked() {
    if (listener != null) listener.didClickUndoButton();
  }


  public void hideShuffleButton()  {
    // INVISIBLE keeps the button's space; the large button is disabled instead, so its click
    // listener no longer fires.
    shuffleButton.setVisibility(View.INVISIBLE);
    largeShuffleButton.setEnabled(false);
  }

  public void lockShuffleButton() {
    if (shuffleButton != null) {
      Drawable background = shuffleButton.getBackground();
      // 175 of 255 is about 69% opacity; this changes only the look and does not block presses.
      background.setAlpha(175);
    }
  }

  public void showAlmostCorrectSlider() {
    final TextView sliderText = (TextView) mActivity
            .findViewById(R.id.sliderText);
    // Without the text view, the slider is not shown at all.
    if (sliderText == null) {
      return;
    }
    sliderText.setText(R.string.almost_slider_text);
    getSliderHolder().setBackgroundResource(R.drawable.almost_slider);
    getSliderHolder().setVisibility(View.VISIBLE);
  }

  public void showCorrectSlider() {

    final TextView sliderText = (TextView) mActivity
            .findViewById(R.id.sliderText);
    // Unlike the other two sliders, this one is still shown when the text view is missing.
    if (sliderText != null) {
      sliderText.setText(R.string.correct_slider_text);
    }
    getSliderHolder().setBackgroundResource(R.drawable.correct_slider);
    getSliderHolder().setVisibility(View.VISIBLE);
  }

  public void showWrongSlider(boolean word2Match) {
    final TextView sliderText = (TextView) mActivity
            .findViewById(R.id.sliderText);
    if (sliderText == null) {
      return;
    }

    // A word2Match of true picks the standard wrong text; false picks the tutorial wording.
    String text = (word2Match) ? (getString(R.string.wrong_slider_text)) : (getString(R.string.wrong_slider_text_tutorial));

    sliderText.setText(text);
    getSliderHolder().setBackgroundResource(R.drawable.wrong_slider);
    getSliderHolder().setVisibility(View.VISIBLE);
  }

  public void unlockShuffleButton() {
    if (shuffleButton != null) {
      Drawable background = shuffleButton.getBackground();
      // Full opacity reverses lockShuffleButton.
      background.setAlpha(255);
    }
  }

  public void hideSlider() {
    // INVISIBLE keeps the slider's space in the layout.
    getSliderHolder().setVisibility(View.INVISIBLE);
  }

  public void setSliderHolder(FrameLayout sliderHolder) {
    // Replaces the cached holder that getSliderHolder would otherwise look up.
    this.sliderHolder = sliderHolder;
  }
}
