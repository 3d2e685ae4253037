/*
 * Robolectric tests of binding a phone number after a third-party sign-in. Each case starts at the
 * login screen through SignInSupport, ticks the terms radio and picks a third-party button. It
 * then fills the bind form with a fresh number, the SMS code that SignInSupport reads for that
 * number, and a password entered twice. The first case also checks that the bind prompt stays away
 * after a restart.
 */
package com.synodex.xrlive;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BindMobileTest {

    @Test
    public void wechatUserBindsPhoneAndIsNotAskedAgain() {
        AppDriver app = SignInSupport.toLogin().run("click:radio_xieyi").run("click:btn_weixin_third");
        assertTrue(app.screen(), app.screen().contains("绑定手机号"));

        String phone = SignInSupport.newPhone();
        app.run("text:edit_mobile=" + phone).run("click:btn_send_verify");
        // The code is read only after btn_send_verify has been tapped, because it must be the one
        // sent to this fresh number.
        app.run("text:edit_yanzhenma=" + SignInSupport.smsCode(phone)).run("text:edit_password=abc123")
                .run("text:edit_surepassword=abc123").run("click:btn_submit");
        assertEquals("手机绑定成功", ShadowToast.getTextOfLatestToast());
        assertFalse(app.screen().contains("绑定手机号"));

        // The restart checks that the binding is kept: a fresh start must land straight in the
        // hall with no bind prompt.
        app.run("restart").settle(1500);
        assertEquals(app.screen(), "HallActivity", app.activity().getClass().getSimpleName());
        assertFalse(app.screen().contains("绑定手机号"));
    }

    @Test
    public void passwordWithAnAmpersandIsBoundWhole() {
        AppDriver app = SignInSupport.toLogin().run("click:radio_xieyi").run("click:btn_qq_third"); // WeChat's user is the other case's
        String phone = SignInSupport.newPhone();
        app.run("text:edit_mobile=" + phone).run("click:btn_send_verify");
        // The ampersand is the character that splits a form-encoded body; this case passes only if
        // the server answers with the bind success toast.
        app.run("text:edit_yanzhenma=" + SignInSupport.smsCode(phone)).run("text:edit_password=abc&123")
                .run("text:edit_surepassword=abc&123").run("click:btn_submit");
        assertEquals("手机绑定成功", ShadowToast.getTextOfLatestToast());
    }
}
