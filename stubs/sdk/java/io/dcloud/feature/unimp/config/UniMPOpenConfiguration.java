// Stand-in for the DCloud uni-MP SDK's open options (io.dcloud.feature.unimp.config.UniMPOpenConfiguration).
package io.dcloud.feature.unimp.config;

import org.json.JSONObject;

public class UniMPOpenConfiguration {
    public String path;
    public JSONObject extraData = new JSONObject();
}
