/*
 * Builds a single scrolling screen at runtime: a text view for results, then one button per job.
 * addJob wires each button to a lambda that opens a part's activity, shows a part's fragment or
 * view, or calls a part's API directly. Jobs that add a view insert it at index 1, just under the
 * result text, so the newest one appears on top. Results come back synchronously through show,
 * through listener callbacks, or through onActivityResult keyed by the REQUEST_ constants.
 */
package example.host;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.adobe.creativesdk.aviary.InstallAdobeCaptureDialogActivity;
import com.adobe.creativesdk.aviary.internal.events.QuickLaunchEvent;
import com.adobe.creativesdk.labs.magiccurve.AdobeLabsMagicCurve;
import com.adobe.creativesdk.labs.magicperspectiveview.AdobeLabsUXMagicPerspectiveView;
import com.adobe.creativesdk.labs.magicperspectiveview.GestureDetector;

import com.adobe.creativesdk.color.AdobeColorPickerResult;
import com.adobe.creativesdk.color.AdobeUXColorComponentLauncher;
import com.adobe.creativesdk.color.AdobeUXColorPickerLauncher;
import com.adobe.creativesdk.color.AdobeUXThemePickerLauncher;
import com.adobe.creativesdk.color.internal.controller.ColorPickerController;
import com.adobe.creativesdk.color.internal.controller.harmony.ColorExtractRet;
import com.adobe.creativesdk.color.internal.controller.harmony.HarmonyEngine;
import com.adobe.creativesdk.color.internal.kuler.AdobeKulerEndpointModel;
import com.adobe.creativesdk.color.internal.model.AdobeColorThemeParcelable;
import com.adobe.creativesdk.color.internal.ui.fragment.CMYKPickerFragment;
import com.adobe.creativesdk.foundation.adobeinternal.adobe360.Adobe360WorkflowActionFilter;
import com.adobe.creativesdk.foundation.auth.AdobeUXAuthManager;
import com.adobe.creativesdk.foundation.adobeinternal.net.AdobeNetworkReachability;
import com.adobe.creativesdk.foundation.applibrary.adobeinternal.AdobeAppLibraryActionResolverResult;
import com.adobe.creativesdk.foundation.applibrary.internal.ActionResolverActivity;
import com.adobe.creativesdk.foundation.applibrary.internal.AppLibraryActivity;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import javax.security.auth.login.LoginException;

/**
 * The example host app: one control per job. Each control opens a part's screen or calls its API, and
 * the text at the top shows what came back.
 */
public class ExampleActivity extends AppCompatActivity {
    /**
     * onActivityResult tells results apart by these request codes, so each must stay distinct.
     */
    static final int REQUEST_CAPTURE_DIALOG = 1;
    static final int REQUEST_COLOR = 2;
    static final int REQUEST_THEME = 3;
    static final int REQUEST_COMPONENT = 4;
    static final int REQUEST_ACTION_RESOLVER = 5;
    /** The local user the host signs in for the colour component and the themes service. */
    static final String USER = "example@example.com";
    /** the points the magic-curve job is given: x, y pairs; the second one is a corner */
    static final float[] CURVE_POINTS = {40, 40, 200, 40, 200, 200, 40, 200};

    /**
     * Every job writes its outcome here; show replaces the whole text each time.
     */
    TextView output;
    private LinearLayout controls;
    /** Holds a part's fragment that the host shows in its own screen. */
    FrameLayout fragmentHost;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AdobeNetworkReachability.startNotifier(this);
        controls = new LinearLayout(this);
        controls.setOrientation(LinearLayout.VERTICAL);
        output = new TextView(this);
        // The result text is added first, so it stays child 0 and views inserted at index 1 land
        // right below it.
        controls.addView(output);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(controls);
        setContentView(scroll);

