package com.jalrimex.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;
import android.widget.Toast;

import androidx.collection.ArrayMap;
import androidx.core.content.FileProvider;

import com.jalrimex.activity.apply.qrcode.QrcodeMainActivity;
import com.jalrimex.activity.ask.AskDetailAct;
import com.jalrimex.activity.bean.OpenAcitivtyEntity;
import com.jalrimex.activity.main.MainActivity;
import com.jalrimex.activity.news.zhibo.ZhiboActivity;
import com.jalrimex.activity.politics.PoliticsDetailAct;
import com.jalrimex.activity.user.base.UserInfo;
import com.jalrimex.activity.user.base.UserInfoDataBean;
import com.jalrimex.base.push.PushTokenManager;
import com.jalrimex.newarch.ui.album.AlbumPagerActivity;
import com.jalrimex.newarch.ui.baoliao.BaoliaoActivity;
import com.jalrimex.newarch.ui.news.detail.NewsDetailActivity;
import com.jalrimex.newarch.ui.search.SearchActivity;
import com.jalrimex.newarch.ui.subject.OtherNewsListActivity;
import com.jalrimex.newarch.ui.user.UserCenterActivity;
import com.jalrimex.newarch.ui.video.VideoNewsListActivity;
import com.jalrimex.newarch.ui.webview.CommonWebViewActivity;
import com.jalrimex.newarch.ui.welcome.WelcomeActivity;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.shuwen.analytics.SHWAnalytics;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.xutils.http.RequestParams;

/**
 * App-wide helpers: the router from a type string to a screen, the requests' zzjj-header, cookies,
 * analytics, files and units.
 */
public class CommonUtils {
    private static final String TAG = "xwxCommonUtils";
    /** Hosts of the app's own sites: xxx.examplenews.xxx, examplecity.xxx, ... */
    private static final Pattern DOMAIN_PATTERN = Pattern.compile("(\\S*\\.|^)((examplenews|examplecity)\\.)[^.\\s]+");
    private static final int LOGIN_REQUEST = 4003;
    private static final long MULTI_CLICK_INTERVAL = 1000;
    private static long lastClickTime = 0;

    // ---------------------------------------------------------------- requests

    /**
     * An xUtils request for url; requests to the app's own sites carry the zzjj-header.
     */
    public static RequestParams initRequestParam(String url) {
        RequestParams params = new RequestParams(url);
        if (urlInDomain(url)) {
            params.addHeader("zzjj-header", GetExtraHttpRequestHeaderStr(""));
        }
        return params;
    }

    /**
     * The zzjj-header value: user, token, app version and device, e.g.
     * "uId=7,uToken=t,appVersion=5.5.5,deviceToken=d,deviceType=1,AppRequest=1,apiVersion=1.1.20201205,ApiRequest=1";
     * a non-empty extra ("NewsChannel=3") is appended after a comma.
     */
    public static String GetExtraHttpRequestHeaderStr(String extra) {
        MyApplication app = MyApplication.getInstance();
        UserInfoDataBean info = new UserInfo(app).getInfo();
        String deviceToken = PushTokenManager.getInstance().getDeviceToken(app);
        StringBuilder sb = new StringBuilder();
        sb.append("uId=").append(info.id)
                .append(",uToken=").append(info.user_token)
                .append(",appVersion=").append(MyApplication.PI == null ? "" : MyApplication.PI.versionName)
                .append(",deviceToken=").append(TextUtils.isEmpty(deviceToken) ? "null" : deviceToken)
                .append(",deviceType=1,AppRequest=1,apiVersion=1.1.20201205,ApiRequest=1");
        if (!TextUtils.isEmpty(MyApplication.HWToken)) {
            sb.append(",hwLegacyToken=").append(MyApplication.HWToken);
        }
        if (!TextUtils.isEmpty(extra)) {
            sb.append(",").append(extra);
        }
        return sb.toString();
    }

    public static Map<String, String> GetExtraHttpRequestHeader(String url) {
        return GetExtraHttpRequestHeader(url, "");
    }

    /**
     * Extra headers for a web page load: the zzjj-header for the app's own sites, none elsewhere.
     */
    public static Map<String, String> GetExtraHttpRequestHeader(String url, String extra) {
        Map<String, String> headers = new HashMap<>();
        if (urlInDomain(url)) {
            headers.put("zzjj-header", GetExtraHttpRequestHeaderStr(extra));
        }
        return headers;
    }

    /**
     * Whether url is on one of the app's own sites: the server (BaseUrl.HOST) or a
     * examplenews/examplecity host.
     */
    public static boolean urlInDomain(String url) {
        if (TextUtils.isEmpty(url)) return false;
        String host = hostOf(url);
        if (TextUtils.isEmpty(host)) return false;
        return DOMAIN_PATTERN.matcher(host).matches() || host.equalsIgnoreCase(hostOf(BaseUrl.HOST));
    }

