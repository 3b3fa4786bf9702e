/*
 * An Android activity for editing news channels. It keeps two Compose state lists, the user's
 * channels and the remaining ones, loaded from ChannelSetting in onCreate. removeFromUser,
 * addToUser, moveInUser and resetChannels change them by assigning new lists and renumbering each
 * user channel's sort to its index. The lists are saved through save_local_cart when the user
 * presses back or taps the save icon. UserChannelGrid turns long-press drags into single-slot
 * moves through moveInUser, and recordEventCompat sends the analytics events for entering and
 * leaving.
 */
package com.jalrimex.newarch.ui.channel

import android.os.Bundle
import android.view.WindowManager
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.collection.ArrayMap
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectDragGesturesAfterLongPress
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import androidx.core.view.WindowCompat
import com.shuwen.analytics.SHWAnalytics
import com.jalrimex.activity.R
import com.jalrimex.activity.news.channel.ChannelSetting
import com.jalrimex.activity.news.channel.NewsCartCls
import com.jalrimex.activity.user.base.UserInfo
import com.jalrimex.base.BaseDataConfig
import com.jalrimex.base.MyApplication
import com.jalrimex.newarch.data.remote.LegacyJson
import kotlinx.serialization.json.JsonObject

class ChannelActivity : ComponentActivity() {

    /**
     * Assigned in onCreate before setContent, so saveAndFinish and resetChannels can use it once
     * the UI exists.
     */
    lateinit var channelSetting: ChannelSetting

    /**
     * Changes are published by assigning a new list to value, because Compose state only notices a
     * new value and not changes made inside the same list; both lists live in the activity, so a
     * recreated activity reloads them from storage.
     */
    val userChannels = mutableStateOf<List<NewsCartCls>>(emptyList())
    val otherChannels = mutableStateOf<List<NewsCartCls>>(emptyList())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Gives the status bar the same light grey as the Surface, and the insets controller below
        // switches it to dark icons so they stay visible on that background.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = 0xFFEFEFEF.toInt()
        val insetsController = WindowCompat.getInsetsController(window, window.decorView)
        insetsController.isAppearanceLightStatusBars = true

        channelSetting = ChannelSetting(this)
        // The flag picks the list: true fills the user's grid and false fills the grid of channels
        // the user can add.
        userChannels.value = channelSetting.local_cart(true)
        otherChannels.value = channelSetting.local_cart(false)

        // Paired with the leave event sent from saveAndFinish or onDestroy.
        recordEventCompat("comeIn")

