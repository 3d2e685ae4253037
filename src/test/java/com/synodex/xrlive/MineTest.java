/*
 * Drives a signed-in user's mine tab through AppDriver command strings and checks each outcome on
 * screen, and where possible also straight from the server through plain HTTP calls such as
 * userinfo. The helpers find views by resource name, walk a view tree for a list with a given
 * adapter class, and scroll a row into layout before reading it. slowNetwork swaps the AsyncTask
 * executor for a list, so a test can leave a screen first and run the queued requests afterwards,
 * checking that late replies do not break the screen left behind. Each test signs in with its own
 * seeded phone.
 */
package com.synodex.xrlive;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.synodex.xrlive.adapter.GiftRecordAdapter;
import com.synodex.xrlive.adapter.GridCarAdapter;
import com.synodex.xrlive.adapter.GridShowIDAdapter;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The hall's "mine" tab and what it opens, as a signed-in user runs them (seeded users 10121-10124 are this test's). */
@RunWith(RobolectricTestRunner.class)
public class MineTest {

    /**
     * Signs in with the shared test password, waits two seconds for the hall, then opens the mine
     * tab; most tests below start here.
     */
    private static AppDriver mine(String phone) {
        return new AppDriver().signIn(phone, "123456").settle(2000).run("click:mine_btn");
    }

    private static String txt(AppDriver app, String id) {
        return ((TextView) app.find(id)).getText().toString();
    }

    /**
     * txt casts to TextView, so id must name a TextView or a subclass such as EditText; num then
     * parses that text as a long, so a blank or non-digit value throws NumberFormatException.
     */
    private static long num(AppDriver app, String id) {
        return Long.parseLong(txt(app, id));
    }

