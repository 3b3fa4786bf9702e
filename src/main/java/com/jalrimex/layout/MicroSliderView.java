/*
 * Builds a titled horizontal card carousel from a JSON style object. Construction inflates the
 * layout, styles the title text view, then configures the card RecyclerView; each style key found
 * in mJsonView overrides a field default, and dp values are converted to pixels. Card size and
 * padding are packed into a CardStyleBean handed to MicroSliderAdapter, and each scroll of the
 * list is reported on AppEventBus under "viewpage_scroll".
 */
package com.jalrimex.layout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrimex.activity.R;
import com.jalrimex.activity.bean.CardStyleBean;
import com.jalrimex.base.CommonUtils;
import com.jalrimex.base.adapter.MicroSliderAdapter;
import com.jalrimex.base.utils.DisplayUtil;
import com.jalrimex.base.utils.recyclerview.GallerySnapHelper;
import com.jalrimex.base.utils.recyclerview.SpacesItemDecoration;
import com.jalrimex.base.widget.HRecyclerView;
import com.jalrimex.bus.AppEventBus;
import com.jalrimex.newarch.data.remote.LegacyJson;

import kotlinx.serialization.json.JsonObject;

/**
 * 小程序: 卡片滑动组件
 */

public class MicroSliderView extends LinearLayout {

    /**
     * Adapter position of the last visible card, refreshed on every scroll callback.
     */
    public int lastVisibleItem;
    public HRecyclerView mRView;
    public LinearLayoutManager mLayoutManager;
    public MicroSliderAdapter mAdapter;
    public int mScWidth;
    public Context mCtx;
    /**
     * Style source read by both measure methods; keys it lacks leave the field defaults below in
     * place.
     */
    public JsonObject mJsonView;

    public TextView mTitle;
    /**
     * Opaque red, used when no title_color is given.
     */
    public int mTitleColor = 0xffff0000;
    public float deviation = 1;//偏差修正
    /**
     * Default is 17 dip; a configured title_font is reduced by deviation the same way, so 18 in
     * the style gives 17.
     */
    public float mTitleFont = 18 - deviation;
    public int mTitleX = 16;
    public int mTitleY = 16;
    /**
     * Padding strings go through CommonUtils.paddingStrToArr, whose four values are read as top,
     * right, bottom, left.
     */
    public String mTitlePadding = "4";
    public int mTitleRadius = 0;

    public int mCardSpace = 0;
    /**
     * Both stay 0 unless card_width is set; height is computed only together with a width.
     */
    public float mCardWidth = 0;
    public float mCardHeight = 0;
    public int mCardRadius = 0;
    public String mCardPadding = "0";

    public MicroSliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MicroSliderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Inflation must come first so findViewById finds the title and list, which both measure steps
     * need; screen width is stored before measurRv because card width scales it.
     */
    public final void initView(Context context) {
        inflate(context, R.layout.micro_slider_view, this);
        this.mCtx = context;
        mRView = findViewById(R.id.mRecycleView);
        mTitle = findViewById(R.id.mTitle);
        mScWidth = DisplayUtil.getScreenWidth(mCtx);
        measureTextView();
        measurRv();
    }

    /**
     * 标题栏：文本框
     */
    public void measureTextView() {
        //设置字颜色
        if (LegacyJson.has(mJsonView, "title_color")) {
            String colorStr = LegacyJson.str(mJsonView, "title_color");
            if (!TextUtils.isEmpty(colorStr)) {
                // Color.parseColor throws IllegalArgumentException on a string it cannot parse,
                // which would abort construction of the view.
                mTitleColor = Color.parseColor(colorStr);
            }
        }
        mTitle.setTextColor(mTitleColor);

        //设置字号
        if (LegacyJson.has(mJsonView, "title_font")) {
            mTitleFont = LegacyJson.floatValue(mJsonView, "title_font") - deviation;
        }
        // COMPLEX_UNIT_DIP scales by screen density only, not by the user's font-size setting.
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mTitleFont);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        //外边距 (左, 上)
        if (LegacyJson.has(mJsonView, "title_x")) {
            mTitleX = LegacyJson.intValue(mJsonView, "title_x");
        }
        if (LegacyJson.has(mJsonView, "title_y")) {
            mTitleY = LegacyJson.intValue(mJsonView, "title_y");
        }
        // Only left and top margins are set; the defaults of 16 dp each become 16 times density in
        // pixels.
        params.setMargins(CommonUtils.convertDpToPixel(mTitleX, mCtx), CommonUtils.convertDpToPixel(mTitleY, mCtx), 0, 0);
        mTitle.setLayoutParams(params);

        //设置圆角 border_radius:(0)
        GradientDrawable myGrad = new GradientDrawable();

