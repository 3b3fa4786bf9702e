// Stand-in for the Umeng one-click sign-in SDK's auth-page click callback, the type UMVerifyHelper.setUIClickListener takes.
package com.umeng.umverify.listener;

import android.content.Context;

public interface UMAuthUIControlClickListener {
    void onClick(String code, Context context, String json);
}