    /**
     * Looks up a resource id by name at run time, for names R does not expose as constants, such
     * as rich_3; getIdentifier returns 0 for an unknown name, and 0 matches no drawable.
     */
    private static int res(String type, String name) {
        return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, type, RuntimeEnvironment.getApplication().getPackageName());
    }

    /**
     * Uses Robolectric's record of which resource a drawable was created from, so the level and
     * VIP icons are compared as resource ids rather than as bitmaps.
     */
    private static int drawableOf(AppDriver app, String id) {
        return shadowOf(((ImageView) app.find(id)).getDrawable()).getCreatedFromResId();
    }

    /** The list under v whose adapter is of that class. */
    private static RecyclerView list(View v, Class<?> adapter) {
        // Depth-first, pre-order: the view itself is tested first, then each child in index order,
        // and the first match wins; null when nothing in the tree matches.
        if (v instanceof RecyclerView && adapter.isInstance(((RecyclerView) v).getAdapter())) {
            return (RecyclerView) v;
        }
        // The instanceof test sits in the loop condition, so a leaf view ends the loop at once
        // without a cast.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            RecyclerView found = list(((ViewGroup) v).getChildAt(i), adapter);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The view in row index of a list, scrolled into sight. */
    private static View row(AppDriver app, RecyclerView list, int index, String id) {
        // findViewHolderForAdapterPosition only sees rows that are laid out and returns null
        // otherwise, so the scroll and the settle must come first; for a far row, such as the last
        // bill, skipping them would throw NullPointerException here.
        list.scrollToPosition(index);
        app.settle(300);
        return list.findViewHolderForAdapterPosition(index).itemView.findViewById(res("id", id));
    }

    /**
     * Reaches the server outside the app. body, when given, is sent as-is, so callers pass it
     * already form-encoded, e.g. userid=10124.
     */
    private static String http(String url, String cookie, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (cookie != null) {
            c.setRequestProperty("Cookie", cookie);
        }
        if (body != null) {
            // Turning on output makes HttpURLConnection send a POST; with no body the request
            // stays a GET.
            c.setDoOutput(true);
            c.getOutputStream().write(body.getBytes("UTF-8"));
        }
        // getInputStream throws IOException on an error status, so a failing server call fails the
        // test instead of returning a page.
        return new String(c.getInputStream().readAllBytes(), "UTF-8");
    }

    /**
     * Reads the user's record as the server holds it, independent of the app's screen; the tests
     * below read the xiubi balance, showid and fansnum from it.
     */
    private static JSONObject userinfo(int userid) throws Exception {
        return new JSONObject(http("https://www.live.example/index/show/userinfohome", null, "userid=" + userid));
    }

    @Test
    public void myPageShowsProfileLevelsBalancesAndFollows() {
        AppDriver app = mine("13800000121");
        assertEquals("Ivy", txt(app, "tv_username"));
        assertEquals("ID:88121", txt(app, "txt_userid"));
        assertEquals("1", txt(app, "txt_followings"));
        assertEquals("1", txt(app, "txt_fans"));
        assertEquals("1234", txt(app, "txt_my_account"));
        assertEquals("56", txt(app, "txt_my_sliver"));
        assertEquals(res("drawable", "rich_3"), drawableOf(app, "img_my_level")); // spent 20000: rich level 3
        assertEquals(R.drawable.vip3, drawableOf(app, "img_vip"));
        assertEquals(View.GONE, app.activity().findViewById(R.id.img_my_zlevel).getVisibility());
        assertTrue(app.find("img_contributor_1").isShown());
    }

    /** Holds the app's requests, as a slow network would, until the returned list's are run. */
    private static List<Runnable> slowNetwork() {
        // From here on, each AsyncTask the app submits is appended to held instead of running, and
        // nothing is sent until the test runs the list.
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        return held;
    }

    @Test
    public void leavingTheAppBeforeTheProfileArrives() {
        // Signs in without opening the mine tab yet, so the tab's own request is the one caught by
        // the held executor.
        AppDriver app = new AppDriver().signIn("13800000121", "123456").settle(2000);
        List<Runnable> held = slowNetwork();
        app.run("click:mine_btn").run("back").run("back"); // the second press exits
        // After both presses no activity is left, and this is the state the late replies must
        // meet.
        assertEquals(null, app.activity());
        // Running the held tasks and then idling the main looper delivers their results after the
        // activity has finished; the test passes as long as neither step throws.
        held.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void userHomeEditedOrClosedBeforeItsProfileArrives() {
        AppDriver app = mine("13800000121");
        List<Runnable> held = slowNetwork();
        app.run("click:edit_user_info_layout").run("click:home_page_edit"); // no profile to edit yet
        // The edit page must not open without a profile, so its hometown field is absent from the
        // screen dump.
        assertFalse(app.screen(), app.screen().contains("hometown_edit"));
        app.run("back");
        // The replies arrive only after back, so the page they were for has already closed; the
        // hall must still be the current activity.
        held.forEach(Runnable::run);
        app.settle(500);
        assertEquals("HallActivity", app.activity().getClass().getSimpleName());
    }

    @Test
    public void profileEditsAreSavedAndShownAfterRefresh() throws Exception {
        AppDriver app = mine("13800000122");
        app.run("click:edit_user_info_layout").run("click:home_page_edit");

        // A blank nickname, a single space, is refused with a toast and the shown nickname keeps
        // its seeded value; only a real value replaces it.
        app.run("click:nickname_edit").run("text:edit_info= ").run("click:btn_save");
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals("Rex", txt(app, "txt_nickname"));
        app.run("text:edit_info=Rex2").run("click:btn_save");
        assertEquals("Rex2", txt(app, "txt_nickname"));
        app.run("click:description_edit").run("text:edit_info=hello").run("click:btn_save");
        app.run("click:profession_edit").run("text:edit_info=dev").run("click:btn_save");
        app.run("click:user_stature").run("text:edit_info=180").run("click:btn_save");
        // Picks the entry at index 2 of the constellation list; the later check compares against
        // the same index of the string array resource rather than a literal.
        app.run("click:user_constellation").run("item:lv_constellation:2");
        app.run("click:gender_edit").run("click:rb_female").run("click:btn_save");
        assertEquals("女", txt(app, "txt_gender"));
        app.run("click:hometown_edit").run("back").run("back"); // left without a pick: the location stays
        assertEquals("HallActivity", app.activity().getClass().getSimpleName());
        // Choosing a city and then tapping the root view outside the picker commits the pick.
        app.run("click:hometown_edit").run("clicktext:上海").run("click:rootview");
        assertEquals("上海", txt(app, "txt_hometown"));

        // the avatar: the system answers the gallery pick and the crop
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Permission and mounted storage are set up before the gallery tap, because the steps
        // below expect the pick to have been started.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app.run("click:portrait_edit").run("click:tv_select_gallery");
        Uri picked = Uri.parse("content://media/external/images/media/1");
        Activity hall = app.activity();
        // receiveResult delivers a result only to an intent the activity started for a result that
        // filter-equals the one given, so action, data and type must match what the app sent; the
        // crop is matched the same way against the picked URI, and its result carries a 30x30
        // bitmap in the data extra.
        shadowOf(hall).receiveResult(new Intent(Intent.ACTION_PICK).setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*"),
                Activity.RESULT_OK, new Intent().setData(picked));
        shadowOf(hall).receiveResult(new Intent("com.android.camera.action.CROP").setDataAndType(picked, "image/*"),
                Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888)));
        // After the upload settles, the server's avatar address for this user must answer as a
        // JPEG, which shows that the cropped bitmap was sent and stored.
        app.settle(3000);
        HttpURLConnection avatar = (HttpURLConnection) new URL("https://www.live.example/uc_server/avatar.php?uid=10122").openConnection();
        assertEquals("image/jpeg", avatar.getContentType());

        // Reopening the user info page checks that the saved values are shown when the page is
        // built again.
        app.run("click:back").run("click:iv_home_page_back").run("click:edit_user_info_layout");
        assertEquals("hello", txt(app, "sign"));
        assertEquals("dev", txt(app, "profession"));
        assertEquals("180", txt(app, "shencai"));
        assertEquals("上海", txt(app, "home_town"));
        assertEquals(RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.dialogs1_constellations)[2], txt(app, "constellation"));

        // A restart signs in from scratch, so the nickname and the female gender icon checked here
        // must come from the stored profile.
        app.run("restart").settle(2000).run("click:mine_btn");
        assertEquals("Rex2", txt(app, "tv_username"));
        assertEquals(R.drawable.global_icon_female, drawableOf(app, "img_gender"));
    }

    @Test
    public void rechargeOpensThePayPageAndCreditsNothing() throws Exception {
        AppDriver app = mine("13800000121");
        app.run("click:btn_my_account");
        WebView web = (WebView) app.find("webview");
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals("https://www.live.example/mobile/pay.html", url);
        // the page knows the user through the app's session; paying there credits nothing
        String cookie = CookieManager.getInstance().getCookie(url);
        // The WebView's cookie for the pay URL is replayed on plain requests: the GET must name
        // the user with balance 1234, and a POST of money=6 must answer that nothing was
        // recharged.
        assertTrue(http(url, cookie, null).contains("Ivy 当前余额：1234"));
        assertTrue(http(url, cookie, "money=6").contains("未充值"));
        app.run("back");
        // After back, the shown balance is still 1234, the same as before the POST.
        assertEquals("1234", txt(app, "txt_my_account"));
    }

    @Test
    public void billsListGiftsConsumptionAndRecharges() {
        AppDriver app = mine("13800000123").run("click:btn_my_zhangdan");
        assertEquals("BillActivity", app.activity().getClass().getSimpleName());
        TabLayout tabs = (TabLayout) app.find("tab_layout");
        assertTrue(app.screen(), app.screen().contains("\"Ivy\"") && app.screen().contains("玫瑰 x1")); // sent
        assertFalse(app.screen(), app.screen().contains("棒棒糖 x3")); // sent ten days ago: not today's
        ((TabLayout) app.find("time_tab_layout")).getTabAt(3).select(); // the last 30 days
        // Selecting time tab 3 widens the range; the settle lets the reloaded list replace today's
        // before the screen is read.
        app.settle(1500);
        assertTrue(app.screen(), app.screen().contains("棒棒糖 x3") && app.screen().contains("玫瑰 x1"));
        tabs.getTabAt(1).select();
        app.settle(1500);
        assertTrue(app.screen(), app.screen().contains("玫瑰 x2")); // received
        tabs.getTabAt(2).select();
        app.settle(1500);
        // The records list is found by its adapter class inside the fragment container. Both reads
        // scroll to the last adapter position, the oldest record, and the amount is checked by
        // prefix, so whatever the row shows after -300 does not matter.
        RecyclerView records = list(app.find("fragment_container"), GiftRecordAdapter.class);
        assertEquals("送礼物", ((TextView) row(app, records, records.getAdapter().getItemCount() - 1, "txt_title")).getText().toString()); // the oldest
        assertTrue(((TextView) row(app, records, records.getAdapter().getItemCount() - 1, "txt_amount")).getText().toString().startsWith("-300")); // the range stays
        tabs.getTabAt(3).select();
        app.settle(1500);
        assertTrue(app.screen(), app.screen().contains("暂无记录"));
    }

    @Test
    public void exchangeMovesBalancesAtTheServersRatesAndRefusesMoreThanHeld() {
        AppDriver app = mine("13800000123");
        // Both balances are read from the screen first, so every expected value below is an offset
        // from them rather than a fixed number.
        long coins = num(app, "txt_my_account"), xiudou = num(app, "txt_my_sliver");
        app.run("click:btn_my_tixian").run("click:btn_duihuan");
        // Asking for one more than held is refused with a message, which is dismissed with its
        // confirm button before the valid amount of 100 is entered.
        app.run("text:edit_midou=" + (xiudou + 1)).run("click:btn_duihuan");
        assertTrue(app.screen(), app.screen().contains("兑换数量不正确"));
        app.run("clicktext:确定").run("text:edit_midou=100").run("click:btn_duihuan");
        assertEquals(String.valueOf(coins + 90), txt(app, "txt_my_account")); // lilv 0.9
        assertEquals(String.valueOf(xiudou - 100), txt(app, "txt_my_sliver"));

        // txt_leijishouyi holds the second balance, xingguang, which has its own exchange button.
        long xingguang = num(app, "txt_leijishouyi");
        app.run("click:btn_duihuan_xingguang").run("text:edit_midou=" + (xingguang + 1)).run("click:btn_duihuan");
        assertTrue(app.screen(), app.screen().contains("兑换数量不正确"));
        app.run("clicktext:确定").run("text:edit_midou=50").run("click:btn_duihuan");
        assertEquals(String.valueOf(xingguang - 50), txt(app, "txt_leijishouyi"));
        // The coin offset is cumulative: 90 from the first exchange plus 50 from this one gives
        // 140.
        assertEquals(String.valueOf(coins + 140), txt(app, "txt_my_account")); // xingguangratio 1
    }

    @Test
    public void exchangeOfANumberPastTheLongRangeIsRefused() {
        AppDriver app = mine("13800000123").run("click:btn_my_tixian");
        // Twenty digits exceed Long.MAX_VALUE, 9223372036854775807, which has nineteen, so the
        // amount cannot be parsed as a long; both exchange kinds must answer with the same refusal
        // toast as an amount above the balance.
        app.run("click:btn_duihuan").run("text:edit_midou=99999999999999999999").run("click:btn_duihuan");
        assertEquals("兑换数量不正确", ShadowToast.getTextOfLatestToast());
        app.run("back").run("click:btn_duihuan_xingguang").run("text:edit_midou=99999999999999999999").run("click:btn_duihuan");
        assertEquals("兑换数量不正确", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withdrawalWithinTheBalanceIsRecordedAndShownInTheBills() {
        AppDriver app = mine("13800000123").run("click:btn_my_tixian").run("click:btn_tixian");
        assertEquals("WithdrawalsActivity", app.activity().getClass().getSimpleName());
        // The amount field opens filled with the withdrawable maximum, and the test takes that as
        // its bound.
        long max = num(app, "edit_tixian_jine");
        // Typing one more than the maximum is clamped back to it, e.g. with 50 held, typing 51
        // leaves 50.
        app.run("text:edit_tixian_jine=" + (max + 1));
        assertEquals(String.valueOf(max), txt(app, "edit_tixian_jine")); // no more than held
        app.run("text:edit_tixian_jine=99999999999999999999");
        assertEquals(String.valueOf(max), txt(app, "edit_tixian_jine")); // past the long range too
        // A small amount, 7, is accepted and reported as submitted.
        app.run("text:edit_tixian_jine=7").run("click:btn_tixian");
        assertTrue(app.screen(), app.screen().contains("提现申请已提交"));
        // The chain backs out to the mine tab and opens the bills, where tab 4 must then list the
        // new request as under review.
        app.run("back").run("back").run("click:back").run("click:btn_my_zhangdan");
        ((TabLayout) app.find("tab_layout")).getTabAt(4).select();
        app.settle(1500);
        assertTrue(app.screen(), app.screen().contains("审核中"));
    }

    @Test
    public void leavingBeforeTheWithdrawalsReply() {
        AppDriver app = mine("13800000123").run("click:btn_my_tixian").run("click:btn_tixian");
        List<Runnable> held = slowNetwork();
        // The withdrawal request is caught by the held executor and back leaves before its reply;
        // once the reply runs, the hall must still be the current activity.
        app.run("text:edit_tixian_jine=1").run("click:btn_tixian").run("back");
        held.forEach(Runnable::run);
        app.settle(500);
        assertEquals("HallActivity", app.activity().getClass().getSimpleName());
    }

    @Test
    public void withdrawalWithoutABankCardIsRefused() {
        // The withdrawal page answers this seeded phone with a bind-a-bank-card prompt, and
        // confirming the prompt returns to the hall.
        AppDriver app = mine("13800000006").run("click:btn_my_tixian").run("click:btn_tixian");
        assertTrue(app.screen(), app.screen().contains("请先绑定银行卡"));
        app.run("clicktext:确定");
        assertEquals("HallActivity", app.activity().getClass().getSimpleName());
    }

    @Test
    public void shopSellsCarsPrettyIdsAndVipForCoinsAndRefusesTooFew() throws Exception {
        // The balances follow from a start of 200000: the 500000 car is refused, the 30000 car
        // leaves 170000, ids 12345 and 66666 cost 20000 and 50000 and leave 100000, and the red
        // VIP then leaves 70000.
        AppDriver app = mine("13800000124").run("click:btn_my_vip");
        // Car rows are reached by adapter class inside the view pager, then by row position.
        RecyclerView cars = list(app.find("viewpager"), GridCarAdapter.class);
        row(app, cars, 4, "btn_car_buy").performClick(); // 飞碟, 500000
        app.settle(1500);
        assertTrue(app.screen(), app.screen().contains("余额不足"));
        row(app, cars, 1, "btn_car_buy").performClick(); // 小跑车, 30000
        app.settle(1500);
        assertEquals(170000, userinfo(10124).getLong("xiubi"));

        ((ViewPager) app.find("viewpager")).setCurrentItem(1);
        app.settle(1500);
        // After the pager switch the pretty-id list is a different RecyclerView, so it is found
        // anew each time; buying 12345 makes it the shown ID at once.
        row(app, list(app.find("viewpager"), GridShowIDAdapter.class), 2, "btn_cute_num_item_buy").performClick(); // 12345, 20000
        app.settle(2000);
        assertEquals("ID:12345", ((TextView) app.activity().findViewById(R.id.txt_userid)).getText().toString());
        row(app, list(app.find("viewpager"), GridShowIDAdapter.class), 0, "btn_cute_num_item_buy").performClick(); // 66666, 50000
        app.settle(2000);
        // apply switches back to an id already owned, so no coins move; both the server's showid
        // and the shown ID must be 12345.
        row(app, list(app.find("viewpager"), GridShowIDAdapter.class), 2, "btn_cute_num_item_apply").performClick(); // back to 12345
        app.settle(2000);
        assertEquals(12345, userinfo(10124).getInt("showid"));
        assertEquals("ID:12345", ((TextView) app.activity().findViewById(R.id.txt_userid)).getText().toString());

        // The server balance is read before the confirm dialog is dismissed, so the VIP charge has
        // already been made by then.
        app.run("click:btn_buy_red_vip");
        assertEquals(70000, userinfo(10124).getLong("xiubi"));
        app.run("clicktext:确定").run("click:back");
        // Back on the mine tab the icon is vip2, and reopening the shop shows the bought car's
        // button as in use.
        assertEquals(R.drawable.vip2, drawableOf(app, "img_vip"));
        app.run("click:btn_my_vip").settle(2000);
        assertEquals("使用中", ((TextView) row(app, list(app.find("viewpager"), GridCarAdapter.class), 1, "btn_car_buy")).getText().toString());
    }

    @Test
    public void closingTheShopBeforeTheCarsReply() {
        AppDriver app = mine("13800000121").run("click:btn_my_vip");
        List<Runnable> held = slowNetwork();
        // The purchase request is held and the shop is closed before its reply, so the
        // insufficient-balance answer arrives after the shop is gone and the hall must survive it.
        row(app, list(app.find("viewpager"), GridCarAdapter.class), 4, "btn_car_buy").performClick(); // 飞碟, more than Ivy has
        app.run("back");
        held.forEach(Runnable::run);
        app.settle(500);
        assertEquals("HallActivity", app.activity().getClass().getSimpleName());
    }

    @Test
    public void settingsAreKeptForSplashAndSignOutReturnsToLogin() {
        AppDriver app = mine("13800000121").run("click:btn_no_disturb").run("click:switch_pingbi_car");
        // Turning the car-effect switch on sets the static Config flag right away.
        assertTrue(Config.pingbiCarTexiao);
        app.run("click:btn_logout");
        assertEquals("LoginActivity", app.activity().getClass().getSimpleName());

        // Clearing the flag by hand before the restart means it can only be true again if the
        // splash reads it back from storage, not because it survived in memory.
        Config.pingbiCarTexiao = false;
        app.run("restart").settle(2000);
        assertTrue(Config.pingbiCarTexiao);
        assertEquals("LoginActivity", app.activity().getClass().getSimpleName());
        // Signed out, the restart lands on login, and the privacy authorization prompt is not
        // shown again.
        assertFalse(app.screen().contains("隐私政策授权提示"));
    }

    @Test
    public void historyListsVisitedRoomsAndOpensThemAgain() {
        AppDriver app = new AppDriver().signIn("13800000121", "123456").settle(2000);
        app.run("click:img_search").run("text:edit=Lily").settle(1500).run("item:listview:0").settle(2000);
        assertEquals("Player", app.activity().getClass().getSimpleName());
        // Entering the room through search is what puts it in the history; back and btn_cancel
        // leave the room before the mine tab is opened.
        app.run("back").run("click:btn_cancel").run("click:mine_btn").run("click:btn_history");
        assertTrue(app.screen(), app.screen().contains("Lily"));
        app.run("item:recyclerView:0");
        assertEquals("Player", app.activity().getClass().getSimpleName());
    }

    @Test
    public void userHomeFollowsUnfollowsAndListsContributors() throws Exception {
        AppDriver app = new AppDriver().signIn("13800000124", "123456").settle(2000);
        app.run("click:img_search").run("text:edit=Zoe").settle(1500).run("item:listview:0").settle(2000);
        assertEquals("Zoe", txt(app, "tv_username"));
        // The fan count is read from the server before any tap, so the checks below are offsets
        // from it.
        int fans = userinfo(10123).getInt("fansnum");
        assertEquals("关注", txt(app, "tv_home_page_follow"));
        app.run("click:ll_home_page_follow_container");
        assertEquals("已关注", txt(app, "tv_home_page_follow"));
        // Following adds exactly one fan on the server, and unfollowing removes it again, so the
        // count returns to its first value.
        assertEquals(fans + 1, userinfo(10123).getInt("fansnum"));
        app.run("click:ll_home_page_follow_container");
        assertEquals("关注", txt(app, "tv_home_page_follow"));
        assertEquals(fans, userinfo(10123).getInt("fansnum"));
        app.run("click:userhome_gift_contributors");
        assertTrue(app.screen(), app.screen().contains("贡献：20秀币"));
    }

    @Test
    public void userHomeShareNamesTheApp() {
        AppDriver app = mine("13800000121").run("click:edit_user_info_layout").run("click:iv_home_page_share");
        // The share text is the first log entry under the OnekeyShare tag, as kept by ShadowLog;
        // the expected text takes app_name from resources, so it follows the app's own string.
        String shared = org.robolectric.shadows.ShadowLog.getLogsForTag("OnekeyShare").get(0).msg;
        assertTrue(shared, shared.contains("Ivy正在" + app.activity().getString(R.string.app_name) + "，快来看看"));
    }
}
