/*
 * Keeps the bottom bar's data in one process-wide object made of Compose states. Code outside
 * Compose, including Java callers, can change the tabs, colours or selection, and the bar then
 * recomposes. setup must run first: it stores the activity and view, fills the states and installs
 * content that reads them.
 */
package com.jalrimex.newarch.ui.main

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import com.jalrimex.activity.main.MainActivity

object MainTabHost {
    @JvmField internal var activity: MainActivity? = null
    private var composeView: ComposeView? = null

    @JvmField internal val tabsState: MutableState<List<BottomTabItem>> = mutableStateOf(emptyList())
    @JvmField internal val selectedState: MutableState<Int> = mutableStateOf(0)
    @JvmField internal val activeColorState: MutableState<Color> = mutableStateOf(Color.Red)
    @JvmField internal val normalColorState: MutableState<Color> = mutableStateOf(Color.Black)

    /** The packed value of a color state, for Java callers. */
    @JvmStatic fun colorValue(state: MutableState<Color>): Long = state.value.value.toLong()

    fun setup(
        host: MainActivity,
        view: ComposeView,
        tabs: List<BottomTabItem>,
        activeColor: Int,
        normalColor: Int
    ) {
        activity = host
        composeView = view
        tabsState.value = tabs
        activeColorState.value = Color(activeColor)
        normalColorState.value = Color(normalColor)
        // The content reads the states each time it composes, so later writes to them redraw the
        // bar without calling setContent again.
        view.setContent {
            BottomTabBar(
                tabs = tabsState.value,
                selectedIndex = selectedState.value,
                activeColor = activeColorState.value,
                normalColor = normalColorState.value,
                onSelect
                = { index ->
                    if (index != selectedState.value) {
                        // A tap on the tab that is already selected does nothing. Otherwise the
                        // selection is updated before the activity is told, so onTabBarClicked
                        // runs after the new index is stored.
                        setSelected(index)
                        activity?.onTabBarClicked(index)
                    }
                }
            )
        }
    }

    /**
     * Only moves the highlight. It does not call onTabBarClicked, so code that selects a tab this
     * way does not trigger the activity's click handling.
     */
    fun setSelected(index: Int) {
        selectedState.value = index
    }

}
