/*
 * Each change of the adapter's data, the column count or the selector clears every column and asks
 * the adapter for every item again, always with a null convert view, so no item view survives a
 * change. A click reports the position and adapter id read at that rebuild. A column count below
 * one is raised to one.
 */
package com.origamilabs.library.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ScrollView;

/**
 * Stand-in for the origamilabs StaggeredGridView widget, which no registry serves: a vertically
 * scrolling grid that lays the adapter's views out in columns (item i goes to column
 * i % columnCount, two columns unless set), with only the members this app calls. It reads no
 * XML attributes and recycles no views.
 */
public class StaggeredGridView extends ScrollView {

    public interface OnItemClickListener {
        void onItemClick(StaggeredGridView parent, View view, int position, long id);
    }

    private final LinearLayout columnsLayout;
    private int columnCount = 2;
    private ListAdapter adapter;
    private OnItemClickListener onItemClickListener;
    private int selectorResId;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            populate();
        }

        @Override
        public void onInvalidated() {
            populate();
        }
    };

    public StaggeredGridView(Context context) {
        this(context, null);
    }

    public StaggeredGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StaggeredGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        columnsLayout = new LinearLayout(context);
        columnsLayout.setOrientation(LinearLayout.HORIZONTAL);
        addView(columnsLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = Math.max(1, columnCount);
        populate();
    }

    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        populate();
    }

    public ListAdapter getAdapter() {
        return adapter;
    }

    /**
     * The drawable (a state list) is drawn behind each item, showing its pressed state.
     */
    public void setSelector(int resId) {
        selectorResId = resId;
        populate();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    private void populate() {
        columnsLayout.removeAllViews();
        if (adapter == null) {
            return;
        }

        LinearLayout[] columns = new LinearLayout[columnCount];
        for (int i = 0; i < columnCount; i++) {
            columns[i] = new LinearLayout(getContext());
            columns[i].setOrientation(LinearLayout.VERTICAL);
            columnsLayout.addView(columns[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }

        for (int position = 0; position < adapter.getCount(); position++) {
            LinearLayout column = columns[position % columnCount];
            final View child = adapter.getView(position, null, column);
            final int itemPosition = position;
            final long itemId = adapter.getItemId(position);
            child.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(StaggeredGridView.this, child, itemPosition, itemId);
                    }
                }
            });
            if (selectorResId != 0) {
                child.setBackground(getContext().getDrawable(selectorResId));
            }
            if (child.getLayoutParams() == null) {
                column.addView(child, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            } else {
                column.addView(child);
            }
        }
    }
}
