/*
 * Covers phone sign-in: a seeded phone reaches the hall, and a restart returns there from the kept
 * login. A missing field or a wrong password keeps the user on AccountLogin with a toast, and a
 * saved password changed on the server sends the next start back to LoginActivity with the same
 * password-error toast.
 */
package com.synodex.xrlive;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PhoneLoginTest {

    @Test
    public void seededPhoneReachesHallAndIsKeptForNextStart() {
        AppDriver app = new AppDriver().signIn("13800000003", "123456");
        assertEquals(app.screen(), "HallActivity", app.activity().getClass().getSimpleName());

        app.run("restart").settle(3000);
        assertEquals(app.screen(), "HallActivity", app.activity().getClass().getSimpleName());
    }

    @Test
    public void emptyFieldOrWrongPasswordShowsMessageAndStays() {
        AppDriver app = SignInSupport.toAccountLogin();
        // Only the username is filled, so the empty-field toast appears before any password check.
        app.run("text:edit_username=13800000004").run("click:btn_login");
        assertEquals("请输入账号和密码", ShadowToast.getTextOfLatestToast());

        app.run("text:edit_password=654321").run("click:btn_login");
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertEquals("AccountLogin", app.activity().getClass().getSimpleName());
    }

    @Test
    public void savedPasswordChangedElsewhereShowsMessageAndOpensLogin() {
        // A freshly registered phone is used, so the password reset cannot touch any seeded
        // account that other tests sign in with.
        String phone = SignInSupport.newPhone();
        SignInSupport.register(phone, "abc123");
        AppDriver app = new AppDriver().signIn(phone, "abc123");
        assertEquals(app.screen(), "HallActivity", app.activity().getClass().getSimpleName());

        SignInSupport.resetPassword(phone, "xyz789");
        app.run("restart").settle(1500);
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertEquals("LoginActivity", app.activity().getClass().getSimpleName());
    }
}
