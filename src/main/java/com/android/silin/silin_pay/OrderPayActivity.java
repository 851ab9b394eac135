/*
 * Shows the amount to pay, and the pay button posts one pay request for the bill. The reply's
 * bill.payStatus decides success or fail, and any error counts as fail. The back arrow and the
 * system back both answer "cancel". Each exit goes through finishWith, so the caller always gets a
 * result.
 */
package com.android.silin.silin_pay;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.silin.CommonHttpRequest;
import com.android.silin.Constant;
import com.android.silin.activitys.BaseActivity;
import com.android.silin.beans.HttpErrorResult;
import com.android.silin.utils.AmountFormatUtils;
import com.android.silin.utils.LogUtils;
import com.silinkeji.dongya.R;

import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;

/**
 * Pays a bill. Started for a result with "totalAmount" (double), "billNo" and "pageFrom"; answers
 * with the extra "pay_result": success, fail or cancel. The payment goes through the backend's pay
 * endpoint (billPayUrl); the bill is paid only when it answers PAID.
 */
public class OrderPayActivity extends BaseActivity {

    @ViewInject(R.id.tv_main_back)
    private TextView tv_main_back;

    @ViewInject(R.id.tv_main_title)
    private TextView tv_main_title;

    @ViewInject(R.id.tv_pay_amount)
    private TextView tv_pay_amount;

    @ViewInject(R.id.btn_payId)
    private Button btn_payId;

    @Override
    public int initLayoutView() {
        return R.layout.activity_order_pay;
    }

    @Override
    public void initViewListener() {
        tv_main_back.setOnClickListener(this);
        btn_payId.setOnClickListener(this);
    }

    @Override
    public void initData() {
        tv_main_title.setText("支付");
        // The amount comes from the intent, shown as "￥" plus formatDouble5 of it; a missing extra
        // shows 0.
        tv_pay_amount.setText("￥" + AmountFormatUtils.formatDouble5(getIntent().getDoubleExtra("totalAmount", 0)));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_main_back:
                // Leaving counts as a cancel rather than a failure.
                finishWith("cancel");
                break;
            case R.id.btn_payId:
                pay();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called; finishWith both sets the result and finishes, so that covers the
        // exit.
        finishWith("cancel");
    }

    private void pay() {
        // The bill number fills the first placeholder of billPayUrl and the literal false fills
        // the second.
        String url = String.format(Constant.billPayUrl, getIntent().getStringExtra("billNo"), false);
        CommonHttpRequest.get().requestDataPost(url, null, true, new CommonHttpRequest.RequestCallBack() {
            @Override
            public void onSuccess(String resultString) {
                LogUtils.e("OrderPayActivity", "--pay--onSuccess->" + resultString);
                String payStatus = null;
                try {
                    // The pay state is read from bill.payStatus. If bill or payStatus is missing
                    // or the body is not JSON, the exception is caught and payStatus stays null,
                    // which counts as fail.
                    payStatus = new JSONObject(resultString).getJSONObject("bill").getString("payStatus");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Only the exact text "PAID" is a success; a reply such as
                // {"bill":{"payStatus":"UNPAID"}} gives fail.
                if ("PAID".equals(payStatus)) {
                    finishWith("success");
                } else {
                    finishWith("fail");
                }
            }

            @Override
            public void onError(HttpErrorResult result) {
                LogUtils.e("OrderPayActivity", "--pay--onError->" + result.toString());
                // Any request error is reported to the caller as a failed payment.
                finishWith("fail");
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onCancelled(String resultString) {
            }
        });
    }

    private void finishWith(String payResult) {
        // The result code is RESULT_OK even for fail and cancel, so callers must read "pay_result"
        // to learn what happened.
        setResult(RESULT_OK, new Intent().putExtra("pay_result", payResult));
        finish();
    }
}
