/*
 * Lists the user's verified houses in a pull-to-refresh list and makes a tapped house the active
 * one. A tap runs three callback steps in order: switchHouse loads the community, getPermission
 * loads the user's permissions for that community and house, and freshAllData pushes community,
 * role and permission into MainActivity's static state and closes the screen. The list comes
 * either from the "houseList" intent extra or from getAllVerifyHouseList, which fills the shared
 * houseList that the adapter renders, after which reView toggles the empty view. The static type
 * field, read from the intent, decides whether pulling down refetches and whether the result
 * carries a flag.
 */
package com.android.silin.silin_user_identity;

import android.app.Dialog;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.silin.Constant;
import com.android.silin.activitys.BaseActivity;
import com.android.silin.activitys.MainActivity;
import com.android.silin.adapter.HouseAdapter;
import com.android.silin.beans.Community;
import com.android.silin.beans.House;
import com.android.silin.beans.HttpErrorResult;
import com.android.silin.beans.UserPermission;
import com.android.silin.beans.UserRole;
import com.android.silin.silin_utils.CommunityUtils;
import com.android.silin.silin_utils.HouseUtils;
import com.android.silin.silin_utils.PermissionUtils;
import com.android.silin.utils.DialogBuildUtils;
import com.android.silin.utils.LogUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.silinkeji.dongya.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;

public class HouseActivity extends BaseActivity {

    /**
     * 0---允许下拉刷新房间列表
     * 1---选中对应房间后带结果返回
     */
    public static int type;
    public static String tag = HouseActivity.class.getSimpleName();
    @ViewInject(R.id.lv_refreshViewId)
    private PullToRefreshListView lv_refreshViewId;
    @ViewInject(R.id.tv_main_back)
    private TextView tv_main_back;
    @ViewInject(R.id.tv_rightId)
    private TextView tv_rightId;
    @ViewInject(R.id.tv_main_title)
    private TextView tv_main_title;
    @ViewInject(R.id.tv_noDataInfo)
    private TextView tv_noDataInfo;
    @ViewInject(R.id.progressHint)
    private LinearLayout progressHint;
    @ViewInject(R.id.noDataView)
    private RelativeLayout noDataView;
    private HouseAdapter adapter;
    /**
     * Filled in place by getAllVerifyHouseList, followed by adapter.notifyDataSetChanged, and
     * indexed by the item click handler.
     */
    private List<UserRole> houseList;

    /**
     * Built once at the end of initData and reused for every switch: switchHouse shows it, and
     * each failure path and the end of freshAllData dismiss it.
     */
    private Dialog loadingDialog;

    @Override
    public int initLayoutView() {
        return R.layout.activity_house_list;
    }

    @Override
    public void initViewListener() {
        tv_main_back.setOnClickListener(this);
        tv_rightId.setOnClickListener(this);
    }

