// Stand-in for the Tencent RTMP SDK's video view (com.tencent.rtmp.ui.TXCloudVideoView); served by no registry.
// No video is drawn; the view keeps its render settings and the last status/event text it was given.
package com.tencent.rtmp.ui;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class TXCloudVideoView extends FrameLayout {
    private String glRender;
    private int renderRotation;
    private String statusText = "";
    private String eventText = "";

    public TXCloudVideoView(Context context) {
        super(context);
    }

    public TXCloudVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGlRender(String render) {
        glRender = render;
    }

    public void setRenderRotation(int rotation) {
        renderRotation = rotation;
    }

    public void clearLog() {
        statusText = "";
        eventText = "";
    }

    public void setLogText(Bundle status, Bundle event, int eventCode) {
        if (status != null) statusText = status.toString();
        if (event != null) eventText = eventCode + " " + event.getString("EVT_DESCRIPTION", "");
    }
}
