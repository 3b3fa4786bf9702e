/*
 * Static helpers that each start one Glide load into an ImageView. They differ in source type
 * (resource id, URL string, File) and in the RequestOptions they apply: placeholder and error
 * drawables, disk caching, cropping, thumbnails, blur, dark tint, and circular or rounded shapes.
 * No state is kept between calls; each call builds a fresh request through Glide.with on the given
 * context.
 */
package com.jalrimex.base.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.jalrimex.activity.R;

import java.io.File;

import jp.wasabeef.glide.transformations.BlurTransformation;
import jp.wasabeef.glide.transformations.ColorFilterTransformation;

/**
 * 图片加载工具
 */
public class ImageLoaderUtils {

    /**
     * 加载方式
     *
     * @param context
     * @param iv         加载图片ImageView
     * @param drawableId 图片资源id
     */
    public static void simpleDisplay(Context context, final ImageView iv, int drawableId) {
        // Every method in this class rejects a null ImageView with IllegalArgumentException before
        // any Glide call. The context is passed to Glide.with without a check.
        if (iv == null) {
            throw new IllegalArgumentException("argument error");
        }
        // 通过 Glide 加载图片
        Glide.with(context)
                .load(drawableId)
                .transition(new DrawableTransitionOptions().withCrossFade())
                .into(iv);
    }

    /**
     * 加载方式
     *
     * @param context
     * @param iv  加载图片ImageView
     * @param url 图片网址
     */
    public static void simpleDisplay(Context context, final ImageView iv, String url) {
        // Unlike the resource-id overload, this one center-crops to the view's shape. It sets no
        // placeholder and no error drawable.
        if (iv == null) {
            throw new IllegalArgumentException("argument error");
        }
        // 通过 Glide 加载图片
        Glide.with(context)
                .load(url)
                .apply(new RequestOptions().centerCrop())
                .transition(new DrawableTransitionOptions().withCrossFade())
                .into(iv);
    }

    /**
     * 加载方式
     *
     * @param context
     * @param iv                   加载图片ImageView
     * @param url                  图片网址
     * @param loadingImageResId    加载中图片id
     * @param loadFailedImageResId 未使用，失败时显示默认错误图
     */
    public static void display(Context context, final ImageView iv, final String url,
                               int loadingImageResId, int loadFailedImageResId) {
        // The caller supplies the placeholder. DiskCacheStrategy.ALL keeps both the downloaded
        // data and the transformed result on disk.
        if (iv == null) {
            throw new IllegalArgumentException("argument error");
        }
        // 通过 Glide 加载图片
        Glide.with(context)
                .load(url)
                .apply(new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(loadingImageResId)
                        .error(R.drawable.error)
                        .centerCrop())
                .transition(new DrawableTransitionOptions().withCrossFade()).into(iv);
    }

