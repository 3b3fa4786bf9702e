/*
 * Activity opened when a push notification is clicked: it reads the message body, takes v4_type
 * and v4_url from its extra object, hands them to CommonUtils.openActivity to open the matching
 * screen, and then closes itself.
 */
package com.jalrimex.base.push;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.umeng.message.UmengNotifyClickActivity;
import com.jalrimex.activity.R;
import com.jalrimex.base.CommonUtils;

public class UmengPushActivity extends UmengNotifyClickActivity {

    private static String TAG = UmengPushActivity.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mipush);

    }

    @Override
    public void onMessage(Intent intent) {
        super.onMessage(intent);
        String body = intent.getStringExtra("body");

        Log.i("xwx_push" + TAG, body);

        String type = "";
        String url = "";

        // Any failure here (bad JSON, no extra object, a missing field) is only logged, and
        // openActivity still runs. If only v4_url is missing, type keeps its value and url stays
        // empty.
        try {


            JsonObject bodyJson = new Gson().fromJson(body, JsonObject.class);
            JsonObject extraJson = bodyJson.getAsJsonObject("extra");

            type = extraJson.get("v4_type").getAsString();
            url = extraJson.get("v4_url").getAsString();

            Log.i(TAG, type + "|" + url);
        } catch (Exception e) {
            Log.e("xwx" + TAG, e.getMessage());
        }

        CommonUtils.openActivity(type, url, this, true);
        // Finishing here means this screen is left behind once the target has been opened.
        this.finish();

    }
}
