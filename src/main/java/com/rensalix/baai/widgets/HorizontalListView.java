/*
 * Lays an adapter's views out in one horizontal LinearLayout inside a scroll view and turns taps
 * on them into AdapterView-style item clicks. setAdapter builds every child at once through
 * getView, so each item keeps its own view for as long as the row is shown. The click listener is
 * read only when a tap happens, so it may be set before or after the adapter.
 */
package com.rensalix.baai.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A horizontally scrolling row of an adapter's views. The views are made once, when the adapter
 * is set; later changes to its data are not shown.
 */
public class HorizontalListView extends HorizontalScrollView {

    /**
     * The scroll view's single direct child; every item view is added here rather than to the
     * scroll view.
     */
    private LinearLayout mContainer;
    private AdapterView.OnItemClickListener mOnItemClickListener;

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContainer = new LinearLayout(context);
        mContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(mContainer, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(final ListAdapter adapter) {
        // Clearing first makes a second setAdapter replace the row instead of appending to it.
        mContainer.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            // convertView is null every time, so the adapter always builds a new view.
            View child = adapter.getView(position, null, mContainer);
            child.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // There is no AdapterView, so parent is null.
                    if (mOnItemClickListener != null) {
                        // The position captured by this loop pass is passed, and the id is asked
                        // of the same adapter at tap time.
                        mOnItemClickListener.onItemClick(null, v, position, adapter.getItemId(position));
                    }
                }
            });
            mContainer.addView(child);
        }
    }

    /**
     * position is the adapter index of the tapped view.
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }
}
