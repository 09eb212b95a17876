package example.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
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
import com.adobe.creativesdk.color.internal.controller.library.ColorLibraryManager;
import com.adobe.creativesdk.color.internal.ui.fragment.KulerThemesFragment;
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
import org.robolectric.android.controller.ActivityController;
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
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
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
        private StubServer server;
        /** The screens opened from other screens: who started each one, and with which intent. */
        private final Map<Activity, Activity> callers = new HashMap<>();
        private final Map<Activity, Intent> intents = new HashMap<>();
        private final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<>();
        private android.net.NetworkInfo network;

        @Test
        public void run() throws Exception {
            job = System.getProperty("job");
            AdobeUXAuthManager.getSharedAuthManager().login("local-user@example.com");
            host = Robolectric.buildActivity(ExampleActivity.class).setup().get();
            View control = host.getWindow().getDecorView().findViewWithTag(job);
            if (control == null) {
                throw new IllegalArgumentException("no job named '" + job + "'");
            }
            server = null;
            if (job.equals("library-sync")) {
                System.setProperty("stubs.storage.dir", Files.createTempDirectory("storage").toString());
                server = StubServer.start();
                AdobeUXAuthManager.getSharedAuthManager().login("ann@example.com");
            }
            // the colour component's jobs talk to the themes and storage services
            if (job.matches("color-component|themes-service|libraries|library-chooser")) {
                System.setProperty("stubs.storage.dir", Files.createTempDirectory("storage").toString());
                // color-component starts it later: its themes page is first seen offline
                server = job.equals("color-component") ? null : StubServer.start();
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
                case "color-component":
                    colorComponent();
                    break;
                case "themes-service":
                    waitFor(() -> host.output.getText().toString().contains("theme after delete"));
                    break;
                case "libraries":
                    libraries();
                    break;
                case "library-chooser":
                    libraryChooser();
                    break;
                case "library-sync":
                    librarySync(server);
                    break;
                default:
                    shot(host);
            }
            System.out.println("host shows: " + host.output.getText());
            if (server != null) {
                server.stop();
            }
        }

        private void colorComponent() throws Exception {
            AppCompatActivity component = (AppCompatActivity) open();
            System.out.println("title: " + component.getSupportActionBar().getTitle() + ", tabs: " + tabs(component));
            network(component, false);
            component.findViewById(com.adobe.creativesdk.color.R.id.tab2).performClick();
            settle();
            System.out.println("offline, no themes service: themes tab tapped: tabs " + tabs(component) + ", no-network view "
                    + visible(component, com.adobe.creativesdk.color.R.id.color_items_list_no_network_view));
            server = StubServer.start();
            network(component, true);
            System.out.println("online: progress " + progress());
            RecyclerView themes = list(component, KulerThemesFragment.class, com.adobe.creativesdk.color.R.id.color_items_listView);
            waitFor(() -> themes.getAdapter().getItemCount() > 0);
            System.out.println("loaded: progress " + progress());
            System.out.println("top themes: " + themes.getAdapter().getItemCount() + ", the first three "
                    + ((TextView) row(themes, 0).findViewById(com.adobe.creativesdk.color.R.id.theme_name_textview)).getText() + ", "
                    + ((TextView) row(themes, 1).findViewById(com.adobe.creativesdk.color.R.id.theme_name_textview)).getText() + ", "
                    + ((TextView) row(themes, 2).findViewById(com.adobe.creativesdk.color.R.id.theme_name_textview)).getText());
            shot(component);
            menu(component, com.adobe.creativesdk.color.R.id.app_themes);
            System.out.println("menu, app themes: " + themes.getAdapter().getItemCount() + " themes, first " + strip(themes, 0));
            menu(component, com.adobe.creativesdk.color.R.id.kuler_themes);
            System.out.println("menu, top themes: " + themes.getAdapter().getItemCount() + " themes, first " + strip(themes, 0));
            menu(component, com.adobe.creativesdk.color.R.id.copy_themes);
            System.out.println("copy mode: title " + component.getSupportActionBar().getTitle());
            menu(component, android.R.id.home);
            System.out.println("Up: title " + component.getSupportActionBar().getTitle() + ", finishing " + component.isFinishing());
            ViewGroup strip = (ViewGroup) row(themes, 0).findViewById(com.adobe.creativesdk.color.R.id.theme_view);
            strip.getChildAt(2).performClick();
            returnToHost(component);
            System.out.println("theme colour 3 tapped: host shows: " + host.output.getText());

            component = reopen();
            shot(component);
            menu(component, com.adobe.creativesdk.color.R.id.picker_ok);
            returnToHost(component);
            System.out.println("pickers page, OK: host shows: " + host.output.getText());

            component = reopen();
            View pager = component.findViewById(com.adobe.creativesdk.color.R.id.pager);
            for (int i = 0; i < 2; i++) {
                drag(pager, pager.getWidth() * 0.9f, pager.getHeight() / 2f, pager.getWidth() * 0.05f, pager.getHeight() / 2f);
                settle();
            }
            System.out.println("swiped to: tabs " + tabs(component));
            component.onBackPressed();
            returnToHost(component);
            System.out.println("Back: finishing " + component.isFinishing() + ", host shows: " + host.output.getText());
        }

        private void libraries() throws Exception {
            AppCompatActivity component = (AppCompatActivity) open();
            component.findViewById(com.adobe.creativesdk.color.R.id.tab3).performClick();
            settle();
            System.out.println("libraries tab: progress " + progress());
            RecyclerView libraries = (RecyclerView) component.findViewById(com.adobe.creativesdk.color.R.id.library_listView);
            waitFor(() -> libraries.getAdapter().getItemCount() > 0);
            System.out.println("first sync: " + rows(libraries, com.adobe.creativesdk.color.R.id.library_name));
            component.findViewById(com.adobe.creativesdk.color.R.id.add_lib_button).performClick();
            enterName(openFrom(component), "Example Library");
            System.out.println("created: " + rows(libraries, com.adobe.creativesdk.color.R.id.library_name));
            row(libraries, 0).performClick();
            AppCompatActivity items = (AppCompatActivity) openFrom(component);
            RecyclerView list = (RecyclerView) items.findViewById(com.adobe.creativesdk.color.R.id.color_items_listView);
            System.out.println("library screen: title " + items.getSupportActionBar().getTitle() + ", " + list.getAdapter().getItemCount() + " items");

            menu(items, com.adobe.creativesdk.color.R.id.add_color);
            pick(openFrom(items), "2E7D32");
            menu(items, com.adobe.creativesdk.color.R.id.add_theme);
            pick(openFrom(items), null);
            System.out.println("added a colour and a theme: " + items(list));
            menu(items, com.adobe.creativesdk.color.R.id.edit_color);
            System.out.println("edit mode: title " + items.getSupportActionBar().getTitle());
            row(list, 1).performClick();
            menu(items, com.adobe.creativesdk.color.R.id.edit_color_button);
            pick(openFrom(items), "C62828");
            System.out.println("colour edited: " + items(list));
            row(list, 0).performClick();
            menu(items, com.adobe.creativesdk.color.R.id.delete_color_button);
            Activity confirm = openFrom(items);
            confirm.findViewById(com.adobe.creativesdk.color.R.id.remove_button).performClick();
            finishTo(confirm);
            System.out.println("theme deleted: " + items(list));
            items.onBackPressed();
            System.out.println("Back: edit mode left, title " + items.getSupportActionBar().getTitle() + ", finishing " + items.isFinishing());
            menu(items, com.adobe.creativesdk.color.R.id.rename_library);
            enterName(openFrom(items), "Renamed Library");
            System.out.println("renamed: title " + items.getSupportActionBar().getTitle());
            network(items, false);
            System.out.println("offline: banner " + visible(items, com.adobe.creativesdk.color.R.id.color_items_list_no_network_banner));
            shot(items);
            network(items, true);
            row(list, 0).findViewById(com.adobe.creativesdk.color.R.id.actual_color_view).performClick();
            finishTo(items);
            returnToHost(component);
            System.out.println("colour tapped: host shows: " + host.output.getText());

            component = reopen();
            component.findViewById(com.adobe.creativesdk.color.R.id.tab3).performClick();
            idle();
            System.out.println("reopened: " + rows((RecyclerView) component.findViewById(com.adobe.creativesdk.color.R.id.library_listView),
                    com.adobe.creativesdk.color.R.id.library_name));
            waitFor(() -> stored("Renamed Library") > 0);
            System.out.println("the sync on reopening pushed: files naming Renamed Library " + stored("Renamed Library")
                    + ", My Library " + stored("My Library"));
            network(component, false);
            System.out.println("offline: list shown " + visible(component, com.adobe.creativesdk.color.R.id.library_listView)
                    + ", no-network view " + visible(component, com.adobe.creativesdk.color.R.id.library_list_no_network_view));
            AdobeUXAuthManager.getSharedAuthManager().logout();
            idle();
            System.out.println("signed out: logged-out view " + visible(component, com.adobe.creativesdk.color.R.id.library_list_logged_out_view)
                    + ", list shown " + visible(component, com.adobe.creativesdk.color.R.id.library_listView));
            shot(component);
        }

        /** Copies a top theme into a library through the themes page's copy mode and the library chooser. */
        private void libraryChooser() throws Exception {
            AppCompatActivity component = (AppCompatActivity) open();
            component.findViewById(com.adobe.creativesdk.color.R.id.tab3).performClick();
            RecyclerView libraries = (RecyclerView) component.findViewById(com.adobe.creativesdk.color.R.id.library_listView);
            waitFor(() -> libraries.getAdapter().getItemCount() > 0);
            component.findViewById(com.adobe.creativesdk.color.R.id.add_lib_button).performClick();
            enterName(openFrom(component), "Second Library");
            ColorLibraryManager manager = ColorLibraryManager.getInstance(component);
            component.findViewById(com.adobe.creativesdk.color.R.id.tab2).performClick();
            RecyclerView themes = list(component, KulerThemesFragment.class, com.adobe.creativesdk.color.R.id.color_items_listView);
            waitFor(() -> themes.getAdapter().getItemCount() > 0);
            menu(component, com.adobe.creativesdk.color.R.id.copy_themes);
            row(themes, 0).performClick();
            menu(component, com.adobe.creativesdk.color.R.id.copy_to);
            AppCompatActivity chooser = (AppCompatActivity) openFrom(component);
            RecyclerView list = (RecyclerView) chooser.findViewById(com.adobe.creativesdk.color.R.id.library_listView);
            idle();
            System.out.println("chooser: title " + chooser.getSupportActionBar().getTitle() + ", libraries " + rows(list, com.adobe.creativesdk.color.R.id.library_name)
                    + ", current " + manager.getCurrentLibraryName());
            shot(chooser);
            row(list, 1).performClick();
            System.out.println("tapped the second: result " + shadowOf(chooser).getResultCode() + ", current " + manager.getCurrentLibraryName());
            finishTo(chooser);
            System.out.println("theme copied: " + manager.getCurrentLibraryName() + " holds " + manager.getThemeCountInArray() + " theme(s)");
            component.finish();
            returnToHost(component);
        }

        /** Drops Android's connectivity, or brings it back, and tells the receivers as Android does. */
        private void network(Activity screen, boolean up) {
            ConnectivityManager connectivity = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (!up) {
                network = connectivity.getActiveNetworkInfo();
            }
            shadowOf(connectivity).setActiveNetworkInfo(up ? network : null);
            screen.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            idle();
        }

        /** How many files the storage stub holds that contain the text. */
        private static long stored(String text) {
            try (Stream<Path> files = Files.walk(Paths.get(System.getProperty("stubs.storage.dir")))) {
                return files.filter(Files::isRegularFile).filter(file -> {
                    try {
                        return new String(Files.readAllBytes(file), java.nio.charset.StandardCharsets.UTF_8).contains(text);
                    } catch (java.io.IOException e) {
                        return false;
                    }
                }).count();
            } catch (java.io.IOException e) {
                return -1;
            }
        }

        /** Types a name into the name editor and taps its done button. */
        private void enterName(Activity editor, String name) {
            ((EditText) editor.findViewById(com.adobe.creativesdk.color.R.id.edit_text)).setText(name);
            editor.findViewById(com.adobe.creativesdk.color.R.id.edit_button).performClick();
            finishTo(editor);
        }

        /** In the picker screen: types the hex colour (when given) and taps OK. */
        private void pick(Activity picker, String hex) {
            if (hex != null) {
                menu(picker, com.adobe.creativesdk.color.R.id.hex);
                ((EditText) picker.findViewById(com.adobe.creativesdk.color.R.id.hex_edittext)).setText(hex);
            }
            menu(picker, com.adobe.creativesdk.color.R.id.picker_ok);
            finishTo(picker);
        }

        private static String tabs(Activity component) {
            StringBuilder tabs = new StringBuilder();
            for (int id : new int[]{com.adobe.creativesdk.color.R.id.tab1, com.adobe.creativesdk.color.R.id.tab2, com.adobe.creativesdk.color.R.id.tab3}) {
                ViewGroup tab = (ViewGroup) component.findViewById(id);
                tabs.append(((TextView) tab.getChildAt(0)).getText()).append(tab.getChildAt(1).getVisibility() == View.VISIBLE ? "* " : " ");
            }
            return tabs.toString().trim();
        }

        /** The list in the component's page of the given fragment class. */
        private static RecyclerView list(FragmentActivity component, Class<? extends Fragment> page, int id) {
            for (Fragment fragment : component.getSupportFragmentManager().getFragments()) {
                if (page.isInstance(fragment)) {
                    return (RecyclerView) fragment.getView().findViewById(id);
                }
            }
            return null;
        }

        private static View row(RecyclerView list, int position) {
            layout(list);
            return list.findViewHolderForAdapterPosition(position).itemView;
        }

        private static String rows(RecyclerView list, int id) {
            layout(list);
            StringBuilder rows = new StringBuilder();
            for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
                RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
                rows.append(i > 0 ? ", " : "").append(row == null ? "?" : ((TextView) row.itemView.findViewById(id)).getText());
            }
            return list.getAdapter().getItemCount() + " [" + rows + "]";
        }

        /** The library screen's rows: themes by name, colours by name and colour. */
        private static String items(RecyclerView list) {
            layout(list);
            StringBuilder rows = new StringBuilder();
            for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
                View row = row(list, i);
                TextView theme = (TextView) row.findViewById(com.adobe.creativesdk.color.R.id.theme_name_textview);
                rows.append(i > 0 ? ", " : "").append(theme != null ? "theme " + theme.getText()
                        : "colour " + ((TextView) row.findViewById(com.adobe.creativesdk.color.R.id.name_textview)).getText() + " "
                        + String.format("#%06X", ((ColorDrawable) row.findViewById(com.adobe.creativesdk.color.R.id.actual_color_view).getBackground()).getColor() & 0xFFFFFF));
            }
            return rows.toString();
        }

        /** The colours of a theme row. */
        private static String strip(RecyclerView list, int position) {
            layout(list);
            ViewGroup strip = (ViewGroup) row(list, position).findViewById(com.adobe.creativesdk.color.R.id.theme_view);
            return blockColors(strip);
        }

        /** Lays the list out where it is, so that each of its rows is bound. */
        private static void layout(View view) {
            idle();
            int width = view.getWidth() > 0 ? view.getWidth() : 480;
            view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
            view.layout(view.getLeft(), view.getTop(), view.getLeft() + width, view.getTop() + view.getMeasuredHeight());
        }

        /** The message of the last progress dialog shown, and whether it is still on screen; or "none". */
        private static String progress() {
            android.app.Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog instanceof ProgressDialog ? shadowOf((ProgressDialog) dialog).getMessage()
                    + (dialog.isShowing() ? " (showing)" : " (dismissed)") : "none";
        }

        /** Runs the main looper until the condition holds (at most 20 s): the services answer on other threads. */
        private static void waitFor(BooleanSupplier condition) throws InterruptedException {
            for (int i = 0; i < 2000 && !condition.getAsBoolean(); i++) {
                Thread.sleep(10);
                idle();
            }
        }

        private AppCompatActivity reopen() throws Exception {
            host.getWindow().getDecorView().findViewWithTag(job).performClick();
            return (AppCompatActivity) open();
        }

        /** Builds the activity that the caller last started, as Android would show it. */
        private Activity openFrom(Activity caller) throws Exception {
            idle();
            Intent intent = shadowOf(caller).getNextStartedActivity();
            @SuppressWarnings("unchecked")
            Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity opened = started(Robolectric.buildActivity(screen, intent).setup());
            callers.put(opened, caller);
            intents.put(opened, intent);
            return opened;
        }

        /** Hands the finished screen's result to the screen that started it, as Android does. */
        private void finishTo(Activity screen) {
            shadowOf(callers.get(screen)).receiveResult(intents.get(screen), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
            close(screen);
        }

        private Activity started(ActivityController<? extends Activity> controller) {
            controllers.put(controller.get(), controller);
            return controller.get();
        }

        /** Stops and destroys a screen that finished, as Android does once its result is handed on. */
        private void close(Activity screen) {
            if (screen.isFinishing() && controllers.containsKey(screen)) {
                controllers.remove(screen).pause().stop().destroy();
            }
            idle();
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

        /** Lets the pager's scroll animation finish. */
        private static void settle() {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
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
            return started(Robolectric.buildActivity(screen, request).setup());
        }

        /** Hands the finished screen's result to the host, as Android does. */
        private void returnToHost(Activity screen) {
            ShadowActivity shadow = shadowOf(screen);
            shadowOf(host).receiveResult(request, shadow.getResultCode(), shadow.getResultIntent());
            close(screen);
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
