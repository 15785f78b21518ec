/*
 * Checks AppConfig two ways: after a real launch through StartHarness, and after handing setBundle
 * hand-made Bundles. Because AppConfig's getters are static, each test sets the bundle itself
 * before reading.
 */
package com.lorretec.xkdmx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import support.StartHarness;

/** AppConfig reads the application meta-data that AppActivity hands to setBundle at launch. */
@RunWith(RobolectricTestRunner.class)
public class AppConfigTest extends StartHarness {

    @Test
    public void gettersReadTheManifestMetaDataHandedOverAtLaunch() {
        // launch runs AppActivity.onCreate, which passes the test manifest's meta-data to
        // setBundle; the expected values are that manifest's.
        launch();
        assertEquals(13000001, AppConfig.getAgentId());
        assertTrue(AppConfig.isTestEnv());
        assertFalse(AppConfig.isInChina());
        assertFalse(AppConfig.isShowLoginBtn());
        assertTrue(AppConfig.isSupportAd());
        assertEquals("native_bg", AppConfig.getNativeBg());
        assertEquals("native_logo", AppConfig.getNativeLogo());
        assertEquals("Copyright (c) XKDMX", AppConfig.getNativeCopyright());
    }

    @Test
    public void absentKeysGiveTheDefaultsAndCopyrightNullMeansNull() {
        // An empty Bundle shows each getter's fallback. The agent id still reads 13000001 and
        // isSupportAd stays true with no key, while both image names become null.
        AppConfig.setBundle(new Bundle());
        assertEquals(13000001, AppConfig.getAgentId());
        assertFalse(AppConfig.isTestEnv());
        assertFalse(AppConfig.isInChina());
        assertFalse(AppConfig.isShowLoginBtn());
        assertTrue(AppConfig.isSupportAd());
        assertNull(AppConfig.getNativeBg());
        assertNull(AppConfig.getNativeLogo());
        assertEquals("", AppConfig.getNativeCopyright());

        // The literal text "null" turns into a real null, unlike an absent key, which gives an
        // empty string.
        Bundle b = new Bundle();
        b.putString("native_copyright", "null");
        AppConfig.setBundle(b);
        assertNull(AppConfig.getNativeCopyright());
    }
}
