/*
 * Holds one entry's metadata and builds the name of its downloaded package file from the ID and
 * version code. An instance is filled either by kotlinx serialization through the empty
 * constructor or from a parcel. Parcel fields are written and read in one fixed order.
 */
package com.jalrimex.unimp.beans

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.Serializable

@Serializable
class MpData() :Parcelable  {

    var app_id = ""
    var name = ""
    var desc = ""
    var version = ""
    var version_code = 0
    var is_own = 0
    var download_url = ""
    var file_md5 = ""


    /**
     * Each string read is asserted non-null, so a parcel that holds a null string throws a
     * NullPointerException.
     */
    constructor(parcel: Parcel) : this() {
        app_id = parcel.readString()!!
        name = parcel.readString()!!
        desc = parcel.readString()!!
        version = parcel.readString()!!
        version_code = parcel.readInt()
        is_own = parcel.readInt()
        download_url = parcel.readString()!!
        file_md5 = parcel.readString()!!
    }

    /**
     * For app_id "abc" and version_code 3, this returns "abc.3.wgt".
     */
    fun downloadName():String{
        return "${app_id}.${version_code}.wgt"
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(app_id)
        parcel.writeString(name)
        parcel.writeString(desc)
        parcel.writeString(version)
        parcel.writeInt(version_code)
        parcel.writeInt(is_own)
        parcel.writeString(download_url)
        parcel.writeString(file_md5)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MpData> {
        override fun createFromParcel(parcel: Parcel): MpData {
            return MpData(parcel)
        }

        override fun newArray(size: Int): Array<MpData?> {
            return arrayOfNulls(size)
        }
    }
}
