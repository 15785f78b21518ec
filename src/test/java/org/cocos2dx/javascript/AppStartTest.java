package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import sdkserver.SdkServer;
import support.StartHarness;

/** The start: launch, the SDK's init against the server stand-in, and the game's first call, login. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the screenshot draws the screen into a Bitmap
public class AppStartTest extends StartHarness {

    @Test
    public void launchInitAndVisitorLoginThroughTheGameBridge() throws Exception {
        AppActivity activity = launch();

        JSONObject answer = await(SDKWrapper.getInstance().getSDKClass().login(), "the game's login answer");
        System.out.println("The game receives: " + answer.toJSONString());
        assertEquals(0, answer.getIntValue("code"));
        String uid = answer.getString("openId");
        SdkServer.Account account = accountByUid(uid);
        assertEquals("1", account.visitor);
        assertEquals(account.gametoken, answer.getString("token"));

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File file = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}
