/*
 * Turns one JSON template node into a GridViewWithHead. jsonToView reads layout options from
 * jsonView (columns, cell title size and visibility, grid spacing and color, title and icon
 * margins, header title styling) and takes the items from the inherited data object, then attaches
 * GridAdapter. The adapter reads the instance fields mList, mShowTitle, mTitleFont, mIconParams
 * and mTitleParams that jsonToView fills, so jsonToView must run before the grid asks for cells. A
 * second call on the same instance keeps earlier settings for any keys it does not find. Sizing
 * against the parent waits for the inherited SetScale on the first pre-draw, and tapping a filled
 * cell opens an activity described by that item's JSON.
 */
package com.jalrimex.base.utils;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jalrimex.activity.R;
import com.jalrimex.activity.bean.OpenAcitivtyEntity;
import com.jalrimex.base.CommonUtils;
import com.jalrimex.layout.AutoGridView;
import com.jalrimex.layout.GridViewWithHead;

import org.xutils.image.ImageOptions;
import org.xutils.x;

@SuppressWarnings("deprecation")
public class GridViewConvertor extends TemplateConvertor {
    /**
     * Items shown by the grid. This is the same array held inside data, so the padding added in
     * jsonToView is added to data as well. It stays null until a node with a data key is
     * converted, and until then getCount reports 0.
     */
    JsonArray mList;
    boolean mShowTitle = true;
    /**
     * Cell title size passed to TextView.setTextSize(float), so it is in sp. Only a positive
     * titlefont value replaces it.
     */
    int mTitleFont = 13;

    /**
     * Every inflated cell gets these same two LayoutParams objects, so margins set in jsonToView
     * apply to all cells alike.
     */
    LinearLayout.LayoutParams mIconParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
    LinearLayout.LayoutParams mTitleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
    /**
     * Built by the first constructor and then shared by all instances: center-crop scaling, with
     * one drawable shown both while loading and on failure.
     */
    static ImageOptions imageOptions;

    public GridViewConvertor(Context ctx, View parent, JsonObject data) {
        super(ctx, parent, data);
        if (imageOptions == null) {
            imageOptions = new ImageOptions.Builder()
                    .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                    .setLoadingDrawableId(R.drawable.default_loading_pt)
                    .setFailureDrawableId(R.drawable.default_loading_pt).build();
        }
    }

