/*
 * Lays an inner adapter's items out as list rows. getCount turns the item count into a row count.
 * getView builds each row as a horizontal LinearLayout of numColumns equal-width cells: the inner
 * adapter supplies the cells that hold items, and Space views fill the rest. A data-set observer
 * forwards the inner adapter's change notices, and setNumColumns also re-lays the rows.
 */
package com.rensalix.baai.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.Space;

/**
 * Shows the items of an inner adapter in a list, numColumns to a row. The last row is padded with
 * empty cells. Cells report taps themselves, so the list needs no item listener.
 */
public class GridAdapter<T extends BaseAdapter> extends BaseAdapter {

    /**
     * position is the row, realPos the inner adapter's index, negative for an empty cell.
     */
    public interface OnGridItemClickListener {
        void onItemClick(int position, int realPos);
    }

    private Context mContext;
    private T mAdapter;
    private int mNumColumns = 1;
    private OnGridItemClickListener mListener;

    public GridAdapter(Context context, T adapter) {
        mContext = context;
        mAdapter = adapter;
        // The inner adapter's notifyDataSetChanged re-lays the rows.
        mAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        });
    }

    /**
     * numColumns must be at least 1, since getCount divides by it.
     */
    public void setNumColumns(int numColumns) {
        mNumColumns = numColumns;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnGridItemClickListener listener) {
        mListener = listener;
    }

    /**
     * Rows, rounded up: 5 items in 2 columns give 3 rows.
     */
    @Override
    public int getCount() {
        return (mAdapter.getCount() + mNumColumns - 1) / mNumColumns;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Rows have no item of their own, so the row index serves as the id.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LinearLayout row;
        // The cells of a recycled row are kept here before removeAllViews detaches them. Each can
        // then go back to the inner adapter or be reused as a Space, because a view still attached
        // to the old row could not be added again.
        View[] oldCells = new View[mNumColumns];
        if (convertView instanceof LinearLayout) {
            row = (LinearLayout) convertView;
            // Only the first numColumns children are kept. After a column change, extra old cells
            // are dropped and missing ones stay null, so the inner adapter makes fresh ones.
            for (int i = 0; i < mNumColumns && i < row.getChildCount(); i++) {
                oldCells[i] = row.getChildAt(i);
            }
            row.removeAllViews();
        } else {
            row = new LinearLayout(mContext);
            row.setOrientation(LinearLayout.HORIZONTAL);
        }

        for (int i = 0; i < mNumColumns; i++) {
            // Row 2 of a 2-column grid over 5 items covers index 4, which is an item, and index 5,
            // which is past the end and becomes an empty cell with realPos -1.
            int index = position * mNumColumns + i;
            View cell;
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            if (index < mAdapter.getCount()) {
                // An empty cell (Space) is never handed back to the inner adapter.
                View convert = oldCells[i] instanceof Space ? null : oldCells[i];
                cell = mAdapter.getView(index, convert, row);
                // A cell keeps the height it asked for, while its width is set to 0 below and
                // shared out equally by weight 1.
                if (cell.getLayoutParams() != null) {
                    height = cell.getLayoutParams().height;
                }
            } else {
                cell = oldCells[i] instanceof Space ? oldCells[i] : new Space(mContext);
                index = -1;
            }
            final int realPos = index;
            // The listener is set again on every bind and captures this row and index. It replaces
            // any click listener the inner adapter gave the cell.
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onItemClick(position, realPos);
                    }
                }
            });
            row.addView(cell, new LinearLayout.LayoutParams(0, height, 1));
        }
        return row;
    }
}
