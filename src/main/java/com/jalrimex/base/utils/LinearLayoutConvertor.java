/*
 * Creates a LinearLayout for a template node and gives it an optional background color. On the
 * first pre-draw it sizes the layout with the inherited SetScale, then drops the listener so the
 * sizing runs only once.
 */
package com.jalrimex.base.utils;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.google.gson.JsonObject;

public class LinearLayoutConvertor extends TemplateConvertor {


    public LinearLayoutConvertor(Context ctx, View parent, JsonObject data) {
        super(ctx, parent, data);
    }

    @Override
    public LinearLayout jsonToView(final JsonObject jsonView) {
        // No orientation is set, so LinearLayout's default, horizontal, applies.
        final LinearLayout view = new LinearLayout(context);
        if (jsonView.has("backgroundcolor")) {
            // An empty color string is skipped because Color.parseColor throws on it.
            if (!TextUtils.isEmpty(jsonView.get("backgroundcolor").getAsString()))
                view.setBackgroundColor(Color.parseColor(jsonView.get("backgroundcolor").getAsString()));
        }
        view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                try {
                    SetScale(view, jsonView);
                } finally {
                    view.getViewTreeObserver().removeOnPreDrawListener(this);
                }
                return true;
            }

        });
        return view;
    }

}
