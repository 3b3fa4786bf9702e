/*
 * Groups two nested types tied to NewsListViewModel. BindsModule's abstract binds takes the view
 * model and returns it as a ViewModel, and KeyModule has provide. The private constructor forbids
 * instances.
 */
package com.jalrimex.newarch.ui.news;

import androidx.lifecycle.ViewModel;

public final class NewsListViewModel_HiltModules {
    private NewsListViewModel_HiltModules() {
    }

    public abstract static class BindsModule {
        private BindsModule() {
        }

        public abstract ViewModel binds(NewsListViewModel vm);
    }

    public abstract static class KeyModule {

        /**
         * Constant result: it takes no input and always returns true.
         */
        public static boolean provide() {
            return true;
        }
    }
}
