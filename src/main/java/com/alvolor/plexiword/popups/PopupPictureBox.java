/*
 * Popup showing one Picture's bitmap, where a click anywhere on the content is passed to the
 * owning activity. The base constructor calls the overridden setActivity and onCreateView, so the
 * activity is checked for OnClickPopupPictureBox and the layout is inflated before this
 * constructor body runs. Dismissing sends EVENT_ENABLE_BUTTONS on the default EventCenter before
 * the base class clears the view.
 */
package com.alvolor.plexiword.popups;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.alvolor.events.EventCenter;
import com.alvolor.plexiword.models.Picture;
import com.alvolor.plexiword.plugins.OnOneClickListener;
import com.alvolor.plexiwordandroid.R;

public class PopupPictureBox extends PopupView {
	
	private Picture picture;
	private ImageView image;
	private ImageView border;

    protected OnClickPopupPictureBox listener;

    public ImageView getBorder()
    {
        // Looked up once and cached; the first call needs getView() to be non-null, which holds
        // only between inflation and dismissal.
        if(border == null)
        {
            border = (ImageView)getView().findViewById(R.id.imgBorder);
        }

        return border;
    }

    public ImageView getImage()
    {
        if(image == null)
        {
            image = (ImageView)getView().findViewById(R.id.largeImage);
        }

        return image;
    }

	protected void onCreateView() {
        super.onCreateView();

		this.onCreatePopup(R.layout.popup_picture_box);
        getView().setOnClickListener(this);
	}

    public interface OnClickPopupPictureBox
    {
        public abstract void didClickPopupPictureBox(@NonNull PopupPictureBox popup);
    }

    @Override
    public void onDismiss() {
        EventCenter.defaultCenter().dispatchEvent(OnOneClickListener.EVENT_ENABLE_BUTTONS);
        super.onDismiss();
    }

    @Override
    public void setActivity(Activity activity) {
        super.setActivity(activity);
        if (activity instanceof OnClickPopupPictureBox) {
            listener = (OnClickPopupPictureBox)activity;
           
        } else {

            // Thrown during construction, since the base constructor calls this method, so the
            // popup cannot be built for such an activity.
            throw new ClassCastException(activity.toString() + " must implement interface methods.");
        }
    }

    public void setPicture(Picture p_picture)
	{
		picture = p_picture;
		this.getImage().setImageBitmap(picture.getImage());
	}
	
	public Picture getPicture()
	{
		return picture;
	}

    public PopupPictureBox(Activity activity, ViewGroup viewGroup)
    {
        super(activity, viewGroup);
    }
	@Override
	public void onClick(View v) {
		listener.didClickPopupPictureBox(this);
	}
}