    private static String hostOf(String url) {
        try {
            return new URI(url.trim().replace(" ", "%20")).getHost();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Sets the cookie name=value for url in the web views' cookie store and writes it out; only
     * the app's own sites get it.
     */
    public static void flushCookie(String url, String name, String value, Context context) {
        if (TextUtils.isEmpty(url) || !urlInDomain(url)) return;
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setCookie(url, name + "=" + value);
        cookieManager.flush();
    }

    // ---------------------------------------------------------------- router

    public static void openActivity(OpenAcitivtyEntity entity, Context context) {
        String title = !TextUtils.isEmpty(entity.page_title) ? entity.page_title : entity.title;
        open(entity.type, entity.url, title, entity, context, false);
    }

    public static void openActivity(String type, String url, Context context) {
        open(type, url, "", null, context, false);
    }

    /**
     * With isPush, a push that arrives while the app is not running first starts the main screen,
     * then the target, then the splash on top (is_push_key), which closes itself.
     */
    public static void openActivity(String type, String url, Context context, boolean isPush) {
        open(type, url, "", null, context, isPush);
    }

    public static void openActivityWithTitle(String type, String url, Context context, String title) {
        open(type, url, title, null, context, false);
    }

    private static void open(String type, String url, String title, OpenAcitivtyEntity entity, Context context, boolean isPush) {
        boolean coldPush = isPush && !MyApplication.app_is_run;
        if (coldPush) {
            Intent main = new Intent(context, MainActivity.class);
            main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(main);
        }
        route(type == null ? "" : type.toLowerCase(Locale.ROOT), url == null ? "" : url, title, entity, context);
        if (coldPush) {
            Intent welcome = new Intent(context, WelcomeActivity.class);
            welcome.putExtra("is_push_key", true);
            welcome.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(welcome);
        }
    }

    /**
     * Opens the screen for a type (case does not matter):
     * normal/news an article, web/ccb a web page, subject/reco/news_list a subject list, album,
     * video, zhibo/live (live coverage), politics and problem a question (the tab when there is no id), qrscan,
     * me (user centre), search, baoliao and login. Unknown types open nothing.
     */
    private static void route(String type, String url, String title, OpenAcitivtyEntity entity, Context context) {
        Intent intent = new Intent();
        switch (type) {
            case "normal":
            case "news":
                intent.setClass(context, NewsDetailActivity.class);
                intent.putExtra("post_data_url", url);
                if (!TextUtils.isEmpty(title)) intent.putExtra("post_data_title", title);
                break;
            case "web":
            case "ccb":
                CommonWebViewActivity.Companion.start(context, 0, url, title == null ? "" : title);
                return;
            case "subject":
            case "reco":
            case "news_list":
                if (entity == null) {
                    entity = new OpenAcitivtyEntity();
                    entity.type = type;
                    entity.url = url;
                    entity.page_title = title;
                }
                intent.setClass(context, OtherNewsListActivity.class);
                intent.putExtra("extra_data", entity);
                break;
            case "album":
                intent.setClass(context, AlbumPagerActivity.class);
                intent.putExtra("album_id", 0);
                intent.putExtra("album_url", url);
                break;
            case "video":
                intent.setClass(context, VideoNewsListActivity.class);
                intent.putExtra("video_list_url", url);
                break;
            case "zhibo":
            case "live":
                intent.setClass(context, ZhiboActivity.class);
                intent.putExtra(ZhiboActivity.EXTRA_ZHIBO_URL, url);
                break;
            case "politics":
                if (TextUtils.isEmpty(url.trim())) {
                    LiveEventBus.get(MainActivity.VIEWPAGER_CHANGE, String.class).post(MainActivity.POLITICS);
                    return;
                }
                intent.setClass(context, PoliticsDetailAct.class);
                intent.putExtra("politics", url);
                break;
            case "problem":
                if (TextUtils.isEmpty(url.trim())) {
                    LiveEventBus.get(MainActivity.VIEWPAGER_CHANGE, String.class).post(MainActivity.PROBLEMS);
                    return;
                }
                intent.setClass(context, AskDetailAct.class);
                intent.putExtra("ask_topic_id", url);
                intent.putExtra("ask_parent_id", "0");
                break;
            case "qrscan":
                intent.setClass(context, QrcodeMainActivity.class);
                break;
            case "me":
                intent.setClass(context, UserCenterActivity.class);
                break;
            case "search":
                intent.setClass(context, SearchActivity.class);
                intent.putExtra("filter", url.trim());
                break;
            case "baoliao":
                intent.setClass(context, BaoliaoActivity.class);
                break;
            case "login":
                OpenUserLoginActivityForResult(context);
                return;
            default:
                Log.w(TAG, "no screen for type " + type + ": " + url);
                return;
        }
        startActivity(context, intent);
    }

    private static void startActivity(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Opens the sign-in (the user centre in JUST_LOGIN mode); an activity gets the result under
     * request code 4003.
     */
    public static void OpenUserLoginActivityForResult(Context context) {
        Intent intent = new Intent(context, UserCenterActivity.class);
        intent.putExtra("intent_type", "JUST_LOGIN");
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, LOGIN_REQUEST);
        } else {
            startActivity(context, intent);
        }
    }

    /**
     * Opens the entity unless the previous tap was less than a second ago.
     */
    public static void multiClick(Context context, OpenAcitivtyEntity entity) {
        long now = System.currentTimeMillis();
        if (now - lastClickTime < MULTI_CLICK_INTERVAL) return;
        lastClickTime = now;
        openActivity(entity, context);
    }

    // ---------------------------------------------------------------- analytics

    /**
     * Sends an analytics event once the SDK has started: the user, the news id (when positive),
     * the url and siteId 666, plus a comment's text and a referer when given.
     */
    public static void recordEvent(String type, int newsID, String url, boolean isImmediateReport, String message, String referer) {
        if (!MyApplication.SWInit) return;
        ArrayMap<String, String> map = new ArrayMap<>();
        UserInfo info = new UserInfo(MyApplication.getInstance());
        if (info.isLogin()) map.put("userId", "" + info.getInfo().id);
        if (newsID > 0) map.put("targetId", "" + newsID);
        map.put("url", url);
        map.put("siteId", "666");
        if (!TextUtils.isEmpty(message)) map.put("content", message);
        if (!TextUtils.isEmpty(referer)) map.put("referer", referer);
        SHWAnalytics.recordEvent(type, map, isImmediateReport);
    }

    // ---------------------------------------------------------------- device and units

    public static int convertDpToPixel(float dp, Context context) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int pxTodp(int px, Context context) {
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * CSS-style padding "top right bottom left" in 1 to 4 numbers, separated by spaces or commas:
     * "4" gives {4,4,4,4}, "4 8" {4,8,4,8}, "1 2 3" {1,2,3,2}.
     */
    public static int[] paddingStrToArr(String padding) {
        int[] arr = new int[4];
        if (TextUtils.isEmpty(padding)) return arr;
        String[] parts = padding.trim().split("[\\s,]+");
        int[] v = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            try {
                v[i] = (int) Float.parseFloat(parts[i]);
            } catch (NumberFormatException e) {
                v[i] = 0;
            }
        }
        switch (v.length) {
            case 1:
                return new int[]{v[0], v[0], v[0], v[0]};
            case 2:
                return new int[]{v[0], v[1], v[0], v[1]};
            case 3:
                return new int[]{v[0], v[1], v[2], v[1]};
            default:
                return new int[]{v[0], v[1], v[2], v[3]};
        }
    }

    public static boolean isWifi(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static String getVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    // ---------------------------------------------------------------- text

    /**
     * The number of characters that are not white space; each Chinese character counts one.
     */
    public static int getWordCount(String s) {
        if (s == null) return 0;
        int count = 0;
        for (int i = 0; i < s.length(); ) {
            int cp = s.codePointAt(i);
            if (!Character.isWhitespace(cp)) count++;
            i += Character.charCount(cp);
        }
        return count;
    }

    /**
     * A data URL of an image: "data:image/png;base64,....".
     */
    public static boolean isBase64Img(String s) {
        return s != null && s.startsWith("data:image/") && s.contains(";base64,");
    }

    public static String bytesToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /**
     * The bytes of a hex string written by bytesToHexString.
     */
    public static byte[] StringToBytes(String hex) {
        int len = hex.length() / 2;
        byte[] bytes = new byte[len];
        for (int i = 0; i < len; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    // ---------------------------------------------------------------- files

    /**
     * The app's external cache folder when storage is available, its internal cache otherwise.
     */
    public static String getDiskCacheDir(Context context) {
        File dir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable()) {
            dir = context.getExternalCacheDir();
        }
        if (dir == null) {
            dir = context.getCacheDir();
        }
        return dir.getPath();
    }

    /**
     * Deletes a folder with everything in it; true when it is gone.
     */
    public static boolean deleteDirectory(File dir) {
        if (dir == null || !dir.exists()) return true;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    deleteDirectory(f);
                } else {
                    f.delete();
                }
            }
        }
        return dir.delete();
    }

    /**
     * Whether the file's MD5 (hex) equals md5, ignoring letter case when ignoreCase is set.
     */
    public static boolean CheckMD5(File file, String md5, boolean ignoreCase) {
        if (file == null || !file.isFile() || TextUtils.isEmpty(md5)) return false;
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
            }
            String actual = bytesToHexString(digest.digest());
            return ignoreCase ? actual.equalsIgnoreCase(md5) : actual.equals(md5);
        } catch (IOException | NoSuchAlgorithmException e) {
            Log.e(TAG, "md5 " + file + ": " + e);
            return false;
        }
    }

    /**
     * The install intent for a downloaded APK, shared through the app's file provider
     * (authority "<package>.fileprovider") from Android 7 on.
     */
    public static Intent getFileIntent(File file, Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public static void startInstall(Context context, String path) {
        context.startActivity(getFileIntent(new File(path), context));
    }

    /**
     * Tells where a downloaded picture was saved and lets the gallery index it.
     */
    public static void showPicture(Context context, File file) {
        Toast.makeText(context, "图片已经保存到" + file.getPath(), Toast.LENGTH_LONG).show();
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
    }
}
