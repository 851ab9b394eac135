/*
 * Final step of a four-step house verification screen: it shows the unmasked ends of a phone mask,
 * collects four digit entries and a chosen role, and submits them with the house GUID. initData
 * reads the houseGuid and mask extras. Click handling records the role and the digits.
 * doVerifyHouse sends them through HouseUtils. On success the returned role is pushed to
 * MainActivity, permissions for that role's house are reloaded, and only after that reload
 * succeeds are this activity and Verify1Activity closed.
 */
package com.android.silin.silin_user_identity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.silin.Constant;
import com.android.silin.activitys.BaseActivity;
import com.android.silin.activitys.MainActivity;
import com.android.silin.beans.HttpErrorResult;
import com.android.silin.beans.UserPermission;
import com.android.silin.beans.UserRole;
import com.android.silin.silin_utils.HouseUtils;
import com.android.silin.silin_utils.PermissionUtils;
import com.android.silin.utils.LogUtils;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.silinkeji.dongya.R;

import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;

@NBSInstrumented
public class Verify2Activity extends BaseActivity {

    /**
     * Log tag used by every LogUtils call in this class.
     */
    public static String tag = Verify2Activity.class.getSimpleName();

    @ViewInject(R.id.tv_main_title)
    private TextView tv_main_title;
    @ViewInject(R.id.tv_main_back)
    private TextView tv_main_back;
    @ViewInject(R.id.btn_verifyId)
    private Button btn_verifyId;

    /**
     * tel_startNum shows the leading unmasked characters of the phone mask and tel_endNum shows
     * its tail, each character followed by a space.
     */
    @ViewInject(R.id.tel_startNum)
    private TextView tel_startNum;
    @ViewInject(R.id.tel_endNum)
    private TextView tel_endNum;

    /**
     * Four entry fields whose texts are joined in the order et_num1 to et_num4 to form the code
     * sent for verification.
     */
    @ViewInject(R.id.et_num1)
    private EditText et_num1;
    @ViewInject(R.id.et_num2)
    private EditText et_num2;
    @ViewInject(R.id.et_num3)
    private EditText et_num3;
    @ViewInject(R.id.et_num4)
    private EditText et_num4;

    /**
     * Role choices; tapping one sets roleName and shows only the matching check image below.
     */
    @ViewInject(R.id.rel_houseowner)
    private RelativeLayout rel_houseowner;
    @ViewInject(R.id.rel_family)
    private RelativeLayout rel_family;
    @ViewInject(R.id.rel_renter)
    private RelativeLayout rel_renter;

    @ViewInject(R.id.img_houseowner)
    private ImageView img_houseowner;
    @ViewInject(R.id.img_family)
    private ImageView img_family;
    @ViewInject(R.id.img_renter)
    private ImageView img_renter;

    //  身份角色名称
    private String roleName;

    /**
     * houseGuid comes from the launching intent; code is assembled on submit and read by
     * doVerifyHouse.
     */
    private String houseGuid;
    private String code;

    @Override
    public int initLayoutView() {
        return R.layout.activity_verify2;
    }

    @Override
    public void initViewListener() {
        tv_main_back.setOnClickListener(this);
        btn_verifyId.setOnClickListener(this);

        rel_houseowner.setOnClickListener(this);
        rel_family.setOnClickListener(this);
        rel_renter.setOnClickListener(this);
    }

