/*
 * Groups MpData, MpShareBean and IUniMP references, each null until assigned.
 */
package com.jalrimex.unimp.beans

import io.dcloud.feature.sdk.Interface.IUniMP

class MpModel {
    var mpData:MpData? = null
    var mpShare:MpShareBean? = null
    var mpImpl:IUniMP? = null
}
