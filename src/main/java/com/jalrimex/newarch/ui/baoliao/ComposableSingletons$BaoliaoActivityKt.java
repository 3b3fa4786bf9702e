/*
 * Holds two composable lambdas, each built once into a static field, that draw icons: a
 * drawable-based submit icon with a fixed tint and a white Material filled delete icon. Each field
 * wraps its method through composableLambdaInstance, using a key that matches the trace key inside
 * that method. Both methods have the same shape: skip when Compose reports unchanged input,
 * otherwise open a trace section, draw the icon through ComposeJava with a fixed content
 * description, and close the trace. The getters hand out those same static instances.
 */
package com.jalrimex.newarch.ui.baoliao;

import androidx.compose.material.icons.Icons;
import androidx.compose.material.icons.filled.DeleteKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.internal.ComposableLambdaKt;
import androidx.compose.ui.graphics.ColorKt;
import androidx.compose.ui.res.PainterResources_androidKt;

import com.jalrimex.activity.R;
import com.jalrimex.newarch.ui.common.ComposeJava;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class ComposableSingletons$BaoliaoActivityKt {
    public static final ComposableSingletons$BaoliaoActivityKt INSTANCE = new ComposableSingletons$BaoliaoActivityKt();
    /**
     * Created untracked (false), since the lambda captures no values that could change between
     * compositions.
     */
    public static Function2 _lambda$_1489570241 = ComposableLambdaKt.composableLambdaInstance(-1489570241, false,
            (Function2) (composer, changed) -> submitIcon((Composer) composer, (Integer) changed));
    public static Function2 _lambda$_1322251815 = ComposableLambdaKt.composableLambdaInstance(-1322251815, false,
            (Function2) (composer, changed) -> deleteIcon((Composer) composer, (Integer) changed));

    // Icon of the submit button.
    public static Unit submitIcon(Composer composer, int changed) {
        // The low two bits of changed carry the caller's change state; only the value 2 together
        // with a skipping composer reuses the previous output. For example, changed=2 skips, while
        // changed=0 or changed=1 falls through and draws the icon again.
        if ((changed & 3) == 2 && composer.getSkipping()) {
            composer.skipToGroupEnd();
        } else {
            // Tracing runs only while a tracer is active, and the same check guards traceEventEnd
            // below, so start and end calls always come in pairs.
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-1489570241, changed, -1,
                        "com.jalrimex.newarch.ui.baoliao.ComposableSingletons$BaoliaoActivityKt.lambda$-1489570241.<anonymous> (BaoliaoActivity.kt:415)");
            }
            // The painter is loaded from R.drawable.comment_submit and tinted with a fixed color
            // constant rather than a theme color.
            ComposeJava.Icon_ww6aTOc_2(PainterResources_androidKt.painterResource(R.drawable.comment_submit, composer, 6),
                    "\u63d0\u4ea4", null, ColorKt.Color(4281216558L), composer, 3120, 4);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        }
        return Unit.INSTANCE;
    }

    // White delete icon.
    public static Unit deleteIcon(Composer composer, int changed) {
        if ((changed & 3) == 2 && composer.getSkipping()) {
            composer.skipToGroupEnd();
        } else {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-1322251815, changed, -1,
                        "com.jalrimex.newarch.ui.baoliao.ComposableSingletons$BaoliaoActivityKt.lambda$-1322251815.<anonymous> (BaoliaoActivity.kt:525)");
            }
            // The vector comes from the Material filled icon set and is tinted white, unlike the
            // drawable and fixed tint used by submitIcon.
            ComposeJava.Icon_ww6aTOc(DeleteKt.getDelete(Icons.Filled.INSTANCE), "\u5220\u9664", null,
                    ComposeJava.getWhite_0d7_KjU(), composer, 3120, 4);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        }
        return Unit.INSTANCE;
    }

    /**
     * Returns the shared static instance, so each caller receives the same lambda object.
     */
    public final Function2 getLambda$_1322251815$app_huaweiRelease() {
        return _lambda$_1322251815;
    }

    public final Function2 getLambda$_1489570241$app_huaweiRelease() {
        return _lambda$_1489570241;
    }
}
