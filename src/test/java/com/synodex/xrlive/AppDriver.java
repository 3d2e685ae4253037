/*
 * Runs the app in Robolectric tests and acts on its screens as the system and a user would. Three
 * index-aligned lists model the back stack. launch pushes an activity with its request code and
 * intent, and followOnce pops finished ones and hands results to the new top. settle advances the
 * main looper in 20 ms steps and calls followActivities after each step so started activities,
 * permission requests and finishes are handled as they appear. run parses a command, finds its
 * target through find or findText over roots(), then settles. screen, render and screenshot read
 * the same roots. The static last lets a new test tear down the previous test's app before
 * starting.
 */
package com.synodex.xrlive;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.synodex.xrlive.dialog.MyAlertDialog;
import com.synodex.xrlive.dialog.UserinfoDialog;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the system for the app under Robolectric: starts the launcher activity, starts every activity the app
 * starts (handing results back), runs the main looper while the app's background work lands, answers each
 * permission request as a user tapping Allow, shows the app's toasts, and acts on the screen as a user would
 * with script commands:
 * click:ID, clicktext:TEXT, text:ID=VALUE, item:ID:INDEX, back, wait:MS, restart, shot:NAME, print.
 */
public class AppDriver {
    /**
     * The driver of the most recent start(), whose activities the next start() destroys.
     */
    private static AppDriver last;
    /**
     * stack, requestCodes and intents are always added and removed together at the same index, so
     * index i describes one activity in all three.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Integer> requestCodes = new ArrayList<>();
    private final List<Intent> intents = new ArrayList<>();
    /**
     * Permission requests already granted, so a request still reported as the last one is not
     * answered twice.
     */
    private final List<ShadowActivity.PermissionsRequest> answered = new ArrayList<>();
    /**
     * How many shown toasts toasts() has already returned.
     */
    private int toastsSeen;

    public AppDriver start() {
        // the app of the test before ends as a process would: its screens close (and with them its sockets)
        if (last != null && last != this) {
            // Walks from top to bottom. Only the top activity is resumed, so only it is paused and
            // stopped before destroy; launch already stopped the ones below.
            for (int i = last.stack.size() - 1; i >= 0; i--) {
                try {
                    ActivityController<? extends Activity> ac = last.stack.get(i);
                    (i == last.stack.size() - 1 ? ac.pause().stop() : ac).destroy();
                } catch (RuntimeException e) {
                    // already gone with that test
                }
            }
            last.stack.clear();
        }
        last = this;
        // a new process starts without the app's shared dialogs; Robolectric keeps app classes and their statics
        // from one test to the next
        try {
            // These dialogs live in statics that outlast a test, so they are disposed before the
            // new app starts.
            UserinfoDialog.dispose();
            MyAlertDialog.disposeAlertDialog();
        } catch (RuntimeException e) {
            // their window went with the last test's activity
        }
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Falls back to Splash when the manifest gives no launcher intent.
        if (intent == null) {
            intent = new Intent(Intent.ACTION_MAIN).setClassName(RuntimeEnvironment.getApplication(), Splash.class.getName());
        }
        // -1 marks an activity started without expecting a result.
        launch(intent, -1);
        settle(1500);
        return this;
    }

    /** Starts the app, agrees to the privacy notice and signs in with a phone account, as a user does. */
    public AppDriver signIn(String phone, String password) {
        start();
        run("clicktext:同意");
        run("click:radio_xieyi");
        run("click:btn_phone_third");
        run("text:edit_username=" + phone);
        run("text:edit_password=" + password);
        return run("click:btn_login");
    }

