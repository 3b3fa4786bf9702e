/*
 * Orders NewsCartCls items ascending by their sort field using Kotlin's compareValues;
 * ComposeParentChannelPage uses it to sort child tabs.
 */
package com.jalrimex.newarch.ui.news;

import com.jalrimex.activity.news.channel.NewsCartCls;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class ComposeParentChannelPageChildComparator implements Comparator {
    @Override
    public final int compare(Object a, Object b) {
        return ComparisonsKt.compareValues(((NewsCartCls) a).sort, ((NewsCartCls) b).sort);
    }
}
