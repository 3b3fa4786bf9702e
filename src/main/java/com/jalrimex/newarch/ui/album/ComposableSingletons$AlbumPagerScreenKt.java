/*
 * Keeps five fixed pieces of album pager UI as composable lambdas: an arrow-back icon, icons from
 * the share_dark and img_save drawables, and two 13sp texts. The lambdas are created once in
 * static fields and handed out by the getters, so every use shares one instance. Each lambda only
 * calls one static method below, and each method has the same shape: skip when the changed flags
 * and the composer allow it, otherwise open a trace section while tracing, emit one Icon or Text
 * through ComposeJava, then close the trace. The key given to composableLambdaInstance equals the
 * key its method passes to traceEventStart, so keep the two in step when editing.
 */
package com.jalrimex.newarch.ui.album;

import androidx.compose.foundation.layout.RowScope;
import androidx.compose.material.icons.Icons;
import androidx.compose.material.icons.automirrored.filled.ArrowBackKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.internal.ComposableLambdaKt;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.painter.Painter;
import androidx.compose.ui.res.PainterResources_androidKt;
import androidx.compose.ui.unit.TextUnitKt;

import com.jalrimex.activity.R;
import com.jalrimex.newarch.ui.common.ComposeJava;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

public final class ComposableSingletons$AlbumPagerScreenKt {
    /**
     * Holder object through which the getters are reached; the lambdas themselves are static and
     * are created once when the class is initialised.
     */
    @org.jetbrains.annotations.NotNull
    public static final ComposableSingletons$AlbumPagerScreenKt INSTANCE = new ComposableSingletons$AlbumPagerScreenKt();
    @org.jetbrains.annotations.NotNull
    public static Function2 _lambda$_736276985 = ComposableLambdaKt.composableLambdaInstance(-736276985, false,
            (Function2<Composer, Integer, Unit>) (composer, changed) -> backIcon(composer, changed));
    @org.jetbrains.annotations.NotNull
    public static Function2 lambda$889283862 = ComposableLambdaKt.composableLambdaInstance(889283862, false,
            (Function2<Composer, Integer, Unit>) (composer, changed) -> commentHintText(composer, changed));
    /**
     * This is the only Function3, because submitText also takes a RowScope; this lambda can
     * therefore only be invoked where such a scope is supplied.
     */
    @org.jetbrains.annotations.NotNull
    public static Function3 lambda$931191679 = ComposableLambdaKt.composableLambdaInstance(931191679, false,
            (Function3<RowScope, Composer, Integer, Unit>) (scope, composer, changed) -> submitText(scope, composer,
            changed));
    @org.jetbrains.annotations.NotNull
    public static Function2 lambda$1943513645 = ComposableLambdaKt.composableLambdaInstance(1943513645, false,
            (Function2<Composer, Integer, Unit>) (composer, changed) -> downloadIcon(composer, changed));
    @org.jetbrains.annotations.NotNull
    public static Function2 lambda$1951672854 = ComposableLambdaKt.composableLambdaInstance(1951672854, false,
            (Function2<Composer, Integer, Unit>) (composer, changed) -> shareIcon(composer, changed));

