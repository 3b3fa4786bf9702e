// Stand-in for the DCloud uni-MP SDK's callback type (io.dcloud.common.DHInterface.ICallBack); DCloud serves its SDK
// through no registry.
package io.dcloud.common.DHInterface;

public interface ICallBack {
    Object onCallBack(int code, Object args);
}