        addJob("capture-dialog", v -> startActivityForResult(
                new Intent(this, InstallAdobeCaptureDialogActivity.class), REQUEST_CAPTURE_DIALOG));
        addJob("quick-launch", v -> {
            Bundle options = new Bundle();
            options.putString("source", "example");
            // A null tool is passed, and the text shows the tool and options fields as the event
            // holds them.
            QuickLaunchEvent event = new QuickLaunchEvent(null, options);
            show("tool " + event.tool + ", options " + event.options);
        });
        addJob("magic-curve", v -> magicCurve());
        addJob("perspective-view", v -> perspectiveView());
        addJob("gestures", v -> gestures());
        addJob("color-picker", v -> new AdobeUXColorPickerLauncher.Builder(this, REQUEST_COLOR)
                .setInitialColor(0xFF3366CC).setAllColorsOptionEnabled(true).build().launch());
        addJob("theme-picker", v -> new AdobeUXThemePickerLauncher.Builder(this, REQUEST_THEME)
                .setInitialTheme(new int[]{0xFF808080, 0xFF3366CC, 0xFFCC3333, 0xFF33CC66, 0xFFFFCC00}).build().launch());
        addJob("cmyk-picker", v -> {
            // Three floats are loaded into the controller from getInstance before the fragment is
            // attached.
            ColorPickerController.getInstance().loadColor(new float[]{210f, 0.75f, 0.8f}, null);
            // fragmentHost is created later in onCreate, but before any click can run, so it is
            // set when this lambda runs; commitNow makes the replace happen before the handler
            // returns.
            getSupportFragmentManager().beginTransaction().replace(fragmentHost.getId(), new CMYKPickerFragment()).commitNow();
        });
        addJob("harmony", v -> show(harmony()));
        addJob("color-component", v -> openColorComponent());
        addJob("themes-service", v -> themesService());
        // The libraries and library-chooser jobs open the same colour component as the
        // color-component job.
        addJob("libraries", v -> openColorComponent());
        addJob("library-chooser", v -> openColorComponent());
        // Added after the buttons above and before the last two, so the fragment area sits between
        // them. It needs a generated id because replace finds the container by that id.
        fragmentHost = new FrameLayout(this);
        fragmentHost.setId(View.generateViewId());
        controls.addView(fragmentHost, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 400));
        addJob("app-library", v -> startActivity(new Intent(this, AppLibraryActivity.class)));
        addJob("action-resolver", v -> {
            // the actions that take a PNG image
            Bundle criteria = new Bundle();
            // The criteria go into a filter passed as an extra; the chosen action comes back in
            // onActivityResult under REQUEST_ACTION_RESOLVER.
            criteria.putStringArrayList(ActionResolverActivity.KEY_INPUTS, new ArrayList<>(Collections.singletonList("image/png")));
            startActivityForResult(new Intent(this, ActionResolverActivity.class).putExtra(
                    ActionResolverActivity.FILTER_CRITERIA, new Adobe360WorkflowActionFilter(criteria)), REQUEST_ACTION_RESOLVER);
        });
    }

    /**
     * Runs the curve API end to end and draws all three resulting curves into a bitmap shown under
     * the result text.
     */
    private void magicCurve() {
        AdobeLabsMagicCurve curve = new AdobeLabsMagicCurve();
        for (int i = 0; i < CURVE_POINTS.length; i += 2) {
            // i == 2 is the second pair, (200,40), so only that point is a corner.
            curve.addControlPoint(CURVE_POINTS[i], CURVE_POINTS[i + 1], i == 2);
        }
        // (120,44) is 4 off the straight edge from (40,40) into the corner, within the tolerance
        // of 10, so it lands between those points and the corner moves to index 2.
        int inserted = curve.insertControlPoint(120, 44, 10);
        // (196,44) is about 5.7 from the corner at (200,40), inside the tolerance of 10, and 76
        // from the inserted point.
        int closest = curve.findClosestControlPoint(196, 44, 10);
        // The split keeps the first three points in curve and starts second at the shared corner:
        // 3 + 3 points.
        AdobeLabsMagicCurve second = curve.splitOpenCurve(closest);
        AdobeLabsMagicCurve copy = AdobeLabsMagicCurve.initWithMagicCurve(second);
        copy.setClosed(true);
        // Scaled, then translated: second's first point (200,40) becomes (100,20), then (300,120);
        // the other two end at (300,200) and (220,200), inside the 320 x 240 drawing.
        copy.scale(0.5f);
        copy.translate(200, 100);
        // Index 99 is out of range, so the text shows the invalid-index value and null.
        String text = "inserted at " + inserted + ", closest to (196,44): " + closest
                + ", split into " + curve.numControlPoints() + " + " + second.numControlPoints()
                + " points, copy closed: " + copy.isClosed()
                + ", removeControlPoint(99): " + curve.removeControlPoint(99)
                + ", controlPointAt(99): " + curve.controlPointAt(99);
        Bitmap drawing = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(drawing);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        // generatePath throws LoginException when nobody is signed in. There is one catch for the
        // whole loop, so a failure on the first curve skips the other two and the reason is added
        // to the text.
        try {
            // Colours pair with curves by index: curve blue, second red, copy green.
            int[] colors = {Color.BLUE, Color.RED, Color.rgb(0, 160, 0)};
            AdobeLabsMagicCurve[] curves = {curve, second, copy};
            for (int i = 0; i < curves.length; i++) {
                Path path = curves[i].generatePath();
                paint.setColor(colors[i]);
                canvas.drawPath(path, paint);
            }
        } catch (LoginException e) {
            text += ", generatePath: " + e;
        }
        ImageView image = new ImageView(this);
        image.setImageBitmap(drawing);
        // Each click adds another drawing just under the result text.
        controls.addView(image, 1);
        show(text);
    }

    private void perspectiveView() {
        // A 320 x 200 grid image: blue vertical and red horizontal lines every 40 pixels from 20;
        // horizontal lines past row 200 fall outside the bitmap.
        Bitmap perspectiveImage = Bitmap.createBitmap(320, 200, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(perspectiveImage);
        canvas.drawColor(Color.rgb(255, 240, 200));
        Paint paint = new Paint();
        paint.setStrokeWidth(6);
        for (int i = 20; i < 320; i += 40) {
            paint.setColor(Color.BLUE);
            canvas.drawLine(i, 0, i, 200, paint);
            paint.setColor(Color.RED);
            canvas.drawLine(0, i, 320, i, paint);
        }
        AdobeLabsUXMagicPerspectiveView perspectiveView = new AdobeLabsUXMagicPerspectiveView(this);
        perspectiveView.setBackgroundColor(Color.DKGRAY);
        try {
            // Processing runs in the background and the listener reports through show. The view is
            // added below whether or not setImage threw.
            perspectiveView.setImage(perspectiveImage, new AdobeLabsUXMagicPerspectiveView.ProcessingCompletionListener() {
                @Override
                public void onComplete() {
                    show("perspective view: onComplete");
                }

                @Override
                public void onError() {
                    show("perspective view: onError");
                }
            });
        } catch (LoginException e) {
            show("perspective view: " + e);
        }
        // Inserted just under the result text, full width and 280 pixels tall.
        controls.addView(perspectiveView, 1, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 280));
    }

    private void gestures() {
        // One builder for all callbacks, so each event adds a line and show prints the whole log
        // so far.
        StringBuilder seen = new StringBuilder("gestures:");
        GestureDetector detector = new GestureDetector(new GestureDetector.GestureListener() {
            @Override
            public void onScrollStart(PointF point) {
                show(seen.append("\nscroll start ").append(point).toString());
            }

            @Override
            public void onScroll(float xMovement, float yMovement) {
                show(seen.append("\nscroll ").append(xMovement).append(", ").append(yMovement).toString());
            }

            @Override
            public void onScrollEnd() {
                show(seen.append("\nscroll end").toString());
            }

            @Override
            public void onZoom(PointF pivot, float scale) {
                show(seen.append("\nzoom ").append(scale).append(" about ").append(pivot).toString());
            }

            @Override
            public void onRotate(double angle) {
                // The angle arrives in radians and is shown in degrees.
                show(seen.append("\nrotate ").append(Math.toDegrees(angle)).append(" degrees").toString());
            }
        });
        View gesturePad = new View(this);
        gesturePad.setBackgroundColor(Color.LTGRAY);
        // Every touch on the pad goes to the detector, and its return value tells the view whether
        // the event was consumed.
        gesturePad.setOnTouchListener((v, event) -> detector.onTouchEvent(event));
        controls.addView(gesturePad, 1, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 200));
        show(seen.toString());
    }

    private void addJob(String name, View.OnClickListener action) {
        Button button = new Button(this);
        button.setText(name);
        button.setTag(name);
        button.setOnClickListener(action);
        // Buttons are appended at the end, after the result text and any views already there.
        controls.addView(button);
    }

    /** Each harmony rule applied to a theme whose base colour is 0xFF3366CC, then the colours of three blocks. */
    private String harmony() {
        // Fills five slots with the same colour and loads them as a theme. Then, for every
        // HarmonyEngine rule, it sets that rule and prints each slot's three components: the first
        // rounded to a whole number, the other two to two decimals.
        ColorPickerController controller = ColorPickerController.getInstance();
        float[][] hsv = new float[5][3];
        for (int i = 0; i < 5; i++) {
            Color.colorToHSV(0xFF3366CC, hsv[i]);
        }
        controller.loadTheme(new AdobeColorThemeParcelable(hsv), null);
        // Before any rule is set all five slots hold the same values, so slot 2's first component
        // is that of every slot.
        StringBuilder text = new StringBuilder("base hue " + Math.round(controller.getColor(2)[0]));
        for (HarmonyEngine.Rule rule : HarmonyEngine.Rule.values()) {
            controller.setRule(rule, null);
            text.append("\n").append(rule).append(":");
            for (int i = 0; i < 5; i++) {
                float[] c = controller.getColor(i);
                text.append(String.format(" %.0f/%.2f/%.2f", c[0], c[1], c[2]));
            }
        }
        // Three solid blocks 30 pixels wide, side by side in a 90 x 30 bitmap, give the extractor
        // three distinct colours.
        int[] blocks = {0xFFE53935, 0xFF43A047, 0xFF1E88E5};
        Bitmap image = Bitmap.createBitmap(90, 30, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        for (int i = 0; i < 3; i++) {
            paint.setColor(blocks[i]);
            new Canvas(image).drawRect(i * 30, 0, i * 30 + 30, 30, paint);
        }
        // the RGBA bytes Bitmap.copyPixelsToBuffer gives on a device
        int[] argb = new int[90 * 30];
        image.getPixels(argb, 0, 90, 0, 0, 90, 30);
        // A direct buffer of 90 * 30 * 4 = 10800 bytes, filled pixel by pixel in R, G, B, A order.
        ByteBuffer pixels = ByteBuffer.allocateDirect(argb.length * 4);
        for (int pixel : argb) {
            pixels.put((byte) Color.red(pixel)).put((byte) Color.green(pixel)).put((byte) Color.blue(pixel)).put((byte) Color.alpha(pixel));
        }
        ColorExtractRet found = new ColorExtractRet();
        // Asks for 3 colours from the 90 x 30 image; found receives the count, the colours and the
        // coordinates where each was found.
        HarmonyEngine.ExtractColorFromImage(pixels, 90, 30, found, 3);
        text.append("\nextracted ").append(found.getCount()).append(" colours (r,g,b): ")
                .append(Arrays.toString(found.getColor())).append(" at (x,y): ").append(Arrays.toString(found.getCoords()));
        return text.toString();
    }

    /** Signs the local user in and opens the colour component with two app themes. */
    private void openColorComponent() {
        AdobeUXAuthManager.getSharedAuthManager().login(USER);
        ArrayList<int[]> appThemes = new ArrayList<>();
        appThemes.add(new int[]{0xFF1B5E20, 0xFF388E3C, 0xFF66BB6A, 0xFFA5D6A7, 0xFFE8F5E9});
        appThemes.add(new int[]{0xFF0D47A1, 0xFF1976D2, 0xFF42A5F5, 0xFF90CAF9, 0xFFE3F2FD});
        // The REQUEST_COMPONENT result is decoded in onActivityResult with AdobeColorPickerResult.
        new AdobeUXColorComponentLauncher.Builder(this, REQUEST_COMPONENT).setAppThemes(appThemes)
                .setInitialColor(0xFFE65100).build().launch();
    }

    /** Each call of the themes service in turn, the next one sent when the last one's answer came back. */
    private void themesService() {
        AdobeUXAuthManager.getSharedAuthManager().login(USER);
        AdobeKulerEndpointModel themes = new AdobeKulerEndpointModel();
        // A one-slot array, so the lambdas below can read an id that the create call's answer
        // fills in later.
        String[] id = new String[1];
        // The new theme as UTF-8 JSON: a name, two RGB swatches with channels from 0 to 1, and
        // public visibility.
        byte[] theme = ("{\"name\":\"Example Orange\",\"swatches\":[{\"mode\":\"rgb\",\"values\":[0.9,0.32,0]},"
                + "{\"mode\":\"rgb\",\"values\":[1,0.6,0.2]}],\"access\":{\"visibility\":\"public\"}}").getBytes(StandardCharsets.UTF_8);
        // Each entry starts one service call with the handler it is given. The id-based entries
        // read id[0] only when they run, after create has answered; if create failed, they get
        // null.
        List<Consumer<AdobeKulerEndpointModel.IKulerThemeFetchCompletionHandler>> calls = Arrays.asList(
                c -> themes.getTopThemes(2, c),
                c -> themes.createKulerTheme(null, theme, c),
                c -> themes.queryKulerTheme(id[0], c),
                c -> themes.updateKulerThemeTags(id[0], "{\"tags\":[\"orange\",\"example\"]}".getBytes(StandardCharsets.UTF_8), c),
                c -> themes.getKulerThemeTags(id[0], c),
                c -> themes.deleteKulerThemeTag(id[0], "example", c),
                c -> themes.searchKulerThemeByAssetId(id[0], c),
                c -> themes.queryKulerProfile(c),
                c -> themes.deleteKulerTheme(id[0], c),
                c -> themes.queryKulerTheme(id[0], c));
        // names lines up with calls by index and labels each answer in the text.
        String[] names = {"top 2 themes", "created theme id", "theme", "tags added", "tags", "tag deleted",
                "search by asset id", "profile", "theme deleted", "theme after delete"};
        // Starts the chain at call 0; each answer triggers the next call.
        kulerCall(calls, names, 0, id, new StringBuilder());
    }

    /**
     * Sends call i, and its handler calls this again with i + 1 whether the call succeeded or
     * failed, so the calls run one at a time in list order. With 10 calls, i runs 0 to 9, and at i
     * == 10 the gathered text is shown without its trailing newline.
     */
    private void kulerCall(List<Consumer<AdobeKulerEndpointModel.IKulerThemeFetchCompletionHandler>> calls, String[] names,
                           int i, String[] id, StringBuilder text) {
        if (i == calls.size()) {
            show(text.toString().trim());
            return;
        }
        calls.get(i).accept(new AdobeKulerEndpointModel.IKulerThemeFetchCompletionHandler() {
            @Override
            public void onSuccess(String response) {
                // Index 1 is the create call; its success answer becomes the theme id used by
                // every later call.
                if (i == 1) {
                    id[0] = response;
                }
                text.append(names[i]).append(": ").append(response).append('\n');
                kulerCall(calls, names, i + 1, id, text);
            }

            @Override
            public void onError(String error) {
                text.append(names[i]).append(" failed: ").append(error).append('\n');
                kulerCall(calls, names, i + 1, id, text);
            }
        });
    }

    void show(String text) {
        output.setText(text);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A generic line for any request: the code, the result and the extras, or null when no
        // data came back.
        String text = "request " + requestCode + ": result " + resultCode
                + ", extras " + (data == null ? null : data.getExtras());
        // Only a successful resolver result is decoded, adding the selected action's description.
        if (requestCode == REQUEST_ACTION_RESOLVER && resultCode == RESULT_OK) {
            AdobeAppLibraryActionResolverResult result = AdobeAppLibraryActionResolverResult.createActionResolverResult(data);
            text += ", action: " + result.getSelectedAction().getDescription();
        }
        // For the three colour requests the decoded picker result replaces the generic text,
        // cancellations included; fromResultIntent is given the result code as well.
        if (requestCode == REQUEST_COLOR || requestCode == REQUEST_THEME || requestCode == REQUEST_COMPONENT) {
            AdobeColorPickerResult result = AdobeColorPickerResult.fromResultIntent(resultCode, data);
            // %08X prints all eight hex digits, so the alpha byte shows too.
            text = String.format("cancelled %b, mode %s, color #%08X, theme %s, All Colors %b", result.isCancelled(),
                    result.getMode(), result.getColor(), hex(result.getTheme()), result.isAllColorsOptionSelected());
        }
        show(text);
    }

    /**
     * Space-separated eight-digit hex colours; null for a null theme and an empty string for an
     * empty array.
     */
    private static String hex(int[] colors) {
        if (colors == null) return null;
        StringBuilder text = new StringBuilder();
        for (int color : colors) {
            text.append(String.format(" #%08X", color));
        }
        return text.toString().trim();
    }
}
