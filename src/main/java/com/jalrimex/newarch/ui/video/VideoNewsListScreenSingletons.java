/*
 * Builds two composable lambdas once, in static fields. Each lambda wraps a static content method
 * that draws a filled Material icon tinted with ComposeJava's gray. The close icon gets no
 * modifier, and the share icon gets a size modifier of 20.0F. Each content method skips its body
 * when the composer allows it. Otherwise it brackets the Icon call with trace events keyed by the
 * number it was given in composableLambdaInstance. The getters on INSTANCE return these shared
 * lambdas.
 */
package com.jalrimex.newarch.ui.video;

import androidx.compose.material.icons.Icons;
import androidx.compose.material.icons.filled.CloseKt;
import androidx.compose.material.icons.filled.ShareKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.internal.ComposableLambdaKt;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.vector.ImageVector;

import com.jalrimex.newarch.ui.common.ComposeJava;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Shared composable lambdas for the close and share icons of the video news list screen.
 */
public final class VideoNewsListScreenSingletons {
    /**
     * Singleton whose getters expose the static lambdas; it holds no state of its own.
     */
    public static final VideoNewsListScreenSingletons INSTANCE = new VideoNewsListScreenSingletons();
    /**
     * Created once at class initialisation, so every caller shares one lambda object; its key,
     * 1752518879, is the same key closeIconContent passes to traceEventStart.
     */
    public static Function2 closeIconLambda = ComposableLambdaKt.composableLambdaInstance(1752518879, false,
            (Function2) (composer, changed) -> closeIconContent((Composer) composer, (Integer) changed));
    /**
     * Same pattern for the share icon, keyed by 707837977 to match shareIconContent's trace event.
     */
    public static Function2 shareIconLambda = ComposableLambdaKt.composableLambdaInstance(707837977, false,
            (Function2) (composer, changed) -> shareIconContent((Composer) composer, (Integer) changed));

    public static Unit shareIconContent(Composer $composer, int $changed) {
        // Skips only when the low two bits of $changed equal 2 and the composer reports skipping.
        // For example, $changed = 6 gives 6 & 3 = 2, so a skipping composer jumps to the group
        // end, while $changed = 1 gives 1 and always draws.
        if (($changed & 3) == 2 && $composer.getSkipping()) {
            $composer.skipToGroupEnd();
        } else {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(707837977, $changed, -1,
                        "com.jalrimex.newarch.ui.video.ComposableSingletons$VideoNewsListScreenKt.lambda$707837977.<anonymous> (VideoNewsListScreen.kt:222)");
            }
            // The color is read as a packed long, and the size modifier wraps Modifier.Companion
            // with the value 20.0F from constructor_impl.
            ImageVector share = ShareKt.getShare(Icons.Filled.INSTANCE);
            long gray = ComposeJava.getGray_0d7_KjU();
            // The second argument is the icon's content description; the trailing integers are
            // passed to Icon_ww6aTOc unchanged.
            ComposeJava.Icon_ww6aTOc(share, "\u5206\u4eab",
                    ComposeJava.size_3ABfNKs(Modifier.Companion, ComposeJava.constructor_impl(20.0F)), gray, $composer, 3504,
                    0);
            // traceEventEnd is guarded by the same isTraceInProgress check, pairing it with the
            // start above.
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        }
        return Unit.INSTANCE;
    }

    public static Unit closeIconContent(Composer $composer, int $changed) {
        if (($changed & 3) == 2 && $composer.getSkipping()) {
            $composer.skipToGroupEnd();
        } else {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(1752518879, $changed, -1,
                        "com.jalrimex.newarch.ui.video.ComposableSingletons$VideoNewsListScreenKt.lambda$1752518879.<anonymous> (VideoNewsListScreen.kt:93)");
            }
            // Unlike the share icon, the modifier is null, and different trailing integers are
            // passed.
            ComposeJava.Icon_ww6aTOc(CloseKt.getClose(Icons.Filled.INSTANCE), "\u5173\u95ed", null,
                    ComposeJava.getGray_0d7_KjU(), $composer, 3120, 4);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        }
        return Unit.INSTANCE;
    }

    /**
     * Returns the shared static lambda, so every call hands out the same object.
     */
    public final Function2 getShareIconLambda() {
        return shareIconLambda;
    }

    public final Function2 getCloseIconLambda() {
        return closeIconLambda;
    }
}
