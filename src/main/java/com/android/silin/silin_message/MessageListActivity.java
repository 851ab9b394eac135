/*
 * Shows a paged list of messages of the type named by the intent extra "messageType". Only
 * "billingv2" gets a title, a tap action and red-dot clearing. initData sets up the
 * pull-to-refresh labels and listeners, creates data and its adapter, then asks for page 0.
 * getDataNet sends the current page to MessageUtils.loadMessageList; onSuccess parses
 * notify.content into Message objects, replacing data on page 0 or appending otherwise. onSuccess
 * also stores notify.last in isLast, and refreshUI then shows either the list or the no-data view.
 * The listeners and callbacks share page, loadedPage, isFreshing and isLast, so each pull changes
 * them before the request starts.
 */
package com.android.silin.silin_message;

import android.content.Intent;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.silin.Constant;
import com.android.silin.activitys.BaseActivity;
import com.android.silin.beans.HttpErrorResult;
import com.android.silin.beans.Message;
import com.android.silin.silin_bill.NewBillDetailsActivity;
import com.android.silin.silin_utils.MessageUtils;
import com.android.silin.utils.LogUtils;
import com.android.silin.utils.PreferenceUtil;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.silinkeji.dongya.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 消息列表
 */
@NBSInstrumented
public class MessageListActivity extends BaseActivity {

    /**
     * Zero-based page index sent to the server. Pull-down and a tap on the empty view reset it to
     * 0; pull-up adds 1; a failed load goes back to the last page loaded.
     */
    private int page = 0;
    /** The last page whose messages are in data; a failed pull-down goes back to it. */
    private int loadedPage = 0;
    private List<Message> data;
    private MyListAdapter adapter;
    /**
     * Set to true by pull-down and by a tap on the no-data view, and cleared by either callback;
     * getDataNet checks it so that a refresh still reaches the server once isLast is set.
     */
    private boolean isFreshing; //判断是刷新还是加载更多
    private ILoadingLayout startLabels;
    private ILoadingLayout endLabels;
    /**
     * Holds notify.last from the latest parsed page; while it is true, pull-up is turned off
     * through the mode, and getDataNet makes no request unless isFreshing is set.
     */
    private boolean isLast;
    @ViewInject(R.id.pullRefreshId)
    private PullToRefreshListView pullRefreshId;
    @ViewInject(R.id.tv_main_back)
    private TextView tv_main_back;
    @ViewInject(R.id.tv_main_title)
    private TextView tv_main_title;
    @ViewInject(R.id.rel_nodataViewId)
    private RelativeLayout rel_nodataViewId; //无数据显示
    @ViewInject(R.id.progressHint)
    private LinearLayout progressHint;
    @ViewInject(R.id.tv_noDataText)
    private TextView tv_noDataText;
    private String messageType;

    @Override
    public int initLayoutView() {
        return R.layout.activity_message_list;
    }

    @Override
    public void initViewListener() {
        tv_main_back.setOnClickListener(this);
        rel_nodataViewId.setOnClickListener(this);
    }

    @Override
    public void initData() {
        initPreshView();
        // A null or unknown type keeps the layout's title, makes item taps do nothing and skips
        // freshRedCount.
        messageType = getIntent().getStringExtra("messageType");
        if (messageType != null) {
            switch (messageType) {
                case "billingv2":
                    tv_main_title.setText("账单通知");
                    break;
            }
        }
        // data and the adapter must exist before the first request, because the callbacks write
        // into data and refreshUI reads its size.
        data = new ArrayList<>();
        adapter = new MyListAdapter();
        pullRefreshId.setAdapter(adapter);
        page = 0;
        getDataNet();
    }


