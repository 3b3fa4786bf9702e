package com.jalrimex.base.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrimex.activity.R;
import com.jalrimex.newarch.ui.album.AlbumPagerActivity;
import com.jalrimex.base.utils.ImageLoaderUtils;
import com.jalrimex.layout.GridImage;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 显示图片的适配器
 * <p>
 */
public class BaseAutoGridViewAdapter extends BaseAdapter {

    ArrayList<String> mData;
    private String[] images;
    private Context mContext;
    private ImageView[] imageViews;

    class ViewHolder {
        public TextView text;
        public GridImage image;
    }

    /**
     * Copies the list into images; it is copied again at bind when the size of mData changes,
     * while getCount still reads mData.
     */
    public BaseAutoGridViewAdapter(ArrayList<String> mData, Context mContext) {
        super();
        this.mData = mData;
        images = new String[mData.size()];
        images = this.mData.toArray(images);
        this.mContext = mContext;

    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public String getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.grid_for_new_api, null);
            holder = new ViewHolder();
            holder.image = (GridImage) convertView.findViewById(R.id.item_grid_image);
            holder.text = (TextView) convertView.findViewById(R.id.item_grid_text);
            holder.text.setVisibility(View.GONE);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Sized from the list size at bind and resized when it changes; each slot keeps the image
        // view last bound at that position for the viewer.
        if (imageViews == null || imageViews.length != mData.size()) {
            imageViews = imageViews == null ? new ImageView[mData.size()] : Arrays.copyOf(imageViews, mData.size());
            images = mData.toArray(new String[mData.size()]);
        }
        // A single image gets the 0.4 ratio.
        if (mData.size() == 1) {// 只有一张图片的时候适配比例
            holder.image.setRadio(0.4f);
        }
        imageViews[position] = holder.image;
        String urls = getItem(position);
        ImageLoaderUtils.displayThumbnail(mContext, holder.image, urls);
        // Replaced on every bind so the click opens the bound position in the picture viewer
        // (album_id -1: a single picture).
        holder.image.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, AlbumPagerActivity.class);
                intent.putExtra("album_url", images[position]);
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }

}
