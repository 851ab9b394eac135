/*
 * Hosts the three-tab main screen (home, message, my) and acts as a static hub: each onRefresh*
 * method stores a new community, user, role or permission in Constant and pushes it to whichever
 * fragment instances exist. initData keeps a static reference to the activity, builds the tabs and
 * registers the cloud-talk manager. onResume then handles the first launch, a missing community,
 * stale permissions and the message-tab red dot. That dot follows a preference flag keyed by user,
 * community and house. isPassportValid gates PassportActivity on a community whitelist plus a
 * passport permission type.
 */
package com.android.silin.activitys;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.silin.AppContext;
import com.android.silin.Constant;
import com.android.silin.beans.Community;
import com.android.silin.beans.TO_User;
import com.android.silin.beans.UserPermission;
import com.android.silin.beans.UserRole;
import com.android.silin.fragment.HomeFragment;
import com.android.silin.fragment.MessageFragment;
import com.android.silin.fragment.MyFragment;
import com.android.silin.manager.SiLinDataManager;
import com.android.silin.silin_user_identity.CommunityActivity;
import com.android.silin.utils.LogUtils;
import com.android.silin.utils.PreferenceUtil;
import com.android.silin.views.RoundmageView;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.welvetec.xqx.provider.QDCloudTalkManager;
import com.silinkeji.dongya.R;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;

/**
 * @desc 主页面，显示首页、消息、我的三个fragment
 */
@NBSInstrumented
public class MainActivity extends BaseFragmentActivity {

    /**
     * Tab indices follow the order in which initTabItemData adds tabs; updateMsgCount uses them
     * directly as indexes into mFragmentList.
     */
    public static final int TAB_HOME = 0;
    public static final int TAB_MESSAGE = 1;
    public static final int TAB_MY = 2;
    public static String Tag = "MainActivity";
    /**
     * Built in initTabItemData; each TabItem keeps the indicator views it inflated, which
     * setChecked and setNewMsgCount later change.
     */
    private List<TabItem> mFragmentList;
    /**
     * Assigned in initTabItemData; onResume switches tabs through it, so initData must have run
     * before the first onResume.
     */
    public static FragmentTabHost mFragmentTabHost;

    /**
     * Set to 1 by the screens that return to 首页 (welcome, log-in, house switch, verification);
     * onResume then shows TAB_HOME once.
     */
    public static int homePage = 0;

    /**
     * These fields are filled by the xUtils view-injection annotation from the views of
     * activity_main.
     */
    @ViewInject(R.id.tv_main_back)
    public TextView tv_main_back;

    @ViewInject(R.id.img_bJianTou)
    public ImageView img_bJianTou;

    @ViewInject(R.id.tv_main_title)
    public TextView tv_main_title;

    @ViewInject(R.id.img_rightId)
    public ImageView img_rightId;

    @Override
    public int initLayoutView() {
        return R.layout.activity_main;
    }

    @Override
    public void initViewListener() {
        // Both views route to onClick, whose only case opens the community picker for the title.
        tv_main_title.setOnClickListener(this);
        img_rightId.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(Tag, "onResume");
        tv_main_back.setVisibility(View.GONE);

        // Defaults to true, so the welcome screen opens on the very first resume; the flag is
        // cleared before starting it, so it opens only once.
        boolean isFirst = PreferenceUtil.get().getBoolean("KEY_SILIN_APP_IS_FIRST", true);
        if (isFirst) {
            PreferenceUtil.get().setBoolean("KEY_SILIN_APP_IS_FIRST", false);
            startActivity(new Intent(this, WelcomeActivity.class));
        } else {
            // Not being logged in only shows a toast; the flow continues to the community check.
            if (!Constant.isLogined()) toast("您还没有登录");
            // With no community set, the community picker opens with type 4; a tap on the title
            // opens it with type 0.
            if (Constant.getCommunity() == null) {
                Intent intent = new Intent(MainActivity.this, CommunityActivity.class);
                intent.putExtra("type", 4);
                startActivity(intent);
            }

            // Fires when no permission is loaded or the last refresh is over a day old, but the
            // refresh happens only if HomeFragment has been created; otherwise it waits for a
            // later resume.
            if (Constant.getPermission() == null || isPermissionOut()) {
                LogUtils.e(Tag, "超过一天，从网络更新权限");
                if (HomeFragment.instance != null) {
                    HomeFragment.freshHomeButtonsAndPermission();
                }
            }

            // homePage works as a one-shot flag: a value of 1 switches to the home tab once, and
            // resetting it to 0 lets later resumes keep the tab the user chose.
            if (homePage == TAB_MESSAGE) {
                mFragmentTabHost.setCurrentTab(TAB_HOME);
                homePage = TAB_HOME;
            }

            // 刷新消息界面的小红点
            freshMessageRedCount();
        }
    }

