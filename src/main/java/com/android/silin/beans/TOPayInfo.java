package com.android.silin.beans;

import android.os.Parcel;

import cc.hj.android.labrary.utils.LOG;

import org.json.JSONObject;

public class TOPayInfo extends TO {

    public String oid;
    public String body;
    public String subject;
    public String order_no;
    public String price;
    public String url;


    public String noncestr;
    public String partnerid;
    public String prepayid;
    public String timestamp;
    public String sign;

    /**
     * The only constructor needs a Parcel, which it passes on to TO.
     */
    protected TOPayInfo(Parcel in) {
        super(in);
    }

    /**
     * A key is copied only when present and not JSON null. An absent key leaves the field's
     * earlier value, so reusing an instance can mix two responses.
     */
    public void parser(JSONObject json) throws Exception {
        LOG.test_1("TOPayInfo  ---     " + json);


        if (!json.isNull("subject")) {
            this.subject = json.getString("subject");
        }
        if (!json.isNull("body")) {
            this.body = json.getString("body");
        }
        if (!json.isNull("price")) {
            // getString also accepts numbers, so a numeric price arrives as its text, e.g. 12.5
            // becomes "12.5".
            this.price = json.getString("price");
        }
        if (!json.isNull("order_no")) {
            this.order_no = json.getString("order_no");
        }
        if (!json.isNull("url")) {
            this.url = json.getString("url");
        }


        if (!json.isNull("noncestr")) {
            this.noncestr = json.getString("noncestr");
        }
        if (!json.isNull("partnerid")) {
            this.partnerid = json.getString("partnerid");
        }

        if (!json.isNull("prepayid")) {
            this.prepayid = json.getString("prepayid");
        }
        if (!json.isNull("timestamp")) {
            this.timestamp = json.getString("timestamp");
        }

        if (!json.isNull("sign")) {
            this.sign = json.getString("sign");
        }


    }
}
