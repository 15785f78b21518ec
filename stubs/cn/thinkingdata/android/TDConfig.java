// Stand-in for the ThinkingData analytics SDK, as called by AdManager. The real SDK sends events to a
// ThinkingData server, which is not served here; this stand-in keeps and logs what it receives.
package cn.thinkingdata.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/** Project settings: the app id (the server URL is not kept); one config per app id. */
public class TDConfig {
    private static final Map<String, TDConfig> configs = new HashMap<>();

    final String appId;

    private TDConfig(String appId) {
        this.appId = appId;
    }

    public static synchronized TDConfig getInstance(Context context, String appId, String serverUrl) {
        TDConfig config = configs.get(appId);
        if (config == null) {
            config = new TDConfig(appId);
            configs.put(appId, config);
        }
        return config;
    }
}
