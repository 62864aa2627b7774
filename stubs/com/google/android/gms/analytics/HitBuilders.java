// Stands in for Play services' analytics hit builders (analytics).
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    public static class EventBuilder {
        private final Map<String, String> mHit = new HashMap<>();

        /**
         * Plain keys are used here, unlike the library's own event parameter names and hit type.
         */
        public EventBuilder setCategory(String category) { mHit.put("category", category); return this; }

        public EventBuilder setAction(String action) { mHit.put("action", action); return this; }

        public EventBuilder setLabel(String label) { mHit.put("label", label); return this; }

        public EventBuilder setValue(long value) { mHit.put("value", String.valueOf(value)); return this; }

        public Map<String, String> build() { return new HashMap<>(mHit); }
    }

    public static class AppViewBuilder {
        public Map<String, String> build() {
            Map<String, String> hit = new HashMap<>();
            hit.put("type", "appview");
            return hit;
        }
    }
}
