/*
 * Builds a BannerViewWithImage, a static image beside a carousel of clickable text titles, both
 * set up from a JSON template. jsonToView reads image and title options from view_din, copies the
 * title styles into fields, fills the banner from the data array of the inherited data object, and
 * waits for a one-shot pre-draw listener to size the static image. Holders read the title fields
 * only when the banner creates them, so a holder built after a later jsonToView call on the same
 * instance takes that call's styles.
 */
package com.jalrimex.base.utils;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.youth.banner.Banner;
import com.youth.banner.adapter.BannerAdapter;
import com.jalrimex.activity.R;
import com.jalrimex.activity.bean.OpenAcitivtyEntity;
import com.jalrimex.base.CommonUtils;
import com.jalrimex.layout.BannerViewWithImage;
import com.jalrimex.layout.GridImage;

import java.util.ArrayList;
import java.util.List;

/**
 * A carousel of titles beside a static image. Each template keeps its own title styles, which its
 * holders read.
 */
public class SlideWithImgViewConvertor extends TemplateConvertor {
    private boolean showtitle;
    /**
     * Used in onBindView to map each title's JSON onto the entity opened on tap.
     */
    private Gson gson = new Gson();
    /**
     * jsonToView overwrites only the keys it finds; the others keep these defaults.
     */
    int title_font = 17;
    int title_color = Color.BLACK;
    int title_line = 2;
    int title_gravity = Gravity.LEFT;
    /**
     * Vertical placement of the title inside its item, applied as layout gravity; title_gravity
     * aligns the text within the view.
     */
    int title_layout_gravity = Gravity.CENTER;
    /**
     * Applied in pixels on all four sides of the title.
     */
    private int title_margin = 0;

    public SlideWithImgViewConvertor(Context context, View parentView, JsonObject data) {
        super(context, parentView, data);

    }

