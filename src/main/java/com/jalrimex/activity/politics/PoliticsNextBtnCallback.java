/*
 * Single callback that a next-step submit action invokes.
 */
package com.jalrimex.activity.politics;

public interface PoliticsNextBtnCallback {
    void onNextSubmit();
}
