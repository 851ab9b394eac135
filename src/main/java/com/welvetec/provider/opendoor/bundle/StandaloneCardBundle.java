/*
 * Carries the parameters of one card operation (reading, writing or deleting card numbers) on the
 * device identified by mac. Instances come only from the nested builder, whose build checks the
 * operation code, the mac and, except for reads, the card list. The getters then substitute
 * defaults for a negative end time or an unset timeout. Every field is fixed except the cancel
 * flag, which a holder can set after construction.
 */
package com.welvetec.provider.opendoor.bundle;

import android.text.TextUtils;

import java.util.List;

public class StandaloneCardBundle {

    /**
     * Used when the timeout is 0 or negative, which includes a builder that never called
     * setTimeout: 30 * 1000 = 30000.
     */
    private static final int DEFAULT_TIMEOUT = 30 * 1000;

    public static final int OPERATION_READ_CARD_NO = 1;
    public static final int OPERATION_WRITE_CARD_NO = 2;
    public static final int OPERATION_DELETE_CARD_NO = 3;

    private final int mOperation;
    private final String mac;
    /**
     * Stored by reference as given to the builder, not copied; may be null for reads.
     */
    private final List<Long> mCardNos;
    private final long mEndTime;
    private final int mTimeout;
    private final List<Integer> mFloors;
    /**
     * The only field that can change after build.
     */
    private boolean mCanceled = false;

    private StandaloneCardBundle(int operation, String mac, List<Long> cardNos, long endTime, int timeout, List<Integer> floors) {
        this.mOperation = operation;
        this.mac = mac;
        this.mCardNos = cardNos;
        this.mEndTime = endTime;
        mTimeout = timeout;
        mFloors = floors;
    }

    public int getOperation() {
        return mOperation;
    }

    public String getMac() {
        return mac;
    }

    public List<Long> getCardNos() {
        return mCardNos;
    }

    /**
     * 结束时间
     *
     * @return 结束时间，负值时返回0
     */
    public long getEndTime() {
        // E.g. an end time of -1 is reported as 0; an unset end time is also 0.
        return (mEndTime >= 0 ? mEndTime : 0);
    }

    public int getTimeout() {
        // E.g. setTimeout(-5) or no call at all gives 30000; 5000 is returned as is.
        return (mTimeout <= 0 ? DEFAULT_TIMEOUT : mTimeout);
    }

    public List<Integer> getFloors() {
        return mFloors;
    }

    public void setCanceled(boolean canceled) {
        this.mCanceled = canceled;
    }

    public boolean isCanceled() {
        return mCanceled;
    }

    @Override
    public String toString() {
        // Floors and the cancel flag are left out of the text.
        StringBuilder buffer = new StringBuilder();
        buffer.append("StandaloneCardBundle{");
        buffer.append("mOperation=").append(mOperation);
        buffer.append(", mac='").append(mac).append("'");
        buffer.append(", mCardNos=").append(mCardNos);
        buffer.append(", mEndTime=").append(mEndTime);
        buffer.append(", mTimeout=").append(mTimeout);
        buffer.append("}");
        return buffer.toString();
    }

    public static class StandaloneCardBundleBuilder {
        private int mOperation;
        private String mac;
        private List<Long> mCardNos;
        private long mEndTime;
        private int mTimeout;
        private List<Integer> mFloors;

        public StandaloneCardBundleBuilder setOperation(int operation) {
            mOperation = operation;
            return this;
        }

        public StandaloneCardBundleBuilder setMac(String mac) {
            this.mac = mac;
            return this;
        }

        public StandaloneCardBundleBuilder setCardNos(List<Long> cardNos) {
            mCardNos = cardNos;
            return this;
        }

        public StandaloneCardBundleBuilder setEndTime(long endTime) {
            mEndTime = endTime;
            return this;
        }

        public StandaloneCardBundleBuilder setTimeout(int timeout) {
            mTimeout = timeout;
            return this;
        }

        public StandaloneCardBundleBuilder setFloors(List<Integer> floors) {
            mFloors = floors;
            return this;
        }

        /**
         * 返回卡务参数实例
         * 参数检测：除读卡操作(OPERATION_READ_CARD_NO)外，其它操作必须指定卡号
         */
        public StandaloneCardBundle build() {
            // Throws NullPointerException for an unset operation (field default 0) or any code
            // outside 1..3.
            if (mOperation < OPERATION_READ_CARD_NO || mOperation > OPERATION_DELETE_CARD_NO) {
                throw new NullPointerException("No Set param <operation>");
            }

            // TextUtils.isEmpty treats both a null and an empty mac as missing.
            if (TextUtils.isEmpty(mac)) {
                throw new NullPointerException("No Set param <mac>");
            }

            if (mOperation != OPERATION_READ_CARD_NO) {
                // Only null fails; an empty list passes, and floors are never checked.
                if (mCardNos == null) {
                    throw new NullPointerException("No Set param <cardNos>");
                }
            }

            return new StandaloneCardBundle(mOperation, mac, mCardNos, mEndTime, mTimeout, mFloors);
        }

    }

}
