// Stand-in for the DCloud uni-MP SDK's entry point (io.dcloud.feature.sdk.DCUniMPSDK); DCloud serves its SDK through
// no registry. The host that renders mini-programs is not rebuilt: releaseWgtToRunPath really unpacks the .wgt (a zip)
// into getAppBasePath/<appid>, getAppVersionInfo reads the version from the released manifest.json, and openUniMP
// starts the mini-program's screen (DCUniMPActivity: its name and capsule buttons; no page is rendered) and hands back
// a handle that records whether it is running and its current page (the page it was opened at).
package io.dcloud.feature.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import io.dcloud.common.DHInterface.ICallBack;
import io.dcloud.feature.sdk.Interface.IDCUniMPOnCapsuleMenuButtontCallBack;
import io.dcloud.feature.sdk.Interface.IUniMP;
import io.dcloud.feature.unimp.config.UniMPOpenConfiguration;
import io.dcloud.feature.unimp.config.UniMPReleaseConfiguration;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class DCUniMPSDK {
    private static final String TAG = "DCUniMPSDK";
    private static final DCUniMPSDK INSTANCE = new DCUniMPSDK();
    private final Map<String, UniMP> running = new HashMap<>();
    private IDCUniMPOnCapsuleMenuButtontCallBack capsuleMenu;

    public static DCUniMPSDK getInstance() {
        return INSTANCE;
    }

    public String getAppBasePath(Context ctx) {
        return new File(ctx.getFilesDir(), "unimp").getPath() + "/";
    }

    /**
     * The real SDK is initialized with a context before use; this stub has no such step and finds
     * the application through the hidden ActivityThread.currentApplication call instead, turning a
     * failed lookup into IllegalStateException.
     */
    private File base() {
        try {
            return new File(getAppBasePath((Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null)));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no application context", e);
        }
    }

    /** {"name": versionName, "code": versionCode} from the released manifest.json; null when the app is not released. */
    public JSONObject getAppVersionInfo(String appId) {
        File dir = new File(base(), appId);
        if (!dir.isDirectory()) return null;
        JSONObject info = new JSONObject();
        try {
            JSONObject version = manifest(appId).optJSONObject("version");
            if (version != null) {
                info.put("name", version.opt("name"));
                info.put("code", version.opt("code"));
            }
        } catch (Exception e) {
            Log.w(TAG, "manifest of " + appId + ": " + e);
        }
        return info;
    }

    /** The released manifest.json, empty when there is none. */
    JSONObject manifest(String appId) throws Exception {
        File manifest = new File(new File(base(), appId), "manifest.json");
        if (!manifest.isFile()) return new JSONObject();
        try (InputStream in = new FileInputStream(manifest)) {
            return new JSONObject(new String(readAll(in), "UTF-8"));
        }
    }

    /** Calls back 1 when the package was unpacked, -1 (with the reason) when it was not. */
    public void releaseWgtToRunPath(String appId, UniMPReleaseConfiguration config, ICallBack callBack) {
        File dir = new File(base(), appId);
        try {
            String root = dir.getCanonicalPath() + File.separator;
            deleteTree(dir);
            int entries = 0;
            try (ZipInputStream zip = new ZipInputStream(new FileInputStream(config.wgtPath))) {
                for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry()) {
                    File out = new File(dir, e.getName());
                    if (!out.getCanonicalPath().startsWith(root)) throw new IOException("entry outside the app: " + e.getName());
                    if (e.isDirectory()) {
                        out.mkdirs();
                    } else {
                        out.getParentFile().mkdirs();
                        try (OutputStream os = new FileOutputStream(out)) {
                            os.write(readAll(zip));
                        }
                    }
                    entries++;
                }
            }
            if (entries == 0) throw new IOException(config.wgtPath + " is not a wgt package");
            Log.i(TAG, "released " + appId + " to " + dir);
            if (callBack != null) callBack.onCallBack(1, null);
        } catch (Exception e) {
            Log.e(TAG, "release " + appId + " failed: " + e);
            deleteTree(dir);
            if (callBack != null) callBack.onCallBack(-1, e.getMessage());
        }
    }

    public IUniMP openUniMP(Context ctx, final String appId, UniMPOpenConfiguration config) throws Exception {
        if (!new File(getAppBasePath(ctx), appId).isDirectory()) throw new Exception("uni-app " + appId + " is not released");
        Log.i(TAG, "open " + appId + (config != null && config.path != null ? " at " + config.path : ""));
        UniMP mp = new UniMP(config != null && config.path != null ? config.path : "");
        running.put(appId, mp);
        Intent intent = new Intent(ctx, DCUniMPActivity.class).putExtra(DCUniMPActivity.APPID, appId)
                .putExtra(DCUniMPActivity.ARGUMENTS, config != null && config.extraData != null ? config.extraData.toString() : "{}");
        start(ctx, intent);
        return mp;
    }

    public void setCapsuleMenuButtonClickCallBack(IDCUniMPOnCapsuleMenuButtontCallBack callBack) {
        capsuleMenu = callBack;
    }

    /** Starts a host screen over the mini-program, in its task. */
    public boolean startActivityForUniMPTask(String appId, Intent intent) {
        UniMP mp = running.get(appId);
        if (mp == null || mp.activity == null) return false;
        start(mp.activity, intent);
        return true;
    }

    UniMP running(String appId) {
        return running.get(appId);
    }

    void menuButtonClicked(String appId) {
        if (capsuleMenu != null) capsuleMenu.menuButtonClicked(appId);
    }

    private static void start(Context ctx, Intent intent) {
        if (!(ctx instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }

    static final class UniMP implements IUniMP {
        private final String page;
        /**
         * Unlike the real SDK, which reports a closed mini-program as not running, this turns
         * false only through closeUniMP on this handle: leaving DCUniMPActivity with the back key
         * keeps it true, and the handle stays in the running map until the same appId is opened
         * again.
         */
        private boolean running = true;
        DCUniMPActivity activity;

        UniMP(String page) {
            this.page = page;
        }

        @Override
        public boolean isRuning() {
            return running;
        }

        @Override
        public void closeUniMP() {
            running = false;
            if (activity != null) activity.finish();
        }

        @Override
        public String getCurrentPageUrl() {
            return page;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) bytes.write(buf, 0, n);
        return bytes.toByteArray();
    }

    private static void deleteTree(File f) {
        File[] children = f.listFiles();
        if (children != null) for (File c : children) deleteTree(c);
        f.delete();
    }
}
