/*
 * Carries two colour values as plain strings, empty by default; nothing here parses them.
 */
package com.jalrimex.activity.bean

class NavEntity{
     var bg_color:String=""
     var tint_color:String=""
}
