/*
 * Holds two reusable composable lambdas for the top bar: an action-row slot that draws nothing and
 * a back-arrow navigation icon. Each is stored once in a static field via
 * composableLambdaInstance. Each key matches the trace key in its method, and the getters return
 * those same instances. Both methods skip when the composer reports no change, and otherwise wrap
 * their body in an optional trace section.
 */
package com.jalrimex.newarch.ui.common;

import androidx.compose.foundation.layout.RowScope;
import androidx.compose.material.icons.Icons;
import androidx.compose.material.icons.automirrored.filled.ArrowBackKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.internal.ComposableLambdaKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

public final class ComposableSingletons$AppTopBarKt {
    public static final ComposableSingletons$AppTopBarKt INSTANCE = new ComposableSingletons$AppTopBarKt();
    /**
     * This is a Function3 because the action slot receives a RowScope receiver ahead of the
     * composer and changed arguments.
     */
    public static Function3 _lambda$_332601114 = ComposableLambdaKt.composableLambdaInstance(-332601114, false,
            (Function3) (scope, composer, changed) -> emptyActions((RowScope) scope,
            (Composer) composer, (Integer) changed));
    public static Function2 lambda$591904972 = ComposableLambdaKt.composableLambdaInstance(591904972, false,
            (Function2) (composer, changed) -> backIcon((Composer) composer, (Integer) changed));

    // Empty action row of the top bar.
    public static Unit emptyActions(RowScope scope, Composer composer, int changed) {
        // Unlike the two-bit test in backIcon, this masks bits 0 and 4 (0x11) because the RowScope
        // parameter shifts the layout. For example, changed=16 with a skipping composer skips,
        // while changed=17 falls through.
        if ((changed & 0x11) == 16 && composer.getSkipping()) {
            composer.skipToGroupEnd();
        } else {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-332601114, changed, -1,
                        "com.jalrimex.newarch.ui.common.ComposableSingletons$AppTopBarKt.lambda$-332601114.<anonymous> (AppTopBar.kt:43)");
            }
            // The body between the trace calls is empty, so the action row renders no items.
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        }
        return Unit.INSTANCE;
    }

    // Back arrow icon.
    public static Unit backIcon(Composer composer, int changed) {
        if ((changed & 3) == 2 && composer.getSkipping()) {
            composer.skipToGroupEnd();
        } else {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(591904972, changed, -1,
                        "com.jalrimex.newarch.ui.common.ComposableSingletons$AppTopBarKt.lambda$591904972.<anonymous> (AppTopBar.kt:61)");
            }
            // The auto-mirrored ArrowBack flips in right-to-left layouts, and the icon carries a
            // fixed content description.
            ComposeJava.Icon_ww6aTOc(ArrowBackKt.getArrowBack(Icons.AutoMirrored.Filled.INSTANCE), "\u8fd4\u56de", null, 0L,
                    composer, 48, 12);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        }
        return Unit.INSTANCE;
    }

    /**
     * Returns the shared static instance, so every top bar receives the same empty-actions lambda.
     */
    public final Function3 getLambda$_332601114$app_huaweiRelease() {
        return _lambda$_332601114;
    }

    /**
     * Returns the same static back-icon lambda on every call.
     */
    public final Function2 getLambda$591904972$app_huaweiRelease() {
        return lambda$591904972;
    }
}
