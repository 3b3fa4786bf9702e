// Stand-in for the Alipay SDK's payment call (com.alipay.sdk.app.PayTask). The served alipaysdk-android cannot
// run under Robolectric (it needs org.apache.http and Alipay's gateway). A payment service that is not rebuilt:
// no cashier opens and every payment comes back unpaid, as a cashier closed without paying (resultStatus 6001).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    public PayTask(Activity activity) {
    }

    /** Blocks like the SDK's call and answers in its "resultStatus={..};memo={..};result={..}" form. */
    public synchronized String pay(String orderInfo, boolean isShowPayLoading) {
        return "resultStatus={6001};memo={用户中途取消};result={}";
    }
}
