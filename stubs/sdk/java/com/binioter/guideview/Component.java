// Stand-in for the GuideView library's guide-layer part (com.binioter.guideview.Component); served by no registry.
// A part gives its view and where it sits next to the highlighted target.
package com.binioter.guideview;

import android.view.LayoutInflater;
import android.view.View;

public interface Component {
    View getView(LayoutInflater inflater);

    int getAnchor();

    int getFitPosition();

    int getXOffset();

    int getYOffset();
}
