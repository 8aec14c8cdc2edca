/*
 * Layout tests for two RecyclerView helpers, each hosted in a fresh Activity by the list helper.
 * The first checks how GridItemDecoration splits horizontal spacing across three columns and
 * leaves the last row without a bottom gap, down to each child's left and top. The second checks
 * that ViewPagerLayoutManager attaches a PagerSnapHelper, snaps a partial scroll to the nearest
 * full page, and comes to rest with an empty list.
 */
package com.yc.klct.views.other;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.yc.klct.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class LayoutPiecesTest {

    /**
     * Fills the activity with a 300 by 400 RecyclerView of count blank views, each height tall,
     * and idles 100 ms so the first layout pass has run.
     */
    private static RecyclerView list(RecyclerView.LayoutManager lm, int count, int height) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView rv = new RecyclerView(activity);
        rv.setLayoutManager(lm);
        rv.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View v = new View(parent.getContext());
                v.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
                return new RecyclerView.ViewHolder(v) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return count;
            }
        });
        activity.setContentView(rv, new ViewGroup.LayoutParams(300, 400));
        TestSupport.idleFor(100);
        return rv;
    }

    @Test
    public void gridDecorationSplitsTheSpacingAndLeavesTheLastRow() {
        GridLayoutManager lm = new GridLayoutManager(null, 3);
        RecyclerView rv = list(lm, 7, 50);
        // Traced from the asserts, each item takes 20 px of side insets. Column 0 gets 0/20,
        // column 1 gets 10/10 and column 2 gets 20/0, so neighbours are 30 px apart. Rows get a 20
        // px bottom gap.
        rv.addItemDecoration(new GridItemDecoration(30, 20, false));
        TestSupport.idleFor(100);
        // Three rows of at most 70 px fit in 400 px, so all 7 items are attached.
        assertEquals(7, rv.getChildCount());
        for (int i = 0; i < 7; i++) {
            View c = rv.getChildAt(i);
            assertEquals(10 * (i % 3), lm.getLeftDecorationWidth(c));
            assertEquals(20 - 10 * (i % 3), lm.getRightDecorationWidth(c));
            // Items 0 to 5 fill rows 0 and 1. Item 6, alone in the last row, gets no bottom gap.
            assertEquals(i < 6 ? 20 : 0, lm.getBottomDecorationHeight(c));
            // Columns start every 100 px (300 / 3), and the left inset is added. Column 1 starts
            // at 100 + 10 = 110 and column 2 at 200 + 20 = 220.
            assertEquals(100 * (i % 3) + 10 * (i % 3), c.getLeft());
            // The row pitch is a 50 px item plus a 20 px gap, giving tops 0, 70 and 140.
            assertEquals(70 * (i / 3), c.getTop());
        }
    }

    @Test
    public void pagerManagerSnapsToTheNearestPage() {
        ViewPagerLayoutManager lm = new ViewPagerLayoutManager();
        RecyclerView rv = list(lm, 3, ViewGroup.LayoutParams.MATCH_PARENT);
        assertTrue(rv.getOnFlingListener() instanceof PagerSnapHelper);
        // Each page fills the 400 px height, so only one child is laid out.
        assertEquals(1, rv.getChildCount());

        // 260 px is past half of a 400 px page, so the snap goes on to page 1 and aligns its top
        // at 0.
        rv.smoothScrollBy(0, 260);
        TestSupport.idleFor(3000);
        assertEquals(RecyclerView.SCROLL_STATE_IDLE, rv.getScrollState());
        assertEquals(1, lm.findFirstCompletelyVisibleItemPosition());
        assertEquals(0, lm.findViewByPosition(1).getTop());

        // A list with no items must still end idle after the same scroll.
        RecyclerView empty = list(new ViewPagerLayoutManager(), 0, ViewGroup.LayoutParams.MATCH_PARENT);
        empty.smoothScrollBy(0, 260);
        TestSupport.idleFor(3000);
        assertEquals(RecyclerView.SCROLL_STATE_IDLE, empty.getScrollState());
    }
}
