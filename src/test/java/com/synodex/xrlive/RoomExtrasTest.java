/*
 * Drives the multi-user room activity (RoomActivity) in room 1001 under Robolectric. Peer sockets
 * watch broadcasts and fake other clients' messages, while the AppDriver taps through the UI.
 * Tests enter the room from the hall's room list, act, then check peer events, toasts, view state,
 * and in places private fields read by reflection. The test class also hosts a one-song MediaStore
 * provider used by the music test. Every peer from peer is closed after each test.
 */
package com.synodex.xrlive;

import android.widget.TextView;

import com.synodex.xrlive.utils.Md5Util;
import com.synodex.xrlive.security.SecuritySharedPreferences;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Issue 14, jobs 5-8 of the multi-user room (RoomActivity), with peers in room 1001. */
@RunWith(RobolectricTestRunner.class)
public class RoomExtrasTest {
    private final List<RoomPeer> peers = new ArrayList<>();

    @After
    public void closePeers() {
        for (RoomPeer p : peers) {
            p.close();
        }
    }

    private RoomPeer peer(String phone) {
        // Joins room 1001 with true and, unlike the single-anchor tests, returns at once without
        // waiting for a userlist.
        RoomPeer p = new RoomPeer(phone).join(1001, true);
        peers.add(p);
        return p;
    }

    /** Signs in and closes the hall's prompt if it shows one. */
    private AppDriver hall(String phone) {
        AppDriver app = new AppDriver().signIn(phone, "123456");
        // The screen dump shows view texts in quotes, so a cancel button on the hall's prompt is
        // matched by its quoted text and tapped.
        return app.screen().contains("\"取消\"") ? app.run("clicktext:取消") : app;
    }

    /** Signs in and taps the first multi-user room of the hall (1001). */
    private AppDriver enterRoom(String phone) {
        // Fails with the screen dump unless the tap on the hall card opened RoomActivity.
        AppDriver app = musicHall(hall(phone));
        assertEquals(app.screen(), "RoomActivity", app.activity().getClass().getSimpleName());
        return app;
    }

