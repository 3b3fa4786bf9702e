/*
 * Groups type, url, icon and size with a FloatPosition that must be assigned before it is read.
 */
package com.jalrimex.activity.bean.floatBtn

class FloatItem{
    var type: String = ""
    var url:String=""
    var icon:String=""
    var width:Float=0f
    var height:Float=0f
    lateinit var position:FloatPosition

}
