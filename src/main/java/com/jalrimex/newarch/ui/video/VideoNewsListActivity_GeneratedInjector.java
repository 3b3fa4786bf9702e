/*
 * Contract the activity component fulfils to inject VideoNewsListActivity.
 */
package com.jalrimex.newarch.ui.video;

public abstract interface VideoNewsListActivity_GeneratedInjector {

    public abstract void injectVideoNewsListActivity(com.jalrimex.newarch.ui.video.VideoNewsListActivity activity);
}