    @Override
    public void onClick(View v) {
        // The enter and exit calls bracket the handler for the NBS instrumentation agent.
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.tv_main_title:
                Intent intent = new Intent(MainActivity.this, CommunityActivity.class);
                intent.putExtra("type", 0);
                startActivity(intent);
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    public static MainActivity instance;

    @Override
    public void initData() {
        // The static onRefresh* methods reach freshMessageRedCount through this reference.
        MainActivity.instance = this;
        initTabItemData();
        // Registers the cloud-talk manager with this activity; onRefreshUser re-registers it with
        // the application context, and onDestroy releases it.
        SiLinDataManager.get().registerQDCloudTalkManager(instance);
    }

    /**
     * 初始化tab item
     */
    private void initTabItemData() {
        mFragmentList = new ArrayList<>();
        mFragmentList.add(new TabItem(R.drawable.tab_m_normal, R.drawable.tab_m_focus, "首页", HomeFragment.class));
        mFragmentList.add(new TabItem(R.drawable.icon_message, R.drawable.icon_message_selected, "消息", MessageFragment.class));
        mFragmentList.add(new TabItem(R.drawable.tab_me_noraml, R.drawable.tab_me_focus, "我的", MyFragment.class));

        // FragmentTabHost needs the ids android.R.id.tabhost and android.R.id.tabcontent in the
        // layout, and setup must run before any addTab.
        mFragmentTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);

        mFragmentTabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);

        mFragmentTabHost.getTabWidget().setDividerDrawable(null);

        for (int i = 0; i < mFragmentList.size(); i++) {
            TabItem tabItem = mFragmentList.get(i);
            // The tab text doubles as the tab id, so onTabChanged finds items by it and the texts
            // must stay unique; getTabView inflates the indicator and stores its views in the
            // item.
            TabHost.TabSpec tabSpec = mFragmentTabHost.newTabSpec(tabItem.getTabText()).setIndicator(tabItem.getTabView());
            mFragmentTabHost.addTab(tabSpec, tabItem.getFragmentClass(), null);
            mFragmentTabHost.getTabWidget().setBackgroundResource(R.drawable.border);
            // The first tab is shown initially, but the change listener is installed only after
            // this loop, so its selected look is set by hand here.
            if (i == 0) {
                tabItem.setChecked(true);
            }
        }

        mFragmentTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                // Exactly the item whose text equals tabId is checked and every other item is
                // unchecked, so only one tab looks selected.
                for (int i = 0; i < mFragmentList.size(); i++) {
                    TabItem tabItem = mFragmentList.get(i);
                    if (tabId.equals(tabItem.getTabText())) {
                        tabItem.setChecked(true);
                    } else {
                        tabItem.setChecked(false);
                    }
                }
            }
        });

    }

    private boolean isPermissionOut() {
        // The threshold is one day, 1000 × 24 × 60 × 60 ms. If no refresh time was ever saved, the
        // default 0 makes this true.
        return System.currentTimeMillis() - PreferenceUtil.get().getLong("KEY_LAST_REFRESHPERMISSION_TIME", 0L) > 1000L * 24 * 60 * 60;
    }


    // 全局设置小区时
    public static void onRefreshCommunity(Community community) {
        // A null community is ignored, so Constant keeps the previous one; otherwise each live
        // fragment is updated and the red dot is refreshed, because its flag key contains the
        // community guid.
        Log.e(Tag, "-----onRefreshCommunity " + community);
        if (community != null) {
            Constant.setCommunity(community);

            if (HomeFragment.instance != null) {
                HomeFragment.instance.refreshHomePage(community);
            }

            if (MyFragment.instance != null) {
                MyFragment.instance.refreshCommunity();
            }
            Log.e(Tag, "-----onRefreshCommunity-community--> " + community.toString());
            if (MainActivity.instance != null) {
                MainActivity.instance.freshMessageRedCount();
            }
            if (MessageFragment.instance != null) {
                MessageFragment.instance.initMessageButton();
            }
        }
    }

    // 全局设置用户时
    public static void onRefreshUser(TO_User user) {
        // Unlike a community, null is stored here: a null user clears Constant's user and releases
        // the cloud-talk manager instead of re-registering it.
        Log.e(Tag, "-----onRefreshUser //当切换用户 " + user);
        Constant.setUser(user);
        if (user != null) {
            // Remembers the last mobile number; this line requires user.user to be non-null.
            PreferenceUtil.get().setString("tel_last", user.user.mobile);
            Log.e(Tag, "-----onRefreshUser //当切换用户 " + user.toString());
            SiLinDataManager.get().registerQDCloudTalkManager(AppContext.get());
        } else {
            QDCloudTalkManager.getInstance().release();
        }
        if (MyFragment.instance != null) {
            MyFragment.instance.refreshUserAvatar();
        }
    }

    // 全局设置身份时
    public static void onRefreshRole(UserRole role) {
        Log.e(Tag, "----onRefreshRol-->" + role);
        // Null is stored as well; the house shown in MyFragment, the message buttons and the red
        // dot, whose key contains the house guid, are all refreshed.
        Constant.setRole(role);
        if (MyFragment.instance != null) {
            MyFragment.instance.refreshHouse();
        }
        if (role != null) {
            Log.e(Tag, "---role!= null-onRefreshRol-->" + role.toString());
        }
        if (MessageFragment.instance != null) {
            MessageFragment.instance.initMessageButton();
        }
        if (MainActivity.instance != null) {
            MainActivity.instance.freshMessageRedCount();
        }
    }

    // 全局设置权限时
    public static void onRefreshPermission(UserPermission permission) {
        Log.e(Tag, "---onRefreshPermission-->" + permission);
        // Null is stored and passed on to HomeFragment.initButtons unchanged.
        Constant.setPermission(permission);
        if (HomeFragment.instance != null) {
            HomeFragment.instance.initButtons(permission);
        }

        if (MessageFragment.instance != null) {
            MessageFragment.instance.initMessageButton();
        }
        if (MainActivity.instance != null) {
            MainActivity.instance.freshMessageRedCount();
        }
        if (permission != null) {
            // fastjson serialises the permission here only for the log line.
            Log.e(Tag, "--permission != null-onRefreshPermission-->" + JSON.toJSONString(permission));
        }
    }

    public void refreshCount_bill(int len) {
    }

    public void updateMsgCount(int tabIndex, int msgCount) {
        // tabIndex is a list index such as TAB_MESSAGE; it throws if it is out of range or if the
        // tabs are not built yet.
        mFragmentList.get(tabIndex).setNewMsgCount(msgCount);
    }


    public void freshMessageRedCount() {
        LogUtils.e("ALiYunReceiver", "首页--刷新小红点-freshMessageRedCount--userGuid---》" + Constant.getUser_guid());
        // Without a user guid the dot is left as it is.
        if (Constant.getUser_guid() != null) {
            // For user u1, community c1 and house h1 the key is
            // unReadMessageBillingV2_u1_c_c1_h_h1; a null community or house guid becomes the text
            // "null" in the key.
            boolean isRedBillV2 = PreferenceUtil.get().getBoolean(
                    "unReadMessageBillingV2_" + Constant.getUser_guid() + "_c_" + Constant.getCommunityGuid() + "_h_"
                            + Constant.getHouseGuid(), false);
            LogUtils.e("ALiYunReceiver", "首页--刷新小红点-unReadMessageBillingV2--》" + isRedBillV2);
            if (isRedBillV2) {
                updateMsgCount(TAB_MESSAGE, 1);
            } else {
                updateMsgCount(TAB_MESSAGE, 0);
            }
        }
    }

    /**
     * Holds one tab's icons, text and fragment class, plus the indicator views that getTabView
     * inflates.
     */
    class TabItem {
        private int imageNormal;
        private int imageSelected;
        private String tabText;
        private RoundmageView mTvNewMsg;
        private ImageView mIvTab;
        private TextView mTvTab;
        private View mTabView;
        private Class<? extends Fragment> fragmentClass;

        public TabItem(int imageNormal, int imageSelected, String tabText, Class<? extends Fragment> fragmentClass) {
            this.imageNormal = imageNormal;
            this.imageSelected = imageSelected;
            this.tabText = tabText;
            this.fragmentClass = fragmentClass;
        }

        public Class<? extends Fragment> getFragmentClass() {
            return fragmentClass;
        }

        public String getTabText() {
            return tabText;
        }

        /**
         * Uses the views stored by getTabView, so calling it before getTabView throws a
         * NullPointerException.
         */
        public void setChecked(boolean isChecked) {
            if (isChecked) {
                mTvTab.setTextColor(MainActivity.this.getResources().getColor(R.color.tab_selected));
                mIvTab.setImageResource(imageSelected);
            } else {
                mTvTab.setTextColor(MainActivity.this.getResources().getColor(R.color.tab_normal));
                mIvTab.setImageResource(imageNormal);
            }
        }

        public View getTabView() {
            // Each call inflates a fresh indicator and replaces the stored views, so later calls
            // to setChecked and setNewMsgCount act on the most recent one.
            mTabView = View.inflate(MainActivity.this, R.layout.view_tab, null);
            mIvTab = (ImageView) mTabView.findViewById(R.id.iv_tab);
            mTvTab = (TextView) mTabView.findViewById(R.id.tv_tab);
            mTvNewMsg = (RoundmageView) mTabView.findViewById(R.id.tv_new_msg);

            mIvTab.setImageResource(imageNormal);
            mTvTab.setText(tabText);

            return mTabView;
        }

        public void setNewMsgCount(int newMsgCount) {
            // Only visibility changes and the number is not displayed, so any positive count shows
            // the same dot.
            if (newMsgCount > 0) {
                mTvNewMsg.setVisibility(View.VISIBLE);
            } else {
                mTvNewMsg.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        QDCloudTalkManager.getInstance().release();
        Log.d(Tag, "onDestroy");
    }

    /**
     * 验证护照
     * @return 是否护照有效
     */
    public boolean isPassportValid(){
        // Valid only if the whitelist is non-empty, a permission is loaded, the community guid is
        // non-empty and listed, and getType("passport") is at least 0. For example, with the
        // whitelist [c1, c2] and community c2, a type of 0 gives true and -1 gives false.
        boolean isValid = false;
        UserPermission  userPermission = Constant.getPermission();
        List<String> passportWhiteList = Constant.getPassportWhiteList();
        Log.d(Tag, "checkPassportButton--passportWhiteList:" + passportWhiteList );
        if (passportWhiteList != null && !passportWhiteList.isEmpty() && null != userPermission) {
            String communityGuId = Constant.getCommunityGuid();
            Log.d("MainActivityc", "checkPassportButton--communityGuId:" + communityGuId );
            if(!TextUtils.isEmpty(communityGuId)) {
                boolean isCommunityListed = false;
                for (int i = 0; i < passportWhiteList.size(); i++) {
                    String comGuid = passportWhiteList.get(i);
                    if (communityGuId.equals(comGuid)) {
                        isCommunityListed = true;
                    }
                }
                if (isCommunityListed) {
                    int passportPermission = userPermission.getType("passport");
                    if (passportPermission >= 0) {
                        isValid = true;
                    }
                }
            }
        }
        return isValid;
    }

    /**
     * 调转到护照界面
     */
    public void intentPassport() {
		// When the passport is not valid, nothing happens and the user gets no message.
		if(isPassportValid()){
			startActivity(new Intent(this, PassportActivity.class));
		}
    }
}
