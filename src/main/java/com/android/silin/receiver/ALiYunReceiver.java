/*
 * Receives push events from the Alibaba push SDK and turns them into app state changes. Shown
 * notifications raise a stored unread counter that drives the launcher badge, and opening a
 * notification lowers it. Pass-through messages branch on msgType. POPUP_WEB adds the URL to
 * Constant's history and opens a web view when the app's task is on top. NOTIFY_UNREAD sets a
 * per-user, per-house unread flag and asks the live MainActivity and MessageFragment to refresh.
 * Opened notifications carry JSON extras that either open the passport screen or, through static
 * CommunityUtils fields, switch community or house before intentType opens the matching page.
 */
package com.android.silin.receiver;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.sdk.android.push.MessageReceiver;
import com.alibaba.sdk.android.push.notification.CPushMessage;
import com.android.silin.Constant;
import com.android.silin.activitys.MainActivity;
import com.android.silin.beans.PassthroughMessage;
import com.android.silin.beans.PushData;
import com.android.silin.beans.UserPermission;
import com.android.silin.fragment.MessageFragment;
import com.android.silin.silin_bill.NewBillDetailsActivity;
import com.android.silin.silin_utils.CommunityUtils;
import com.android.silin.utils.ActionUtils;
import com.android.silin.utils.LogUtils;
import com.android.silin.utils.PreferenceUtil;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import shortcutbadger.ShortcutBadger;

@NBSInstrumented
public class ALiYunReceiver extends MessageReceiver {
    public static String tag = "ALiYunReceiver";

    @Override
    public void onHandleCall(Context context, Intent intent) {
        super.onHandleCall(context, intent);
    }

    /**
     * 收到推送通知，角标未读数加一
     *
     * @param context
     * @param title
     * @param summary
     * @param extraMap
     */
    @Override
    protected void onNotification(Context context, String title, String summary, Map<String, String> extraMap) {
        super.onNotification(context, title, summary, extraMap);
        LogUtils.e(tag, "--onNotification--->" + title + "---s1--" + summary + "------map---->" + extraMap);

        // The counter lives under the appUnReadNumCommunity preference key, which
        // onNotificationOpened also decrements; for example, a stored 2 becomes 3 and the badge
        // shows 3.
        int unReadMessageCount = PreferenceUtil.get().getInt("appUnReadNumCommunity", 0);
        unReadMessageCount = unReadMessageCount + 1;
        PreferenceUtil.get().setInt("appUnReadNumCommunity", unReadMessageCount);
        ShortcutBadger.with(context).count(unReadMessageCount);

    }

