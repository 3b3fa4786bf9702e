/*
 * Maps a template type string to the TemplateConvertor that renders it, through one eagerly
 * created shared instance returned by getInstance. getConvertorByType builds a new convertor on
 * each call, handing it the same context, parent and JSON.
 */
package com.jalrimex.base.utils;

import android.content.Context;
import android.view.View;

import com.google.gson.JsonObject;

public class ViewFactory {

    private static ViewFactory ourInstance = new ViewFactory();

    public static ViewFactory getInstance() {
        return ourInstance;
    }

    private ViewFactory() {
    }

    public TemplateConvertor getConvertorByType(String viewType, Context context, View parent, JsonObject data) {
        TemplateConvertor convertor = null;

        // A type not listed leaves convertor null, and a null viewType throws NullPointerException
        // from the string switch.
        switch (viewType) {
            case "view":
                convertor = new LinearLayoutConvertor(context, parent, data);
                break;
            case "text":
                convertor = new TextViewConvertor(context, parent, data);
                break;
            case "text_slide":
                convertor = new SlideWithImgViewConvertor(context, parent, data);
                break;
            case "slide":
                // 多图轮播 id=-1
                String slideId = data.get("id").getAsString();
                if (slideId.equals("-1")) {
                    convertor = new SlideWithImgViewConvertor(context, parent, data);
                } else {
                    convertor = new SlideViewConvertor(context, parent, data);
                }
                break;
            case "video":
                convertor = new VideoViewConvertor(context, parent, data);
                break;
            case "table":
                convertor = new GridViewConvertor(context, parent, data);
                break;
            case "img":
                convertor = new ImageViewConvertor(context, parent, data);
                break;
        }
        return convertor;
    }

}
