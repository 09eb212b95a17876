package example.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.adobe.creativesdk.color.internal.controller.ColorPickerController;
import com.adobe.creativesdk.foundation.auth.AdobeUXAuthManager;
import com.adobe.creativesdk.labs.magicperspectiveview.AdobeLabsMagicPerspectiveMode;
import com.aviary.android.feather.sdk.R;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

import stubs.StubServer;

/**
 * Starts the example host under Robolectric and runs one job by name: it presses the host's control
 * for the job, does what a user would on the screen that opens, prints what came back and writes a PNG
 * of the screen to target/JOB.png.
 */
public class ExampleRunner {

    public static void main(String[] args) {
        System.setProperty("job", args.length > 0 ? args[0] : "");
        Result result = new JUnitCore().run(Job.class);
        for (Failure failure : result.getFailures()) {
            System.out.println("FAILED: " + failure.getMessage());
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Job {
        private ExampleActivity host;
        private Intent request;
        private String job;

        @Test
        public void run() throws Exception {
            job = System.getProperty("job");
            AdobeUXAuthManager.getSharedAuthManager().login("local-user@example.com");
            host = Robolectric.buildActivity(ExampleActivity.class).setup().get();
            View control = host.getWindow().getDecorView().findViewWithTag(job);
            if (control == null) {
                throw new IllegalArgumentException("no job named '" + job + "'");
            }
            StubServer server = null;
            if (job.equals("library-sync")) {
                System.setProperty("stubs.storage.dir", Files.createTempDirectory("storage").toString());
                server = StubServer.start();
                AdobeUXAuthManager.getSharedAuthManager().login("ann@example.com");
            }
            control.performClick();
            switch (job) {
                case "capture-dialog":
                    captureDialog();
                    break;
                case "magic-curve":
                    magicCurve();
                    break;
                case "perspective-view":
                    perspectiveView();
                    break;
                case "gestures":
                    gestures();
                    break;
                case "app-library":
                    appLibrary(control);
                    break;
                case "action-resolver":
                    actionResolver(control);
                    break;
                case "color-picker":
                    colorPicker();
                    break;
                case "theme-picker":
                    themePicker();
                    break;
                case "cmyk-picker":
                    cmykPicker();
                    break;
                case "library-sync":
                    librarySync(server);
                    break;
                default:
                    shot(host);
            }
            System.out.println("host shows: " + host.output.getText());
        }

        private void captureDialog() throws Exception {
            Activity dialog = open();
            System.out.println("dialog text: " + ((TextView) dialog.findViewById(R.id.AdobeTextView18)).getText());
            shot(dialog);
            dialog.findViewById(R.id.AppCompatButton02).performClick();
            Intent store = shadowOf(dialog).getNextStartedActivity();
            System.out.println("started: " + (store == null ? null : store.getAction() + " " + store.getData()));
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            System.out.println("dialog finishing: " + dialog.isFinishing());
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AdobeImageAnalytics")) {
                System.out.println("analytics: " + item.msg);
            }
            returnToHost(dialog);
        }

        private void magicCurve() throws Exception {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            shot(host);
            AdobeUXAuthManager.getSharedAuthManager().logout();
            try {
                host.curve.generatePath();
            } catch (javax.security.auth.login.LoginException e) {
                System.out.println("signed out, generatePath: " + e);
            }
        }

        private void perspectiveView() throws Exception {
            // the view processes on a background thread and reports through the main looper
            for (int i = 0; i < 500 && !host.output.getText().toString().contains("perspective view"); i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            }
            for (AdobeLabsMagicPerspectiveMode mode : AdobeLabsMagicPerspectiveMode.values()) {
                host.perspectiveView.setMode(mode);
                Bitmap image = host.perspectiveView.getImage();
                System.out.println(mode + ": getImage() " + (image == null ? null : image.getWidth() + "x" + image.getHeight()));
            }
            host.perspectiveView.setMode(AdobeLabsMagicPerspectiveMode.AdobeLabsMagicPerspectiveModeVertical);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            shot(host);
            AdobeUXAuthManager.getSharedAuthManager().logout();
            try {
                host.perspectiveView.setImage(host.perspectiveImage, null);
            } catch (javax.security.auth.login.LoginException e) {
                System.out.println("signed out, setImage: " + e);
            }
        }

        private void gestures() throws Exception {
            touch(MotionEvent.ACTION_DOWN, 0, 100, 100);
            touch(MotionEvent.ACTION_MOVE, 0, 130, 120);
            touch(MotionEvent.ACTION_UP, 0, 130, 120);
            touch(MotionEvent.ACTION_DOWN, 0, 100, 100);
            touch(MotionEvent.ACTION_POINTER_DOWN, 1, 100, 100, 200, 100);
            touch(MotionEvent.ACTION_MOVE, 0, 100, 100, 250, 100);
            touch(MotionEvent.ACTION_MOVE, 0, 100, 100, 100, 250);
            touch(MotionEvent.ACTION_POINTER_UP, 1, 100, 100, 100, 250);
            touch(MotionEvent.ACTION_UP, 0, 100, 100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            shot(host);
        }

        /** Sends one touch event to the host's gesture pad: pointer i at (xy[2i], xy[2i+1]); pointer is the action's index. */
        private void touch(int action, int pointer, float... xy) {
            int count = xy.length / 2;
            MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
            MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
            for (int i = 0; i < count; i++) {
                properties[i] = new MotionEvent.PointerProperties();
                properties[i].id = i;
                coords[i] = new MotionEvent.PointerCoords();
                coords[i].x = xy[2 * i];
                coords[i].y = xy[2 * i + 1];
            }
            host.gesturePad.dispatchTouchEvent(MotionEvent.obtain(0, 0, action | pointer << MotionEvent.ACTION_POINTER_INDEX_SHIFT,
                    count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        }

        private void appLibrary(View control) throws Exception {
            Activity offline = open();
            waitFor(() -> ShadowDialog.getLatestDialog() != null);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            System.out.println("without the service or a cached copy: " + shadowOf(dialog).getMessage());
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("OK, screen finishing: " + offline.isFinishing());

            installed("com.example.sketchpad");
            StubServer server = StubServer.start();
            try {
                control.performClick();
                Activity library = open();
                RecyclerView list = library.findViewById(R.id.adobe_csdk_apps_list);
                waitFor(() -> list.getAdapter() != null);
                waitFor(() -> {
                    for (int i = 0; i < list.getChildCount(); i++) {
                        if (((ImageView) list.getChildAt(i).findViewById(R.id.adobe_csdk_app_logo)).getDrawable() == null) return false;
                    }
                    return true;
                });
                System.out.println("apps: " + rows(list));
                shot(library);
                Spinner spinner = library.findViewById(R.id.adobe_csdk_category_spinner);
                spinner.setSelection(1);
                shadowOf(Looper.getMainLooper()).idle();
                System.out.println("category '" + ((TextView) spinner.getSelectedView()).getText() + "': " + rows(list));
                shadowOf(library).clickMenuItem(R.id.adobe_csdk_action_search);
                EditText search = library.findViewById(R.id.adobe_csdk_search_app_list);
                for (String query : new String[] {"Photo", ""}) {
                    search.setText(query);
                    search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
                    shadowOf(Looper.getMainLooper()).idle();
                    System.out.println("search '" + query + "': " + rows(list));
                }
                for (String step : new String[] {"search", "category", "screen"}) {
                    library.onBackPressed();
                    shadowOf(Looper.getMainLooper()).idle();
                    System.out.println("Back leaves the " + step + ": " + rows(list) + (library.isFinishing() ? " (finishing)" : ""));
                }
                for (int row = 0; row < 2; row++) {
                    list.getChildAt(row).findViewById(R.id.adobe_csdk_launch_app_button).performClick();
                    Intent started = shadowOf(library).getNextStartedActivity();
                    System.out.println("row " + row + " button starts: " + (started.getData() != null ? started.getData() : started.getComponent()));
                }
            } finally {
                server.stop();
            }
            control.performClick();
            Activity cached = open();
            RecyclerView list = cached.findViewById(R.id.adobe_csdk_apps_list);
            waitFor(() -> list.getAdapter() != null);
            System.out.println("service stopped, from the cached copy: " + rows(list));
        }

        /** Each row's name and button, as "name [BUTTON]". */
        private static String rows(RecyclerView list) {
            StringBuilder rows = new StringBuilder();
            for (int i = 0; list.getVisibility() == View.VISIBLE && i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                rows.append(i == 0 ? "" : ", ").append(((TextView) row.findViewById(R.id.adobe_csdk_app_name)).getText())
                        .append(" [").append(((TextView) row.findViewById(R.id.adobe_csdk_launch_app_button)).getText()).append(']');
            }
            return rows.toString();
        }

        private void actionResolver(View control) throws Exception {
            Activity offline = open();
            waitFor(() -> offline.findViewById(R.id.message).getVisibility() == View.VISIBLE);
            System.out.println("without the service: " + ((TextView) offline.findViewById(R.id.message)).getText());

            installed("com.example.photofix");
            installed("com.example.colorcapture");
            StubServer server = StubServer.start();
            try {
                control.performClick();
                Activity resolver = open();
                RecyclerView list = resolver.findViewById(R.id.adobe_csdk_list);
                waitFor(() -> list.getAdapter() != null);
                Thread.sleep(500);
                shadowOf(Looper.getMainLooper()).idle();
                for (int i = 0; i < list.getChildCount(); i++) {
                    RecyclerView actions = list.getChildAt(i).findViewById(R.id.adobe_csdk_list);
                    StringBuilder names = new StringBuilder();
                    for (int j = 0; j < actions.getChildCount(); j++) {
                        names.append(j == 0 ? "" : ", ").append(((TextView) actions.getChildAt(j).findViewById(R.id.adobe_csdk_app_description)).getText());
                    }
                    System.out.println(((TextView) list.getChildAt(i).findViewById(R.id.adobe_csdk_category)).getText() + ": " + names);
                }
                shot(resolver);
                View first = ((RecyclerView) list.getChildAt(0).findViewById(R.id.adobe_csdk_list)).getChildAt(0);
                first.performClick();
                System.out.println("tapped an installed app's action, screen finishing: " + resolver.isFinishing());
                returnToHost(resolver);
            } finally {
                server.stop();
            }
        }

        /** The package is on the device: the package manager has a launcher activity and an icon for it. */
        private void installed(String packageName) {
            shadowOf(host.getPackageManager()).setApplicationIcon(packageName, new ColorDrawable(0xFF43A047));
            ComponentName main = new ComponentName(packageName, packageName + ".Main");
            shadowOf(host.getPackageManager()).addActivityIfNotPresent(main);
            IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
            launcher.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(host.getPackageManager()).addIntentFilterForActivity(main, launcher);
        }

        /** Lets background work (downloads) finish and their answers run on the main thread. */
        private static void waitFor(Callable<Boolean> done) throws Exception {
            for (int i = 0; i < 800 && !done.call(); i++) {
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idle();
            }
            if (!done.call()) {
                throw new AssertionError("timed out");
            }
        }

        private void colorPicker() throws Exception {
            Activity picker = open();
            System.out.println("title: " + ((android.support.v7.app.AppCompatActivity) picker).getSupportActionBar().getTitle());
            System.out.println("picker: " + shownPicker(picker) + ", current " + swatch(picker, com.adobe.creativesdk.color.R.id.current_color_view));
            shot(picker);
            View wheel = picker.findViewById(com.adobe.creativesdk.color.R.id.HSPicker);
            drag(wheel, wheel.getWidth() / 2f, wheel.getHeight() / 2f, wheel.getWidth() / 2f + 60, wheel.getHeight() / 2f);
            System.out.println("dragged on the wheel: current " + swatch(picker, com.adobe.creativesdk.color.R.id.current_color_view));
            menu(picker, com.adobe.creativesdk.color.R.id.rgb);
            System.out.println("RGB picker: " + text(picker, com.adobe.creativesdk.color.R.id.RVal) + " "
                    + text(picker, com.adobe.creativesdk.color.R.id.GVal) + " " + text(picker, com.adobe.creativesdk.color.R.id.BVal));
            menu(picker, com.adobe.creativesdk.color.R.id.hex);
            EditText hex = (EditText) picker.findViewById(com.adobe.creativesdk.color.R.id.hex_edittext);
            hex.setText("ff8800");
            System.out.println("typed ff8800: field " + hex.getText() + ", R G B " + text(picker, com.adobe.creativesdk.color.R.id.hex_R) + " "
                    + text(picker, com.adobe.creativesdk.color.R.id.hex_G) + " " + text(picker, com.adobe.creativesdk.color.R.id.hex_B)
                    + ", active " + active());
            hex.setText("FF88G0");
            System.out.println("typed FF88G0 (not hex): active stays " + active());
            hex.setText("ABCDEF12");
            System.out.println("typed ABCDEF12: field keeps " + hex.getText() + ", active " + active());
            hex.setText("FF8800");
            menu(picker, com.adobe.creativesdk.color.R.id.history);
            RecyclerView history = (RecyclerView) picker.findViewById(com.adobe.creativesdk.color.R.id.color_history_gridview);
            System.out.println("history picker: " + history.getAdapter().getItemCount() + " colours");
            menu(picker, com.adobe.creativesdk.color.R.id.rgb);
            picker.findViewById(com.adobe.creativesdk.color.R.id.all_colors_option).performClick();
            System.out.println("All Colors on: tick " + visible(picker, com.adobe.creativesdk.color.R.id.all_colors_tick));
            picker.findViewById(com.adobe.creativesdk.color.R.id.select_a_color_option).performClick();
            System.out.println("All Colors off: tick " + visible(picker, com.adobe.creativesdk.color.R.id.all_colors_tick));
            picker.findViewById(com.adobe.creativesdk.color.R.id.all_colors_option).performClick();
            menu(picker, com.adobe.creativesdk.color.R.id.picker_ok);
            System.out.println("OK: picker finishing " + picker.isFinishing());
            returnToHost(picker);
            System.out.println("host shows: " + host.output.getText());

            host.findViewById(android.R.id.content).findViewWithTag(job).performClick();
            picker = open();
            System.out.println("next time: picker " + shownPicker(picker)
                    + ", previous " + swatch(picker, com.adobe.creativesdk.color.R.id.previous_color_view)
                    + ", history " + historySize(picker));
            picker.findViewById(com.adobe.creativesdk.color.R.id.current_color_view).performClick();
            returnToHost(picker);
            System.out.println("current swatch: host shows: " + host.output.getText());

            host.findViewById(android.R.id.content).findViewWithTag(job).performClick();
            picker = open();
            picker.onBackPressed();
            returnToHost(picker);
            System.out.println("Back: host shows: " + host.output.getText());
        }

        private void themePicker() throws Exception {
            Activity picker = open();
            ViewGroup blocks = (ViewGroup) picker.findViewById(com.adobe.creativesdk.color.R.id.fragmentRoot);
            System.out.println("title: " + ((android.support.v7.app.AppCompatActivity) picker).getSupportActionBar().getTitle()
                    + ", blocks: " + blockColors(blocks));
            blocks.getChildAt(0).performClick();
            System.out.println("block 0 tapped: active index " + ColorPickerController.getInstance().getActiveIndex());
            View wheel = picker.findViewById(com.adobe.creativesdk.color.R.id.HSPicker);
            // the grey swatch sits at the wheel's centre: drag it outwards
            drag(wheel, wheel.getWidth() / 2f, wheel.getHeight() / 2f, wheel.getWidth() / 2f + 80, wheel.getHeight() / 2f);
            System.out.println("wheel dragged: blocks " + blockColors(blocks));
            menu(picker, com.adobe.creativesdk.color.R.id.Triad);
            System.out.println("rule Triad: blocks " + blockColors(blocks) + ", hues " + hues());
            blocks.getChildAt(4).performClick();
            shot(picker);
            menu(picker, com.adobe.creativesdk.color.R.id.picker_ok);
            returnToHost(picker);
        }

        private void cmykPicker() throws Exception {
            idle();
            View picker = host.findViewById(com.adobe.creativesdk.color.R.id.CMYKPicker);
            System.out.println("active " + active() + ", C M Y K: " + cmyk());
            ((View) host.fragmentHost.getParent().getParent()).scrollTo(0, host.fragmentHost.getTop());
            shot(host);
            drag(picker, picker.getWidth() * 0.2f, picker.getHeight() * 0.5f, picker.getWidth() * 0.2f, picker.getHeight() * 0.9f);
            System.out.println("cyan slider moved down: active " + active() + ", C M Y K: " + cmyk());
        }

        private String cmyk() {
            return text(host, com.adobe.creativesdk.color.R.id.CVal) + " " + text(host, com.adobe.creativesdk.color.R.id.MVal) + " "
                    + text(host, com.adobe.creativesdk.color.R.id.YVal) + " " + text(host, com.adobe.creativesdk.color.R.id.KVal);
        }

        private static String active() {
            return String.format("#%08X", Color.HSVToColor(ColorPickerController.getInstance().getActiveColor()));
        }

        private static String hues() {
            StringBuilder hues = new StringBuilder();
            for (int i = 0; i < 5; i++) {
                hues.append(Math.round(ColorPickerController.getInstance().getColor(i)[0])).append(i < 4 ? " " : "");
            }
            return hues.toString();
        }

        private static String blockColors(ViewGroup blocks) {
            StringBuilder colors = new StringBuilder();
            for (int i = 0; i < blocks.getChildCount(); i++) {
                colors.append(String.format("#%08X ", ((ColorDrawable) blocks.getChildAt(i).getBackground()).getColor()));
            }
            return colors.toString().trim();
        }

        private static String shownPicker(Activity picker) {
            for (String type : new String[]{"WHEEL", "RGB", "HEX", "HISTORY"}) {
                android.support.v4.app.Fragment pickers = ((android.support.v4.app.FragmentActivity) picker)
                        .getSupportFragmentManager().findFragmentById(com.adobe.creativesdk.color.R.id.color_theme_edit_root);
                if (pickers.getChildFragmentManager().findFragmentByTag(type) != null) return type;
            }
            return null;
        }

        private static int historySize(Activity picker) {
            java.util.List<float[]> colors = new java.util.ArrayList<>();
            com.adobe.creativesdk.color.internal.history.ColorHistoryUtil.getColorHistory(picker, colors);
            return colors.size();
        }

        private static String swatch(Activity activity, int id) {
            return String.format("#%08X", ((ColorDrawable) activity.findViewById(id).getBackground()).getColor());
        }

        private static String text(Activity activity, int id) {
            return ((TextView) activity.findViewById(id)).getText().toString();
        }

        private static boolean visible(Activity activity, int id) {
            return activity.findViewById(id).getVisibility() == View.VISIBLE;
        }

        /** Picks an item of the screen's options menu, as a tap on it does. */
        private static void menu(Activity activity, int id) {
            shadowOf(activity).clickMenuItem(id);
            idle();
        }

        /** A finger put down at (x0, y0), moved to (x1, y1) and lifted. */
        private static void drag(View view, float x0, float y0, float x1, float y1) {
            long down = SystemClock.uptimeMillis();
            view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x0, y0, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, x1, y1, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, x1, y1, 0));
            idle();
        }

        private static void idle() {
            shadowOf(Looper.getMainLooper()).idle();
        }

        /** Lets the syncs run (their callbacks come on the main thread), then lists what the storage stub holds. */
        private void librarySync(StubServer server) throws Exception {
            for (int i = 0; i < 3000 && !host.output.getText().toString().endsWith("done"); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            Path storage = Paths.get(System.getProperty("stubs.storage.dir"));
            try (Stream<Path> files = Files.walk(storage)) {
                files.filter(Files::isRegularFile).forEach(file -> System.out.println("storage stub holds: " + storage.relativize(file)));
            }
            server.stop();
            shot(host);
        }

        /** Builds the activity the host last started, as Android would show it. */
        private Activity open() throws Exception {
            request = shadowOf(host).getNextStartedActivity();
            @SuppressWarnings("unchecked")
            Class<? extends Activity> screen =
                    (Class<? extends Activity>) Class.forName(request.getComponent().getClassName());
            return Robolectric.buildActivity(screen, request).setup().get();
        }

        /** Hands the finished screen's result to the host, as Android does. */
        private void returnToHost(Activity screen) {
            ShadowActivity shadow = shadowOf(screen);
            shadowOf(host).receiveResult(request, shadow.getResultCode(), shadow.getResultIntent());
        }

        private void shot(Activity activity) throws Exception {
            View screen = activity.getWindow().getDecorView();
            if (screen.getWidth() == 0) {
                screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
                screen.layout(0, 0, screen.getMeasuredWidth(), screen.getMeasuredHeight());
            }
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.WHITE);
            screen.draw(new Canvas(bitmap));
            File file = new File("target", job + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screen: " + file.getAbsolutePath());
        }
    }
}
