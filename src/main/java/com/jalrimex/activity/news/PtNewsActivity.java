/*
 * Shows one news page in a web view and wires the page's JavaScript bridge to the toolbar, the
 * comment/share/favourite controls and event logging. onCreate loads the URL from the intent with
 * extra headers and cookies. When the page reports its settings through jsCallback, the activity
 * stores the news id and sets up the favourite menu item created in onCreateOptionsMenu. Scrolling
 * slides the app bar away or back. A long press on an image downloads it on a background task,
 * tries to read a QR code, and on success asks before opening the decoded text. onActivityResult
 * routes login, file-chooser and share SDK results.
 */
package com.jalrimex.activity.news;

import android.animation.Animator;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.umeng.socialize.UMShareAPI;
import com.jalrimex.activity.R;
import com.jalrimex.activity.bean.NewsWebViewSettingBean;
import com.jalrimex.activity.bean.OpenAcitivtyEntity;
import com.jalrimex.activity.libs.customdialog.CustomDialog;
import com.jalrimex.activity.webview.BaseWebView;
import com.jalrimex.base.BaseNewsControlGroup;
import com.jalrimex.base.CommonUtils;
import com.jalrimex.base.MyApplication;
import com.jalrimex.base.utils.BaseActivityToolBar;
import com.jalrimex.base.utils.RGBLuminanceSource;
import com.jalrimex.layout.ObservableWebView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Hashtable;
import java.util.Map;

public class PtNewsActivity extends BaseActivityToolBar implements Toolbar.OnMenuItemClickListener, ObservableWebView.LongClickCallBack {

    /**
     * Intent extra keys; onCreate reads the URL and title extras.
     */
    public static final String EXTRA_TITLE = "post_data_title";
    public static final String EXTRA_DATA_URL = "post_data_url";
    public static final String EXTRA_DATA_DATA = "post_data_data";

    /**
     * Size in dp of the audio menu icon.
     */
    protected static final int FAB_ICON_SIZE_DP = 20;

    private ObservableWebView mWebView;        //网页显示控件
    private BaseNewsControlGroup controlGroup;

    private PostData postData = null;
    private String newsURL;
    private LinearLayout control_group;
    private AppBarLayout appbar;
    private MenuItem mFavoritesMenuItem;

    /**
     * Stays 0 until getBaseDataCallback runs, so the leave event in onDestroy carries 0 if the
     * page never reported its data.
     */
    private int mNewsID;
    /**
     * Null until getBaseDataCallback, so prepareOptions must only run after that callback.
     */
    private NewsWebViewSettingBean mSettingBean;
    private EditText mEtComment;
    private EditText mEtReply;
    private ImageButton mPostReplyIb;


    private ArrayAdapter<String> adapter;
    private File file;
    private String url;
    /**
     * result and isQR are written by decodeImage on the background task and read on the main
     * thread by the handler and goIntent.
     */
    private com.google.zxing.Result result;
    private boolean isQR;
    private CustomDialog mCustomDialog;
    private ViewGroup rootlayout;
    private BaseWebView baseWebView;
    private RelativeLayout content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before the base onCreate and initToolBar, because initToolBar uses the
        // inherited toolbar field, which must already exist.
        setContentView(R.layout.news_pt_activity_n);

        super.onCreate(savedInstanceState);
        Intent intent = getIntent();

        initToolBar();

        newsURL = intent.getStringExtra(EXTRA_DATA_URL);
        String mTitle = intent.getStringExtra(EXTRA_TITLE);

        // The action bar title is replaced only when the intent carries a non-empty title.
        if (!TextUtils.isEmpty(mTitle)) {
            getSupportActionBar().setTitle(mTitle);
        }

        controlGroup = new BaseNewsControlGroup(this);

        findView();

        String channelNo = MyApplication.SltChannlNo;
        // The cookie is written before loadUrl so that the first request already carries it.
        CommonUtils.flushCookie(newsURL, "zzjj-header", CommonUtils.GetExtraHttpRequestHeaderStr(""), this);
        // The channel goes out as a header value, so channel "3" is sent as "NewsChannel=3".
        Map<String, String> header = CommonUtils.GetExtraHttpRequestHeader(newsURL, "NewsChannel=" + channelNo);

        mWebView.loadUrl(newsURL, header);
        // Results from the control bar are turned into logged events. A praise event is recorded
        // only when afterFavouriteSuccess gets false.
        controlGroup.setActionCallback(new BaseNewsControlGroup.BaseNewsControlInterface() {
            @Override
            public void afterFavouriteSuccess(boolean isFavourite) {
                if (isFavourite) {
                    mFavoritesMenuItem.setTitle(R.string.action_favourite);
                } else {
                    mFavoritesMenuItem.setTitle(R.string.action_rmfavourite);
                    recordEvent("praise", mNewsID, newsURL, false);
                }
            }

            @Override
            public void afterComment(String message) {
                recordEvent("comment", mNewsID, newsURL, false, message);
            }

            @Override
            public void afterShare() {
                recordEvent("forward", mNewsID, newsURL, false);
            }
        });

