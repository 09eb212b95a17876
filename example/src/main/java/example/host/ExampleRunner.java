/*
 * main hands the job name to the test through the JVM-wide system property "job", since JUnitCore
 * builds Job itself and passes it no arguments, then reports each failure and turns the result
 * into the exit status. Job.run does the work under Robolectric: it builds the host, finds and
 * clicks the control for the job, and drains the main looper with settle. It does this once after
 * the click and again after building any activity the click started. shot then renders the chosen
 * view, and the stub server, when one was started, is stopped in finally.
 */
package example.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.adobe.creativesdk.foundation.auth.AdobeUXAuthManager;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import stubs.StubServer;

/**
 * Starts the example host under Robolectric for one job: signs the local user in, starts the stub
 * server when the job talks to a service, presses the host's control for the job, opens the screen
 * it started, prints what the host shows and which screen opened, and writes a PNG of the screen on
 * top to target/JOB.png.
 */
public class ExampleRunner {
    /** The jobs that talk to the online services, which the stub server stands in for. */
    private static final String SERVICE_JOBS = "color-component|themes-service|libraries|library-chooser|app-library|action-resolver";

    public static void main(String[] args) {
        // With no argument the job is the empty string, which matches no service job, and run then
        // throws IllegalArgumentException unless some view carries an empty tag.
        System.setProperty("job", args.length > 0 ? args[0] : "");
        Result result = new JUnitCore().run(Job.class);
        for (Failure failure : result.getFailures()) {
            System.out.println("FAILED: " + failure.getMessage());
            System.out.println(failure.getTrace());
        }
        // Status 1 covers any failure, including an unknown job name.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * NATIVE graphics mode is what lets the Canvas in shot draw real pixels into the bitmap.
     */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Job {
        @Test
        public void run() throws Exception {
            String job = System.getProperty("job");
            AdobeUXAuthManager.getSharedAuthManager().login("local-user@example.com");
            // String.matches needs the whole name to equal one alternative of the pattern, so
            // "libraries" starts the server but "themes" or "libraries-x" does not; a null server
            // is skipped in finally.
            StubServer server = job.matches(SERVICE_JOBS) ? StubServer.start() : null;
            try {
                // setup() takes the activity through create, start, resume and visible, so its
                // decor view holds the laid-out controls before the tag lookup.
                ExampleActivity host = Robolectric.buildActivity(ExampleActivity.class).setup().get();
                // The tag is compared with equals over the whole decor tree, and the first match
                // wins.
                View control = host.getWindow().getDecorView().findViewWithTag(job);
                if (control == null) {
                    throw new IllegalArgumentException("no job named '" + job + "'");
                }
                control.performClick();
                // Runs the work the click posted, and the answers the services post back, before
                // the started intent is read.
                settle();
                Activity screen = host;
                // Robolectric only records a started activity, so it is built here from the popped
                // intent; null means the click opened nothing and the host itself is shot.
                Intent started = shadowOf(host).getNextStartedActivity();
                if (started != null) {
                    // The intent is passed on so that getIntent in the new screen returns it with
                    // its extras.
                    screen = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started)
                            .setup().get();
                    settle();
                    CharSequence title = screen instanceof AppCompatActivity && ((AppCompatActivity) screen).getSupportActionBar() != null
                            ? ((AppCompatActivity) screen).getSupportActionBar().getTitle() : screen.getTitle();
                    System.out.println("opened: " + screen.getClass().getName() + ", title " + title);
                }
                System.out.println("host shows: " + host.output.getText());
                // the host is a scrolling page: all of it
                shot(screen == host ? (View) host.output.getParent() : screen.getWindow().getDecorView(), job);
            } finally {
                if (server != null) {
                    server.stop();
                }
            }
        }

        /**
         * Runs the main looper until nothing has reached it for a second (at most 20 s): the services
         * and the background work answer there from other threads.
         */
        private static void settle() throws InterruptedException {
            ShadowLooper looper = shadowOf(Looper.getMainLooper());
            long end = System.currentTimeMillis() + 20000;
            long quiet = System.currentTimeMillis();
            // quiet holds the last time work was found, so the loop ends after 1000 ms with
            // nothing new or at the 20000 ms cap. For example, if work last arrived at 300 ms, the
            // loop stops near 1300 ms.
            while (System.currentTimeMillis() - quiet < 1000 && System.currentTimeMillis() < end) {
                Thread.sleep(10);
                if (!looper.isIdle()) {
                    // Runs what is queued now and restarts the quiet interval.
                    looper.idle();
                    quiet = System.currentTimeMillis();
                }
            }
        }

        /** Draws the view as it is laid out; one not laid out yet gets a phone screen's size. */
        private static void shot(View screen, String job) throws Exception {
            // A width of 0 means no layout pass has run; the view is then measured at exactly 480
            // px wide and at most 800 px high.
            if (screen.getWidth() == 0) {
                screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
                screen.layout(0, 0, screen.getMeasuredWidth(), screen.getMeasuredHeight());
            }
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            // Areas the view leaves transparent come out white in the PNG.
            bitmap.eraseColor(Color.WHITE);
            screen.draw(new Canvas(bitmap));
            // The path is relative to the working directory, and FileOutputStream does not create
            // the target folder.
            File file = new File("target", job + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screen: " + file.getAbsolutePath());
        }
    }
}
