/*
 * Holds the rightbuttons array of RtBtnEntity, which throws if read before being assigned.
 */
package com.jalrimex.activity.bean.rtBtn

class RtBtnList {

    lateinit  var rightbuttons: Array<RtBtnEntity>
}
