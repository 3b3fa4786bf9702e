/*
 * Draws the bottom bar of a news detail screen. On the left it shows a comment field or an empty
 * spacer. On the right it shows either comment, favourite and share buttons, or a send button, and
 * which one depends on whether the field has focus and on the news settings bean. Two remembered
 * flags hold the local state: `isEditing` follows the field's focus and `isSubmitting` blocks
 * repeat sends. Network replies arrive through `LegacyHttp.Callback`, and toasts and caller
 * callbacks are posted back with `activity.runOnUiThread`. Changes to the bean and a finished
 * comment reach the caller only through `onSettingBeanUpdate` and `onCommentSubmitted`.
 */
package com.jalrimex.newarch.ui.news.detail

import android.app.Activity
import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jalrimex.activity.R
import com.jalrimex.activity.bean.LoginBean
import com.jalrimex.activity.bean.NewApiBaseBean
import com.jalrimex.activity.bean.NewsWebViewSettingBean
import com.jalrimex.activity.user.base.UserInfo
import com.jalrimex.base.BaseUrl
import com.jalrimex.base.CommonUtils
import com.jalrimex.base.UmShare
import com.jalrimex.newarch.data.remote.LegacyHttp
import com.jalrimex.newarch.data.remote.LegacyJson

/**
 * The caller owns the comment text through `commentText` and `onCommentTextChange`, and can move
 * focus into the field through `focusRequester`. `commentUrl` overrides the bean's `comment_api`
 * when it is non-empty. `pid` is sent only when it is non-empty.
 */
