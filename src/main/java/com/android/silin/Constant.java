/*
 * Holds the app's process-wide configuration and session state as static members. Class
 * initialization runs the first static block, which reads base URLs, keys and flags from string
 * resources, and then the second, which appends fixed paths to those bases to build the endpoint
 * templates and finally loads the saved user, community and role from preferences. The two blocks
 * must stay in that order because the second reads fields the first sets. Session setters update
 * memory and write JSON to preferences so state survives a restart, while permissions and the
 * white list live only in preferences and are parsed on every read.
 */
package com.android.silin;

import android.content.res.Resources;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.android.silin.beans.Community;
import com.android.silin.beans.PassportWhiteList;
import com.android.silin.beans.TO_User;
import com.android.silin.beans.UserPermission;
import com.android.silin.beans.UserRole;
import com.android.silin.utils.LogUtils;
import com.android.silin.utils.PreferenceUtil;
import com.silinkeji.dongya.R;

import java.util.List;
import java.util.UUID;

/**
 * Resources are read through AppContext.get() during class initialization, so the first use of any
 * member must come after that call can return a context.
 */
public class Constant {

    public static String IMAGE_PATH;

    public static String CACHEPATH;

    /**
     * Starts true, but the second static block sets it to false, so after class initialization it
     * is false unless something reassigns it.
     */
    public static boolean hasWXPay = true;

    /**
     * Blank final, so it must be assigned exactly once in the static block; it holds the same
     * resource string as wx_app_id.
     */
    public static final String APP_ID;

    public static final String PACKAGE_VALUE = "Sign=WXPay";

    public static String cid;

    private static final String PASSPORT_WHITE_LIST_KEY = "passportWhiteList";

    public static String REPAIRS_LOCATION_POSITION_URL;

    public static TO_User to_user;

    private static UserRole to_role;

    private static Community to_community;

    private static UserPermission to_permission;

    public static String app_id;

    public static String url,url_shop,url_shop_qt,url_help_order,url_help_list,url_qr,url_biaoju,url_sso,url_community, url_menjin;

    public static long xg_access_id;

    public static String xg_access_key,um_key,app_key,wx_app_id,aliyunAppKey,aliyunAppSecret,aliyunPushUrl,newBaoXiuUrl,qrBaseUrl,passportWhiteListHost;

    public static int ad_id;

    public static boolean has_applist = false;

    public static boolean isTest = false;

    /**
     * Raw list, only replaced through setUrlHistory.
     */
    public static List touchuanUrlHistory;

    public static String tianyueheng_url_sso = "http://203.0.113.10:20091/chime/api/";

    /**
     * Lazy cache for getClient_id; null means not yet loaded or generated.
     */
    private static String client_id = null;

    /**
     * Lazy cache for getPwd; null means not yet read from preferences.
     */
    private static String pwd = null;

    static {

        // wx_app_id is loaded further down, so the app id is read from its string here
        APP_ID = AppContext.get().getResources().getString(R.string.wx_app_id);

        Resources res = AppContext.get().getResources();

        app_id = res.getString(R.string.app_id);

        url_sso = res.getString(R.string.url_sso);

        // url and url_community get the same value, the community base plus "/api".
        url = url_community = res.getString(R.string.url_community) + "/api";

        url_qr = res.getString(R.string.url_qr) + "/api.php";

        url_biaoju = res.getString(R.string.url_biaoju) + "/api/list";

        url_shop = res.getString(R.string.url_shop) + "/ecmoblie";

        // Builds on url_shop, so it must come after the line that sets it.
        url_shop_qt = url_shop + "/indexm.php";

        url_help_order = res.getString(R.string.url_help_order);

        url_help_list = res.getString(R.string.url_help_list);

        // parseLong throws NumberFormatException if the resource is not a decimal long, which
        // fails class initialization and leaves the whole class unusable.
        xg_access_id = Long.parseLong(res.getString(R.string.xg_access_id));

        xg_access_key = res.getString(R.string.xg_access_key);

        um_key = res.getString(R.string.um_key);

        // Only the exact string "1" turns test mode on; any other value, including "true", leaves
        // it off.
        isTest = res.getString(R.string.test).equals("1");

        app_key = res.getString(R.string.app_key);

        has_applist = false;

        wx_app_id = res.getString(R.string.wx_app_id);

        // Log output follows the test flag, so it is off whenever test mode is off.
        LogUtils.IS_LOG_SHOW = isTest;

        // 2 in test mode, 1 otherwise.
        ad_id = isTest?2:1;

        aliyunAppKey = res.getString(R.string.aliyunAppKey);

        aliyunAppSecret = res.getString(R.string.aliyunAppSecret);

        aliyunPushUrl = res.getString(R.string.aliyunPushUrl);

        newBaoXiuUrl = res.getString(R.string.newBaoXiuUrl);

        qrBaseUrl = res.getString(R.string.qrBaseUrl);

        // The resource is used as a host base; the full white-list endpoint is built from it in
        // the second block.
        passportWhiteListHost = res.getString(R.string.passportWhiteListUrl);

    }

