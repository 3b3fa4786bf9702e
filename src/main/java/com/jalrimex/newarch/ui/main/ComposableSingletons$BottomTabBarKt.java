/*
 * Supplies a bottom tab bar that takes its data from static state on MainTabHost and reports taps
 * back to MainActivity. themedTabBar places the tabBar lambda inside MaterialTheme, leaving the
 * theme's first three arguments null. tabBar reads the tab list, the selected index and two colors
 * from MainTabHost. It remembers one click callback and passes everything to BottomTabBar. A tap
 * travels through onTabClicked to MainTabHost.activity and is dropped while that field is null.
 */
package com.jalrimex.newarch.ui.main;

import androidx.compose.material3.MaterialThemeKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.internal.ComposableLambdaKt;
import androidx.compose.ui.graphics.Color;

import com.jalrimex.activity.main.MainActivity;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class ComposableSingletons$BottomTabBarKt {
    public static final ComposableSingletons$BottomTabBarKt INSTANCE = new ComposableSingletons$BottomTabBarKt();
    public static Function2 _lambda$_45534726 = ComposableLambdaKt.composableLambdaInstance(-45534726, false,
            (Function2) (composer, changed) -> tabBar((Composer) composer, (Integer) changed));
    public static Function2 lambda$1936819022 = ComposableLambdaKt.composableLambdaInstance(1936819022, false,
            (Function2) (composer, changed) -> themedTabBar((Composer) composer, (Integer) changed));

    // Tab bar wrapped in the material theme.
    public static Unit themedTabBar(Composer composer, int changed) {
        if ((changed & 3) == 2 && composer.getSkipping()) {
            composer.skipToGroupEnd();
        } else {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(1936819022, changed, -1,
                        "com.jalrimex.newarch.ui.main.ComposableSingletons$BottomTabBarKt.lambda$1936819022.<anonymous> (BottomTabBar.kt:80)");
            }
            // The inner lambda is read from its static field at call time, so it is already
            // initialized when this runs.
            MaterialThemeKt.MaterialTheme(null, null, null, _lambda$_45534726, composer, 3072, 7);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        }
        return Unit.INSTANCE;
    }

    // Tab bar driven by the state held in MainTabHost.
    public static Unit tabBar(Composer composer, int changed) {
        if ((changed & 3) == 2 && composer.getSkipping()) {
            composer.skipToGroupEnd();
        } else {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-45534726, changed, -1,
                        "com.jalrimex.newarch.ui.main.ComposableSingletons$BottomTabBarKt.lambda$-45534726.<anonymous> (BottomTabBar.kt:81)");
            }
            // The values are read on each run of this lambda, so the bar shows whatever
            // MainTabHost holds at that moment.
            List tabs = (List) MainTabHost.tabsState.getValue();
            // The selected index is unboxed through Number, so any numeric boxed type stored in
            // the state is accepted.
            int selected = ((Number) MainTabHost.selectedState.getValue()).intValue();
            long activeColor = MainTabHost.colorValue(MainTabHost.activeColorState);
            long normalColor = MainTabHost.colorValue(MainTabHost.normalColorState);
            // On first composition the slot holds Composer's Empty marker, so the callback is
            // created once and stored. Later recompositions get the same instance back. It
            // captures nothing, so it never needs to be refreshed.
            Object onTabClick = composer.rememberedValue();
            if (onTabClick == Composer.Companion.getEmpty()) {
                onTabClick = (Function1) index -> onTabClicked((Integer) index);
                composer.updateRememberedValue(onTabClick);
            }
            // Colors are passed as packed long values taken from MainTabHost.colorValue.
            BottomTabBarKt.BottomTabBar(tabs, selected, activeColor, normalColor, (Function1) onTabClick,
                    composer, 24576);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        }
        return Unit.INSTANCE;
    }

    /**
     * MainTabHost.activity is read at tap time, not at composition, so an activity set after the
     * bar was drawn still receives taps. It returns Unit to satisfy the Function1 callback type.
     */
    public static Unit onTabClicked(int index) {
        MainActivity activity = MainTabHost.activity;
        if (activity != null) {
            activity.onTabBarClicked(index);
        }
        return Unit.INSTANCE;
    }

    /**
     * Only the themed wrapper is exposed; the inner tabBar lambda is reached through themedTabBar.
     */
    public final Function2 getLambda$1936819022$app_huaweiRelease() {
        return lambda$1936819022;
    }
}
