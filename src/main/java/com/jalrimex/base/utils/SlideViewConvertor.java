/*
 * Builds an image carousel from a JSON template. jsonToView reads display options from view_din
 * and the slides from the data array of the inherited data object, then returns a configured
 * Banner. Each slide shows a Glide-loaded image and an optional title, and tapping it opens an
 * activity described by the slide's own JSON. Sizing waits for a one-shot pre-draw listener that
 * hands the banner and view_din to the inherited SetScale. The showtitle field links jsonToView to
 * the adapter, which reads it at every bind.
 */
package com.jalrimex.base.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.youth.banner.Banner;
import com.youth.banner.adapter.BannerAdapter;
import com.youth.banner.config.IndicatorConfig;
import com.youth.banner.indicator.CircleIndicator;
import com.jalrimex.activity.R;
import com.jalrimex.activity.bean.OpenAcitivtyEntity;
import com.jalrimex.base.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class SlideViewConvertor extends TemplateConvertor{
    /**
     * Set only when view_din has showtitle, so without that key it keeps its previous value, false
     * on a new instance.
     */
    private boolean showtitle;
    public SlideViewConvertor(Context context, View parentView, JsonObject data) {
        super(context, parentView, data);
    }

    @Override
    public View jsonToView(JsonObject view_din) {
        Banner banner = new Banner(context);
        if (view_din.has("showtitle")){
            int showTitle = view_din.get("showtitle").getAsInt();
            if (showTitle==1){
                showtitle = true;
            }else{
                showtitle = false;
            }
        }
        // showpoint and autoscroll default to on, and any value other than 1 turns them off.
        int showPoint = 1;
        if (view_din.has("showpoint")&&view_din.get("showpoint").getAsInt()!=1){
            showPoint = 0;
        }
        int autoScroll = 1;
        if (view_din.has("autoscroll")&&view_din.get("autoscroll").getAsInt()!=1){
            autoScroll = 0;
        }
        // Seconds, while the banner takes milliseconds: autoscrolltime 3 becomes a 3000 ms loop
        // time, and the defaults give one second for both loop and scroll.
        int autoScrollTime = 1;
        if (view_din.has("autoscrolltime")){
            autoScrollTime = view_din.get("autoscrolltime").getAsInt();
        }
        int transformDuration = 1;
        if (view_din.has("transformduration")){
            transformDuration = view_din.get("transformduration").getAsInt();
        }
        // A scale of "16:9" is written into view_din as height "9/16", which SetScale receives
        // later; a value without a colon throws on the index 1 lookup.
        if (view_din.has("scale")){
            String scale = view_din.get("scale").getAsString();
            String[] list = scale.split(":");
            view_din.addProperty("height", list[1]+"/"+list[0]);
        }
        String direction = "v";
        if (view_din.has("direction")){
            direction = view_din.get("direction").getAsString();
        }
        banner.setLoopTime(autoScrollTime*1000);
        banner.setScrollTime(transformDuration*1000);
        // Without the indicator no dots are shown; otherwise circle dots sit at the right.
        if (showPoint==0){
            banner.removeIndicator();
        }else{
            banner.setIndicator(new CircleIndicator(context));
            banner.setIndicatorGravity(IndicatorConfig.Direction.RIGHT);
        }
        // Without a data array the banner gets no adapter and no loop setting.
        if (data.has("data")){
            JsonArray dataArray = data.get("data").getAsJsonArray();
            List<JsonObject> urls = new ArrayList<>();
            for (int i = 0; i < dataArray.size(); i++) {
                JsonObject jsonObject = dataArray.get(i).getAsJsonObject();
                urls.add(jsonObject);
            }
            banner.setAdapter(new ImageTitleAdapter(urls),true);
            // A single slide never auto-loops, even when autoscroll is on.
            if (autoScroll!=0&&dataArray.size()>1){
                banner.isAutoLoop(true);
                banner.start();
            }else{
                banner.isAutoLoop(false);
            }
        }
        ViewTreeObserver observer = banner.getViewTreeObserver(); // 获取观察者
        // Runs before the first draw, once the banner has been laid out, so the measured sizes
        // exist; finally removes the listener even if SetScale throws.
        observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                try {
                    SetScale(banner, view_din);
                } finally {
                    banner.getViewTreeObserver().removeOnPreDrawListener(this); // 避免多次调用
                }
                return true; // 返回 true 表示继续绘制
            }
        });
        return banner;
    }

    /**
     * Wraps each slide's JSON object; onBindView's data parameter shadows the inherited data
     * field.
     */
    class ImageTitleAdapter extends BannerAdapter<JsonObject,ImageTitleHolder> {
        public ImageTitleAdapter(List<JsonObject> mDatas) {
            super(mDatas);
        }

        @Override
        public ImageTitleHolder onCreateHolder(ViewGroup parent, int viewType) {
            return new ImageTitleHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.image_slider_layout_item, parent, false));
        }

        @Override
        public void onBindView(ImageTitleHolder holder, JsonObject data, int position, int size) {
            // Each slide must have an img string, and a title string when titles are shown; Gson's
            // get returns null for a missing key, so the chained getAsString would throw.
            if (showtitle) {
                holder.textViewDescription.setVisibility(View.VISIBLE);
                holder.textViewDescription.setText(data.get("title").getAsString());
            }else{
                holder.textViewDescription.setVisibility(View.GONE);
            }
            Glide.with(holder.itemView)
                    .load(data.get("img").getAsString())
                    .into(holder.imageViewBackground);
            // The whole slide object is mapped onto the entity, so its keys that match entity
            // fields decide what the tap opens.
            OpenAcitivtyEntity openAcitivtyEntity = gson.fromJson(data.toString(), OpenAcitivtyEntity.class);
            holder.itemView.setOnClickListener(v -> {
                CommonUtils.openActivity(openAcitivtyEntity, context);
            });
        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }
    }
    class ImageTitleHolder extends RecyclerView.ViewHolder {
        ImageView imageViewBackground;
        TextView textViewDescription;
        View itemView;
        ImageTitleHolder(@NonNull View itemView) {
            super(itemView);
            // Both views come from the item layout inflated in onCreateHolder.
            imageViewBackground = itemView.findViewById(R.id.iv_auto_image_slider);
            textViewDescription = itemView.findViewById(R.id.tv_auto_image_slider);
            this.itemView = itemView;
        }
    }
}
