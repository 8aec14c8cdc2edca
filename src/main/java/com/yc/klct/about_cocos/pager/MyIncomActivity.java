/*
 * Shows a paged list of income records, each with a date and three amounts, fetched from
 * IncomeApi. pageIndex drives the paging: a refresh resets it to 1, each non-empty page increments
 * it, and an empty page sets it to -1. After that, load-more requests stop until the next refresh.
 * New records are added to incomeList, the same list the adapter was built on, so
 * notifyDataSetChanged shows them. initViews makes the first request, with refresh set to true.
 */
package com.yc.klct.about_cocos.pager;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.base.util.ListUtil;
import com.android.base.helper.LbsHelper;
import com.android.base.helper.LoadingHelper;
import com.android.base.helper.MoneyFormatter;
import com.android.base.net.error.ApiError;
import com.android.base.view.RecyclerView;
import com.yc.klct.R;
import com.yc.klct.about_cocos.base.BaseActivity;
import com.yc.klct.about_cocos.view.ActionBarView;
import com.yc.klct.remote.callback.ApiCallback;
import com.yc.klct.remote.report.IncomeApi;
import com.yc.klct.remote.model.VmIncomeItem;

import java.util.ArrayList;
import java.util.List;

public class MyIncomActivity extends BaseActivity {
    TextView emptyView;
    RecyclerView recyclerView;
    private RelativeLayout indexLayout;
    /**
     * Created lazily by loading() over indexLayout, so the helper exists only once a request needs
     * it.
     */
    private LoadingHelper.ViewLoading loadingHelper;
    private List<VmIncomeItem> incomeList;//收益列表
    /**
     * Next page to request, starting at 1; -1 means an empty page has come back.
     */
    private int pageIndex = 1;

    public static void start(Context context) {
        context.startActivity(new Intent(context, MyIncomActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.income_index;
    }

    @Override
    protected void initViews() {
        ((ActionBarView) findView(R.id.actionbar))
                .setTitle("我的收益")
                .setUpClickListener(this::onBackClick);

        indexLayout = findView(R.id.income_index);
        emptyView = findView(R.id.none_tip);
        initRecyclerView();
        request(true);
    }

    private void onBackClick(View view) {
        this.finish();
    }

    private void initRecyclerView() {
        incomeList = new ArrayList<>();
        recyclerView = findView(R.id.income_index_recycler);
        recyclerView.getLoadMore().setOnLoadMore(this::loadNextPage);
        // The adapter holds incomeList itself, so the list must exist before this line and is only
        // changed in place afterwards.
        recyclerView.setAdapter(new RecyclerView.Adapter(incomeList, this::createViewHolder));
    }

    private void loadNextPage() {
        request(false);
    }

    private RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
        return new IncomeViewHolder(parent, R.layout.income_index__item);
    }

    public LoadingHelper loading() {
        if (loadingHelper == null) {
            loadingHelper = LoadingHelper.of(indexLayout);
        }
        return loadingHelper;
    }

    public void request(boolean refresh) {
        if (refresh) {
            pageIndex = 1;
        }
        // Because refresh resets pageIndex first, a refresh always sends a request. Load-more
        // after an empty page returns here without one.
        if (-1 == pageIndex) {
            return;
        }

        // Trace: pages 1 and 2 return records, so pageIndex becomes 3; if page 3 comes back empty,
        // it becomes -1.
        IncomeApi.getInstance().fetchContributeRecords(pageIndex, 15)
                .subscribe(new ApiCallback<List<VmIncomeItem>>(disposable) {
                    @Override
                    public void onStart() {
                        super.onStart();
                        // The loading overlay appears only for load-more requests, yet both
                        // callbacks hide it in every case.
                        if (refresh) return;
                        loading().show();
                    }

                    @Override
                    public void onSuccess(List<VmIncomeItem> vmIncomeItems) {
                        loading().hide();
                        // Load-more is finished on both success and error, so the footer is
                        // released whatever the outcome.
                        recyclerView.finishLoadMore(false);
                        if (ListUtil.isNotEmpty(vmIncomeItems)) {
                            // The list is cleared only when the new page has records, so a refresh
                            // that returns nothing keeps the old rows, while pageIndex still
                            // becomes -1.
                            if (refresh) {
                                incomeList.clear();
                            }
                            incomeList.addAll(vmIncomeItems);
                            recyclerView.getAdapter().notifyDataSetChanged();
                            pageIndex++;
                        } else {
                            pageIndex = -1;
                        }
                        // The empty view depends on incomeList as a whole, so it shows only when
                        // no records have been loaded at all.
                        updateEmptyView();
                    }

                    @Override
                    public void onError(ApiError error) {
                        super.onError(error);
                        loading().hide();
                        recyclerView.finishLoadMore(false);
                    }
                });
    }

    private void updateEmptyView() {
        if (ListUtil.isEmpty(incomeList)) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    private class IncomeViewHolder extends RecyclerView.ViewHolder {
        TextView dateView;//显示时间
        TextView apprenticeIncomeView;//显示徒弟收益
        TextView tusunIncomeView;//显示徒孙收益
        TextView totalIncomeView;//单日累计总收益

        IncomeViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }

        @Override
        public void bindViews() {
            dateView = findView(R.id.date);
            apprenticeIncomeView = findView(R.id.apprentice_income);
            tusunIncomeView = findView(R.id.tusun_income);
            totalIncomeView = findView(R.id.total_income);
        }

        @Override
        public void bindData(int position) {
            // getItem reads the adapter's list by position. Dates use the "MM-dd" pattern, so a
            // record from the fourth of July shows "07-04".
            VmIncomeItem item = getItem(position);
            //显示用户时间
            dateView.setText(LbsHelper.formatTime(item.createTime, "MM-dd"));
            //显示用户徒弟收益
            apprenticeIncomeView.setText(MoneyFormatter.format(item.prenticeMoney));
            //显示用户徒孙收益
            tusunIncomeView.setText(MoneyFormatter.format(item.discipleMoney));
            //显示累计总收入
            totalIncomeView.setText(MoneyFormatter.format(item.total));
        }
    }
}