        setContent {
            MaterialTheme {
                Surface(modifier = Modifier.fillMaxSize(), color = Color(0xFFEFEFEF)) {
                    ChannelManageScreen()
                }
            }
        }
    }

    /** Save local channel set and go back */
    fun saveAndFinish() {
        // Both lists are written before finish, so onDestroy then sees isFinishing and does not
        // send leave a second time.
        channelSetting.save_local_cart(userChannels.value, otherChannels.value)
        recordEventCompat("leave")
        finish()
    }

    fun removeFromUser(channel: NewsCartCls) {
        // Fixed channels cannot be removed; the grid also disables their click.
        if (channel.fixed == 1) return
        // The plus and minus operators build new lists, and minus drops only the first element
        // equal to channel.
        val nextOthers = otherChannels.value + channel
        val nextUsers = userChannels.value - channel
        otherChannels.value = nextOthers
        userChannels.value = nextUsers
        // Closes the gap left by the removal: for example, removing B from [A sort 0, B sort 1, C
        // sort 2] leaves [A sort 0, C sort 1].
        normalizeUserSort()
    }

    /**
     * Writes sort on the shared NewsCartCls objects, then assigns a copied list so the state
     * changes.
     */
    fun normalizeUserSort() {
        val nextUsers = userChannels.value.toMutableList()
        for (i in nextUsers.indices) {
            nextUsers[i].sort = i
        }
        userChannels.value = nextUsers
    }

    /**
     * Example: for [H fixed sort 0, A sort 1, L fixed sort 3], L sits at index 2 with sort 3 > 2,
     * so X goes in at index 2, giving [H, A, X, L] numbered 0 to 3. Once the list is renumbered,
     * every sort equals its index, so later additions are appended.
     */
    fun addToUser(channel: NewsCartCls) {
        val nextUsers = userChannels.value.toMutableList()
        // Insert before the first fixed channel whose sort lies behind its position, otherwise append
        var insertIndex = nextUsers.size
        for (i in nextUsers.indices) {
            val cart = nextUsers[i]
            if (cart.fixed == 1 && cart.sort > i) {
                insertIndex = i
                break
            }
        }
        nextUsers.add(insertIndex, channel)
        for (i in nextUsers.indices) {
            nextUsers[i].sort = i
        }
        userChannels.value = nextUsers
        // The channel leaves the other list only after it has been placed in the user list.
        otherChannels.value = otherChannels.value - channel
    }

    /**
     * toIndex must lie within the list; the drag code only passes targets inside
     * latestChannels.indices. Example: moving 0 to 2 in [A, B, C] first removes A to give [B, C],
     * then inserts it to give [B, C, A].
     */
    fun moveInUser(fromIndex: Int, toIndex: Int) {
        if (fromIndex == toIndex) return
        val nextUsers = userChannels.value.toMutableList()
        val channel = nextUsers.getOrNull(fromIndex) ?: return
        // A fixed channel is never the one moved, but a moved channel can land on a fixed
        // channel's slot and push it along.
        if (channel.fixed == 1) return
        nextUsers.removeAt(fromIndex)
        nextUsers.add(toIndex, channel)
        for (i in nextUsers.indices) {
            nextUsers[i].sort = i
        }
        userChannels.value = nextUsers
    }

    /**
     * Rebuilds the user list from the default channel JSON held under key_channel. It keeps
     * entries with no pid or with pid "0" and puts all of them in the user list with an empty
     * other list. It saves at once, without waiting for the save icon.
     */
    fun resetChannels() {
        try {
            val defaultRaw = BaseDataConfig.getInstance(this).getInfo("key_channel")
            val parsed = LegacyJson.parseArray(defaultRaw)
            // Null or empty default data leaves both lists and the stored set untouched, with no
            // toast.
            if (parsed == null) return

            val cached = mutableListOf<NewsCartCls>()
            for (el in parsed) {
                val obj = el as? JsonObject ?: continue
                if (obj.containsKey("pid")) {
                    val pid = LegacyJson.str(obj, "pid")
                    if (pid != "0") continue
                }
                val cart = NewsCartCls()
                cart.name = LegacyJson.str(obj, "name")
                cart.id = LegacyJson.str(obj, "id")
                cart.sort = LegacyJson.int(obj, "sort")
                cart.link = LegacyJson.str(obj, "link")
                cart.fixed = LegacyJson.int(obj, "fixed")
                cached.add(cart)
            }
            if (cached.isEmpty()) return
            // sortBy is stable, so entries with equal sort keep their JSON order before they are
            // renumbered 0, 1, 2 and so on.
            if (cached.size > 1) {
                cached.sortBy { it.sort }
            }
            for (i in cached.indices) {
                cached[i].sort = i
                cached[i].isshow = true
            }
            // Saved before the state changes, so the stored set already matches what the screen
            // shows.
            channelSetting.save_local_cart(cached, emptyList())
            userChannels.value = cached
            otherChannels.value = emptyList()
            Toast.makeText(this, "已恢复默认频道", Toast.LENGTH_SHORT).show()
        } catch (e: Exception) {
            // Any exception while reading or parsing shows the failure toast and leaves the
            // current lists as they were.
            Toast.makeText(this, "重置失败，请稍后重试", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Does nothing until MyApplication.SWInit is set. userId is added only for a logged-in user,
     * and the url and siteId values are fixed for every event.
     */
    fun recordEventCompat(type: String) {
        if (!MyApplication.SWInit) return
        val param = ArrayMap<String, String>()
        val userInfo = UserInfo(this)
        if (userInfo.isLogin()) {
            param.put("userId", "" + userInfo.getInfo().id)
        }
        param.put("url", "com.jalrimex.activity.news.channel.view.ChannelActivity")
        param.put("siteId", "666")
        SHWAnalytics.recordEvent(type, param, false)
    }

    override fun onDestroy() {
        // Covers destruction without finishing, such as a configuration change, where no leave
        // event has been sent yet; the finishing path already sent it in saveAndFinish.
        if (!isFinishing) recordEventCompat("leave")
        super.onDestroy()
    }

    @Composable
    fun ChannelManageScreen() {
        // Back saves rather than discarding, so the back key and the save icon behave the same
        // way.
        BackHandler {
            saveAndFinish()
        }

        Column(
            modifier = Modifier
                .fillMaxSize()
                .statusBarsPadding()
                .background(Color(0xFFEFEFEF)),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Header: 我的频道 + 重置/保存
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 10.dp, end = 10.dp, top = 14.dp, bottom = 10.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Bottom
            ) {
                Text("我的频道", color = Color(0xFF2E2E2E), fontSize = 16.sp)
                Spacer(modifier = Modifier.width(12.dp))
                Text("单击删除频道，长按拖拽排序", color = Color(0xFF2E2E2E), fontSize = 11.sp, modifier = Modifier.padding(bottom = 1.dp))
                // The weighted spacer takes the free width, which pushes the reset text and the
                // save icon to the end of the row.
                Spacer(modifier = Modifier.weight(1f))
                // Reset replaces both lists and saves straight away, with no confirmation step.
                Text(
                    text = "重置",
                    color = Color(0xFF2E2E2E),
                    fontSize = 14.sp,
                    modifier = Modifier
                        .clickable { resetChannels() }
                        .padding(horizontal = 8.dp, vertical = 6.dp)
                )
                Spacer(modifier = Modifier.width(6.dp))
                // Calls the same saveAndFinish as the back handler.
                Icon(
                    painter = painterResource(R.drawable.edit_channel_save),
                    contentDescription = "保存",
                    modifier = Modifier
                        .size(20.dp)
                        .clickable { saveAndFinish() },
                    tint = Color(0xFF2E2E2E)
                )
            }

            // Divider
            Box(modifier = Modifier
                .fillMaxWidth()
                .height(1.dp)
                .background(Color(0xFFCDCDCD)))

            // 用户频道区域
            UserChannelGrid(
                channels = userChannels.value,
                onClick = { removeFromUser(it) },
                onMove = { from, to -> moveInUser(from, to) }
            )

            // Divider
            Box(modifier = Modifier
                .fillMaxWidth()
                .height(1.dp)
                .background(Color(0xFFCDCDCD)))

            // Other channels
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 10.dp, end = 0.dp, top = 14.dp, bottom = 10.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Bottom
            ) {
                Text("更多频道", color = Color(0xFF2E2E2E), fontSize = 16.sp)
                Spacer(modifier = Modifier.width(12.dp))
                Text("单击增加频道", color = Color(0xFF2E2E2E), fontSize = 11.sp, modifier = Modifier.padding(bottom = 1.dp))
            }

            // Other channels grid
            LazyVerticalGrid(
                columns = GridCells.Fixed(4),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 14.dp)
            ) {
                // Keyed by id, so ids must be unique within the list, because the lazy grid
                // rejects duplicate keys.
                items(
                    count = otherChannels.value.size,
                    key = { otherChannels.value[it].id }
                ) { index ->
                    val c = otherChannels.value[index]
                    // A null name is shown as empty text.
                    val content = c.name ?: ""
                    ChannelItem(
                        text = content,
                        modifier = Modifier.clickable { addToUser(c) }
                    )
                }
            }
        }
    }

    /**
     * Holds the drag state for the user grid. It turns the finger's offset into moves of one slot
     * at a time, which are reported through onMove while the dragged item follows the finger
     * through graphicsLayer translation.
     */
    @Composable
    fun UserChannelGrid(
        channels: List<NewsCartCls>,
        onClick: (NewsCartCls) -> Unit,
        onMove: (Int, Int) -> Unit
    ) {
        val gridState = rememberLazyGridState()
        // Index of the item being dragged, updated after every move so that it keeps following the
        // same channel; null when no drag is in progress.
        var draggingIndex by remember { mutableStateOf<Int?>(null) }
        var dragX by remember { mutableStateOf(0f) }
        var dragY by remember { mutableStateOf(0f) }
        // Set by onSizeChanged. Until the first layout it is 0, and then the drag code does not
        // move anything.
        var containerWidthPx by remember { mutableStateOf(0f) }

        val columns = 4
        // Width of one grid cell. Example: a 1080 px container gives 270 px cells, and dividing by
        // the same 2.2 ratio as ChannelItem gives about 122.7 px of row height, which is used as
        // the row pitch.
        val itemWidthPx = if (containerWidthPx > 0f) containerWidthPx / columns else 0f
        val aspectRatio = 2.2f
        val itemHeightPx = if (itemWidthPx > 0f) itemWidthPx / aspectRatio else 0f
        // pointerInput is keyed on Unit, so its gesture coroutine outlives recompositions; these
        // wrappers let it read the current list and callback instead of the ones captured when it
        // started.
        val latestChannels by rememberUpdatedState(channels)
        val latestOnMove by rememberUpdatedState(onMove)

        LazyVerticalGrid(
            columns = GridCells.Fixed(columns),
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 14.dp)
                .onSizeChanged { containerWidthPx = it.width.toFloat() },
            state = gridState
        ) {
            items(
                count = channels.size,
                key = { channels[it].id }
            ) { index ->
                val c = channels[index]
                val content = c.name ?: ""
                val isSelected = draggingIndex == index
                // Items are keyed by id, so an item's composable and gesture detector move with
                // it; currentIndex gives onDragStart the item's present position after earlier
                // reorders.
                val currentIndex by rememberUpdatedState(index)

                ChannelItem(
                    text = content,
                    selected = c.fixed != 1,
                    modifier = Modifier
                        .zIndex(if (isSelected) 1f else 0f)
                        .graphicsLayer {
                            // Only the dragged item is shifted and drawn above the others (zIndex
                            // 1); every other item is reset to its own slot.
                            if (isSelected) {
                                translationX = dragX
                                translationY = dragY
                            } else {
                                translationX = 0f
                                translationY = 0f
                            }
                        }
                        .pointerInput(key1 = Unit) {
                            // A fixed channel installs no drag detector, so it cannot be picked
                            // up.
                            if (c.fixed == 1) return@pointerInput
                            detectDragGesturesAfterLongPress(
                                onDragStart = {
                                    draggingIndex = currentIndex
                                    dragX = 0f
                                    dragY = 0f
                                },
                                onDrag = { change, dragAmount ->
                                    change.consume()
                                    val from = draggingIndex ?: return@detectDragGesturesAfterLongPress
                                    dragX += dragAmount.x
                                    dragY += dragAmount.y
                                    if (itemWidthPx <= 0f) return@detectDragGesturesAfterLongPress
                                    val dxSteps = when {
                                        // A step starts when the offset passes half a cell. With
                                        // 270 px cells, dragging 140 px to the right gives one
                                        // step to the right.
                                        dragX > itemWidthPx / 2f -> 1
                                        dragX < -itemWidthPx / 2f -> -1
                                        else -> 0
                                    }
                                    val dySteps = when {
                                        dragY > itemHeightPx / 2f -> 1
                                        dragY < -itemHeightPx / 2f -> -1
                                        else -> 0
                                    }
                                    var moved = false
                                    if (dxSteps != 0) {
                                        // Horizontal steps work on the flat index, so they wrap
                                        // across rows: index 3 dragged right in a 4-column grid
                                        // becomes index 4, the first item of the next row.
                                        val target = from + dxSteps
                                        if (target in latestChannels.indices) {
                                            latestOnMove(from, target)
                                            draggingIndex = target
                                            // The item is now laid out in the slot it moved into,
                                            // so one cell width is taken off the offset to keep it
                                            // under the finger.
                                            dragX -= dxSteps * itemWidthPx
                                            moved = true
                                        } else {
                                            // Dragging past either end of the list snaps the
                                            // horizontal offset back to 0.
                                            dragX = 0f
                                        }
                                    }
                                    if (!moved && dySteps != 0) {
                                        // A vertical step jumps a whole row: index 5 dragged down
                                        // becomes 9, and it is skipped when that index is past the
                                        // end of the list.
                                        val target = from + dySteps * columns
                                        if (target in latestChannels.indices) {
                                            latestOnMove(from, target)
                                            draggingIndex = target
                                            dragY -= dySteps * itemHeightPx
                                        } else {
                                            dragY = 0f
                                        }
                                    }
                                },
                                onDragEnd = {
                                    draggingIndex = null
                                    dragX = 0f
                                    dragY = 0f
                                },
                                onDragCancel = {
                                    draggingIndex = null
                                    dragX = 0f
                                    dragY = 0f
                                }
                            )
                        }
                        .clickable(enabled = c.fixed != 1) { onClick(c) }
                )
            }
        }
    }

    /**
     * Draws one rounded chip with 7 dp of padding and a 2.2 width-to-height ratio. With selected
     * false it gets a grey fill and grey text; the user grid passes false for fixed channels.
     */
    @Composable
    fun ChannelItem(
        text: String,
        modifier: Modifier = Modifier,
        selected: Boolean = true
    ) {
        Box(
            modifier = modifier
                .padding(7.dp)
                .aspectRatio(2.2f),
            contentAlignment = Alignment.TopStart
        ) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(
                        color = if (selected) Color.White else Color(0xFFDDDDDD),
                        shape = RoundedCornerShape(20.dp)
                    )
                    .border(width = 1.dp, color = Color(0xFFDDDDDD), shape = RoundedCornerShape(20.dp)),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = text,
                    color = if (selected) Color(0xFF2E2E2E) else Color(0xFF999999),
                    fontSize = 14.sp,
                    textAlign = TextAlign.Center,
                    maxLines = 1,
                    modifier = Modifier.padding(horizontal = 4.dp)
                )
            }
        }
    }

    companion object
}