        // A y value above 30 slides the app bar up by the toolbar height and hides it. A value
        // below -30 slides it back and shows it. Values from -30 to 30 change nothing.
        mWebView.setOnScrollChangedCallback((x, y) -> {
            if (y > 30) {
                appbar.animate()
                        .translationY(-toolbar.getHeight())
                        .setInterpolator(new AccelerateDecelerateInterpolator())
                        .setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                // The content moves by the same toolbar height at the same moment,
                                // so it follows the bar instead of leaving a gap.
                                content.animate()
                                        .translationY(-toolbar.getHeight())
                                        .setInterpolator(new AccelerateDecelerateInterpolator());
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                appbar.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }

                        });
            } else if (y < -30) {
                appbar.animate()
                        .translationY(0)
                        .setInterpolator(new AccelerateDecelerateInterpolator())
                        .setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                content.animate()
                                        .translationY(0)
                                        .setInterpolator(new AccelerateDecelerateInterpolator());
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                appbar.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        });

            }
        });
        getWindow().setFormat(PixelFormat.TRANSLUCENT);

    }


    protected void initToolBar() {
        // Sets a black 14 dp back arrow. A tap on it finishes the activity, and menu taps go to
        // onMenuItemClick.
        toolbar.setNavigationIcon(new IconicsDrawable(this,
                GoogleMaterial.Icon.gmd_arrow_back)
                .color(Color.BLACK)
                .sizeDp(14));
        toolbar.setNavigationOnClickListener(v -> finish());
        toolbar.setOnMenuItemClickListener(this);
        this.setMIUIStatusBarDarkMode(true, this);
    }

    private void prepareOptions() {
        // An is_collection of 1 means the item is already saved, so the item offers removal; any
        // other value offers adding.
        if (mSettingBean.is_collection == 1) {
            mFavoritesMenuItem.setTitle(R.string.action_rmfavourite);
        } else {
            mFavoritesMenuItem.setTitle(R.string.action_favourite);
        }
    }

    private void findView() {
        mWebView = (ObservableWebView) findViewById(R.id.webView);
        rootlayout = (ViewGroup) findViewById(R.id.webview_layout);
        // jsCallback is a field initializer, so it is already assigned when findView runs during
        // onCreate.
        baseWebView = new BaseWebView(PtNewsActivity.this, rootlayout, jsCallback);

        control_group = (LinearLayout) findViewById(R.id.control_group);
        mEtComment = (EditText) findViewById(R.id.et_comment);

        appbar = (AppBarLayout) findViewById(R.id.appbar);
        content = (RelativeLayout) findViewById(R.id.fragment_detail);

        mWebView.setFocusable(true);
        mWebView.setFocusableInTouchMode(true);
        // Long presses in the page reach onLongClickCallBack, which starts the QR check.
        mWebView.setOnLongClickCallback(this);

    }

    /**
     * isAdDetail is true when the page reported news_id 0. In that case the favourite item stays
     * hidden; otherwise it is shown with a label from the settings.
     */
    private void createActionItem(boolean isAdDetail) {
        if (isAdDetail) {
            mFavoritesMenuItem.setVisible(false);
        } else {
            mFavoritesMenuItem.setVisible(true);
            prepareOptions();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_pt_news, menu);

        mFavoritesMenuItem = menu.findItem(R.id.action_favourite);
        // The item stays hidden until the page's data arrives through getBaseDataCallback.
        mFavoritesMenuItem.setVisible(false);

        MenuItem item = menu.findItem(R.id.action_audio);
        item.setIcon(new IconicsDrawable(this,
                GoogleMaterial.Icon.gmd_volume_up)
                .color(Color.parseColor("#cbff0000"))
                .sizeDp(FAB_ICON_SIZE_DP));
        // Returning false lets the click continue to the toolbar listener, where action_audio
        // falls to the default case.
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return false;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The share info uses newsURL as both the shared link and the share callback, with the title
     * given by the page.
     */
    public void setOwnShareInfo(String newsTitle) {
        NewsWebViewSettingBean settingBean = new NewsWebViewSettingBean();
        NewsWebViewSettingBean.ShareInfo shareInfo = settingBean.share;
        shareInfo.url = newsURL;
        shareInfo.share_callback = newsURL;
        shareInfo.title = newsTitle;
        controlGroup.setOwnshareInfo(shareInfo);
    }


    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_refresh: {
                mWebView.reload();
                break;
            }
            case R.id.action_share: {
                controlGroup.doShare();
                break;
            }
            case R.id.action_favourite: {
                controlGroup.doFavorite();
                break;
            }
            default:
                break;
        }

        return true;
    }

    /**
     * The page calls these methods through BaseWebView's JavaScript bridge.
     */
    BaseWebView.JsApiCallback jsCallback = new BaseWebView.JsApiCallback() {
        @Override
        public void getBaseDataCallback(NewsWebViewSettingBean settingBean) {
            controlGroup.setSharedInfo(settingBean);
            mSettingBean = settingBean;
            mNewsID = mSettingBean.news_id;

            recordEvent("comeIn", mNewsID, newsURL, false);

            runOnUiThread(() -> createActionItem(settingBean.news_id == 0));
        }


        @Override
        public void openComment(String id, String name) {

            // Moves the control bar back to a 0 dp offset, its resting place, before opening the
            // comment input.
            control_group.animate()
                    .translationY(CommonUtils.convertDpToPixel(0, PtNewsActivity.this))
                    .setInterpolator(new AccelerateDecelerateInterpolator());
            controlGroup.openComment(id, name);
        }

        @Override
        public void switchChannel(String channelId) {
            Intent intent = new Intent();
            intent.putExtra("channel_id", channelId);
            // Returns result code 9002 with the requested channel_id to the caller, then closes
            // the page.
            setResult(9002, intent);
            finish();
        }

        @Override
        public void hideControlGroup(String redirectUrl) {
            controlGroup.setVisibility(View.GONE);
            // The control bar is hidden. A 70 dp bottom padding is added unless the redirect URL
            // contains "newsportal.example".
            if (!redirectUrl.contains("newsportal.example"))
                content.setPadding(0, 0, 0, CommonUtils.convertDpToPixel(70, PtNewsActivity.this));
        }

        @Override
        public void getTitle(String title) {
            setOwnShareInfo(title);
        }
    };

    @Override
    public void onBackPressed() {
        // Back goes through the web view's history first and closes the activity only when there
        // is no earlier page.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Log.i("xwx_webview", requestCode + "|||" + resultCode);
        // OPEN_LOGIN reloads the page data only on success. FILECHOOSER_RESULTCODE answers the
        // page's file chooser, and every other code goes to the share SDK.
        if ((requestCode == BaseWebView.OPEN_LOGIN) && (resultCode == RESULT_OK)) {
            baseWebView.init_webdata(newsURL);
        } else if (requestCode == BaseWebView.FILECHOOSER_RESULTCODE) {
            // 网页文件选择的结果
            if (baseWebView.mUploadMessage == null && baseWebView.uploadMessageAboveL == null) {
                return;
            } else {
                Uri uri = null;
                // A cancelled or empty result leaves uri null. It is still delivered, so the
                // waiting chooser gets an answer.
                if (intent != null && resultCode == RESULT_OK) {
                    uri = intent.getData();
                }
                // The array-based callback takes priority; the single-Uri callback is used only
                // when it is absent.
                if (baseWebView.uploadMessageAboveL != null) {
                    onActivityResultAboveL(requestCode, resultCode, intent);
                } else if (baseWebView.mUploadMessage != null) {
                    baseWebView.mUploadMessage.onReceiveValue(uri);
                    baseWebView.mUploadMessage = null;
                }
            }
        } else {
            UMShareAPI.get(this).onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * Builds the Uri array for the array-based upload callback. A multi-pick fills it from
     * ClipData, but a non-null data string replaces it with one Uri. For example, three clip items
     * and no data string give three Uris, while any data string gives one. A cancel gives null.
     */
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        if (requestCode == BaseWebView.FILECHOOSER_RESULTCODE && baseWebView.uploadMessageAboveL != null) {
            Uri[] results = null;
            if (resultCode == RESULT_OK && intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                if (dataString != null) {
                    results = new Uri[]{Uri.parse(dataString)};
                }
            }
            baseWebView.uploadMessageAboveL.onReceiveValue(results);
            // The callback is cleared so a later chooser request starts fresh.
            baseWebView.uploadMessageAboveL = null;
        }
        return;
    }


    @Override
    public void onDestroy() {
        // The web view is detached from its parent, its "api" bridge is removed, its children are
        // removed, and only then is it destroyed. The leave event is recorded before the base
        // class tears down.
        rootlayout.removeView(mWebView);
        mWebView.removeJavascriptInterface("api");
        mWebView.removeAllViews();
        mWebView.destroy();

        recordEvent("leave", mNewsID, newsURL, false);
        super.onDestroy();
    }

    @Override
    public void onLongClickCallBack(String url) {
        // The image URL is kept in a field, and the download and decode run off the main thread.
        this.url = url;
        //用异步任务去解析图片中的二维码
        new MyAsyncTask().execute(url);
    }

    //定义异步任务
    public class MyAsyncTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (isQR) {//图片确实是二维码的话，发个空消息
                handler.sendEmptyMessage(0);
            }
        }

        @Override
        protected String doInBackground(String... params) {
            String url = params[0];
            decodeImage(url);
            return null;
        }
    }

    /**
     * Message 0 opens the confirm dialog if isQR is still true; any other code is only logged.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (isQR) {
                        showDialog();
                    }

                    break;
                default:
                    Log.i("xwx_qrcode", "not QR");
                    break;
            }
        }
    };

    //构造对话框
    private void showDialog() {
        // The confirm button calls goIntent and closes the dialog, while the cancel button only
        // closes it.
        final CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle("识别二维码");
        // 设置Content
        builder.setMessage("识别图中二维码吗？");

        // 设置Button点击监听，设置的Button会根据设置的位置摆放
        builder.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        goIntent();
                        dialog.dismiss();

                    }
                });
        builder.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        // 创建生成对话框
        CustomDialog dialog = builder.create();
        // 显示对话框
        dialog.show();
    }

    //跳到二维码内容对应的网页
    public void goIntent() {
        // ZXing's Result.toString gives the decoded text, which is opened as a "normal" page.
        OpenAcitivtyEntity openA = new OpenAcitivtyEntity();
        openA.type = "normal";
        openA.url = result.toString();
        CommonUtils.openActivity(openA, PtNewsActivity.this);
    }


    /**
     * A null bitmap gives a null result, so a failed download sets isQR to false just as an
     * unreadable code does.
     */
    private boolean decodeImage(String url) {
        Bitmap mbitmap = getBitmap(url);//获得bitmap

        result = handleQRCodeFormBitmap(mbitmap);
        if (result == null) {//如果识别不了二维码
            isQR = false;
        } else {
            isQR = true;
        }
        return isQR;
    }

    //根据图片URL获得Bitmap，并保存到本地
    public Bitmap getBitmap(String url) {
        // Uses a 5000 ms connect timeout and decodes the body only for HTTP 200. Any other code or
        // any exception returns null. The connection is closed in the finally block on every path.
        try {

            URL url1 = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) url1.openConnection();
            try {

                //设置连接超时时间
                connection.setConnectTimeout(5000);
                //设置请求方式，注意 全部为大写
                connection.setRequestMethod("GET");
                //服务器的响应码
                int code = connection.getResponseCode();
                //判断响应码是否是200，如果是200，才是正确的响应
                if (code == 200) {
                    try (InputStream is = connection.getInputStream()) {

                        Bitmap bit = BitmapFactory.decodeStream(is);

                        // Each decoded image is also written to the cache as code.jpg, so every
                        // long press overwrites the same file.
                        saveMyBitmap(bit, "code");//保存bitmap到本地
                        return bit;
                    }
                }
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    //保存bitmap到本地
    public void saveMyBitmap(Bitmap bitmap, String bitName) {
        // The path is the disk cache dir plus "/" + bitName + ".jpg", e.g. ".../code.jpg" for
        // "code". The image is written as JPEG at quality 100.
        file = new File(CommonUtils.getDiskCacheDir(PtNewsActivity.this) + "/" + bitName + ".jpg");
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
        try {
            fOut.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            fOut.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // 识别二维码
    public static com.google.zxing.Result handleQRCodeFormBitmap(Bitmap mBitmap) {
        // A null bitmap returns null without touching ZXing.
        if (mBitmap == null) {
            return null;
        }
        RGBLuminanceSource source = null;
        BinaryBitmap bitmap1 = null;
        // 识别二维码
        com.google.zxing.Result result = null;
        Hashtable<DecodeHintType, String> hst = new Hashtable<DecodeHintType, String>();
        // The character set hint makes the decoder read text in the code as UTF-8.
        hst.put(DecodeHintType.CHARACTER_SET, "utf-8");

        source = new RGBLuminanceSource(mBitmap);
        // The luminance source is binarized with HybridBinarizer and handed to a QR-only reader.
        bitmap1 = new BinaryBitmap(new HybridBinarizer(source));
        QRCodeReader reader = new QRCodeReader();
        try {
            // A missing code, a bad checksum or a bad format each leaves result null, and the
            // exception is only printed.
            result = reader.decode(bitmap1, hst);
        } catch (NotFoundException e1) {
            e1.printStackTrace();

        } catch (ChecksumException e) {
            e.printStackTrace();
        } catch (FormatException e) {
            e.printStackTrace();
        }
        return result;
    }
}
