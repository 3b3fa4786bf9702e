// Stand-in for the DCloud uni-MP SDK's entry point (io.dcloud.feature.sdk.DCUniMPSDK); DCloud serves its SDK through
// no registry. The host that renders mini-programs is not rebuilt: releaseWgtToRunPath really unpacks the .wgt (a zip)
// into getAppBasePath/<appid>, getAppVersionInfo reads the version from the released manifest.json, and openUniMP
// hands back a handle that records whether the mini-program is running. Nothing is rendered.
package io.dcloud.feature.sdk;

import android.content.Context;
import android.util.Log;

import io.dcloud.common.DHInterface.ICallBack;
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
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class DCUniMPSDK {
    private static final String TAG = "DCUniMPSDK";
    private static final DCUniMPSDK INSTANCE = new DCUniMPSDK();
    private Context context;

    public static DCUniMPSDK getInstance() {
        return INSTANCE;
    }

    public String getAppBasePath(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        return base().getPath() + "/";
    }

    private File base() {
        Context c = context;
        if (c == null) {
            try {
                c = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("no application context", e);
            }
        }
        return new File(c.getFilesDir(), "unimp");
    }

    /** {"name": versionName, "code": versionCode} from the released manifest.json; null when the app is not released. */
    public JSONObject getAppVersionInfo(String appId) {
        File dir = new File(base(), appId);
        if (!dir.isDirectory()) return null;
        JSONObject info = new JSONObject();
        File manifest = new File(dir, "manifest.json");
        try {
            if (manifest.isFile()) {
                JSONObject version;
                try (InputStream in = new FileInputStream(manifest)) {
                    version = new JSONObject(new String(readAll(in), "UTF-8")).optJSONObject("version");
                }
                if (version != null) {
                    info.put("name", version.opt("name"));
                    info.put("code", version.opt("code"));
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "manifest of " + appId + ": " + e);
        }
        return info;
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
        getAppBasePath(ctx);
        if (!new File(base(), appId).isDirectory()) throw new Exception("uni-app " + appId + " is not released");
        Log.i(TAG, "open " + appId + (config != null && config.path != null ? " at " + config.path : ""));
        return new IUniMP() {
            private boolean running = true;

            @Override
            public boolean isRuning() {
                return running;
            }

            @Override
            public void closeUniMP() {
                running = false;
                Log.i(TAG, "close " + appId);
            }
        };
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
