package com.jalrimex.newarch.ui.news;

public abstract class NewsListViewModel_HiltModules$KeyModule {

    /**
     * Constant result: it takes no input and always returns true.
     */
    public static boolean provide() {
        return true;
    }
}
