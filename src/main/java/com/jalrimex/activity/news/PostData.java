/*
 * Holds one news-list entry, stored as a row of the xUtils table PostData, and works out how the
 * list should draw it. Fields with @Column map to columns, and the rest are filled at run time.
 * After the fields are loaded, setType reads post_style, is_ad, ad_type, post_cart, post_replynum,
 * pics and post_hd. From these it sets viewtype, the tag fields (isshow, color, backgound, text)
 * and the imgs array. The isAd, isFixAd, isSlideAd and isHd checks read the same flags.
 */
package com.jalrimex.activity.news;

import com.jalrimex.activity.R;

import java.util.regex.Pattern;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "PostData")
public class PostData {

    /**
     * The primary key is not generated, so a caller must set ID before saving a row.
     */
    @Column(name = "ID", isId = true, autoGen = false)
    public int ID;

    @Column(name = "title")
    public String post_title;

    @Column(name = "db_order")
    public int db_order;

    @Column(name = "link")
    public String post_link;

    @Column(name = "afftime")
    public String post_afftime;

    @Column(name = "icon")
    public String item_small_pic;

    public String post_content;
    public String post_date;

    @Column(name = "cart_url")
    public String cart_url;

    @Column(name = "post_style")
    public int post_style;

    @Column(name = "zhuanti_id")
    public String post_zhuti;

    @Column(name = "tuji_id")
    public String post_tuji;

    @Column(name = "zhibo_id")
    public String post_zhibo;

    /**
     * The empty default keeps the equals checks in setType from matching any tag code when no cart
     * value was loaded.
     */
    @Column(name = "cart")
    public String post_cart = "";

    @Column(name = "ishd")
    public String post_hd = "";

    @Column(name = "replynum")
    public int post_replynum = 0;

    @Column(name = "images")
    public String pics = "";

    /**
     * Only the value 1 marks an ad. For ads, ad_type 0 means slide and 1 means fixed, which the
     * helpers below and setType both rely on.
     */
    @Column(name = "is_ad")
    public int is_ad = 0;

    @Column(name = "ad_position")
    public int ad_position;


    @Column(name = "ad_type")
    public int ad_type;

    public int viewtype = 0;

    /**
     * These defaults stay in effect whenever setType shows a tag without setting its own style, as
     * in the reply-count case.
     */
    public int color = R.color.is_read_color;
    public int backgound = R.drawable.news_list_text_reply_bg;
    public String text = "";
    public String[] imgs;
    public boolean isshow = false;

    public boolean isAd() {
        return (is_ad == 1);
    }

    public boolean isFixAd() {
        return (isAd() && (ad_type == 1));
    }

    public boolean isSlideAd() {
        return (isAd() && (ad_type == 0));
    }

    /**
     * Only the exact string "1" counts as HD, so "", "0" and "true" all give false.
     */
    public boolean isHd() {
        if (post_hd.equals("1"))
            return true;
        else
            return false;
    }

    /**
     * Call after the fields are filled. Values set by an earlier call are not cleared, so repeated
     * calls only overwrite what the current branch sets.
     */
    public void setType() {

        String cart = post_cart;

        // Ads map ad_type 0 to 20 and 1 to 21. Non-ads map post_style 1 to 3 and 2 to 4. Any other
        // value leaves viewtype as it was, 0 by default.
        if (isAd()) {
            if (ad_type == 0) {
                viewtype = 20;
            } else if (ad_type == 1) {
                viewtype = 21;
            }
        } else {
            if (post_style == 1) {
                viewtype = 3;
            } else if (post_style == 2) {
                viewtype = 4;
            }
        }

        // This test ignores is_ad, so an ad with style 1 or 2 also takes the picture branch and
        // gets no tag.
        if ((post_style == 1) || (post_style == 2)) {

            isshow = false;

            // 多图样式：按 "|" 拆分图片地址
            if (!pics.isEmpty() && !pics.equals("")) {
                // For example, "a.jpg|b.jpg" becomes ["a.jpg", "b.jpg"]. If pics is empty, imgs
                // stays as it was, null by default.
                imgs = Pattern.compile("\\|").split(pics);
            }
        } else {
            // 其他处理
            if (cart.equals("2")) {
                isshow = true;
                color = R.color.list_view_text_color_zhuanti;
                backgound = R.drawable.news_list_text_bg_zhuanti;
                text = "专题";
            } else if (cart.equals("3")) {
                isshow = true;
                color = R.color.list_view_text_color_zhibo;
                backgound = R.drawable.news_list_text_bg_zhibo;
                text = "直播";
            } else if (cart.equals("4")) {
                isshow = true;
                color = R.color.list_view_text_color_shipin;
                backgound = R.drawable.news_list_text_bg_shipin;
                text = "视频";
            } else if (cart.equals("5")) {
                isshow = true;
                color = R.color.list_view_text_color_toupiao;
                backgound = R.drawable.news_list_text_bg_toupiao;
                text = "投票";
            } else if (cart.equals("6")) {
                isshow = false;
            } else if (cart.equals("7")) {
                isshow = true;
                color = R.color.list_view_text_color_huodong;
                backgound = R.drawable.news_list_text_bg_huodong;
                text = "活动";
            } else if (cart.equals("8")) {
                isshow = true;
                color = R.color.list_view_text_color_diaocha;
                backgound = R.drawable.news_list_text_bg_diaocha;
                text = "调查";
            } else if (cart.equals("9")) {
                isshow = true;
                color = R.color.list_view_text_color_dujia;
                backgound = R.drawable.news_list_text_bg_dujia;
                text = "独家";
            } else if (cart.equals("10")) {
                isshow = true;
                color = R.color.list_view_text_color_weiquan;
                backgound = R.drawable.news_list_text_bg_weiquan;
                text = "维权";
            } else if (cart.equals("11")) {
                isshow = true;
                color = R.color.list_view_text_color_zuixin;
                backgound = R.drawable.news_list_text_bg_zuixin;
                text = "最新";
            } else if (post_replynum > 0) {
                isshow = true;
                text = post_replynum + "评";
            } else {
                isshow = false;
            }
        }

        // The HD check runs last, so it overrides every earlier choice: a slide ad with ishd "1"
        // ends with viewtype 1, not 20.
        if (isHd()) {
            viewtype = 1;
        }

        return;
    }

}
