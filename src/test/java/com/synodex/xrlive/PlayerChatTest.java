/*
 * Checks chat in a live room from the app and from two RoomPeer connections in the same room:
 * public text reaches both peers, a blank message is not sent, and a private line shows only for
 * the user it addresses. A second test binds one MessageAdapter row holder in turn to lines of
 * different types appended straight into the adapter's list, checking that a reused row keeps no
 * click handler or text from the line before.
 */
package com.synodex.xrlive;

import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.synodex.xrlive.adapter.MessageAdapter;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PlayerChatTest {

    @Test
    public void publicReachesRoomPrivateOnlyTheOneAddressedEmptyNotSent() throws Exception {
        // Both peers join before the app enters, so each is already in the room when the app's
        // messages are sent.
        RoomPeer tom = new RoomPeer("13800000003").join(10001, false);
        RoomPeer bob = new RoomPeer("13800000142").join(10001, false);
        AppDriver app = PlayerEnterTest.enter("13800000141", "Lily的歌房");
        assertNotNull(tom.await(app, "joinuser", o -> o.optInt("userid") == 10141, 8000));

        // the input row opens with the soft keyboard, which Robolectric has not: type and tap directly
        say(app, "   ");
        say(app, "大家好");
        assertNotNull(tom.await(app, "message", o -> o.optString("data").equals("大家好"), 5000));
        assertNotNull(bob.await("message", o -> o.optString("data").equals("大家好"), 1000));
        // Checked last and with a short wait, after the real message has come through, so a blank
        // send from this user would already have arrived.
        assertNull(bob.await("message", o -> o.optInt("userid") == 10141 && o.optString("data").trim().isEmpty(), 500));

        // The private line is flagged with siflag and addressed by touserid; the app must show it
        // in its private chat panel, and the other peer must never receive it.
        tom.emit("message", new JSONObject().put("type", "message").put("name", "Tom").put("userid", 10003)
                .put("data", "悄悄话").put("siflag", true).put("touserid", 10141));
        app.settle(2000).run("click:iv_private_chat_dis");
        assertTrue(app.screen(), app.screen().contains("悄悄话"));
        assertNull(bob.await("message", o -> o.optString("data").equals("悄悄话"), 500));
        tom.close();
        bob.close();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aRecycledChatRowShowsAndOpensOnlyItsOwnMessage() throws Exception {
        AppDriver app = PlayerEnterTest.enter("13800000141", "Lily的歌房");
        RecyclerView list = (RecyclerView) app.find("message_list");
        MessageAdapter adapter = (MessageAdapter) list.getAdapter();
        // The adapter's private message list is read by reflection, so lines can be added without
        // the server; first is the position of the first added line.
        List<JSONObject> lines = (List<JSONObject>) PlayerEnterTest.field(adapter, "mMessages");
        List<String> taps = new ArrayList<>();
        adapter.setOnMessageClickListener((v, userid) -> taps.add("user " + userid));
        adapter.setOnHongbaoCaiInterface((hongbao, id) -> taps.add("hongbao " + id));
        int first = lines.size();
        lines.add(new JSONObject().put("type", "hongbao").put("name", "Tom").put("userid", 10003).put("hbtype", 1).put("hongbaoid", 7));
        lines.add(new JSONObject().put("type", "message").put("name", "Tom").put("userid", 10003).put("data", "你好"));
        lines.add(new JSONObject().put("type", "gonggao").put("msg", "公告"));
        lines.add(new JSONObject().put("type", "image").put("name", "Tom").put("userid", 10003).put("data", "A"));
        lines.add(new JSONObject().put("type", "caitiao").put("name", "Tom").put("userid", 10003).put("url", ""));
        // One holder, bound again and again, acts as a row reused across line types.
        MessageAdapter.ItemHolder row = (MessageAdapter.ItemHolder) adapter.onCreateViewHolder(list, 0);
        adapter.onBindViewHolder(row, first); // the red packet's row is used again for Tom's line, then the notice
        adapter.onBindViewHolder(row, first + 1);
        row.messageTxt.performClick();
        adapter.onBindViewHolder(row, first + 2);
        row.messageTxt.performClick();
        // Only the tap made while the text line was bound counts: the tap under the notice adds
        // nothing, and the red-packet listener never fires because that line was never tapped.
        assertEquals("[user 10003]", taps.toString());
        adapter.onBindViewHolder(row, first + 3); // an image that is not base64: the row is left empty, not showing the notice
        assertEquals("", row.messageTxt.getText().toString());
        adapter.onBindViewHolder(row, first + 4); // a ribbon without a picture
        assertTrue(row.messageTxt.getText().toString().contains("Tom"));
    }

    /**
     * Fills the input field, taps send, then waits 500 ms for the message to go out.
     */
    static void say(AppDriver app, String text) {
        ((EditText) app.activity().findViewById(R.id.edittext_chat)).setText(text);
        app.activity().findViewById(R.id.btn_send).performClick();
        app.settle(500);
    }
}
