/*
 * Feeds a caller-supplied list of fragments to a ViewPager2; page i shows fragments.get(i).
 */
package com.jalrimex.activity.main;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.List;

/**
 * Main tab pages for the ViewPager2: one fragment per bottom tab, in tab order.
 */
public class MainViewPagerAdapter extends FragmentStateAdapter {

    /**
     * The adapter keeps the caller's list reference, so the pages follow that list's order and
     * size.
     */
    private final List<Fragment> fragments;

    public MainViewPagerAdapter(@NonNull FragmentManager fragmentManager, List<Fragment> fragments, @NonNull Lifecycle lifecycle) {
        super(fragmentManager, lifecycle);
        this.fragments = fragments;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        return fragments.get(position);
    }

    @Override
    public int getItemCount() {
        // A null list gives zero pages, so createFragment is never called in that case.
        return fragments == null ? 0 : fragments.size();
    }
}