    /**
     * A null argument is ignored and the previous list is kept; a non-null list is stored by
     * reference.
     */
    public static void setUrlHistory(List urls){

        if (urls!=null){

            touchuanUrlHistory = urls;

        }

    }

    /**
     * 定制版本注意修改此区域代码
     *
     */
    public static boolean isDingZhi(){

        // Always returns false.
        return false;


    }

    /**
     * Resolves the id in three steps: the memory cache, then the "X-Client-Id" preference, then a
     * fresh "android." plus random UUID that is saved, so later runs reuse it and the result is
     * never null.
     */
    public static String getClient_id(){

        if (client_id==null){

            client_id = PreferenceUtil.get().getString("X-Client-Id", null);

        }

        if (client_id==null){

            client_id = "android."+ UUID.randomUUID().toString();

            PreferenceUtil.get().setString("X-Client-Id",client_id);
        }

        return client_id;

    }

    /**
     * Reads the guid from the cached session user and returns null when no user is cached.
     */
    public static String getUser_guid(){

        TO_User user = getUser();

        if (user!=null){

            return user.user.userGuid;

        }

        return null;

    }



    /**
     * Updates both the cache and the "pwd" preference, so getPwd will not reload an older value.
     */
    public static void setPwd(String pwd){

        Constant.pwd = pwd;

        PreferenceUtil.get().setString("pwd", pwd);

    }

    public static  String getPwd(){

        if (pwd==null){

            pwd = PreferenceUtil.get().getString("pwd",null);

        }

        return pwd;

    }

    /**
     * Unlike getToken, this comes from the cached user object, and it also returns null when the
     * inner user record is missing.
     */
    public static String getUserToken(){

        TO_User user = getUser();

        if (user!=null&&user.user!=null){

            return user.user.token;

        }


        return null;


    }

    /**
     * Read straight from the "loginToken" preference on every call, independent of the cached
     * user.
     */
    public static String getToken(){

        return PreferenceUtil.get().getString("loginToken",null);


    }

    /**
     * Login state is only whether a user object is cached; setUser(null) is what clears it.
     */
    public static boolean isLogined(){

        return getUser()!=null;

    }

    /**
     * Called once from the second static block; if nothing is stored, to_user stays null and the
     * app starts logged out.
     */
    private static void initUser(){

        String tou_json = PreferenceUtil.get().getString("to_user",null);

        if (tou_json!=null){

            to_user = JSON.parseObject(tou_json,TO_User.class);

        }

    }

    public static TO_User getUser(){

        return to_user;

    }

    /**
     * Sets the in-memory user first, then mirrors it to the "to_user" preference, and also saves
     * any password carried on the user through setPwd. Passing null clears the password and
     * removes the stored user, so the next start also sees no login.
     */
    public static void setUser(TO_User user){

        to_user = user;

        if (user!=null){

            PreferenceUtil.get().setString("to_user", JSON.toJSONString(user));

            if (user.user.pwd!=null){

                setPwd(user.user.pwd);

            }

        }else{

            Constant.setPwd(null);

            PreferenceUtil.get().remove("to_user");

        }


    }

    /**
     * Returns an empty string rather than null when there is no user or no mobile; getNickName
     * behaves the same, while getAvatar returns null instead.
     */
    public static String getMobile(){

        return (getUser()!=null&&getUser().user.mobile!=null)?getUser().user.mobile:"";

    }