    @Override
    protected void onMessage(Context context, CPushMessage cPushMessage) {
        super.onMessage(context, cPushMessage);
        LogUtils.e(tag, "onMessage---cPushMessage---->" + cPushMessage.getContent());
        try {
            // The payload must be a JSON object, and getString throws JSONException for any
            // missing key. The catch at the end then drops the whole message.
            JSONObject jsonObject = NBSJSONObjectInstrumentation.init(cPushMessage.getContent());
            String msgType = jsonObject.getString("msgType");//判断是哪一种透传的消息
            if ("POPUP_WEB".equals(msgType)) {
                //全局运营活动推送
                String force = jsonObject.getString("force");
                String url = jsonObject.getString("url");
                PassthroughMessage message = new PassthroughMessage();
                message.setMsgType(msgType);
                message.setForce(force);
                message.setUrl(url);
                message.setUrlOppened(false);
                // When the history list exists it is changed in place and then passed back to
                // Constant.setUrlHistory.
                List<PassthroughMessage> touchuanUrlHistory = Constant.touchuanUrlHistory;
                if (touchuanUrlHistory == null) {
                    List<PassthroughMessage> history = new ArrayList<>();
                    history.add(message);
                    Constant.setUrlHistory(history);
                    LogUtils.e(tag, "onMessage---历史记录为空,则重新创建历史记录列表---->" + history.toString());
                } else {
                    LogUtils.e(tag, "onMessage---当前推送的url---->" + url);

                    // 判断有没有相同的url，如果有则不添加进历史记录中
                    boolean urlExit = false;
                    // The duplicate check compares URLs only, so a repeated URL with a different
                    // force value is ignored and the earlier entry keeps its state.
                    for (PassthroughMessage urlObj : touchuanUrlHistory) {
                        if (urlObj.getUrl().equals(url)) {
                            urlExit = true;
                        }
                    }
                    if (!urlExit) {          //不重复的url，则直接添加进历史记录列表，重复的则不处理
                        touchuanUrlHistory.add(message);
                        Constant.setUrlHistory(touchuanUrlHistory);
                    }

                    LogUtils.e(tag, "onMessage--重新获取最新历史记录列表---->" + touchuanUrlHistory.toString());
                }
                //APP在前台时才跳转
                if (!isApplicationBroughtToBackground(context)) {
                    LogUtils.e(tag, "--app在前台运行--->");
                    ActionUtils.goToWebViewActivityInPush(context);
                }
            } else if ("NOTIFY_UNREAD".equals(msgType)) {
                String notifyType = jsonObject.getString("notifyType");
                String communityGuid = jsonObject.getString("communityGuid");
                String houseGuid = jsonObject.getString("houseGuid");
                LogUtils.e("ALiYunReceiver", "------透传消息--msgType-->" + msgType + "--notifyType-->" + notifyType + "--communityGuid-->" + communityGuid + "--houseGuid-->" + houseGuid);
                // Without a user guid the flag key cannot be built, so both the flag and the UI
                // refresh are skipped.
                if (Constant.getUser_guid() != null) {
                    // Only billingv2 sets a flag, but other notifyType values still reach the
                    // refresh calls below.
                    switch (notifyType) {
                        case "billingv2":
                            //账单有未读消息，保存点亮红点
                            PreferenceUtil.get().setBoolean("unReadMessageBillingV2_" + Constant.getUser_guid() + "_c_" + communityGuid + "_h_" + houseGuid, true);
                            break;
                        default:
                            break;
                    }

                    // The static instance fields are checked for null, so the refresh reaches only
                    // screens that currently exist.
                    if (MainActivity.instance != null) {
                        LogUtils.e("ALiYunReceiver", "------透传消息--刷新消息按钮上的小红点--->" + PreferenceUtil.get().getBoolean("unReadMessageBillingV2_" + Constant.getUser_guid() + "_c_" + communityGuid + "_h_" + houseGuid, false));
                        MainActivity.instance.freshMessageRedCount();
                    }
                    if (MessageFragment.instance != null) {
                        LogUtils.e("ALiYunReceiver", "------透传消息--刷新消息item右上角的小红点--->");
                        MessageFragment.instance.freshRedPoint();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onNotificationRemoved(Context context, String messageId) {
        super.onNotificationRemoved(context, messageId);
    }

    /**
     * 通知被打开
     */
    @Override
    protected void onNotificationOpened(Context context, String title, String summary, String extraMap) {
        LogUtils.e(tag, tag + "--onNotificationOpened--->" + title + "---s1--" + summary + "------s2---->" + extraMap);

        // This decrements the counter raised in onNotification, and at zero or below the badge is
        // removed instead of set; for example, 1 becomes 0 and clears the badge.
        int unReadMessageCount = PreferenceUtil.get().getInt("appUnReadNumCommunity", 0);
        unReadMessageCount = unReadMessageCount - 1;
        PreferenceUtil.get().setInt("appUnReadNumCommunity", unReadMessageCount);
        if (unReadMessageCount > 0) {
            ShortcutBadger.with(context).count(unReadMessageCount);
        } else {
            ShortcutBadger.with(context).remove();
        }

        // The extras arrive as a JSON string parsed into PushData. A null extras string skips
        // navigation, but the badge has already been updated.
        if (extraMap != null) {
            try {
                PushData pushData = JSON.parseObject(extraMap, PushData.class);
                String permissionName = pushData.getPermission();//permission类型 为passport是四路来客
                // Passport pushes open the passport screen through MainActivity and ignore the
                // community and house guids.
                if (!TextUtils.isEmpty(permissionName) && permissionName.equals("passport")) {
                    if (MainActivity.instance != null) {
                        MainActivity.instance.intentPassport();
                    }
                } else {
                    //判断是否是当前，不是的话要切换，然后在,接收push通知，切换的回调中继续跳转，因为要先切换以后，再跳转
                    String communityGuid = pushData.getCommunityGuid();
                    String houseGuid = pushData.getHouseGuid();
                    String businessId = pushData.getBusinessId();
                    // These static fields are overwritten by each opened push, so a second push
                    // opened before a switch completes replaces the first push's target.
                    CommunityUtils.context = context;
                    CommunityUtils.communityGuid = communityGuid;
                    CommunityUtils.houseGuid = houseGuid;
                    CommunityUtils.permissionName = permissionName;
                    CommunityUtils.businessId = businessId;
                    //notify类型的通知不在这里处理
                    if (!"notify".equals(permissionName) && communityGuid != null) {
                        // There are four outcomes. The current community with no house, or with
                        // the current house, navigates at once. The current community with another
                        // house switches house. Another community without a house loads its house
                        // list. Another community with a house loads the community and then
                        // switches house.
                        if (isCurrentCommunity(communityGuid)) {//当前的社区
                            if (houseGuid == null) {//推送的houseGuid为空
                                intentType(context, Constant.getPermission(), permissionName, businessId);
                                LogUtils.e(tag, "====2 ///没有房间----");
                            } else {
                                if (isCurrentHouse(houseGuid)) {
                                    intentType(context, Constant.getPermission(), permissionName, businessId);
                                } else {//直接切换房间
                                    CommunityUtils.ChangeHouse();
                                    LogUtils.e(tag, "==== 2---//切换房间----");
                                }

                            }
                        } else {//不是当前社区
                            if (houseGuid == null) {//切换社区
                                CommunityUtils.loadHouseListByCommunityGuid();
                                LogUtils.e(tag, "===//非当前社区= 2 //切社区----");
                            } else {//切换社区和房间
                                CommunityUtils.loadCommunityInfoByCommunityGuid();
                                CommunityUtils.ChangeHouse();
                                LogUtils.e(tag, "====//非当前社区 2 //切社区，切房间----");
                            }

                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


        }
        // The SDK's own handling runs after the app's navigation, even when parsing threw.
        super.onNotificationOpened(context, title, summary, extraMap);
    }

    /**
     * 判断app是否是开启状态
     *
     * @param context
     * @return
     */
    public static boolean isAppOnForeground(Context context) {
        //拿到activityManager
        ActivityManager activityManager = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        //获取包名
        String packageName = context.getApplicationContext().getPackageName();
        //获取所有正在运行的app--APP进程
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        LogUtils.e(tag, "--isAppOnForeground-appProcesses->" + appProcesses);
        //遍历进程集合 ，如果存在和包名一样的进程，并且进程的状态是在前台，则返回true
        if (appProcesses == null) {
            return false;
        }
        // Returns true only when a process named exactly as the package has foreground importance;
        // a null process list counts as not in the foreground.
        for (ActivityManager.RunningAppProcessInfo appProcess :
                appProcesses) {
            if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }


    /**
     * 检查app是否已退到后台，有些功能只能app在前台运行时进行跳转相应的页面
     *
     * @param context
     * @return
     */
    public static synchronized boolean isApplicationBroughtToBackground(final Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the single top task is checked, and the app counts as in the background when that
        // task's top activity belongs to another package. An empty task list reports not in the
        // background.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            if (!topActivity.getPackageName().equals(context.getPackageName())) {
                LogUtils.e(tag, "--isApplicationBroughtToBackground-**********->");
                return true;
            }
        }

        return false;
    }

    /**
     * 判断推送的详细信息,该房间是否是当前的房间
     *
     * @param houseGuidId
     * @return
     */
    private boolean isCurrentHouse(String houseGuidId) {
        LogUtils.e(tag, "---Constant.getHouseGuid()--->" + Constant.getHouseGuid());
        // A null current house guid never matches, so such pushes are treated as another house and
        // trigger a house switch.
        if (Constant.getHouseGuid() != null && Constant.getHouseGuid().equals(houseGuidId)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 判断推送的详细信息,该社区是否是当前的社区
     *
     * @param communityGuid
     * @return
     */
    private boolean isCurrentCommunity(String communityGuid) {
        LogUtils.e(tag, "---(Constant.getCommunity_guid()--->" + Constant.getCommunityGuid());
        // A null current community guid never matches, which sends the push down the community
        // switch path.
        if (Constant.getCommunityGuid() != null && Constant.getCommunityGuid().equals(communityGuid)) {
            LogUtils.e(tag, "---(Constant.getCommunity_guid()  -----true--->" + Constant.getCommunityGuid());
            return true;
        } else {
            return false;
        }
    }


    /**
     * 根据权限的名字来判断，是什么权限，然后根据权限来判断跳转哪个页面
     *
     * @param permission_name
     */
    public static void intentType(Context context, UserPermission permission_data, String permission_name, final String businessId) {
        //刷新界面，可能推送和用户权限有变化，更新权限信息
        Intent intent = new Intent("refreshMyUI");
        // The refreshMyUI broadcast goes out before the permission check, so screens refresh even
        // when no page opens.
        context.sendBroadcast(intent);

        // Navigation needs a non-null permission object, a non-null name and a non-negative
        // getType result for that name.
        if (!checkPermission(permission_data, permission_name)) {
            return;
        }
        LogUtils.e(tag, "--intentType-permissionName----" + permission_name);

        // Only billingv2 opens a page, so any permission name other than the three listed also
        // does nothing.
        if (permission_name.equals("issueReportv2")) {
            //不需要跳转
        } else if (permission_name.equals("notice")) {
            //通知已经处理 这里不需要操作
        } else if (permission_name.equals("billingv2")) {//跳转的界面是账单的详情
            Intent dIntent = new Intent(context, NewBillDetailsActivity.class);
            dIntent.putExtra("billNo", businessId);
            // NEW_TASK is needed because the context may belong to the receiver rather than to an
            // activity.
            dIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(dIntent);
            LogUtils.e(tag, "--3---intentType-permissionName----" + permission_name);
        }
    }

    /**
     * 检查是否拥有权限
     *
     * @param userPermission
     * @param checkName
     */
    private static boolean checkPermission(UserPermission userPermission, String checkName) {
        boolean enabled = false;
        if (userPermission == null || checkName == null) {
            return false;
        }
        // Any non-negative getType result counts as granted; for example, 0 enables the page and
        // -1 blocks it.
        if (userPermission.getType(checkName) >= 0) {
            LogUtils.e(tag, "--checkPermission--" + userPermission.getType(checkName));
            enabled = true;
        }
        return enabled;
    }
}