    @Override
    public void initData() {
        progressHint.setVisibility(View.GONE);
        tv_main_title.setText("我的房间");
        tv_rightId.setText("新增");
        // type is static, so the value from the latest intent is seen by every instance; it
        // defaults to 0 when the extra is missing.
        type = getIntent().getIntExtra("type", 0);
        // When no list is passed in, an empty list is created and a first fetch runs with
        // isRefresh false, with the progress hint shown until reView hides it; a passed-in list is
        // shown as is, with no fetch.
        houseList = (List<UserRole>) getIntent().getSerializableExtra("houseList");
        if (houseList == null) {
            houseList = new ArrayList<>();
            progressHint.setVisibility(View.VISIBLE);
            getAllVerifyHouseList(false);
        }

        adapter = new HouseAdapter(this, houseList);
        lv_refreshViewId.setAdapter(adapter);

        // The existing comment on the -1 applies here: in this list view the first house arrives
        // as position 1, so position 1 maps to houseList index 0.
        lv_refreshViewId.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                //position需要-1
                UserRole house = houseList.get(position - 1);
                LogUtils.e(tag, "house.getHouseGuid()-->" + house.getHouseGuid());
                LogUtils.e(tag, "house.getCommunityGuid()-->" + house.getCommunityGuid());

                // The community guid comes from the tapped role itself, so each house switches to
                // its own community.
                switchHouse(house.getCommunityGuid(), house);

            }
        });

        // Only pulling from the top is enabled, which is why onPullUpToRefresh is left empty.
        lv_refreshViewId.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        lv_refreshViewId.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // In mode 0 a pull reloads the list; in any other mode the pull is ended at once
                // so the refresh header does not stay open.
                if (type == 0) {
                    getAllVerifyHouseList(true);
                } else {
                    if (lv_refreshViewId.isRefreshing()) {
                        lv_refreshViewId.onRefreshComplete();
                    }
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });

        loadingDialog = new DialogBuildUtils(HouseActivity.this, DialogBuildUtils.DialogStyle.ProgressDialog)
                .setTitle("提示").setMessage("正在提交处理结果，请稍后").create();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_main_back:
                finish();
                break;

            case R.id.tv_rightId:
                Intent intent = new Intent(this, CommunityActivity.class);
                intent.putExtra("type", 3);
                startActivity(intent);
                break;
        }
    }

    /**
     * 切换住户
     *
     * @param communityGuid
     * @param house
     */
    public void switchHouse(String communityGuid, UserRole house) {

        //显示加载弹窗
        loadingDialog.show();

        // On success the dialog stays open and control passes to getPermission; on a parse failure
        // or a network error the dialog is closed and a toast is shown.
        CommunityUtils.loadCommunityInfo(communityGuid, new CommunityUtils.CommunityCallback() {
            @Override
            public void onSuccess(String resultString) {
                LogUtils.e(tag, "--switchHouse--loadCOmmunityInfo--onSuccess" + resultString);
                try {
                    // The response must hold a "community" object; if it does not, the dialog
                    // closes with a message and no permission request follows.
                    JSONObject obj = new JSONObject(resultString).getJSONObject("community");
                    // The community object is turned back into a string so fastjson can map it
                    // onto the Community bean.
                    Community community = JSON.parseObject(obj.toString(), Community.class);
                    LogUtils.e(tag, "switchHouse loadCommunityInfo网络 社区：" + community.toString());
                    //获取到当前社区 住户信息数据--然后去获取权限
                    getPermission(community, house);

                } catch (JSONException e) {
                    e.printStackTrace();
                    loadingDialog.dismiss();
                    toast("房间切换失败");
                }
            }

            @Override
            public void onError(HttpErrorResult error) {
                LogUtils.e(tag, "--switchHouse--loadCOmmunityInfo--onError-->" + error.toString());
                //关闭弹窗
                loadingDialog.dismiss();
                // Concatenating with an empty string turns a null message into the text "null"
                // instead of passing null to toast.
                toast("" + error.getMessage());
            }
        });
    }

    /**
     * 功能描述：获取当前用户下所有已经通过的房间信息<br>
     */
    public void getAllVerifyHouseList(final boolean isRefresh) {
        LogUtils.e(tag, "userGuid-->" + Constant.getUser_guid());
        // isRefresh true clears the list before appending, so a pull-down replaces the data; false
        // only appends. For example, with 3 houses shown and 2 returned, a refresh leaves 2, while
        // an append would leave 5.
        HouseUtils.loadAllVerifyHouse(new HouseUtils.HouseCallBack() {

            @Override
            public void onSuccess(String resultString) {
                Log.e(tag, "getAllVerifyHouseList---onSuccess-->" + resultString);
                if (isRefresh) {
                    houseList.clear();
                }
                House h = JSON.parseObject(resultString, House.class);
                // The response's userHouse entries are appended to the list the adapter already
                // holds, then notifyDataSetChanged redraws it.
                houseList.addAll(h.userHouse);
                Log.e("Info", "---getAllVerifyHouseList---onSuccess--" + houseList);
                adapter.notifyDataSetChanged();
                //更新视图
                reView();
            }

            @Override
            public void onError(HttpErrorResult error) {
                Log.e(tag, "getAllVerifyHouseList---onError-->" + error);
                // On error the current list is kept, but reView still runs so the progress hint is
                // hidden and any running pull is ended.
                reView();
            }
        });
    }

    //更新视图
    private void reView() {
        progressHint.setVisibility(View.GONE);
        // Both null and empty count as no data, so the no-data view is shown.
        if (houseList == null || houseList.size() == 0) {
            noDataView.setVisibility(View.VISIBLE);
        } else {
            noDataView.setVisibility(View.GONE);
        }

        // The first load is not started by a pull, so onRefreshComplete is called only while a
        // refresh is actually running.
        if (lv_refreshViewId.isRefreshing()) {
            lv_refreshViewId.onRefreshComplete();
        }
    }

    /**
     * 从服务器获取用户在社区的权限
     *
     * @param community
     * @param role
     */
    public void getPermission(final Community community, final UserRole role) {
        LogUtils.e(tag, "getPermission--从网络更新权限");

        // The community guid is taken from the freshly loaded community, while the house guid
        // comes from the tapped role.
        PermissionUtils.loadPermissionByCommunityGuid(community
                .getCommunityGuid(), role.getHouseGuid(),
                new PermissionUtils.PermissionCallback() {

                    @Override
                    public void onSuccess(String resultString) {
                        LogUtils.e(tag, "--loadPermissionByCommunityGuid--onSuccess" + resultString);

                        UserPermission to_permission = JSON.parseObject(resultString, UserPermission.class);
                        LogUtils.e(tag, "to_permission--->" + to_permission.permissions);

                        // The loading dialog is still showing here; freshAllData is the step that
                        // dismisses it.
                        freshAllData(community, role, to_permission);
                    }

                    @Override
                    public void onError(HttpErrorResult error) {
                        LogUtils.e(tag, "--loadPermissionByCommunityGuid--onError" + error.toString());
                        //关闭弹窗
                        loadingDialog.dismiss();
                        // Unlike switchHouse's error path, the message is passed to toast
                        // directly, without the empty-string prefix.
                        toast(error.getMessage());
                    }
                });
    }

    //刷新界面数据
    public void freshAllData(Community community, UserRole role, UserPermission permission) {
        LogUtils.e(tag, "freshAllData-type--->" + type);
        LogUtils.e(tag, "freshAllData-type--->" + community.toString());
        LogUtils.e(tag, "freshAllData-type--->" + role.toString());
        LogUtils.e(tag, "freshAllData-type--->" + permission);
        // Both branches update MainActivity the same way and use result code 200; only mode 1
        // attaches an intent carrying "houseSelected" set to true.
        if (type == 1) {
            //切换完住户带结果返回

            Intent intent = new Intent();
            intent.putExtra("houseSelected", true);
            // homePage is set to 1 before the community, role and permission are pushed into
            // MainActivity's static refresh methods.
            MainActivity.homePage = 1;
            MainActivity.onRefreshCommunity(community);
            MainActivity.onRefreshRole(role);
            MainActivity.onRefreshPermission(permission);
            toast("欢迎回来：" + role.getHouseDesc());

            setResult(200, intent);
        } else {
            MainActivity.homePage = 1;
            MainActivity.onRefreshCommunity(community);
            MainActivity.onRefreshRole(role);
            MainActivity.onRefreshPermission(permission);
            toast("欢迎回来：" + role.getHouseDesc());

            setResult(200);
        }

        //关闭弹窗
        loadingDialog.dismiss();

        // Finishing after setResult hands the result code, and in mode 1 the intent, back to the
        // activity that opened this screen.
        finish();
    }
}
