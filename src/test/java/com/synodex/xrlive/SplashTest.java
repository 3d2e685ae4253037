/*
 * Checks that a fresh start shows the splash privacy prompt with exactly the text of the bundled
 * privacy.txt, and that agreeing opens LoginActivity. After a restart, the agreement must have
 * been kept: the prompt no longer appears and sign-in opens directly.
 */
package com.synodex.xrlive;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Test
    public void privacyIsAskedOnceThenLoginOpens() throws Exception {
        AppDriver app = new AppDriver().start();
        assertEquals("Splash", app.activity().getClass().getSimpleName());
        assertTrue(app.screen(), app.screen().contains("隐私政策授权提示"));
        // Both texts are trimmed, so leading or trailing whitespace in the asset or the view does
        // not fail the check.
        assertEquals(new String(Files.readAllBytes(Paths.get("src/main/assets/privacy.txt")), "UTF-8").trim(),
                ((TextView) app.find("tv_content")).getText().toString().trim());

        // The settle gives the delayed switch to LoginActivity time to happen before the activity
        // is checked.
        app.run("clicktext:同意").settle(1500);
        assertEquals("LoginActivity", app.activity().getClass().getSimpleName());

        // The assertions after this restart prove that agreeing was stored rather than only
        // remembered in memory.
        app.run("restart").settle(1500);
        assertFalse(app.screen().contains("隐私政策授权提示"));
        assertEquals("LoginActivity", app.activity().getClass().getSimpleName());
    }
}