    private void initPreshView() {
        // Starts in BOTH; onSuccess narrows it to PULL_FROM_START once the server reports the last
        // page.
        pullRefreshId.setMode(PullToRefreshBase.Mode.BOTH);// 设置刷新模式
        startLabels = pullRefreshId.getLoadingLayoutProxy(true, false);// 获取随着页面滑动而出现的异步加载提示字样的相关UI操作
        startLabels.setPullLabel("下拉刷新");
        startLabels.setRefreshingLabel("正在加载");
        startLabels.setReleaseLabel("松开即刷新");
        endLabels = pullRefreshId.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("加载更多");
        endLabels.setRefreshingLabel("正在加载");
        endLabels.setReleaseLabel("松开即加载");

        String label = DateUtils.formatDateTime(this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
        startLabels.setLastUpdatedLabel(label);

        pullRefreshId.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSEventTraceEngine.onItemClickEnter(view, position, this);
                if (messageType != null) {
                    switch (messageType) {
                        case "billingv2":
                            Intent bIntent = new Intent(MessageListActivity.this, NewBillDetailsActivity.class);
                            // The pull-to-refresh list counts its loading header as row 0, so
                            // position - 1 is the index in data; for example, the first message
                            // arrives as position 1.
                            bIntent.putExtra("billNo", data.get(position - 1).getBusinessId());
                            startActivity(bIntent);
                            break;
                    }
                }
                NBSEventTraceEngine.onItemClickExit();
            }
        });

        pullRefreshId.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                //下拉刷新操作
                isFreshing = true;
                // page 0 makes onSuccess clear data instead of appending.
                page = 0;

                getDataNet();
                String label = DateUtils.formatDateTime(MessageListActivity.this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                startLabels.setLastUpdatedLabel(label);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                //加载更多操作
                page++;
                // page was raised before this call; onError lowers it again if the request fails.
                getDataNet();

                String label = DateUtils.formatDateTime(MessageListActivity.this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                endLabels.setLastUpdatedLabel(label);
            }
        });
    }

    private void getDataNet() {
        // With the last page reached and no refresh pending, no request is sent, and refreshUI
        // only ends the pull animation and resets the views.
        if (isLast && !isFreshing) {
            refreshUI();
        } else {
            // The list is hidden while loading, and refreshUI later shows either the list or the
            // no-data view.
            progressHint.setVisibility(View.VISIBLE);
            pullRefreshId.setVisibility(View.GONE);

            MessageUtils.loadMessageList(messageType, page, new MessageUtils.MessageCallback() {
                @Override
                public void onSuccess(String resultString) {
                    isFreshing = false;
                    LogUtils.e("MessageListActivity", "---getDataNet--onCompleted-获取消息列表成功！---" + resultString);
                    try {
                        if (resultString != null) {
                            // Expects {"notify":{"content":[...],"last":bool}}; a missing key or
                            // wrong type throws into the catch below, so data stays unchanged.
                            JSONObject response = new JSONObject(resultString);
                            JSONObject notify = (JSONObject) response.get("notify");
                            JSONArray array = notify.getJSONArray("content");
                            // fastjson parses the JSON text of the array into Message objects.
                            List<Message> list = JSON.parseArray(array + "", Message.class); // 解析list里面的实体
                            LogUtils.e("MessageListActivity", "---getDataNet--onCompleted-list！---" + list.size());
                            // Read after the list is parsed; if "last" is missing, the whole page
                            // is dropped by the catch.
                            isLast = notify.getBoolean("last");
                            if (isLast) {
                                pullRefreshId.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            } else {
                                pullRefreshId.setMode(PullToRefreshBase.Mode.BOTH);
                            }


                            if (list != null) {
                                // A first-page result replaces the list; later pages are appended
                                // in arrival order.
                                if (page == 0) {
                                    data.clear();
                                }
                                data.addAll(list);
                                loadedPage = page;
                                adapter.notifyDataSetChanged();//数据源改变了，重绘View
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A body that does not parse loads nothing: the next pull-up asks for the
                        // page after those held.
                        page = loadedPage;
                    }

                    // Runs after a parse failure and for a null body too, so the progress view is
                    // always hidden after a reply.
                    refreshUI();
                    freshRedCount();
                }

                @Override
                public void onError(HttpErrorResult result) {
                    LogUtils.e("MessageListActivity", "--getDataNet--onFail---" + result);
                    isFreshing = false;
                    // Undoes the pull-up increment so the next pull-up asks for the same page
                    // again. For example, page 2 fails, page becomes 1, and the next pull-up
                    // requests 2. A failed pull-down goes back to the last page held, so the next
                    // pull-up does not append pages already shown.
                    if (page > 0) {
                        page--;
                    } else {
                        page = loadedPage;
                    }
                    refreshUI();
                }
            });

        }
    }

    private void refreshUI() {
        // onRefreshComplete is only needed for a load started by a pull gesture, not for the first
        // load from initData.
        if (pullRefreshId.isRefreshing()) {
            pullRefreshId.onRefreshComplete(); //刷新结束，去掉刷新头部和尾部回弹效果
        }
        progressHint.setVisibility(View.GONE);
        // An empty list shows the clickable no-data view, whose tap in onClick starts a new
        // first-page load.
        if (data != null && data.size() == 0) {

            if ("billingv2".equals(messageType)) {
                tv_noDataText.setText("暂无账单通知");
            }
            rel_nodataViewId.setVisibility(View.VISIBLE);
            pullRefreshId.setVisibility(View.GONE);

        } else {
            rel_nodataViewId.setVisibility(View.GONE);
            pullRefreshId.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置需要清除小红点
     */
    private void freshRedCount() {
        // The preference key joins the user, community and house guids, so a false value here only
        // affects that user's billing flag for that house.
        if (Constant.getUser_guid() != null && messageType != null) {
            switch (messageType) {
                case "billingv2":
                    PreferenceUtil.get().setBoolean("unReadMessageBillingV2_" + Constant.getUser_guid() + "_c_" + Constant.getCommunityGuid() + "_h_" + Constant.getHouseGuid(), false);
                    break;
            }
        }

    }

    @Override
    public void onClick(View view) {
        NBSEventTraceEngine.onClickEventEnter(view, this);
        switch (view.getId()) {

            case R.id.tv_main_back:
                finish();
                break;

            case R.id.rel_nodataViewId://再次获取数据
                LogUtils.e("MessageListActivity", "MessageListActivity--rel_nodataViewId----"+" --->");
                // Repeats the pull-down path: isFreshing and page 0 make getDataNet fetch again
                // even after the last page was reached.
                rel_nodataViewId.setVisibility(View.GONE);
                progressHint.setVisibility(View.VISIBLE);
                isFreshing = true;
                page = 0;
                getDataNet();
                break;

        }
        NBSEventTraceEngine.onClickEventExit();
    }


    /**
     * Reads data directly, so data must be changed only together with notifyDataSetChanged.
     */
    class MyListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call; convertView is not reused.
            View view = LayoutInflater.from(MessageListActivity.this).inflate(R.layout.item_message, null);
            ImageView message_imgId = (ImageView) view.findViewById(R.id.message_imgId);
            TextView message_titleId = (TextView) view.findViewById(R.id.message_titleId);
            TextView message_dateId = (TextView) view.findViewById(R.id.message_dateId);
            TextView message_decId = (TextView) view.findViewById(R.id.message_decId);


            message_titleId.setText(data.get(position).getTitle());
            message_dateId.setText(data.get(position).getGmtCreate());

            // Content and picture are made visible only when present; otherwise the views keep the
            // visibility set in the layout.
            if (data.get(position).getContent() != null) {
                message_decId.setText(data.get(position).getContent());
                message_decId.setVisibility(View.VISIBLE);
            }

            if (data.get(position).getPic() != null) {
                // xUtils loads the picture from the message's pic value into the row's image view.
                x.image().bind(message_imgId, data.get(position).getPic());
                message_imgId.setVisibility(View.VISIBLE);
            }

            return view;
        }

    }
}
