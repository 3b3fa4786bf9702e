// Stand-in for the DCloud uni-MP SDK's listener for the "···" button of a mini-program's capsule
// (io.dcloud.feature.sdk.Interface.IDCUniMPOnCapsuleMenuButtontCallBack).
package io.dcloud.feature.sdk.Interface;

public interface IDCUniMPOnCapsuleMenuButtontCallBack {
    void menuButtonClicked(String appid);
}