        //设置填充色和透明度 background:(#0f0->透明绿)
        if (LegacyJson.has(mJsonView, "title_background_color")) {
            String strBgColor = LegacyJson.str(mJsonView, "title_background_color");
            if (!TextUtils.isEmpty(strBgColor)) {
                // The style gives transparency, so it is inverted before concatColorStr:
                // title_background_alpha 30 yields 70.
                int alpha = 100 - LegacyJson.intValue(mJsonView, "title_background_alpha");
                strBgColor = DisplayUtil.concatColorStr(strBgColor, alpha);
                myGrad.setColor(Color.parseColor(strBgColor));
            }
        }
        if (LegacyJson.has(mJsonView, "title_background_radius")) {
            mTitleRadius = LegacyJson.intValue(mJsonView, "title_background_radius");
        }
        // Corner radius is applied whether or not a fill color was set; the default 0 keeps square
        // corners.
        myGrad.setCornerRadius(CommonUtils.convertDpToPixel(mTitleRadius, mCtx));
        mTitle.setBackground(myGrad);

        //内补丁
        if (LegacyJson.has(mJsonView, "title_padding")) {
            mTitlePadding = LegacyJson.str(mJsonView, "title_padding");
        }
        int[] arr = CommonUtils.paddingStrToArr(mTitlePadding);
        // setPadding takes left, top, right, bottom, so index 3 comes first, then 0, 1 and 2.
        mTitle.setPadding(CommonUtils.convertDpToPixel(arr[3], mCtx), CommonUtils.convertDpToPixel(arr[0], mCtx),
                CommonUtils.convertDpToPixel(arr[1], mCtx), CommonUtils.convertDpToPixel(arr[2], mCtx));
    }

    /**
     * 卡片列表
     */
    public void measurRv() {
        mRView.setOverScrollMode(OVER_SCROLL_NEVER);
        mLayoutManager = new LinearLayoutManager(mCtx);
        // Horizontal orientation lays the cards out as a sideways strip, and GallerySnapHelper
        // then adds its snapping to this list.
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mLayoutManager.setAutoMeasureEnabled(true);
        mRView.setLayoutManager(mLayoutManager);
        GallerySnapHelper snapHelper = new GallerySnapHelper();
        snapHelper.attachToRecyclerView(mRView);

        //卡片间距
        if (LegacyJson.has(mJsonView, "card_space")) {
            mCardSpace = LegacyJson.intValue(mJsonView, "card_space");
        }
        //设置卡片间隔
        mRView.addItemDecoration(new SpacesItemDecoration(mCardSpace));

        //卡片宽度为屏宽的比例，高度为卡片宽度的比例
        if (LegacyJson.has(mJsonView, "card_width")) {
            float mWidth = LegacyJson.floatValue(mJsonView, "card_width");
            // Example: a 1080 px screen with card_width 0.8 gives 864 px, and card_height 0.5 then
            // gives 432 px; both are fractions, so no dp conversion applies.
            mCardWidth = mScWidth * mWidth;
            if (LegacyJson.has(mJsonView, "card_height")) {
                float mHeight = LegacyJson.floatValue(mJsonView, "card_height");
                mCardHeight = mCardWidth * mHeight;
            }
        }

        //圆角
        if (LegacyJson.has(mJsonView, "card_radius")) {
            mCardRadius = LegacyJson.intValue(mJsonView, "card_radius");
        }

        //内补丁
        if (LegacyJson.has(mJsonView, "card_padding")) {
            mCardPadding = LegacyJson.str(mJsonView, "card_padding");
        }

        // 转换内补丁像素值
        int[] tempArr = CommonUtils.paddingStrToArr(mCardPadding);
        int[] mPaddingArr = new int[4];
        // Reorders the top, right, bottom, left values into left, top, right, bottom pixels for
        // the adapter.
        mPaddingArr[0] = CommonUtils.convertDpToPixel(tempArr[3], mCtx);
        mPaddingArr[1] = CommonUtils.convertDpToPixel(tempArr[0], mCtx);
        mPaddingArr[2] = CommonUtils.convertDpToPixel(tempArr[1], mCtx);
        mPaddingArr[3] = CommonUtils.convertDpToPixel(tempArr[2], mCtx);
        CardStyleBean cardStyle = new CardStyleBean();
        cardStyle.setCardWidth(mCardWidth);
        cardStyle.setCardHeight(mCardHeight);
        // The raw padding string is kept alongside the converted pixel array.
        cardStyle.setCardPadding(mCardPadding);
        cardStyle.setCardPaddingArr(mPaddingArr);
        // Radius is converted to pixels here, while mCardRadius itself stays in dp.
        cardStyle.setCardRadius(CommonUtils.convertDpToPixel(mCardRadius, mCtx));
        mAdapter = new MicroSliderAdapter(mCtx, cardStyle);
        mRView.setAdapter(mAdapter);

        mRView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Only delegates; state changes trigger nothing here.
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
                // Posts on every scroll step whether the list can still move toward later cards;
                // this becomes false once the end of the strip is reached.
                AppEventBus.post("viewpage_scroll", recyclerView.canScrollHorizontally(1));
            }
        });

    }

}
