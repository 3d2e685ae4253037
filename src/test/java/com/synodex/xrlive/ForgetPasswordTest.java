/*
 * Robolectric tests of resetting a forgotten password from the account login screen. A fresh
 * number is registered with a known password and a reset code is requested for it. The first case
 * sets a new password through the code and checks the login: the old password fails and the new
 * one opens the hall. The second case leaves the screen while the code request is still open.
 */
package com.synodex.xrlive;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordTest {

    @Test
    public void resetPasswordReplacesTheOldOne() {
        String phone = SignInSupport.newPhone();
        SignInSupport.register(phone, "abc123");
        AppDriver app = SignInSupport.toAccountLogin().run("click:txt_forget_password");
        app.run("text:edit_username=" + phone).run("click:btn_send_verify");
        // The new password holds &, =, + and %, which form encoding treats specially, so a later
        // login with it shows it was stored unchanged.
        app.run("text:edit_login_verify=" + SignInSupport.smsCode(phone)).run("text:edit_newpassword=x&y=z+w%9")
                .run("text:edit_sure_new_password=x&y=z+w%9").run("click:btn_sure");
        assertEquals("AccountLogin", app.activity().getClass().getSimpleName());

        app.run("text:edit_username=" + phone).run("text:edit_password=abc123").run("click:btn_login");
        // After the reset, the old password must be refused with the wrong-password toast.
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        app.run("text:edit_password=x&y=z+w%9").run("click:btn_login");
        assertEquals(app.screen(), "HallActivity", app.activity().getClass().getSimpleName());
    }

    @Test
    public void leavingBeforeTheCodeReplyKeepsTheAppRunning() {
        String phone = SignInSupport.newPhone();
        SignInSupport.register(phone, "abc123");
        AppDriver app = SignInSupport.toAccountLogin().run("click:txt_forget_password").run("text:edit_username=" + phone);
        // The send-code tap is made on the view itself and back follows at once, so the screen is
        // gone before the code reply is handled.
        app.find("btn_send_verify").performClick();
        app.run("click:back");
        assertEquals(app.screen(), "AccountLogin", app.activity().getClass().getSimpleName());
    }
}
