/*
 * Checks a server for a newer app version, decides whether to prompt, download or install, and
 * drives the APK download through a bound UpdateService. The fetched version data and the loading
 * flag are static, so all Update instances share one result per process and one request in flight.
 * startUpdate is the entry point: with no data it only starts the fetch, which sends the
 * com.jalrimex.base.update broadcast once a record with error 0 arrives; with data it installs a
 * verified file or offers a download. release must follow startDownload to unbind the service.
 */
package com.jalrimex.base;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalrimex.activity.libs.customdialog.CustomDialog;
import com.jalrimex.base.bean.UpdateBean;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * The type Update.
 */
public class Update {
    /**
     * Written only from the network callback and read by every instance; null means no successful
     * check yet.
     */
    private static UpdateBean mData;
    private final Context mContext;
    private boolean silentUpdate;
    private static volatile boolean mIsLoading = false;
    private boolean mBound;
    private UpdateService.DownloadBinder myBinder;
    private final ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Cancels the running download through the binder stored in onServiceConnected when
            // the connection is lost.
            myBinder.cancelDownload();
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            myBinder = (UpdateService.DownloadBinder) service;
            myBinder.setDownloadInfo(mData);
            myBinder.startDownload(!silentUpdate);
        }
    };

    /**
     * Instantiates a new Update.
     *
     * @param context      the context
     * @param silentUpdate the silent update
     */
    public Update(Context context, boolean silentUpdate) {
        mContext = context;
        this.silentUpdate = silentUpdate;
    }

    /**
     * Also true when nothing was fetched. Example: server verCode 120 against installed
     * versionCode 118 is not latest; 118 or lower is.
     */
    public boolean isLatest() {
        return mData == null || mData.verCode <= MyApplication.PI.versionCode;
    }

    public String getUpdateFilePath() {
        if (mData != null) {
            // Must match the final name UpdateService renames its download to, e.g. cache dir plus
            // /zzjj/update_120.apk, or a finished download is never found.
            String dir = CommonUtils.getDiskCacheDir(mContext) + "/zzjj/";
            String filename = "update_" + mData.verCode + ".apk";
            return dir + filename;
        }
        return "";
    }

    public void startDownload() {
        Intent intent = new Intent(mContext, UpdateService.class);
        // bindService's result is kept so release unbinds only a binding that was actually made.
        mBound = mContext.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Unbinds what startDownload bound; the owning screen calls it when it is destroyed.
     */
    public void release() {
        if (mBound) {
            mBound = false;
            mContext.unbindService(connection);
        }
    }

    public void getUpdateInfo() {
        // Checked once outside the lock and again inside it, so two concurrent callers cannot both
        // start a request.
        if (mData != null || mIsLoading) return;
        synchronized (BaseDataConfig.class) {
            if (mData != null || mIsLoading) return;
            String devices;
            try {
                devices = "huawei";
            } catch (NullPointerException e) {
                e.printStackTrace();
                devices = "default";
            }

            mIsLoading = true;
            String url = BaseUrl.CHECK_UPDATE_URL + devices;
            RequestParams params = CommonUtils.initRequestParam(url);

            x.http().get(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Log.i("xwx_update", result);
                    UpdateBean data;
                    try {
                        data = new Gson().fromJson(result, new TypeToken<UpdateBean>() {
                        }.getType());
                        // A null parse result and any parse exception both fall back to an empty
                        // UpdateBean, so data is never null below.
                        if (data == null) {
                            throw new Exception("blank result");
                        }
                    } catch (Exception e) {
                        data = new UpdateBean();
                    }
                    // Only a record whose error is 0 is stored and broadcast; other responses
                    // leave mData null so a later call fetches again.
                    if (data.error == 0) {
                        mData = data;
                        sendBoardCast();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    Log.i("xwx_throw", "" + ex);
                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {
                    // Cleared here whatever the outcome, which lets a later getUpdateInfo retry
                    // after a failure.
                    mIsLoading = false;
                }
            });
        }
    }

    public UpdateBean getUpdateData() {
        return mData;
    }

    public boolean checkUpdateFile() {
        boolean isReady = false;
        // Ready only when a newer version exists and the APK at the expected path passes the MD5
        // check against the server's hash.
        if (mData != null && !isLatest()) {
            File file = new File(getUpdateFilePath());
            if (file.exists() && file.isFile()) {
                if (CommonUtils.CheckMD5(file, mData.md5, true)) {
                    isReady = true;
                }
            }
        }
        return isReady;
    }

    private void sendBoardCast() {
        Intent intent = new Intent();
        intent.setAction("com.jalrimex.base.update");
        mContext.sendBroadcast(intent);
    }

    /**
     * Start install.
     */
    public void startInstall() {
        if (mData == null) return;
        CommonUtils.startInstall(mContext, getUpdateFilePath());
    }

    public void showUpdateDialog(String title) {
        CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
        builder.setTitle("提示");
        // Reads mData.content, so data must already be fetched; startUpdate only calls this after
        // checkUpdateFile, which requires it.
        builder.setMessage(title + "\n更新内容：" + mData.content);
        builder.setPositiveButton("确定",
                (dialog, which) -> {
                    startInstall();
                    dialog.dismiss();
                });

        builder.setNegativeButton("以后再说",
                (dialog, which) -> dialog.dismiss());
        builder.create().show();
    }

    public void showUpdateLimitDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
        builder.setTitle("提示");
        builder.setMessage("您安卓SDK版本过低，掌中九江后续升级版本将不再支持，现有版本可继续使用。\n请尽快升级安卓SDK，以便我们更好的为您服务。感谢您对掌中九江的支持！");
        builder.setNegativeButton("确定",
                (dialog, which) -> dialog.dismiss());
        builder.create().show();
    }

    public void showDownloadDialog(boolean alert) {
        // Four cases: newer and silent downloads with no dialog; latest with alert says there is
        // nothing new; newer and not silent asks first; latest without alert shows nothing.
        if (!isLatest() && silentUpdate) {
            startDownload();
        } else if (isLatest() && alert) {
            CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
            builder.setTitle("没有发现新版本");
            builder.setMessage("当前版本已经是最新版本。");

            builder.setPositiveButton("确定",
                    (dialog, which) -> dialog.dismiss());

            builder.create().show();
        } else if (!isLatest()) {
            CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
            builder.setTitle("检测到新版本：" + mData.verName);
            builder.setMessage("立即下载更新包吗？\n更新内容：" + mData.content);
            builder.setPositiveButton("确定",
                    (dialog, which) -> {
                        startDownload();
                        dialog.dismiss();
                    });

            builder.setNegativeButton("以后再说",
                    (dialog, which) -> dialog.dismiss());
            builder.create().show();
        }
    }

    public void startUpdate(boolean alert, String title) {
        if (getUpdateData() == null) {
            getUpdateInfo();
        } else if (checkUpdateFile()) {
            // Below the update's limitCode SDK level the user gets a notice instead of an install
            // prompt.
            if (Build.VERSION.SDK_INT >= mData.limitCode) {
                showUpdateDialog(title);
            } else {
                showUpdateLimitDialog();
            }
        } else {
            showDownloadDialog(alert);
        }
    }
}
