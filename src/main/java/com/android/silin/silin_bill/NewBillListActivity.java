/*
 * Shows the user's bills in a pull-to-refresh list with three tabs (all, paid, unpaid) and a
 * bill-type filter chosen from a popup. Each tab index (status 0, 1, 2) owns its own cached list,
 * page counter and last-page flag. setStatus shows a tab's cached list or, if that list is empty,
 * asks for page 0. getOrderList builds the filter from typeId and payStatus and sends it through
 * BillUtils. Its callback fills the asking tab's cache and redraws only if that tab is still
 * shown. A payment broadcast clears all three caches and reloads the current tab.
 */
package com.android.silin.silin_bill;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.silin.activitys.BaseActivity;
import com.android.silin.activitys.MainActivity;
import com.android.silin.adapter.BillListAdapter;
import com.android.silin.beans.BillContent;
import com.android.silin.beans.BillType;
import com.android.silin.beans.HttpErrorResult;
import com.android.silin.beans.NewBillList;
import com.android.silin.silin_utils.BillUtils;
import com.android.silin.utils.LogUtils;
import com.android.silin.views.TopMiddlePopup;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.silinkeji.dongya.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;

/**
 * The tab views and header buttons pass this activity as their click listener, so every click is
 * routed through onClick below.
 */
public class NewBillListActivity extends BaseActivity {
    public static String tag = "NewBillListActivity";

    /**
     * Created in initLayoutView so that setStatus's null check passes on the first call. It is
     * replaced by each response that parses.
     */
    private NewBillList myBills;
    /**
     * Caches for tab 0 (all), tab 1 (paid) and tab 2 (unpaid). The adapter shows whichever one
     * status selects.
     */
    private List<BillContent> allList;
    private List<BillContent> unPayList;
    private List<BillContent> paiedList;
    /**
     * Index into page and isLast, kept in the range 0 to 2. getOrderList reads it at call time to
     * decide which tab an answer belongs to.
     */
    private int status = 0;
    /**
     * Each tab's last page asked (a pull-down's page 0 once it arrives) and whether its last answer
     * was the last page, by status.
     */
    private int[] page = new int[3];
    private boolean[] isLast = new boolean[3];
    private String billListUrl;

    @ViewInject(R.id.pullRefreshId) private PullToRefreshListView pullRefreshId;

    private BillListAdapter adapter;
    @ViewInject(R.id.tv_property_all) private View tv_property_all;
    @ViewInject(R.id.tv_property_already) private View tv_property_already;
    @ViewInject(R.id.tv_property_nopay) private View tv_property_nopay;
    private ILoadingLayout startLabels;
    private ILoadingLayout endLabels;
    private MyBroadcastReceiver receiver;
    /**
     * Pay filter shared by all tabs. Null or empty sends no payStatus, while "PAID" or "UNPAID" is
     * sent as is. onClick sets it before setStatus, because getOrderList reads it when called.
     */
    private String payStatus;
    @ViewInject(R.id.rel_nodataViewId) private RelativeLayout rel_nodataViewId;
    @ViewInject(R.id.tv_main_back) private TextView tv_head_back;
    @ViewInject(R.id.tv_rightId) private TextView tv_head_function;
    @ViewInject(R.id.tv_main_title) private TextView tv_head_title;
    @ViewInject(R.id.lin_classificationTabId) private LinearLayout lin_classificationTabId;
    @ViewInject(R.id.show_progressBar) private LinearLayout show_progressBar;
    //分类弹框
    private TopMiddlePopup middlePopup;
    /**
     * Null until the types load. When set, index 0 holds a "全部" entry with id 0 that the loader
     * inserts, so popup positions index this list directly.
     */
    private List<BillType> billTypes;
    /**
     * A value of 0 means no type filter, because getOrderList only sends typeId when it is above
     * 0.
     */
    private int typeId;
    /**
     * Position of the chosen type in billTypes, passed to the popup so it can mark that row.
     */
    private int curTypePosition;
    /**
     * Filled by getScreenPixels and passed to the popup as its sizing bounds.
     */
    public static int screenW, screenH;
    @ViewInject(R.id.rule_line_tv) private TextView topLineTv;

