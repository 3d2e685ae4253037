/*
 * Registers a new phone through the register screen. A wrong SMS code keeps the user on
 * RegisterActivity with an error. The code from SignInSupport.smsCode reaches the hall, and the
 * session survives an app restart. A second test leaves the screen while the code request is still
 * waiting.
 */
package com.synodex.xrlive;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    @Test
    public void newPhoneRegistersWithSmsCodeAndSignsIn() {
        AppDriver app = SignInSupport.toAccountLogin().run("click:txt_register");
        String phone = SignInSupport.newPhone();
        app.run("text:edit_mobile=" + phone).run("click:btn_send_verify");
        // The password holds &, =, + and %, characters with special meaning in URL-encoded form
        // data, and 12345 is not the code that was sent.
        app.run("text:edit_password=a&b=c+d%1").run("text:edit_yanzhenma=12345").run("click:btn_register");
        assertTrue(app.screen(), app.screen().contains("验证码错误"));
        assertEquals("RegisterActivity", app.activity().getClass().getSimpleName());

        // Dismisses the error dialog by its confirm button, then registers again with the code
        // that was sent.
        app.run("clicktext:确定").run("text:edit_yanzhenma=" + SignInSupport.smsCode(phone)).run("click:btn_register");
        assertEquals(app.screen(), "HallActivity", app.activity().getClass().getSimpleName());
        app.run("restart").settle(1500);
        assertEquals(app.screen(), "HallActivity", app.activity().getClass().getSimpleName());
    }

    @Test
    public void leavingBeforeTheCodeReplyKeepsTheAppRunning() {
        AppDriver app = SignInSupport.toAccountLogin().run("click:txt_register");
        app.run("text:edit_mobile=" + SignInSupport.newPhone());
        // performClick without the driver's settle, so back is pressed before the code reply is
        // handled.
        app.find("btn_send_verify").performClick();
        app.run("click:back");
        assertEquals(app.screen(), "AccountLogin", app.activity().getClass().getSimpleName());
    }
}