    @Override
    public GridViewWithHead jsonToView(final JsonObject jsonView) {
        final GridViewWithHead view = new GridViewWithHead(context);
        final AutoGridView mGridView = view.mGridView;
        final TextView mTvTitle = view.mTvTitle;
        final ImageView mImgLine = view.mImgLine;


        // Four columns unless the node sets column. When data is present, a column of 0 makes the
        // padding step below throw ArithmeticException at the modulo.
        int nCol = 4;
        if (jsonView.has("column")) {
            nCol = jsonView.get("column").getAsInt();
        }
        if (jsonView.has("showtitle")) {
            mShowTitle = jsonView.get("showtitle").getAsInt() == 1;
        }

        if (jsonView.has("titlefont")) {
            int tf = jsonView.get("titlefont").getAsInt();
            if (tf > 0)
                mTitleFont = tf;
        }

        // Spacing is passed in raw pixels, with no dp conversion. Here bordercolor paints the grid
        // background and is read only when borderwidth is present. A non-positive width leaves the
        // spacing alone but still applies the color.
        if (jsonView.has("borderwidth")) {
            int bw = jsonView.get("borderwidth").getAsInt();
            if (bw > 0) {
                mGridView.setVerticalSpacing(bw);
                mGridView.setHorizontalSpacing(bw);
            }
            if (jsonView.has("bordercolor")) {
                String color = jsonView.get("bordercolor").getAsString();
                mGridView.setBackgroundColor(Color.parseColor(color));
            }
        }
        //title margin
        if (jsonView.has("titlemargin")) {
            // The value is a list of space-separated integers in dp, in CSS order. One value sets
            // all sides. Two values set vertical, then horizontal. Four values set top, right,
            // bottom, left. Any other count leaves every margin 0. For example, "4 8" gives 4dp
            // top and bottom and 8dp left and right. Any non-integer token, including the empty
            // one a double space produces, makes Integer.parseInt throw.
            String tp = jsonView.get("titlemargin").getAsString();
            String[] aPadding = tp.split(" ");

            int x1 = 0, y1 = 0, x2 = 0, y2 = 0;

            if (aPadding.length == 1) {
                x1 = y1 = x2 = y2 = Integer.parseInt(aPadding[0]);
            } else if (aPadding.length == 2) {
                y1 = y2 = Integer.parseInt(aPadding[0]);
                x1 = x2 = Integer.parseInt(aPadding[1]);
            } else if (aPadding.length == 4) {
                y1 = Integer.parseInt(aPadding[0]);
                x2 = Integer.parseInt(aPadding[1]);
                y2 = Integer.parseInt(aPadding[2]);
                x1 = Integer.parseInt(aPadding[3]);
            }
            // setMargins takes left, top, right, bottom, which is why the order is x1, y1, x2, y2.
            mTitleParams.setMargins(
                    CommonUtils.convertDpToPixel(x1, context),
                    CommonUtils.convertDpToPixel(y1, context),
                    CommonUtils.convertDpToPixel(x2, context),
                    CommonUtils.convertDpToPixel(y2, context)
            );
        }

        if (jsonView.has("iconmargin")) {
            String tp = jsonView.get("iconmargin").getAsString();
            // Parsed exactly like titlemargin, but the result goes to each cell's image view.
            String[] aPadding = tp.split(" ");

            int x1 = 0, y1 = 0, x2 = 0, y2 = 0;

            if (aPadding.length == 1) {
                x1 = y1 = x2 = y2 = Integer.parseInt(aPadding[0]);
            } else if (aPadding.length == 2) {
                y1 = y2 = Integer.parseInt(aPadding[0]);
                x1 = x2 = Integer.parseInt(aPadding[1]);
            } else if (aPadding.length == 4) {
                y1 = Integer.parseInt(aPadding[0]);
                x2 = Integer.parseInt(aPadding[1]);
                y2 = Integer.parseInt(aPadding[2]);
                x1 = Integer.parseInt(aPadding[3]);
            }
            mIconParams.setMargins(
                    CommonUtils.convertDpToPixel(x1, context),
                    CommonUtils.convertDpToPixel(y1, context),
                    CommonUtils.convertDpToPixel(x2, context),
                    CommonUtils.convertDpToPixel(y2, context)
            );
        }

        mGridView.setNumColumns(nCol);

        // A value of 0 hides both the header title and the divider line. Any other value shows
        // them and applies the styling keys below. If the key is absent, their visibility stays as
        // GridViewWithHead left it.
        if (jsonView.has("shownewstitle")) {
            int titleFlag = jsonView.get("shownewstitle").getAsInt();

            if (titleFlag == 0) {
                mTvTitle.setVisibility(View.GONE);
                mImgLine.setVisibility(View.GONE);
            } else {
                mTvTitle.setVisibility(View.VISIBLE);
                mImgLine.setVisibility(View.VISIBLE);

                // The divider reuses bordercolor, the same key that colors the grid.
                if (jsonView.has("bordercolor")) {
                    String color = jsonView.get("bordercolor").getAsString();
                    mImgLine.setBackgroundColor(Color.parseColor(color));
                }

                if (jsonView.has("newstitlefont")) {
                    float fFont = jsonView.get("newstitlefont").getAsFloat();
                    mTvTitle.setTextSize(fFont);
                }

                if (jsonView.has("newstitlemargin")) {
                    String titleMargin = jsonView.get("newstitlemargin").getAsString();
                    // The four values from getMargins are used as left, top, right, bottom. The
                    // header title gets its own new params rather than the shared cell params.
                    int[] queues = getMargins(titleMargin);
                    LinearLayout.LayoutParams tParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    tParams.setMargins(queues[0], queues[1], queues[2], queues[3]);
                    mTvTitle.setLayoutParams(tParams);
                }


                if (jsonView.has("newstitlecolor")) {
                    String color = jsonView.get("newstitlecolor").getAsString();
                    mTvTitle.setTextColor(Color.parseColor(color));
                } else {
                    mTvTitle.setTextColor(Color.parseColor("#000000"));
                }

                // The header text comes from data, not from the layout node.
                if (data.has("title")) {
                    mTvTitle.setText(data.get("title").getAsString());
                }
            }
        }

        if (data.has("data")) {
            mList = data.get("data").getAsJsonArray();

            // Pads the list to a whole number of rows with empty objects. For example, 10 items in
            // 4 columns give nRest 2; the loop runs for i = 4 and i = 3, adding two objects for a
            // total of 12. A second call with the same column count finds nRest 0 and adds
            // nothing.
            int nRest = mList.size() % nCol;

            // pad the last row with empty cells
            if (nRest > 0) {
                for (int i = nCol; i > nRest; --i) {
                    mList.add(new JsonObject());
                }
            }
            mGridView.setAdapter(new GridAdapter());
        }
        // SetScale needs the parent's measured size, so it waits for the first pre-draw. The
        // finally removes the listener so the sizing runs once even if SetScale throws, and
        // returning true lets the frame draw.
        view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                try {
                    SetScale(view, jsonView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                } finally {
                    view.getViewTreeObserver().removeOnPreDrawListener(this);
                }
                return true;
            }
        });
        return view;
    }


    class GridAdapter extends BaseAdapter {

        public GridAdapter() {
            super();
        }

        @Override
        public int getCount() {
            return mList == null ? 0 : mList.size();
        }

        @Override
        public JsonObject getItem(int position) {
            // Every element must be a JSON object, or getAsJsonObject throws.
            return mList.get(position).getAsJsonObject();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A cell is inflated only when no recycled view is offered. The ViewHolder kept in the
            // tag spares findViewById calls on reuse.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.grid_for_new_api, null);
                holder = new ViewHolder();
                holder.image = (ImageView) convertView
                        .findViewById(R.id.item_grid_image);
                holder.image.setLayoutParams(mIconParams);
                holder.text = (TextView) convertView
                        .findViewById(R.id.item_grid_text);
                holder.text.setLayoutParams(mTitleParams);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final JsonObject entity = getItem(position);
            // Only items with img are treated as real cells. Such items must also carry title when
            // titles are shown, because title is read without a check.
            if (entity.has("img")) {
                if (mShowTitle) {
                    holder.text.setVisibility(View.VISIBLE);
                    holder.text.setText(entity.get("title").getAsString());
                    holder.text.setMaxLines(1);
                    holder.text.setEllipsize(TextUtils.TruncateAt.END);
                    holder.text.setTextSize(mTitleFont);
                    holder.text.setLayoutParams(mTitleParams);
                } else {
                    holder.text.setVisibility(View.GONE);
                }
                holder.image.setVisibility(View.VISIBLE);
                String url = entity.get("img").getAsString();
                x.image().bind(holder.image, url, imageOptions);

                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The item's JSON is serialized again and parsed by the inherited gson
                        // into the entity that openActivity receives. Each cell's listener
                        // captures its own entity.
                        OpenAcitivtyEntity oEntity = GridViewConvertor.this.gson.fromJson(entity.toString(), OpenAcitivtyEntity.class);
                        CommonUtils.openActivity(oEntity, context);
                    }
                });
            } else {
                // Padding cells use INVISIBLE rather than GONE so they keep their space in the
                // row. The listener is cleared because a recycled view may still carry one from a
                // real item.
                holder.text.setVisibility(View.INVISIBLE);
                holder.image.setVisibility(View.INVISIBLE);
                convertView.setOnClickListener(null);
            }

            return convertView;
        }

        class ViewHolder {
            public ImageView image;
            public TextView text;
        }
    }
}
