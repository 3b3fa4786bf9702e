/*
 * Stores a static user-agent string, empty until setUA replaces it; getDefaultUA returns the
 * latest value.
 */
package dc.squareup;

public abstract class HttpConstants {
    public static String defaultUAConstants = "";

    public static String getDefaultUA() {
        return defaultUAConstants;
    }

    public static void setUA(String UA) {
        defaultUAConstants = UA;
    }
}