    @Override
    public void initData() {
        tv_main_title.setText("认证（4／4）");

        // Both extras are expected here; a missing mask makes toCharArray below throw before
        // anything is shown.
        houseGuid = getIntent().getStringExtra("houseGuid");
        String mask = getIntent().getStringExtra("mask");
        LogUtils.e(tag, "--mask-->" + mask);

        char[] maskChars = mask.toCharArray();
        LogUtils.e(tag, "--strs-->" + maskChars.length);
        // Example: mask 138****5678 has eleven characters, so tel_startNum gets 1, 3 and 8, index
        // 4 is skipped as an asterisk, tel_endNum gets 7 and 8 from indices 9 and 10, and indices
        // 5 to 8 appear in neither view.
        for (int i = 0; i < maskChars.length; i++) {
            // "*".endsWith(c) is true only when c is the asterisk itself, so masked positions
            // among indices 0 to 4 are left out.
            if (i <= 4 && !"*".endsWith(maskChars[i] + "")) {
                tel_startNum.append(maskChars[i] + " ");
            }

            // Every character from index 9 to the end goes to tel_endNum without filtering; the
            // upper bound only repeats the loop condition.
            if (9 <= i && i < maskChars.length) {
                tel_endNum.append(maskChars[i] + " ");
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_main_back:
                this.finish();
                break;
            // Each role branch leaves exactly one check image visible, so the display always
            // matches the single stored roleName.
            case R.id.rel_houseowner:
                roleName = "houseowner";
                img_houseowner.setVisibility(View.VISIBLE);
                img_family.setVisibility(View.GONE);
                img_renter.setVisibility(View.GONE);
                break;
            case R.id.rel_family:
                roleName = "family";
                img_houseowner.setVisibility(View.GONE);
                img_family.setVisibility(View.VISIBLE);
                img_renter.setVisibility(View.GONE);
                break;
            case R.id.rel_renter:
                roleName = "renter";
                img_houseowner.setVisibility(View.GONE);
                img_family.setVisibility(View.GONE);
                img_renter.setVisibility(View.VISIBLE);
                break;
            // Checks run in field order and stop at the first empty field, then at a missing role;
            // only when all five pass is the code built and sent.
            case R.id.btn_verifyId:
                String num1 = et_num1.getText().toString();
                // "".endsWith(s) is true only for an empty s, so this rejects a blank field.
                if (num1 == null || "".endsWith(num1)) {
                    toast("请补全手机号");
                    return;
                }
                String num2 = et_num2.getText().toString();
                if (num2 == null || "".endsWith(num2)) {
                    toast("请补全手机号");
                    return;
                }
                String num3 = et_num3.getText().toString();
                if (num3 == null || "".endsWith(num3)) {
                    toast("请补全手机号");
                    return;
                }

                String num4 = et_num4.getText().toString();
                if (num4 == null || "".endsWith(num4)) {
                    toast("请补全手机号");
                    return;
                }
                if (roleName == null || "".endsWith(roleName)) {
                    toast("请选择您的身份");
                    return;
                }
                // Example: entries 5, 6, 7 and 8 give the code 5678.
                code = (num1 + num2 + num3+ num4);
                doVerifyHouse();
                break;
        }
    }

    /**
     * Sends houseGuid, code and roleName together, so all three must be set by the click handler
     * before this runs.
     */
    private void doVerifyHouse() {
        HouseUtils.veriFyHouse(houseGuid, code, roleName, new HouseUtils.VerifyHouseCallback() {
            @Override
            public void onSuccess(String resultString) {
                LogUtils.e(tag, "doVerifyHouse--onSuccess-->" + resultString);
                try {
                    JSONObject js = new JSONObject(resultString);
                    // A response without a userRole object throws here and lands in the catch,
                    // which tells the user that verification failed.
                    JSONObject roleJson = js.getJSONObject("userRole");
                    // fastjson maps the userRole object onto UserRole; the house GUID used for the
                    // permission reload below comes from this role, not from the intent.
                    UserRole role = JSON.parseObject(roleJson.toString(), UserRole.class);
                    LogUtils.e(tag, "doVerifyHouse--role-->" + role);

                    MainActivity.onRefreshRole(role);

                    // homePage is written only when a MainActivity instance exists.
                    if (MainActivity.instance != null) {
                        MainActivity.homePage = 1;
                    }
                    // Permissions are fetched for the current community and the role's house; the
                    // screens close only inside this second request's success handler.
                    PermissionUtils.loadPermissionByCommunityGuid(Constant.getCommunityGuid(), role.getHouseGuid(), new PermissionUtils.PermissionCallback() {
                        @Override
                        public void onSuccess(String resultString) {
                            toast("房间认证成功");
                            // A null parse result leaves the stored permissions untouched, though
                            // the success toast has already shown.
                            UserPermission to_permission = JSON.parseObject(resultString, UserPermission.class);
                            if (to_permission != null) {
                                MainActivity.onRefreshPermission(to_permission);
                            }
                            // Closes the earlier verification step as well, then this one.
                            if (Verify1Activity.instance != null) {
                                Verify1Activity.instance.finish();
                            }
                            Verify2Activity.this.finish();
                        }

                        @Override
                        public void onError(HttpErrorResult result) {
                        }
                    });
                } catch (Exception e) {
                    // Any exception thrown by the parsing or the calls above ends here with the
                    // failure toast, and this screen stays open.
                    e.printStackTrace();
                    toast("房间认证失败");
                }
            }

            @Override
            public void onError(HttpErrorResult result) {
                // Server or network errors show the message carried by HttpErrorResult and leave
                // the screen open for another attempt.
                LogUtils.e(tag, "doVerifyHouse--onError-->" + result.toString());
                toast(result.getMessage());
            }
        });
    }
}
