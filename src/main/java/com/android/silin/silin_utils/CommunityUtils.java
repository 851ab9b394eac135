/*
 * Holds the current community, house role, permission and push-intent context in static fields,
 * and runs the requests that fill them. Selecting a community starts with
 * loadHouseListByCommunityGuid, which settles role and houseGuid. It then calls
 * loadCommunityInfoByCommunityGuid, which stores the community and, while noHouse is set, loads
 * permissions and ends in refreshAndIntent. ChangeHouse runs a similar chain for the house in
 * houseGuid. The other loaders only format a URL, issue the request through CommonHttpRequest and
 * pass the raw response or error to the caller's callback.
 */
package com.android.silin.silin_utils;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.android.silin.CommonHttpRequest;
import com.android.silin.Constant;
import com.android.silin.activitys.MainActivity;
import com.android.silin.beans.Community;
import com.android.silin.beans.House;
import com.android.silin.beans.HttpErrorResult;
import com.android.silin.beans.Role;
import com.android.silin.beans.UserPermission;
import com.android.silin.beans.UserRole;
import com.android.silin.receiver.ALiYunReceiver;
import com.android.silin.utils.LogUtils;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONObject;

public class CommunityUtils {
    /**
     * Last community parsed by loadCommunityInfoByCommunityGuid; refreshAndIntent passes it to
     * MainActivity.
     */
    public static Community community;
    /**
     * Read by loadHouseListByCommunityGuid and loadCommunityInfoByCommunityGuid, which format it
     * straight into their URLs, so it has to be set before either runs.
     */
    public static String communityGuid;
    /**
     * Reloaded from Constant.getPermission() on each refreshAndIntent call, then handed to
     * MainActivity and to the push intent.
     */
    public static UserPermission permission;
    /**
     * Current house role: set to the first user house by loadHouseListByCommunityGuid, set to null
     * when that list is empty, and created or updated in place by ChangeHouse.
     */
    public static UserRole role;
    public static String tag = "CommunityUtils";
    /**
     * Id of the selected house; written from the first role in loadHouseListByCommunityGuid and
     * read by ChangeHouse to fetch that house's details.
     */
    public static String houseGuid;
    /**
     * context, permissionName and businessId are read only by refreshAndIntent, which forwards
     * them to ALiYunReceiver.intentType; nothing in this class assigns them.
     */
    public static Context context;
    public static String permissionName;
    public static String businessId;
    /**
     * Tells loadCommunityInfoByCommunityGuid to go on to the permission load. Both branches of the
     * house-list result set it to true, and only the permission success handlers reset it to
     * false.
     */
    public static boolean noHouse;

    /**
     * The five callback interfaces here share one shape; each loader takes its own type, and
     * onError receives the HttpErrorResult unchanged.
     */
    public interface BuildingCallback {
        void onSuccess(String resultString);

        void onError(HttpErrorResult result);

    }

    public interface AreaCallback {
        void onSuccess(String resultString);

        void onError(HttpErrorResult result);

    }

    public interface UnitCallback {
        void onSuccess(String resultString);

        void onError(HttpErrorResult result);

    }

    public interface HouseCallback {
        void onSuccess(String resultString);

        void onError(HttpErrorResult result);

    }

    public interface CommunityCallback {
        void onSuccess(String resultString);

        void onError(HttpErrorResult result);

    }

    /**
     * --------------所属社区相关的逻辑处理--------------------
     */
    public static void loadCommunityInfo(String communityGuid,
                                         CommunityCallback callback) {
        // Formats the given guid into the community-details URL and passes the raw JSON or error
        // to the callback without parsing; with a null callback the outcome is dropped.
        String url = String.format(Constant.communityDetailsUrl, communityGuid);
        CommonHttpRequest.get().requestDataGet(url, true, new CommonHttpRequest.RequestCallBack() {
            @Override
            public void onSuccess(String resultString) {
                if (callback != null) {
                    callback.onSuccess(resultString);
                }
            }

            // onFinished and onCancelled stay empty in every loader, so a cancelled request
            // reaches neither callback method.
            @Override
            public void onFinished() {

            }

            @Override
            public void onError(HttpErrorResult result) {
                if (callback != null) {
                    callback.onError( result);
                }
            }

            @Override
            public void onCancelled(String resultString) {

            }
        });

    }

