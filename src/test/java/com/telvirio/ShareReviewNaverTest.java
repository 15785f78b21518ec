/*
 * Exercises the SDK's share, app review, Naver openGame, getAgent and jumpUrl calls after a normal
 * launch. Results are read back from the ShareDialog's last shared content, the ReviewManager test
 * switches, Robolectric logs and toasts, and the intents the activity started. Shares inside a
 * three-second window are ignored, and that window follows the wall clock, so the share test
 * sleeps between shares instead of advancing the looper.
 */
package com.telvirio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.play.core.review.ReviewManager;
import com.navercorp.nid.NaverIdLoginSDK;
import com.telvirio.plugin.manager.NaverManagerImpl;
import com.telvirio.plugin.manager.NaverManagerInf;
import com.telvirio.share.ShareType;

import org.cocos2dx.javascript.SDKWrapper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import support.StartHarness;

/** share, appraise, openGame (Naver), getAgent and jumpUrl, as the game calls them after the start. */
@RunWith(RobolectricTestRunner.class)
public class ShareReviewNaverTest extends StartHarness {

    @Test
    public void shareUrlVideoAndPhotoAndIgnoreASecondShareWithinThreeSeconds() throws Exception {
        Activity activity = launch();
        List<String> answers = new ArrayList<>();
        Uri link = Uri.parse("https://game.example/invite");
        TelviRio.getInstance().share(activity, ShareType.URL, link, recorder(answers));
        waitFor(() -> answers.size() == 1, "the share answer");
        assertEquals("ok:share success", answers.get(0));
        assertEquals(link, ((ShareLinkContent) ShareDialog.getLastSharedContent()).getContentUrl());
        assertEquals("Shared successfully.", ShadowToast.getTextOfLatestToast());

        Uri video = Uri.parse("file:///sdcard/clip.mp4");
        TelviRio.getInstance().share(activity, ShareType.VIDEO, video, recorder(answers)); // within 3 s: ignored
        // The condition is always true, so this passes through waitFor once before checking that
        // the ignored share added no answer and left the link as the last shared content.
        waitFor(() -> true, "idle");
        assertEquals(1, answers.size());
        assertTrue(ShareDialog.getLastSharedContent() instanceof ShareLinkContent);

        Thread.sleep(3_100); // ShareManager reads the wall clock
        TelviRio.getInstance().share(activity, ShareType.VIDEO, video, recorder(answers));
        waitFor(() -> answers.size() == 2, "the video share");
        // The video share is answered, and the video's local URL is the file URI that was passed
        // in.
        assertEquals(video, ((ShareVideoContent) ShareDialog.getLastSharedContent()).getVideo().getLocalUrl());

        Thread.sleep(3_100);
        Uri photo = Uri.parse("https://game.example/shot.png");
        TelviRio.getInstance().share(activity, ShareType.PIC, photo, recorder(answers));
        waitFor(() -> answers.size() == 3, "the photo share");
        // A photo share carries the URI as the image URL of its first photo.
        assertEquals(photo, ((SharePhotoContent) ShareDialog.getLastSharedContent()).getPhotos().get(0).getImageUrl());
    }

    @Test
    public void appraiseSucceedsOrReportsCancelAndRequestErrors() {
        Activity activity = launch();
        // the game's promise settles with null both ways; await sees only the resolve (success) path
        await(SDKWrapper.getInstance().getSDKClass().appRaise(), "the game's review answer");
        assertTrue(ShadowLog.getLogsForTag("ReviewStandIn").stream().anyMatch(l -> l.msg.equals("review flow shown and closed")));

        List<String> answers = new ArrayList<>();
        // The first call is cancelled by the switch and answers fail:cancel; the second gets
        // request error -1 and answers fail:-1. Each switch is put back right after its call.
        ReviewManager.setLaunchCanceledForTests(true);
        TelviRio.getInstance().appraise(activity, recorder(answers));
        waitFor(() -> answers.size() == 1, "the cancelled review");
        ReviewManager.setLaunchCanceledForTests(false);
        ReviewManager.setRequestErrorForTests(-1);
        TelviRio.getInstance().appraise(activity, recorder(answers));
        waitFor(() -> answers.size() == 2, "the failed review request");
        ReviewManager.setRequestErrorForTests(0);
        assertEquals("[fail:cancel, fail:-1]", answers.toString());
    }

    @Test
    public void openGameGetAgentAndJumpUrl() {
        Activity activity = launch();
        // openGame sets up the Naver manager and initializes the Naver login SDK, as the log line
        // with the client id and name shows.
        TelviRio.getInstance().openGame(activity);
        assertTrue(NaverManagerInf.getInstance() instanceof NaverManagerImpl);
        assertTrue(NaverIdLoginSDK.getInstance().isInitialized());
        assertTrue(ShadowLog.getLogsForTag("NaverLoginStandIn").stream()
                .anyMatch(l -> l.msg.equals("initialize clientId=xkdmx-naver-id name=XKDMX")));
        // getAgent answers synchronously with a plain string.
        assertEquals("13000001", TelviRio.getInstance().getAgent(activity));

        // no store app: the web page
        TelviRio.getInstance().jumpUrl(TelviRio.URL_GOOGLE, "https://play.example/xkdmx");
        assertEquals("https://play.example/xkdmx", shadowOf(activity).getNextStartedActivity().getDataString());
        // a store app answers the market link: its page opens there
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.android.vending";
        store.activityInfo.name = "com.android.vending.AssetBrowserActivity";
        Uri market = Uri.parse("market://details?id=" + activity.getPackageName());
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, market), store);
        TelviRio.getInstance().jumpUrl(TelviRio.URL_GOOGLE, "https://play.example/xkdmx");
        // getNextStartedActivity removes each intent as it returns it, so this reads the second
        // jump and not the web page from the first.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(market, opened.getData());
        assertEquals("com.android.vending", opened.getComponent().getPackageName());
    }
}
