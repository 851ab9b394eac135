/*
 * Shows property notices page by page in a pull-to-refresh list; a tap opens WebViewActivity with
 * a detail URL. initData wires the listeners and adapter, writes 0 to a per-community stored value
 * and asks for page 0. getPropertyNotification sends page to
 * MessageUtils.loadPropertyNotification. On success, the reply is parsed into a PropertyNotice
 * whose content list replaces or extends listInform, and the reply decides the pull mode. Both
 * callbacks end the pull animation and hide the progress view, and reDrawView then toggles the
 * no-data view. The listeners and callbacks share page, loadedPage and isLastPage.
 */
package com.android.silin.silin_message;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.silin.Constant;
import com.android.silin.activitys.BaseActivity;
import com.android.silin.activitys.WebViewActivity;
import com.android.silin.beans.HttpErrorResult;
import com.android.silin.beans.PropertyNotice;
import com.android.silin.silin_utils.MessageUtils;
import com.android.silin.utils.DateUtils;
import com.android.silin.utils.PreferenceUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.silinkeji.dongya.R;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;

/**
 * 物业通告
 */
@NBSInstrumented
public class PropertyNotificationActivity extends BaseActivity {

    @ViewInject(R.id.pullFreshListViewId)
    private PullToRefreshListView pullFreshListViewId;// 物业通告列表

    @ViewInject(R.id.noDataView)
    private RelativeLayout noDataView;//无数据显示

    @ViewInject(R.id.progressHint)
    private LinearLayout show_progressBar;
    private int page = 0;
    /** The last page whose notices are in listInform; a failed pull-down goes back to it. */
    private int loadedPage = 0;
    @ViewInject(R.id.tv_main_back)
    private TextView tv_main_back;
    @ViewInject(R.id.tv_main_title)
    private TextView tv_main_title;
    private MyPropertyNotificationAdapter adapter;
    /**
     * Copied from isLast() of the latest non-empty reply, or of an empty first page; true limits
     * the list to pull-down only.
     */
    private boolean isLastPage = false;
    /**
     * Filled only by onSuccess; the adapter and the item click read it.
     */
    List<PropertyNotice> listInform;

    @Override
    public int initLayoutView() {
        return R.layout.property_notification;
    }

    @Override
    public void initData() {
        listInform = new ArrayList<>();
        tv_main_title.setText("物业通告");

        pullFreshListViewId.setMode(PullToRefreshBase.Mode.BOTH);// 设置刷新模式
        // 下拉刷新上拉加载的回调
        pullFreshListViewId
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                    // 下拉刷新
                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // page 0 makes onSuccess clear listInform before adding the new notices.
                        page = 0;
                        getPropertyNotification();
                    }

