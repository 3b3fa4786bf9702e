/*
 * Wraps the Umeng share SDK: a constructor builds one UMWeb from a link, title, optional
 * description and thumbnail, and the Share methods send it with the title as text. One Share
 * overload opens a chooser board over a fixed platform list, another shares straight to a single
 * platform; both translate Umeng's listener events into UmShareShareInterface so callers only have
 * to handle success and failure. The same object can be shared again, since each call builds a new
 * ShareAction over the stored media.
 */
package com.jalrimex.base;

import android.app.Activity;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.jalrimex.activity.user.base.UserInfo;
import com.jalrimex.activity.user.base.UserInfoDataBean;

/**
 * Builds one web-link share whose text and title are the title, with a description (the title
 * unless given) and a thumbnail.
 * It can show a chooser or share straight to one platform.
 */
public class UmShare {
    private UMImage mUmImage;
    private UMWeb mUmWeb;
    private String mTitle;
    private Activity activity;
    private UserInfoDataBean mInfo;

    /**
     * The thumbnail is built from the int rImg; this title-only form reuses the title as the
     * description.
     */
    public UmShare(Activity context, String title, String url, int rImg) {
        activity = context;
        UMImage img = new UMImage(context, rImg);
        init(title, url, img);
    }

    /**
     * Same as the constructor above, but the thumbnail is built from the img string.
     */
    public UmShare(Activity context, String title, String url, String img) {
        activity = context;
        UMImage mUMImage = new UMImage(context, img);//网络图片//图片的url地址
        init(title, url, mUMImage);

    }

    /**
     * With its own description; an empty desc falls back to the title.
     */
    public UmShare(Activity context, String title, String desc, String url, int rImg) {
        activity = context;
        init(title, desc, url, new UMImage(context, rImg));
    }

    public UmShare(Activity context, String title, String desc, String url, String img) {
        activity = context;
        init(title, desc, url, new UMImage(context, img));
    }

    private void init(String title, String url, UMImage img) {
        init(title, title, url, img);
    }

    /**
     * activity must already be assigned, as every constructor does first, because this reads it to
     * load the user info.
     */
    private void init(String title, String desc, String url, UMImage img) {
        mUmWeb = new UMWeb(url);
        mUmWeb.setThumb(img);  //缩略图
        // Example: title Sale with desc null or empty gives description Sale; desc Details gives
        // Details.
        mUmWeb.setDescription(desc == null || desc.isEmpty() ? title : desc);//描述
        mUmWeb.setTitle(title);//标题

        mTitle= title;

        mInfo = new UserInfo(activity).getInfo();
    }

    public void Share(final UmShareShareInterface callback) {
        // Passing null selects the default board through action.open() below.
        Share(callback, null);
    }

    /**
     * The chooser with a board configuration (e.g. what happens when it closes); null for the
     * default board.
     */
    public void Share(final UmShareShareInterface callback, ShareBoardConfig config) {
        // Four platforms are offered on the board: WeChat chat, WeChat Moments, Sina Weibo and QQ.
        ShareAction action = new ShareAction(activity)
                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA, SHARE_MEDIA.QQ)
                .withText(mTitle)
                .withMedia(mUmWeb).setCallback(new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
                callback.onShareStart();
            }

            @Override
            public void onResult(SHARE_MEDIA share_media) {
                // An error without a throwable reports nothing, so callers must not wait for a
                // callback.
                callback.shareCallback();
            }

            @Override
            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                if (throwable != null) {
                    callback.onShareFailed(throwable.getMessage());
                }

            }

            @Override
            public void onCancel(SHARE_MEDIA share_media) {
                callback.onShareCancle();
            }
        });
        if (config != null) {
            action.open(config);
        } else {
            action.open();
        }
    }

    /**
     * setPlatform plus share() skips the board and goes straight to share_media; the callback
     * mapping matches the chooser version.
     */
    public void Share(SHARE_MEDIA share_media, final UmShareShareInterface callback) {
        new ShareAction(activity)
                .setPlatform(share_media)
                .withText(mTitle)
                .withMedia(mUmWeb).setCallback(new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
                callback.onShareStart();
            }

            @Override
            public void onResult(SHARE_MEDIA share_media) {
                callback.shareCallback();
            }

            @Override
            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                if (throwable != null) {
                    callback.onShareFailed(throwable.getMessage());
                }

            }

            @Override
            public void onCancel(SHARE_MEDIA share_media) {
                callback.onShareCancle();
            }
        }).share();
    }

    private void PostToUmeng(SHARE_MEDIA share_media) {

    }

    /**
     * Callers must implement success and failure; start and cancel default to doing nothing, so
     * overriding them is optional.
     */
    public interface UmShareShareInterface {
        void shareCallback();

        void onShareFailed(String msg);

        default void onShareStart() {
        }

        default void onShareCancle() {
        }
    }

}
