/*
 * Wraps one AdBean in adhub, which throws if read before being assigned.
 */
package com.jalrimex.activity.bean

class AdsInfo {
    lateinit var adhub: AdBean
}
