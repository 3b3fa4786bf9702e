/*
 * Supplies one step of a guideview overlay. A layout holding an image is inflated once in the
 * constructor, and the same view is handed back to the library. The library reads the anchor and
 * fit position, which can change after construction, plus fixed offsets of 0 and 10. The image
 * comes from a resource or is loaded by Glide from a path.
 */
package com.jalrimex.base.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.binioter.guideview.Component;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.jalrimex.activity.R;

public class SimpleComponent implements Component {

    /**
     * Defaults kept when the context-only constructor is used.
     */
    int mAnchor = 4;
    int mPosition = 32;
    LinearLayout mLayout;
    ImageView mImgView;

    public SimpleComponent(Context context) {
        initLayout(context);
    }

    public SimpleComponent(Context context, int anchor, int position) {
        mAnchor = anchor;
        mPosition = position;
        initLayout((context));
    }

    void initLayout(Context context) {

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent, so layout attributes on the root element are not applied
        // here.
        mLayout = (LinearLayout) inflater.inflate(R.layout.layer_frends, null);
        mImgView = (ImageView) mLayout.findViewById(R.id.guide_png);
    }


    public void setAnchor(int anchor) {
        mAnchor = anchor;
    }

    public void setPosition(int fitPosition) {
        mPosition = fitPosition;
    }

    public void setImgView(String path) {
        // Caches on disk, crops to fill, and shows default_loading_pt if loading fails.
        Glide.with(mLayout).load(path)
                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().error(R.drawable.default_loading_pt))
                .into(mImgView);
    }
    public void setImgView(int id) {
        mImgView.setImageResource(id);
    }

    @Override
    public View getView(LayoutInflater inflater) {
        // Ignores the given inflater and returns the view built in the constructor, so every call
        // gives the same instance.
        return mLayout;
    }

    @Override
    public int getAnchor() {
        return mAnchor;
    }

    @Override
    public int getFitPosition() {
        return mPosition;
    }

    @Override
    public int getXOffset() {
        return 0;
    }

    @Override
    public int getYOffset() {
        return 10;
    }
}