@Composable
fun BottomControlBar(
    activity: Activity,
    http: LegacyHttp,
    newsWebViewSettingBean: NewsWebViewSettingBean?,
    shareInfo: NewsWebViewSettingBean.ShareInfo?,
    newsUrl: String,
    commentText: TextFieldValue,
    onCommentTextChange: (TextFieldValue) -> Unit,
    focusRequester: FocusRequester,
    commentUrl: String,
    pid: String,
    onCommentSubmitted: () -> Unit,
    onSettingBeanUpdate: (NewsWebViewSettingBean) -> Unit,
) {
    val context = LocalContext.current
    // This instance is remembered and answers the login checks in the click handlers. The share
    // callback instead builds a new `UserInfo(activity)` when it runs.
    val userInfo = remember { UserInfo(activity) }

    // This flag is set before a comment request starts and cleared in both `onSuccess` and
    // `onError`, so the send button ignores taps while a request is in flight.
    val isSubmitting = remember { mutableStateOf(false) }
    // Set only by the field's `onFocusChanged`. When it is true, the right side swaps the action
    // icons for the send button.
    val isEditing = remember { mutableStateOf(false) }

    // True when the bean is null, when `allow_comment` is 1, or when `news_id` is 0. For example,
    // `allow_comment=0` with `news_id=5` gives false, and `allow_comment=0` with `news_id=0` gives
    // true.
    val showCommentUI = !(newsWebViewSettingBean != null && newsWebViewSettingBean.allow_comment != 1) || newsWebViewSettingBean?.news_id == 0

    Surface(
        color = Color.White,
        tonalElevation = 4.dp,
        shadowElevation = 8.dp
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 8.dp, vertical = 6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Both branches take weight 1f, so the right-side controls stay at the end of the row
            // whether or not the field is shown.
            if (showCommentUI) {
                Surface(
                    modifier = Modifier
                        .weight(1f)
                        .height(40.dp),
                    shape = MaterialTheme.shapes.medium,
                    color = Color.LightGray.copy(alpha = 0.2f)
                ) {
                    // The field shows the caller's value and reports each edit upward.
                    // `decorationBox` draws the grey placeholder only while the text is empty, and
                    // draws the real inner field after it in both cases.
                    BasicTextField(
                        value = commentText,
                        onValueChange = onCommentTextChange,
                        textStyle = TextStyle(
                            color = Color.Black,
                            fontSize = 14.sp
                        ),
                        modifier = Modifier
                            .fillMaxSize()
                            .focusRequester(focusRequester)
                            .onFocusChanged { isEditing.value = it.isFocused }
                            .padding(horizontal = 12.dp, vertical = 8.dp),
                        decorationBox = { innerTextField ->
                            if (commentText.text.isEmpty()) {
                                Text(
                                    text = "写评论...",
                                    color = Color.Gray,
                                    fontSize = 14.sp
                                )
                            }
                            innerTextField()
                        }
                    )
                }
            } else {
                // Fills the space the hidden comment field would use.
                Spacer(modifier = Modifier.weight(1f))
            }

            // Shows the action icons only when the field is not focused and the bean is not one
            // with `news_id` 0. A null bean still lands here, but then only the share button can
            // appear. A bean with `news_id` 0 always takes the else branch.
            if (!isEditing.value && !(newsWebViewSettingBean != null && newsWebViewSettingBean.news_id == 0)) {
                // The comment and favourite buttons need a bean with a real `news_id`. A null bean
                // skips both.
                if (newsWebViewSettingBean != null && newsWebViewSettingBean.news_id != 0) {
                    val commentCount = newsWebViewSettingBean.comment_count
                    TextButton(
                        onClick = {
                            if (newsWebViewSettingBean.comments_url?.isNotEmpty() == true) {
                                // If `comments_url` is null or empty, tapping the button does
                                // nothing.
                                CommonUtils.openActivityWithTitle("normal", newsWebViewSettingBean.comments_url, activity, "")
                            }
                        }
                    ) {
                        Icon(
                            painter = painterResource(id = R.drawable.comment),
                            contentDescription = "评论",
                            tint = Color.Unspecified,
                            modifier = Modifier.size(20.dp)
                        )
                        // A count of zero or less shows the icon alone.
                        if (commentCount > 0) {
                            Spacer(modifier = Modifier.width(4.dp))
                            Text(
                                text = commentCount.toString(),
                                color = Color.Gray,
                                fontSize = 12.sp
                            )
                        }
                    }

                    // Read once per composition. Both click handlers use this snapshot, and the
                    // icon changes only after `onSettingBeanUpdate` supplies a new bean and the
                    // bar recomposes.
                    val isCollection = newsWebViewSettingBean.is_collection == 1
                    IconButton(
                        onClick = {
                            if (!userInfo.isLogin()) {
                                // A user who is not logged in is sent to the login screen and no
                                // request is made.
                                CommonUtils.OpenUserLoginActivityForResult(activity)
                                return@IconButton
                            }
                            val param = mutableMapOf<String, String>()
                            param["news_id"] = newsWebViewSettingBean.news_id.toString()
                            if (isCollection) {
                                // Both actions use the same URL. The current state picks DELETE to
                                // remove the favourite or a form POST to add it, and the same
                                // `param` map is passed in both map positions.
                                http.delete(BaseUrl.FAVOURITE_SUBMIT_URL, param, param, object : LegacyHttp.Callback {
                                    override fun onSuccess(s: String) {
                                        // If decoding returns null, nothing happens: no toast and
                                        // no state change.
                                        val resultBean = LegacyJson.decode(s, NewApiBaseBean.serializer())
                                        resultBean?.let {
                                            activity.runOnUiThread {
                                                Toast.makeText(context, it.message, Toast.LENGTH_LONG).show()
                                            }
                                            // Only code 200 changes the state. Any other code just
                                            // shows the server's message.
                                            if (it.code == 200) {
                                                // The same "praise" event name is recorded for both
                                                // adding and removing a favourite.
                                                CommonUtils.recordEvent("praise", newsWebViewSettingBean.news_id, newsUrl, false, "", "")
                                                // `isCollection` is true in this branch, so the flag
                                                // becomes 0. The shared bean is changed in place
                                                // first. The JSON encode and decode that follow then
                                                // build a separate object for the caller.
                                                newsWebViewSettingBean.is_collection = if (isCollection) 0 else 1
                                                val copyBean = LegacyJson.decode(
                                                    LegacyJson.json.encodeToString(NewsWebViewSettingBean.serializer(), newsWebViewSettingBean),
                                                    NewsWebViewSettingBean.serializer()
                                                )
                                                copyBean?.let { bean ->
                                                    activity.runOnUiThread {
                                                        // The caller's update runs on the UI thread, even
                                                        // though this success callback may run elsewhere.
                                                        onSettingBeanUpdate(bean)
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    // Failures show a short message, and the icon keeps its old
                                    // state.
                                    override fun onError(e: Throwable) {
                                        activity.runOnUiThread {
                                            Toast.makeText(context, "系统繁忙，请稍后再试。", Toast.LENGTH_SHORT).show()
                                        }
                                    }
                                })
                            } else {
                                // Adds a favourite through a form POST to the same URL with the
                                // same news_id parameter.
                                http.postForm(BaseUrl.FAVOURITE_SUBMIT_URL, param, param, object : LegacyHttp.Callback {
                                    override fun onSuccess(s: String) {
                                        val resultBean = LegacyJson.decode(s, NewApiBaseBean.serializer())
                                        resultBean?.let {
                                            activity.runOnUiThread {
                                                Toast.makeText(context, it.message, Toast.LENGTH_LONG).show()
                                            }
                                            if (it.code == 200) {
                                                CommonUtils.recordEvent("praise", newsWebViewSettingBean.news_id, newsUrl, false, "", "")
                                                // `isCollection` is false in this branch, so the
                                                // flag becomes 1.
                                                newsWebViewSettingBean.is_collection = if (isCollection) 0 else 1
                                                val copyBean = LegacyJson.decode(
                                                    LegacyJson.json.encodeToString(NewsWebViewSettingBean.serializer(), newsWebViewSettingBean),
                                                    NewsWebViewSettingBean.serializer()
                                                )
                                                copyBean?.let { bean ->
                                                    activity.runOnUiThread {
                                                        onSettingBeanUpdate(bean)
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    // As in the removal branch, a failed request shows a busy
                                    // message and the icon keeps its old state.
                                    override fun onError(e: Throwable) {
                                        activity.runOnUiThread {
                                            Toast.makeText(context, "系统繁忙，请稍后再试。", Toast.LENGTH_SHORT).show()
                                        }
                                    }
                                })
                            }
                        }
                    ) {
                        // The icon and content description follow the same snapshot the click
                        // handler reads.
                        Icon(
                            painter = painterResource(id = if (isCollection) R.drawable.favourite else R.drawable.unfavourite),
                            contentDescription = if (isCollection) "取消收藏" else "收藏",
                            tint = Color.Unspecified,
                            modifier = Modifier.size(24.dp)
                        )
                    }
                }

                // The button appears when either the bean's `share` or the separate `shareInfo`
                // exists. When both are present, the bean's value wins in the next line.
                val showShare = (newsWebViewSettingBean?.share != null) || (shareInfo != null)
                if (showShare) {
                    val finalShareInfo = newsWebViewSettingBean?.share ?: shareInfo
                    // When tapped, a missing title becomes an empty string and a missing
                    // description becomes a single space. A missing URL falls back to `newsUrl`.
                    IconButton(
                        onClick = {
                            val title = finalShareInfo?.title ?: ""
                            val desc = finalShareInfo?.desc ?: " "
                            val shareUrl = finalShareInfo?.url ?: newsUrl
                            val imgUrl = finalShareInfo?.img

                            val umShare = if (!imgUrl.isNullOrEmpty()) {
                                // A non-empty image URL is shared as is. Otherwise the launcher
                                // drawable is used as the share image.
                                UmShare(activity, title, desc, shareUrl, imgUrl)
                            } else {
                                UmShare(activity, title, desc, shareUrl, R.drawable.ic_launcher)
                            }

                            umShare.Share(object : UmShare.UmShareShareInterface {
                                // Start, cancel and failure are all ignored. Only `shareCallback`
                                // reacts to a share.
                                override fun onShareStart() {}
                                override fun onShareCancle() {}
                                // Records a "forward" event, using news_id 0 when there is no
                                // bean. A logged-in user (id > 0) with a non-empty
                                // `share_callback` URL triggers a POST to that URL. Everyone else
                                // sees a fixed prompt toast.
                                override fun shareCallback() {
                                    CommonUtils.recordEvent("forward", newsWebViewSettingBean?.news_id ?: 0, newsUrl, false, "", "")
                                    val curUserInfo = UserInfo(activity).info
                                    if (curUserInfo.id > 0 && !finalShareInfo?.share_callback.isNullOrEmpty()) {
                                        // The `!!` depends on the `isNullOrEmpty` check in the
                                        // condition above.
                                        http.postForm(finalShareInfo?.share_callback!!, callback = object : LegacyHttp.Callback {
                                            override fun onSuccess(s: String) {
                                                try {
                                                    // A null decode is turned into an exception. It is
                                                    // caught silently along with any other error, so a
                                                    // failed callback shows nothing, and `onError` is
                                                    // empty too.
                                                    val resultBean = LegacyJson.decode(s, LoginBean.serializer())
                                                        ?: throw Exception("blank result")
                                                    activity.runOnUiThread {
                                                        Toast.makeText(context, resultBean.message.toString(), Toast.LENGTH_LONG).show()
                                                    }
                                                } catch (_: Exception) {}
                                            }
                                            override fun onError(e: Throwable) {}
                                        })
                                    } else {
                                        activity.runOnUiThread {
                                            Toast.makeText(context, "分享成功,登录后分享更可领金币!", Toast.LENGTH_LONG).show()
                                        }
                                    }
                                }
                                override fun onShareFailed(error: String) {}
                            })
                        }
                    ) {
                        Image(
                            painter = painterResource(id = R.drawable.share),
                            contentDescription = "分享",
                            contentScale = ContentScale.Fit,
                            modifier = Modifier.size(24.dp)
                        )
                    }
                }
            } else {
                // Reached while the field has focus, or when the bean has `news_id` 0. The send
                // button still appears only if comments are allowed.
                if (showCommentUI) {
                    Spacer(modifier = Modifier.width(8.dp))
                    // The checks run in this order: login, then empty text, then the in-flight
                    // guard. A logged-out user with empty text is therefore sent to login first.
                    // Text made only of spaces passes the empty check. The target URL is
                    // `commentUrl`, or the bean's `comment_api` when `commentUrl` is empty, or an
                    // empty string when both are missing.
                    Button(
                        onClick = {
                            if (!userInfo.isLogin()) {
                                CommonUtils.OpenUserLoginActivityForResult(activity)
                                return@Button
                            }
                            val submitContent = commentText.text
                            if (submitContent.isEmpty()) {
                                Toast.makeText(context, "请填写评论内容。", Toast.LENGTH_SHORT).show()
                                return@Button
                            }
                            if (isSubmitting.value) return@Button

                            isSubmitting.value = true

                            val finalUrl = if (commentUrl.isEmpty()) newsWebViewSettingBean?.comment_api ?: "" else commentUrl
                            val param = mutableMapOf<String, String>()
                            param["content"] = submitContent
                            if (pid.isNotEmpty()) {
                                // The `pid` entry is sent only when non-empty, so a top-level
                                // comment posts only the content.
                                param["pid"] = pid
                            }

                            http.postForm(finalUrl, param, callback = object : LegacyHttp.Callback {
                                // The flag is cleared before parsing, so the button unlocks on
                                // every outcome, including a failed parse.
                                override fun onSuccess(s: String) {
                                    isSubmitting.value = false
                                    try {
                                        val resultBean = LegacyJson.decode(s, LoginBean.serializer())
                                            ?: throw Exception("blank result")
                                        // Only `status` 1 counts as success. The event is recorded
                                        // with the comment appended to `newsUrl`, and
                                        // `onCommentSubmitted` runs on the UI thread after the
                                        // toast. Any other status only shows the server's `info`.
                                        if (resultBean.status == 1) {
                                            CommonUtils.recordEvent("comment", newsWebViewSettingBean?.news_id ?: 0, newsUrl + submitContent, false, "", "")
                                            activity.runOnUiThread {
                                                Toast.makeText(context, resultBean.info, Toast.LENGTH_SHORT).show()
                                                onCommentSubmitted()
                                            }
                                        } else {
                                            activity.runOnUiThread {
                                                Toast.makeText(context, resultBean.info, Toast.LENGTH_SHORT).show()
                                            }
                                        }
                                    } catch (e: Exception) {
                                        // Covers both a null decode (rethrown as an exception
                                        // above) and any other parsing exception.
                                        activity.runOnUiThread {
                                            Toast.makeText(context, "解析失败", Toast.LENGTH_SHORT).show()
                                        }
                                    }
                                }

                                // A transport error also unlocks the button, then shows a busy
                                // message with a fixed error code.
                                override fun onError(e: Throwable) {
                                    isSubmitting.value = false
                                    activity.runOnUiThread {
                                        Toast.makeText(context, "系统繁忙，请稍后再试。错误编码9001", Toast.LENGTH_SHORT).show()
                                    }
                                }
                            })
                        },
                        modifier = Modifier.height(36.dp)
                    ) {
                        // The label changes while a request is pending. Taps during that time are
                        // dropped by the `isSubmitting` guard.
                        Text(
                            text = if (isSubmitting.value) "发送中" else "发送",
                            fontSize = 14.sp
                        )
                    }
                }
            }
        }
    }
}
