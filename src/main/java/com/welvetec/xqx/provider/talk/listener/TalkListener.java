package com.welvetec.xqx.provider.talk.listener;

import com.welvetec.xqx.provider.talk.status.TalkStatus;

/**
 * 描述：通话监听
 */
public interface TalkListener {
    /**
     * 接收通话事件
     */
    void onEvent(TalkStatus status);
}
