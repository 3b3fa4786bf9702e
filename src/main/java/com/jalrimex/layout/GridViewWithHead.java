/*
 * A LinearLayout that inflates a title, a line image and an AutoGridView from one layout and
 * exposes them as public fields. Callers set the title text and the grid's adapter directly, and
 * the grid grows to show all of its rows.
 */
package com.jalrimex.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrimex.activity.R;

public class GridViewWithHead extends LinearLayout {
    public AutoGridView mGridView;
    public TextView mTvTitle;
    public ImageView mImgLine;

    public GridViewWithHead(Context context) {
        super(context);
        initView(context);
    }

    public GridViewWithHead(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public GridViewWithHead(Context context, AttributeSet attrs,
                            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public GridViewWithHead(Context context, AttributeSet attrs,
                            int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(Context context) {
        // Inflating attaches the children to this view, so the lookups below search them. Every
        // constructor runs this exactly once.
        inflate(context, R.layout.grid_with_head, this);
        mGridView = (AutoGridView) findViewById(R.id.grid_content);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mImgLine = (ImageView) findViewById(R.id.reply_c_line);
    }

}
