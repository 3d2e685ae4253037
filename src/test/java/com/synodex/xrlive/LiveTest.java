/*
 * Robolectric tests of an anchor going live in LiveActivity, with viewers played by RoomPeer
 * connections. tapGoLive signs the anchor in and taps the hall's live button. goLive then waits
 * for the viewer count and reads the pusher out of the activity's private mLivePublish field.
 * Peers join the room, send chat and gifts, await socket messages and post to server endpoints
 * directly. Assertions compare the pusher's private fields, screen text, toasts and those server
 * answers. The live cases end with endLive, which stops the push and leaves the room not live for
 * the cases after them.
 */
package com.synodex.xrlive;

import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alivc.live.pusher.AlivcLivePusher;
import com.synodex.xrlive.dialog.EqDialog;
import com.synodex.xrlive.net.LivePublisher;
import com.synodex.xrlive.utils.Md5Util;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Going live as the anchor Yoyo (room 10009) with LiveActivity, viewers as RoomPeers, and the live summary. */
@RunWith(RobolectricTestRunner.class)
public class LiveTest {
    private static final String ANCHOR = "13800000009";
    private static final int ROOM = 10009;
    /**
     * These server endpoints are posted to directly by peers: room data per room, the account's
     * income and opening a red packet.
     */
    private static final String ROOM_DATA = "https://www.live-room.example/index/mobileapp/getRoomData";
    private static final String MIDOU = "https://www.live-app.example/index/mobileapp/getmymidoudata";
    private static final String OPEN_HONGBAO = "https://www.app-api.example/index/hongbao/openHongbao";
    /**
     * Assigned in tapGoLive, so every case that goes live has its own driver.
     */
    private AppDriver app;

    /** Signs an anchor in and taps the hall's go-live button. */
    private void tapGoLive(String phone) {
        app = new AppDriver().signIn(phone, "123456");
        // Sign-in may pass through other screens first, so the loop settles at most 10 times for
        // 500 ms each (5 s) before asserting the hall is on top.
        for (int i = 0; i < 10 && !(app.activity() instanceof HallActivity); i++) {
            app.settle(500);
        }
        assertTrue(app.screen(), app.activity() instanceof HallActivity);
        app.run("click:live_btn");
    }

    private AlivcLivePusher goLive() {
        tapGoLive(ANCHOR);
        // The loop settles at most 20 times, 10 s in all. If the count never appears, goLive still
        // returns and the later asserts fail instead.
        for (int i = 0; i < 20 && text("tv_num").isEmpty(); i++) {
            app.settle(500); // until the chat login's user list has come
        }
        // The pusher is read from the private field because the function-centre switches act on
        // that object.
        return ((LivePublisher) field(app.activity(), "mLivePublish")).getAlivcLivePusher();
    }

