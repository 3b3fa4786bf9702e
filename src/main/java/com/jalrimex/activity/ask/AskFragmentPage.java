/*
 * Hosts the question section: a top bar whose add and search buttons open AskNewAct and
 * AskSearchAct, and a ViewPager of three child fragments linked to a TabLayout. The layout,
 * listeners and pager are built only the first time onCreateView runs; later calls return the kept
 * view.
 */
package com.jalrimex.activity.ask;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.umeng.analytics.MobclickAgent;
import com.jalrimex.activity.R;
import com.jalrimex.base.BaseFragment;

import java.util.ArrayList;

public class AskFragmentPage extends BaseFragment implements ViewPager.OnPageChangeListener {

    private View view;
    ViewPager viewpager;
    TabLayout tablayout;

    public void onAddClick(){
        Intent intent = new Intent();
        intent.setClass(getContext(), AskNewAct.class);
        startActivity(intent);
    }

    public void onSearchClick(){
        Intent intent = new Intent();
        intent.setClass(getContext(), AskSearchAct.class);
        startActivity(intent);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onViewCreated(view,savedInstanceState);
        // The inflated view is cached in the field, so listeners and the pager adapter are set up
        // once per fragment instance.
        if (view == null) {
            view = inflater.inflate(R.layout.ask_fragment, container, false);
            setStatusBarDarkMode(true, this.mActivity);

            viewpager = (ViewPager) view.findViewById(R.id.viewpager);
            tablayout = (TabLayout) view.findViewById(R.id.tablayout);
            View addView = view.findViewById(R.id.iv_add);
            View searchView = view.findViewById(R.id.iv_search);

            addView.setOnClickListener(view->{
                onAddClick();
            });

            searchView.setOnClickListener(view->{
                onSearchClick();
            });

            initViewPager();
        }
        return view;
    }

    private void initViewPager() {
        // Titles are matched to fragments by index, so the two lists must stay in the same order:
        // follow, hot, mine.
        String[] title = new String[]{"随手拍", "热门", "我的"};
        ArrayList<Fragment> fragmentList = new ArrayList<>();


        AskFollowFragment askFollowFragment = AskFollowFragment.newInstance();
        AskMineFragment askMineFragment = AskMineFragment.newInstance();
        AskHotFragment askHotFragment = AskHotFragment.newInstance();

        fragmentList.add(askFollowFragment);
        fragmentList.add(askHotFragment);
        fragmentList.add(askMineFragment);


        // Uses the child fragment manager, so the three pages belong to this fragment rather than
        // to the activity.
        AskViewPagerAdapter adapter = new AskViewPagerAdapter(getChildFragmentManager(), title,fragmentList);
        viewpager.setAdapter(adapter);
        // With three pages, a limit of 3 keeps all of them inside the offscreen range of whichever
        // page is selected.
        viewpager.setOffscreenPageLimit(3);
        viewpager.addOnPageChangeListener(this);
        adapter.notifyDataSetChanged();
        // Opens on index 1, the hot list, instead of the first tab.
        viewpager.setCurrentItem(1);

        tablayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tablayout.setTabMode(TabLayout.MODE_FIXED);
        // Called after the adapter is set, so the tabs are built from the pager's pages and follow
        // its selection.
        tablayout.setupWithViewPager(viewpager);
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("AskFragment");//统计页面
    }


    @Override
    public void onPause() {
        super.onPause();
        // Ends the analytics page started under the same name in onResume.
        MobclickAgent.onPageEnd("AskFragment");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
