package com.jalrimex.activity.bean.rtBtn

import com.jalrimex.activity.R

class RtBtnEntity {
    // Fallback icon for the button type; 0 when the type has no default
    val defaulDrawable: Int
        get() = if (type == "me") {
            R.drawable.ic_only_me
        } else if (type == "web") {
            R.drawable.ic_newspaper
        } else {
            0
        }

    var title: String = ""
    var icon: String = ""
    var type: String = ""
    var url: String = ""
}
