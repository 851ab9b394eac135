/*
 * Reports a card operation's code, result and card number to a listener.
 */
package com.welvetec.provider.opendoor.callback;

import com.welvetec.provider.opendoor.bean.QDAccessResult;

public interface IStandaloneCardCallback {
    void onHandleCardAck(int operation, QDAccessResult result, long cardNo);
}
