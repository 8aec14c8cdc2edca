/*
 * Linear layout manager that snaps one item into place at a time with a PagerSnapHelper. When
 * scrolling stops, it reports the snapped page to pageSelectedListener. The last scroll delta in
 * either direction is kept in scrolledDistance.
 */
package com.yc.klct.views.other;

import android.view.View;

import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.android.base.view.CHLinearLayoutManager;

public class ViewPagerLayoutManager extends CHLinearLayoutManager {

    private PagerSnapHelper snapHelper = new PagerSnapHelper();
    private OnPageSelectedListener pageSelectedListener;
    /**
     * Holds only the latest dy or dx passed to a scroll call, not a running total.
     */
    private int scrolledDistance;
    private RecyclerView.OnChildAttachStateChangeListener attachStateListener = new RecyclerView.OnChildAttachStateChangeListener() {
        @Override
        public void onChildViewAttachedToWindow(View view) {
        }

        @Override
        public void onChildViewDetachedFromWindow(View view) {
        }
    };

    public interface OnPageSelectedListener{
        /**
         * Receives the snapped adapter position, whether it is the final item, and the snapped
         * child view.
         */
        void onPageSelected(int index,boolean isLast,View childView);
    }


    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        // The snap helper and child listener are attached here, so snapping starts only once the
        // manager is on a RecyclerView.
        snapHelper.attachToRecyclerView(view);
        view.addOnChildAttachStateChangeListener(attachStateListener);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        super.onLayoutChildren(recycler, state);
    }

    @Override
    public void onScrollStateChanged(int state) {
        switch (state){
            case RecyclerView.SCROLL_STATE_IDLE:
                View snapView = snapHelper.findSnapView(this);
                // With no child laid out there is no page to report.
                if (snapView == null) {
                    break;
                }
                int position = getPosition(snapView);
                // A page is reported only when exactly one child is laid out. isLast compares
                // against getItemCount()-1; for example, with 5 items, position 4 is the last one.
                if(pageSelectedListener != null && getChildCount() == 1){
                    pageSelectedListener.onPageSelected(position, position == getItemCount() - 1, snapView);
                }

                break;
            case RecyclerView.SCROLL_STATE_DRAGGING:
                View draggingSnapView = snapHelper.findSnapView(this);
                if (draggingSnapView != null) {
                    getPosition(draggingSnapView);
                }
                break;
            case RecyclerView.SCROLL_STATE_SETTLING:
                View settlingSnapView = snapHelper.findSnapView(this);
                if (settlingSnapView != null) {
                    getPosition(settlingSnapView);
                }
                break;

        }
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Records the requested delta before delegating. The value returned by super is the
        // distance actually scrolled.
        scrolledDistance = dy;
        return super.scrollVerticallyBy(dy, recycler, state);
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        scrolledDistance = dx;
        return super.scrollHorizontallyBy(dx, recycler, state);
    }

    protected ViewPagerLayoutManager(){
        super(null);
    }
}
