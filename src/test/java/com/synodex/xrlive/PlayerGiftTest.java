/*
 * Covers gifts in the single-anchor room. A real send is checked three ways: the observer peer's
 * gift broadcast, the sender's balance falling by giftprice, and the anchor's income from
 * getmymidoudata rising by the same price. Other tests cover the recharge prompt when coins run
 * short, the toast for an empty count, and gifts whose list arrives after the panel was closed.
 */
package com.synodex.xrlive;

import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PlayerGiftTest {

    static long anchorIncome(RoomPeer lily) throws Exception {
        // Reads the anchor's earnings field xingguangNumber, signed in as the anchor, with an
        // empty form body.
        return new JSONObject(lily.post("https://www.live-room.example/index/mobileapp/getmymidoudata", "")).getLong("xingguangNumber");
    }

    @Test
    public void sendingToTheAnchorChargesCreditsAndShowsTheGift() throws Exception {
        RoomPeer lily = new RoomPeer("13800000001");
        long income = anchorIncome(lily);
        // The observer joins before the app enters, so it can see the app user's joinuser and
        // later gift messages.
        RoomPeer tom = new RoomPeer("13800000003").join(10001, false);
        AppDriver app = PlayerEnterTest.enter("13800000141", "Lily的歌房");
        assertNotNull(tom.await(app, "joinuser", o -> o.optInt("userid") == 10141, 8000));

        app.run("click:iv_gift").settle(2000);
        assertTrue(app.screen(), app.screen().contains("玫瑰") && app.screen().contains("包裹"));
        long before = Long.parseLong(((TextView) app.find("txt_account_balance")).getText().toString());
        // Selects the first grid gift and sends it with the count the panel starts with.
        app.run("item:grid_gifts:0").run("click:btn_gift_send");
        JSONObject line = tom.await(app, "message", o -> o.optString("type").equals("gift") && o.optInt("userID") == 10141, 8000);
        assertNotNull(line);
        app.settle(1500);
        long after = Long.parseLong(((TextView) app.find("txt_account_balance")).getText().toString());
        // The price is taken from the broadcast, so no gift table is needed: a balance of 500 and
        // a price of 10 must leave 490, and the income must rise by 10.
        int price = line.getInt("giftprice");
        assertEquals(before - price, after);
        assertEquals(income + price, anchorIncome(lily));
        app.run("back");
        assertTrue(app.screen(), app.screen().contains(line.getString("giftname")));
        tom.close();
    }

    @Test
    public void tooFewCoinsOpensTheRechargePrompt() {
        AppDriver app = PlayerEnterTest.enter("13800000142", "Lily的歌房");
        // The second grid gift is one this account cannot afford, so the recharge prompt appears
        // instead of a send.
        app.run("click:iv_gift").settle(2000).run("item:grid_gifts:1").run("click:btn_gift_send").settle(2000);
        assertTrue(app.screen(), app.screen().contains("账户余额不足，请先充值"));
    }

    @Test
    public void sendWithoutAGiftOrACountSendsNothing() {
        AppDriver app = PlayerEnterTest.enter("13800000142", "Lily的歌房");
        app.run("click:iv_gift").settle(2000).run("click:btn_gift_send");
        // Sends once with no gift chosen, then with a gift but an emptied count; only the last
        // toast is checked.
        app.run("item:grid_gifts:0").run("text:et_ceshi=").run("click:btn_gift_send");
        assertEquals("请输入正确的礼物数量", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPanelClosedBeforeItsGiftsArriveShowsThemWhenOpenedAgain() {
        AppDriver app = PlayerEnterTest.enter("13800000142", "Lily的歌房");
        List<Runnable> held = new ArrayList<>();
        // Holds the gift-list AsyncTask so the panel is closed through rootview before its result
        // arrives. Running it afterwards and reopening the panel must still show the gifts.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        app.run("click:iv_gift").run("click:rootview");
        held.forEach(Runnable::run);
        app.settle(500).run("click:iv_gift");
        assertTrue(app.screen(), app.screen().contains("玫瑰"));
    }
}
