/*
 * Interface for reporting an access result and lists of pass records, each reported together with
 * a mac string.
 */
package com.welvetec.provider.opendoor.callback.access;

import com.welvetec.provider.opendoor.bean.QDAccessResult;
import com.welvetec.qdaccess.QDPassRecordEntity;

import java.util.List;

/**
 * accessCallback
 *
 */
public interface AccessCallback {

    void onAccessResult(String mac, int deviceVersion, QDAccessResult result);

    void onPassRecords(String mac, List<QDPassRecordEntity> records);

}
