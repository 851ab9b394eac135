package com.android.silin.silin_pay;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.android.silin.activitys.BaseActivity;
import com.android.silin.utils.AmountFormatUtils;
import com.silinkeji.dongya.R;

import org.xutils.view.annotation.ViewInject;

/**
 * Pays a bill. Started for a result with "totalAmount" (double), "billNo" and "pageFrom"; answers
 * with the extra "pay_result": success, fail or cancel.
 */
public class OrderPayActivity extends BaseActivity {

    @ViewInject(R.id.tv_main_back)
    private TextView tv_main_back;

    @ViewInject(R.id.tv_main_title)
    private TextView tv_main_title;

    @ViewInject(R.id.tv_pay_amount)
    private TextView tv_pay_amount;

    @Override
    public int initLayoutView() {
        return R.layout.activity_order_pay;
    }

    @Override
    public void initViewListener() {
        tv_main_back.setOnClickListener(this);
    }

    @Override
    public void initData() {
        tv_main_title.setText("支付");
        tv_pay_amount.setText("￥" + AmountFormatUtils.formatDouble5(getIntent().getDoubleExtra("totalAmount", 0)));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_main_back:
                finishWith("cancel");
                break;
        }
    }

    @Override
    public void onBackPressed() {
        finishWith("cancel");
    }

    private void finishWith(String payResult) {
        setResult(RESULT_OK, new Intent().putExtra("pay_result", payResult));
        finish();
    }
}
