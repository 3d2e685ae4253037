package com.synodex.xrlive;

import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PlayerEnterTest {

    static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** Signs in and taps the followed anchor's room with that title on the hall's follow tab. */
    static AppDriver enter(String phone, String title) {
        return tap(new AppDriver().signIn(phone, "123456").run("click:follow_btn"), title);
    }

    static AppDriver tap(AppDriver app, String title) {
        View item = find(app.activity().getWindow().getDecorView(), title);
        while (!(item.getParent() instanceof RecyclerView)) {
            item = (View) item.getParent();
        }
        item.performClick();
        return app.settle(3000);
    }

    static View find(View v, String text) {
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
        assertNotNull(tom.await("userlist", o -> true, 5000));
        AppDriver app = enter("13800000141", "Lily的歌房");
        assertTrue(app.screen(), app.activity() instanceof Player);

        assertNotNull(tom.await(app, "joinuser", o -> o.optInt("userid") == 10141, 8000));
        Object player = field(app.activity(), "ksyMediaPlayer");
        String stream = tom.data.get("mobileplayervideo") + "/"
                + Base64.encodeToString("ychat_10001".getBytes(), Base64.NO_WRAP).replace("=", "");
        assertEquals(stream, field(player, "dataSource"));

        tom.close();
        app.settle(2000);
        assertTrue(app.screen(), app.screen().contains("Tom退出房间了"));
    }

    @Test
    public void paidRoomTurnsAwayTooFewCoins() throws Exception {
        AppDriver bob = enter("13800000142", "Momo的付费房");
        assertTrue(bob.screen(), bob.screen().contains("进入本房间需收取您200币"));
        bob.run("click:button1").settle(1500);
        assertTrue(bob.screen(), bob.screen().contains("余额不足"));
        assertNull(field(bob.activity(), "ksyMediaPlayer"));
    }

    @Test
    public void paidRoomChargesOnceConfirmed() throws Exception {
        RoomPeer ada = new RoomPeer("13800000141");
        String xiubi = "<xiubi>(\\d+)<";
        long before = Long.parseLong(ada.post("https://www.live-room.example/index/mobileapp/getRoomData", "roomid=10002").replaceAll("(?s).*" + xiubi + ".*", "$1"));
        AppDriver app = enter("13800000141", "Momo的付费房").run("click:button1").settle(2000);
        assertNotNull(field(app.activity(), "ksyMediaPlayer"));
        long after = Long.parseLong(ada.post("https://www.live-room.example/index/mobileapp/getRoomData", "roomid=10002").replaceAll("(?s).*" + xiubi + ".*", "$1"));
        assertEquals(before - 200, after);
    }
}
