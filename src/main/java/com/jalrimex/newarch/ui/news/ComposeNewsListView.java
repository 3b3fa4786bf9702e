/*
 * Wraps the NewsListScreen composable for one channel in a ComposeView so it can serve as a
 * NewsPage. The constructor stores the channel id, builds the view and sets its content once.
 * getView then returns that same view on every call, while AutoInit and onVisibilityChanged do
 * nothing.
 */
package com.jalrimex.newarch.ui.news;

import android.content.Context;
import android.util.Log;
import android.view.View;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.internal.ComposableLambdaKt;
import androidx.compose.ui.platform.ComposeView;

import com.jalrimex.activity.news.NewsPage;

import org.jetbrains.annotations.NotNull;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * ComposeNewsListView — Compose implementation of NewsPage for a single channel's news list.
 */
public final class ComposeNewsListView implements NewsPage {

    /**
     * Built once in the constructor and never replaced, so every caller of getView gets the same
     * view instance.
     */
    public final View pageView;
    public final String channelId;

    public ComposeNewsListView(@NotNull Context context, @NotNull String channelId) {
        this.channelId = channelId;

        // 创建 ComposeView 并作为 pageView 返回
        ComposeView composeView = new ComposeView(context, null, 0);
        // The content lambda reads channelId through this page each time it composes, which is why
        // the field is assigned before the view is built.
        composeView.setContent((Function2) ComposableLambdaKt.composableLambdaInstance(
                553886528, true, (Function2<Composer, Integer, Unit>) (current, changed) -> {
                    // When the changed bits equal 2 and the composer allows skipping, the group is
                    // skipped and the previous output is kept; otherwise the screen is composed.
                    if ((changed & 3) == 2 && current.getSkipping()) {
                        current.skipToGroupEnd();
                    } else {
                        // The trace start here and the trace end after the screen call are paired,
                        // and both run only while a trace is in progress.
                        if (ComposerKt.isTraceInProgress()) {
                            ComposerKt.traceEventStart(553886528, changed,
                                    -1, "com.jalrimex.newarch.ui.news.ComposeNewsListView.pageView.<anonymous>.<anonymous> (ComposeNewsListView.kt:25)");
                        }

                        // Only the channel id is supplied; the other arguments are left null for
                        // the screen to handle.
                        NewsListScreenKt.NewsListScreen(
                                this.channelId,
                                null,
                                null,
                                null,
                                current,
                                0,
                                14);

                        if (ComposerKt.isTraceInProgress()) {
                            ComposerKt.traceEventEnd();
                        }
                    }
                    return Unit.INSTANCE;
                }
        ));

        this.pageView = composeView;
        Log.e("xwx_compose", "ComposeNewsListView instantiated for channelId: " + channelId);
    }

    @Override
    public @NotNull View getView() {
        return this.pageView;
    }

    @Override
    public void AutoInit() {
    }

    @Override
    public void onVisibilityChanged(boolean isVisible) {
    }
}