    @Override
    public int initLayoutView() {
        myBills = new NewBillList();
        return R.layout.activity_bill_list;
    }

    /**
     * Only the two-argument setViewNoSelected sets tab captions, so this must run once before the
     * one-argument versions restyle the tabs.
     */
    private void initViewPager() {
        setViewNoSelected(tv_property_all, "全部");
        setViewNoSelected(tv_property_already, "已支付");
        setViewNoSelected(tv_property_nopay, "未支付");
        setSelectedView(tv_property_all);
    }

    /**
     * Greys out all three tabs and then highlights v. Each view passed in must contain
     * tv_community and line_orgine, or findViewById returns null.
     */
    public void setSelectedView(View v) {
        setViewNoSelected(tv_property_all);
        setViewNoSelected(tv_property_already);
        setViewNoSelected(tv_property_nopay);
        setViewSelected(v);
    }

    public void setViewNoSelected(View v, String text) {
        TextView label = (TextView) v.findViewById(R.id.tv_community);
        View underline = v.findViewById(R.id.line_orgine);
        underline.setVisibility(View.INVISIBLE);
        label.setText(text);
        label.setTextColor(Color.parseColor("#888888"));
    }

    public void setViewNoSelected(View v) {
        TextView label = (TextView) v.findViewById(R.id.tv_community);
        View underline = v.findViewById(R.id.line_orgine);
        underline.setVisibility(View.INVISIBLE);
        label.setTextColor(Color.parseColor("#888888"));
    }

    public void setViewSelected(View v) {
        TextView label = (TextView) v.findViewById(R.id.tv_community);
        View underline = v.findViewById(R.id.line_orgine);
        underline.setVisibility(View.VISIBLE);
        label.setTextColor(Color.parseColor("#333333"));
    }

    @Override
    public void initData() {
        // The steps below run in a fixed order. initListView must build the adapter before
        // setStatus, because setStatus returns early while adapter is null.
        tv_head_back.setVisibility(View.VISIBLE);
        tv_head_function.setText("分类");
        tv_head_title.setText("我的账单");
        lin_classificationTabId.setVisibility(View.VISIBLE);
        tv_head_function.setVisibility(View.VISIBLE);

        receiver = new MyBroadcastReceiver();
        // Only broadcasts with exactly this action string reach MyBroadcastReceiver.
        registerReceiver(receiver, new IntentFilter("isPayedSuccess place fresh data!"));

        allList = new ArrayList<>();
        unPayList = new ArrayList<>();
        paiedList = new ArrayList<>();
        initListView();
        initViewPager();
        setSelectedView(tv_property_all);

        // payStatus is still null here, so the first request for tab 0 carries no pay filter.
        // allList is empty, so setStatus asks for page 0.
        status = 0;
        setStatus(status);
        show_progressBar.setVisibility(View.VISIBLE);
        // Loads the bill types alongside the first list request. Until it succeeds, the type popup
        // refuses to open.
        requestGetBillTypes();
        // The popup needs screenW and screenH before the classification button can open it.
        getScreenPixels();
    }

    @Override
    public void initViewListener() {
        tv_property_all.setOnClickListener(this);
        tv_property_already.setOnClickListener(this);
        tv_property_nopay.setOnClickListener(this);
        tv_head_back.setOnClickListener(this);
        tv_head_function.setOnClickListener(this);
        rel_nodataViewId.setOnClickListener(this);
    }

