/*
 * Robolectric tests that drive the multi-user RoomActivity through AppDriver, while RoomPeer
 * clients join rooms 1002 and 1003 and record what the server sends them. Each test makes its
 * peers first and then signs the app in through enter(), so the audience counts it waits for
 * include those peers. The helpers find views in the app's screen, type chat, tap users and gifts,
 * and read private fields by reflection. The peers list is shared state: peer() adds to it, and
 * leave() takes the app out of the room and then closes every peer after each test.
 */
package com.synodex.xrlive;

import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.synodex.xrlive.adapter.UserListPageAdapter;
import com.synodex.xrlive.components.GiftTitleComponent;
import com.synodex.xrlive.components.VideoPlayerView;
import com.synodex.xrlive.data.UserinfoData;
import com.synodex.xrlive.dialog.UserListDialog;
import com.synodex.xrlive.net.LivePublisher;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 14, jobs 1-4 of the multi-user room (RoomActivity), with peers in rooms 1002 and 1003. */
@RunWith(RobolectricTestRunner.class)
public class RoomJobsTest {
    /**
     * Every peer made by peer() lands here, so leave() can close it even when an assertion stops
     * the test early.
     */
    private final List<RoomPeer> peers = new ArrayList<>();
    private AppDriver app;

    @After
    public void leave() {
        // The close button is only tapped while the app still shows RoomActivity, so tests that
        // never enter a room, or that left it, skip it; the peers are closed only after the app
        // has left.
        if (app != null && app.activity() instanceof RoomActivity) {
            app.run("click:iv_close");
        }
        for (RoomPeer p : peers) {
            p.close();
        }
    }

    private RoomPeer peer(String phone, int roomid) {
        // Each peer joins its room straight away and is registered for cleanup before it is
        // returned.
        RoomPeer p = new RoomPeer(phone).join(roomid, true);
        peers.add(p);
        return p;
    }

    /** Signs in and taps the hall's card of the room with this name, or its hidden-entry button. */
    private void enter(String phone, String room, boolean hidden) {
        app = new AppDriver().signIn(phone, "123456");
        // The check matches the quoted text in the screen dump, so a notice is dismissed only when
        // a view shows exactly that text.
        if (app.screen().contains("\"取消\"")) {
            app.run("clicktext:取消"); // an update notice, when the server offers one
        }
        RecyclerView list = (RecyclerView) app.find("hallListView");
        // Only cards currently attached to the RecyclerView are searched, so a room whose card is
        // not laid out is never tapped and the assertion below fails with the screen dump as its
        // message.
        for (int i = 0; i < list.getChildCount(); i++) {
            View card = list.getChildAt(i);
            TextView name = card.findViewById(R.id.tv_room_name);
            if (name != null && name.getText().toString().equals(room)) {
                System.out.println("[app] > tap " + (hidden ? "hidden entry of " : "") + room);
                (hidden ? card.findViewById(R.id.btn_yinshen) : card).performClick();
                // The first card with a matching name wins.
                break;
            }
        }
        app.settle(2000);
        assertEquals(app.screen(), "RoomActivity", app.activity().getClass().getSimpleName());
    }

