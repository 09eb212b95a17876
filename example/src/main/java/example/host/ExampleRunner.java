package example.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.adobe.creativesdk.color.internal.controller.ColorPickerController;
import com.aviary.android.feather.sdk.R;

import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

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
            host = Robolectric.buildActivity(ExampleActivity.class).setup().get();
            View control = host.getWindow().getDecorView().findViewWithTag(job);
            if (control == null) {
                throw new IllegalArgumentException("no job named '" + job + "'");
            }
            control.performClick();
            switch (job) {
                case "capture-dialog":
                    captureDialog();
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
