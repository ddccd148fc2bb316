// Stand-in for the PAX A920 terminal itself (its screen, keys and card readers): starts MainActivity in Robolectric
// as the launcher would and reads commands from stdin. It drives the app's real classes and adds no behaviour of its own.
package terminal;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.pax.dal.PaxDevice;
import com.sylefen.pwjar.cards.Firma_Draw;
import com.sylefen.pwjar.cards.MainActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

// A screen tall enough that the longest menu (MENU SISTEMA, 14 rows) lists every row; it draws for real (a signature
// drawn with `sign` is in the pixels that Firma_Draw prints).
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ConsoleTerminal {
    private final List<View> numbered = new ArrayList<>();
    private final List<String> printed = new ArrayList<>();
    private ActivityController<MainActivity> controller;
    private Activity activity;
    private Toast lastToast;

    public static void main(String[] args) {
        Result result = new JUnitCore().run(ConsoleTerminal.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        String query = System.getProperty("pwriparams", "");
        if (!query.isEmpty()) {
            intent.putExtra("PWRIPARAMS", query);
        }
        // Files already in the printer folder count as printed, so "printed:" lines report only
        // receipts made during this run.
        String[] before = PaxDevice.printerDir().list();
        printed.addAll(Arrays.asList(before == null ? new String[0] : before));
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        step();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null && !activity.isFinishing()) {
            line = line.trim();
            if (line.isEmpty()) {
                continue;
            }
            System.out.println("> " + line);
            String command = line.split(" ", 2)[0];
            String arg = line.substring(command.length()).trim();
            switch (command) {
                case "quit":
                    return;
                case "wait":
                    settle(Long.parseLong(arg) * 1000);
                    break;
                case "drawer":
                    drawer(activity.getWindow().getDecorView());
                    break;
                case "call":
                    controller.newIntent(new Intent(Intent.ACTION_MAIN).putExtra("PWRIPARAMS", arg));
                    break;
                case "tap":
                    // Numbers refer to the screen printed last, because numbering is rebuilt only
                    // when a step prints the screen, so a tap cannot reach a view that appeared
                    // since.
                    if (!arg.matches("[1-9]\\d{0,8}") || Integer.parseInt(arg) > numbered.size()) {
                        System.out.println("no number " + arg + " on the screen");
                        continue;
                    }
                    tap(Integer.parseInt(arg));
                    break;
                case "type":
                    type(arg);
                    break;
                case "key":
                    key(Integer.parseInt(arg));
                    break;
                case "back":
                    key(KeyEvent.KEYCODE_BACK);
                    break;
                case "swipe":
                    String[] tracks = (arg + ";;").split(";", -1);
                    PaxDevice.swipe(tracks[0], tracks[1], tracks[2]);
                    break;
                case "insert":
                    String[] chip = arg.split(" ");
                    PaxDevice.insert(chip.length == 2 ? PaxDevice.chipCard(chip[0], chip[1]) : PaxDevice.PLAIN_CARD);
                    break;
                case "contactless":
                    String[] ctls = arg.split(" ");
                    // Every contactless tap here presents the same card UID, where real cards each
                    // carry their own, so only the AID and track 2 vary.
                    PaxDevice.tap("04A1B2C3", PaxDevice.chipCard(ctls[0], ctls[1]));
                    break;
                case "remove":
                    PaxDevice.remove();
                    break;
                case "touch":
                    touch(shown().getView());
                    break;
                case "sign":
                    sign(shown().getView());
                    break;
                default:
                    System.out.println("commands: call QUERY, tap N, type TEXT, key CODE, back, drawer, wait SECONDS, swipe T1;T2;T3, insert [AID TRACK2], contactless AID TRACK2, remove, touch, sign, quit");
                    continue;
            }
            step();
        }
        if (activity.isFinishing()) {
            Intent data = shadowOf(activity).getResultIntent();
            System.out.println("result to the caller: code " + shadowOf(activity).getResultCode()
                    + (data == null ? "" : ", " + data.getAction() + " " + data.getDataString()));
        }
    }

    /** Lets the app run until its screen settles (about a second of the terminal's time), then prints it. */
    private void step() throws InterruptedException {
        settle(1000);
        System.out.print(screen(true));
    }

    private void settle(long millis) throws InterruptedException {
        String before = null;
        // Terminal time runs ahead of the wall clock here: each round advances the main looper 100
        // ms and sleeps only 50 ms. The loop runs at most max(50, millis/100) rounds and stops
        // once the screen has stayed unchanged for 10 rounds and the requested time has passed.
        // For example, "wait 3" runs at least 30 rounds and at most 50.
        for (int round = 0, still = 0; round < Math.max(50, millis / 100) && (still < 10 || round * 100 < millis); round++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            frame(activity.getWindow().getDecorView());
            Thread.sleep(50);
            String now = screen(false);
            still = now.equals(before) ? still + 1 : 0;
            before = now;
        }
    }

    /** What a drawn frame does for scrolling views (Robolectric draws none): moves a sliding drawer on. */
    private void frame(View view) {
        view.computeScroll();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                frame(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private String screen(boolean number) {
        if (number) {
            numbered.clear();
        }
        StringBuilder out = new StringBuilder("---- ");
        for (Fragment fragment : activity.getFragmentManager().getFragments()) {
            if (fragment.isVisible()) {
                out.append(fragment.getClass().getSimpleName()).append(' ');
            }
        }
        out.append("----\n");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            out.append("dialog:\n");
            describe(dialog.getWindow().getDecorView(), out, number);
        } else {
            describe(activity.getWindow().getDecorView(), out, number);
        }
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null && toast != lastToast) {
            out.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
            if (number) {
                lastToast = toast;
            }
        }
        File[] files = PaxDevice.printerDir().listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                if (!printed.contains(file.getName())) {
                    out.append("printed: ").append(file).append('\n');
                    if (number) {
                        printed.add(file.getName());
                    }
                }
            }
        }
        return out.toString();
    }

    private void describe(View view, StringBuilder out, boolean number) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof EditText) {
            EditText field = (EditText) view;
            out.append(entry(view, number)).append("field: ").append(field.getText())
                    .append(field.getHint() == null ? "" : "  (" + field.getHint() + ")").append('\n');
        } else if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (view instanceof Button || view.isClickable()) {
                out.append(entry(view, number)).append("button: ").append(text).append('\n');
            } else if (text.length() > 0) {
                out.append("     ").append(text).append('\n');
            }
        } else if (view.getParent() instanceof AbsListView || view.getParent() instanceof RecyclerView) {
            out.append(entry(view, number)).append("row: ").append(texts(view, new StringBuilder())).append('\n');
            return;
        } else if (view.isClickable() && !(view instanceof ViewGroup && ((ViewGroup) view).getChildCount() > 0)) {
            CharSequence label = view.getContentDescription();
            out.append(entry(view, number)).append("button: ")
                    .append(label != null ? label : view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "")
                    .append('\n');
        } else if (view.isClickable() && !(view instanceof AbsListView || view instanceof RecyclerView)) {
            out.append(entry(view, number)).append("button: ").append(texts(view, new StringBuilder())).append('\n');
            return;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), out, number);
            }
        }
    }

    private StringBuilder texts(View view, StringBuilder out) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append("  ");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    private String entry(View view, boolean number) {
        if (number) {
            numbered.add(view);
        }
        return String.format("[%d] ", numbered.size());
    }

    private void tap(int n) {
        View view = numbered.get(n - 1);
        if (view.getParent() instanceof AbsListView) {
            AbsListView list = (AbsListView) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else if (view.hasOnClickListeners()) {
            view.performClick();
        } else {
            touch(view);
        }
    }

    /** The card on top of the screen. */
    private Fragment shown() {
        Fragment top = null;
        for (Fragment fragment : activity.getFragmentManager().getFragments()) {
            top = fragment.isVisible() ? fragment : top;
        }
        return top;
    }

    /** A finger put down on the middle of the view and lifted. */
    private void touch(View view) {
        long now = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        // Unlike a real finger, this is one press at the exact centre with no movement: the down
        // and up events share a down time and are 50 ms apart.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** A stroke drawn across the card's signature pad, from its left quarter to its right quarter. */
    private void sign(View view) {
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sign(((ViewGroup) view).getChildAt(i));
            }
        } else if (view instanceof Firma_Draw.DrawingView) {
            long now = SystemClock.uptimeMillis();
            int action = MotionEvent.ACTION_DOWN;
            // The stroke is always the same eleven-point zigzag. x runs from 25% to 75% of the
            // width in 5% steps, y alternates 5% above and below the middle, and points are 20 ms
            // apart. Step 0 is DOWN, steps 1 to 9 are MOVE and step 10 is UP.
            for (int step = 0; step <= 10; step++) {
                float x = view.getWidth() * (0.25f + step * 0.05f);
                float y = view.getHeight() * (0.5f + (step % 2 == 0 ? -0.05f : 0.05f));
                view.dispatchTouchEvent(MotionEvent.obtain(now, now + step * 20, action, x, y, 0));
                action = step < 9 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
            }
        }
    }

    private void drawer(View view) {
        if (view instanceof DrawerLayout) {
            DrawerLayout drawer = (DrawerLayout) view;
            if (drawer.getDrawerLockMode(GravityCompat.START) == DrawerLayout.LOCK_MODE_UNLOCKED) {
                // The drawer opens at once without animation, unlike a swipe on the device.
                drawer.openDrawer(GravityCompat.START, false);
            } else {
                System.out.println("the drawer is locked");
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                drawer(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private void type(String text) throws InterruptedException {
        View focus = activity.getCurrentFocus();
        EditText field = focus instanceof EditText ? (EditText) focus : null;
        for (int i = 0; i < numbered.size(); i++) {
            if (numbered.get(i) instanceof EditText && (field == null || numbered.get(i).isFocused())) {
                field = (EditText) numbered.get(i);
            }
        }
        if (field == null) {
            PaxDevice.enterPin(text);
            return;
        }
        field.requestFocus();
        for (char c : text.toCharArray()) {
            int start = Math.max(field.getSelectionStart(), 0);
            int end = Math.max(field.getSelectionEnd(), 0);
            // Each character replaces the current selection, and the app gets a settle between
            // characters. No key events are sent, unlike a real keyboard.
            field.getText().replace(Math.min(start, end), Math.max(start, end), String.valueOf(c));
            settle(0);
        }
    }

    private void key(int code) {
        // These key events carry no event time or repeat count, only a down followed by an up.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    }
}
