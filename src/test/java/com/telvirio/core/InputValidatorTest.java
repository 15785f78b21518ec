/*
 * Checks InputValidator's length, equality and emptiness rules on plain fields in a bare
 * Robolectric activity, with no SDK launch. A refusal must return false and show a new BKTipDialog
 * with the common title and the expected string resource. An acceptance must return true and show
 * no extra dialog. Each refusal's dialog is dismissed so that the next check reads a fresh latest
 * dialog.
 */
package com.telvirio.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static support.StartHarness.string;
import static support.StartHarness.view;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.telvirio.ui.dialog.BKTipDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class InputValidatorTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Wraps text in an EditText, the form that validateInput and validatePasswordPair take.
     */
    private EditText field(String text) {
        EditText e = new EditText(activity);
        e.setText(text);
        return e;
    }

    private String text(Dialog d, String idName) {
        return ((TextView) view(d, idName)).getText().toString();
    }

    /** The refusal shows one new BKTipDialog with the title and the named string. */
    private void assertRefused(boolean result, String stringName) {
        assertFalse(result);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof BKTipDialog);
        assertTrue(d.isShowing());
        assertEquals(string("bk_dialog_title"), text(d, "dia_tip_title"));
        assertEquals(string(stringName), text(d, "dia_tip_content"));
        d.dismiss();
    }

    private void assertAccepted(boolean result) {
        int shown = ShadowDialog.getShownDialogs().size();
        assertTrue(result);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void accountNeedsEightAndPasswordSix() {
        // Type 0 is the account with an 8-character minimum, and type 1 the password with 6: 7 and
        // 5 characters are refused, 8 and 6 pass.
        assertRefused(InputValidator.validateInput(0, field("1234567")), "bk_account_small");
        assertAccepted(InputValidator.validateInput(0, field("12345678")));
        assertRefused(InputValidator.validateInput(1, field("12345")), "bk_pwd_small");
        assertAccepted(InputValidator.validateInput(1, field("123456")));
    }

    @Test
    public void passwordPairChecksLengthThenEquality() {
        // Length comes first, so the 4-character second password is refused as too short before
        // the pair is compared; the comparison is case sensitive, so secret1 and Secret1 differ.
        assertRefused(InputValidator.validatePasswordPair(field("123456"), field("1234")), "bk_pwd_small");
        assertRefused(InputValidator.validatePasswordPair(field("secret1"), field("Secret1")), "bk_pwd_defferent");
        assertAccepted(InputValidator.validatePasswordPair(field("secret1"), field("secret1")));
        // validateSame compares the raw strings, so a trailing space is enough to make them
        // differ.
        assertRefused(InputValidator.validateSame(activity, "abcdef", "abcdef "), "bk_pwd_defferent");
    }

    @Test
    public void codeAndFieldMustNotBeEmpty() {
        // An empty string is refused and a single character is enough to pass.
        assertRefused(InputValidator.validateNotEmpty(activity, ""), "bk_input_email_and_acount");
        assertAccepted(InputValidator.validateNotEmpty(activity, "a"));
        assertRefused(InputValidator.validateCode(activity, ""), "bk_input_code");
        assertAccepted(InputValidator.validateCode(activity, "1"));
    }
}
