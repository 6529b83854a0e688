/*
 * Wraps a PopupWindow sized to the activity's window, with a lifecycle of construction, inflation,
 * showing and dismissal. The two-argument constructor runs the overridable onCreateView, where
 * subclasses call onCreatePopup to inflate a layout and build the window; show then needs a parent
 * set through setParentWithId. Dismissal goes through onDismiss, which empties the content and
 * nulls view and popup, so later calls that touch the view need a fresh inflation.
 */
package com.alvolor.plexiword.popups;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.alvolor.sharedlibs.errorlog.KaErrorLog;

public class PopupView implements OnClickListener, OnDismissListener {

	protected PopupWindow popup;
	protected Activity activity; //the activity that contains the popup
	protected ViewGroup viewGroup; //root used when inflating the popup layout
	protected View view; //the content view of the popup window
	protected int width;
	protected int height;
	protected View parent;
	public int gravity; //gravity used when showing the popup at a location in the parent

	protected void onCreateView()
	{
        
	}
	
	protected void changeTextViewsFont()
	{
	}
	
	protected void onCreatePopup(int p_layout)
	{
		// With a non-null viewGroup the layout is attached to it and viewGroup itself is returned
		// as view; with null the inflated layout root is returned.
		view = activity.getLayoutInflater().inflate(p_layout, getViewGroup());
        popup = new PopupWindow(activity);
        popup.setContentView(view);
        // Sizes come from the decor view at this moment, so a window not yet laid out gives a 0 by
        // 0 popup.
        popup.setWidth(this.getWidth());
        popup.setHeight(this.getHeight());
        popup.setFocusable(true);
        popup.setOnDismissListener(this);
        
        Resources res = activity.getResources();
        
        popup.setBackgroundDrawable(new BitmapDrawable(res));
	}
	
	public PopupView(Activity p_activity, ViewGroup p_viewGroup)
	{
        setActivity(p_activity);
        viewGroup = p_viewGroup;
        gravity = Gravity.NO_GRAVITY;

        this.onCreateView();
	}

    /**
     * Unlike the other constructor, this one calls neither setActivity nor onCreateView, so no
     * popup exists until a caller inflates one.
     */
    public PopupView(Activity p_activity)
    {
        activity = p_activity;
        viewGroup = null;
        gravity = Gravity.NO_GRAVITY;
    }
	
	public void setPopupHeader(int p_string, int p_textView)
    {
        Context context = getView().getContext();

    	String s = context.getString(p_string);
        TextView t = (TextView)getView().findViewById(p_textView);
        t.setText(s);
    }
	
	public void setActivity(Activity p_activity)
    {
        activity = p_activity;
    }
    
    public Activity getActivity()
    {
        return activity;
    }
    
    public void setBackgroundColor(int p_color)
    {
        view.setBackgroundColor(p_color);
    }
    
    public int getWidth()
    {
    	return activity.getWindow().getDecorView().getWidth();
    }
    
    public int getHeight()
    {
    	return activity.getWindow().getDecorView().getHeight();
    }
    
    public ViewGroup getViewGroup()
    {
    	return viewGroup;
    }
    
    public View getView()
    {
    	return view;
    }
    
    public void show()
    {
    	Point moveToPoint = new Point(0,0);
    	this.show(moveToPoint);
    }
    
    public void show(Point moveToPoint)
    {
    	// Without a created popup or a parent set by setParentWithId, nothing is shown and no
    	// error is raised.
    	if(popup != null && parent != null)
        {
        	try
        	{
	            popup.showAtLocation(this.getParent(), gravity, moveToPoint.x, moveToPoint.y); 
        	}
        	catch(RuntimeException re)
        	{
                KaErrorLog.getSharedInstance().logExceptionStack("PopupView.show(Point p) Error", "Exception while showing popupView", re);
        	}
            
        }
    }
    
    public void destroy()
    {
        if(popup != null)
        {
            // Dismissing triggers onDismiss, which nulls popup, so a second destroy does nothing.
            popup.dismiss();
        }
    }
    
    @Override
    public void onDismiss()
    {
    	ViewGroup vg = ((ViewGroup)this.getView());
        // The cast requires the content view to be a ViewGroup, which holds whenever a viewGroup
        // was passed in.
        vg.removeAllViews();
        view = null;
        popup = null;
    }
    
    public View getParent()
    {
    	return parent;
    }

    @Override
    public void onClick(View v) {
        
    }
    
    public void setParentWithId(int id)
    {
    	parent = activity.findViewById(id);
    }
    
    
}
