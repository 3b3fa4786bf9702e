// Stand-in for the DCloud uni-MP SDK's screen that runs a mini-program (io.dcloud.feature.sdk.DCUniMPActivity): the
// mini-program's name and the capsule's "···" (the host's capsule menu callback) and "✕" (close) buttons; its
// UniSDKInstance is what the mini-program's native modules are bound to. No page is rendered.
package io.dcloud.feature.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.dcloud.feature.uniapp.UniSDKInstance;

public class DCUniMPActivity extends Activity {
    public static final String APPID = "appid";
    public static final String ARGUMENTS = "arguments";
    public UniSDKInstance instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String appId = getIntent().getStringExtra(APPID);
        final DCUniMPSDK sdk = DCUniMPSDK.getInstance();
        final DCUniMPSDK.UniMP mp = sdk.running(appId);
        if (mp == null || !mp.isRuning()) {
            finish();
            return;
        }
        mp.activity = this;
        instance = new UniSDKInstance(this);
        LinearLayout bar = new LinearLayout(this);
        TextView name = new TextView(this);
        try {
            name.setText(sdk.manifest(appId).optString("name", appId));
        } catch (Exception e) {
            name.setText(appId);
        }
        bar.addView(name, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        TextView menu = new TextView(this);
        menu.setText("···");
        menu.setOnClickListener(v -> sdk.menuButtonClicked(appId));
        bar.addView(menu);
        TextView close = new TextView(this);
        close.setText("✕");
        close.setOnClickListener(v -> mp.closeUniMP());
        bar.addView(close);
        setContentView(bar);
    }
}
