/*
 * Shows a parent news channel and its child tabs by wrapping the ParentChannelScreen composable in
 * a ComposeView that acts as a NewsPage. The constructor resolves an Activity from the given
 * context, sorts the parent's children by their sort value, and picks the starting tab from a name
 * saved in SharedPreferences. All of that is fixed in final fields before the view's content is
 * set. The content passes those fields to ParentChannelScreen, together with a remembered callback
 * that saves each newly selected child's name. getView returns the single view built here, and
 * AutoInit and onVisibilityChanged are empty.
 */
package com.jalrimex.newarch.ui.news;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.internal.ComposableLambdaKt;
import androidx.compose.ui.platform.ComposeView;

import com.jalrimex.activity.news.NewsPage;
import com.jalrimex.activity.news.channel.NewsCartCls;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.text.StringsKt;

/**
 * ComposeParentChannelPage — Compose implementation of NewsPage for parent channel with child tabs.
 * Wraps ParentChannelScreen Composable as a View.
 */
public final class ComposeParentChannelPage implements NewsPage {
    public final View pageView;
    public final Activity activity;
    /**
     * Children of the parent cart in ascending sort order; empty when the parent id is missing
     * from the group or its child list is null.
     */
    public final List children;
    /**
     * Index into children of the tab to show first; 0 when no child name matches the saved value.
     */
    public final int initialIndex;
    public final SharedPreferences sp;
    public final String parentId;

    public ComposeParentChannelPage(@NotNull Context context,
                                    @NotNull HashMap<String, NewsCartCls> newsCartGroup,
                                    @NotNull String parentId) {
        this.parentId = parentId;
        // Resolve Activity from context
        Activity resolvedActivity;
        // An Activity is used directly, and a ContextWrapper is unwrapped one level with its base
        // cast to Activity, which throws ClassCastException when that base is not an Activity; any
        // other context is rejected with IllegalArgumentException.
        if (context instanceof Activity) {
            resolvedActivity = (Activity) context;
        } else if (context instanceof ContextWrapper) {
            Context base = ((ContextWrapper) context).getBaseContext();
            resolvedActivity = (Activity) base;
        } else {
            throw new IllegalArgumentException("ComposeParentChannelPage requires an Activity context");
        }
        this.activity = resolvedActivity;
        // SharedPreferences for tab selection persistence
        this.sp = context.getSharedPreferences("read_news_setting", Context.MODE_PRIVATE);

        // Build sorted children list
        NewsCartCls parentCart = newsCartGroup.get(parentId);
        ArrayList rawChildren = parentCart != null ? parentCart.childList : null;
        List<NewsCartCls> sortedList;
        if (rawChildren != null) {
            // sortedWith returns a new list, so the parent's own childList keeps its order; the
            // comparator orders children by their sort value.
            sortedList = CollectionsKt.sortedWith(rawChildren, new ComposeParentChannelPageChildComparator());
        } else {
            sortedList = CollectionsKt.emptyList();
        }
        this.children = sortedList;

        // Read saved tab from SharedPreferences
        String savedTabName = sp.getString(parentId + "_multiaaa", "");
        // Replaces a null from getString so the comparison below always has a string to compare
        // against.
        if (savedTabName == null) {
            savedTabName = "";
        }
        int defaultIdx = 0;
        int savedIdx = -1;
        // Names are matched case-insensitively and the loop stops at the first hit, so with
        // children Tech, Sports and a saved value sports the start index is 1. With duplicate
        // names the earlier one wins, and with no match the index stays 0.
        for (int i = 0; i < sortedList.size(); i++) {
            if (StringsKt.equals(sortedList.get(i).name, savedTabName, true)) {
                savedIdx = i;
                break;
            }
        }
        if (savedIdx >= 0) {
            defaultIdx = savedIdx;
        }
        this.initialIndex = defaultIdx;

        // Create ComposeView with ParentChannelScreen
        ComposeView composeView = new ComposeView(context, null, 0);
        composeView.setContent((Function2) ComposableLambdaKt.composableLambdaInstance(
                -275270990, true, (Function2<Composer, Integer, Unit>) (current, changed) -> {
                    if ((changed & 3) == 2 && current.getSkipping()) {
                        current.skipToGroupEnd();
                    } else {
                        if (ComposerKt.isTraceInProgress()) {
                            ComposerKt.traceEventStart(
                                    -275270990, changed, -1,
                                    "com.jalrimex.newarch.ui.news.ComposeParentChannelPage.pageView.<anonymous>.<anonymous> (ComposeParentChannelPage.kt:92)");
                        }

                        // Remember the tab selection callback across recompositions
                        boolean changedInstance = current.changedInstance(this);
                        // The callback is cached in the composition and rebuilt only when this
                        // page instance differs from the last one seen or nothing is cached yet,
                        // so ParentChannelScreen gets the same function object across
                        // recompositions.
                        Object onChildSelected = current.rememberedValue();
                        if (changedInstance || onChildSelected == Composer.Companion.getEmpty()) {
                            onChildSelected = new Function1<NewsCartCls, Unit>() {
                                @Override
                                public Unit invoke(NewsCartCls child) {
                                    // apply writes in the background; a ComposeParentChannelPage
                                    // built later for this parent reads the name back to choose
                                    // its initial tab.
                                    ComposeParentChannelPage.this.sp.edit()
                                            .putString(ComposeParentChannelPage.this.parentId + "_multiaaa", child.name)
                                            .apply();
                                    return Unit.INSTANCE;
                                }
                            };
                            current.updateRememberedValue(onChildSelected);
                        }

                        // initialIndex stays fixed for this page; selections saved by the callback
                        // are read back only when a new page is constructed.
                        ComposeParentChannelPageKt.ParentChannelScreen(
                                this.activity,
                                this.children,
                                this.initialIndex,
                                (Function1) onChildSelected,
                                current, 0);

                        if (ComposerKt.isTraceInProgress()) {
                            ComposerKt.traceEventEnd();
                        }
                    }
                    return Unit.INSTANCE;
                }
        ));

        this.pageView = composeView;
        Log.e("xwx_compose", "ComposeParentChannelPage instantiated for parentId: " + parentId + ", children=" + children.size());
    }

    @NotNull
    @Override
    public View getView() {
        return this.pageView;
    }

    @Override
    public void AutoInit() {
    }

    @Override
    public void onVisibilityChanged(boolean isVisible) {
    }
}