    /** Taps the hall's card of the multi-user room 1001. */
    private AppDriver musicHall(AppDriver app) {
        androidx.recyclerview.widget.RecyclerView list = (androidx.recyclerview.widget.RecyclerView) app.find("hallListView");
        // Only the rows currently laid out in the RecyclerView are searched. If the card is not
        // among them, nothing is tapped and the caller's check fails.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.tv_room_name);
            if (name != null && name.getText().toString().equals("音乐大厅")) {
                list.getChildAt(i).performClick();
                break;
            }
        }
        return app.settle(2000);
    }

    /** Runs the app until the peer has received a matching event. */
    private JSONObject until(AppDriver app, RoomPeer p, String ev, Predicate<JSONObject> match) {
        // Up to 40 rounds of a 10 ms peer wait plus 200 ms of app time, about 8 s in all.
        for (int i = 0; i < 40; i++) {
            JSONObject o = p.await(ev, match, 10);
            if (o != null) {
                return o;
            }
            app.settle(200);
        }
        StringBuilder got = new StringBuilder();
        // Each logged event is a pair of its name and its payload, and all of them go into the
        // failure message with the latest toast and the screen.
        for (String[] e : p.events) {
            got.append(e[0]).append(' ').append(e[1]).append('\n');
        }
        throw new AssertionError("peer got no " + ev + " (toast " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + "):\n" + got + app.screen());
    }

    private static Predicate<JSONObject> type(String t) {
        return o -> t.equals(o.optString("type"));
    }

    /** Taps the grid row that shows this text inside the view with the id (the gift pages), as a finger does. */
    private void tapGridItem(AppDriver app, String id, String label) {
        // Fails with the screen dump when no view under the given id shows the label.
        android.view.View v = findText(app.find(id), label);
        assertNotNull(label + " not on screen:\n" + app.screen(), v);
        // Climbs from the text to the direct child of the AdapterView, since performItemClick
        // needs the row view and its position.
        while (!(v.getParent() instanceof android.widget.AdapterView)) {
            v = (android.view.View) v.getParent();
        }
        android.widget.AdapterView<?> grid = (android.widget.AdapterView<?>) v.getParent();
        int pos = grid.getPositionForView(v);
        grid.performItemClick(v, pos, grid.getItemIdAtPosition(pos));
        app.settle(1500);
    }

    private android.view.View findText(android.view.View v, String label) {
        // Unlike the visibility check in PlayerExtrasTest's tap, a hidden view matches too, so
        // text on a pager page that is not shown can be found.
        if (v instanceof TextView && label.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                android.view.View f = findText(((android.view.ViewGroup) v).getChildAt(i), label);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    private String text(AppDriver app, String id) {
        return ((TextView) app.find(id)).getText().toString();
    }

    @Test
    public void redPacketSentGrabbedOnceAndListed() throws Exception {
        RoomPeer amy = peer("13800000004");
        AppDriver app = enterRoom("13800000003");
        app.run("click:iv_gift");
        ((android.view.ViewGroup) app.find("gift_title_contain")).getChildAt(2).performClick(); // the 豪华 tab
        app.settle(1000);
        tapGridItem(app, "gift_view_pager", "发红包");
        // No password option is set this time, so the packet is a plain one.
        app.run("text:edit_hongbao_amount=100").run("text:edit_hongbao_num=2").run("click:btn_sure");
        JSONObject hb = until(app, amy, "message", type("hongbao"));
        // The broadcast's hongbao field is the 100 coins sent.
        assertEquals(100, hb.getLong("hongbao"));

        // the sender's room shows the packet too; opening it grabs a share once
        app.run("click:btn_kaihongbao");
        // The sender's grab is seen by the peer as qiangdaohongbao.
        until(app, amy, "message", type("qiangdaohongbao"));
        int id = hb.getInt("hongbaoid");
        // Uses the same token recipe as PlayerExtrasTest.open: an MD5 of "id|r|" plus a fixed
        // suffix, with an empty password.
        String r = "" + Math.random(), args = "hongbaoid=" + id + "&r=" + r + "&token=" + Md5Util.encrypt(id + "|" + r + "|TOKEN_SALT_PLACEHOLDER") + "&kouling=";
        // The peer's first open gets status 1 and its second gets status 2, so each user grabs
        // only once.
        assertEquals(1, new JSONObject(amy.post("https://www.app-api.example/index/hongbao/openHongbao", args)).getInt("status"));
        assertEquals(2, new JSONObject(amy.post("https://www.app-api.example/index/hongbao/openHongbao", args)).getInt("status"));

        // the room's records: tapping the grabbed packet shows who grabbed it
        app.run("click:btn_more_menu").run("click:btn_hongbao").run("item:lv_hongbao:0");
        String screen = app.screen();
        assertTrue(screen, screen.contains("Amy") && screen.contains("Tom"));
    }

    @Test
    public void songBookingAgreedSendsTheDollAndLuckyDrawShowsTheWin() throws Exception {
        RoomPeer lily = peer("13800000001"), momo = peer("13800000002");
        AppDriver app = enterRoom("13800000008");
        // Waits for both hosts to show in the room's user list before booking.
        shows(app, "Lily");
        shows(app, "Momo");
        // Books the full room with a request text that the hosts receive as yaoqiu.
        app.run("click:btn_more_menu").run("click:btn_baochang");
        app.run("click:btn_baochang_full").run("text:et_baochang_yaoqiu=唱首歌");
        app.run("click:btn_sure");
        JSONObject ask = until(app, lily, "message", type("qingqiubaochang"));
        assertEquals("唱首歌", ask.getString("yaoqiu"));

        // one host refuses: the booker is told, and no doll goes to her
        until(app, momo, "message", type("qingqiubaochang"));
        // A refusal addressed by touserid to the booker's id. Only the toast is checked.
        momo.emit("message", new JSONObject().put("type", "jujuebaochang").put("nickname", "Momo").put("userID", momo.userid())
                .put("siflag", true).put("touserid", ask.getInt("userID")));
        app.settle(1500);
        assertEquals("Momo拒绝了您的包场请求", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        lily.emit("message", new JSONObject().put("type", "tongyibaochang").put("nickname", "Lily").put("userID", lily.userid())
                .put("siflag", true).put("touserid", ask.getInt("userID")));
        // After the other host agrees, gift 172 goes to the agreeing host, whose id is the
        // chattingUserID. No such gift goes to the refusing host, and a roombaochang follows.
        JSONObject doll = until(app, lily, "message", o -> "gift".equals(o.optString("type")) && o.optInt("giftid") == 172);
        assertEquals("" + lily.userid(), doll.getString("chattingUserID"));
        assertEquals(null, lily.await("message", o -> "gift".equals(o.optString("type")) && o.optInt("giftid") == 172
                && ("" + momo.userid()).equals(o.optString("chattingUserID")), 10));
        until(app, lily, "message", type("roombaochang"));

        // the lucky draw: a lucky gift to Lily wins (1000 of them hardly all miss); every room shows the win
        app.run("item:user_recyclerview:1").run("click:btn_send_gift");
        ((android.view.ViewGroup) app.find("gift_title_contain")).getChildAt(1).performClick(); // the 幸运 tab
        app.settle(1000);
        tapGridItem(app, "gift_view_pager", "幸运草");
        // Sends 1000 of the lucky gift. The peer then sees ernie2, and the app's screen shows the
        // win line.
        app.run("text:et_ceshi=1000").run("click:btn_gift_send");
        until(app, lily, "message", type("ernie2"));
        app.settle(1500);
        assertTrue(app.screen(), app.screen().contains("喜中“幸运草“"));
    }

    @Test
    public void favouriteFlipsAndRanksOpen() {
        AppDriver app = enterRoom("13800000006");
        // tv_follow shows - or +, and one tap must flip it to the other.
        String before = text(app, "tv_follow");
        app.run("click:tv_follow");
        assertEquals(before.equals("-") ? "+" : "-", text(app, "tv_follow"));
        app.run("click:btn_more_menu").run("click:btn_bangdan");
        // find fails when the rank page has no tabs view, which makes the check.
        app.find("tabs");
    }

    @Test
    public void openingTheGuardShopClosesTheGuardList() {
        AppDriver app = enterRoom("13800000006");
        app.run("click:img_open_room_guard").run("click:rl_open_guard");
        // Once the shop opens, no OpenGuardDialog may be left among the activity's fragments.
        for (androidx.fragment.app.Fragment f : ((androidx.fragment.app.FragmentActivity) app.activity()).getSupportFragmentManager().getFragments()) {
            assertTrue(f.toString(), !(f instanceof com.synodex.xrlive.dialog.OpenGuardDialog));
        }
    }

    /** The device's music library (MediaStore) with one song, for the music list. */
    public static class Songs extends android.content.ContentProvider {
        /**
         * Set by the test before the provider is registered; it is the file the single row points
         * to.
         */
        static String path;

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String sel, String[] args, String order) {
            // Every query returns one row, whatever its selection. MatrixCursor needs the row
            // length to equal the column count, so the caller must project exactly two columns,
            // the title and then the path.
            android.database.MatrixCursor c = new android.database.MatrixCursor(projection);
            c.addRow(new Object[]{"小情歌", path});
            return c;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(android.net.Uri uri) {
            return null;
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues v) {
            return null;
        }

        @Override
        public int delete(android.net.Uri uri, String sel, String[] args) {
            return 0;
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues v, String sel, String[] args) {
            return 0;
        }
    }

    @Test
    public void shopVipThenOnTheMicSettingsMusicAndSound() throws Exception {
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
                .grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO);
        java.io.File song = java.io.File.createTempFile("song", ".mp3");
        java.nio.file.Files.write(song.toPath(), new byte[160000]); // 10 s for the pusher stand-in
        Songs.path = song.getPath();
        // Registers Songs under the authority media, the one MediaStore queries use, so the music
        // list reads this one song.
        org.robolectric.Robolectric.setupContentProvider(Songs.class, "media");

        // Max (no VIP) asks for the mic: the room sends him to the shop, where he buys the red VIP
        AppDriver app = enterRoom("13800000010");
        app.run("click:iv_lianmai").run("click:btn_gongmai").run("click:btn_sure");
        // A user without VIP who asks for the mic gets a toast pointing to buying VIP.
        assertTrue(org.robolectric.shadows.ShadowToast.getTextOfLatestToast().contains("购买VIP"));
        app.run("click:btn_buy_red_vip");
        assertTrue(app.screen(), app.screen().contains("开通成功"));
        // Goes back twice and closes the room, then re-enters through the hall card so the room
        // loads with the new VIP.
        musicHall(app.run("back").run("back").run("click:iv_close"));

        // back in the room as a VIP he takes the mic; on the mic the more menu has the live settings
        app.run("click:iv_lianmai").run("click:btn_gongmai").run("click:btn_sure").settle(1500);
        app.run("click:btn_more_menu").run("click:iv_seting").run("click:btn_mute_switch").run("click:btn_sing");
        // Plays the first row of the music list, and its title and running time then show in the
        // song views.
        app.run("item:music_list:0").settle(2500);
        assertTrue(text(app, "song_name_tv"), text(app, "song_name_tv").endsWith("小情歌"));
        assertTrue(text(app, "song_time_tv"), text(app, "song_time_tv").matches("00:0[1-9]"));
        app.run("click:btn_music_effect");
        app.find("accompany");
    }

    /** Runs the app until the screen shows this text (a user in the room's list). */
    private void shows(AppDriver app, String text) {
        // Checks for the quoted text as the screen dump prints a view's text, up to 40 times with
        // 200 ms of app time between.
        for (int i = 0; i < 40 && !app.screen().contains("\"" + text + "\""); i++) {
            app.settle(200);
        }
        assertTrue(app.screen(), app.screen().contains("\"" + text + "\""));
    }

    /** The effect the room's SVGA view shows, or null. */
    private android.graphics.drawable.Drawable effect(AppDriver app) {
        // Looks only at the direct children of the content view. A null drawable means nothing is
        // playing, and a missing SVGA view throws.
        android.view.ViewGroup content = app.activity().findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof com.opensource.svgaplayer.SVGAImageView) {
                return ((android.widget.ImageView) content.getChildAt(i)).getDrawable();
            }
        }
        throw new AssertionError("no SVGA view");
    }

    @Test
    public void hiddenGiftAndCarEffectsDoNotPlay() throws Exception {
        AppDriver app = hall("13800000010");
        // Turns on the no-disturb switches for both car and gift effects, then returns to the
        // hall.
        app.run("click:mine_btn").run("click:btn_no_disturb")
                .run("click:switch_pingbi_car").run("click:switch_pingbi_texiao").run("back").run("click:index_btn");
        musicHall(app);
        shows(app, "Max");
        // This peer joins after the app is in the room, so its entry with the car reaches the app.
        RoomPeer tom = peer("13800000003"); // enters with his car
        shows(app, "Tom");
        tom.emit("message", new JSONObject().put("type", "gift").put("userID", tom.userid()).put("name", "Tom").put("giftname", "火箭")
                .put("top", 1).put("richgifturl", "/public/static/images/gift/rocket.svga").put("giftpicact", "/public/static/images/gift/rocket.png")
                .put("chattingName", "Lily").put("giftnumber", 1));
        app.settle(2000);
        // The gift banner still shows while the full-screen effect stays empty.
        assertTrue(app.screen(), ((android.view.ViewGroup) app.activity().findViewById(R.id.display_gift_view)).getChildCount() > 0); // its banner
        assertEquals(null, effect(app));

        // car effects shown again: Tom's car plays when he comes back
        tom.close();
        // Only the car switch is flipped back, so gift effects stay hidden while car effects play
        // again.
        musicHall(app.run("click:iv_close").run("click:mine_btn").run("click:btn_no_disturb").run("click:switch_pingbi_car").run("back")
                .run("click:index_btn"));
        shows(app, "Max");
        // Joins again through peer, so this second socket is also closed after the test.
        peer("13800000003");
        shows(app, "Tom");
        app.settle(500);
        assertNotNull(effect(app));
    }

    @Test
    public void muteAndKickReachOnlyTheTargetAndLeavingIsSeen() throws Exception {
        RoomPeer sam = peer("13800000005"), tom = peer("13800000003");
        AppDriver app = enterRoom("13800000007"); // Nana, whom no other room test needs
        // Waits until the watching peer sees the app user 10007 join, so the later logout is known
        // to follow that join.
        until(app, tom, "joinuser", o -> o.optInt("userid") == 10007);
        sam.emit("message", new JSONObject().put("type", "jinzhifayan").put("userID", 10007).put("adminName", "Sam"));
        app.settle(1500);
        assertTrue(org.robolectric.shadows.ShadowToast.getTextOfLatestToast(), org.robolectric.shadows.ShadowToast.getTextOfLatestToast().contains("Sam"));
        sam.emit("message", new JSONObject().put("type", "tiren").put("userID", 10007).put("adminName", "Sam"));
        // The kick makes the app leave. The watching peer sees a logout for 10007, the app is back
        // in HallActivity, and the peer got neither admin event.
        until(app, tom, "logout", o -> o.optJSONObject("user") != null && o.optJSONObject("user").optInt("userid") == 10007);
        assertEquals("HallActivity", app.activity().getClass().getSimpleName());
        assertEquals(null, tom.await("message", o -> o.optString("type").matches("jinzhifayan|tiren"), 10));

        // the room is in the history the mine page lists
        String history = new SecuritySharedPreferences(app.activity(), "historydata", android.content.Context.MODE_PRIVATE).getString("history", "");
        assertTrue(history, history.contains("\"userid\":1001"));
    }

    /** The peer queues for the mic and is seated; the seat's video name. */
    private static String seatOf(RoomPeer peer) throws Exception {
        // Sends paimai, then waits up to 5000 for the jie event that seats this peer, and returns
        // that seat's videoname.
        peer.emit("message", new JSONObject().put("type", "paimai"));
        JSONObject seat = peer.await("message", o -> "jie".equals(o.optString("type")) && o.optJSONObject("userinfo").optInt("userID") == peer.userid(), 5000);
        return seat.getJSONObject("userinfo").getString("videoname");
    }

    /** The video slot on the room's screen that shows that seat. */
    private static com.synodex.xrlive.components.VideoPlayerView slot(AppDriver app, String video) {
        return (com.synodex.xrlive.components.VideoPlayerView)
                ((android.view.ViewGroup) app.find("videos_grid")).getChildAt(video.charAt(video.length() - 1) - '1');
    }

    @Test
    public void coHostLinksToTheSeatAndLeaves() throws Exception {
        RoomPeer amy = peer("13800000004"), sam = peer("13800000005");
        String video = seatOf(amy);
        AppDriver app = enterRoom("13800000008"); // Leo
        com.synodex.xrlive.components.VideoPlayerView slot = slot(app, video);
        assertEquals("Amy", slot.getUserinfo().name);

        // another client links Sam to Amy's seat: the seat offers the switch to his stream
        JSONObject info = new JSONObject().put("userID", sam.userid()).put("name", "Sam").put("videoname", video)
                .put("showid", sam.user.getInt("showid")).put("pbname", "_" + sam.userid());
        sam.emit("message", new JSONObject().put("type", "jielianmai").put("userinfo", info));
        app.settle(1500);
        // The slot's switch URL is the peer's PlayerVideoServer, then its Key, then "1001_" and
        // the linked user's id.
        assertEquals(amy.data.get("PlayerVideoServer") + amy.data.get("Key") + "1001_" + sam.userid(), slot.lianUrl);
        // Tapping the switch button makes the slot show the linked user instead of the seat owner.
        slot.findViewById(R.id.btn_video_qiehuan).performClick();
        assertEquals("Sam", slot.getUserinfo().name);

        // fanglianmai ends the link: the link data is cleared, the switch button hides, and the
        // slot shows the seat owner again.
        sam.emit("message", new JSONObject().put("type", "fanglianmai").put("userinfo", info));
        app.settle(1500);
        assertEquals(null, slot.lianUserinfoData);
        assertEquals(android.view.View.GONE, slot.findViewById(R.id.btn_video_qiehuan).getVisibility());
        assertEquals("Amy", slot.getUserinfo().name);
    }

    @Test
    public void seatTimeSetAgainRightAfterUnlimitedCountsDown() throws Exception {
        RoomPeer amy = peer("13800000004"), sam = peer("13800000005");
        String video = seatOf(amy);
        AppDriver app = enterRoom("13800000008"); // Leo
        TextView time = slot(app, video).findViewById(R.id.video_time_tv);
        // videotime is in milliseconds: 90000 is 01:30, so after 1.5 s of app time the text reads
        // 01:28 or 01:29.
        JSONObject limit = new JSONObject().put("type", "jiashi").put("userinfo", new JSONObject().put("videoname", video).put("videotime", 90000));
        sam.emit("message", limit);
        app.settle(1500);
        assertTrue(time.getText().toString(), time.getText().toString().startsWith("01:2"));
        sam.emit("message", new JSONObject().put("type", "jiashiwuxian").put("userinfo", new JSONObject().put("videoname", video)));
        // An unlimited time followed at once by a new limit; after 2.5 s the countdown must still
        // read 01:2x.
        sam.emit("message", limit); // a new time at once
        app.settle(2500);
        assertTrue(time.getText().toString(), time.getText().toString().startsWith("01:2"));
    }

    @Test
    public void treasureBoxTakesAKeyAndPaysTheWin() throws Exception {
        AppDriver app = enterRoom("13800000003"); // Tom, who has keys
        // Reads the activity's private userinfo by reflection to get the coin balance before
        // opening the box.
        java.lang.reflect.Field f = RoomActivity.class.getDeclaredField("userinfo");
        f.setAccessible(true);
        long before = ((com.synodex.xrlive.data.UserinfoData) f.get(app.activity())).xiubi;
        int keys = Integer.parseInt(text(app, "tv_yaoshi"));
        // Opening the box spends one key, so the shown key count falls by one.
        app.run("click:btn_openjiang"); // its panel stays hidden, as the room's code leaves it
        assertEquals("" + (keys - 1), text(app, "tv_yaoshi"));
        // Reads the public chat's lines from the adapter's private mMessages list and joins them
        // through toString.
        f = com.synodex.xrlive.adapter.MessageAdapter.class.getDeclaredField("mMessages"); // the public chat's lines
        f.setAccessible(true);
        String lines = f.get(((androidx.recyclerview.widget.RecyclerView) app.find("message_list")).getAdapter()).toString();
        // Captures the won amount from the box line. A balance of 1000 and a win of 50 must show
        // 1050 after the balance label.
        java.util.regex.Matcher won = java.util.regex.Pattern.compile("【宝箱提示】您在宝箱开出(\\d+)金币").matcher(lines);
        assertTrue(lines, won.find());
        assertEquals("余额：" + (before + Long.parseLong(won.group(1))), text(app, "tv_yue"));
    }
}
