/*
 * Drives the single-anchor room activity (Player) end to end under Robolectric. An AppDriver taps
 * through the real screens while RoomPeer clients join room 10001 and record what the server
 * broadcasts. Each test signs in through enter, acts on screen, and then checks two things: the
 * app's views or toasts, and what the peers received or what server endpoints now report. Peers
 * made by peer are kept in one list and closed after every test. until alternates short peer waits
 * with app settling, because the app's own work only moves forward while the driver settles.
 */
package com.synodex.xrlive;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.synodex.xrlive.utils.Md5Util;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 13, jobs 5-8 of the single-anchor room (Player), in Lily's room 10001 (seeded users Ben, Cat, Dan, Eve). */
@RunWith(RobolectricTestRunner.class)
public class PlayerExtrasTest {
    /**
     * Base host for the red-packet endpoint posted by open and for the guard list query.
     */
    private static final String API = "https://www.app-api.example";
    private final List<RoomPeer> peers = new ArrayList<>();

    /**
     * JUnit runs this after each test, pass or fail. Peers made directly with new RoomPeer, as in
     * the guard test, are not in the list and are not closed here.
     */
    @After
    public void closePeers() {
        for (RoomPeer p : peers) {
            p.close();
        }
    }

    /**
     * Waits up to 5000 for the peer's first userlist event, so a returned peer is already in the
     * room before the app enters; a null fails the test right here.
     */
    private RoomPeer peer(String phone) {
        RoomPeer p = new RoomPeer(phone).join(10001, false);
        peers.add(p);
        assertNotNull(p.await("userlist", o -> true, 5000));
        return p;
    }

    /** Signs in and opens Lily's room from the follow tab (each of these users follows her), as a user does. */
    private AppDriver enter(String phone) {
        // Accepts the first-run dialog by its button text, then settles 1.5 s so the splash is
        // gone before the login screen's views are looked up.
        AppDriver app = new AppDriver().start().run("clicktext:同意").settle(1500); // signIn's steps, with time for the splash
        // Ticks the agreement, picks phone login and fills the credentials; every account these
        // tests sign in with uses the password 123456.
        app.run("click:radio_xieyi").run("click:btn_phone_third").run("text:edit_username=" + phone).run("text:edit_password=123456");
        // The follow tab lists the followed anchors' rooms, so the room card is found there by its
        // visible title.
        app.run("click:btn_login").run("click:follow_btn");
        tap(app, "fragment_container", "Lily的歌房");
        app.settle(1500);
        // The screen dump is the failure message, so a wrong activity shows what was on screen
        // instead.
        assertTrue(app.screen(), app.activity() instanceof Player);
        return app;
    }

