// Stand-in for the Umeng U-Link SDK's deep-link entry (com.umeng.umlink.MobclickLink); served by no registry.
// handleUMLinkURI reads the link itself: its path and its query parameters go to onLink; no link (an ordinary launch) does nothing.
package com.umeng.umlink;

import android.content.Context;
import android.net.Uri;

import java.util.HashMap;

public class MobclickLink {
    public static void handleUMLinkURI(Context context, Uri uri, UMLinkListener listener) {
        if (uri == null) return;
        HashMap<String, String> params = new HashMap<>();
        if (uri.isHierarchical()) {
            for (String key : uri.getQueryParameterNames()) {
                params.put(key, uri.getQueryParameter(key));
            }
        }
        listener.onLink(uri.getPath() == null ? "" : uri.getPath(), params);
    }
}
