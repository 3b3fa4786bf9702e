/*
 * Parcelable bean that can travel between Android components: four strings plus an optional nested
 * SubjectOpenNewsEntity. writeToParcel and the Parcel constructor must stay in step, since the
 * parcel has no field names and is read back purely by position.
 */
package com.jalrimex.activity.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class OpenAcitivtyEntity implements Parcelable {
    public String type;
    public String url;
    public String title;
    public String page_title;
    public SubjectOpenNewsEntity subject_auto_open_news;

    /**
     * Reads must follow writeToParcel's order exactly: type, url, title, page_title, then the nested
     * entity.
     */
    public OpenAcitivtyEntity(Parcel in) {
        type = in.readString();
        url = in.readString();
        title = in.readString();
        page_title = in.readString();
        // The nested entity's class loader is needed to rebuild it; a null field written by
        // writeParcelable reads back as null here.
        subject_auto_open_news = in.readParcelable(SubjectOpenNewsEntity.class.getClassLoader());
    }

    /**
     * Leaves every field null, for building the entity by hand or through a mapper.
     */
    public OpenAcitivtyEntity() {

    }

    /**
     * Android looks up this static CREATOR field by name to rebuild instances and arrays from a
     * parcel.
     */
    public static final Creator<OpenAcitivtyEntity> CREATOR = new Creator<OpenAcitivtyEntity>() {
        @Override
        public OpenAcitivtyEntity createFromParcel(Parcel in) {
            return new OpenAcitivtyEntity(in);
        }

        @Override
        public OpenAcitivtyEntity[] newArray(int size) {
            return new OpenAcitivtyEntity[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are held, so there are no special contents to report.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(url);
        dest.writeString(title);
        dest.writeString(page_title);
        // Writes the class name along with the nested entity's own fields, which the class-loader
        // read above depends on.
        dest.writeParcelable(subject_auto_open_news, flags);
    }
}
