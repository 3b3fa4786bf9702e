/*
 * Posts one download notification through the system NotificationManager and then replaces it as
 * the download moves on. showNotification posts the starting state and records its ID as the
 * current one. updateProgress, showSuccess and showError repost under that same ID, so each one
 * replaces the shown notification instead of adding another. The sparse array holds what
 * showNotification posted, so the same ID is not posted twice until cancel drops it. Each builder
 * gets its channel from getChannelId, which on Android 8.0 and later registers the channel first.
 */
package com.jalrimex.base.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.util.SparseArray;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.jalrimex.activity.R;

public class NotificationUtil {

    /**
     * Channel ID passed to every builder; createChannelId also checks it before registering.
     */
    private String channel_id = "channel_second";
    private Context mContext;
    private NotificationManager manager;
    /**
     * Notifications posted by showNotification, keyed by notification ID; cancel removes entries,
     * which lets that ID be posted again.
     */
    private SparseArray<Notification> map;
    private int counter = 0;
    /**
     * ID of the latest notification posted by showNotification. The update, success and error
     * methods post under it, so before any showNotification call they post under the int default
     * 0.
     */
    private int mNotificationId;
    public NotificationUtil(Context mContext) {
        this.mContext = mContext;
        this.manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        this.map = new SparseArray<>();
    }

    public void showNotification(int notificationId){
        // Only show a notification that is not already being tracked
        if (map.indexOfKey(notificationId) < 0) {
            mNotificationId = notificationId;
            NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext,  getChannelId());
            builder.setContentTitle("正在下载")
                    .setContentText("更新已下载至：" + "0%。")
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setOngoing(true)
                    .setDefaults(NotificationCompat.DEFAULT_ALL)
                    .setTicker("开始更新掌中九江")
                    .setSmallIcon(R.drawable.umeng_push_notification_default_small_icon)
                    .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.umeng_push_notification_default_large_icon));
            Notification build = builder.build();
            // Posting again under this ID replaces the notification rather than stacking a second
            // one.
            manager.notify(notificationId, build);
            map.put(notificationId, build);
        }
    }
    /**
     * Clears the notification from the status bar and from the map; mNotificationId keeps its
     * value, so later updates still post under this ID.
     */
    public void cancel(int notificationId){
        manager.cancel(notificationId);
        map.remove(notificationId);
    }
    /**
     * Builds a fresh notification instead of editing the stored one, so only the fields set here
     * appear; message is appended as given, e.g. "45%".
     */
    public void updateProgress(String message){
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext,  getChannelId());
        builder.setContentTitle("正在下载")
                .setContentText("更新已下载至："+ message)
                .setOngoing(true)
                .setSmallIcon(R.drawable.cloud_download)
                .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.umeng_push_notification_default_large_icon));
        // Uses the ID from showNotification, so the progress replaces the shown notification in
        // place.
        manager.notify(mNotificationId, builder.build());
    }

    /**
     * Replaces the current notification with one that runs pendingIntent when tapped; being
     * auto-cancel and not ongoing, it is removed on tap and can be swiped away.
     */
    public void showSuccess(PendingIntent pendingIntent) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, getChannelId());
        builder.setContentTitle("下载完成")
                .setContentText("下载已完成，请点击安装。")
                .setSmallIcon(R.drawable.umeng_push_notification_default_small_icon)
                .setAutoCancel(true)
                .setOngoing(false)
                .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.umeng_push_notification_default_large_icon))
                .setContentIntent(pendingIntent);
        manager.notify(mNotificationId, builder.build());
    }
    /**
     * Like showSuccess but with no content intent.
     */
    public void showError(){
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext,  getChannelId());
        builder.setContentTitle("下载失败")
                .setContentText("下载失败，请点击重新下载。")
                .setAutoCancel(true)
                .setOngoing(false)
                .setSmallIcon(R.drawable.umeng_push_notification_default_small_icon)
                .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.umeng_push_notification_default_large_icon));
        manager.notify(mNotificationId, builder.build());
    }

    /**
     * The channel and channel-group APIs exist only from API 26, and getChannelId guards the call
     * with the same version check.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void createChannelId(String channelID) {
        if (channel_id.equals("channel_second")) {
                NotificationChannelGroup group = new NotificationChannelGroup("group_second", "通知渠道组2");
                manager.createNotificationChannelGroup(group);
                // Low importance. The group and channel are registered on every call, and
                // registering an ID that already exists does not add a second channel.
                NotificationChannel channel = new NotificationChannel(channelID, "通知渠道2", NotificationManager.IMPORTANCE_LOW);
                //通知到来时闪动指示灯为绿色
                channel.setLightColor(Color.GREEN);
                channel.setGroup("group_second");
                // Private visibility hides the notification's content on a secure lock screen.
                channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
                manager.createNotificationChannel(channel);
                android.util.Log.d("xwx_notificationcreate", "getChannelId: "+channel_id);
        }
    }

    /**
     * Called once per builder, so on API 26 and later the group and channel are registered before
     * each notification is built.
     */
    private String getChannelId() {
        //判断手机系统版本号
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannelId(channel_id);
        }
        android.util.Log.d("xwx_notification", "getChannelId: "+channel_id);
        return channel_id;
    }
}