    @SuppressWarnings("unchecked")
    private void launch(Intent intent, int requestCode) {
        try {
            ComponentName c = intent.getComponent();
            // The intent must carry an explicit component; followOnce launches only intents that
            // have one.
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(c.getClassName());
            if (!stack.isEmpty()) {
                // Pauses and stops the current top first, as the system does before showing a new
                // activity.
                top().pause().stop();
            }
            // setup() runs create through resume, and visible() attaches the window so views get
            // laid out and drawn.
            ActivityController<? extends Activity> ac = Robolectric.buildActivity(cls, intent).setup().visible();
            stack.add(ac);
            requestCodes.add(requestCode);
            intents.add(intent);
            System.out.println("[app] started " + cls.getSimpleName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private ActivityController<? extends Activity> top() {
        return stack.get(stack.size() - 1);
    }

    public Activity activity() {
        // The top activity, or null when every activity has finished.
        return stack.isEmpty() ? null : top().get();
    }

    /** Runs the main looper for about ms milliseconds, following activity starts and finishes. */
    public AppDriver settle(long ms) {
        // the app's clock moves by ms in steps, each given real time too, so delayed posts run and background work lands
        for (long passed = 0; passed < ms && !stack.isEmpty(); passed += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            followActivities();
            try {
                // Real sleep lets the app's background threads make progress between looper steps.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        // render reads roots().get(0), so it needs an activity on the stack.
        if (!stack.isEmpty()) {
            render(); // a frame, as the system draws one: scrolls (a ViewPager's page change) move on in drawing
        }
        shadowOf(Looper.getMainLooper()).idle(); // and the traversals that drawing asked for
        return this;
    }

    private void followActivities() {
        // Repeats because one change, such as a new activity's onCreate, can start, request or
        // finish more.
        while (followOnce()) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Returns true if it answered a permission, launched an activity or removed a finished one.
     */
    private boolean followOnce() {
        boolean changed = false;
        List<ShadowActivity.IntentForResult> forResults = new ArrayList<>();
        // For-result starts are collected from every activity first, so app-level starts below can
        // be matched to their request codes.
        for (ActivityController<? extends Activity> ac : new ArrayList<>(stack)) {
            ShadowActivity.IntentForResult next;
            while ((next = shadowOf(ac.get()).getNextStartedActivityForResult()) != null) {
                forResults.add(next);
            }
        }
        for (ActivityController<? extends Activity> ac : new ArrayList<>(stack)) {
            // Only each activity's most recent permission request is seen.
            ShadowActivity.PermissionsRequest asked = shadowOf(ac.get()).getLastRequestedPermission();
            if (asked != null && !answered.contains(asked)) { // the user taps Allow
                answered.add(asked);
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
                ac.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                        new int[asked.requestedPermissions.length]); // all PERMISSION_GRANTED
                System.out.println("[app] allowed " + String.join(", ", asked.requestedPermissions));
                changed = true;
            }
        }
        Intent started;
        // Drains every start recorded on the application, whether or not it was for a result.
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            int requestCode = -1;
            for (ShadowActivity.IntentForResult r : forResults) {
                // Matches by identity, so the intent object started for a result must be the same
                // one recorded on the application.
                if (r.intent == started) {
                    requestCode = r.requestCode;
                }
            }
            // Intents without a component, such as an implicit view intent, are consumed but not
            // launched.
            if (started.getComponent() != null) {
                launch(started, requestCode);
                changed = true;
            }
        }
        // Walks from the top down so removing index i leaves lower indexes valid.
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> ac = stack.get(i);
            if (!ac.get().isFinishing()) {
                continue;
            }
            changed = true;
            ShadowActivity sa = shadowOf(ac.get());
            int requestCode = requestCodes.remove(i);
            Intent intent = intents.remove(i);
            stack.remove(i);
            // Compared after removal: with three activities, removing index 2 leaves a size of 2,
            // so it was the top.
            boolean wasTop = i == stack.size();
            if (wasTop) {
                ac.pause().stop();
            }
            ac.destroy();
            System.out.println("[app] finished " + ac.get().getClass().getSimpleName());
            // A result is handed back only when the finished activity was the top and was started
            // for a result; the new top is then restarted and resumed.
            if (wasTop && !stack.isEmpty()) {
                if (requestCode >= 0) {
                    shadowOf(top().get()).receiveResult(intent, sa.getResultCode(), sa.getResultIntent());
                }
                top().restart().resume();
            }
        }
        return changed;
    }

    /**
     * Order is the activity's decor, then shown dialogs, then visible popups; searches go last to
     * first, so popups and later dialogs win.
     */
    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        if (activity() != null) {
            roots.add(activity().getWindow().getDecorView());
        }
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.getWindow() != null) {
                roots.add(d.getWindow().getDecorView());
            }
        }
        // popup windows (menus) shown over them
        List<View> known = new ArrayList<>(roots);
        // Every activity's decor on the stack counts as known, so a stopped activity's window is
        // never mistaken for a popup.
        for (ActivityController<? extends Activity> ac : stack) {
            known.add(ac.get().getWindow().getDecorView());
        }
        try {
            // Reads the private list of every attached window root by reflection, because popups
            // are not reachable from an activity or dialog.
            Field views = WindowManagerGlobal.class.getDeclaredField("mViews");
            views.setAccessible(true);
            // Iterates over a copy so windows added or removed meanwhile do not break the loop.
            for (Object v : new ArrayList<>((List<?>) views.get(WindowManagerGlobal.getInstance()))) {
                View root = (View) v;
                if (!known.contains(root) && root.getClass().getName().contains("PopupDecorView") && root.isShown()) {
                    roots.add(root);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return roots;
    }

    /**
     * The view with this id name, searched in the dialogs first (last shown first), then the activity: one within
     * the window's visible area before one that is shown off it (a ViewPager's other pages), then a hidden one.
     */
    public View find(String idName) {
        // Looks the name up in the app's package first, then among the platform ids.
        int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(idName, "id", RuntimeEnvironment.getApplication().getPackageName());
        if (id == 0) {
            id = RuntimeEnvironment.getApplication().getResources().getIdentifier(idName, "id", "android");
        }
        List<View> roots = roots();
        // The first pass needs a shown view that is at least partly inside its window; the second
        // accepts any shown view.
        for (boolean onScreen : new boolean[] {true, false}) {
            for (int i = roots.size() - 1; i >= 0; i--) {
                View v = findShown(roots.get(i), id, onScreen);
                if (v != null) {
                    return v;
                }
            }
        }
        // Last resort: a matching view in a hidden subtree.
        for (int i = roots.size() - 1; i >= 0; i--) {
            View v = roots.get(i).findViewById(id);
            if (v != null) {
                return v; // there but hidden
            }
        }
        throw new AssertionError("no view with id " + idName + " on screen:\n" + screen());
    }

    private View findShown(View v, int id, boolean onScreen) {
        // isShown() is false if the view or any ancestor is not visible, so the whole subtree is
        // skipped.
        if (!v.isShown()) {
            return null;
        }
        if (v.getId() == id && (!onScreen || v.getGlobalVisibleRect(new Rect()))) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = findShown(((ViewGroup) v).getChildAt(i), id, onScreen);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** A tap on a list row lands on the outermost view of the row that listens for it. */
    private static void tap(View row) {
        // Breadth-first over the row, so the shallowest view with a click listener is clicked; if
        // none has one, nothing happens.
        List<View> queue = new ArrayList<>();
        queue.add(row);
        for (int i = 0; i < queue.size(); i++) {
            View v = queue.get(i);
            if (v.isShown() && v.hasOnClickListeners()) {
                v.performClick();
                return;
            }
            if (v instanceof ViewGroup) {
                for (int j = 0; j < ((ViewGroup) v).getChildCount(); j++) {
                    queue.add(((ViewGroup) v).getChildAt(j));
                }
            }
        }
    }

    private View findText(View v, String text) {
        if (!v.isShown()) {
            return null;
        }
        // Depth-first, and the shown text must match exactly once surrounding whitespace is
        // trimmed.
        if (v instanceof TextView && ((TextView) v).getText().toString().trim().equals(text)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = findText(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    public AppDriver run(String command) {
        System.out.println("[app] > " + command);
        // Splits at the first ':' only, so an argument may itself contain colons.
        String[] p = command.split(":", 2);
        String arg = p.length > 1 ? p[1] : "";
        switch (p[0]) {
            case "click": {
                View v = find(arg);
                // performClick is false when no listener ran; a view that is also not clickable
                // then gets a synthetic down and up at (1, 1).
                if (!v.performClick() && !v.isClickable()) { // a view that only listens for touches gets the touch
                    v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
                    v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
                }
                break;
            }
            case "clicktext": {
                View found = null;
                List<View> roots = roots();
                // The first match in the last root wins, matching find's order.
                for (int i = roots.size() - 1; i >= 0 && found == null; i--) {
                    found = findText(roots.get(i), arg);
                }
                if (found == null) {
                    throw new AssertionError("no view shows " + arg + ":\n" + screen());
                }
                // a tap on a text lands on the nearest view around it that listens for taps
                View target = found;
                // Climbs to the nearest ancestor with a click listener but stops below an
                // AdapterView, which handles row taps itself.
                while (!target.hasOnClickListeners() && target.getParent() instanceof View && !(target.getParent() instanceof AdapterView)) {
                    target = (View) target.getParent();
                }
                // A row with no listener inside a list is clicked as an item, at the position the
                // list reports for that row.
                if (!target.hasOnClickListeners() && target.getParent() instanceof AdapterView) { // a list row: the list hears it
                    AdapterView<?> av = (AdapterView<?>) target.getParent();
                    int position = av.getPositionForView(target);
                    av.performItemClick(target, position, av.getItemIdAtPosition(position));
                } else {
                    // If no view listens, it climbs from the text to the nearest clickable
                    // ancestor, or to the root if there is none.
                    if (!target.hasOnClickListeners()) { // none listens: the nearest clickable view around it (a tab)
                        target = found;
                        while (!target.isClickable() && target.getParent() instanceof View) {
                            target = (View) target.getParent();
                        }
                    }
                    target.performClick();
                }
                break;
            }
            case "text": {
                // Splits at the first '=' only, so the value may contain '='; a missing value sets
                // empty text.
                String[] kv = arg.split("=", 2);
                ((TextView) find(kv[0])).setText(kv.length > 1 ? kv[1] : "");
                break;
            }
            case "item": {
                String[] kv = arg.split(":", 2);
                View list = find(kv[0]);
                // index is an adapter position. For example, position 5 with the first visible at
                // 3 is child 2; a row that is not laid out gives null and fails.
                int index = Integer.parseInt(kv[1]);
                if (list instanceof AdapterView) {
                    AdapterView<?> av = (AdapterView<?>) list;
                    View child = av.getChildAt(index - av.getFirstVisiblePosition());
                    // An item click is sent only when the row itself handled no click.
                    if (!child.performClick()) {
                        av.performItemClick(child, index, av.getItemIdAtPosition(index));
                    }
                } else {
                    RecyclerView rv = (RecyclerView) list;
                    // Works only for a position whose view holder is bound; otherwise
                    // findViewHolderForAdapterPosition returns null.
                    View item = rv.findViewHolderForAdapterPosition(index).itemView;
                    tap(item);
                }
                break;
            }
            case "back": {
                List<Dialog> dialogs = ShadowDialog.getShownDialogs();
                // Back goes to the most recently shown dialog if it is still showing, otherwise to
                // the top activity.
                Dialog d = dialogs.isEmpty() ? null : dialogs.get(dialogs.size() - 1);
                if (d != null && d.isShowing()) {
                    d.onBackPressed();
                } else {
                    activity().onBackPressed();
                }
                break;
            }
            case "wait":
                // Returns directly, so the only settling is the requested time.
                settle(Long.parseLong(arg));
                return this;
            case "restart":
                // Finishes the top activity repeatedly, letting followActivities pop each one,
                // until none remain.
                while (!stack.isEmpty()) {
                    top().get().finish();
                    followActivities();
                }
                // Shown dialogs are forgotten before the fresh start.
                ShadowDialog.reset();
                start();
                return this;
            case "shot":
                screenshot(arg);
                return this;
            case "print":
                System.out.println(screen());
                return this;
            default:
                throw new IllegalArgumentException("unknown command " + command);
        }
        // Every acting command is followed by 1.5 s of settling, so its effects are on screen when
        // run returns.
        settle(1500);
        return this;
    }

    /** The toasts shown since the last call, one line each ("toast: TEXT"). */
    public String toasts() {
        StringBuilder sb = new StringBuilder();
        List<Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        // Math.min keeps the slice valid if the list has shrunk. For example, with 5 seen and 2
        // shown, the slice is empty and the count resets to 2.
        for (Toast t : shown.subList(Math.min(toastsSeen, shown.size()), shown.size())) {
            // Reads the shadow's private text field by reflection.
            sb.append("toast: ").append((String) ReflectionHelpers.getField(shadowOf(t), "text")).append('\n');
        }
        toastsSeen = shown.size();
        return sb.toString();
    }

    /** The visible view tree of the screen (activity, then dialogs), with the texts shown. */
    public String screen() {
        StringBuilder sb = new StringBuilder();
        sb.append("=== ").append(activity() == null ? "(no activity)" : activity().getClass().getSimpleName()).append('\n');
        for (View root : roots()) {
            dump(root, 0, sb);
        }
        return sb.toString();
    }

    private void dump(View v, int depth, StringBuilder sb) {
        // Views that are INVISIBLE or GONE are skipped along with their subtrees.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        for (int i = 0; i < depth; i++) {
            sb.append("  ");
        }
        sb.append(v.getClass().getSimpleName());
        // Only positive ids are named; a name lookup that fails is ignored.
        if (v.getId() > 0) {
            try {
                sb.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (RuntimeException ignored) {
                // id without a name
            }
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t.length() > 0) {
                // Newlines are escaped so each view stays on one line; the hint is shown only when
                // the text is empty.
                sb.append(" \"").append(t.toString().replace("\n", "\\n")).append('"');
            } else if (((TextView) v).getHint() != null) {
                sb.append(" hint=\"").append(((TextView) v).getHint()).append('"');
            }
        }
        sb.append('\n');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                dump(((ViewGroup) v).getChildAt(i), depth + 1, sb);
            }
        }
    }

    /** The screen drawn as the system draws it: the activity, with the dialogs and popups over it. */
    private Bitmap render() {
        List<View> roots = roots();
        // The first root is the activity's decor, since render is called only with an activity on
        // the stack; its size sets the bitmap, with at least 1×1 before layout.
        View base = roots.get(0);
        Bitmap bmp = Bitmap.createBitmap(Math.max(1, base.getWidth()), Math.max(1, base.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        for (View root : roots) {
            int save = canvas.save();
            // The base is drawn at the origin and every other root is centred. For example, an
            // 800×600 dialog over a 1080×1920 activity is offset by (140, 660).
            canvas.translate((bmp.getWidth() - root.getWidth()) / 2f, root == base ? 0 : (bmp.getHeight() - root.getHeight()) / 2f);
            root.draw(canvas);
            canvas.restoreToCount(save);
        }
        return bmp;
    }

    public File screenshot(String name) {
        Bitmap bmp = render();
        // The path is relative to the test's working directory.
        File out = new File("target/screenshots/" + name + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        System.out.println("[app] screenshot " + out.getAbsolutePath());
        return out;
    }
}
