// Stand-in for the maker's base library (com.android.base): a vertical list with pull-to-refresh (through the SwipeRefreshLayout around it) and load-more at the last row.
package com.android.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.base.common.OnLoadMoreListener;

import java.util.List;

public class RecyclerView extends androidx.recyclerview.widget.RecyclerView {

    private final LoadMore loadMore = new LoadMore();

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        verticalLayout();
        addOnScrollListener(loadMore);
    }

    /** Watches the rows for arriving pages (see onLayout). */
    @Override
    public void setAdapter(androidx.recyclerview.widget.RecyclerView.Adapter adapter) {
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(loadMore.pages);
        }
    }

    /** Once a page that arrived is laid out, a last row already in view asks for the next page. */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (loadMore.pageArrived) {
            loadMore.pageArrived = false;
            loadMore.loadIfAtEnd(this);
        }
    }

    /** Lays the rows out as a vertical list. */
    public RecyclerView verticalLayout() {
        setLayoutManager(new LinearLayoutManager(getContext(), VERTICAL, false));
        return this;
    }

    /** Pull-to-refresh: the listener goes to the SwipeRefreshLayout that holds this list. */
    public RecyclerView setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        SwipeRefreshLayout layout = refreshLayout();
        if (layout != null) {
            layout.setOnRefreshListener(listener);
            layout.setEnabled(listener != null);
        }
        return this;
    }

    public RecyclerView setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMore.setOnLoadMore(listener);
        return this;
    }

    /** Shows or ends the refresh spinner of the surrounding SwipeRefreshLayout. */
    public void setRefreshing(boolean refreshing) {
        SwipeRefreshLayout layout = refreshLayout();
        if (layout != null) {
            layout.setRefreshing(refreshing);
        }
    }

    /** Ends the load-more in progress; noMore stops further loads until a later call with false. */
    public void finishLoadMore(boolean noMore) {
        loadMore.loading = false;
        loadMore.noMore = noMore;
    }

    public LoadMore getLoadMore() {
        return loadMore;
    }

    private SwipeRefreshLayout refreshLayout() {
        ViewParent parent = getParent();
        return parent instanceof SwipeRefreshLayout ? (SwipeRefreshLayout) parent : null;
    }

    /**
     * Fires its listener once the last row scrolls into view, or is in view when a page arrives, and
     * not again until finishLoadMore.
     */
    public static class LoadMore extends OnScrollListener {
        private OnLoadMoreListener listener;
        private boolean loading;
        private boolean noMore;
        private boolean pageArrived;
        private final AdapterDataObserver pages = new AdapterDataObserver() {
            @Override
            public void onChanged() {
                pageArrived = true;
            }
        };

        public void setOnLoadMore(OnLoadMoreListener listener) {
            this.listener = listener;
        }

        @Override
        public void onScrolled(@NonNull androidx.recyclerview.widget.RecyclerView view, int dx, int dy) {
            if (dy > 0) loadIfAtEnd(view);
        }

        private void loadIfAtEnd(androidx.recyclerview.widget.RecyclerView view) {
            if (listener == null || loading || noMore) return;
            androidx.recyclerview.widget.RecyclerView.Adapter<?> adapter = view.getAdapter();
            LayoutManager manager = view.getLayoutManager();
            if (adapter == null || !(manager instanceof LinearLayoutManager)) return;
            int last = ((LinearLayoutManager) manager).findLastVisibleItemPosition();
            if (last >= adapter.getItemCount() - 1) {
                loading = true;
                listener.onLoadMore();
            }
        }
    }

    /** Makes the holder for a row of the given view type. */
    public interface HolderFactory {
        ViewHolder create(ViewGroup parent, int viewType);
    }

    /** Adapter over a list the caller keeps and changes; notifyDataSetChanged shows the changes. */
    public static class Adapter extends androidx.recyclerview.widget.RecyclerView.Adapter<ViewHolder> {
        private final List<?> items;
        private final HolderFactory factory;

        public Adapter(List<?> items, HolderFactory factory) {
            this.items = items;
            this.factory = factory;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ViewHolder holder = factory.create(parent, viewType);
            holder.items = items;
            holder.bindViews();
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            holder.bindData(position);
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }
    }

    /**
     * A row inflated from a layout. Subclasses look up their views in bindViews() and fill them from
     * the item in bindData(int).
     */
    public static class ViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
        private List<?> items;

        public ViewHolder(ViewGroup parent, int layoutId) {
            super(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
        }

        public void bindViews() {
        }

        public void bindData(int position) {
        }

        @SuppressWarnings("unchecked")
        public <T extends View> T findView(int id) {
            return (T) itemView.findViewById(id);
        }

        @SuppressWarnings("unchecked")
        public <T> T getItem(int position) {
            return (T) items.get(position);
        }
    }
}
