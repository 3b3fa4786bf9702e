/*
 * Builds a NewsVideoView from JSON for the video template. Style keys such as margins, font sizes,
 * colours, visibility flags and badge placement come from the data argument. Content (image,
 * title, duration, time and comment text) comes from the data field set in the constructor.
 * jsonToView fills the child views in a fixed order (root padding, cover image, title, play
 * button, duration badge, time, comment) and returns the new view. Each absent style key falls
 * back to a default, so an object without style keys still yields a view with a black 18-size
 * title.
 */
package com.jalrimex.base.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.gson.JsonObject;
import com.jalrimex.activity.R;
import com.jalrimex.base.CommonUtils;
import com.jalrimex.layout.NewsVideoView;

/**
 * ViewFactory creates instances for the "video" type; the context and data passed in are held by
 * TemplateConvertor and read here as context and data.
 */
class VideoViewConvertor extends TemplateConvertor {

    public VideoViewConvertor(Context context, View view, JsonObject data) {
        super(context, view, data);
    }

    @Override
    public NewsVideoView jsonToView(JsonObject data) {
        NewsVideoView mNewsVideoView = new NewsVideoView(context);
        LinearLayout root = mNewsVideoView.mRootLayout;
        TextView mTvTitle = mNewsVideoView.mTvTitle;
        TextView mTvTime = mNewsVideoView.mTvTime;
        TextView mTvComment = mNewsVideoView.mTvComment;
        TextView mTvDuration = mNewsVideoView.mTvDuration;
        ImageView mImgFilm = mNewsVideoView.mImgFilm;
        View mBtnPlay = mNewsVideoView.mBtnPlay;

        // getMargins turns the margin string into ints whose first four entries are applied as
        // padding in left, top, right, bottom order, insetting the whole card.
        if (data.has("margin")) {
            int[] ints = getMargins(data.get("margin").getAsString());
            root.setPadding(ints[0], ints[1], ints[2], ints[3]);
        }
        if (this.data.has("img")) {
            String img = this.data.get("img").getAsString();
            ImageLoaderUtils.display(this.context, mImgFilm, img);
        }

        // The title shows when show_title is absent or exactly 1; any other value, such as 0 or 2,
        // hides it.
        boolean isShowTitle = !data.has("show_title") || data.get("show_title").getAsInt() == 1;
        if (!isShowTitle) {
            mTvTitle.setVisibility(View.GONE);
        } else {
            String marginVal = "";
            if (data.has("title_margin")) {
                marginVal = data.get("title_margin").getAsString();
            }
            // New RelativeLayout params replace the title's own only when a non-empty title_margin
            // is given; otherwise the layout NewsVideoView set up is kept.
            if (!TextUtils.isEmpty(marginVal)) {
                int[] ints = getMargins(marginVal);
                RelativeLayout.LayoutParams lpText = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                lpText.setMargins(ints[0], ints[1], ints[2], ints[3]);
                mTvTitle.setLayoutParams(lpText);
            }
            int titleFontSize = 18;
            if (data.has("title_font_size")) {
                titleFontSize = data.get("title_font_size").getAsInt();
            }
            mTvTitle.setTextSize(titleFontSize);
            if (data.has("title_color")) {
                mTvTitle.setTextColor(Color.parseColor(data.get("title_color").getAsString()));
            } else {
                mTvTitle.setTextColor(Color.parseColor("#000000"));
            }
            if (this.data.has("title")) {
                mTvTitle.setText(this.data.get("title").getAsString());
            }
            mTvTitle.setVisibility(View.VISIBLE);
        }
        // Unlike the title and duration flags, any non-zero show_play_button value shows the
        // button; only 0 hides it.
        boolean isShowPlayButton = !data.has("show_play_button")
                || data.get("show_play_button").getAsInt() != 0;
        mBtnPlay.setVisibility(isShowPlayButton ? View.VISIBLE : View.GONE);

        boolean isShowDuration = !data.has("show_duration") || data.get("show_duration").getAsInt() == 1;

        if (isShowDuration) {
            int durationFontSize = 12;
            mTvDuration.setTextSize(data.has("duration_font_size")
                    ? data.get("duration_font_size").getAsInt() : durationFontSize);

            if (data.has("duration_color")) {
                mTvDuration.setTextColor(Color.parseColor(data.get("duration_color").getAsString()));
            } else {
                mTvDuration.setTextColor(Color.parseColor("#000000"));
            }

            String marginVal = "";
            if (data.has("duration_margin")) {
                marginVal = data.get("duration_margin").getAsString();
            }
            // duration_margin is applied as padding inside the badge, so it enlarges the area its
            // background covers instead of moving the badge.
            if (!TextUtils.isEmpty(marginVal)) {
                int[] ints = getMargins(marginVal);
                mTvDuration.setPadding(ints[0], ints[1], ints[2], ints[3]);
            }
            int left = 0;
            int top = 0;
            int dgLeft = 0;
            int dgTop = 0;
            if (data.has("duration_background_lr_position")) {
                dgLeft = data.get("duration_background_lr_position").getAsInt();
                left = dgLeft;
            }
            if (data.has("duration_background_tb_position")) {
                dgTop = data.get("duration_background_tb_position").getAsInt();
                top = dgTop;
            }

            // duration_background_position picks the image corner: 1 top-start, 2 top-end, 3
            // bottom-start, 4 bottom-end; any other value keeps the bottom-end default.
            int gravity = Gravity.END | Gravity.BOTTOM;
            if (data.has("duration_background_position")) {
                int dgPosition = data.get("duration_background_position").getAsInt();
                if (dgPosition == 1) {
                    gravity = Gravity.START | Gravity.TOP;
                } else if (dgPosition == 2) {
                    gravity = Gravity.END | Gravity.TOP;
                } else if (dgPosition == 4) {
                    gravity = Gravity.END | Gravity.BOTTOM;
                } else if (dgPosition == 3) {
                    gravity = Gravity.START | Gravity.BOTTOM;
                }
            }
            int dgRadius = 30;
            if (data.has("duration_background_radius")) {
                int temp = data.get("duration_background_radius").getAsInt();
                // -1 keeps the default radius of 30; any other value, including 0, is used as the
                // corner radius.
                dgRadius = temp == -1 ? dgRadius : temp;
            }

            CoordinatorLayout.LayoutParams lpDuration = new CoordinatorLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // The lr and tb offsets are applied on both sides, plus 20dp extra at the bottom; for
            // lr 10 and tb 5 the margins are 10, 5, 10 and 5 plus the pixel value of 20dp.
            lpDuration.setMargins(left, top, left, top + CommonUtils.convertDpToPixel(20,context));
            // Anchoring to img_film in a CoordinatorLayout places the badge relative to the cover
            // image, with anchorGravity choosing the corner.
            lpDuration.setAnchorId(R.id.img_film);
            lpDuration.anchorGravity = gravity;
            mTvDuration.setLayoutParams(lpDuration);
            int durationBgColor = 0x1078f7;
            GradientDrawable gd = new GradientDrawable();
            gd.setCornerRadius(dgRadius);
            gd.setStroke(1, durationBgColor);
            // The badge gets a background only when duration_background_color is present;
            // otherwise no background is set on it here.
            if (data.has("duration_background_color")) {
                String bgColor = data.get("duration_background_color").getAsString();
                if (data.has("duration_background_alpha")) {
                    // alpha is given as a percentage, scaled to 0..255
                    int dApah = data.get("duration_background_alpha").getAsInt();
                    // For 50 percent, 50 * 2.55 = 127.5 truncates to 127, formatted as "7f", so
                    // "#FF0000" becomes "#7fFF0000", which Color.parseColor reads as alpha then
                    // RGB.
                    int alpha = (int) (dApah * 2.55);
                    bgColor = "#" + String.format("%02x", alpha) + bgColor.replace("#", "");
                }
                // From API 16 the GradientDrawable with its radius and stroke becomes the
                // background; on older versions only the flat colour is set, without rounded
                // corners.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    gd.setColor(Color.parseColor(bgColor));
                    mTvDuration.setBackground(gd);
                } else {
                    mTvDuration.setBackgroundColor(Color.parseColor(bgColor));
                }
            }
            if (this.data.has("duration")) {
                mTvDuration.setText(this.data.get("duration").getAsString());
            }
            mTvDuration.setVisibility(View.VISIBLE);
        } else {
            mTvDuration.setVisibility(View.GONE);
        }

        // Time and comment styling runs only when their text exists in the data field, so their
        // font size and colour keys have no effect otherwise.
        if (this.data.has("time")) {
            mTvTime.setText(this.data.get("time").getAsString());
            mTvTime.setTextSize(data.has("time_font_size")
                    ? data.get("time_font_size").getAsInt() : 12);
            if (data.has("time_color")) {
                mTvTime.setTextColor(Color.parseColor(data.get("time_color").getAsString()));
            } else {
                mTvTime.setTextColor(Color.parseColor("#000000"));
            }
        }
        if (this.data.has("comment")) {
            mTvComment.setText(this.data.get("comment").getAsString());
            int imageCommentFontSize = 12;
            mTvComment.setTextSize(data.has("comment_font_size")
                    ? data.get("comment_font_size").getAsInt() : imageCommentFontSize);
            if (data.has("comment_color")) {
                mTvComment.setTextColor(Color.parseColor(data.get("comment_color").getAsString()));
            } else {
                mTvComment.setTextColor(Color.parseColor("#000000"));
            }
        }
        return mNewsVideoView;
    }
}