    private static Object field(Object o, String name) {
        try {
            // getDeclaredField looks only at the runtime class itself, not its superclasses. A
            // reflective failure becomes an IllegalStateException, which fails the test.
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private String text(String id) {
        return ((TextView) app.find(id)).getText().toString();
    }

    private void endLive() {
        // Shutting down asks for confirmation. Confirming and settling ends on the summary screen,
        // as the last case checks.
        app.run("click:img_shutdown").run("clicktext:确定").settle(1500);
    }

    @Test
    public void goingLivePushesOwnRoomAndFunctionsChangeThePusher() {
        AlivcLivePusher pusher = goLive();
        assertEquals(app.screen(), "Yoyo", text("anchor_name"));
        assertEquals("88009", text("showidTxt"));
        assertTrue(pusher.isPushing());
        assertEquals("rtmp://stream.live-room.example/live/eWNoYXRfMTAwMDk", pusher.getPushUrl());
        // the chat login as the anchor of the own room marks the room live for viewers
        RoomPeer viewer = new RoomPeer("13800000004").join(ROOM, false);
        // The peer's join data shows the room as live ("1") only because the anchor's chat login
        // has already marked it.
        assertEquals("1", viewer.data.get("livestatus"));

        app.run("click:creator_room_functional_center").run("click:btn_mute_switch").run("click:btn_mirror");
        assertEquals(true, field(pusher, "mute"));
        assertEquals(true, field(pusher, "pushMirror"));
        app.run("click:btn_flash");
        // The camera starts at the front, where a flash tap changes nothing. After switching to
        // the back camera the same tap turns the flash on.
        assertEquals("the front camera has no flash", false, field(pusher, "flashOn"));
        app.run("click:btn_cameraswitch").run("click:btn_flash");
        assertEquals(true, field(pusher, "flashOn"));
        assertEquals("beauty starts as saved", true, field(pusher, "beautyOn"));
        app.run("click:btn_beauty");
        assertEquals(false, field(pusher, "beautyOn"));
        app.run("click:btn_setbeauty");
        // With beauty off, the settings show the off label and disable the whiteness bar.
        assertEquals(View.VISIBLE, app.find("tv_beauty_off").getVisibility());
        assertFalse(app.find("seek_beauty_white").isEnabled());
        // Reopening the function centre and turning beauty on again enables the bar before it is
        // moved.
        app.run("back").run("click:creator_room_functional_center").run("click:btn_beauty").run("click:btn_setbeauty");
        // One DPAD_RIGHT key press moves the whiteness bar by its key step, after which the pusher
        // must hold 55 with beauty on.
        app.find("seek_beauty_white").onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals(true, field(pusher, "beautyOn"));
        assertEquals(55, field(pusher, "beautyWhite"));
        viewer.close();
        app.run("back");
        endLive();
    }

    @Test
    public void anchorWithoutARoomIsToldAndStaysInTheHall() {
        tapGoLive("13800000123"); // Zoe: the server answers getRoomData with an error
        // The expected toast comes from the app's own string resource, so the comparison follows
        // any translation of it.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.live_room_data_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(app.screen(), app.activity() instanceof HallActivity);
    }

    @Test
    public void viewerIsListedChatsGivesAGiftAndGrabsTheAnchorsRedPacket() throws Exception {
        goLive();
        RoomPeer anchorAccount = new RoomPeer(ANCHOR);
        // The anchor's income is read before the gift, and gift(1, 1) must raise it by exactly 10:
        // for example 500 before gives 510 after.
        long income = new JSONObject(anchorAccount.post(MIDOU, "")).optLong("xingguangNumber");
        RoomPeer tom = new RoomPeer("13800000003").join(ROOM, false);
        app.settle(2000);
        assertTrue(app.screen(), app.screen().contains("#tv_nick \"Tom\""));

        tom.emit("message", new JSONObject().put("type", "message").put("name", "Tom").put("userid", tom.userid()).put("data", "主播好"));
        JSONObject res = tom.gift(1, 1);
        // A result of 1 is the server's success answer for the gift.
        assertEquals(res.toString(), 1, res.getInt("result"));
        app.settle(2000);
        assertTrue(app.screen(), app.screen().contains("主播好"));
        // One gift leaves exactly one animation view in the display container.
        assertEquals(1, ((android.view.ViewGroup) app.find("display_gift_view")).getChildCount());
        assertEquals(income + 10, new JSONObject(anchorAccount.post(MIDOU, "")).optLong("xingguangNumber"));

        // A red packet of 100 with a count of 1 means the single grabber must receive the whole
        // 100.
        app.run("click:creator_room_functional_center").run("click:btn_live_title")
                .run("text:edit_hongbao_amount=100").run("text:edit_hongbao_num=1").run("click:btn_sure");
        JSONObject hongbao = tom.await("message", o -> "hongbao".equals(o.optString("type")), 5000);
        assertNotNull(hongbao);
        // The token is the MD5 of the packet id, the random r and the salt joined with "|". For id
        // 7 and r 0.25 the hashed text is "7|0.25|" followed by the salt. The 100 payout shows the
        // server accepted it.
        double r = Math.random();
        JSONObject grab = new JSONObject(tom.post(OPEN_HONGBAO, "hongbaoid=" + hongbao.getInt("hongbaoid") + "&r=" + r
                + "&token=" + Md5Util.encrypt(hongbao.getInt("hongbaoid") + "|" + r + "|TOKEN_SALT_PLACEHOLDER") + "&kouling="));
        assertEquals(grab.toString(), 100, grab.getInt("xiubi"));

        // The anchor's chat line must reach the viewer as a message event with the same data.
        app.run("click:img_chat").run("text:edittext_chat=欢迎Tom").run("click:btn_send");
        assertNotNull(tom.await("message", o -> "欢迎Tom".equals(o.optString("data")), 5000));
        tom.close();
        endLive();
    }

    @Test
    public void adminActionsReachOnlyTheirTarget() throws Exception {
        goLive();
        RoomPeer amy = new RoomPeer("13800000004").join(ROOM, false);
        RoomPeer leo = new RoomPeer("13800000008").join(ROOM, false);
        app.settle(2000);
        RecyclerView list = (RecyclerView) app.find("user_recyclerview");
        // The user list is scanned for the row whose nick is the first viewer's, so only that
        // viewer's card opens.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(R.id.tv_nick)).getText().toString().equals("Amy")) {
                list.getChildAt(i).performClick();
            }
        }
        app.settle(1500);
        // Muting the target must send that viewer a jinzhifayan message.
        adminMenu().getContentView().findViewById(R.id.jinyan_btn).performClick();
        assertNotNull(amy.await("message", o -> "jinzhifayan".equals(o.optString("type")), 5000));
        adminMenu().getContentView().findViewById(R.id.set_admin_btn).performClick();
        app.settle(1500);
        // Room data fetched as each viewer shows isadmin 1 only for the target.
        assertTrue(amy.post(ROOM_DATA, "roomid=" + ROOM).contains("<isadmin>1</isadmin>"));
        assertTrue(leo.post(ROOM_DATA, "roomid=" + ROOM).contains("<isadmin>0</isadmin>"));
        adminMenu().getContentView().findViewById(R.id.tichu_btn).performClick();
        assertNotNull(amy.await("message", o -> "tiren".equals(o.optString("type")), 5000));
        // The other viewer must get neither message within 500 ms; assertNull relies on await
        // returning null when nothing matches in time.
        assertNull(leo.await("message", o -> o.optString("type").matches("jinzhifayan|tiren"), 500));
        amy.close();
        leo.close();
        endLive();
    }

