/*
 * Holds one bill as parsed from the bill list: its number, title, fee, billing period and pay
 * state, all kept as strings.
 */
package com.android.silin.beans;

/**
 * One row of the bill list. The dates are "yyyy-MM-dd HH:mm:ss"; payStatus is PAID or UNPAID.
 */
public class BillContent {

    private String billNo;
    private String title;
    /**
     * Kept as the server's string, so any sum or formatting has to parse it first.
     */
    private String totalFee;
    /**
     * Start of the billing period, in the same date format as gmtEnd.
     */
    private String gmtBegin;
    private String gmtEnd;
    /**
     * Compare against the literal strings PAID and UNPAID; the pay screen likewise checks a bill's
     * payStatus for "PAID".
     */
    private String payStatus;

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTotalFee() {
        return totalFee;
    }

    public void setTotalFee(String totalFee) {
        this.totalFee = totalFee;
    }

    public String getGmtBegin() {
        return gmtBegin;
    }

    public void setGmtBegin(String gmtBegin) {
        this.gmtBegin = gmtBegin;
    }

    public String getGmtEnd() {
        return gmtEnd;
    }

    public void setGmtEnd(String gmtEnd) {
        this.gmtEnd = gmtEnd;
    }

    public String getPayStatus() {
        return payStatus;
    }

    public void setPayStatus(String payStatus) {
        this.payStatus = payStatus;
    }
}
