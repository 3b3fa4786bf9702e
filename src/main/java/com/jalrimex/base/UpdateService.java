/*
 * Bound service that downloads an update APK described by an UpdateBean, verifies it by MD5 and,
 * when asked to show progress, drives notifications and starts the install. A client binds, calls
 * setDownloadInfo and then startDownload on the DownloadBinder; cancelDownload aborts the request.
 * The file is saved under a temporary name and renamed to update_ plus verCode plus .apk only
 * after the download completes, the same path Update checks before offering an install. The
 * service stops itself when the request finishes.
 */
package com.jalrimex.base;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.jalrimex.base.bean.UpdateBean;
import com.jalrimex.base.utils.NotificationUtil;

import java.io.File;
import java.text.DecimalFormat;

import org.xutils.common.Callback;
import org.xutils.common.task.PriorityExecutor;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class UpdateService extends Service {
    public static final String TAG = "xwxUpdateService";
    public static final int NOTIFICATION_ID = 17;
    private NotificationUtil mNotificationUtil;
    private IBinder mBinder = new DownloadBinder();
    private UpdateBean mData;
    private boolean mIsDownloading = false, mIsUpdating = false;
    private Callback.Cancelable mCancelable;

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mNotificationUtil = new NotificationUtil(this);
        Log.d(TAG, "onCreate() executed" + mIsDownloading);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand() executed" + mIsDownloading);
        return super.onStartCommand(intent, flags, startId);
    }

    private void downloadAPK(final boolean showProgress) {
        // mIsUpdating is true from the request until onFinished, so calls in that window are
        // ignored.
        if (mData == null || mIsUpdating) return;
        mIsUpdating = true;
        String dir = CommonUtils.getDiskCacheDir(this) + "/zzjj/";
        String filename = "update_" + mData.verCode + "_tmp.apk";
        String filenameToDir = "update_" + mData.verCode + ".apk";
        final String tmpfilename = dir + filename;
        final String updateFilename = dir + filenameToDir;
        // Captured now so a later setDownloadInfo cannot change the hash this request is checked
        // against.
        final String expectedMd5 = mData.md5;

        Log.i("xwx_download", tmpfilename);

        RequestParams params = new RequestParams(mData.apkname);
        // Resume with renaming off keeps the exact temporary name, so an interrupted download can
        // continue from the partial _tmp file.
        params.setAutoResume(true);
        params.setAutoRename(false);
        params.setSaveFilePath(tmpfilename);
        params.setExecutor(new PriorityExecutor(2, true));
        params.setCancelFast(true);
        mCancelable = x.http().get(params, new Callback.ProgressCallback<File>() {
            @Override
            public void onSuccess(File file) {
                File updateFile = new File(updateFilename);
                // The rename result is only logged; the MD5 check below then decides, and a
                // mismatch deletes the final file so Update never finds a bad APK there.
                boolean ok = file.renameTo(updateFile);
                Log.i("xwx_update_Success", file.getAbsolutePath() + "|" + ok);
                if (!CommonUtils.CheckMD5(updateFile, expectedMd5, true)) {
                    if (showProgress) {
                        mNotificationUtil.showError();
                    }
                    if (updateFile.exists()) {
                        updateFile.delete();
                    }
                    return;
                }
                // In silent mode the verified file is just left in place for
                // Update.checkUpdateFile to pick up later.
                if (showProgress) {
                    Intent fileIntent = CommonUtils.getFileIntent(updateFile, UpdateService.this);
                    // FLAG_ONE_SHOT lets the success notification's intent open the installer only
                    // once.
                    PendingIntent pendingIntent = PendingIntent.getActivity(UpdateService.this, 0, fileIntent,
                            PendingIntent.FLAG_ONE_SHOT);
                    mNotificationUtil.showSuccess(pendingIntent);
                    CommonUtils.startInstall(UpdateService.this, updateFile.getAbsolutePath());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (showProgress) {
                    mNotificationUtil.showError();
                }

                // The partial temporary file is removed on error, so the next attempt starts from
                // scratch.
                File file = new File(tmpfilename);
                Log.i("xwx_update_error", tmpfilename);
                if (file.exists()) {
                    file.delete();
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                Log.i("xwx_update", "完成,每次取消下载也会执行该方法" + Thread.currentThread().getName());
                // Also runs after a cancel, so the guard is released and the service stopped in
                // that case too.
                mIsUpdating = false;
                UpdateService.this.stopSelf();
            }

            @Override
            public void onWaiting() {

            }

            @Override
            public void onStarted() {
                mIsUpdating = true;
                if (showProgress) {
                    mNotificationUtil.showNotification(NOTIFICATION_ID);
                }
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // Example: current 1572864 and total 3145728 bytes give 50% (1.5M/3M); values
                // under 1 MB print without a leading zero, such as .5.
                DecimalFormat fnum = new DecimalFormat(".##");
                String tmpcc = fnum.format(current / 1024.0 / 1024.0);
                String tmptt = fnum.format(total / 1024.0 / 1024.0);

                Log.i("xwx_update", "下载中,会不断的进行回调:" + tmpcc + "/" + fnum.format(total / 1024.0 / 1024.0));
                if (isDownloading) {
                    if (showProgress) {
                        mNotificationUtil.updateProgress(current * 100 / total + "% (" + tmpcc + "M/" + tmptt + "M)");
                    }
                }
            }
        });
    }

    /**
     * setDownloadInfo must come before startDownload, since downloadAPK returns at once while
     * mData is null.
     */
    class DownloadBinder extends Binder {

        public void startDownload(boolean showProgress) {
            mIsDownloading = true;
            Log.d(TAG, "startDownload() executed" + mIsDownloading);
            downloadAPK(showProgress);
        }

        public void cancelDownload() {
            mIsDownloading = false;
            if (mCancelable != null) {
                mCancelable.cancel();
            }
            Log.d(TAG, "cancelDownload() executed" + mIsDownloading);
        }

        public void setDownloadInfo(UpdateBean data) {
            Log.d(TAG, "setDownloadInfo() executed" + mIsDownloading);
            mData = data;
        }
    }
}