    /**
     * 加载方式, 缩略图清晰度为原图10%
     *
     * @param context
     * @param iv  加载图片ImageView
     * @param url 图片网址
     */
    public static void displayThumbnail(Context context, final ImageView iv, final String url) {
        // Uses the same fixed placeholder, error drawable and center crop as display(url), plus a
        // quick low-resolution request shown until the full image arrives.
        if (iv == null) {
            throw new IllegalArgumentException("argument error");
        }
        // 通过 Glide 加载图片
        Glide.with(context)
                .load(url)
                .thumbnail(0.1f)
                .apply(new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.default_loading_pt)
                        .error(R.drawable.error)
                        .centerCrop())
                .transition(new DrawableTransitionOptions().withCrossFade()).into(iv);
    }


    /**
     * @param context
     * @param iv  加载图片ImgeView
     * @param url 图片网址
     */
    public static void display(Context context, final ImageView iv, final String url) {
        // SIZE_ORIGINAL decodes at the source's full pixel size instead of the view's size.
        // PREFER_RGB_565 asks for 2 bytes per pixel instead of 4, with no alpha.
        if (iv == null) {
            throw new IllegalArgumentException("argument error");
        }
        // 通过 Glide 加载图片
        Glide.with(context)
                .load(url)
                .apply(new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.default_loading_pt)
                        .error(R.drawable.error)
                        .override(Target.SIZE_ORIGINAL,Target.SIZE_ORIGINAL)
                        .format(DecodeFormat.PREFER_RGB_565)
                        .centerCrop())
                .transition(new DrawableTransitionOptions().withCrossFade()).into(iv);
    }

    /**
     * @param context
     * @param iv  加载图片ImgeView
     * @param url 图片网址
     */
    public static void displayWithoutCenterCrop(Context context, final ImageView iv, final String url) {
        // Same as display(url) minus centerCrop, so the ImageView's own scale type decides how the
        // full-size bitmap fits.
        if (iv == null) {
            throw new IllegalArgumentException("argument error");
        }
        // 通过 Glide 加载图片
        Glide.with(context)
                .load(url)
                .apply(new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.default_loading_pt)
                        .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                        .format(DecodeFormat.PREFER_RGB_565)
                        .error(R.drawable.error))
                .transition(new DrawableTransitionOptions().withCrossFade()).into(iv);
    }

    /**
     * 加载方式
     *
     * @param context
     * @param iv   加载图片ImageView
     * @param file 图片文件
     */
    public static void display(Context context, final ImageView iv, File file) {
        // Loads from a local file, with the same options as the URL version that center-crops.
        if (iv == null) {
            throw new IllegalArgumentException("argument error");
        }
        // 通过 Glide 加载图片
        Glide.with(context)
                .load(file)
                .apply(new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.default_loading_pt)
                        .error(R.drawable.error)
                        .centerCrop())
                .transition(new DrawableTransitionOptions().withCrossFade()).into(iv);
    }


    /**
     * 加载小图, 缩略图为原图50%
     *
     * @param context
     * @param iv  加载图片ImageView
     * @param url 图片网址
     */
    public static void displaySmallPhoto(Context context, final ImageView iv, final String url) {
        if (iv == null) {
            throw new IllegalArgumentException("argument error");
        }
        // asBitmap makes the request decode to a Bitmap, so no cross-fade transition is attached.
        // The options apply whether they are set before or after load. The one-argument override
        // sets both width and height to the original size, and the error drawable is the loading
        // image.
        Glide.with(context)
                .asBitmap()
                .apply(new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.default_loading_pt)
                        .error(R.drawable.default_loading_pt)
                        .fitCenter()
                        .override(Target.SIZE_ORIGINAL))
                .load(url)
                .thumbnail(0.5f)
                .into(iv);

    }

    /**
     * 加载大图
     *
     * @param context
     * @param iv  加载图片ImageView
     * @param url 图片地址
     */
    public static void displayBigPhoto(Context context, final ImageView iv, final String url) {
        if (iv == null) {
            throw new IllegalArgumentException("argument error");
        }
        // Sets no transformation and no transition, only caching, a placeholder and an error
        // drawable.
        Glide.with(context)
                .load(url)
                .apply(new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.default_loading_pt)
                        .error(R.drawable.error))
                .into(iv);
    }


    /**
     * This overload is chosen when the third argument is an int. Unlike simpleDisplay with a
     * drawable id, it adds disk caching, a placeholder, an error drawable and center crop.
     */
    public static void display(Context context, final ImageView iv, int resId) {
        if (iv == null) {
            throw new IllegalArgumentException("argument error");
        }
        // 通过 Glide 加载图片
        Glide.with(context)
                .load(resId)
                .apply(new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.default_loading_pt)
                        .error(R.drawable.error)
                        .centerCrop())
                .transition(new DrawableTransitionOptions().withCrossFade()).into(iv);
    }


    /**
     * 高斯模糊图片
     *
     * @param context
     * @param iv  加载图片ImageView
     * @param url 图片网址
     */
    public static void displayBlur(Context context, final ImageView iv, final String url) {
        // Blurs with radius 20 after scaling down by 2. It then overlays black at alpha 0x99 (153
        // of 255, about 60%) to darken the image.
        if (iv == null) {
            throw new IllegalArgumentException("argument error");
        }
        // 通过 Glide 加载图片
        Glide.with(context)
                .load(url)
                .apply(new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.default_loading_pt)
                        .error(R.drawable.error)
                        .transforms(new BlurTransformation(20,2),
                                new ColorFilterTransformation(0x99000000)))
                .into(iv);
    }

    /**
     * 圆形图片
     *
     * @param context
     * @param iv  加载图片ImageView
     * @param url 图片网址
     */
    public static void displayRound(Context context, final ImageView iv, final String url) {
        // No placeholder is set, and a failed load shows the default loading image.
        if (iv == null) {
            throw new IllegalArgumentException("argument error");
        }
        // 通过 Glide 加载图片
        Glide.with(context)
                .load(url)
                .apply(new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .centerCrop()
                        .circleCrop()
                        .error(R.drawable.default_loading_pt))
                .into(iv);
    }

    /**
     * 高斯模糊, 圆角模型图片
     *
     * @param context
     * @param iv               加载图片ImageView
     * @param url              图片网址
     * @param round_hoz_dip_px 半径
     */
    public static void displayBlurRoundCornersCenterCrop(Context context, final ImageView iv, final String url, int round_hoz_dip_px) {
        // RoundedCorners takes its radius in pixels, and nothing here converts from dp. The
        // image is center-cropped, the corners are rounded, then blurred with radius 50, then
        // darkened with the same tint as displayBlur.
        if (iv == null) {
            throw new IllegalArgumentException("argument error");
        }
        // 通过 Glide 加载图片
        Glide.with(context)
                .load(url)
                .apply(new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .transforms(new CenterCrop(), new RoundedCorners(round_hoz_dip_px),
                                new BlurTransformation(50),
                                new ColorFilterTransformation(0x99000000))
                        .error(R.drawable.default_loading_pt))
                .into(iv);
    }

    /**
     * 圆角模型图片
     *
     * @param context
     * @param iv               加载图片ImageView
     * @param url              图片网址
     * @param round_hoz_dip_px 半径
     */
    public static void displayRoundCornersCenterCrop(Context context, final ImageView iv, final String url, int round_hoz_dip_px) {
        // Crops to the view first, then rounds the corners. The radius is in pixels, so 16 on a
        // screen with density 2 looks like 8dp.
        if (iv == null) {
            throw new IllegalArgumentException("argument error");
        }
        // 通过 Glide 加载图片
        Glide.with(context)
                .load(url)
                .apply(new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .transforms(new CenterCrop(), new RoundedCorners(round_hoz_dip_px))
                        .error(R.drawable.default_loading_pt))
                .into(iv);
    }
}
