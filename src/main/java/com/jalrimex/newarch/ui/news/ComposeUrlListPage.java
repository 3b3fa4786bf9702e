/*
 * Wraps the UrlNewsListScreen composable for one URL in a ComposeView so it can act as a NewsPage.
 * The constructor stores the URL, sets the content once and keeps the view. getView returns that
 * view unchanged, and AutoInit and onVisibilityChanged are empty.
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
 * ComposeUrlListPage — Compose implementation of NewsPage for custom URL list.
 * Wraps UrlNewsListScreen Composable as a View.
 */
public final class ComposeUrlListPage implements NewsPage {
    /**
     * Assigned before the content is set; the content lambda reads it through this page on every
     * composition.
     */
    public final String url;
    public final View pageView;

    public ComposeUrlListPage(@NotNull Context context, @NotNull String url) {
        this.url = url;

        ComposeView composeView = new ComposeView(context, null, 0);
        composeView.setContent((Function2) ComposableLambdaKt.composableLambdaInstance(
                -1980889486, true, (Function2<Composer, Integer, Unit>) (current, changed) -> {
                    // Skips the group when the changed bits equal 2 and the composer allows
                    // skipping; otherwise it composes the screen between paired trace calls that
                    // run only while tracing.
                    if ((changed & 3) == 2 && current.getSkipping()) {
                        current.skipToGroupEnd();
                    } else {
                        if (ComposerKt.isTraceInProgress()) {
                            ComposerKt.traceEventStart(
                                    -1980889486, changed, -1,
                                    "com.jalrimex.newarch.ui.news.ComposeUrlListPage.pageView.<anonymous>.<anonymous> (ComposeUrlListPage.kt:63)");
                        }

                        // Only the URL is supplied; the second argument is left null for the
                        // screen to handle.
                        ComposeUrlListPageKt.UrlNewsListScreen(this.url, null, current, 0, 2);

                        if (ComposerKt.isTraceInProgress()) {
                            ComposerKt.traceEventEnd();
                        }
                    }
                    return Unit.INSTANCE;
                }
        ));

        this.pageView = composeView;
        Log.e("xwx_compose", "ComposeUrlListPage instantiated for url: " + url);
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
