/*
 * Searches communities by name and returns the picked one to the caller. The right-hand button
 * hides the keyboard and runs getCommunityByName. That method empties the list, builds a "like"
 * condition on communityName and posts it through CommunityUtils. The callback refills the list
 * that backs the adapter and toggles the empty-state view. Tapping a row ends the activity with
 * result code 200 and the chosen Community under "community". list and adapter are created in
 * initData and shared by the item click handler and both request callbacks.
 */
package com.android.silin.activitys;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.silin.adapter.CommunityAdapter;
import com.android.silin.beans.Community;
import com.android.silin.beans.CommunityPage;
import com.android.silin.beans.Conditions;
import com.android.silin.beans.HttpErrorResult;
import com.android.silin.silin_user_identity.CommunityActivity;
import com.android.silin.silin_utils.CommunityUtils;
import com.android.silin.utils.LogUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.silinkeji.dongya.R;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;

/**
 * 搜索小区
 */

@NBSInstrumented
public class SearchActivity extends BaseActivity {
    @ViewInject(R.id.tv_main_back)
    private TextView tv_main_back;
    @ViewInject(R.id.tv_rightId)
    private TextView tv_rightId;
    @ViewInject(R.id.lv_resultData)
    private PullToRefreshListView lv_resultData;
    @ViewInject(R.id.noDataView)
    private RelativeLayout noDataView;
    @ViewInject(R.id.tv_noDataInfo)
    private TextView tv_noDataInfo;
    @ViewInject(R.id.et_keyId)
    private EditText et_keyId;

    @ViewInject(R.id.progressHint)
    private LinearLayout progressHint;


    private CommunityAdapter adapter;

    /**
     * The adapter holds this same list. It must therefore be changed in place with clear and
     * addAll, followed by notifyDataSetChanged, rather than replaced.
     */
    private List<Community> list;

    @Override
    public int initLayoutView() {
        return R.layout.activity_search;
    }

    @Override
    public void initViewListener() {
        tv_main_back.setOnClickListener(this);
        tv_rightId.setOnClickListener(this);
    }

    @Override
    public void initData() {

        // Only pull-from-start is enabled on the result list.
        lv_resultData.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        list = new ArrayList<>();
        adapter = new CommunityAdapter(this, list);
        lv_resultData.setAdapter(adapter);
        lv_resultData.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSEventTraceEngine.onItemClickEnter(view,position,this);
                // The pull-to-refresh list counts its header as row 0, so position - 1 indexes
                // list: tapping the first result gives position 1 and list.get(0).
                LogUtils.e(CommunityActivity.tag, "onItemClick-com->" + list.get(position - 1));
                Intent i = new Intent();
                i.putExtra("community", list.get(position - 1));
                // Code 200 and the "community" extra are what the caller receives; setResult has
                // to run before finish for them to be delivered.
                setResult(200, i);
                finish();
                NBSEventTraceEngine.onItemClickExit();
            }
        });

    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v,this);
        switch (v.getId()) {
            case R.id.tv_main_back:
                finish();
                break;
            case R.id.tv_rightId:
                // An empty box still yields a non-null Editable and passes this check, so an empty
                // key is still searched.
                if (et_keyId.getText() != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    // 得到InputMethodManager的实例
                    imm.toggleSoftInput(0,
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    getCommunityByName(et_keyId.getText().toString());
                }
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * 根据关键字搜索小区
     */
    private void getCommunityByName(String key) {
        // Clearing and notifying first removes old results from view while the new request is in
        // flight.
        list.clear();
        adapter.notifyDataSetChanged();
        String body = getGroupQueryConditions(key);
        progressHint.setVisibility(View.VISIBLE);
        CommunityUtils.loadCommunityByQueryKey(body, new CommunityUtils.CommunityCallback() {
            @Override
            public void onSuccess(String result) {
                progressHint.setVisibility(View.GONE);
                LogUtils.e("", "getCommunityByName-onSuccess->" + result);
                // Clearing again means each success replaces the whole list; with overlapping
                // searches, the last response to arrive wins instead of results piling up.
                list.clear();
                CommunityPage coms = JSON.parseObject(result, CommunityPage.class);
                // A missing level (page, communities or content) leaves the list empty, which then
                // shows the no-match view.
                if (coms != null && coms.getCommunities() != null && coms.getCommunities().getContent() != null) {
                    list.addAll(coms.getCommunities().getContent());
                }
                adapter.notifyDataSetChanged();
                if (list.size() == 0) {
                    tv_noDataInfo.setText("未搜索到匹配结果");
                    noDataView.setVisibility(View.VISIBLE);
                } else
                    noDataView.setVisibility(View.GONE);
            }

            @Override
            public void onError(HttpErrorResult result) {
                progressHint.setVisibility(View.GONE);
                LogUtils.e("", "getCommunityByName-onError->" + result);
                // getCommunityByName already cleared the list before the request, so an error
                // normally ends with the no-match view shown.
                if (list.size() == 0) {
                    tv_noDataInfo.setText("未搜索到匹配结果");
                    noDataView.setVisibility(View.VISIBLE);
                } else
                    noDataView.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Builds the request body by string concatenation. For key "abc" the result is "{conditions:["
     * followed by con's string form and "]}". The key is inserted without any escaping at this
     * level.
     */
    private String getGroupQueryConditions(String key) {
        String queryConditions = "{conditions:[";
        Conditions.QueryConditions con = new Conditions.QueryConditions("communityName", "like", key);
        queryConditions += con + "]}";

        return queryConditions;
    }
}
