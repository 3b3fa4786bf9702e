/*
 * Fragment that shows one web page, whose URL is given through newInstance's arguments, inside a
 * pull-to-refresh web list. The view is inflated once and kept, so the same web list survives
 * later onCreateView calls. The URL is loaded on the first onResume only.
 */
package com.jalrimex.activity.news;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.jalrimex.activity.R;
import com.jalrimex.base.BaseFragment;

public class WebFragmentPage extends BaseFragment {
    private View view;
    private WebViewListView listview;
    /**
     * Use this factory so the URL is stored in the arguments bundle, which onCreateView reads
     * under the "url" key.
     */
    public static WebFragmentPage newInstance(String url) {

        WebFragmentPage fragment = new WebFragmentPage();
        Bundle args = new Bundle();
        args.putString("url", url);
        fragment.setArguments(args);
        return fragment;
    }
    private boolean isFirst = true;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view,savedInstanceState);
        mActivity = this.getActivity();
        // The view is reused if it already exists, so the web list and its loaded page are created
        // only once per fragment instance.
        if(view == null) {
            view = inflater.inflate(R.layout.fragment_other_news_list, container, false);
            LinearLayout content = (LinearLayout)view.findViewById(R.id.content);
            String url = getArguments().getString("url","");
            listview = new WebViewListView(getContext(),url);
            content.addView(listview.view);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads the page on the first resume only; later resumes keep the page that is already
        // shown.
        if(isFirst) {
            listview.AutoInit();
            isFirst = false;
        }
    }
}
