/*
 * Builds a profile screen fragment: a header with weather fetched over HTTP and the user's name,
 * level and avatar, above a fixed list of menu rows. onCreateView starts the weather request and
 * builds the list, header and adapter the first time it runs. It then reads the privacy and user
 * agreement links from stored config. A row tap goes through listOnclick, which switches on the
 * row's tag to open a web page or an activity, asking for login first on some rows. onResume
 * registers a receiver for update broadcasts and refreshes the header, and onPause unregisters it,
 * so the two must stay paired.
 */
package com.jalrimex.activity.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.tencent.smtt.sdk.CookieManager;
import com.umeng.analytics.MobclickAgent;
import com.jalrimex.activity.R;
import com.jalrimex.activity.apply.BaoliaoActivity;
import com.jalrimex.activity.libs.CircularImageView.CircularImageView;
import com.jalrimex.activity.libs.customdialog.CustomDialog;
import com.jalrimex.activity.user.base.UserCallInterface;
import com.jalrimex.activity.user.base.UserInfo;
import com.jalrimex.activity.user.base.UserInfoDataBean;
import com.jalrimex.activity.webview.OpenWebView;
import com.jalrimex.activity.webview.PromoteWebViewAct;
import com.jalrimex.base.BaseDataConfig;
import com.jalrimex.base.BaseFragment;
import com.jalrimex.base.BaseUrl;
import com.jalrimex.base.CommonUtils;
import com.jalrimex.base.Update;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.xutils.common.Callback;
import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class UserFragmentPage extends BaseFragment {

    private View view;
    private View head;
    private ListView listView;
    /**
     * Menu rows built by getData; each map holds a "title" shown in the row and a "tag" that
     * listOnclick switches on. Rows are added only while view is null, so repeated onCreateView
     * calls don't duplicate them.
     */
    private List<Map<String, Object>> data = new ArrayList<>();

    private ImageView weather_bg;
    private ImageView weather_icon;
    private TextView weather_text, weather_temp, weather_pm25_text;
    private CircularImageView user_head;
    private TextView user_name, user_level;

    /**
     * Created anew on every onCreateView; its isLatest decides the star on the update row, and
     * startUpdate is reached from both the update row and UpdateReceiver.
     */
    private Update mUpdateUtil;
    UpdateReceiver updateReceiver;

    /**
     * Login state and profile source, used to gate rows and to fill the header.
     */
    private UserInfo info;

    /**
     * Filled from stored config in onCreateView; they stay null when the stored JSON is absent,
     * and listOnclick passes them on as they are.
     */
    private String privaceStr;
    private String userAgreementStr;

    private BaseDataConfig baseDataConfig;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The request goes out before the header views exist; its callback only writes to the
        // weather views that getHead sets.
        getWeather();

        info = new UserInfo(mActivity);

        mUpdateUtil = new Update(mActivity, false);

        // The inflated view is kept in a field, so the list, header and adapter are built only on
        // the first call and later calls return the same view.
        if (view == null) {
            view = inflater.inflate(R.layout.user_fragment, container, false);

            listView = view.findViewById(R.id.user_listview);

            getHead(inflater);

            getData();
            // The ListView wraps the adapter so the header sits above it, while getView still gets
            // positions counted from the first menu row, which is why data.get(position) lines up.
            listView.addHeaderView(head);
            listView.setAdapter(new MySinpleAdapter(mActivity, data, R.layout.user_fragment_list_item,
                    new String[]{"title"},
                    new int[]{R.id.title}
            ));
        }
        baseDataConfig = BaseDataConfig.getInstance(getContext());
        // Each stored value is a JSON object and only its "url" field is read.
        JsonObject ua = new Gson().fromJson(baseDataConfig.getInfo("key_user_agreement"), JsonObject.class);
        JsonObject privacy = new Gson().fromJson(baseDataConfig.getInfo("key_privacy"), JsonObject.class);
        if (privacy != null) {
            privaceStr = privacy.get("url").getAsString();
        }
        if (ua != null) {
            userAgreementStr = ua.get("url").getAsString();
        }
        return view;
    }

    private void getHead(LayoutInflater inflater) {
        head = inflater.inflate(R.layout.user_fragment_weather_and_user, null);
        weather_bg = head.findViewById(R.id.weather_bg);
        weather_icon = head.findViewById(R.id.weather_icon);
        weather_text = head.findViewById(R.id.weather_text);
        weather_temp = head.findViewById(R.id.weather_temp);
        weather_pm25_text = head.findViewById(R.id.weather_pm25_text);
        user_head = head.findViewById(R.id.user_head);
        user_name = head.findViewById(R.id.user_name);
        user_level = head.findViewById(R.id.user_level);
        // The empty listener makes the header clickable without doing anything on a tap.
        head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        user_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logged in: confirm and log out. Logged out: open the login screen instead.
                if (info.isLogin()) {
                    CustomDialog.Builder builder = new CustomDialog.Builder(mActivity);
                    builder.setTitle("提示");
                    builder.setMessage("要退出登录吗？");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, int which) {
                            // The header is refreshed only when loginOut calls back, but web view
                            // cookies are cleared and flushed at once, without waiting for that
                            // callback.
                            info.loginOut(new UserCallInterface() {
                                @Override
                                public void CallBack() {
                                    setUserLayout();
                                }
                            });
                            CookieManager cookieManager = CookieManager.getInstance();
                            cookieManager.removeAllCookie();
                            cookieManager.flush();
                            dialog.dismiss();
                        }
                    });

                    builder.setNegativeButton("取消",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    CustomDialog customDialog = builder.create();
                    customDialog.show();
                } else {
                    openLoginActivity();
                }

            }
        });
    }

    private void openLoginActivity() {
        Intent intent = new Intent();
        intent.setClass(mActivity, UserLoginActivity.class);
        // Started through the host activity with request code 1, so the result goes to the
        // activity's onActivityResult, not to this fragment.
        mActivity.startActivityForResult(intent, 1);
    }

    private void getWeather() {
        x.http().get(CommonUtils.initRequestParam(BaseUrl.WEATHER_URL), new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                WeatherBean weatherBean;
                // A parse failure or a null result falls back to a default bean whose error is 1,
                // so the block below is skipped and the header keeps its layout defaults.
                try {
                    weatherBean = new Gson().fromJson(result, new TypeToken<WeatherBean>() {
                    }.getType());
                    if (weatherBean == null) {
                        throw new Exception("blank result");
                    }
                } catch (Exception e) {
                    weatherBean = new WeatherBean();
                }
                if (weatherBean.error == 0) {
                    // Only the first entry in the response list is shown.
                    WeatherData data = weatherBean.data.get(0);
                    // A result of 0 means no drawable matched the icon name, so the icon is hidden
                    // rather than left showing an earlier image.
                    int res = get_weather_icon(data.pic);
                    if (res != 0) {
                        weather_icon.setVisibility(View.VISIBLE);
                        weather_icon.setImageResource(res);
                    } else {
                        weather_icon.setVisibility(View.GONE);
                    }
                    weather_text.setText(data.climate);
                    weather_temp.setText(data.temperature);
                    weather_pm25_text.setText(data.pm2d5);
                    weather_bg.setImageResource(get_weather_bg(data.background));
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Row order here is the display order, and each tag must match a case in listOnclick or the
     * row does nothing when tapped. The last title adds the current version, as "检查更新：V" followed
     * by the version string.
     */
    private void getData() {


        Map<String, Object> map;

        map = new HashMap<>();
        map.put("title", "用户中心");
        map.put("tag", "userCenter");
        data.add(map);

        map = new HashMap<>();
        map.put("title", "掌九积分商城");
        map.put("tag", "mall");
        data.add(map);

        map = new HashMap<>();
        map.put("title", "签到领金币");
        map.put("tag", "sign");
        data.add(map);

        map = new HashMap<>();
        map.put("title", "推荐有礼");
        map.put("tag", "promotion");
        data.add(map);

        map = new HashMap<>();
        map.put("title", "我的收藏");
        map.put("tag", "coll");
        data.add(map);


        map = new HashMap<>();
        map.put("title", "我要爆料");
        map.put("tag", "broke");
        data.add(map);

        map = new HashMap<>();
        map.put("title", "关于我们");
        map.put("tag", "about");
        data.add(map);

        map = new HashMap<>();
        map.put("title", "隐私政策");
        map.put("tag", "privacy");
        data.add(map);

        map = new HashMap<>();
        map.put("title", "用户协议");
        map.put("tag", "userAgreement");
        data.add(map);

        map = new HashMap<>();
        map.put("title", "检查更新：V" + CommonUtils.getVersion(mActivity));
        map.put("tag", "update");
        data.add(map);
    }

    private class MySinpleAdapter extends SimpleAdapter {

        public MySinpleAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            // Reads the fragment's data list, the same list handed to the constructor, to get the
            // row's tag for this position.
            final Map<String, Object> map = data.get(position);

            // The star shows only on the update row and only when a newer version exists; GONE is
            // set explicitly because a recycled convertView may come from the update row with the
            // star still visible.
            if (map.get("tag").toString().equals("update") && !mUpdateUtil.isLatest()) {
                view.findViewById(R.id.star).setVisibility(View.VISIBLE);
            } else {
                view.findViewById(R.id.star).setVisibility(View.GONE);
            }

            // A new listener is set on every getView so a recycled row never keeps the map of the
            // row it showed before.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listOnclick(map);
                }
            });
            return view;
        }
    }

    private void listOnclick(Map<String, Object> map) {
        String tag = map.get("tag").toString();
        String title = map.get("title").toString();
        switch (tag) {
            case "userCenter":
                // userCenter, promotion, sign and coll need login: when logged out they open the
                // login screen and return before doing anything else. The other rows don't check.
                if (!info.isLogin()) {
                    openLoginActivity();
                    return;
                }
                String url = BaseUrl.HOST + "Web/User/index.html";
                OpenWebView.open(mActivity, 1, url, title);
                break;
            case "mall":
                // Opens with type 3 and an empty title, unlike the other web rows, which pass 1
                // and the row title.
                OpenWebView.open(mActivity, 3, BaseUrl.ZZJJ_MALL, "");
                break;
            case "promotion":
                if (!info.isLogin()) {
                    openLoginActivity();
                    return;
                }
                Intent promoteIntent = new Intent();
                promoteIntent.setClass(getContext(), PromoteWebViewAct.class);
                promoteIntent.putExtra("web_type", 1);
                promoteIntent.putExtra("web_url", BaseUrl.HOST + "Extension/index");
                promoteIntent.putExtra("web_title", title);
                mActivity.startActivity(promoteIntent);
                break;
            case "sign":
                if (!info.isLogin()) {
                    openLoginActivity();
                    return;
                }
                // Signing is left to UserInfo; the header isn't refreshed here.
                info.userSign();
                break;
            case "coll"://收藏
                if (!info.isLogin()) {
                    openLoginActivity();
                    return;
                }

                Intent intent = new Intent();
                intent.setClass(mActivity, CollsNewsListActivity.class);
                intent.putExtra("url", BaseUrl.MY_FAVOURITE_URL);
                intent.putExtra("news_list_name", title);
                mActivity.startActivity(intent);
                break;
            case "broke":
                Intent brokeIntent = new Intent();
                brokeIntent.setClass(mActivity, BaoliaoActivity.class);
                startActivity(brokeIntent);
                break;
            case "privacy":
                OpenWebView.open(mActivity, 1, privaceStr, title);
                break;
            case "userAgreement":

                OpenWebView.open(mActivity, 1, userAgreementStr, title);

                break;
            case "about":
                OpenWebView.open(mActivity, 1, BaseUrl.ABOUT_URL, title);
                break;
            case "update":
                // Same call and message as UpdateReceiver, so tapping the row and receiving the
                // broadcast lead to the same prompt.
                mUpdateUtil.startUpdate(true, "新版本已经下载完毕，立即更新。");
                break;
        }
    }

    private int get_weather_icon(String pic) {
        // The map is rebuilt on each call; keys must match the names the weather service puts in
        // the pic path.
        HashMap<String, Integer> weather_icons = new HashMap<>();

        weather_icons.put("sun", R.drawable.weather_sun);
        weather_icons.put("sun_and_cloud", R.drawable.weather_sun_and_cloud);
        weather_icons.put("rain", R.drawable.weather_rain);
        weather_icons.put("rain_little", R.drawable.weather_rain_little);
        weather_icons.put("rain_heavy", R.drawable.weather_rain_heavy);
        weather_icons.put("rain_heavyx", R.drawable.weather_rain_heavyx);
        weather_icons.put("rain_heavyxx", R.drawable.weather_rain_heavyxx);
        weather_icons.put("rain_heavyxxx", R.drawable.weather_rain_heavyxxx);
        weather_icons.put("rain_and_snow", R.drawable.weather_rain_and_snow);
        weather_icons.put("snow", R.drawable.weather_snow);
        weather_icons.put("snow_little", R.drawable.weather_snow_little);
        weather_icons.put("snow_heavyx", R.drawable.weather_snow_heavyx);
        weather_icons.put("cloud", R.drawable.weather_cloud);
        weather_icons.put("thunder", R.drawable.weather_thunder);
        weather_icons.put("thunder_hailstone", R.drawable.weather_thunder_hailstone);

        String[] pic_url_arr = Pattern.compile("\\/").split(pic);
        String pic_unique_str = pic_url_arr[pic_url_arr.length - 1];
        String[] pic_unique_arr = Pattern.compile("@").split(pic_unique_str);
        String bg_type = pic_unique_arr[0];

        if (weather_icons.containsKey(bg_type)) {
            return weather_icons.get(bg_type);
        } else {
            return 0;
        }
    }

    /**
     * Exact match on the single characters for overcast, fog, rain, snow and wind; any other
     * value, including longer text that contains one of them, falls through to the sunny
     * background.
     */
    private int get_weather_bg(String bg_type) {
        if (bg_type.equals("阴")) {
            return R.drawable.weather_cloudy_bg;
        } else if (bg_type.equals("雾")) {
            return R.drawable.weather_fog_bg;
        } else if (bg_type.equals("雨")) {
            return R.drawable.weather_rain_bg;
        } else if (bg_type.equals("雪")) {
            return R.drawable.weather_snow_bg;
        } else if (bg_type.equals("风")) {
            return R.drawable.weather_wind_bg;
        } else {
            return R.drawable.weather_sunny_bg;
        }
    }

    /**
     * Name and level are written whether or not the user is logged in; the avatar is loaded from
     * head_img at 100dp square only when logged in, with the login background shown while it loads
     * and if it fails.
     */
    private void setUserLayout() {
        UserInfoDataBean mInfo = info.getInfo();
        user_name.setText(mInfo.nickname);
        user_level.setText(mInfo.user_level_name);
        if (info.isLogin()) {
            ImageOptions imageOptions = new ImageOptions.Builder()
                    .setSize(DensityUtil.dip2px(100), DensityUtil.dip2px(100))
                    .setLoadingDrawableId(R.drawable.activity_user_layout_login_bg)
                    .setFailureDrawableId(R.drawable.activity_user_layout_login_bg)
                    .build();
            x.image().bind(user_head, mInfo.head_img, imageOptions);
        } else {
            user_head.setImageResource(R.drawable.activity_user_layout_login_bg);
        }
    }

    private class WeatherBean {
        /**
         * Defaults to 1, so a fallback bean, or a response with no error field, counts as failed;
         * only an explicit 0 from the server shows the weather.
         */
        public int error = 1;
        public List<WeatherData> data;
    }

    /**
     * Field names must match the JSON keys, since Gson fills them by name.
     */
    private class WeatherData {
        public String climate;
        public String temperature;
        public String week;
        public String wind;
        public String pic;
        public String background;
        public String pm2d5;
    }

    @Override
    public void onResume() {
        // A new receiver is made on every resume and kept in the field, so onPause unregisters the
        // same instance that was registered here.
        updateReceiver = new UpdateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.jalrimex.base.update");

        mActivity.registerReceiver(updateReceiver, filter);

        // The header is filled at once from the current info, then again when checkUserLogin calls
        // back.
        setUserLayout();
        info.checkUserLogin(new UserCallInterface() {
            @Override
            public void CallBack() {
                setUserLayout();
            }
        });

        super.onResume();
        // Paired with onPageEnd in onPause so the analytics page time covers only the span between
        // resume and pause.
        MobclickAgent.onPageStart("UserFragment");
    }

    @Override
    public void onPause() {
        mActivity.unregisterReceiver(updateReceiver);
        super.onPause();
        MobclickAgent.onPageEnd("UserFragment");
    }

    @Override
    public void onDestroy() {
        // The null check covers a destroy that comes before onCreateView has created the helper.
        if (mUpdateUtil != null) mUpdateUtil.release();
        super.onDestroy();
    }

    class UpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any broadcast with the update action, sent while the fragment is resumed, shows the
            // install prompt.
            mUpdateUtil.startUpdate(true, "新版本已经下载完毕，立即更新。");
        }
    }

}
