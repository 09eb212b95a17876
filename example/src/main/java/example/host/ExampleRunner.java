package example.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.adobe.creativesdk.foundation.auth.AdobeUXAuthManager;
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
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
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