    /** White back arrow icon. */
    public static Unit backIcon(Composer composer, int changed) {
        // When the low two bits of changed equal 2 and the composer allows skipping,
        // skipToGroupEnd keeps the earlier output instead of emitting the icon again.
        if ((changed & 3) == 2 && composer.getSkipping()) {
            composer.skipToGroupEnd();
        } else {
            // Trace calls run only while a trace is in progress. traceEventStart and traceEventEnd
            // must stay paired, so no return may be added between them.
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-736276985, changed, -1,
                        "com.jalrimex.newarch.ui.album.ComposableSingletons$AlbumPagerScreenKt.lambda$-736276985.<anonymous> (AlbumPagerScreen.kt:127)");
            }
            // The escaped string is the content description, the modifier is null, and the tint is
            // white.
            ComposeJava.Icon_ww6aTOc(ArrowBackKt.getArrowBack(Icons.AutoMirrored.Filled.INSTANCE), "\u8fd4\u56de", null,
                    ComposeJava.getWhite_0d7_KjU(), composer, 3120, 4);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        }
        // Returns Unit.INSTANCE on both the skipped and the emitted path, so the Function2 wrapper
        // always has a value to return.
        return Unit.INSTANCE;
    }

    /** 35dp share icon. */
    public static Unit shareIcon(Composer composer, int changed) {
        if ((changed & 3) == 2 && composer.getSkipping()) {
            composer.skipToGroupEnd();
        } else {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(1951672854, changed, -1,
                        "com.jalrimex.newarch.ui.album.ComposableSingletons$AlbumPagerScreenKt.lambda$1951672854.<anonymous> (AlbumPagerScreen.kt:499)");
            }
            // Icon draws the share_dark painter with an unspecified tint, so the drawable keeps
            // its own colours rather than taking a single colour.
            Painter painter = PainterResources_androidKt.painterResource(R.drawable.share_dark, composer, 6);
            long unspecifiedColor = ComposeJava.getUnspecified_0d7_KjU();
            // The size is 35.0F here but 40.0F in downloadIcon, so the two icons differ in size;
            // change both numbers together to make them match.
            ComposeJava.Icon_ww6aTOc_2(painter, "\u5206\u4eab",
                    ComposeJava.size_3ABfNKs(Modifier.Companion, ComposeJava.constructor_impl(35.0F)), unspecifiedColor,
                    composer, 3504, 0);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        }
        return Unit.INSTANCE;
    }

    /** 40dp download (save image) icon. */
    public static Unit downloadIcon(Composer composer, int changed) {
        if ((changed & 3) == 2 && composer.getSkipping()) {
            composer.skipToGroupEnd();
        } else {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(1943513645, changed, -1,
                        "com.jalrimex.newarch.ui.album.ComposableSingletons$AlbumPagerScreenKt.lambda$1943513645.<anonymous> (AlbumPagerScreen.kt:487)");
            }
            // Follows the same steps as shareIcon, but with the img_save drawable, its own escaped
            // content description and a 40.0F size.
            Painter painter = PainterResources_androidKt.painterResource(R.drawable.img_save, composer, 6);
            long unspecifiedColor = ComposeJava.getUnspecified_0d7_KjU();
            ComposeJava.Icon_ww6aTOc_2(painter, "\u4e0b\u8f7d",
                    ComposeJava.size_3ABfNKs(Modifier.Companion, ComposeJava.constructor_impl(40.0F)), unspecifiedColor,
                    composer, 3504, 0);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        }
        return Unit.INSTANCE;
    }

    /** Gray hint text of the comment input. */
    public static Unit commentHintText(Composer composer, int changed) {
        if ((changed & 3) == 2 && composer.getSkipping()) {
            composer.skipToGroupEnd();
        } else {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(889283862, changed, -1,
                        "com.jalrimex.newarch.ui.album.ComposableSingletons$AlbumPagerScreenKt.lambda$889283862.<anonymous> (AlbumPagerScreen.kt:462)");
            }
            // Only the text, the gray colour and the 13sp size are set; the other style arguments
            // are passed as null, 0 or false.
            ComposeJava.Text__4IGK_g("\u70b9\u51fb\u8f93\u5165\u8bc4\u8bba", null, ComposeJava.getGray_0d7_KjU(),
                    TextUnitKt.getSp(13), null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer,
                    3462, 0, 131058);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        }
        return Unit.INSTANCE;
    }

    /** Label of the submit button. */
    public static Unit submitText(RowScope scope, Composer composer, int changed) {
        // Uses mask 0x11 and expected value 16, where the other four methods use mask 3 and value
        // 2.
        if ((changed & 0x11) == 16 && composer.getSkipping()) {
            composer.skipToGroupEnd();
        } else {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(931191679, changed, -1,
                        "com.jalrimex.newarch.ui.album.ComposableSingletons$AlbumPagerScreenKt.lambda$931191679.<anonymous> (AlbumPagerScreen.kt:475)");
            }
            // Unlike commentHintText, this passes 0L in the colour position instead of gray.
            ComposeJava.Text__4IGK_g("\u63d0\u4ea4", null, 0L, TextUnitKt.getSp(13), null, null, null, 0L, null, null, 0L, 0,
                    false, 0, 0, null, null, composer, 3078, 0, 131062);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        }
        return Unit.INSTANCE;
    }
    
    /**
     * Each getter returns the stored static lambda itself, so repeated calls give the same object.
     */
    @org.jetbrains.annotations.NotNull
    public final Function2 getLambda$_736276985$app_huaweiRelease() {
        return _lambda$_736276985;
    }
    
    @org.jetbrains.annotations.NotNull
    public final Function2 getLambda$889283862$app_huaweiRelease() {
        return lambda$889283862;
    }
    
    @org.jetbrains.annotations.NotNull
    public final Function3 getLambda$931191679$app_huaweiRelease() {
        return lambda$931191679;
    }
    
    @org.jetbrains.annotations.NotNull
    public final Function2 getLambda$1943513645$app_huaweiRelease() {
        return lambda$1943513645;
    }
    
    @org.jetbrains.annotations.NotNull
    public final Function2 getLambda$1951672854$app_huaweiRelease() {
        return lambda$1951672854;
    }
}
