/*
 * Carries an app ID, an optional path and an ownership flag, plus an optional MpData that is set
 * after construction, across Android parcels. writeToParcel writes the fields in the same order
 * that the parcel constructor reads them back.
 */
package com.jalrimex.unimp.beans

import android.os.Parcel
import android.os.Parcelable

class MpBean(
    val appID: String,
    val path: String?,
    val isown: Boolean
) : Parcelable {

    /**
     * Reads must follow the write order in writeToParcel. A null appID in the parcel throws here,
     * and model is read last.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString(),
        parcel.readByte() != 0.toByte()
    ) {
        model = parcel.readParcelable(MpData::class.java.classLoader)
    }

    var model: MpData? = null

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(appID)
        parcel.writeString(path)
        parcel.writeByte(if (isown) 1 else 0)
        parcel.writeParcelable(model, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MpBean> {
        override fun createFromParcel(parcel: Parcel): MpBean {
            return MpBean(parcel)
        }

        override fun newArray(size: Int): Array<MpBean?> {
            return arrayOfNulls(size)
        }
    }
}