    public void initListView() {
        // Starts with both pulls allowed. setPullMode later drops pull-up for a tab once its last
        // page has arrived.
        pullRefreshId.setMode(PullToRefreshBase.Mode.BOTH);
        // The (true, false) proxy changes only the header labels, and the (false, true) proxy
        // below changes only the footer labels.
        startLabels = pullRefreshId.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉刷新");
        startLabels.setRefreshingLabel("正在加载");
        startLabels.setReleaseLabel("松开即刷新");

        endLabels = pullRefreshId.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("加载更多");
        endLabels.setRefreshingLabel("正在加载");
        endLabels.setReleaseLabel("松开即加载");

        String label = DateUtils.formatDateTime(this, System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_ABBREV_ALL);
        startLabels.setLastUpdatedLabel(label);

        pullRefreshId.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // the list view's header shifts positions by one
                    BillContent bill = BillListAdapter.list.get(position - 1);
                    if (bill == null)
                        return;
                    Intent intent = new Intent(NewBillListActivity.this, NewBillDetailsActivity.class);
                    // The details screen receives the bill number under the key "billNo".
                    intent.putExtra("billNo", bill.getBillNo());
                    startActivity(intent);
                }catch (Exception e){
                }
            }
        });
        pullRefreshId.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down always restarts from page 0, and that response clears the current
                // tab's list before refilling it and sets its page back to 0; a failed one keeps
                // the pages shown.
                getOrderList(0);
                String label = DateUtils.formatDateTime(NewBillListActivity.this, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                startLabels.setLastUpdatedLabel(label);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Example: with page[1] at 2 and more pages left, page[1] becomes 3 and page 3 is
                // requested. If that fails, onError sets it back to 2.
                if (!isLast[status]) {
                    page[status]++;
                    getOrderList(page[status]);
                    String label = DateUtils.formatDateTime(NewBillListActivity.this, System.currentTimeMillis(),
                            DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                    | DateUtils.FORMAT_ABBREV_ALL);
                    endLabels.setLastUpdatedLabel(label);
                } else {
                    // When the last page has already arrived, no request is made. The refresh is
                    // ended and the "no more data" toast shown after 1000 ms.
                    refreshView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            pullRefreshId.onRefreshComplete();
                            toast("没有更多数据了");
                        }
                    }, 1000);
                }
            }
        });
        adapter = new BillListAdapter(this, allList);
        pullRefreshId.setAdapter(adapter);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_main_back:
                finish();
                break;
            case R.id.tv_property_all:
                // setStatus either shows the cached list or fetches page 0 with the new payStatus.
                payStatus = "";
                setSelectedView(tv_property_all);
                setStatus(0);
                break;
            // As with the all tab, payStatus must be set before setStatus, since a fetch triggered
            // there sends it.
            case R.id.tv_property_already:
                payStatus = "PAID";
                setSelectedView(tv_property_already);
                setStatus(1);
                break;
            case R.id.tv_property_nopay:
                payStatus = "UNPAID";
                setSelectedView(tv_property_nopay);
                setStatus(2);
                break;
            case R.id.rel_nodataViewId:
                // Tapping the empty-state view retries page 0 of the shown tab with the current
                // filters.
                page[status] = 0;
                getOrderList(0);
                break;
            case R.id.tv_rightId:
                // billTypes stays null until requestGetBillTypes succeeds, so the popup cannot
                // open before then.
                if(billTypes == null){
                    toast("当前没有账单分类..");
                    return;
                }
                // A new popup is built on each open from the current type names, with the current
                // choice marked.
                setPopup(3);
                middlePopup.show(topLineTv,curTypePosition);
                break;
            default:
                break;
        }
    }

    private void setPopup(int positon) {
        middlePopup = new TopMiddlePopup(this, screenW, screenH,
                onItemClickListener, getItemsName(), positon);
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // Hides the check ImageView in every visible row and shows it only in the tapped row.
            // getChildAt returns null for rows not on screen, and instanceof skips those.
            for(int i=0; i<adapterView.getCount(); i++) {
                View item = adapterView.getChildAt(i);
                if(item instanceof RelativeLayout) {
                    RelativeLayout relLayout = (RelativeLayout) item;
                    for(int j = 0; j<relLayout.getChildCount(); j++) {
                        View childView = relLayout.getChildAt(j);
                        if(childView instanceof ImageView) {
                            childView.setVisibility(View.INVISIBLE);
                            childView.invalidate();
                        }
                        if(relLayout==view && childView instanceof ImageView){
                            childView.setVisibility(View.VISIBLE);
                            childView.invalidate();
                        }
                    }
                }
            }
            curTypePosition = position;
            middlePopup.dismiss();
            show_progressBar.setVisibility(View.VISIBLE);
            // Only the shown tab's page is reset here. Other tabs keep their counters until their
            // own page 0 request returns.
            page[status] = 0;
            // Changing the type clears all three caches, since they were filtered by the old type.
            // Re-choosing the same type keeps them, and page 0 then replaces only the shown tab's
            // list.
            if(billTypes.get(position).getId() != typeId){
                unPayList.clear();
                paiedList.clear();
                allList.clear();
            }
            // Example: choosing the "全部" entry sets typeId to 0, so the next request sends no
            // typeId.
            typeId = billTypes.get(position).getId();
            getOrderList(0);
        }
    };

    /**
     * Names are listed in billTypes order, so a popup position can be used as an index into
     * billTypes.
     */
    private ArrayList<String> getItemsName() {
        ArrayList<String> names = new ArrayList<String>();
        for (int i = 0; i <billTypes.size(); i++){
           names.add(billTypes.get(i).getTypeName());
        }
        return names;
    }

    /**
     * 获取屏幕类宽高
     */
    public void getScreenPixels() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenW = dm.widthPixels;
        screenH = dm.heightPixels;
    }


    /**
     * Switches the shown tab. A tab with cached bills is shown at once. An empty tab, including
     * one whose server answer was empty, asks for page 0 every time it is shown.
     */
    private void setStatus(int newStatus) {
        LogUtils.e("ss","s-->"+newStatus);
        if (adapter == null || myBills == null)
            return;
        status = newStatus;
        // Pull mode is set from the new tab's isLast before the list changes, so pull-up matches
        // that tab.
        setPullMode();
        switch (status) {
            case 1: //已支付
                if (paiedList.size() > 0) {
                    adapter.list = paiedList;
                    adapter.notifyDataSetChanged();
                    rel_nodataViewId.setVisibility(View.GONE);
                } else {
                    page[status] = 0;
                    getOrderList(0);
                }
                break;
            case 2: //未支付
                if (unPayList.size() > 0) {
                    adapter.list = unPayList;
                    adapter.notifyDataSetChanged();
                    rel_nodataViewId.setVisibility(View.GONE);
                } else {
                    page[status] = 0;
                    getOrderList(0);
                }
                break;
            case 0:
            default:
                if (allList.size() > 0) {
                    adapter.list = allList;
                    adapter.notifyDataSetChanged();
                    rel_nodataViewId.setVisibility(View.GONE);
                } else {
                    page[status] = 0;
                    getOrderList(0);
                }
                break;
        }
    }

    /** Pull-up is offered while the shown tab has pages left. */
    private void setPullMode() {
        pullRefreshId.setMode(isLast[status] ? PullToRefreshBase.Mode.PULL_FROM_START : PullToRefreshBase.Mode.BOTH);
    }

    /**
     * Fetches the bill-type list and puts a "全部" entry with id 0 at its front. If the JSON cannot
     * be read, billTypes keeps its previous value and hasBillTypes is not set.
     */
    public void requestGetBillTypes() {
        BillUtils.loadBillType(new BillUtils.BillCallback() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e(tag, "requestGetBillTypes---onCompleted-->"+result);
                try {
                    JSONObject response = new JSONObject(result);
                    JSONArray jsonArray = response.getJSONArray("billTypes");
                    billTypes = JSON.parseArray(jsonArray.toString(), BillType.class);
                    BillType billType = new BillType();
                    billType.setId(0);
                    billType.setTypeName("全部");
                    billTypes.add(0,billType);
                    // Keeps the raw answer in billTypesResult. hasBillTypes is what stops
                    // getOrderList's error toast.
                    billTypesResult = result;
                    if(billTypes != null){
                        hasBillTypes = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(HttpErrorResult result) {
                // Hides the shared progress bar even if a list request is still running.
                show_progressBar.setVisibility(View.GONE);
                LogUtils.e(tag, "--requestGetBillTypes--onError-->"+result.toString());
                toast("没有找到账单信息..");
            }
        });
    }
    String billTypesResult;
    boolean hasBillTypes = false;

    /**
     * Sends the filter as a JSON string with page curPage. Example: typeId 5 and payStatus "PAID"
     * give {"typeId":"5","payStatus":"PAID"}, with typeId sent as a string. With no filters the
     * string is "{}".
     */
    private void getOrderList(final int curPage){

        String param = null;
        try {
            JSONObject json = new JSONObject();
            if(typeId>0) {
                json.put("typeId", typeId + "");
            }
            if(payStatus!=null && !"".equals(payStatus)) {
                json.put("payStatus",payStatus);
            }
            param = json.toString();
        }catch (Exception e){}

        // The answer belongs to the tab that asks, even when another tab is shown by then.
        final int tab = status;
        LogUtils.e(tag, "--getOrderList--url->"+ billListUrl+"      --parameters--->"+param);
        BillUtils.loadBillList(param,curPage, new BillUtils.BillCallback() {
            @Override
            public void onSuccess(String result) {
                //第一个取消刷新
                LogUtils.e(tag, "--getOrderList--onSuccess->"+result);
                // Ends any running pull animation, whether or not a pull started this request.
                if(pullRefreshId != null && pullRefreshId.isRefreshing()) {
                    pullRefreshId.onRefreshComplete();
                }
                show_progressBar.setVisibility(View.GONE);
                try{
                    myBills = JSON.parseObject(result, NewBillList.class);
                } catch (Exception e){
                    e.printStackTrace();
                    LogUtils.e(tag, "--getOrderList--onSuccess-解析异常--->"+e.getMessage());
                    // An answer that does not parse fails like any other, and adds no bills.
                    onError(new HttpErrorResult());
                    return;
                }
                // A response whose bill content is null changes no list and no flags. The progress
                // bar and refresh have already been stopped above.
                if (myBills != null && myBills.getBills().getContent() != null) {
                    // Once the server reports the last page, pull-up is switched off for that tab
                    // and only pull-down refresh stays available until a later response says more
                    // pages exist.
                    isLast[tab] = myBills.getBills().isLast();
                    // Page 0 replaces the asking tab's list and later pages append to it, so each
                    // tab caches its own pages independently.
                    List<BillContent> list = tab == 1 ? paiedList : tab == 2 ? unPayList : allList;
                    if (curPage == 0) {
                        list.clear();
                        page[tab] = 0;
                    }
                    list.addAll(myBills.getBills().getContent());
                    // A tab left while it asked keeps the answer for when it is shown again.
                    if (tab != status) {
                        return;
                    }
                    setPullMode();
                    // The adapter shows the asking tab's list, as setStatus does, so the item click
                    // handler reads it and the list keeps its scroll position.
                    adapter.list = list;
                    rel_nodataViewId.setVisibility(list.size() == 0 ? View.VISIBLE : View.GONE);
                    // Passes MainActivity the count of unpaid bills in this response only.
                    // Example: a page of 10 unpaid bills reports 10.
                    if (tab == 2 && MainActivity.instance != null) {
                        MainActivity.instance.refreshCount_bill(myBills.getBills().getContent().size());
                    }
                    adapter.notifyDataSetChanged();
                    LogUtils.e(tag, "--getOrderList--onCompleted-status--->"+status+"---adapter.list--->"+adapter.list.size());
                }
            }

            @Override
            public void onError(HttpErrorResult result) {
                show_progressBar.setVisibility(View.GONE);
                if(pullRefreshId != null && pullRefreshId.isRefreshing()) {
                    pullRefreshId.onRefreshComplete();
                }
                LogUtils.e(tag, "--getOrderList--onError->"+result.toString());
                // The failed page is asked again by the next pull-up.
                if (curPage > 0) {
                    // Example: if page 3 fails, page becomes 2, and the next pull-up asks for 3
                    // again. A failed page 0 leaves the counter at 0.
                    page[tab] = curPage - 1;
                }
                // hasBillTypes becomes true once the bill types have loaded. A failed list request shows
                // the toast only while the types are still unknown.
                if(!hasBillTypes){
                    toast("没有找到账单信息..");
                }
            }
        });

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in initData.
        unregisterReceiver(receiver);
    }

    class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // After a payment, the types and page 0 of the current tab are reloaded, so the
            // changed paid or unpaid state is shown; the other tabs ask again when shown.
            requestGetBillTypes();
            unPayList.clear();
            paiedList.clear();
            allList.clear();
            // Tells the adapter its list is now empty before page 0 arrives to refill it.
            adapter.notifyDataSetChanged();
            page[status] = 0;
            getOrderList(0);
        }
    }
}
