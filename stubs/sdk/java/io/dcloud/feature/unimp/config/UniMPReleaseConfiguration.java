// Stand-in for the DCloud uni-MP SDK's release options (io.dcloud.feature.unimp.config.UniMPReleaseConfiguration).
package io.dcloud.feature.unimp.config;

public class UniMPReleaseConfiguration {
    public String wgtPath;
}
