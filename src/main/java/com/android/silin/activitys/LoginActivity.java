/*
 * Runs a two-page login and registration screen in a ViewPager, with a tab underline that slides
 * between the two tabs. Login checks the input, hashes the password with MD5 and calls the account
 * service, then loads the user's verified houses. With one house it looks up that house's
 * community, then its permissions. With several it opens HouseActivity for result 100, and with
 * none it goes straight to permissions using the stored community. The fields user, house,
 * community and permission carry state across these async callbacks, and each step hands its
 * result to MainActivity's static refresh methods before finishing. Registration requests an SMS
 * code and passes the phone and hashed password on to VerifyCodeActivity.
 */
package com.android.silin.activitys;

import android.content.Intent;
import android.graphics.Matrix;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.silin.Constant;
import com.android.silin.beans.Community;
import com.android.silin.beans.House;
import com.android.silin.beans.HttpErrorResult;
import com.android.silin.beans.TO_User;
import com.android.silin.beans.UserPermission;
import com.android.silin.beans.UserRole;
import com.android.silin.silin_user_identity.HouseActivity;
import com.android.silin.silin_utils.CommunityUtils;
import com.android.silin.silin_utils.HouseUtils;
import com.android.silin.silin_utils.PermissionUtils;
import com.android.silin.silin_utils.UserAccountUtils;
import com.android.silin.utils.LogUtils;
import com.android.silin.utils.MD5Util;
import com.android.silin.utils.PreferenceUtil;
import com.android.silin.utils.StringUtils;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.silinkeji.dongya.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;

/**
 * 登录注册
 */
@NBSInstrumented
public class LoginActivity extends BaseActivity {
    public static String tag = "LoginActivity";
    /**
     * Set in initData and cleared in onDestroy, so other screens can reach the live login screen;
     * it is null when none exists.
     */
    public static LoginActivity instance;
    @ViewInject(R.id.progressHint)
    private LinearLayout progressHint;

    @ViewInject(R.id.tv_main_title)
    public TextView tv_main_title;

    @ViewInject(R.id.tv_main_back)
    public TextView tv_main_back;

    @ViewInject(R.id.viewPagerId)
    public ViewPager viewPagerId;

    @ViewInject(R.id.loginBtnId)
    public TextView loginBtnId;
    @ViewInject(R.id.registBtnId)
    public TextView registBtnId;
    @ViewInject(R.id.tab_lineId)
    public TextView tab_lineId;

    /**
     * The pages in pager order: index 0 is the login page and index 1 is the registration page,
     * matching the tab positions used by changeSelectBtn.
     */
    private List<View> listViews;
    private EditText et_phoneId, et_pswId;
    /**
     * The registration page inflates the same layout as the login page, so these r_ fields hold
     * that second page's copies of the same view IDs.
     */
    private EditText r_et_phoneId, r_et_pswId;

    private Button btn_loginId;
    private Button btnForgetPswId;

    private Button r_btn_loginId;
    private Button r_btnForgetPswId;


    /**
     * Computed in initImageView; because lineWidth is already half the screen width, this always
     * comes out as 0.
     */
    private int offset = 0;// 动画图片偏移量
    /**
     * Distance in pixels the tab underline moves per tab index, used as the animation's x
     * multiplier.
     */
    private int tabLineStep;
    /**
     * Index of the tab the underline currently sits under; changeSelectBtn uses it as the start
     * point of the next animation.
     */
    private int current_index = 0;
    private int lineWidth;

    /**
     * Results of the chained login requests; login clears user, house and permission at the start
     * of each attempt.
     */
    private TO_User user;
    private UserRole house;
    private Community community;
    private UserPermission permission;

    @Override
    public int initLayoutView() {
        return R.layout.activity_login;
    }

