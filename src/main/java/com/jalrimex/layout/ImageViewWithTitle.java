/*
 * A tile that shows an icon with an optional head text and title and serves as a configurable
 * button. Static content comes from the ImageWithTitle styleable in XML. setEntitys later fills
 * the tile from an RtBtnEntity, optionally tints text and icon with one color, and installs a
 * click handler. That handler routes by the entity's type string to a web page, the QR scanner,
 * the user screen, a news list, or to the RtBtnClickInterface callback. setCallBack may be called
 * before or after setEntitys, because the handler reads mCallback only at click time.
 */
package com.jalrimex.layout;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalrimex.activity.R;
import com.jalrimex.activity.apply.qrcode.QrcodeMainActivity;
import com.jalrimex.activity.bean.OpenAcitivtyEntity;
import com.jalrimex.activity.bean.rtBtn.RtBtnEntity;
import com.jalrimex.activity.user.UserFragmentActivity;
import com.jalrimex.base.CommonUtils;

public class ImageViewWithTitle extends LinearLayout {
    public TextView mImageTitleView;
    public TextView mImageHeadView;
    public ImageView mImageView;
    /**
     * These three are filled from XML attributes before initView so it can apply them. In the
     * one-argument constructor they stay null, leaving the image empty and both texts at their
     * layout defaults.
     */
    private Drawable mImageDrawable;
    private String mImageTitle;
    private String mImageHead;
    /**
     * Until setEntitys runs, no click listener is installed, so taps do nothing.
     */
    private RtBtnEntity mEntity;
    private String mType;
    private Context mCxt;
    private RtBtnClickInterface mCallback;

    //定义回调接口 RtBtnClickInterface,onPoliticsClick() 为要回调的方法
    public interface RtBtnClickInterface{
        public  void onPoliticsClick();
        public void onProblemClick();

    }

    //定义 Callback ，初始化调用该方法
    public void setCallBack(RtBtnClickInterface callback) {
        mCallback = callback;

    }

    public ImageViewWithTitle(Context context) {
        super(context);
        initView(context);
    }

    public ImageViewWithTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ImageWithTitle, 0, 0);
        // Styleable indices as used here: 0 is the head text, 1 the drawable, 2 the title.
        mImageDrawable = a.getDrawable(1);
        mImageTitle = a.getString(2);
        mImageHead = a.getString(0);
        a.recycle();
        // Runs after the attributes are read so initView can show them.
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.image_with_title_head, this);
        mCxt = context;
        mImageHeadView = (TextView) findViewById(R.id.image_head);
        mImageTitleView = (TextView) findViewById(R.id.image_title);
        mImageView = (ImageView) findViewById(R.id.item_image);
        // A null drawable leaves the image empty.
        mImageView.setImageDrawable(mImageDrawable);

        // The head and title are made visible only when they have text; otherwise they keep the
        // visibility set in the layout.
        if (!TextUtils.isEmpty(mImageHead)) {
            mImageHeadView.setVisibility(View.VISIBLE);
            mImageHeadView.setText(mImageHead);
        }

        if (!TextUtils.isEmpty(mImageTitle)) {
            mImageTitleView.setVisibility(View.VISIBLE);
            mImageTitleView.setText(mImageTitle);
        }

        invalidate();
        requestLayout();
    }

    public void setEntitys(RtBtnEntity entity, String color){
        mEntity = entity;
        // Stored so that getBtnTitle and the click handler use the entity's title.
        mImageTitle = mEntity.getTitle();
        mType = mEntity.getType();


        // An empty title leaves the view's earlier text and visibility in place.
        if (!TextUtils.isEmpty(mEntity.getTitle())) {
            mImageTitleView.setVisibility(View.VISIBLE);
            mImageTitleView.setText(mImageTitle);
        }

        // A non-empty icon string is loaded through Glide; otherwise the entity's default drawable
        // resource is shown.
        if (!TextUtils.isEmpty(mEntity.getIcon())) {
            Glide.with(this)
                    .load(mEntity.getIcon())
                    .into(mImageView);
        } else {
            mImageView.setImageResource(mEntity.getDefaulDrawable());
        }

        if (!TextUtils.isEmpty(color)) {
            // Color.parseColor accepts forms such as #RRGGBB or #AARRGGBB and throws
            // IllegalArgumentException for anything else.
            int color_val = Color.parseColor(color);
            mImageTitleView.setTextColor(color_val);
            // The same color tints the icon, so every opaque pixel of the icon takes that one
            // color.
            mImageView.setColorFilter(color_val);
        }

        // Each call replaces the previous listener. The lambda reads mType, mEntity and
        // mImageTitle at click time, so a later setEntitys changes what the tile does.
        this.setOnClickListener(view-> {
            switch (mType) {
                // The web and news types both open the entity's URL in a titled page.
                case "web":
                case "news":
                    CommonUtils.openActivityWithTitle("Normal",
                            mEntity.getUrl(), mCxt, mImageTitle);
                    break;
                case "qrscan":
                    Intent qr_intent =new Intent();
                    qr_intent.setClass(mCxt, QrcodeMainActivity.class);
                    mCxt.startActivity(qr_intent);
                    break;
                case "me":
                    Intent me_intent = new Intent();
                    me_intent.setClass(mCxt, UserFragmentActivity.class);
                    mCxt.startActivity(me_intent);
                    break;
                case "news_list":
                    // news_list opens through openActivity with type subject, carrying the
                    // entity's URL and title.
                    OpenAcitivtyEntity openEntity = new OpenAcitivtyEntity();
                    openEntity.url = mEntity.getUrl();
                    openEntity.type = "subject";
                    openEntity.page_title = mEntity.getTitle();
                    CommonUtils.openActivity(openEntity,mCxt);
                    break;

                case "problem":
                    Log.i("xwx_finalproblem","");
                    // The problem and politics types are handed to the host; without a callback,
                    // the click only writes a log line.
                    if (mCallback != null){
                        mCallback.onProblemClick();
                    }
                    break;

                case "politics":
                    Log.i("xwx_finalpolitics","");
                    if (mCallback != null){
                        mCallback.onPoliticsClick();
                    }
                    break;

                // Any other type ignores the click.
                default:
                    break;
            }
        });

        invalidate();
        requestLayout();
    }

    /**
     * Null until setEntitys has run.
     */
    public String getBtnType(){
        return mType;
    }

    public String getBtnTitle(){
        return mImageTitle;
    }
}