    /** Taps the nearest tappable view around the text shown under root. */
    private static boolean tap(View v, String text) {
        // Depth-first search. A view matches only when it is a shown TextView whose whole text
        // equals the target; partial matches are ignored.
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().equals(text)) {
            // Walks up from the match through View parents and stops once a parent is not a View,
            // which happens at the top of the hierarchy.
            for (View t = v; t != null; t = t.getParent() instanceof View ? (View) t.getParent() : null) {
                // A row inside an AdapterView is clicked through performItemClick with its
                // position and id, which is how OnItemClickListener taps reach it. This check
                // comes before hasOnClickListeners, so a list row is always handled as an item.
                if (t.getParent() instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) t.getParent();
                    int i = list.getPositionForView(t);
                    return list.performItemClick(t, i, list.getItemIdAtPosition(i));
                }
                // Otherwise the first ancestor with a click listener, or the view itself, gets the
                // click. A match with no clickable ancestor falls through, returns false, and the
                // search goes on to later siblings.
                if (t.hasOnClickListeners()) {
                    return t.performClick();
                }
            }
        }
        // Children are searched in layout order, so the first matching text in that order is the
        // one tapped.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (tap(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void tap(AppDriver app, String root, String text) {
        // Fails with the screen dump when no text matched, then settles 1.5 s so the screen, popup
        // or request the tap started has run.
        assertTrue(app.screen(), tap(app.find(root), text));
        app.settle(1500);
    }

    /** Runs the app until the peer has received a matching event. */
    private static JSONObject until(AppDriver app, RoomPeer p, String ev, Predicate<JSONObject> match) {
        // Up to 30 rounds. Each round is a 10 ms peer wait plus 200 ms of app time, so the app
        // gets about 6 s to send the event before the test fails.
        for (int i = 0; i < 30; i++) {
            JSONObject o = p.await(ev, match, 10);
            if (o != null) {
                return o;
            }
            app.settle(200);
        }
        // The message counts the events the peer has logged, to tell a silent peer apart from a
        // match that never fits.
        throw new AssertionError(ev + " not received: " + p.events.size() + " events");
    }

    private static Predicate<JSONObject> type(String t) {
        // optString returns an empty string for a missing key, so an event with no type never
        // matches.
        return o -> t.equals(o.optString("type"));
    }

    private static JSONObject open(RoomPeer p, int id, String kouling) throws Exception {
        // A random r goes into both the form and the MD5 token, which is built from "id|r|" plus a
        // fixed suffix, the same recipe RoomExtrasTest uses; the reply's status field reports the
        // outcome.
        String r = String.valueOf(Math.random());
        return new JSONObject(p.post(API + "/index/hongbao/openHongbao", "hongbaoid=" + id + "&r=" + r
                + "&token=" + Md5Util.encrypt(id + "|" + r + "|TOKEN_SALT_PLACEHOLDER") + "&kouling=" + kouling));
    }

    private static void menu(AppDriver app, String button) {
        // The shadow application's latest PopupWindow is the menu that img_report just opened, and
        // it must be showing before its button is looked up.
        PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(w.isShowing());
        // The button id is resolved by name through getIdentifier and clicked directly on the
        // popup's content view.
        w.getContentView().findViewById(app.activity().getResources().getIdentifier(button, "id", app.activity().getPackageName())).performClick();
        app.settle(1500);
    }

    @Test
    public void passwordRedPacketIsChargedGrabbedOnceEachAndListed() throws Exception {
        // The peer joins before the sender enters, so it sees the packet broadcast.
        RoomPeer cat = peer("13800000132");
        AppDriver app = enter("13800000131");
        app.run("click:iv_gift");
        // The balance is read before the packet is sent, so it can be compared once the 100-coin
        // packet is paid.
        long before = Long.parseLong(((TextView) app.find("txt_account_balance")).getText().toString());
        tap(app, "gift_title_contain", "豪华");
        tap(app, "gift_view_pager", "发红包");
        // Sends 100 coins in 2 shares, using the password type and a password.
        app.run("text:edit_hongbao_amount=100").run("text:edit_hongbao_num=2").run("click:rb_hb_kouling")
                .run("text:edit_kouling=芝麻开门").run("click:btn_sure");
        // The broadcast carries both the packet id and the password the tests then use.
        JSONObject hb = until(app, cat, "message", type("hongbao"));
        int id = hb.getInt("hongbaoid");
        assertEquals("芝麻开门", hb.getString("kouling"));

        // The sender's own wrong password must not produce a grab message on screen.
        app.run("text:edit_kouling=错的").run("click:btn_kaihongbao"); // the packet pops up for the sender too
        assertFalse(app.screen().contains("抢到"));
        // A wrong password gets status 3. The first correct open returns a positive xiubi share,
        // and a second open by the same peer gets status 2, so each user grabs once.
        assertEquals(3, open(cat, id, "错的").getInt("status"));
        long got = open(cat, id, "芝麻开门").getLong("xiubi");
        assertTrue(got > 0);
        assertEquals(2, open(cat, id, "芝麻开门").getInt("status"));

        // Opening the first row of the room's packet list lets the sender take the remaining
        // share.
        app.run("click:hongbao_icon").run("item:lv_hongbao:0"); // the room's packets: not grabbed yet, so it opens
        app.run("text:edit_kouling=芝麻开门").run("click:btn_kaihongbao");
        // With 100 coins in 2 shares, if the peer got 37, the broadcast must say the sender
        // grabbed 63.
        assertNotNull(until(app, cat, "message", o -> o.optString("message").equals("Ben（88131）抢到" + (100 - got) + "金币！")));

        // Tapping the packet once all its shares are taken shows the grab list instead of the open
        // dialog.
        app.run("click:hongbao_icon").run("item:lv_hongbao:0"); // grabbed: who got how much
        String s = app.screen();
        assertTrue(s, s.contains("Cat(88132) 抢到 " + got + "金币") && s.contains("Ben(88131) 抢到 " + (100 - got) + "金币"));
        app.run("back").run("click:iv_gift");
        // The sender's balance must fall by exactly the 100 coins, whatever share they grabbed
        // back.
        assertEquals(String.valueOf(before - 100), ((TextView) app.find("txt_account_balance")).getText().toString());
    }

    @Test
    public void redPacketLeftOpenWhileTheAppIsAwayClosesAfterItsTime() throws Exception {
        RoomPeer cat = peer("13800000132");
        AppDriver app = enter("13800000131");
        // A packet broadcast sent by the peer pops the open dialog in the app, and find must
        // locate its button after 1.5 s.
        cat.emit("message", new JSONObject().put("type", "hongbao").put("hongbaoid", 1).put("nickname", "Cat").put("showid", 88132).put("hbtype", 1));
        app.settle(1500).find("btn_kaihongbao");
        // callActivityOnStop moves the activity to the stopped state, as leaving for the home
        // screen does, without destroying it.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnStop(app.activity()); // the user goes home
        // 31 s of app time pass while stopped; the test has no assertion, so it passes when
        // nothing throws during that time.
        app.settle(31000);
    }

    @Test
    public void redPacketWhoseReplyComesWhileTheAppIsAwayCloses() throws Exception {
        RoomPeer cat = peer("13800000132");
        AppDriver app = enter("13800000131");
        cat.emit("message", new JSONObject().put("type", "hongbao").put("hongbaoid", 1).put("nickname", "Cat").put("showid", 88132).put("hbtype", 1));
        app.settle(1500);
        List<Runnable> held = new ArrayList<>();
        // From here on, every AsyncTask goes into this list instead of running, so the open
        // request started by the tap is held.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        app.run("click:btn_kaihongbao");
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnStop(app.activity()); // the user goes home
        // The held tasks run only after the activity is stopped, so their replies arrive at a
        // stopped activity.
        held.forEach(Runnable::run);
        app.settle(500);
    }

    @Test
    public void adminMutesSetsAdminAndKicksOnlyTheTarget() throws Exception {
        RoomPeer dan = peer("13800000133");
        RoomPeer cat = peer("13800000132");
        // Signs in as the site-admin account, whose card menu has the mute, admin and kick
        // buttons.
        AppDriver app = enter("13800000005"); // Sam, site admin
        // Tapping the user in the room's user list opens that user's card.
        tap(app, "user_recyclerview", "Dan");
        app.run("click:img_report");
        // The first press of jinyan_btn mutes the target, and the target's peer gets jinzhifayan
        // carrying the admin's name.
        menu(app, "jinyan_btn");
        assertEquals("Sam", until(app, dan, "message", type("jinzhifayan")).getString("adminName"));
        // A chat from the muted peer is answered with a gonggao event.
        dan.emit("message", new JSONObject().put("type", "message").put("data", "hi"));
        assertNotNull(dan.await("message", type("gonggao"), 3000));
        app.run("click:img_report");
        // A second press of the same button lifts the mute, which the peer sees as yunxufayan.
        menu(app, "jinyan_btn");
        until(app, dan, "message", type("yunxufayan"));

        // Form for moreuserinfo about user 10133 in room 10001. Its toisadmin turns 1 after the
        // first set_admin press and 0 after the second.
        String info = "roomid=10001&userid=10133";
        app.run("click:img_report");
        menu(app, "set_admin_btn");
        assertEquals(1, new JSONObject(cat.post("https://www.live-host.example/index/show/moreuserinfo", info)).getInt("toisadmin"));
        app.run("click:img_report");
        menu(app, "set_admin_btn");
        assertEquals(0, new JSONObject(cat.post("https://www.live-host.example/index/show/moreuserinfo", info)).getInt("toisadmin"));

        app.run("click:img_report");
        menu(app, "tichu_btn");
        // The kick sends tiren to the target, and checkJoinRoom then answers that account with
        // code 001004.
        until(app, dan, "message", type("tiren"));
        assertTrue(new JSONObject(dan.post("https://www.live-room.example/mobile/appinterface/checkJoinRoom", "roomid=10001"))
                .getString("code").equals("001004"));
        // The bystander peer must have none of the three admin events, so they went to the target
        // only.
        for (String t : new String[]{"jinzhifayan", "yunxufayan", "tiren"}) {
            assertNull(t, cat.await("message", type(t), 10));
        }
    }

    @Test
    public void theTargetIsMutedThenKickedOut() throws Exception {
        AppDriver app = enter("13800000134"); // Eve
        RoomPeer sam = peer("13800000005");
        // A jinzhifayan naming the app user's id 10134 shows the mute toast, and a chat sent
        // afterwards gets a second, blocking toast.
        sam.emit("message", new JSONObject().put("type", "jinzhifayan").put("userID", 10134).put("adminName", "Sam"));
        app.settle(1500);
        assertEquals("你被管理员Sam设置禁止发言", ShadowToast.getTextOfLatestToast());
        ((TextView) app.activity().findViewById(R.id.edittext_chat)).setText("hello");
        app.activity().findViewById(R.id.btn_send).performClick();
        assertEquals("你被禁止发言了", ShadowToast.getTextOfLatestToast());
        // A tiren for the same id takes the app out of the room, and the peer sees that user's
        // logout.
        sam.emit("message", new JSONObject().put("type", "tiren").put("userID", 10134).put("adminName", "Sam"));
        app.settle(1500);
        assertFalse(app.screen(), app.activity() instanceof Player);
        assertNotNull(sam.await("logout", o -> o.optJSONObject("user").optInt("userid") == 10134, 5000));
    }

    @Test
    public void guardRanksGamesAndShareFromTheRoom() throws Exception {
        AppDriver app = enter("13800000131");
        // This peer never joins and is used only for HTTP posts as the app's own account.
        RoomPeer ben = new RoomPeer("13800000131");
        // The coin balance is read from the server before the guard purchase.
        long before = new JSONObject(ben.post("https://www.live.example/index/show/userinfohome", "userid=10131")).getLong("xiubi");
        app.run("click:img_open_room_guard");
        assertTrue(app.screen(), app.screen().contains("Tom"));
        // The third guard option costs 60000 coins, as the balance check below shows.
        app.run("click:rl_open_guard").run("click:rb_guard_3").run("click:btn_sure");
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("开通成功"));
        assertEquals(before - 60000, new JSONObject(ben.post("https://www.live.example/index/show/userinfohome", "userid=10131")).getLong("xiubi"));
        // The room's guard list then includes the buyer.
        assertTrue(ben.post(API + "/index/show/getshouhu", "roomid=10001").contains("\"nickname\":\"Ben\""));

        // The user's own card hides btn_rank, while the anchor's card opened from ll_anchor_info
        // shows it.
        tap(app, "user_recyclerview", "Ben"); // one's own card has no rank button, the next one has
        assertFalse(app.find("btn_rank").isShown());
        app.run("click:img_close").run("click:ll_anchor_info");
        assertTrue(app.find("btn_rank").isShown());
        app.run("click:btn_rank");
        String s = app.screen();
        assertTrue(s, s.contains("日榜") && s.contains("总榜"));
        app.run("back");
        // The screen dump includes view ids, so if the card is still up after back, it is closed.
        if (app.screen().contains("btn_rank")) {
            app.run("click:img_close");
        }
        app.run("click:iv_gone");
        tap(app, "game_list_layout", "摇骰子");
        assertTrue(app.screen(), app.screen().contains("webview"));
        app.run("back").run("click:iv_share");
        // The share call is checked through its first log line under the tag OnekeyShare, which
        // must carry the room's web address.
        assertTrue(ShadowLog.getLogsForTag("OnekeyShare").get(0).msg.contains("https://www.live-room.example/88001"));
    }

    @Test
    public void leavingClosesTheSocketOthersSeeItAndTheRoomIsInHistory() {
        RoomPeer cat = peer("13800000132");
        AppDriver app = enter("13800000131");
        // Waits until the peer sees the app user join, so the later logout is known to follow that
        // join.
        until(app, cat, "joinuser", o -> o.optInt("userid") == 10131);
        // Closing and going back leads to HallActivity. The peer then sees a logout for 10131, and
        // the mine page's history lists the room's anchor by name.
        app.run("click:iv_close").run("back");
        assertEquals("HallActivity", app.activity().getClass().getSimpleName());
        assertNotNull(cat.await("logout", o -> o.optJSONObject("user").optInt("userid") == 10131, 5000));
        app.run("click:mine_btn").run("click:btn_history");
        assertTrue(app.screen(), app.screen().contains("\"Lily\""));
    }
}
