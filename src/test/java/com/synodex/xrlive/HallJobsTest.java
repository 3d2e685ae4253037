/*
 * Robolectric tests of the hall and the screens reached from it: opening rooms, banner links, the
 * follow tab, ranks and week star, search, recreation, late replies, the update check and applying
 * to go live. Most cases sign in a seeded account through AppDriver, tap views by id or by shown
 * text, and settle so server replies arrive. They then read the top activity's class name, its
 * intent extras or the screen text. The tap and texts helpers walk the view tree, and addIcon
 * reads a shadow drawable's source resource id.
 */
package com.synodex.xrlive;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The hall and what is reached from it: lists, follow, ranks, search, update check and going live. */
@RunWith(RobolectricTestRunner.class)
public class HallJobsTest {

    /** Taps the row that shows this text (the hidden hall tab holds views with the same ids). */
    private static boolean tap(View v, String text) {
        // Only a shown TextView matches, so the identical rows in the hidden tab are skipped. From
        // the match, the walk climbs to the nearest ancestor that has a click listener and clicks
        // that view.
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().equals(text)) {
            while (!v.hasOnClickListeners()) {
                v = (View) v.getParent();
            }
            return v.performClick();
        }
        // The search is depth-first in child order and stops at the first match, so of two shown
        // rows with the same text only the earlier one is tapped.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (tap(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        // False when no shown view carries the text; the follow-tab case does not check the
        // result.
        return false;
    }

    /** The texts that a view and its children show. */
    private static String texts(View v) {
        // A TextView adds its text and a newline, and any other view starts empty, so a row
        // holding labels A and B yields "A\nB\n".
        StringBuilder sb = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() + "\n" : "");
        // The instanceof test sits in the loop condition, so a leaf view ends the loop at once and
        // adds only its own text.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            sb.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    private static int addIcon(AppDriver app) {
        // Reads, through the drawable's shadow, which resource the first result row's add icon was
        // made from, so the follow state can be compared with R.drawable ids.
        return shadowOf(((ImageView) app.find("listview").findViewById(R.id.img_add)).getDrawable()).getCreatedFromResId();
    }

    private static String top(AppDriver app) {
        return app.activity().getClass().getSimpleName();
    }

    @Test
    public void hallShowsBannerTabsAndRoomsAndOpensThem() {
        AppDriver app = new AppDriver().signIn("13800000005", "123456"); // Sam: noble 25, hidden entry
        String s = app.screen();
        // The screen text is checked for the banner pager's id as well as for the tab labels.
        assertTrue(s, s.contains("adv_roll_pager_view") && s.contains("唱歌") && s.contains("聊天"));
        assertTrue(s, s.contains("多人互动") && s.contains("音乐大厅"));

        ViewGroup titles = (ViewGroup) app.find("category_title_container");
        // Tapping the third title must move the list pager to page 2. Tapping the first title
        // brings it back, so the later steps see the first tab.
        titles.getChildAt(2).performClick();
        app.settle(1500);
        assertEquals(2, ((ViewPager) app.find("list_pager")).getCurrentItem());
        titles.getChildAt(0).performClick();
        app.settle(1500);

        // MotionEvent.obtain(downTime, eventTime, action, x, y, meta): a DOWN (0) at y 10, MOVEs
        // (2) to y 300 and y 600, then an UP (1) at y 600. This is a 590-pixel pull-down that
        // starts a refresh, after which the hall list must still be shown.
        app.find("twinklingRefreshLayout").dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, 0, 100, 10, 0));
        app.find("twinklingRefreshLayout").dispatchTouchEvent(android.view.MotionEvent.obtain(0, 30, 2, 100, 300, 0));
        app.find("twinklingRefreshLayout").dispatchTouchEvent(android.view.MotionEvent.obtain(0, 50, 2, 100, 600, 0));
        app.find("twinklingRefreshLayout").dispatchTouchEvent(android.view.MotionEvent.obtain(0, 100, 1, 100, 600, 0));
        app.settle(2000);
        assertTrue(app.screen(), app.screen().contains("音乐大厅"));

        // The second row of the hall list opens room 1001 with the hidden-entry extra off.
        app.run("item:hallListView:1");
        assertEquals(app.screen(), "RoomActivity", top(app));
        assertEquals("1001", app.activity().getIntent().getStringExtra("roomid"));
        assertFalse(app.activity().getIntent().getBooleanExtra("yinshen", false));
        // Finishing the room and settling brings the hall back on top, so its hidden-entry button
        // can be tapped.
        app.activity().finish();
        app.settle(1500);

        // The hidden entry opens the same room activity, this time with the yinshen extra true.
        app.run("click:btn_yinshen");
        assertEquals(app.screen(), "RoomActivity", top(app));
        assertTrue(app.activity().getIntent().getBooleanExtra("yinshen", false));
    }

    @Test
    public void bannerLinkThatNoAppOpensLeavesTheHallAsItWas() {
        AppDriver app = new AppDriver().signIn("13800000005", "123456");
        // With checkActivities(true), starting an activity that nothing resolves throws. The case
        // passes only if the banner tap copes with that and the hall stays on top.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no browser on this device
        ((ViewGroup) ((ViewGroup) app.find("adv_roll_pager_view")).getChildAt(0)).getChildAt(0).performClick();
        app.settle(500);
        assertEquals("HallActivity", top(app));
    }

    @Test
    public void followTabOpensFollowedAnchorInPlayer() {
        AppDriver app = new AppDriver().signIn("13800000003", "123456"); // Tom follows Lily and Kai
        // The follow tab lists the rooms of followed anchors, and the row is then tapped by its
        // title text.
        app.run("click:follow_btn");
        assertTrue(app.screen(), app.screen().contains("Lily的歌房"));
        tap(app.activity().getWindow().getDecorView(), "Lily的歌房");
        app.settle(1500);
        // A followed anchor who is live opens in Player.
        assertEquals(app.screen(), "Player", top(app));
    }

    @Test
    public void emptyFollowTabLeadsBackToHall() {
        AppDriver app = new AppDriver().signIn("13800000011", "123456"); // Zed follows nobody
        app.run("click:follow_btn");
        // With nothing followed, the tab's go-to-hall button must select the hall tab button again
        // and show the hall list.
        app.run("click:btn_follow_go_hall");
        assertTrue(app.find("index_btn").isSelected());
        assertTrue(app.screen(), app.screen().contains("音乐大厅"));
    }

    @Test
    public void ranksTabShowsRanksAndWeekStarFromTheGifts() {
        // A second account joins a room through the chat peer and gives a gift before the app
        // starts, so the rich list and the week star have this gift to show.
        RoomPeer leo = new RoomPeer("13800000008").join(10001, false);
        leo.gift(2, 1);
        leo.close();
        AppDriver app = new AppDriver().signIn("13800000004", "123456");
        app.run("click:fujin_btn").run("click:btn_rank");
        assertTrue(app.screen(), app.screen().contains("主播榜") && app.screen().contains("Lily"));
        // Switching to the rich list by its label must show the giver from the gift above.
        app.run("clicktext:富豪榜").settle(1500);
        assertTrue(app.screen(), app.screen().contains("Leo"));
        app.run("back").run("click:btn_weekstar");
        // texts() reads only the list's own views, so names shown elsewhere on the screen cannot
        // make the check pass.
        String week = texts(app.find("listview"));
        // This week's list must show the gift and its receiver from this test, and not the
        // receiver of the older gift.
        assertTrue(week, week.contains("棒棒糖") && week.contains("Lily") && !week.contains("Ivy"));
        app.run("clicktext:上周"); // Zoe's gift to Ivy, ten days ago
        String lastWeek = texts(app.find("listview"));
        // Last week's list swaps the two: the older receiver is shown and this week's is not.
        assertTrue(lastWeek, lastWeek.contains("棒棒糖") && lastWeek.contains("Ivy") && !lastWeek.contains("Lily"));
    }

    @Test
    public void searchFindsFollowsAndOpensUsers() {
        AppDriver app = new AppDriver().signIn("13800000003", "123456");
        app.run("click:img_search");
        assertEquals("SearchActivity", top(app));
        assertTrue(app.screen(), app.screen().contains("Lily"));

        app.run("text:edit=Amy");
        assertTrue(app.screen(), app.screen().contains("Amy"));
        // The first result row's add icon toggles following, and its drawable tells followed
        // (button_choose_on) from not followed (button_choose_add).
        app.find("listview").findViewById(R.id.img_add).performClick();
        app.settle(1500);
        assertEquals(R.drawable.button_choose_on, addIcon(app));
        app.find("listview").findViewById(R.id.img_add).performClick(); // and back, leaving Amy's fans as they were
        app.settle(1500);
        assertEquals(R.drawable.button_choose_add, addIcon(app));

        app.run("item:listview:0"); // not live: her home page
        assertTrue(app.screen(), app.screen().contains("88004"));
        app.run("back");

        app.run("text:edit=88001"); // Lily by id, live: her room
        app.run("item:listview:0");
        assertEquals(app.screen(), "Player", top(app));
        app.activity().finish();
        app.settle(1000);

        // A single space counts as an empty search: the delete button hides and the default
        // recycler view comes back.
        app.run("text:edit= ");
        assertFalse(app.find("btn_del").isShown());
        assertTrue(app.screen(), app.screen().contains("recyclerView"));
    }

    @Test
    public void recreatedHallAndSearchShowOnePage() {
        new AppDriver().start(); // the last test's screens and shared dialogs go
        for (Class<? extends FragmentActivity> c : Arrays.asList(HallActivity.class, SearchActivity.class)) {
            // setup() and then recreate() rebuild the activity as a configuration change does, so
            // fragments restored by the system meet the ones the new activity adds.
            ActivityController<? extends FragmentActivity> ac = Robolectric.buildActivity(c).setup().recreate();
            // Fragments with id 0 are not placed in a container, for example dialogs, and are left
            // out. Exactly one container fragment may be visible afterwards.
            long shown = ac.get().getSupportFragmentManager().getFragments().stream().filter(f -> f.getId() != 0 && !f.isHidden()).count();
            assertEquals(c.getSimpleName(), 1, shown);
        }
    }

    @Test
    public void closingTheHallOrTheWeekStarBeforeItsReply() {
        AppDriver app = new AppDriver().signIn("13800000004", "123456").run("click:fujin_btn");
        List<Runnable> held = new ArrayList<>();
        // Queuing AsyncTask work in the list instead of running it holds every reply until the
        // screens that asked for it are closed.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        app.run("click:btn_weekstar").run("back");
        // A second hall is built and destroyed, so the queued work finishes against a destroyed
        // activity too.
        Robolectric.buildActivity(HallActivity.class).setup().destroy();
        // Running the held tasks now delivers their replies late; the case passes if nothing
        // throws and a hall stays on top.
        held.forEach(Runnable::run);
        app.settle(500);
        assertEquals("HallActivity", app.activity().getClass().getSimpleName());
    }

    @Test
    public void newerServerVersionOffersDownloadSameVersionSaysNothing() throws Exception {
        AppDriver app = new AppDriver().signIn("13800000004", "123456");
        // The installed version matches the server's, so no update dialog may appear.
        assertFalse(app.screen(), app.screen().contains("发现新版本"));

        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(pkg);
        // A versionCode of 0 is below the server's version, so the check after the restart must
        // offer the update.
        info.versionCode = 0;
        app.run("restart").settle(2000);
        assertTrue(app.screen(), app.screen().contains("发现新版本"));
        // Confirming downloads the package to qufeng.apk in the external files folder, and its
        // body must begin with the text the server sends.
        app.run("clicktext:确定").settle(3000);
        File apk = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "qufeng.apk");
        assertTrue(apk.exists());
        assertTrue(new String(Files.readAllBytes(apk.toPath()), "UTF-8").startsWith("xrlive package"));
    }

    @Test
    public void anchorGoesLive() {
        AppDriver app = new AppDriver().signIn("13800000009", "123456"); // Yoyo: other tests need Lily live
        app.settle(1500);
        app.run("click:live_btn");
        assertEquals(app.screen(), "LiveActivity", top(app));
    }

    @Test
    public void refusedApplicantReappliesThenWaits() throws Exception {
        AppDriver app = new AppDriver().signIn("13800000011", "123456"); // Zed: application refused
        app.settle(1500);
        app.run("click:live_btn");
        // The refused application shows a dialog, and confirming it opens the bank form filled in
        // with the card number and real name the server stored.
        assertTrue(app.screen(), app.screen().contains("未通过审核"));
        app.run("clicktext:确定");
        assertEquals(app.screen(), "PerfechBackcardActivity", top(app));
        assertEquals("6217000010001234567", ((TextView) app.find("id_bank_card_text")).getText().toString());
        assertEquals("周悦", ((TextView) app.find("realname_et")).getText().toString());

        app.run("click:next_step_tv");
        assertEquals(app.screen(), "UploadStarIDCardActivity", top(app));
        app.run("click:btn_submit");
        assertEquals("UploadStarIDCardActivity", top(app)); // no pictures yet
        // Pass 0 stands for the front picture and pass 1 for the back. Each pass hands
        // onActivityResult a drawable resource URI as the picked image, using the pass number as
        // the request code.
        for (int i = 0; i < 2; i++) {
            app.run("click:" + (i == 0 ? "idcard_front" : "idcard_back"));
            Uri picked = Uri.parse("android.resource://" + app.activity().getPackageName() + "/" + R.drawable.global_icon_male);
            ((UploadStarIDCardActivity) app.activity()).onActivityResult(i, Activity.RESULT_OK, new Intent().setData(picked));
        }
        // With both pictures present, submitting returns to the hall.
        app.run("click:btn_submit").settle(2000);
        assertEquals(app.screen(), "HallActivity", top(app));

        // After a restart, the go-live button must report the application as under review.
        app.run("restart").settle(3000);
        app.run("click:live_btn");
        assertTrue(app.screen(), app.screen().contains("审核中"));
    }

    @Test
    public void applyNextWithoutTheFormDataStaysPut() {
        Activity apply = Robolectric.buildActivity(PerfechBackcardActivity.class).setup().get(); // signed out: no data comes
        apply.findViewById(R.id.next_step_tv).performClick();
        // A null next started activity means the tap opened no screen.
        assertNull(shadowOf(apply).getNextStartedActivity());
    }
}
