/*
 * Shows one bill's amounts and line items, lets the user choose an invoice, and starts payment.
 * initData reads the bill number from the launching intent and calls getData, which fetches the
 * bill through BillUtils, rebuilds both row lists and the amount labels, and shows or hides the
 * pay bar by payStatus. The invoice row's label text doubles as shared state: "开取" means invoice
 * data is held and must be uploaded before paying. Invoice choices return under request 510,
 * payment outcomes return through a pay_result extra, and a successful payment reloads the bill
 * and later broadcasts a refresh.
 */
package com.android.silin.silin_bill;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.silin.CommonHttpRequest;
import com.android.silin.Constant;
import com.android.silin.activitys.BaseActivity;
import com.android.silin.beans.BillDetailsItem;
import com.android.silin.beans.HttpErrorResult;
import com.android.silin.beans.Invoice;
import com.android.silin.silin_pay.OrderPayActivity;
import com.android.silin.silin_utils.BillUtils;
import com.android.silin.utils.AmountFormatUtils;
import com.android.silin.utils.DialogBuildUtils;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.silinkeji.dongya.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;

/****
 * 账单详情页面
 */
@SuppressLint("DefaultLocale")
@NBSInstrumented
public class NewBillDetailsActivity extends BaseActivity {
    @ViewInject(R.id.tv_main_back)
    private TextView tv_main_back;
    @ViewInject(R.id.tv_main_title)
    private TextView tv_main_title;
    @ViewInject(R.id.tv_billAmountTab)
    private TextView tv_billAmountTab;
    @ViewInject(R.id.billAmountId)
    private TextView billAmountId;
    @ViewInject(R.id.tv_linview)
    private TextView tv_linview;
    @ViewInject(R.id.linearViewContenerId)
    private LinearLayout linearViewContenerId;
    @ViewInject(R.id.rel_bottom_Id)
    private RelativeLayout rel_bottom_Id;
    @ViewInject(R.id.realPaymentId)
    private TextView realPaymentId;
    @ViewInject(R.id.btn_payId)
    private Button btn_payId;
    @ViewInject(R.id.lin_goInvoiceId)
    private LinearLayout lin_goInvoiceId;
    @ViewInject(R.id.invoiceInfoId)
    private TextView invoiceInfoId;
    @ViewInject(R.id.lin_billDetailsId)
    private LinearLayout lin_billDetailsId;
    @ViewInject(R.id.Lin_bill_details_contanerId)
    private LinearLayout Lin_bill_details_contanerId;
    @ViewInject(R.id.rel_invoiceId)
    private RelativeLayout rel_invoiceId;
    /**
     * Read once from the "billNo" extra in initData and used in every request and in the extras
     * handed to the invoice and payment screens.
     */
    private String billNo;
    /** 账单实收 */
    private double totalAmount;
    /**
     * Filled only from InvoiceActivity's result and passed back to it only while the label reads
     * "开取"; set to null when the user picks "不开取".
     */
    private ArrayList<Invoice> invoiceInfoList;
    /**
     * Raw invoice JSON from InvoiceActivity's "body" extra, spliced unparsed into the upload body
     * by upInvoiceInfo.
     */
    private String bodyInvoce;
    @SuppressLint("UseSparseArrays")
    private boolean isLoading = false;
    /**
     * Summary rows from the last successful load, kept in a field because initUIWithData reads it
     * there instead of taking a parameter.
     */
    private List<BillDetailsItem> billItem;
    /**
     * Set after a reported payment success so that leaving through the back view sends the refresh
     * broadcast once, then it is cleared.
     */
    private boolean isPaySuccess;
    /**
     * Static handle to the live page, assigned in initData and cleared in onDestroy, so other
     * classes can reach it only while it exists.
     */
    public static NewBillDetailsActivity currentInstance;
    @Override
    public int initLayoutView() {
        return R.layout.activity_bill_detiles;
    }
    
