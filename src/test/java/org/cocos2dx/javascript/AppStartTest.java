/*
 * Starts the game's activity against the test server and waits for the SDK's init. It then makes
 * the game's login call through SDKWrapper and checks that the answer is code 0 with a new visitor
 * account: the returned openId names a server account flagged visitor "1", and that account's
 * gametoken is the returned token. The shown texts of the screen, and of the top dialog if one is
 * showing, are printed but not asserted.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import sdkserver.SdkServer;
import support.StartHarness;

/** The start: launch, the SDK's init against the server stand-in, and the game's first call, login. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends StartHarness {

    @Test
    public void launchInitAndVisitorLoginThroughTheGameBridge() {
        AppActivity activity = launch();

        JSONObject answer = await(SDKWrapper.getInstance().getSDKClass().login(), "the game's login answer");
        System.out.println("The game receives: " + answer.toJSONString());
        assertEquals(0, answer.getIntValue("code"));
        String uid = answer.getString("openId");
        SdkServer.Account account = accountByUid(uid);
        assertEquals("1", account.visitor);
        assertEquals(account.gametoken, answer.getString("token"));

        System.out.println("The screen shows: " + texts(activity.getWindow().getDecorView(), new ArrayList<>()));
        Dialog top = ShadowDialog.getLatestDialog();
        // The latest dialog can be one already dismissed, so only a showing one is printed.
        if (top != null && top.isShowing()) {
            System.out.println("On top, " + top.getClass().getSimpleName() + ": " + texts(top.getWindow().getDecorView(), new ArrayList<>()));
        }
    }

    /** The texts of the shown TextViews (buttons and fields included) under the view. */
    private static List<String> texts(View view, List<String> out) {
        // A view that is not VISIBLE (invisible or gone) hides its whole subtree, so the walk
        // stops here.
        if (view.getVisibility() != View.VISIBLE) return out;
        // Empty texts are skipped, and children are walked depth-first, so texts come in child
        // order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
        return out;
    }
}
