/*
 * Payment details that come in from a JSON object through parser and travel between Android
 * components as a Parcel. writeToParcel and the Parcel constructor must keep the same field order,
 * after TO's empty base part, or values land in the wrong fields on the reading side. CREATOR
 * makes the unparceled type TOPayInfo rather than TO.
 */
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
     * The only constructor needs a Parcel, which it passes on to TO, then reads the fields in the
     * order writeToParcel writes them.
     */
    protected TOPayInfo(Parcel in) {
        super(in);
        // TO reads nothing, so the first string in the parcel is oid.
        oid = in.readString();
        body = in.readString();
        subject = in.readString();
        order_no = in.readString();
        price = in.readString();
        url = in.readString();
        noncestr = in.readString();
        partnerid = in.readString();
        prepayid = in.readString();
        timestamp = in.readString();
        sign = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes nothing, yet calling it keeps the base part first to match super(in) in the
        // constructor.
        super.writeToParcel(dest, flags);
        dest.writeString(oid);
        dest.writeString(body);
        dest.writeString(subject);
        dest.writeString(order_no);
        dest.writeString(price);
        dest.writeString(url);
        dest.writeString(noncestr);
        dest.writeString(partnerid);
        dest.writeString(prepayid);
        dest.writeString(timestamp);
        dest.writeString(sign);
    }

    /**
     * Hides TO.CREATOR, so a Parcel reader asking for this class builds a TOPayInfo with all
     * eleven strings.
     */
    public static final Creator<TOPayInfo> CREATOR = new Creator<TOPayInfo>() {
        @Override
        public TOPayInfo createFromParcel(Parcel in) {
            return new TOPayInfo(in);
        }

        @Override
        public TOPayInfo[] newArray(int size) {
            return new TOPayInfo[size];
        }
    };

    /**
     * Copies each known key into its field only when json.isNull reports it present and not JSON
     * null; missing keys leave the old value in place, and oid is never set here. getString turns
     * a number into text, so a price of 12.5 becomes "12.5".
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
