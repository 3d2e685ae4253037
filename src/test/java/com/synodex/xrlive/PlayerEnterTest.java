/*
 * Enters rooms from the hall's follow tab and checks, partly by reflection on the player, what
 * each kind of room leads to. An open room plays a stream whose address is built from the room id,
 * paid and per-minute rooms either charge the server balance once confirmed or turn a short
 * balance away, a password room needs the right password, a kicked user is refused, and the
 * audience list loads in pages. RoomPeer connections act as other viewers and read balances from
 * the room data endpoint.
 */
package com.synodex.xrlive;

import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PlayerEnterTest {

    /**
     * getDeclaredField sees only fields declared by the object's own class, not inherited ones,
     * and setAccessible lets private fields be read; a wrong name throws NoSuchFieldException.
     */
    static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** Signs in and taps the followed anchor's room with that title on the hall's follow tab. */
    static AppDriver enter(String phone, String title) {
        return tap(new AppDriver().signIn(phone, "123456").run("click:follow_btn"), title);
    }

    /**
     * Finds the visible title, then climbs to the ancestor whose parent is the RecyclerView, the
     * row's item view, so the click lands on the whole row; the title must be shown inside a
     * RecyclerView row.
     */
    static AppDriver tap(AppDriver app, String title) {
        View item = find(app.activity().getWindow().getDecorView(), title);
        while (!(item.getParent() instanceof RecyclerView)) {
            item = (View) item.getParent();
        }
        item.performClick();
        return app.settle(3000);
    }

    static View find(View v, String text) {
        // isShown also requires every ancestor to be visible, so titles on hidden tabs are
        // skipped, and the text must match exactly.
        if (v.isShown() && v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) {
                return f;
            }
        }
        return null;
    }

    @Test
    public void entersRoomPlaysStreamAndSeesJoinsAndLeaves() throws Exception {
        RoomPeer tom = new RoomPeer("13800000003").join(10001, false);
        // Waiting for the user list confirms that the peer is in the room before the app enters.
        assertNotNull(tom.await("userlist", o -> true, 5000));
        AppDriver app = enter("13800000141", "Lily的歌房");
        assertTrue(app.screen(), app.activity() instanceof Player);

        assertNotNull(tom.await(app, "joinuser", o -> o.optInt("userid") == 10141, 8000));
        Object player = field(app.activity(), "ksyMediaPlayer");
        // Expected address: the server's mobileplayervideo base, a slash, then the Base64 of the
        // room's stream name without padding; its 11 bytes encode to 16 characters ending in one
        // '=', so 15 are kept.
        String stream = tom.data.get("mobileplayervideo") + "/"
                + Base64.encodeToString("ychat_10001".getBytes(), Base64.NO_WRAP).replace("=", "");
        assertEquals(stream, field(player, "dataSource"));

        tom.close();
        app.settle(2000);
        // Closing the peer must make the app's chat show its leave once the app has settled.
        assertTrue(app.screen(), app.screen().contains("Tom退出房间了"));
    }

    @Test
    public void paidRoomTurnsAwayTooFewCoins() throws Exception {
        AppDriver bob = enter("13800000142", "Momo的付费房");
        assertTrue(bob.screen(), bob.screen().contains("进入本房间需收取您200币"));
        // button1 is the alert dialog's positive button, which confirms paying the entry fee.
        bob.run("click:button1").settle(1500);
        assertTrue(bob.screen(), bob.screen().contains("余额不足"));
        // A refused entry leaves the player field unset.
        assertNull(field(bob.activity(), "ksyMediaPlayer"));
    }

    @Test
    public void paidRoomChargesOnceConfirmed() throws Exception {
        RoomPeer ada = new RoomPeer("13800000141");
        String xiubi = "<xiubi>(\\d+)<";
        // (?s) lets . cross lines, so replaceAll turns the whole reply into the captured digits,
        // e.g. a reply holding <xiubi>1500< becomes 1500.
        long before = Long.parseLong(ada.post("https://www.live-room.example/index/mobileapp/getRoomData", "roomid=10002").replaceAll("(?s).*" + xiubi + ".*", "$1"));
        AppDriver app = enter("13800000141", "Momo的付费房").run("click:button1").settle(2000);
        assertNotNull(field(app.activity(), "ksyMediaPlayer"));
        long after = Long.parseLong(ada.post("https://www.live-room.example/index/mobileapp/getRoomData", "roomid=10002").replaceAll("(?s).*" + xiubi + ".*", "$1"));
        // The 200 fee must be taken exactly once.
        assertEquals(before - 200, after);
    }

    @Test
    public void passwordRoomRefusesAWrongPasswordAndLetsTheRightOneIn() throws Exception {
        AppDriver app = enter("13800000003", "Pia的密码房"); // Tom follows Pia
        // A wrong password leaves no player; the right one then opens Player with a data source
        // set.
        app.run("text:edit_password=1234").run("click:btn_sure");
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertNull(field(app.activity(), "ksyMediaPlayer"));
        app.run("text:edit_password=6666").run("click:btn_sure");
        assertTrue(app.screen(), app.activity() instanceof Player);
        assertNotNull(field(field(app.activity(), "ksyMediaPlayer"), "dataSource"));
    }

    @Test
    public void kickedUserIsToldWhyAndLeaves() throws Exception {
        RoomPeer sam = new RoomPeer("13800000005").join(10001, false); // site admin
        assertNotNull(sam.await("userlist", o -> true, 5000));
        // The kick for user 10004 is sent before that user enters, yet entry must still end with
        // the kick toast and outside Player.
        sam.emit("message", new JSONObject().put("type", "tiren").put("userID", 10004).put("adminName", "Sam"));
        AppDriver amy = enter("13800000004", "Lily的歌房");
        assertTrue(ShadowToast.showedToast("您已被踢出房间，请稍后再来"));
        assertFalse(amy.screen(), amy.activity() instanceof Player);
        sam.close();
    }

    @Test
    public void perMinuteRoomChargesOnceConfirmed() throws Exception {
        RoomPeer leo = new RoomPeer("13800000008");
        String xiubi = "(?s).*<xiubi>(\\d+)<.*";
        long before = Long.parseLong(leo.post("https://www.live-room.example/index/mobileapp/getRoomData", "roomid=10007").replaceAll(xiubi, "$1"));
        AppDriver app = enter("13800000008", "Nana的计时房");
        assertTrue(app.screen(), app.screen().contains("每分钟 20 币"));
        app.run("click:button1").settle(2000);
        assertNotNull(field(app.activity(), "ksyMediaPlayer"));
        long after = Long.parseLong(leo.post("https://www.live-room.example/index/mobileapp/getRoomData", "roomid=10007").replaceAll(xiubi, "$1"));
        // Confirming must take one minute's 20 coins at once.
        assertEquals(before - 20, after);
    }

    @Test
    public void perMinuteRoomTurnsAwayTooFewCoins() {
        AppDriver bob = enter("13800000142", "Nana的计时房").run("click:button1").settle(2000);
        assertTrue(bob.screen(), bob.screen().contains("账户余额不足"));
        bob.run("click:button2"); // its one button, 确定
        assertFalse(bob.screen(), bob.activity() instanceof Player);
    }

    @Test
    public void audienceListLoadsTheNextPageAtItsEnd() throws Exception {
        java.util.List<RoomPeer> peers = new java.util.ArrayList<>();
        // Two-digit suffixes get an extra 0 to make eleven digits: 01 gives 13800000001, while 121
        // gives 13800000121; twenty phones join in all.
        for (String p : "01 02 04 05 06 07 08 09 10 11 121 122 123 124 131 132 133 134 141 142".split(" ")) {
            peers.add(new RoomPeer("13800000" + (p.length() == 2 ? "0" : "") + p).join(10006, false));
        }
        for (RoomPeer p : peers) {
            assertNotNull(p.await("userlist", o -> true, 5000));
        }
        AppDriver app = enter("13800000003", "Kai的直播间"); // Tom and 20 viewers: one more than a page
        RecyclerView list = (RecyclerView) app.find("user_recyclerview");
        // The first page holds 20 of the 21 people; scrolling far right to the list's end must
        // load the next page, which adds the last one.
        assertEquals(20, list.getAdapter().getItemCount());
        list.scrollBy(100000, 0);
        app.settle(1500);
        assertEquals(21, list.getAdapter().getItemCount());
        // Every peer is closed, which ends its connection before the test returns.
        for (RoomPeer p : peers) {
            p.close();
        }
    }
}
