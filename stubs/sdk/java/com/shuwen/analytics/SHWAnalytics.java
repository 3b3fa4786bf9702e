// Stand-in for the Shuwen analytics SDK (com.shuwen.analytics.SHWAnalytics); served by no registry.
// Events are kept in memory (EVENTS, in the order recorded) and logged; nothing is sent anywhere.
package com.shuwen.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SHWAnalytics {
    public static final List<Event> EVENTS = Collections.synchronizedList(new ArrayList<>());

    public static final class Event {
        public final String type;
        public final Map<String, String> params;
        public final boolean immediate;

        Event(String type, Map<String, String> params, boolean immediate) {
            this.type = type;
            this.params = params;
            this.immediate = immediate;
        }

        @Override
        public String toString() {
            return type + " " + params + (immediate ? " (immediate)" : "");
        }
    }

    public static void recordEvent(String type, Map<String, String> params, boolean immediate) {
        Event event = new Event(type, params == null ? new HashMap<>() : new HashMap<>(params), immediate);
        EVENTS.add(event);
        Log.i("SHWAnalytics", event.toString());
    }
}
