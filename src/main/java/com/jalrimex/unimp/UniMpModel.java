/*
 * A uni-app module method reports the host app's version, two install flags from MyApplication,
 * and the stored user's id and token. It reads the user through one UserInfo built with the module
 * and assembles a JSON string by concatenation. The string is parsed with fastjson and handed to
 * the callback with invokeAndKeepAlive, so the callback stays usable for later calls.
 */
package com.jalrimex.unimp;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.jalrimex.activity.user.base.UserInfo;
import com.jalrimex.activity.user.base.UserInfoDataBean;
import com.jalrimex.base.MyApplication;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

public class UniMpModel extends UniModule {
    String TAG = "xwxUniMpModel";
    /**
     * Created with the module, so every getAppInfo call reads current info through this one
     * UserInfo.
     */
    UserInfo mInfo = new UserInfo(MyApplication.getInstance());

    /**
     * uni 调用client 接口 获取 APP信息包括userinfo 已经安装的APP，等信息
     *
     * @param msg
     * @param callback
     */
    @UniJSMethod()
    public void getAppInfo(JSONObject msg, UniJSCallback callback) {
        UserInfoDataBean dataBean = mInfo.getInfo();
        // Each flag becomes the numeral 1 or 0 and is written unquoted, so it parses as a JSON
        // number.
        String qqStr = "0";
        if (MyApplication.isInstallQQ) {
            qqStr = "1";
        }
        String wxStr = "0";
        if (MyApplication.isInstallWX) {
            wxStr = "1";
        }


        // id goes in unquoted and user_token inside quotes; for example, id 42 and token abc yield
        // "userinfo":{"id":42, "token":"abc"}.
        String appinfo = "{\"appversion\":\"" +
                MyApplication.PI.versionName +
                "\", \"appinstall\":{\"qq\":" +
                qqStr +
                ", \"wechat\":" +
                wxStr +
                "},\"userinfo\":{\"id\":" +
                dataBean.id +
                ", \"token\":\"" +
                dataBean.user_token +
                "\"}}";

        // The user token is left out of the log
        Log.i("xwx_api_appinfo", "appversion=" + MyApplication.PI.versionName + ", id=" + dataBean.id);
        // With a null callback nothing is sent, though the string is still built and logged.
        if (callback != null) {
            try {

                // If the assembled text is not valid JSON, parseObject throws JSONException, which
                // is printed, and the callback is not invoked.
                callback.invokeAndKeepAlive(JSON.parseObject(appinfo));

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }
}
