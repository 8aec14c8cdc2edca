/*
 * Adds spacing around grid cells in a RecyclerView. Each row's horizontal spacing is split across
 * its columns so that every gap is equal, with no outer margin on the left or right edge. Each
 * cell gets a bottom gap, which is dropped for the last row unless includeLastRowSpacing is set.
 * The span count and the last-row test both depend on whether the layout manager is a
 * GridLayoutManager or a StaggeredGridLayoutManager.
 */
package com.yc.klct.views.other;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class GridItemDecoration  extends RecyclerView.ItemDecoration{
    private int horizontalSpacing;
    private int verticalSpacing;
    //最后一行是否画分割线
    private boolean includeLastRowSpacing;

    public GridItemDecoration(int horizontalSpacing, int verticalSpacing, boolean includeLastRowSpacing) {
        this.horizontalSpacing = horizontalSpacing;
        this.verticalSpacing = verticalSpacing;
        this.includeLastRowSpacing = includeLastRowSpacing;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int spanCount = spanCountOf(parent);
        int itemCount = parent.getAdapter().getItemCount();
        int childLayoutPosition;
        // A view with a negative layout position gets no offsets set here.
        if((childLayoutPosition = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition()) < 0){
            return;
        }
        // Left is column*h/span and right is h-(column+1)*h/span. With h=30 and 3 spans, the
        // columns get (0,20), (10,10) and (20,0), so each neighbouring right+left pair adds up to
        // 30. Top is always 0.
        int column = childLayoutPosition % spanCount;
        //最后一行不设置底部间距
        outRect.set(column * horizontalSpacing / spanCount,
                0,
                horizontalSpacing - (column + 1) * horizontalSpacing / spanCount,
                isInLastRow(parent,childLayoutPosition,spanCount,itemCount) && !includeLastRowSpacing?0:verticalSpacing);
    }

    /**
     * Returns -1 when the layout manager is neither grid type.
     */
    private int spanCountOf(RecyclerView parent){
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        int spanCount = -1;
        if(layoutManager instanceof GridLayoutManager){
            spanCount = ((GridLayoutManager)layoutManager).getSpanCount();
        }else if(layoutManager instanceof  StaggeredGridLayoutManager){
            spanCount = ((StaggeredGridLayoutManager) layoutManager).getSpanCount();
        }
        return spanCount;
    }

    private boolean  isInLastRow( RecyclerView parent, int childLayoutPosition, int spanCount, int itemCount){
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        boolean inLastRow = false;
        if(layoutManager instanceof GridLayoutManager){
            // Example: 10 items, 3 spans: positions from (10 - 1) / 3 * 3 = 9 onward are in the
            // last row; 9 items give 6 onward.
            inLastRow = childLayoutPosition >= (itemCount - 1) / spanCount * spanCount;
        }else if(layoutManager instanceof  StaggeredGridLayoutManager){
            int orientation = ((StaggeredGridLayoutManager) layoutManager).getOrientation();
            if(orientation == StaggeredGridLayoutManager.VERTICAL){
                inLastRow = childLayoutPosition >= (itemCount - 1) / spanCount * spanCount;
            }else{
                // For horizontal staggered grids, the last item of each span group counts as the
                // last row. With 3 spans, that is positions 2, 5, 8 and so on.
                inLastRow = (childLayoutPosition + 1) % spanCount == 0;
            }
        }
        return  inLastRow;
    }
}