    public static String getNickName(){

        return (getUser()!=null&&getUser().user.nickName!=null)?getUser().user.nickName:"";

    }

    public static String getAvatar(){

        return (getUser()!=null&&getUser().user.avatar!=null)?getUser().user.avatar:null;

    }

    /**
     * Permissions have no memory cache; they are serialized to the "userPermissions" preference
     * and re-parsed by getPermission.
     */
    public static void setPermission(UserPermission permission){

        if (permission!=null){

            PreferenceUtil.get().setString("userPermissions",JSON.toJSONString(permission));

        }else{

            PreferenceUtil.get().setString("userPermissions",null);

        }

    }

    /**
     * Parses the preference on each call, so every call returns a new object, or null when nothing
     * is stored.
     */
    public static UserPermission getPermission(){

        String perStr = PreferenceUtil.get().getString("userPermissions",null);

        if (perStr!=null){

            return JSON.parseObject(perStr,UserPermission.class);

        }

        return null;

    }

    /**
     * False when no permission data is stored; otherwise the stored authentication flag.
     */
    public static boolean isRenZheng(){

        UserPermission permission = getPermission();

        if (permission!=null){

            return permission.authentication;

        }

        return false;

    }


    public static String getCommunityGuid(){

        Community community = getCommunity();

        if (community!=null){

            return  community.getCommunityGuid();

        }

        return null;

    }

    /**
     * Public, unlike initUser and initRole, so it can reload the community from preferences after
     * class initialization.
     */
    public static void initCommunity(){

        String to_community_json = PreferenceUtil.get().getString("to_community",null);

        if (to_community_json!=null){

            to_community = JSON.parseObject(to_community_json,Community.class);

        }

    }

    public static Community getCommunity(){

        return to_community;

    }

    /**
     * Null is ignored, so the stored community can be replaced but never cleared through this
     * method.
     */
    public static void setCommunity(Community community){

        if (community!=null){

            to_community = community;

           PreferenceUtil.get().setString("to_community", JSON.toJSONString(community));

        }

    }

    public static String getHouseGuid(){

        UserRole role = Constant.getRole();

        if (role!=null){

            return role.getHouseGuid();

        }

        return null;

    }

    /**
     * Returns the cached role, or on a cache miss parses the "to_role" preference and caches the
     * result; when nothing is stored it returns null and tries again on the next call.
     */
    public static UserRole getRole(){

        if (to_role!=null){

            return  to_role;

        }else{

            String to_role_json = PreferenceUtil.get().getString("to_role",null);

            if (to_role_json!=null){

                to_role = JSON.parseObject(to_role_json,UserRole.class);

            }

            return to_role;

        }

    }

    /**
     * Null clears both the cache and the stored key.
     */
    public static void setRole(UserRole role){

        to_role = role;

        if (to_role!=null){

            PreferenceUtil.get().setString("to_role",JSON.toJSONString(to_role));

        }else{

            PreferenceUtil.get().remove("to_role");

        }

    }

    /**
     * Same loading as the cache-miss branch of getRole, run eagerly during class initialization.
     */
    private static void initRole(){

        String to_role_json = PreferenceUtil.get().getString("to_role",null);

        if (to_role_json!=null){

            to_role = JSON.parseObject(to_role_json,UserRole.class);

        }

    }

    private static void initUm(){

        if (um_key!=null){

        }

    }

    /**
     * Returns null rather than an empty list when nothing is stored, the stored string is empty,
     * or parsing gives null; otherwise returns the community list of the parsed PassportWhiteList.
     */
    public static List<String> getPassportWhiteList(){

        List<String> passportWhiteList = null;

        String jsonPassportWhiteList = PreferenceUtil.get().getString(PASSPORT_WHITE_LIST_KEY, null);

        if (!TextUtils.isEmpty(jsonPassportWhiteList)){

            PassportWhiteList whiteList = JSON.parseObject(jsonPassportWhiteList, PassportWhiteList.class);

            if (whiteList != null){

                passportWhiteList = whiteList.getCommunity();

            }

        }

        return passportWhiteList;

    }

