/*
 * Shows a user center screen: a header with the current weather and the user's avatar, name and
 * level, above a fixed menu. The menu rows open web pages, the QR scanner, a tip-off form or the
 * update check. onCreate starts the weather request, builds the header and menu rows, then reads
 * the privacy and user-agreement URLs from stored config. Each row carries a tag that listOnclick
 * switches on; rows that need a login send the user to UserLoginActivity instead. onResume
 * registers an update broadcast receiver, which onPause unregisters, and redraws the header from
 * cached user info and again after a login check.
 */
package com.jalrimex.activity.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.tencent.smtt.sdk.CookieManager;
import com.umeng.analytics.MobclickAgent;
import com.jalrimex.activity.R;
import com.jalrimex.activity.apply.BaoliaoActivity;
import com.jalrimex.activity.apply.qrcode.QrcodeMainActivity;
import com.jalrimex.activity.libs.customdialog.CustomDialog;
import com.jalrimex.activity.user.base.UserCallInterface;
import com.jalrimex.activity.user.base.UserInfo;
import com.jalrimex.activity.user.base.UserInfoDataBean;
import com.jalrimex.activity.webview.OpenWebView;
import com.jalrimex.activity.webview.PromoteWebViewAct;
import com.jalrimex.base.BaseDataConfig;
import com.jalrimex.base.BaseUrl;
import com.jalrimex.base.CommonUtils;
import com.jalrimex.base.Update;
import com.jalrimex.base.utils.BaseActivityWithToolBar;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class UserFragmentActivity extends BaseActivityWithToolBar {
    private UserInfo info;
    private ListView listView;
    private View head;
    /**
     * Menu rows in display order. Each map has a "title" that the adapter shows and a "tag" that
     * listOnclick dispatches on; the adapter reads this same list by position.
     */
    private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();

    //天气控件
    private ImageView weather_bg, weather_icon, user_head;
    private TextView weather_temp, weather_text, weather_pm25_text;

    private TextView user_name, user_level;

    private Update mUpdateUtil;
    private BaseDataConfig baseDataConfig;
    /**
     * URLs for the user agreement and privacy rows. They stay null when the stored config yields
     * no object, and those rows then do nothing.
     */
    private String userAgreementStr, privaceStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_fragment);
        // Starts the weather request; its callback fills the header views that getHead creates
        // below.
        getWeather();
        info = new UserInfo(this);
        mUpdateUtil = new Update(this,false);
        listView = (ListView)findViewById(R.id.user_listview);
        getHead(getLayoutInflater());
        getData();
        // The header is added before setAdapter, so the ListView wraps the adapter and passes
        // positions that count only menu rows. This keeps data.get(position) in MySinpleAdapter
        // aligned with the tapped row.
        listView.addHeaderView(head);
        listView.setAdapter(new MySinpleAdapter(
                this,
                data,
                R.layout.user_fragment_list_item,
                new String[]{"title"},
                new int[]{R.id.title}
        ));

        baseDataConfig = BaseDataConfig.getInstance(this);

        Gson gson = new Gson();
        // Each config value is parsed as a JSON object and only its "url" member is kept; a value
        // that parses to null leaves the matching field unset.
        JsonObject userAgreement = gson.fromJson(
                baseDataConfig.getInfo("key_user_agreement"), JsonObject.class);
        JsonObject privace = gson.fromJson(
                baseDataConfig.getInfo("key_privacy"), JsonObject.class);
        if (privace != null) {
            privaceStr = privace.get("url").getAsString();
        }
        if (userAgreement != null) {
            userAgreementStr = userAgreement.get("url").getAsString();
        }

    }

    /**
     * Inflates the header layout, keeps references to its weather and user views, and makes the
     * avatar a login/logout toggle. A logged-in user gets a confirmation dialog; anyone else goes
     * to the login screen.
     */
    private void getHead(LayoutInflater li) {
        head = li.inflate(R.layout.user_fragment_weather_and_user, null);
        weather_bg = (ImageView) head.findViewById(R.id.weather_bg);
        weather_icon = (ImageView) head.findViewById(R.id.weather_icon);
        weather_text = (TextView) head.findViewById(R.id.weather_text);
        weather_temp = (TextView) head.findViewById(R.id.weather_temp);
        weather_pm25_text = (TextView) head.findViewById(R.id.weather_pm25_text);

        user_head = (ImageView) head.findViewById(R.id.user_head);
        user_name = (TextView) head.findViewById(R.id.user_name);
        user_level = (TextView) head.findViewById(R.id.user_level);

        user_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (info.isLogin()) {
                    CustomDialog.Builder builder = new CustomDialog.Builder(UserFragmentActivity.this);
                    builder.setTitle("提示");
                    builder.setMessage("要退出登录吗？");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // loginOut redraws the header through its callback. The web view
                            // cookies are then cleared and flushed so web pages opened afterwards
                            // no longer receive the earlier cookies.
                            info.loginOut(new UserCallInterface() {
                                @Override
                                public void CallBack() {
                                    setUserLayout();
                                }
                            });
                            // 清除原先设置的cookie
                            CookieManager cookieManager = CookieManager.getInstance();
                            cookieManager.removeAllCookie();
                            cookieManager.flush();
                            dialog.dismiss();
                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    CustomDialog dialog = builder.create();

                    dialog.show();

                } else {
                    openLoginActivity();
                }
            }
        });
    }


    private void openLoginActivity() {
        Intent intent = new Intent();
        intent.setClass(this, UserLoginActivity.class);
        // Uses request code 1. The header is redrawn in onResume when this screen comes back into
        // view after the login screen.
        startActivityForResult(intent, 1);
    }

    private void getWeather() {
        RequestParams requestParams = CommonUtils.initRequestParam(BaseUrl.WEATHER_URL);

        x.http().get(requestParams, new Callback.CommonCallback<String>() {


            @Override
            public void onSuccess(String s) {
                // A parse failure or a null result falls back to a fresh WeatherBean whose error
                // is 1, so the header keeps its layout defaults.
                WeatherBean weatherBean;
                try {
                    Type type = new TypeToken<WeatherBean>() {
                    }.getType();
                    Gson gson = new Gson();
                    weatherBean = gson.fromJson(s, type);
                    if (weatherBean == null) {
                        throw new Exception("blank result");
                    }
                } catch (Exception e) {
                    weatherBean = new WeatherBean();
                }
                // Error 0 marks a usable response; only the first entry of data is shown.
                if (weatherBean.error == 0) {
                    WeatherData weatherData = weatherBean.data.get(0);
                    // get_weather_icon returns 0 for an unknown picture name, which hides the icon
                    // rather than showing a wrong one.
                    int icon = get_weather_icon(weatherData.pic);
                    if (icon != 0) {
                        weather_icon.setVisibility(View.VISIBLE);
                        weather_icon.setImageResource(icon);
                    } else {
                        weather_icon.setVisibility(View.GONE);
                    }
                    weather_text.setText(weatherData.climate);
                    weather_temp.setText(weatherData.temperature);
                    weather_pm25_text.setText(weatherData.pm2d5);
                    weather_bg.setImageResource(get_weather_bg(weatherData.background));
                }

            }

            @Override
            public void onError(Throwable throwable, boolean b) {

            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Builds the eleven menu rows in display order; the last title appends the app version from
     * CommonUtils.getVersion.
     */
    private void getData() {
        Map<String, Object> map0 = new HashMap<String, Object>();
        map0.put("title", "用户中心");
        map0.put("tag", "userCenter");
        data.add(map0);
        Map<String, Object> map1 = new HashMap<String, Object>();
        map1.put("title", "扫一扫");
        map1.put("tag", "qrscan");
        data.add(map1);
        Map<String, Object> map2 = new HashMap<String, Object>();
        map2.put("title", "掌九积分商城");
        map2.put("tag", "mall");
        data.add(map2);
        Map<String, Object> map3 = new HashMap<String, Object>();
        map3.put("title", "签到领金币");
        map3.put("tag", "sign");
        data.add(map3);
        Map<String, Object> map4 = new HashMap<String, Object>();
        map4.put("title", "推荐有礼");
        map4.put("tag", "promotion");
        data.add(map4);
        Map<String, Object> map5 = new HashMap<String, Object>();
        map5.put("title", "我的收藏");
        map5.put("tag", "coll");
        data.add(map5);
        Map<String, Object> map6 = new HashMap<String, Object>();
        map6.put("title", "我要爆料");
        map6.put("tag", "broke");
        data.add(map6);
        Map<String, Object> map7 = new HashMap<String, Object>();
        map7.put("title", "关于我们");
        map7.put("tag", "about");
        data.add(map7);
        Map<String, Object> map8 = new HashMap<String, Object>();
        map8.put("title", "隐私政策");
        map8.put("tag", "privacy");
        data.add(map8);
        Map<String, Object> map9 = new HashMap<String, Object>();
        map9.put("title", "用户协议");
        map9.put("tag", "userAgreement");
        data.add(map9);
        Map<String, Object> map10 = new HashMap<String, Object>();
        map10.put("title", "检查更新：V" + CommonUtils.getVersion(this));
        map10.put("tag", "update");
        data.add(map10);
    }

    /**
     * Dispatches on the row's tag. userCenter, coll, sign and promotion open the login screen when
     * no user is logged in. privacy and userAgreement do nothing when their URL was not loaded,
     * and a tag with no case is ignored. The row title becomes the page title for the web and list
     * screens, except mall, which opens web type 3 with an empty title.
     */
    private void listOnclick(Map<String, Object> map) {
        String tag = map.get("tag").toString();
        String title = map.get("title").toString();
        Intent intent = new Intent();
        switch (tag) {
            case "userCenter":
                if (!info.isLogin()) {
                    openLoginActivity();
                } else {
                    OpenWebView.open(this, 1, BaseUrl.HOST + "Web/User/index.html", title);
                }
                break;
            case "qrscan":
                intent.setClass(this, QrcodeMainActivity.class);
                startActivity(intent);
                break;
            case "coll":
                if (!info.isLogin()) {
                    openLoginActivity();
                } else {
                    intent.setClass(this, CollsNewsListActivity.class);
                    intent.putExtra("url", BaseUrl.MY_FAVOURITE_URL);
                    intent.putExtra("news_list_name", title);
                    startActivity(intent);
                }
                break;
            case "broke":
                intent.setClass(this, BaoliaoActivity.class);
                startActivity(intent);
                break;
            case "about":
                OpenWebView.open(this, 1, BaseUrl.ABOUT_URL, title);
                break;
            case "sign":
                if (!info.isLogin()) {
                    openLoginActivity();
                } else {
                    info.userSign();
                }
                break;
            case "mall":
                OpenWebView.open(this, 3, BaseUrl.ZZJJ_MALL, "");
                break;
            case "promotion":
                if (!info.isLogin()) {
                    openLoginActivity();
                } else {
                    intent.setClass(this, PromoteWebViewAct.class);
                    intent.putExtra("web_type", 1);
                    intent.putExtra("web_url", BaseUrl.HOST + "Extension/index");
                    intent.putExtra("web_title", title);
                    startActivity(intent);
                }
                break;
            case "privacy":
                if (!TextUtils.isEmpty(privaceStr)) {
                    OpenWebView.open(this, 1, privaceStr, title);
                }
                break;
            case "userAgreement":
                if (!TextUtils.isEmpty(userAgreementStr)) {
                    OpenWebView.open(this, 1, userAgreementStr, title);
                }
                break;
            case "update":
                // The same call the update broadcast receiver makes.
                mUpdateUtil.startUpdate(true,"新版本已经下载完毕，立即更新。");
                break;
        }
    }

    /**
     * SimpleAdapter binds each row's "title" into R.id.title; getView adds the update badge and
     * the click handler on top of that.
     */
    private class MySinpleAdapter extends SimpleAdapter {
        public MySinpleAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            final Map<String, Object> map = data.get(position);
            // The star badge shows only on the update row, and only while the update helper
            // reports a newer version. Other rows hide it explicitly because row views are
            // recycled.
            if (map.get("tag").toString().equals("update") && !mUpdateUtil.isLatest()) {
                view.findViewById(R.id.star).setVisibility(View.VISIBLE);
            } else {
                view.findViewById(R.id.star).setVisibility(View.GONE);
            }
            // A new listener is set on every bind, so a recycled view always acts on the map for
            // its current position.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listOnclick(map);
                }
            });
            return view;
        }
    }

    private class WeatherBean {
        /**
         * Starts at 1, so the fallback instance built in the weather callback is treated as a
         * failed response.
         */
        public int error = 1;
        public List<WeatherData> data;
    }

    private class WeatherData {
        public String temperature, pm2d5, pic, wind, climate, background, week;
    }


    //根据天气图片地址的文件名取对应的图标
    private int get_weather_icon(String weatherPicUrl) {
        HashMap<String, Integer> pic_key_vaule = new HashMap<String, Integer>();
        pic_key_vaule.put("sun", R.drawable.weather_sun);
        pic_key_vaule.put("sun_and_cloud", R.drawable.weather_sun_and_cloud);
        pic_key_vaule.put("rain", R.drawable.weather_rain);
        pic_key_vaule.put("rain_little", R.drawable.weather_rain_little);
        pic_key_vaule.put("rain_heavy", R.drawable.weather_rain_heavy);
        pic_key_vaule.put("rain_heavyx", R.drawable.weather_rain_heavyx);
        pic_key_vaule.put("rain_heavyxx", R.drawable.weather_rain_heavyxx);
        pic_key_vaule.put("rain_heavyxxx", R.drawable.weather_rain_heavyxxx);
        pic_key_vaule.put("rain_and_snow", R.drawable.weather_rain_and_snow);
        pic_key_vaule.put("snow", R.drawable.weather_snow);
        pic_key_vaule.put("snow_little", R.drawable.weather_snow_little);
        pic_key_vaule.put("snow_heavyx", R.drawable.weather_snow_heavyx);
        pic_key_vaule.put("cloud", R.drawable.weather_cloud);
        pic_key_vaule.put("thunder", R.drawable.weather_thunder);
        pic_key_vaule.put("thunder_hailstone", R.drawable.weather_thunder_hailstone);

        String[] param = Pattern.compile("\\/").split(weatherPicUrl);
        String[] param0 = Pattern.compile("@").split(param[param.length - 1]);
        if (pic_key_vaule.containsKey(param0[0])) {
            return pic_key_vaule.get(param0[0]);
        } else
            return 0;
    }

    /**
     * Maps a one-character weather description to a background; any text not listed falls through
     * to the sunny background.
     */
    private int get_weather_bg(String bg) {
        if (bg.equals("阴"))
            return R.drawable.weather_cloudy_bg;
        if (bg.equals("雾"))
            return R.drawable.weather_fog_bg;
        if (bg.equals("雨"))
            return R.drawable.weather_rain_bg;
        if (bg.equals("雪"))
            return R.drawable.weather_snow_bg;
        if (bg.equals("风"))
            return R.drawable.weather_wind_bg;

        return R.drawable.weather_sunny_bg;
    }

    /**
     * Name and level come from the cached user info in both states. For a logged-in user, the
     * avatar URL is loaded and cropped to a circle, with the login placeholder shown on failure. A
     * logged-out user gets that placeholder directly.
     */
    private void setUserLayout() {
        UserInfoDataBean user = info.getInfo();
        user_name.setText(user.nickname);
        user_level.setText(user.user_level_name);
        if (info.isLogin()) {
            Glide.with(this).load(user.head_img).apply(
                    new RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .centerCrop()
                            .circleCrop()
                            .error(R.drawable.activity_user_layout_login_bg)
            ).into(user_head);
        } else {
            Glide.with(this).load(R.drawable.activity_user_layout_login_bg).apply(
                    new RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .centerCrop()
                            .circleCrop()
                            .error(R.drawable.activity_user_layout_login_bg)
            ).into(user_head);
        }
    }

    /**
     * Created anew in each onResume and unregistered in onPause, so registration is paired with
     * the resumed state.
     */
    UpdateReceiver updateReceiver;

    @Override
    public void onResume() {
        updateReceiver = new UpdateReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.jalrimex.base.update");
        registerReceiver(updateReceiver, intentFilter);

        // The header is drawn first from the cached info, then drawn again once checkUserLogin
        // calls back.
        setUserLayout();
        info.checkUserLogin(new UserCallInterface() {
            @Override
            public void CallBack() {
                setUserLayout();
            }
        });
        super.onResume();
        // Starts analytics page timing here; onPause ends it.
        MobclickAgent.onPageStart("UserFragment");
    }

    @Override
    public void onPause() {
        unregisterReceiver(updateReceiver);
        super.onPause();
        MobclickAgent.onPageEnd("UserFragment");
    }

    @Override
    protected void onDestroy() {
        // Releases the update helper created in onCreate.
        mUpdateUtil.release();
        super.onDestroy();
    }

    /**
     * Starts the update flow whenever the update broadcast arrives while this screen is resumed.
     */
    class UpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            mUpdateUtil.startUpdate(true,"新版本已经下载完毕，立即更新。");
        }
    }

}
