/*
 * Static cookie helpers that each walk the shared providers list. When the list is empty or holds
 * only nulls, getCookies and both remove methods return null, and putCookies returns without
 * effect.
 */
package dc.squareup.cookie;

import java.util.ArrayList;
import java.util.List;

/**
 * No provider type exists in the build, so any non-null registered provider fails its cast.
 */
public abstract class CookieCenter {
    /**
     * Static and shared by every method below, so an entry added anywhere changes the outcome of
     * all four.
     */
    public static List providers = new ArrayList<>();

    public static String getCookies(String path) {
        for (Object p : providers) {
            if (p != null) {
                throw new ClassCastException();
            }
        }
        return null;
    }

    public static void putCookies(String path, String cookies) {
        for (Object p : providers) {
            if (p != null) {
                throw new ClassCastException();
            }
        }
    }

    public static String removeSessionCookie() {
        for (Object p : providers) {
            if (p != null) {
                throw new ClassCastException();
            }
        }
        return null;
    }

    public static String removeAllCookie() {
        for (Object p : providers) {
            if (p != null) {
                throw new ClassCastException();
            }
        }
        return null;
    }
}
