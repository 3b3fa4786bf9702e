// Stand-in for the Umeng U-Link SDK's callback (com.umeng.umlink.UMLinkListener); served by no registry.
package com.umeng.umlink;

import android.net.Uri;

import java.util.HashMap;

public interface UMLinkListener {
    void onLink(String path, HashMap<String, String> params);

    void onInstall(HashMap<String, String> params, Uri uri);

    void onError(String error);
}
