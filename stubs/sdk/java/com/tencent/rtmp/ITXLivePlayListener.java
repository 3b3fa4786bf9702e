// Stand-in for the Tencent RTMP SDK's play callback (the type of TXMediaPlayer.mListener).
package com.tencent.rtmp;

import android.os.Bundle;

public interface ITXLivePlayListener {
    void onPlayEvent(int event, Bundle param);
}
