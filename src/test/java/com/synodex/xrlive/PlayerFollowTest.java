/*
 * Checks following the anchor from inside the single-anchor room. A peer signed in as the app's
 * own account first unfollows over HTTP so the follow button shows. It then confirms through
 * getRoomData that the tap took hold, before the test opens the anchor card and the anchor's home
 * page.
 */
package com.synodex.xrlive;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PlayerFollowTest {

    @Test
    public void followsTheAnchorFromTheRoomAndOpensTheCardAndHomePage() {
        RoomPeer bob = new RoomPeer("13800000142");
        AppDriver app = new AppDriver().signIn("13800000142", "123456").run("click:follow_btn");
        // op=del clears any earlier follow, so tv_follow starts out visible.
        bob.post("https://www.live-room.example/index/show/follow", "fuid=10001&op=del");
        PlayerEnterTest.tap(app, "Lily的歌房");
        assertTrue(app.screen(), app.find("tv_follow").isShown());

        app.run("click:tv_follow");
        // After the tap the button is gone rather than just disabled.
        assertEquals(View.GONE, app.activity().findViewById(R.id.tv_follow).getVisibility());
        assertTrue(bob.post("https://www.live-room.example/index/mobileapp/getRoomData", "roomid=10001").contains("<follower>yes<"));

        app.run("click:ll_anchor_info");
        assertTrue(app.screen(), app.screen().contains("Lily"));
        app.run("click:btn_goto_home").settle(1500);
        assertTrue(app.screen(), app.screen().contains("#txt_followings"));
    }
}