    /** Taps the admin entry on the open user card. */
    private PopupWindow adminMenu() {
        // Each admin action is taken on a freshly opened popup, so this is called again before
        // every tap, and the newest popup window is returned.
        app.run("click:img_report");
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** The phone's media store with one local song (4 s at the stand-in's 16 bytes a millisecond). */
    @Test
    public void chosenSongPlaysThroughThePusherWithItsProgress() throws Exception {
        // A temp folder holding a single 64000-byte file gives a list of exactly that song: 64000
        // / 16 bytes a millisecond = 4000 ms.
        MusicLibrary.folder = java.nio.file.Files.createTempDirectory("music").toFile();
        File song = new File(MusicLibrary.folder, "Test song.mp3");
        try (RandomAccessFile f = new RandomAccessFile(song, "rw")) {
            f.setLength(64000);
        }
        // The provider is registered after the folder is set, so the song list shows the new file.
        Robolectric.setupContentProvider(MusicLibrary.class, "media");
        AlivcLivePusher pusher = goLive();
        app.run("click:creator_room_functional_center").run("click:btn_sing").run("item:music_list:0");
        // Choosing the first row hands the file's path to the pusher as background music.
        assertEquals(song.getPath(), field(pusher, "bgmPath"));
        assertEquals("播放中：Test song", text("song_name_tv"));
        app.settle(2500);
        // After 2.5 s the elapsed time may read anywhere from 00:00 to 00:03, which allows for
        // settle timing.
        assertTrue(text("song_time_tv"), text("song_time_tv").matches("00:0[0-3]"));
        app.run("click:btn_music_effect").run("click:pause_btn");
        assertEquals(true, field(pusher, "bgmPaused"));
        // Closing the music clears the pusher's path and hides the music control bar.
        app.run("click:close").run("click:btn_music_close");
        assertNull(field(pusher, "bgmPath"));
        assertEquals(View.GONE, app.activity().findViewById(R.id.music_control).getVisibility());
        endLive();
    }

    @Test
    public void volumeBarsMoveAgainAfterMuteAndResetAndDoNothingWithoutAPusher() throws Exception {
        MusicLibrary.folder = java.nio.file.Files.createTempDirectory("music").toFile();
        try (RandomAccessFile f = new RandomAccessFile(new File(MusicLibrary.folder, "Test song.mp3"), "rw")) {
            f.setLength(64000);
        }
        Robolectric.setupContentProvider(MusicLibrary.class, "media");
        goLive();
        app.run("click:creator_room_functional_center").run("click:btn_sing").run("item:music_list:0");
        // Mute followed by reset must leave both volume bars enabled again.
        app.run("click:btn_music_effect").run("click:mute_btn").run("click:reset");
        assertTrue(app.find("accompany").isEnabled() && app.find("voice").isEnabled());
        app.run("click:close");
        endLive();

        // A dialog built again without its pusher is shown on a fresh hall; moving its bar must
        // not throw, and that is the whole check.
        EqDialog restored = new EqDialog(); // as the system makes it again, without its pusher
        restored.show(Robolectric.buildActivity(HallActivity.class).setup().get().getSupportFragmentManager(), "music");
        app.settle(500);
        ((SeekBar) restored.getView().findViewById(R.id.accompany)).setProgress(10);
    }

    @Test
    public void endingStopsThePushAndShowsTheSummary() throws Exception {
        AlivcLivePusher pusher = goLive();
        RoomPeer tom = new RoomPeer("13800000003").join(ROOM, false);
        app.settle(1500);
        // gift(1, 2) adds 20 to the earned figure, twice the 10 of gift(1, 1), which the summary
        // must show.
        tom.gift(1, 2);
        endLive();
        assertFalse(pusher.isPushing());
        // The logout the viewer awaits carries a user id equal to the room number, here the
        // anchor's own.
        assertNotNull(tom.await("logout", o -> o.optJSONObject("user").optInt("userid") == ROOM, 5000));
        // Room data must now show the room as not live.
        assertTrue(tom.post(ROOM_DATA, "roomid=" + ROOM).contains("<livestatus>0</livestatus>"));
        assertTrue(app.screen(), app.activity() instanceof LivefinishActivity);
        assertEquals("2", text("txt_users_num"));
        assertEquals("20", text("txt_my_midou"));
        assertEquals("0", text("txt_my_time"));
        // The summary's share button and then its home button lead back to the hall.
        app.run("click:btn_live_end_share").run("click:btn_new_goto_home");
        assertTrue(app.screen(), app.activity() instanceof HallActivity);
        tom.close();
    }
}
