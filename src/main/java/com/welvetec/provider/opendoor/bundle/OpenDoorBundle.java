/*
 * Open-door parameters built through OpenDoorBundleBuilder. The builder gathers a user id and
 * MACs, and build copies the MAC list, so MACs added to the builder afterwards never reach a
 * bundle already built.
 */
package com.welvetec.provider.opendoor.bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 开门参数: the app user and the doors (Bluetooth MACs without ':') that may be opened.
 */
public class OpenDoorBundle {

    private final long mAppUserId;
    private final List<String> mMacs;

    private OpenDoorBundle(long appUserId, List<String> macs) {
        mAppUserId = appUserId;
        // The list is copied, then wrapped, so callers of getMacs cannot change it and the
        // builder's list stays separate.
        mMacs = Collections.unmodifiableList(new ArrayList<>(macs));
    }

    public long getAppUserId() {
        return mAppUserId;
    }

    public List<String> getMacs() {
        return mMacs;
    }

    public static class OpenDoorBundleBuilder {
        /**
         * Stays 0 when setAppUserId is never called.
         */
        private long mAppUserId;
        private final List<String> mMacs = new ArrayList<>();

        public OpenDoorBundleBuilder setAppUserId(long appUserId) {
            mAppUserId = appUserId;
            return this;
        }

        public OpenDoorBundleBuilder addDeviceBundle(String mac) {
            // Duplicates and nulls are kept as given, and the format is not checked.
            mMacs.add(mac);
            return this;
        }

        public OpenDoorBundle build() {
            return new OpenDoorBundle(mAppUserId, mMacs);
        }
    }
}