                    // 上拉加载
                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // Incremented before the request; onError lowers it again.
                        page++;
                        getPropertyNotification();
                    }
                });
        pullFreshListViewId.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                NBSEventTraceEngine.onItemClickEnter(view, position, this);
                Intent intent = new Intent(PropertyNotificationActivity.this,
                        WebViewActivity.class);
                // Row 0 of the pull-to-refresh list is its loading header, so position - 1 is the
                // index in listInform.
                PropertyNotice info = listInform.get(position - 1);
                //打开通告详情界面：
                String url = String.format(Constant.propertyNoticeDetelsPage, Constant.getToken(), info.getAnnGuid(), Constant.app_id);
                intent.putExtra("url", url);
                intent.putExtra("pageFrom", "物业通告");
                startActivity(intent);
                NBSEventTraceEngine.onItemClickExit();
            }
        });

        adapter = new MyPropertyNotificationAdapter();
        pullFreshListViewId.setAdapter(adapter);
        // Stores 0 under a key built from the community guid before the first request.
        PreferenceUtil.get().setLong("key_time_load_count_notice_" + Constant.getCommunityGuid(), 0l);
        getPropertyNotification();
    }

    @Override
    public void initViewListener() {
        tv_main_back.setOnClickListener(this);
        noDataView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        NBSEventTraceEngine.onClickEventEnter(view, this);
        switch (view.getId()) {
            case R.id.tv_main_back:
                finish();
                break;

            case R.id.noDataView://再次获取数据
                // Same effect as a pull-down: page 0 makes the next reply replace the list.
                page = 0;

                show_progressBar.setVisibility(View.VISIBLE);
                noDataView.setVisibility(View.GONE);
                getPropertyNotification();
                break;

        }
        NBSEventTraceEngine.onClickEventExit();
    }

    public void getPropertyNotification() {
        MessageUtils.loadPropertyNotification(page, new MessageUtils.MessageCallback() {
            @Override
            public void onSuccess(String resultString) {
                // Only a load started by a pull gesture has a refresh animation to end.
                if (pullFreshListViewId.isRefreshing()) {
                    pullFreshListViewId.onRefreshComplete();// // 刷新结束，去掉刷新头部和尾部回弹效果..
                }
                show_progressBar.setVisibility(View.GONE);
                // The whole body is parsed as one PropertyNotice; only getContent() and isLast()
                // are used from it.
                PropertyNotice data = JSON.parseObject(resultString, PropertyNotice.class);
                // An absent page, or an empty one after the first, changes nothing: the list,
                // isLastPage and the pull mode all keep their previous state. An empty first page
                // empties the list.
                if (data != null && (page == 0 || data.getContent().size() > 0)) {
                    if (page == 0) {
                        listInform.clear();
                    }
                    listInform.addAll(data.getContent());
                    loadedPage = page;
                    isLastPage = data.isLast();

                    if (isLastPage) {
                        pullFreshListViewId.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    } else {
                        pullFreshListViewId.setMode(PullToRefreshBase.Mode.BOTH);
                    }
                }
                // Called even when nothing changed, so the list redraws after every successful
                // reply.
                adapter.notifyDataSetChanged();

                reDrawView();
            }

            @Override
            public void onError(HttpErrorResult result) {
                // Undoes a pull-up's page++ so the next pull-up asks for the same page again. A
                // failed pull-down goes back to the last page held, so no page is appended twice.
                if (page > 0) {
                    page--;
                } else {
                    page = loadedPage;
                }
                // As in onSuccess, the pull animation ends and the progress view is hidden, so the
                // screen never stays in the loading state.
                if (pullFreshListViewId.isRefreshing()) {
                    pullFreshListViewId.onRefreshComplete();// // 刷新结束，去掉刷新头部和尾部回弹效果..
                }
                show_progressBar.setVisibility(View.GONE);
                reDrawView();
            }
        });
    }

    private void reDrawView() {
        // Only the no-data view is toggled; the list view's visibility is left unchanged.
        if (listInform == null || listInform.size() == 0) {
            noDataView.setVisibility(View.VISIBLE);
        } else {
            noDataView.setVisibility(View.GONE);
        }
    }

    class MyPropertyNotificationAdapter extends BaseAdapter {
        /**
         * One holder field is shared by all calls; it only holds the holder of the row bound last.
         */
        ViewHolder holder;

        @Override
        public int getCount() {
            return listInform.size();
        }

        @Override
        public Object getItem(int position) {
            return listInform.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated only when none is recycled; its ViewHolder is kept in the tag
            // and reused with the row.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(
                        PropertyNotificationActivity.this).inflate(
                        R.layout.property_notification_item, null);
                holder.tv_title = (TextView) convertView
                        .findViewById(R.id.tv_pro_notification_title);
                holder.tv_time = (TextView) convertView
                        .findViewById(R.id.tv_pro_notification_time);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            PropertyNotice info = listInform.get(position);
            holder.tv_title.setText(info.getTitle());
            // The time is written only for a non-empty gmtCreate; a reused row loses the time it
            // showed before.
            if (info.getGmtCreate() != null && !"".equals(info.getGmtCreate())) {
                // The app's own DateUtils.formatTime formats the gmtCreate value for display.
                holder.tv_time.setText(DateUtils.formatTime(info.getGmtCreate()));
            } else {
                holder.tv_time.setText("");
            }
            return convertView;
        }

        class ViewHolder {
            TextView tv_title;
            TextView tv_time;
            TextView tv_content;
            TextView tv_unit;
        }
    }

}
