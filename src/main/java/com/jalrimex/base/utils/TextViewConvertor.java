/*
 * Builds a TextView from a JSON node: font size, line count, color, alignment and text come from
 * the node and the shared data object. Layout sizing through SetScale is deferred until just
 * before the view's first draw, when the parent has been measured.
 */
package com.jalrimex.base.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.google.gson.JsonObject;

public class TextViewConvertor extends TemplateConvertor {
    static final Typeface tf = Typeface.create("sans-serif-light", Typeface.NORMAL);
    public TextViewConvertor(Context context, View parentView, JsonObject data) {
        super(context, parentView, data);
    }

    @Override
    public TextView jsonToView(JsonObject jsonView) {

        final TextView view = new TextView(context);
        // Subtracted from every font size, default 1: fontsize 16 yields 15dip, and no fontsize
        // yields 17dip.
        float deviation=1.0f;
        if(jsonView.has("deviation"))
            deviation=jsonView.get("deviation").getAsFloat();
        if(jsonView.has("fontsize"))
            view.setTextSize(TypedValue.COMPLEX_UNIT_DIP,jsonView.get("fontsize").getAsFloat()-deviation);
        else
            view.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18.0f-deviation);
        // Setting both lines and max lines fixes the height at exactly that many lines.
        if(jsonView.has("line")){
            int line = jsonView.get("line").getAsInt();
            view.setLines(line);
            view.setMaxLines(line);
        }
        // Color.parseColor throws IllegalArgumentException on an unrecognised color string;
        // without the key the text is black.
        if(jsonView.has("color"))
            view.setTextColor(Color.parseColor(jsonView.get("color").getAsString()));
        else
            view.setTextColor(Color.parseColor("#000000"));

        if(jsonView.has("textalign")){
            String temp = jsonView.get("textalign").getAsString();
            switch(temp){
                case "center":
                    view.setGravity(Gravity.CENTER);
                    break;
                case "right":
                    view.setGravity(Gravity.RIGHT);
                    break;
                default:
                    view.setGravity(Gravity.LEFT);
                    break;
            }
        }
        if(jsonView.has("name")){
            String key = jsonView.get("name").getAsString();
            // The name is a key into the shared data; a missing key leaves the text empty.
            if(data.has(key)){
                view.setText(data.get(key).getAsString());
            }
        }
        // 标识一个标题文本
        if(jsonView.has("titlelabel")){
            // Only the value 1 sets the tag; any other value leaves the view untagged.
            int value = jsonView.get("titlelabel").getAsInt();
            if(value == 1){
                view.setTag("titlelabel");
            }
        }
        // Runs SetScale once, just before the first draw, so the parent's measured size is known.
        // Removing the listener in finally stops it from running again even if SetScale throws,
        // and returning true lets the draw proceed. The -2 defaults make unset sides wrap content.
        view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                try {
                    SetScale(view,jsonView,-2,-2);
                } finally {
                    view.getViewTreeObserver().removeOnPreDrawListener(this);
                }
                return true;
            }
        });
        return view;

    }
}