    @Override
    public BannerViewWithImage jsonToView(JsonObject view_din) {
        // Only 1 shows the static image; any other value hides it.
        int show_image = 1;
        if (view_din.has("show_image")) {
            show_image = view_din.get("show_image").getAsInt();
        }
        // Without these keys the listener gives the image MATCH_PARENT width, WRAP_CONTENT height
        // and no margins.
        String image_margin = "";
        if (view_din.has("image_margin")) {
            image_margin = view_din.get("image_margin").getAsString();
        }
        int image_radius = 0;
        if (view_din.has("image_radius")) {
            image_radius = view_din.get("image_radius").getAsInt();
        }
        // Any value other than "left" passes true to the BannerViewWithImage constructor.
        String image_align = "left";
        if (view_din.has("image_align")) {
            image_align = view_din.get("image_align").getAsString();
        }
        String image_width = "";
        if (view_din.has("image_width")) {
            image_width = view_din.get("image_width").getAsString();
        }
        String image_height = "";
        if (view_din.has("image_height")) {
            image_height = view_din.get("image_height").getAsString();
        }
        if (view_din.has("title_font")) {
            title_font = view_din.get("title_font").getAsInt();
        }
        // This local string shadows the int field. The assignment through this.title_color below
        // writes the field.
        String title_color = "";
        if (view_din.has("title_color")) {
            title_color = view_din.get("title_color").getAsString();
        }
        String title_text_align = "";
        if (view_din.has("title_text_align")) {
            title_text_align = view_din.get("title_text_align").getAsString();
        }
        String title_text_y_align = "";
        if (view_din.has("title_text_y_align")) {
            title_text_y_align = view_din.get("title_text_y_align").getAsString();
        }
        if (view_din.has("title_line")) {
            title_line = view_din.get("title_line").getAsInt();
        }
        if (view_din.has("title_margin")) {
            title_margin = view_din.get("title_margin").getAsInt();
        }
        // A colour that Color.parseColor rejects is ignored, so the field keeps its previous
        // value, black on a new instance.
        if (!TextUtils.isEmpty(title_color)){
            try{
                int color = Color.parseColor(title_color);
                this.title_color = color;
            }catch (IllegalArgumentException iae){

            }
        }
        // A value outside the listed cases, or a missing key, leaves the gravity as it was.
        switch (title_text_align){
            case "left":
                title_gravity = Gravity.LEFT;
                break;
            case "center":
                title_gravity = Gravity.CENTER;
                break;
            case "right":
                title_gravity = Gravity.RIGHT;
                break;
        }
        switch (title_text_y_align){
            case "top":
                title_layout_gravity = Gravity.TOP;
                break;
            case "bottom":
                title_layout_gravity = Gravity.BOTTOM;
                break;
            case "center":
                title_layout_gravity = Gravity.CENTER;
                break;
        }
        int autoScrollTime = 1;
        if (view_din.has("auto_scrolltime")) {
            autoScrollTime = view_din.get("auto_scrolltime").getAsInt();
        }
        // If view_din has scale, whatever its value, its height is set to "100/600".
        if (view_din.has("scale")) {
            String scale = view_din.get("scale").getAsString();
            String[] list = scale.split(":");
            view_din.addProperty("height", "100/600");
        }
        String direction = "v";
        if (view_din.has("direction")) {
            direction = view_din.get("direction").getAsString();
        }
        BannerViewWithImage bannerViewWithImage = new BannerViewWithImage(context,!image_align.equals("left"));
        // The carousel and the static image are fields of the wrapper view created above.
        Banner banner = bannerViewWithImage.mBanner;
        GridImage staticImg = bannerViewWithImage.mStaticImg;
        Log.i("xwx_width", DisplayUtil.getViewWidth(bannerViewWithImage)+"|");
        // Only "v", the default, scrolls vertically; any other value scrolls horizontally.
        if (direction.equals("v")) {
            banner.setOrientation(RecyclerView.VERTICAL);
        } else {
            banner.setOrientation(RecyclerView.HORIZONTAL);
        }
        banner.setLoopTime(autoScrollTime * 1000);
        // The scroll animation is fixed at 1000 ms, and auto_scrolltime seconds becomes the loop
        // interval, e.g. 3 gives 3000 ms.
        banner.setScrollTime(1000);
        banner.removeIndicator();
        // Without a data array the static image keeps its initial visibility and the banner gets
        // no adapter.
        if (data.has("data")) {
            if (show_image == 1) {
                staticImg.setVisibility(View.VISIBLE);
                // With show_image 1 but no img key, the image is made visible with nothing loaded
                // into it.
                if (data.has("img")) {
                    RequestOptions requestOptions = new RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .error(R.drawable.default_loading_pt);
                    // RoundedCorners takes the radius in pixels; 0 or less leaves square corners.
                    if (image_radius>0){
                        requestOptions = requestOptions.transform(new RoundedCorners(image_radius));
                    }
                    Glide.with(context)
                            .load(data.get("img").getAsString())
                            .apply(requestOptions)
                            .into(staticImg);
                }
            } else {
                staticImg.setVisibility(View.GONE);
            }
            JsonArray dataArray = data.get("data").getAsJsonArray();
            List<JsonObject> urls = new ArrayList<>();
            for (int i = 0; i < dataArray.size(); i++) {
                JsonObject jsonObject = dataArray.get(i).getAsJsonObject();
                urls.add(jsonObject);
            }
			banner.setAdapter(new ImageTitleAdapter(urls), true);
			// Starts on the first title without animating.
			banner.setCurrentItem(0,false);
			// A single title never auto-loops.
			if (dataArray.size()>1){
                banner.isAutoLoop(true);
                banner.start();
            }else{
                banner.isAutoLoop(false);
            }
        }
        ViewTreeObserver observer = bannerViewWithImage.getViewTreeObserver(); // 获取观察者
		// The anonymous listener may capture only effectively final locals, and these three were
		// reassigned above, so they are copied.
		String final_image_width = image_width;
		String final_image_height = image_height;
		String final_image_margin = image_margin;
        observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                try {
                	int width, height;
					int[] margins = {};
					// "a/b" is a fraction of the parent's measured width, e.g. parent 1080 and
					// "1/3" give 360. A value without a slash, or with a leading one, gives -1,
					// which is MATCH_PARENT: the parent's width.
					if (final_image_width.indexOf("/")>0){
						String[] list = final_image_width.split("/");
						width = (int) ((float) parentView.getMeasuredWidth() *  Float.parseFloat(list[0])/Float.parseFloat(list[1]));
					}else{
						width = LinearLayout.LayoutParams.MATCH_PARENT;
					}
					if (final_image_height.indexOf("/")>0){
						String[] list = final_image_height.split("/");
						// Height is a fraction of the computed width, or of the parent's width
						// when width is MATCH_PARENT. It is taken before the margins shrink the
						// width: width 360 with "1/2" gives 180, which stays 180 after "10 20"
						// brings the width to 320.
						height = (int) ((float) (width > 0 ? width : parentView.getMeasuredWidth()) *  Float.parseFloat(list[0])/Float.parseFloat(list[1]));
					}else{
						height = LinearLayout.LayoutParams.WRAP_CONTENT;
					}
					Log.i("xwx_widht",width+"|"+height+"|"+final_image_margin);
					if (!TextUtils.isEmpty(final_image_margin)){
						// Margins follow CSS order: one value for all sides, two for vertical then
						// horizontal, four for top, right, bottom, left. The arrays are reordered
						// because setMargins takes left, top, right, bottom. Width loses the left
						// and right margins, e.g. 360 with "10 20" gives 320; MATCH_PARENT keeps
						// its margins inside the parent. Three values are ignored. Tokens are
						// split on runs of spaces; a non-number sizes nothing.
						String[] list = final_image_margin.trim().split(" +");
						if (list.length==1){
							int value = Integer.parseInt(list[0]);
							if (width > 0) width -= (value+value);
							margins = new int[]{value, value, value, value};
						}else if (list.length==2){
							int value1 = Integer.parseInt(list[0]);
							int value2 = Integer.parseInt(list[1]);
							if (width > 0) width -= (value2+value2);
							margins = new int[]{value2, value1, value2, value1};
						}else if (list.length==4){
							int value1 = Integer.parseInt(list[0]);
							int value2 = Integer.parseInt(list[1]);
							int value3 = Integer.parseInt(list[2]);
							int value4 = Integer.parseInt(list[3]);
							margins = new int[]{value4, value1, value2, value3};
							if (width > 0) width -= (value4+value2);
						}
					}
					// These new params replace any the image had, so its size and margins come
					// only from this computation.
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
					if (margins.length>0){
						layoutParams.setMargins(margins[0], margins[1], margins[2], margins[3]);
					}
					staticImg.setLayoutParams(layoutParams);
                } catch (NumberFormatException e) {
                    // A margin that is no whole number leaves the image at its layout's size.
                } finally {
                    // Removed inside finally, so sizing is tried once even when a margin fails to
                    // parse.
                    bannerViewWithImage.getViewTreeObserver().removeOnPreDrawListener(this); // 避免多次调用
                }
                return true; // 返回 true 表示继续绘制
            }
        });
        return bannerViewWithImage;
    }

    /**
     * Wraps each title's JSON object; holders are built from the center_textview layout.
     */
    class ImageTitleAdapter extends BannerAdapter<JsonObject, ImageTitleHolder> {
        public ImageTitleAdapter(List<JsonObject> mDatas) {
            super(mDatas);
        }

        @Override
        public ImageTitleHolder onCreateHolder(ViewGroup parent, int viewType) {
            return new ImageTitleHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.center_textview, parent, false));
        }

        @Override
        public void onBindView(ImageTitleHolder holder, JsonObject data, int position, int size) {
            holder.textViewDescription.setVisibility(View.VISIBLE);
            // Each title object must have a title string.
            holder.textViewDescription.setText(data.get("title").getAsString());
            OpenAcitivtyEntity openAcitivtyEntity = gson.fromJson(data.toString(), OpenAcitivtyEntity.class);
            String page_title = "";
            if (data.has("page_title")){
                page_title = data.get("page_title").getAsString();
            }
			// A tap anywhere on the item opens the activity described by the title's JSON.
			holder.view.setOnClickListener(v -> {
				CommonUtils.openActivity(openAcitivtyEntity, context);
			});
        }

    }

    /**
     * Style fields are read when a holder is created, from the template that made its banner.
     */
    class ImageTitleHolder extends RecyclerView.ViewHolder {
        TextView textViewDescription;
        View view;

        ImageTitleHolder(@NonNull View itemView) {
            super(itemView);
            this.view = itemView;
            textViewDescription = itemView.findViewById(R.id.center_textview);
            // One sp below title_font, so the default 17 gives 16 sp.
            textViewDescription.setTextSize(TypedValue.COMPLEX_UNIT_SP,title_font-1);
            textViewDescription.setTextColor(title_color);
            // Titles are limited to title_line lines, 2 by default.
            textViewDescription.setMaxLines(title_line);
            textViewDescription.setGravity(title_gravity);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(title_margin,title_margin,title_margin,title_margin);
            layoutParams.gravity = title_layout_gravity;
            textViewDescription.setLayoutParams(layoutParams);
        }
    }
}
