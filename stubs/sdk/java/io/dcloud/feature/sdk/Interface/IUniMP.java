// Stand-in for the DCloud uni-MP SDK's handle on an opened mini-program (io.dcloud.feature.sdk.Interface.IUniMP).
package io.dcloud.feature.sdk.Interface;

public interface IUniMP {
    boolean isRuning();

    void closeUniMP();

    String getCurrentPageUrl();
}