    @Override
    public void initData() {
    	// Assigned before loading so the handle is available while the first request is still
    	// running.
    	currentInstance = this;
        tv_main_title.setText("账单详情");
        billNo = getIntent().getStringExtra("billNo");
        // False keeps the page open even if the bill is already paid; every call shown here passes
        // false.
        getData(false);
    }
    @Override
    public void initViewListener() {
        tv_main_back.setOnClickListener(this);
        btn_payId.setOnClickListener(this);
        lin_goInvoiceId.setOnClickListener(this);
    }
    @SuppressLint("ShowToast")
    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.tv_main_back:
                // The broadcast goes out on leaving, not at payment time, and only once per
                // success because the flag is reset.
                if (isPaySuccess) {
                    sendBroadcast(new Intent("isPayedSuccess place fresh data!"));
                    isPaySuccess = false;
                }
                finish();
                break;
            case R.id.lin_goInvoiceId:// 发票开取
                Intent intentInvoice = new Intent(NewBillDetailsActivity.this, InvoiceActivity.class);
                intentInvoice.putExtra("billNo", billNo);
                // The current label ("开取" or "不开取") is sent so InvoiceActivity starts from the
                // user's last choice.
                intentInvoice.putExtra("isTakeInvoice", invoiceInfoId.getText().toString());
                // A saved invoice list is only resent when the label says one is in use and a list
                // actually exists.
                if (invoiceInfoId.getText().toString().equals("开取") && invoiceInfoList != null) {
                    intentInvoice.putExtra("invoiceInfo", invoiceInfoList);
                }
                // 510 is the request code onActivityResult matches, together with result code 200,
                // to take the invoice choice back.
                startActivityForResult(intentInvoice, 510);
                break;
            case R.id.btn_payId:
                // The upload is started here, but the code continues to the payment step without
                // waiting for its callback.
                if (invoiceInfoId.getText().toString().equals("开取")) {
                    upInvoiceInfo();
                }
                // ---------账单支付---------
                if (totalAmount == 0) {//0金额账单不走在线支付
                    // The bill number is formatted into the URL template and no body is sent.
                    CommonHttpRequest.get().requestDataPost(String.format(Constant.zero_bill_pay_url, billNo), null, true,
                            new CommonHttpRequest.RequestCallBack() {
								
								@Override
								public void onSuccess(String resultString) {
									 Log.e("NewBillDetailsActivity", "-0金额账单销账成功---" + resultString);
									 Toast.makeText(NewBillDetailsActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
									 // Unlike the online path, the zero-amount path broadcasts at
									 // once instead of setting isPaySuccess.
									 sendBroadcast(new Intent("isPayedSuccess place fresh data!"));
									 // Reloading shows the new PAID state, which hides the pay bar
									 // and invoice row.
									 getData(false);
								}
								
								@Override
								public void onFinished() {
								}
								
								@Override
								public void onError(HttpErrorResult result) {
									 Log.e("NewBillDetailsActivity", "-0金额账单销账失败---" + result.toString());
									 Toast.makeText(NewBillDetailsActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
								}
								
								@Override
								public void onCancelled(String resultString) {
								}
							});
                } else {
                    // Non-zero bills go to OrderPayActivity with the amount, bill number and a
                    // "billPay" origin tag; its result comes back with a pay_result extra.
                    Intent intent = new Intent(NewBillDetailsActivity.this, OrderPayActivity.class);
                    intent.putExtra("totalAmount", totalAmount);
                    intent.putExtra("billNo", billNo);
                    intent.putExtra("pageFrom", "billPay");
                    startActivityForResult(intent, 650);
                }
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        currentInstance = null;
    }

    /**
     * Loads the bill and redraws the page. isLoading drops a call made while a request is running,
     * and both callbacks clear it. When finishIfPaid is true and the bill comes back PAID, the page closes.
     */
    private void getData(final boolean finishIfPaid) {
        // Drops a reload requested while one is in flight, e.g. a pay success arriving during the
        // first load; the dropped call is not retried.
        if (isLoading)
            return;
        isLoading = true;
        final Dialog progressDialog = new DialogBuildUtils(NewBillDetailsActivity.this, DialogBuildUtils.DialogStyle.ProgressDialog).setTitle("提示")
                .setMessage("正在加载账单信息").create();
        progressDialog.show();
        BillUtils.loadBillDetails(billNo, new BillUtils.BillCallback() {
            @Override
            public void onError(HttpErrorResult result) {
                Log.e("NewBillDetailsActivity", "---账单详情--onFail--" + result.toString());
                isLoading = false;
                progressDialog.dismiss();
                NewBillDetailsActivity.this.finish();
                NewBillDetailsActivity.this.toast("没有找到账单信息！");
            }

            @Override
            public void onSuccess(String resultString) {
				Log.e("NewBillDetailsActivity", "-onCompleted--账单详情----" + resultString);
				 isLoading = false;
                 progressDialog.dismiss();
                 // A null body leaves the previous rows and labels untouched.
                 if (resultString != null ) {
                     try {
                         JSONObject response = NBSJSONObjectInstrumentation.init(resultString);
                         JSONObject bill = response.getJSONObject("bill");
                         double billAmount = bill.getDouble("billAmount");
                         // Stored in the field because the pay button reads it later to choose
                         // between zero-amount settlement and online payment.
                         totalAmount = bill.getDouble("totalAmount");
                         String payStatus = bill.getString("payStatus");
                         JSONArray billItemsArray = bill.getJSONArray("billItems");
                         // The org.json array is turned back into text so fastjson can map each
                         // element onto BillDetailsItem.
                         billItem = JSON.parseArray(NBSJSONArrayInstrumentation.toString(billItemsArray), BillDetailsItem.class);
                         JSONArray detailItemsArray = bill.getJSONArray("detailItems");
                         List<BillDetailsItem> detailItems = JSON.parseArray(NBSJSONArrayInstrumentation.toString(detailItemsArray), BillDetailsItem.class);
                         initUIWithData();
                         initUIWithBillDetailsData(detailItems);
                         billAmountId.setText("￥ " + AmountFormatUtils.formatDouble5(billAmount));
                         realPaymentId.setText("￥" + AmountFormatUtils.formatDouble5(totalAmount));
                         // Only "PAID" and "UNPAID" change visibility; any other status keeps
                         // whatever the layout or previous load showed.
                         if (payStatus.equals("PAID")) {
                             rel_bottom_Id.setVisibility(View.GONE);
                             tv_linview.setVisibility(View.GONE);
                             rel_invoiceId.setVisibility(View.GONE);
                             if (finishIfPaid) {
                                 finish();
                             }
                         } else if (payStatus.equals("UNPAID")) {
                             rel_bottom_Id.setVisibility(View.VISIBLE);
                             tv_linview.setVisibility(View.VISIBLE);
                             rel_invoiceId.setVisibility(View.VISIBLE);
                         }
                     } catch (Exception e) {
                         // A missing key or type mismatch lands here, so the page may be partly
                         // updated: rows already redrawn but amount labels unchanged.
                         e.printStackTrace();
                         Log.e("NewBillDetailsActivity", "-onCompleted--账单详情-解析异常---" + e.getMessage());
                     }
                 }
            }
        });
    }

    /**
     * Rebuilds the summary block from billItem, clearing old rows first so a reload does not
     * append duplicates.
     */
    private void initUIWithData() {
        linearViewContenerId.removeAllViews();
        if (billItem != null && billItem.size() > 0) {
            for (int i = 0; i < billItem.size(); i++) {
                View contentView = LayoutInflater.from(NewBillDetailsActivity.this).inflate(R.layout.itemview_tabname_tabvalue, null);
                TextView tv_tabNameId = (TextView) contentView.findViewById(R.id.tv_tabNameId);
                TextView tv_tabValueId = (TextView) contentView.findViewById(R.id.tv_tabValueId);
                TextView tv_bottom_linId = (TextView) contentView.findViewById(R.id.tv_bottom_linId);
                tv_tabNameId.setText(billItem.get(i).getItemName() + " :");
                tv_tabValueId.setText(billItem.get(i).getItemValue());
                // Only the last row loses its divider; with three items, i = 2 meets 2 >= 3 - 1
                // and hides it, while rows 0 and 1 keep theirs.
                if (i >= billItem.size() - 1) {
                    tv_bottom_linId.setVisibility(View.GONE);
                }
                linearViewContenerId.addView(contentView);
            }
        }
    }

    /**
     * Rebuilds the detail block; unlike the summary, the whole section container is hidden when
     * the list is null or empty.
     */
    private void initUIWithBillDetailsData(List<BillDetailsItem> billDetial) {
        lin_billDetailsId.removeAllViews();
        if (billDetial != null && billDetial.size() > 0) {
            for (int i = 0; i < billDetial.size(); i++) {
                View contentView = LayoutInflater.from(NewBillDetailsActivity.this).inflate(R.layout.itemview_tabname_tabvalue_bill_detail, null);
                TextView tv_tabNameId = (TextView) contentView.findViewById(R.id.tv_tabName_detailId);
                TextView tv_tabValueId = (TextView) contentView.findViewById(R.id.tv_tabValue_detailId);
                TextView tv_bottom_linId = (TextView) contentView.findViewById(R.id.tv_bottom_lin_detailId);
                // A non-empty memo is appended in parentheses, e.g. name "Water" and memo "March"
                // show as "Water(March)".
                if (billDetial.get(i).getItemMemo() != null && !"".equals(billDetial.get(i).getItemMemo())) {
                    tv_tabNameId.setText(billDetial.get(i).getItemName() + "(" + billDetial.get(i).getItemMemo() + ")");
                } else {
                    tv_tabNameId.setText(billDetial.get(i).getItemName());
                }
                tv_tabValueId.setText(billDetial.get(i).getItemValue());
                if (i >= billDetial.size() - 1) {
                    tv_bottom_linId.setVisibility(View.GONE);
                }
                lin_billDetailsId.addView(contentView);
            }
            Lin_bill_details_contanerId.setVisibility(View.VISIBLE);
        } else {
            Lin_bill_details_contanerId.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The invoice page signals a confirmed choice with result code 200; other result codes
        // from it fall through to the payment branch below.
        if (requestCode == 510 && resultCode == 200) {
            String isTakeInvoice = data.getStringExtra("isTakeInvoice");
            invoiceInfoId.setText(isTakeInvoice);
            // Choosing "不开取" drops the saved list, but bodyInvoce keeps its old value.
            if (isTakeInvoice.equals("不开取")) {
                invoiceInfoList = null;
            } else {
                invoiceInfoList = (ArrayList<Invoice>) data.getSerializableExtra("invoiceInfo");
                bodyInvoce = data.getStringExtra("body");
            }
        } else if (data != null) {
            // 支付处理结果:success、fail、cancel
            String str = data.getExtras().getString("pay_result");
            if (str.equalsIgnoreCase("success")) {
                toast("支付成功！");
                // Back then has the open bill list reload.
                isPaySuccess = true;
                // The reload shows the PAID state; isPaySuccess defers the refresh broadcast until
                // the user leaves.
                getData(false);
            } else if (str.equalsIgnoreCase("fail")) {
                toast("支付失败！");
                // The button is made clickable again on failure or cancel; no line in this page
                // disables it.
                btn_payId.setClickable(true);
            } else if (str.equalsIgnoreCase("cancel")) {
                toast("支付已取消");
                btn_payId.setClickable(true);
            }
        }
    }

    /**
     * Wraps the saved invoice JSON in an "invoice" object and sends it for this bill; the outcome
     * is only logged.
     */
    private void upInvoiceInfo() {
        Log.e("New_BillDetailsActivity", "bodyInvoce--->" + bodyInvoce);
        // The value is spliced in as raw text, so if no invoice body was received the string
        // becomes {"invoice":null} through Java's null concatenation.
        String body = "{\"invoice\":" + bodyInvoce + "}";
        Log.e("New_BillDetailsActivity", "--body-----》" + body);
        BillUtils.upInvoiceInfo(billNo, body, new BillUtils.BillCallback() {
            @Override
            public void onError(HttpErrorResult result) {
                Log.e("New_BillDetailsActivity", "--upInvoiceInfo----onFail-》" + result.toString());
            }

            @Override
            public void onSuccess(String resultString) {
                Log.e("New_BillDetailsActivity", "--upInvoiceInfo----onCompleted-》" + resultString);
            }
        });
    }
}
