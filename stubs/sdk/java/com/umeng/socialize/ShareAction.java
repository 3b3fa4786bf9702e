// Stand-in for the Umeng share SDK's share builder (com.umeng.socialize.ShareAction); the SDK is served by no registry.
// The share goes to the target app as an ACTION_SEND chooser with the title, description and url; the listener
// gets onStart, then onResult, or onError when the target app is not installed (UMShareAPI.isInstall).
package com.umeng.socialize;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;

public class ShareAction {
    private final Activity activity;
    private SHARE_MEDIA[] displayList = new SHARE_MEDIA[0];
    private SHARE_MEDIA platform;
    private String text;
    private UMWeb web;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        displayList = list;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    /** The board: the first listed platform whose app is installed receives the share through the chooser. */
    public void open() {
        open(null);
    }

    /** As open(); the board's dismiss listener hears when the board has closed, after the result. */
    public void open(ShareBoardConfig config) {
        SHARE_MEDIA target = displayList.length > 0 ? displayList[0] : null;
        for (SHARE_MEDIA p : displayList) {
            if (UMShareAPI.get(activity).isInstall(activity, p)) {
                target = p;
                break;
            }
        }
        send(target, false);
        if (config != null && config.getOnDismissListener() != null) {
            new Handler(Looper.getMainLooper()).post(config.getOnDismissListener()::onDismiss);
        }
    }

    public void share() {
        send(platform, true);
    }

    private void send(final SHARE_MEDIA p, boolean toPackage) {
        if (listener != null) listener.onStart(p);
        if (p == null || !UMShareAPI.get(activity).isInstall(activity, p)) {
            report(p, new Throwable((p == null ? "no platform" : p.toString()) + " is not installed"));
            return;
        }
        String title = web != null && web.getTitle() != null ? web.getTitle() : text;
        String body = web != null && web.getDescription() != null ? web.getDescription() : text;
        if (web != null && web.toUrl() != null) body = (body == null ? "" : body + "\n") + web.toUrl();
        Intent send = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, title)
                .putExtra(Intent.EXTRA_TITLE, title)
                .putExtra(Intent.EXTRA_TEXT, body);
        if (toPackage) send.setPackage(UMShareAPI.packageOf(p));
        try {
            activity.startActivity(Intent.createChooser(send, title));
            report(p, null);
        } catch (ActivityNotFoundException e) {
            report(p, e);
        }
    }

    private void report(final SHARE_MEDIA p, final Throwable error) {
        if (listener == null) return;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (error == null) listener.onResult(p);
            else listener.onError(p, error);
        });
    }
}
