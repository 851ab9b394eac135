/*
 * Collects invoice details for a bill on a screen opened for a result, and hands them back to the
 * caller. initData reads the bill number, the previous choice and any earlier "invoiceInfo" list
 * from the launching intent and refills the form. The switch, the popup listener and initData all
 * keep invoiceTakeType, the ticketsWayId text and the mail-info section in step. On confirm,
 * checkCondition validates the fields and returns result code 200 with a JSON body string and a
 * key/value list.
 */
package com.android.silin.silin_bill;

import android.content.Intent;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.android.silin.activitys.BaseActivity;
import com.android.silin.beans.Invoice;
import com.android.silin.views.TopMiddlePopup;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.silinkeji.dongya.R;

import java.util.ArrayList;

import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;

@NBSInstrumented
public class InvoiceActivity extends BaseActivity {


    @ViewInject(value = R.id.tv_main_back)
    private TextView tv_main_back;
    @ViewInject(value = R.id.tv_main_title)
    private TextView tv_main_title;


    /**
     * Holds "自取" or "邮寄"; checkCondition only collects recipient name, phone and address when it
     * is "邮寄".
     */
    private String invoiceTakeType = "自取";


    /**
     * Static and not assigned in this class; setPopup passes them to TopMiddlePopup as they stand.
     */
    public static int screenW, screenH;
    /**
     * Recreated by setPopup on each click on ticketsWayId, so the listener always dismisses the
     * instance that is currently showing.
     */
    private TopMiddlePopup middlePopup;
    @ViewInject(value = R.id.lin_invoiceContanerId)
    private LinearLayout lin_invoiceContanerId;
    @ViewInject(value = R.id.switchId)
    private Switch switchId;
    /**
     * Mirrors the switch; it is also set directly in initData because setChecked(true) only
     * notifies the listener when the state actually changes.
     */
    private boolean switchIsChecked;
    @ViewInject(value = R.id.invoiceHeadId)
    private EditText invoiceHeadId;
    @ViewInject(value = R.id.ticketsWayId)
    private TextView ticketsWayId;
    @ViewInject(value = R.id.nameId)
    private EditText nameId;
    @ViewInject(value = R.id.phoneId)
    private EditText phoneId;
    @ViewInject(value = R.id.addressId)
    private EditText addressId;
    @ViewInject(value = R.id.taxpayerNumberId)
    private EditText taxpayerNumberId;
    @ViewInject(value = R.id.emailId)
    private EditText emailId;
    @ViewInject(value = R.id.btn_sureId)
    private Button btn_sureId;


    @ViewInject(value = R.id.lin_mailInfoId)
    private LinearLayout lin_mailInfoId;


    /**
     * Passed through unchanged as "billNo" in the returned JSON body.
     */
    private String billNo;


    @Override
    public int initLayoutView() {
        return R.layout.activity_invoice;
    }

    @Override
    public void initViewListener() {
        tv_main_back.setOnClickListener(this);
        ticketsWayId.setOnClickListener(this);
        btn_sureId.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.tv_main_back:
                finish();
                break;
            case R.id.ticketsWayId:
                setPopup(4);
                middlePopup.show(ticketsWayId);
                break;


            case R.id.btn_sureId:
                //不开取
                if (!switchIsChecked) {
                    // With the switch off, only isTakeInvoice "不开取" is returned, with no body or
                    // list.
                    setResult(200, new Intent().putExtra("isTakeInvoice", "不开取"));
                    finish();
                } else {
                    try {
                        // On failure the exception is only printed and the screen stays open.
                        checkCondition();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }


                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    @Override
    public void initData() {
        tv_main_title.setText("发票信息");
        // Registered before setChecked(true) below, so that call also runs this listener, which
        // resets the way to "自取"; the invoiceInfo loop further down then overrides it.
        switchId.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                switchIsChecked = isChecked;
                if (isChecked) {
                    lin_invoiceContanerId.setVisibility(View.VISIBLE);
                    //自取
                    invoiceTakeType = "自取";
                    ticketsWayId.setText("自取");
                    lin_mailInfoId.setVisibility(View.GONE);
                } else {
                    lin_invoiceContanerId.setVisibility(View.GONE);
                }

            }
        });


        emailId.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

        // May be null if the caller sent none; it then goes into the body as given.
        billNo = getIntent().getStringExtra("billNo");

        // Any value other than "不开取" opens the form with the switch on.
        if (getIntent().getStringExtra("isTakeInvoice").equals("不开取")) {
            lin_invoiceContanerId.setVisibility(View.GONE);
        } else {
            lin_invoiceContanerId.setVisibility(View.VISIBLE);
            switchId.setChecked(true);
            switchIsChecked = true;
        }