    /**
     * Stores the raw JSON string as given; it is parsed only when read back.
     */
    public static void savePassportWhiteList(String jsonPassportWhiteList){

        PreferenceUtil.get().setString(PASSPORT_WHITE_LIST_KEY, jsonPassportWhiteList);

    }

    public static String WEIXIU_TYPE;

    public static String A_LI_YUN_DEVICEID_URL;

    public static String rankUrl;

    public static String NEWS_IN_MAP_URL;

    public static String IS_MAP_DISPLAY_URL;

    public static String billListUrl;

    public static String billTypesUrl;

    public static String newBillDetailsUrl;

    public static String upInvoiceInfoUrl;

    public static String invoiceInfoUrl;

    public static String billPayUrl;

    public static String zero_bill_pay_url;

    public static String appVersionUrl;

    public static String loginUrl;

    public static String registYzmUrl;

    public static String userRegistUrl;

    public static String allVerifyHouseUrl;

    public static String permissionUrl;

    public static String find_psw_yzmUrl;

    public static String find_pswUrl;

    public static String reSetPswUrl;

    public static String communityDetailsUrl;

    public static String houseListUrl;

    public static String uploadPicUrl;

    public static String baoxiuUrl;

    public static String baoxiuDetailsUrl;

    public static String baoxiuPayUrl;

    public static String userAvatarUrl;

    public static String userNicNameUrl;

    public static String updatePswUrl;

    public static String loginOutUrl;

    public static String houseInfoUrl;

    public static String advertListUrl;

    public static String locationCommunityListUrl;

    public static String communityQueryUrl;

    public static String areaListByCommunityUrl;

    public static String buildListByAreaIdUrl;

    public static String unitListByBuildIdUrl;

    public static String houseListByUnitIdUrl;

    public static String verifyHouseInfoUrl;

    public static String verifyHouseUrl;

    public static String baoxiuPriceUrl;

    public static String noticeListByCommunityGuidUrl;

    public static String noticeListByHouseGuidUrl;

    public static String propertyNoticeDetelsPage;

    public static String messageListUrl;

    public static String downLoadAppQrCodeUrl;

    public static String baoXiuListUrl;

    public static String passportWhiteListUrl;

