/*
 * Holds three ad flags, each false until set; no logic lives here.
 */
package com.jalrimex.activity.bean

class AdBean {
    var no_ad_only: Boolean = false
    var open: Boolean = false
    var splash: Boolean = false
}
