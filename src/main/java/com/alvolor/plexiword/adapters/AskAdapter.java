/*
 * Feeds a list or grid of AskItem rows, each showing one image looked up by name among the app's
 * drawables. The adapter keeps its own copy of the list it is given, so later changes to the
 * caller's list do not reach it.
 */
package com.alvolor.plexiword.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.alvolor.plexiword.models.AskItem;
import com.alvolor.plexiwordandroid.R;

import java.util.ArrayList;

public class AskAdapter extends BaseAdapter
{
    private Activity activity;
    private ArrayList<AskItem> items;
    private LayoutInflater inflater;

    public AskAdapter(Activity activity, ArrayList<AskItem> items) {
        super();
        this.activity = activity;
        this.items = new ArrayList<>(items);
        inflater=(LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        // The row position doubles as the id, so a row's id changes whenever rows shift.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        View v = convertView;
        if(convertView == null) {
            v = inflater.inflate(R.layout.ask_view, parent, false);
        }

        //get the image view below:
        ImageView image = v.findViewById(R.id.askItemButton);

        //get the data model for this row
        AskItem item = items.get(position);

        // Set the image
        int askImageResourceId = v.getResources().getIdentifier(item.getImage(), "drawable", this.activity.getPackageName());
        // getIdentifier yields 0 when no drawable has the item's image name, and passing 0 here
        // clears the background, so a reused row does not keep the previous row's image.
        image.setBackgroundResource(askImageResourceId);

        return v;
    }

}
