/*
 * Shows one paged list of invited friends, the kind chosen by the tab value that newInstance
 * stores in its arguments. Each time the view is created, initViews reads that value, creates a
 * fresh CompositeDisposable and adapter, and loads page 1. Pull-to-refresh reloads page 1, and
 * reaching the end loads the next page. All three request branches share one callback pattern that
 * appends rows, advances page and marks the end with -1. onDestroyView disposes pending work and
 * drops the overlay, so the next view starts with new ones.
 */
package com.yc.klct.about_cocos.pager.team;

import android.app.Fragment;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.base.util.ListUtil;
import com.android.base.helper.LbsHelper;
import com.android.base.helper.LoadingHelper;
import com.android.base.net.error.ApiError;
import com.android.base.view.RadiusImageView;
import com.android.base.view.RecyclerView;
import com.yc.klct.R;
import com.yc.klct.about_cocos.pager.TeamActivity;
import com.yc.klct.share.ImageLoader;
import com.yc.klct.remote.callback.ApiCallback;
import com.yc.klct.remote.model.VmApprenticeIndex;
import com.yc.klct.remote.model.VmConf;
import com.yc.klct.remote.report.UserApi;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;

public class TeamIndexFragment extends Fragment {
    RelativeLayout rootLayout;
    TextView emptyTip;
    SwipeRefreshLayout swipeRefresh;
    RecyclerView recyclerView;
    //分页参数
    int page;
    /**
     * Holds one of TeamActivity's tab constants; it selects the request in loadData and the row
     * style in ApprenticeHolder.
     */
    int tabType = 0;
    private LoadingHelper.ViewLoading loadingHelper;
    private List<VmApprenticeIndex> items;
    /**
     * Passed to each request's ApiCallback; a new one is made in initViews, and it is disposed and
     * cleared in onDestroyView.
     */
    protected CompositeDisposable disposable;

    /**
     * Stores the tab in a Bundle rather than in a field, so the value survives the framework
     * recreating the fragment and is read back in initViews.
     */
    public static TeamIndexFragment newInstance(int tab) {
        Bundle args = new Bundle();
        args.putInt("currentTab", tab);
        TeamIndexFragment fragment = new TeamIndexFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootview = inflater.inflate(R.layout.team_index, container, false);
        initViews(rootview);
        return rootview;
    }

    private void initViews(View v) {
        // Requires an instance made through newInstance, which is what supplies these arguments.
        this.tabType = getArguments().getInt("currentTab");
        disposable = new CompositeDisposable();
        rootLayout = v.findViewById(R.id.team_index);
        emptyTip = v.findViewById(R.id.none_tip);
        swipeRefresh = v.findViewById(R.id.team_index_swipe);
        recyclerView = v.findViewById(R.id.team_index_recycler);
        // Both listeners go through loadData: refresh passes true and restarts at page 1, while
        // load-more passes false and continues from the current page.
        recyclerView
                .verticalLayout()
                .setOnRefreshListener(() -> refresh())
                .setOnLoadMoreListener(() -> loadMore())
                .setAdapter(new RecyclerView.Adapter(items = new ArrayList<>(),
                        (ViewGroup parent, int type) -> createViewHolder(parent, type)));

        // This first fetch is a refresh, so onStart shows no overlay for it.
        loadData(true);
    }

