/*
 * Shows a paged list of T in a pull-to-refresh list view, with a loading indicator and a tappable
 * empty-state view. Pulling down resets mCurPage to 0 and pulling up increments it. Each pull is
 * forwarded either to an external OnRefreshListener2 or to the subclass's fetchDataSync. Results
 * come back through fetchDataDone: page 0 replaces the list and later pages append to it. The
 * adapter is then notified and refreshUI switches between list, empty view and spinner. Subclasses
 * supply the item views, the fetch and the initial pull mode.
 */
package com.android.silin.views;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.silin.interfaces.OnDataChangeListener;
import com.android.silin.interfaces.OnListItemClickListener;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.silinkeji.dongya.R;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRefreshListLayout<T> extends LinearLayout {

    //每页大小
    public int mPageSize = 10;
    //当前页数
    public int mCurPage = 0;
    /**
     * Receives the whole current list after every fetchDataDone call.
     */
    private OnDataChangeListener onDataChangeListener;
    //数据list
    public List<T> mDataList;
    //重新加载数据Listener
    private View.OnClickListener onNoDataClickListener;
    private PullToRefreshListView pullRefreshView;
    //没数据时的缺省提示
    private FrameLayout noDataLayout;
    //没数据时的缺省提示图片
    private ImageView noDataImageView;
    //没数据时的缺失提示文字
    private TextView noDataTipView;
    //加载数据是的缺省提示
    private LinearLayout progressLoadingView;
    private OnListItemClickListener onListItemClickListener;

    /**
     * Reads mDataList on every call, so when setDataList swaps in a new list object the adapter
     * follows it without being replaced.
     */
    protected ListAdapter mAdapter;

    //下拉标签控制器
    private ILoadingLayout startLabels;
    //上拉 标签控制器
    private ILoadingLayout endLabels;
    //刷新监听器
    private PullToRefreshBase.OnRefreshListener2 onRefreshListener;

    public BaseRefreshListLayout(Context context) {
        this(context, null);
    }

    public BaseRefreshListLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseRefreshListLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The overrides getNoDataIcon, getNoDataTip and getPullMode are called from here, during
        // construction of the view.
        initView(context);
    }

    private void initView(final Context context) {
        inflate(context, R.layout.layout_base_refresh_list, this);

        mDataList = new ArrayList<>();

        progressLoadingView = (LinearLayout) findViewById(R.id.progressHint);

        initNoDataView();

        initRefreshListView(context);

        // The spinner stays visible until the first refreshUI call hides it.
        progressLoadingView.setVisibility(VISIBLE);

    }

    private void initRefreshListView(final Context context) {
        pullRefreshView = (PullToRefreshListView) findViewById(R.id.pullRefreshId);

        pullRefreshView.setMode(getPullMode());

        // The (true, false) proxy changes only the pull-down header labels; the (false, true)
        // proxy at the next block changes only the pull-up footer labels.
        startLabels = pullRefreshView.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel(getString(R.string.drop_down_refresh));
        startLabels.setRefreshingLabel(getString(R.string.loading));
        startLabels.setReleaseLabel(getString(R.string.release_to_refresh));

        endLabels = pullRefreshView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel(getString(R.string.load_more));
        endLabels.setRefreshingLabel(getString(R.string.loading));
        endLabels.setReleaseLabel(getString(R.string.release_to_load));

        // 更新显示的label
        String label = DateUtils.formatDateTime(context, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
        // Only the header gets an initial timestamp; the footer's is first set on a pull-up.
        startLabels.setLastUpdatedLabel(label);


        pullRefreshView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSEventTraceEngine.onItemClickEnter(view, position, this);
                Log.d("RefreshListLayout", "setOnItemClickListener--position:" + position);
                // position 0 是下拉刷新的头部，数据下标需减一
                if (onListItemClickListener != null) {
                    // For example, tapping the first data row reports position 1 and passes
                    // mDataList.get(0). An external listener takes precedence, and the overridable
                    // onListItemClick runs only when none is set.
                    onListItemClickListener.onListItemClick(parent, view, position, mDataList.get(position - 1));
                } else {
                    onListItemClick(parent, view, position, mDataList.get(position - 1));
                }
                NBSEventTraceEngine.onItemClickExit();
            }
        });

        pullRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Page 0 marks the next fetchDataDone call as a replacement, not an append.
                mCurPage = 0;
                if (onRefreshListener != null) {
                    onRefreshListener.onPullDownToRefresh(refreshView);
                } else {
                    fetchDataSync(mCurPage);
                }
                // The timestamp is set when the request starts, not when data arrives.
                updateCurRefreshTime(startLabels);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // For example, with mCurPage at 0 a pull-up asks for page 1. The increment happens
                // even when an external listener handles the load.
                mCurPage++;
                if (onRefreshListener != null) {
                    onRefreshListener.onPullUpToRefresh(refreshView);
                } else {
                    fetchDataSync(mCurPage);
                }
                updateCurRefreshTime(endLabels);
            }

        });


        mAdapter = new ListAdapter();
        pullRefreshView.setAdapter(mAdapter);
    }

    /**
     * Re-attaches the same adapter instance; no new adapter is created.
     */
    public void setAdapter() {
        pullRefreshView.setAdapter(mAdapter);
    }

    private void initNoDataView() {
        noDataImageView = (ImageView) findViewById(R.id.img);
        noDataImageView.setImageResource(getNoDataIcon());

        noDataTipView = (TextView) findViewById(R.id.tv_no_data_tip);
        noDataTipView.setText(getNoDataTip());

        noDataLayout = (FrameLayout) findViewById(R.id.rel_no_data);
        noDataLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                onNoDataViewClick(v);
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }

    /**
     * Hides the empty view and shows the spinner, then reloads page 0. The external listener is
     * used if set, otherwise fetchDataSync. Subclasses may override this to change the retry.
     */
    protected void onNoDataViewClick(View v) {
        noDataLayout.setVisibility(GONE);
        progressLoadingView.setVisibility(VISIBLE);
        mCurPage = 0;
        if (onNoDataClickListener != null) {
            onNoDataClickListener.onClick(v);
        } else {
            fetchDataSync(mCurPage);
        }
    }

    protected String getNoDataTip() {
        return getString(R.string.no_data);
    }

    protected int getNoDataIcon() {
        return R.drawable.no_data;
    }

    /**
     * 更新当前的刷新时间
     *
     * @param labels
     */
    private void updateCurRefreshTime(ILoadingLayout labels) {
        // 更新显示的label
        String label = DateUtils.formatDateTime(getContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
        labels.setLastUpdatedLabel(label);
    }

    /**
     * 重新设置数据
     *
     * @param list
     */
    public final void setDataList(List<T> list) {
        // Resetting to page 0 means the next pull-up requests page 1.
        mCurPage = 0;
        // The caller's list becomes the backing list itself, and later pages are cleared from it
        // or added to it in place. A null list is taken as an empty one.
        mDataList = list != null ? list : new ArrayList<T>();
        mAdapter.notifyDataSetChanged();
        refreshUI();
    }

    /**
     * 设置分页数据
     *
     * @param list
     */
    public void setPageData(List<T> list) {
        // A null list is ignored entirely, so refreshUI is not called and the spinner and refresh
        // indicator remain as they were. mCurPage is left unchanged.
        if (list != null) {
            mDataList.addAll(list);
            mAdapter.notifyDataSetChanged();
            refreshUI();
        }
    }

    public void refreshUI() {
        // Ends a running pull gesture so the header or footer indicator collapses once data has
        // been applied.
        if (pullRefreshView.isRefreshing()) {
            pullRefreshView.onRefreshComplete();
        }
        progressLoadingView.setVisibility(GONE);
        // A list with at least one item shows the list and hides the empty view. A size of 0 hides
        // the list and shows the empty view.
        if (mDataList == null || mDataList.size() != 0) {
            noDataLayout.setVisibility(GONE);
            pullRefreshView.setVisibility(VISIBLE);
        } else {
            noDataLayout.setVisibility(VISIBLE);
            pullRefreshView.setVisibility(GONE);
        }
    }

    private String getString(int resId) {
        return getContext().getString(resId);
    }

    public void setNoDataTip(String tipText) {
        noDataTipView.setText(tipText);
    }

    /**
     * Exposes the inner list view owned by the pull-to-refresh widget.
     */
    public AbsListView getRefreshableView() {
        return pullRefreshView.getRefreshableView();
    }

    /**
     * Only stops the refresh indicator; unlike refreshUI it does not toggle the spinner or the
     * empty view.
     */
    public void onRefreshComplete() {
        pullRefreshView.onRefreshComplete();
    }

    /**
     * 数据请求完成
     */
    public final void fetchDataDone(List<T> data) {
        // For example, if page 0 returned 10 items and a pull-up then delivers 10 more with
        // mCurPage at 1, the list grows to 20. On page 0 the list is cleared even when data is
        // null, which leads refreshUI to show the empty view.
        if (mCurPage == 0) {
            mDataList.clear();
        }
        if (data != null) {
            mDataList.addAll(data);
        }
        mAdapter.notifyDataSetChanged();
        refreshUI();
        if (onDataChangeListener != null) {
            onDataChangeListener.onDataChang(mDataList);
        }
    }

    /**
     * Called for every visible row; the result is returned directly as the row view.
     */
    protected abstract View getItemView(T data);

    /**
     * 获取指定页的数据
     *
     * @param curPage
     */
    public abstract void fetchDataSync(int curPage);

    /**
     * Inner class, so each call reads the enclosing layout's current mDataList.
     */
    class ListAdapter extends BaseAdapter {

        public ListAdapter() {
        }

        @Override
        public int getCount() {
            return mDataList.size();
        }

        @Override
        public Object getItem(int position) {
            return mDataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just the positions, so they shift when the list is cleared or reordered.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is not passed on, so getItemView builds a view for each row request.
            return getItemView(mDataList.get(position));
        }

    }

    public void setOnScrollListener(AbsListView.OnScrollListener l) {
        pullRefreshView.setOnScrollListener(l);
    }

    /**
     * 设置刷新监听器
     *
     * @param onRefreshListener
     */
    public void setOnRefreshListener(PullToRefreshBase.OnRefreshListener2 onRefreshListener) {
        // When set, pulls go to this listener instead of fetchDataSync. It must still trigger a
        // fetchDataDone or refreshUI call to end the refresh. The page counter is updated before
        // it is called.
        this.onRefreshListener = onRefreshListener;
    }

    public LinearLayout getProgressHint() {
        return progressLoadingView;
    }

    public View getNoDataView() {
        return noDataLayout;
    }

    public void setMode(PullToRefreshBase.Mode mode) {
        // Overrides the mode chosen by getPullMode at construction time.
        pullRefreshView.setMode(mode);
    }


    /**
     * list中的item单击事件
     *
     * @param adapterView
     * @param view
     * @param position
     * @param data
     */
    protected void onListItemClick(AdapterView<?> adapterView, View view, int position, T data) {

    }

    /**
     * 设置list中的item监听器
     *
     * @param onListItemClickListener
     */
    public void setOnListItemClickListener(OnListItemClickListener onListItemClickListener) {
        this.onListItemClickListener = onListItemClickListener;
    }

    public void setOnNoDataClickListener(View.OnClickListener onNoDataClickListener) {
        this.onNoDataClickListener = onNoDataClickListener;
    }

    public abstract PullToRefreshBase.Mode getPullMode();

    public void setOnDataChangeListener(OnDataChangeListener onDataChangeListener) {
        this.onDataChangeListener = onDataChangeListener;
    }

    /**
     * Passing true allows only pull-down, which disables further paging. Passing false enables
     * pulling from both ends.
     */
    public void refreshMode(boolean isLast) {
        if (isLast) {
            pullRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else {
            pullRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
        }
    }

    /**
     * Reloads page 0 by calling fetchDataSync directly, even if an external refresh listener is
     * set. It does not show the spinner or hide the current views.
     */
    public void refreshData() {
        mCurPage = 0;
        fetchDataSync(mCurPage);
        updateCurRefreshTime(startLabels);
    }
}
