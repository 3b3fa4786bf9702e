/*
 * Builds the news detail page: a collapsing top bar with favourite, share and refresh actions, an
 * optional comment bar, and a WebView with a centred tip overlay. Remembered states act as the
 * hub: the WebView's callbacks write the setting bean, title, share data, reply info, tip and
 * WebView reference, and the bars read them on recomposition. Favourite replies come back into the
 * setting bean state through FavouriteCallback, and sharing goes through UmShare with a
 * ShareAction. Top and bottom padding follow the system bar insets but only ever grow, and the
 * keyboard part of the bottom inset lifts the WebView and the comment bar.
 */
package com.jalrimex.newarch.ui.news.detail

import android.app.Activity
import android.net.Uri
import android.text.TextUtils
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.webkit.WebView
import android.widget.Toast
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.statusBars
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.rememberTopAppBarState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.sp
import com.jalrimex.activity.bean.NewsWebViewSettingBean
import com.jalrimex.activity.user.base.UserInfo
import com.jalrimex.base.BaseUrl
import com.jalrimex.base.CommonUtils
import com.jalrimex.base.UmShare
import com.jalrimex.newarch.data.remote.LegacyHttp
import com.jalrimex.newarch.ui.webview.ComposeWebView
import kotlinx.coroutines.delay

