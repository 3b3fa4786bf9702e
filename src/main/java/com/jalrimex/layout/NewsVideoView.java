/*
 * A LinearLayout row for a video news item that inflates one layout and exposes its views as
 * public fields. An adapter can then fill the title, time, comment count, cover image and duration
 * and attach a handler to the play button directly.
 */
package com.jalrimex.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrimex.activity.R;

public class NewsVideoView extends LinearLayout {
    public LinearLayout mRootLayout;
    public TextView mTvComment;
    public TextView mTvTitle;
    public TextView mTvTime;
    public ImageView mImgFilm;
    public View mBtnPlay;
    public TextView mTvDuration;

    public NewsVideoView(Context context) {
        super(context);
        initView(context);
    }

    public NewsVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public NewsVideoView(Context context, AttributeSet attrs,
                                int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.news_list_video, this);
        mRootLayout = (LinearLayout) findViewById(R.id.rt_ll);
        mTvComment = (TextView) findViewById(R.id.tv_comment);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mTvTime = (TextView) findViewById(R.id.tv_time);
        mImgFilm = (ImageView) findViewById(R.id.img_film);

        // Held as a plain View, so the layout may use any view type for the play button.
        mBtnPlay = findViewById(R.id.btn_play);
        mTvDuration = (TextView) findViewById(R.id.tv_duration);

    }
}
