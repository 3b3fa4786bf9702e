/*
 * Shows a news list driven by a URL inside a fragment. newInstance stores the URL under "url" in
 * the argument bundle, and onCreateView reads it back, builds a ComposeUrlListPage and adds that
 * page's view to the content container. It then starts the page with AutoInit.
 */
package com.jalrimex.activity.news;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jalrimex.activity.R;
import com.jalrimex.base.BaseFragment;
import com.jalrimex.newarch.ui.news.ComposeUrlListPage;

public class ListFragmentPage extends Hilt_ListFragmentPage {

    /**
     * Cached root view, so the list is built once per fragment instance.
     */
    private View view;

    public static ListFragmentPage newInstance(String url) {
        ListFragmentPage f = new ListFragmentPage();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        f.setArguments(bundle);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.mActivity = getActivity();
        // Only the first call inflates and builds the list; later calls return the cached view
        // with its list already attached.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_other_news_list, container,
                    false);
            LinearLayout mContainer = (LinearLayout) view.findViewById(R.id.content);
            Bundle arguments = getArguments();
            // If the url key is missing, this gives an empty string instead of null.
            String url = arguments.getString("url", "");
            NewsPage listView = new ComposeUrlListPage(getContext(), url);
            mContainer.addView(listView.getView());
            listView.AutoInit();
        }

        return view;
    }

}
