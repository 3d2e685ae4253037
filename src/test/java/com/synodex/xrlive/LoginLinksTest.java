/*
 * Checks the login screen's links: each agreement link opens a titled web view dialog that loads
 * its own notice page, and the network check link opens PingActivity, which shows a ping of the
 * service host with three packets sent and three received.
 */
package com.synodex.xrlive;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginLinksTest {

    @Test
    public void agreementPagesOpenInWebViewDialog() {
        AppDriver app = SignInSupport.toLogin().run("click:txt_terms");
        assertTrue(app.screen(), app.screen().contains("#title \"隐私条款\""));
        assertEquals("https://www.live-app.example/mobile/notice/view/id/32.html", shadowOf((WebView) app.find("webview")).getLastLoadedUrl());

        // Back must close the first dialog before the second link can be tapped; the web view
        // found afterwards belongs to the new dialog, so its last loaded URL is the second page.
        app.run("click:back").run("click:txt_zhibofuwu");
        assertTrue(app.screen(), app.screen().contains("#title \"直播服务\""));
        assertEquals("https://www.live-app.example/mobile/notice/view/id/15.html", shadowOf((WebView) app.find("webview")).getLastLoadedUrl());
    }

    @Test
    public void networkCheckShowsResultForServiceHost() {
        AppDriver app = SignInSupport.toLogin().run("click:ping_tv").settle(2000);
        assertEquals("PingActivity", app.activity().getClass().getSimpleName());
        assertTrue(app.screen(), app.screen().contains("PING www.service-host.example (127.0.0.1)"));
        assertTrue(app.screen(), app.screen().contains("3 packets transmitted, 3 received"));
    }
}
