/*
 * Covers QQ and then WeChat sign-in from LoginActivity. The first tap is refused with a toast
 * until the terms box is ticked. After that, each platform lands in HallActivity and stays there
 * across a restart, which shows the sign-in was kept. Between the two platforms, the test signs
 * out through the bind-phone dialog.
 */
package com.synodex.xrlive;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ThirdPartyLoginTest {

    @Test
    public void qqAndWechatSignInAndAreKeptForNextStart() {
        AppDriver app = SignInSupport.toLogin().run("click:btn_qq_third");
        // The toast text must match exactly, and the activity must still be LoginActivity, so no
        // sign-in started.
        assertEquals("请先同意《直播服务》和《隐私条款》", ShadowToast.getTextOfLatestToast());
        assertEquals("LoginActivity", app.activity().getClass().getSimpleName());

        app.run("click:radio_xieyi").run("click:btn_qq_third");
        // The current screen dump is the failure message, which shows where the flow stopped
        // instead.
        assertEquals(app.screen(), "HallActivity", app.activity().getClass().getSimpleName());
        app.run("restart").settle(1500);
        assertEquals(app.screen(), "HallActivity", app.activity().getClass().getSimpleName());

        app.run("click:rbtn"); // the bind-phone dialog's exit signs out
        assertEquals("LoginActivity", app.activity().getClass().getSimpleName());
        // The terms box is ticked again before WeChat, since sign-out returns to the sign-in
        // screen.
        app.run("click:radio_xieyi").run("click:btn_weixin_third");
        assertEquals(app.screen(), "HallActivity", app.activity().getClass().getSimpleName());
        app.run("restart").settle(1500);
        assertEquals(app.screen(), "HallActivity", app.activity().getClass().getSimpleName());
    }
}