    static {


        // Runs after the first block, so newBaoXiuUrl, aliyunPushUrl, url_sso and the other bases
        // are already set; moving these lines above that block would build URLs beginning with
        // "null".
        WEIXIU_TYPE = newBaoXiuUrl + "/chime/api/v1/repairTask/repairType/list";

        A_LI_YUN_DEVICEID_URL = aliyunPushUrl + "/api/v1/push/device";

        // The %s placeholders in these templates are filled positionally by the caller.
        rankUrl =  newBaoXiuUrl + "/chime/api/v1/repairTask/%s/rank/%s";

        NEWS_IN_MAP_URL = newBaoXiuUrl + "/chime/api/v1/manager/repairTask/list";

        IS_MAP_DISPLAY_URL = newBaoXiuUrl + "/chime/api/v1/map/display";

        // Example: filling it with h1 and 2 gives newBaoXiuUrl followed by
        // "/chime/api/v1/bill/house/h1/list?size=10&page=2"; the page size is fixed at 10.
        billListUrl = newBaoXiuUrl + "/chime/api/v1/bill/house/%s/list?size=10&page=%s";

        billTypesUrl = newBaoXiuUrl + "/chime/api/v1/billType/community/%s/list";

        newBillDetailsUrl = newBaoXiuUrl + "/chime/api/v1/bill/%s";

        upInvoiceInfoUrl = newBaoXiuUrl + "/chime/api/v1/bill/%s/invoice";

        invoiceInfoUrl = newBaoXiuUrl + "/chime/api/v1/manager/bill/%s/invoice";

        billPayUrl = newBaoXiuUrl + "/chime/api/v1/bill/paybill/pay/%s/qrcode/%s/prepay";

        zero_bill_pay_url = newBaoXiuUrl + "/chime/api/v1/bill/%s/pay/zero";

        appVersionUrl = aliyunPushUrl +"/api/v1/version";

        loginUrl = url_sso + "/v1/login/%s";

        registYzmUrl = url_sso + "/v1/user/verify_code/%s";

        userRegistUrl = url_sso + "/v1/user";

        allVerifyHouseUrl =  url_sso + "/v1/role/community/house";

        permissionUrl = url_sso + "/v1/user/permission";

        find_psw_yzmUrl = url_sso + "/v1/user/%s/reset_code/";

        find_pswUrl = url_sso + "/v1/user/%s/reset_code/%s";

        reSetPswUrl = url_sso + "/v1/user/%s/password/reset";

        communityDetailsUrl = newBaoXiuUrl + "/chime/api/v1/community/%s";

        houseListUrl = url_sso + "/v1/role/community/%s/house";

        uploadPicUrl = newBaoXiuUrl + "/chime/api/v1/upload";

        baoxiuUrl = newBaoXiuUrl + "/chime/api/v1/repairTask/";

        baoxiuDetailsUrl = newBaoXiuUrl + "/chime/api/v2/repairTask/%s";

        baoxiuPayUrl = newBaoXiuUrl + "/chime/api/v1/repairTask/%s/pay/%s/qrcode/false/prepay";

        userAvatarUrl = url_sso + "/v1/user/avatar";

        userNicNameUrl = url_sso + "/v1/user/nick";

        updatePswUrl = url_sso + "/v1/user/password";

        loginOutUrl = url_sso + "/v1/logout";

        houseInfoUrl = newBaoXiuUrl + "/chime/api/v1/community/house/%s";

        advertListUrl = newBaoXiuUrl + "/chime/api/v1/adv/community/%s";

        // Takes four values in order: two path segments after "location", then size and page.
        locationCommunityListUrl = newBaoXiuUrl + "/chime/api/v1/community/list/location/%s/%s?size=%s&page=%s";

        communityQueryUrl = newBaoXiuUrl + "/chime/api/v1/community/query";

        areaListByCommunityUrl = newBaoXiuUrl + "/chime/api/v1/manager/community/%s/area/list";

        buildListByAreaIdUrl = newBaoXiuUrl + "/chime/api/v1/manager/community/area/%s/building/list";

        unitListByBuildIdUrl = newBaoXiuUrl + "/chime/api/v1/manager/community/building/%s/unit/list";

        houseListByUnitIdUrl = newBaoXiuUrl + "/chime/api/v1/manager/community/unit/%s/house/query";

        verifyHouseInfoUrl = newBaoXiuUrl + "/chime/api/v1/house/%s/auth/mask";

        verifyHouseUrl = newBaoXiuUrl + "/chime/api/v1/house/%s/auth/%s/role/%s";

        // The resource value is followed directly by app_id and "_index.html", so the resource
        // must already end with whatever separator it needs.
        baoxiuPriceUrl = AppContext.get().getResources().getString(R.string.baoxiuPriceUrl) + app_id +"_index.html?community_guid=%s";

        noticeListByCommunityGuidUrl = newBaoXiuUrl + "/chime/api/v1/announcement/community/%s/list?size=10&page=%s";

        noticeListByHouseGuidUrl = newBaoXiuUrl + "/chime/api/v1/announcement/house/%s/list?size=10&page=%s";

        // Three placeholders, filled in order as token, annguid and appid.
        propertyNoticeDetelsPage = AppContext.get().getResources().getString(R.string.propertyNoticeDetelsPageUrl) + "?token=%s&annguid=%s&appid=%s";

        messageListUrl = newBaoXiuUrl + "/chime/api/v1/notify/type/%s/house/%s/list?size=10&page=%s";

        downLoadAppQrCodeUrl = "http://d.appvendor.example/d.html?cid="+cid;

        baoXiuListUrl = newBaoXiuUrl + "/chime/api/v3/repairTask/status/%s?size=%s&page=%s";

        passportWhiteListUrl = passportWhiteListHost + "/chime/api/v1/manager/community/qianding";

        // Session state loads last, after all URLs are built, so the user, community and role
        // getters return saved values from the first use of the class.
        initUm();

        initUser();

        initCommunity();

        initRole();

        url_menjin = "http://203.0.113.11:10080/zhima/api";

        // Overrides the field initializer, leaving hasWXPay false once initialization ends.
        hasWXPay = false;

    }

}
