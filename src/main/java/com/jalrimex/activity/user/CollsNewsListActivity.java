/*
 * Hosts an OtherListView that shows a list of collected news from the url extra, sized to fill the
 * content layout. The layout has no measured size during onCreate, so a pre-draw listener waits
 * for the first draw pass and reads the measured width and height. It then builds the
 * OtherListView with COLL_NEWS, adds its view with those sizes and calls AutoInit.
 */
package com.jalrimex.activity.user;

import android.os.Bundle;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.jalrimex.activity.R;
import com.jalrimex.activity.news.NewsListView;
import com.jalrimex.activity.news.OtherListView;
import com.jalrimex.base.utils.BaseActivityWithToolBar;

/**
 * 二级栏目假显示列表（如收藏），使用OtherListView进行显示，使用viewtreeobserver获取控件的尺寸
 */
public class CollsNewsListActivity extends BaseActivityWithToolBar {

    public static final String EXTRA_URL = "url";
    public static final String EXTRA_TITLE = "news_list_name";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_news_list);

        final LinearLayout content = (LinearLayout) findViewById(R.id.content);

        final String url = getIntent().getStringExtra(EXTRA_URL);

        if (url == null || url.equals("")) {
            Toast.makeText(CollsNewsListActivity.this, "数据错误，错误代码 ：1", Toast.LENGTH_LONG).show();
            finish();
        }

        //添加在根布局添加ondraw绘图监听，用来获取view的宽高
        final boolean[] hasMeasured = {false};
        content.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {

                // The one-element array lets the anonymous listener change the flag. The listener
                // stays registered, so every later pre-draw pass skips this block.
                if (!hasMeasured[0]) {
                    hasMeasured[0] = true;

                    //取根布局测量后的宽高
                    int height = content.getMeasuredHeight();
                    int width = content.getMeasuredWidth();

                    //将前面从intent获取到的相关属性传给otherlistview
                    OtherListView otherListView = new OtherListView(CollsNewsListActivity.this, url, NewsListView.NEWS_TYPE.COLL_NEWS);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);

                    //添加进去
                    content.addView(otherListView.view, layoutParams);
                    //并初始化内容
                    otherListView.AutoInit();
                }
                // Returning true lets the current draw pass go ahead.
                return true;
            }
        });
    }
}
