/*
 * Parcelable layer over DataTO that writes and reads nothing itself, so subclasses such as
 * TOPayInfo put their own fields straight after an empty base part.
 */
package com.android.silin.beans;

import android.os.Parcel;
import android.os.Parcelable;

public class TO extends DataTO implements Parcelable {

    protected TO(Parcel in) {
    }

    @Override
    public int describeContents() {
        // 0 declares that the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<TO> CREATOR = new Creator<TO>() {
        @Override
        public TO createFromParcel(Parcel in) {
            return new TO(in);
        }

        @Override
        public TO[] newArray(int size) {
            return new TO[size];
        }
    };
}
