package com.jalrimex.activity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.jalrimex.activity.R;
import com.jalrimex.activity.libs.photoupload.util.Bimp;
import com.jalrimex.base.utils.ImageLoaderUtils;
import com.jalrimex.layout.GridImage;

/**
 * Grid of the images picked for an upload (Bimp.tempSelectBitmap), followed by one add cell at
 * index size() while fewer than MAX images are picked.
 */
public class MultiImgSelectGridAdapter extends BaseAdapter {
    private static final int MAX = 9;
    private Context mContext;

    public MultiImgSelectGridAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Refreshes the grid after the selection changed.
     */
    public void update() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        int size = Bimp.tempSelectBitmap.size();
        return size < MAX ? size + 1 : MAX;
    }

    @Override
    public Object getItem(int position) {
        return position < Bimp.tempSelectBitmap.size() ? Bimp.tempSelectBitmap.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GridImage image;
        if (convertView == null) {
            image = new GridImage(mContext);
            image.setRadio(1.0f);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            image = (GridImage) convertView;
        }
        if (position == Bimp.tempSelectBitmap.size()) {
            Glide.with(mContext).clear(image);
            image.setImageResource(R.drawable.upload_img);
        } else {
            ImageLoaderUtils.simpleDisplay(mContext, image, Bimp.tempSelectBitmap.get(position).getImagePath());
        }
        return image;
    }
}
