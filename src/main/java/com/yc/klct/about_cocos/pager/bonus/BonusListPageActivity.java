/*
 * Shows a paged list of today's bonus records. initViews wires a vertical list whose adapter
 * shares the items list, then request(true) fetches page 1. Reaching the end of the list calls
 * loadMore, which requests the next page. Each successful load appends rows and advances page,
 * until an empty page sets it to -1 and stops further loads.
 */
package com.yc.klct.about_cocos.pager.bonus;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.base.util.ListUtil;
import com.android.base.glide.GlideApp;
import com.android.base.helper.LoadingHelper;
import com.android.base.net.error.ApiError;
import com.android.base.view.RecyclerView;
import com.yc.klct.R;
import com.yc.klct.about_cocos.base.BaseActivity;
import com.yc.klct.about_cocos.view.ActionBarView;
import com.yc.klct.common.share.stats.Analytics;
import com.yc.klct.remote.callback.ApiCallback;
import com.yc.klct.remote.model.VmBonusListInfo;
import com.yc.klct.remote.report.IncomeApi;

import java.util.ArrayList;
import java.util.List;

public class BonusListPageActivity extends BaseActivity {

    private RelativeLayout rootLayout;
    private LoadingHelper.ViewLoading loadingHelper;
    private List<VmBonusListInfo> items;

    //分页参数
    int page = 1;
    RecyclerView recyclerView;
    TextView emptyTip;

    public static void start(Context context){
        context.startActivity(new Intent(context,BonusListPageActivity.class));
    }

    @Override
    protected void initViews() {
        ((ActionBarView) findView(R.id.actionbar_bouns)).setTitle("今日分红纪录");
        rootLayout = this.findView(R.id.rl_parent);
        recyclerView = findView(R.id.bonus_index_recycler);
        emptyTip = findView(R.id.none_tip);
        // items is created inline here, so the adapter and request() work on the same list; the
        // notifyDataSetChanged call after each append is what redraws it.
        recyclerView
                .verticalLayout()
                .setOnLoadMoreListener(() -> loadMore())
                .setAdapter(new RecyclerView.Adapter(items = new ArrayList<>(),
                        (ViewGroup parent , int type)->createViewHolder(parent,type)));

        request(true);

        Analytics.trackPage("今日分红记录");
    }

    private RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int type) {
        return new BonusListPageActivity.BonusItemHolder(parent, R.layout.item_bonus_record);
    }

    private void loadMore(){
        request(false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.page_bonus_record;
    }

    /**
     * Attaches the loading overlay to rootLayout on first use and reuses it afterwards, so
     * initViews must have set rootLayout before any non-refresh request starts.
     */
    public LoadingHelper loading() {
        if (loadingHelper == null) {
            loadingHelper = LoadingHelper.attach(rootLayout);
        }
        return loadingHelper;
    }

    /**
     * Page 1 is requested with 15 rows, and after a non-empty result page becomes 2, and so on.
     * Once a page comes back empty, page is -1, and load-more calls return here without a request
     * until a refresh resets page to 1.
     */
    public void request(boolean refresh) {
        if (refresh) {
            this.page = 1;
        }
        if (-1 == page) return;
        IncomeApi.getInstance().getBonusList(page,15)
                .subscribe(new ApiCallback<List<VmBonusListInfo>>(this.disposable) {
                    @Override
                    public void onStart() {
                        super.onStart();
                        // Refreshes skip the overlay; only load-more requests show it.
                        if(refresh) return;
                        loading().show();
                    }

                    @Override
                    public void onSuccess(List<VmBonusListInfo> vmBonusListInfos) {
                        loading().dismiss();
                        // Ends the load-more state on success and failure alike.
                        recyclerView.finishLoadMore(false);
                        if (ListUtil.isNotEmpty(vmBonusListInfos)) {
                            // A refresh replaces the rows only when the new first page has data;
                            // an empty result leaves the old rows in place.
                            if(refresh)items.clear();
                            items.addAll(vmBonusListInfos);
                            recyclerView.getAdapter().notifyDataSetChanged();
                            page++;
                        } else {
                            page = -1;
                        }
                        // Runs after either branch, so the empty tip tracks whatever items now
                        // holds.
                        updateEmptyView();
                    }

                    // page is left unchanged here, so the next load-more asks for the same page
                    // again.
                    @Override
                    public void onFailure(ApiError e) {
                        super.onFailure(e);
                        loading().dismiss();
                        recyclerView.finishLoadMore(false);
                    }
                });
    }

    private void updateEmptyView() {
        if (ListUtil.isEmpty(this.items)) {
            emptyTip.setVisibility(View.VISIBLE);
        } else {
            emptyTip.setVisibility(View.GONE);
        }
    }

    private class BonusItemHolder extends RecyclerView.ViewHolder {

        private ImageView avatar;
        private TextView nickname;
        private TextView dogNum;
        private TextView todayIncome;

        BonusItemHolder(ViewGroup parent, int layoutResId) {
            super(parent, layoutResId);
        }

        @Override
        public void bindViews() {
            this.avatar = findView(R.id.avatar);
            this.nickname = findView(R.id.nickname);
            this.dogNum = findView(R.id.dog_num);
            this.todayIncome = findView(R.id.today_income);
        }

        @Override
        public void bindData(int position) {
            VmBonusListInfo item = getItem(position);
            // override(200) has Glide size the avatar at 200 pixels rather than the full image
            // size.
            GlideApp.with(BonusListPageActivity.this).load(item.picture).override(200).into(this.avatar);
            nickname.setText(item.name);
            dogNum.setText("1");
            todayIncome.setText("¥"+item.money);
        }
    }
}
