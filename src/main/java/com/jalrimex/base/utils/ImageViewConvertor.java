/*
 * Builds an image cell from a JSON template node: a GridImage stretched with FIT_XY, whose URL is
 * found in data through the node's name and loaded with ImageLoaderUtils.display. Its size depends
 * on the parent's measured width, so SetScaleFresh runs on the first pre-draw. It turns the node's
 * width, height, weight and margin into LinearLayout params.
 */
package com.jalrimex.base.utils;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.JsonObject;
import com.jalrimex.base.CommonUtils;
import com.jalrimex.layout.GridImage;

public class ImageViewConvertor extends TemplateConvertor {

    ImageViewConvertor(Context ctx, View parent, JsonObject data) {
        super(ctx, parent, data);
    }

    @Override
    public ImageView jsonToView(final JsonObject jsonView) {
        final GridImage view = new GridImage(context);
        view.setScaleType(ImageView.ScaleType.FIT_XY);
        if (jsonView.has("name")) {
            String resName = jsonView.get("name").getAsString();
            // The lookup is indirect: the value of name is a key into data, and that key's string
            // is the URL. If either key is missing, nothing is loaded, but the view is still
            // sized.
            if (data.has(resName)) {
                String url = data.get(resName).getAsString();
                ImageLoaderUtils.display(context, view, url);
            }
        }
        // Waits for the parent to be measured, then unregisters itself in finally so the sizing
        // runs once, even if it throws.
        view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                try {
                    SetScaleFresh(view, jsonView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                } finally {
                    view.getViewTreeObserver().removeOnPreDrawListener(this);
                }
                return true;
            }
        });
        return view;
    }


    private void SetScaleFresh(GridImage image, JsonObject jsonView, int params_Width, int params_height) {
        int width = params_Width;
        int height = params_height;
        // The measured width is in pixels. It is converted to dp so percentages and fractions are
        // computed in dp and then converted back to pixels.
        int parentWidth = CommonUtils.pxTodp(parentView.getMeasuredWidth(), context);
        CommonUtils.pxTodp(parentView.getMeasuredHeight(), context);

        // more type of width
        if (jsonView.has("width")) {
            String temp = jsonView.get("width").getAsString();
            // Width forms: "50%" of a 360dp parent gives 180dp; "1/3" gives 360*1/3 = 120dp, with
            // integer truncation; a plain number is taken as dp; anything else wraps content. The
            // sign must follow at least one character, because indexOf has to be above 0.
            if (temp.indexOf("%") > 0) {
                temp = temp.replace("%", "");
                Log.i("xwx_img", temp + "|" + parentWidth);
                width = CommonUtils.convertDpToPixel(parentWidth * Integer.parseInt(temp) / 100, context);
            } else if (temp.indexOf("/") > 0) {
                String[] vals = temp.split("/");
                width = CommonUtils.convertDpToPixel(parentWidth * Integer.parseInt(vals[0]) / Integer.parseInt(vals[1]), context);
            } else if (isNumeric(temp)) {
                width = CommonUtils.convertDpToPixel(Integer.parseInt(temp), context);
            } else {
                width = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
        }
        if (jsonView.has("height")) {
            String temp = jsonView.get("height").getAsString();
            // A plain number fixes the height in dp. "3/4" or "75%" instead passes 0.75 to
            // setRadio and lets the height wrap content. Any other text just wraps content.
            if (isNumeric(temp)) {
                height = CommonUtils.convertDpToPixel(Integer.parseInt(temp), context);
            } else {
                if (temp.indexOf("/") > 0) {
                    String[] vals = temp.split("/");
                    image.setRadio(Float.parseFloat(vals[0]) / Float.parseFloat(vals[1]));
                } else if (temp.indexOf("%") > 0) {
                    String t = temp.replace("%", "");
                    image.setRadio(Float.parseFloat(t) / 100f);
                }
                height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
        }

        int w = 0;
        if (jsonView.has("weight")) {
            w = jsonView.get("weight").getAsInt();
        }

        // A positive weight sets the dimension along the parent's orientation to 0, so the weight
        // shares out that space. The cast requires the parent to be a LinearLayout.
        if (w > 0) {
            if (((LinearLayout) parentView).getOrientation() == LinearLayout.VERTICAL) {
                height = 0;
            } else {
                width = 0;
            }
        }

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height, w);
        // Uses the same margin scheme as the grid, all in dp. One value sets all sides, two set
        // vertical then horizontal, and four set top, right, bottom, left. Any other count sets no
        // margin.
        if (jsonView.has("margin")) {
            String marginV = jsonView.get("margin").getAsString();
            String[] queues = marginV.split(" ");
            if (queues.length == 1) {
                int _m = CommonUtils.convertDpToPixel(Integer.parseInt(queues[0]), context);
                lp.setMargins(_m, _m, _m, _m);
            } else if (queues.length == 2) {
                int _m1 = CommonUtils.convertDpToPixel(Integer.parseInt(queues[0]), context);
                int _m2 = CommonUtils.convertDpToPixel(Integer.parseInt(queues[1]), context);
                lp.setMargins(_m2, _m1, _m2, _m1);
            } else if (queues.length == 4) {
                int _m1 = CommonUtils.convertDpToPixel(Integer.parseInt(queues[0]), context);
                int _m2 = CommonUtils.convertDpToPixel(Integer.parseInt(queues[1]), context);
                int _m3 = CommonUtils.convertDpToPixel(Integer.parseInt(queues[2]), context);
                int _m4 = CommonUtils.convertDpToPixel(Integer.parseInt(queues[3]), context);
                lp.setMargins(_m4, _m1, _m2, _m3);
            }
        }
        image.setLayoutParams(lp);
    }

}
