// Stand-in for the maker's base library (com.android.base): a LinearLayoutManager that survives a layout pass racing a data change.
package com.android.base.view;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class CHLinearLayoutManager extends LinearLayoutManager {

    public CHLinearLayoutManager(Context context) {
        super(context);
    }

    /**
     * When the adapter's list changes without a matching notify call, RecyclerView throws
     * IndexOutOfBoundsException during layout; the pass is skipped and the next one catches up.
     */
    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }
}
