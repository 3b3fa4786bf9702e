// Stand-in for the Umeng share SDK's share-board settings (com.umeng.socialize.shareboard.ShareBoardConfig).
package com.umeng.socialize.shareboard;

import android.widget.PopupWindow;

/**
 * Holds only the dismiss listener, unlike the fuller real config.
 */
public class ShareBoardConfig {
    private PopupWindow.OnDismissListener dismissListener;

    public ShareBoardConfig setOnDismissListener(PopupWindow.OnDismissListener listener) {
        dismissListener = listener;
        return this;
    }

    public PopupWindow.OnDismissListener getOnDismissListener() {
        return dismissListener;
    }
}