    /**
     * 加载社区信息
     *
     * @param page
     * @param size
     * @param latitude
     * @param longitude
     */
    public static void loadCommunityByLocation(int page, int size, double latitude, double longitude, CommonHttpRequest.RequestCallBack callback) {
        // The template receives latitude, longitude, size, page in that order, not the parameter
        // order, so its placeholders must follow it; e.g. page 2, size 10 at 31.2, 121.5 formats
        // as 31.2, 121.5, 10, 2.
        String url = String.format(Constant.locationCommunityListUrl, latitude, longitude, size, page);

        CommonHttpRequest.get().requestDataGet(url, false, new CommonHttpRequest.RequestCallBack() {
            @Override
            public void onSuccess(String resultString) {
                if (callback != null) {
                    callback.onSuccess(resultString);
                }
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onError(HttpErrorResult result) {
                if (callback != null) {
                    callback.onError(result);
                }
            }

            @Override
            public void onCancelled(String resultString) {

            }
        });

    }

    /**
     * Uses the static communityGuid, not a parameter, and parses the response's "community" field.
     * A failed request is only logged, so the chain stops there and noHouse keeps its value.
     */
    public static void loadCommunityInfoByCommunityGuid() {

        String url = String.format(Constant.communityDetailsUrl, CommunityUtils.communityGuid);


        CommonHttpRequest.get().requestDataGet(url, false, new CommonHttpRequest.RequestCallBack() {
            @Override
            public void onSuccess(String resultString) {
                LogUtils.e(tag, tag + "--loadCommunity--onSuccess网络加载 社区成功!" + resultString);


                // Stored before the refresh below, so MainActivity and a later refreshAndIntent
                // both see the new community.
                CommunityUtils.community = JSON.parseObject(resultString).getObject("community", Community.class);
                // When MainActivity exists, its static refresh receives the community; otherwise
                // only Constant does.
                if (MainActivity.instance != null) {
                    MainActivity.onRefreshCommunity(CommunityUtils.community);
                } else {
                    Constant.setCommunity(CommunityUtils.community);
                }
                // Goes on to permissions only while noHouse is true; called with the flag false,
                // this method refreshes the community alone. A permission error leaves noHouse
                // true and skips refreshAndIntent.
                if(noHouse){
                    PermissionUtils.loadPermissionNet(new PermissionUtils.PermissionCallback() {
                        @Override
                        public void onSuccess(String resultString) {
                            CommunityUtils.noHouse=false;
                            refreshAndIntent();
                        }

                        @Override
                        public void onError(HttpErrorResult result) {

                        }
                    });

                }


            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onError(HttpErrorResult result) {
                LogUtils.e(tag, tag + "--loadCommunity--加载 社区失败!" + result.toString());

            }

            @Override
            public void onCancelled(String resultString) {

            }
        });

    }

    /**
     * 首页刷新,加载,发起请求
     */
    public static void loadHouseListByCommunityGuid() {
        // Start of the community-selection chain: loads the user's houses in communityGuid,
        // settles role and houseGuid, then hands over to loadCommunityInfoByCommunityGuid. A
        // failed request is only logged, and nothing later in the chain runs.
        Log.e(tag, tag + "--loadHouseListByCommunityGuid---communityGuid--->" + CommunityUtils.communityGuid);

        String url = String.format(Constant.houseListUrl, CommunityUtils.communityGuid);


        CommonHttpRequest.get().requestDataGet(url, true, new CommonHttpRequest.RequestCallBack() {
            @Override
            public void onSuccess(String resultString) {
                LogUtils.e(tag, tag + "----loadHouseListByCommunityGuid---选社区 获取房间成功----》" + resultString);

                // A null parse or an empty userHouse list counts as no house: role is cleared,
                // houseGuid keeps its earlier value, and the community and permissions are still
                // loaded.
                House tos = JSON.parseObject(resultString, House.class);
                if (tos == null || tos.getUserHouse().isEmpty()) {

                    Log.e(tag, tag + "----loadHouseListByCommunityGuid---//没有房间！  ");

                    role = null;
                    noHouse = true;

                    loadCommunityInfoByCommunityGuid();

                    //没有房间
                    return;
                }
                // Only index 0 is used; e.g. with three roles returned, role and houseGuid come
                // from the first and the other two are ignored.
                if (tos.getUserHouse().size() >= 1) {
                    //取第一个房间
                    role = tos.getUserHouse().get(0);
                    houseGuid = role.getHouseGuid();

                    // Set true here as in the empty branch, so the community load that follows
                    // always continues to the permission request.
                    noHouse = true;

                    LogUtils.e(tag, tag + "---loadHouseListByCommunityGuid---选社区 获取房间成功！  一个房间 --------  " + houseGuid + "---role.house_guid--->" + role.getHouseGuid());
                    loadCommunityInfoByCommunityGuid();


                }

            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onError(HttpErrorResult result) {
                LogUtils.e(tag, tag + "---选社区 获取房间失败！-->" + result.toString());

            }

            @Override
            public void onCancelled(String resultString) {

            }
        });

    }

    /**
     * Called from the permission success handlers. permission is read back from Constant here
     * rather than passed in, so it reflects what Constant holds at that moment. Community, role
     * and permission then go to MainActivity's static refresh methods in that order.
     */
    public static void refreshAndIntent() {
        permission = Constant.getPermission();
        MainActivity.onRefreshCommunity(community);
        MainActivity.onRefreshRole(role);
        MainActivity.onRefreshPermission(permission);

         ALiYunReceiver.intentType(context, permission, permissionName, businessId);
    }


    /**
     * 切换房间
     */
    public static void ChangeHouse() {
        // Switches to the house in houseGuid: loads its details, copies them onto role (creating
        // one when role is null), publishes it through Constant.setRole, then loads permissions
        // and ends in refreshAndIntent. A request error is only logged.
        LogUtils.e(tag, tag + "---获取房间信息--网络ChangeHouse-->" + houseGuid);

        HouseUtils.loadHouseInfoByHouseGuid(houseGuid, new HouseUtils.HouseCallBack() {
            @Override
            public void onSuccess(String resultString) {
                LogUtils.e(tag, tag + "--ChangeHouse----onSuccess--" + resultString);

                try {
                    if (resultString != null) {
                        // Parsed with org.json, where getJSONObject and the getString calls below
                        // throw JSONException for a missing key. The catch then prints the
                        // exception, and the switch ends without a permission load.
                        JSONObject houseJson = NBSJSONObjectInstrumentation.init(resultString).getJSONObject("house");
                        LogUtils.e(tag, tag + "--ChangeHouse----onSuccess--obj2-->" + houseJson);
                        if (houseJson != null) {

                            LogUtils.e(tag, tag + "--ChangeHouse----onSuccess--obj2-----role--" + role);
                            // （1）修改role

                            if (role == null) {
                                role = new UserRole();
                            }
                            // The response keys differ from the setters: areaId, buildingId and
                            // unitId fill the area, building and unit guids. If a later getString
                            // throws, the fields already set stay changed on role.
                            role.setHouseGuid(houseJson.getString("houseGuid"));
                            role.setHouseDesc(houseJson.getString("houseDesc"));
                            role.setAreaGuid(houseJson.getString("areaId"));
                            role.setBuildingGuid(houseJson.getString("buildingId"));
                            role.setUnitGuid(houseJson.getString("unitId"));
                            role.setHouseNo(houseJson.getString("houseNo"));
                            Role houseRole = null;
                            // A house without a "role" object leaves the Role as it was, and the
                            // switch goes on.
                            if (houseJson.optJSONObject("role") != null) {
                                JSONObject jsonObject = houseJson.getJSONObject("role");


                                // The role object is turned back into text so fastjson can map it
                                // onto Role.
                                houseRole = com.alibaba.fastjson.JSON.parseObject(!(jsonObject instanceof JSONObject) ? jsonObject.toString() : NBSJSONObjectInstrumentation.toString(jsonObject), Role.class);
                                role.setRole(houseRole);

                            }

                            // Published before the permission load, so Constant holds the new role
                            // even if that request fails.
                            Constant.setRole(role);

                            LogUtils.e(tag, tag + "----刷新个人中心---1-Constant.getRole().getHouseDesc()----》" + Constant.getRole());


                            // noHouse is cleared only on success; on failure nothing is refreshed,
                            // and MainActivity keeps its earlier community, role and permission.
                            PermissionUtils.loadPermissionNet(new PermissionUtils.PermissionCallback() {
                                @Override
                                public void onSuccess(String resultString) {
                                    noHouse=false;
                                    refreshAndIntent();
                                }

                                @Override
                                public void onError(HttpErrorResult result) {

                                }
                            });
                        }


                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(HttpErrorResult result) {
                LogUtils.e(tag, tag + "--ChangeHouse----onError--" + result);

            }
        });

    }

    /**
     * 根据社区信息获取下边的区域
     *
     * @param communityId
     */
    public static void loadAreaListByCommunityGuid(String communityId, AreaCallback callback) {

        // This loader and the three below walk from a community down to its areas, buildings,
        // units and houses, each taking the id of the level above. Responses reach the callback
        // unparsed.
        String url = String.format(Constant.areaListByCommunityUrl, communityId);


        CommonHttpRequest.get().requestDataGet(url, true, new CommonHttpRequest.RequestCallBack() {
            @Override
            public void onSuccess(String resultString) {

                if (callback != null && callback instanceof AreaCallback) {
                    callback.onSuccess(resultString);
                }

            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onError(HttpErrorResult result) {

                if (callback != null && callback instanceof AreaCallback) {
                    callback.onError(result);
                }
            }

            @Override
            public void onCancelled(String resultString) {

            }
        });
    }

    /**
     * 加载区域下边的楼栋
     *
     * @param areaId
     */
    public static void loadBuildingByAreaId(int areaId, BuildingCallback callback) {
        // areaId, buildId and unitId are ints formatted straight into their URL templates.
        String url = String.format(Constant.buildListByAreaIdUrl, areaId);


        CommonHttpRequest.get().requestDataGet(url, true, new CommonHttpRequest.RequestCallBack() {
            @Override
            public void onSuccess(String resultString) {
                if (callback != null && callback instanceof BuildingCallback) {
                    callback.onSuccess(resultString);
                }
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onError(HttpErrorResult result) {
                if (callback != null && callback instanceof BuildingCallback) {
                    callback.onError(result);
                }

            }

            @Override
            public void onCancelled(String resultString) {

            }
        });
    }

    /**
     * 加载楼栋下边的单元
     *
     * @param buildId
     */
    public static void loadUnitListByBuildId(int buildId, UnitCallback callback) {
        String url = String.format(Constant.unitListByBuildIdUrl, buildId);

        CommonHttpRequest.get().requestDataGet(url, true, new CommonHttpRequest.RequestCallBack() {
            @Override
            public void onSuccess(String resultString) {

                if (callback != null && callback instanceof UnitCallback) {
                    callback.onSuccess(resultString);
                }
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onError(HttpErrorResult result) {

                if (callback != null && callback instanceof UnitCallback) {
                    callback.onError(result);
                }
            }

            @Override
            public void onCancelled(String resultString) {

            }
        });
    }

    /**
     * 加载单元下边的房间列表
     *
     * @param unitId
     */
    public static void loadHouseByUnitId(int unitId, HouseCallback callback) {

        String url = String.format(Constant.houseListByUnitIdUrl, unitId);

        CommonHttpRequest.get().requestDataGet(url, true, new CommonHttpRequest.RequestCallBack() {
            @Override
            public void onSuccess(String resultString) {

                if (callback != null && callback instanceof HouseCallback) {
                    callback.onSuccess(resultString);
                }

            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onError(HttpErrorResult result) {
                if (callback != null && callback instanceof HouseCallback) {
                    callback.onError(result);
                }

            }

            @Override
            public void onCancelled(String resultString) {

            }
        });
    }


    /**
     * 加载社区信息,加载社区列表
     *
     * @param param
     */
    public static void loadCommunityByQueryKey(String param,CommunityCallback callback) {

        // Unlike the other loaders this one POSTs: the URL is fixed and the search query travels
        // as the body in param, passed through as given.
        String url = Constant.communityQueryUrl;//选社区--搜索

        CommonHttpRequest.get().requestDataPost(url,param , false, new CommonHttpRequest.RequestCallBack() {
            @Override
            public void onSuccess(String resultString) {

                if (callback!=null&&callback instanceof CommunityCallback) {
                    callback.onSuccess(resultString);
                }

            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onError(HttpErrorResult result) {

                if (callback!=null&&callback instanceof CommunityCallback) {
                    callback.onError(result);
                }

            }

            @Override
            public void onCancelled(String resultString) {

            }
        });
    }
}
