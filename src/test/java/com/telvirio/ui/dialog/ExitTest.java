/*
 * Drives the SDK's exit flow through Robolectric: the exit dialog with its ad image, and the
 * force-exit dialog that shows the device UDID. Each test launches an activity through
 * StartHarness, taps views named by their ids, and checks dialogs, started intents, the clipboard
 * and toasts.
 */
package com.telvirio.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.telvirio.TelviRio;
import com.telvirio.assistlib.utils.DeviceInfo;
import com.telvirio.plugin.manager.SDKManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import support.StartHarness;

/** The game's exit (exit dialog with its ad) and the force-exit dialog. */
@RunWith(RobolectricTestRunner.class)
public class ExitTest extends StartHarness {

    @Test
    public void exitDialogShowsTheAdThenContinueOrExit() {
        Activity activity = launch();
        // Each exit call reports through its own recorder list, so the answer to the refused
        // second call can be told apart from the first dialog's answer.
        List<String> first = new ArrayList<>(), second = new ArrayList<>();
        TelviRio.getInstance().exit(activity, recorder(first));
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit instanceof BKExitDialog && exit.isShowing());
        TelviRio.getInstance().exit(activity, recorder(second));
        // A second exit while the first dialog still shows is refused at once instead of opening
        // another dialog.
        assertEquals("fail:Do not call exit repeatedly", second.get(0));

        // The ad image appears asynchronously, so the test polls until it is visible before
        // tapping it.
        waitFor(() -> view(exit, "dia_exit_img").getVisibility() == View.VISIBLE, "exit ad");
        click(exit, "dia_exit_img");
        assertEquals(server.baseUrl() + "/page/ad", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        // Opening the ad leaves the exit dialog up; only its continue and exit buttons close it.
        assertTrue(exit.isShowing());
        click(exit, "dia_exit_contiue");
        assertEquals("fail:cancel", first.get(0));
        assertFalse(exit.isShowing());
        assertEquals(0, SDKManager.mFlag & 16);

        // Cleared so that second.get(0) below is the new dialog's answer and not the earlier
        // refusal.
        second.clear();
        TelviRio.getInstance().exit(activity, recorder(second));
        Dialog exit2 = ShadowDialog.getLatestDialog();
        click(exit2, "dia_exit_exit");
        assertEquals("ok:success", second.get(0));
        assertFalse(exit2.isShowing());
        assertEquals(0, SDKManager.mFlag & 16);
    }

    @Test
    public void forceExitShowsAndCopiesTheUdid() {
        Activity activity = launch();
        BKForceExitDialog dialog = new BKForceExitDialog(activity);
        dialog.show();
        String udid = DeviceInfo.getInstance().getUdid();
        assertEquals("udid:" + udid, ((TextView) view(dialog, "dia_show_udid")).getText().toString());
        click(dialog, "dia_copy");
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy button puts the bare UDID on the clipboard, without the "udid:" prefix the
        // label shows.
        assertEquals(udid, cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(string("bk_copy_success"), ShadowToast.getTextOfLatestToast());
    }
}
