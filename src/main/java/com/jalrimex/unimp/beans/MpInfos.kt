/*
 * Serializable wrapper of a code, a message, a status and a list of MpData that starts empty.
 */
package com.jalrimex.unimp.beans

import java.util.ArrayList
import kotlinx.serialization.Serializable

@Serializable
class MpInfos() {
    var code = 0
    var message = ""
    var data:ArrayList<MpData> = ArrayList()
    var status = 0
}
