/*
 * Stand-in for the Cocos engine's Java-to-JS bridge. The Cocos engine (and the JS game running in
 * it) is not rebuilt here, so evalString only records and logs the JS it would run; a test or a
 * reader can see what the game would have received in `received`.
 */
package org.cocos2dx.lib;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CocosJavascriptJavaBridge {
    private static final String TAG = "CocosJsBridge";

    /** Every string passed to evalString, in order. */
    public static final List<String> received = new CopyOnWriteArrayList<>();

    public static void evalString(String js) {
        received.add(js);
        Log.i(TAG, "evalString: " + js);
    }
}
