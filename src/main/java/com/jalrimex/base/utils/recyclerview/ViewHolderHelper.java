/*
 * CommonRecycleViewAdapter creates one holder per inflated item and passes it to convert. There,
 * getView finds each child once by id and keeps it in mViews. The setters build on getView and
 * return the holder, so calls can be chained. Images go through Glide, bound to the context given
 * at construction.
 */
package com.jalrimex.base.utils.recyclerview;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import jp.wasabeef.glide.transformations.BlurTransformation;

/**
 * Holder of one list item that finds and caches its child views by id.
 */
public class ViewHolderHelper extends RecyclerView.ViewHolder {
    /**
     * Holders are recycled with the same item view, so cached children stay valid across binds.
     */
    private final SparseArray<View> mViews = new SparseArray<>();
    private final Context mContext;

    public ViewHolderHelper(Context context, View itemView) {
        super(itemView);
        mContext = context;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        // An id missing from the item stores null, so it is looked up again on the next call.
        if (view == null) {
            view = itemView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        // The cast is unchecked. An id of the wrong view type fails at the caller's assignment;
        // for example, setText on an ImageView id throws ClassCastException.
        return (T) view;
    }

    public ViewHolderHelper setText(int viewId, String text) {
        TextView tv = getView(viewId);
        tv.setText(text);
        return this;
    }

    public ViewHolderHelper setOnClickListener(int viewId, View.OnClickListener listener) {
        getView(viewId).setOnClickListener(listener);
        return this;
    }

    /**
     * Loads the picture cut to a circle.
     */
    public ViewHolderHelper setImageRoundUrl(int viewId, String url) {
        ImageView view = getView(viewId);
        Glide.with(mContext).load(url).apply(RequestOptions.circleCropTransform()).into(view);
        return this;
    }

    /**
     * Loads the picture blurred, with corners rounded by radius pixels.
     */
    public ViewHolderHelper setImageBlurRoundCornerUrl(int viewId, String url, int radius) {
        ImageView view = getView(viewId);
        // Center crop runs first, then a blur of radius 25, then rounded corners. The radius is
        // kept at least 1, so 0 becomes 1.
        Glide.with(mContext).load(url)
                .transform(new CenterCrop(), new BlurTransformation(25), new RoundedCorners(Math.max(radius, 1)))
                .into(view);
        return this;
    }
}