        // Entries whose key matches none of the branches, such as "deliver", are skipped.
        ArrayList<Invoice> list = (ArrayList<Invoice>) getIntent().getSerializableExtra("invoiceInfo");
        if (list != null && list.size() > 0) {

            boolean byMail = false;

            // Any one of name, phone or address sets byMail. For example, a list with only
            // invoiceHead and phone selects "邮寄" and shows the mail section.
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getKey().equals("invoiceHead") && list.get(i).getValue() != null) {
                    invoiceHeadId.setText(list.get(i).getValue());
                    // Places the cursor after the restored title.
                    invoiceHeadId.setSelection(list.get(i).getValue().length());

                } else if (list.get(i).getKey().equals("name") && list.get(i).getValue() != null) {
                    nameId.setText(list.get(i).getValue());
                    byMail = true;
                } else if (list.get(i).getKey().equals("phone") && list.get(i).getValue() != null) {
                    phoneId.setText(list.get(i).getValue());
                    byMail = true;
                } else if (list.get(i).getKey().equals("address") && list.get(i).getValue() != null) {
                    addressId.setText(list.get(i).getValue());
                    byMail = true;
                } else if (list.get(i).getKey().equals("taxpayerNumber") && list.get(i).getValue() != null) {
                    taxpayerNumberId.setText(list.get(i).getValue());

                } else if (list.get(i).getKey().equals("email") && list.get(i).getValue() != null) {
                    emailId.setText(list.get(i).getValue());

                }
            }
            if (byMail) {
                invoiceTakeType = "邮寄";
                ticketsWayId.setText("邮寄");
                lin_mailInfoId.setVisibility(View.VISIBLE);
            } else {
                invoiceTakeType = "自取";
                ticketsWayId.setText("自取");
                lin_mailInfoId.setVisibility(View.GONE);
            }

        }


    }


    /**
     * The view is inflated without a parent, and the width of ticketsWayId is passed along with
     * the two names from getItemsName.
     */
    private void setPopup(int itemSize) {

        View view = LayoutInflater.from(this).inflate(R.layout.top_popup_for_mail_type, null);

        //空的popup需要自定义一个view用于显示
        middlePopup = new TopMiddlePopup(this,
                InvoiceActivity.screenW,
                InvoiceActivity.screenH,
                onItemClickListener, getItemsName(), itemSize, ticketsWayId.getWidth(), view);
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            NBSEventTraceEngine.onItemClickEnter(view, position, this);

            // Position 0 is the first entry of getItemsName ("自取"); every other position selects
            // "邮寄".
            middlePopup.dismiss();
            if (position == 0) {
                //自取
                invoiceTakeType = "自取";
                ticketsWayId.setText("自取");
                lin_mailInfoId.setVisibility(View.GONE);
            } else {
                invoiceTakeType = "邮寄";
                ticketsWayId.setText("邮寄");
                lin_mailInfoId.setVisibility(View.VISIBLE);
            }

            NBSEventTraceEngine.onItemClickExit();
        }

    };


    /**
     * 设置点击的名字
     */
    private ArrayList<String> getItemsName() {
        // The order matters: onItemClick maps position 0 to "自取".
        ArrayList<String> items = new ArrayList<>();
        items.add("自取");
        items.add("邮寄");
        return items;
    }

    /**
     * 检查一系列必填条件
     */


    private void checkCondition() throws Exception {

        // The list is handed back as "invoiceInfo" to refill this screen later, and body becomes
        // the request "body". The taxpayer number is keyed "taxpayerNumber" in the list but
        // "companyId" in the JSON.
        ArrayList<Invoice> list = new ArrayList<>();
        // Validation stops at the first empty required field, shows a toast and returns, so no
        // result is set. For example, with mail chosen, name "A" and an empty phone, only the
        // phone prompt appears.
        JSONObject body = new JSONObject();
        String s_invoiceHead = invoiceHeadId.getText().toString();


        // An empty title also ends the method, because every other step lies in the else branch.
        if (TextUtils.isEmpty(s_invoiceHead)) {
            toast("请填写发票抬头");
        } else {
            body.put("title", s_invoiceHead);
            list.add(new Invoice("invoiceHead", invoiceHeadId.getText().toString()));
            // With "自取", name, phone and address are neither checked nor sent, even if they still
            // hold text.
            if (invoiceTakeType.equals("邮寄")) {


                String s_name = nameId.getText().toString();
                if (TextUtils.isEmpty(s_name)) {
                    toast("请填收件人姓名");
                    return;
                }
                body.put("name", s_name);
                list.add(new Invoice("name", nameId.getText().toString()));


                String s_phone = phoneId.getText().toString();
                if (TextUtils.isEmpty(s_phone)) {
                    toast("请填收件人手机号");
                    return;
                }
                body.put("phone", s_phone);
                list.add(new Invoice("phone", phoneId.getText().toString()));

                String s_address = addressId.getText().toString();
                if (TextUtils.isEmpty(s_address)) {
                    toast("请填收件人地址");
                    return;
                }
                body.put("address", s_address);
                list.add(new Invoice("address", addressId.getText().toString()));
            }


            // The taxpayer number and email are optional and are added only when not empty.
            String s_taxpayerNumber = taxpayerNumberId.getText().toString();
            if (!TextUtils.isEmpty(s_taxpayerNumber)) {
                list.add(new Invoice("taxpayerNumber", taxpayerNumberId.getText().toString()));
                body.put("companyId", s_taxpayerNumber);
            }

            String s_email = emailId.getText().toString();
            if (!TextUtils.isEmpty(s_email)) {
                list.add(new Invoice("email", emailId.getText().toString()));
                body.put("email", s_email);
            }


            // deliver is derived from the ticketsWayId text rather than invoiceTakeType; every
            // place shown sets both together. For example, title "X" with self-pickup and no
            // optional fields gives {"title":"X","deliver":"SELF","billNo":…}.
            if (ticketsWayId.getText().toString().equals("自取")) {
                list.add(new Invoice("deliver", "SELF"));
                body.put("deliver", "SELF");
            } else {
                list.add(new Invoice("deliver", "EXPRESS"));
                body.put("deliver", "EXPRESS");
            }

            body.put("billNo", billNo);


            Intent intent = new Intent();

            intent.putExtra("isTakeInvoice", "开取");

            intent.putExtra("invoiceInfo", list);

            // body is always a JSONObject here, so the instrumented toString branch is the one
            // taken.
            intent.putExtra("body", body instanceof JSONObject ? NBSJSONObjectInstrumentation.toString(body) : body.toString());

            // Uses the same result code 200 as the no-invoice path, so the caller tells the two
            // apart by isTakeInvoice.
            setResult(200, intent);
            finish();
        }


    }
}
