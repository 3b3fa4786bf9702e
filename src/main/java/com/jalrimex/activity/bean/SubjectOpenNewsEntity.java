/*
 * Parcelable holder for an id, type and URL, nested inside OpenAcitivtyEntity. The three strings
 * are written and read back in the same fixed order, since a parcel stores values only by
 * position.
 */
package com.jalrimex.activity.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class SubjectOpenNewsEntity implements Parcelable {
    public String id;
    public String type;
    public String url;

    /**
     * Reads id, type, then url; this must match writeToParcel or the fields come back swapped.
     */
    protected SubjectOpenNewsEntity(Parcel in) {
        id = in.readString();
        type = in.readString();
        url = in.readString();
    }

    /**
     * Android finds this CREATOR by name when it rebuilds the nested entity from a parcel.
     */
    public static final Creator<SubjectOpenNewsEntity> CREATOR = new Creator<SubjectOpenNewsEntity>() {
        @Override
        public SubjectOpenNewsEntity createFromParcel(Parcel in) {
            return new SubjectOpenNewsEntity(in);
        }

        @Override
        public SubjectOpenNewsEntity[] newArray(int size) {
            return new SubjectOpenNewsEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order here is id, type, url, matched by the Parcel constructor.
        dest.writeString(id);
        dest.writeString(type);
        dest.writeString(url);
    }
}
