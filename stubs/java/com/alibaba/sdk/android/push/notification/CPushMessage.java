// Stand-in for the Aliyun push SDK's CPushMessage: a pass-through message and its text.
package com.alibaba.sdk.android.push.notification;

public class CPushMessage {

    private final String content;

    public CPushMessage(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
