// Stand-in for the ThinkingData analytics SDK, as called by AdManager. The real SDK sends events to a
// ThinkingData server, which is not served here; this stand-in keeps and logs what it receives.
package cn.thinkingdata.android;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ThinkingAnalyticsSDK {
    /**
     * One received call: call = method name ("track", "login", "user_set", "user_setOnce",
     * "setSuperProperties", "enableThirdPartySharing"), name = the event name for track, the account
     * id for login, the type for enableThirdPartySharing, else null; params = a copy of the properties.
     */
    public static final class Event {
        public final String call;
        public final String name;
        public final JSONObject params;

        Event(String call, String name, JSONObject params) {
            this.call = call;
            this.name = name;
            this.params = params;
        }

        @Override
        public String toString() {
            return call + (name == null ? "" : " " + name) + (params == null ? "" : " " + params);
        }
    }

    /** Everything received, in order; tests may read and clear it. */
    public static final List<Event> EVENTS = Collections.synchronizedList(new ArrayList<>());

    private static final Map<String, ThinkingAnalyticsSDK> instances = new HashMap<>();

    private final String distinctId = UUID.randomUUID().toString();

    private ThinkingAnalyticsSDK() {
    }

    /** One instance per app id. */
    public static synchronized ThinkingAnalyticsSDK sharedInstance(TDConfig config) {
        ThinkingAnalyticsSDK sdk = instances.get(config.appId);
        if (sdk == null) {
            sdk = new ThinkingAnalyticsSDK();
            instances.put(config.appId, sdk);
        }
        return sdk;
    }

    public void enableThirdPartySharing(int types) {
        keep("enableThirdPartySharing", String.valueOf(types), null);
    }

    /** A generated id, fixed for this instance. */
    public String getDistinctId() {
        return distinctId;
    }

    public void login(String accountId) {
        keep("login", accountId, null);
    }

    public void user_set(JSONObject properties) {
        keep("user_set", null, properties);
    }

    public void user_setOnce(JSONObject properties) {
        keep("user_setOnce", null, properties);
    }

    public void track(String eventName, JSONObject properties) {
        keep("track", eventName, properties);
    }

    public void setSuperProperties(JSONObject superProperties) {
        keep("setSuperProperties", null, superProperties);
    }

    private static void keep(String call, String name, JSONObject params) {
        JSONObject copy = null;
        if (params != null) {
            try {
                copy = new JSONObject(params.toString());
            } catch (JSONException e) {
                copy = params;
            }
        }
        Event e = new Event(call, name, copy);
        EVENTS.add(e);
        Log.i("ThinkingAnalyticsSDK", e.toString());
    }
}
