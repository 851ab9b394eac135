/*
 * Serializable holder for one user's main-system id, talk token, domain and device list. Gson maps
 * the first three from the JSON keys userId, talkToken and domain. UserManager stores the whole
 * object as JSON in preferences, keyed by the user id.
 */
package com.welvetec.xqx.provider.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class User implements Serializable{

    // 用户在主系统的标识
    @SerializedName("userId")
    private String mUserId;

    // 通话系统token
    @SerializedName("talkToken")
    private String mTalkToken;

    @SerializedName("domain")
    private String mDomain;

    private List<Device> mDeviceList;

    public User(String userId, String talkToken, String domain) {
        mUserId = userId;
        mTalkToken = talkToken;
        mDomain = domain;
    }

    public String getUserId() {
        return mUserId;
    }

    public void setTalkToken(String talkToken) {
        mTalkToken = talkToken;
    }

    public void setDomain(String domain) {
        mDomain = domain;
    }

    public String getTalkToken() {
        return mTalkToken;
    }

    public String getDomain() {
        return mDomain;
    }

    public void setDeviceList(List<Device> deviceList) {
        mDeviceList = deviceList;
    }

    public List<Device> getDeviceList() {
        return mDeviceList;
    }

    @Override
    public String toString() {
        return "User{" +
                "mUserId='" + mUserId + '\'' +
                ", mTalkToken='" + mTalkToken + '\'' +
                ", mDomain='" + mDomain + '\'' +
                ", mDeviceList=" + mDeviceList +
                '}';
    }
}