    private RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int type) {
        return new ApprenticeHolder(parent, R.layout.team_index__item);
    }

    private void loadMore() {
        loadData(false);
    }

    private void refresh() {
        loadData(true);
    }

    /**
     * Attaches lazily to getView(), which is non-null only after onCreateView has returned, so it
     * must not run during initViews.
     */
    public LoadingHelper getLoading() {
        if (loadingHelper == null) {
            loadingHelper = LoadingHelper.attach(getView());
        }
        return loadingHelper;
    }

    /**
     * Example: a refresh sets page to 1 and requests 15 rows; a non-empty reply appends them and
     * moves page to 2. An empty reply sets page to -1, and later load-more calls return at the
     * check below until a refresh resets it. A tabType outside the three constants matches no case
     * and sends no request.
     */
    public void loadData(boolean refresh) {
        if (refresh) {
            this.page = 1;
        }
        if (-1 == page) return;
        switch (this.tabType) {
            case TeamActivity.APPRENTICE:
                // Direct invites: the third argument 1 is what separates this list from the
                // NOT_ACTIVE tab, which calls the same endpoint with 0.
                UserApi.getInstance()
                        .getApprenticeList(page, 15, 1)
                        .subscribe(new ApiCallback<List<VmApprenticeIndex>>(disposable) {
                            @Override
                            public void onStart() {
                                super.onStart();
                                // Only load-more shows the overlay; a refresh relies on the swipe
                                // indicator instead.
                                if (refresh) return;
                                getLoading().show();
                            }

                            @Override
                            public void onSuccess(List<VmApprenticeIndex> vmApprenticeIndices) {
                                getLoading().dismiss();
                                // Stops both the pull-to-refresh and the load-more indicator,
                                // whichever one started this request.
                                recyclerView.setRefreshing(false);
                                recyclerView.finishLoadMore(false);
                                if (ListUtil.isNotEmpty(vmApprenticeIndices)) {
                                    // A refresh clears the old rows only once the new page has
                                    // data; an empty refresh keeps the previous rows on screen.
                                    if (refresh) {
                                        items.clear();
                                    }
                                    items.addAll(vmApprenticeIndices);
                                    recyclerView.getAdapter().notifyDataSetChanged();
                                    page++;
                                } else {
                                    page = -1;
                                }
                                updateEmptyView();
                            }

                            @Override
                            public void onFailure(ApiError e) {
                                // page keeps its value on failure, so the next load-more asks for
                                // the same page again.
                                super.onFailure(e);
                                getLoading().dismiss();
                                recyclerView.setRefreshing(false);
                                recyclerView.finishLoadMore(false);
                            }
                        });
                break;
            case TeamActivity.TUSUN:
                // Second-level invites come from a separate endpoint that takes no third argument;
                // the callback body matches the first branch.
                UserApi.getInstance()
                        .getTusunList(page, 15)
                        .subscribe(new ApiCallback<List<VmApprenticeIndex>>(disposable) {
                            @Override
                            public void onStart() {
                                super.onStart();
                                if (refresh) return;
                                getLoading().show();
                            }

                            @Override
                            public void onSuccess(List<VmApprenticeIndex> vmApprenticeIndices) {
                                getLoading().dismiss();
                                recyclerView.setRefreshing(false);
                                recyclerView.finishLoadMore(false);
                                if (ListUtil.isNotEmpty(vmApprenticeIndices)) {
                                    if (refresh) {
                                        items.clear();
                                    }
                                    items.addAll(vmApprenticeIndices);
                                    recyclerView.getAdapter().notifyDataSetChanged();
                                    page++;
                                } else {
                                    page = -1;
                                }
                                updateEmptyView();
                            }

                            @Override
                            public void onFailure(ApiError e) {
                                super.onFailure(e);
                                getLoading().dismiss();
                                recyclerView.setRefreshing(false);
                                recyclerView.finishLoadMore(false);
                            }
                        });
                break;
            case TeamActivity.NOT_ACTIVE:
                // This uses the same endpoint as the direct-invite branch, with 0 as the third
                // argument; rows here get the styled description in ApprenticeHolder.
                UserApi.getInstance()
                        .getApprenticeList(page, 15, 0)
                        .subscribe(new ApiCallback<List<VmApprenticeIndex>>(disposable) {
                            @Override
                            public void onStart() {
                                super.onStart();
                                if (refresh) return;
                                getLoading().show();
                            }

                            @Override
                            public void onSuccess(List<VmApprenticeIndex> vmApprenticeIndices) {
                                getLoading().dismiss();
                                recyclerView.setRefreshing(false);
                                recyclerView.finishLoadMore(false);
                                if (ListUtil.isNotEmpty(vmApprenticeIndices)) {
                                    if (refresh) {
                                        items.clear();
                                    }
                                    items.addAll(vmApprenticeIndices);
                                    recyclerView.getAdapter().notifyDataSetChanged();
                                    page++;
                                } else {
                                    page = -1;
                                }
                                updateEmptyView();
                            }

                            @Override
                            public void onFailure(ApiError e) {
                                super.onFailure(e);
                                getLoading().dismiss();
                                recyclerView.setRefreshing(false);
                                recyclerView.finishLoadMore(false);
                            }
                        });
                break;
        }
    }

    /**
     * Called only from onSuccess, so the tip reflects the list after each successful load.
     */
    private void updateEmptyView() {
        if (ListUtil.isEmpty(this.items)) {
            emptyTip.setVisibility(View.VISIBLE);
            switch (this.tabType) {
                default:
                    break;
            }

        } else {
            emptyTip.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A disposed CompositeDisposable disposes anything added to it later, so initViews must
        // create a new one for the next view rather than reuse this one.
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
        // The overlay belongs to this view; the next view attaches its own.
        loadingHelper = null;
    }

    /**
     * bindViews() looks up the row's child views once; bindData(int) fills them from the item at
     * that position.
     */
    private class ApprenticeHolder extends RecyclerView.ViewHolder {
        RadiusImageView avatar;
        TextView name;
        TextView time;
        TextView levels;

        ApprenticeHolder(ViewGroup parent, int layoutResId) {
            super(parent, layoutResId);
        }

        @Override
        public void bindViews() {
            this.avatar = findView(R.id.avatar);
            this.name = findView(R.id.name);
            this.time = findView(R.id.time);
            this.levels = findView(R.id.levels);
        }

        @Override
        public void bindData(int position) {
            VmApprenticeIndex model = getItem(position);
            this.name.setText(model.prenticeName);
            ImageLoader.loadImageWithPlaceholder(
                    TeamIndexFragment.this,
                    model.prenticeImg,
                    this.avatar,
                    false,
                    R.mipmap.home_income_avatar,
                    R.mipmap.home_income_avatar);
            this.time.setText(LbsHelper.formatTime(model.createTime));
            // tabType is fixed per fragment, so every row in one list takes the same branch; the
            // else branch still clears the text so a recycled row never keeps earlier content.
            if (tabType == TeamActivity.NOT_ACTIVE) {
                this.levels.setTextColor(TeamIndexFragment.this.getResources().getColor(R.color.color));
                this.levels.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                // The description comes from the shared VmConf config, so every not-yet-active row
                // shows the same text.
                this.levels.setText(VmConf.getInstance().friendDescription);
            } else {
                this.levels.setText("");
            }
        }
    }
}
