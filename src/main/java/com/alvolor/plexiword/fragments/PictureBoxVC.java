/*
 * Fragment that shows two pictures with their word labels and reports a tap on a picture to its
 * host activity. The host must implement OnClickPictureBoxListener, which onAttach checks. It must
 * also call setupWithActivity before setPicture1, because that call stores the activity used for
 * every view lookup and, through setButtonsListener, fills imgPhoto1. Views are found through the
 * activity rather than the fragment's own view, so the inflated layout must already be in the
 * activity's hierarchy. A tap passes the enabled check, copies the shown bitmap into the matching
 * Picture and then hands that Picture to the listener.
 */
package com.alvolor.plexiword.fragments;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.alvolor.plexiword.activities.BaseFragment;
import com.alvolor.plexiword.helpers.Typefaces;
import com.alvolor.plexiword.managers.PlexiwordImageHandler;
import com.alvolor.plexiword.models.Picture;
import com.alvolor.plexiword.plugins.OnOneClickListener;
import com.alvolor.plexiwordandroid.R;
import com.alvolor.sharedlibs.ImageHandler;

//The picturebox VC handles the 2 pictures
public class PictureBoxVC extends BaseFragment {

  public interface OnClickPictureBoxListener {
    void didClickPictureBox(@NonNull Picture picture);
  }

  protected Picture picture1;
  protected Picture picture2;

  protected ImageView imgPhoto1;
  protected ImageView imgPhoto2;

  protected TextView wordPhoto1;
  protected TextView wordPhoto2;

  protected TextView host1;
  protected TextView host2;

  /**
   * Both tap handlers check this first; while it is false, taps are ignored and the listener is
   * not called.
   */
  public boolean enabled = true;

  /**
   * Set in onAttach to the host activity; both tap handlers call it without a null check.
   */
  public OnClickPictureBoxListener listener;

  public ImageView getImgPhoto1() {
    // Looked up once and cached, so later calls return the same view.
    if (imgPhoto1 == null)
      imgPhoto1 = (ImageView) mActivity.findViewById(R.id.imgPhoto1);
    return imgPhoto1;
  }

  public ImageView getImgPhoto2() {
    if (imgPhoto2 == null)
      imgPhoto2 = (ImageView) mActivity.findViewById(R.id.imgPhoto2);
    return imgPhoto2;
  }

  public TextView getWordPhoto1() {
    // Unlike the other getters, this one looks the view up and reapplies the font and shadow on
    // every call, so showWord1 restyles the label each time it reveals it.
    wordPhoto1 = (TextView) mActivity.findViewById(R.id.lblPhotoName1);

    if (wordPhoto1 != null) {
      final int shadowColor = Color.DKGRAY;
      final float shadowRadius = 1.0f;
      // Shadow is offset 1px right and 2px down with a 1px blur radius.
      final float shadowDx = 1.0f, shadowDy = 2.0f;
      Typeface typekitBoldTextview =
              Typefaces.get(mActivity, "fonts/Freeroad.ttf");

      wordPhoto1.setTypeface(typekitBoldTextview);
      wordPhoto1.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
    }
    return wordPhoto1;
  }

  public TextView getWordPhoto2() {
    // Styling runs only on the first lookup, since the cached view keeps its font and shadow.
    if (wordPhoto2 == null) {
      wordPhoto2 = (TextView) mActivity.findViewById(R.id.lblPhotoName2);

      final int shadowColor = Color.DKGRAY;
      final float shadowRadius = 1.0f;
      final float shadowDx = 1.0f, shadowDy = 2.0f;
      Typeface typekitBoldTextview =
              Typefaces.get(mActivity, "fonts/Freeroad.ttf");

      wordPhoto2.setTypeface(typekitBoldTextview);
      wordPhoto2.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
    }
    return wordPhoto2;
  }


  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // The host activity must implement the listener; any other activity fails here at attach time
    // with ClassCastException.
    if (activity instanceof OnClickPictureBoxListener) {
      listener = (OnClickPictureBoxListener) activity;
    } else {
      throw new ClassCastException(activity.toString()
              + " must implement OnClickToolbarClickListener interface" +
              " methods.");
    }
  }

  public void setPicture1(Picture thePic) {
    picture1 = thePic;
    // A null picture is stored, but the image view keeps what it already shows.
    if (picture1 == null) {
      return;
    }

    // Frees the pixel memory of the previous bitmap before the next one is loaded; a recycled
    // bitmap can no longer be drawn.
    Drawable oldBackground = imgPhoto1.getDrawable();

    if(oldBackground instanceof  BitmapDrawable){
      ((BitmapDrawable)oldBackground).getBitmap().recycle();
    }

    // Loads by the picture's full file name in RGB_565, two bytes per pixel with no alpha, using
    // the Synchronous thread type.
    PlexiwordImageHandler.loadBitMapForKey(mActivity, picture1
                    .getFullFileName(),
            imgPhoto1, Bitmap
                    .Config
                    .RGB_565, ImageHandler.ThreadType.Synchronous);
  }

  public void setupWithActivity(FragmentActivity theActivity) {
    // mActivity must be set before the listener is bound, since getImgPhoto1 looks the view up
    // through it.
    mActivity = theActivity;
    setButtonsListener();
  }

  public void showWord1() {
    // Marks the word as revealed on the model as well as showing the label.
    picture1.setWordRevealed(true);
    getWordPhoto1().setVisibility(View.VISIBLE);
  }

  public void showWord2() {}

  public Picture getPicture1() {
    return picture1;
  }

  public void hideWord2() {
    // INVISIBLE keeps the label's space in the layout, so the pictures do not shift.
    getWordPhoto2().setVisibility(View.INVISIBLE);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    return inflater.inflate(R.layout.fragment_picturebox, container, false);
  }

  /**
   * Tap handler for the first picture; setButtonsListener binds it to imgPhoto1.
   */
  protected View.OnClickListener onOneClickListenerPhoto1 = new OnOneClickListener() {
    @Override
    public void onOneClick(@NonNull View v) {
      if (!enabled) return;

      // Casting a null drawable gives null, so an image view with nothing in it ends the tap here.
      if (((BitmapDrawable) imgPhoto1.getDrawable()) == null) {
        return;
      }

      // The bitmap currently shown is stored on the model before the listener receives it.
      Bitmap b = ((BitmapDrawable) imgPhoto1.getDrawable()).getBitmap();
      picture1.setImage(b);

      listener.didClickPictureBox(picture1);
    }
  };

  /**
   * Same steps as the first handler, applied to imgPhoto2 and picture2.
   */
  protected View.OnClickListener onOneClickListenerPhoto2 = new OnOneClickListener() {
    @Override
    public void onOneClick(@NonNull View v) {
      if (!enabled) return;

      if (((BitmapDrawable) imgPhoto2.getDrawable()) == null) {
        return;
      }

      Bitmap b = ((BitmapDrawable) imgPhoto2.getDrawable()).getBitmap();
      picture2.setImage(b);

      listener.didClickPictureBox(picture2);
    }
  };

  protected void setButtonsListener() {
    // Binds the first picture's tap handler through the cached image view lookup.
    getImgPhoto1().setOnClickListener(onOneClickListenerPhoto1);
  }
}
