package com.dalrilio.unimpmodule

/**
 * An event from a mini program to the host app: what it asks for (event) and its argument (info).
 */
class EventBean {
    var event: String? = null
    var info: String? = null
}