@Composable
fun NewsDetailScreen(
    url: String,
    title: String,
    activity: Activity,
    http: LegacyHttp,
    group: ViewGroup?,
    onBack: () -> Unit,
    onOpenLink: ((() -> Boolean)?) -> Unit = {},
) {
    // Its nestedScrollConnection is attached to the Scaffold below, so nested scrolls in the
    // content collapse the bar, and any reverse scroll brings it back.
    val scrollBehavior = TopAppBarDefaults.enterAlwaysScrollBehavior(
        state = rememberTopAppBarState()
    )
    // Toggled by the more button; every menu item closes it before doing its own work.
    val showMenuState = remember { mutableStateOf(false) }
    // 以调用方传入的标题作为初始标题，之后可由页面标题回调更新
    val pageTitleState = remember { mutableStateOf(title) }
    // 传入的标题有效（非空且不像 URL）时，不再用页面标题覆盖
    val haveRealTitle = title.isNotEmpty() && !title.looksLikeUrl()
    // Stays null until the WebView's onSettingUpdated delivers a bean. While it is null, the
    // favourite item and the whole bottom bar are left out, and the share item falls back to
    // shareState.
    val settingBeanState = remember {
        mutableStateOf<NewsWebViewSettingBean?>(null)
    }
    // 分享数据：由页面标题构建，设置 bean 中没有 share 时用于分享
    val shareState = remember {
        mutableStateOf<NewsWebViewSettingBean.ShareInfo?>(null)
    }
    // WebView 引用：用于刷新按钮
    val webViewRefState = remember {
        // Filled by onWebViewCreated; until then the refresh item's safe call does nothing.
        mutableStateOf<WebView?>(null)
    }
    // 评论栏显示控制：
    // - comments_url 不为空时显示
    // - 页面回调评论显示事件时隐藏
    val showComment = remember { mutableStateOf(true) }
    // 评论输入框内容，以及页面回调传入的回复信息
    val commentText = remember {
        mutableStateOf(TextFieldValue(""))
    }
    // Passed to BottomControlBar as commentUrl, and replyTarget goes in as pid; both are reset to
    // empty after a comment is submitted.
    val replyHint = remember {
        mutableStateOf("")
    }
    val replyTarget = remember {
        mutableStateOf("")
    }
    // 文件选择回调状态：宿主为 NewsDetailActivity 时复用其状态
    val fileChooserCallbackState = remember {
        (activity as? NewsDetailActivity)?.fileChooserCallbackState
            ?: mutableStateOf(null as ValueCallback<Array<Uri>>?)
    }
    // Popup tip overlay.
    // state: null = hidden, Pair(type, message) = showing
    val popupTipState = remember { mutableStateOf<Pair<Int, String>?>(null) }

    // Requested by onOpenComment so a reply from the page brings up the comment input.
    val commentInputFocusRequester = remember { FocusRequester() }
    val focusManager = LocalFocusManager.current
    val ctx = LocalContext.current
    val density = LocalDensity.current
    // safeDrawing also covers the soft keyboard, so this exceeds the navigation bar inset while
    // the keyboard is open. Example: with a 120 px navigation bar and a keyboard that raises this
    // to 900 px, the lift below is 780 px; with the keyboard closed it is 120 − 120 = 0.
    val safeDrawingBottomPx = WindowInsets.safeDrawing
        .getBottom(density)

    // 系统状态栏/导航栏高度
    val statusBars = WindowInsets.statusBars
    val navBars   = WindowInsets.navigationBars
    val realStatusBarTopPx = statusBars.getTop(density)
    val realNavBarBottomPx = navBars.getBottom(density)
    // 已预留的顶部/底部留白（px），只增不减
    val jsTopPaddingPx = remember { mutableIntStateOf(realStatusBarTopPx) }
    // Seeded with the inset from the first composition. The effect below can only raise these two
    // values, so a smaller inset reported later never shrinks the padding.
    val jsBottomPaddingPx = remember { mutableIntStateOf(realNavBarBottomPx) }
    // Keyed on both raw insets, so it reruns whenever either changes. Example: if the top inset
    // first reads 0 and later 63 px, the padding rises to 63; a later reading of 0 leaves it at
    // 63.
    LaunchedEffect(realStatusBarTopPx, realNavBarBottomPx) {
        if (realStatusBarTopPx > jsTopPaddingPx.intValue) {
            jsTopPaddingPx.intValue = realStatusBarTopPx
        }
        if (realNavBarBottomPx > jsBottomPaddingPx.intValue) {
            jsBottomPaddingPx.intValue = realNavBarBottomPx
        }
    }

    // Convert px to Dp
    val webViewBottomPaddingDp = with(density) {
        (safeDrawingBottomPx - jsBottomPaddingPx.intValue).coerceAtLeast(0).toDp()
    }
    // 进入页面时打点，随机延时后再上报一次
    LaunchedEffect(Unit) {
        // Runs once each time the screen enters composition. The second event follows 666 to 2699
        // ms later, both ends included. It is skipped if the screen leaves composition first,
        // because leaving cancels this coroutine.
        CommonUtils.recordEvent("comeIn", 0, url, false, "", "")
        delay((666..2699).random().toLong())
        CommonUtils.recordEvent("fAndr", 0, url, false, "", "")
    }
    // 顶部留白，防止内容被状态栏遮挡
    val statusBarHeightDp = with(density) { jsTopPaddingPx.intValue.toDp() }
    // 底部导航栏留白
    val bottomPaddingDp = with(density) { jsBottomPaddingPx.intValue.toDp() }

    // Setting bean 初始化后，将 news_id 写入 NewsDetailActivity（用于阅读计时上报）
    val currentSettingBean = settingBeanState.value
    // Keyed on the bean instance, so it reruns for every new bean, including the copy that
    // FavouriteCallback writes back. onSettingUpdated clears show_message right after toasting it,
    // and this effect does the same, so one message is not shown twice.
    LaunchedEffect(currentSettingBean) {
        val bean = settingBeanState.value ?: return@LaunchedEffect
        if (activity is NewsDetailActivity) {
            // Only a NewsDetailActivity host receives the id; other hosts skip this step.
            activity.setNewsIdForTracking(bean.news_id)
        }
        if (!TextUtils.isEmpty(bean.show_message)) {
            Toast.makeText(ctx, bean.show_message, Toast.LENGTH_LONG).show()
            bean.show_message = ""
        }
    }

    // 除类型 2 外，提示 2 秒后自动关闭
    LaunchedEffect(popupTipState.value) {
        // Keyed on the tip pair, so a new tip cancels the pending delay and gets a full 2000 ms of
        // its own. A type 2 tip stays until another tip replaces it or type 99 clears it.
        val tip = popupTipState.value ?: return@LaunchedEffect
        if (tip.first == 2) return@LaunchedEffect
        delay(2000)
        popupTipState.value = null
    }

    // The top and bottom padding here use the grow-only inset values, not the raw insets.
    Scaffold(
        modifier = Modifier
            .nestedScroll(scrollBehavior.nestedScrollConnection)
            .padding(top = statusBarHeightDp, bottom = bottomPaddingDp),
        topBar = {
            CustomTopAppBar(
                title = pageTitleState.value.takeIf { it.isNotEmpty() && !it.looksLikeUrl() } ?: "掌中九江",
                onBackClick = onBack,
                behavior = scrollBehavior,
                actions = {
                    Box {
                        IconButton(onClick = { showMenuState.value = !showMenuState.value }) {
                            Icon(Icons.Default.MoreVert, contentDescription = "更多", tint = Color.White)
                        }
                        DropdownMenu(
                            expanded = showMenuState.value,
                            onDismissRequest = { showMenuState.value = false },
                            containerColor = Color.White,
                        ) {
                            // 收藏 / 取消收藏
                            val settingBean = settingBeanState.value
                            // A bean whose news_id is 0 gets no favourite item.
                            if (settingBean != null && settingBean.news_id != 0) {
                                // is_collection 1 means the article is already collected. Any
                                // other value shows the plain 收藏 label and sends an add request.
                                val fav = settingBean.is_collection == 1
                                DropdownMenuItem(
                                    text = { Text(if (fav) "取消收藏" else "收藏", fontSize = 14.sp) },
                                    onClick = {
                                        showMenuState.value = false
                                        // 检查登录状态，未登录跳转登录页
                                        val userInfo = UserInfo(activity)
                                        if (!userInfo.isLogin) {
                                            // When the user is not logged in, this opens the login
                                            // screen and returns from the click without sending a
                                            // request or changing any state.
                                            CommonUtils.OpenUserLoginActivityForResult(activity)
                                            return@DropdownMenuItem
                                        }
                                        val news_id = settingBean.news_id.toString()
                                        val params: Map<String, String> = mapOf("news_id" to news_id)
                                        val cb = FavouriteCallback(activity, settingBean, fav, ctx, settingBeanState)
                                        if (fav) {
                                            // An already collected article sends a DELETE;
                                            // otherwise a form POST goes to the same endpoint. The
                                            // same news_id map fills both parameter positions, and
                                            // the callback carries fav so it knows which way to
                                            // flip.
                                            http.delete(BaseUrl.FAVOURITE_SUBMIT_URL, params, params, cb)
                                        } else {
                                            http.postForm(BaseUrl.FAVOURITE_SUBMIT_URL, params, params, cb)
                                        }
                                    },
                                )
                            }
                            // 分享
                            val effectiveShare = settingBean?.share
                                ?: shareState.value
                            // The bean's own share wins. The title-built share from
                            // onTitleReceived is used only when the bean is null or its share is
                            // null.
                            if (effectiveShare != null) {
                                DropdownMenuItem(
                                    text = { Text("分享") },
                                    onClick = {
                                        showMenuState.value = false
                                        val shareData = effectiveShare
                                        val shareTitle = shareData.title ?: ""
                                        val shareDesc = shareData.desc ?: " "
                                        val shareUrl = shareData.url ?: url
                                        val img = shareData.img
                                        val umShare = if (img.isNullOrEmpty()) {
                                            // Without an image URL, the launcher drawable is the
                                            // share thumbnail. A missing title falls back to
                                            // empty, a missing url to the page url, and a missing
                                            // desc to a single space.
                                            UmShare(activity, shareTitle, shareDesc, shareUrl, com.jalrimex.activity.R.drawable.ic_launcher)
                                        } else {
                                            UmShare(activity, shareTitle, shareDesc, shareUrl, img)
                                        }
                                        umShare.Share(ShareAction(settingBean, url, activity, shareData, http, ctx))
                                    },
                                )
                            }
                            // 刷新
                            DropdownMenuItem(
                                text = { Text("刷新") },
                                onClick = {
                                    showMenuState.value = false
                                    webViewRefState.value?.reload()
                                },
                            )
                        }
                    }
                },
            )
        },
        bottomBar = {
            // 评论栏：showComment 为 true 且配置已加载时显示
            if (showComment.value && settingBeanState.value != null) {
                // Lifts the bar by the keyboard overlap computed from safeDrawing, the same amount
                // the WebView is offset.
                Box(modifier = Modifier.offset(y = -webViewBottomPaddingDp)) {
                    // Only composed while settingBeanState is non-null, as checked just above.
                    // onSettingBeanUpdate replaces the whole bean, which also reruns the effect
                    // keyed on the bean.
                    BottomControlBar(
                        activity = activity,
                        http = http,
                        newsWebViewSettingBean = settingBeanState.value!!,
                        shareInfo = shareState.value,
                        newsUrl = url,
                        commentText = commentText.value,
                        onCommentTextChange = { commentText.value = it },
                        focusRequester = commentInputFocusRequester,
                        commentUrl = replyHint.value,
                        pid = replyTarget.value,
                        onCommentSubmitted = {
                            commentText.value = TextFieldValue("")
                            replyHint.value = ""
                            replyTarget.value = ""
                            focusManager.clearFocus()
                        },
                        onSettingBeanUpdate = { settingBeanState.value = it },
                    )
                }
            }
        },
        containerColor = Color.White,
    ) { padding ->
        // Stack the WebView below a lightweight overlay (popup tip) so the
        // popup renders on top.
        Box(
            modifier = Modifier
                .padding(padding)
                .fillMaxSize()
                .clipToBounds(),
        ) {
            // Each callback here only writes remembered state or hands off to the host activity,
            // and the bars pick up the changes on recomposition.
            ComposeWebView(
                url = url,
                activity = activity,
                modifier = Modifier
                    .fillMaxSize()
                    .offset(y = -webViewBottomPaddingDp),
                onSettingUpdated = { bean ->
                    settingBeanState.value = bean
                    // comments_url 不为空时，显示评论输入框
                    val commentsUrl = bean.comments_url
                    if (!commentsUrl.isNullOrEmpty()) {
                        // Only ever shows the bar here. Hiding comes from onHideControlGroup.
                        showComment.value = true
                    }
                    // 提示服务端下发的消息
                    if (!TextUtils.isEmpty(bean.show_message)) {
                        Toast.makeText(activity, bean.show_message, Toast.LENGTH_LONG).show()
                        bean.show_message = ""
                    }
                },
                onOpenComment = { comment, reply_id ->
                    // 激活评论输入框并记录回复信息
                    if (comment.isNotEmpty()) {
                        // An empty comment keeps the previous hint, but replyTarget is always
                        // overwritten. An empty reply_id can therefore clear the target while the
                        // old hint stays.
                        replyHint.value = comment
                    }
                    replyTarget.value = reply_id
                    commentInputFocusRequester.requestFocus()
                },
                onHideControlGroup = { showComment.value = false },
                onTitleReceived = { t ->
                    // 传入的标题无效时，用页面标题更新（忽略像 URL 的标题）
                    if (!haveRealTitle && t.isNotEmpty() && !t.looksLikeUrl()) pageTitleState.value = t
                    // 收到文章标题后，用标题构建分享数据，供分享按钮使用
                    val newShare = NewsWebViewSettingBean().share
                    newShare.url = url
                    newShare.share_callback = url
                    newShare.title = t
                    newShare.desc = " "
                    shareState.value = newShare
                },
                onShowPopupTip = { type, msg ->
                    popupTipState.value = if (type == 99) null else Pair(type, msg)
                },
                container = group,
                onWebViewCreated = { webView ->
                    // 保存 WebView 引用，供刷新按钮使用
                    webViewRefState.value = webView
                    // 将 WebView 引用同步到 NewsDetailActivity
                    if (activity is NewsDetailActivity) {
                        // Mirrors the reference into the activity so the host can reach the same
                        // WebView; the refresh item uses only webViewRefState.
                        activity.setWebViewRef(webView)
                    }
                },
                fileChooserCallbackState = fileChooserCallbackState,
                onRegisterExitFullScreen = onOpenLink,
            )
            // Declared after the WebView in the same Box, so it draws on top, centred.
            AnimatedVisibility(
                visible = popupTipState.value != null,
                modifier = Modifier.align(Alignment.Center),
                enter = fadeIn(),
                exit = fadeOut(),
            ) {
                val pair = popupTipState.value
                // The state is already null while the fade-out runs, so this check keeps the
                // exiting content from reading a missing pair, and that content renders nothing.
                if (pair != null) {
                    PopupTipWidget(status = pair.first, text = pair.second)
                }
            }
        }
    }
}

/**
 * Whether the string looks like a URL rather than a readable title.
 */
fun String.looksLikeUrl(): Boolean {
    return startsWith("http") ||
        startsWith("www.") ||
        contains("://")
}