    /** Runs the app until the condition holds (at most ~10 s). */
    private void until(BooleanSupplier done) {
        // 50 rounds of 200 ms give the ten-second limit; the loop never fails by itself, so
        // callers assert the condition again afterwards to get a failure message.
        for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
            app.settle(200);
        }
    }

    private String text(String id) {
        // Throws ClassCastException if the id names a view that is not a TextView.
        return ((TextView) app.find(id)).getText().toString();
    }

    private static String slotUrl(View slot) throws Exception {
        // getDeclaredField only sees fields declared on VideoPlayerView itself, not on its
        // superclasses.
        Field f = VideoPlayerView.class.getDeclaredField("videourl");
        f.setAccessible(true);
        return (String) f.get(slot);
    }


    /** Types into the chat box and presses the keyboard's send key. */
    private void say(String words) {
        EditText box = app.activity().findViewById(R.id.edittext_chat);
        box.setText(words);
        // Firing IME_ACTION_SEND runs the box's editor-action listener as the keyboard's send key
        // would, without touching any button.
        box.onEditorAction(EditorInfo.IME_ACTION_SEND);
        app.settle(1500);
    }

    /** Taps the user of this name in the room's audience row. */
    private void tapUser(String name) {
        RecyclerView row = (RecyclerView) app.find("user_recyclerview");
        for (int i = 0; i < row.getChildCount(); i++) {
            // There is no break, so every row with that nickname is clicked; if none matches,
            // nothing is clicked and the caller finds out only from later assertions.
            if (((TextView) row.getChildAt(i).findViewById(R.id.tv_nick)).getText().toString().equals(name)) {
                row.getChildAt(i).performClick();
            }
        }
        app.settle(2000);
    }

    private static Object field(Object o, String name) throws Exception {
        // The lookup uses the object's runtime class, so the field must be declared on that exact
        // class.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private static long coins(RoomPeer p, int userid) throws Exception {
        // getLong throws JSONException if the reply has no such key, which fails the test.
        return new JSONObject(p.post("https://www.live-host.example/index/show/userinfohome", "userid=" + userid)).getLong("xiubi");
    }

    /** Taps the gift of this name in the gift panel's pages ("page/gift" turns to that page first). */
    private void tapGift(String name) {
        List<View> todo = new ArrayList<>();
        // The search starts from the decor view of each dialog that is still showing, so the gift
        // panel must already be open.
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) {
                todo.add(d.getWindow().getDecorView());
            }
        }
        while (!todo.isEmpty()) {
            // Taking from the front makes this a breadth-first walk: shallower views, such as page
            // titles, are checked before deeper ones.
            View v = todo.remove(0);
            // A page title matches by prefix: for "豪华/群发礼物" the title "豪华" is clicked and the
            // search restarts with "群发礼物".
            if (v instanceof GiftTitleComponent && name.startsWith(((TextView) v.findViewById(R.id.tv_gift_title)).getText() + "/")) {
                v.performClick(); // the panel's page title
                app.settle(1000);
                // The search restarts from the dialogs rather than continuing the old queue,
                // because the page's grid has changed after the click.
                tapGift(name.substring(name.indexOf('/') + 1));
                return;
            } else if (v instanceof GridView) {
                GridView grid = (GridView) v;
                for (int i = 0; i < grid.getChildCount(); i++) {
                    if (((TextView) grid.getChildAt(i).findViewById(R.id.tv_gift_name)).getText().toString().equals(name)) {
                        // Position and row id are both passed as the child index.
                        grid.performItemClick(grid.getChildAt(i), i, i);
                        app.settle(1000);
                        return;
                    }
                }
            } else if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    todo.add(((ViewGroup) v).getChildAt(i));
                }
            }
        }
        throw new AssertionError("no gift " + name + ":\n" + app.screen());
    }

    private int gifts(RoomPeer p, String name) {
        int n = 0;
        // The events list is locked for the scan, so it cannot overlap other code that locks the
        // same list.
        synchronized (p.events) {
            for (String[] e : p.events) {
                // Both checks are plain substring matches on the event's JSON text, so they rely
                // on keys and values being written without spaces.
                if (e[1].contains("\"type\":\"gift\"") && e[1].contains("\"giftname\":\"" + name + "\"")) {
                    n++;
                }
            }
        }
        return n;
    }

    @Test
    public void hiddenEntrySeesTheSeatedUserAndShowsTheMysteryName() throws Exception {
        RoomPeer amy = peer("13800000004", 1002);
        assertNotNull(amy.await("userlist", o -> true, 5000));
        // The peer asks for a seat and waits for the "jie" reply, so it is seated before the app
        // enters.
        amy.emit("message", new JSONObject().put("type", "paimai"));
        assertNotNull(amy.await("message", o -> "jie".equals(o.optString("type")), 5000));

        enter("13800000005", "聊天室", true); // Sam, site admin: the hidden entry of room 1002
        assertEquals("聊天室", text("anchor_name"));
        assertEquals("1002", text("showidTxt"));
        // The count changes only after the socket replies, so the test polls before asserting.
        until(() -> text("tv_num").equals("2"));
        assertEquals("2", text("tv_num")); // the audience list: Amy and Sam
        View slot = ((ViewGroup) app.find("videos_grid")).getChildAt(0);
        assertEquals(2, ((ViewGroup) app.find("videos_grid")).getChildCount());
        // fmsinitData: Amy's seat plays the stream the code builds from the room data
        assertEquals(amy.data.get("PlayerVideoServer") + amy.data.get("Key") + "1002_" + amy.userid(), slotUrl(slot));

        // The peer sees the app's user 10005 join with yinshen set and a shenmi name that starts
        // with the fixed prefix.
        JSONObject join = amy.await("joinuser", o -> o.optInt("userid") == 10005, 5000);
        assertNotNull(join);
        assertTrue(join.toString(), join.optBoolean("yinshen") && join.optString("shenmi").startsWith("神秘人-"));
    }

    @Test
    public void passwordRoomAsksForItsPassword() {
        enter("13800000003", "密码房", false); // Tom, room 1003
        // A wrong password must leave a toast and keep the dialog open, which lets the next line
        // type into the same field again.
        app.run("text:edit_password=1234").run("click:btn_sure");
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertEquals("0", text("tv_num")); // not connected while the password is asked
        // The longer settle gives the connection time to open once the right password is accepted.
        app.run("text:edit_password=8888").run("click:btn_sure").settle(2500);
        assertEquals("1", text("tv_num"));
        assertEquals("密码房", text("anchor_name"));
    }

    @Test
    public void chatGoesToTheRoomOrToTheChosenUserAndTheHornIsCharged() throws Exception {
        RoomPeer amy = peer("13800000004", 1002);
        enter("13800000003", "聊天室", false); // Tom
        until(() -> text("tv_num").equals("2"));
        assertEquals("2", text("tv_num"));

        // A string of spaces is sent first; the count check below proves it never reached the
        // peer.
        say("   ");
        say("大家好");
        JSONObject pub = amy.await("message", o -> o.optString("data").equals("大家好"), 5000);
        assertNotNull(pub);
        assertEquals("message", pub.getString("type"));
        assertEquals(1, amy.events.stream().filter(e -> e[1].contains("\"data\":\"")).count()); // the blank one was not sent

        tapUser("Amy");
        // Choosing a user in the audience row and then the private-chat button makes the next
        // message private, with siflag and touserid 10004.
        app.run("click:btn_private_chat");
        say("悄悄话");
        JSONObject si = amy.await("message", o -> o.optString("data").equals("悄悄话"), 5000);
        assertTrue(String.valueOf(si), si != null && si.optBoolean("siflag") && si.optInt("touserid") == 10004);

        // After the switch, the same send path produces a "hanhua" message instead of a plain one.
        app.run("click:btn_lin_switch");
        say("上台喊话");
        assertNotNull(amy.await("message", o -> o.optString("type").equals("hanhua") && o.optString("data").equals("上台喊话"), 5000));

        // The balance is read through the peer's connection, so it is the server's value before
        // and after the horn.
        long before = coins(amy, 10003);
        app.run("click:btn_more_menu").run("click:btn_laba").run("text:et_horn_content=喇叭响了").run("click:btn_horn_send");
        assertNotNull(amy.await("message", o -> o.optString("type").equals("horn") && o.optString("content").equals("喇叭响了"), 5000));
        assertEquals(before - 5000, coins(amy, 10003)); // the room's horn price
    }

    @Test
    public void micQueuePrivateMicAndMuteState() throws Exception {
        RoomPeer amy = peer("13800000004", 1002);
        enter("13800000003", "聊天室", false); // Tom, red VIP
        until(() -> text("tv_num").equals("2"));
        assertEquals("2", text("tv_num"));

        // Joining the shared queue while a seat is free seats the user at once, and the peer sees
        // "jie" for 10003.
        app.run("click:iv_lianmai").run("click:btn_gongmai").run("click:btn_sure");
        JSONObject jie = amy.await("message", o -> o.optString("type").equals("jie"), 5000);
        assertNotNull(jie);
        assertEquals(10003, jie.getJSONObject("userinfo").getInt("userID"));
        // The publisher is read by reflection to check the pushed stream.
        LivePublisher pub = (LivePublisher) field(app.activity(), "mLivePublish");
        // A shared seat pushes to SendVideoServer + Key + "1002_10003", the room and user joined
        // by an underscore.
        assertEquals(amy.data.get("SendVideoServer") + amy.data.get("Key") + "1002_10003", pub.getAlivcLivePusher().getPushUrl());
        assertTrue(pub.getAlivcLivePusher().isPushing());

        // The peer marks seat "video1" as muted; the first grid slot must then report getJinyin()
        // as true.
        amy.emit("message", new JSONObject().put("type", "audio_status").put("name", "video1").put("value", true));
        app.settle(2000);
        View slot = ((ViewGroup) app.find("videos_grid")).getChildAt(0);
        assertTrue(((VideoPlayerView) slot).getJinyin());

        // Leaving the mic must send "fang" and stop the pusher.
        app.run("click:iv_lianmai").run("click:btn_fangmai");
        assertNotNull(amy.await("message", o -> o.optString("type").equals("fang"), 5000));
        assertTrue(!pub.getAlivcLivePusher().isPushing());

        // the private mic, and Amy asking to watch it
        app.run("click:iv_lianmai").run("click:btn_querenmai").run("click:btn_sure");
        assertNotNull(amy.await("message", o -> o.optString("type").equals("simai") && o.optInt("userID") == 10003, 5000));
        // The private mic pushes to "100210003", room and user with no underscore, unlike the
        // shared seat above.
        assertEquals(amy.data.get("SendVideoServer") + amy.data.get("Key") + "100210003", pub.getAlivcLivePusher().getPushUrl());
        // The same request comes twice: the first is accepted with btn_sure and answered
        // "tongyiliansimai" to 10004, the second is refused with btn_cancel and answered
        // "jujueliansimai".
        amy.emit("message", new JSONObject().put("type", "qingqiuliansimai").put("userID", 10004).put("name", "Amy").put("touserid", 10003).put("siflag", true));
        app.settle(2000);
        app.run("click:btn_sure");
        assertNotNull(amy.await("message", o -> o.optString("type").equals("tongyiliansimai") && o.optInt("touserid") == 10004, 5000));
        amy.emit("message", new JSONObject().put("type", "qingqiuliansimai").put("userID", 10004).put("name", "Amy").put("touserid", 10003).put("siflag", true));
        app.settle(2000);
        app.run("click:btn_cancel");
        assertNotNull(amy.await("message", o -> o.optString("type").equals("jujueliansimai"), 5000));

        app.run("click:iv_lianmai").run("click:btn_fangmai");
        assertNotNull(amy.await("message", o -> o.optString("type").equals("fangsimai"), 5000));
    }

    @Test
    public void leavingTheMicQueueAfterAPrivateMicTakesTheUserOutOfIt() throws Exception {
        RoomPeer amy = peer("13800000004", 1002), ann = peer("13800000001", 1002);
        // Each peer takes a seat in turn and waits for the "jie" that names its own userid, so
        // both seats are full before the app enters.
        for (RoomPeer p : new RoomPeer[] {amy, ann}) { // both seats taken
            assertNotNull(p.await("userlist", o -> true, 5000));
            p.emit("message", new JSONObject().put("type", "paimai"));
            assertNotNull(p.await("message", o -> "jie".equals(o.optString("type")) && o.toString().contains("" + p.userid()), 5000));
        }
        enter("13800000003", "聊天室", false); // Tom
        // Three in the audience means both peers and the app's own user.
        until(() -> text("tv_num").equals("3"));
        app.run("click:iv_lianmai").run("click:btn_querenmai").run("click:btn_sure");
        app.run("click:iv_lianmai").run("click:btn_fangmai");
        assertNotNull(amy.await("message", o -> o.optString("type").equals("fangsimai"), 5000));

        // With both seats full, joining the shared queue only queues the user.
        app.run("click:iv_lianmai").run("click:btn_gongmai").run("click:btn_sure"); // queued
        app.run("click:iv_lianmai").run("click:btn_fangmai"); // and out of the queue again
        // A peer frees its seat, which would seat the next one in the queue if the app's user were
        // still in it.
        amy.emit("message", new JSONObject().put("type", "fangmai"));
        assertNotNull(amy.await("message", o -> o.optString("type").equals("fang"), 5000));
        app.settle(2000);
        // The wait is only 10 ms, after a two-second settle: no "jie" for 10003 may have arrived.
        assertNull(amy.await("message", o -> o.optString("type").equals("jie") && o.toString().contains("10003"), 10));
    }

    @Test
    public void giftsToTheChosenUserAreChargedAndShown() throws Exception {
        RoomPeer amy = peer("13800000004", 1002);
        enter("13800000003", "聊天室", false); // Tom
        until(() -> text("tv_num").equals("2"));
        assertEquals("2", text("tv_num"));
        long before = coins(amy, 10003);

        app.run("click:iv_gift");
        tapGift("玫瑰");
        // With no user chosen, sending a gift only shows the qingxuanzheduixing toast.
        app.run("click:btn_gift_send"); // nobody chosen yet
        assertEquals(app.activity().getString(R.string.qingxuanzheduixing), ShadowToast.getTextOfLatestToast());

        tapUser("Amy");
        app.run("click:btn_send_gift");
        tapGift("么么哒"); // a top gift: 520
        // The view is clicked directly instead of through run(), so nothing settles and the combo
        // button is tapped 100 ms later, while its ring is still running.
        app.find("btn_gift_send").performClick();
        Thread.sleep(100);
        app.find("btn_lianji").performClick(); // the combo, tapped while its ring runs
        app.settle(1500);
        // One send plus one combo tap give two gift events at the peer.
        until(() -> gifts(amy, "么么哒") == 2);
        // The two events are already recorded, so a 10 ms wait is enough to fetch one.
        JSONObject gift = amy.await("message", o -> o.optString("giftname").equals("么么哒"), 10);
        assertEquals("10004", gift.getString("chattingUserID"));
        // Two gifts at 520 each: 2 × 520 = 1040 coins.
        assertEquals(before - 1040, coins(amy, 10003));
        // The animation view's drawable keeps its loaded entity in a private field, read by
        // reflection to check which file played.
        Object entity = field(((ImageView) field(app.activity(), "svgaImageView")).getDrawable(), "videoItem");
        assertEquals("https://www.liveroom.example/public/static/images/gift/3.svga", String.valueOf(field(entity, "source")));
        assertTrue(text("head_marquee").contains("么么哒")); // the banner
        ((TabLayout) app.find("contentTabs")).getTabAt(3).select(); // the gift line
        app.settle(1000);
        // (?s) lets ".*" cross lines, while "[^\n]*" keeps the gift name on the same line as the
        // txt_chat_content entry.
        assertTrue(app.screen(), app.screen().matches("(?s).*txt_chat_content \"[^\n]*么么哒.*"));

        app.run("click:iv_gift");
        tapGift("豪华/群发礼物");
        // The first user in the group-gift list is chosen with a count of 3.
        app.run("item:lv_qunshua_user:0").run("text:edit_qunshua_num=3").run("click:btn_sure"); // 玫瑰 x3 to Amy
        // Three roses arrive as one gift event, not three.
        until(() -> gifts(amy, "玫瑰") == 1);
        assertTrue(amy.events.toString(), gifts(amy, "玫瑰") == 1);
        // 1070 − 1040 = 30 coins for the three roses.
        assertEquals(before - 1070, coins(amy, 10003));
    }

    @Test
    public void audienceListAsksForItsNextPage() {
        // all other seeded users sit in room 1002: the first page holds 20 of the 21, the next page the last one
        for (String p : "001 002 003 004 005 006 007 008 009 010 011 121 122 123 124 131 132 134 141 142".split(" ")) {
            // Twenty peers plus the app's own user make 21, one more than the first page holds.
            assertNotNull(p, peer("13800000" + p, 1002).await("userlist", o -> true, 5000));
        }
        enter("13800000133", "聊天室", false); // Dan
        until(() -> text("tv_num").equals("21"));
        assertEquals("21", text("tv_num"));
        // The adapter holds 21 items only if the next page of the audience list was fetched.
        assertEquals(21, ((RecyclerView) app.find("user_recyclerview")).getAdapter().getItemCount());
    }

    @Test
    public void aUserListRowBoundAgainShowsOnlyItsNewUsersBadgesAndAvatar() {
        // start() is enough here: the adapter only needs an activity as its context.
        app = new AppDriver().start();
        UserinfoData sam = new UserinfoData(); // a red-VIP admin with an avatar
        sam.name = "Sam";
        sam.avatar = "/avatar/10005.png";
        sam.redVIP = 1;
        sam.isadmin = 3;
        UserinfoData tom = new UserinfoData(); // hidden
        tom.name = "Tom";
        tom.yinshen = true;
        tom.shenmi = "神秘人-1";
        ArrayList<UserinfoData> users = new ArrayList<>(Arrays.asList(tom, sam));
        UserListPageAdapter adapter = new UserListPageAdapter(app.activity(), users);
        // One holder is made and then bound three times, so anything a bind leaves behind would
        // show in the later binds.
        UserListPageAdapter.UserListItemHolder row = (UserListPageAdapter.UserListItemHolder) adapter.onCreateViewHolder(new FrameLayout(app.activity()), 0);
        adapter.onBindViewHolder(row, 0);
        Collections.swap(users, 0, 1); // the list changes under the row: Sam, then Tom again
        // Bound to the red-VIP user, the VIP badge must show.
        adapter.onBindViewHolder(row, 0);
        assertEquals(View.VISIBLE, row.mVipImage.getVisibility());
        Collections.swap(users, 0, 1);
        // Bound to the hidden user again, the admin badge must be gone and the avatar must come
        // back to default_head, not the image left from the earlier bind.
        adapter.onBindViewHolder(row, 0);
        assertEquals(View.GONE, row.mAdminImg.getVisibility());
        assertEquals(R.drawable.default_head, shadowOf(row.mAavtarImg.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void userListKeepsRedVipsInOrderAndClosesWhenRestoredWithoutLists() throws Exception {
        ArrayList<UserinfoData> users = new ArrayList<>();
        for (String name : Arrays.asList("Ivy", "Tom", "Leo")) { // Ivy a yellow VIP, Tom and Leo red
            UserinfoData u = new UserinfoData();
            u.name = name;
            u.redVIP = name.equals("Ivy") ? 0 : 1;
            // Each user is exactly one of the two VIP kinds.
            u.yellowVIP = 1 - u.redVIP;
            users.add(u);
        }
        UserListDialog dialog = new UserListDialog();
        // The second list is passed empty, so only the first list is sorted.
        dialog.setUserinfoDataList(users, new ArrayList<>());
        List<String> names = new ArrayList<>();
        for (Object u : (List<?>) field(dialog, "mVipDataList")) {
            names.add(((UserinfoData) u).name);
        }
        // The red VIPs keep their input order and come before the yellow one.
        assertEquals("[Tom, Leo, Ivy]", names.toString());

        app = new AppDriver().start();
        UserListDialog restored = new UserListDialog(); // as the system makes it again, without its lists
        // The dialog is shown on a fresh HallActivity's fragment manager without any lists set, as
        // after the system recreates it.
        restored.show(Robolectric.buildActivity(HallActivity.class).setup().get().getSupportFragmentManager(), "users");
        app.settle(500);
        // Once the app has settled, the dialog must already have removed itself.
        assertFalse(restored.isAdded());
    }
}