    @Override
    public void initViewListener() {
        tv_main_back.setOnClickListener(this);
        loginBtnId.setOnClickListener(this);
        registBtnId.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_main_back:
                // Sets the home page flag on MainActivity when it exists, so leaving via back has
                // the same effect on it as a finished login.
                if (MainActivity.instance != null) {
                    MainActivity.instance.homePage = 1;
                }
                finish();
                break;
            case R.id.loginBtnId:
                changeSelectBtn(0);
                viewPagerId.setCurrentItem(0);
                break;
            case R.id.registBtnId:
                changeSelectBtn(1);
                viewPagerId.setCurrentItem(1);
                break;
            default:
                break;
        }
    }

    @Override
    public void initData() {
        instance = this;
        tv_main_title.setText("登录");
        // Must run before initVPager, because the underline step computed there depends on
        // lineWidth and offset set here.
        initImageView();
        initVPager();
        //优先使用之前登录的手机号
        String tel_last = PreferenceUtil.get().getString("tel_last", "");
        if (tel_last != null) {
            et_phoneId.setText(tel_last);
            et_pswId.requestFocus();
        }
        //再次确定是否有手机号
        String phone = getIntent().getStringExtra("phone");
        String psw = getIntent().getStringExtra("psw");
        if (phone != null) {
            setPhone(phone, psw);
        }
    }

    /**
     * 登录 过程
     *
     * @param tel 手机号
     * @param pwd 密码
     */
    public void login(String tel, final String pwd) {
        // Resets the results of any earlier attempt. community instead starts from the stored
        // community, so a user without houses is checked against the community already chosen.
        user = null;
        house = null;
        permission = null;
        community = Constant.getCommunity();
        // The login button stays disabled until the first response arrives; it is re-enabled
        // before the house lookup, not after the whole chain.
        btn_loginId.setClickable(false);
        progressHint.setVisibility(View.VISIBLE);
        //登录 拿到用户信息
        UserAccountUtils.login(tel, pwd, new UserAccountUtils.LoginCallback() {
            @Override
            public void onSuccess(String resultString) {
                progressHint.setVisibility(View.GONE);
                btn_loginId.setClickable(true);
                user = JSON.parseObject(resultString, TO_User.class);
                if (user != null) {//登录成功
                    // Keeps the hashed password on the user object, and adds a timestamp query to
                    // the avatar URL so each login gets a fresh image URL.
                    user.user.pwd = pwd;
                    user.user.avatar = user.user.avatar + "?time=" + System.currentTimeMillis();
                    HouseUtils.loadAllVerifyHouse(new HouseUtils.HouseCallBack() {
                        @Override
                        public void onSuccess(String resultString) {
                            LogUtils.e(tag, "loadAllVerifyHouse--onSuccess->" + resultString);
                            if (resultString != null) {
                                House houseInfo = JSON.parseObject(resultString, House.class);
                                List<UserRole> houseList = houseInfo.getUserHouse();
                                LogUtils.e(tag, "loadAllVerifyHouse--houseInfo->" + houseList);
                                if (houseList != null && !houseList.isEmpty()) {
                                    // Exactly one house is chosen automatically; two or more need
                                    // a choice from the user in HouseActivity, whose answer comes
                                    // back through onActivityResult with request code 100.
                                    if (houseList.size() == 1) {
                                        house = houseList.get(0);
                                        LogUtils.e(tag, "loadAllVerifyHouse--一个房间->" + house.getCommunityGuid());
                                        getCommunity();
                                    } else {
                                        LogUtils.e(tag, "loadAllVerifyHouse--多个房间->");
                                        toast("登录成功，请选择您的房间");
                                        Intent intent = new Intent(LoginActivity.this, HouseActivity.class);
                                        intent.putExtra("houseList", (Serializable) houseList);
                                        intent.putExtra("type", 1);
                                        startActivityForResult(intent, 100);//跳到选房间页面
                                    }
                                } else {
                                    LogUtils.e(tag, "loadAllVerifyHouse--没有房间信息->");
                                    // With no houses, house stays null, so getPermission falls
                                    // back to the community alone.
                                    getPermission();
                                }
                            }
                        }

                        @Override
                        public void onError(HttpErrorResult error) {
                            LogUtils.e(tag, "loadAllVerifyHouse--onError->" + error.toString());
                            toast("房间信息获取失败");
                        }
                    });
                } else {
                    toast("登录失败");
                }
            }

            @Override
            public void onError(HttpErrorResult error) {
                progressHint.setVisibility(View.GONE);
                toast(error.getMessage());
                btn_loginId.setClickable(true);
            }
        });
    }

    /**
     * 根据房间  查询 小区
     */
    public void getCommunity() {
        CommunityUtils.loadCommunityInfo(house.getCommunityGuid(), new CommunityUtils.CommunityCallback() {
            @Override
            public void onSuccess(String resultString) {
                LogUtils.e(tag, "----**--加载 社区成功!resultString-->" + resultString);
                try {
                    JSONObject obj = new JSONObject(resultString);
                    // The response wraps the community under a "community" key; only that inner
                    // object is mapped to Community.
                    community = JSON.parseObject(obj.getJSONObject("community").toString(), Community.class);
                    LogUtils.e(tag, "----**--加载 社区成功!community-->" + community.toString());
                    if (community != null)
                        getPermission();
                } catch (JSONException e) {
                    e.printStackTrace();
                    toast("社区信息获取失败");
                }
            }

            @Override
            public void onError(HttpErrorResult error) {
                LogUtils.e(tag, "----*getCommunity*--加载 社区失败onError!" + error);
                toast(error.getMessage());
            }
        });
    }

    /**
     * 选社区之后，获取 权限
     */
    public void getPermission() {
        // A null community means none was stored and the single house gave none. The user is still
        // pushed to MainActivity, but permissions and the community are skipped.
        if (community == null) {
            LogUtils.e(tag, "----**--第一次安装，还未选择社区   ");
            MainActivity.onRefreshUser(user);
            toast("登录成功，请选择您的社区！");
            finish();
        } else {
            // houseGuid is null when the user has no single chosen house, so permissions are then
            // requested for the community alone.
            String houseGuid = house == null ? null : house.getHouseGuid();
            LogUtils.e(tag, "----**--登录，加载权限 网络houseGuid--" + houseGuid);
            PermissionUtils.loadPermissionByCommunityGuid(community.getCommunityGuid(), houseGuid, new PermissionUtils.PermissionCallback() {
                @Override
                public void onSuccess(String resultString) {
                    LogUtils.e(tag, "----**--选社区，加载权限 网络  成功--->" + resultString);
                    permission = JSON.parseObject(resultString, UserPermission.class);
                    if (permission != null) {
                        onLogined();
                    } else {
                        toast("权限加载失败");
                    }
                }

                @Override
                public void onError(HttpErrorResult result) {
                    LogUtils.e(tag, result.toString());
                    toast(result.getMessage());
                }
            });
        }
    }


    /**
     * Final step of a successful login: pushes the user, then whichever of community, house and
     * permission were loaded, into MainActivity, and closes the screen.
     */
    public void onLogined() {
        MainActivity.onRefreshUser(user);
        if (MainActivity.instance != null) {
            MainActivity.instance.homePage = 1;
        }
        if (community != null) {
            toast("登录成功，欢迎回来！");
            MainActivity.onRefreshCommunity(community);
            if (house != null)
                MainActivity.onRefreshRole(house);
            if (permission != null)
                MainActivity.onRefreshPermission(permission);
        } else {
            toast("登录成功，请选择您的社区！");
        }
        finish();
    }


    /**
     * psw is accepted but not used; the password field is always cleared, so the user must type it
     * again for the given phone.
     */
    public void setPhone(String phone, String psw) {
        if (phone != null) {
            et_phoneId.setText(phone);
            et_pswId.setText("");
            et_pswId.requestFocus();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.e(tag, "onActivityResult-requestCode->" + requestCode + "--resultCode->" + resultCode + "--data-->" + data);
        // Only the house picker's result is handled, and only with result code 200. Any other code
        // leaves this screen open with the loaded user not yet pushed to MainActivity.
        if (requestCode == 100 && resultCode == 200) {
            if (data != null) {
                MainActivity.onRefreshUser(user);
                finish();
            } else {
                // Without result data, the home page flag is also reset before closing, matching
                // the back button.
                MainActivity.onRefreshUser(user);
                if (MainActivity.instance != null) {
                    MainActivity.instance.homePage = 1;
                }
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance = null;
    }

    /**
     * 初始化导航栏
     **/
    private void initImageView() {
        // Splits the screen width between the two tabs. For example, a 1080 px wide screen gives
        // lineWidth 540 and offset (540 − 540) / 2 = 0.
        DisplayMetrics dm = new DisplayMetrics();//获取分辨率
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;// 获取分辨率宽度
        lineWidth = screenW / 2;
        tab_lineId.setWidth(lineWidth);

        offset = (screenW / 2 - lineWidth) / 2;// 计算偏移量
        Matrix matrix = new Matrix();
        matrix.postTranslate(offset, 0);
    }

    /**
     * 初始化 ViewPager 登录 注册
     */
    private void initVPager() {
        listViews = new ArrayList<>();
        LayoutInflater mInflater = getLayoutInflater();
        // Both pages come from the same layout; the login page shows the forgot-password button
        // and labels its main button for login.
        View loginView = mInflater.inflate(R.layout.view_login_or_regist, null);
        et_phoneId = (EditText) loginView.findViewById(R.id.et_phoneId);
        et_pswId = (EditText) loginView.findViewById(R.id.et_pswId);
        btn_loginId = (Button) loginView.findViewById(R.id.btn_loginId);
        btnForgetPswId = (Button) loginView.findViewById(R.id.btnForgetPswId);
        btnForgetPswId.setVisibility(View.VISIBLE);
        et_phoneId.setHint("请输入手机号");
        et_pswId.setHint("请输入密码");
        btn_loginId.setText("登录");
        btn_loginId.setOnClickListener(new View.OnClickListener() {//登录
            @Override
            public void onClick(View v) {
                String tel = et_phoneId.getText().toString();
                String pwd = et_pswId.getText().toString();
                if (StringUtils.isEmpty(tel)) {
                    toast("请输入手机号码!");
                    et_phoneId.requestFocus();
                } else if (!StringUtils.validateMobileNO(tel)) {
                    toast("请输入正确的手机号码!");
                    et_phoneId.requestFocus();
                } else if (StringUtils.isEmpty(pwd)) {
                    toast("请输入密码!");
                    et_pswId.requestFocus();
                } else {
                    // Only the MD5 hash of the password is sent; the raw text never leaves this
                    // listener.
                    String password = MD5Util.encode(pwd);
                    //输入合法
                    login(tel, password);
                }
            }
        });

        //忘记密码
        btnForgetPswId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, FindPswActivity.class));
            }
        });

        listViews.add(loginView);

        // The second copy becomes the registration page: the forgot-password button is hidden and
        // the main button starts the verify-code step.
        View registView = mInflater.inflate(R.layout.view_login_or_regist, null);
        r_et_phoneId = (EditText) registView.findViewById(R.id.et_phoneId);
        r_et_pswId = (EditText) registView.findViewById(R.id.et_pswId);
        r_btn_loginId = (Button) registView.findViewById(R.id.btn_loginId);
        r_btnForgetPswId = (Button) registView.findViewById(R.id.btnForgetPswId);
        r_btnForgetPswId.setVisibility(View.GONE);
        r_et_phoneId.setHint("请输入您的手机号码");
        r_et_pswId.setHint("请设置您的登录密码");
        r_btn_loginId.setText("下一步");

        r_btn_loginId.setOnClickListener(new View.OnClickListener() {//注册
            @Override
            public void onClick(View v) {
                getVerifyCode();
            }
        });

        listViews.add(registView);

        viewPagerId.setAdapter(new MyPagerAdapter(listViews));
        viewPagerId.setCurrentItem(0);
        // A limit of 2 keeps both pages alive at all times, so the views held in the fields are
        // never destroyed while this screen is shown.
        viewPagerId.setOffscreenPageLimit(2);
        // With offset 0 the step equals lineWidth, so on a 1080 px screen moving to tab 1 slides
        // the underline from x 0 to x 540.
        tabLineStep = offset * 2 + lineWidth;// 页卡1 -> 页卡2 偏移量
        viewPagerId.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Swiping keeps the underline and title in step with the page, the same as tapping
                // the tab buttons.
                changeSelectBtn(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * 获取验证码
     */
    private void getVerifyCode() {
        final String phone = r_et_phoneId.getText().toString();
        // Blank or whitespace-only input is rejected before any request is sent; unlike login, the
        // phone format is not checked here.
        if (phone == null || "".equals(phone) || "".equals(phone.trim())) {
            toast("请输入您的手机号");
            return;
        }
        final String psw = r_et_pswId.getText().toString();
        if (psw == null || "".equals(psw) || "".equals(psw.trim())) {
            toast("请设置您的登录密码");
            return;
        }
        progressHint.setVisibility(View.VISIBLE);
        UserAccountUtils.loadRegistVerifyCode(phone, new UserAccountUtils.VerifyCodeCallback() {
            @Override
            public void onSuccess(String resultString) {
                progressHint.setVisibility(View.GONE);
                LogUtils.e(tag, "getCode-onSuccess-" + resultString);
                r_btn_loginId.setClickable(true);
                toast("短信验证码已发送！");
                Intent intent = new Intent(LoginActivity.this, VerifyCodeActivity.class);
                intent.putExtra("phone", phone);
                // The password is hashed here and sent on to VerifyCodeActivity, which goes on
                // with registration; this screen then closes.
                intent.putExtra("psw", MD5Util.encode(psw));
                startActivity(intent);
                finish();
            }

            @Override
            public void onError(HttpErrorResult result) {
                progressHint.setVisibility(View.GONE);
                LogUtils.e(tag, "getCode--onError->" + result.toString());
                // Falls back to a fixed message when the server error carries no text.
                if (result.getMessage() == null)
                    toast("获取短信验证码失败！");
                else
                    toast(result.getMessage());
            }
        });
    }

    /**
     * 导航栏 动画
     *
     * @param position
     */
    private void changeSelectBtn(int position) {
        // The start x uses current_index before it is updated, so the underline slides from the
        // old tab to the new one. For example, going from 0 to 1 with a 540 px step runs from 0 to
        // 540.
        TranslateAnimation animation = new TranslateAnimation(tabLineStep * current_index, tabLineStep * position, 0, 0);
        // Without fill-after the underline would jump back to its layout position once the
        // animation ends.
        animation.setFillAfter(true);// true:图片停在动画结束位置
        animation.setDuration(500);
        tab_lineId.startAnimation(animation);
        current_index = position;
        if (position == 0) {
            tv_main_title.setText("登录");
            // This always changes the login page's forgot-password button; the registration page's
            // copy stays hidden.
            btnForgetPswId.setVisibility(View.VISIBLE);
        } else {
            tv_main_title.setText("注册");
            btnForgetPswId.setVisibility(View.GONE);
        }
    }

    /**
     * Serves the two prebuilt page views directly, with no recycling; each view is its own page
     * key.
     */
    public class MyPagerAdapter extends PagerAdapter {
        public List<View> mListViews;

        public MyPagerAdapter(List<View> mListViews) {
            this.mListViews = mListViews;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(mListViews.get(position));// 删除页卡
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {  // 这个方法用来实例化页卡
            // The same view object is added back each time a page is shown; destroyItem removes it
            // first, so it never has two parents.
            container.addView(mListViews.get(position), 0);// 添加页卡
            return mListViews.get(position);
        }

        @Override
        public int getCount() {
            return mListViews.size();// 返回页卡的数量
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The pager matches a page to its key by identity, which works because instantiateItem
            // returns the view itself.
            return view == object;
        }
    }
}
