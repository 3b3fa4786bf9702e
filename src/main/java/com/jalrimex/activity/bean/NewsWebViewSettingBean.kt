package com.jalrimex.activity.bean

import kotlinx.serialization.Serializable

/**
 * Page settings of a news page. Serializable for the Kotlin screens (also as a property of their
 * DTOs); the Java screens read the same fields through Gson. It carries NewApiBaseBean's status,
 * info and url without extending it, since a serializable class needs serializable parents.
 */
@Serializable
class NewsWebViewSettingBean {
    @JvmField var status: Int = 0
    @JvmField var info: String = ""
    @JvmField var url: String = ""
    @JvmField var comment_count: Int = 0
    @JvmField var comments_url: String = ""
    @JvmField var allow_comment: Int = 0
    @JvmField var comment_api: String = ""
    @JvmField var show_message: String = ""
    @JvmField var is_collection: Int = 0
    @JvmField var news_id: Int = 0
    /**
     * Starts non-null, so share fields can be read without a null check unless share is replaced.
     */
    @JvmField var share: ShareInfo = ShareInfo()

    @Serializable
    class ShareInfo {
        @JvmField var img: String = ""
        @JvmField var url: String = ""
        @JvmField var title: String = ""
        @JvmField var desc: String = ""
        @JvmField var share_callback: String = ""
    }
}
