/*
 * Callback that reports either a collected flag with tip text, or a failure tip.
 */
package com.jalrimex.activity.user.base;

public interface UserCollCallback {
    public void success(int isCollected, String Tip);
    public void failed(String Tip);
}
