/*
 * A LinearLayout that inflates one of two layouts, each holding a banner carousel and a GridImage.
 * It exposes both as public fields for callers to fill.
 */
package com.jalrimex.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.youth.banner.Banner;
import com.jalrimex.activity.R;

public class BannerViewWithImage extends LinearLayout {
    public Banner mBanner;
    public GridImage mStaticImg;
    /**
     * Selects the right-to-left layout. Only the two-argument boolean constructor sets it, so
     * instances inflated from XML keep false and get the default layout.
     */
    boolean mRtl;

    public BannerViewWithImage(Context context, boolean rtl) {
        super(context);
        // Must be assigned before initView runs, because initView reads it to choose which layout
        // to inflate.
        mRtl = rtl;
        initView(context);
    }

    public BannerViewWithImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BannerViewWithImage(Context context, AttributeSet attrs,
                               int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public BannerViewWithImage(Context context, AttributeSet attrs,
                               int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(Context context) {
        if (mRtl) {
            inflate(context, R.layout.banner_with_image_rtl, this);
        } else {
            inflate(context, R.layout.banner_with_image, this);
        }

        // The casts assume both layouts hold these ids with these view types; a view of another
        // type throws ClassCastException during construction.
        mBanner = (Banner) findViewById(R.id.banner);
        mStaticImg = (GridImage) findViewById(R.id.static_img);
    }
}
